package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a PagamentiClass from the ID, status and nome elements, with a fresh container per
 * document.
 */
public class PagamentiXMLHandler extends DefaultHandler{

	private boolean in_id = false;
    private boolean in_stato = false;
    private boolean in_nome= false;
    
    private PagamentiClass xmlparsing = new PagamentiClass();

    //Mi serve un metodo di ritorno per estrarre
    //i dati.
    public PagamentiClass getParsedData() {
        return xmlparsing;
    }

    // Analisi del documento...air!
    @Override
    public void startDocument() throws SAXException {
    	xmlparsing = new PagamentiClass();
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
    	// Names are case-sensitive: "ID" is upper case, while "status" and "nome" are lower case.
    	if (localName.equals("ID")) {
            this.in_id = true;
        }else if(localName.equals("status")){
        	this.in_stato = true;
        }else if(localName.equals("nome")){
        	this.in_nome = true;
        }
    }
    /**
     * Gestore degli eventi di quando finisce l'elemento. 
     * Metodo chiamato ogni volta che termina un elemento
    */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if (localName.equals("ID")) {
            this.in_id = false;
        }else if(localName.equals("status")){
        	// The status text is added in characters; an empty <status></status> adds none, so
        	// "enabled" is added here only then, and stato keeps one entry per ID.
        	this.in_stato = false;
        	//stato abilitato di default se l'elemento non ha testo
        	if (xmlparsing.getStates().size() < xmlparsing.getID().size()) xmlparsing.setStates("enabled");
        }else if(localName.equals("nome")){
        	this.in_nome = false;
        }
    }
    /**
     * gestore degli eventi di quando ci sono caratteri
     *  Eseguito ogni volta che si legge un carattere
     */
    @Override        
    public void characters(char []ch, int start, int length) {
    	//L'ordine degli if va controllato
    	if (this.in_id){
            // A value split across chunks becomes several list entries.
            xmlparsing.setID(new String(ch, start, length));
    	} else if(this.in_stato){
    		xmlparsing.setStates(new String(ch, start, length));
    	} else if(this.in_nome){
    		xmlparsing.setNames(new String(ch, start, length));
    	}
    }
	
}
