/*
 * Launch activity. When a network is available, it makes sure a GCM registration id exists, picks
 * the stored user id, empties the four local category tables and downloads that user's category
 * tree into them, then opens HomePage. onCreate does the synchronous setup and starts
 * GetCategories. Its background step first fetches an XML index to learn the category file URL,
 * then SAX-parses that file into four maps. Its post-execute step, on the UI thread, inserts the
 * maps into the database opened in onCreate. Fields such as request, HOST_RESOLVED, sql, urlCreato
 * and the four maps carry state between these steps. Every failure path ends in a dialog that
 * finishes the activity.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * Activity iniziale dove avviene il download delle categorie
 */
public class Splash extends Activity {

	/**
	 * Set in GetCategories.doInBackground; it is true only when the index XML was fetched and read
	 * without an exception, and it gates the second download.
	 */
	boolean request;
	private InputStream inputStream;
	private DefaultHttpClient httpclient;
	private HttpPost httppost;
    private HttpResponse response;
    private ArrayList<NameValuePair> tokens;
    private byte[] data;
    private String result;
    private EasyTracker easyTracker = null;
    String result_counter = "";
    private StringBuffer buffer;
    final Context context = this;
  	/**
  	 * Filled from CategorieHandler's result. Keys of categorie, scategorie and sscategorie have
  	 * the form "parent-id", which onPostExecute splits.
  	 */
  	HashMap <String, String> macro, categorie, scategorie, sscategorie;
  	BiosferaDatabaseHelper myDbHelper;
  	/**
  	 * Opened in onCreate and closed in every branch of onPostExecute, or in onCreate itself when
  	 * clearing the tables fails.
  	 */
  	SQLiteDatabase dbInt = null;
  	String id_user;
  	String urlCreato;
  	String responseRichiesta;
  	TextView text;
  	/**
  	 * True only when the category file was downloaded and parsed; onPostExecute uses it to choose
  	 * between inserting rows and showing the error dialog.
  	 */
  	boolean HOST_RESOLVED;
  	int control_parsed;
  	    
  	/**
  	 * Written in doInBackground with the macro insert statement and executed later in
  	 * onPostExecute.
  	 */
  	String sql;
  	
  	GoogleCloudMessaging gcm;
    String regid;

    /**
     * The app versionCode is stored next to the registration id, so that an id saved by an older
     * build is treated as absent.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "GCM Demo";
    
    public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	AtomicInteger msgId = new AtomicInteger();
	
	String HOST_NAME_TEST = "http://test.shop.example/index.php/admin_android_controller/";
    String HOST_NAME_LOCALE = "http://dev.shop.example/CMS/index.php/admin_android_controller/";
    String HOST_NAME_PROD = "http://shop.example/index.php/admin_android_controller/";
    /**
     * The user id is appended directly, so user "42" queries
     * "...macro_categorie.asp?id_cliente=42".
     */
    String richiesta_xml = "http://ws.shop.example/sync_app/macro_categorie.asp?id_cliente=";
  	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        easyTracker = EasyTracker.getInstance(this);
        
        // Mantiene lo schermo acceso
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        text = (TextView) findViewById(R.id.textView1);
        
