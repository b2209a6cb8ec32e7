/*
 * Callback pair invoked when a layout becomes folded or unfolded.
 */
package com.weldefen.tinnitus.views;

public interface FoldStateListener {
  void onFolded();
  void onUnfolded();
}
