/*
 * Binds cart lines to list rows and lets the user change a quantity or remove a product on the
 * server. Each position indexes four parallel lists of product id, name, unit price and quantity.
 * A row click copies the row's data into adapter fields and opens a dialog. The dialog starts
 * UpdateTask or Delete, which read those fields, call a web service by GET and parse its XML reply
 * with CarrHandler. An "OK" status finishes the current Carrello through its static reference and
 * opens a new one. Any other status shows a retry toast.
 */
package it.jalvelix.bio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ListActiveCarrelloAdapter extends BaseAdapter {

	/**
	 * Parallel lists: index i in each describes the same cart line, so all four must have the same
	 * length.
	 */
	ArrayList<String> nomi,quantita,ids,prezzi;
	Context c;
	/**
	 * State shared between the click listeners and the tasks. idmod is the product id being acted
	 * on, and mod and old_value are the quantity shown. new_value is the typed text, and id_user
	 * is the customer id sent with every request.
	 */
	String resulting_get, idmod, mod, old_value, new_value, id_user;
	StringBuffer buffer;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response; 
	List<NameValuePair> datas;
	InputStream inputStream;
	String result;
	byte[] data;
	String eccolo;
	/**
	 * w holds the parsed new quantity and differenza the signed change sent to the server.
	 */
	int value_mod, i, w, differenza;
	/**
	 * Set in each task's onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog pg;
	
	public ListActiveCarrelloAdapter(ArrayList<String> id, ArrayList<String> nms, ArrayList<String> pr, ArrayList<String> qq, String user, Context _c) {
		ids = id;
		nomi = nms;
		prezzi = pr;
		quantita = qq;
		id_user = user;
		c = _c;
	}
	
	@Override
	public int getCount() {
		// The row count comes from ids only; getView indexes the other three lists with the same
		// position.
		return ids.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the lists keep their
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflates and caches the child views once per new row; a recycled convertView brings its
		// ViewHolder back through its tag, which avoids repeated findViewById calls.
		if (convertView==null) {
			
			
			convertView = ((LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_carrello, null);
			
			holder = new ViewHolder();
			holder.nome = (TextView) convertView.findViewById(R.id.carrello_nome);
			holder.qnt = (Button) convertView.findViewById(R.id.carrello_quantita);
			holder.prezzo = (TextView) convertView.findViewById(R.id.carrello_prezzo);
			holder.canc = (Button) convertView.findViewById(R.id.carrello_cancella);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Turns a displayed price into a double. For example, "€12,50" becomes "12.50" after the
		// comma swap and the euro removal, giving 12.5. A string that is still not numeric makes
		// parseDouble throw.
		double tmp = Double.parseDouble(prezzi.get(position).replace(",", ".").replace("€", ""));

		// The line total is unit price times quantity, for example 12.5 × 3 = 37.5, which the
		// Italian-locale format below prints as "€37,50".
		final double price = tmp * (Integer.parseInt(quantita.get(position)));
		
		
		holder.nome.setText(nomi.get(position));
		holder.qnt.setText(quantita.get(position));
		holder.prezzo.setText("€"+String.format(Locale.ITALIAN, "%.2f", price));
		
		// Keyed setTag needs an application resource id, hence the R.string keys. The button
		// carries its own row's product id and quantity, so the listener reads them from the
		// clicked view.
		holder.qnt.setTag(R.string.K1,ids.get(position));
		holder.qnt.setTag(R.string.K2,quantita.get(position));
		holder.qnt.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				idmod = (String) v.getTag(R.string.K1);
				mod = (String) v.getTag(R.string.K2);
				
				// A fresh dialog layout is inflated for each click and prefilled with the current
				// quantity.
				View inflator = LayoutInflater.from(c).inflate(R.layout.dialog_mod_qnt, null);
				AlertDialog.Builder alb = new AlertDialog.Builder(c);
				
				alb.setView(inflator);
				alb.setCancelable(true);
				
				final EditText ed_mod = (EditText)inflator.findViewById(R.id.edit_qnt_alert);
				Button conf = (Button)inflator.findViewById(R.id.mod_qnt_alert);
				
				ed_mod.setText(mod);
				
				conf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						old_value = mod;
						new_value = ed_mod.getText().toString();
						
						// controllo sul valore inserito
						if (new_value.equals("")) {
							// An empty field is treated as quantity 0, so it falls into the
							// rejection below.
							w=0;
						} else {
							w = Integer.parseInt(new_value);
						}

						// Zero and negative quantities, for example "0" or "-2", only show a
						// toast; no request is made and the dialog stays open.
						if (w<=0) {
							Toast.makeText(c, "Quantità inserita non valida", Toast.LENGTH_LONG).show();
						} else {
							
							// procedura di hit del server
							
							UpdateTask update = new UpdateTask();
							// UpdateTask reads old_value and new_value from the fields just set,
							// so they must be assigned before execute.
							update.execute();
							
						}
						
					}
				});
				
				AlertDialog al = alb.create();
				al.show();
			}
		});
		
		// The delete button's tag holds only the product id; removing a line needs no quantity.
		holder.canc.setTag(ids.get(position));
		holder.canc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idmod = (String) v.getTag();
				AlertDialog.Builder alb = new AlertDialog.Builder(c);
				alb.setMessage("Sei sicuro di voler eliminare il prodotto dal carrello?");
				alb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Delete del = new Delete();
					del.execute();
				
			    }
				});
				alb.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			             dialog.dismiss();
			         
			    }
				});
			AlertDialog al = alb.create();
			al.show();
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		public TextView nome;
		public Button qnt;
		public TextView prezzo;
		public Button canc;
	}
	
	
	public class UpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			
			differenza = 0;
			
			super.onPreExecute();
			
			eccolo = "on waiting";
			
			// The server receives a change, not a total. Old 3 and new 5 give differenza 2, new 1
			// gives -2, and an unchanged value sends 0.
			int q = Integer.parseInt(old_value);
			int o = Integer.parseInt(new_value);
			
			differenza = o-q;
			
			Log.d("Updating", String.valueOf(differenza));
			
			// PASSATE: id_prodotto, id_cliente, QT
			
			
			pg = ProgressDialog.show(c, "", "Caricamento in corso...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		
			// Any failure while building the URL, connecting or parsing is swallowed. eccolo then
			// keeps "on waiting", so onPostExecute takes the failure branch.
			try {
				
				
				// Chiamata al web service
				URL url = new URL("http://ws.negozioweb.example/sync_app/salva_carrello.asp?id_prodotto="+idmod+"&id_cliente="+id_user+"&QT="+differenza);
				Log.d("URL to parse",url.toString());
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// nessuna entità esterna nella risposta del server
				try {
					// Parsers differ in which features they accept; if either flag is rejected,
					// the SAXException is ignored and parsing goes on with the parser's defaults.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				// CarrHandler collects the reply into a SingleData, whose first extracted string
				// carries the server's status word.
				CarrHandler handler = new CarrHandler();
				xr.setContentHandler(handler);
					
				xr.parse(new InputSource(url.openStream()));
				SingleData parsedData = handler.getParsedData();
					
				resulting_get = parsedData.toString();
				eccolo = parsedData.getExtractedString_01();
				
				Log.d("Result xmlParser", eccolo);
				
			} catch (Exception e) {

			}		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			// Only an exact "OK" counts as success. The open cart activity is then finished
			// through its static field, and a new Carrello instance is started in its place.
			if (eccolo.equals("OK")) {
				Toast.makeText(c, "Quantità modificata", Toast.LENGTH_LONG).show();
				pg.dismiss();
				Carrello.carrello.finish();
				c.startActivity(new Intent(c, Carrello.class));
			}
			else {
				pg.dismiss();
				Toast.makeText(c, "Tentativo fallito, riprovare", Toast.LENGTH_LONG).show();
			}
		}	
	}
	
	/**
	 * Removes the line whose id the delete button's click stored in idmod, and runs only after the
	 * user confirms in the dialog.
	 */
	public class Delete extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg = ProgressDialog.show(c, "", "Eliminazione in corso...");
			eccolo = "on waiting";
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Follows UpdateTask's request-and-parse sequence without the QT parameter. Here
			// exceptions are logged, and eccolo stays "on waiting", so the failure branch runs.
			try {
				
				// Chiamata al web service
				URL url = new URL("http://ws.negozioweb.example/sync_app/del_carrello.asp?id_prodotto="+idmod+"&id_cliente="+id_user);
				Log.d("URL to parse",url.toString());
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// nessuna entità esterna nella risposta del server
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
				CarrHandler handler = new CarrHandler();
				xr.setContentHandler(handler);
					
				xr.parse(new InputSource(url.openStream()));
				SingleData parsedData = handler.getParsedData();
					
				resulting_get = parsedData.toString();
				eccolo = parsedData.getExtractedString_01();
				
			} catch (Exception e) {
				Log.e("Error", e.toString());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void any) {
			super.onPostExecute(any);
			
			// Success handling mirrors UpdateTask: toast, dismiss the dialog, then replace the
			// Carrello screen.
			if (eccolo.equals("OK")) {
				Toast.makeText(c, "Prodotto eliminato", Toast.LENGTH_LONG).show();
				pg.dismiss();
				Carrello.carrello.finish();
				c.startActivity(new Intent(c, Carrello.class));
			}
			else {
				pg.dismiss();
				Toast.makeText(c, "Tentativo fallito, riprovare", Toast.LENGTH_LONG).show();
			}
			
		}
	}

}
