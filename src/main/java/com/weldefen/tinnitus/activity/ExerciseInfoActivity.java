/*
 * Shows a full-screen page whose title and description are string resources named by the "TitleId"
 * and "DescriptionId" extras. onCreate reads both ids, builds the custom header with a close icon
 * in the accent color, and then renders the description through MarkupTextFormatter. The status is
 * broadcast as 200 on every resume and as 201 on destroy, using BaseActivity's broadcastStatus.
 * The close area and the back button both leave through closeScreen.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.display.MarkupTextFormatter;

public class ExerciseInfoActivity extends BaseActivity  {

	TextView titleView;
	ImageView closeIcon;
	/**
	 * Resource ids that must be set before setupActionBar and showDescription run, because both
	 * look up strings with them.
	 */
	int titleId;
	int descriptionId;
	DrawableFactory imageLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_info);

		Bundle bundle = getIntent().getExtras();
		titleId = bundle.getInt("TitleId");
		descriptionId = bundle.getInt("DescriptionId");

		// Slides in on entry; closeScreen uses the matching slide-out.
		overridePendingTransition(R.anim.slide_in, 0);
		imageLoader = new DrawableFactory(this);
		setupActionBar();
		showDescription();
	}

	@Override
	protected void onResume() {
		super.onResume();
		broadcastStatus(200);
	}

	//Custom action bar
	@SuppressWarnings("deprecation")
	public void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.app_and_you_header, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0.0F);

		RelativeLayout closeArea = (RelativeLayout)findViewById(R.id.area_icon_close);

		mCustomView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		titleView = (TextView)mCustomView.findViewById(R.id.txt_view_title);
		if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(getAssets(),"SohoPro-Bold.otf");
			titleView.setTypeface(tf);
		}
		else {
			titleView.setTypeface(null, Typeface.BOLD);
		}

		// The title text comes from the resource id passed in the intent, not from a fixed string.
		titleView.setText(getResources().getString(titleId));

		closeIcon = (ImageView)findViewById(R.id.img_icon_close);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		int accentColor = preferences.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);

		// The icon is recolored from the default company color to the accent color stored in
		// preferences, which is the default when none is stored.
		closeIcon.setImageDrawable(imageLoader.getRecoloredDrawable(R.raw.icon_close, Constants.defaultCompanyColor, accentColor));

		closeArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeScreen();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the default back handling, the screen closes through the same path as the close
		// button, so the slide-out animation is applied.
		closeScreen();
	}

	private void showDescription()
	{
		MarkupTextFormatter formatter = new MarkupTextFormatter();
		TextView descriptionView = (TextView)this.findViewById(R.id.txt_full_screen);
		if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(getAssets(),"SohoGothicPro-Regular.otf");
			descriptionView.setTypeface(tf);
		}
		// The raw resource text goes through the markup parser before display, so any formatting
		// markup in the string is rendered rather than shown as plain text.
		descriptionView.setText(formatter.parseMarkup(getResources().getString(descriptionId)));

	}

	final void closeScreen()
	{
		finish();
		// The exit animation is set right after finish so that it applies to this activity's
		// closing transition.
		overridePendingTransition(0, R.anim.slide_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on destroy rather than on pause, so 201 arrives only when the screen is really
		// gone.
		broadcastStatus(201);
	}

}
