package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for AdMob's banner (an ad service): a plain empty view that loads no ad. */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty, whereas the library's loadAd requests an ad and shows it in the view.
	 */
	public void loadAd(AdRequest request) {
	}
}
