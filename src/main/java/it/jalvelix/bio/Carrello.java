/*
 * Shows the signed-in user's shopping cart. onCreate takes the user id from the local contacts
 * table, wires the header buttons and the ad, and then starts GetShop. GetShop downloads the cart
 * as XML on a background thread and fills the lists c_id, c_names, c_qnt and c_prices, which share
 * one index per cart line. In onPostExecute it builds the list adapter and computes the subtotal
 * into tot_pagamento and amount. onClick later checks that subtotal against the 25 euro minimum
 * and passes it on to ScegliCorriere.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Carrello extends Activity implements View.OnClickListener {
	
	ListView carr;
	TextView articoli;
	TextView totale;
	TextView subtotale;
	Button tab_c;
	Button tab_s;
	Button procedi;
	SharedPreferences app_preferences;
	ProgressDialog pg;
	/**
	 * Kept as a field so the anonymous listeners and dialogs can reach the activity, since "this"
	 * inside them is the listener.
	 */
	final Context context = this;
	StringBuffer buffer;
	
	String result;
	InputStream inputStream;
	/**
	 * c_id, c_names, c_qnt and c_prices are parallel: entry i of each describes the same cart
	 * line. GetShop replaces all four with the parser's lists.
	 */
	ArrayList<String> c_names;
	ArrayList<String> c_qnt;
	ArrayList<String> c_prices;
	private EasyTracker easyTracker = null;
	ArrayList<String> c_id;
	List<NameValuePair> datas;
	ArrayList<String> ids;
	ArrayList<String> corrieri;
	ArrayList<String> costi;
	int count_corrieri;
	
	boolean CONNECTED;
	byte[] data;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	String id_user;
	
	String sc_id;
	String sc_costo;
	String sc_corriere;
	String[] crs_ids;
	String[] crs_nomi;
	String[] crs_costi;
	String corriere;
	Spinner spinner;
	
	BigDecimal amount;
	double tmp;
	
	String[] trackers = { "Scegli corriere",  "Bartolini", "TNT", "SDA"
			};
	ViewFlipper vf;
	int count_for_proceed = 0;
	/**
	 * The sum of quantity times unit price, computed in onPostExecute. It stays 0 until the first
	 * load finishes.
	 */
	double tot_pagamento;
	BigDecimal total_plus_track;
	TextView track_price;
	ListView storico;
	/**
	 * Set in onCreate to the running instance so that other classes can reach this activity
	 * statically.
	 */
	public static Activity carrello;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_carrello);
		
		carrello = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		easyTracker = EasyTracker.getInstance(this);

		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		DatabaseHandler db = new DatabaseHandler(context);
        
      	List<DataUser> uz = db.getAllContacts();  
	
        // Every row overwrites id_user, so the last contact wins. With no rows id_user stays null,
        // and the cart URL then ends in the text "null".
        for (DataUser user : uz) {
        	id_user = user.getID();
        			
        }
		db.close();
        ImageView logo = (ImageView) findViewById(R.id.logohome);
		logo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), HomePage.class);
				startActivity(intent);
				finish();
			}
		});
		final Button search = (Button) findViewById(R.id.starter);
		final EditText search_txt = (EditText) findViewById(R.id.edit_cerca);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				  Intent srch = new Intent(getApplicationContext(), RisultatoRicerca.class);
	 			  srch.putExtra("search", search_txt.getText().toString());
	 			  startActivity(srch);
			}
			  
		  });	
	    Button left = (Button) findViewById(R.id.act_left);
	    Button right = (Button) findViewById(R.id.act_right);
	    Button button = (Button) findViewById(R.id.back);
	    left.setText("CARRELLO");
	    right.setText("LOGOUT");
	    
	    right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout clears both the contacts table and user_details before it returns to the
				// home page.
				DatabaseHandler d = new DatabaseHandler(getApplicationContext());
		        d.deleteAllContacts();
		        
		        BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
		        SQLiteDatabase dbInt = myDbHelper.getDb();
		        dbInt.execSQL("DELETE FROM user_details");
		        dbInt.close();
		        finish();
		        startActivity(new Intent(context, HomePage.class));
		 			  
			}
			  
		  });	
	    // Relaxes StrictMode for this thread so that disk and network access on it is not flagged.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		
		app_preferences =  PreferenceManager.getDefaultSharedPreferences(this);
		
		carr = (ListView) findViewById(R.id.list_carrello);
		procedi = (Button) findViewById(R.id.button_acquista);
		subtotale = (TextView) findViewById(R.id.textView_subtot);
		articoli = (TextView) findViewById(R.id.numero_articoli);
		
		procedi.setOnClickListener(this);
		
		c_id = new ArrayList<String>();
		c_names = new ArrayList<String>();
		c_qnt = new ArrayList<String>();
		c_prices = new ArrayList<String>();
		ids = new ArrayList<String>();
		corrieri = new ArrayList<String>();
		costi = new ArrayList<String>();
		
		// Started last, because onPostExecute writes into views and lists that must already exist.
		GetShop gs = new GetShop(); 
		gs.execute();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.button_acquista: 
			
			// The empty check comes first, so an empty cart gets the toast rather than the
			// minimum-amount dialog.
			if (c_id.size() == 0) {
				Toast.makeText(context, "Il tuo carrello è vuoto!", Toast.LENGTH_LONG).show();
				return;
			}
			else if (tot_pagamento < 25){
				InsuffAmount();
				return;
			}
			// The application context is cast to Biosferaweb_, and sc_costo and sc_corriere are
			// stored there before ScegliCorriere starts.
			Biosferaweb_ bw =  (Biosferaweb_) getApplicationContext();
			bw.setRiepilogoCostoCorriere(sc_costo);
			bw.setRiepilogoIdCorriere(sc_corriere);
			Intent acq = new Intent(getApplicationContext(), ScegliCorriere.class);
			acq.putExtra("ID", id_user);
			acq.putExtra("amount", tot_pagamento);
			// The Italian locale gives a decimal comma, so 19.8 is passed as "19,80". The raw
			// double goes under "amount".
			acq.putExtra("spesa_attuale",  String.format(Locale.ITALIAN, "%.2f", amount));
			startActivity(acq);
		
		
			break;
	}
	}
	@Override  
	public boolean dispatchTouchEvent(MotionEvent event)  {  
	    // Focus is read before dispatch, so the check only runs when an EditText held focus as the
	    // touch arrived. An ACTION_UP that lands outside that view's bounds hides the soft
	    // keyboard.
	    View v = getCurrentFocus();  
	    boolean ret = super.dispatchTouchEvent(event);  

	    if (v instanceof EditText) {  
	        View w = getCurrentFocus();                     
	        int scrcoords[] = new int[2];  
	        w.getLocationOnScreen(scrcoords);  
	        // Converts raw screen coordinates into the view's parent coordinates so they can be
	        // compared with getLeft/getRight. Example: with left 20, screen x 100 and raw x 50, x
	        // = 50 + 20 − 100 = −30, which is below 20 and so outside.
	        float x = event.getRawX() + w.getLeft() - scrcoords[0];  
	        float y = event.getRawY() + w.getTop() - scrcoords[1];  

	        if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()))   {   
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0); }
	    }
	    return ret;
	}
	//Connection error dialog
		private void showConnectionErrorDialog(){
			AlertDialog.Builder alb = new AlertDialog.Builder(context);
			alb.setMessage("Errore di connessione, riprovare in seguito");
			alb.setPositiveButton("Ok", new  DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the dialog also finishes the activity, since a cart that failed to
					// load has nothing to show.
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog al = alb.create();
			al.show();
		}
		
		//Empty cart dialog
		private void showEmptyCartDialog(){
			AlertDialog.Builder alb = new AlertDialog.Builder(context);
			alb.setMessage("Il tuo carrello è vuoto!");
			alb.setPositiveButton("OK", new  DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Like the connection error, confirming this dialog leaves the screen.
					dialog.dismiss();
					finish();	
				}
			});
			AlertDialog al = alb.create();
			al.show();
		}
		/**
		 * Unlike the other two dialogs, this one only dismisses itself, so the user stays on the
		 * cart.
		 */
		protected void InsuffAmount() {
			AlertDialog.Builder alb = new AlertDialog.Builder(context);
			alb.setMessage("Il subtotale dell'ordine deve essere almeno di €25,00");
			alb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog al = alb.create();
			al.show();

		}
	
		/**
		 * Takes a View so it fits the signature of a click handler, and it only finishes the
		 * activity.
		 */
		public void getBack(View pressed) {
			finish();
		}
		
		@Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // The first back press is consumed and does nothing. Repeats and all other keys go to
		    // the default handling.
		    if ((keyCode == KeyEvent.KEYCODE_BACK)  && event.getRepeatCount() == 0) {

		        return true;

		    }

		    return super.onKeyDown(keyCode, event);
		}
		
		@Override
	    protected void onStop() {
	        super.onStop();
	        EasyTracker.getInstance(this).activityStop(this);
	    }
		
		/**
		 * Loads the cart for id_user off the main thread, then updates the views on the main
		 * thread.
		 */
		public class GetShop extends AsyncTask<Void, Void, Void>
		{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// pg is a shared field, and every branch of onPostExecute dismisses it.
				pg = ProgressDialog.show(context, "", "Caricamento in corso...");
				
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				String Surl = "http://ws.shop.example/sync_app/visualizza_carrello.asp?id_utente="+id_user;
				Log.d("Url carrello", Surl); 
				try{
					URL url = new URL(Surl);
					SAXParserFactory spf = SAXParserFactory.newInstance();
				    SAXParser sp = spf.newSAXParser();
				    XMLReader xr = sp.getXMLReader();
				    // external entities resolve to empty content
				    xr.setEntityResolver(new EntityResolver() {
				    	@Override
				    	public InputSource resolveEntity(String publicId, String systemId) {
				    		return new InputSource(new StringReader(""));
				    	}
				    });
				    ListaCarrelloHandler handler = new ListaCarrelloHandler();
					
					xr.setContentHandler(handler);
					 
					InputSource is = new  InputSource(url.openStream());
					// Forces this byte encoding on the stream.
					is.setEncoding("ISO-8859-1"); 
					xr.parse(is);
					SingleData parsedData = handler.getParsedData();
					// These assignments replace the empty lists made in onCreate with the parser's
					// own lists.
					c_id = parsedData.getCarrIds();
					Log.d("Quantita carrello", String.valueOf(c_id.size()));
					c_names = parsedData.getCarrProds();
					c_qnt = parsedData.getCarrNums();
					c_prices = parsedData.getCarrAmount();
					 
				   // Set only after the whole parse succeeds. Any exception, whether network or
				   // malformed XML, leaves it false.
				   CONNECTED = true;
				
				}
				
				  catch (Exception e) {
						e.printStackTrace();
						CONNECTED = false;
					}
				return null;
			}
			@Override
			protected void onPostExecute(Void w) {
				super.onPostExecute(w);
				
					
					if (CONNECTED) {
						if (c_id.size() == 0) {
							 pg.dismiss();
							 showEmptyCartDialog();
							
						}
						else{
								pg.dismiss();
								articoli.setText("( " + String.valueOf(c_id.size()) + " articoli )");
								ListActiveCarrelloAdapter laca = new ListActiveCarrelloAdapter(c_id, c_names,          
													                c_prices, c_qnt, id_user, context);
								  		carr.setAdapter(laca);
							}
					
					}
					else{
						pg.dismiss();
						showConnectionErrorDialog();
						
					}
					
					// The total is recomputed from scratch on every load. Prices arrive with a
					// decimal comma, so "3,50" becomes 3.50 before parsing, and quantity "2" adds
					// 7.0. Quantities must be plain integers or parseInt throws.
					tot_pagamento = 0;
					for (int i = 0; i < c_prices.size(); i++) {
						int q = Integer.parseInt(c_qnt.get(i));
						Log.d("Q", String.valueOf(q));
						tot_pagamento += (q * Double.parseDouble(c_prices.get(i).replace(",", ".")));
						Log.d("totPag", String.valueOf(tot_pagamento));
					}
					
					 // new BigDecimal(double) keeps the full binary value. Only the %.2f format
					 // below rounds it, for example to "19,80".
					 amount = new BigDecimal(tot_pagamento);

					 subtotale.setText("Subtotale: €" + String.format(Locale.ITALIAN, "%.2f", amount));
					
				
					
					return;   
						
			}
			
		}

}
