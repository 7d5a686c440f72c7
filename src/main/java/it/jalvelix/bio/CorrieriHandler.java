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
		} else if (localName.equals("nome")) {
			in_nome = false;
		} else if (localName.equals("costo")) {
			in_costo = false;
		} else if (localName.equals("immagine")) {
			in_img = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (in_id) {
			xmlparsing.setID(new String(ch, start, length));
		} else if (in_nome) {
			xmlparsing.setNomi(new String(ch, start, length));
		} else if (in_costo) {
			xmlparsing.setCosti(new String(ch, start, length));
		} else if (in_img) {
			xmlparsing.setImgs(new String(ch, start, length));
		}
	}
}
