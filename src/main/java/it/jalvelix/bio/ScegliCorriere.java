/*
 * Lists the couriers available to the logged-in user and lets one be chosen before the order
 * summary. onCreate takes the user id from the DatabaseHandler contacts and shows the cart total
 * passed in. It also initializes ImageLoader for the courier images and starts GetCorrieri. That
 * task parses the remote XML with CorrieriHandler into four parallel lists, which are handed to
 * CorrieriAdapter. The choice lives in the static fields id_corriere and supertotalamount, reset
 * on each onCreate. The continue button goes on to RiepilogoOrdine only when id_corriere is
 * non-null.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ScegliCorriere extends Activity implements View.OnClickListener {

	/**
	 * Parallel lists: index i in each describes the same courier. GetCorrieri replaces them
	 * wholesale with the parsed lists.
	 */
	ArrayList<String> ids, corrieri, costi, imgs;
	ListView lista;

	TextView spesaAttuale, costSped, sub;
	Button continua;

	ProgressDialog pg;

	String id_user, costoTotale;

	boolean CONNECTION;

	/**
	 * Static, so the values outlive any single instance; onCreate resets id_corriere to null so
	 * that a stale choice cannot carry over.
	 */
	public static String id_corriere, nome_corriere;
	double amount;
	/**
	 * Starts equal to the incoming amount and is what the continue button forwards as the "amount"
	 * extra.
	 */
	public static double supertotalamount;

	SharedPreferences app_preferences;

	public static Activity scegliCorriere;

	@SuppressWarnings("unused")
	private EasyTracker easyTracker = null;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scegli_corriere);
		easyTracker = EasyTracker.getInstance(this);

		// Advertising
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Advertising

		scegliCorriere = this;

		id_corriere = null;
		primoAvvio = 0;

		StorageUtils.getCacheDirectory(getApplicationContext());
		// Images are cached both in memory and on disk. ImageLoader is a singleton, so this
		// configuration applies process-wide from here on.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		DatabaseHandler db = new DatabaseHandler(context);
		List<DataUser> uz = db.getAllContacts();
		// Only the last contact's id is kept; with no contacts, id_user keeps its previous value.
		for (DataUser user : uz) {
			id_user = user.getID();
		}
		db.close();

		ImageView logo = (ImageView) findViewById(R.id.logohome);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HomePage.class);
				startActivity(intent);
				finish();

			}
		});

		Button search = (Button) findViewById(R.id.starter);
		final EditText search_txt = (EditText) findViewById(R.id.edit_cerca);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent srch = new Intent(getApplicationContext(),
						RisultatoRicerca.class);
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
				DatabaseHandler d = new DatabaseHandler(
						getApplicationContext());
				d.deleteAllContacts();
				BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(
						getApplicationContext());
				SQLiteDatabase dbInt = myDbHelper.getDb();
				dbInt.execSQL("DELETE FROM user_details");
				dbInt.close();
				finish();
				startActivity(new Intent(context, HomePage.class));

			}
		});

		// Same permissive thread policy as the summary screen, lifting StrictMode penalties on the
		// UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Log.d("Utente", id_user);

		ids = new ArrayList<String>();
		corrieri = new ArrayList<String>();
		costi = new ArrayList<String>();
		imgs = new ArrayList<String>();

		lista = (ListView) findViewById(R.id.lista_corrieri);
		spesaAttuale = (TextView) findViewById(R.id.totale);
		sub = (TextView) findViewById(R.id.corrieri_subtotale);
		costSped = (TextView) findViewById(R.id.corrieri_costo_spedizione);
		continua = (Button) findViewById(R.id.button_acquista);

		lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		continua.setOnClickListener(this);

		// Shipping starts at zero until a courier is picked.
		costSped.setText("Costo spedizione: €0,00");
		// spesa_attuale is an already formatted string shown as both total and subtotal, while
		// amount is the numeric value carried forward.
		costoTotale = getIntent().getStringExtra("spesa_attuale");
		amount = getIntent().getDoubleExtra("amount", 0.0);
		Log.d("Spesa attuale", costoTotale);
		Log.d("AMOUNT", String.valueOf(amount));
		supertotalamount = amount;
		spesaAttuale.setText("Totale: €" + costoTotale);
		sub.setText("Subtotale: €" + costoTotale);

		GetCorrieri gc = new GetCorrieri();
		gc.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Reset to 0 in each onCreate.
	 */
	public static int primoAvvio;

	public class GetCorrieri extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg = ProgressDialog.show(context, "", "Caricamento in corso...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The courier list is fetched per customer, keyed by the id read from the contacts
				// table.
				URL url = new URL(
						"http://ws.shop.example/sync_app/corrieri.asp?id_cliente="
								+ id_user);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();
				// no external entities from the remote document
				xr.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				xr.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);

				CorrieriHandler handler = new CorrieriHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(url.openStream()));

				// The four getters are expected to return lists of equal length, since the adapter
				// pairs them by index.
				CorrieriArrayList parsedData = handler.getParsedData();

				ids = parsedData.getID();
				corrieri = parsedData.getNomi();
				costi = parsedData.getCosti();
				imgs = parsedData.getImgs();

				CONNECTION = true;

			} catch (Exception e) {
				// On failure only a log line is written and CONNECTION becomes false.
				Log.e("Error", e.toString());
				CONNECTION = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void w) {
			super.onPostExecute(w);
			// On failure the progress dialog closes, no adapter is set, and the list stays empty
			// with no message to the user.
			if (CONNECTION) {
				pg.dismiss();
				// The argument order is ids, names, images, costs, which differs from the order
				// the fields are declared in.
				CorrieriAdapter ca = new CorrieriAdapter(ids, corrieri, imgs,
						costi, amount, context);
				lista.setAdapter(ca);

			} else {
				pg.dismiss();
				Log.d("asd", "NOOOO");

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the continue button is routed here; any other id falls through the switch with no
		// effect.
		switch (v.getId()) {

		case R.id.button_acquista:
			if (id_corriere != null) {
				Intent toRiep = new Intent(context, RiepilogoOrdine.class);
				toRiep.putExtra("ID", id_user);
				toRiep.putExtra("ID corriere", id_corriere);
				// Sent as a double, matching RiepilogoOrdine's getDoubleExtra read of "amount".
				toRiep.putExtra("amount", supertotalamount);
				startActivity(toRiep);
			} else {
				Toast.makeText(context,
						"Per proseguire bisogna selezionare un corriere",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Unlike the summary screen's getBack, this one reopens the cart before finishing.
	 */
	public void getBack(View pressed) {
		Intent intent = new Intent(getApplicationContext(), Carrello.class);
		startActivity(intent);
		finish();
	}

}
