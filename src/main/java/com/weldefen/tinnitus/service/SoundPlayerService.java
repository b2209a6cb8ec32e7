/*
 * Plays looping relief sounds and exercise audio, and draws a floating player bar and timer panel
 * as system-alert windows over other apps, next to an ongoing custom notification. All setup
 * happens in onBind: it gets the AudioManager, adds both overlay windows, wires their listeners,
 * builds the notification and registers a local receiver for "PlayerUiEvent" intents; the play,
 * pause and stop methods use the resulting fields, so they must run after binding. Sounds loop
 * without gaps by chaining two MediaPlayers with setNextMediaPlayer, while exercises use one
 * player. A sleep timer starts a SleepCountDown and schedules a volume fade for its last 30
 * seconds on a one-thread scheduler; fade steps and releasePlayers both lock the service. State
 * changes go out as "SoundPlayEvent" local broadcasts that carry a STATUS_CODE extra.
 */
package com.weldefen.tinnitus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.activity.MainScreenActivity;
import com.weldefen.tinnitus.display.DrawableFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Service that plays the relief sounds and exercises and shows the player overlay
public class SoundPlayerService extends Service {

    final private String logTag = "SoundPlayerService";

    // Binder returned to clients
    private final IBinder binder = new SoundPlayerBinder(this);

    // Notification
    Notification.Builder notificationBuilder;
    /**
     * Built once in configureNotification and posted again under id statusPlaying after each
     * change; its contentView is notificationView, so edits to the RemoteViews show up at the next
     * notify call.
     */
    Notification notification;
    RemoteViews notificationView;
    NotificationManager notificationManager;
    Intent launchIntent;

    // Media player
    MediaPlayer primaryPlayer;
    /**
     * Partner of primaryPlayer for gapless looping of sounds; createPlayer releases it, so it is
     * null while an exercise plays on primaryPlayer alone.
     */
    MediaPlayer secondaryPlayer;
    /**
     * The player that pausePlayback found running; resume paths seek this one to lastPosition and
     * start it. It is null until the first pause and after releasePlayers.
     */
    MediaPlayer activePlayer;
    /**
     * Set once in onBind; playExercise, playSound, resumePlayback and stopPlayback dereference it,
     * so none of them may run before binding.
     */
    public AudioManager audioManager = null;
    /**
     * Registered with the AudioManager in onBind and unregistered again in onDestroy.
     */
    private ComponentName mediaButtonReceiver;

    /**
     * True after a pause the user asked for; the focus listener then does not auto-resume on
     * AUDIOFOCUS_GAIN, and resumeWithFocus or a new sound clears it.
     */
    boolean userPaused = false;
    /**
     * Set by UI broadcasts 201 and default; while true, showPlaybackUi makes the bar INVISIBLE
     * instead of VISIBLE.
     */
    boolean playerHidden = false;
    /**
     * Picks the notification's play or pause button for sounds in buildPlayPauseIntent, so it must
     * be set before updateNotification runs.
     */
    boolean paused = false;
    /**
     * Set on focus loss or status 102 during an exercise; while true, playExercise starts no audio
     * and the notification offers a start button, and building that button clears the flag again.
     */
    boolean exercisePending = false;

    // Timer
    Boolean timerActive = false;
    /**
     * Remembers that the timer panel was opened, so showWidgets can bring timerBar back after the
     * player is hidden and shown; each timer choice clears it through logTimerChoice.
     */
    Boolean timerPanelOpen = false;
    /**
     * Loaded in setupViews; startExercise, hideWidgets, showWidgets and stopPlayback write flags
     * through it.
     */
    SharedPreferences prefs;

    DrawableFactory iconLoader = null;

    /**
     * Read from preferences in setupViews and used as the timer panel's background.
     */
    int bgColor;

    // Views
    View playerBar;
    /**
     * A separate overlay window from playerBar; the panel is on screen only while both timerBar
     * and its child timerLayout are visible.
     */
    View timerBar;
    LinearLayout timerLayout;

    ImageView timerIcon;
    ImageView startIcon;

    /**
     * Rebuilt from frameIds by each showPlaybackUi call; the start icon's resume path reuses the
     * last one built.
     */
    AnimationDrawable animation;
    TextView timerTextView;
    TextView soundNameText;
    ImageView reliefImage;

    // Sound parameters
    // 0: sound, 1: breathing exercise, 2: muscle relaxation exercise
    int playbackType;
    /**
     * String resource of the current exercise chapter, or -1 after a stop or while pending;
     * buildPlayPauseIntent compares it with the intro chapter and playExercise with the relax
     * chapter.
     */
    int chapterStringRes;
    String trackName;
    int imageRes;
    int soundImageRes;
    int[] frameIds;
    /**
     * Kept together with frameIds, trackName, imageRes and soundImageRes so a focus gain with no
     * player can rebuild the last sound through playSound.
     */
    String soundUri;
    /**
     * Shown in the notification's timer field by updateNotificationTimer while timerActive is
     * true.
     */
    String timerText;
    String iconUri;
    /**
     * Last STATUS_CODE taken by uiReceiver; stopPlayback checks it for 105 to decide whether to
     * remove the notification.
     */
    int statusCode;

