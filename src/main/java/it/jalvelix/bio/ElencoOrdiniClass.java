/*
 * Collects an order list as parallel lists, one per field, filled one value at a time, so entry i
 * of each list belongs to the i-th order only if every field is added once per order and in the
 * same order. The array getters copy the lists out for callers, and tracking links are kept apart
 * in a map keyed by order index.
 */
package it.jalvelix.bio;

import java.util.ArrayList;
import java.util.HashMap;

public class ElencoOrdiniClass {

	private ArrayList<String> num_ordine = new ArrayList<String>();
	private ArrayList<String> pagamenti = new ArrayList<String>();
	private ArrayList<String> importo = new ArrayList<String>();
	private ArrayList<String> corrieri = new ArrayList<String>();
	private ArrayList<String> stato = new ArrayList<String>();
	private ArrayList<String> link = new ArrayList<String>();
	private ArrayList<String> date = new ArrayList<String>();
	/**
	 * Keyed by the order's position, counting from 0; getOrdersLink returns this map itself, so
	 * changes a caller makes show here too.
	 */
	private HashMap<Integer,String> linkTotrack = new HashMap<Integer, String>();
	
	public void setNumOrdine(String n){
		
		num_ordine.add(n);
	}
	
	public void setPagamento (String pag){
		pagamenti.add(pag);		
	}
	
	public void setImporto (String imp){
		importo.add(imp);
	}
	
	public void setCorriere (String crr){
		corrieri.add(crr);
	}
	
	public void setStato (String state){
		stato.add(state);
	}
	
	public void setLinks (String lnk){
		link.add(lnk);		
	}
	
	public void setOrderLink(int num_ordine, String link){
		
		linkTotrack.put(num_ordine, link);
	}
	
	public void setDataOrdine(String data){		
		date.add(data);		
	}
	
	public Integer getIndexOrdini(){
		return num_ordine.size();
	}

	public String[] getNumOrdini(){

		int e= num_ordine.size();
		String[] nums= new String[e];

		for (int i=0;i<e;i++){
			nums[i]=num_ordine.get(i);
		}
		return nums;
	}
		
	public String[] getPagamenti(){
		
		// Sized by the order count, not by this list: if fewer payments than order numbers were
		// added, get throws IndexOutOfBoundsException, and the same holds for the getters below.
		int e= num_ordine.size();
		String[] pays= new String[e];

		for (int i=0;i<e;i++){
			pays[i]=pagamenti.get(i);
		}	
		return pays;		
	}

	public String[] getImporto(){
		
		int e= num_ordine.size();
		String[] imps= new String[e];

		for (int i=0;i<e;i++){
			imps[i]=importo.get(i);
		}	
		return imps;
		
	}
	
	public String[] getCorrieri(){
		
		int e= num_ordine.size();
		String[] crss= new String[e];
		
		for (int i=0;i<e;i++){
			crss[i]=corrieri.get(i);
		}	
		return crss;
		
	}

	public String[] getStato(){
	
		int e= num_ordine.size();
		String[] sts= new String[e];
	
		for (int i=0;i<e;i++){
			sts[i]=stato.get(i);
		}		
		return sts;
	}
	
	public String[] getLinkTracking(){
	
		int e= num_ordine.size();
		String[] ll= new String[e];
	
		for (int i=0;i<e;i++){
			ll[i]=link.get(i);
		}		
		return ll;	
	}
	
	public HashMap<Integer,String> getOrdersLink(){
		
		return linkTotrack;
	}
	
	public String[] getDateOrdini(){
		
		// Unlike the other getters, this one is sized by the dates list itself, so it never reads
		// past its end.
		int e = date.size();
		String[] dates = new String[e];
		
		for(int i=0; i<e; i++){
			dates[i] = date.get(i);
		}
		return dates;
	}
}
