package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ElencoProdottiHandler extends DefaultHandler {

	private boolean in_prod = false;
	private boolean in_id = false;
	private boolean in_nome = false;
	private boolean in_img = false;
	private boolean in_prezzo = false;
	private boolean in_sconto = false;
	private boolean in_pages = false;
	
	/**
	 * Id of the current product, used as the key for its discount. The discount must therefore
	 * come after id_prodotto inside the same prodotto.
	 */
	String idProd;
	String name;
	// The text of the element being read: the parser may hand it in several pieces (an entity splits it)
	String testo = "";
	
	private ElencoProdottiClass xmlparsing = new ElencoProdottiClass();

	public ElencoProdottiClass getParsedData() {
		return this.xmlparsing;
	}

	@Override
	public void startDocument() throws SAXException {
		this.xmlparsing = new ElencoProdottiClass();
	} // end of startDocument()

	@Override
	public void endDocument() throws SAXException {
	} // end of endDocument()

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		testo = "";
		if (localName.equals("id_prodotto")) {
			in_id = true;
		}

		else if (localName.equals("nome")) {
			in_nome = true;
		}

		else if (localName.equals("immagine")) {
			in_img = true;
		}

		else if (localName.equals("euro")) {
			in_prezzo = true;
		}
		else if(localName.equals("prodotto")) {
			in_prod=true;
		}
		else if(localName.equals("sconto")) {
			in_sconto = true;
		}
		else if (localName.equals("num_pagine")) {
			in_pages = true;
		}
	} // end of startElement()

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("id_prodotto")) {
			in_id = false;
			idProd = testo;
			xmlparsing.setID(testo);
		}

		else if (localName.equals("nome")) {
			in_nome = false;
			xmlparsing.setNomi(testo);
		}

		else if (localName.equals("immagine")) {
			in_img = false;
			xmlparsing.setImages(testo);
		}

		else if (localName.equals("euro")) {
			in_prezzo = false;
			xmlparsing.setPrezzi(testo);
		}
		
		else if (localName.equals("prodotto")) {
			in_prod = false;
			// Cleared so a discount in the next product is never filed under the previous
			// product's id.
			idProd = "";
		}
		else if(localName.equals("sconto")) {
			in_sconto = false;
		}
		
		else if (localName.equals("num_pagine")) {
			in_pages = false;
		}
	} // end of endElement()

	@Override
	public void characters(char ch[], int start, int length) {

		// id, nome, immagine and euro are added to their lists in endElement, once their text is whole;
		// the discount and the page count get all of their text read so far.
		testo += new String(ch, start, length);

		if (in_sconto) {			
			xmlparsing.setSconti(idProd, testo);
		}
		else if (in_pages){
			xmlparsing.setNumPages(testo);			
		}
		
	} // end of characters()
}
