/*
 * Sends the same push broadcast twice through the application and checks that a single
 * notification results: it shows the message, opens Splash when tapped, and its id is kept so that
 * NotificationsHandler reports it as found and the repeat adds nothing.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Test
	public void aMessageIsShownOnceAndItsIdKept() {
		Application app = RuntimeEnvironment.getApplication();
		// The RECEIVE action and the app's package as category address the app's push receiver; id
		// names the message for the duplicate check.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("it.jalvelix.bio")
				.putExtra("id", "n7").putExtra(Splash.EXTRA_MESSAGE, "Nuove promozioni!");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		app.sendBroadcast(gcm);
		// The broadcast is delivered only when the main looper runs, so idle before counting
		// notifications.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, nm.size());
		Notification shown = nm.getAllNotifications().get(0);
		assertEquals("Nuove promozioni!", shadowOf(shown).getContentText());
		assertEquals(Splash.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// After the first delivery the id "n7" is stored, so checkIfExist answers "found".
		assertEquals("found", new NotificationsHandler(app).checkIfExist("n7"));

		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		// Same id again: still one notification.
		assertEquals(1, nm.size());
	}
}
