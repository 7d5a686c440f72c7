/*
 * Reuses AssunzioneResponsabilita's screen. onCreate replaces the inherited body text with the
 * shop's contact details, rendered from HTML. It then appends two buttons to the page, each of
 * which opens another information screen.
 */
package it.jalvelix.bio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The shop's contacts on AssunzioneResponsabilita's screen, with two buttons under the text that
 * open the privacy notice and the disclaimer.
 */
public class Contatti extends AssunzioneResponsabilita {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		body.setText(Html.fromHtml("<p><strong>Negozioweb s.r.l.</strong></p>"
				+ "<p>Via Esempio 1 00100 Città (XX)</p>"
				+ "<p>E-mail: info@negozioweb.example</p>"
				+ "<p>Telefono: 000000000</p>"));
		// the page is the layout's root, the parent of the ScrollView that holds the body
		ViewGroup page = (ViewGroup) body.getParent().getParent();
		// Each button is added after the ScrollView, so it becomes one of the page's last
		// children, below the scrolling text.
		page.addView(apri("Informativa sulla privacy", InformativaPrivacy.class));
		page.addView(apri("Assunzione di responsabilità", AssunzioneResponsabilita.class));
	}

	/**
	 * Builds a button whose click starts the given activity class. schermata is final so that the
	 * anonymous listener can capture it.
	 */
	private Button apri(String testo, final Class<?> schermata) {
		Button b = new Button(context);
		b.setText(testo);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, schermata));
			}
		});
		return b;
	}
}
