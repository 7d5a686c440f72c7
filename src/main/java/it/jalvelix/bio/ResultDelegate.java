/*
 * Receives the PayPal MEP payment outcomes and writes each callback's status string to the debug
 * log under its own tag: success, failure or cancel.
 */
package it.jalvelix.bio;

import android.util.Log;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public class ResultDelegate implements PayPalResultDelegate, Serializable {

	/**
	 * A fixed value keeps the serialized form's version check independent of one computed by the
	 * compiler.
	 */
	private static final long serialVersionUID = 10001L;
	private String result_paypal;

	public ResultDelegate() {

	}

	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		Log.d("PaymentSuccess", paymentStatus);
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID,
			String payKey, String errorID, String errorMessage) {
		Log.d("PaymentFailed", paymentStatus);
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) {
		Log.d("PaymentCanceled", paymentStatus);
	}

	public String getResult() {
		return result_paypal;
	}
}
