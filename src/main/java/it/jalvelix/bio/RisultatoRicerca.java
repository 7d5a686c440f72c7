/*
 * Searches products by name. onCreate shows a hint for blank input, otherwise it starts Cerca.
 * Cerca reads the page count from a first request and then fetches every page. It appends ids,
 * names, prices and photos to parallel lists and merges the discounts into a map. onPostExecute
 * then shows a connection error, a no-results message or a list built by ListProdAdapter.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Search results (extras search, from): the products whose name holds the text, asked of
 * ricerca.asp page by page as ListaProdotti.GetList does, listed through ListProdAdapter.
 */
public class RisultatoRicerca extends Activity {

	final Context context = this;
	TopBar bar;
	String testo;
	ListView lista;
	TextView esito;
	ProgressDialog pg;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible to
	 * the main thread.
	 */
	boolean CONNECTION;
	ArrayList<String> _id = new ArrayList<String>();
	ArrayList<String> nomi = new ArrayList<String>();
	ArrayList<String> prezzi = new ArrayList<String>();
	ArrayList<String> foto = new ArrayList<String>();
	HashMap<String, String> sconti = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risultato_ricerca);
		bar = new TopBar(this);
		CategorieLista.immagini(this);
		lista = (ListView) findViewById(R.id.list_prodotti);
		esito = (TextView) findViewById(R.id.esito_ricerca);
		testo = getIntent().getStringExtra("search");
		// Blank or whitespace-only text never reaches the web service.
		if (testo == null || testo.trim().length() == 0) {
			esito.setText("Scrivere il nome, o parte del nome, del prodotto da cercare");
		} else {
			new Cerca().execute();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bar.restart();
	}

	public void getBack(View pressed) {
		finish();
	}

	/** Reads the page count, then every page, of the products matching testo. */
	public class Cerca extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg = ProgressDialog.show(context, "", "Ricerca in corso...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The trimmed text is encoded in ISO-8859-1, so "caffè tè" is sent as
				// caff%E8+t%E8. The messages later quote testo untrimmed.
				String url = "http://ws.shop.example/sync_app/ricerca.asp?testo=" + URLEncoder.encode(testo.trim(), "ISO-8859-1");
				// num_pagine is 0, or empty (null), when nothing matches
				String numPages = leggi(url).getNumPages();
				// A count that is not a number throws and ends as a connection error. A count of
				// "3" leads to requests for page=1, page=2 and page=3.
				int pages = numPages == null ? 0 : Integer.parseInt(numPages);
				for (int i = 0; i < pages; i++) {
					ElencoProdottiClass parsedData = leggi(url + "&page=" + String.valueOf(i + 1));
					_id.addAll(parsedData.getID());
					nomi.addAll(parsedData.getNomi());
					prezzi.addAll(parsedData.getPrezzi());
					foto.addAll(parsedData.getImages());
					// Discounts are keyed, so a key that appeared on an earlier page is
					// overwritten by a later page.
					sconti.putAll(parsedData.getSconti());
				}
				CONNECTION = true;
			} catch (Exception e) {
				e.printStackTrace();
				CONNECTION = false;
			}
			return null;
		}

		/**
		 * Builds a new parser and handler for every request, so each page's lists are separate
		 * until the caller appends them.
		 */
		private ElencoProdottiClass leggi(String url) throws Exception {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			ElencoProdottiHandler handler = new ElencoProdottiHandler();
			xr.setContentHandler(handler);
			InputSource is = new InputSource(new URL(url).openStream());
			is.setEncoding("ISO-8859-1");
			xr.parse(is);
			return handler.getParsedData();
		}

		@Override
		protected void onPostExecute(Void q) {
			super.onPostExecute(q);
			if (!CONNECTION) {
				esito.setText("Errore di connessione, riprovare più tardi");
			} else if (_id.size() == 0) {
				esito.setText("Nessun prodotto trovato per \"" + testo + "\"");
			} else {
				esito.setText("Risultati per \"" + testo + "\"");
				// The lists are filled only in the background and handed to the adapter here,
				// once. Cerca is started once per screen, so the lists never hold results from an
				// earlier search.
				lista.setAdapter(new ListProdAdapter(nomi, foto, prezzi, _id, sconti, context));
			}
			pg.dismiss();
		}
	}
}
