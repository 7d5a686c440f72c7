/*
 * Follows the information screens opened from HomePage and Contatti and checks each by a few
 * phrases of its text, and checks that the PayPal failure screen shows the three extras it is
 * given. opened takes the intent the previous screen has just started, asserts its target and
 * builds that screen from it, so each click must be followed by exactly one opened call.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	/** Starts the screen that the given one has just opened. */
	private static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void homeOpensShippingAndContactsWhichOpenPrivacyAndDisclaimer() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.spedizioni).performClick();
		String sped = text(opened(home, Spedizioni.class), R.id.testo_responsabilita);
		// The text is passed as the assertion message, so a failure prints the whole text.
		assertTrue(sped, sped.contains("€25,00") && sped.contains("€75,00") && sped.contains("Bartolini, TNT, SDA"));

		home.findViewById(R.id.contatti).performClick();
		Contatti contatti = opened(home, Contatti.class);
		String cont = text(contatti, R.id.testo_responsabilita);
		assertTrue(cont, cont.contains("Negozioweb s.r.l.") && cont.contains("info@negozioweb.example") && cont.contains("000000000"));
		// The privacy and disclaimer links are the last two children of the view two levels above
		// body, privacy first; a change in the layout's nesting breaks these lookups.
		ViewGroup page = (ViewGroup) contatti.body.getParent().getParent();
		page.getChildAt(page.getChildCount() - 2).performClick();
		assertTrue(text(opened(contatti, InformativaPrivacy.class), R.id.testo_responsabilita).contains("Titolare e responsabile"));
		page.getChildAt(page.getChildCount() - 1).performClick();
		assertTrue(text(opened(contatti, AssunzioneResponsabilita.class), R.id.testo_responsabilita).contains("non costituiscono consulto medico"));
	}

	@Test
	public void paypalFailureShowsCodeTitleAndText() {
		Intent failed = new Intent().putExtra("code", "1042").putExtra("title", "Pagamento non riuscito").putExtra("text", "Pagamento annullato");
		// The extras are given directly as the screen expects them from SceltaPagamento.
		PagamentoPaypalFallito screen = Robolectric.buildActivity(PagamentoPaypalFallito.class, failed).setup().get();
		assertEquals("1042", text(screen, R.id.codice_ordine));
		assertEquals("Pagamento non riuscito", text(screen, R.id.titolo_errore_paypal));
		assertEquals("Pagamento annullato", text(screen, R.id.testo_errore_paypal));
	}
}
