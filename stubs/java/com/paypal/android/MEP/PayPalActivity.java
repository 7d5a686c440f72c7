package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for PayPal MEP's payment screen (a billing service). It never pays: it tells the result
 * delegate the payment was canceled and ends with RESULT_CANCELED. Only a test's own call may set
 * testPays, and then it answers paid (onPaymentSucceeded, RESULT_OK).
 */
public class PayPalActivity extends Activity {
	static final String DELEGATE = "delegate";
	/** Test-only: this stand-in never sets it. */
	public static boolean testPays;

	/**
	 * Shows nothing, whereas the library's screen lets the user log in and pay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent().getSerializableExtra(DELEGATE);
		if (testPays) {
			delegate.onPaymentSucceeded("TEST-PAYKEY", "COMPLETED");
			setResult(RESULT_OK);
		} else {
			delegate.onPaymentCanceled("CANCELED");
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