    /**
     * Milliseconds left in the fade; startTimer sets it to fadeDurationMs, each fade step
     * subtracts fadeStepMs, and the loop listeners read it to carry the faded volume over to the
     * next pass.
     */
    int remainingMillis;
    CountDownTimer countDownTimer;
    /**
     * Current fade volume between 0 and 1, applied to both channels of whichever player is
     * running.
     */
    float volumeScale = 1.0F;
    /**
     * One thread, so fade steps never overlap; resetScheduler replaces it, because a shut-down
     * executor rejects new tasks.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Turned on by the first fade step and off by resetScheduler and playSound; the loop listeners
     * adjust volume only while it is true.
     */
    boolean fadeActive = false;

    /**
     * Static, so one value is shared by every instance; resume paths seek to it and releasePlayers
     * sets it back to 0.
     */
    static int lastPosition = 0;

    // Status code for playing, also used as the notification id
    final private int statusPlaying = 100;

    final private int frameDurationMs = 150;
    final private int tickIntervalMs = 1000;
    /**
     * The fade covers the last 30000 ms of a timer in steps of fadeStepMs: 30000 / 400 = 75 steps,
     * each lowering the volume by about 0.0133.
     */
    final private int fadeDurationMs = 30000;
    final private int fadeStepMs = 400;

    /**
     * 15 * 60 * 1000 = 900000 ms; the other timer lengths follow the same pattern.
     */
    final private int timer15Ms = 15*60*1000;
    final private int timer30Ms = 30*60*1000;
    final private int timer60Ms = 60*60*1000;
    final private int timer90Ms = 90*60*1000;

