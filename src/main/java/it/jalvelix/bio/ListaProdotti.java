/*
 * Shows the products of one catalogue category as a scrollable list, with selectors to switch
 * category and subcategory and bars that reorder the list by name or by price. onCreate builds the
 * first product-list address from the launching intent's ids and starts an XMLParserProdotti task.
 * That task fills the category pickers from the local SQLite tables, downloads the page count,
 * then every page, and appends each product to four parallel lists. onPostExecute hands those
 * lists to a ListProdAdapter or flips to the empty view. The picker dialogs and the sort methods
 * reuse the same shared lists and start new tasks.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The activity is itself the click listener for the two selector rows and the two sort bars, and
 * onClick routes them by view id.
 */
public class ListaProdotti extends Activity implements OnClickListener {

	/**
	 * nested_macro and nested_cat keep the macro and category currently shown, so the pickers can
	 * build the next request without the original intent.
	 */
	String first, sub, selected, nested_macro, nested_cat, bkp, nested_scat;
	String f_cat, f_mcr;
	TextView title, txt_cates, txt_subbs;
	ListView lista;
	StringBuffer buffer;
	String result;
	LinearLayout cates, subbs;
	/**
	 * These four lists are parallel: index i in each describes the same product, and every loader
	 * and sort method clears or rebuilds all four together.
	 */
	ArrayList<String> _id, nomi, prezzi, foto;
	/**
	 * Discounts keyed by product id; only products whose XML carried a sconto element have an
	 * entry.
	 */
	HashMap<String, String> sconti;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	InputStream inputStream;
	byte[] data;
	ProgressDialog pg;
	/**
	 * Number of stored users when the screen was built (0 means logged out); onRestart compares
	 * against it to spot a login or logout made elsewhere.
	 */
	int lu;
	final Context context = this;
	LinearLayout f_n, f_p;
	String[] cat_rex, sub_rex;
	ViewFlipper vf;
	String id_utente;
	SharedPreferences app_preferences;
	
//	ELENCO PRODOTTI
	String[] IDpickSCat, NamepickeSCat, IDpickCat, NamepickeCat;
	List< NameValuePair> datas;
	
	 private EasyTracker easyTracker = null;
	 /**
	  * Page count text from the first request, or the marker "no page" when the service returned
	  * no count; it is a field, so it carries over between task runs until reset.
	  */
	 String pagineDaParsare;
	 /**
	  * Pages whose download or parse threw during the last XMLParserProdotti run; any non-zero
	  * value sends onPostExecute to the connection error dialog.
	  */
	 int countErroriCiclo;
	 String[] tutti = {"Tutti"};
	 
	 /**
	  * True when the page-count request parsed, false when it threw; also cleared once the "no
	  * page" case is recorded.
	  */
	 boolean RESULT_PAGINATION;
	 
	 ArrayList<String[]> allProds;
	 String[] all_id, all_images, all_names, all_desc, all_prices;
	
