/*
 * Handles sign-up in three steps. The Privato or Azienda button shows the matching section and
 * reveals the tabs. Invia collects the visible fields and POSTs them to the private or company
 * registration service. onPostExecute then closes on zero errors or marks the rejected fields. Tab
 * tags are made from the tab content ids, so a tab id taken from the reply's error map can select
 * its tab directly.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Registration: the user chooses a private (Privato) or a company (Azienda) account and fills one
 * form on two tabs, whose fields of the other type are hidden. The web service's reply is read with
 * RegistrazioneUtenteHandler or RegistrazioneAziendaHandler: no errors closes the screen, otherwise
 * the error list is shown and each field it names is marked, its tab brought to the front.
 */
public class ScegliRegistrazione extends Activity implements View.OnClickListener {

	TopBar bar;
	TabHost tabs;
	/**
	 * Stays false until Azienda is pressed. It chooses the service address, the handler and the
	 * error map.
	 */
	boolean azienda;
	ProgressDialog pg;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scegli_registrazione);
		bar = new TopBar(this);
		tabs = (TabHost) findViewById(R.id.tabhost);
		tabs.setup();
		// each tab's tag is its content id, the value the handlers give for a wrong field
		tabs.addTab(tabs.newTabSpec("" + R.id.tabb1).setIndicator("Anagrafica").setContent(R.id.tabb1));
		tabs.addTab(tabs.newTabSpec("" + R.id.tabb3).setIndicator("Account").setContent(R.id.tabb3));
		findViewById(R.id.privato).setOnClickListener(this);
		findViewById(R.id.azienda).setOnClickListener(this);
		findViewById(R.id.invia).setOnClickListener(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bar.restart();
	}

	public void getBack(View pressed) {
		bar.onClick(pressed);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.invia) {
			new Invia().execute();
			return;
		}
		// Any click other than Invia comes from Privato or Azienda, and the button pressed decides
		// which type-specific section is gone.
		azienda = v.getId() == R.id.azienda;
		findViewById(R.id.solo_azienda).setVisibility(azienda ? View.VISIBLE : View.GONE);
		findViewById(R.id.solo_privato).setVisibility(azienda ? View.GONE : View.VISIBLE);
		tabs.setVisibility(View.VISIBLE);
	}

	/** The fields the chosen type shows, tab by tab. */
	private List<EditText> campi() {
		List<EditText> l = Login.campi((ViewGroup) findViewById(R.id.tabb1), new ArrayList<EditText>());
		return Login.campi((ViewGroup) findViewById(R.id.tabb3), l);
	}

	public class Invia extends AsyncTask<Void, Void, SingleData> {
		/**
		 * Field initializers run when the task is created on the main thread, so the field texts
		 * are read before the background work starts. Both handlers are built, but only the one
		 * for the chosen type is used.
		 */
		final List<NameValuePair> form = Login.modulo(campi());
		final RegistrazioneAziendaHandler ha = new RegistrazioneAziendaHandler();
		final RegistrazioneUtenteHandler hu = new RegistrazioneUtenteHandler();

		@Override
		protected void onPreExecute() {
			pg = ProgressDialog.show(context, "", "Invio in corso...");
		}

		@Override
		protected SingleData doInBackground(Void... arg0) {
			try {
				Login.leggi("http://ws.shop.example/sync_app/registrazione_" + (azienda ? "azienda" : "utente") + ".asp",
						form, true, azienda ? ha : hu);
				return azienda ? ha.getParsedData() : hu.getParsedData();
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
			} else if ("0".equals(d.getErrori())) {
				Toast.makeText(context, "Registrazione effettuata: ora puoi accedere con username e password", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// Maps a field's view id to the content id of the tab that holds it. Company and
				// private replies expose this map through different getters.
				HashMap<Integer, Integer> errati = azienda ? d.getCampiErrati() : d.getErroriServerUtenti();
				boolean primo = true;
				for (EditText e : campi()) {
					Integer tab = errati.get(e.getId());
					// A null error clears any mark left by an earlier attempt, so only the fields
					// named in this reply stay marked.
					e.setError(tab == null ? null : "Dato non valido");
					if (tab != null && primo) {
						// the first wrong field in the form's order brings its tab to the front
						tabs.setCurrentTabByTag("" + tab);
						primo = false;
					}
				}
				// The dialog shows the reply's own error text, while the marks above only point to
				// where each error is.
				new AlertDialog.Builder(context).setTitle("Registrazione non riuscita").setMessage(d.getErrorsList())
						.setPositiveButton("OK", null).show();
			}
		}
	}
}
