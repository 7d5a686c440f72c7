/*
 * Shows a liability disclaimer, rendered from HTML into a TextView, under a shared header with a
 * home logo, a search box and a back area. The two action buttons are chosen once in onCreate from
 * whether the local DatabaseHandler holds any user. With no user they lead to registration and
 * login. Otherwise they lead to the cart and to a logout that wipes both user stores and returns
 * home. onStart and onStop report the screen's visibility to EasyTracker.
 */
package it.jalvelix.bio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class AssunzioneResponsabilita extends Activity
{

    private EasyTracker easyTracker = null;
    /**
     * The anonymous listeners below use this field as their Context, because a bare this inside
     * them would be the listener itself.
     */
    final Context context = this;
    LinearLayout lay_back;

    TextView body;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assunzione_responsabilita);

        easyTracker=EasyTracker.getInstance(this);

        // Keeps the soft keyboard closed when the screen opens, even though the search field could
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView logo=(ImageView)findViewById(R.id.logohome);
        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              Intent intent = new Intent(AssunzioneResponsabilita.this.getApplicationContext(),HomePage.class);
                startActivity(intent);
                // Finishing drops this screen from the back stack, so pressing back from HomePage
                // does not return here.
                finish();
            }
        });

        Button search=(Button)findViewById(R.id.starter);

        // Declared final so the anonymous search listener can capture it.
        final EditText search_txt=(EditText)findViewById(R.id.edit_cerca);

        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent srch=new Intent(AssunzioneResponsabilita.this.getApplicationContext(),RisultatoRicerca.class);
                // The text is read when the button is tapped, not when the screen opens; an empty
                // field is still sent, as an empty string under "search".
                srch.putExtra("search", search_txt.getText().toString());
                startActivity(srch);
            }
        });

        Button left=(Button)findViewById(R.id.act_left);
        Button right=(Button)findViewById(R.id.act_right);
        Button button = (Button )findViewById(R.id.back);

        lay_back = (LinearLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the header's back area behaves like the hardware back key.
                onBackPressed();
            }
        });


        // The number of stored users picks the button set, and zero rows means logged out. The
        // count is read only here, so a login made elsewhere changes the labels only when this
        // activity is created again. The handler is closed straight after the count.
        DatabaseHandler db2 = new DatabaseHandler(context);
        List<DataUser>  uz2 = db2.getAllContacts();
        int lu=uz2.size();
        db2.close();

        if(lu==0)
        {
            left.setText("REGISTRATI");
            right.setText("LOGIN");

            left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent reg=new Intent(context ,ScegliRegistrazione.class);
                    startActivity(reg);
                }
            });

            right.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent lg = new Intent(context ,Login.class);
                    // Tells Login which screen opened it, through the "from" extra.
                    lg.putExtra("from", "Spedizioni");
                    startActivity(lg);
                }
            });
        }
        else
        {
            left.setText("CARRELLO");
            right.setText("LOGOUT");

            left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent carr=new Intent(context ,Carrello.class);
                    startActivity(carr);
                }
            });

            right.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Logout first removes every row from DatabaseHandler, then deletes all of
                    // user_details in the BiosferaDatabaseHelper database and closes it.
                    DatabaseHandler d = new DatabaseHandler(AssunzioneResponsabilita.this.getApplicationContext());
                    d.deleteAllContacts();

                    BiosferaDatabaseHelper myDbHelper = new BiosferaDatabaseHelper(AssunzioneResponsabilita.this.getApplicationContext());
                    SQLiteDatabase  dbInt = myDbHelper.getDb();
                    dbInt.execSQL("DELETE FROM user_details");
                    dbInt.close();

                    // Finishing before HomePage starts means back from home cannot reach a screen
                    // still showing CARRELLO and LOGOUT.
                    finish();

                    startActivity(new Intent(context , HomePage.class));
                }
            });
        }

        body=(TextView)findViewById(R.id.testo_responsabilita);
        text="<p>Qualsiasi informazione o notizia presente su questo sito internet ha valore puramente indicativo e non devono essere considerate complete e/o esaustive.</p>"+
              "<p><strong>L\'utilizzo di questo sito, pertanto, avviene sotto la Vostra unica ed esclusiva responsabilit\u00E0</strong>, riconoscendo di non basarVi sulle informazioni o notizie contenute per prendere decisioni relative al Vostro stato di salute o ad un\'eventuale cura medica.</p>"+
              "<p>Le informazioni o notizie presenti su www.erboristeria-esempio.example <strong>non costituiscono consulto medico.</strong></p>"+
              "<p>Erboristeria Esempio non potr\u00E0 essere ritenuta responsabile per qualunque tipo di danno, diretto o indiretto, che possa risultare dall\'utilizzo, proprio o improprio, delle informazioni o dagli strumenti di autovalutazione proposti in questo sito.</p>";

        // Html.fromHtml turns the p and strong tags into paragraph breaks and bold spans; setting
        // the raw string would show the tags as text.
        body.setText(Html.fromHtml(text));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with activityStop in onStop, so the tracker counts only the time this screen is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