	/**
	 * Used only by GetList: numPages is the parsed page count, PAGINATION_CONNECTION says whether
	 * that request succeeded, CONNECTION reflects the most recent page request, and pages is the
	 * parsed count.
	 */
	String numPages;
	boolean PAGINATION_CONNECTION;
	boolean CONNECTION;
	int pages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_prodotti);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The same EasyTracker instance is also fetched again in onStart and onStop, which report
		// the activity start and stop.
		easyTracker = EasyTracker.getInstance(ListaProdotti.this);
		// AdMob initialization
				AdView mAdView = (AdView) findViewById(R.id.adView);
				// The banner ad request is built with default targeting and loaded into the adView
				// as soon as the layout exists.
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "Apertura app Androd",
						"1", true);
				
				// The two sort bars; onClick highlights the chosen one and reorders the list in
				// place.
				f_p = (LinearLayout) findViewById(R.id.filtro_prezzo);
				f_n = (LinearLayout) findViewById(R.id.filtro_nome);
				f_p.setOnClickListener(this);
				f_n.setOnClickListener(this);
				
				// ViewFlipper Declaration
				vf = (ViewFlipper) findViewById(R.id.flip_prods);
				// Child 0 holds the product list and child 1 is the view shown when a load returns
				// no products.
				vf.setDisplayedChild(0);
		
		title = (TextView) findViewById(R.id.macro_of_list);
		StorageUtils.getCacheDirectory(getApplicationContext());
		
		// Image loader initialization
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		
		// The image loader singleton is initialised here, with memory and disc caching as the
		// default display options, before any list adapter is attached.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
		// permitAll lifts every StrictMode thread check for the main thread, so disk and network
		// calls made there are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		ImageView logo = (ImageView) findViewById(R.id.logohome);
		// The logo opens HomePage and closes this screen, so back from home does not return here.
		logo.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), HomePage.class);
				startActivity(intent);
				finish();
			}
		});

		final Button edit = (Button) findViewById(R.id.starter);
		final EditText search = (EditText) findViewById(R.id.edit_cerca);
		search.clearFocus();

		// Passes the typed text as the "search" extra to RisultatoRicerca; this screen stays open
		// underneath.
		edit.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), RisultatoRicerca.class);
				intent.putExtra("search", search.getText().toString());
				startActivity(intent);
			}
		});

		Button act_left = (Button) findViewById(R.id.act_left);
		Button act_right = (Button) findViewById(R.id.act_right);
		final Button back = (Button) findViewById(R.id.back);

		// The count of stored users decides which pair of header buttons is shown and is saved in
		// lu.
		DatabaseHandler db = new DatabaseHandler(context);
		List<DataUser> User = db.getAllContacts();
		lu = User.size();
		db.close();

		// With no stored user the header offers registration and login; the login screen receives
		// "from" = "Lista" so it can tell where it was opened from.
		if (lu == 0) {
			act_left.setText("REGISTRATI");
			act_right.setText("LOGIN");

			act_left.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(context, ScegliRegistrazione.class);
					startActivity(intent);
				}
			});

			act_right.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(context, Login.class);
					intent.putExtra("from", "Lista");
					startActivity(intent);
				}
			});

		} else {
			act_left.setText("CARRELLO");
			act_right.setText("LOGOUT");

			act_left.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(context, Carrello.class);
					startActivity(intent);
				}
			});

			act_right.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {

					// Logout empties the contacts table and the user_details table, then the
					// screen restarts so the header is rebuilt in its logged-out form.
					DatabaseHandler d = new DatabaseHandler(getApplicationContext());
					d.deleteAllContacts();

					// Database SQLITE
					BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
					SQLiteDatabase dbInt = myDbHelper.getDb();
					dbInt.execSQL("DELETE FROM user_details");
					dbInt.close();
					// finish followed by startActivity with the same intent reopens the screen
					// with the same category extras.
					finish();
					startActivity(getIntent());
				}
			});
		}

		int apiVersion = Build.VERSION.SDK_INT;

		if (apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		lista = (ListView) findViewById(R.id.list_prodotti);

		_id = new ArrayList<String>();
		nomi = new ArrayList<String>();
		prezzi = new ArrayList<String>();
		foto = new ArrayList<String>();
		sconti = new HashMap<String, String>();

		// The intent must carry "idmacro", because it is compared with equals below; "idscat" may
		// be absent, in which case no subcategory filter is added.
		String idmacro = getIntent().getStringExtra("idmacro");
		String idcate = getIntent().getStringExtra("idcat");
		String idscate = getIntent().getStringExtra("idscat");
		String nMacro = getIntent().getStringExtra("nome_macro");

		// The starting ids are kept so the category and subcategory pickers can build later
		// requests.
		nested_macro = idmacro;
		nested_cat = idcate;

		title.setText(nMacro);

		cates = (LinearLayout) findViewById(R.id.spinner_cat);
		txt_cates = (TextView) findViewById(R.id.txt_spinner_cat);

		subbs = (LinearLayout) findViewById(R.id.spinner_sub);
		txt_subbs = (TextView) findViewById(R.id.txt_spinner_subcat);

		cates.setOnClickListener(this);
		subbs.setOnClickListener(this);
		
	// For macro "137" the macro id goes first and each level moves one query parameter deeper.
	// With idmacro "137", idcat "5" and no idscat, the query is id_categoria=137&id_scategoria=5.
	// With another macro and idcat "5", idscat "9", it is id_categoria=5&id_scategoria=9.
	XMLParserProdotti xml = new XMLParserProdotti();
	xml.setVars(idcate, idscate, idmacro);
	if (idmacro.equals("137")) {
		if (idscate == null) {
			xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + idmacro + "&id_scategoria=" + idcate);
		} else {
			xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + idmacro + "&id_scategoria=" + idcate + "&id_sscategoria=" + idscate);
		}
	} else {
		if (idscate == null) {
			xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + idcate);
		} else {
			xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + idcate + "&id_scategoria=" + idscate);	
		}
	}
	
	
	// The task runs once; a fresh XMLParserProdotti is created for every later reload.
	xml.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Lists the categories loaded by the last task run. Picking one stores its id in nested_cat
	 * and reloads the products at once, either for the category alone or for its first
	 * subcategory.
	 */
	protected void showCategoriesPicker(final String[] ids, final String[] names) {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		
		alb.setTitle("Seleziona cateogria");
		
		alb.setItems(names, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				txt_cates.setText(names[which]);
				
				nested_cat = ids[which];
				
				BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
				SQLiteDatabase dbInt = myDbHelper.getDb();
				// Whether the chosen category has subcategories decides both the visibility of the
				// subcategory row and the shape of the request.
				Cursor c = dbInt.rawQuery("SELECT * FROM s_scategorie WHERE id_categoria=?", new String[] {ids[which]});
				
				// With no subcategories the row is hidden and the request filters by category
				// only; setVars gets a null subcategory, so the task will mark sub as "null".
				if (c.getCount() == 0) {
			
					if(subbs.getVisibility() == View.VISIBLE) {
						subbs.setVisibility(View.GONE);
					}
					
					XMLParserProdotti xml = new XMLParserProdotti();
					xml.setVars(ids[which], null, nested_macro);
					
					if (nested_macro.equals("137")) {
						xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + nested_macro + "&id_scategoria=" + ids[which]);	
					} else {
						xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + ids[which]);
					}
					
					xml.execute();

					c.close();
					dbInt.close();
			
				} else {
					
					if (subbs.getVisibility() == View.GONE) {
						subbs.setVisibility(View.VISIBLE);
					}
					
					// The subcategory picker arrays are refilled from the cursor here so the
					// subcategory dialog offers the new category's children.
					IDpickSCat = new String[c.getCount()];
					NamepickeSCat = new String[c.getCount()];
					int w = 0;
					
					while(c.moveToNext()) {
						IDpickSCat[w] = c.getString(c.getColumnIndex("id_scategoria"));
						NamepickeSCat[w] = c.getString(c.getColumnIndex("nome"));
						w++;
					}
					// The first subcategory is preselected. With category "12" whose first
					// subcategory is "40", the request becomes id_categoria=12&id_scategoria=40,
					// or id_categoria=137&id_scategoria=12&id_sscategoria=40 when the macro is
					// "137".
					txt_subbs.setText(NamepickeSCat[0]);

					XMLParserProdotti xml = new XMLParserProdotti();
					xml.setVars(ids[which], IDpickSCat[0], nested_macro);
					
					if (nested_macro.equals("137")) {
						xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + nested_macro + "&id_scategoria=" + ids[which] + "&id_sscategoria=" + IDpickSCat[0]);	
					} else {
						xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + ids[which] +"&id_scategoria=" + IDpickSCat[0]);
					}
					
					xml.execute();

					c.close();
					dbInt.close();
				}
			}
		});

		alb.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog al = alb.create();
		al.show();
	}

	/**
	 * Lists the subcategories of the current category; picking one reloads products for nested_cat
	 * plus that subcategory, using the same "137" parameter shift as elsewhere.
	 */
	protected void showSCategoriesPicker(final String[] ids, final String[] names) {

		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		
		alb.setTitle("Seleziona sottocateogria");
		alb.setItems(names, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				
				XMLParserProdotti xml = new XMLParserProdotti();
				// nested_cat is the category chosen in the category picker, or the one from the
				// intent if none has been picked yet.
				xml.setVars(nested_cat, ids[which], nested_macro);
				
				if (nested_macro.equals("137")) {
					xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + nested_macro + "&id_scategoria=" + nested_cat + "&id_sscategoria=" + ids[which]);	
				} else {
					xml.setUrl("http://ws.catalog.example/sync_app/elenco_prodotti.asp?id_categoria=" + nested_cat +"&id_scategoria=" + ids[which]);
				}
				
				xml.execute();
				
			}
		});

		alb.setPositiveButton("Annulla", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog al = alb.create();
		al.show();
	}
	
	/**
	 * Modal message shown when loading fails.
	 */
	private void showInternetConnectionFailedDialog() {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setMessage("Errore di connessione, riprovare più tardi");
		
		alb.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the dialog also closes the screen, so the user returns to the previous
				// one.
				finish();
			}
		});
		
		AlertDialog al = alb.create();
		al.show();
	}
	
	
	/**
	 * Sorts the shared product lists by ascending price. It zips the four parallel lists into
	 * rows, sorts the rows and writes them back, so the lists stay aligned.
	 */
	private void orderByPrice() {
		allProds = new ArrayList<String[]>();

				for (int i = 0; i < _id.size(); i++) {
					String[] prod = { _id.get(i), nomi.get(i),prezzi.get(i),
							foto.get(i)};				
					allProds.add(prod);
				}
						
		
		// ORDINO PER PREZZO
		Comparator<String[]> prc = new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				// Prices use a decimal comma, so it is swapped for a dot before parsing: "12,50"
				// and "9,90" compare as 12.5 and 9.9, giving 9,90 first. A price that cannot be
				// parsed throws NumberFormatException.
				return Double.compare(Double.parseDouble(a[2].replace(",", ".")), Double.parseDouble(b[2].replace(",", ".")));
			}
		};
		// Collections.sort is stable, so products with equal prices keep their current relative
		// order.
		Collections.sort(allProds, prc);
				
				// The lists are cleared and refilled from the sorted rows instead of being
				// replaced, because ListProdAdapter and the loader tasks hold these same list
				// objects.
				_id.clear();
				nomi.clear();
				prezzi.clear();
				foto.clear();
		
		for (int e = 0; e < allProds.size(); e++) {
			_id.add(allProds.get(e)[0]);
			nomi.add(allProds.get(e)[1]);
			prezzi.add(allProds.get(e)[2]);
			foto.add(allProds.get(e)[3]);
		}
		
		// Detaching the old adapter and attaching a new one redraws the whole list in its new
		// order.
		lista.setAdapter(null);

		ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
		lista.setAdapter(lpa);
	}

	/**
	 * Same zip, sort and write-back as orderByPrice, but comparing names.
	 */
	private void orderByName() {
		
		allProds = new ArrayList<String[]>();

		for (int i = 0; i < _id.size(); i++) {
			String[] prod = { _id.get(i), nomi.get(i),prezzi.get(i),
					foto.get(i)};				
			allProds.add(prod);
		}
		
		Comparator<String[]> prc = new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				// String.compareTo is case-sensitive and compares character codes, so "Zucca"
				// sorts before "arancia".
				return a[1].compareTo(b[1]);
			}
		};
		Collections.sort(allProds, prc);
		
		_id.clear();
		nomi.clear();
		prezzi.clear();
		foto.clear();

		for (int e = 0; e < allProds.size(); e++) {
			_id.add(allProds.get(e)[0]);
			nomi.add(allProds.get(e)[1]);
			prezzi.add(allProds.get(e)[2]);
			foto.add(allProds.get(e)[3]);
		}
		
		lista.setAdapter(null);

		ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
		lista.setAdapter(lpa);
	}

	/**
	 * On return from another screen, the stored-user count is checked again; if it differs from
	 * lu, the screen relaunches itself so the header buttons match the new login state.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		DatabaseHandler db = new DatabaseHandler(context);
		List<DataUser> uz = db.getAllContacts();
		int c = uz.size();
		db.close();

		if (c == lu) {
			Log.d("Debug", "nothing changed");
		} else {
			startActivity(getIntent());
			finish();
		}
	}

	/**
	 * Closes the screen; the View parameter gives it the signature of a click handler.
	 */
	public void getBack(View v) {
		finish();
	}

	/**
	 * Only the first back key event closes the screen; repeated key events and all other keys go
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}


		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the five given values in one OK dialog, one label per line.
	 */
	private void DialogCount(String id, String nomi, String prezzi, String foto, String sconti) {
		
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setTitle("Conta");
		alb.setMessage("Ids: " + id + "\nNomi: " + nomi + "\nPrezzi: " + prezzi + "\nFoto: " + foto + "\nSconti: " + sconti);
		
		alb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});

		AlertDialog al = alb.create();
		al.show();
		
	}

	/**
	 * Shows every entry of one list with its index, after a header giving the id total passed in
	 * and the list's size. With numID "3" and a list of two names, the text starts "Totale ID: 3"
	 * and "Numero campi: 2", then "0 - first" and "1 - second".
	 */
	private void StampaArray(String numID, String nomeCampo, ArrayList<String> campo) {
		
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setTitle(nomeCampo);
		
		String listaTesto = "Totale ID: " + numID + "\nNumero campi: " + String.valueOf(campo.size()) + "\n\n\n";
		
		for (int i = 0; i < campo.size(); i++) {
			listaTesto += String.valueOf(i) + " - " + campo.get(i) + "\n\n";
		}
		
		alb.setMessage(listaTesto);
		
		alb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
		});

		AlertDialog al = alb.create();
		al.show();
		
	}
	
	/**
	 * Routes clicks from the views registered in onCreate.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.spinner_cat:
			// The picker arrays are filled by the list task's background step, so their contents
			// match the last load.
			showCategoriesPicker(IDpickCat, NamepickeCat);
			break;
		
		case R.id.spinner_sub:
			showSCategoriesPicker(IDpickSCat, NamepickeSCat);
			break;
			
		case R.id.filtro_nome:

			// The chosen bar gets the selected colour and the other the unselected one before the
			// list is reordered.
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

	/**
	 * Loads one product list. The caller sets the ids and the URL first, then calls execute. It
	 * fills the picker arrays, labels and the shared product lists, and onPostExecute chooses
	 * between the list, the empty view and the error dialog.
	 */
	public class XMLParserProdotti extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Names shown on the selector rows; sub holds the string "null" when no subcategory id was
		 * given.
		 */
		private String sub, cat;
		
		private String idcate, idscate, idmacro, pUrl;
		
		/**
		 * Must be called before execute: idmacro selects the category picker contents, idcate the
		 * labels and subcategory list, and a null scate means no subcategory.
		 */
		public void setVars(String cate, String scate, String macro) {
			this.idcate = cate;
			this.idscate = scate;
			this.idmacro = macro;
		}
		
		public void setUrl(String url) {
			this.pUrl = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lista.setAdapter(null); // the background refills the lists the adapter shows

			// The progress dialog is stored in the activity field pg and dismissed at the end of
			// onPostExecute on every path.
			pg = ProgressDialog.show(context, "", "Attendero prego...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			Log.d("URL", this.pUrl);
			
			// All SQLite lookups happen before the network requests and the database is closed
			// before downloading.
			BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
			SQLiteDatabase dbInt = myDbHelper.getDb();
			
			
			// Fills the category picker with every category of the current macro; the arrays are
			// sized from the cursor count so each row has a slot.
			Cursor catPicker = dbInt.rawQuery("SELECT * FROM categorie WHERE id_macro=?", new String[] {this.idmacro});
			IDpickCat = new String[catPicker.getCount()];
			NamepickeCat = new String[catPicker.getCount()];
			
			int w = 0;
			while(catPicker.moveToNext()) {
				IDpickCat[w] = catPicker.getString(catPicker.getColumnIndex("id_categoria"));
				NamepickeCat[w] = catPicker.getString(catPicker.getColumnIndex("nome"));
				w++;
			}
			catPicker.close();

			// The subcategory picker is refilled only when a subcategory is given; otherwise it
			// keeps its previous contents.
			if (this.idscate != null) {
				Cursor scatPicker = dbInt.rawQuery("SELECT * FROM s_scategorie WHERE id_categoria=?", new String[] {this.idcate});
				IDpickSCat = new String[scatPicker.getCount()];
				NamepickeSCat = new String[scatPicker.getCount()];
				
				int c = 0;
				while(scatPicker.moveToNext()) {
					IDpickSCat[c] = scatPicker.getString(scatPicker.getColumnIndex("id_scategoria"));
					NamepickeSCat[c] = scatPicker.getString(scatPicker.getColumnIndex("nome"));
					c++;
				}
				scatPicker.close();
			}
		
			// If several rows matched, the loop would keep the last name; when none match, cat
			// stays null.
			Cursor cats = dbInt.rawQuery("SELECT * FROM categorie WHERE id_categoria=?", new String[] {this.idcate});
			while(cats.moveToNext()) {
				this.cat = cats.getString(cats.getColumnIndex("nome"));
			}
			cats.close();

			if (this.idscate != null) {
				Cursor scats = dbInt.rawQuery("SELECT * FROM s_scategorie WHERE id_scategoria=?", new String[] {this.idscate});
				while(scats.moveToNext()) {
					this.sub = scats.getString(scats.getColumnIndex("nome"));
				}
				scats.close();
			} else {
				// The string "null", not a null reference, is the marker onPostExecute tests to
				// hide the subcategory row.
				this.sub = "null";
			}
			
			dbInt.close();
			
			// GET PAGINAZIONE
			try {
				
				// The shared lists are emptied before the first request, so a failed load leaves
				// nothing from the previous category.
				_id.clear();
				prezzi.clear();
				foto.clear();
				nomi.clear();
				sconti.clear();

				URL url = new URL(this.pUrl);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				// The first request, without a page parameter, is read only for the num_pagine
				// element inside elenco_prodotti.
				NodeList nodeList = doc.getElementsByTagName("elenco_prodotti");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					Element fstElmnt = (Element) node;
					// An empty num_pagine element has no child text node, so pagineDaParsare
					// becomes null and no page is fetched.
					NodeList nameList = fstElmnt.getElementsByTagName("num_pagine");
					nameList = ((Element) nameList.item(0)).getChildNodes();
					if (nameList.getLength() >0) {
						pagineDaParsare = nameList.item(0).getNodeValue();	
					} else {
						pagineDaParsare = null;
						RESULT_PAGINATION = false;
					}
					
				}
				
				// Reaching this line means the count request parsed. With an empty num_pagine, the
				// flag becomes true and pagineDaParsare stays null, so the else branch below
				// records "no page".
				RESULT_PAGINATION = true;
			} catch (Exception e) {
				e.printStackTrace();
				RESULT_PAGINATION = false;
			}
			


			// GET DEGLI ARTICOLI
			if (pagineDaParsare != null) {
				
			
			int pages = Integer.parseInt(pagineDaParsare);
			countErroriCiclo = 0;

			// Pages are numbered from 1: a count of "3" requests &page=1, &page=2 and &page=3,
			// appending each page's products in that order.
			for (int i = 0; i < pages; i++) {
			try {
			
			
				// Each page is fetched and parsed on its own, so an error ends only that page and
				// the loop goes on with the next.
				URL url = new URL(this.pUrl + "&page=" + String.valueOf(i+1));
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("prodotto");

				for (int e = 0; e < nodeList.getLength(); e++) {
					Node node = nodeList.item(e);
					// Each product's id, nome, euro and immagine come from the first text node of
					// the first matching element. If one is missing, the rest of that page is
					// skipped and counted as an error.
					Element fstElmnt = (Element) node;
					NodeList nameList = fstElmnt.getElementsByTagName("id_prodotto");
					nameList = ((Element) nameList.item(0)).getChildNodes();
					_id.add(nameList.item(0).getNodeValue());

					fstElmnt = (Element) node;
					nameList = fstElmnt.getElementsByTagName("nome");
					nameList = ((Element) nameList.item(0)).getChildNodes();
					nomi.add(nameList.item(0).getNodeValue());

					fstElmnt = (Element) node;
					nameList = fstElmnt.getElementsByTagName("euro");
					nameList = ((Element) nameList.item(0)).getChildNodes();
					prezzi.add(nameList.item(0).getNodeValue());

					fstElmnt = (Element) node;
					nameList = fstElmnt.getElementsByTagName("immagine");
					nameList = ((Element) nameList.item(0)).getChildNodes();
					foto.add(nameList.item(0).getNodeValue());

					fstElmnt = (Element) node;
					// The discount is optional, so its presence is checked before reading it.
					if (fstElmnt.getElementsByTagName("sconto").getLength() != 0) {
						nameList = fstElmnt.getElementsByTagName("sconto");
						nameList = ((Element) nameList.item(0)).getChildNodes();
						// keyed by the id of the product just added
						sconti.put(_id.get(_id.size() - 1), nameList.item(0).getNodeValue());
					}
				}
			
			} catch (Exception e) {
				// Counting instead of stopping lets every page be attempted; onPostExecute then
				// treats any count above zero as a failed load.
				countErroriCiclo++;
				e.printStackTrace();
			}

		
			}	
		} else {
			// "no page" only when the service answered; a failed request shows the connection error
			pagineDaParsare = RESULT_PAGINATION ? "no page" : "";
			RESULT_PAGINATION = false;
		}

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Log.d("pagine recuperate", pagineDaParsare);

		// A list or the empty view is shown only when the count request succeeded and every page
		// parsed.
		if (RESULT_PAGINATION && countErroriCiclo == 0) {
			Log.d("qweq", "qweqwe");
			
		// SE CI SONO 0 SUBCATEGORIE
		if(sub.equals("null")) {
			subbs.setVisibility(View.GONE);
		} else {
			txt_subbs.setText(sub);
		}
		
		txt_cates.setText(cat);

		// No products after a good load flips to the empty view instead of an empty list.
		if (_id.size() == 0) {
			vf.setDisplayedChild(1);
									
			
		} else {
			lista.setAdapter(null);
			ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
			lista.setAdapter(lpa);

			
			vf.setDisplayedChild(0);
		}
		
			
		} else if (pagineDaParsare.equals("no page")) {
			// Reached when the service answered without a page count: labels are still set and the
			// empty view is shown.
			Log.d("asdas", "sdasd");
			if(sub.equals("null")) {
				subbs.setVisibility(View.GONE);
			} else {
				txt_subbs.setText(sub);
			}
			
			txt_cates.setText(cat);
			vf.setDisplayedChild(1);
			// Reset so the next run starts without the marker.
			pagineDaParsare = null;
		} else {
			// Every other case, including a failed count request or any page error, shows the
			// dialog, which closes the screen.
			showInternetConnectionFailedDialog();
		}
		
		// The progress dialog from onPreExecute is dismissed on every path.
		pg.dismiss();
		
	}
}


