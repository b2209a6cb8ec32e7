/*
 * Runs a paced breathing exercise and its settings screen. Three seekbars set the duration, start
 * rate and end rate, and their values are saved to shared preferences when the user lets go of a
 * bar. computeSchedule turns the rates into a list of half-breath segment lengths, and the rate
 * changes linearly over the exercise. advanceStep then takes segments off the front of that list
 * one at a time. For each segment it plays an inhale or exhale sound through the bound
 * SoundPlayerService, scales zoomView and moves the circular progress bar. startExercise,
 * createTimerTask and computeSchedule must have set up the scheduler, timerTask, schedule and
 * sound arrays before advanceStep runs, and stopExercise resets all of them.
 */
package com.weldefen.tinnitus.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.adapter.ResourceIds;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.service.SoundPlayerService;
import com.weldefen.tinnitus.views.HoloCircularProgressBar;
import com.weldefen.tinnitus.views.OnIntegerSeekBarChangeListener;
import com.weldefen.tinnitus.views.TinnitusCustomSeekbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Helper listener, receiver and task classes receive this activity and work on its package-visible
 * fields, so those fields are shared state between them.
 */
public class BreathingExerciseConfigActivity extends BaseActivity implements OnIntegerSeekBarChangeListener {

	ImageView playButton, stopButton, addIcon, zoomView;
	/**
	 * Last raw progress of each rate seekbar, kept so onProgressChanged can compare the two bars
	 * while only one of them is moving.
	 */
	int startRateProgress = 0, endRateProgress = 0;
	DisplayMetrics displayMetrics;
	RelativeLayout playLayout, breathingLayout;
	LinearLayout settingsLayout;
	/**
	 * startBpm and endBpm hold breaths per second (seekbar rate divided by 60). rateSlope is their
	 * change per second of exercise, and totalTime is the summed length of the kept segments.
	 * elapsedTime is reset to 0 in stopExercise.
	 */
	Double startBpm, endBpm, rateSlope, totalTime, elapsedTime = 0.0, stepOffset = 0.0;
	TimerTask timerTask;
	ScheduledExecutorService scheduler;
	MediaPlayer silencePlayer;
	TextView minLabel, breathLabel, startBpmLabel, endBpmLabel, bpmFooterLabel, settingsLabel;
	/**
	 * activeSoundIndex of -1 means no other sound is active. onResume reloads it from preferences,
	 * computeSchedule sets it back to -1, and onDestroy and stopSoundIfIdle branch on it.
	 */
	int duration, startRate, endRate, activeSoundIndex = -1;
	TinnitusCustomSeekbar durationSeekBar, startRateSeekBar, endRateSeekBar;
	private Map flurryParams = new HashMap();
	Animation inhaleAnimation, exhaleAnimation;
	int companyColor;
	private HoloCircularProgressBar progressBar;
	float progressOffset;
	DrawableFactory iconLoader;
	/**
	 * leaving is set only by onBackPressed, so that stopExercise skips the restore animations
	 * while the screen is closing.
	 */
	boolean playing = false, leaving = false;
	Double lastStepDuration;
	long lastClickTime = 0;
	/**
	 * Segment lengths in seconds as Double values, consumed from index 0. An even remaining count
	 * means the next segment is an inhale.
	 */
	List schedule = new ArrayList();
	/**
	 * Next positions in inhaleSoundIds and exhaleSoundIds, so several recordings are played in
	 * turn. stopExercise resets both to 0.
	 */
	int inhaleIndex = 0, exhaleIndex = 0;
	int[] inhaleSoundIds, exhaleSoundIds;
	private ObjectAnimator progressAnimator;
	final Handler uiHandler = new Handler();
	boolean serviceBound = false;
	String TAG = "BreathingExerciseConfigActivity";
	SoundPlayerService soundService;

