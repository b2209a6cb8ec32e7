/*
 * Checks the breathing exercise's settings and playback, muscle relaxation's chapter sequence,
 * skip and stop, the info screens, and control through notification actions and audio focus. Every
 * test builds a fresh AppHost, then opens screens with Robolectric. It moves time with
 * host.advance or host.settle and asserts on views, on the bound service's isPlaying, and on the
 * notification's view. Playback timings follow AppHost's media durations, where chapters last 3 s
 * and other sounds 30 minutes.
 */
package com.weldefen.tinnitus.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.weldefen.tinnitus.AppHost;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.service.NotificationReceiver;
import com.weldefen.tinnitus.service.SoundPlayerService;
import com.weldefen.tinnitus.views.HoloCircularProgressBar;
import com.weldefen.tinnitus.views.TinnitusCustomSeekbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

	/**
	 * Replaced before each test, so statics, the bound service and the media store start fresh.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	/** Drags the bar to the value, as a finger does. */
	static void slide(TinnitusCustomSeekbar bar, int value) {
		// Start, set and stop are called in the order a drag delivers them, so listeners that act
		// on stop tracking see the final value.
		bar.onStartTrackingTouch(bar);
		bar.setValue(value);
		bar.onStopTrackingTouch(bar);
	}

	static String text(android.app.Activity activity, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void breathingSettingsKeepEndRateAtOrBelowStartAndAreKept() {
		BreathingExerciseConfigActivity config = Robolectric.buildActivity(BreathingExerciseConfigActivity.class).setup().get();
		assertEquals("1 min", text(config, R.id.txt_min));
		assertEquals("5 bpm", text(config, R.id.txt_start_bmp));
		slide(config.durationSeekBar, 4);
		assertEquals("4 min", text(config, R.id.txt_min));
		slide(config.startRateSeekBar, 10);
		assertEquals("10 bpm", text(config, R.id.txt_start_bmp));
		// The end rate stays at 5 because it is already at or below the new start rate of 10.
		assertEquals("5 bpm", text(config, R.id.txt_end_bpm));
		// An end rate of 12 is above the start rate of 10, so the start rate is raised to 12.
		slide(config.endRateSeekBar, 12);
		assertEquals("12 bpm", text(config, R.id.txt_start_bmp));
		assertEquals("12 bpm", text(config, R.id.txt_end_bpm));
		// A start rate of 8 is below the end rate of 12, so the end rate is lowered to 8.
		slide(config.startRateSeekBar, 8);
		assertEquals("8 bpm", text(config, R.id.txt_end_bpm));

		// A new screen shows the last values, so they outlive the activity that set them.
		BreathingExerciseConfigActivity next = Robolectric.buildActivity(BreathingExerciseConfigActivity.class).setup().get();
		assertEquals("4 min", text(next, R.id.txt_min));
		assertEquals("8 bpm", text(next, R.id.txt_start_bmp));
		assertEquals("8 bpm", text(next, R.id.txt_end_bpm));
	}

	/** Runs the main looper until the label changes from the given text, for at most 5 s. */
	void waitForChange(TextView label, String from) throws InterruptedException {
		// Waits at most 50 rounds of 100 ms; between idles it sleeps in real time, so work posted
		// from other threads can arrive. It stops early once the text differs, and never fails by
		// itself, leaving that to the assertion that follows.
		for (int i = 0; i < 50 && label.getText().toString().equals(from); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void breathingExercisePlaysInhaleAndExhaleUntilStopped() throws Exception {
		// Equal start and end rates of 15 give a uniform schedule: 60 s / 15 = 4 s per breath, 2 s
		// per half.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putInt(PreferenceKey.BREATHING_START_RATE.preferenceName, 15)
				.putInt(PreferenceKey.BREATHING_END_RATE.preferenceName, 15).commit();
		BreathingExerciseConfigActivity config = Robolectric.buildActivity(BreathingExerciseConfigActivity.class).setup().get();
		// Settling first lets the screen finish binding to the service before play is tapped.
		host.settle();
		config.findViewById(R.id.play_layout).performClick();
		host.advance(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, config.findViewById(R.id.breathing_exercise_layout).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.setting_layout).getVisibility());
		TextView label = config.findViewById(R.id.txt_breath_in_out);
		assertEquals("Breathe in", label.getText().toString());
		assertTrue(host.service.isPlaying());
		// 15 breaths a minute for one minute: 30 half-breaths of 2 s each.
		assertEquals(29, config.schedule.size());
		host.advance(Duration.ofSeconds(2));
		HoloCircularProgressBar ring = config.findViewById(R.id.holoCircularProgressBar);
		// One 2 s half-breath out of 30 is done, so the ring shows 1/30.
		assertEquals(1 / 30f, ring.getProgress(), 0.001);

		// No frame is drawn from here on, so the ring's step still runs when stop is tapped.
		ShadowChoreographer.setPaused(true);
		waitForChange(label, "Breathe in");
		assertEquals("Breathe out", label.getText().toString());
		// The second half-breath has left the schedule too, leaving 28.
		assertEquals(28, config.schedule.size());

		host.advance(Duration.ofSeconds(1));
		config.findViewById(R.id.img_stop).performClick();
		host.settle();
		assertFalse(host.service.isPlaying());
		// Stopping resets the ring to zero.
		assertEquals(0, ring.getProgress(), 0);
		assertEquals(View.VISIBLE, config.findViewById(R.id.setting_layout).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.breathing_exercise_layout).getVisibility());
	}

	/** Opens muscle relaxation and taps start. */
	MuscleRelaxationActivity startMuscleRelaxation() {
		MuscleRelaxationActivity muscle = Robolectric.buildActivity(MuscleRelaxationActivity.class).setup().get();
		// Start is tapped and 300 ms of time passes before the screen is handed back.
		muscle.findViewById(R.id.imageBtnStart).performClick();
		host.advance(Duration.ofMillis(300));
		return muscle;
	}

	@Test
	public void muscleRelaxationPlaysTwelveChaptersInOrder() {
		MuscleRelaxationActivity muscle = startMuscleRelaxation();
		assertEquals("Introduction", text(muscle, R.id.txtMuscle));
		assertEquals(View.VISIBLE, muscle.findViewById(R.id.imageBtnSkip).getVisibility());
		assertTrue(host.service.isPlaying());
		assertEquals("Introduction", ((TextView) host.notificationView().findViewById(R.id.txt_track_name)).getText().toString());

		// Each chapter lasts 3 s here; the next starts when one ends.
		host.advance(Duration.ofSeconds(3));
		assertEquals("Relax", text(muscle, R.id.txtMuscle));
		assertEquals(View.GONE, muscle.findViewById(R.id.imageBtnSkip).getVisibility());
		// Chapters 1 to 11 take 33 s and the countdown adds 4 s; each tick shows the whole seconds left.
		assertEquals("00:36", text(muscle, R.id.txtCountdownTimer));
		host.advance(Duration.ofSeconds(3));
		// t = 6 s: chapter 2.
		assertEquals("Forehead", text(muscle, R.id.txtMuscle));
		assertEquals("00:33", text(muscle, R.id.txtCountdownTimer));
		// 27 s is nine more chapters, so t = 33 s reaches chapter 11, the last.
		host.advance(Duration.ofSeconds(27));
		assertEquals("Finish", text(muscle, R.id.txtMuscle));
		// When the last chapter's 3 s end, playback stops and start shows again.
		host.advance(Duration.ofSeconds(3));
		assertFalse(host.service.isPlaying());
		assertEquals(View.VISIBLE, muscle.findViewById(R.id.imageBtnStart).getVisibility());
	}

	@Test
	public void muscleRelaxationSkipsTheIntroAndStops() {
		MuscleRelaxationActivity muscle = startMuscleRelaxation();
		muscle.findViewById(R.id.imageBtnSkip).performClick();
		host.settle();
		// Skipping ends the introduction at once, without waiting its 3 s.
		assertEquals("Relax", text(muscle, R.id.txtMuscle));
		host.advance(Duration.ofSeconds(1));
		muscle.findViewById(R.id.imageBtnStop).performClick();
		host.advance(Duration.ofMillis(300));
		assertFalse(host.service.isPlaying());
		assertEquals(View.VISIBLE, muscle.findViewById(R.id.imageBtnStart).getVisibility());
		assertEquals(View.GONE, muscle.findViewById(R.id.txtCountdownTimer).getVisibility());
		// Ten more seconds pass to show that nothing starts playing again by itself.
		host.advance(Duration.ofSeconds(10));
		assertEquals(View.VISIBLE, muscle.findViewById(R.id.imageBtnStart).getVisibility());
	}

	@Test
	public void muscleRelaxationWaitsForThePlayerServiceToPlay() {
		// The notification's start reaches a screen not yet bound: the chapters start once it is.
		MuscleRelaxationActivity fresh = Robolectric.buildActivity(MuscleRelaxationActivity.class).setup().get();
		// This screen is built first, so the receiver's start reaches it before it has bound.
		new NotificationReceiver().onReceive(host.app, new Intent("ACTION_START_EXERCISE"));
		host.advance(Duration.ofMillis(300));
		assertTrue(host.service.isPlaying());
		assertEquals("Introduction", text(fresh, R.id.txtMuscle));

		// Skip does nothing while no chapters have loaded.
		shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, SoundPlayerService.class));
		MuscleRelaxationActivity unbound = startMuscleRelaxation();
		unbound.findViewById(R.id.imageBtnSkip).performClick();
		host.settle();
		assertEquals(View.VISIBLE, unbound.findViewById(R.id.imageBtnSkip).getVisibility());
	}

	@Test
	public void infoIconsOpenFormattedDescriptions() {
		BreathingExerciseConfigActivity config = Robolectric.buildActivity(BreathingExerciseConfigActivity.class).setup().get();
		// The action bar's custom view holds the info icon, which opens the exercise's
		// description.
		config.getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		ExerciseInfoActivity info = host.follow(config, ExerciseInfoActivity.class);
		TextView text = info.findViewById(R.id.txt_full_screen);
		assertTrue(text.getText().toString().startsWith("Breathing exercise\nSlow, calm breathing"));
		// Finding any span at all shows that the description was formatted, not set as plain text.
		assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), Object.class).length > 0);

		MuscleRelaxationActivity muscle = Robolectric.buildActivity(MuscleRelaxationActivity.class).setup().get();
		muscle.getSupportActionBar().getCustomView().findViewById(R.id.area_icon_close).performClick();
		info = host.follow(muscle, ExerciseInfoActivity.class);
		assertTrue(text(info, R.id.txt_full_screen).startsWith("Muscle relaxation\nIn this exercise"));
		// The shown description contains no # character.
		assertFalse(text(info, R.id.txt_full_screen).contains("#"));
	}

	@Test
	public void notificationSkipsTheIntroAndRestartsAnExerciseStoppedByFocusLoss() {
		MuscleRelaxationActivity muscle = startMuscleRelaxation();
		NotificationReceiver notification = new NotificationReceiver();
		// Skips the introduction the same way the on-screen skip button does.
		notification.onReceive(host.app, new Intent("ACTION_SKIP"));
		host.settle();
		assertEquals("Relax", text(muscle, R.id.txtMuscle));

		// Another app takes the audio focus: the exercise stops and waits to be started again.
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// Sends focus loss through the listener of the app's last audio focus request.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		host.advance(Duration.ofMillis(300));
		assertFalse(host.service.isPlaying());
		assertEquals(View.VISIBLE, muscle.findViewById(R.id.imageBtnStart).getVisibility());
		// After the stop, the notification shows the exercise's name again instead of a chapter
		// name.
		assertEquals("Muscle relaxation",
				((TextView) host.notificationView().findViewById(R.id.txt_track_name)).getText().toString());

		notification.onReceive(host.app, new Intent("ACTION_START_EXERCISE"));
		host.advance(Duration.ofMillis(300));
		assertTrue(host.service.isPlaying());
		// The restart begins again from the introduction.
		assertEquals("Introduction", text(muscle, R.id.txtMuscle));
	}
}