/**
 * Another loader with the same setVars, setUrl and execute contract and the same SQLite steps. It
 * parses with ElencoProdottiHandler over SAX, appends each page's results in bulk, and does not
 * detach the adapter before loading.
 */
public class GetList extends AsyncTask<Void, Void, Void> {

		private String cat, sub;
		
		private String idcate, idscate, idmacro, pUrl;
		
		public void setVars(String cate, String scate, String macro) {
			this.idcate = cate;
			this.idscate = scate;
			this.idmacro = macro;
		}
		
		public void setUrl(String url) {
			this.pUrl = url;
		}
		

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The progress dialog goes into the same activity field pg used by XMLParserProdotti.
		pg = ProgressDialog.show(context, "", "Attendero prego...");
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		Log.d("URL", this.pUrl);
		
		BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
		SQLiteDatabase dbInt = myDbHelper.getDb();
		Cursor catPicker = dbInt.rawQuery("SELECT * FROM categorie WHERE id_macro=?", new String[] {this.idmacro});
		
		IDpickCat = new String[catPicker.getCount()];
		NamepickeCat = new String[catPicker.getCount()];
		int w = 0;
		
		while(catPicker.moveToNext()) {
			IDpickCat[w] = catPicker.getString(catPicker.getColumnIndex("id_categoria"));
			NamepickeCat[w] = catPicker.getString(catPicker.getColumnIndex("nome"));
			w++;
		}
		catPicker.close();

