/*
 * Caches the rearrange, overflow, title and subtitle views of one organizer row, together with the
 * adapter that created it.
 */
package com.weldefen.tinnitus.activity;

import android.widget.ImageView;
import android.widget.TextView;

class SoundRowHolder
{
	final SoundOrganizerAdapter adapter;
	ImageView rearrangeView;
	ImageView overflowView;
	TextView titleView;
	TextView subtitleView;
	
	SoundRowHolder(SoundOrganizerAdapter adapter)
	{
		this.adapter = adapter;
	}
}