        // Without a connection, nothing below runs; only the closing dialog is shown.
        if (isNetworkAvailable()) {
        	// Controlla se Google Play Services è installato
        	if (checkPlayServices()) {
	            gcm = GoogleCloudMessaging.getInstance(this);
	            // An empty result means no id is stored or the app version changed, which starts a
	            // background registration. The category download below proceeds without waiting
	            // for it.
	            regid = getRegistrationId(context);
	
	            if (regid.isEmpty()) {
	                registerInBackground();
	            }
	        } else {
	            Log.i(TAG, "No valid Google Play Services APK found.");
	            Toast.makeText(context, "No valid Google Play Services APK found.", Toast.LENGTH_SHORT).show();
	        }
        	
			// Scarica le categorie della versione specifica del cliente composta da :
			// Macro Categorie, Categorie, S-Categorie, SS-Categorie
						
			try {				
				DatabaseHandler db = new DatabaseHandler(context);
				// The loop keeps the id of the last contact returned. An empty table, or any
				// exception while reading it, falls back to "0", the generic user.
				List<DataUser> uz = db.getAllContacts();
				if (uz.size() == 0) {
					id_user = "0";
				} else {
					for (DataUser user : uz) {
						id_user = user.getID();
					} 
				}
				db.close();
			} catch (Exception ex) {
				id_user="0";
			}
			
			myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
			dbInt = myDbHelper.getDb();
	        
			String query = "SELECT COUNT(id_macro) FROM macro_categorie";
			// A COUNT query always yields exactly one row, so moveToFirst and getInt(0) are valid
			// even when the table is empty.
			Cursor counter = dbInt.rawQuery(query, new String [] {});
			counter.moveToFirst();
			int count = counter.getInt(0);
			counter.close();
			
			// Both branches download. The else branch first empties all four tables, so the fresh
			// rows do not pile up on top of the old ones.
			if (count == 0) {
				GetCategories gc = new GetCategories();
				gc.setUser(id_user); //0 x utente generico
				gc.execute();
			} else {
				// Svuota le tabelle prima di riscaricare le categorie
				String delete_macro = "DELETE FROM macro_categorie";
				String delete_categorie = "DELETE FROM categorie";
				// The table name s_scategorie must match the insert in onPostExecute that stores
				// the scategorie map.
				String delete_scategorie = "DELETE FROM s_scategorie";
				String delete_sscategorie = "DELETE FROM ss_categorie";
				try {
					dbInt.execSQL(delete_macro);
					dbInt.execSQL(delete_categorie);
					dbInt.execSQL(delete_scategorie);
					dbInt.execSQL(delete_sscategorie);
							
					GetCategories gc = new GetCategories();
					gc.setUser(id_user); //0 x utente generico
					gc.execute();
				} catch (Exception ex) {
					// If emptying the tables fails, the download is skipped and HomePage opens
					// with whatever category data is already stored.
					Intent myIntent = new Intent(getApplication(), HomePage.class);
					startActivity(myIntent);
					Splash.this.finish();
					dbInt.close();
				}				
			}

        } else {
            showInternetConnectionFailedDialog();
        }
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
	
