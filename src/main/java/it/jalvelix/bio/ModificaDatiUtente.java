/*
 * Lets the logged-in user view and edit their details. onCreate collects the visible fields, reads
 * the stored username and password, wires the save button and starts a read request. Richiesta
 * handles both directions. A read sends only the credentials and fills the fields by position. A
 * save sends the credentials followed by every field; on OK it restarts an open order summary and
 * closes the screen.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The logged user's data, read as RiepilogoOrdine.GetDatiUtente reads them (user_details'
 * credentials to info_cliente.asp, DatiUtenteHandler), in fields the user can change; Salva sends
 * them with the credentials to salva_dati_cliente.asp.
 */
public class ModificaDatiUtente extends Activity {

	TopBar bar;
	String s_username, s_psw;
	List<EditText> campi;
	ProgressDialog pg;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifica_dati_utente);
		bar = new TopBar(this);
		// Collected only once, so only the fields visible when the screen is created are filled
		// and sent.
		campi = Login.campi((ViewGroup) findViewById(R.id.dati_utente), new ArrayList<EditText>());

		SQLiteDatabase dbInt = new BiosferaDatabaseHelper(getApplicationContext()).getDb();
		Cursor checkit = dbInt.rawQuery("SELECT username, password FROM user_details", null);
		// If there are several rows, the last one read wins; if there are none, both credentials
		// stay null.
		while (checkit.moveToNext()) {
			s_username = checkit.getString(0);
			s_psw = checkit.getString(1);
		}
		checkit.close();
		dbInt.close();

		findViewById(R.id.button_salva).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Richiesta(true).execute();
			}
		});
		new Richiesta(false).execute();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bar.restart();
	}

	public void getBack(View pressed) {
		bar.onClick(pressed);
	}

	/** Reads the user's data (salva false) or saves the fields (salva true). */
	public class Richiesta extends AsyncTask<Void, Void, SingleData> {
		final boolean salva;
		final List<NameValuePair> form;

		Richiesta(boolean salva) {
			this.salva = salva;
			// Built in the constructor, on the main thread, so the field texts are read when the
			// task is created. A read passes an empty field list, so only the two credentials are
			// sent.
			form = Login.modulo(salva ? campi : new ArrayList<EditText>(), "username", s_username, "password", s_psw);
		}

		@Override
		protected void onPreExecute() {
			pg = ProgressDialog.show(context, "", "Attendere prego ...");
		}

		@Override
		protected SingleData doInBackground(Void... arg0) {
			try {
				if (salva) {
					LoginHandler result = new LoginHandler();
					// A save is POSTed and its reply read by LoginHandler, with "OK" in the first
					// extracted string meaning success. A read is sent as a GET.
					Login.leggi("http://ws.shop.example/sync_app/salva_dati_cliente.asp", form, true, result);
					return result.getParsedData();
				}
				DatiUtenteHandler duh = new DatiUtenteHandler();
				Login.leggi("http://ws.shop.example/sync_app/info_cliente.asp", form, false, duh);
				return duh.getParsedData();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(SingleData d) {
			pg.dismiss();
			if (d == null) {
				Login.erroreConnessione(context);
			} else if (!salva) {
				// in the layout's order
				String[] valori = { d.getEmail(), d.getPrefisso(), d.getCellulare(), d.getTelefonoFisso(), d.getFax(),
						d.getRagioneSociale(), d.getIndirizzo(), d.getCitta(), d.getCap(), d.getProvincia() };
				// Fills fields by position, so the first ten visible fields of dati_utente must
				// match this order. Fewer than ten would make campi.get go out of range.
				for (int i = 0; i < valori.length; i++) {
					campi.get(i).setText(valori[i]);
				}
			} else if ("OK".equals(d.getExtractedString_01())) {
				Toast.makeText(context, "Dati salvati", Toast.LENGTH_LONG).show();
				// an open order summary is rebuilt, so that it shows the new data
				Activity riepilogo = RiepilogoOrdine.riepilogoOrdine;
				if (riepilogo != null && !riepilogo.isFinishing()) {
					// Relaunching the summary with its own intent builds a fresh instance, which
					// rereads the saved data; the old instance is then finished.
					riepilogo.startActivity(riepilogo.getIntent());
					riepilogo.finish();
				}
				finish();
			} else {
				Toast.makeText(context, "Salvataggio non riuscito", Toast.LENGTH_LONG).show();
			}
		}
	}
}
