/*
 * Lists the rows of a cart (name, quantity, price) and lets the user delete one after confirming.
 * Deleting posts the user id and the row's id to a remote script on a background task. A reply of
 * exactly "YES" finishes the activity held in Carrello.carrello and starts Carrello again, so the
 * list is rebuilt. The row's id reaches the task through the button's tag and then the shared
 * idmod field, because Delete takes no parameters. The result field is cleared in onPreExecute,
 * filled in doInBackground and read in onPostExecute.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ListPastCarrelloAdapter extends BaseAdapter {

	ArrayList<String> ids;

	ArrayList<String> nomi;
	ArrayList<String> quantita;
	ArrayList<String> prezzi;
	String id_user;

	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	String resulting_get;
	InputStream inputStream;
	byte[] data;
	StringBuffer buffer;
	String result;

	ProgressDialog pg;
	String eccolo;

	String idmod;
	List<NameValuePair> datas;

	Context c;

	int i;

	/**
	 * The four lists are parallel, so index i of each describes the same row. getCount uses ids,
	 * so getView needs the other three lists to be at least as long.
	 */
	public ListPastCarrelloAdapter(ArrayList<String> id, ArrayList<String> nms,
			ArrayList<String> pr, ArrayList<String> qq, String user, Context _c) {

		ids = id;
		nomi = nms;
		prezzi = pr;
		quantita = qq;
		id_user = user;

		c = _c;

	}

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When a convertView is passed in, its ViewHolder is reused, so findViewById runs only when a
	 * row layout is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.item_storico, null);
			holder = new ViewHolder();

			holder.nome = (TextView) convertView.findViewById(R.id.storico_nome);
			holder.qnt = (TextView) convertView.findViewById(R.id.storico_quantita);
			holder.prezzo = (TextView) convertView
					.findViewById(R.id.storico_prezzo);
			holder.canc = (Button) convertView
					.findViewById(R.id.storico_cancella);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nome.setText(nomi.get(position));
		holder.qnt.setText(quantita.get(position));
		holder.prezzo.setText(prezzi.get(position));

		// The click handler reads the id from the button's tag when the button is pressed, so a
		// recycled row deletes the product it currently shows.
		holder.canc.setTag(ids.get(position));

		holder.canc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id is saved in the adapter because doInBackground reads idmod instead of
				// receiving an argument.
				idmod = (String) v.getTag();

				AlertDialog.Builder alb = new AlertDialog.Builder(c);
				alb.setMessage("Sicuro di voler cancellare questo prodotto?");
				alb.setPositiveButton("Sì",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// A new task is made on every confirmation, because an AsyncTask
								// instance can be executed only once.
								Delete del = new Delete();
								del.execute();

							}
						});
				alb.setNegativeButton("Indietro",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
		public TextView qnt;
		public TextView prezzo;
		public Button canc;

	}

	public class Delete extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pg = ProgressDialog.show(c, "", "Eliminazione in corso...");
			eccolo = "on waiting";
			result = null; // a failed request must not show the previous one's answer

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(
						"http://test-shop.example/bw_db/bw_canc_prodotto.php");

				// Sends three form fields: the user, the product id taken from the tapped row, and
				// c fixed at "1".
				datas = new ArrayList<NameValuePair>(3);

				datas.add(new BasicNameValuePair("user", id_user));
				datas.add(new BasicNameValuePair("id_pro", idmod));
				datas.add(new BasicNameValuePair("c", "1"));

				httppost.setEntity(new UrlEncodedFormEntity(datas));
				response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				inputStream = entity.getContent();

				int len;

				// The response body is read in 256-byte chunks, and each chunk is appended until
				// read returns -1.
				data = new byte[256];

				buffer = new StringBuffer();
				while (-1 != (len = inputStream.read(data))) {
					buffer.append(new String(data, 0, len));
				}

				inputStream.close();
				result = buffer.toString();

			} catch (final Exception e) {

				// a Toast is shown from the main thread
				((Activity) c).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(c, "error" + e.toString(), Toast.LENGTH_LONG)
								.show();
					}
				});

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {
			super.onPostExecute(result1);

			// Success is only an exact body of "YES". A null result (left by a failed request) or
			// any other text shows the retry Toast.
			if ("YES".equals(result)) {
				Toast.makeText(c, "Prodotto eliminato", Toast.LENGTH_LONG)
						.show();

				// Finishes the Carrello instance held in the static field and starts a fresh one,
				// so the cart reloads without the deleted row.
				Carrello.carrello.finish();

				c.startActivity(new Intent(c, Carrello.class));

			} else {
				Toast.makeText(c, "Tentativo fallito, riprovare",
						Toast.LENGTH_LONG).show();
			}

			// Runs on both branches, after the outcome Toast.
			pg.dismiss();
		}

	};

}
