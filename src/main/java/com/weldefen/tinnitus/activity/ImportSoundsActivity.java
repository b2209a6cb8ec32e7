/*
 * Lists imported sounds through an adapter that supports undoing removals, or shows a "no imports"
 * message in the list's place. onResume chooses between the two from the "showlist" preference,
 * which defaults to true, and when listing it starts ImportSoundsLoadTask and restores the bottom
 * margin. The info and list views are kept in static fields so the public static methods
 * showNoImportsInfo and showImportList can switch views without an instance. Each exit path
 * (header back, hardware back, close) commits pending removals before leaving, and the close area
 * also opens AddSoundActivity.
 */
package com.weldefen.tinnitus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.adapter.UndoSoundAdapter;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

public class ImportSoundsActivity extends BaseActivity {

	DrawableFactory imageLoader;
	SharedPreferences preferences;
	List importedSounds = new ArrayList();
	/**
	 * These static views are assigned in onCreate, so the static show methods depend on onCreate
	 * having run and refer to the views of the activity created most recently.
	 */
	static TextView infoText;
	static TextView infoActionText;
	static LinearLayout infoLayout;
	static ListView soundList;
	DatabaseHelper soundRepository = null;
	UndoSoundAdapter importAdapter;
	ImageView addIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_sounds);
		overridePendingTransition(R.anim.slide_left, 0);

		imageLoader = new DrawableFactory(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		//Initialize list adapter for imported sounds
		importAdapter = new UndoSoundAdapter(this, importedSounds);
		infoLayout = (LinearLayout)findViewById(R.id.info_layout);
		infoText = (TextView)findViewById(R.id.txt_info);
		infoActionText = (TextView)findViewById(R.id.txt_info_action);
		soundList = (ListView)findViewById(R.id.list_import_sound);

		if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(getAssets(),"SohoPro-Medium.otf");
			infoText.setTypeface(tf);

			Typeface tf2 = Typeface.createFromAsset(getAssets(),"SohoGothicPro-Regular.otf");
			infoActionText.setTypeface(tf2);
		}

		soundList.setAdapter(importAdapter);

		//set up custom action bar
		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//check if it needs to show the list or the no import info
		if(preferences.getBoolean("showlist", true)) {
			// The list is made visible before loading, so rows appear as soon as the task delivers
			// them.
			showImportList();
			//load the data
			new ImportSoundsLoadTask(this).execute();
			// Reads the same margin flag that EditSoundOrganiserActivity writes. When it is set,
			// the list gets a margin and status 201 is broadcast.
			if(preferences.getBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName,false)) {
				setListMargin(true);
				broadcastStatus(201);
			} else {
				setListMargin(false);
			}
		} else {
			showNoImportsInfo();
		}
	}

	//Custom action bar
	@SuppressWarnings("deprecation")
	void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.action_bar, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0.0F);

		Toolbar parent = (Toolbar)mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);  //remove padding

		TextView appTitle = (TextView)mCustomView.findViewById(R.id.txt_title);
		if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(getAssets(),"SohoPro-Bold.otf");
			appTitle.setTypeface(tf);
		}
		else {
			appTitle.setTypeface(null, Typeface.BOLD);
		}
		appTitle.setText(R.string.addsound_title);

		RelativeLayout backArea = (RelativeLayout)mCustomView.findViewById(R.id.area_icon_back);
		RelativeLayout closeArea = (RelativeLayout)mCustomView.findViewById(R.id.area_icon_close);	
		addIcon = (ImageView) findViewById(R.id.img_icon_add);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int accentColor = preferences.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
		// The add icon is recolored from the default company color to the accent color; a software
		// layer is then set on the view.
		addIcon.setImageDrawable(imageLoader.getRecoloredDrawable(R.raw.icon_add, Constants.defaultCompanyColor, accentColor));
		addIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		closeArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//Hide the undo bar and commit pending removals
				importAdapter.hideUndoBar();
				importAdapter.commitRemoval();
				
				Intent addSound = new Intent(ImportSoundsActivity.this, AddSoundActivity.class);
				startActivity(addSound);
				overridePendingTransition(0, R.anim.slide_out);

				FlurryAgent.logEvent("MenuReliefSoundsImport");
			}
		});
		
		ImageView backArrow = (ImageView)findViewById(R.id.img_back_arrow);
		// Tints the back arrow opaque black, using full alpha with zero red, green and blue.
		backArrow.setColorFilter(Color.argb(255, 0, 0, 0));
		
		//Handle back button 
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//Hide the undo bar and commit pending removals
				importAdapter.hideUndoBar();
				// Pending removals are committed and status 201 is broadcast before finishing, the
				// same as in the hardware back path.
				importAdapter.commitRemoval();
				broadcastStatus(201);

				returningFromOverlay = true;
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_right);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Commits pending removals but, unlike the header buttons, does not call hideUndoBar
		// first.
		importAdapter.commitRemoval();
		broadcastStatus(201);

		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}	


	// show the no imports message instead of the list
	public static void showNoImportsInfo () {
		// Hides the list and shows the info layout with the "no imports" label and its
		// description.
		soundList.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		infoText.setText(R.string.importedsounds_noimports_label);
		infoActionText.setText(R.string.importedsounds_noimports_description_android);
	}

	// show the list instead of the no imports message
	public static void showImportList () {
		// The reverse of showNoImportsInfo: the info layout is hidden and the list is shown.
		infoLayout.setVisibility(View.GONE);
		soundList.setVisibility(View.VISIBLE);
	}
	
	private void setListMargin(boolean setMargin) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) soundList.getLayoutParams(); 
		if(setMargin) {
			// A fixed 100 px bottom margin. Unlike the edit screen, this method neither uses the
			// footer dimension nor writes the margin preference.
			mlp.setMargins(0, 0, 0, 100);
		} else {
			mlp.setMargins(0, 0, 0, 0);
		}
		soundList.requestLayout();
	}
}
