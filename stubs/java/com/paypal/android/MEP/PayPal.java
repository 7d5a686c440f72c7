package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/** Stand-in for PayPal MEP's library entry point (a billing service): checkout opens the PayPalActivity stand-in. */
public class PayPal {
	public static final int ENV_SANDBOX = 1;
	private static PayPal instance;

	public static PayPal getInstance() {
		return instance;
	}

	/**
	 * Ignores context, appID and server, which the library uses to set itself up.
	 */
	public static PayPal initWithAppID(Context context, String appID, int server) {
		instance = new PayPal();
		return instance;
	}

	/** The Intent to start for a result; the delegate travels with it, as MEP needs it Serializable. */
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		return new Intent(context, PayPalActivity.class).putExtra(PayPalActivity.DELEGATE, (Serializable) delegate);
	}
}
