package it.jalvelix.bio;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies the text of id_prodotto, nome, euro and qt_prodotto into a SingleData.
 * Each flag is true only between its opening and closing tag, so text outside these four elements
 * is ignored.
 */
public class ListaCarrelloHandler extends DefaultHandler {
	
	  // ===========================================================
	  // Fields
	  // ===========================================================

	  private boolean in_id = false;
	  private boolean in_nms = false;
	  private boolean in_prices = false;
	  private boolean in_qnt = false;
	  // The text of the element being read: the parser may hand it in several pieces (an entity splits it)
	  private String testo = "";
	  private SingleData xmlparsing = new SingleData();

	  // ===========================================================
	  // Methods
	  // ===========================================================
	  public SingleData getParsedData() {
	    return this.xmlparsing;
	  }

	  @Override
	  public void startDocument() throws SAXException {
		  // A new SingleData for every parse, so reusing the handler never mixes two documents;
		  // getParsedData returns the one from the latest parse.
		  this.xmlparsing = new SingleData();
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
	  public void startElement(String namespaceURI, String localName,
	              String qName, Attributes atts) throws SAXException {
	    testo = "";
	    if (localName.equals("id_prodotto")) {
	      this.in_id = true;
	    }else if (localName.equals("nome")) {
	  	  this.in_nms = true;
	  	}else if (localName.equals("euro")) {
		  this.in_prices = true;
		}else if (localName.equals("qt_prodotto")) {
	  	  this.in_qnt = true;
	  	}
	  }

	  /** Gets be called on closing tags like:
	   * </tag> */
	  @Override
	  public void endElement(String namespaceURI, String localName, String qName)
	      		throws SAXException {
		  if (localName.equals("id_prodotto")) {
		      this.in_id = false;
		      Log.d("id prodotto nel carrello", testo);
		      this.xmlparsing.setCarrIds(testo);
		  }else if (localName.equals("nome")) {
		  	  this.in_nms = false;
		  	  this.xmlparsing.setCarrProds(testo);
		  }else if (localName.equals("euro")) {
			  this.in_prices = false;
			  this.xmlparsing.setCarrAmount(testo);
		  }else if (localName.equals("qt_prodotto")) {
		  	  this.in_qnt = false;
		  	  this.xmlparsing.setCarrQuants(testo);
		  }
	  }

	  /** Gets be called on the following structure:
	   * <tag>characters</tag> */
	  @Override
	  public void characters(char ch[], int start, int length) {
		    // SAX may split one element's text across several calls: the pieces are joined here and
		    // endElement hands the whole text to the setter.
		    testo += new String(ch, start, length);
		  }
}
