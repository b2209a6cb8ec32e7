/*
 * Holds app-wide static values shared across classes. These are the brand fields and flurryKey,
 * which TinnitusApplication overwrites at startup, fixed ARGB colors, and arrays of string, raw
 * and drawable resource ids indexed by sound position.
 */
package com.weldefen.tinnitus.adapter;

import android.os.Build;

import com.weldefen.tinnitus.R;

public class Constants {

	/**
	 * Assigned in TinnitusApplication.onCreate and false until then.
	 */
	public static boolean debugBuild;
	public static String flurryKey;

	public static final int[] categoryNames = {
			R.string.category_soothing,
			R.string.category_background,
			R.string.category_interesting,
			R.string.category_fallingasleep,
			R.string.category_wakingup,
			R.string.category_reading,
			R.string.category_working,
			R.string.category_relaxing,
			R.string.category_planning,
			R.string.category_driving
	};

	public static final int[] soundNames = {
			R.string.sound_beach,
			R.string.sound_birds,
			R.string.sound_campfire,
			R.string.sound_creek,
			R.string.sound_forest,
			R.string.sound_rain,
			R.string.sound_wind,
			R.string.sound_pinksound,
			R.string.sound_whitesound
	};

	/**
	 * Default value until loadProperties replaces it. GuideFragment and SoundListAdapter compare
	 * it with brandKey, ignoring case, to decide whether to load asset fonts. GuidePagerAdapter
	 * compares it with brandLink.
	 */
	public static String brandName = "Acme";
	public static String brandLink = "Link";
	public static String brandKey = "Acme";

	/**
	 * ARGB ints with the alpha byte first, so 0xFF means fully opaque. defaultCompanyColor is the
	 * fallback for the stored company color and the source color passed when SoundListAdapter
	 * recolors its icon.
	 */
	public static int defaultCompanyColor = 0xFFC6168D;
	public static int guideColor = 0xFF7F7F7F;
	public static int hintColor = 0xFFBDBDBD;

	public static String disclaimerKey = "DISCLAIMER_ACCEPTED";

	public static int equalizerFrameDuration = 100;

	public static final int[] soundRawIds = {
			R.raw.beach_sound,
			R.raw.birds_sound,
			R.raw.fire_sound,
			R.raw.creek_sound,
			R.raw.forest_sound,
			R.raw.rain_sound,
			R.raw.wind_sound,
			R.raw.pink_noise_sound,
			R.raw.white_noise_sound
	};

	/**
	 * Ten entries, the same length as notificationIcons and SoundResources.allSoundIds.
	 */
	public static final int[] previewRawIds = {
			R.raw.wave_06,
			R.raw.bird_01,
			R.raw.fire_01,
			R.raw.creek_01,
			R.raw.forest_01,
			R.raw.rain_07,
			R.raw.wind_01,
			R.raw.pinknoise_09,
			R.raw.whitenoise_12,
			R.raw.node_01
	};

	public static final int[] notificationIcons = {
			R.drawable.icon_notification_wave,
			R.drawable.icon_notification_bird,
			R.drawable.icon_notification_fire,
			R.drawable.icon_notification_beach,
			R.drawable.icon_notification_forest,
			R.drawable.icon_notification_rain,
			R.drawable.icon_notification_wind,
			R.drawable.icon_notification_pinknoise,
			R.drawable.icon_notification_whitenoise,
			R.drawable.icon_notification_node
	};

	public static String debugFlurryKey = "YOUR_DEBUG_FLURRY_KEY";

	/**
	 * Evaluated once when the class loads, and true only on API level 13.
	 */
	public static final boolean isHoneycombMr2 = Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2;
}
