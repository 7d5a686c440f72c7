/*
 * Runs the checkout against the test service as a logged-in customer whose cart setUp fills with
 * one product, from the order summary through the payment choice to the placed order. open reaches
 * SceltaPagamento the way RiepilogoOrdine starts it and waits for the payment methods; pay chooses
 * a method, confirms and, for PayPal, plays PayPal's screen and returns its result.
 * PayPalActivity.testPays decides whether that screen reports a payment. dialog waits past
 * progress dialogs, so messages are read only once the reply is in.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paypal.android.MEP.PayPalActivity;

import java.net.URL;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.logIn(RuntimeEnvironment.getApplication(), "101", "mario", "mario123", "0");
		// Adds product 16 with quantity 1 to customer 101's cart by calling the service URL
		// directly, so there is an order to place; close releases the connection.
		new URL("http://ws.shop.example/sync_app/salva_carrello.asp?id_prodotto=16&id_cliente=101&QT=1").openStream().close();
		// testPays is static and so would carry over between tests, hence the reset here.
		PayPalActivity.testPays = false;
	}

	/** SceltaPagamento as RiepilogoOrdine opens it (courier Bartolini, 59,00 + 7,50), with its methods loaded. */
	private static SceltaPagamento open() {
		// amount is a double; it appears as "66,50" in the stored order and as €66,50 in tracking.
		Intent riep = new Intent().putExtra("ID", "101").putExtra("ID corriere", "1").putExtra("amount", 66.5);
		RiepilogoOrdine r = Robolectric.buildActivity(RiepilogoOrdine.class, riep).setup().get();
		r.findViewById(R.id.button_acquista).performClick();
		SceltaPagamento s = Robolectric.buildActivity(SceltaPagamento.class, shadowOf(r).getNextStartedActivity()).setup().get();
		RadioGroup g = s.findViewById(R.id.gruppo_pagamenti);
		// The methods arrive as radio buttons added after the payments reply is parsed, so the
		// group is empty until then.
		TestSupport.await(() -> g.getChildCount() > 0);
		return s;
	}

	/** Chooses a method, confirms, and (for PayPal) runs PayPal's screen and hands its result back. */
	private static void pay(SceltaPagamento s, int method) {
		s.findViewById(method).performClick();
		s.findViewById(R.id.button_conferma).performClick();
		// The radio buttons' ids are the payment IDs, so method is both the view to click and the
		// branch: only 3, PayPal, needs another screen.
		if (method != 3) {
			return;
		}
		// plain startActivity calls are listed too, with request code -1
		TestSupport.await(() -> shadowOf(s).peekNextStartedActivityForResult().requestCode >= 0);
		IntentForResult i = shadowOf(s).getNextStartedActivityForResult();
		// PayPal's screen is built from the very intent SceltaPagamento sent, and its result code
		// and data are handed back as the answer to that request.
		PayPalActivity p = Robolectric.buildActivity(PayPalActivity.class, i.intent).setup().get();
		shadowOf(s).receiveResult(i.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** The latest dialog that is not a progress dialog, once it shows. */
	private static AlertDialog dialog() {
		TestSupport.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void showsTheEnabledMethodsWithTheirStates() {
		SceltaPagamento s = open();
		RadioGroup g = s.findViewById(R.id.gruppo_pagamenti);
		String[] shown = new String[g.getChildCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = ((TextView) g.getChildAt(i)).getText().toString();
		}
		// Only enabled methods become buttons: the disabled card method is kept on the application
		// object but not shown.
		assertArrayEquals(new String[] { "Bonifico bancario", "Contrassegno", "PayPal" }, shown);
		Biosferaweb_ bw = (Biosferaweb_) s.getApplication();
		assertArrayEquals(new String[] { "Bonifico bancario", "Contrassegno", "PayPal", "Carta di credito" }, bw.getPaymentName());
		assertArrayEquals(new String[] { "enabled", "enabled", "enabled", "disabled" }, bw.getPaymentStatus());
	}

	@Test
	public void bankTransferPlacesTheOrder() {
		SceltaPagamento s = open();
		// Confirming with nothing chosen shows only a toast and places no order.
		s.findViewById(R.id.button_conferma).performClick();
		assertEquals("Per proseguire bisogna selezionare un metodo di pagamento", ShadowToast.getTextOfLatestToast());

		pay(s, 1);
		// The customer already has order 1001, so the new one is numbered 1002.
		assertEquals("Ordine n. 1002 registrato. Grazie per l'acquisto!", dialogMessage());
		// get(1) is the customer's second order, the one just placed, with its amount written with
		// a decimal comma.
		assertEquals("1002", ShopServer.orders("101").get(1).get("num_ordine"));
		assertEquals("66,50", ShopServer.orders("101").get(1).get("importo"));
		// Placing the order empties the customer's cart on the service.
		assertTrue(ShopServer.cart("101").isEmpty());
	}

	@Test
	public void unpaidPayPalOpensPagamentoPaypalFallitoWhichCallsTheShop() {
		SceltaPagamento s = open();
		// testPays is false, so PayPal reports no payment and SceltaPagamento opens the failure
		// screen with the order number as code.
		pay(s, 3);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals("1002", next.getStringExtra("code"));
		PagamentoPaypalFallito f = Robolectric.buildActivity(PagamentoPaypalFallito.class, next).setup().get();
		assertEquals("Pagamento PayPal annullato", ((TextView) f.findViewById(R.id.titolo_errore_paypal)).getText().toString());

		f.findViewById(R.id.call_biosfera).performClick();
		// Here the negative button is the one that places the call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // dialog buttons answer through the main looper
		Intent call = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000000000", call.getDataString());
	}

	@Test
	public void paidPayPalOrderIsShownPaidAndTracked() {
		PayPalActivity.testPays = true;
		pay(open(), 3);
		assertEquals("Ordine n. 1002 pagato con PayPal. Grazie per l'acquisto!", dialogMessage());

		Tracking t = Robolectric.buildActivity(Tracking.class).setup().get();
		// Each item joins date, order number and amount with five spaces; item 1 is the new order,
		// after the existing 1001.
		assertEquals(LocalDate.now() + "     1002     €66,50", shadowOf(dialog()).getItems()[1].toString());
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Ordine Aperto", ((TextView) t.findViewById(R.id.result_stato)).getText().toString());
		assertEquals("PayPal", ((TextView) t.findViewById(R.id.tracking_indicatore_pagamento)).getText().toString());
		assertEquals("Bartolini", ((TextView) t.findViewById(R.id.tracking_indicatore_corriere)).getText().toString());
		// The new order has no tracking link, so the link view is hidden.
		assertEquals(View.GONE, t.findViewById(R.id.linkto).getVisibility());

		t.findViewById(R.id.choose_order).performClick();
		shadowOf(dialog()).clickOnItem(0); // mario's shipped order
		assertEquals(View.VISIBLE, t.findViewById(R.id.linkto).getVisibility());
		t.findViewById(R.id.linkto).performClick();
		assertEquals("http://shop.example/tracking.asp?id_cliente=101&num_ordine=1001", shadowOf(t).getNextStartedActivity().getDataString());
		t.findViewById(R.id.choose_order).performClick();
		shadowOf(dialog()).clickOnItem(1); // back to the new order, which has no link
		assertEquals(View.GONE, t.findViewById(R.id.linkto).getVisibility());
	}
}
