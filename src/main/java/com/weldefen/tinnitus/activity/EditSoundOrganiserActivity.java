/*
 * Shows the sounds of one category and lets the user preview them and choose which sounds the
 * category holds. onCreate picks one of two starts from the "CountNonZero" extra: false gives
 * editing mode with an empty list that EditSoundOrganiserLoadTask fills, and true gives view mode
 * with the category's sounds loaded at once and all marked checked. The done button switches
 * between the two modes and either saves or opens SoundDetailsActivity. List taps and
 * "SoundPlayEvent" local broadcasts both end in setPlaying, which updates the adapter's highlight,
 * while activeSoundIndex is kept in shared preferences. The player service is bound in onCreate,
 * unbound in onStop, and the remaining helpers are dropped in onDestroy.
 */
package com.weldefen.tinnitus.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.adapter.EditSoundListAdapter;
import com.weldefen.tinnitus.adapter.SoundResources;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.service.SoundPlayerBinder;
import com.weldefen.tinnitus.service.SoundPlayerService;

import java.util.ArrayList;
import java.util.List;

public class EditSoundOrganiserActivity extends BaseActivity {

	DatabaseHelper soundRepository = null;
	RelativeLayout backArea;
	TextView doneButton;
	int categoryId;
	String categoryTitle;
	AnimationDrawable animation = null;
	ListView soundList = null;
	/**
	 * Holds the id of the active sound, not a list position, and -1 when none is active. Because
	 * it is read back from preferences on create, refreshPlayback can restore the highlight of a
	 * sound started earlier.
	 */
	int activeSoundIndex = -1;
	int accentColor = Constants.defaultCompanyColor;
	SoundPlayerService soundPlayer;
	Intent playerIntent;
	/**
	 * The adapter is built on this same list reference, and saveSelectedSounds refills it in place
	 * rather than replacing it.
	 */
	List soundItems = new ArrayList();
	EditSoundListAdapter soundAdapter;
	DrawableFactory imageLoader;
	SharedPreferences preferences;
	/**
	 * Set only by the service connection callbacks and by onStop, and used as a guard before
	 * unbinding or asking the player for its state.
	 */
	boolean serviceBound = false;
	boolean countNonZero; //check whether 1+ sound was previously checked

