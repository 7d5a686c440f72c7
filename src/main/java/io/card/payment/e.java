/*
 * Hands the scanning activity off to manual entry: it leaves full-screen mode, replaces the static
 * image CardIOActivity.a with one taken from f, and starts DataEntryActivity for a result.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class e implements Runnable {
  private CardIOActivity activity;

  e(CardIOActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    Intent intent = new Intent(this.activity, DataEntryActivity.class);

    if(activity.f!=null) {
        activity.f.b();
        // The old image is recycled first, unless that already happened, so its memory is released
        // before the reference is overwritten.
        if ((CardIOActivity.a != null) && (!CardIOActivity.a.isRecycled())) {
            CardIOActivity.a.recycle();
        }
        CardIOActivity.a = activity.f.a();
    }

    if (this.activity.i != null) {
      intent.putExtra("io.card.payment.scanResult", this.activity.i);
    
      CardIOActivity.access$5600(this.activity);
    }
    // These extras are added after the scan result, so a caller extra with the same key would
    // replace it.
    intent.putExtras(this.activity.getIntent());
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    this.activity.startActivityForResult(intent, CardIOActivity.access$6100());
  }
}
