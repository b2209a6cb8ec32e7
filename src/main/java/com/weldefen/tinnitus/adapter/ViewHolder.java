/*
 * Caches a row's title and add-icon views so recycled rows skip findViewById.
 */
package com.weldefen.tinnitus.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	protected TextView titleView;
	protected ImageView addIcon;
}
