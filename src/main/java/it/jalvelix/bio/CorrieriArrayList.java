/*
 * Collects courier data as four parallel lists. Each setter appends, despite its name, and index i
 * of every list describes the same courier only while each courier supplies all four values. The
 * getters return the live lists, not copies.
 */
package it.jalvelix.bio;

import java.util.ArrayList;

/**
 * Couriers as parallel lists in document order: id, name, shipping cost and image address.
 */
public class CorrieriArrayList {
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> nomi = new ArrayList<String>();
	private ArrayList<String> costi = new ArrayList<String>();
	private ArrayList<String> imgs = new ArrayList<String>();

	public void setID(String id) {
		ids.add(id);
	}

	public void setNomi(String nome) {
		nomi.add(nome);
	}

	public void setCosti(String costo) {
		costi.add(costo);
	}

	public void setImgs(String img) {
		imgs.add(img);
	}

	public ArrayList<String> getID() {
		return ids;
	}

	public ArrayList<String> getNomi() {
		return nomi;
	}

	public ArrayList<String> getCosti() {
		return costi;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}
}
