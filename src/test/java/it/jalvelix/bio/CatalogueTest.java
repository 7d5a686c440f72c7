/*
 * Drives the catalogue screens in Robolectric against the test service and checks what each screen
 * shows and which screen and extras it opens next. Requests answer asynchronously, so a test
 * builds a screen through open, or re-waits through loaded after a click, until the request's
 * progress dialog is hidden and only then reads views. rows and names read list contents by asking
 * the adapter for each row. pick works the category pickers through their alert dialog. splash
 * runs Splash first wherever a test depends on the category tree it stores.
 */
package it.jalvelix.bio;

import static it.jalvelix.bio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** The catalogue: categories, product lists, new products, promotions, search and product details. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Runs before every test, so each test starts from the server state that TestSupport.server
	 * prepares.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Builds the screen and waits until its request is answered (its progress dialog is gone). */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through its lifecycle callbacks, so whatever the screen
		// starts on creation is already under way before the wait.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		loaded();
		return activity;
	}

	private static void loaded() {
		// Precondition: the screen has shown a dialog during setup, since the condition reads the
		// latest dialog each time it is checked and treats its hiding as the reply having arrived.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of view id in every row of the list. */
	private static List<String> rows(Activity a, int list, int id) {
		ListView lv = (ListView) a.findViewById(list);
		ListAdapter adapter = lv.getAdapter();
		List<String> l = new ArrayList<String>();
		// A missing adapter yields an empty list instead of failing; the blank search test relies
		// on this to read 0 names.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so rows
			// never share a recycled view.
			l.add(((TextView) adapter.getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return l;
	}

	private static List<String> names(Activity a) {
		return rows(a, R.id.list_prodotti, R.id.item_nome_prodotto);
	}

	/** Chooses an item of the picker that the view opens. */
	private static void pick(Activity a, int view, String item) {
		// The picker is whatever alert dialog the click shows, and its item is found by the label
		// the user sees.
		a.findViewById(view).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(item));
		// Choosing an item starts a new product request, so the list is read only after its
		// progress dialog hides.
		loaded();
	}

	/** Splash downloads the category tree into the local database, then opens HomePage. */
	private static Intent splash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// isFinishing turns true once Splash has ended, and only then is the intent it started
		// available.
		await(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Uses the same three extra keys that a CategorieLista row puts, as the first test checks.
	 */
	private static Intent lista(String idmacro, String idcat, String nome) {
		return new Intent(RuntimeEnvironment.getApplication(), ListaProdotti.class).putExtra("idmacro", idmacro)
				.putExtra("idcat", idcat).putExtra("nome_macro", nome);
	}

	@Test
	public void categoryButtonListsTheCategoriesAndARowOpensItsProducts() {
		// HomePage is built from the intent Splash started, after the categories have been stored.
		HomePage home = Robolectric.buildActivity(HomePage.class, splash()).setup().get();
		home.findViewById(R.id.salute).performClick();
		CategorieLista cl = Robolectric.buildActivity(CategorieLista.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Salute", text(cl, R.id.titolo_categorie));
		assertEquals(Arrays.asList("Erboristeria", "Integratori"), rows(cl, R.id.list_categorie, R.id.nome_cat_item));

		ListView lv = (ListView) cl.findViewById(R.id.list_categorie);
		// Row 1 is Integratori, so its click must carry idmacro 10, idcat 101 and the screen title
		// as nome_macro.
		lv.getAdapter().getView(1, null, lv).performClick();
		Intent next = shadowOf(cl).getNextStartedActivity();
		assertEquals(ListaProdotti.class.getName(), next.getComponent().getClassName());
		assertEquals("10", next.getStringExtra("idmacro"));
		assertEquals("101", next.getStringExtra("idcat"));
		assertEquals("Salute", next.getStringExtra("nome_macro"));
	}

	@Test
	public void listaProdottiListsAllPagesSortsByPriceAndPicksOtherLists() {
		// Only the stored category tree is needed here, so the intent Splash started is ignored.
		splash();
		// Cosmesi (137) is one level shifted: its categories are the service's scategorie, with no categoria above them
		Intent cosmesi = new Intent(RuntimeEnvironment.getApplication(), CategorieLista.class).putExtra("titolo", "Cosmesi")
				.putExtra("idmacro", "137");
		CategorieLista cl = Robolectric.buildActivity(CategorieLista.class, cosmesi).setup().get();
		assertEquals(Arrays.asList("Capelli", "Corpo", "Viso"), rows(cl, R.id.list_categorie, R.id.nome_cat_item));
		ListaProdotti lp = open(ListaProdotti.class, lista("137", "1371", "Cosmesi"));
		assertEquals("Cosmesi", text(lp, R.id.macro_of_list));
		// The category picker starts on the category named by idcat: 1371 shows Viso.
		assertEquals("Viso", text(lp, R.id.txt_spinner_cat));
		// Five rows are the products of every page together, not of the first page only.
		assertEquals(5, names(lp).size());
		lp.findViewById(R.id.filtro_prezzo).performClick();
		// Prices sort by value, not as text: a text sort would put € 18,50 before € 7,90.
		assertEquals(Arrays.asList("€ 7,90", "€ 9,80", "€ 18,50", "€ 22,00", "€ 24,90"),
				rows(lp, R.id.list_prodotti, R.id.prezzo_item));

		// Changing category moves the subcategory picker to that category's first subcategory,
		// Saponi, and reloads the list for it.
		pick(lp, R.id.spinner_cat, "Corpo");
		assertEquals("Corpo", text(lp, R.id.txt_spinner_cat));
		assertEquals("Saponi", text(lp, R.id.txt_spinner_subcat));
		assertEquals(Arrays.asList("Sapone di Marsiglia"), names(lp));

		pick(lp, R.id.spinner_sub, "Oli");
		assertEquals(Arrays.asList("Olio di mandorle"), names(lp));
	}

	@Test
	public void categoryWithoutProductsShowsTheEmptyViewAndAFailedRequestTheError() {
		ListaProdotti lp = open(ListaProdotti.class, lista("58", "582", "Casa")); // the service counts 0 pages
		// Child 1 of the flipper is the empty view, shown when the service counts 0 pages.
		assertEquals(1, ((ViewFlipper) lp.findViewById(R.id.flip_prods)).getDisplayedChild());

		ShopServer.stop(); // the service cannot be reached: the connection error, not the empty view
		// Built without open, because the error dialog stays showing and loaded would never see
		// the latest dialog hidden.
		Robolectric.buildActivity(ListaProdotti.class, lista("58", "581", "Casa")).setup();
		// The wait ends once the progress dialog has been replaced by an alert, not when a dialog
		// hides.
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Errore di connessione, riprovare più tardi",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void novitaListsEveryPageAndSortsByNameAndPrice() {
		Novita n = open(Novita.class, null);
		assertEquals(8, names(n).size());
		n.findViewById(R.id.filtro_nome).performClick();
		// Sorting by name is alphabetical over all eight products of every page.
		assertEquals(Arrays.asList("Barretta proteica cacao", "Crema viso idratante", "Magnesio & potassio", "Proteine whey",
				"Riso basmati integrale", "Shampoo delicato", "Spaghetti integrali", "Tonico alla rosa"), names(n));
		n.findViewById(R.id.filtro_prezzo).performClick();
		// By value 8,50 comes before 14,50, which a text sort would reverse.
		assertEquals(Arrays.asList("€ 4,10", "€ 4,20", "€ 6,90", "€ 7,90", "€ 8,50", "€ 14,50", "€ 18,50", "€ 59,00"),
				rows(n, R.id.list_prodotti, R.id.prezzo_item));
	}

	@Test
	public void promozioniListsThePromotions() {
		Promozioni p = open(Promozioni.class, null);
		// No sort button is clicked, so this is the order the screen shows on load.
		assertEquals(Arrays.asList("Crema viso notte", "Olio di mandorle", "Magnesio & potassio", "Frullato sostitutivo vaniglia",
				"Fusilli di kamut", "Detersivo bucato ecologico"), names(p));
	}

	private static Intent cerca(String testo) {
		return new Intent(RuntimeEnvironment.getApplication(), RisultatoRicerca.class).putExtra("search", testo);
	}

	@Test
	public void searchFindsPartOfANameOnEveryPage() {
		// The upper-case "DI" matches "di" inside names, so the match ignores case, and the
		// results span several pages.
		RisultatoRicerca r = open(RisultatoRicerca.class, cerca("DI"));
		assertEquals(Arrays.asList("Olio di mandorle", "Sapone di Marsiglia", "Estratto di echinacea", "Penne di farro",
				"Fusilli di kamut"), names(r));
		assertEquals(Arrays.asList("Magnesio & potassio"), names(open(RisultatoRicerca.class, cerca("potassio"))));
	}

	@Test
	public void searchWithoutMatchOrTextGivesAMessage() {
		RisultatoRicerca r = open(RisultatoRicerca.class, cerca("crema solare"));
		assertEquals("Nessun prodotto trovato per \"crema solare\"", text(r, R.id.esito_ricerca));
		// Built without waiting: with only a space as text the screen shows the hint and an empty
		// list.
		r = Robolectric.buildActivity(RisultatoRicerca.class, cerca(" ")).setup().get();
		assertEquals("Scrivere il nome, o parte del nome, del prodotto da cercare", text(r, R.id.esito_ricerca));
		assertEquals(0, names(r).size());
	}

	@Test
	public void detailsShowTheHtmlDescriptionAndGoldDiscount() {
		// the extras a product row of ListProdAdapter puts
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DettagliProdotto.class).putExtra("nome", "Crema viso idratante")
				.putExtra("prezzo", "18,50").putExtra("foto", "http://ws.shop.example/img/verde.png").putExtra("id", "1")
				.putExtra("from", "catalogo").putExtra("sconto", "10%");
		// The description and the GOLD discount are not among the extras, so they come from the
		// request that open waits for.
		DettagliProdotto d = open(DettagliProdotto.class, i);
		assertEquals("Crema viso idratante", text(d, R.id.nome_dettaglio));
		// The price extra "18,50" gains the € prefix, and the sconto extra is wrapped as "Sconto
		// del 10%".
		assertEquals("€ 18,50", text(d, R.id.prezzo_dettaglio));
		assertEquals("Sconto del 10%", text(d, R.id.sconto_dettaglio));
		// trim drops the whitespace left around the rendered HTML text.
		assertEquals("Crema idratante per pelli secche, con aloe bio.", text(d, R.id.descrizione_dettaglio).trim());
		assertEquals("Sconto GOLD del 5%", text(d, R.id.sconto_gold_dettaglio));
	}
}
