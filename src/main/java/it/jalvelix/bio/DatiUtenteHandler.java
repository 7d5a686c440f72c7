/*
 * Parses the customer-details reply with SAX into a SingleData. startElement records which element
 * is open and clears the text buffer. characters appends each piece and passes the text so far to
 * the setter for that element. endElement closes the element. startDocument starts a fresh
 * SingleData, so the handler holds only the last document parsed.
 */
package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for info_cliente.asp: each element of the customer's data goes to its SingleData
 * setter. Text outside these elements is ignored.
 */
public class DatiUtenteHandler extends DefaultHandler {

	/** Name of the element being read, null outside one. */
	private String in_element = null;
	/** The text of that element so far: the parser may hand it in several pieces (an entity splits it). */
	private String testo = "";

	private SingleData xmlparsing = new SingleData();

	public SingleData getParsedData() {
		return this.xmlparsing;
	}

	@Override
	public void startDocument() throws SAXException {
		this.xmlparsing = new SingleData();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		in_element = localName;
		testo = "";
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Text after a closing tag, such as the whitespace between elements, finds in_element null
		// and so reaches no setter.
		in_element = null;
	}

	@Override
	public void characters(char ch[], int start, int length) {
		testo += new String(ch, start, length);
		// The setter runs once per piece with the text so far, so it ends up holding the whole
		// text. For example, pieces "Ro" and "ma" give "Ro" first and then "Roma". An empty
		// element never calls its setter at all.
		String value = testo;
		if ("codice_utente".equals(in_element)) {
			xmlparsing.setCodiceUtente(value);
		} else if ("username".equals(in_element)) {
			xmlparsing.setUsername(value);
		} else if ("password".equals(in_element)) {
			xmlparsing.setPassword(value);
		} else if ("email".equals(in_element)) {
			xmlparsing.setEmail(value);
		} else if ("prefisso".equals(in_element)) {
			xmlparsing.setPrefisso(value);
		} else if ("cellulare".equals(in_element)) {
			xmlparsing.setCellulare(value);
		} else if ("telefono".equals(in_element)) {
			xmlparsing.setTelefonoFisso(value);
		} else if ("fax".equals(in_element)) {
			xmlparsing.setFax(value);
		} else if ("newsletter".equals(in_element)) {
			xmlparsing.setStatoNewsletter(value);
		} else if ("ragione_sociale".equals(in_element)) {
			xmlparsing.setRagioneSociale(value);
		} else if ("indirizzo".equals(in_element)) {
			xmlparsing.setIndirizzo(value);
		} else if ("citta".equals(in_element)) {
			xmlparsing.setCitta(value);
		} else if ("cap".equals(in_element)) {
			xmlparsing.setCap(value);
		} else if ("provincia".equals(in_element)) {
			xmlparsing.setProvincia(value);
		}
	}
}
