/*
 * Holds values collected elsewhere: five generic extracted strings, a registration result and a
 * growing error list, one user's account, contact and company fields, a cart's description, price
 * and discount, four cart lists, and a map of field ids to table indexes. Setters either assign or
 * append, and they never validate or cross-check anything. Getters return the live fields, lists
 * and map included, so a caller that changes a returned list or map changes this object's state.
 */
package it.jalvelix.bio;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleData {	
	private HashMap <String, Integer> errs;
	private StringBuffer sb;
	private String extractedItem_01 = null;
	private String extractedItem_02 = null;
	private String extractedItem_03 = null;
	private String extractedItem_04 = null;
	private String extractedItem_05 = null;
	private String regResult = null;
	/**
	 * Starts as "" rather than null so that the first append in setListErros does not produce the
	 * text "null".
	 */
	private String errors_list = "";
	
	private String codice_utente = null;
	private String username = null;
	private String psw = null;
	private String email = null;
	private String prefisso = null;
	private String cellulare = null;
	/**
	 * Unlike the other contact fields, tel_fisso and fax default to "", so their getters return ""
	 * rather than null when never set.
	 */
	private String tel_fisso = "";
	private String fax = "";
	private String stato_newsletter = null;
	
	private String ragione_sociale = null;
	private String indirizzo = null;
	private String citta = null;
	private String cap = null;
	private String provincia = null;
	
	private String HTMLdescription = null; 
	private String prezzo = null;
	private String scontoGold = null;
	
	/**
	 * The four cart lists are filled independently by the setCarr* methods, and nothing ties them
	 * together. Index i refers to the same item in each list only if callers call every setter
	 * once per item, in the same order.
	 */
	private ArrayList <String> ids = new ArrayList <String>();
	private ArrayList <String> amounts = new ArrayList <String> ();
	private ArrayList <String> names = new ArrayList <String>();
	private ArrayList <String> nums = new ArrayList <String>();	
	
	/**
	 * Keys are field ids and values are table indexes. Both setErroriServer and
	 * setErroriServerUtenti write here.
	 */
	private HashMap <Integer, Integer> campi_errore = new HashMap <Integer, Integer>();
	
	public SingleData() {}
	
	public void setExtractedString_01(String extractedString) {
		this.extractedItem_01 = extractedString;
	}
	
	public void setExtractedString_02(String extractedString) {
		this.extractedItem_02 = extractedString;
	}
	
	public void setExtractedString_03(String extractedString) {
		this.extractedItem_03 = extractedString;
	}
	
	public void setExtractedString_04(String extractedString) {
		this.extractedItem_04 = extractedString;
	}
	
	public void setExtractedString_05(String extractedString) {
		this.extractedItem_05 = extractedString;
	}
	
	public void setRegResult(String errs) {
		this.regResult = errs;
	}
	
	public void setListErros(String error) {
		// Appends one bulleted line per call: calling it with "a" and then "b" yields "- a\n-
		// b\n". Duplicates are kept, and the text is never cleared.
		this.errors_list = errors_list + "- " + error + "\n";
	}
	
	// Dati relativi ad un solo utente
	public void setCodiceUtente(String code) {
		this.codice_utente = code;
	}
	
	public void setUsername(String uzer) {
		this.username = uzer;
	}
	
	public void setEmail(String mail) {
		this.email = mail;
	}
	
	public void setPassword(String psw) {
		this.psw = psw;
	}
	
	public void setPrefisso(String prex) {
		this.prefisso = prex;
	}
	
	public void setCellulare(String cell) {
		this.cellulare = cell;
	}
	
	public void setTelefonoFisso(String fisso) {
		this.tel_fisso = fisso;
	}
	
	public void setFax(String fax) {
		this.fax = fax;
	}
	
	public void setStatoNewsletter(String status) {
		this.stato_newsletter = status;
	}
	
	public void setRagioneSociale(String regioneSociale) {
		this.ragione_sociale = regioneSociale;
	}
	
	public void setIndirizzo(String address) {
		this.indirizzo = address;
	}
	
	public void setCitta(String city) {
		this.citta = city;
	}
	
	public void setCap(String c) {
		this.cap = c;
	}
	
	public void setProvincia(String pv) {
		this.provincia = pv;
	}
	
	// Dati relativi al Carrello
	public void setHTMLdesc(String code) {
		this.HTMLdescription = code;
	}
	
	public void setPrezzoDesc(String pr) {
		this.prezzo = pr;
	}
	
	public void setScontoGold(String sntGold) {
		this.scontoGold = sntGold;
	}
	
	public void setCarrIds(String id) {
		// Despite the set prefix, this appends; each call adds one more entry rather than
		// replacing earlier ones.
		ids.add(id);
	}
	
	public void setCarrAmount(String price) {
		amounts.add(price);
	}
	
	public void setCarrProds(String name) {
		names.add(name);
	}
	
	public void setCarrQuants(String qnt) {
		nums.add(qnt);
	}
	
	
	// Recupero Stringhe estratte
	public String getExtractedString_01() {
		return this.extractedItem_01;
	}
	
	public String getExtractedString_02() {
		return this.extractedItem_02;
	}
	
	public String getExtractedString_03() {
		return this.extractedItem_03;
	}
	
	public String getExtractedString_04() {
		return this.extractedItem_04;
	}
	
	public String getExtractedString_05() {
		return this.extractedItem_05;
	}
	
	public String getErrori() {
		return this.regResult;
	}
	
	public String getErrorsList() {
		return this.errors_list;
	}
	
	
	// Dati utente
	public String getCodiceUtente() {
		return this.codice_utente;
	}
	
	public String getUsername() {
		return this.username;
	}
	
	public String getPassword() {
		return this.psw;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public String getPrefisso() {
		return this.prefisso;
	}
	
	public String getCellulare() {
		return this.cellulare;
	}
	
	public String getTelefonoFisso() {
		return this.tel_fisso;
	}
	
	public String getFax() {
		return this.fax;
	}
	
	public String getStatoNewsletter() {
		return this.stato_newsletter;
	}
	
	public String getRagioneSociale() {
		return this.ragione_sociale;
	}
	
	public String getIndirizzo() {
		return this.indirizzo;
	}
	
	public String getCitta() {
		return this.citta;
	}
	
	public String getCap() {
		return this.cap;
	}
	
	public String getProvincia() {
		return this.provincia;
	}
	
	
	// Dati carrello
	public String getHTMLdesc() {
		return this.HTMLdescription;
	}
	
	public String getDescPrezzo() {
		return this.prezzo;
	}
	
	public String getScontoGold() {
		return this.scontoGold;
	}
	
	public ArrayList <String> getCarrIds() {
		return this.ids;
	}
	
	public ArrayList <String> getCarrProds() {
		return this.names;
	}
	
	public ArrayList <String> getCarrNums() {
		return this.nums;
	}
	
	public ArrayList <String> getCarrAmount() {
		return this.amounts;
	}
	
	
	public String toString() {
		// Only the five extracted strings are printed, one per line; any that were never set
		// appear as "null".
		return "Stringhe estratte:\n\n" + this.extractedItem_01 + "\n" + this.extractedItem_02 + "\n" + this.extractedItem_03 +
				"\n" + this.extractedItem_04 + "\n" + this.extractedItem_05 + "\n";
	}
	
	// map: <id_campo, idx_tabella>
	public void setErroriServer(int id, int idTab) {
		// A later call with the same id replaces the earlier table index, because HashMap.put
		// overwrites.
		this.campi_errore.put(id, idTab);
	}
	
	public HashMap <Integer, Integer> getCampiErrati() {
		return this.campi_errore;
	}
	
	
	public void setErroriServerUtenti(int id, int idTab) {
		// Writes the same map as setErroriServer, so an entry set through either method is visible
		// through both getCampiErrati and getErroriServerUtenti.
		this.campi_errore.put(id, idTab);
	}
	
	public HashMap <Integer, Integer> getErroriServerUtenti() {
		return this.campi_errore;
	}
}
