package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Stand-in for PayPal MEP's payment (a billing service): amount, currency and recipient, kept and never charged. */
public class PayPalPayment {
	BigDecimal subtotal;
	String currency, recipient;

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setCurrencyType(String currency) {
		this.currency = currency;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
}
