package io.card.payment;

import android.content.DialogInterface;

/**
 * Every dialog button triggers the same activity call; which button it was is ignored.
 */
final class i implements DialogInterface.OnClickListener {
  private CardIOActivity activity;
 
  i(CardIOActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    CardIOActivity.access$7700(this.activity);
  }
}
