/*
 * Runs when the delayed post fires and passes the watcher's latest search text to its sheet's
 * query listener.
 */
package com.freshchat.consumer.sdk.ui;

class DebounceRunnable implements Runnable {
    final SearchTextWatcher watcher;

    DebounceRunnable(SearchTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() { watcher.sheet.queryListener.onQueryChanged(watcher.searchText); }
}
