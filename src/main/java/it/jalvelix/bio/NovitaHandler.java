package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler filling an ElencoProdottiClass; each in_ flag is true while its element is open.
 */
public class NovitaHandler extends DefaultHandler{
    //La classe contenente i dati fa da "contenitore"
    //per i dati che vengono recuperati dal file XML
    private boolean in_prodotto = false;
    private boolean in_pages = false;
    private boolean in_id = false;
    private boolean in_nome = false;
    private boolean in_img = false;
    private boolean in_prezzo = false;
    private boolean in_sconto = false;
    private ElencoProdottiClass xmlparsing = new ElencoProdottiClass();
    String idProd;
    String nome;
    String img1;
    // The text of the element being read: the parser may hand it in several pieces (an entity splits it)
    String testo = "";

    //Mi serve un metodo di ritorno per estrarre
    //i dati.
    public ElencoProdottiClass getParsedData() {
        return xmlparsing;
    }

    // Analisi del documento...air!
    @Override
    public void startDocument() throws SAXException {
    	// Fresh container per document, so a reused handler never mixes two parses.
    	xmlparsing = new ElencoProdottiClass();
    }

    @Override
    public void endDocument() throws SAXException {
        // Niente.
    }

    /** 
     * Gestore degli eventi di quando inizia l'elemento
     * Metodo chiamato all'inizio di ogni elemento
    */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    	testo = "";
    	if (localName.equals("num_pagine")) {
            this.in_pages = true;
        }else if(localName.equals("id")){
        	this.in_id = true;
        }else if(localName.equals("nome")){
        	// Reset because text is appended below; otherwise the previous product's name would be
        	// prefixed.
        	nome = "";
        	this.in_nome = true;
        }else if(localName.equals("immagine")){
        	img1 = "";
        	this.in_img = true;
        }else if(localName.equals("euro")){
        	this.in_prezzo = true;
        }else if(localName.equals("prodotto")){
        	this.in_prodotto = true;
        }else if(localName.equals("sconto")){
        	this.in_sconto = true;
        }
    }
    /**
     * Gestore degli eventi di quando finisce l'elemento. 
     * Metodo chiamato ogni volta che termina un elemento
    */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if (localName.equals("num_pagine")) {
            this.in_pages = false;
        }else if(localName.equals("id")){
        	this.in_id = false;
        	idProd = testo;
        	xmlparsing.setID(testo);
        }else if(localName.equals("nome")){
        	this.in_nome = false;
        	xmlparsing.setNomi(nome);
        }else if(localName.equals("immagine")){
        	this.in_img = false;
        	xmlparsing.setImages(img1);
        }else if(localName.equals("euro")){
        	this.in_prezzo = false;
        	xmlparsing.setPrezzi(testo);
        }else if(localName.equals("prodotto")){
        	this.in_prodotto = false;
        	// Cleared so a sconto read before the next product's id is keyed by "", not by the old
        	// id.
        	idProd = "";
        }else if(localName.equals("sconto")){
        	this.in_sconto = false;
        }
    }

    /**
     * gestore degli eventi di quando ci sono caratteri
     *  Eseguito ogni volta che si legge un carattere
     */
    @Override        
    public void characters(char []ch, int start, int length) {
    	//L'ordine degli if va controllato
    	// Text may arrive in several chunks, e.g. "Mi" then "ele" for "Miele": id, nome, immagine and euro are
    	// added to their lists in endElement, once whole; the others get all of their text so far.
    	testo += new String(ch, start, length);
    	if (this.in_pages){
            xmlparsing.setNumPages(testo);
    	} else if(this.in_nome){
    		nome = nome + new String(ch, start, length);
    	} else if(this.in_img){
    		img1 = img1 + new String(ch, start, length);
    	} else if(this.in_sconto){
    		// Keyed by the last id read in the current prodotto. It is null or "" if no id was
    		// read yet.
    		xmlparsing.setSconti(idProd, testo);
    	}
    }
}
