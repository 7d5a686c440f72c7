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
		}

		else if (localName.equals("nome")) {
			in_nome = false;
		}

		else if (localName.equals("immagine")) {
			in_img = false;
		}

		else if (localName.equals("euro")) {
			in_prezzo = false;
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

		if (in_id) {
			// Holds only the latest chunk, while setID adds one list entry per chunk.
			idProd = new String(ch, start, length);
			xmlparsing.setID(new String(ch, start, length));
		}

		else if (in_nome) {
			xmlparsing.setNomi(new String(ch, start, length));
		}

		else if (in_img) {
			xmlparsing.setImages(new String(ch, start, length));
		}

		else if (in_prezzo) {
			xmlparsing.setPrezzi(new String(ch, start, length));
		}
		
		else if (in_sconto) {			
			xmlparsing.setSconti(idProd,new String(ch, start, length));
		}
		else if (in_pages){
			// When called more than once, the last value wins.
			xmlparsing.setNumPages(new String(ch, start, length));			
		}
		
	} // end of characters()
}
