/*
 * Feeds hand-written replies through each of the app's SAX handlers and compares what their
 * getParsedData results hold, so the handlers are checked apart from network and screens. parse
 * wraps the handler in a forwarding one that splits every text callback in two, so a handler that
 * keeps only the last piece of an element's text instead of joining the pieces fails. Each handler
 * gets its own reply, and its data is read only after parse returns.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The handlers of the service's replies, given each text in two pieces, as a parser does around an entity. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

	private static void parse(String xml, final DefaultHandler h) throws Exception {
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// Forwards structure events unchanged and alters only the text callbacks.
		xr.setContentHandler(new DefaultHandler() {
			@Override
			public void startDocument() throws SAXException {
				h.startDocument();
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				h.startElement(uri, localName, qName, atts);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				h.endElement(uri, localName, qName);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// The first piece is length/2 and the second the rest: "OK" arrives as "O" then
				// "K", and a one-character text arrives as an empty piece followed by the
				// character.
				h.characters(ch, start, length / 2);
				h.characters(ch, start + length / 2, length - length / 2);
			}
		});
		xr.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void everyElementKeepsItsWholeText() throws Exception {
		ConfermaOrdiniHandler conferma = new ConfermaOrdiniHandler();
		parse("<ordine><result>OK</result><num_ordine>1002</num_ordine><id_ordine>17</id_ordine></ordine>", conferma);
		ConfermaOrdineClass coc = conferma.getParsedData();
		assertEquals("OK 1002 17", coc.getResult() + " " + coc.getNumOrdine() + " " + coc.getIdOrdine());

		ElencoOrdiniHandler ordini = new ElencoOrdiniHandler();
		parse("<ordini><ordine><num_ordine>1001</num_ordine><data_ordine>2026-12-01</data_ordine><nome_pagamento>Bonifico</nome_pagamento>"
				+ "<importo>45,20</importo><nome_corriere>Bartolini</nome_corriere><stato_spedizione>2</stato_spedizione>"
				+ "<link_tracking>http://t?n=1</link_tracking></ordine></ordini>", ordini);
		ElencoOrdiniClass o = ordini.getParsedData();
		assertArrayEquals(new String[] { "1001", "2026-12-01", "Bonifico", "45,20", "Bartolini", "2", "http://t?n=1" },
				new String[] { o.getNumOrdini()[0], o.getDateOrdini()[0], o.getPagamenti()[0], o.getImporto()[0], o.getCorrieri()[0],
						o.getStato()[0], o.getOrdersLink().get(0) });
		// getIndexOrdini counts the orders read: one here.
		assertEquals(1, (int) o.getIndexOrdini());

		String prodotti = "<elenco_prodotti><num_pagine>12</num_pagine><prodotto><id_prodotto>10</id_prodotto><id>10</id>"
				+ "<nome>Magnesio</nome><euro>14,50</euro><immagine>http://i/a.png</immagine><sconto>10%</sconto></prodotto></elenco_prodotti>";
		ElencoProdottiHandler elenco = new ElencoProdottiHandler();
		parse(prodotti, elenco);
		NovitaHandler novita = new NovitaHandler();
		parse(prodotti, novita);
		for (ElencoProdottiClass p : Arrays.asList(elenco.getParsedData(), novita.getParsedData())) {
			// Both handlers fill the same kind of result from the same reply, and sconti is keyed
			// by product id, so 10 maps to 10%.
			assertEquals("12 [10] [Magnesio] [14,50] [http://i/a.png] {10=10%}", p.getNumPages() + " " + p.getID() + " " + p.getNomi()
					+ " " + p.getPrezzi() + " " + p.getImages() + " " + p.getSconti());
		}

		DettagliProdottoHandler dettagli = new DettagliProdottoHandler();
		// The escaped markup is unescaped by the parser, and the handler must join the pieces back
		// into "<p>Sali</p>".
		parse("<prodotto><descrizione>&lt;p&gt;Sali&lt;/p&gt;</descrizione><euro>14,50</euro><sconto_gold>5%</sconto_gold></prodotto>", dettagli);
		SingleData d = dettagli.getParsedData();
		assertEquals("<p>Sali</p> 14,50 5%", d.getHTMLdesc() + " " + d.getDescPrezzo() + " " + d.getScontoGold());

		PagamentiXMLHandler pagamenti = new PagamentiXMLHandler();
		parse("<pagamenti><pagamento><ID>3</ID><nome>PayPal</nome><status></status></pagamento>"
				+ "<pagamento><ID>4</ID><nome>Carta</nome><status>disabled</status></pagamento></pagamenti>", pagamenti);
		PagamentiClass pc = pagamenti.getParsedData();
		// An empty status is stored as enabled.
		assertEquals("[3, 4] [PayPal, Carta] [enabled, disabled]", pc.getID() + " " + pc.getNames() + " " + pc.getStates());

		ListaCarrelloHandler carrello = new ListaCarrelloHandler();
		parse("<carrello><prodotto><id_prodotto>10</id_prodotto><nome>Magnesio</nome><euro>14,50</euro><qt_prodotto>12</qt_prodotto>"
				+ "</prodotto></carrello>", carrello);
		SingleData c = carrello.getParsedData();
		// The quantity 12 arrives as "1" and "2", so a handler that replaced instead of joining
		// would give 2.
		assertEquals("[10] [Magnesio] [14,50] [12]", c.getCarrIds() + " " + c.getCarrProds() + " " + c.getCarrAmount() + " " + c.getCarrNums());

		CorrieriHandler corrieri = new CorrieriHandler();
		parse("<corrieri><corriere><id>1</id><nome>Bartolini</nome><costo>7,50</costo><immagine>http://i/b.png</immagine></corriere></corrieri>",
				corrieri);
		CorrieriArrayList ca = corrieri.getParsedData();
		assertEquals("[1] [Bartolini] [7,50] [http://i/b.png]", ca.getID() + " " + ca.getNomi() + " " + ca.getCosti() + " " + ca.getImgs());

		LoginHandler login = new LoginHandler();
		parse("<login><result>OK</result><id>101</id><ragione_sociale>Mario Rossi</ragione_sociale><tipologia>0</tipologia>"
				+ "<provincia>RM</provincia></login>", login);
		SingleData l = login.getParsedData();
		// The login fields land in the extracted strings 01 to 05 in element order: result, id,
		// ragione_sociale, tipologia, provincia.
		assertEquals("OK 101 Mario Rossi 0 RM", l.getExtractedString_01() + " " + l.getExtractedString_02() + " "
				+ l.getExtractedString_03() + " " + l.getExtractedString_04() + " " + l.getExtractedString_05());

		DatiUtenteHandler dati = new DatiUtenteHandler();
		parse("<cliente><ragione_sociale>Mario Rossi</ragione_sociale><email>mario@example.com</email></cliente>", dati);
		assertEquals("Mario Rossi mario@example.com", dati.getParsedData().getRagioneSociale() + " " + dati.getParsedData().getEmail());

		String errori = "<registrazione><numero_errori>2</numero_errori><codice_fiscale_desc>Codice errato</codice_fiscale_desc>"
				+ "<email_desc>Email errata</email_desc></registrazione>";
		RegistrazioneAziendaHandler azienda = new RegistrazioneAziendaHandler();
		parse(errori, azienda);
		RegistrazioneUtenteHandler utente = new RegistrazioneUtenteHandler();
		parse(errori, utente);
		for (SingleData r : Arrays.asList(azienda.getParsedData(), utente.getParsedData())) {
			// getErrori is the count and getErrorsList puts each description on its own "- " line.
			assertEquals("2\n- Codice errato\n- Email errata\n", r.getErrori() + "\n" + r.getErrorsList());
			// Each faulty field maps its input view to the tab that holds it: codice fiscale to
			// editFisco on tabb1, email to editEmail on tabb3.
			assertEquals(Map.of(R.id.editFisco, R.id.tabb1, R.id.editEmail, R.id.tabb3), r.getCampiErrati());
		}
	}
}
