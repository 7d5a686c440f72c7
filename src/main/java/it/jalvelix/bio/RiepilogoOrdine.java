/*
 * Shows the order summary before payment: the user id, courier id and amount come from the
 * launching Intent, and the amount is printed straight away. The customer's details are fetched in
 * the background by GetDatiUtente. Its onPreExecute reads the stored username and password for
 * that id from the local user_details table and builds the query URL. doInBackground parses the
 * remote XML with DatiUtenteHandler into activity fields. onPostExecute then fills the five text
 * views, or shows a dialog that closes the screen. The purchase button forwards courier, user,
 * products, quantity and amount to SceltaPagamento.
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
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
import org.apache.http.client.utils.URLEncodedUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RiepilogoOrdine extends Activity {
	String idordine, numordine, id_user, lista_prodotti, result_ordine,
			corriere_id, nome_corriere, corriere_costo, result;

	SharedPreferences app_preferences;

	TextView totale;

	Button acquista, dati, carrello;

	TextView indirizzo, cap, cell, ragSociale, costoSpedizione, mail;

	double amount, tot_pagamento;

	int quantita_totale;

	InputStream inputStream;
	StringBuffer buffer;

	List<NameValuePair> datas;
	byte[] data;

	LinearLayout lay;

	String url, s_username, s_psw, vRag, vCap, vCell, vMail, vIndirizzo;
	ProgressDialog pg;
	/**
	 * Written by GetDatiUtente.doInBackground and read in its onPostExecute, which AsyncTask
	 * always runs afterwards on the UI thread.
	 */
	boolean CONNECTION;

	/**
	 * Holds the most recently created instance; each onCreate overwrites it and nothing here
	 * clears it.
	 */
	public static Activity riepilogoOrdine;

	private EasyTracker easyTracker = null;

	ViewFlipper vf;

	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riepilogo_ordine);

		easyTracker = EasyTracker.getInstance(this);

		riepilogoOrdine = this;

		// Advertising
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Advertising

		lay = (LinearLayout) findViewById(R.id.layout_riepilogo);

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
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// With permitAll, StrictMode applies no penalties on the UI thread, so disk or network
		// work there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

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

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Carrello.class);
				startActivity(intent);
				finish();

			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout empties both the DatabaseHandler contacts and the user_details table
				// before returning to HomePage, so the next screen finds no logged-in user.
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
		ragSociale = (TextView) findViewById(R.id.riep_ragioneSociale);
		indirizzo = (TextView) findViewById(R.id.riep_indirizzo);
		cap = (TextView) findViewById(R.id.riep_cap);
		mail = (TextView) findViewById(R.id.riep_mail);
		cell = (TextView) findViewById(R.id.riep_cellulare);

		// These keys must match the extras ScegliCorriere puts ("ID", "ID corriere", "amount"); a
		// missing amount falls back to 0.0.
		id_user = getIntent().getStringExtra("ID");
		corriere_id = getIntent().getStringExtra("ID corriere");
		amount = getIntent().getDoubleExtra("amount", 0.0);

		// execute() runs onPreExecute synchronously on this thread, so id_user must already be
		// read when this line runs.
		GetDatiUtente gdu = new GetDatiUtente();
		gdu.execute();

		acquista = (Button) findViewById(R.id.button_acquista);

		totale = (TextView) findViewById(R.id.riepilogo_totale);

		Log.d("Dati passati", id_user + "," + corriere_id + "," + amount);
		// The Italian locale uses a decimal comma, e.g. an amount of 12.5 is shown as "Totale:
		// €12,50".
		totale.setText("Totale: €"
				+ String.format(Locale.ITALIAN, "%.2f", amount));

		final Context context = this;
		dati = (Button) findViewById(R.id.button_modifica_dati);
		dati.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ModificaDatiUtente.class));

			}
		});

		acquista.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent proceed = new Intent(context, SceltaPagamento.class);
				proceed.putExtra("id_corriere", corriere_id);
				proceed.putExtra("id_user", id_user);
				proceed.putExtra("prodotti", lista_prodotti);
				proceed.putExtra("tot_prodotti", quantita_totale);
				// The amount arrives as a double but is forwarded as a String, so the receiver
				// must read it with getStringExtra.
				proceed.putExtra("amount", String.valueOf(amount));
				startActivity(proceed);

			}
		});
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

	public class GetDatiUtente extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it on either outcome.
			pg = ProgressDialog.show(context, "", "Attendero prego ...");

			BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(
					getApplicationContext());
			SQLiteDatabase dbInt = myDbHelper.getDb();

			Cursor checkit = dbInt.rawQuery(
					"SELECT * FROM user_details WHERE id_user=?",
					new String[] { id_user });

			// If several rows share the id, the last one wins; if none match, s_username and s_psw
			// keep their earlier values, which are null on first use.
			while (checkit.moveToNext()) {
				s_username = checkit.getString(checkit
						.getColumnIndex("username"));
				s_psw = checkit.getString(checkit.getColumnIndex("password"));
			}
			checkit.close();
			dbInt.close();
			// encoded as Login.leggi does, so that no character of the password breaks the query
			url = "http://ws.shop.example/sync_app/info_cliente.asp?" + URLEncodedUtils.format(
					Login.modulo(new ArrayList<EditText>(), "username", s_username, "password", s_psw), "ISO-8859-1");
			// the password is left out of the log
			Log.d("URL Info",
					"http://ws.shop.example/sync_app/info_cliente.asp?username="
							+ s_username);

		}

		/**
		 * Any failure opening the URL or parsing lands in the catch and only sets CONNECTION to
		 * false; the fields keep whatever they held.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				URL uRl = new URL(url);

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
				DatiUtenteHandler duh = new DatiUtenteHandler();
				xr.setContentHandler(duh);
				xr.parse(new InputSource(uRl.openStream()));
				SingleData parsedData = duh.getParsedData();
				vRag = parsedData.getRagioneSociale();
				vCap = parsedData.getCap();
				// Builds one display line, e.g. "Via Roma 1", "Milano" and "MI" give "Via Roma
				// 1,Milano(MI)". A null part appears as the text "null".
				vIndirizzo = parsedData.getIndirizzo() + ","
						+ parsedData.getCitta() + "(" + parsedData.getProvincia() + ")";
				vMail = parsedData.getEmail();
				vCell = parsedData.getCellulare();

				CONNECTION = true;

			} catch (Exception e) {
				e.printStackTrace();
				CONNECTION = false;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Runs on the UI thread, so the views can be set here directly from the fields filled
			// in the background.
			if (CONNECTION) {
				ragSociale.setText(vRag);
				cap.setText(vCap);
				indirizzo.setText(vIndirizzo);
				mail.setText(vMail);
				cell.setText(vCell);

				pg.dismiss();
			} else {
				pg.dismiss();
				showAlertFailure();
			}
		}
	}

	/**
	 * The only button both dismisses the dialog and finishes the activity, so a failed lookup
	 * always leaves the summary screen.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is ignored on this screen
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Returning true consumes the first press. Repeated key events (repeat count above
			// zero) still reach the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {

		// fare tab toccato check del focus se ho il focus
		// in un edittext faccio check se l'evento è staccato da quale edit è
		// quindi
		// sfuoco tutto.

		View v = getCurrentFocus();

		// Focus is read before dispatching into v and reread into w afterwards, because the
		// dispatched touch itself may move focus.
		boolean ret = super.dispatchTouchEvent(motionEvent);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// rawX minus the view's screen x gives the touch position inside the view. Adding
			// getLeft moves it into parent coordinates so it can be compared with left and right.
			// E.g. left 20, screen x 50, rawX 40 gives 40 + 20 − 50 = 10, which is below 20, so
			// the touch is outside.
			float x = motionEvent.getRawX() + w.getLeft() - scrcoords[0];
			float y = motionEvent.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only when the finger lifts outside the focused EditText;
			// touches inside it leave the keyboard up.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);

			}
		}
		return ret;
	}

	/**
	 * Bound by name to a view's click, it ignores the pressed view and just closes this screen.
	 */
	public void getBack(View pressed) {
		finish();
	}
}