	int editMode = 0; //0=editing (button shows Save), 1=not editing (button shows Edit)
	/**
	 * Time of the last accepted done-button tap on the elapsedRealtime clock, used for a 750 ms
	 * debounce.
	 */
	long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relief_sounds);

		soundList = (ListView)findViewById(R.id.list_relief_sound);
		soundRepository = DatabaseHelper.getInstance(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		activeSoundIndex = preferences.getInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, -1);
		// When the flag is false, editMode stays 0, so the screen opens ready for editing.
		countNonZero = this.getIntent().getBooleanExtra("CountNonZero", false);

		accentColor = preferences.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
		imageLoader = new DrawableFactory(getApplicationContext());
		playerIntent = new Intent(getApplicationContext(), SoundPlayerService.class);
		categoryTitle = getIntent().getStringExtra("CategoryTitle");

		//No sound checked yet: start with an empty list and load it in the background
		if(!countNonZero){
			soundAdapter = null;
			soundAdapter = new EditSoundListAdapter(this, soundItems, null, imageLoader, accentColor);
			soundList.setAdapter(soundAdapter);
			// The list starts empty because soundItems is still the empty ArrayList; the task is
			// handed this activity to fill it.
			new EditSoundOrganiserLoadTask(this).execute();
		}
		else {
			//load the sounds of this category
			soundAdapter = null;
			soundItems = soundRepository.getSoundsInCategory(getIntent().getIntExtra("CategoryId", 0));
			// The checked ids come from the same category query as the list, so every sound shown
			// here starts checked. A missing "CategoryId" extra falls back to category 0.
			soundAdapter = new EditSoundListAdapter(this, soundItems, loadSoundIds(getIntent().getIntExtra("CategoryId", 0)), imageLoader, accentColor);
			soundList.setAdapter(soundAdapter);
			editMode = 1;
		}

		//bind to sound player service
		bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		//Handle sound list item clicks
		soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// activeSoundIndex stores the clicked sound's id, not its list position. Clicking
				// the sound that is already active stops it and resets the index to -1. A tap
				// before the player service has connected is ignored.
				if (soundPlayer == null) return;
				// Trace: if no sound is active, a tap on the sound with id 5 plays it, a later tap
				// on id 7 switches to 7, and tapping 7 again stops it and sets -1.
				int soundId = ((Sound) soundItems.get(position)).getSoundId();
				// play the clicked sound
				if (activeSoundIndex==-1) {
					activeSoundIndex = soundId;
					playSound(position);
				}
				else if (activeSoundIndex != soundId) {
					activeSoundIndex = soundId;
					playSound(position);
				} else {
					activeSoundIndex = -1;
					setPlaying(false);
					stopSound();
				}
			}
		});

		// Registered here and unregistered in releaseResources, so each receiver registration
		// lasts for the activity's lifetime.
		registerSoundReceiver();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(0, R.anim.slide_out_to_right);
		// Any pause finishes the activity, so this screen does not stay in the back stack once it
		// is left; onStop then unbinds the service.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag was written by setListMargin, so the footer margin is restored to match the
		// last playback state.
		if(preferences.getBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName,false)) {
			setListMargin(true);
		} else {
			setListMargin(false);
		}
		setupActionBar();

		// backArea is assigned inside setupActionBar, so this listener can only be attached after
		// that call.
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets the flag inherited from BaseActivity before finishing with the slide-out
				// animation.
				returningFromOverlay = true;
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_right);
			}
		});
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

		// For the brand that matches the brand key, the title uses the bundled font; otherwise it
		// falls back to bold system type.
		if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(getAssets(),"SohoPro-Bold.otf");
			appTitle.setTypeface(tf);
		}
		else {
			appTitle.setTypeface(null, Typeface.BOLD);
		}
		appTitle.setText(categoryTitle);

		backArea = (RelativeLayout)mCustomView.findViewById(R.id.area_icon_back);
		doneButton = (TextView)mCustomView.findViewById(R.id.btn_done);
		doneButton.setVisibility(View.VISIBLE);
		// The label follows the editMode chosen in onCreate: Save in editing mode and Edit in view
		// mode.
		updateDoneButtonLabel();

		if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface tf = Typeface.createFromAsset(getAssets(), "SohoGothicPro-Regular.otf");
			doneButton.setTypeface(tf);
		}

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//safety net to stop multiple clicks
				if(SystemClock.elapsedRealtime() - lastClickTime < 750){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				final int catId = getIntent().getIntExtra("CategoryId", 0);
				categoryId = catId;

				// In view mode the tap enters editing: the load task runs and the SHOW_CHECK_BOX
				// preference turns on so checkboxes are shown.
				if (editMode == 1) {
					new EditSoundOrganiserLoadTask(EditSoundOrganiserActivity.this).execute();

					//enable editing mode
					preferences.edit().putBoolean(PreferenceKey.SHOW_CHECK_BOX.preferenceName, true).apply();
					editMode=0;
					updateDoneButtonLabel();
					FlurryAgent.logEvent("MenuSoundPlanCategoryEdit");

				} else {
					editMode = 1;
					// The tap leaves editing. When the adapter's checkedStates map has no entries,
					// the category is stored with a null list and the details screen opens.
					// Otherwise the label is updated and the refresh task runs.
					if (soundAdapter.checkedStates.size()==0) {
						//Save a null list of selected sounds to DB
						if (soundRepository != null) {
							soundRepository.setSoundsForCategory(null, catId);
						}

						//Start edit sound activity
						Intent i = new Intent(getApplicationContext(),
								SoundDetailsActivity.class);
						i.putExtra("CategoryId", catId);
						i.putExtra("CategoryTitle", categoryTitle);
						startActivity(i);
					} else {
						updateDoneButtonLabel();
						new EditSoundOrganiserRefreshTask(EditSoundOrganiserActivity.this).execute();
					}
				}
			}
		});
	}

	void updateDoneButtonLabel() {
		if (editMode == 0) {
			doneButton.setText(getString(R.string.situation_contextmenu_save));
		} else {
			doneButton.setText(getString(R.string.button_edit));
		}
	}


	//Save the checked sounds of a category
	void saveSelectedSounds(int categoryId) {

		//Save checked sounds to DB
		preferences.edit().putBoolean(PreferenceKey.SHOW_CHECK_BOX.preferenceName, false).apply();
		List<Integer> selectedSounds = new ArrayList<Integer>();
		selectedSounds.clear();
		// The map is walked by index: keyAt gives the sound id and valueAt gives its checked flag.
		for (int i = 0; i < soundAdapter.checkedStates.size(); i++) {
			if (soundAdapter.checkedStates.valueAt(i)) {
				selectedSounds.add(soundAdapter.checkedStates.keyAt(i));
			}
		}
		if (soundRepository != null) {
			soundRepository.setSoundsForCategory(selectedSounds, categoryId);
		}

		//Load the sound list again
		soundItems.clear();
		List<Sound> sounds = soundRepository.getSoundsInCategory(categoryId);
		soundItems.addAll(sounds);
	}

	//retrieve sound Ids for a category
	List<Integer> loadSoundIds (int categoryId) {
		// Turns the category's sounds into their ids; an empty category gives an empty list.
		List<Sound> soundCheckedItems = soundRepository.getSoundsInCategory(categoryId);
		List<Integer> checkedIds = new ArrayList<Integer>();
		for (Sound mSound : soundCheckedItems) {
			checkedIds.add(Integer.valueOf(mSound.getSoundId()));
		}
		return checkedIds;
	}

	void registerSoundReceiver() {
		LocalBroadcastManager.getInstance(EditSoundOrganiserActivity.this).registerReceiver(
				soundReceiver, new IntentFilter("SoundPlayEvent"));
	}


	/**
	 * Persists the current id (or -1) so that onCreate and refreshPlayback see it when the screen
	 * is opened again.
	 */
	void saveActiveSound() {
		preferences.edit().putInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, activeSoundIndex).apply();
	}

	int getSoundImageId (int activeSoundIndex) {
		int imageId = 0;
		// The index is 1-based: index n reads entry n-1, and larger values are clamped to the last
		// entry. For example, with 10 entries, index 4 reads entry 3 and index 12 reads entry 9.
		if (activeSoundIndex <= Constants.previewRawIds.length-1) {
			imageId = Constants.previewRawIds[activeSoundIndex - 1];
		} else {
			imageId = Constants.previewRawIds[Constants.previewRawIds.length-1];
		}
		return imageId;
	}

	/**
	 * Same 1-based mapping and clamping as getSoundImageId, applied to notificationIcons.
	 */
	int getSoundIconId (int activeSoundIndex) {
		int iconId = 0;
		if (activeSoundIndex <= Constants.notificationIcons.length - 1) {
			iconId = Constants.notificationIcons[activeSoundIndex - 1];
		} else {
			iconId = Constants.notificationIcons[Constants.notificationIcons.length-1];
		}
		return iconId;
	}

	void playSound(int position) {
		// The id is saved before playback starts. The row is marked playing right away only if the
		// service already reports playing; otherwise a status broadcast can set it later.
		saveActiveSound();
		// play the clicked sound
		soundPlayer.playSound(
				((Sound) soundItems.get(position)).getSoundUri(),
				getSoundFrameIds(activeSoundIndex), // frames
				((Sound) soundItems.get(position)).getSoundTitle(), // sound
				// title
				getSoundImageId(activeSoundIndex), // still image
				getSoundIconId(activeSoundIndex)); // notification icon
		if(serviceBound && soundPlayer.isPlaying()) {
			setPlaying(true);
		}
	}

	void stopSound() {
		// Clears the playing state only once the service confirms it has stopped.
		saveActiveSound();
		soundPlayer.stop();
		if(serviceBound && !soundPlayer.isPlaying()) {
			setPlaying(false);
		}
	}

	int [] getSoundFrameIds (int activeSoundIndex) {

		int [] frameIds;
		// Uses the same 1-based mapping and clamping as getSoundImageId, returning the frame id
		// array for the player's animation.
		if(activeSoundIndex <= SoundResources.allSoundIds.length-1) {
			frameIds = SoundResources.allSoundIds[activeSoundIndex - 1];
		} else {
			frameIds = SoundResources.allSoundIds[SoundResources.allSoundIds.length-1];
		}

		return frameIds;
	}

	private BroadcastReceiver soundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing status counts as 102. Code 100 marks the row as playing, 101 clears the
			// playing mark but keeps the active id, and 102 also resets the active id to -1. Any
			// other code is ignored.
			int statusCode = intent.getIntExtra("STATUS_CODE", 102);
			switch (statusCode) {
				case 100:
					setPlaying(true);
					break;
				case 101:
					setPlaying(false);
					break;
				case 102:
					activeSoundIndex = -1;
					setPlaying(false);
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unbinds only while bound, so a second onStop, or one that runs before the connection is
		// made, does not unbind twice.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		doneButton.setVisibility(View.GONE);
	}

	//The background service to play sounds
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			SoundPlayerBinder soundBinder = (SoundPlayerBinder) binder;
			// The service is also started, not only bound, so by standard Android service rules it
			// keeps running after this activity unbinds.
			startService(new Intent(getApplicationContext(), SoundPlayerService.class));
			soundPlayer = soundBinder.getService();
			serviceBound = true;

			// Syncs the highlight and footer margin with whatever the service is already playing
			// when the connection is made.
			refreshPlayback();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	public void refreshPlayback () {
		// A sound counts as active only if an id is set and the service is bound and non-null; in
		// every other case the highlight and the footer margin are cleared.
		if( activeSoundIndex!=-1 && serviceBound && soundPlayer != null) {
			setPlaying(soundPlayer.isPlaying());
			setListMargin(true);
		}  else {
			setPlaying(false);
			setListMargin(false);
		}
	}

	void setPlaying (boolean playing) {
		// setSelectedSoundId receives activeSoundIndex, which holds a sound id, or -1 when no
		// sound is active.
		soundAdapter.setSelectedSoundId(activeSoundIndex, playing);
		soundAdapter.notifyDataSetChanged();
	}

	void releaseResources()
	{
		LocalBroadcastManager.getInstance(EditSoundOrganiserActivity.this).unregisterReceiver(soundReceiver);

		//helpers
		soundRepository = null;
		soundItems.clear();
		soundItems = null;
		soundAdapter.clear();
		soundAdapter = null;
		imageLoader.release();
		imageLoader = null;

		soundList = null;
		// The animation is stopped only if it exists and is running.
		if(animation!=null && animation.isRunning()) {
			animation.stop();
			animation = null;
		}
		soundPlayer = null;

	}

	// to ensure if sound has been played and list has to move up by X px in
	// order to accommodate sound overlay
	private void setListMargin(boolean setMargin) {
		// This cast requires the list's parent layout to supply margin layout params.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) soundList.getLayoutParams();

		// The flag is persisted on every call, and onResume reads it to restore the same bottom
		// margin.
		preferences.edit().putBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, setMargin).apply();
		if (setMargin) {
			// The bottom margin equals the footer height, so the playback overlay does not cover
			// the last rows.
			mlp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.screen_footer_height));
		} else {
			mlp.setMargins(0, 0, 0, 0);
		}
		soundList.requestLayout();
	}
}
