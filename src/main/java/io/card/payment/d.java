/*
 * Forwards each orientation reading, sampled at the UI sensor rate, to the owning CardIOActivity
 * through one of its static methods.
 */
package io.card.payment;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class d extends OrientationEventListener {
  private CardIOActivity activity;

  d(CardIOActivity activity, Context context) {
    super(context, SensorManager.SENSOR_DELAY_UI);
    this.activity = activity;
  }

  @Override
  public final void onOrientationChanged(int orientation) {
    CardIOActivity.access$5300(this.activity, orientation);
  }
}
