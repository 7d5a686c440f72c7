/*
 * Checks HomePage's buttons with no service involved: each click is judged by the intent it
 * started, and target strips the package so screens compare by simple class name. The tests cover
 * the logged-out labels and targets, the login prompt that the user-area buttons show when nobody
 * is logged in, and how a session stored through TestSupport.logIn before the screen is built
 * turns the two action buttons into cart and logout and unlocks the user areas.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * getNextStartedActivity removes the intent it returns, so each click is checked against only
	 * its own intent, and null means the click started nothing.
	 */
	private static Intent click(HomePage home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName().replace("it.jalvelix.bio.", "");
	}

	@Test
	public void buttonsOpenTheirScreens() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		// Logged out, the left button registers and the right one logs in.
		assertEquals("REGISTRATI", ((Button) home.findViewById(R.id.act_left)).getText().toString());
		assertEquals("LOGIN", ((Button) home.findViewById(R.id.act_right)).getText().toString());
		assertEquals("ScegliRegistrazione", target(click(home, R.id.act_left)));
		// The login screen is told it was opened from the home page through the from extra "HP".
		assertEquals("HP", click(home, R.id.act_right).getStringExtra("from"));

		Intent cosmesi = click(home, R.id.cosmesi);
		assertEquals("CategorieLista", target(cosmesi));
		assertEquals("Cosmesi", cosmesi.getStringExtra("titolo"));
		assertEquals("137", cosmesi.getStringExtra("idmacro"));
		// Every category button opens CategorieLista with its own idmacro, for example 10 for
		// salute and 58 for casa.
		assertEquals("10", click(home, R.id.salute).getStringExtra("idmacro"));
		assertEquals("57", click(home, R.id.dieta).getStringExtra("idmacro"));
		assertEquals("59", click(home, R.id.sport).getStringExtra("idmacro"));
		assertEquals("60", click(home, R.id.bio).getStringExtra("idmacro"));
		assertEquals("58", click(home, R.id.casa).getStringExtra("idmacro"));
		assertEquals("Promozioni", target(click(home, R.id.promozioni)));
		assertEquals("Novita", target(click(home, R.id.novita)));
		assertEquals("Spedizioni", target(click(home, R.id.spedizioni)));
		assertEquals("Contatti", target(click(home, R.id.contatti)));
		assertEquals("https://www.facebook.com/example.shop?fref=ts", click(home, R.id.facebook).getDataString());

		((EditText) home.findViewById(R.id.edit_cerca)).setText("miele");
		Intent search = click(home, R.id.starter);
		assertEquals("RisultatoRicerca", target(search));
		assertEquals("miele", search.getStringExtra("search"));
	}

	@Test
	public void userAreasAskForLoginWhenNobodyIsLoggedIn() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		for (int id : new int[] { R.id.dati_user, R.id.carrello, R.id.tracking }) {
			// null shows the click opened the prompt instead of a screen.
			assertEquals(null, click(home, id));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Per accedere a quest'area è necessario aver effettuato prima il Login",
					shadowOf(dialog).getMessage().toString());
			// The positive button leads to Login, but its handler runs only once the main looper
			// is idled, which is why idle comes before the intent is read.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Login", target(shadowOf(home).getNextStartedActivity()));
		}
	}

	@Test
	public void loggedInUserGetsCartAndLogoutAndTheUserAreas() {
		// The session is stored before HomePage is built, so the screen already sees a logged-in
		// user during setup.
		TestSupport.logIn(RuntimeEnvironment.getApplication(), "101", "mario", "mario123", "0");
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		assertEquals("CARRELLO", ((Button) home.findViewById(R.id.act_left)).getText().toString());
		assertEquals("LOGOUT", ((Button) home.findViewById(R.id.act_right)).getText().toString());
		// With a user, the left button opens the same Carrello screen as the carrello button.
		assertEquals("Carrello", target(click(home, R.id.act_left)));
		assertEquals("ModificaDatiUtente", target(click(home, R.id.dati_user)));
		assertEquals("Carrello", target(click(home, R.id.carrello)));
		assertEquals("Tracking", target(click(home, R.id.tracking)));
	}
}
