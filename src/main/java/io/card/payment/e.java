package io.card.payment;

import android.content.Intent;

final class e implements Runnable {
  private CardIOActivity activity;

  e(CardIOActivity paramActivity) {
    this.activity = paramActivity;
  }

  @Override
  public final void run() {
    this.activity.getWindow().clearFlags(1024);
    this.activity.getWindow().addFlags(512);
    Intent localIntent = new Intent(this.activity, DataEntryActivity.class);

    if(activity.f!=null) {
        activity.f.b();
        // The previous shared value is recycled, unless already recycled, before being
        // overwritten.
        if ((CardIOActivity.a != null) && (!CardIOActivity.a.isRecycled())) {
            CardIOActivity.a.recycle();
        }
        CardIOActivity.a = activity.f.a();
    }

    if (this.activity.i != null) {
      localIntent.putExtra("io.card.payment.scanResult", this.activity.i);
    
      CardIOActivity.access$5600(this.activity);
    }
    // Copied after the scan result, so a caller extra with the same key would replace it.
    localIntent.putExtras(this.activity.getIntent());
    localIntent.addFlags(1082195968);
    this.activity.startActivityForResult(localIntent, CardIOActivity.access$6100());
  }
}
