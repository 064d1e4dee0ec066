/*
 * Debounces edits to the sheet's search field. Each change updates the clear button and the list
 * visibility at once, then reschedules a main-thread post that hands the text to the sheet's query
 * listener 200 ms after the last edit.
 */
package com.freshchat.consumer.sdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.freshchat.consumer.sdk.util.StringUtils;
import com.freshchat.consumer.sdk.views.ViewUtils;

class SearchTextWatcher implements TextWatcher {
    final SearchBottomSheet sheet;
    final Handler handler;
    final Runnable dispatchRunnable;
    /**
     * Holds the latest text, which DebounceRunnable reads when it runs so the query always carries
     * the newest edit.
     */
    String searchText;

    SearchTextWatcher(SearchBottomSheet sheet) {
        this.sheet = sheet;
        handler = new Handler(Looper.getMainLooper());
        dispatchRunnable = new DebounceRunnable(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchText = s.toString();
        // Empty text hides the clear button and brings the list back, in place of the no-results
        // text, in case a no-results state had hidden it.
        if (StringUtils.isEmpty(searchText)) {
            ViewUtils.hide(sheet.clearSearchButton);
            if (!ViewUtils.isVisible(sheet.recyclerView)) {
                sheet.setResultsVisible(false);
            }
        } else {
            if (!ViewUtils.isVisible(sheet.clearSearchButton)) {
                ViewUtils.show(sheet.clearSearchButton);
            }
        }
        // The pending post is cancelled before a new one is queued, so typing "abc" within 200 ms
        // yields one query, "abc", not three.
        handler.removeCallbacks(dispatchRunnable);
        handler.postDelayed(dispatchRunnable, 200);
    }
}
