package io.card.payment;

import android.content.DialogInterface;

/**
 * Every dialog button triggers the same activity call; paramInt is ignored.
 */
final class i implements DialogInterface.OnClickListener {
  private CardIOActivity activity;
 
  i(CardIOActivity paramActivity) {
    this.activity = paramActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    CardIOActivity.access$7700(this.activity);
  }
}
