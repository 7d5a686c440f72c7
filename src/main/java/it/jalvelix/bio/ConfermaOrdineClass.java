/*
 * Holds the result, order number and order id text of an order confirmation, filled by
 * ConfermaOrdiniHandler. Each value is null until it is set.
 */
package it.jalvelix.bio;

public class ConfermaOrdineClass {
	private String result;
	private String num_ordine;
	private String id_ordine;

	public ConfermaOrdineClass() {

	}
	
	public void setResult(String r) {
		this.result = r;
	}
	
	public void setNumOrdine(String nm) {
		this.num_ordine = nm;
	}
	
	public void setIdOrdine(String id) {
		id_ordine = id;
	}
	
	public String getIdOrdine() {
		return id_ordine;
	}
	 
	public String getResult() {
		return result;
	}
	
	public String getNumOrdine() {
		return num_ordine;
	}
}
