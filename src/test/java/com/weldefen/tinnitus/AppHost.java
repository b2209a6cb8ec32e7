/*
 * Sets up, for each test, the host state that the screens need and Robolectric does not supply: a
 * bound sound service, media durations and first-frame events, a media store with three audio
 * rows, and cleared statics. The constructor must run before any activity is built, because it
 * resets static state and registers the binding and the media provider that activities pick up.
 * Tests then drive the app with launch or follow, and move time forward with advance or settle.
 * Settle drains the main looper and the AsyncTask serial executor in turns. Between holdTasks and
 * releaseTasks, background tasks are parked in heldTasks and then run together on a separate
 * thread.
 */
package com.weldefen.tinnitus;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.weldefen.tinnitus.activity.BaseActivity;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.service.SoundPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does and Robolectric leaves to the caller: the bound service, media
 * durations, the video's first frame, the media store and background tasks.
 */
public class AppHost {

	/**
	 * Each row is a title followed by a file path, and the constructor inserts one media store
	 * audio row for each.
	 */
	public static final String[][] DEVICE_AUDIO = {
			{"Rainfall at night", "/sdcard/Music/rainfall.mp3"},
			{"Ocean waves", "/sdcard/Music/ocean.mp3"},
			{"Rain on a roof", "/sdcard/Music/roof.mp3"}};

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created since construction, in creation order, including released ones,
	 * which showFirstFrame skips by state.
	 */
	public final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Activities that bind to SoundPlayerService get this instance's binder, so tests read
	 * playback state from it directly.
	 */
	public SoundPlayerService service;
	/**
	 * Filled only while holdTasks' executor override is active, and emptied by releaseTasks.
	 */
	private final List<Runnable> heldTasks = new ArrayList<>();

	public AppHost() throws Exception {
		// Turns off CloseGuard's reports of resources that were never closed.
		CloseGuard.setEnabled(false);
		// A device has been up for a while, where Robolectric's clock starts near zero; the
		// screens ignore taps within 750 ms of uptime 0.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		// The app keeps these in static fields, which outlive one test's application.
		setStatic(DatabaseHelper.class, "instance", null);
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		setStatic(SoundPlayerService.class, "lastPosition", 0);
		// The screens' static flags are reset as well, so no test starts with what an earlier one
		// left.
		BaseActivity.undoBarPending = false;
		BaseActivity.windowFocused = false;
		BaseActivity.returningFromOverlay = false;

		// Builds the android.resource URIs of chapter00 to chapter11, for example i = 3 gives
		// chapter03, so the provider can tell chapters from other sources.
		Set<DataSource> chapters = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			int id = app.getResources().getIdentifier(String.format("chapter%02d", i), "raw", app.getPackageName());
			chapters.add(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id)));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Muscle relaxation chapters last 3 s here, every other sound and the video 30 minutes.
			int duration = chapters.contains(source) ? 3000 : 30 * 60 * 1000;
			// The second argument is a preparation delay of zero.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
			// The splash video's first frame shows 100 ms into playback.
			info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		// Records each player as it is created, so showFirstFrame can later deliver that player's
		// prepared callback.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		service = Robolectric.buildService(SoundPlayerService.class).create().get();
		// Binding to this component name returns the service created above instead of starting a
		// new one, so this must happen before any screen binds.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SoundPlayerService.class), service.onBind(new Intent()));

		// Registered under the media authority, so MediaStore URIs resolve to this provider.
		MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		for (String[] audio : DEVICE_AUDIO) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, audio[0]);
			values.put(MediaStore.Audio.Media.DATA, audio[1]);
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, audio[1].substring(audio[1].lastIndexOf('/') + 1));
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			// For example, the path /sdcard/Music/ocean.mp3 yields the display name ocean.mp3, the
			// text after the last slash.
			mediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/** Launches the app as the launcher does, and lets the splash video's first frame arrive. */
	public <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, activityClass);
		// setup takes the activity through create, start, resume and visible, using the launcher
		// intent.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		// Gives the window focus, as a device does once the window is showing.
		controller.windowFocusChanged(true);
		showFirstFrame();
		return controller;
	}

	/** Delivers the prepared callbacks a device sends after create(), then plays 100 ms. */
	public void showFirstFrame() {
		for (MediaPlayer player : players) {
			// A device calls the prepared listener once create() has returned and it is set.
			if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) {
				shadowOf(player).getOnPreparedListener().onPrepared(player);
			}
		}
		// 100 ms of looper time reaches the VIDEO_RENDERING_START info that the provider schedules
		// at offset 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	/** Lets the given time pass on the main looper, then settles. */
	public void advance(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** Runs what the main looper and the background tasks have queued, until nothing is left. */
	public void settle() {
		// Each round idles the main looper and then queues a marker on the serial executor; since
		// that executor runs tasks in order, the marker's countdown means everything queued before
		// it has finished. Results those tasks post to the main thread run in the next round. The
		// loop is capped at 20 rounds, and the await's boolean is not checked, so after 10 s a
		// round moves on either way.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				done.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs whatever the last round's tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps the background tasks that start from now on waiting, until releaseTasks. */
	public void holdTasks() {
		// Tasks are queued in heldTasks instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
	}

	/**
	 * Runs the held tasks on another thread, as a device does. Until their results reach the main
	 * thread, the list's adapter must hold the rows the list was told of, or a layout pass in
	 * between throws. Then settles.
	 */
	public void releaseTasks(ListView list) throws InterruptedException {
		// The default executor comes back before the held tasks run, so tasks started from here on
		// are not held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs the held tasks in order on one background thread, and join waits until all of them
		// have finished.
		Thread background = new Thread(() -> heldTasks.forEach(Runnable::run));
		background.start();
		background.join();
		heldTasks.clear();
		// The ListView's count is the count it was last told about, while the adapter's count
		// reflects what the tasks did.
		assertEquals("rows changed off the main thread", list.getCount(), list.getAdapter().getCount());
		settle();
	}

	/** Starts the activity that the given one last started, as the system would. */
	public <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		// getNextStartedActivity removes the intent it returns, so a second call sees only later
		// starts.
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null || !activityClass.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getSimpleName() + " to start, got " + started);
		}
		// Building from the started intent passes its extras on to the new screen.
		T activity = Robolectric.buildActivity(activityClass, started).setup().get();
		settle();
		return activity;
	}

	/** The views the service shows over every screen: the player bar, then the timer bar. */
	public List<View> overlays() {
		ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return windowManager.getViews();
	}

	/** The service's notification as the status bar shows it, or null when there is none. */
	public View notificationView() {
		// Looks up the notification posted with id 100.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(100);
		// Inflates the RemoteViews into a throwaway FrameLayout parent, giving a plain view tree
		// that tests can search.
		return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
	}

	/** The texts of every shown TextView below the view, in layout order. */
	public static List<String> shownTexts(View view) {
		// Walks the tree depth-first, adding a parent's text before its children's.
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks ancestors, so a hidden view drops its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Sets a static field, even a private one, through reflection; a wrong name throws
	 * NoSuchFieldException.
	 */
	public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
