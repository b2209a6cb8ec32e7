package com.weldefen.tinnitus.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Uses the <i>view holder pattern</i> to hold reference to list item children.<hr>
 */
class SoundListHolder {
    
    /** check box. */
    public CheckBox checkBox;
    
    /** Name text.*/
    public TextView nameText;
    
    /** sound art. */
    public ImageView soundImage;
    
    /** vertical bar. */
    public ImageView verticalBar;

    /**
     * Shown only on the selected, playing row, and only when checkboxes are hidden.
     */
    public ImageView equalizerIcon;

}
