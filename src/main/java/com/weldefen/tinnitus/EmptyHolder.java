/*
 * Declares a final class with no fields, methods or behavior.
 */
package com.weldefen.tinnitus;

public final class EmptyHolder {
}