		if (this.idscate != null) {
			Cursor scatPicker = dbInt.rawQuery("SELECT * FROM s_scategorie WHERE id_categoria=?", new String[] {this.idcate});
			IDpickSCat = new String[scatPicker.getCount()];
			NamepickeSCat = new String[scatPicker.getCount()];
			int c = 0;
			
			while(scatPicker.moveToNext()) {
				IDpickSCat[c] = scatPicker.getString(scatPicker.getColumnIndex("id_scategoria"));
				NamepickeSCat[c] = scatPicker.getString(scatPicker.getColumnIndex("nome"));
				c++;
			}
			scatPicker.close();
		}
	
		Cursor cats = dbInt.rawQuery("SELECT * FROM categorie WHERE id_categoria=?", new String[] {this.idcate});
		while(cats.moveToNext()) {
			this.cat = cats.getString(cats.getColumnIndex("nome"));
			Log.d("Categoria in loop", this.cat);
		}
		cats.close();

		if (this.idscate != null) {
			Cursor scats = dbInt.rawQuery("SELECT * FROM s_scategorie WHERE id_scategoria=?", new String[] {this.idscate});
			while(scats.moveToNext()) {
				this.sub = scats.getString(scats.getColumnIndex("nome"));
				Log.d("Categoria in loop", this.sub);
			}
			scats.close();
		} else {
			this.sub = "null";
		}
		
