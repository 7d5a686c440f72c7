package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the reply of salva_carrello.asp and del_carrello.asp: the text of result goes to
 * setExtractedString_01, "OK" on success.
 */
public class CarrHandler extends DefaultHandler {

	private boolean in_result = false;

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
		if (localName.equals("result")) {
			this.in_result = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("result")) {
			this.in_result = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (this.in_result) {
			this.xmlparsing.setExtractedString_01(new String(ch, start, length));
		}
	}
}
