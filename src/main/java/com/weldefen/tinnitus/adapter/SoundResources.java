/*
 * Lists the raw resource ids of the clip variants for each sound family, plus the frames of an
 * equalizer icon. allSoundIds collects the ten family arrays in a fixed order, so allSoundIds[i]
 * holds the variants of sound i, and its length gives how many there are, from 6 to 25.
 * Constants.previewRawIds takes one member from each row in the same order. For example, index 0
 * there is wave_06, the sixth entry of waveIds.
 */
package com.weldefen.tinnitus.adapter;

import com.weldefen.tinnitus.R;

public class SoundResources {

	/**
	 * Thirteen ids. The trailing comma is legal in a Java array initializer and adds no element.
	 */
	public static final int[] waveIds = {
			R.raw.wave_01,
			R.raw.wave_02,
			R.raw.wave_03,
			R.raw.wave_04,
			R.raw.wave_05,
			R.raw.wave_06,
			R.raw.wave_07,
			R.raw.wave_08,
			R.raw.wave_09,
			R.raw.wave_10,
			R.raw.wave_11,
			R.raw.wave_12,
			R.raw.wave_13,
	};

	/**
	 * Fourteen ids. bird_01 is the bird entry of Constants.previewRawIds.
	 */
	public static final int[] birdIds = {
			R.raw.bird_01,
			R.raw.bird_02,
			R.raw.bird_03,
			R.raw.bird_04,
			R.raw.bird_05,
			R.raw.bird_06,
			R.raw.bird_07,
			R.raw.bird_08,
			R.raw.bird_09,
			R.raw.bird_10,
			R.raw.bird_11,
			R.raw.bird_12,
			R.raw.bird_13,
			R.raw.bird_14
	};

	/**
	 * Six ids, the smallest family.
	 */
	public static final int[] fireIds = {
			R.raw.fire_01,
			R.raw.fire_02,
			R.raw.fire_03,
			R.raw.fire_04,
			R.raw.fire_05,
			R.raw.fire_06
	};

	/**
	 * Nineteen ids.
	 */
	public static final int[] creekIds = {
			R.raw.creek_01,
			R.raw.creek_02,
			R.raw.creek_03,
			R.raw.creek_04,
			R.raw.creek_05,
			R.raw.creek_06,
			R.raw.creek_07,
			R.raw.creek_08,
			R.raw.creek_09,
			R.raw.creek_10,
			R.raw.creek_11,
			R.raw.creek_12,
			R.raw.creek_13,
			R.raw.creek_14,
			R.raw.creek_15,
			R.raw.creek_16,
			R.raw.creek_17,
			R.raw.creek_18,
			R.raw.creek_19
	};

	/**
	 * Eleven ids.
	 */
	public static final int[] forestIds = {
			R.raw.forest_01,
			R.raw.forest_02,
			R.raw.forest_03,
			R.raw.forest_04,
			R.raw.forest_05,
			R.raw.forest_06,
			R.raw.forest_07,
			R.raw.forest_08,
			R.raw.forest_09,
			R.raw.forest_10,
			R.raw.forest_11
	};

	/**
	 * Nine ids. rain_07, at index 6, is the rain entry of Constants.previewRawIds.
	 */
	public static final int[] rainIds = {
			R.raw.rain_01,
			R.raw.rain_02,
			R.raw.rain_03,
			R.raw.rain_04,
			R.raw.rain_05,
			R.raw.rain_06,
			R.raw.rain_07,
			R.raw.rain_08,
			R.raw.rain_09
	};

	/**
	 * Twenty-five ids, the largest family.
	 */
	public static final int[] windIds = {
			R.raw.wind_01,
			R.raw.wind_02,
			R.raw.wind_03,
			R.raw.wind_04,
			R.raw.wind_05,
			R.raw.wind_06,
			R.raw.wind_07,
			R.raw.wind_08,
			R.raw.wind_09,
			R.raw.wind_10,
			R.raw.wind_11,
			R.raw.wind_12,
			R.raw.wind_13,
			R.raw.wind_14,
			R.raw.wind_15,
			R.raw.wind_16,
			R.raw.wind_17,
			R.raw.wind_18,
			R.raw.wind_19,
			R.raw.wind_20,
			R.raw.wind_21,
			R.raw.wind_22,
			R.raw.wind_23,
			R.raw.wind_24,
			R.raw.wind_25
	};

