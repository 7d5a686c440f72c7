/*
 * Shows catalogue products as rows: image, name, price, optional discount text, a quantity field
 * and an add-to-cart button. The rows are built from parallel lists and from a discount map keyed
 * by product id. Each getView reads the local contacts to learn whether someone is logged in and
 * which customer id to use. The button then either offers Login or starts AddToCarr. That task
 * calls a remote service with product, customer and quantity, parses the XML reply with
 * CarrHandler, and on "OK" shows a confirmation chosen by the user's tipologia in the local
 * user_details table. Tapping the image or the name opens DettagliProdotto. user_ctr, id_uzer and
 * eccolo are shared by getView, the click handlers and the task.
 */
package it.jalvelix.bio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ListProdAdapter extends BaseAdapter {

	private ArrayList<String> nomi;
	private ArrayList<String> foto;
	private ArrayList<String> prezzi;
	private ArrayList<String> id;

	/**
	 * Maps a product id to its discount text; a product with no entry shows no discount.
	 */
	private HashMap<String, String> sconti;
	
	String _name;

	String resulting_get;
	String _price;
	String _qnt;
	String user_id;
	String prod_id;

	String description;
	String macro;
	String cat;
	String sub;

	int user_ctr;
	String id_uzer;

	Context _c;

	int i;

	HttpClient httpclient;

	HttpPost httppost;

	HttpResponse response;

	InputStream inputStream;

	StringBuffer buffer;
	byte[] data;
	String eccolo;
	String result;
	String url_foto;
	ProgressDialog pg;

	List<NameValuePair> datas;

	private ArrayList<String> descrizioni;

	public void setDirection(String _macr, String _cat, String _sub) {

		macro = _macr;
		cat = _cat;
		sub = _sub;

	}

	public ListProdAdapter(ArrayList<String> _nome, ArrayList<String> _foto,
			ArrayList<String> _prezzo, ArrayList<String> _id,
			HashMap<String, String> scnt, Context cc) {

		nomi = _nome;
		foto = _foto;
		prezzi = _prezzo;
		id = _id;
		sconti = scnt;
		_c = cc;

	}

	@Override
	public int getCount() {
		return id.size();
	}

	@Override
	public Object getItem(int pos) {
		return id.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) _c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.item_prodotto, null);

			viewHolder = new ViewHolder();

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.img_prodotto);

			viewHolder.quantita = (EditText) convertView
					.findViewById(R.id.edit_quantita);

			viewHolder.testo_nome = (TextView) convertView
					.findViewById(R.id.item_nome_prodotto);
			viewHolder.testo_prezzo = (TextView) convertView
					.findViewById(R.id.prezzo_item);

			viewHolder.button = (Button) convertView
					.findViewById(R.id.add_carrello_item);

			viewHolder.sconti_txt = (TextView) convertView
					.findViewById(R.id.sconto_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.d("Position", String.valueOf(position));

		// Every bind reads all stored contacts. user_ctr counts them, with 0 meaning nobody is
		// logged in. id_uzer ends as the last contact's id, which AddToCarr sends as id_cliente
		// and uses for the user_details lookup.
		DatabaseHandler db = new DatabaseHandler(_c);

		List<DataUser> ux = db.getAllContacts();

		user_ctr = ux.size();

		for (DataUser y : ux) {

			id_uzer = y.getID();

		}

		db.close();

		// If the image loader throws, the image gets the launcher icon as its background instead.
		try {

			ImageLoader.getInstance().displayImage(foto.get(position),
					viewHolder.image);

		} catch (Exception e1) {
			viewHolder.image.setBackgroundResource(R.drawable.ic_launcher);
		}

		viewHolder.testo_nome.setText(nomi.get(position));

		// Prices arrive with a dot as the decimal separator and are shown with a comma; for
		// example "12.50" becomes "€ 12,50".
		String pr = prezzi.get(position);
		if (prezzi.get(position).contains(".")) {
			pr = prezzi.get(position).replace(".", ",");
		}

		viewHolder.testo_prezzo.setText("€ " + pr);
		// The EditText's view id records the position it last showed. If a row built for position
		// 3 is reused for 7, the field is cleared and its id becomes 7. If it is bound again for
		// 3, the typed text is kept.
		if (viewHolder.quantita.getId() != position) {
			// a row reused for another product must not keep the quantity typed for the last one
			viewHolder.quantita.setText("");
		}
		viewHolder.quantita.setId(position);
		viewHolder.quantita.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		if( sconti.get(id.get(position)) != null ) {
			viewHolder.sconti_txt.setText("Sconto del "+sconti.get(id.get(position)));
		} else {
			// recycled rows must not keep another product's discount
			viewHolder.sconti_txt.setText("");
		}

		// The button carries the row's EditText, so the click reads the quantity from the field
		// currently in that row.
		viewHolder.button.setTag(viewHolder.quantita);

		viewHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View b) {

				// No stored contact means no login, so the dialog offers to open Login with "from"
				// set to "Lista" instead of adding the product.
				if (user_ctr == 0) {

					AlertDialog.Builder alb = new AlertDialog.Builder(_c);

					alb.setTitle("Attenzione!");
					alb.setMessage("Per inserire dati nel carrello è necessario effettuare prima il Login");
					alb.setPositiveButton("Annulla",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
							alb.setNegativeButton("Log-In",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(_c, Login.class);
									intent.putExtra("from", "Lista");
									_c.startActivity(intent);

									dialog.dismiss();

								}

							});

					AlertDialog al = alb.create();
					al.show();

				} else {

					// p is the final position captured when the row was bound, and it indexes the
					// parallel lists for the product being added.
					int p = position;

					EditText edit = (EditText) b.getTag();

					edit.setInputType(InputType.TYPE_CLASS_NUMBER);

					String val = edit.getEditableText().toString();

					// Empty, non-numeric or out-of-range text gives 0, which the check below
					// rejects together with negatives. For example, "" or "99999999999" shows the
					// invalid-quantity Toast, while "3" starts AddToCarr with "3".
					if (val.equals("")) {
						i = 0;
					} else {
						try {
							i = Integer.parseInt(val);
						} catch (NumberFormatException tooLong) {
							i = 0;
						}
					}

					if (i <= 0) {

						Toast.makeText(_c, "Quantità inserita non valida",
								Toast.LENGTH_LONG).show();

					} else {

						// The quantity is passed as the typed string. The URL and the confirmation
						// text use it as is.
						AddToCarr add = new AddToCarr();

						add.setVars(id.get(p), nomi.get(p), prezzi.get(p), val);

						add.execute();
					}

				}

			}
		});

		// Both the image and the name store the position in their tag and open the same details
		// screen. When the product has no discount, "sconto" is sent as "".
		viewHolder.image.setTag(position);
		viewHolder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int pos = (Integer) v.getTag();

				Intent intent = new Intent(_c, DettagliProdotto.class);
				intent.putExtra("nome", nomi.get(pos));
				intent.putExtra("prezzo", prezzi.get(pos));
				intent.putExtra("foto", foto.get(pos));
				intent.putExtra("id", id.get(pos));

				intent.putExtra("from", "catalogo");

				if (sconti.get(id.get(pos)) != null) {

					intent.putExtra("sconto", sconti.get(id.get(pos)));

				} else {
					intent.putExtra("sconto", "");
				}

				_c.startActivity(intent);

			}

		});

		viewHolder.testo_nome.setTag(position);
		viewHolder.testo_nome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;

				int pos = (Integer) v.getTag();

				intent = new Intent(_c, DettagliProdotto.class);
				intent.putExtra("nome", nomi.get(pos));
				intent.putExtra("prezzo", prezzi.get(pos));
				intent.putExtra("foto", foto.get(pos));
				intent.putExtra("id", id.get(pos));

				intent.putExtra("from", "catalogo");

				if (sconti.get(id.get(pos)) != null) {

					intent.putExtra("sconto", sconti.get(id.get(pos)));

				} else {
					intent.putExtra("sconto", "");
				}

				_c.startActivity(intent);

			}

		});

		return convertView;

	}

	private class ViewHolder {

		public ImageView image;
		public EditText quantita;
		public TextView testo_nome;
		public TextView testo_prezzo;
		public Button button;
		public TextView sconti_txt;

	}

	/**
	 * Confirmation for tipologia "1". A quantity above 1 picks the plural word, so "3" gives "3
	 * prodotti ..." and "1" gives "1 prodotto ...". Only values that passed the positive-integer
	 * check reach this method.
	 */
	private void AlertBaseUser(String quantita) {

		String prd;

		if (Integer.parseInt(quantita) > 1) {
			prd = " prodotti";
		} else {
			prd = " prodotto";
		}

		AlertDialog.Builder alb = new AlertDialog.Builder(_c);
		alb.setMessage(quantita + prd + " aggiunti al carrello con successo");
		alb.setNegativeButton("Continua shopping",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alb.setPositiveButton("Vai al carrello",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(_c, Carrello.class);
						_c.startActivity(intent);

					}

				});

		AlertDialog al = alb.create();
		al.show();

	}

	/**
	 * Same confirmation for tipologia "0", with an extra note about the GOLD discount.
	 */
	private void AlertGoldUser(String quantita) {

		String prd;

		if (Integer.parseInt(quantita) > 1) {
			prd = " prodotti";
		} else {
			prd = " prodotto";
		}

		AlertDialog.Builder alb = new AlertDialog.Builder(_c);
		alb.setMessage(quantita
				+ prd
				+ " aggiunti al carrello con successo.\nNB: Su questo prodotto puoi beneficiare dello sconto GOLD");
		alb.setNegativeButton("Continua shopping",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alb.setPositiveButton("Vai al carrello",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(_c, Carrello.class);
						_c.startActivity(intent);

					}

				});

		AlertDialog al = alb.create();
		al.show();

	}

	/**
	 * Sends a product to the remote cart, then shows the outcome
	 * according to the user's type.
	 */
	public class AddToCarr extends AsyncTask<Void, Void, Void> {

		/**
		 * Set through setVars before execute; doInBackground and onPostExecute read them.
		 */
		protected String id;
		protected String nome;
		protected String prezzo;
		protected String quantita;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			eccolo = "on waiting";
			pg = ProgressDialog.show(_c, "", "Aggiunta prodotto in corso...");

		}

		public void setVars(String id, String nome, String prezzo,
				String quantita) {

			this.id = id;
			this.nome = nome;
			this.prezzo = prezzo;
			this.quantita = quantita;

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The product id is trimmed. The customer id and quantity are appended to the
				// query string as they are.
				String ID = id.trim();

				String indirizzo = "http://ws.shop.example/sync_app/salva_carrello.asp?id_prodotto="
						+ ID
						+ "&id_cliente="
						+ id_uzer
						+ "&QT="
						+ quantita;

				Log.d("URL to parse 2", indirizzo);
				
				URL url = new URL(indirizzo);

				// The reply is parsed as XML straight from the URL stream. CarrHandler fills a
				// SingleData, whose first extracted string is taken as the status.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities where the parser allows it
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				/* Create a new ContentHandler and apply it to the XML-Reader */
				CarrHandler handler = new CarrHandler();
				xr.setContentHandler(handler);

				xr.parse(new InputSource(url.openStream()));

				SingleData parsedData = handler.getParsedData();

				resulting_get = parsedData.toString();

				// The status returned by the server; onPostExecute treats "OK" as success.
				eccolo = parsedData.getExtractedString_01();
				
				Log.d("Result xmlParser", eccolo);

			} catch (Exception e) {

				Log.e("Error", e.toString());

				// This marker is compared in onPostExecute to choose the connection-error Toast.
				eccolo = "into catch!";

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			Log.d("Risultato finale", eccolo + "-" + result);

			// tipo stays "" when no user_details row matches, and the last row wins if several
			// match.
			String tipo = "";

			BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(_c);
			SQLiteDatabase dbInt = myDbHelper.getDb();

			String query = "SELECT * FROM user_details WHERE id_user=?";
			Cursor crs = dbInt.rawQuery(query, new String[] { id_uzer });

			while (crs.moveToNext()) {
				tipo = crs.getString(crs.getColumnIndex("tipologia"));
			}

			crs.close();
			dbInt.close();

			// On "OK", tipo "0" gives the gold alert, "1" the base alert, and anything else a
			// short Toast. "into catch!" gives the connection error. Any other status shows
			// nothing.
			if (eccolo.equals("OK")) {

				if (tipo.equals("0")) {

					AlertGoldUser(quantita);

				} else if (tipo.equals("1")) {
					AlertBaseUser(quantita);

				} else {
					Toast.makeText(_c, "Auch ...", Toast.LENGTH_SHORT).show();
				}

			} else  if( eccolo.equals("into catch!") ){
				Toast.makeText(_c, "Errore durante la connessione", Toast.LENGTH_SHORT).show();
			}

			// The progress dialog is dismissed on every path, after the outcome has been shown.
			pg.dismiss();

		}

	};

}
