package com.freshchat.consumer.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.freshchat.consumer.sdk.views.ViewUtils;

/**
 * Runs after every date or time pick, whatever the host: like the library's other dialog ends, it
 * closes the soft keyboard of the host's window.
 */
public final class PickerUtils {

  private PickerUtils() {
  }

  public static void onDatePicked(Context context) {
    hideKeyboard(context);
  }

  public static void onTimePicked(Context context) {
    hideKeyboard(context);
  }

  private static void hideKeyboard(Context context) {
    if (context instanceof Activity) {
      ViewUtils.hideKeyboard(context, ((Activity) context).getWindow().getDecorView());
    }
  }
}
