package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies a product's description, price and gold discount into a SingleData. It
 * matches on localName, which SAX fills in only when the parser is namespace-aware.
 */
public class DettagliProdottoHandler extends DefaultHandler {

	private boolean in_descrizione = false;
	private boolean in_price = false;
	private boolean in_sconto = false;
	String code;
	// The text of the element being read, so far
	String testo = "";

	private SingleData xmlparsing = new SingleData();

	public SingleData getParsedData() {
		return this.xmlparsing;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh result per document, so a reused handler never mixes two parses.
		this.xmlparsing = new SingleData();
	} // end of startDocument()

	@Override
	public void endDocument() throws SAXException {
	} // end of endDocument()

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		testo = "";
		if (localName.equals("descrizione")) {
			this.in_descrizione = true;
			// Reset here so the text of each descrizione element builds from nothing.
			code = "";
		}

		else if (localName.equals("euro")) {
			this.in_price = true;
		}

		else if (localName.equals("sconto_gold")) {
			this.in_sconto = true;
		}
	} // end of startElement()

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("descrizione")) {
			this.in_descrizione = false;
		}

		else if (localName.equals("euro")) {
			this.in_price = false;
		}

		else if (localName.equals("sconto_gold")) {
			this.in_sconto = false;
		}
	} // end of endElement()

	@Override
	public void characters(char ch[], int start, int length) {

		testo += new String(ch, start, length);
		if (this.in_descrizione) {
			// SAX may split one element's text over several characters() calls. The description is
			// appended and stored again after each chunk, so the stored value is always the full
			// text read so far.
			code += new String(ch, start, length);
			xmlparsing.setHTMLdesc(code);
		}

		else if (this.in_price) {
			// The price and discount, likewise, get all of their text read so far.
			xmlparsing.setPrezzoDesc(testo);
		}

		else if (this.in_sconto) {
			xmlparsing.setScontoGold(testo);
		}
	} // end of characters()
}
