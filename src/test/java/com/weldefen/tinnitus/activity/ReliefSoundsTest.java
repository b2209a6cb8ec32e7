/*
 * Drives the relief-sound screen from end to end under Robolectric: tapping list rows, the player
 * bar and sleep-timer panel that appear as overlays, the playback notification, and the broadcast
 * receivers all change the one player in host.service. Each test asserts the same state in several
 * places: whether host.service is playing, whether the bar is visible, whether the notification
 * view exists, and how the list row looks. setUp must build the activity between host.holdTasks()
 * and host.releaseTasks(list); every action is followed by host.settle() or host.advance() before
 * anything is asserted.
 */
package com.weldefen.tinnitus.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldefen.tinnitus.AppHost;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.database.Sound;
import com.weldefen.tinnitus.service.MediaButtonIntentReceiver;
import com.weldefen.tinnitus.service.NotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReliefSoundsTest {

	/**
	 * One AppHost per test; its app, service, overlays and notification view are what every
	 * assertion reads.
	 */
	AppHost host;
	ActivityController<ReliefSoundsActivity> controller;
	ReliefSoundsActivity relief;
	ListView list;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.holdTasks();
		// Built between holdTasks and releaseTasks so the list is handed to releaseTasks once the
		// activity is set up.
		controller = Robolectric.buildActivity(ReliefSoundsActivity.class).setup();
		relief = controller.get();
		list = relief.findViewById(R.id.list_relief_sound);
		host.releaseTasks(list);
	}

	/**
	 * Clicks the row with the position also passed as its id and no row view, then settles, so a
	 * caller can assert right after.
	 */
	void tap(int position) {
		list.performItemClick(null, position, position);
		host.settle();
	}

	/**
	 * The first overlay is the player bar; playerBarPausesResumesAndRunsTheSleepTimer takes the
	 * second overlay as the timer bar.
	 */
	View bar() {
		return host.overlays().get(0);
	}

	String barText(int id) {
		return ((TextView) bar().findViewById(id)).getText().toString();
	}

	/**
	 * Throws if no notification is shown, because notificationView() is null then, as the stop
	 * assertions check with assertNull.
	 */
	String notificationText(int id) {
		return ((TextView) host.notificationView().findViewById(id)).getText().toString();
	}

	/**
	 * Calls onReceive directly with the app as context and then settles, so no broadcast has to be
	 * registered.
	 */
	void send(Intent intent, android.content.BroadcastReceiver receiver) {
		receiver.onReceive(host.app, intent);
		host.settle();
	}

	@Test
	public void tapPlaysSwitchesAndStopsASound() {
		// The nine default sounds fill the list, with Beach first.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("Beach", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name)).getText());

		tap(0);
		assertTrue(host.service.isPlaying());
		assertEquals(View.VISIBLE, bar().getVisibility());
		assertEquals("Beach", barText(R.id.relief_sound_name));
		assertTrue(((AnimationDrawable) ((ImageView) bar().findViewById(R.id.relief_image)).getDrawable()).isRunning());
		assertEquals("Beach", notificationText(R.id.txt_track_name));
		View row = list.getAdapter().getView(0, null, list);
		// The row of the playing sound is tinted 0xFFE8E8E8 and shows the equalizer; other rows
		// stay white, 0xFFFFFFFF.
		assertEquals(0xFFE8E8E8, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_equalizer).getVisibility());

		// A different row switches the track: bar and notification both follow to Campfire, and
		// Beach's row goes back to white.
		tap(2);
		assertEquals("Campfire", barText(R.id.relief_sound_name));
		assertEquals("Campfire", notificationText(R.id.txt_track_name));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

		// Tapping the row that is already playing stops playback, hides the bar, removes the
		// notification and clears the row's tint.
		tap(2);
		assertFalse(host.service.isPlaying());
		assertEquals(View.GONE, bar().getVisibility());
		assertNull(host.notificationView());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
	}

	@Test
	public void playerBarPausesResumesAndRunsTheSleepTimer() {
		// The disclaimer comes first, and it hides the whole timer bar while it is shown.
		ActivityController<ImportantInformationActivity> disclaimer =
				Robolectric.buildActivity(ImportantInformationActivity.class).setup();
		disclaimer.get().findViewById(R.id.btnAccept).performClick();
		disclaimer.pause().stop().destroy();
		host.settle();
		tap(5);
		// icon_start toggles: the first click pauses and hides row 5's equalizer, and the second
		// click resumes.
		bar().findViewById(R.id.icon_start).performClick();
		host.settle();
		assertFalse(host.service.isPlaying());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(5, null, list).findViewById(R.id.img_equalizer).getVisibility());
		bar().findViewById(R.id.icon_start).performClick();
		host.settle();
		assertTrue(host.service.isPlaying());

		View timerBar = host.overlays().get(1);
		View panel = timerBar.findViewById(R.id.timer_layout);
		bar().findViewById(R.id.icon_timer).performClick();
		// The first click opens the panel with its five choices; the second click closes it again.
		assertEquals(Arrays.asList("Off", "15 min", "30 min", "60 min", "90 min"), AppHost.shownTexts(panel));
		bar().findViewById(R.id.icon_timer).performClick();
		assertFalse(panel.isShown());
		bar().findViewById(R.id.icon_timer).performClick();
		timerBar.findViewById(R.id.btn_30min).performClick();
		// One second after choosing 30 minutes, both the bar and the notification read 29:59.
		host.advance(Duration.ofSeconds(1));
		assertEquals("29:59", barText(R.id.timer_text));
		assertEquals("29:59", notificationText(R.id.txt_timer));

		// The timer text opens the panel again, where Off cancels the countdown.
		bar().findViewById(R.id.timer_text).performClick();
		timerBar.findViewById(R.id.btn_off).performClick();
		// After Off, a 15 minute wait does not stop playback, and the notification hides its timer
		// text.
		host.advance(Duration.ofMinutes(15));
		assertTrue(host.service.isPlaying());
		assertEquals(View.GONE, host.notificationView().findViewById(R.id.txt_timer).getVisibility());

		bar().findViewById(R.id.icon_timer).performClick();
		timerBar.findViewById(R.id.btn_15min).performClick();
		// With the 15 minute timer, the same 15 minute wait ends playback and tears down the bar
		// and the notification.
		host.advance(Duration.ofMinutes(15));
		assertFalse(host.service.isPlaying());
		assertEquals(View.GONE, bar().getVisibility());
		assertNull(host.notificationView());
	}

	@Test
	public void notificationAndMediaButtonControlPlayback() {
		tap(1);
		NotificationReceiver notification = new NotificationReceiver();
		// The notification receiver matches bare action strings.
		send(new Intent("ACTION_PAUSE"), notification);
		assertFalse(host.service.isPlaying());
		send(new Intent("ACTION_PLAY"), notification);
		assertTrue(host.service.isPlaying());

		MediaButtonIntentReceiver mediaButton = new MediaButtonIntentReceiver();
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// An ACTION_DOWN of play/pause toggles playback; the ACTION_UP sent next leaves it alone,
		// so one press toggles once.
		send(key, mediaButton);
		assertFalse(host.service.isPlaying());
		send(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)), mediaButton);
		assertFalse(host.service.isPlaying());
		send(key, mediaButton);
		assertTrue(host.service.isPlaying());

		// ACTION_CLEAR stops playback and removes the notification and the bar together.
		send(new Intent("ACTION_CLEAR"), notification);
		assertFalse(host.service.isPlaying());
		assertNull(host.notificationView());
		assertEquals(View.GONE, bar().getVisibility());
	}

	@Test
	public void barHidesWhileAScreenCoversItAndShowsAgain() {
		tap(3);
		// Status 200 hides the bar and 201 shows it again, and playback is untouched by either.
		relief.broadcastStatus(200);
		host.settle();
		assertEquals(View.GONE, bar().getVisibility());
		relief.broadcastStatus(201);
		host.settle();
		assertEquals(View.VISIBLE, bar().getVisibility());
		assertTrue(host.service.isPlaying());
	}

	@Test
	public void soundWhoseFileIsGoneStopsPlayback() throws Exception {
		// Adds a tenth sound after the nine defaults and makes the shadow media player throw
		// IOException for its path.
		DatabaseHelper.getInstance(host.app).insertSound(new Sound("Gone", "/sdcard/Music/gone.mp3", 1, -1));
		ShadowMediaPlayer.addException(DataSource.toDataSource(host.app, Uri.parse("/sdcard/Music/gone.mp3")),
				new IOException("no such file"));
		host.holdTasks();
		// Pausing and resuming reloads the list inside another hold/release pair, so the new sound
		// appears at position 9.
		controller.pause().resume();
		host.releaseTasks(list);
		// Beach starts first, so the test proves that the failing sound tears down a player that
		// was running.
		tap(0);
		tap(9);
		assertFalse(host.service.isPlaying());
		assertEquals(View.GONE, bar().getVisibility());
		assertNull(host.notificationView());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getAdapter().getView(9, null, list).getBackground()).getColor());
	}
}
