package com.google.ads.conversiontracking;

import android.content.Context;

/** Stand-in for AdWords conversion tracking (an ad service): it reports nothing. */
public class AdWordsConversionReporter {
	/**
	 * Empty, whereas the library sends the conversion to the ad service.
	 */
	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean repeatable) {
	}
}
