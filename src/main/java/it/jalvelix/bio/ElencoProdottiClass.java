/*
 * Holds a product list page as parallel lists of ids, names, prices and images, plus a map from
 * product id to discount and a page count.
 */
package it.jalvelix.bio;

import java.util.ArrayList;
import java.util.HashMap;

public class ElencoProdottiClass {

	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> nomi = new ArrayList<String>();
	ArrayList<String> prezzi = new ArrayList<String>();
	ArrayList<String> images = new ArrayList<String>();
	HashMap<String,String> sconti = new HashMap<String, String>();
	/**
	 * Stays null until setNumPages is called.
	 */
	String numPages = null;
	
	public void setID(String id){
		ids.add(id);
	}
	
	/**
	 * Returns the list itself, not a copy, as do the other getters.
	 */
	public ArrayList<String> getID(){
		return ids;
	}
	
	public void setNomi(String name){
		nomi.add(name);
	}
	
	public ArrayList<String> getNomi(){
		return nomi;
	}
	
	public void setPrezzi(String prezzo){
		prezzi.add(prezzo);
	}
	
	public ArrayList<String> getPrezzi(){
		return prezzi;
	}

	public void setImages(String img){
		images.add(img);
	}
	
	public ArrayList<String> getImages(){
		return images;
	}
	
	public void setNumPages(String pages){		
		numPages = pages;
	}
	
	public String getNumPages(){
		return numPages;
	}
	
	public void setSconti(String id, String sconto){		
		sconti.put(id, sconto);
	}
	
	public HashMap<String, String> getSconti(){	
		return sconti;
	}
}