	/**
	 * Returns true only on SUCCESS. A recoverable error shows the Play Services resolution dialog;
	 * any other error shows a toast and finishes the activity. In both failure cases gcm stays
	 * unset, and onCreate still goes on to the category download.
	 */
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {                
            	GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                Toast.makeText(context, "This device is not supported.", Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }
	
	private void storeRegistrationId(Context context, String regId) {
        // The registration id and the current versionCode are written together so that
        // getRegistrationId can reject the id after an app update; commit writes synchronously.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
	
	private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // An empty string serves as the "no registration" value for callers.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
	
	private void registerInBackground() {
        // Runs off the UI thread. The order matters: register, send to the server, then store.
        // sendRegistrationIdToBackend throws IOException on failure, which skips the store, so the
        // next launch finds no id and registers again. The returned message is ignored by
        // onPostExecute.
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    // Invia il regID all'app server
                    sendRegistrationIdToBackend();
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
	
	private static int getAppVersion(Context context) {
        try {
            // Reads the installed package's versionCode. NameNotFoundException is rethrown as an
            // unchecked RuntimeException, so callers need not handle it.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
	
	private SharedPreferences getGcmPreferences(Context context) {
        // Il registration ID viene salvato nelle shared preferences
        return getSharedPreferences(Splash.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
	
	// Throws when the token did not reach the server, so that the caller does not store it
	private void sendRegistrationIdToBackend() throws IOException {
		// Any failure, including network errors and the status check below, is wrapped in
		// IOException, so the caller sees one exception type.
		try{
    		
    		httpclient = new DefaultHttpClient();
            httppost = new HttpPost(HOST_NAME_PROD + "saveToken");
            tokens = new ArrayList<NameValuePair>(1);
            tokens.add(new BasicNameValuePair ("token", regid));
    		
            httppost.setEntity(new UrlEncodedFormEntity (tokens));
            response= httpclient.execute(httppost);
            // Any status other than 200 counts as failure, so the token is not stored locally.
            if (response.getStatusLine().getStatusCode() != 200) throw new IOException(response.getStatusLine().toString());
            inputStream = response.getEntity().getContent();
            
            data = new byte[256];
    		int len = 0;
    		buffer = new StringBuffer();
    		// Reads the response body 256 bytes at a time and appends each chunk, then closes the
    		// stream.
    		while (-1 != (len = inputStream.read(data))) {
    			buffer.append(new String(data, 0, len));
    			Log.d("asd", buffer.toString());
    		}
    		inputStream.close();
    		
    		result = buffer.toString();
        }
        catch (Exception e) {
        	throw new IOException(e);
        }       
	}
       
    // Controllo connessione internet
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } 
        return false;
    }

    private void showInternetConnectionFailedDialog() {
            AlertDialog.Builder alb = new AlertDialog.Builder(context);
            alb.setMessage("Connessione internet assente.\nPer accedere ai contenuti dell'applicazione, è necessario collegarsi ad internet");
            // The only button dismisses the dialog and finishes the activity; there is no retry
            // path.
            alb.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Splash.this.finish();
                    }
            });
            AlertDialog al = alb.create();
            al.show();
    }
  	
    @Override
	protected void onStop() {
    	super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
    
    /**
     * Background download of the category tree for one user. setUser must be called before
     * execute, because user is used to build both request URLs; a null user would become the text
     * "null".
     */
    public class GetCategories extends AsyncTask<Void, Void, Void> {
		
		private String user;
	  	
	  	public void setUser(String _user) {
			user = _user;
		}
 
	 @Override
	 protected void onPreExecute() {
	
	      super.onPreExecute();
	   }
	 
	 	@Override
	    protected Void doInBackground(Void... params) {
	 		
	 		String urlCat = "http://ws.shop.example/sync_app/temp/cat_user_" + user + ".xml";
	 		Log.d("Url categorie", urlCat);
	 		
	 		sql = "INSERT INTO macro_categorie VALUES(?,?)";
	 		
	 		try {
				// The first request is the per-user index XML. For each "categorie" element, it
				// reads the text of the first "result" and the first "url_categorie" child; with
				// several elements, the last one wins. A missing element throws, and the catch
				// then sets request to false.
				URL url = new URL(richiesta_xml + user);
		        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		        Document doc = db.parse(new InputSource(url.openStream()));
		        doc.getDocumentElement ().normalize ();
		          
		        NodeList nodeList = doc.getElementsByTagName("categorie");
		          
		        for (int i = 0; i < nodeList.getLength(); i++) {
		            Node node = nodeList.item(i);
		
		            Element fstElmnt = (Element) node;
		            NodeList nameList = fstElmnt.getElementsByTagName("result");
		            nameList = ((Element) nameList.item(0)).getChildNodes();
		            responseRichiesta = nameList.item(0).getNodeValue();
		            
		            node = nodeList.item(i);
		            fstElmnt = (Element) node;
		            nameList = fstElmnt.getElementsByTagName("url_categorie");
		            nameList = ((Element) nameList.item(0)).getChildNodes();
		            urlCreato = nameList.item(0).getNodeValue();	
		        }
		        request = true;
	 		} catch (Exception e) {
				e.printStackTrace();
				// urlCreato falls back to the user 0 file, but request is false, so the second
				// download below is skipped.
				urlCreato = "http://ws.shop.example/sync_app/temp/cat_user_0.xml";
				request = false;
			}
	 		
	 		if (request) {
		 		try {
		 			URL url = new URL(urlCreato);
		 			
		 			SAXParserFactory spf = SAXParserFactory.newInstance();
		 			SAXParser sp = spf.newSAXParser();
		 			XMLReader xr = sp.getXMLReader();
		 			
		 			CategorieHandler handler = new CategorieHandler();
		 			xr.setContentHandler(handler);
		 			InputSource is = new InputSource(url.openStream());
		 			// Forces ISO-8859-1 decoding of the category file, whatever its XML
		 			// declaration says.
		 			is.setEncoding("ISO-8859-1"); // codifica dell'xml delle categorie
		 			xr.parse(is);
		 			
		 			CategorieClass parsedData = handler.getParsedData();
		 			macro = parsedData.getMacro();
		 			categorie = parsedData.getCategorie();
		 			scategorie = parsedData.getScategorie();
		 			sscategorie = parsedData.getSSCategorie();
		 			
		 			HOST_RESOLVED = true;
		 			String err = "macro: " + String.valueOf(macro.size()) + " , categorie: " + String.valueOf(categorie.size()) + " , scategorie: " + String.valueOf(scategorie.size());
		 			Log.d("ASDERT", err);
		 			
		 		} catch (Exception e) {
		 			e.printStackTrace();
		 			HOST_RESOLVED = false;
		 			Log.d("Connection Catch", "Error");
		 		}
	 		} else 
	 			HOST_RESOLVED = false;
	 		
	 		return null;
	 	}
	 
	 	/**
	 	 * Runs on the UI thread, after doInBackground, using the maps, sql and HOST_RESOLVED it
	 	 * set.
	 	 */
	 	protected void onPostExecute(Void f) {
		 super.onPostExecute(f);
		 
		 if (HOST_RESOLVED) {
			 
			 Set <Map.Entry<String, String>> setMap = macro.entrySet();
			 for (Map.Entry<String, String> entry : setMap) {
				 String id = entry.getKey();
				 String name = entry.getValue();
				 
				 // The macro rows are inserted as (id, name) with the statement stored in sql.
				 dbInt.execSQL(sql, new Object[]{id, name});
			 }
			 
			 // Le chiavi sono nel formato "parent-id"
			 setMap = categorie.entrySet();
			 for (Map.Entry<String, String> entry : setMap) {
				 // The key "3-17" gives parent "3" and id "17". Parts after a second dash are
				 // ignored, and a key without a dash throws ArrayIndexOutOfBoundsException.
				 String values[] = entry.getKey().split("-");
				 String parent = values[0];
				 String id = values[1];
				 String name = entry.getValue();
				 
				 // Column order is (id, name, parent), not the parent-first order of the key.
				 dbInt.execSQL("INSERT INTO categorie VALUES(?,?,?)", new Object[]{id, name, parent});
			 }
			 
			 setMap = scategorie.entrySet();
			 for (Map.Entry<String, String> entry : setMap) {
				 String values[] = entry.getKey().split("-");
				 String parent = values[0];
				 String id = values[1];
				 String name = entry.getValue();
				 
				 dbInt.execSQL("INSERT INTO s_scategorie VALUES(?,?,?)", new Object[]{id, name, parent});
			 }
			 
			 setMap = sscategorie.entrySet();
			 for (Map.Entry<String, String> entry : setMap) {
				 String key = entry.getKey();
				 String values[] = key.split("-");
				 String parent = values[0];
				 String id = values[1];
				 String name = entry.getValue();
				 
				 result_counter += "Value: " + key + "****Parent->" + parent + " , id->" + id + " , Name->" + name + "\n\n";
				 
				 dbInt.execSQL("INSERT INTO ss_categorie VALUES(?,?,?)", new Object[]{id, name, parent});
			 }
			 
			 
			// Controllo inserimento
			 
			String query = "SELECT COUNT(id_macro) FROM macro_categorie";
			// Success is judged only by the macro row count matching the parsed macro map. The
			// three child tables are not rechecked.
			Cursor counter = dbInt.rawQuery(query, new String [] {});
			counter.moveToFirst();
			int counted = counter.getInt(0);
			counter.close();
			
			if (counted == macro.size()) {
				// The database is closed before HomePage is started and this activity finishes.
				dbInt.close();
				Intent myIntent = new Intent(getApplication(), HomePage.class);
				startActivity(myIntent);
				Splash.this.finish();
			} else {
				//Errore, riprovare piu' tardi
				dbInt.close();
				AlertDialog.Builder alb = new AlertDialog.Builder(context);
	            alb.setMessage("Errore di connessione. Riprovare più tardi");
	            alb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                            Splash.this.finish();
	                    }
	            });
	            AlertDialog al = alb.create();
	            al.show();
			}
		 } else {
			 // Either download failed, so no rows were inserted; the tables emptied in onCreate
			 // stay empty.
			 dbInt.close();
			 AlertDialog.Builder alb = new AlertDialog.Builder(context);
	         alb.setMessage("Errore di connessione. Riprovare più tardi");
	         alb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                         dialog.dismiss();
	                         Splash.this.finish();
	                 }
	         });
	         AlertDialog al = alb.create();
	         al.show();
		 }
	 }
	 
	}
}
