/*
 * Acts as the shop app's home screen, showing an ad banner and treating the user as logged in when
 * DatabaseHandler holds at least one stored contact row. At creation, onCreate counts those rows
 * into lu and uses the count to set the two top buttons: Register and Login, or Cart and Logout.
 * Every other button goes through onClick, which either opens a category list with a fixed title
 * and id, opens an info screen or an external page, or, for account areas, shows a login prompt
 * when lu is 0. onRestart counts the rows again and rebuilds the page if the login state changed
 * in the background. Touches outside a focused text field hide the keyboard, Back sends the app to
 * the launcher, and analytics tracking is started and stopped with the visible lifecycle.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class HomePage extends Activity implements OnClickListener {

	 private EasyTracker easyTracker = null;
	
	 Button search,facebook,promo,novita,sped,contatti,dati_user,carr,track;
	 Button cosmesi, salute,bio,casa,sport,dieta;
	 /**
	  * Number of stored user rows read in onCreate. Zero means logged out; any other value means
	  * logged in. onClick reads it to gate the account screens and onRestart compares against it,
	  * so it must hold the count from the moment the page was built.
	  */
	 int lu;

	 StringBuffer buffer;
	 InputStream inputStream;
	 HttpResponse response;
	 HttpClient httpclient;
	 HttpPost httppost;
	 
	 
	 String result;
	    String [] rexult;
	    String [] testi;
	  
	 PowerManager pm;
	 PowerManager.WakeLock wl;
	 Timer timer;
	 
	  Display d;
	 
	 
	  SharedPreferences sp;
	  SharedPreferences.Editor editor;
	  
	  EditText  search_txt;
	  String [] id_n;
	    String [] tipo;
	    String dimensions;
	    String now ;
	    String data_registrazione ;
	    String now_data;
	    
	    Intent notificationIntent;
	    Uri alarmSound;
	    byte[] data ; 
	    ArrayList<NameValuePair> dreg;
	    
	  
	 String [] ss_salute = {"Abbronzatura","Allergie","aloe"};
	 String [] ss_dieta = {"Linea Wellness","Linea Fitness"};
	 String [] ss_sport = {};
	 String [] ss_bio = {}; 
	 String [] ss_casa = {}; 
	 String [] ss_cosmesi= {"Linea Baby","Linea Igiene","Linea Wellness"};
	    
	 int ww,hh;
	   
	 /**
	  * Kept as a named reference because inside the anonymous dialog listeners below, this refers
	  * to the listener rather than the activity.
	  */
	 final Context context = this;
	 
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	    easyTracker = EasyTracker.getInstance(this);
	setContentView(R.layout.activity_home_page);	
	

	AdView mAdView= (AdView) findViewById(R.id.adView);
	AdRequest adRequest = new AdRequest.Builder().build();
	// Requests a banner every time onCreate runs, including the self-restarts done by logout and
	// onRestart.
	mAdView.loadAd(adRequest);
	     
	// Keeps the keyboard closed when the page opens, even though the layout contains the search
	// field.
	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	 
	 	 // Only the number of rows is needed, so the handler is closed as soon as the list has
	 	 // been counted.
	 	 DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	 	 List<DataUser> uz = db.getAllContacts();
	 	 lu=uz.size();
	 	 db.close();
	 	     
	    
	// Runs on every onCreate, so each reload of this page also reports an app-open conversion.
	AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "Apertura app Androd", "1", true);
	 	 
	 	 
	
	
	//top
	 Button left =(Button)findViewById(R.id.act_left);
	      Button right =(Button)findViewById(R.id.act_right);
	      
	     
	      search = (Button)findViewById(R.id.starter);
	      
	   
	   search_txt=(EditText)findViewById(R.id.edit_cerca);
	      
	     search.setOnClickListener(this);  
	      
	
	      // Chooses the top-bar role from the count read above. With a count of 0 the buttons
	      // offer registration and login; otherwise they offer the cart and logout.
	      if(lu==0){
	   left.setText("REGISTRATI");
	    right.setText("LOGIN");
	    
	    left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), ScegliRegistrazione.class);
	        startActivity(intent);
		        
				}
			});
			
	  
	   right.setOnClickListener(new OnClickListener() {
				@Override

	public void onClick(View arg0) {
		Intent intent = new Intent(getApplicationContext(), Login.class);
	        // Tags the launch with "HP" so the login screen receives this page as the origin.
	        intent.putExtra("from","HP");
	        startActivity(intent);
		}
			});
	      
	  
	   }else
	      {
	    	left.setText("CARRELLO");
	    	right.setText("LOGOUT");
	    	    	
	    	    	
	    	    	left.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getApplicationContext(), Carrello.class);
			        startActivity(intent);
				        
						}
					});
					
	    	    	
	    	    	right.setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View arg0) {
	        				// Logout clears two stores: all contact rows through DatabaseHandler,
	        				// then the user_details table in the BiosferaDatabaseHelper database.
	        				// Both must be empty before the reload below, or the new instance
	        				// would count rows again and still show the logged-in buttons.
	        				DatabaseHandler d = new DatabaseHandler(getApplicationContext());
	        				d.deleteAllContacts();
	        				
	        				BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(getApplicationContext());
			            	 SQLiteDatabase dbInt=myDbHelper.getDb();
			        		
			        		    dbInt.execSQL("DELETE FROM user_details");
			                   dbInt.close();
			                   
			                   
			                   
			                   // Finishing and restarting with the same intent rebuilds the
			                   // activity, so onCreate reads lu again (now 0) and rebinds the top
			                   // buttons.
			                   HomePage.this.finish();
			                         startActivity(getIntent());
	        			    
	        			}
	        		});
	        	
					}
	     
	      
	      cosmesi = (Button)findViewById(R.id.cosmesi);
	     salute = (Button)findViewById(R.id.salute);
	     bio = (Button)findViewById(R.id.bio);
	     casa = (Button)findViewById(R.id.casa);
	     sport = (Button)findViewById(R.id.sport);
	     dieta = (Button)findViewById(R.id.dieta);
	     facebook = (Button)findViewById(R.id.facebook);
	    
	     cosmesi.setOnClickListener(this);
	     salute.setOnClickListener(this);
	     bio.setOnClickListener(this);
	     casa.setOnClickListener(this);
	     sport.setOnClickListener(this);
	     dieta.setOnClickListener(this);
	      
	     
	    
	      promo = (Button)findViewById(R.id.promozioni);
	      novita = (Button)findViewById(R.id.novita);
	      sped = (Button)findViewById(R.id.spedizioni);
	      contatti = (Button)findViewById(R.id.contatti);
	      
	      dati_user = (Button)findViewById(R.id.dati_user);
	      carr = (Button)findViewById(R.id.carrello);
	      track = (Button)findViewById(R.id.tracking);
	      
	      promo.setOnClickListener(this);
	      novita.setOnClickListener(this);
	      sped.setOnClickListener(this);
	      contatti.setOnClickListener(this);
	      facebook.setOnClickListener(this);
	      dati_user.setOnClickListener(this);
	      carr.setOnClickListener(this);
	      track.setOnClickListener(this);
	    
	        
	        
	}

	@Override
	protected void onStart() {
	    super.onStart();

	   EasyTracker.getInstance(this).activityStart(this);
		
	}
	
	@Override
	public void onClick(View v) {

	 // Dispatches by the clicked view's id. The six category cases differ only in title and
	 // category id, and each passes the same value as both id and idmacro.
	 switch (v.getId()) {
	 
	 case R.id.starter:
		
		 Intent srch = new Intent(getApplicationContext(),RisultatoRicerca.class);
		 // Passes the field text exactly as typed, so an empty search is sent as an empty string.
		 srch.putExtra("search",search_txt.getText().toString());
		 srch.putExtra("from","HP");
		 startActivity(srch);
		 
		 break;

	    // For example, tapping Cosmesi opens CategorieLista with titolo "Cosmesi" and both id and
	    // idmacro set to "137".
	    case R.id.cosmesi:
	    Intent cos = new Intent(getApplicationContext(),CategorieLista.class);
	    cos.putExtra("titolo","Cosmesi");
	    cos.putExtra("id","137");
	    cos.putExtra("idmacro","137");
	     
	    startActivity(cos);

	     break;
	     
	      
	    case R.id.salute:
	    	Intent sal = new Intent(getApplicationContext(),CategorieLista.class);
	 	    sal.putExtra("titolo","Salute");
	 	    sal.putExtra("id","10");
	 	    sal.putExtra("idmacro","10");
	 	   
	 	    startActivity(sal);

	 	     break;
	     
	    case R.id.dieta:
	    	Intent die = new Intent(getApplicationContext(),CategorieLista.class);
	    	die.putExtra("titolo","Dieta");
	    	die.putExtra("id","57");
	    	die.putExtra("idmacro","57");
	 	     
	 	    startActivity(die);

	 	     break;
	      
	      
	      
	    case R.id.sport:
	    	Intent spo = new Intent(getApplicationContext(),CategorieLista.class);
	    	spo.putExtra("titolo","Sport");
	    	spo.putExtra("id","59");
	    	spo.putExtra("idmacro","59");
	 	     
	 	    startActivity(spo);

	 	     break;
	      
	      
	      
	    case R.id.bio:
	    	Intent bio = new Intent(getApplicationContext(),CategorieLista.class);
	    	bio.putExtra("titolo","Alimenti Bio");
	    	bio.putExtra("id","60");
	    	bio.putExtra("idmacro","60");
	 	     
	 	    startActivity(bio);

	 	     break;
	      
	 	     
	    case R.id.casa:
	    	
	    	Intent cas = new Intent(getApplicationContext(),CategorieLista.class);
	    	cas.putExtra("titolo","Casa");
	    	cas.putExtra("id","58");
	     	cas.putExtra("idmacro","58");
	    	
	    	startActivity(cas);

	    	break;
	    	
	    
	      
	    case R.id.promozioni:
	      
	    	Intent prm = new Intent(getApplicationContext(), Promozioni.class);
	    	
	   startActivity(prm);
   
	 	     break;
	 	     
	 	    case R.id.novita:
	 	    	
	 	    Intent nvt = new Intent(getApplicationContext(), Novita.class);
	     	
	 	   startActivity(nvt);
	    
	 	     break;
	    
	    
	    case R.id.spedizioni:
	    	
	    	Intent spd = new Intent(getApplicationContext(), Spedizioni.class);
		     	
	 	   startActivity(spd);
	    
	 	     break;
	 	     
	 	     
	 	   case R.id.contatti:
		    	
		    	Intent conct = new Intent(getApplicationContext(), Contatti.class);
			     	
		 	   startActivity(conct);
		    
		 	     break;
	 	     
	 	   case R.id.facebook:
		 	   
		 	   // Hands the page URL to whichever installed app handles ACTION_VIEW for it.
		 	   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.shop?fref=ts")));
		    
		 	     break;
		 	     
		 	    // The user-data, cart and tracking cases share one rule: when lu is 0 they show a
		 	    // login prompt instead of opening the screen. lu is not read again here, so the
		 	    // gate depends on onRestart rebuilding the page after a login.
		 	    case R.id.dati_user:
				     	
		 	    	if(lu==0){
		 	    		
		 					
		 					   // Builds the prompt with the activity context, because a dialog
		 					   // needs an activity window to attach to.
		 					   AlertDialog.Builder crl =new AlertDialog.Builder(context);
			                    crl.setMessage("Per accedere a quest'area è necessario aver effettuato prima il Login");
			                                       
			           		crl.setPositiveButton("Login",new DialogInterface.OnClickListener() {
			   			
			   			@Override
			   			public void onClick(DialogInterface dialog, int which) {
			   				
			   				
			   				Intent intent = new Intent(context, Login.class);
			   	            intent.putExtra("from","HP");
			   	            startActivity(intent);
			   	      
			           }
			       });
				                                        	    
		 	    	crl.setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
		 	          public void onClick(DialogInterface dialog, int which) {
		 	           // Cancel only closes the prompt; the user stays on the home page.
		 	           dialog.dismiss();
		 	         
		 	         }
		 	       });
		                            AlertDialog crl_=crl.create();
		                            crl_.show();
		 			 
		 	    	}else{
		 	    		
		 	    		Intent du = new Intent(context, ModificaDatiUtente.class);
			     	
			 	   startActivity(du);
		 	    		
		 	    	}
		 	   
			    
		 	     break;
		 	     
		 	    case R.id.carrello:
				     	
		 	    	if(lu==0){
		 	    		
		 	    		
		 	    		AlertDialog.Builder crl =new AlertDialog.Builder(context);
	                    crl.setMessage("Per accedere a quest'area è necessario aver effettuato prima il Login");
	                                       
	           		crl.setPositiveButton("Login",new DialogInterface.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(DialogInterface dialog, int which) {
	   				
	   				
	   				// This login launch carries the same "HP" origin tag as the one from the top
	   				// bar.
	   				Intent intent = new Intent(context, Login.class);
	   	            intent.putExtra("from","HP");
	   	            startActivity(intent);
	   	      
	           }
	       });
		                                        	    
 	    	crl.setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
 	          public void onClick(DialogInterface dialog, int which) {
 	           dialog.dismiss();
 	         
 	         }
 	       });
                            AlertDialog crl_=crl.create();
                            crl_.show();
	           		
		 	    	}else{
		 	    		
		 	    		Intent car = new Intent(context, Carrello.class);
				     	
		 	    	  startActivity(car);
				   
		 	    	}
		 	   
			    
		 	     break;
		 	     
		 	    case R.id.tracking:
				     	
		 	    	if(lu==0){
		 	    		
		 					   AlertDialog.Builder crl =new AlertDialog.Builder(context);
			                    crl.setMessage("Per accedere a quest'area è necessario aver effettuato prima il Login");
			                                       
			           		crl.setPositiveButton("Login",new DialogInterface.OnClickListener() {
			   			
			   			@Override
			   			public void onClick(DialogInterface dialog, int which) {
			   				
			   				
			   				Intent intent = new Intent(context, Login.class);
			   	            intent.putExtra("from","HP");
			   	            startActivity(intent);
			   	      
			           }
			       });
				                                        	    
		 	    	crl.setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
		 	          public void onClick(DialogInterface dialog, int which) {
		 	           dialog.dismiss();
		 	         
		 	         }
		 	       });
		                            AlertDialog crl_=crl.create();
		                            crl_.show();
		 			 
		 	    	}else{
		 	    		
		 	    		// This local name hides the track button field inside this branch.
		 	    		Intent track = new Intent(context, Tracking.class);
				     	
	   	            startActivity(track);
		 	    		
		 	    	}
		 	   
			    
		 	     break;
		 	   
		 	     
 	   }

	}
	
	/**
	 * Runs when the activity comes back from being stopped, for example after returning from the
	 * login or registration screens. For example, if a login stored one contact while this page
	 * was hidden, the count goes from 0 to 1 and the page restarts itself so the top bar and gates
	 * match.
	 */
	@Override
	public void onRestart() {
	    super.onRestart();
	    
	    DatabaseHandler db = new DatabaseHandler(context);
 	 	 List<DataUser> uz = db.getAllContacts();
 	     int c=uz.size();
 	     db.close();
 	     if(c==lu){
	     Log.d("Debug", "nothing changed");
	     }else{
	     // login state changed while in background: reload the page
	     startActivity(getIntent());
	     // The fresh copy is started before this one finishes, so the user is never left without
	     // the home page on top.
	     finish();
	     }
	  
	}
	
	
	/**
	 * Hides the soft keyboard when a touch ends outside the focused text field. The focused view
	 * is captured before the normal dispatch, and the touch is always delivered normally; hiding
	 * the keyboard is only a side effect.
	 */
	@Override
	  public boolean dispatchTouchEvent(MotionEvent event) {
	      View v = getCurrentFocus();
	      boolean ret = super.dispatchTouchEvent(event);

	      if (v instanceof EditText) {
	          View w = getCurrentFocus();
	          int scrcoords[] = new int[2];
	          w.getLocationOnScreen(scrcoords);
	          // Converts the raw screen coordinates into the field parent's coordinate system, the
	          // one that getLeft and getTop use. For example, a field whose left edge is at screen
	          // x 100 and at 20 inside its parent: a tap at screen x 90 gives 90 + 20 - 100 = 10,
	          // which is below 20, so the tap counts as outside the field.
	          float x = event.getRawX() + w.getLeft() - scrcoords[0];
	          float y = event.getRawY() + w.getTop() - scrcoords[1];

	          // Acts only on the finger lifting, so a drag that starts in the field and ends
	          // outside still closes the keyboard.
	          if (event.getAction() == MotionEvent.ACTION_UP
	              && (x < w.getLeft() || x >= w.getRight()
	              || y < w.getTop() || y > w.getBottom()) ) { 

	              InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	              imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	          }
	      }
	      return ret;
	  }
	/**
	 * Formats the parts as year-month-day hour:minute:second, each padded to at least two digits.
	 * It takes a zero-based month and adds 1, so m = 0 and d = 5 give "01" and "05".
	 */
	public String dataTime(int y,int m,int d,int h,int min,int sec){
	 	 
	 	
		 String dt=pad(y)+"-"+pad(m+1)+"-"+pad(d)+ " "+pad(h)+":"+pad(min)+":"+pad(sec);
		    	 return dt;
	 } 
	 
	 /**
	  * Any value below 10 gets a single leading "0", even a negative one. Values of 10 or more are
	  * returned unchanged, so a four-digit year keeps all its digits.
	  */
	 private static String pad(int c) {
		    if (c >= 10)
		       return String.valueOf(c);
		    else
		       return "0" + String.valueOf(c);
		}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // The first Back press starts the launcher home screen, which sends this task to the
	     // background instead of closing the activity. Returning true consumes the event. Repeated
	     // events from a held key skip this branch and fall through to the default handling.
	     if ((keyCode == KeyEvent.KEYCODE_BACK)
	             && event.getRepeatCount() == 0) {
	         Intent intent = new Intent(Intent.ACTION_MAIN);
	         intent.addCategory(Intent.CATEGORY_HOME);
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         startActivity(intent);
	         return true;
	     }

	     return super.onKeyDown(keyCode, event);
	 }	
	
	@Override
	  protected void onStop() {
	    super.onStop();

	      // Ends the analytics activity session that onStart opened, keeping the start and stop
	      // calls paired.
	      EasyTracker.getInstance(this).activityStop(this);
	    
	  }	
	
}
