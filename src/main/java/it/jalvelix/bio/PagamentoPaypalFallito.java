/*
 * Shows the outcome of a failed PayPal payment: onCreate fills three text views from the "code",
 * "title" and "text" extras of the starting Intent and wires the shared header, where the logo
 * opens HomePage, search opens RisultatoRicerca, and the left and right buttons open the cart or
 * log out. A further button offers to phone a fixed number through a confirmation dialog. onStart
 * and onStop report the visible span of the activity to EasyTracker, and the Back key just closes
 * this screen.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PagamentoPaypalFallito extends Activity {

	private EasyTracker easyTracker = null;
	/**
	 * Holds the activity itself so the anonymous listeners and the dialog builder can reach it,
	 * since inside them this refers to the listener.
	 */
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagamento_paypal_fallito);

		easyTracker = EasyTracker.getInstance(this);
		//ADS
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    //FINE CODICE ADS
		/**
		 * logo nell'header
		 */
		ImageView logo = (ImageView) findViewById(R.id.logohome);
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				Intent intent = new Intent(getApplicationContext(),HomePage.class);
				startActivity(intent);
				finish();
			}
		});
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Lifts every StrictMode check on this thread, so disk or network work run on the main
		// thread, such as the table delete in the logout handler, is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		final Button search = (Button) findViewById(R.id.starter);
		final EditText search_txt = (EditText) findViewById(R.id.edit_cerca);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent srch = new Intent(getApplicationContext(),RisultatoRicerca.class);
				// Passes whatever was typed under the key "search", an empty string if the field
				// is blank.
				srch.putExtra("search", search_txt.getText().toString());
				startActivity(srch);
			}
		});
		Button left = (Button) findViewById(R.id.act_left);
		Button right = (Button) findViewById(R.id.act_right);
		Button back = (Button) findViewById(R.id.back);
		// The labels are set here, so they replace whatever text the layout gives these two
		// buttons.
		left.setText("CARRELLO");
		right.setText("LOGOUT");
		left.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Carrello.class);
				startActivity(intent);
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Logout empties both local stores, the contacts kept by DatabaseHandler and every
				// row of user_details, and closes the handle before HomePage is started again.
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
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
			}
		});
		//REPERIMENTO DATI DALLA ACTIVITY PRECEDENTE
		TextView codice = (TextView) findViewById(R.id.codice_ordine);
		TextView titolo = (TextView) findViewById(R.id.titolo_errore_paypal);
		TextView testo = (TextView) findViewById(R.id.testo_errore_paypal);
		Button call = (Button) findViewById(R.id.call_biosfera); 
		
		// Each key must match the one the launching activity used; a missing extra gives null.
		String code = this.getIntent().getStringExtra("code");
		String sTitolo = this.getIntent().getStringExtra("title");
		String sTesto = this.getIntent().getStringExtra("text");
		codice.setText(code);
		titolo.setText(sTitolo);
		testo.setText(sTesto);
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calling("000000000");
			}
		});
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	private void Calling(final String num) {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setMessage("Stai per chiamare NegozioOnline. Vuoi continuare?");
		alb.setTitle("Chiama NegozioOnline");
		// The slots are crossed over: the positive slot carries the "No" label and only dismisses,
		// while the negative slot, labelled "Sì", places the call.
		alb.setPositiveButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alb.setNegativeButton("S\u00ec", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials at once, with no dialer screen in between, and needs the
				// CALL_PHONE permission.
				Intent sIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
				sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(sIntent);
			}
		});
		
		AlertDialog al = alb.create();
		al.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press closes the screen; repeats from a held key fall through to the
	    // default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        finish();
	        
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart so the tracker sees both ends of the visit.
		EasyTracker.getInstance(this).activityStop(this);
	}
}
