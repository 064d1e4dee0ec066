package com.freshchat.consumer.sdk.util;

import android.content.Context;

public final class ScreenUtils {

  private ScreenUtils() {
  }

  /**
   * Half the display's height, so a sheet that a query leaves with few rows keeps its size.
   */
  public static int getBottomSheetMinimumHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels / 2;
  }
}
