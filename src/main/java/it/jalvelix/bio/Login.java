/*
 * Logs the user in and hosts the static helpers that other account screens reuse. A button click
 * creates DoLogin, which reads the form on the main thread and sends it to the login service in
 * the background. On an OK reply it records the customer id and the credentials locally, then
 * finishes. campi collects a layout's visible EditTexts and modulo turns them into name/value
 * pairs. leggi sends those pairs and feeds the XML reply to a SAX handler, and erroreConnessione
 * shows the shared failure dialog.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Login with username and password (login.asp, LoginHandler). On success the user is stored where
 * every screen looks for it (DatabaseHandler's contacts and user_details) and the screen closes, so
 * the opener's onRestart rebuilds its top bar. Also holds what the account screens share: their form
 * fields and their requests.
 */
public class Login extends Activity {

	TopBar bar;
	ProgressDialog pg;
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bar = new TopBar(this);
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DoLogin().execute();
			}
		});
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bar.restart();
	}

	public void getBack(View pressed) {
		bar.onClick(pressed);
	}

	/**
	 * Its field initializer runs when the task is created on the main thread. The EditText texts
	 * are therefore read there, never from doInBackground.
	 */
	public class DoLogin extends AsyncTask<Void, Void, SingleData> {
		// username first, then password, as the layout orders them
		final List<NameValuePair> form = modulo(campi((ViewGroup) findViewById(R.id.login_form), new ArrayList<EditText>()));

		@Override
		protected void onPreExecute() {
			pg = ProgressDialog.show(context, "", "Accesso in corso...");
		}

		@Override
		protected SingleData doInBackground(Void... arg0) {
			try {
				LoginHandler handler = new LoginHandler();
				// Sent as a GET query string, unlike the POSTed forms of the registration and
				// profile screens.
				leggi("http://ws.shop.example/sync_app/login.asp", form, false, handler);
				return handler.getParsedData();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(SingleData d) {
			pg.dismiss();
			if (d == null) {
				erroreConnessione(context);
			} else if (!"OK".equals(d.getExtractedString_01())) {
				// wrong credentials and empty fields alike: the web service answers KO
				Toast.makeText(context, "Username o password errati", Toast.LENGTH_LONG).show();
			} else {
				DatabaseHandler db = new DatabaseHandler(context);
				// The id is stored twice: in DatabaseHandler as the login marker, and in
				// user_details together with the credentials that ModificaDatiUtente resends.
				db.addContact(new DataUser(d.getExtractedString_02()));
				db.close();
				SQLiteDatabase dbInt = new BiosferaDatabaseHelper(context).getDb();
				// form.get(0) and form.get(1) are the username and the password only while those
				// are the first two visible fields of login_form. Hiding or reordering a field
				// would shift these indices.
				dbInt.execSQL("INSERT INTO user_details (id_user, username, password, tipologia) VALUES (?, ?, ?, ?)",
						new Object[] { d.getExtractedString_02(), form.get(0).getValue(), form.get(1).getValue(), d.getExtractedString_04() });
				dbInt.close();
				finish();
			}
		}
	}

	/** Adds to out the EditTexts shown inside g, in layout order; each one's tag names the web-service field it fills. */
	static List<EditText> campi(ViewGroup g, List<EditText> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// A hidden or gone view is skipped together with everything inside it, so a whole form
			// section drops out of the request by being hidden.
			if (v.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (v instanceof EditText) {
				out.add((EditText) v);
			} else if (v instanceof ViewGroup) {
				campi((ViewGroup) v, out);
			}
		}
		return out;
	}

	/** The form to send: the given name/value pairs, then each field's tag and text. */
	static List<NameValuePair> modulo(List<EditText> campi, String... coppie) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// coppie alternates names and values. For example, ("username", "a", "password", "b")
		// gives two pairs ahead of the fields. An odd count makes the last name read past the end
		// of the array.
		for (int i = 0; i < coppie.length; i += 2) {
			form.add(new BasicNameValuePair(coppie[i], coppie[i + 1]));
		}
		for (EditText e : campi) {
			form.add(new BasicNameValuePair((String) e.getTag(), e.getText().toString()));
		}
		return form;
	}

	/**
	 * Sends the form to the web service, as a query string or POSTed as Splash.sendRegistrationIdToBackend
	 * does, and parses the XML reply with the handler.
	 */
	static void leggi(String address, List<NameValuePair> form, boolean post, DefaultHandler handler) throws Exception {
		InputStream in;
		// POST sends the pairs as a form-encoded body. GET appends them to the address as a query
		// string encoded in ISO-8859-1.
		if (post) {
			HttpPost httppost = new HttpPost(address);
			httppost.setEntity(new UrlEncodedFormEntity(form));
			in = new DefaultHttpClient().execute(httppost).getEntity().getContent();
		} else {
			in = new URL(address + "?" + URLEncodedUtils.format(form, "ISO-8859-1")).openStream();
		}
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// no external entities from the remote document
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xr.setContentHandler(handler);
		// The handler accumulates its result during parsing, and the caller reads it from the
		// handler afterwards.
		xr.parse(new InputSource(in));
		in.close();
	}

	static void erroreConnessione(Context c) {
		// A null listener on the button just lets it dismiss the dialog.
		new AlertDialog.Builder(c).setMessage("Errore di connessione, riprovare più tardi").setPositiveButton("Chiudi", null).show();
	}
}