	/**
	 * Nine ids despite the trailing comma. pinknoise_09 is the last entry and also the pink-noise
	 * preview.
	 */
	public static final int[] pinkNoiseIds = {
			R.raw.pinknoise_01,
			R.raw.pinknoise_02,
			R.raw.pinknoise_03,
			R.raw.pinknoise_04,
			R.raw.pinknoise_05,
			R.raw.pinknoise_06,
			R.raw.pinknoise_07,
			R.raw.pinknoise_08,
			R.raw.pinknoise_09,
	};

	/**
	 * Twelve ids. whitenoise_12, the last entry, is the white-noise preview.
	 */
	public static final int[] whiteNoiseIds = {
			R.raw.whitenoise_01,
			R.raw.whitenoise_02,
			R.raw.whitenoise_03,
			R.raw.whitenoise_04,
			R.raw.whitenoise_05,
			R.raw.whitenoise_06,
			R.raw.whitenoise_07,
			R.raw.whitenoise_08,
			R.raw.whitenoise_09,
			R.raw.whitenoise_10,
			R.raw.whitenoise_11,
			R.raw.whitenoise_12
	};

	/**
	 * Twelve ids. This is the tenth row of allSoundIds, and Constants.soundRawIds has no tenth
	 * entry.
	 */
	public static final int[] nodeIds = {
			R.raw.node_01,
			R.raw.node_02,
			R.raw.node_03,
			R.raw.node_04,
			R.raw.node_05,
			R.raw.node_06,
			R.raw.node_07,
			R.raw.node_08,
			R.raw.node_09,
			R.raw.node_10,
			R.raw.node_11,
			R.raw.node_12
	};

	/**
	 * Fifty-one frame ids, 1 to 51 in order. The blank line after frame 25 changes nothing. This
	 * array is not part of allSoundIds.
	 */
	public static final int[] equalizerIds = {
			R.raw.icon_equalizer_1,
			R.raw.icon_equalizer_2,
			R.raw.icon_equalizer_3,
			R.raw.icon_equalizer_4,
			R.raw.icon_equalizer_5,
			R.raw.icon_equalizer_6,
			R.raw.icon_equalizer_7,
			R.raw.icon_equalizer_8,
			R.raw.icon_equalizer_9,
			R.raw.icon_equalizer_10,
			R.raw.icon_equalizer_11,
			R.raw.icon_equalizer_12,
			R.raw.icon_equalizer_13,
			R.raw.icon_equalizer_14,
			R.raw.icon_equalizer_15,
			R.raw.icon_equalizer_16,
			R.raw.icon_equalizer_17,
			R.raw.icon_equalizer_18,
			R.raw.icon_equalizer_19,
			R.raw.icon_equalizer_20,
			R.raw.icon_equalizer_21,
			R.raw.icon_equalizer_22,
			R.raw.icon_equalizer_23,
			R.raw.icon_equalizer_24,
			R.raw.icon_equalizer_25,

			R.raw.icon_equalizer_26,
			R.raw.icon_equalizer_27,
			R.raw.icon_equalizer_28,
			R.raw.icon_equalizer_29,
			R.raw.icon_equalizer_30,
			R.raw.icon_equalizer_31,
			R.raw.icon_equalizer_32,
			R.raw.icon_equalizer_33,
			R.raw.icon_equalizer_34,
			R.raw.icon_equalizer_35,
			R.raw.icon_equalizer_36,
			R.raw.icon_equalizer_37,
			R.raw.icon_equalizer_38,
			R.raw.icon_equalizer_39,
			R.raw.icon_equalizer_40,
			R.raw.icon_equalizer_41,
			R.raw.icon_equalizer_42,
			R.raw.icon_equalizer_43,
			R.raw.icon_equalizer_44,
			R.raw.icon_equalizer_45,
			R.raw.icon_equalizer_46,
			R.raw.icon_equalizer_47,
			R.raw.icon_equalizer_48,
			R.raw.icon_equalizer_49,
			R.raw.icon_equalizer_50,
			R.raw.icon_equalizer_51
	};

	/**
	 * Each row is the same array object as the field above it, not a copy. final fixes only the
	 * outer reference, so elements can still be written.
	 */
	public static final int[][] allSoundIds = {
			waveIds,
			birdIds,
			fireIds,
			creekIds,
			forestIds,
			rainIds,
			windIds,
			pinkNoiseIds,
			whiteNoiseIds,
			nodeIds
	};
}
