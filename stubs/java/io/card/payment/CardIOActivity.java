package io.card.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Stand-in for card.io's card scanner screen (a camera device, so no real scan): only the members
 * that d, e and i call. It listens to orientation through d and, having no camera, offers a
 * dialog whose button (i) ends the scan through e, which opens DataEntryActivity for a result.
 */
public class CardIOActivity extends Activity {
	/** The card image handed on to the entry screen. */
	static Bitmap a;
	/** The overlay over the camera preview. */
	Overlay f = new Overlay();
	/** The scan result, handed on as io.card.payment.scanResult; set by the scan (here: the caller). */
	public Parcelable i;
	/** The last orientation d reported. */
	public int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new d(this, this).enable();
		new AlertDialog.Builder(this).setMessage("Fotocamera non disponibile: inserisci i dati della carta.")
				.setPositiveButton("Continua", new i(this)).show();
	}

	static void access$5300(CardIOActivity activity, int orientation) {
		activity.orientation = orientation;
	}

	/** The result has been handed on: it is not handed on twice. */
	static void access$5600(CardIOActivity activity) {
		activity.i = null;
	}

	/** Request code of the entry screen. */
	static int access$6100() {
		return 10;
	}

	static void access$7700(CardIOActivity activity) {
		new e(activity).run();
	}

	static class Overlay {
		/** Releases the preview: without a camera there is nothing to release. */
		void b() {
		}

		/** The card image: without a camera there is none. */
		Bitmap a() {
			return null;
		}
	}
}
