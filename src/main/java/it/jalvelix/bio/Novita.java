/*
 * Shows a list of products downloaded from a web service, with sorting by name or price, a search
 * box and action bar buttons that depend on whether a user is stored locally. onCreate wires the
 * ads, image loader, search and filter listeners, and picks Registrati/Login or Carrello/Logout
 * from the stored contact count, then starts ListP. ListP parses the feed once to learn the page
 * count, fetches each page in turn and appends ids, names, prices, images and discounts to the
 * activity's shared collections. onPostExecute binds them to a ListProdAdapter or shows an error
 * dialog. The sort methods rebuild the same lists in a new order, so they must stay index-aligned.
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
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Novita extends Activity implements View.OnClickListener{
	
	//Google Analytics
	private EasyTracker easyTracker = null;
	
	//Input-Streams
	InputStream inputStream;
	
	//HttpClient & co.
	HttpClient httpclient;
	List<NameValuePair> datas;
	HttpPost httppost;
	HttpResponse response;
	
	byte[] data;  
	
	//Result and StringBuffer
	String result = null;
	StringBuffer buffer = null;
	
	//Id Utente
	String id_utente;
	ListView lista;
	LinearLayout f_p, f_n;
	/**
	 * _id, nomi, prezzi and foto are parallel lists: index i in each describes the same product,
	 * and the sort methods and ListProdAdapter rely on that alignment.
	 */
	ArrayList<String> voti, nomi, foto, prezzi, descr, _id; 
	/**
	 * Discount entries merged from every page with putAll, so a later page overwrites an entry
	 * with an equal key.
	 */
	HashMap<String, String> sconti;
	ArrayList<String[]> allProds;
	ProgressDialog pg;
	final Context context = this;
	/**
	 * Number of stored contacts when the screen was built; onRestart compares against it to spot a
	 * login or logout made elsewhere.
	 */
	int lu;
	String[] all_names, all_desc, all_images, all_id, all_prices;
	String numPages;
	
	String selected;
	
	//Internet Connection
	boolean CONNECTION, LOOP_CONNECTION;
	
	//Search Fields
	String f_cat, f_mcr, sub;
	
	//Shared Preferences
	SharedPreferences app_preferences;
	
	//Web service address of the listed products (Promozioni gives its own)
	String indirizzo = "http://ws.shop.example/sync_app/nuovi_prodotti.asp";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novita);
		
		//Google Analytics
		easyTracker = EasyTracker.getInstance(Novita.this);
		//AdMob
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    //AdWords
	    AdWordsConversionReporter.reportWithConversionId(
        		 getApplicationContext(),
                 "YOUR_CONVERSION_ID",
                 "Apertura app Androd",
                 "1",
                 true); 
		//Set listener for Logo
  		final ImageView logo = (ImageView)findViewById(R.id.logohome);
  		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HomePage.class);
				startActivity(intent);
				finish();
			}
		});
		//Close Keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//Getting cache
		StorageUtils.getCacheDirectory(getApplicationContext());
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder() 
        	.cacheInMemory()
        	.cacheOnDisc()
        	.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        	.defaultDisplayImageOptions(defaultOptions)
        	.writeDebugLogs()
        	.build();
		ImageLoader.getInstance().init(config);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		//Acquire preferences
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		//Button and view
		final Button search = (Button)findViewById(R.id.starter);
		final EditText search_txt = (EditText)findViewById(R.id.edit_cerca);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent srch = new Intent(getApplicationContext(), RisultatoRicerca.class);
				srch.putExtra("search",search_txt.getText().toString());
				startActivity(srch);
			}
		});
		//Soft input adjustment
		final int apiVersion = android.os.Build.VERSION.SDK_INT;
		// From API 14 the window pans to keep the focused field visible; on older versions it
		// resizes instead.
		if (apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		else 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
		//Filter layouts
		f_p = (LinearLayout)findViewById(R.id.filtro_prezzo);
		f_n = (LinearLayout)findViewById(R.id.filtro_nome);
		f_p.setOnClickListener(this);
		f_n.setOnClickListener(this);
		//Actionbar (log)
		final Button left = (Button)findViewById(R.id.act_left);
		final Button right = (Button)findViewById(R.id.act_right);
		final Button button = (Button)findViewById(R.id.back);
		//Acquisto Prodotto o Logout
		DatabaseHandler db = new DatabaseHandler(context);
		// Any stored contact counts as logged in, and zero as logged out; the two branches below
		// set the action bar buttons on that basis.
		lu = db.getAllContacts().size();
		db.close();
		
		if(lu == 0){
			//Register button
			left.setText("REGISTRATI");
			//Login button
			right.setText("LOGIN");
			//Register listener
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent reg = new Intent(context, ScegliRegistrazione.class);
					startActivity(reg);
				}
			});
			//Login Button
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent lg = new Intent(context, Login.class);
					lg.putExtra("from", "Novita");
					startActivity(lg);
				}
			});	
		} else {
			//Cart Button
			left.setText("CARRELLO");
			//Log out button
			right.setText("LOGOUT");
			//Cart listener
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent carr = new Intent(context, Carrello.class);
					startActivity(carr);
				}
			});
			//Log out listener
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//Empty local database
					DatabaseHandler d = new DatabaseHandler(getApplicationContext());
					d.deleteAllContacts();
					//Empty user details table
					BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
					SQLiteDatabase dbInt = myDbHelper.getDb();
					// Logout clears both the contacts table and the user_details table, so neither
					// store keeps the user.
					dbInt.execSQL("DELETE FROM user_details");
					dbInt.close();
					//Finish
					finish();
					// finish followed by relaunching the same intent rebuilds this screen, so the
					// action bar shows the logged-out buttons.
					startActivity(getIntent());
				}
			});	
		}
		//Actionbar Ended
		//List Adapters
		lista = (ListView)findViewById(R.id.list_prodotti);
		//Empty ArrayLists
		nomi = new ArrayList<String>();
		foto = new ArrayList<String>();
		prezzi = new ArrayList<String>();
		_id = new ArrayList<String>();
		descr = new ArrayList<String>();
		sconti = new HashMap<String, String>();
		//Start products task
		ListP lp = new ListP();
		lp.execute();
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);  
	}
	//Internet Connection Alert
	private void showInternetConnectionFailedDialog(){
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setMessage("Errore di connessione, riprovare più tardi");
		alb.setPositiveButton("Chiudi",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
				// Closing the error dialog also closes the activity, because there is no product
				// list to show.
				finish();
			}
		});
		AlertDialog al = alb.create();
		al.show();
	}
	//Hide keyboard when touching outside an EditText
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch so the check below knows whether an EditText had focus
        // when the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the parent's coordinates, the same space as
            // getLeft/getTop. Example: view at screen x 100 with left 20 and raw x 50 gives x = 50
            // + 20 - 100 = -30, which is left of 20 and therefore outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden only when the finger lifts outside the focused field's
            // bounds.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) { 

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first Back press is consumed and does nothing, so Back never leaves this screen;
	    // getBack, the logo or the other listeners do that.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	//orderByPrice
	private void orderByPrice() {
		// Packs the parallel lists into one row per product so that sorting moves a product's
		// fields together. Example: prices "12,50" and "9,90" at indices 0 and 1 swap rows, and
		// the id, name and photo move with them.
		allProds = new ArrayList<String[]>();
		for(int i=0; i<_id.size(); i++){
			String[] prod = {_id.get(i), nomi.get(i), prezzi.get(i), foto.get(i)};
			allProds.add(prod);
		}
		Comparator<String[]> prc = new Comparator<String[]>() {
            public int compare(String[] lhs, String[] rhs) {
                // Prices compare as numbers ("9,90" before "12,50"), the comma read as a decimal point.
                // Collections.sort is stable, so equal prices keep their previous order.
                return Double.compare(Double.parseDouble(lhs[2].replace(",", ".")), Double.parseDouble(rhs[2].replace(",", ".")));
            }
        };
        Collections.sort(allProds, prc);
        // The lists are cleared and refilled in sorted order rather than replaced, so they stay
        // the same objects the fields and adapter use.
        _id.clear();
        nomi.clear();
        prezzi.clear();
        foto.clear();
        for(int e=0; e<allProds.size(); e++){
        	_id.add(allProds.get(e)[0]);
        	nomi.add(allProds.get(e)[1]);
        	prezzi.add(allProds.get(e)[2]);
        	foto.add(allProds.get(e)[3]);
        }
        //Put in ListView
        lista.setAdapter(null);
        // A fresh adapter is built over the reordered lists; sconti is passed unchanged because it
        // is not positional.
        ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
        lista.setAdapter(lpa);
	}
	//orderByName
	private void orderByName() {
		allProds = new ArrayList<String[]>();
		for(int i=0; i<_id.size(); i++){
			String[] prod = {_id.get(i), nomi.get(i), prezzi.get(i), foto.get(i)};
			allProds.add(prod);
		}
		Comparator<String[]> prc = new Comparator<String[]>() {
            public int compare(String[] lhs, String[] rhs) {
                // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zucca"
                // sorts before "aglio".
                return lhs[1].compareTo(rhs[1]);
            }
        };
        Collections.sort(allProds, prc);
        _id.clear();
        nomi.clear();
        prezzi.clear();
        foto.clear();
        for(int e=0; e<allProds.size(); e++){
        	_id.add(allProds.get(e)[0]);
        	nomi.add(allProds.get(e)[1]);
        	prezzi.add(allProds.get(e)[2]);
        	foto.add(allProds.get(e)[3]);
        }
        //Put in ListView
        lista.setAdapter(null);
        ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
        lista.setAdapter(lpa);
	}
	//restart
	public void onRestart() {
	    super.onRestart();
	    //Code resuming here
	    DatabaseHandler db = new DatabaseHandler(context);
		List<DataUser> uz = db.getAllContacts();
		int c = uz.size();
		db.close();
		// An unchanged contact count means no login or logout happened while away, so the screen
		// is kept as it is.
		if (c == lu) {
			Log.d("Debug", "nothing changed");
		} else {
		    // The count changed, so the screen is relaunched and the action bar is rebuilt for the
		    // new state.
		    startActivity(getIntent());
		    finish();
		}
	}
	//Back
	public void getBack(View pressed) {
		Intent intent = new Intent(getApplicationContext(), HomePage.class);
		startActivity(intent);
		finish();
	}
	//OnClick Listener
	@Override
	public void onClick(View v) {
		// The selected filter is highlighted and the other dimmed before the list is re-sorted by
		// that key.
		switch(v.getId()){
			case R.id.filtro_nome:
				f_n.setBackgroundResource(R.color.filtro_sel);
				f_p.setBackgroundResource(R.color.filtro_not);
				orderByName();
				break;
			case R.id.filtro_prezzo:
				f_p.setBackgroundResource(R.color.filtro_sel);
				f_n.setBackgroundResource(R.color.filtro_not);
				orderByPrice();
				break;
		}
		
	}
	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	//Retrieve from Internet
	public class ListP extends AsyncTask<Void, Void, Void>{
		//Ignore external entities in the downloaded XML
		private final EntityResolver noExternalEntities = new EntityResolver() {
			// Every external entity resolves to an empty document, so the parser reads no outside
			// resource while parsing the feed.
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		};
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg = ProgressDialog.show(context, "", "Caricamento in corso...");
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// The first request fetches the unpaged feed only to read its page count; its
				// products are not added to the lists.
				URL url = new URL(indirizzo);  
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setEntityResolver(noExternalEntities);
				NovitaHandler handler = new NovitaHandler();
				xr.setContentHandler(handler);
				InputSource is = new InputSource(url.openStream());
				// The byte stream is decoded as ISO-8859-1.
				is.setEncoding("ISO-8859-1");
				xr.parse(is);
				ElencoProdottiClass parsedData = handler.getParsedData();
				numPages = parsedData.getNumPages();
				CONNECTION = true;
			}catch(Exception e){
				// Any exception in this first request, whether network or parsing, marks the
				// connection as failed and skips the page loop.
				CONNECTION = false;
			}
			
			if(CONNECTION){
				//Fetch each page
				int cnt_pgs = Integer.parseInt(numPages); 
				LOOP_CONNECTION = true; // with no page there is nothing that can fail
				for(int i=0; i<cnt_pgs; i++){
					try{
						// Page numbers sent to the service start at 1, hence i+1.
						URL url = new URL(indirizzo + "?page="+String.valueOf(i+1));  
						Log.d("Page requested", String.valueOf(i+1));
						SAXParserFactory spf1 = SAXParserFactory.newInstance();
						SAXParser sp1 = spf1.newSAXParser();
						XMLReader xr1 = sp1.getXMLReader();
						xr1.setEntityResolver(noExternalEntities);
						NovitaHandler handler1 = new NovitaHandler();
						xr1.setContentHandler(handler1);
						InputSource is1 = new InputSource(url.openStream());
						is1.setEncoding("ISO-8859-1");
						xr1.parse(is1);
						ElencoProdottiClass parsedData1 = handler1.getParsedData();
						
						// Each page's lists are appended in page order across all four lists,
						// which keeps index i aligned as long as a page's lists are equal in
						// length.
						_id.addAll(parsedData1.getID());
						nomi.addAll(parsedData1.getNomi());
						prezzi.addAll(parsedData1.getPrezzi());
						foto.addAll(parsedData1.getImages());
						sconti.putAll(parsedData1.getSconti());
						LOOP_CONNECTION = true;
					}catch (Exception e1) {
						e1.printStackTrace();
						// A failed page adds nothing to the lists, and the loop goes on to the
						// next page; the flag is rewritten on every pass, so after the loop it
						// holds the outcome of the last page tried.
						LOOP_CONNECTION = false;
					}
				}
			} // end loop if from CONNECTION
			return null;
		}
		@Override
		protected void onPostExecute(Void q) {
			super.onPostExecute(q);
			// The list is shown only when both the page-count request and the page loop flag
			// succeeded; otherwise the error dialog appears.
			if(CONNECTION && LOOP_CONNECTION){
				ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
				lista.setAdapter(lpa);
				pg.dismiss();
			} else {
				showInternetConnectionFailedDialog();
				// The progress dialog opened in onPreExecute is dismissed in both branches.
				pg.dismiss();
			}
		}
	}
	
}
