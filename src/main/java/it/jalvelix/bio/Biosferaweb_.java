package it.jalvelix.bio;

import android.app.Application;

import java.util.ArrayList;

/**
 * Process-wide holder for the courier choice and the courier and payment lists, shared by every
 * activity.
 */
public class Biosferaweb_  extends Application{
 
    // information di default del cliente durante tutta 
    // l'esecuzione
    String id_user;
       
    // information sui corrieri di default
    String id_corriere;
    String costo_corriere;
    String[] corrieri;// nomi dei corrieri
    String[] ids; // ids dei corrieri
    String[] prezzi;//prezzi dei corrieri
    
    // information sui pagamenti di default
    String id_pag[];
    String nome_pag[];
    String stato_pag[];
 
    
    // Funzioni per impostare l'id e il costo del Corriere
	public void setRiepilogoIdCorriere(String corriere){id_corriere=corriere;};
	public void setRiepilogoCostoCorriere(String costo_corriere){this.costo_corriere=costo_corriere;};
	//Funzioni per prendere l'id e il costo del Corriere
	public String getRiepilogoIdCorriere(){return id_corriere;};
	public String getRiepilogoCostoCorriere(){return costo_corriere;};
    //Funzioni per prendere e gestire la lista dei Corrieri e relativi prezzi
    public void setIDs(ArrayList<String> _ids_){
    	int e = _ids_.size();
    	int i;
    	// Slot 0 holds a placeholder, so input item n lands at n+1: two couriers give arrays of
    	// length three.
    	this.ids=new String[e+1];
    	this.ids[0]="0";
    	for (i=0; i<e;i++)this.ids[i+1]=_ids_.get(i);
    }
    	
    /**
     * Same placeholder layout as setIDs; the three courier arrays stay aligned only if the input
     * lists have equal length.
     */
    public void setCorrieri(ArrayList<String> cr){
    	int e = cr.size();
    	int i;
    	this.corrieri=new String[e+1];
    	this.corrieri[0]="Scegli Corriere";
    	for (i=0; i<e;i++)this.corrieri[i+1]=cr.get(i);
    }
    
    public void setPrezzi(ArrayList<String> przs){
    	int e = przs.size();
    	int i;
    	this.prezzi=new String[e+1];
    	this.prezzi[0]="0,00";
    	for (i=0; i<e;i++)this.prezzi[i+1]=przs.get(i);
    }
    
    /**
     * These return the stored arrays themselves, null until the matching setter has run.
     */
    public String[] getCorrieriIDs(){return this.ids;}
    public String[] getCorrieriNomi(){return this.corrieri;}
    public String[] getCorrieriPrezzi(){return this.prezzi;}

   //Funzioni per prendere la lista dei Pagamenti
    public void setPaymentID(ArrayList<String> _i){
    	int e=_i.size();
    	int i;
    	// Payment arrays have no placeholder slot, so index i matches input index i.
    	id_pag=new String[e];
    	for (i=0;i<e;i++)id_pag[i]=_i.get(i);
    }
    
    public void setPaymentName(ArrayList<String> _n){
    	int e=_n.size();
    	int i;
    	nome_pag=new String[e];
    	for (i=0;i<e;i++)nome_pag[i]=_n.get(i);
    }
    
    public void setPaymentStatus(ArrayList<String> _s){
    	int e=_s.size();
    	int i;
    	stato_pag=new String[e];
    	for (i=0;i<e;i++)stato_pag[i]=_s.get(i);
    }
    
    public String[] getPaymentID(){return this.id_pag;}

    public String[] getPaymentName(){return this.nome_pag;}
    
    public String[] getPaymentStatus(){return this.stato_pag;}
}
