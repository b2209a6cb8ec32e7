/*
 * A SeekBar that exposes an integer range from a minimum to a maximum on top of the framework's
 * zero-based progress, acting as its own change listener and forwarding events to an optional
 * integer listener. The setters subtract the minimum before calling the base class. For example,
 * min 20 and max 100 give an underlying max of 80.
 */
package com.weldefen.tinnitus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TinnitusCustomSeekbar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * While this is null, events are received but not forwarded.
     */
    private OnIntegerSeekBarChangeListener listener = null;
    private int maxValue = 100;
    /**
     * This holds the shifted value returned by getValue, and both setValue and onProgressChanged
     * update it.
     */
    private int progress = 0;
    private int minProgress = 0;

    public TinnitusCustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replacing this listener from outside stops the offset mapping and forwarding.
        setOnSeekBarChangeListener(this);
    }

    public TinnitusCustomSeekbar(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    public void setMaxValue(int max) {
        this.maxValue = max;
        super.setMax(difference(max, minProgress));
    }

    public int getValue() {return progress;}

    /**
     * The value is stored unshifted, and the base progress gets value minus minimum, so with min
     * 20, setValue(50) sets 30.
     */
    public void setValue(int progress) {
        this.progress= progress;
        super.setProgress(difference(progress, minProgress));
    }

    public void setMinValue(int min) {
        this.minProgress = min;
        // Recomputes the underlying span from the stored maximum, so min and max can be set in
        // either order.
        super.setMax(difference(maxValue, min));
    }

    private int difference(int x, int y) {
        return x - y;
    }

    // The underlying SeekBar runs from 0; the listener gets the value shifted by the minimum.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress + minProgress;
        if (listener != null) {
            listener.onProgressChanged(seekBar, this.progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    public void setOnIntegerSeekBarChangeListener(OnIntegerSeekBarChangeListener osbcl) {
        listener = osbcl;
    }
}
