package com.weldefen.tinnitus.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * for holding child references in this list.<hr>
 */
class DeleteSoundHolder {

    /** check box. */
    public CheckBox checkBox;

    /** Name text. */
    public TextView nameText;

    /** sound art. */
    public ImageView soundImage;

    /** vertical bar. */
    public ImageView verticalBar;

    /**
     * Always hidden in UndoSoundAdapter rows.
     */
    public ImageView equalizerIcon;

    /**
     * Tagged with its row position. Clicking it soft-removes that sound.
     */
    public ImageView deleteIcon;

}
