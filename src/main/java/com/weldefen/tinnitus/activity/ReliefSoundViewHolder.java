package com.weldefen.tinnitus.activity;

import android.widget.ImageView;
import android.widget.TextView;

/** This is a cache class used when loading the list of Relief Sounds.
 *  It is utilized to overcome the performance hit of the ``findViewById`` calls,
 *  which is otherwise performed rather often, during scrolls.
 */

class ReliefSoundViewHolder {
	/**
	 * Filled once per inflated row and stored as its tag. getView, resetRow and startAnimation
	 * read it back.
	 */
	public ImageView verticalBar;
	public ImageView soundIcon;
	public TextView nameText;
	public ImageView equalizerIcon;
}