		dbInt.close();

		try {
			
			_id.clear();
			prezzi.clear();
			foto.clear();
			nomi.clear();
			sconti.clear();

			URL url = new URL(this.pUrl);

			// The stream is decoded as ISO-8859-1 whatever the response declares, and the handler
			// gathers the page count and product data.
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			ElencoProdottiHandler handler = new ElencoProdottiHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			is.setEncoding("ISO-8859-1");
			xr.parse(is);

			ElencoProdottiClass parsedData = handler.getParsedData();
			
			// The first request's parsed data supplies only the page count.
			numPages = parsedData.getNumPages();
		
			PAGINATION_CONNECTION = true;
			
			Log.d("Paginazione result", numPages);
			} catch (Exception e) {
				PAGINATION_CONNECTION = false;
				e.printStackTrace();
				Log.d("wrong pagination", "errore paginazione");
			}

	// Pages are requested only when the count request succeeded; the count text must parse as an
	// integer.
	if (PAGINATION_CONNECTION) {
		Log.d("numero pagine", numPages);
		pages = Integer.valueOf(numPages);
		
		for (int i = 0; i < pages; i++) {
			try {
				Log.d("Request url " + String.valueOf(i+1), this.pUrl + "&page=" + String.valueOf(i+1));

				URL url = new URL(this.pUrl + "&page=" + String.valueOf(i+1));

				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				ElencoProdottiHandler handler = new ElencoProdottiHandler();
				xr.setContentHandler(handler);

				InputSource is = new InputSource(url.openStream());
				is.setEncoding("ISO-8859-1");
				xr.parse(is);

				ElencoProdottiClass parsedData = handler.getParsedData();
				
				// append
				_id.addAll(parsedData.getID());
				// The handler returns whole lists for each page, added in the same order so the
				// parallel lists stay aligned.
				prezzi.addAll(parsedData.getPrezzi());
				foto.addAll(parsedData.getImages());
				nomi.addAll(parsedData.getNomi());
				sconti.putAll(parsedData.getSconti());
				
				// Each iteration overwrites CONNECTION, so after the loop it reflects only the
				// last page requested.
				CONNECTION = true;
				
				} catch (Exception e) {
					e.printStackTrace();
					CONNECTION = false;
				}
		}
		
	}

		return null;

	}

	@Override
	protected void onPostExecute(Void q) {
		super.onPostExecute(q);

		// Both flags must be true to show results; otherwise the error dialog closes the screen.
		if (CONNECTION && PAGINATION_CONNECTION) {
			
		// SE CI SONO 0 SUBCATEGORIE
		if(sub.equals("null")) {
			subbs.setVisibility(View.GONE);
		} else {
			txt_subbs.setText(sub);
		}
		
		Log.d("Testo categoria", cat);
		txt_cates.setText(cat);
		Log.d("Testo categoria post", cat);

		// An empty result flips to the empty view, otherwise a new adapter is attached over the
		// same shared lists.
		if (_id.size() == 0) {
			vf.setDisplayedChild(1);
			
		} else {
			ListProdAdapter lpa = new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context);
			lista.setAdapter(lpa);

		}
			
		} else {
			// Same connection error handling as XMLParserProdotti.
			showInternetConnectionFailedDialog();
		}
		
		pg.dismiss();
	}

}		
	
}
