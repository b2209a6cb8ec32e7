/*
 * Two-valued choice between a vertical and a horizontal direction.
 */
package com.weldefen.tinnitus.views;

public enum Orientation {
  VERTICAL,
  HORIZONTAL
}