	/**
	 * Registers the receiver for sound player events.
	 */
	void registerSoundReceiver() {

		// onDestroy unregisters the same receiver instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(soundReceiver,
				new IntentFilter("SoundPlayEvent"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: setupActionBar reads prefs and iconLoader and sets companyColor,
		// which setupViews then uses to tint the seekbar thumbs.
		setContentView(R.layout.activity_breathing_exercise_config_screen);
		overridePendingTransition(R.anim.slide_left, 0);
		// declaration and setup
		iconLoader = new DrawableFactory(getApplicationContext());
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// UI Initialization
		setupActionBar();
		setupViews();
		bindSoundService();
		registerSoundReceiver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so that onDestroy decides whether to stop the service from
		// the latest stored value.
		activeSoundIndex = prefs.getInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, -1);
	}

	/**
	 * The receiver and the connection are built with this activity, so they can update its fields
	 * such as soundService.
	 */
	private BroadcastReceiver soundReceiver = new BreathingStatusReceiver(this);

	private ServiceConnection soundConnection = new BreathingServiceConnection(this);

	private void bindSoundService() {
		Intent intent = new Intent(this, SoundPlayerService.class);
		// When already bound, the old connection is unbound first and the service is then bound
		// again. An IllegalArgumentException from the unbind is only logged, so the rebind still
		// happens.
		if (serviceBound) {

			try {
				unbindService(soundConnection);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "unbindService" + e);
			}
			bindService(intent, soundConnection, Context.BIND_AUTO_CREATE);
		} else {
			bindService(intent, soundConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Plays a looping sound file at volume level zero.
	 */
	final void playSilentLoop() {
		// The player is created only once and then loops at zero volume until releaseSilencePlayer
		// releases it and sets it back to null.
		if (silencePlayer == null) {
			silencePlayer = MediaPlayer.create(this, Uri
					.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.noisepartiel));
			silencePlayer.start();
			silencePlayer.setVolume(0, 0);
			silencePlayer.setLooping(true);
		}
	}

	private void setupActionBar() {

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		View actionBarLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.action_bar, null);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0);
		final Toolbar bar = (Toolbar) actionBarLayout.getParent();
		// Zero content insets let the inflated custom layout use the full toolbar width.
		bar.setContentInsetsAbsolute(0, 0);
		actionBarLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TextView txtTitleView = (TextView) actionBarLayout.findViewById(R.id.txt_title);

