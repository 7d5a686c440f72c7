package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the login reply. The five elements map in order to setExtractedString_01 to _05:
 * result, id, ragione_sociale, tipologia, provincia. Text outside them is ignored.
 */
public class LoginHandler extends DefaultHandler{
	
	  // ===========================================================
	  // Fields
	  // ===========================================================

	  private boolean in_result = false;
	  private boolean in_id = false;
	  private boolean in_ragione_sociale = false;
	  private boolean in_tipologia = false;
	  private boolean in_provincia = false;
	  // The text of the element being read, so far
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
		  // A new SingleData for every parse, so reusing the handler never carries values over;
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
	    if (localName.equals("result")) {
	      this.in_result = true;
	    }else if (localName.equals("id")) {
	      this.in_id = true;
	    }else if (localName.equals("ragione_sociale")) {
	      this.in_ragione_sociale = true;
	    }else if (localName.equals("tipologia")) {
	      this.in_tipologia = true;
	    }else if (localName.equals("provincia")) {
		      this.in_provincia = true;
		}
	  }

	  /** Gets be called on closing tags like:
	   * </tag> */
	  @Override
	  public void endElement(String namespaceURI, String localName, String qName)
	      		throws SAXException {
		  if (localName.equals("result")) {
		      this.in_result = false;
		  }else if (localName.equals("id")) {
		      this.in_id = false;
		  }else if (localName.equals("ragione_sociale")) {
		      this.in_ragione_sociale = false;
		  }else if (localName.equals("tipologia")) {
		      this.in_tipologia = false;
	      }else if (localName.equals("provincia")) {
		      this.in_provincia = false;
	      }
	  }

	  /** Gets be called on the following structure:
	   * <tag>characters</tag> */
	  @Override
	  public void characters(char ch[], int start, int length) {
		    // Flags are tested in fixed order, so with nested elements the earlier one wins. SAX
		    // may split an element's text across several calls: the setter gets all of it so far.
		    testo += new String(ch, start, length);
		    if(this.in_result){
		      this.xmlparsing.setExtractedString_01(testo);
		    }else if(this.in_id){
			      this.xmlparsing.setExtractedString_02(testo);
		    }else if(this.in_ragione_sociale){
			      this.xmlparsing.setExtractedString_03(testo);
		    }else if(this.in_tipologia){
		      this.xmlparsing.setExtractedString_04(testo);
	        }else if(this.in_provincia){
		      this.xmlparsing.setExtractedString_05(testo);
	        }
		  }
}
