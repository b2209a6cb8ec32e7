/*
 * Shows one guide page: an image, a title and a formatted description. They are handed in through
 * setContent and bound to views in onCreateView. The content is kept only in instance fields, so
 * it must be set on the same instance the pager displays.
 */
package com.weldefen.tinnitus.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.tinnitus.R;

public class GuideFragment extends Fragment {

	private Drawable image;
	private String title;
	private SpannableStringBuilder description;

	private ImageView imageView;
	private TextView titleView;
	private TextView descriptionView;

	/**
	 * GuidePagerAdapter calls this right after construction. onCreateView reads these fields, so a
	 * call made after the view is built does not change what is shown.
	 */
	void setContent(Drawable image, String title, SpannableStringBuilder description) {
		this.image = image;
		this.description = description;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Create fragment view
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_and_you, container, false);

		//Set image
		imageView = (ImageView) rootView.findViewById(R.id.guide_image_view);
		imageView.setImageDrawable(image);
		// Draws this view in a software layer instead of a hardware layer.
		imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		//Set title
		titleView = (TextView) rootView.findViewById(R.id.guide_title);
		titleView.setText(title);

		//Set description
		descriptionView = (TextView) rootView.findViewById(R.id.guide_description);
		descriptionView.setText(description);

		// When the brand matches, two fonts are loaded from assets through
		// GuidePagerAdapter.context. That static field is set by the adapter's constructor, so
		// this branch relies on an adapter having been created first.
		if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(GuidePagerAdapter.context.getAssets(), "SohoPro-Medium.otf");
			titleView.setTypeface(tf);
			Typeface tf2 = Typeface.createFromAsset(GuidePagerAdapter.context.getAssets(), "SohoGothicPro-Regular.otf");
			descriptionView.setTypeface(tf2);
		}

		return rootView;
	}
}
