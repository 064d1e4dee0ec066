/*
 * Chooses whether a tap sends one reply or builds a selection.
 */
package com.freshchat.consumer.sdk.beans;

public enum DropdownType {
  SINGLE_SELECT,
  MULTI_SELECT
}
