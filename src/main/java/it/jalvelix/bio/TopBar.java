/*
 * Builds the bar from a single count of stored contacts taken at construction: lu picks the
 * labels, and every click branch keys off it. restart compares a fresh count with lu and
 * relaunches the screen when they differ. A logout empties both the contacts and the user_details
 * table before going home.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * The top bar of the account, catalogue and payment screens, as Novita builds it: logo and back go
 * home, search opens RisultatoRicerca, and REGISTRATI/LOGIN or CARRELLO/LOGOUT by DatabaseHandler's
 * contacts; a logout leaves for HomePage.
 */
class TopBar implements View.OnClickListener {
	final Activity a;
	/**
	 * Number of stored contacts when the bar was built. Zero means nobody is logged in.
	 */
	final int lu;

	TopBar(Activity a) {
		this.a = a;
		a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		lu = utenti();
		((Button) a.findViewById(R.id.act_left)).setText(lu == 0 ? "REGISTRATI" : "CARRELLO");
		((Button) a.findViewById(R.id.act_right)).setText(lu == 0 ? "LOGIN" : "LOGOUT");
		// The logo and the other ids not matched in onClick reach its default branch.
		for (int id : new int[] { R.id.logohome, R.id.starter, R.id.act_left, R.id.act_right }) {
			a.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Opens and closes its own DatabaseHandler on every call, so the count is always current.
	 */
	private int utenti() {
		DatabaseHandler db = new DatabaseHandler(a);
		int n = db.getAllContacts().size();
		db.close();
		return n;
	}

	/** For onRestart: the screen is rebuilt when somebody logged in or out meanwhile. */
	void restart() {
		// For example, lu was 0 and a login has since stored one contact, so the screen relaunches
		// with its own intent and the bar relabels.
		if (utenti() != lu) {
			a.startActivity(a.getIntent());
			a.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starter:
			Intent srch = new Intent(a, RisultatoRicerca.class);
			srch.putExtra("search", ((EditText) a.findViewById(R.id.edit_cerca)).getText().toString());
			a.startActivity(srch);
			break;
		case R.id.act_left:
			a.startActivity(new Intent(a, lu == 0 ? ScegliRegistrazione.class : Carrello.class));
			break;
		case R.id.act_right:
			if (lu == 0) {
				// "from" carries the calling screen's simple class name.
				a.startActivity(new Intent(a, Login.class).putExtra("from", a.getClass().getSimpleName()));
				break;
			}
			// Both stores are cleared so that a new bar sees zero contacts and the summary screens
			// find no user row.
			new DatabaseHandler(a).deleteAllContacts();
			SQLiteDatabase dbInt = new BiosferaDatabaseHelper(a).getDb();
			dbInt.execSQL("DELETE FROM user_details");
			dbInt.close();
			// falls through: after a logout the account screens leave for HomePage
		default: // logo and back
			a.startActivity(new Intent(a, HomePage.class));
			a.finish();
		}
	}
}
