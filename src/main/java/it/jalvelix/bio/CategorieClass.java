/*
 * Holds a category tree in four flat maps, one per level, filled by CategorieHandler. Below the
 * top level, keys join parent and child ids with a dash: setCategoria("5", "12", name) stores the
 * key "5-12". A repeated key overwrites the earlier name, and the getters return the live maps
 * rather than copies.
 */
package it.jalvelix.bio;

import java.util.HashMap;

public class CategorieClass {
	/**
	 * The top level is keyed by the bare id, with no parent part.
	 */
	private HashMap<String, String> macro = new HashMap<String, String>();
	private HashMap<String, String> categorie = new HashMap<String, String>();
	private HashMap<String, String> scategorie = new HashMap<String, String>();
	private HashMap<String, String> sscategorie = new HashMap<String, String>();

	public CategorieClass() {}

	/** Set Macrocategorie **/
	public void setMacroCategorie(String id, String nome) {
		macro.put(id, nome);
	}
	
	/** Get Macrocategorie **/
	public HashMap<String, String> getMacro() {
		return macro;
	}

	/** Set Categorie **/
	public void setCategoria(String id_macro, String id_cat, String name) {
		categorie.put(id_macro + "-" + id_cat, name);
	}
	
	/** Get Categorie **/
	public HashMap<String, String> getCategorie() {
		return categorie;
	}
	
	/** Set Sottocategorie **/
	public void setScategorie(String parent, String id_scat, String name) {
		scategorie.put(parent + "-" + id_scat, name);
	}
	
	/** Get Sottocategorie **/
	public HashMap<String, String> getScategorie() {
		return scategorie;
	}
	
	/** Set Sottocategorie terzo livello **/
	public void setSSCategorie(String parent, String id_sscat, String nome) {
		sscategorie.put(parent + "-" + id_sscat, nome);
	}
	
	/** Get Sottocategorie terzo livello **/
	public HashMap<String, String> getSSCategorie() {
		return sscategorie;
	}
}
