/*
 * Checks CardIOActivity from outside. A registered shadow accelerometer feeds a sideways reading,
 * and the screen must report 270. The dialog's positive button must then start DataEntryActivity
 * for a result, carrying the very same scan bundle and the caller's "amount" extra untouched. The
 * looper is idled after the click so that posted work runs before the started intent is read.
 */
package it.jalvelix.bio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CardScannerTest {
	@Test
	public void dialogButtonHandsScanResultAndCallerExtrasToDataEntry() {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without a registered accelerometer the screen's sensor listener would receive no events.
		sensors.addSensor(accelerometer);
		CardIOActivity scanner = Robolectric.buildActivity(CardIOActivity.class, new Intent().putExtra("amount", "30,00")).setup().get();

		// the device turned on its side: d hands the new orientation to the screen
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.8f, 0, 0 }).build());
		// About 9.8 on x alone, which is gravity along the device's side, must map to 270 degrees.
		assertEquals(270, scanner.orientation);

		Bundle card = new Bundle();
		scanner.i = card;
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so that the started intent exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult entry = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals(DataEntryActivity.class.getName(), entry.intent.getComponent().getClassName());
		// assertSame proves the bundle set above is passed on as the same object, not rebuilt.
		assertSame(card, entry.intent.getParcelableExtra("io.card.payment.scanResult"));
		// The caller's string, "30,00", reaches data entry unchanged.
		assertEquals("30,00", entry.intent.getStringExtra("amount"));
	}
}
