/*
 * Logs a throwable at error level, with its stack trace, under one fixed tag.
 */
package com.freshchat.consumer.sdk.util;

import android.util.Log;

public final class LogUtils {

  private static final String TAG = "LogUtils";

  private LogUtils() {
  }

  public static void logException(Throwable throwable) {
    Log.e(TAG, "Exception occurred", throwable);
  }
}
