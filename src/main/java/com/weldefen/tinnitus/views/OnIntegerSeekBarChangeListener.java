/*
 * Counterpart of SeekBar's change callbacks; TinnitusCustomSeekbar passes a progress value already
 * offset by its minimum.
 */
package com.weldefen.tinnitus.views;

import android.widget.SeekBar;

public interface OnIntegerSeekBarChangeListener {
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    void onStartTrackingTouch(SeekBar seekBar);
    void onStopTrackingTouch(SeekBar seekBar);
}
