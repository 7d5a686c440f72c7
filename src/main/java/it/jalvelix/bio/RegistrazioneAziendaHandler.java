package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the company registration reply. numero_errori goes to setRegResult, and each *_desc
 * message goes to setListErros.
 */
public class RegistrazioneAziendaHandler extends DefaultHandler{

	private boolean in_errori = false;
    private boolean in_rs = false;
    private boolean in_iva= false;
    private boolean in_cf= false;
    private boolean in_nc= false;
    private boolean in_add= false;
    private boolean in_cap= false;
    private boolean in_prov= false;
    private boolean in_citta= false;
    private boolean in_tel= false;
    private boolean in_fax= false;
    private boolean in_mail= false;
    private boolean in_user= false;
    private boolean in_psw= false;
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
    	// Fresh container per document, so errors from an earlier submit never carry over when the
    	// handler is reused.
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
    	// Matching uses localName, which only a namespace-aware parser fills. Otherwise it may be
    	// empty and nothing matches.
    	testo = "";
    	if (localName.equals("numero_errori")) {
            this.in_errori = true;
        }else if(localName.equals("ragione_sociale_desc")){
        	this.in_rs = true;
        }else if(localName.equals("partita_iva_desc")){
        	this.in_iva = true;
        }else if(localName.equals("codice_fiscale_desc")){
        	this.in_cf = true;
        }else if(localName.equals("nome_contatto_desc")){
        	this.in_nc = true;
        }else if(localName.equals("indirizzo_desc")){
        	this.in_add = true;
        }else if(localName.equals("cap_desc")){
        	this.in_cap = true;
        }else if(localName.equals("citta_desc")){
        	this.in_citta = true;
        }else if(localName.equals("provincia_desc")){
        	this.in_prov = true;
        }else if(localName.equals("telefono_desc")){
        	this.in_tel = true;
        }else if(localName.equals("fax_desc")){
        	this.in_fax = true;
        }else if(localName.equals("email_desc")){
        	this.in_mail = true;
        }else if(localName.equals("username_desc")){
        	this.in_user = true;
        }else if(localName.equals("password_desc")){
        	this.in_psw = true;
        }
    }
    /**
     * Gestore degli eventi di quando finisce l'elemento. 
     * Metodo chiamato ogni volta che termina un elemento
    */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	// Each message is added once its element ends, whole; an empty one adds nothing.
    	if (testo.length() > 0 && (in_rs || in_iva || in_cf || in_nc || in_add || in_cap || in_citta || in_prov || in_tel
    			|| in_fax || in_mail || in_user || in_psw)) xmlparsing.setListErros(testo);
    	if (localName.equals("numero_errori")) {
            this.in_errori = false;
        }else if(localName.equals("ragione_sociale_desc")){
        	this.in_rs = false;
        }else if(localName.equals("partita_iva_desc")){
        	this.in_iva = false;
        }else if(localName.equals("codice_fiscale_desc")){
        	this.in_cf = false;
        }else if(localName.equals("nome_contatto_desc")){
        	this.in_nc = false;
        }else if(localName.equals("indirizzo_desc")){
        	this.in_add = false;
        }else if(localName.equals("cap_desc")){
        	this.in_cap = false;
        }else if(localName.equals("citta_desc")){
        	this.in_citta = false;
        }else if(localName.equals("provincia_desc")){
        	this.in_prov = false;
        }else if(localName.equals("telefono_desc")){
        	this.in_tel = false;
        }else if(localName.equals("fax_desc")){
        	this.in_fax = false;
        }else if(localName.equals("email_desc")){
        	this.in_mail = false;
        }else if(localName.equals("username_desc")){
        	this.in_user = false;
        }else if(localName.equals("password_desc")){
        	this.in_psw = false;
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
    	} else if(this.in_iva){
    		// Partita IVA errors also pass the editIva field and the tabb1 tab to setErroriServer.
    		xmlparsing.setErroriServer(R.id.editIva, R.id.tabb1);
    	} else if(this.in_cf){
    		// Same for codice fiscale, with editFisco on tabb1.
    		xmlparsing.setErroriServer(R.id.editFisco, R.id.tabb1);
    	} else if(this.in_mail){
    		// Email errors flag editEmail on tabb3; the other *_desc fields only add a message.
    		xmlparsing.setErroriServer(R.id.editEmail, R.id.tabb3);
    	}
    }
}
