/*
 * Builds Drawables from resources through DrawableBuilder, plain, tinted with the company color,
 * tinted with a given color, or with one color swapped for another. The company color comes from
 * the default SharedPreferences once, in the constructor, so later preference changes only reach
 * new factories. Most methods reuse one shared builder, while getColoredDrawable makes its own.
 * getDrawable, getTintedDrawable, getRecoloredDrawable and getAnimationDrawable need the shared
 * builder, so they belong before release().
 */
package com.weldefen.tinnitus.display;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.drawable.builder.BuiltDrawable;
import com.drawable.builder.DrawableBuilder;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;

public class DrawableFactory
{
	Resources resources;
	int companyColor;
	DrawableBuilder builder;
	
	public DrawableFactory(Context context)
	{
		resources = context.getResources();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to Constants.defaultCompanyColor when no company color has been stored.
		companyColor = preferences.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
		builder = new DrawableBuilder();
	}
	
	public Drawable getDrawable(int resId)
	{
		BuiltDrawable builtDrawable = builder.fromResource(resources, resId).build();
		return builtDrawable.getDrawable();
	}
	
	public Drawable getTintedDrawable(int resId)
	{
		// SRC_ATOP paints the color only where the art has pixels, keeping each pixel's alpha, so
		// the shape stays and only its color changes.
		BuiltDrawable builtDrawable = builder.fromResource(resources, resId).setColorFilter(new PorterDuffColorFilter(companyColor, PorterDuff.Mode.SRC_ATOP)).build();
		return builtDrawable.getDrawable();
	}
	
	public Drawable getColoredDrawable(int resId, int colorValue)
	{
        // A new builder per call leaves the shared builder's state untouched.
        BuiltDrawable builtDrawable = new DrawableBuilder().fromResource(resources, resId)
                .setColorFilter(new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP)).build();
        return builtDrawable.getDrawable();
	}
	
	public Drawable[] getDrawables(int[] resIds, int colorValue)
	{
		// A null array gives null, and an empty array gives an empty result.
		Drawable[] drawables = null;
		
		if (resIds != null)
		{
			int len = resIds.length;
			drawables = new Drawable[len];
			for (int i = 0; i < len; i++)
			{
				drawables[i] = getColoredDrawable(resIds[i], colorValue);
			}
		}
		return drawables;
	}
	
	public AnimationDrawable getAnimationDrawable(int[] resIds, int duration)
	{
	    AnimationDrawable animation = null;
	    
	    if (resIds != null)
        {
	        animation = new AnimationDrawable();
	        
	        // Every frame is tinted with the company color, and each frame gets the same duration;
	        // null input gives a null animation.
	        for (int resId : resIds)
	        {

	            animation.addFrame(getTintedDrawable(resId), duration);
	        }
        }
    
	    return animation;
	}
	
	public Drawable getRecoloredDrawable(int resId, int fromColor, int toColor)
	{
		// The art's pixels drawn in fromColor take toColor, each keeping its own alpha. The next
		// fromResource clears the replacement, so it applies to this build only.
		BuiltDrawable builtDrawable = builder.fromResource(resources, resId).replaceColor(fromColor, toColor).build();
		return builtDrawable.getDrawable();
	}
	
	public void release()
	{
		builder = null;
	}
}
