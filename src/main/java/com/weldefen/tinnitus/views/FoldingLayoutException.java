/*
 * Unchecked exception that carries a message together with the FoldingLayout it concerns.
 */
package com.weldefen.tinnitus.views;

class FoldingLayoutException extends RuntimeException {
    final FoldingLayout layout;

    public FoldingLayoutException(FoldingLayout layout, String message) {
        super(message);
        this.layout = layout;
    }
}
