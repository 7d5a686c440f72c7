/*
 * Lets a customer choose a payment method and place the order. onCreate reads the user, courier
 * and amount extras. GetPagamenti then loads the payment methods into the application object and
 * adds one radio button for each enabled method, using the method's numeric id as the button id.
 * Confirming runs ConfermaOrdine with that id. A non-PayPal order ends with a dialog, while a
 * PayPal order starts checkout for a result, which onActivityResult reports. Both tasks share the
 * CONNECTION flag and the pg dialog field, and read them on the UI thread after their background
 * step.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class SceltaPagamento extends Activity {
	static final String PAYPAL_APP_ID = "YOUR_PAYPAL_APP_ID";

	/**
	 * amount arrives as a plain decimal string such as "35.7". num_ordine is set only after the
	 * server answers "OK".
	 */
	String id_user, id_corriere, amount, num_ordine;

	RadioGroup gruppo;

	ProgressDialog pg;
	/**
	 * Written by whichever task last ran its background step, then read in that task's
	 * onPostExecute.
	 */
	boolean CONNECTION;

	private EasyTracker easyTracker = null;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scelta_pagamento);
		easyTracker = EasyTracker.getInstance(this);

		// Advertising
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Advertising

		new TopBar(this);

		id_user = getIntent().getStringExtra("id_user");
		id_corriere = getIntent().getStringExtra("id_corriere");
		amount = getIntent().getStringExtra("amount");
		TextView totale = (TextView) findViewById(R.id.pagamento_totale);
		// "35.7" parses to 35.7 and shows as "Totale: €35,70" with the Italian comma. A missing
		// extra or a non-numeric string throws here and stops the screen.
		totale.setText("Totale: €" + String.format(Locale.ITALIAN, "%.2f", Double.parseDouble(amount)));

		gruppo = (RadioGroup) findViewById(R.id.gruppo_pagamenti);
		Button conferma = (Button) findViewById(R.id.button_conferma);
		conferma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means no button is checked, for example before the methods load or when none
				// is enabled.
				if (gruppo.getCheckedRadioButtonId() == -1) {
					Toast.makeText(context, "Per proseguire bisogna selezionare un metodo di pagamento",
							Toast.LENGTH_LONG).show();
				} else {
					// The checked button's id is the server's payment id, so it goes out unchanged
					// as id_pagamento.
					new ConfermaOrdine().execute(gruppo.getCheckedRadioButtonId());
				}
			}
		});

		// Started after the listener is set, so the group stays empty, and confirming only shows
		// the toast, until this task finishes.
		new GetPagamenti().execute();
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

	// Payment methods, kept in the application; the enabled ones become the choices
	public class GetPagamenti extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg = ProgressDialog.show(context, "", "Caricamento in corso...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				PagamentiXMLHandler handler = new PagamentiXMLHandler();
				Login.leggi("http://ws.shop.example/sync_app/pagamenti.asp",
						Login.modulo(new ArrayList<EditText>(), "id_cliente", id_user), false, handler);
				PagamentiClass parsedData = handler.getParsedData();
				// The parsed arrays are kept in the application object, and onPostExecute reads
				// them back from there.
				Biosferaweb_ bw = (Biosferaweb_) getApplicationContext();
				bw.setPaymentID(parsedData.getID());
				bw.setPaymentName(parsedData.getNames());
				bw.setPaymentStatus(parsedData.getStates());
				// Any exception, including a parse failure, leaves CONNECTION false.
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
			pg.dismiss();
			if (!CONNECTION) {
				// Because placed is false, pressing OK only closes this screen.
				showAlert("Errore di connessione, dati temporaneamente non reperibili", false);
				return;
			}
			Biosferaweb_ bw = (Biosferaweb_) getApplicationContext();
			String[] ids = bw.getPaymentID(), nomi = bw.getPaymentName(), stati = bw.getPaymentStatus();
			// The three arrays are read in parallel by index. A method whose state is not exactly
			// "enabled" gets no button.
			for (int i = 0; i < ids.length; i++) {
				if (stati[i].equals("enabled")) {
					RadioButton rb = new RadioButton(context);
					// Every id must be a numeric string, or parseInt throws on the UI thread.
					rb.setId(Integer.parseInt(ids[i]));
					rb.setText(nomi[i]);
					gruppo.addView(rb);
				}
			}
		}
	}

	// The order (user, courier, payment): the server turns the cart into it
	public class ConfermaOrdine extends AsyncTask<Integer, Void, Void> {
		ConfermaOrdineClass coc;
		boolean paypal;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RadioButton scelto = (RadioButton) gruppo.findViewById(gruppo.getCheckedRadioButtonId());
			// Read on the UI thread before the request. PayPal is recognised only by the button's
			// exact label.
			paypal = scelto.getText().toString().equals("PayPal");
			pg = ProgressDialog.show(context, "", "Attendere prego ...");
		}

		@Override
		protected Void doInBackground(Integer... pagamento) {
			try {
				ConfermaOrdiniHandler handler = new ConfermaOrdiniHandler();
				Login.leggi("http://ws.shop.example/sync_app/conferma_ordine.asp", Login.modulo(new ArrayList<EditText>(),
						"id_cliente", id_user, "id_corriere", id_corriere, "id_pagamento", "" + pagamento[0]), false, handler);
				coc = handler.getParsedData();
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
			pg.dismiss();
			// Short-circuit order matters: coc is read only when the request succeeded. Any result
			// other than "OK" counts as a failure as well.
			if (!CONNECTION || !"OK".equals(coc.getResult())) {
				showAlert("Errore: l'ordine non è stato registrato, riprovare più tardi", false);
				return;
			}
			// Kept in a field because onActivityResult needs the order number after checkout
			// returns.
			num_ordine = coc.getNumOrdine();
			if (!paypal) {
				showAlert("Ordine n. " + num_ordine + " registrato. Grazie per l'acquisto!", true);
				return;
			}
			PayPal pp = PayPal.getInstance();
			// Reuses an existing PayPal instance. Only the first use initialises one.
			if (pp == null) {
				pp = PayPal.initWithAppID(context, PAYPAL_APP_ID, PayPal.ENV_SANDBOX);
			}
			PayPalPayment payment = new PayPalPayment();
			// Built from the same string that was shown, so "35.7" charges 35.7 EUR.
			payment.setSubtotal(new BigDecimal(amount));
			payment.setCurrencyType("EUR");
			payment.setRecipient("pagamenti@shop.example");
			startActivityForResult(pp.checkout(payment, context, new ResultDelegate()), 1);
		}
	}

	// PayPal's answer: RESULT_OK is paid, anything else leaves the order unpaid
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is examined. Every value other than RESULT_OK leaves the order
		// registered but unpaid.
		if (resultCode == RESULT_OK) {
			showAlert("Ordine n. " + num_ordine + " pagato con PayPal. Grazie per l'acquisto!", true);
			return;
		}
		Intent fallito = new Intent(context, PagamentoPaypalFallito.class);
		fallito.putExtra("code", num_ordine);
		// RESULT_CANCELED picks the cancelled title, and any other code picks the failure title.
		fallito.putExtra("title", resultCode == RESULT_CANCELED ? "Pagamento PayPal annullato"
				: "Pagamento PayPal non riuscito");
		fallito.putExtra("text", "PayPal non ha addebitato l'importo: l'ordine è registrato ma non pagato. "
				+ "Chiama il negozio per completare il pagamento.");
		startActivity(fallito);
		// Finishing means Back cannot return to a choice for an order that is already placed.
		finish();
	}

	/**
	 * With placed true, OK opens HomePage before finishing. With placed false, it only finishes.
	 */
	private void showAlert(String message, final boolean placed) {
		AlertDialog.Builder alb = new AlertDialog.Builder(context);
		alb.setMessage(message);
		alb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (placed) {
					startActivity(new Intent(context, HomePage.class));
				}
				finish();
			}
		});
		alb.create().show();
	}

	public void getBack(View pressed) {
		// Takes a View so it can serve as a click handler. It closes the screen without placing an
		// order.
		finish();
	}
}
