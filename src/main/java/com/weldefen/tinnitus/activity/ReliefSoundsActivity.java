package com.weldefen.tinnitus.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.adapter.SoundResources;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;
import com.weldefen.tinnitus.service.SoundPlayerBinder;
import com.weldefen.tinnitus.service.SoundPlayerService;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the relief sounds and plays or stops one on tap through SoundPlayerService. The row
 * highlight follows the status broadcasts the service sends.
 */
public class ReliefSoundsActivity extends BaseActivity {
	DatabaseHelper soundLibrary = null;
	private ReliefSoundsAdapter soundAdapter;
	AnimationDrawable animation = null;
	ListView listView = null;
	int activeSoundIndex = -1;
	int companyColor;
	List sounds = new ArrayList();
	DrawableFactory listIconLoader;
	DrawableFactory actionIconLoader;
	ImageView addIcon;
	Intent serviceIntent;
	SoundPlayerService soundPlayer;
	boolean bound = false;
	
	/*
	 * Keeps a reference to the playback service while this activity is bound to it
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			SoundPlayerBinder binder = (SoundPlayerBinder) service;
			// The service is started as well as bound, so it keeps running when onStop unbinds it.
			startService(new Intent(getApplicationContext(), SoundPlayerService.class));
			soundPlayer = binder.getService();
			bound = true;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			bound = false;
		}
	};

	/* 
	 * Receiver for the event that a sound is playing, paused or has stopped playing
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a status counts as 102. 100 marks the active sound as playing.
			// 101 keeps the selection but not playing. 102 also clears the selection. Any other
			// code is ignored.
			int statusCode = intent.getIntExtra("STATUS_CODE", 102);
			switch (statusCode) {
			case 100:
				updateSoundAdapter(true);
				break;
			case 101: 
				updateSoundAdapter(false);
				break;
			case 102: 
				activeSoundIndex = -1;
				updateSoundAdapter(false);
				break;
			}
		}
	};

	/**
	 * Initially setup the activity, view and listeners
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_relief_sounds);
		listIconLoader = new DrawableFactory(this);
		actionIconLoader = new DrawableFactory(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		companyColor = prefs.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
		// activeSoundIndex holds a sound id, not a list position, and -1 means none. It is
		// restored from the value saveActiveSound last wrote.
		activeSoundIndex = prefs.getInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, -1);
		listView = (ListView) findViewById(R.id.list_relief_sound);
		soundAdapter = new ReliefSoundsAdapter(this, sounds, listIconLoader, companyColor);
		listView.setAdapter(soundAdapter);

		companyColor = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getInt(
				PreferenceKey.COMPANY_COLOR.preferenceName,
				Constants.defaultCompanyColor);

		bindPlayerService();
		overridePendingTransition(R.anim.slide_left, 0);
		serviceIntent = new Intent(getApplicationContext(), SoundPlayerService.class);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Tapping the active sound stops it. Tapping any other sound switches to it.
				// activeSoundIndex must be set before playSound reads it. A tap before the player
				// service has connected is ignored.
				if (soundPlayer == null) return;
				int soundIdAtPosition = ((Sound) sounds.get(position)).getSoundId();
				if (activeSoundIndex == -1) {
					activeSoundIndex = soundIdAtPosition;
					playSound(position);
				} else if (activeSoundIndex != soundIdAtPosition) {
					activeSoundIndex = soundIdAtPosition;
					playSound(position);
				} else {
					activeSoundIndex = -1;
					stopSound();
				}
			}
		});
		setupActionBar();
		registerSoundReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop unbinds, so this binds again on return.
		if (!bound) bindPlayerService();
		// The list is reloaded on every resume, so changes made on the import screen show up here.
		new ReliefSoundsLoadTask(this).execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}
	
	void bindPlayerService() {
		Intent intent = new Intent(this, SoundPlayerService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Sets the custom Action Bar for this activity
	 */
	private void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = mInflater.inflate(R.layout.action_bar, null);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0.0f);
		Toolbar parent =(Toolbar) customActionBarView.getParent();
		parent.setContentInsetsAbsolute(0,0);
		customActionBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TextView titleTextView = (TextView) customActionBarView
				.findViewById(R.id.txt_title);
		if (Constants.brandName
				.equalsIgnoreCase(Constants.brandKey)) {
			Typeface type = Typeface.createFromAsset(getAssets(),
					"SohoPro-Bold.otf");
			titleTextView.setTypeface(type);
		} else {
			titleTextView.setTypeface(null,
					Typeface.BOLD);
		}
		titleTextView.setText(getString(R.string.menuitem_reliefsound));

		RelativeLayout leftArea = (RelativeLayout) customActionBarView
				.findViewById(R.id.area_icon_back);
		RelativeLayout rightArea = (RelativeLayout) customActionBarView
				.findViewById(R.id.area_icon_close);

		addIcon = (ImageView) findViewById(R.id.img_icon_add);

		int adjustedColor = prefs.getInt(
				PreferenceKey.COMPANY_COLOR.preferenceName,
				Constants.defaultCompanyColor);
		addIcon.setImageDrawable(actionIconLoader.getRecoloredDrawable(
				R.raw.icon_import, Constants.defaultCompanyColor,
				adjustedColor));

		rightArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReliefSoundsActivity.this, ImportSoundsActivity.class);
				// "showlist" is true only when the list holds more entries than
				// Constants.soundRawIds has.
				if (sounds.size() > Constants.soundRawIds.length) {
					intent.putExtra("showlist", true);
				} else {
					intent.putExtra("showlist", false);
				}
				startActivity(intent);
			}
		});
		ImageView v = (ImageView) findViewById(R.id.img_back_arrow);
		v.setColorFilter(Color.argb(255, 0, 0, 0));
		leftArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returningFromOverlay = true;
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_right);
			}
		});
		
	}
	
	void registerSoundReceiver() {
		// Registered once in onCreate and removed only in releaseResources. Broadcasts therefore
		// still arrive while the activity is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SoundPlayEvent"));
	}
	
	/**
	 * Writes this activity's active sound index to a preference that other activities can read
	 * 	
	 */
	void saveActiveSound() {
		// commit writes synchronously, so the stored index is current before the service is asked
		// to play or stop.
		prefs.edit()
				.putInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, activeSoundIndex)
				.commit();
	}

	/**
	 * Gets the sound's still image depending on the selection index
	 * 
	 * @param index the selected sound index
	 * 
	 * @return the raw id of the sound's still image received via the index
	 */
	int getSoundImageId(int index) {
		int imageId;
		int arrLength = Constants.previewRawIds.length;
		// index is 1-based. With 5 entries, ids 1 to 4 read elements 0 to 3, and id 5 or more
		// reads element 4. index must be at least 1.
		if (index <= arrLength-1) {
			imageId = Constants.previewRawIds[index - 1];
		} else {
			imageId = Constants.previewRawIds[arrLength-1];
		}
		return imageId;
	}

	/**
	 * Gets the sound's notification icon depending on the selection index
	 * 
	 * @param index the selected sound index
	 * 
	 * @return the drawable id of the sound's notification icon received via the index
	 */
	int getSoundIconId(int index) {
		int iconId;
		int arrLength = Constants.notificationIcons.length;
		if (index <= arrLength-1) {
			// Same 1-based mapping as getSoundImageId, clamped to the last icon.
			iconId = Constants.notificationIcons[index - 1];
		} else {
			iconId = Constants.notificationIcons[arrLength-1];
		}
		return iconId;
	}
	
	/**
	 * Plays the sound at the prescribed index, its name and images
	 * 
	 * @param index the selected sound index
	 * 
	 */
	void playSound(int index) {
		// Must run after onServiceConnected has set soundPlayer. URI and title come from the list
		// position. Frames, image and icon come from the sound id in activeSoundIndex.
		saveActiveSound();
		soundPlayer.playSound(((Sound)sounds.get(index)).getSoundUri(), 
				getSoundFrameIds(activeSoundIndex), 
				((Sound)sounds.get(index)).getSoundTitle(), 
				getSoundImageId(activeSoundIndex),
				getSoundIconId(activeSoundIndex));
		
		if (bound) {
			if (soundPlayer.isPlaying()) setListFooterMargin(true);
		}
	}
	
	/**
	 * Stops the sound currently playing
	 * 
	 */
	void stopSound() {
		saveActiveSound();
		soundPlayer.stop();
		
		if (bound) {
			if (!soundPlayer.isPlaying()) setListFooterMargin(false);
		}
	}
	
	
	int[] getSoundFrameIds(int index) {
		int[] frameIds;
		int arrLength = SoundResources.allSoundIds.length;
		if (index <= arrLength - 1) {
			// Same 1-based mapping, clamped to the last frame set, so ids beyond the table reuse
			// its final entry.
			frameIds = SoundResources.allSoundIds[index - 1];
		} else {
			frameIds = SoundResources.allSoundIds[arrLength - 1];
		}
		return frameIds;	
	}
	
	/**
	 * Releases this activity's resources, unregisters the listener and clears the lists
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding does not stop the service, because onServiceConnected also started it.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}
	
	/**
	 * Syncs the list and its footer margin with the current playback state
	 * 
	 */
	public void refreshPlaybackState() {
		// The footer margin is kept only while a sound is selected and the service is connected.
		// Otherwise the list reaches the bottom of the screen.
		if (activeSoundIndex != -1 && bound && soundPlayer != null) {
			updateSoundAdapter(soundPlayer.isPlaying());
			setListFooterMargin(true);
		} else {
			updateSoundAdapter(false);
			setListFooterMargin(false);
		}
	}
	
	private void setListFooterMargin(boolean set) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
		// The margin state is also stored under SET_LIST_MARGIN, written synchronously before the
		// layout changes.
		prefs.edit().putBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, set).commit();
		if (set) {
			mlp.setMargins(0, 0, 0, this.getResources().getDimensionPixelSize(R.dimen.screen_footer_height));
		} else {
			mlp.setMargins(0, 0, 0, 0);
		}
		listView.requestLayout();
	}
	
	/**
	 * Triggers the refresh of the sound selected to play
	 * 
	 */
	void updateSoundAdapter(boolean isPlaying) {
		// The adapter gets a sound id, not a position, so it must match rows by id.
		soundAdapter.setSelection(activeSoundIndex, isPlaying);
		soundAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Releases this activity's resources
	 * 
	 */
	void releaseResources() {
		// Unregistered first, so a late broadcast cannot reach updateSoundAdapter after
		// soundAdapter is nulled below.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		soundLibrary = null;
		sounds.clear();
		sounds = null;
		soundAdapter.clear();
		soundAdapter = null;
		listIconLoader.release();
		actionIconLoader.release();
		actionIconLoader = null;
		listIconLoader = null;
		listView = null;
		// The animation is stopped and nulled only if it is running.
		if(animation != null && animation.isRunning()) {
            animation.stop();
			animation = null;
		}
		soundPlayer = null;
	}
}
