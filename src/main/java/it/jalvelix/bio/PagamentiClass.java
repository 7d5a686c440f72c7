package it.jalvelix.bio;

import java.util.ArrayList;

/**
 * Parallel lists: entry i lines up across them only if every method adds once to each.
 */
public class PagamentiClass {
	/**
	 * questa classe è un contenitore che mi serve per prendere le informazioni di paypal
	 * in maniera che possa essere determinato quali metodi di pagamento sono abilitati e quali 
	 * no
	 */
	private ArrayList<String> ids = new ArrayList<String>(); 
	private ArrayList<String> stato = new ArrayList<String>();
	private ArrayList<String> nomi = new ArrayList<String>();
	
	public void setID(String id){
		ids.add(id);
	}
	
	public void setNames(String nome){
		nomi.add(nome);
	}
	
	public void setStates(String ss){
		String s;
		if (ss == null)
			s = "enabled";
		else 
			s = ss;
		stato.add(s);
	}
	
	/**
	 * Getters return the live lists, not copies.
	 */
	public ArrayList<String> getID(){
		return ids;
	}
	
	public ArrayList<String> getNames(){
		return nomi;
	}
	
	public ArrayList<String> getStates(){
		return stato;
	}
}
