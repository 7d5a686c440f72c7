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
    // The text of the element being read: the parser may hand it in several pieces (an entity splits it)
    private String testo = "";
    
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
    	testo = "";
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
    	// Each element adds its whole text here, so every list keeps one entry per pagamento.
    	if (localName.equals("ID")) {
            this.in_id = false;
            xmlparsing.setID(testo);
        }else if(localName.equals("status")){
        	this.in_stato = false;
        	//stato abilitato di default se l'elemento non ha testo (setStates(null) gives "enabled")
        	xmlparsing.setStates(testo.length() == 0 ? null : testo);
        }else if(localName.equals("nome")){
        	this.in_nome = false;
        	xmlparsing.setNames(testo);
        }
    }
    /**
     * gestore degli eventi di quando ci sono caratteri
     *  Eseguito ogni volta che si legge un carattere
     */
    @Override        
    public void characters(char []ch, int start, int length) {
    	// A value may come in several chunks: endElement adds it once whole.
    	testo += new String(ch, start, length);
    }
	
}
