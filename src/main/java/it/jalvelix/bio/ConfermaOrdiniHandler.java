/*
 * Reads the text of the result, num_ordine and id_ordine elements into a ConfermaOrdineClass.
 * startElement clears testo and raises the flag for a known tag. characters appends to testo and
 * rewrites the matching field each time, so the field always holds all the text received so far.
 * End tags only lower the flags, and testo is not cleared until the next start tag.
 */
package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfermaOrdiniHandler extends DefaultHandler {
	private ConfermaOrdineClass coc = new ConfermaOrdineClass();
	
	private boolean in_result = false;
	private boolean in_num = false;
	private boolean in_id = false;
	// The text of the element being read, so far
	private String testo = "";
	
	public ConfermaOrdiniHandler() {

	}
	
	/** XML Parsing Data **/
	public ConfermaOrdineClass getParsedData()
	{
		return this.coc;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new result object per document, so values from an earlier parse cannot carry over.
		this.coc = new ConfermaOrdineClass();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** Gets be called on opening tags like: 
	 * <tag> 
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Cleared at every start tag, including unknown ones, so text from a previous element
		// never reaches the next field.
		testo = "";
		if (localName.equals("result")) {
			this.in_result = true;
		} else if (localName.equals("num_ordine"))
		{
			this.in_num = true;
		} else if (localName.equals("id_ordine"))
		{
			this.in_id = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("result")) {
			this.in_result = false;
			
		} 
		else if (localName.equals("num_ordine")) {
			this.in_num = false;
			
		} 
		else if (localName.equals("id_ordine")) {
			this.in_id = false;
			
		}
	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char ch[], int start, int length) {
		// The parser may hand one text in several pieces (an entity splits it): each setter gets all of it so far
		testo += new String(ch, start, length);
		// Text outside the three elements, such as whitespace between tags, still grows testo but
		// reaches no setter because every flag is false.
		if (this.in_result) {
			coc.setResult(testo);
		} else if (this.in_num) {
			coc.setNumOrdine(testo);
		} else if (this.in_id)
			{
			 coc.setIdOrdine(testo);
			}
	}
}
