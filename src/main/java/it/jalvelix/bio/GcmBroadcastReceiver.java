/*
 * Turns a push message into a notification. onReceive looks up the message id in
 * NotificationsHandler and returns if it is already recorded. Otherwise it records the id and
 * posts a notification whose tap opens Splash.
 */
package it.jalvelix.bio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives a GCM push message (extras "id" and "message") and shows it as a notification that
 * opens the app; NotificationsHandler keeps the ids already shown, so a message comes up once.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		NotificationsHandler nots = new NotificationsHandler(context);
		if (nots.checkIfExist(id).equals("found")) {
			return;
		}
		// Saved before posting, so a redelivered message with the same id is dropped on its next
		// arrival.
		nots.saveNotifications(id);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder nb;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later need a channel to post notifications; creating the same channel
			// again leaves it unchanged.
			nm.createNotificationChannel(new NotificationChannel("push", "Notifiche", NotificationManager.IMPORTANCE_DEFAULT));
			nb = new Notification.Builder(context, "push");
		} else {
			nb = new Notification.Builder(context);
		}
		// Android 12 and later reject a PendingIntent without a mutability flag, hence
		// FLAG_IMMUTABLE.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Splash.class), PendingIntent.FLAG_IMMUTABLE);
		// The id's hash code is the notification id, so messages with different ids normally show
		// as separate notifications.
		nm.notify(id.hashCode(), nb.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra(Splash.EXTRA_MESSAGE)).setContentIntent(open).setAutoCancel(true).build());
	}
}
