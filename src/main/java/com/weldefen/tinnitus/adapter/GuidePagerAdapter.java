/*
 * Supplies six guide pages to a ViewPager. The constructor stores the context in a static field
 * and builds every GuideFragment at once. Images come from DrawableFactory, titles and
 * descriptions come from string resources, and each description is passed through
 * MarkupTextFormatter. clearPages drops the built array, and the next getItem rebuilds all six
 * pages from scratch.
 */
package com.weldefen.tinnitus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.display.MarkupTextFormatter;

/**
 * ViewPager adapter class providing the guide pages
 */
public class GuidePagerAdapter extends FragmentStatePagerAdapter {

	//============================================================================================
	// Private Members
	//============================================================================================
	private final int pageCount = 6;
	/**
	 * buildPages pairs image i with title i and description i, so the order here must match the
	 * string arrays below.
	 */
	private final int[] guideImageIds = new int[] {
			R.raw.shape_guide01,
			R.raw.shape_guide02,
			R.raw.shape_guide03,
			R.raw.shape_guide04,
			R.raw.shape_guide05,
			R.raw.shape_guide06};
	/**
	 * Sized by pageCount, so the build loop, which runs to pages.length, makes exactly six
	 * fragments.
	 */
	private GuideFragment[] pages = new GuideFragment[pageCount];
	/**
	 * Static so GuideFragment can load its fonts from it. Each new adapter overwrites the value.
	 */
	static Context context;

	//============================================================================================
	// Public Interface Methods
	//============================================================================================
	/**
	 * Constructor.
	 *
	 * @param fm The fragment manager
	 * @param appContext The app context
	 */
	public GuidePagerAdapter(FragmentManager fm, Context appContext) {
		super(fm);
		// Must be assigned before buildPages, which reads it.
		context = appContext;
		buildPages();
	}

	private void buildPages() {
		// Passes every guide image id together with Constants.guideColor to the factory in a
		// single call.
		Drawable[] images = new DrawableFactory(context).getDrawables(guideImageIds, Constants.guideColor);

		String[] titles = {
				context.getResources().getString(R.string.introductionitem_1_title),
				context.getResources().getString(R.string.introductionitem_2_title),
				context.getResources().getString(R.string.introductionitem_3_title),
				context.getResources().getString(R.string.introductionitem_4_title),
				context.getResources().getString(R.string.introductionitem_5_title),
				context.getResources().getString(R.string.introductionitem_6_title)
		};

		// Only the sixth description depends on the brand. If brandName equals brandLink, ignoring
		// case, the _link string variant is used instead.
		String[] descriptions = {
				context.getResources().getString(R.string.introductionitem_1_description),
				context.getResources().getString(R.string.introductionitem_2_description),
				context.getResources().getString(R.string.introductionitem_3_description),
				context.getResources().getString(R.string.introductionitem_4_description),
				context.getResources().getString(R.string.introductionitem_5_description),
				(Constants.brandName.equalsIgnoreCase(Constants.brandLink)) ? context.getResources().getString(R.string.introductionitem_6_description_link) : context.getResources().getString(R.string.introductionitem_6_description)
		};

		MarkupTextFormatter markupTextFormatter;

		// The loop creates a new MarkupTextFormatter for each page.
		for (int i = 0; i < pages.length; i++) {
			markupTextFormatter = new MarkupTextFormatter();
			pages[i] = new GuideFragment();
			pages[i].setContent(images[i], titles[i], markupTextFormatter.parseMarkup(descriptions[i]));
		}
	}

	public void clearPages () {
		// getCount still reports six after this call. getItem sees null, allocates a new array and
		// calls buildPages again.
		pages = null;
	}

	//============================================================================================
	// Overridden methods
	//============================================================================================

	@Override
	public Fragment getItem(int position) {
		if (pages == null) {
			pages = new GuideFragment[pageCount];
			buildPages();
		}
		// The pager supplies positions 0 to 5. Any other value throws
		// ArrayIndexOutOfBoundsException.
		return pages[position];
	}


	@Override
	public int getCount() {
		return pageCount;
	}
}
