/*
 * Keeps an on-device SQLite database named biosfera with five text-only tables: four levels of the
 * category tree, where each row points to its parent by id, and one table of user details. getDb
 * hands out a writable connection that the caller closes.
 */
package it.jalvelix.bio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the category tree that Splash downloads and of the logged-in user's details.
 * Every caller closes the database it gets from getDb.
 */
public class BiosferaDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "biosfera";

	public BiosferaDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The columns have no keys or
		// constraints, so nothing stops duplicate rows.
		db.execSQL("create table macro_categorie(id_macro text, nome text);");
		db.execSQL("create table categorie(id_categoria text, nome text, id_macro text);");
		db.execSQL("create table s_scategorie(id_scategoria text, nome text, id_categoria text);");
		db.execSQL("create table ss_categorie(id_sscategoria text, nome text, id_scategoria text);");
		db.execSQL("create table user_details(id_user text, username text, password text, tipologia text);");
	}

	/**
	 * Left empty, so raising DATABASE_VERSION would reach this method and keep the existing tables
	 * as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDb() {
		return getWritableDatabase();
	}
}
