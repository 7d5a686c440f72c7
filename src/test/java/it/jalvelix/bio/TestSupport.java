/*
 * Helpers the tests share. server brings the shop service up and back to its shipped data. logIn
 * writes a user into both of the app's databases. await pumps Robolectric's paused main looper
 * until a condition holds, and fails after 15 seconds.
 */
package it.jalvelix.bio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** What the tests share: the replacement web service, a logged-in user, and waiting for AsyncTasks. */
final class TestSupport {
	private TestSupport() {
	}

	/** Starts the replacement web service with its shipped data. */
	static void server() {
		// start returns at once when the server is already running, so the reset after it is what
		// clears carts, tokens and changed data between tests.
		ShopServer.start();
		ShopServer.reset();
	}

	/** Stores a user as Login does, so that every screen finds it logged in. */
	static void logIn(Context context, String id, String username, String password, String tipologia) {
		// The user goes into two stores: the contact of DatabaseHandler and a user_details row,
		// whose four values follow that table's column order.
		new DatabaseHandler(context).addContact(new DataUser(id));
		new BiosferaDatabaseHelper(context).getDb().execSQL("INSERT INTO user_details VALUES(?,?,?,?)",
				new Object[] { id, username, password, tipologia });
	}

	/** Runs the main looper until the condition holds (AsyncTasks post their results there). */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs only the messages queued so far, and worker threads may post more later,
			// hence the loop.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so one that holds on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				// The short sleep gives worker threads time to progress between looper passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
