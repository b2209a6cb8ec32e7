/*
 * A FrameLayout with the standard inflation constructor. hideBackground removes its background
 * drawable, so the container draws no background afterwards.
 */
package com.weldefen.tinnitus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the sound plan list; its background is hidden once the rows have moved into place after a
 * removal.
 */
public class BackgroundContainer extends FrameLayout {

    public BackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideBackground() {
        setBackground(null);
    }
}
