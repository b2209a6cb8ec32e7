package com.weldefen.tinnitus;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldefen.tinnitus.activity.BaseActivity;
import com.weldefen.tinnitus.database.DatabaseHelper;
import com.weldefen.tinnitus.service.SoundPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does and Robolectric leaves to the caller: the bound service, media
 * durations, the video's first frame, the media store and background tasks.
 */
public class AppHost {

	public static final String[][] DEVICE_AUDIO = {
			{"Rainfall at night", "/sdcard/Music/rainfall.mp3"},
			{"Ocean waves", "/sdcard/Music/ocean.mp3"},
			{"Rain on a roof", "/sdcard/Music/roof.mp3"}};

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<MediaPlayer> players = new ArrayList<>();
	public SoundPlayerService service;

	public AppHost() throws Exception {
		// The app keeps these in static fields, which outlive one test's application.
		setStatic(DatabaseHelper.class, "instance", null);
		setStatic(SoundPlayerService.class, "lastPosition", 0);
		BaseActivity.undoBarPending = false;
		BaseActivity.windowFocused = false;
		BaseActivity.returningFromOverlay = false;

		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
			// The splash video's first frame shows 100 ms into playback.
			info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		service = Robolectric.buildService(SoundPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SoundPlayerService.class), service.onBind(new Intent()));

		MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		for (String[] audio : DEVICE_AUDIO) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.TITLE, audio[0]);
			values.put(MediaStore.Audio.Media.DATA, audio[1]);
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, audio[1].substring(audio[1].lastIndexOf('/') + 1));
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			mediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/** Launches the app as the launcher does, and lets the splash video's first frame arrive. */
	public <T extends Activity> T launch(Class<T> activityClass) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, activityClass);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controller.windowFocusChanged(true);
		for (MediaPlayer player : players) {
			// A device calls the prepared listener once create() has returned and it is set.
			if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) {
				shadowOf(player).getOnPreparedListener().onPrepared(player);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		return controller.get();
	}

	/** Runs what the main looper and the background tasks have queued, until nothing is left. */
	public void settle() {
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one last started, as the system would. */
	public <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null || !activityClass.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getSimpleName() + " to start, got " + started);
		}
		T activity = Robolectric.buildActivity(activityClass, started).setup().get();
		settle();
		return activity;
	}

	/** The texts of every shown TextView below the view, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
