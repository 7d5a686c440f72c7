package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Stand-in for Google Cloud Messaging (a push service): register hands back a new token. */
public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Ignores senderIds and never throws, whereas the library's register contacts the push
	 * service.
	 */
	public String register(String... senderIds) throws IOException {
		return "gcm-" + UUID.randomUUID();
	}
}
