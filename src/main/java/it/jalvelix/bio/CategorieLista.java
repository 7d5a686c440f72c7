/*
 * Lists the categories of one macro category. onCreate reads the id and name of each matching row
 * in the local categorie table, sorted by name, into two parallel lists. It passes these, with the
 * macro's id and title, to ListSubsAdatper. onRestart rebuilds the top bar when another screen
 * returns here. The static immagini configures the shared ImageLoader singleton with memory and
 * disc caching for the product screens.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The categories of one macro category (extras titolo, id, idmacro), read from the categorie table
 * that Splash fills; a row opens ListaProdotti through ListSubsAdatper. It also holds the image
 * loader set-up that RisultatoRicerca and DettagliProdotto share.
 */
public class CategorieLista extends Activity {

	TopBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorie_lista);
		bar = new TopBar(this);
		String titolo = getIntent().getStringExtra("titolo");
		String idmacro = getIntent().getStringExtra("idmacro");
		((TextView) findViewById(R.id.titolo_categorie)).setText(titolo);
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> nomi = new ArrayList<String>();
		SQLiteDatabase dbInt = new BiosferaDatabaseHelper(getApplicationContext()).getDb();
		// The macro id is bound as a parameter rather than pasted into the SQL. The cursor and the
		// database are closed before the list is built, because the adapter only receives the
		// copied strings.
		Cursor c = dbInt.rawQuery("SELECT id_categoria, nome FROM categorie WHERE id_macro=? ORDER BY nome", new String[] { idmacro });
		while (c.moveToNext()) {
			ids.add(c.getString(0));
			nomi.add(c.getString(1));
		}
		c.close();
		dbInt.close();
		ListView lista = (ListView) findViewById(R.id.list_categorie);
		lista.setAdapter(new ListSubsAdatper(ids, nomi, this, getResources().getDisplayMetrics().widthPixels, idmacro, titolo));
	}

	@Override
	public void onRestart() {
		super.onRestart();
		bar.restart();
	}

	public void getBack(View pressed) {
		finish();
	}

	/** Sets up the image loader the product images need, as Novita does. */
	static void immagini(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		// Built from the application context, so the configuration held by the ImageLoader
		// singleton never refers to the calling activity.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).build());
	}
}
