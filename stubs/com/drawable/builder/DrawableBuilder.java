package com.drawable.builder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the drawable builder library, which no registry serves: decodes a raw image
 * resource and applies the colour filter and colour replacement set since the last fromResource.
 */
public class DrawableBuilder {

	private Resources resources;
	private int resId;
	private ColorFilter colorFilter;
	private boolean replacing;
	private int fromColor;
	private int toColor;

	/**
	 * Starts a new build. The colour filter and colour replacement of the last build are dropped.
	 */
	public DrawableBuilder fromResource(Resources resources, int resId) {
		this.resources = resources;
		this.resId = resId;
		this.colorFilter = null;
		this.replacing = false;
		return this;
	}

	public DrawableBuilder setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
		return this;
	}

	/**
	 * Each pixel whose RGB is fromColor's takes toColor's RGB and keeps its own alpha.
	 */
	public DrawableBuilder replaceColor(int fromColor, int toColor) {
		this.replacing = true;
		this.fromColor = fromColor;
		this.toColor = toColor;
		return this;
	}

	public BuiltDrawable build() {
		Bitmap bitmap;
		try (InputStream in = resources.openRawResource(resId)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new Resources.NotFoundException("Cannot read raw resource " + resId);
		}
		if (replacing) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			for (int i = 0; i < pixels.length; i++) {
				if ((pixels[i] & 0xFFFFFF) == (fromColor & 0xFFFFFF)) {
					pixels[i] = (pixels[i] & 0xFF000000) | (toColor & 0xFFFFFF);
				}
			}
			bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
		if (colorFilter != null) {
			drawable.setColorFilter(colorFilter);
		}
		return new BuiltDrawable(drawable);
	}
}
