/*
 * Shows one product in two steps. onCreate immediately fills the name, price, discount and image
 * from the intent extras. GetDettagli then fetches the details off the main thread, and its
 * onPostExecute overwrites the description, price and gold discount with whatever the reply holds.
 * A progress dialog covers the request and is dismissed whether it succeeds or fails.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One product (extras nome, prezzo, foto, id, from, sconto): first what the list gave, then its
 * details from dettagli_prodotto.asp through DettagliProdottoHandler (HTML description, price,
 * gold discount).
 */
public class DettagliProdotto extends Activity {

	final Context context = this;
	TopBar bar;
	TextView prezzo, descrizione, gold;
	ProgressDialog pg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettagli_prodotto);
		bar = new TopBar(this);
		((TextView) findViewById(R.id.nome_dettaglio)).setText(getIntent().getStringExtra("nome"));
		prezzo = (TextView) findViewById(R.id.prezzo_dettaglio);
		prezzo.setText("€ " + getIntent().getStringExtra("prezzo"));
		String sconto = getIntent().getStringExtra("sconto");
		// A missing or empty discount extra leaves the discount view as the layout defines it.
		if (sconto != null && sconto.length() > 0) {
			((TextView) findViewById(R.id.sconto_dettaglio)).setText("Sconto del " + sconto);
		}
		descrizione = (TextView) findViewById(R.id.descrizione_dettaglio);
		gold = (TextView) findViewById(R.id.sconto_gold_dettaglio);
		ImageView image = (ImageView) findViewById(R.id.img_dettaglio);
		// Any exception while setting up the loader or starting the display falls back to the
		// launcher icon as the image background.
		try {
			CategorieLista.immagini(this);
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("foto"), image);
		} catch (Exception e1) {
			image.setBackgroundResource(R.drawable.ic_launcher);
		}
		new GetDettagli().execute();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bar.restart();
	}

	public void getBack(View pressed) {
		finish();
	}

	/** Asks for the product's details; null when the request fails. */
	public class GetDettagli extends AsyncTask<Void, Void, SingleData> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg = ProgressDialog.show(context, "", "Caricamento in corso...");
		}

		@Override
		protected SingleData doInBackground(Void... params) {
			try {
				URL url = new URL("http://ws.shop.example/sync_app/dettagli_prodotto.asp?id_prodotto=" + getIntent().getStringExtra("id"));
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				DettagliProdottoHandler handler = new DettagliProdottoHandler();
				xr.setContentHandler(handler);
				InputSource is = new InputSource(url.openStream());
				// The reply's bytes are read as ISO-8859-1, because that encoding is set on the
				// InputSource.
				is.setEncoding("ISO-8859-1");
				xr.parse(is);
				return handler.getParsedData();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether network or parsing, becomes null, which onPostExecute shows
				// as a connection error in the description.
				return null;
			}
		}

		@Override
		protected void onPostExecute(SingleData dati) {
			super.onPostExecute(dati);
			if (dati == null) {
				descrizione.setText("Errore di connessione, riprovare più tardi");
			} else {
				// Each detail replaces the shown value only when the reply contains it. A reply
				// price of "12,50" shows as "€ 12,50"; without one, the price from the list stays.
				if (dati.getHTMLdesc() != null) {
					descrizione.setText(Html.fromHtml(dati.getHTMLdesc()));
				}
				if (dati.getDescPrezzo() != null) {
					prezzo.setText("€ " + dati.getDescPrezzo());
				}
				if (dati.getScontoGold() != null) {
					gold.setText("Sconto GOLD del " + dati.getScontoGold());
				}
			}
			// Dismissed on both the success and failure paths, after the views are updated.
			pg.dismiss();
		}
	}
}