    /**
     * Uses the default start behaviour; all setup happens in onBind instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Looks up the overlay child views and wires their listeners; onBind must have inflated
     * playerBar and timerBar first, and later play methods use startIcon, reliefImage and prefs
     * from here.
     */
    private void setupViews() {
        if (iconLoader == null) {
            iconLoader = new DrawableFactory(this);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        bgColor = prefs.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
        timerTextView = (TextView) playerBar.findViewById(R.id.timer_text);
        timerLayout = (LinearLayout) timerBar.findViewById(R.id.timer_layout);
        timerLayout.setBackgroundColor(bgColor);
        reliefImage = (ImageView) playerBar.findViewById(R.id.relief_image);
        soundNameText = (TextView) playerBar.findViewById(R.id.relief_sound_name);
        timerIcon = (ImageView) playerBar.findViewById(R.id.icon_timer);
        timerIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_timer, R.color.play_button_color));
        timerIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        startIcon = (ImageView) playerBar.findViewById(R.id.icon_start);
        startIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_pause, R.color.play_button_color));
        startIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setupTimerButtons();

        // When the user presses the pause or resume icon
        startIcon.setOnClickListener(new View.OnClickListener() {
            // Toggles on the players' real state rather than on paused: if either player runs it
            // pauses, otherwise it asks for focus and restarts activePlayer only when focus is
            // granted.
            public void onClick(View v) {
                if ((primaryPlayer != null && primaryPlayer.isPlaying()) ||
                        (secondaryPlayer != null && secondaryPlayer.isPlaying())) {
                    // Set before pausing so a later AUDIOFOCUS_GAIN in focusListener does not undo
                    // this pause.
                    userPaused = true;
                    pausePlayback();
                    paused = true;
                    updateNotification();
                } else {
                    userPaused = false;
                    int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        startIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_pause, R.color.play_button_color));
                        // activePlayer is set only by pausePlayback, so this resume path relies on
                        // an earlier pause.
                        activePlayer.seekTo(lastPosition);
                        activePlayer.start();
                        reliefImage.setImageDrawable(animation);
                        animation.start();
                        paused = false;
                        updateNotification();
                        // 100 is statusPlaying, the same code every start or resume path
                        // broadcasts.
                        broadcastStatus(statusPlaying);
                    }
                }
            }
        });

        // When the user presses the timer icon
        timerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false when a parent view is hidden, so a hidden timer bar counts
                // as closed, and opening shows the bar too.
                if (timerLayout.isShown()) {
                    timerPanelOpen = false;
                    timerLayout.setVisibility(View.GONE);
                    timerIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_timer, R.color.play_button_color));
                } else {
                    timerPanelOpen = true;
                    timerBar.setVisibility(View.VISIBLE);
                    timerLayout.setVisibility(View.VISIBLE);
                    // The tinted active icon marks the panel as open; every path that closes it
                    // puts back the plain timer icon.
                    timerIcon.setImageDrawable(iconLoader.getTintedDrawable(R.raw.icon_timer_active));
                }
            }
        });

        // When the user presses timer text, to open or close the timer panel
        timerTextView.setOnClickListener(new View.OnClickListener() {
            // Toggles only timerBar and leaves timerLayout as it is, so the panel appears only if
            // timerLayout is already VISIBLE.
            @Override
            public void onClick(View v) {
                if (timerLayout.isShown()) {
                    timerBar.setVisibility(View.GONE);
                } else {
                    timerBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Needs createNotificationBuilder to have run, since it builds from notificationBuilder; it
     * then replaces the built content with the custom status_bar layout, and later updates change
     * notificationView and post the same object again.
     */
    void configureNotification() {
        // Create a custom remote view for the notification
        notificationView = new RemoteViews(this.getPackageName(), R.layout.status_bar);

        notification = notificationBuilder.build();

        // When the user presses the notification, the activity is shown
        launchIntent = new Intent(this, MainScreenActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and updates its extras
        // each time this runs.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the notification's icon, text and pending intent
        notification.contentView = notificationView;
        notification.contentIntent = pi;
        // Notification is not removed when pressed on it
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = getString(R.string.cfbundlename);
        notification.icon = R.drawable.icon_aciotnbar;
    }

    /**
     * Also fetches notificationManager, which every notify and cancel call in the service uses.
     */
    void createNotificationBuilder() {
        notificationBuilder = new Notification.Builder(this.getApplicationContext());
        notificationBuilder.setContentTitle(getString(R.string.cfbundlename));
        notificationBuilder.setSmallIcon(R.drawable.icon_aciotnbar);
        notificationBuilder.setOngoing(true);
        notificationManager =
                (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Records the exercise type, marks an exercise as in progress in preferences and drops any
     * running fade; it plays no audio, which playExercise does. For type 2 it starts at the intro
     * chapter, so the notification shows a skip button, and the notification is built before
     * exercisePending is cleared.
     */
    public void startExercise(int type) {
        playbackType = type;
        iconUri = "android.resource://" + this.getApplicationContext().getPackageName() + "/2131099849";
        prefs.edit().putBoolean(PreferenceKey.EXERCISE_IN_PROGRESS.preferenceName, true).apply();
        // Drops the fade tasks of any sleep timer started for an earlier sound.
        resetScheduler();

        if (playbackType == 2) {
            chapterStringRes = R.string.muscleexercise_chapter_intro;
        }

        timerActive = false;
        updateNotification();
        exercisePending = false;
    }

    /**
     * Plays one exercise chapter on a single player. It hides the overlay and records chapter,
     * track name and image, then starts only if no exercise is pending and focus is granted; while
     * pending, the fields change but nothing plays.
     */
    public void playExercise(String audioFileName, int exerciseType, int stringRes, final int bitmapRes) {
        timerActive = false;

        if (playerBar != null) {
            playerBar.setVisibility(View.GONE);
            timerBar.setVisibility(View.GONE);
        }

        playbackType = exerciseType;
        soundUri = audioFileName;
        userPaused = false;

        this.chapterStringRes = stringRes;
        trackName = getResources().getString(chapterStringRes);
        soundImageRes = bitmapRes;

        // Request audio focus
        if (!exercisePending && audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            // With forSounds false, preparePlayers goes through createPlayer, which releases both
            // old players first.
            preparePlayers(audioFileName, false);
            primaryPlayer.start();
            paused = false;

            // The relax chapter also refreshes the notification buttons
            if (chapterStringRes == R.string.muscleexercise_chapter_relax) {
                updateNotification();
            } else {
                // Other chapters refresh only the name and image, keeping the notification's
                // buttons as they are.
                updateTrackInfo();
            }

            broadcastStatus(statusPlaying);
        }
    }

    /**
     * Starts a looping sound from scratch: it stores the parameters for later rebuilds, resets the
     * fade state, replaces both players and starts primaryPlayer only when focus is granted. The
     * analytics event is logged whether or not playback started.
     */
    public void playSound(String audioFileName, int[] animationIds, String soundName, int imageSourceRes, int pictureRes) {
        playbackType = 0;
        userPaused = false;
        soundUri = audioFileName;
        frameIds = animationIds;
        trackName = soundName;
        imageRes = imageSourceRes;
        volumeScale = 1.0F;
        fadeActive = false;
        soundImageRes = pictureRes;

        if (primaryPlayer != null) {
            resetScheduler();
            releasePlayers();
        }
        // MediaPlayer.create returns null when the file can't be opened; the NullPointerException
        // handler in preparePlayers then stops playback and leaves primaryPlayer null, which the
        // check below catches.
        preparePlayers(audioFileName, true);

        // Request audio focus
        int res = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (primaryPlayer != null && res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            primaryPlayer.start();
            paused = false;
            notificationView.setImageViewResource(R.id.sound_image, soundImageRes);
            updateNotification();
            // true cancels a running sleep timer, since a new sound starts without one.
            showPlaybackUi(true);
            broadcastStatus(statusPlaying);
        }

        // send a flurry event
        Map<String, String> soundParams = new HashMap<String, String>();
        soundParams.put("sound", trackName);
        // The third argument makes this a timed Flurry event.
        FlurryAgent.logEvent("PlaybackSound", soundParams, true);
    }

    /**
     * Rebinds the buttons first, because buildPlayPauseIntent picks the button image and action
     * from the current state.
     */
    void updateNotification() {
        bindNotificationButtons();
        notificationManager.notify(statusPlaying, notification);
    }

    /**
     * Both PendingIntents use request code 0, yet they stay separate because their intents differ
     * in action. buildPlayPauseIntent also sets the play button image and may clear
     * exercisePending.
     */
    public void bindNotificationButtons() {
        // Play/pause button
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buildPlayPauseIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.play, pendingIntent);

        // Clear button
        PendingIntent pendingIntentClear = PendingIntent.getBroadcast(getApplicationContext(), 0, buildActionIntent("ACTION_CLEAR"), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.clear, pendingIntentClear);

        // Track name
        notificationView.setTextViewText(R.id.txt_track_name, trackName);

        // Only updateNotificationTimer makes the timer text visible again.
        if(!timerActive){
        	notificationView.setViewVisibility(R.id.txt_timer, View.GONE);
        }
    }

    /**
     * Posts the notification again after changing only the timer field, without rebuilding the
     * buttons.
     */
    void updateNotificationTimer() {
        if (timerActive) {
            notificationView.setViewVisibility(R.id.txt_timer, View.VISIBLE);
            notificationView.setTextViewText(R.id.txt_timer, timerText);
        } else {
            notificationView.setViewVisibility(R.id.txt_timer, View.GONE);
        }
        notificationManager.notify(statusPlaying, notification);
    }

    /**
     * Shows the player bar, or keeps it INVISIBLE while the player is hidden, restarts the frame
     * animation from frameIds and resets the pause and timer icons. stopTimer is true for a new
     * sound and cancels a running timer; resumePlayback passes false so the timer keeps counting.
     */
    void showPlaybackUi(boolean stopTimer) {
        // Update the playerBar
        if (!playerHidden) {
            playerBar.setVisibility(View.VISIBLE);
        } else {
            playerBar.setVisibility(View.INVISIBLE);
        }

        // Each frame lasts frameDurationMs, 150 ms, and setOneShot(false) below makes the frames
        // repeat.
        animation = iconLoader.getAnimationDrawable(frameIds, frameDurationMs);
        animation.setOneShot(false);
        reliefImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        reliefImage.setImageDrawable(animation);
        animation.start();
        soundNameText.setText(trackName);

        if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),"SohoGothicPro-Bold.otf");
            soundNameText.setTypeface(font);
        }

        startIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_pause, R.color.play_button_color));
        timerLayout.setVisibility(View.GONE);
        timerIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_timer, R.color.play_button_color));

        // Cancel a running timer and set up the notification
        if (timerActive && stopTimer) {
            cancelTimer();
            updateNotification();
            timerIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the countdown and hides the overlay timer text; callers post the notification
     * themselves.
     */
    final void cancelTimer() {
        timerActive = false;
        countDownTimer.cancel();
        timerTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Remembers the position and the player that was actually running, then shows the start icon
     * and still image, stops the animation and broadcasts 101. If neither player is running,
     * lastPosition keeps primaryPlayer's position and activePlayer is left unchanged.
     */
    final void pausePlayback() {
        startIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_start, R.color.play_button_color));
        // primaryPlayer must be non-null here; every caller checks it or knows a player is
        // running.
        lastPosition = primaryPlayer.getCurrentPosition();

        try {
            if (primaryPlayer.isPlaying()) {
                primaryPlayer.pause();
                activePlayer = primaryPlayer;
            } else if (secondaryPlayer.isPlaying()) {
                lastPosition = secondaryPlayer.getCurrentPosition();
                secondaryPlayer.pause();
                activePlayer = secondaryPlayer;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The bar is forced visible only for sounds; exercises keep it hidden.
        if (!playerHidden && playbackType == 0) {
            playerBar.setVisibility(View.VISIBLE);
        }
        // imageRes holds the still image of a sound and is replaced only by playSound.
        if (imageRes > 0) {
            reliefImage.setImageDrawable(iconLoader.getTintedDrawable(imageRes));
        }
        if (animation != null) {
            animation.stop();
        }
        broadcastStatus(101);
    }

    /**
     * Asks for focus and restarts activePlayer at lastPosition; without an earlier pause
     * activePlayer is null and nothing happens. It passes false so a sleep timer keeps running
     * across a pause.
     */
    final void resumePlayback() {
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && activePlayer != null) {
            activePlayer.seekTo(lastPosition);
            activePlayer.start();
            showPlaybackUi(false);
            paused = false;
            updateNotification();
            broadcastStatus(statusPlaying);
        }
    }

    // AudioManager focus listener
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // On GAIN with no players it rebuilds the last sound through playSound; with a stopped
        // player it resumes only if the user did not pause. LOSS abandons focus, so no GAIN will
        // follow, while LOSS_TRANSIENT keeps the request so a later GAIN can resume. Exercises are
        // not paused here but marked pending, and AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK matches no
        // case.
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Resume playback
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Create the players and resume playback
                    if (primaryPlayer == null) {
                        // playSound asks for focus again and starts the sound only if that request
                        // is granted.
                        playSound(soundUri, frameIds, trackName, imageRes, soundImageRes);
                        paused = false;
                        updateNotification();
                    } else if (!primaryPlayer.isPlaying() && !userPaused) {
                        resumePlayback();
                        paused = false;
                        updateNotification();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (playbackType == 0) {
                        if (primaryPlayer != null) {
                            audioManager.abandonAudioFocus(focusListener);
                            pausePlayback();
                            paused = true;
                            updateNotification();
                        }
                    } else {
                        // Mark the exercise as pending
                        markExercisePending();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (playbackType == 0) {
                        if (primaryPlayer != null) {
                            pausePlayback();
                            paused = true;
                            updateNotification();
                        }
                    } else {
                        // Mark the exercise as pending
                        markExercisePending();
                    }
                    break;
            }
        }
    };

    // Handle status codes
    private BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        // A missing extra defaults to 200, so it and any code not listed here, 103 included, fall
        // to default and hide the player. The code is stored before dispatch because stopPlayback
        // later reads it.
        @Override
        public void onReceive(Context context, Intent intent) {
            statusCode = intent.getIntExtra("STATUS_CODE", 200);
            switch (statusCode) {
                // Resume playback
                case 100:
                    resumeWithFocus();
                    break;
                // Pause the sound or stop the exercise
                case 101:
                    togglePlayback();
                    break;
                // Mark the exercise as pending
                case 102:
                    markExercisePending();
                    break;
                // Pause or resume audio playback
                case 104:
                    // For sounds, 104 pauses while playing and resumes otherwise; for exercises it
                    // always reaches togglePlayback, which stops them.
                    if (isPlaying() || playbackType != 0) {
                        togglePlayback();
                    } else {
                        resumeWithFocus();
                    }
                    break;
                // Stop button
                case 105:
                    stop();
                    break;
                // Show player
                case 201:
                    playerHidden = false;
                    showWidgets();
                    break;
                // Close the timer panel
                case 202:
                    closeTimerPanel();
                    break;
                // Hide player
                default:
                    playerHidden = true;
                    hideWidgets();
                    break;
            }
        }
    };

    /**
     * Hides timerBar, leaving timerLayout as it is, and puts back the plain timer icon; it does
     * nothing if the panel is not on screen.
     */
    final void closeTimerPanel() {
        if(timerLayout != null && timerLayout.isShown()){
    		timerBar.setVisibility(View.GONE);
			timerIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_timer, R.color.play_button_color));
			timerPanelOpen = false;
    	}
    }

    // Stops an exercise or pauses the sound
    final void togglePlayback() {
        // Exercises can't pause on this path; they are stopped and their player released.
        if (playbackType != 0) {
            stopPlayback();
        } else {
        	userPaused = true;
        	pausePlayback();
        	paused = true;
        	updateNotification();
        }
    }

    /**
     * Clears userPaused first so later focus gains may resume playback again.
     */
    final void resumeWithFocus() {
        userPaused = false;
        resumePlayback();
    }

    /**
     * Writes SET_LIST_MARGIN true; showWidgets and stopPlayback write it back to false.
     */
    void hideWidgets() {
        if (playerBar != null) {
            playerBar.setVisibility(View.GONE);
            timerBar.setVisibility(View.GONE);
        }
        prefs.edit().putBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, true).apply();
    }

    /**
     * Shows the bar only for a sound whose players exist, and restores the timer panel if it was
     * open when the player was hidden.
     */
    void showWidgets() {
        if (playerBar != null && primaryPlayer != null && playbackType == 0) {
            playerBar.setVisibility(View.VISIBLE);
            if(timerPanelOpen){
            	timerBar.setVisibility(View.VISIBLE);
        	}else{
        		timerBar.setVisibility(View.GONE);
        	}
        }
        prefs.edit().putBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, false).apply();
    }

    /**
     * Listens for "PlayerUiEvent", a different action from the "SoundPlayEvent" this service
     * sends, so it never receives its own broadcasts.
     */
    void registerUiReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(uiReceiver,
                new IntentFilter("PlayerUiEvent"));
    }

    /**
     * Exercises get one player that broadcasts 103 on completion, except type 1, which gets no
     * completion listener. Sounds get two players linked by setNextMediaPlayer: when one ends the
     * other takes over, and the ended one is reset, prepared again from the same URI and set as
     * the next of the running one, so the pair alternates with no end.
     */
    public void preparePlayers(final String audioFileName, boolean forSounds) {
        if (!forSounds) {
            createPlayer(audioFileName);
            if (playbackType != 1) {
                primaryPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        broadcastStatus(103);
                    }
                });
            }
        } else {
            try {
                if (primaryPlayer != null) {
                    releasePlayers();
                }

                // Loop through two instances of the sound file to generate a smooth transition
                primaryPlayer = MediaPlayer.create(this, Uri.parse(audioFileName));
                primaryPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            // During a fade this hands the current volumeScale to the partner now
                            // playing; with remainingMillis 12000, 11600 / 30000 > 0, so it is
                            // applied.
                            int endTime = remainingMillis - fadeStepMs;
                            if (fadeActive && endTime / (float) fadeDurationMs > 0.0f) {
                                secondaryPlayer.setVolume(volumeScale, volumeScale);
                            }
                            // reset and setDataSource let this same object be used again instead
                            // of creating a new player on each loop.
                            mp.reset();
                            mp.setDataSource(getApplicationContext(), Uri.parse(audioFileName));
                            mp.prepare();
                            // Links the rebuilt player after the one now playing so the next loop
                            // follows without a gap.
                            secondaryPlayer.setNextMediaPlayer(primaryPlayer);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                secondaryPlayer = MediaPlayer.create(this, Uri.parse(audioFileName));
                primaryPlayer.setNextMediaPlayer(secondaryPlayer);
                secondaryPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            if (fadeActive) {
                                // With remainingMillis 6000 this gives (6000 - 400) / 30000 =
                                // 0.1867; once it reaches zero the volume is left unchanged.
                                float scale = (remainingMillis - fadeStepMs) / (float) fadeDurationMs;
                                if (scale > 0.0f) {
                                    primaryPlayer.setVolume(scale, scale);
                                }
                            }

                            mp.reset();
                            mp.setDataSource(getApplicationContext(), Uri.parse(audioFileName));
                            mp.prepare();
                            primaryPlayer.setNextMediaPlayer(secondaryPlayer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                primaryPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (fadeActive) {
                            // Uses computeVolume so a player prepared during a fade starts at a
                            // lowered volume rather than full.
                            float volume = computeVolume(remainingMillis, mp.getDuration());
                            if (volume >= 0) {
                                primaryPlayer.setVolume(volume, volume);
                            }
                        }
                    }
                });
                secondaryPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (fadeActive) {
                            float volume = computeVolume(remainingMillis, mp.getDuration());
                            if (volume >= 0) {
                                secondaryPlayer.setVolume(volume, volume);
                            }
                        }
                    }
                });
            } catch (NullPointerException e) {
                stopPlayback();
                Log.d(logTag, "playSound: " + e.getMessage());
            }
        }
    }

    /**
     * Releases both old players first, so an exercise runs on primaryPlayer alone and
     * secondaryPlayer stays null.
     */
    void createPlayer(String audioFileName) {
        releasePlayers();
        primaryPlayer = MediaPlayer.create(this, Uri.parse(audioFileName));
    }

    public void stop() {
        stopPlayback();
    }

    /**
     * Picks the main notification button's image and action together: play or pause by paused for
     * sounds; for exercises skip in the intro chapter, start while pending, stop otherwise. The
     * start choice also clears exercisePending and renames the track, so building the intent
     * changes state.
     */
    private Intent buildPlayPauseIntent() {
        Intent intent = new Intent();
        if (playbackType == 0) {
            if (paused) {
                notificationView.setImageViewResource(R.id.play, R.drawable.icon_play);
                intent.setAction("ACTION_PLAY");
            } else {
                notificationView.setImageViewResource(R.id.play, R.drawable.icon_pause);
                intent.setAction("ACTION_PAUSE");
            }
        } else {
            int imageRes = -1;
            // Intro chapter
            if (chapterStringRes == R.string.muscleexercise_chapter_intro) {
                imageRes = R.drawable.icon_skip;
                intent.setAction("ACTION_SKIP");
            } else {
                // Either Start or Stop button based on the pending state
                if (exercisePending) {
                    // Type 1 gets the breathing menu title; any other exercise type gets the
                    // muscle relaxation title.
                    final int stringRes = playbackType == 1 ?
                            R.string.menuitem_breathingexercise : R.string.menuitem_musclerelaxationexercise;
                    trackName = getResources().getString(stringRes);
                    exercisePending = false;
                    intent.setAction("ACTION_START_EXERCISE");
                    imageRes = R.drawable.icon_play;
                } else {
                    imageRes = R.drawable.icon_stop;
                    intent.setAction("ACTION_STOP");
                }
            }
            notificationView.setImageViewResource(R.id.play, imageRes);
        }
        // Every button intent is aimed at NotificationReceiver by class, so the broadcast goes to
        // that receiver.
        intent.setClass(getApplicationContext(), NotificationReceiver.class);
        return intent;
    }

    private Intent buildActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClass(this.getApplicationContext(), NotificationReceiver.class);
        return intent;
    }

    /**
     * The order matters: the views must be inflated and added before setupViews looks them up, and
     * the builder must exist before configureNotification builds from it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The AudioManager and media button receiver are set up only on the first bind.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }

        // Inflate the playerBar view
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        playerBar = inflate.inflate(R.layout.relief_music_bottom_bar, null);

        // Inflate schedule timerBar
        timerBar = inflate.inflate(R.layout.schedule_timer_layout, null);

        // Full width, content height, a system-alert window type; not focusable and not
        // touch-modal, so touches outside the bar pass to the apps below it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.addView(playerBar, params);

        // Add the timer layout with an animation, offset by the footer height
        params.windowAnimations = android.R.style.Animation_InputMethod;
        params.y = getResources().getDimensionPixelSize(R.dimen.screen_footer_height);
        wm.addView(timerBar, params);
        setupViews();
        createNotificationBuilder();
        configureNotification();

        // Register the received for status codes from the user interface
        registerUiReceiver();

        return binder;
    }

    /**
     * Status codes used here: 100 after a start or resume, 101 after a pause, 102 on stop or
     * pending, 103 when an exercise track completes.
     */
    public void broadcastStatus(int statusCode) {
        Intent broadcastIntent = new Intent("SoundPlayEvent");
        broadcastIntent.putExtra("STATUS_CODE", statusCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Checks both players, since during a sound loop either one may be the one running.
     */
    public boolean isPlaying() {
        return (primaryPlayer != null && primaryPlayer.isPlaying()) ||
                (secondaryPlayer != null && secondaryPlayer.isPlaying());
    }

    /**
     * Posts the notification again with the new name and image but does not rebuild the buttons.
     */
    public void updateTrackInfo() {
        notificationView.setTextViewText(R.id.txt_track_name, trackName);
        notificationView.setImageViewResource(R.id.sound_image, soundImageRes);
        notificationManager.notify(statusPlaying, notification);
    }

    // Marks the exercise as waiting to be started again
    void markExercisePending() {
        // -1 matches no chapter resource, so the next build of the buttons skips the intro branch
        // and shows start.
        exercisePending = true;
        chapterStringRes = -1;
        broadcastStatus(102);
    }

    /**
     * The buttons live in timerBar, so onBind must have inflated it before setupViews calls this.
     */
    private void setupTimerButtons() {
        final Button offButton = (Button) timerBar.findViewById(R.id.btn_off);
        final Button button15min = (Button) timerBar.findViewById(R.id.btn_15min);
        final Button button30min = (Button) timerBar.findViewById(R.id.btn_30min);
        final Button button60min = (Button) timerBar.findViewById(R.id.btn_60min);
        final Button button90min = (Button) timerBar.findViewById(R.id.btn_90min);

        if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)){
            applyFont(offButton);
            applyFont(button15min);
            applyFont(button30min);
            applyFont(button60min);
            applyFont(button90min);
        }

        // When the user selects the timer off button
        offButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timerLayout.setVisibility(View.GONE);
                timerIcon.setVisibility(View.VISIBLE);
                timerIcon.setImageDrawable(iconLoader.getColoredDrawable(R.raw.icon_timer, R.color.play_button_color));

                // cancelTimer dereferences countDownTimer, which is non-null only while a timer
                // exists, hence the timerActive check.
                if (timerActive) {
                    cancelTimer();
                    timerActive = false;
                    updateNotificationTimer();
                }
                // "-1" records the off choice in the same event as the minute values.
                logTimerChoice("-1");
            }
        });

        // When the user selects 15 minuts
        button15min.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 900000 ms: the countdown runs 15 minutes and the fade starts at 870000 ms.
                startTimer(timer15Ms);
                logTimerChoice("15");
            }
        });

        // When the user selects 30 minuts
        button30min.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTimer(timer30Ms);
                logTimerChoice("30");
            }
        });

        // When the user selects 60 minuts
        button60min.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTimer(timer60Ms);
                logTimerChoice("60");
            }
        });

        // When the user selects 90 minuts
        button90min.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTimer(timer90Ms);
                logTimerChoice("90");
            }
        });
    }

    /*
     * ANALYTICS
     */
    void logTimerChoice(String timerValue) {
        // Every timer choice closes the panel: the off button hides timerLayout and startTimer
        // hides timerBar.
        timerPanelOpen = false;

        // Add the timer value to the event
        Map<String, String> timeOutParam = new HashMap();
        timeOutParam.put("timeout_value", timerValue);
        FlurryAgent.logEvent("PlaybackSoundTimerCtrl", timeOutParam);
    }

    // Releases players; synchronized with the fade steps, which use them on the scheduler thread
    private synchronized void releasePlayers() {
        // Resets the resume position, then nulls each field so later null checks see no player.
        lastPosition = 0;
        if (primaryPlayer != null) {
            releasePlayer(primaryPlayer);
            primaryPlayer = null;
        }

        if (secondaryPlayer != null) {
            releasePlayer(secondaryPlayer);
            secondaryPlayer = null;
        }

        if (activePlayer != null) {
            releasePlayer(activePlayer);
            activePlayer = null;
        }
    }

    // Calculate the new volume level
    float computeVolume(int timeLeft, int length) {
        // With timeLeft 20000 and length 5000: (20000 - 5000) / 30000 = 0.5; once length reaches
        // timeLeft the result is clamped to 0, so it never goes negative.
        float volume = ((float) timeLeft - length) / fadeDurationMs;
        return volume > 0 ? volume : 0;
    }

    // Apply custom font
    private void applyFont(Button button) {
        // Loads the regular font from assets on each call, once for each button.
        Typeface soho = Typeface.createFromAsset(getApplicationContext().getAssets(), "SohoGothicPro-Regular.otf");
        button.setTypeface(soho);
    }

    @Override
    public void onDestroy() {
        if (audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
        stop();
        // stop() leaves a fresh scheduler behind, which the service no longer needs.
        scheduler.shutdownNow();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uiReceiver);

        if (playerBar != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(playerBar);
            playerBar = null;
        }
        if (timerBar != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(timerBar);
            timerBar = null;
        }
        iconLoader = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    // Releases the players and resets the playback state
    final void stopPlayback() {
        // Full teardown used by stop, by togglePlayback for exercises and by the
        // NullPointerException fallback; it needs audioManager, prefs and notificationManager from
        // onBind.
        audioManager.abandonAudioFocus(focusListener);
        resetScheduler();
        chapterStringRes = -1;
        userPaused = false;

        if (countDownTimer != null) {
            cancelTimer();
        }

        // If the icon is pressed remove the notification
        if (statusCode == 105 || playbackType == 0
                || !exercisePending) {
            notificationManager.cancel(statusPlaying);
        } else {
            // Update notification's icon
            updateNotification();
        }
        if (timerIcon != null) {
            timerIcon.setVisibility(View.VISIBLE);
        }

        // Broadcasts 102 before playbackType is reset to 0 and the players are released.
        broadcastStatus(102);
        playbackType = 0;
        releasePlayers();

        if (playerBar != null) {
            playerBar.setVisibility(View.GONE);
            timerBar.setVisibility(View.GONE);
        }

        // -1 clears the active sound index; the two flags are also reset so no exercise counts as
        // in progress.
        prefs.edit().putInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, -1).apply();
        prefs.edit().putBoolean(PreferenceKey.EXERCISE_IN_PROGRESS.preferenceName, false).apply();
        prefs.edit().putBoolean(PreferenceKey.SET_LIST_MARGIN.preferenceName, false).apply();
    }

    // Releases a player
    void releasePlayer(MediaPlayer player) {
        // Any IllegalStateException from a player in the wrong state is swallowed, so cleanup
        // carries on, and the player is still released.
        try {
            player.stop();
            player.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // release runs in finally, so the native player is freed even if stop or reset threw.
            player.release();
        }
    }

    /**
     * shutdownNow drops both the pending fade steps and the task that would cancel them; a new
     * executor is needed, since a shut-down one rejects work.
     */
    void resetScheduler() {
        fadeActive = false;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newScheduledThreadPool(1);
    }

    /**
     * Replaces any running timer and restores full volume, since an older fade may already have
     * lowered it. For 15 minutes: SleepCountDown runs 900000 ms with 1000 ms ticks and the fade
     * begins at 900000 - 30000 = 870000 ms.
     */
    final void startTimer(final int interval) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            resetScheduler();
            // The old timer's fade may have lowered the volume already.
            volumeScale = 1.0F;
            if (primaryPlayer != null) primaryPlayer.setVolume(1.0F, 1.0F);
            if (secondaryPlayer != null) secondaryPlayer.setVolume(1.0F, 1.0F);
        }

        // Hides the panel and the timer icon while the countdown runs; cancelTimer, the off button
        // and stopPlayback show the icon again.
        timerBar.setVisibility(View.GONE);
        timerIcon.setVisibility(View.INVISIBLE);

        // Start the timer
        countDownTimer = new SleepCountDown(SoundPlayerService.this, interval, tickIntervalMs);
        countDownTimer.start();
        timerActive = true;

        // Must be reset before the fade is scheduled, since every step counts down from this
        // value.
        remainingMillis = fadeDurationMs;
        scheduleVolumeFade(interval);
    }

    void scheduleVolumeFade(int interval) {
        // The first step runs fadeDurationMs before the timer ends and the rest follow every
        // fadeStepMs.
        final int startMillis = interval - fadeDurationMs;
        final ScheduledFuture<?> fadeFuture = scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                // Holds the service while it uses the players, so releasePlayers waits for it.
                synchronized (SoundPlayerService.this) {
                    // Lets the loop listeners know they should carry the faded volume into the
                    // next pass.
                    fadeActive = true;
                    remainingMillis -= fadeStepMs;
                    if (remainingMillis > 0) {
                        // First step: 30000 - 400 = 29600, giving 29600 / 30000 ≈ 0.987; at the
                        // 75th step remainingMillis reaches 0 and no more volume is set.
                        volumeScale = remainingMillis / (float) fadeDurationMs;
                        if (primaryPlayer != null && primaryPlayer.isPlaying()) {
                            int duration = primaryPlayer.getDuration();
                            int currentPosition = primaryPlayer.getCurrentPosition();

                            // Skip the fade step near the start or the end of the track
                            if (duration - currentPosition > 600.0 &&
                                    currentPosition > fadeStepMs) {

                                primaryPlayer.setVolume(volumeScale, volumeScale);
                            }
                        } else if (secondaryPlayer != null && secondaryPlayer.isPlaying()) {
                            int duration = secondaryPlayer.getDuration();
                            int currentPosition = secondaryPlayer.getCurrentPosition();

                            // Skip the fade step near the start or the end of the track
                            if (duration - currentPosition > 600.0 &&
                                    currentPosition > fadeStepMs) {

                                secondaryPlayer.setVolume(volumeScale, volumeScale);
                            }
                        }
                    }
                }
            }
        }, startMillis, fadeStepMs, TimeUnit.MILLISECONDS);
        // Runs at the full interval, when the countdown ends, and cancels the repeating fade task,
        // interrupting it if a step is running.
        scheduler.schedule(new Runnable() {

            @Override
            public void run() {
                fadeFuture.cancel(true);
            }
        }, interval, TimeUnit.MILLISECONDS);
    }
}
