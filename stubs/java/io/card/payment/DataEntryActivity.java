package io.card.payment;

import android.app.Activity;

/** Stand-in for card.io's card scanner (a camera device): its card entry screen, which e opens. */
public class DataEntryActivity extends Activity {
}
