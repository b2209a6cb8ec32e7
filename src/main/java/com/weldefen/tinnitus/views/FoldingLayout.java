/*
 * Draws its single child through a perspective matrix so it looks folded along a vertical line
 * placed at anchorFactor times the width. setFoldFactor changes the fold and notifies the listener
 * when the factor reaches exactly 1 or 0, and setAnchorFactor moves the line. dispatchDraw draws
 * the child flat at 0 and skips it at 1. In between it draws the child twice, once for each side
 * of the line, with each pass clipped to its own side.
 */
package com.weldefen.tinnitus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one child and draws it folded toward the anchor line. A fold factor of 0 draws the child
 * flat, 1 folds it away entirely.
 */
public class FoldingLayout extends FrameLayout {

    private final Matrix matrix = new Matrix();
    private final Paint shadePaint = new Paint();
    private float foldFactor = 0;
    private float anchorFactor = 0;
    private FoldStateListener foldListener;

    public FoldingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The check runs before adding, so the first child stays and adding a second one throws
        // FoldingLayoutException.
        if (getChildCount() > 0) {
            throw new FoldingLayoutException(this, "FoldingLayout can hold only one child.");
        }
        super.addView(child, index, params);
    }

    public void setFoldListener(FoldStateListener foldListener) {
        this.foldListener = foldListener;
    }

    public void setAnchorFactor(float anchorFactor) {
        this.anchorFactor = anchorFactor;
        invalidate();
    }

    public void setFoldFactor(float foldFactor) {
        // Equal values return early, so the listener fires once each time the factor arrives at 0
        // or 1, not on every repeated set.
        if (foldFactor == this.foldFactor) {
            return;
        }
        this.foldFactor = foldFactor;
        if (foldListener != null) {
            if (foldFactor == 1) {
                foldListener.onFolded();
            } else if (foldFactor == 0) {
                foldListener.onUnfolded();
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (foldFactor == 0 || getChildCount() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (foldFactor == 1) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // For example, a width of 400 and an anchorFactor of 0.5 put the line at x = 200.
        float anchor = width * anchorFactor;
        // The fold runs along a vertical line: each side of it is squeezed toward the line, its
        // outer edge drawn shorter as if it turned away, and shaded darker the further it folds.
        shadePaint.setColor(Color.argb((int) (160 * foldFactor), 0, 0, 0));
        // A height of 800 and a foldFactor of 0.25 give an inset of 20, so the outer edge spans y
        // = 20 to 780. The shade alpha is 160 * 0.25 = 40.
        float inset = height * 0.1f * foldFactor;
        for (float edge : new float[] {0, width}) {
            // With the anchor at 200 and a foldFactor of 0.25, the right edge at 400 maps to 200 +
            // 200 * 0.75 = 350, and the left edge at 0 maps to 50.
            float folded = anchor + (edge - anchor) * (1 - foldFactor);
            float[] src = {anchor, 0, edge, 0, edge, height, anchor, height};
            float[] dst = {anchor, 0, folded, inset, folded, height - inset, anchor, height};
            // This maps the side's four source corners onto the folded quad. With four points,
            // setPolyToPoly produces a perspective matrix.
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            canvas.save();
            canvas.concat(matrix);
            // The clip follows concat, so it is in the child's own coordinates, and each pass
            // shows only the half between the anchor and that edge.
            canvas.clipRect(Math.min(anchor, edge), 0, Math.max(anchor, edge), height);
            super.dispatchDraw(canvas);
            // drawPaint fills the current clip with the translucent black, which darkens only that
            // side.
            canvas.drawPaint(shadePaint);
            // restore undoes this pass's matrix and clip before the other side is drawn.
            canvas.restore();
        }
    }
}
