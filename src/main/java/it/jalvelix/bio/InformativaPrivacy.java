/*
 * Shows a fixed privacy notice as formatted HTML inside a screen with the app's common header: a
 * home logo, a product search box, an ad banner and two action-bar buttons. onCreate wires every
 * control once. The two action buttons get their labels and handlers from whether the local
 * contacts store holds any row, so the same pair acts as register/login or cart/logout. Logging
 * out clears both local user stores and relaunches this screen with its own intent, which rebuilds
 * the bar in the logged-out state. The back key is swallowed, and onStart/onStop bracket the
 * visible period for analytics.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class InformativaPrivacy extends Activity {

	/**
	 * Receives the rendered notice; it is looked up only after the action bar has been configured.
	 */
	TextView body;
	LinearLayout lay_back;
	/**
	 * Holds the notice as markup that uses only paragraphs, line breaks and bold, the tags
	 * Html.fromHtml turns into styling; other tags would not be styled.
	 */
	String text;
	
	// istanza per Google Analytics tracker
	private EasyTracker easyTracker = null;
	
	/**
	 * The activity itself, kept in a final field so the anonymous click listeners below can pass
	 * it to DatabaseHandler and to Intents.
	 */
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informativa_privacy);

		// Stored in a field, but onStart and onStop fetch the tracker again with getInstance, so
		// they do not depend on this assignment.
		easyTracker = EasyTracker.getInstance(this);
		
		// Caricamento del banner pubblicitario
				AdView mAdView = (AdView) findViewById(R.id.adView);
		        // Built with no extra options, so the banner makes a default ad request each time
		        // the screen is created.
		        AdRequest adRequest = new AdRequest.Builder().build();
		        mAdView.loadAd(adRequest);
				       
		// Keeps the on-screen keyboard hidden when the screen opens, even though the search
		// EditText is present and could otherwise take focus.
		getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		ImageView logo = (ImageView)findViewById(R.id.logohome);
		// The logo leads to the home screen and finishes this activity, so the notice is not left
		// on the back stack behind it.
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cliccato il logo si torna alla home
				Intent intent = new Intent(getApplicationContext(), HomePage.class);
				startActivity(intent);
				finish();
			}
		});	
		
		
		// definisco il bottone e il campo di ricerca
    	
		Button search = (Button)findViewById(R.id.starter);
    	// Final so the listener reads the field's text at click time rather than when the listener
    	// was created.
    	final EditText search_txt = (EditText)findViewById(R.id.edit_cerca);

    	search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent srch = new Intent(getApplicationContext(), RisultatoRicerca.class);
				// The raw text, an empty string included, goes to RisultatoRicerca under the
				// "search" key; this screen is not finished, so it stays beneath the results.
				srch.putExtra("search", search_txt.getText().toString());
				startActivity(srch);
					
			}
		});
    	
    	// fine comandi al bottone ricerca
		
		//definisco i bottoni sinistro e destro dell'action bar
    	
    	final Button left = (Button)findViewById(R.id.act_left);
		final Button right = (Button)findViewById(R.id.act_right);
		
	
		
		Button button = (Button)findViewById(R.id.back);
		

		lay_back = (LinearLayout)findViewById(R.id.lay_back);
		

		// Conrollo utenti loggati oe no
				DatabaseHandler db = new DatabaseHandler(context);
				// Counts the rows in the local contacts table; any count above zero is taken to
				// mean a user is logged in, however many rows there are.
				List<DataUser> uz = db.getAllContacts();
				int lu = uz.size();
				// Closed right after counting; the logout listener opens a fresh DatabaseHandler
				// when it needs one.
				db.close();
				
				if (lu==0)
				{
					// Nessun utente loggato
					left.setText("REGISTRATI");
					right.setText("LOGIN");
					
					// funzioni
					
					left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent reg = new Intent(context, ScegliRegistrazione.class);
							startActivity(reg);
							
						}
					});
					
					right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent lg = new Intent(context, Login.class);
							lg.putExtra("from", "Spedizioni");
							startActivity(lg);
						}
					});
				}
				else
				{
					// Sottolineo un utente loggato
					left.setText("CARRELLO");
					right.setText("LOGOUT");
					
					// funzioni
					
					left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent carr = new Intent(context, Carrello.class);
							startActivity(carr);
							
						}
					});
					
					right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Logout empties two separate stores: every row held by
							// DatabaseHandler, which is what the login check above counts, and
							// every row of user_details in the BiosferaDatabaseHelper database.
							DatabaseHandler d = new DatabaseHandler(getApplicationContext());
							d.deleteAllContacts();
							BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
							SQLiteDatabase dbInt = myDbHelper.getDb();
							dbInt.execSQL("DELETE FROM user_details");
							dbInt.close();
							
							// finish followed by startActivity with the same intent recreates this
							// screen, so onCreate runs again, finds zero contacts and labels the
							// bar REGISTRATI/LOGIN.
							finish();
							startActivity(getIntent());
						}
					});
				}
		
		
		
		body = (TextView) findViewById(R.id.testo_responsabilita);
		
		text = "<p>Informativa sulla tutela dei dati personali.</p>" +
   				 "<p>Informativa ai sensi dell'art. 13 del decreto legislativo 30 giugno 2003 n. 196, recante il Codice in materia di protezione dei dati personali, e sue successive modifiche ed integrazioni.</p>" +
   				 "<p>Ai sensi dell'articolo 13 del citato decreto legislativo recante disposizioni in materia di protezione dei dati personali, desideriamo informarla che - con la sua autorizzazione al trattamento - i dati personali da Lei volontariamente forniti per l'attivazione dei servizi richiesti, saranno trattati da parte di Negozioweb s.r.l. - con sede legale in Via Esempio 1 00100  Citt\u00e0 (XX) - che gestisce il sito: negozioweb.example.</p>" +
   				 "<p>1. Raccolta delle informazioni:</p>" +
   				 "<p>1.1. La presente informativa riguarda i dati raccolti tramite i moduli presenti in corrispondenza dei servizi:</p>" +
   				 "<p><br />a. Feedback<br />b. Segnala Moduli.it ad un amico<br />c. Vuoi vedere pubblicato il tuo modulo<br />d. Spedisci il modulo via e-mail al seguente indirizzo<br />e. Area utenti<br />f. Newsletter<br /></p>" +
   				 "<p>1.2. Ogni richiesta di iscrizione ai servizi di cui ai commi e) ed f) del punto 1 è verificata da Negozioweb tramite un sistema che richiede una successiva conferma da parte di chi ha richiesto l'iscrizione (double opt-in) tesa a verificare che la persona che ha inoltrato la iscrizione sia la vera titolare dell'indirizzo e-mail da iscrivere al servizio.</p>" +
   				 "<p><strong>2. Finalità e modalità del trattamento dei dati.</strong></p>" +
   				 "<p>2.1. I dati raccolti nelle ipotesi di cui ai commi a), b), c) e d) del punto 1.1., vengono trattati esclusivamente per le seguenti finalità:</p>" +
   				 "<p><br />a) instaurare rapporti con l'utenza, in particolare al fine di rispondere alle richieste di informazioni e assistenza inoltrate tramite il modulo 'feedback';<br />b) inviare comunicazioni relative a nuove iniziative del portale Moduli.it;<br />c) effettuare analisi statistiche;<br />d) ottemperare agli obblighi di legge.<br /></p>" +
   				 "<p>2.2. I dati raccolti nelle ipotesi di cui ai commi e) ed f) del punto 1.1., vengono trattati da Negozioweb srl per le seguenti finalità: </p>" +
   				 "<p><br />a) erogare i servizi proposti attraverso il portale Moduli.it ('compilazione facilitata dei moduli', 'elenco moduli preferiti');<br />b) inviare la newsletter;<br />c) inviare comunicazioni relative a nuove iniziative del portale Moduli.it;<br />d) inviare periodicamente messaggi di posta elettronica contenenti materiale e iniziative promozionali, annunci interni e comunicazioni commerciali; questi potranno altresi' essere veicolati attraverso la newsletter;<br />e) effettuare analisi statistiche;<br />f) ottemperare agli obblighi di legge.<br /></p>" +
   				 "<p>2.3. I trattamenti saranno effettuati da Negozioweb sia manualmente sia con l'ausilio di mezzi elettronici, o comunque automatizzati, e comprendono, nel rispetto dei limiti e delle condizioni poste dall'articolo 11 del d.lgs. 196/03, tutte le operazioni, o complesso di operazioni, previste dallo stesso decreto con il termine 'trattamento'.</p>" +
   				 "<p><strong>3. Natura del conferimento dei dati.</strong></p>" +
   				 "<p>3.1. Il conferimento dei dati personali ha natura facoltativa. Tuttavia, il mancato conferimento, anche parziale, dei dati richiesti nei campi dei diversi moduli contrassegnati da un asterisco determinerà l'impossibilità per Negozioweb srl  di procedere alla completa erogazione dei servizi offerti attraverso il portale Moduli.it.</p>" +
   				 "<p>4. Comunicazione e diffusione dei dati.</p>" +
   				 "<p>4.1. I dati personali raccolti non saranno oggetto di diffusione o comunicazione a Terzi, se non nei casi previsti dalla informativa e/o dalla legge e, comunque, con le modalità da questa consentite.</p>" +
   				 "<p><strong>5. Diritti dell'interessato.</strong></p>" +
   				 "<p>5.1. Correzione/Aggiornamento dei dati personali L'art. 7 del Dlgs 196/2003 conferisce all'interessato l'esercizio di specifici diritti.</p>" +
   				 "<p>In particolare:</p>" +
   				 "<p>5.1.1. L'interessato ha diritto di ottenere la conferma dell'esistenza o meno di dati personali che lo riguardano, anche se non ancora registrati, e la loro comunicazione in forma intelligibile.</p>" +
   				 "<p>5.1.2. L'interessato ha diritto di ottenere l'indicazione:<br />a. dell'origine dei dati personali;<br />b. delle finalità e modalità del trattamento;<br />c. della logica applicata in caso di trattamento effettuato con l'ausilio di strumenti elettronici;<br />d. degli estremi identificativi del titolare, dei responsabili e del rappresentante designato ai sensi dell'articolo 5, comma 2;<br />e. dei soggetti o delle categorie di soggetti ai quali i dati personali possono essere comunicati o che possono venirne a conoscenza in qualità di rappresentante designato nel territorio dello Stato, di responsabili o incaricati.<br /></p>" +
   				 "<p>5.1.3. L'interessato ha diritto di ottenere:<br />a. l'aggiornamento, la rettificazione ovvero, quando vi ha interesse, l'integrazione dei dati;<br />b. la cancellazione, la trasformazione in forma anonima o il blocco dei dati trattati in violazione di legge, compresi quelli di cui non è necessaria la conservazione in relazione agli scopi per i quali i dati sono stati raccolti o successivamente trattati;<br />c. l'attestazione che le operazioni di cui alle lettere a) e b) sono state portate a conoscenza, anche per quanto riguarda il loro contenuto, di coloro ai quali i dati sono stati comunicati o diffusi, eccettuato il caso in cui tale adempimento si rivela impossibile o comporta un impiego di mezzi manifestamente sproporzionato rispetto al diritto tutelato.<br /></p>" +
   				 "<p>5.1.4. L'interessato ha diritto di opporsi, in tutto o in parte:<br />a. per motivi legittimi al trattamento dei dati personali che lo riguardano, ancorchè pertinenti allo scopo della raccolta;<br />b. al trattamento di dati personali che lo riguardano a fini di invio di materiale pubblicitario o di vendita diretta o per il compimento di ricerche di mercato o di comunicazione commerciale.<br /></p>" +
   				 "<p>Si potranno esercitare tali diritti direttamente tramite le apposite funzioni disponibili sul sito Negozioweb, seguendo le istruzioni riportate sulla newsletter oppure inviando una e-mail a info@negozioweb.example</p>" +
   				 "<p><strong>6. Titolare e Responsabile del trattamento.</strong></p>" +
   				 "<p>Titolare e responsabile del trattamento è Negozioweb srl con sede legale in via  Via Esempio 1 00100  Citt\u00e0 (XX) E-mail: info@negozioweb.example</p>";
    			
    			// Parses the markup into styled text once per creation; paragraph and br tags
    			// become line breaks and strong becomes bold.
    			body.setText(Html.fromHtml(text));  
	}

	/**
	 * Starts analytics tracking each time the activity becomes visible; onStop makes the matching
	 * activityStop call so every start is closed.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Google Analytics tracker
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Consumes only the first back-key event (repeat count 0), so a single back press does
	 * nothing; repeated events from a held key and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// il tasto indietro viene ignorato
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Takes a View so it fits the signature Android uses for click handlers named in a layout; it
	 * finishes the activity and returns to the screen below, an exit the back key no longer gives.
	 */
	public void getBack(View pressed) {
		finish();
		return;
	}
	
	/**
	 * Closes the analytics session opened in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Google Analytics tracker
		EasyTracker.getInstance(this).activityStop(this);
	}

}
