/*
 * Keeps a local SQLite table of notification ids, one text column per row, through
 * SQLiteOpenHelper: the helper creates the table on first open, and drops and recreates it when
 * DATABASE_VERSION changes. Callers save ids one at a time, read them all back as Notifications
 * objects, fetch one by id, test membership through a status string, or clear the table. The table
 * has no key or unique constraint, so saving the same id twice stores two rows.
 */
package it.jalvelix.bio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationsHandler extends SQLiteOpenHelper{
	//All static variables
	//Database version
    private static final int DATABASE_VERSION = 1;
    //Database Name
    private static final String DATABASE_NAME = "bio_nots";
    //Table name
    private static final String TABLE_SESSION = "notifications";
    //Table Column name
    private static final String KEY_ID = "id_nots";
    //Database Create
    private static final String DATABASE_CREATE = 
    		"create table notifications("+
    		KEY_ID+" text not null );";
    
    //Counter
    int ctr;
	
	public NotificationsHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored id, because the table is dropped and rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SESSION);
        //Create tables again
        onCreate(db);
	}
	//Getting all Items
	public List<Notifications> getAllNotifications(){
		List<Notifications> nots= new ArrayList<Notifications>();
		String selectQuery = "SELECT  * FROM " + TABLE_SESSION;
		SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
      //looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Notifications not = new Notifications();
            	// The table has a single column, so column 0 is always the id.
            	not.setNotificationsID(cursor.getString(0));
            	//Adding notification to list
            	nots.add(not);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return notifications list
        return nots;
	}
	// Adding new notification
	public void saveNotifications(String id){
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        // No duplicate check is made here; callers that want one id per row can ask checkIfExist
        // first.
        db.insert(TABLE_SESSION, null, values);
        db.close(); // Closing database connection
	}
	//Getting a single notification
	public Notifications getNotification(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound to the ? placeholder as a selection argument rather than joined into the
        // SQL text.
        Cursor cursor = db.query(TABLE_SESSION, new String[] {
        		KEY_ID
        		}, KEY_ID + "=?",
                new String[] { id }, null, null, null, null);
       if (cursor != null)
            cursor.moveToFirst();
       Notifications not = new Notifications(cursor.getString(0));
       //return not
       cursor.close();
       return not;
	}
	//Delete All Items
    public void resetNotifications() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SESSION, null, null);
        db.close();
    }
    /**
     * Returns one of three strings: "empty table" when there are no rows, "found" when at least
     * one row equals id, and "not found" otherwise. For example, with rows a, b, a and id a, ctr
     * ends at 2 and the result is "found".
     */
    public String checkIfExist(String id){
    	List<Notifications> nots= new ArrayList<Notifications>();
		String selectQuery = "SELECT  * FROM " + TABLE_SESSION;
		SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
      //looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	Notifications not = new Notifications();
            	not.setNotificationsID(cursor.getString(0));
            	//Adding notification to list
            	nots.add(not);
            } while (cursor.moveToNext());
        }
        cursor.close();
        String status="";
        if(nots.size()==0){
        	status="empty table";
        }else{
        	// ctr is a field, so it is reset before counting; otherwise a count from an earlier
        	// call would carry over.
        	ctr = 0;
	    	for(int i=0; i<nots.size(); i++) {
	    		
	    	    String idc = nots.get(i).GetNotificationsID();
	    	    // equals is called on id, so id must not be null here.
	    	    if(id.equals(idc))
	    	    	ctr = ctr + 1;
	    	    else
	    	    	ctr = ctr + 0;
	    	}
	    	if(ctr==0)
	    		status="not found";
	    	else
	    		status="found";
        }
        return status;
    }
}
