/*
 * Builds a CategorieClass from gruppo, categoria, scategoria and sscategoria elements, reading ids
 * and names from attributes only, so characters ignores text. The id of the open element at each
 * level is remembered so that its children are keyed under it, and an end tag resets that id to
 * "". An element read after its parent has closed is therefore keyed as "-id".
 */
package it.jalvelix.bio;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategorieHandler extends DefaultHandler {
	private boolean in_gruppo = false;
	private boolean in_categoria = false;
	private boolean in_scategoria = false;
	private boolean in_sscategoria = false;
	
	String atr_idcategoria = "idcategoria";
	String atr_idscategoria = "idscategoria";
	String atr_idsscategoria = "idsscategoria";
	String atr_nome = "nome";
	
	String idmacro;
	String idcate;
	String idscate;
	String idsscate;

	private CategorieClass xmlparsing = new CategorieClass();

	public CategorieClass getParsedData() {
		return xmlparsing;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh object per document, so a reused handler does not mix parses. An object returned
		// earlier by getParsedData keeps the old data.
		xmlparsing = new CategorieClass();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("gruppo")) {
			this.in_gruppo = true;
			String id = atts.getValue("id");
			String nome = atts.getValue("nome");
			
			idmacro = id;
			
			xmlparsing.setMacroCategorie(id, nome);

		} 
		else if (localName.equals("categoria")) {
			this.in_categoria = true;
			String id = atts.getValue(atr_idcategoria);
			String name = atts.getValue(atr_nome);
		
			idcate = id;
			
			xmlparsing.setCategoria(idmacro, idcate, name);
		}
		else if (localName.equals("scategoria")) {
			this.in_scategoria = true;
			
			String id = atts.getValue(atr_idscategoria);
			String name = atts.getValue("nome");
			
			idscate = id;
			// Only under group "137" is a scategoria also stored as a categoria of the group, so
			// it shows at both levels.
			if (idmacro.equals("137")) {
				xmlparsing.setCategoria(idmacro, id, name);
			}
			xmlparsing.setScategorie(idcate, id, name);
		}
		
		else if (localName.equals("sscategoria")) {
			this.in_sscategoria = true;
			String id = atts.getValue(atr_idsscategoria);
			String name = atts.getValue("nome");
			
			idsscate = id;
			// Under group "137" an sscategoria is also stored one level up, keyed by the enclosing
			// scategoria id.
			if (idmacro.equals("137")) {
				xmlparsing.setScategorie(idscate, id, name);
			}
			xmlparsing.setSSCategorie(idscate, id, name);
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("gruppo")) {
			this.in_gruppo = false;
			// Cleared so that later elements do not attach to a group that has already closed.
			idmacro = "";
		}
		else if (localName.equals("categoria")) {
			this.in_categoria = false;
			idcate = "";
		}
		else if (localName.equals("scategoria")) {
			this.in_scategoria = false;
			idscate = "";
		}
		else if (localName.equals("sscategoria")) {
			this.in_sscategoria = false;
			idsscate = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}
}
