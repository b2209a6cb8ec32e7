/*
 * Shows an important-advice disclaimer screen in one of two modes, chosen by a boolean intent
 * extra. In view-only mode the close icon stays and the accept button is removed; otherwise the
 * close icon is hidden and an accept button tinted with the stored company color is the only
 * on-screen way out. onCreate reads the extra and the company color from default shared
 * preferences before it builds the custom action bar and then the body. Accepting stores a true
 * disclaimer-accepted flag and closes with a slide-out animation, and status 200 or 201 is
 * broadcast on resume, back press and destroy.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.display.MarkupTextFormatter;

public class ImportantInformationActivity extends BaseActivity {
	TextView titleView;
	Button acceptButton;
	DrawableFactory iconFactory;
	ImageView closeIcon;
	/**
	 * True when the screen was opened only for reading; a missing extra means false, so the screen
	 * asks for acceptance.
	 */
	boolean viewOnly;
	SharedPreferences preferences;
	/**
	 * Company color read from preferences, falling back to Constants.defaultCompanyColor when none
	 * is stored.
	 */
	int companyColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconFactory = new DrawableFactory(this);
		setContentView(R.layout.activity_important_information);
		// Only the enter animation is overridden here; the exit side passes 0.
		overridePendingTransition(R.anim.slide_in, 0);
		Intent intent = getIntent();
		viewOnly = intent.getBooleanExtra(Constants.disclaimerKey, false);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Read before setupActionBar and setupBody, since both tint their icon or button with this
		// color.
		companyColor = preferences.getInt(
				PreferenceKey.COMPANY_COLOR.preferenceName,
				Constants.defaultCompanyColor);
		setupActionBar();
		setupBody();
	}

	@Override
	protected void onResume() {
		super.onResume();
		broadcastStatus(200);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out);
		broadcastStatus(201);
	}

	public void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = mInflater.inflate(
				R.layout.app_and_you_header, null);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0.0f);
		customActionBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		titleView = (TextView) customActionBarView
				.findViewById(R.id.txt_view_title);
		// Branded builds get the bundled bold font asset, while other builds fall back to the
		// system bold style.
		if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface titleFont = Typeface.createFromAsset(getAssets(),
					"SohoPro-Bold.otf");
			titleView.setTypeface(titleFont);
		} else {
			titleView.setTypeface(null, Typeface.BOLD);
		}
		titleView.setText(R.string.menuitem_importantadvice);
		RelativeLayout closeIconArea = (RelativeLayout) findViewById(R.id.area_icon_close);
		closeIcon = (ImageView) findViewById(R.id.img_icon_close);
		// Gives the recoloring call both the default company color and the stored one, so the icon
		// matches the current brand color.
		closeIcon.setImageDrawable(iconFactory.getRecoloredDrawable(R.raw.icon_close,
				Constants.defaultCompanyColor, companyColor));
		closeIconArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();

			}
		});
		// The close icon is made INVISIBLE rather than GONE, so it keeps its space in the header
		// while the user must accept.
		if (!viewOnly) {
			closeIcon.setVisibility(View.INVISIBLE);
		}
	}

	private void setupBody() {
		MarkupTextFormatter formatter = new MarkupTextFormatter();
		TextView label = (TextView) findViewById(R.id.txtImpotantInfo);
		label.setText(formatter.parseMarkup(getResources().getString(
				R.string.importantadvice_text)));
		acceptButton = (Button) findViewById(R.id.btnAccept);
		if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface bodyFont = Typeface.createFromAsset(getAssets(),
					"SohoGothicPro-Regular.otf");
			label.setTypeface(bodyFont);
			acceptButton.setTypeface(bodyFont);
		}
		// In view-only mode the button is GONE, so it takes no layout space and no listener is
		// attached.
		if (viewOnly) {
			acceptButton.setVisibility(View.GONE);
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.button_shape);
			if (drawable != null) {
				// SRC_ATOP paints the company color over the shape's opaque pixels, which keeps
				// the shape outline but changes its fill color.
				drawable.setColorFilter(new PorterDuffColorFilter(companyColor,
						PorterDuff.Mode.SRC_ATOP));
			}
			acceptButton.setBackgroundDrawable(drawable);
			acceptButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// apply() writes the flag asynchronously, so the screen can close at once
					// without waiting for the disk write.
					preferences
							.edit()
							.putBoolean(
									PreferenceKey.DISCLAIMER_ACCEPTED
											.preferenceName, true).apply();
					closeScreen();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastStatus(201);
	}

	final void closeScreen() {
		finish();
		// Called after finish() so that the slide-out animation replaces the default exit
		// transition, matching the back-press path.
		overridePendingTransition(0, R.anim.slide_out);
	}

}
