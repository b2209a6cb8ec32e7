package com.drawable.builder;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the drawable builder library's result: holds the drawable that build() made.
 */
public class BuiltDrawable {

	private final Drawable drawable;

	BuiltDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
