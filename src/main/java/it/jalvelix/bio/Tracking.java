/*
 * Shows a logged-in customer's orders and the status of the one they pick. onCreate reads the
 * stored user from the local database, where lu is the row count and id_user the last row's ID,
 * and sets up the header buttons depending on whether a user is stored. It then starts GetOrders,
 * which downloads and SAX-parses the order list off the main thread. The parse fills parallel
 * arrays indexed by order position and builds the display labels in itemz. onPostExecute shows a
 * failure dialog, an empty-list dialog or the list itself; picking an entry in showElencoOrdini
 * fills the detail views from the same index and sets url, which onClick opens in a browser.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Tracking extends Activity implements OnClickListener {
	private EasyTracker easyTracker = null;
	LinearLayout spinner;
	EditText get_code;
	TextView alert,tipo_pagamento,nome_corriere;
	Button send;
	LinearLayout dettagli,stato;
	String url;
	Button linkto;
	/**
	 * Number of stored users; zero means nobody is logged in and switches the header buttons to
	 * register and login.
	 */
	int lu;
	TextView result,text_spinner;
	String [] ords = {"30174","30145"};
	final Context context = this;
	/**
	 * Parallel arrays filled by GetOrders: position i in each refers to the same order, and
	 * itemz[i] is the label shown for it, so the dialog's which index reads all of them.
	 */
	String[] stss,numords,imps,pags,crrs,itemz,dates;
	/**
	 * Payment links keyed by order position; a position with no entry hides the link button.
	 */
	HashMap<Integer,String> links;
	ProgressDialog pg;
	/**
	 * Set by the background task and read in onPostExecute to decide whether to show the failure
	 * dialog.
	 */
	boolean CONNECTION;
	String id_user;
	


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking);
		easyTracker = EasyTracker.getInstance(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		DatabaseHandler db = new DatabaseHandler(context);
		List<DataUser> uz = db.getAllContacts();
		lu = uz.size();
		// If several users are stored, the loop leaves id_user set to the last one's ID; with none
		// it stays null.
		for (DataUser user: uz){
			id_user = user.getID();
		}
		db.close();
		//////////////PULSANTI///////////////////////////////////
		ImageView logo = (ImageView) findViewById(R.id.logohome);
		logo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HomePage.class);
				startActivity(intent);
				finish();
			}
		});
		// definiamo pulsanti left e right
		Button left = (Button)findViewById(R.id.act_left);
		Button right = (Button)findViewById(R.id.act_right);
		Button button = (Button)findViewById(R.id.back);
		// With no stored user the buttons offer registration and login; otherwise they offer cart
		// and logout.
		if (lu == 0) {
			left.setText("REGISTRATI");
			right.setText("LOGIN");
			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent reg = new Intent (context, ScegliRegistrazione.class);
					startActivity(reg);
				}
			});
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent lg = new Intent (context, Login.class);
					// The "from" extra tells Login which screen opened it.
					lg.putExtra("from", "Tracking");
					startActivity(lg);
				}
			});}
			else {
				left.setText("CARRELLO");
				right.setText("LOGOUT");
				left.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent carr = new Intent (context, Carrello.class);
						startActivity(carr);
					}
				});
				right.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Logout clears both the contacts table and user_details, then restarts
						// this activity through its own intent, so onCreate runs again with lu at
						// zero.
						DatabaseHandler d = new DatabaseHandler(getApplicationContext());
						d.deleteAllContacts();
						BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper (getApplicationContext());
						SQLiteDatabase dbInt = myDbHelper.getDb();
						dbInt.execSQL("DELETE FROM user_details");
						dbInt.close();
						finish();
						startActivity(getIntent());
					}
				});
			}
		
		Button search = (Button)findViewById(R.id.starter);
		final EditText search_txt = (EditText)findViewById(R.id.edit_cerca);
		search.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				Intent srch = new Intent(getApplicationContext(),RisultatoRicerca.class);
				srch.putExtra("search", search_txt.getText().toString());
				startActivity(srch);
			}     
		});
		
		result = (TextView) findViewById(R.id.result_stato);
		text_spinner = (TextView) findViewById(R.id.ordine_selezionato);
		dettagli = (LinearLayout) findViewById(R.id.parte_dettagli_ordine);
		tipo_pagamento = (TextView) findViewById(R.id.tracking_indicatore_pagamento);
		nome_corriere = (TextView) findViewById(R.id.tracking_indicatore_corriere);
		stato = (LinearLayout) findViewById(R.id.parte_stato_spedizione);
		linkto = (Button) findViewById(R.id.linkto);
		linkto.setOnClickListener(this);
		spinner = (LinearLayout) findViewById(R.id.choose_order);
        // Reopens the order picker with the labels built by GetOrders; itemz keeps its default
        // null until that task has filled it.
        spinner.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	
                showElencoOrdini(itemz);  
                
  
            }  
        });
        
        // Orders load as soon as the screen is created; the progress dialog from onPreExecute
        // stays up until onPostExecute dismisses it.
        GetOrders go = new GetOrders();
		go.execute();
		
	}

	/**
	 * Runs the network request and XML parse on a background thread, then shows the result on the
	 * UI thread; it writes the activity's shared arrays and CONNECTION.
	 */
	public class GetOrders extends AsyncTask<Void,Void,Void> {
	@Override
    protected void onPreExecute() {
		super.onPreExecute(); 
		pg=ProgressDialog.show(context,"","Attendere prego ...");
	}
 
	         
			@Override
			protected Void doInBackground(Void... params) {
			//start parser
			
				String strUrl = "http://ws.example/sync_app/elenco_ordini.asp?id_cliente="+id_user;
				// Any exception from opening the stream or parsing lands in the catch block and
				// sets CONNECTION to false.
				try {
					URL url = new URL(strUrl);
					//creo la factory
					SAXParserFactory spf = SAXParserFactory.newInstance();
					//creo il sax parser
					SAXParser sp = spf.newSAXParser();
					//ottengo l'oggetto xmlreader
					XMLReader xr = sp.getXMLReader();
					//create Handler to handle XML Tags 
					ElencoOrdiniHandler handler = new ElencoOrdiniHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(url.openStream()));
					ElencoOrdiniClass parsedData = handler.getParsedData();
					// index is the order count reported by the parsed data and bounds the label
					// loop; with index 2, for example, itemz gets two entries built from positions
					// 0 and 1 of dates, numords and imps.
					int index = parsedData.getIndexOrdini();
					numords = parsedData.getNumOrdini(); // num ordine
					stss = parsedData.getStato();	//stato
					imps = parsedData.getImporto();		//importo
					pags = parsedData.getPagamenti();	//pagamento
					crrs = parsedData.getCorrieri();	//corriere
					links = parsedData.getOrdersLink(); //link al pagamento
					dates = parsedData.getDateOrdini(); // data dell'ordine
					if (numords.length > 0) {
						itemz = new String[index];
						for (int i=0;i<index;i++){
							// Each label joins date, order number and amount with five spaces, so
							// a date D, number "30174" and amount "12.50" give "D     30174
							// €12.50".
							itemz[i] = dates[i]+"     "+numords[i]+"     €"+imps[i];
						}
					}
					
					CONNECTION = true;
				}
				catch (Exception e) {
					e.printStackTrace();
					CONNECTION = false;
				}
				return null;
			}
			 

 
			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);
				// On failure the dialog's button closes the activity; on success an empty order
				// list shows its own closing dialog, and otherwise the picker opens.
				if (CONNECTION == false) {
					showAlertFailure();
				} else {
					if (numords.length == 0) { showAlertEmptyTrack();
					
					} else {
						showElencoOrdini(itemz);
					}
				}
				// Dismissed last, after whichever dialog was chosen has been shown.
				pg.dismiss();
			}

		}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Builds a list dialog from the given labels. The tapped index is reused to read status,
	 * payment, carrier and link from the parallel arrays, so the labels must be in the same order
	 * as those arrays.
	 */
	private void showElencoOrdini(final String [] oriders) {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setItems(oriders, new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int which) {  
		    	
		    	text_spinner.setText(oriders[which]);
		    	dettagli.setVisibility(View.VISIBLE);
		    	stato.setVisibility(View.VISIBLE);
		    	// Status codes 0 to 3 and 5 map to fixed texts; any other code leaves result
		    	// showing its previous text.
		    	if (stss[which].equals("0")) { result.setText("Ordine Aperto");
		    	} else if (stss[which].equals("1")) { result.setText("Preparato");
		    	} else if (stss[which].equals("2")) { result.setText("Spedito");
		    	} else if (stss[which].equals("3")) { result.setText("Ordine regolato");
		    	} else if (stss[which].equals("5")) { result.setText("Ordine annullato lato admin");
		    	}
		    	tipo_pagamento.setText(pags[which]);
		    	nome_corriere.setText(crrs[which]);
		    	// When the chosen order has a link, the button becomes visible and the link is
		    	// stored in url for onClick.
		    	if (links.get(which) != null) {
		    		linkto.setVisibility(View.VISIBLE);
		    		url = links.get(which);	    		
				} else {
					linkto.setVisibility(View.GONE);
				}
		    } 
		   });
		alb.setPositiveButton("Indietro", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog al = alb.create();
		al.show();
	}
	
	/**
	 * Connection failure message; its button also finishes the activity, returning the user to the
	 * previous screen.
	 */
	private void showAlertFailure() {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setMessage("Errore di connessione, dati temporaneamente non reperibili");
		alb.setPositiveButton("Indietro", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog al = alb.create();
		al.show();
	}
	private void showAlertEmptyTrack() {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setMessage("Nessun ordine trovato");
		alb.setPositiveButton("Indietro", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog al = alb.create();
		al.show();
	}
	
	public void getBack(View pressed){
		Intent intent = new Intent(getApplicationContext(), HomePage.class);
		startActivity(intent);
		finish();
	}

	/**
	 * A first Back press, with repeat count zero, is consumed and does nothing; repeats from
	 * holding the key and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	       return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		Intent linkTo;
		switch (v.getId()) {
		case R.id.linkto:
			// The stored link is split at '&'. If the first part does not already end with
			// id_user, the ID is appended to it and only the second part follows, so "a?id=&b" for
			// user 7 becomes "a?id=7&b".
			String [] part = url.split("&");
			if (part[0].endsWith(id_user)) {
				linkTo = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			} else {
				String url2 = part[0]+id_user+"&"+part[1];
				linkTo = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
			}
			startActivity(linkTo);
			break;
		}
		
	}
	
	/**
	 * Paired with activityStart in onStart to end the analytics session for this activity.
	 */
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}


}
