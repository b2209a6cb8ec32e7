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
 * resource and applies the colour filter and size set since the last fromResource.
 */
public class DrawableBuilder {

	private Resources resources;
	private int resId;
	private ColorFilter colorFilter;
	private int width;
	private int height;

	/**
	 * Starts a new build. The colour filter of the last build is dropped; the size is kept until
	 * resetSize.
	 */
	public DrawableBuilder fromResource(Resources resources, int resId) {
		this.resources = resources;
		this.resId = resId;
		this.colorFilter = null;
		return this;
	}

	public DrawableBuilder setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
		return this;
	}

	/**
	 * Only a positive width and height scale the image; any other pair leaves its own size.
	 */
	public DrawableBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public DrawableBuilder resetSize() {
		return setSize(0, 0);
	}

	public BuiltDrawable build() {
		Bitmap bitmap;
		try (InputStream in = resources.openRawResource(resId)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new Resources.NotFoundException("Cannot read raw resource " + resId);
		}
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
		if (colorFilter != null) {
			drawable.setColorFilter(colorFilter);
		}
		return new BuiltDrawable(drawable);
	}
}
