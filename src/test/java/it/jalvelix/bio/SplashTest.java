/*
 * Robolectric tests of the launcher screen Splash, run against the local ShopServer. Each test
 * builds the activity and pumps the main looper through TestSupport.await until the background
 * work has ended. It then checks the activity started next, the category rows in the app database,
 * the token kept in the Splash preferences against the tokens the service received, or the error
 * dialog. setUp runs before every test and reloads the server's shipped data, which also clears
 * tokens from earlier tests. It starts the server again if an earlier test stopped it.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * The table name is pasted into the SQL text, so only literal table names of the app database
	 * belong here. Each call opens a new helper and closes the cursor itself.
	 */
	private static int count(String table) {
		Cursor c = new BiosferaDatabaseHelper(RuntimeEnvironment.getApplication()).getDb()
				.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void registersForPushDownloadsCategoriesAndOpensHome() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The test waits for Splash to finish rather than for a fixed time, so the AsyncTasks can
		// post their results to the main looper first.
		TestSupport.await(() -> splash.isFinishing());

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		// The same count of 6 is asserted again after the second start, which shows that a restart
		// leaves no duplicate rows.
		assertEquals(6, count("macro_categorie"));
		assertTrue(count("categorie") > 6);
		// The token reaches the service on its own background path, so it is awaited apart from
		// the screen finishing.
		TestSupport.await(() -> !ShopServer.tokens().isEmpty());
		String stored = splash.getSharedPreferences("Splash", Context.MODE_PRIVATE).getString("registration_id", "");
		// The stub GoogleCloudMessaging gives a fresh random token on each register, so equality
		// shows that the token stored under registration_id is the same one saveToken received.
		assertEquals(stored, ShopServer.tokens().get(0));

		// a second start empties the tables and downloads them again
		Splash again = Robolectric.buildActivity(Splash.class).setup().get();
		TestSupport.await(() -> again.isFinishing());
		assertEquals(6, count("macro_categorie"));
	}

	@Test
	public void aTokenTheServiceDidNotGetIsSentAtTheNextStart() {
		ShopServer.stop();
		Splash down = Robolectric.buildActivity(Splash.class).setup().get();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the registration ran before the download
		// An empty registration_id is what makes the next start send a token again.
		assertEquals("", down.getSharedPreferences("Splash", Context.MODE_PRIVATE).getString("registration_id", ""));

		// Restarting and resetting leaves the service with an empty token list, so the next
		// assertion can only pass on a token sent by this second Splash.
		TestSupport.server();
		Splash up = Robolectric.buildActivity(Splash.class).setup().get();
		// Both conditions are awaited together because the screen can finish before the token
		// arrives, or the other way round.
		TestSupport.await(() -> up.isFinishing() && !ShopServer.tokens().isEmpty());
		assertEquals(up.getSharedPreferences("Splash", Context.MODE_PRIVATE).getString("registration_id", ""), ShopServer.tokens().get(0));
	}

	@Test
	public void failedDownloadShowsTheErrorDialog() {
		// the service has no category file for a customer it does not know
		TestSupport.logIn(RuntimeEnvironment.getApplication(), "999", "nessuno", "x", "1");
		// Customer 999 is not among the service's users, so the request for cat_user_999.xml falls
		// to null in answer and gets a 404, and the download fails.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Errore di connessione. Riprovare più tardi", shadowOf(dialog).getMessage().toString());
		// In this case Splash only finishes once the dialog's positive button is pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> splash.isFinishing());
	}
}
