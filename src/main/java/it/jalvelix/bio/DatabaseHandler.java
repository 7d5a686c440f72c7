/*
 * Keeps the logged-in customer in a one-column SQLite table. addContact inserts the id,
 * getAllContacts reads every row back as DataUser objects, and deleteAllContacts empties the
 * table. Nothing prevents a second insert, so a second login without a logout in between leaves
 * two rows.
 */
package it.jalvelix.bio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the logged-in user. A row means somebody is logged in; logout deletes every row.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "bio_contacts";
	private static final String TABLE_CONTACTS = "contacts";
	private static final String KEY_ID = "id";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_CONTACTS + "(" + KEY_ID + " text not null);");
	}

	/**
	 * Any version change drops the table, discarding a stored login, and then recreates it empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		onCreate(db);
	}

	public void addContact(DataUser user) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ID, user.getID());
		db.insert(TABLE_CONTACTS, null, values);
	}

	public List<DataUser> getAllContacts() {
		List<DataUser> users = new ArrayList<DataUser>();
		// Rows are returned in the table's stored order. An empty table gives an empty list, never
		// null.
		Cursor cursor = this.getWritableDatabase().rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_CONTACTS, null);
		while (cursor.moveToNext()) {
			users.add(new DataUser(cursor.getString(0)));
		}
		cursor.close();
		return users;
	}

	public void deleteAllContacts() {
		this.getWritableDatabase().delete(TABLE_CONTACTS, null, null);
	}
}
