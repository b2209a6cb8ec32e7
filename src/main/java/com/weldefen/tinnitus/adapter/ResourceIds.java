/*
 * Groups raw resource ids into primary and secondary arrays of several lengths, then gives each
 * language field one of those arrays. The language fields are aliases, not copies. For example,
 * germanPrimaryIds and norwegianPrimaryIds both hold the same four-entry array object.
 */
package com.weldefen.tinnitus.adapter;

import com.weldefen.tinnitus.R;

/**
 * No field is final, so assigning a new array to one language field changes only that name.
 * Writing into an element of a shared array changes it for every alias.
 */
public class ResourceIds {

	/**
	 * Seven ids, n1 to n7 in order. The shorter arrays below repeat the same leading ids.
	 */
	public static int[] primaryIds =  {R.raw.setcolor_primary_n1, R.raw.setcolor_primary_n2,R.raw.setcolor_primary_n3,R.raw.setcolor_primary_n4,R.raw.setcolor_primary_n5,R.raw.setcolor_primary_n6,R.raw.setcolor_primary_n7};
	public static int[] secondaryIds =  {R.raw.setcolor_secondary_n1, R.raw.setcolor_secondary_n2,R.raw.setcolor_secondary_n3,R.raw.setcolor_secondary_n4,R.raw.setcolor_secondary_n5,R.raw.setcolor_secondary_n6,R.raw.setcolor_secondary_n7};

	public static int[] shortPrimaryIds =  {R.raw.setcolor_primary_n1, R.raw.setcolor_primary_n2,R.raw.setcolor_primary_n3,R.raw.setcolor_primary_n4};
	public static int[] shortSecondaryIds =  {R.raw.setcolor_secondary_n1, R.raw.setcolor_secondary_n2,R.raw.setcolor_secondary_n3,R.raw.setcolor_secondary_n4};

	/**
	 * A language's array set from another refers to the same array object, not a copy, so writing
	 * an element through one name changes it for all.
	 */
	public static int[] germanPrimaryIds = shortPrimaryIds;

	public static int[] mediumSecondaryIds = {R.raw.setcolor_secondary_n1, R.raw.setcolor_secondary_n2,R.raw.setcolor_secondary_n3,R.raw.setcolor_secondary_n4,R.raw.setcolor_secondary_n5,R.raw.setcolor_secondary_n6};
	public static int[] mediumPrimaryIds = {R.raw.setcolor_primary_n1, R.raw.setcolor_primary_n2,R.raw.setcolor_primary_n3,R.raw.setcolor_primary_n4, R.raw.setcolor_primary_n5,R.raw.setcolor_primary_n6};

	/**
	 * Refers to the same six-entry array object as mediumSecondaryIds and dutchSecondaryIds.
	 */
	public static int[] spanishSecondaryIds = mediumSecondaryIds;

	public static int[] singlePrimaryIds =  {R.raw.setcolor_primary_n1};
	public static int[] singleSecondaryIds =  {R.raw.setcolor_secondary_n1};

	/**
	 * The French, Italian, Korean and Polish fields all refer to the two one-entry arrays.
	 */
	public static int[] frenchPrimaryIds = singlePrimaryIds;

	public static int[] frenchSecondaryIds = singleSecondaryIds;

	public static int[] italianPrimaryIds = singlePrimaryIds;
	public static int[] italianSecondaryIds = singleSecondaryIds;

	public static int[] koreanPrimaryIds = singlePrimaryIds;
	public static int[] koreanSecondaryIds = singleSecondaryIds;

	/**
	 * Norwegian uses the four-entry arrays for both primary and secondary ids.
	 */
	public static int[] norwegianPrimaryIds = shortPrimaryIds;
	public static int[] norwegianSecondaryIds = shortSecondaryIds;

	/**
	 * Five primary ids, while dutchSecondaryIds is the six-entry medium secondary array.
	 */
	public static int[] fivePrimaryIds = {R.raw.setcolor_primary_n1, R.raw.setcolor_primary_n2,R.raw.setcolor_primary_n3,R.raw.setcolor_primary_n4, R.raw.setcolor_primary_n5};
	public static int[] dutchSecondaryIds = spanishSecondaryIds;

	public static int[] polishPrimaryIds = singlePrimaryIds;
	public static int[] polishSecondaryIds = singleSecondaryIds;

	public static int[] twoPrimaryIds = { R.raw.setcolor_primary_n1, R.raw.setcolor_primary_n2};
	public static int[] twoSecondaryIds = { R.raw.setcolor_secondary_n1, R.raw.setcolor_secondary_n2};
}
