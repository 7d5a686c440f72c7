/*
 * The parent builds the screen, and this screen only replaces the body's HTML text.
 */
package it.jalvelix.bio;

import android.os.Bundle;
import android.text.Html;

/**
 * Shipping information: AssunzioneResponsabilita's screen (top bar, back row, HTML body) with its
 * own text, taken from the code: Carrello's minimum order and couriers, CorrieriAdapter's free
 * shipping.
 */
public class Spedizioni extends AssunzioneResponsabilita {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// body exists only after super.onCreate has built the layout, so the text is set
		// afterwards.
		body.setText(Html.fromHtml("<p><strong>Spedizioni</strong></p>"
				+ "<p>Si accettano ordini con un subtotale di almeno €25,00.</p>"
				+ "<p>La spedizione è gratuita per ordini superiori a €75,00.</p>"
				+ "<p>Corrieri: Bartolini, TNT, SDA.</p>"));
	}
}
