/*
 * Runs in the constructor, before the framework calls onCreate, so Novita's request uses this
 * address.
 */
package it.jalvelix.bio;

/**
 * The products on promotion, page by page and sortable by name or price: Novita's screen, asking
 * promozioni.asp instead of nuovi_prodotti.asp.
 */
public class Promozioni extends Novita {
	{
		indirizzo = "http://ws.shop.example/sync_app/promozioni.asp";
	}
}
