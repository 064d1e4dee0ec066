package com.freshchat.consumer.sdk.beans.fragment;

/**
 * A quick-reply button: its label, and whether the multi-select dropdown has it selected.
 */
public class QuickReplyButtonFragment extends MessageFragment {

  public static final String FRAGMENT_TYPE = "QUICK_REPLY_BUTTON";

  private final String label;
  private boolean selected;

  public QuickReplyButtonFragment(String label) {
    super(FRAGMENT_TYPE);
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
