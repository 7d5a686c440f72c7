/*
 * Robolectric tests follow the purchase path against ShopServer, whose cart is read back directly
 * after each step. The main cases cover adding from the product list, changing and deleting in the
 * cart, the past-cart adapter, choosing couriers, the summary and the handoff to payment. The
 * fault cases cover bad quantities, a missing user, an empty cart, the €25,00 minimum, free
 * shipping over €75,00 and the moment before the courier list loads. Screens load in the
 * background, so the helpers wait through TestSupport.await rather than asserting at once, and
 * next checks which screen each step started.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static void logIn(String id) {
		// Id 101 is the private account with flag 0. Any other id gets the second account's
		// credentials and flag 1.
		TestSupport.logIn(RuntimeEnvironment.getApplication(), id, id.equals("101") ? "mario" : "bioazienda",
				id.equals("101") ? "mario123" : "azienda123", id.equals("101") ? "0" : "1");
	}

	/** Puts products into a customer's cart on the server: id, quantity, id, quantity... */
	private static void fill(String user, String... idQt) throws Exception {
		for (int i = 0; i < idQt.length; i += 2) {
			// Each id and quantity pair becomes one request to the cart-saving service. The stream
			// is opened only to send it, then closed. An odd count indexes past the end.
			new URL("http://ws.shop.example/sync_app/salva_carrello.asp?id_prodotto=" + idQt[i] + "&id_cliente=" + user
					+ "&QT=" + idQt[i + 1]).openStream().close();
		}
	}

	/** Waits for a dialog whose message holds the text. */
	private static AlertDialog dialog(String text) {
		// String.valueOf turns a null message into "null", so the check never throws while
		// waiting.
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static View row(ListView list, int position) {
		// Rows appear only after the adapter's data has loaded.
		TestSupport.await(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** A courier row's check box (the adapter gives it the row's position as id). */
	private static CheckBox check(View row) {
		// The check box is the row's first child.
		return (CheckBox) ((ViewGroup) row).getChildAt(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// peek leaves the intent in place while waiting. getNextStartedActivity then removes it.
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens Novita and types a quantity into its first product's row; gives the add button. */
	private static View addButton(String quantity) {
		Novita novita = Robolectric.buildActivity(Novita.class).setup().get();
		// The add button's tag is its own row's quantity field.
		View add = row(novita.findViewById(R.id.list_prodotti), 0).findViewById(R.id.add_carrello_item);
		((EditText) add.getTag()).setText(quantity);
		return add;
	}

	private static Carrello carrello() {
		Carrello c = Robolectric.buildActivity(Carrello.class).setup().get();
		// The subtotal stays empty until the cart has loaded.
		TestSupport.await(() -> text(c, R.id.textView_subtot).length() > 0);
		return c;
	}

	/** Opens the cart and goes on to the couriers with what it passes, as a user does. */
	private static ScegliCorriere corrieri() {
		Carrello c = carrello();
		c.findViewById(R.id.button_acquista).performClick();
		// Built from the intent the cart sent, so the courier screen gets the cart's own amounts.
		return Robolectric.buildActivity(ScegliCorriere.class, next(c, ScegliCorriere.class)).setup().get();
	}

	@Test
	public void addsAQuantityFromAProductList() {
		logIn("101");
		View add = addButton("2");
		add.performClick();
		AlertDialog done = dialog("aggiunti al carrello");
		// Product 1 with quantity 2. For this account the message also carries the GOLD note.
		assertEquals(Map.of("1", 2), ShopServer.cart("101"));
		assertEquals("2 prodotti aggiunti al carrello con successo.\nNB: Su questo prodotto puoi beneficiare dello sconto GOLD",
				shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next((Activity) add.getContext(), Carrello.class);
	}

	@Test
	public void cartListsChangesDeletesAndGoesToTheCouriers() throws Exception {
		logIn("101");
		fill("101", "9", "2", "16", "1");
		Carrello c = carrello();
		assertEquals("( 2 articoli )", text(c, R.id.numero_articoli));
		// 2 × 12,90 for product 9 plus 1 × 59,00 for product 16 gives 84,80. The first row shows
		// 25,80.
		assertEquals("Subtotale: €84,80", text(c, R.id.textView_subtot));
		View first = row(c.findViewById(R.id.list_carrello), 0);
		assertEquals("€25,80", ((TextView) first.findViewById(R.id.carrello_prezzo)).getText().toString());

		// quantity 2 -> 5: the server adds the difference, and the cart opens again
		first.findViewById(R.id.carrello_quantita).performClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) change.findViewById(R.id.edit_qnt_alert)).setText("5");
		change.findViewById(R.id.mod_qnt_alert).performClick();
		TestSupport.await(() -> c.isFinishing());
		assertEquals(Map.of("9", 5, "16", 1), ShopServer.cart("101"));
		Carrello again = Robolectric.buildActivity(Carrello.class, next(c, Carrello.class)).setup().get();
		// 5 × 12,90 + 59,00 = 123,50.
		TestSupport.await(() -> text(again, R.id.textView_subtot).equals("Subtotale: €123,50"));

		// The second row is product 16, so deleting it leaves only product 9.
		row(again.findViewById(R.id.list_carrello), 1).findViewById(R.id.carrello_cancella).performClick();
		dialog("eliminare").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> again.isFinishing());
		assertEquals(Map.of("9", 5), ShopServer.cart("101"));
		next(again, Carrello.class);
	}

	@Test
	public void pastCartAdapterDeletesAProduct() throws Exception {
		logIn("101");
		fill("101", "7", "3");
		carrello(); // sets Carrello.carrello, which the adapter restarts
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(host);
		host.setContentView(list);
		// Parallel lists of id, name, price and quantity, followed by the user id and the host
		// activity.
		list.setAdapter(new ListPastCarrelloAdapter(new ArrayList<>(List.of("7")), new ArrayList<>(List.of("Sapone di Marsiglia")),
				new ArrayList<>(List.of("3,90")), new ArrayList<>(List.of("3")), "101", host));
		row(list, 0).findViewById(R.id.storico_cancella).performClick();
		dialog("cancellare").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "Prodotto eliminato".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShopServer.cart("101").isEmpty());
		next(host, Carrello.class);

		ShopServer.stop(); // the service cannot be reached: the delete fails, and says so
		row(list, 0).findViewById(R.id.storico_cancella).performClick();
		dialog("cancellare").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "Tentativo fallito, riprovare".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void couriersSetShippingAndOpenTheSummary() throws Exception {
		logIn("101");
		// 2 × 12,90 = 25,80. With the first courier's 7,50 the total is 33,30, and with the second
		// courier's 9,90 it is 35,70.
		fill("101", "9", "2");
		ScegliCorriere s = corrieri();
		ListView list = s.findViewById(R.id.lista_corrieri);
		View first = row(list, 0);
		assertEquals("Bartolini", ((TextView) first.findViewById(R.id.nome_corriere)).getText().toString());
		assertEquals("€ 7,50", ((TextView) first.findViewById(R.id.costo_corriere)).getText().toString());
		assertTrue(check(first).isChecked());
		assertTrue(check(list.getAdapter().getView(0, null, list)).isChecked()); // drawn again, it stays chosen
		ImageView img = first.findViewById(R.id.img_corriere);
		TestSupport.await(() -> img.getDrawable() != null);
		assertEquals("Subtotale: €25,80", text(s, R.id.corrieri_subtotale)); // the amounts the cart passed
		assertEquals("Costo spedizione: €7,50", text(s, R.id.corrieri_costo_spedizione));
		assertEquals("Totale: €33,30", text(s, R.id.totale));

		// Checking the second row moves the choice, and with it the shipping cost and the total.
		check(row(list, 1)).performClick();
		assertEquals("Costo spedizione: €9,90", text(s, R.id.corrieri_costo_spedizione));
		assertEquals("Totale: €35,70", text(s, R.id.totale));
		s.findViewById(R.id.button_acquista).performClick();
		Intent toSummary = next(s, RiepilogoOrdine.class);
		assertEquals("101", toSummary.getStringExtra("ID"));
		// The courier id is "2" from the second row, and the amount travels as the double 35.7.
		assertEquals("2", toSummary.getStringExtra("ID corriere"));
		assertEquals(35.7, toSummary.getDoubleExtra("amount", 0), 0.001);
	}

	@Test
	public void summaryShowsTheUserAndOpensDataAndPayment() {
		logIn("101");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RiepilogoOrdine.class).putExtra("ID", "101")
				.putExtra("ID corriere", "2").putExtra("amount", 35.7);
		RiepilogoOrdine r = Robolectric.buildActivity(RiepilogoOrdine.class, in).setup().get();
		TestSupport.await(() -> text(r, R.id.riep_mail).length() > 0);
		assertEquals("Mario Rossi", text(r, R.id.riep_ragioneSociale));
		assertEquals("Via Roma 1,Roma(RM)", text(r, R.id.riep_indirizzo));
		assertEquals("00100", text(r, R.id.riep_cap));
		assertEquals("mario@example.com", text(r, R.id.riep_mail));
		assertEquals("3331234567", text(r, R.id.riep_cellulare));
		assertEquals("Totale: €35,70", text(r, R.id.riepilogo_totale));

		r.findViewById(R.id.button_modifica_dati).performClick();
		next(r, ModificaDatiUtente.class);
		r.findViewById(R.id.button_acquista).performClick();
		Intent pay = next(r, SceltaPagamento.class);
		assertEquals("2", pay.getStringExtra("id_corriere"));
		assertEquals("101", pay.getStringExtra("id_user"));
		// The double 35.7 reaches the payment screen as the string "35.7", which that screen shows
		// as "Totale: €35,70".
		assertEquals("35.7", pay.getStringExtra("amount"));
	}

	// Fault cases

	@Test
	public void addToCartRefusesBadQuantitiesAndTellsABaseUser() {
		// Account 102 is used here, and its success message below has no GOLD note.
		logIn("102");
		// An empty quantity and "0" are both refused with a toast, and nothing reaches the server.
		View add = addButton("");
		add.performClick();
		assertEquals("Quantità inserita non valida", ShadowToast.getTextOfLatestToast());
		((EditText) add.getTag()).setText("0");
		// Resetting ensures the second assertion reads a new toast, not the first one again.
		ShadowToast.reset();
		add.performClick();
		assertEquals("Quantità inserita non valida", ShadowToast.getTextOfLatestToast());
		assertTrue(ShopServer.cart("102").isEmpty());

		((EditText) add.getTag()).setText("1");
		add.performClick();
		assertEquals("1 prodotto aggiunti al carrello con successo",
				shadowOf(dialog("aggiunti al carrello")).getMessage().toString());
		assertEquals(Map.of("1", 1), ShopServer.cart("102"));

		// the row, scrolled away, is drawn again for another product: without the quantity typed for this one
		((EditText) add.getTag()).setText("3");
		ListView list = ((Activity) add.getContext()).findViewById(R.id.list_prodotti);
		// Position 5 reuses row 0's view. The tag keeps the same field, which must come back
		// empty.
		list.getAdapter().getView(5, list.getChildAt(0), list);
		assertEquals("", ((EditText) add.getTag()).getText().toString());
	}

	@Test
	public void addToCartWithoutAUserAsksForTheLogin() {
		View add = addButton("1");
		add.performClick();
		// The negative button leads to Login with "from" set to "Lista".
		dialog("effettuare prima il Login").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Lista", next((Activity) add.getContext(), Login.class).getStringExtra("from"));
	}

	@Test
	public void emptyCartShowsItsDialog() {
		logIn("101");
		Carrello c = Robolectric.buildActivity(Carrello.class).setup().get();
		dialog("Il tuo carrello è vuoto!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> c.isFinishing());
	}

	@Test
	public void cartUnder25EurosDoesNotGoOn() throws Exception {
		logIn("101");
		// 6 × 3,90 = 23,40, which is below the 25,00 minimum.
		fill("101", "7", "6"); // 23,40
		Carrello c = carrello();
		row(c.findViewById(R.id.list_carrello), 0).findViewById(R.id.carrello_quantita).performClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) change.findViewById(R.id.edit_qnt_alert)).setText("0");
		change.findViewById(R.id.mod_qnt_alert).performClick();
		assertEquals("Quantità inserita non valida", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.button_acquista).performClick();
		dialog("almeno di €25,00");
		assertEquals(Map.of("7", 6), ShopServer.cart("101"));
		// Below the minimum, only the dialog appears and no screen is started.
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void shippingIsFreeAbove75Euros() throws Exception {
		logIn("101");
		// 2 × 59,00 = 118,00 is above 75,00, so the courier costs 0,00 and the total equals the
		// subtotal.
		fill("101", "16", "2"); // 118,00
		ScegliCorriere s = corrieri();
		check(row(s.findViewById(R.id.lista_corrieri), 1)).performClick();
		assertEquals("Costo spedizione: €0,00", text(s, R.id.corrieri_costo_spedizione));
		assertEquals("Totale: €118,00", text(s, R.id.totale));
		s.findViewById(R.id.button_acquista).performClick();
		assertEquals(118.0, next(s, RiepilogoOrdine.class).getDoubleExtra("amount", 0), 0.001);
	}

	@Test
	public void noCourierWhileTheListLoads() throws Exception {
		logIn("101");
		// The extras imitate what the cart passes: the amount as a double and the subtotal as
		// formatted text.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ScegliCorriere.class).putExtra("amount", 30.0)
				.putExtra("spesa_attuale", "30,00");
		// the first row is chosen as soon as it is shown: only before that is there no courier
		ScegliCorriere s = Robolectric.buildActivity(ScegliCorriere.class, in).create().get();
		s.findViewById(R.id.button_acquista).performClick();
		assertEquals("Per proseguire bisogna selezionare un corriere", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
