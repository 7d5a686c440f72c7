/*
 * Turns an order list XML document into an ElencoOrdiniClass through SAX callbacks. startElement
 * clears the text buffer and marks which element is open, characters appends text, and endElement
 * hands each finished field to the matching list. startDocument replaces the result, so
 * getParsedData should be read after parsing ends and before the handler is used again.
 */
package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ElencoOrdiniHandler extends DefaultHandler {

	private boolean in_num = false;
	private boolean in_pag = false;
	private boolean in_imp = false;
	private boolean in_crr = false;
	private boolean in_sts = false;
	private boolean in_data = false;
	private boolean in_link = false;
	String link;
	String numeroOrdine;
	// The text of the element being read: the parser may hand it in several pieces (an entity splits it)
	String testo = "";
	
	/**
	 * Index of the current order: it is -1 before the first num_ordine, so the first order gets 0,
	 * the second 1, and so on.
	 */
	int count = -1;
	private ElencoOrdiniClass xmlparsing = new ElencoOrdiniClass();

	public ElencoOrdiniClass getParsedData() {
		return this.xmlparsing;
	}

	@Override
	public void startDocument() throws SAXException {
		this.xmlparsing = new ElencoOrdiniClass();
	} // end of startDocument()

	@Override
	public void endDocument() throws SAXException {
	} // end of endDocument()

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		testo = "";
		if (localName.equals("num_ordine")) {
			in_num = true;
			count++;
		}

		else if (localName.equals("nome_pagamento")) {
			in_pag = true;
		}

		else if (localName.equals("importo")) {
			in_imp = true;
		}

		else if (localName.equals("nome_corriere")) {
			in_crr = true;
		}

		else if (localName.equals("stato_spedizione")) {
			in_sts = true;
		}

		else if (localName.equals("link_tracking")) {
			in_link = true;
			// Cleared here because characters appends to it, so each link starts empty.
			link = "";
		}
		
		else if(localName.equals("data_ordine")){
			in_data = true;
		}
	} // end of startElement()

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("num_ordine")) {
			in_num = false;
			xmlparsing.setNumOrdine(testo);
		}

		else if (localName.equals("nome_pagamento")) {
			in_pag = false;
			xmlparsing.setPagamento(testo);
		}

		else if (localName.equals("importo")) {
			in_imp = false;
			xmlparsing.setImporto(testo);
		}

		else if (localName.equals("nome_corriere")) {
			in_crr = false;
			xmlparsing.setCorriere(testo);
		}

		else if (localName.equals("stato_spedizione")) {
			in_sts = false;
			xmlparsing.setStato(testo);
		}

		else if (localName.equals("link_tracking")) {
			in_link = false;
		}
		
		else if (localName.equals("data_ordine")) {
			in_data = false;
			xmlparsing.setDataOrdine(testo);
		}
	} // end of endElement()

	@Override
	public void characters(char ch[], int start, int length) {

		// The list entries are added in endElement, once each element's text is whole.
		testo += new String(ch, start, length);

		// The link goes only to the map, under the current order index. It is stored again after
		// each piece of text, so once the element ends the entry holds the whole link. A link that
		// comes before any num_ordine is stored under -1.
		if (in_link) {
			link += new String(ch, start, length);
			xmlparsing.setOrderLink(count, link);
		}
	} // end of characters()


}
