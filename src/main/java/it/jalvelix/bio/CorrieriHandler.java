/*
 * Parses the courier-list reply with SAX. startElement clears a text buffer, characters appends
 * each piece of text to it, and endElement appends the collected text to the matching list of a
 * CorrieriArrayList. startDocument replaces that result, so a handler reused for a second parse
 * returns only the last document's couriers.
 */
package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for corrieri.asp: id, nome, costo and immagine of each corriere into a CorrieriArrayList.
 */
public class CorrieriHandler extends DefaultHandler {

	private boolean in_id = false;
	private boolean in_nome = false;
	private boolean in_costo = false;
	private boolean in_img = false;
	// The text of the element being read: the parser may hand it in several pieces (an entity splits it)
	private String testo = "";

	private CorrieriArrayList xmlparsing = new CorrieriArrayList();

	public CorrieriArrayList getParsedData() {
		return this.xmlparsing;
	}

	@Override
	public void startDocument() throws SAXException {
		this.xmlparsing = new CorrieriArrayList();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Cleared on every opening tag, so the text stored for an element is only what arrived
		// after its own start.
		testo = "";
		if (localName.equals("id")) {
			in_id = true;
		} else if (localName.equals("nome")) {
			in_nome = true;
		} else if (localName.equals("costo")) {
			in_costo = true;
		} else if (localName.equals("immagine")) {
			in_img = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("id")) {
			in_id = false;
			// Stored at the closing tag, after every piece of text has arrived. An id element with
			// no text adds an empty string, which keeps the four lists aligned.
			xmlparsing.setID(testo);
		} else if (localName.equals("nome")) {
			in_nome = false;
			xmlparsing.setNomi(testo);
		} else if (localName.equals("costo")) {
			in_costo = false;
			xmlparsing.setCosti(testo);
		} else if (localName.equals("immagine")) {
			in_img = false;
			xmlparsing.setImgs(testo);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		testo += new String(ch, start, length);
	}
}
