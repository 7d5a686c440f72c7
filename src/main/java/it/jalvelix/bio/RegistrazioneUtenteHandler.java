package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the user registration reply. numero_errori goes to setRegResult, and *_desc messages go
 * to setListErros.
 */
public class RegistrazioneUtenteHandler extends DefaultHandler{
	private boolean in_errori = false;
    private boolean in_citta_nascita_err = false;
    private boolean in_data_nascita_err= false;
    private boolean in_cf_err= false;
    private boolean in_email= false;
    private boolean in_username= false;
    private boolean in_psw= false;
    private boolean in_cap= false;
    // The text of the element being read: the parser may hand it in several pieces (an entity splits it)
    private String testo = "";
    
    private SingleData xmlparsing =new SingleData();

    //Mi serve un metodo di ritorno per estrarre
    //i dati.
    public SingleData getParsedData() {
        return xmlparsing;
    }

    // Analisi del documento...air!
    @Override
    public void startDocument() throws SAXException {
    	// Fresh container per document.
    	xmlparsing = new SingleData();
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
    	// Only these eight elements are read; tags are matched on localName, with exact case.
    	testo = "";
    	if (localName.equals("numero_errori")) {
            this.in_errori = true;
        }else if(localName.equals("citta_nascita_desc")){
        	in_citta_nascita_err = true;
        }else if(localName.equals("data_nascita_desc")){
        	in_data_nascita_err = true;
        }else if(localName.equals("codice_fiscale_desc")){
        	in_cf_err = true;
        }else if(localName.equals("email_desc")){
        	in_email = true;
        }else if(localName.equals("username_desc")){
        	in_username = true;
        }else if(localName.equals("password_desc")){
        	in_psw = true;
        }else if(localName.equals("cap_desc")){
        	in_cap = true;
        }
    }
    /**
     * Gestore degli eventi di quando finisce l'elemento. 
     * Metodo chiamato ogni volta che termina un elemento
    */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	// Each message is added once its element ends, whole; an empty one adds nothing.
    	if (testo.length() > 0 && (in_citta_nascita_err || in_data_nascita_err || in_cf_err || in_email || in_username
    			|| in_psw || in_cap)) xmlparsing.setListErros(testo);
    	if (localName.equals("numero_errori")) {
            this.in_errori = false;
        }else if(localName.equals("citta_nascita_desc")){
        	in_citta_nascita_err = false;
        }else if(localName.equals("data_nascita_desc")){
        	in_data_nascita_err = false;
        }else if(localName.equals("codice_fiscale_desc")){
        	in_cf_err = false;
        }else if(localName.equals("email_desc")){
        	in_email = false;
        }else if(localName.equals("username_desc")){
        	in_username = false;
        }else if(localName.equals("password_desc")){
        	in_psw = false;
        }else if(localName.equals("cap_desc")){
        	in_cap = false;
        }
    }
    /**
     * gestore degli eventi di quando ci sono caratteri
     *  Eseguito ogni volta che si legge un carattere
     */
    @Override        
    public void characters(char []ch, int start, int length) {
    	//L'ordine degli if va controllato
    	testo += new String(ch, start, length);
    	if (this.in_errori){
            // Checked first, so the error count wins if its flag overlaps another.
            xmlparsing.setRegResult(testo);
    	}else if(this.in_cf_err){
    		// Only codice fiscale and email flag a field: editFisco on tabb1, editEmail on tabb3.
    		xmlparsing.setErroriServerUtenti(R.id.editFisco, R.id.tabb1);
    	}else if(this.in_email){
    		xmlparsing.setErroriServerUtenti(R.id.editEmail, R.id.tabb3);
    	}
    }
}