		if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "SohoPro-Bold.otf");
			txtTitleView.setTypeface(typeFace);
		} else {
			txtTitleView.setTypeface(null, Typeface.BOLD);
		}
		txtTitleView.setText(getString(R.string.menuitem_breathingexercise));

		RelativeLayout backArea = (RelativeLayout) actionBarLayout.findViewById(R.id.area_icon_back);
		RelativeLayout infoArea = (RelativeLayout) actionBarLayout.findViewById(R.id.area_icon_close);

		addIcon = (ImageView) findViewById(R.id.img_icon_add);
		// companyColor must be set here before setupViews, because styleSeekBar tints the thumbs
		// with it.
		companyColor = prefs.getInt(PreferenceKey.COMPANY_COLOR.preferenceName,
				Constants.defaultCompanyColor);
		// The info icon is recoloured from the default company colour to the colour stored in
		// preferences.
		Drawable addDrawable = iconLoader.getRecoloredDrawable(R.raw.info_button, Constants.defaultCompanyColor,
				companyColor);
		addIcon.setImageDrawable(addDrawable);

		infoArea.setOnClickListener(new BreathingInfoClickListener(this));

		ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
		img_back_arrow.setColorFilter(Color.argb(255, 0, 0, 0));
		// ActionBar listeners
		backArea.setOnClickListener(new BreathingBackClickListener(this));

	}

	/**
	 * Set up all layout Views and seekbar listeners.
	 */
	private void setupViews() {

		playButton = (ImageView) findViewById(R.id.play_sound);
		Drawable playDrawable = iconLoader.getColoredDrawable(R.raw.icon_start, R.color.play_button_color);
		playButton.setImageDrawable(playDrawable);
		playButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		stopButton = (ImageView) findViewById(R.id.img_stop);
		stopButton.setImageDrawable(iconLoader.getDrawable(R.raw.icon_stop));
		stopButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		minLabel = (TextView) findViewById(R.id.txt_min);
		startBpmLabel = (TextView) findViewById(R.id.txt_start_bmp);
		endBpmLabel = (TextView) findViewById(R.id.txt_end_bpm);
		bpmFooterLabel = (TextView) findViewById(R.id.txt_bpm_footer);
		settingsLabel = (TextView) findViewById(R.id.txt_settings);
		settingsLayout = (LinearLayout) findViewById(R.id.setting_layout);
		breathLabel = (TextView) findViewById(R.id.txt_breath_in_out);

		if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "SohoGothicPro-Regular.otf");
			// Brand fonts for all labels and data in this view.
			minLabel.setTypeface(typeFace);
			startBpmLabel.setTypeface(typeFace);
			endBpmLabel.setTypeface(typeFace);
			bpmFooterLabel.setTypeface(typeFace);
			settingsLabel.setTypeface(typeFace);
			TextView duration = (TextView) findViewById(R.id.duration);
			duration.setTypeface(typeFace);
			TextView startRate = (TextView) findViewById(R.id.txt_start_rate);
			startRate.setTypeface(typeFace);
			TextView endRate = (TextView) findViewById(R.id.txt_end_rate);
			endRate.setTypeface(typeFace);
			Typeface typeFace1 = Typeface.createFromAsset(getAssets(), "SohoPro-Medium.otf");
			bpmFooterLabel.setTypeface(typeFace1);
			Typeface typeFace2 = Typeface.createFromAsset(getAssets(), "SohoPro-Bold.otf");
			breathLabel.setTypeface(typeFace2);
		} else {
			breathLabel.setTypeface(null, Typeface.BOLD);
			bpmFooterLabel.setTypeface(null, Typeface.BOLD);
		}

		durationSeekBar = (TinnitusCustomSeekbar) findViewById(R.id.seekbar_duration);
		startRateSeekBar = (TinnitusCustomSeekbar) findViewById(R.id.seekbar_start_rate);
		endRateSeekBar = (TinnitusCustomSeekbar) findViewById(R.id.seekbar_end_rate);

		configureSeekBar(durationSeekBar, 1, 10);
		configureSeekBar(startRateSeekBar, 5, 15);
		configureSeekBar(endRateSeekBar, 5, 15);

		styleSeekBar(durationSeekBar);
		styleSeekBar(startRateSeekBar);
		styleSeekBar(endRateSeekBar);
		// Please place this before initialising the labels below.
		loadPreferences();
		startBpmLabel.setText(startRateSeekBar.getValue() + " "
				+ getResources().getString(R.string.breathingexercise_abbreviationbpm));
		endBpmLabel.setText(endRateSeekBar.getValue() + " "
				+ getResources().getString(R.string.breathingexercise_abbreviationbpm));

		playLayout = (RelativeLayout) findViewById(R.id.play_layout);
		playLayout.setOnClickListener(new BreathingPlayClickListener(this));
		breathingLayout = (RelativeLayout) findViewById(R.id.breathing_exercise_layout);
		progressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
		zoomView = (ImageView) findViewById(R.id.zoomView);
	}

	/**
	 * Applies the progress drawable and thumb to a seekbar.
	 * 
	 * @param seekbar
	 */
	void styleSeekBar(SeekBar seekbar) {

		Drawable pgDrawable = getResources().getDrawable(R.drawable.progress);
		seekbar.setProgressDrawable(pgDrawable);
		Drawable thumb = iconLoader.getColoredDrawable(R.raw.icon_circle, companyColor);
		seekbar.setThumb(thumb);
		seekbar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}
	/**
	 * Animates the push play button.
	 */
	void animatePlayButton() {

		final int height = displayMetrics.heightPixels;
		final int width = displayMetrics.widthPixels;
		final int[] loc = new int[] { 0, 0 };
		playButton.getLocationInWindow(loc);
		playButton.getLocationInWindow(loc);
		// The end offset is the large margin plus the icon size, so the button stops that many
		// pixels from the right and bottom edges.
		int endPos = getResources().getDimensionPixelSize(R.dimen.margin_large)
				+ getResources().getDimensionPixelSize(R.dimen.play_icon_size);
		// Deltas are computed from the button's position in the window. For example, with a width
		// of 1080, x of 490 and endPos of 200, it moves by 390 and stops at x 880, which is 200 px
		// from the right edge.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, width - loc[0] - endPos, 0, height - loc[1]
				- endPos);
		translateAnimation.setAnimationListener(new PlayButtonSlideListener(this));
		// At the same time, the action bar slides up by its own height over the same 200 ms.
		// restoreMainView plays the reverse.
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, -actionBar.getCustomView().getHeight());
		transAnimation.setDuration(200);
		transAnimation.setInterpolator(new DecelerateInterpolator());
		actionBar.getCustomView().startAnimation(transAnimation);
		translateAnimation.setDuration(200);
		playButton.startAnimation(translateAnimation);
	}

	/**
	 * Sets the listener and the value range of a seekbar.
	 * 
	 * @param seekbar
	 * @param minLength
	 * @param maxLength
	 */
	private void configureSeekBar(TinnitusCustomSeekbar seekbar, int minLength, int maxLength) {
		// The same listener handles all three bars and tells them apart by view id in
		// onProgressChanged and onStopTrackingTouch.
		seekbar.setOnIntegerSeekBarChangeListener(this);
		seekbar.setMinValue(minLength);
		seekbar.setMaxValue(maxLength);
	}

	/**
	 * Load preferences for duration/start rate/end rate
	 */
	void loadPreferences() {

		// The defaults of 1, 5 and 5 equal the seekbar minimums set in setupViews.
		duration = prefs.getInt(PreferenceKey.BREATHING_DURATION.preferenceName, 1);
		startRate = prefs.getInt(PreferenceKey.BREATHING_START_RATE.preferenceName, 5);
		endRate = prefs.getInt(PreferenceKey.BREATHING_END_RATE.preferenceName, 5);
		durationSeekBar.setValue(duration);
		startRateSeekBar.setValue(startRate);
		endRateSeekBar.setValue(endRate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered before the service is unbound, so no more sound events reach this finishing
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(soundReceiver);
		// With no other active sound (-1), the service is both unbound and stopped. With any
		// other index it is only unbound, so the started service keeps running.
		if (serviceBound && activeSoundIndex == -1) {
			cancelTimerTask();
			unbindService(soundConnection);
			Intent intent = new Intent(getApplicationContext(), SoundPlayerService.class);
			stopService(intent);
		} else if (serviceBound && activeSoundIndex >= 0) {
			cancelTimerTask();
			unbindService(soundConnection);
		}
	}

	/**
	 * Prepare the window for playing the breathing exercise.
	 */
	public void startExercise() {

		// A new single-thread scheduler is made for each run, because stopExercise calls
		// shutdownNow on the previous one and a shut-down executor cannot be reused.
		scheduler = Executors.newScheduledThreadPool(1);

		playing = true;
		soundService.startExercise(1);
		settingsLayout.setVisibility(View.GONE);
		playLayout.setVisibility(View.GONE);
		actionBar.getCustomView().setVisibility(View.GONE);
		breathingLayout.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		stopButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// zoomView is looked up again because stopExercise sets the field to null.
		zoomView = (ImageView) findViewById(R.id.zoomView);
		zoomView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		inhaleAnimation = AnimationUtils.loadAnimation(BreathingExerciseConfigActivity.this, R.anim.scale);
		// Fill-after keeps the view at its final scale at the end of each segment, so the next
		// animation continues from that size.
		inhaleAnimation.setFillEnabled(true);
		inhaleAnimation.setFillAfter(true);
		exhaleAnimation = AnimationUtils.loadAnimation(BreathingExerciseConfigActivity.this, R.anim.scale_down);
		exhaleAnimation.setFillEnabled(true);
		exhaleAnimation.setFillAfter(true);

		// The settings are logged as a timed event. stopExercise ends it with endTimedEvent.
		flurryParams.put("start_rate", Integer.toString(startRate));
		flurryParams.put("end_rate", Integer.toString(endRate));
		flurryParams.put("duration", Integer.toString(duration));
		FlurryAgent.logEvent("PlaybackBreathing", flurryParams, true);
		stopButton.setOnClickListener(new BreathingStopClickListener(this));
	}

	/**
	 * Stop all timers and playback sources
	 */
	void stopExercise() {
		if (scheduler != null) {
			// shutdownNow drops the pending run of timerTask, so no further segment is started
			// after the stop.
			scheduler.shutdownNow();
		}
		releaseSilencePlayer();
		// This must run before zoomView is set to null below, because stopSoundIfIdle only stops
		// the service while zoomView is non-null and not GONE.
		stopSoundIfIdle();
		cancelTimerTask();
		elapsedTime = 0.0;
		inhaleIndex = 0;
		exhaleIndex = 0;
		FlurryAgent.endTimedEvent("PlaybackBreathing", flurryParams);

		if (progressAnimator != null) {
			progressAnimator.cancel();
		}
		progressAnimator = null;
		if (zoomView != null) {
			zoomView.clearAnimation();
			zoomView.setVisibility(View.GONE);
			zoomView = null;
		}
		if (schedule != null) {
			schedule.clear();
		}
		// The main view is restored only when a run was active and the screen is not being closed
		// by the back button.
		if (playing && !leaving) {
			if (breathingLayout != null) {
				breathingLayout.setVisibility(View.GONE);
			}
			restoreMainView();

		}
		playing = false;
	}

	/**
	 * Restores the main view.
	 */
	void restoreMainView() {
		actionBar.getCustomView().setVisibility(View.VISIBLE);
		settingsLayout.setVisibility(View.VISIBLE);
		playLayout.setVisibility(View.VISIBLE);
		// Starts one action-bar height above its place and slides down into position.
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, -actionBar.getCustomView().getHeight(), 0);
		transAnimation.setDuration(200);
		transAnimation.setInterpolator(new DecelerateInterpolator());
		actionBar.getCustomView().startAnimation(transAnimation);
		Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
		Animation movePlayButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_play_button_onstop);
		actionBar.getCustomView().startAnimation(transAnimation);
		settingsLayout.startAnimation(slideIn);
		bpmFooterLabel.startAnimation(slideIn);
		slideIn.setDuration(200);
		playButton.startAnimation(movePlayButton);
	}

	/**
	 * Animates the progress bar to the given progress.
	 * 
	 * @param bar
	 * @param listener
	 * @param targetProgress
	 * @param duration
	 */
	private void animateProgress(HoloCircularProgressBar bar, Animator.AnimatorListener listener,
			float targetProgress, int duration) {
		progressAnimator = null;
		// The "progress" property is animated through the bar's progress setter, from its current
		// value to targetProgress.
		progressAnimator = ObjectAnimator.ofFloat(bar, "progress", targetProgress);

		progressAnimator.setDuration(duration);
		progressAnimator.addListener(new BreathingProgressListener(this, bar, targetProgress));
		if (listener != null) {
			progressAnimator.addListener(listener);
		}
		progressAnimator.addUpdateListener(new BreathingProgressUpdateListener(this, bar));
		// The marker is set to the target first, so it shows where this step ends while the arc
		// fills toward it.
		bar.setMarkerProgress(targetProgress);
		progressAnimator.start();
	}

	/**
	 * Computes the time at which the given number of breaths is reached.
	 * 
	 * @param d
	 *            - number of breaths
	 * @return time in seconds
	 */
	private Double computeTimeAt(Double d) {
		// With a constant rate, time is breaths divided by rate. For example, 0.5 breaths at 0.1
		// breaths/s gives 5 s.
		if (rateSlope == 0) {
			return d / startBpm;
		} else {
			// This inverts breaths(t) = startBpm·t + rateSlope·t²/2 to get t. For example, going
			// from 6 to 12 per minute over 60 s gives s = 0.1 and k ≈ 0.001667, and 0.5 breaths is
			// reached after about 4.81 s instead of 5 s.
			return (-startBpm + Math.sqrt((startBpm * startBpm) + (2 * rateSlope * d))) / rateSlope;
		}
	}

	/**
	 * Plays the next segment of the breathing exercise and schedules the
	 * following one.
	 */
	final void advanceStep() {
		// An empty schedule ends the run through stopExercise.
		if (schedule.size() == 0) {
			stopExercise();
		} else {

			int soundId;

			Double seconds = (Double) schedule.get(0);
			// timerTask is scheduled to run once after this segment's length, converted to
			// microseconds.
			scheduler.schedule(timerTask, (long) (seconds * 1000000), TimeUnit.MICROSECONDS);
			// The schedule starts with an even count and loses one entry per step. Because of
			// this, the first segment is always an inhale and the following segments alternate.
			if ((schedule.size() % 2) == 0) {
				if (inhaleSoundIds.length == 1) {
					soundId = inhaleSoundIds[inhaleIndex];
				} else {
					// The index is reset to 0 once the last position has been used, so it never
					// goes past the array bounds. A single-sound array always uses index 0.
					if (inhaleIndex == inhaleSoundIds.length) {
						inhaleIndex = 0;
						soundId = inhaleSoundIds[inhaleIndex++];
					} else {
						soundId = inhaleSoundIds[inhaleIndex++];
					}
				}
				String audio = "android.resource://" + getApplicationContext().getPackageName() + "/" + soundId;
				soundService.playExercise(audio, 1, R.string.breathingexercise_label_inhale,
						R.drawable.icon_notification_breathin);

				breathLabel.setText(R.string.breathingexercise_label_inhale);
				animateInhale(seconds);
			} else {
				if (exhaleSoundIds.length == 1) {
					soundId = exhaleSoundIds[exhaleIndex];
				} else {
					if (exhaleIndex == exhaleSoundIds.length) {
						exhaleIndex = 0;
						soundId = exhaleSoundIds[exhaleIndex++];
					} else {
						soundId = exhaleSoundIds[exhaleIndex++];
					}
				}
				String audio = "android.resource://" + getApplicationContext().getPackageName() + "/" + soundId;
				soundService.playExercise(audio, 1, R.string.breathingexercise_label_exhale,
						R.drawable.icon_notification_breathout);

				breathLabel.setText(R.string.breathingexercise_label_exhale);
				animateExhale(seconds);
			}
			schedule.remove(0);

			// Each step adds its share seconds / totalTime to progressOffset. Because the segments sum
			// to totalTime, the bar reaches 1.0 on the last step; for example, 12 segments of 5 s
			// in 60 s each add about 0.083.
			advanceProgress(elapsedTime + (seconds / totalTime), seconds);
		}
	}

	/**
	 * Advances the progress bar.
	 * 
	 * @param nextOffset
	 * @param stepDuration
	 */
	private void advanceProgress(double nextOffset, Double stepDuration) {
		stepOffset = nextOffset;
		lastStepDuration = stepDuration;
		progressOffset += nextOffset;
		animateProgress(progressBar, null, progressOffset, (int) (stepDuration * 1000));

	}

	/**
	 * Animate for inhale
	 * 
	 * @param seconds
	 */
	private void animateInhale(Double seconds) {
		zoomView.setVisibility(View.VISIBLE);
		inhaleAnimation.setDuration(Math.round(seconds * 1000));
		zoomView.startAnimation(inhaleAnimation);

	}

	private void animateExhale(Double seconds) {
		zoomView.setVisibility(View.VISIBLE);
		exhaleAnimation.setDuration(Math.round(seconds * 1000));
		zoomView.startAnimation(exhaleAnimation);

	}

	public void createTimerTask() {
		timerTask = new BreathingStepTask(this);
	}

	/**
	 * Computes the list of segment and sound durations for the exercise.
	 * 
	 * @param startRate
	 * @param endRate
	 * @param totalSeconds
	 */
	void computeSchedule(Double startRate, Double endRate, Double totalSeconds) {

		activeSoundIndex = -1;
		progressOffset = 0;
		stepOffset = 0.0;
		// These values convert breaths per minute into breaths per second, the unit computeTimeAt
		// uses.
		startBpm = startRate / 60.0;
		endBpm = endRate / 60.0;
		// A linear change in rate per second, spread over totalSeconds. Equal rates give 0, which
		// selects the constant-rate branch in computeTimeAt.
		rateSlope = (endBpm - startBpm) / totalSeconds;

		// Add one segment per half breath until we're out of time
		Double segmentDuration = 0.5;
		Double step = 0.0;
		Double nextTime = 0.0;
		totalTime = 0.0;
		// Each pass adds one half breath and stores the time since the previous boundary. The loop
		// stops only after a segment ends past totalSeconds. For example, at a steady 6 per minute
		// over 60 s it adds thirteen 5 s segments and stops at 65 s.
		do {
			step += segmentDuration;
			nextTime = computeTimeAt(step);
			schedule.add(nextTime - totalTime);
			totalTime = nextTime;
		} while (totalTime <= totalSeconds);
		// An odd count drops the overshooting last segment and its time, so the schedule holds
		// whole inhale-exhale pairs. In the example above, 12 segments totalling 60 s remain.
		// Segments are appended to schedule, and stopExercise is what clears the list.
		if (schedule.size() % 2 == 1) {
			totalTime = totalTime - (Double) schedule.get(schedule.size() - 1);
			schedule.remove(schedule.size() - 1);
		}
		// The device's language code selects the recordings. Both helpers fall back to a default
		// set for any language they do not list.
		String currentLang = Locale.getDefault().getLanguage();
		inhaleSoundIds = getInhaleSoundIds(currentLang);
		exhaleSoundIds = getExhaleSoundIds(currentLang);
	}

	@Override
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
		super.onCreateNavigateUpTaskStack(builder);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is set before stopExercise so that the restore animation is skipped while the
		// screen closes.
		leaving = true;
		stopExercise();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		this.finish();
	}

	/****************************************
	 * Utility functions
	 ****************************************/

	/**
	 * Releases the silence player.
	 */
	private void releaseSilencePlayer() {
		if (silencePlayer != null) {
			try {

				silencePlayer.stop();
				silencePlayer.reset();
				silencePlayer.release();
				silencePlayer = null;
			} catch (IllegalStateException e) {
				// If stop or reset throws an IllegalStateException, the field is still cleared, so
				// a later playSilentLoop creates a new player.
				silencePlayer = null;
				Log.e(e.getMessage(), e.getMessage());
			}

		}

	}

	/**
	 * Safely cancels the timer task.
	 */
	private void cancelTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	/**
	 * Stops the sound service only when no other sound is active.
	 */
	private void stopSoundIfIdle() {
		// The visibility test passes for VISIBLE or INVISIBLE. The service is stopped only when it
		// is connected and activeSoundIndex is -1.
		if (zoomView != null && (zoomView.getVisibility() == View.VISIBLE || zoomView.getVisibility() != View.GONE)
				&& soundService != null && activeSoundIndex == -1) {
			soundService.stop();
		}
	}

	/**
	 * Gets the appropriate set of IDs for the current language
	 * 
	 * @param currentLang
	 *            language code
	 * @return resource ids of the sound files
	 */
	private int[] getInhaleSoundIds(String currentLang) {
		int[] ids = null;
		// Each language code from Locale.getLanguage maps to its own inhale array. Any code not
		// listed here uses the default array.
		if (currentLang.equals("da")) {
			ids = ResourceIds.shortPrimaryIds;
		} else if (currentLang.equals("de")) {
			ids = ResourceIds.germanPrimaryIds;
		} else if (currentLang.equals("es")) {
			ids = ResourceIds.mediumPrimaryIds;
		} else if (currentLang.equals("fi")) {
			ids = ResourceIds.singlePrimaryIds;
		} else if (currentLang.equals("fr")) {
			ids = ResourceIds.frenchPrimaryIds;
		} else if (currentLang.equals("it")) {
			ids = ResourceIds.italianPrimaryIds;
		} else if (currentLang.equals("ko")) {
			ids = ResourceIds.koreanPrimaryIds;
		} else if (currentLang.equals("nl")) {
			ids = ResourceIds.fivePrimaryIds;
		} else if (currentLang.equals("nb")) {
			ids = ResourceIds.norwegianPrimaryIds;
		} else if (currentLang.equals("pl")) {
			ids = ResourceIds.polishPrimaryIds;
		} else if (currentLang.equals("sv")) {
			ids = ResourceIds.twoPrimaryIds;
		} else {
			ids = ResourceIds.primaryIds;
		}
		return ids;
	}

	/**
	 * Gets the appropriate set of IDs for the current language
	 * 
	 * @param currentLang
	 *            language code
	 * @return resource ids of the sound files
	 */
	private int[] getExhaleSoundIds(String currentLang) {
		int[] ids = null;
		if (currentLang.equals("da")) {
			ids = ResourceIds.shortSecondaryIds;
		} else if (currentLang.equals("de")) {
			ids = ResourceIds.mediumSecondaryIds;
		} else if (currentLang.equals("es")) {
			ids = ResourceIds.spanishSecondaryIds;
		} else if (currentLang.equals("fi")) {
			ids = ResourceIds.singleSecondaryIds;
		} else if (currentLang.equals("fr")) {
			ids = ResourceIds.frenchSecondaryIds;
		} else if (currentLang.equals("it")) {
			ids = ResourceIds.italianSecondaryIds;
		} else if (currentLang.equals("ko")) {
			ids = ResourceIds.koreanSecondaryIds;
		} else if (currentLang.equals("nl")) {
			ids = ResourceIds.dutchSecondaryIds;
		} else if (currentLang.equals("nb")) {
			ids = ResourceIds.norwegianSecondaryIds;
		} else if (currentLang.equals("pl")) {
			ids = ResourceIds.polishSecondaryIds;
		} else if (currentLang.equals("sv")) {
			ids = ResourceIds.twoSecondaryIds;
		} else {
			ids = ResourceIds.secondaryIds;
		}
		return ids;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

		// The bars are told apart by view id. Each rate label shows the value with the bpm
		// abbreviation.
		switch (seekbar.getId()) {
		case R.id.seekbar_duration:
			minLabel.setText(durationSeekBar.getValue() + " "
					+ getResources().getString(R.string.breathingexercise_abbreviationminute));
			break;
		case R.id.seekbar_start_rate:
			// Moving start below the last end progress pulls the end bar down to the start value.
			// For example, with start at 10 and end at 8, dragging start to 7 sets end to 7.
			startRateProgress = progress;
			if (startRateProgress < endRateProgress) {
				endRateSeekBar.setValue(startRateSeekBar.getValue());
				endBpmLabel.setText(startRateSeekBar.getValue() + " "
						+ getResources().getString(R.string.breathingexercise_abbreviationbpm));
			} else if (endRateProgress == startRateProgress) {
				endRateSeekBar.setValue(startRateSeekBar.getValue());
				startRateSeekBar.setValue(startRateSeekBar.getValue());

			}
			startBpmLabel.setText(startRateSeekBar.getValue() + " "
					+ getResources().getString(R.string.breathingexercise_abbreviationbpm));
			break;
		case R.id.seekbar_end_rate:
			endRateProgress = progress;
			// Moving end to or above the start progress pushes the start bar up to the end value.
			// Below start, only the end label is updated.
			if (endRateProgress < startRateProgress) {
				endBpmLabel.setText(progress + " "
						+ getResources().getString(R.string.breathingexercise_abbreviationbpm));
			} else if (endRateProgress >= startRateProgress) {
				endRateSeekBar.setValue(endRateSeekBar.getValue());
				startRateSeekBar.setValue(endRateSeekBar.getValue());
				endBpmLabel.setText(endRateSeekBar.getValue() + " "
						+ getResources().getString(R.string.breathingexercise_abbreviationbpm));
			}

			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_duration:
			prefs.edit()
					.putInt(PreferenceKey.BREATHING_DURATION.preferenceName, durationSeekBar.getValue())
					.apply();

			break;
		case R.id.seekbar_start_rate:
		case R.id.seekbar_end_rate:
			// Both rates are saved together, because moving one rate bar can also change the
			// other.
			prefs.edit()
					.putInt(PreferenceKey.BREATHING_START_RATE.preferenceName, startRateSeekBar.getValue())
					.apply();
			prefs.edit()
					.putInt(PreferenceKey.BREATHING_END_RATE.preferenceName, endRateSeekBar.getValue())
					.apply();

			break;
		}

		// The fields are refreshed from the bars after any release, so startExercise logs the
		// current settings.
		duration = durationSeekBar.getValue();
		startRate = startRateSeekBar.getValue();
		endRate = endRateSeekBar.getValue();
	}

}
