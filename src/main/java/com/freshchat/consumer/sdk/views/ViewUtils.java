package com.freshchat.consumer.sdk.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtils {

  private ViewUtils() {
  }

  public static void show(View view) {
    view.setVisibility(View.VISIBLE);
  }

  public static void hide(View view) {
    view.setVisibility(View.GONE);
  }

  public static void setInvisible(View view) {
    view.setVisibility(View.INVISIBLE);
  }

  public static boolean isVisible(View view) {
    return view.getVisibility() == View.VISIBLE;
  }

  /**
   * Closes the soft keyboard of the window that holds view. Does nothing without a context or view,
   * e.g. for a dialog fragment that has no content view.
   */
  public static void hideKeyboard(Context context, View view) {
    if (context == null || view == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
