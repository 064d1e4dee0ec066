package com.freshchat.consumer.sdk.helper;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;

/**
 * Reads what a quick-reply button shows. bind it to a fragment before asking for the label.
 */
public class QuickReplyButtonHelper {

  private QuickReplyButtonFragment fragment;

  /**
   * Takes the caller's context as its callers hand it; a plain label needs no resources from it.
   */
  public QuickReplyButtonHelper(Context context) {
  }

  public void bind(QuickReplyButtonFragment fragment) {
    this.fragment = fragment;
  }

  public String getLabel() {
    return fragment.getLabel();
  }
}
