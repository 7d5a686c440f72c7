/*
 * Robolectric tests drive the account flows through the real activities against the test service
 * set up before each test. One test covers login with wrong and right passwords, the relabelled
 * bar, and logout. Another covers registration errors on the private form and a company
 * registering and then logging in. The last covers editing the email shown in the order summary.
 * open builds each next screen from the intent the previous one actually started, so every step
 * follows the app's own navigation.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Types tag/value pairs into the screen's fields. */
	private static void type(Activity a, String... pairs) {
		// Pairs are consumed two at a time, tag first and then text. An odd count indexes past the
		// end and throws.
		for (int i = 0; i < pairs.length; i += 2) {
			((EditText) a.getWindow().getDecorView().findViewWithTag(pairs[i])).setText(pairs[i + 1]);
		}
	}

	private static <T extends Activity> T open(Class<T> screen, Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started screen is opened
		// once.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static String bar(Activity a) {
		// Gives "REGISTRATI/LOGIN" with no contact stored and "CARRELLO/LOGOUT" with one.
		return ((Button) a.findViewById(R.id.act_left)).getText() + "/" + ((Button) a.findViewById(R.id.act_right)).getText();
	}

	/** The user_details row, or "" with none; DatabaseHandler's ids are checked beside it. */
	private String stored() {
		Cursor c = new BiosferaDatabaseHelper(app).getDb().rawQuery("SELECT * FROM user_details", null);
		// Only the first row is read. Its fourth column is 0 for the private customer and 1 for
		// the company below.
		String row = c.moveToFirst() ? c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) : "";
		c.close();
		return row;
	}

	private Login logIn(HomePage home, String username, String password) {
		// On a logged-out home screen act_right is LOGIN, so this opens Login.
		home.findViewById(R.id.act_right).performClick();
		Login login = open(Login.class, home);
		type(login, "username", username, "password", password);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	@Test
	public void loginFromHomeThenLogout() {
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		HomePage home = controller.get();
		// A wrong password gives the toast and stores nothing in either place.
		Login login = logIn(home, "mario", "sbagliata");
		TestSupport.await(() -> "Username o password errati".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new DatabaseHandler(app).getAllContacts().size());
		assertEquals("", stored());

		type(login, "password", "mario123");
		login.findViewById(R.id.button_login).performClick();
		// A successful login finishes the Login screen, and both stores then hold the user.
		TestSupport.await(login::isFinishing);
		assertEquals("101", new DatabaseHandler(app).getAllContacts().get(0).getID());
		assertEquals("101 mario mario123 0", stored());

		// After the restart the test expects the home screen to have started a new HomePage, which
		// now shows the logged-in labels.
		controller.pause().stop().restart();
		HomePage loggedIn = open(HomePage.class, home);
		assertEquals("CARRELLO/LOGOUT", bar(loggedIn));

		// LOGOUT clears both stores at once, before any new screen is built.
		loggedIn.findViewById(R.id.act_right).performClick();
		assertEquals(0, new DatabaseHandler(app).getAllContacts().size());
		assertEquals("", stored());
		assertEquals("REGISTRATI/LOGIN", bar(open(HomePage.class, loggedIn)));
	}

	@Test
	public void registrationShowsErrorsOnTheirTabThenACompanyRegistersAndLogsIn() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.act_left).performClick();
		ScegliRegistrazione reg = open(ScegliRegistrazione.class, home);
		// The private form is filled with an 8-character fiscal code and an email without "@", so
		// exactly these two errors come back.
		reg.findViewById(R.id.privato).performClick();
		type(reg, "citta_nascita", "Napoli", "data_nascita", "01/02/1990", "codice_fiscale", "BNCLGU90", "cap", "80100",
				"email", "luigi.example.com", "username", "luigi", "password", "luigi123");
		TabHost tabs = reg.findViewById(R.id.tabhost);
		// The account tab is shown on purpose, to check that the errors move the form off it.
		tabs.setCurrentTab(1); // the account tab, filled last
		reg.findViewById(R.id.invia).performClick();
		EditText fisco = reg.findViewById(R.id.editFisco);
		TestSupport.await(() -> fisco.getError() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each error is one line starting with "- ", and the last line also ends with a newline.
		assertEquals("- Il codice fiscale deve avere 16 caratteri\n- Indirizzo email non valido\n",
				shadowOf(dialog).getMessage().toString());
		assertNotNull(((EditText) reg.findViewById(R.id.editEmail)).getError());
		assertEquals(R.id.tabb1, tabs.getCurrentView().getId());

		reg.findViewById(R.id.azienda).performClick();
		// Choosing the company form hides the private birth-date field.
		assertFalse(reg.getWindow().getDecorView().findViewWithTag("data_nascita").isShown());
		type(reg, "ragione_sociale", "Erbe srl", "partita_iva", "12345678901", "codice_fiscale", "12345678901",
				"nome_contatto", "Anna Verdi", "indirizzo", "Via Po 2", "citta", "Torino", "provincia", "TO",
				"telefono", "0111234567", "cap", "10100", "email", "anna@erbe.example", "username", "erbe", "password", "erbe&123");
		reg.findViewById(R.id.invia).performClick();
		TestSupport.await(reg::isFinishing);
		assertEquals("Registrazione effettuata: ora puoi accedere con username e password", ShadowToast.getTextOfLatestToast());

		Login login = logIn(home, "erbe", "erbe&123");
		TestSupport.await(login::isFinishing);
		// The company row carries 1 in its fourth column.
		assertEquals("103 erbe erbe&123 1", stored());
		// amount is put as a double, while the ids are strings.
		Intent summary = new Intent(app, RiepilogoOrdine.class).putExtra("ID", "103").putExtra("ID corriere", "1").putExtra("amount", 30.0);
		TextView rag = Robolectric.buildActivity(RiepilogoOrdine.class, summary).setup().get().findViewById(R.id.riep_ragioneSociale);
		// The summary loads the name in the background, so the test waits instead of asserting at
		// once.
		TestSupport.await(() -> rag.getText().toString().equals("Erbe srl"));
	}

	@Test
	public void changedEmailIsSavedAndShownInTheOrderSummary() {
		// Stores the user directly and skips the login screen.
		TestSupport.logIn(app, "101", "mario", "mario123", "0");
		Intent summary = new Intent(app, RiepilogoOrdine.class).putExtra("ID", "101").putExtra("ID corriere", "1").putExtra("amount", 30.0);
		RiepilogoOrdine riepilogo = Robolectric.buildActivity(RiepilogoOrdine.class, summary).setup().get();
		riepilogo.findViewById(R.id.button_modifica_dati).performClick();
		ModificaDatiUtente dati = open(ModificaDatiUtente.class, riepilogo);
		EditText email = dati.findViewById(R.id.dati_utente).findViewWithTag("email");
		// The edit screen fills its fields from the service after it opens, so the wait ends when
		// the email arrives.
		TestSupport.await(() -> email.getText().toString().equals("mario@example.com"));
		assertEquals("Via Roma 1", ((EditText) dati.findViewById(R.id.dati_utente).findViewWithTag("indirizzo")).getText().toString());

		email.setText("mario.rossi@example.com");
		dati.findViewById(R.id.button_salva).performClick();
		TestSupport.await(dati::isFinishing);
		assertEquals("Dati salvati", ShadowToast.getTextOfLatestToast());
		// The summary started next reloads the user, so the saved email appears only after the
		// load finishes.
		TextView mail = open(RiepilogoOrdine.class, riepilogo).findViewById(R.id.riep_mail);
		TestSupport.await(() -> mail.getText().toString().equals("mario.rossi@example.com"));
	}
}
