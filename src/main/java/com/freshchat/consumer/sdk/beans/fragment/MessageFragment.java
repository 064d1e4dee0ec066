package com.freshchat.consumer.sdk.beans.fragment;

/**
 * One part of a message. fragmentType names the subclass, so a list of fragments survives JSON.
 */
public class MessageFragment {

  private final String fragmentType;

  protected MessageFragment(String fragmentType) {
    this.fragmentType = fragmentType;
  }

  public String getFragmentType() {
    return fragmentType;
  }
}
