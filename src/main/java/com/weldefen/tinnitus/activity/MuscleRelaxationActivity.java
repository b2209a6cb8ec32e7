/*
 * Runs a guided muscle relaxation exercise of twelve audio chapters, each shown with a body-shape
 * image and a label, with the sound played through a bound SoundPlayerService. A start click binds
 * the service and runs the intro animations. When the start button's slide ends, restartPlayback
 * loads the chapters and plays chapter 0, or the service connection does this once a pending bind
 * arrives. Status codes sent by the service as local "SoundPlayEvent" broadcasts advance the
 * chapters. Passing the last chapter, a stop click or status 102 returns the screen to its start
 * state.
 */
package com.weldefen.tinnitus.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.ExerciseChapter;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.service.SoundPlayerBinder;
import com.weldefen.tinnitus.service.SoundPlayerService;

import java.util.ArrayList;

public class MuscleRelaxationActivity extends BaseActivity {

    /**
     * Font asset names, applied by setLabelFont only when the brand check in setupTextViews
     * matches.
     */
    final String regularFontName = "SohoGothicPro-Regular.otf";
    final String boldFontName = "SohoGothicPro-Bold.otf";
    /**
     * Upper bound checked by playChapter; it equals the twelve entries loadChapters builds, so
     * reaching index 12 ends the session.
     */
    final int chapterCount = 12;

    /**
     * Index into chapters of the chapter now playing; reset to 0 by restartPlayback, stopPlayback
     * and the start click, and advanced by the skip button and by status codes 103 and 107.
     */
    int currentChapter;
    /**
     * Null until restartPlayback calls loadChapters, and null again after stopPlayback or cleanup;
     * the skip handler checks this before indexing.
     */
    ArrayList chapters;

    /**
     * Created in startCountdown and cancelled and nulled by cancelCountdown.
     */
    CountDownTimer countDownTimer;

    /**
     * True from onServiceConnected until a disconnect or cleanup; decides whether the controls
     * call restartPlayback directly or wait for a bind.
     */
    boolean serviceBound = false;
    /**
     * Guards the status 102 handler so it calls stopPlayback only once until restartPlayback or
     * onPlaybackStarted clears it; onBackPressed sets it, so a 102 arriving while the screen
     * closes skips stopPlayback.
     */
    boolean exiting = false;
    // Set while shown controls wait for the bind; the connection then starts the chapters.
    boolean awaitingService = false;
    /**
     * Set by startCountdown and cleared by cancelCountdown; while true the skip button does
     * nothing.
     */
    boolean countdownRunning = false;
    /**
     * True from startPlayback or onPlaybackStarted until stopPlayback; cleanup uses it to decide
     * whether to stop the service as well as unbind it.
     */
    boolean playing = false;
    /**
     * Set by status 102 and cleared when playback starts; when true, animateStopToStart shows the
     * start controls at once instead of after the stop button's slide.
     */
    boolean sessionReady = false; //for button state

    // To fix double click reactions
    long lastClickTime = 0;

    ImageView startButton;
    ImageView stopButton;
    ImageView skipButton;
    ImageView chapterImage;
    ImageView baseImage;
    ImageView infoButton;

    TextView exerciseLabel;
    TextView frontText;
    TextView backText;
    TextView countdownText;

    //Screen dimension info
    DisplayMetrics displayMetrics;

    /**
     * Set in onServiceConnected and nulled in cleanup; every audio call goes through it.
     */
    SoundPlayerService playerService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // We've bound to the player service, cast the IBinder and get the service instance
            SoundPlayerBinder playerBinder = (SoundPlayerBinder) serviceBinder;

            //Start service explicitly
            Intent intent = new Intent(getApplicationContext(), SoundPlayerService.class);
            // Starting the service as well as binding it keeps it running after this activity
            // unbinds; cleanup calls stopService only while playing.
            startService(intent);

            // Link binder to local service reference
            playerService = playerBinder.getService();
            serviceBound = true;
            // A bind requested from animateStartButton or onPlaybackStarted while unbound resumes
            // here, so restartPlayback only runs once playerService is set.
            if (awaitingService) {
                awaitingService = false;
                restartPlayback();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; playerService keeps its reference until cleanup.
            serviceBound = false;
        }
    };

    /**
     * Drives the chapter sequence from the service's status codes; each code changes
     * currentChapter or the UI state on the main thread.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // An intent without STATUS_CODE is handled as 102.
            int status = intent.getIntExtra("STATUS_CODE", 102);

            switch (status) {
                case 102:
                    // Set before the exiting check so that animateStopToStart, reached through
                    // stopPlayback, shows the start button at once.
                    sessionReady = true;

                    if (!exiting) {
                        exiting = true;
                        stopPlayback();
                    }

                    break;
                case 103:
                    // After chapter 11 the index becomes 12, and playChapter then calls
                    // stopPlayback.
                    currentChapter++;
                    playChapter(currentChapter);
                    break;
                case 106:
                    onPlaybackStarted();
                    break;
                case 107:
                    // Advances only out of the intro, so this code arriving during a later chapter
                    // is ignored.
                    if (currentChapter == 0) {
                        currentChapter++;
                        playChapter(currentChapter);
                    }

                    break;
            }
        }
    };

    DrawableFactory drawableFactory;
    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_muscle_relaxation);

        // The factory must exist before initViews, because findViews colors the stop and skip
        // icons with it.
        drawableFactory = new DrawableFactory(getApplicationContext());

        displayMetrics = new DisplayMetrics();
        // Screen size is read once here and used by animateStartButton to work out where the start
        // button slides to.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initViews();
        setupActionBar();
        setupImages();
        // Registered for the activity's whole life and unregistered in cleanup, so status codes
        // are handled even before a bind completes.
        registerStatusReceiver();

        // Slide in main activity content
        overridePendingTransition(R.anim.slide_left, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed; a status 102 arriving while the activity finishes then
        // skips stopPlayback.
        exiting = true;
        //Animate out the main activity content
        overridePendingTransition(0, R.anim.slide_out_to_right);
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Initializations
    /////////////////////////////////////////////////////////////////////////////////////////////////

    //region Init methods

    private void setupActionBar() {
        // Replaces the default bar content with the inflated action_bar layout and wires its back
        // and info areas.
        actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater actionBarInflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View actionBarView = actionBarInflater.inflate(R.layout.action_bar, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0.0F);


        Toolbar parent = (Toolbar) actionBarView.getParent();
        // Clears the toolbar's default content insets so the custom view spans the full width.
        parent.setContentInsetsAbsolute(0, 0);

        actionBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TextView title = (TextView) actionBarView.findViewById(R.id.txt_title);

        // The Soho font is loaded only when the configured brand name matches the brand key; other
        // brands fall back to the default bold typeface.
        if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            Typeface sohoBold = Typeface.createFromAsset(getAssets(), "SohoPro-Bold.otf");
            title.setTypeface(sohoBold);
        } else {
            title.setTypeface(null, Typeface.BOLD);
        }

        title.setText(getString(R.string.menuitem_musclerelaxationexercise));

        RelativeLayout backArea = (RelativeLayout) actionBarView.findViewById(R.id.area_icon_back);
        RelativeLayout infoArea = (RelativeLayout) actionBarView.findViewById(R.id.area_icon_close);

        infoButton = (ImageView) findViewById(R.id.img_icon_add);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int color = preferences.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
        // The info icon is drawn in the default company color, and getRecoloredDrawable swaps that
        // color for the one saved in preferences, which falls back to the default when nothing is
        // stored.
        Drawable buttonDrawable = drawableFactory.getRecoloredDrawable(R.raw.info_button, Constants.defaultCompanyColor, color);

        infoButton.setImageDrawable(buttonDrawable);

        infoArea.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ExerciseInfoActivity.class);
                        // Resource ids are passed rather than strings, so ExerciseInfoActivity
                        // resolves the title and description itself.
                        intent.putExtra("TitleId",R.string.menuitem_musclerelaxationexercise);
                        intent.putExtra("DescriptionId",R.string.muscleexercise_info_description);
                        startActivity(intent);

                        FlurryAgent.logEvent("MenuMuscleRelaxationInfo");
                    }
                }
        );

        // Set back button color to black
        ((ImageView) this.findViewById(R.id.img_back_arrow)).setColorFilter(Color.argb(255, 0, 0, 0));
        backArea.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        returningFromOverlay = true;

                        finish();
                        // Called right after finish so the slide-out replaces the default exit
                        // animation.
                        overridePendingTransition(0, R.anim.slide_out_to_right);
                    }
                }
        );
    }

    void setupImages() {
        // Idle state: a gray body outline and the start icon; animateChapterOut restores the same
        // gray outline after a session.
        setDrawableWithLayer(baseImage, drawableFactory.getColoredDrawable(R.raw.shape_male_chapter00, Color.GRAY));
        setDrawableWithLayer(startButton, drawableFactory.getDrawable(R.raw.icon_start));
    }

    /**
     * @param view         TextView to modify
     * @param fontName     Name of font asset including extension
     * @param textResource ID string resource, 0 if text already set
     */
    void setLabelFont(TextView view, String fontName, int textResource) {
        // A new Typeface is created from the asset on every call.
        Typeface muscleFont = Typeface.createFromAsset(getAssets(), fontName);
        view.setTypeface(muscleFont);
        if (textResource != 0) {
            view.setText(textResource);
        }
    }

    /**
     * Reset drawing modes and hide buttons that shouldn't be visible
     */
    void startPlayback() {

        // Called from the start click; unlike onPlaybackStarted it also slides the start button
        // away, and only the end of that slide starts the audio.
        sessionReady = false;
        playing = true;

        animateChapterIn();
        animateSideTexts();
        animateStartButton();
    }

    /**
     * Animate up chapter to replace logo
     */
    void animateChapterIn() {
        //Hide action bar for fullscreen animation
        if (actionBar != null) {
            //Animate action bar up out of screen
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -actionBar.getCustomView().getHeight());
            // The custom view slides up by its own height in 200 ms and is then hidden;
            // animateChapterOut reverses both steps.
            animate.setDuration(200);
            animate.setInterpolator(new DecelerateInterpolator());
            actionBar.getCustomView().startAnimation(animate);
            actionBar.getCustomView().setVisibility(View.INVISIBLE);
        }

        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
        //Apply anticipation on scale animation
        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
        scaleAnimation.setInterpolator(interpolator);

        // Create fade in animation for chapterImage so that we can prevent it from
        // disappearing after the animation
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Reset layout params to update size
                ViewGroup.LayoutParams viewParams = baseImage.getLayoutParams();
                baseImage.setLayoutParams(viewParams);
                baseImage.requestLayout();

                // Only after the scale ends does chapterImage switch from the gray outline to the
                // tinted intro shape.
                setDrawableWithLayer(chapterImage, drawableFactory.getTintedDrawable(R.raw.shape_male_chapter00));

                //Update layout size
                chapterImage.setLayoutParams(viewParams);
                chapterImage.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //Animate chapter picture
        baseImage.startAnimation(scaleAnimation);
        // baseImage gets the bare scale, while chapterImage gets the scale plus the fade; the
        // listener sits on the scale alone.
        chapterImage.startAnimation(animationSet);
    }

    /**
     * Animate text layers out from play button
     */
    void animateSideTexts() {
        // The two side texts move in opposite directions, away from the play button.
        Animation backTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_text_left);
        backText.startAnimation(backTextAnimation);
        Animation frontTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_text_right);
        frontText.startAnimation(frontTextAnimation);
    }

    /**
     * Animate start button drawer out from the screen and swap it with playback buttons
     */
    void animateStartButton() {
        // Screen dimensions
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        int[] outgoingPosition = {0, 0};
        startButton.getLocationInWindow(outgoingPosition);

        //Size of the button + margins as defined in XML
        startButton.getLocationInWindow(outgoingPosition);
        int marginX = getResources().getDimensionPixelSize(R.dimen.margin_large) + getResources().getDimensionPixelSize(R.dimen.play_icon_size);
        int marginY = getResources().getDimensionPixelSize(R.dimen.margin_medium) + getResources().getDimensionPixelSize(R.dimen.play_icon_size);

        // Moves the button from its window position toward the bottom-right corner, less a margin
        // and the icon size; e.g. width 1080, x 480 and marginX 120 give a shift of 480 pixels.
        Animation hideButtonAnimation = new TranslateAnimation(0, width - outgoingPosition[0] - marginX, 0, height - outgoingPosition[1] - marginY);

        hideButtonAnimation.setDuration(250);
        hideButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Show stop button, exercise label and skip button
                showPlaybackControls();

                //Fade in skip button
                Animation skipFader = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                skipFader.setFillAfter(false);
                skipButton.startAnimation(skipFader);


                // restartPlayback calls into playerService, so it runs only once the bind has
                // completed. Otherwise another bind is requested, and the connection restarts.
                if (!serviceBound) {
                    awaitingService = true;
                    bindPlayerService();
                } else {
                    restartPlayback();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startButton.startAnimation(hideButtonAnimation);
    }

    /**
     * Show chapter text animation
     */
    final void onPlaybackStarted() {

        // Handles status 106. It repeats the start-click sequence without the start button slide:
        // the controls appear at once, and the chapters restart from 0 through restartPlayback or
        // the pending bind.
        playing = true;
        sessionReady = false;

        // Cleared so that a later status 102 can stop this new session.
        exiting = false;

        animateChapterIn();
        animateSideTexts();

        showPlaybackControls();

        //Fade in skip button
        Animation skipFader = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        skipFader.setFillAfter(false);
        skipButton.startAnimation(skipFader);

        if (!serviceBound) {
            awaitingService = true;
            bindPlayerService();
        } else {
            restartPlayback();
        }
    }

    /**
     * Show stop button, exercise label and skip button
     */
    void showPlaybackControls() {
        // The start button is hidden here and shown again by animateStopToStart.
        startButton.setVisibility(View.INVISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        exerciseLabel.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        RelativeLayout ll_play = (RelativeLayout) findViewById(R.id.ll_play);
        ll_play.setVisibility(View.GONE);
    }

    /**
     * Animate the side texts and exercise label out of the screen
     */
    void hideLabels() {
        // One animation instance drives both side texts so they move together; the label and
        // countdown are hidden without animation.
        Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_anim_text_on_stop);
        backText.startAnimation(animOut);
        frontText.startAnimation(animOut);
        exerciseLabel.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
    }

    /**
     * Animate the movement of the stop button back to start position
     */
    void animateStopToStart() {
        int[] startPosition = {0, 0};
        int[] stopPosition = {0, 0};

        startButton.getLocationInWindow(startPosition);
        stopButton.getLocationInWindow(stopPosition);

        // Slides the stop button by the offset between the two buttons' window positions; e.g.
        // start at (100, 900) and stop at (400, 900) give a move of -300 in x and 0 in y.
        Animation stopOutAnimation =
                new TranslateAnimation(0, startPosition[0] - stopPosition[0],
                        0, startPosition[1] - stopPosition[1]);

        stopOutAnimation.setDuration(250);
        // When sessionReady is false, the button swap waits for the slide to end; otherwise the
        // start controls show at once. animateChapterOut hides the stop button in both cases.
        if (!sessionReady) {
            stopOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout ll_play = (RelativeLayout) findViewById(R.id.ll_play);
                    ll_play.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            RelativeLayout ll_play = (RelativeLayout) findViewById(R.id.ll_play);
            ll_play.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
        stopButton.startAnimation(stopOutAnimation);
    }

    /**
     * Set image drawable and enable software layer
     *
     * @param view
     * @param drawable
     */
    void setDrawableWithLayer(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        // Each call also switches the view to a software layer, which stays set for later
        // drawables.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Play chapter or stop player if reached the end
     *
     * @param chapterIndex
     */
    void playChapter(int chapterIndex) {
        // Bounded by chapterCount rather than chapters.size(); index 12 ends the session through
        // stopPlayback.
        if (chapterIndex < chapterCount) {
            ExerciseChapter newChapter = (ExerciseChapter) chapters.get(chapterIndex);

            showChapter(newChapter);
            playAudio(newChapter.getAudioId(), newChapter.getLabelId()); //Chapter audio and label
        } else {
            //End of chapters reached, stop playback
            stopPlayback();
        }
    }

    void playAudio(int chapterAudio, int labelId) {
        // The raw resource is addressed by its numeric id inside an android.resource URI built
        // from the package name.
        String audioUri = "android.resource://" + getApplicationContext().getPackageName() + "/" + chapterAudio;
        // Needs playerService to be set, which is why restartPlayback runs only after a completed
        // bind.
        playerService.playExercise(audioUri, 2, labelId, R.drawable.icon_notification_muscle);
    }

    void restartPlayback() {
        exiting = false;
        currentChapter = 0;
        // The list is rebuilt on each restart because stopPlayback and cleanup drop it.
        loadChapters();

        // The service is told the exercise starts before chapter 0's audio is passed to it.
        playerService.startExercise(2);
        playChapter(currentChapter);
    }

    /**
     * Init views for chapter image, muscle label and stop button
     */
    void initViews() {
        findViews();
        setupTextViews();
    }

    /**
     * Match UI objects with their IDs
     */
    void findViews() {
        startButton = (ImageView) findViewById(R.id.imageBtnStart);
        stopButton = (ImageView) findViewById(R.id.imageBtnStop);
        skipButton = (ImageView) findViewById(R.id.imageBtnSkip);
        baseImage = (ImageView) findViewById(R.id.baseImage);
        chapterImage = (ImageView) findViewById(R.id.chapterImage);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentChapter is reset before the debounce check, so even an ignored double tap
                // sets it to 0.
                currentChapter = 0;
                onStartButtonClick(startButton);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same 750 ms window and timestamp as the start click.
                if (SystemClock.elapsedRealtime() - lastClickTime < 750) return;
                lastClickTime = SystemClock.elapsedRealtime();

                stopPlayback();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown starts at chapter 1, and showCountdown hides this button, so
                // skipping applies only to the intro. Taps while the countdown runs, or before
                // the chapters have loaded, do nothing.
                if (!countdownRunning && chapters != null) {
                    currentChapter++;
                    playChapter(currentChapter);

                    FlurryAgent.logEvent("PlaybackMuscleRelaxationSkipIntro");
                }
            }
        });

        //Coloring stop and skip button drawables
        setDrawableWithLayer(stopButton, drawableFactory.getColoredDrawable(R.raw.icon_stop, Color.DKGRAY));
        setDrawableWithLayer(skipButton, drawableFactory.getColoredDrawable(R.raw.icon_skip, Color.DKGRAY));
    }

    /**
     * Animate countdown text in and start the timer
     */
    void showCountdown() {
        // Reached from showChapter when chapter 1 appears, so the timer spans chapters 1 through
        // 11.
        startCountdown();

        skipButton.setVisibility(View.GONE);
        Animation fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeAnimation.setFillAfter(false);
        countdownText.startAnimation(fadeAnimation);
        countdownText.setVisibility(View.VISIBLE);
    }

    /**
     * Read audio durations from files and begin countdown timer
     */
    void startCountdown() {
        countdownRunning = true;
        // 4000 ms is added on top of the audio lengths; if chapters 1 to 11 each lasted 60000 ms,
        // the timer would run 4000 + 11 × 60000 = 664000 ms, ticking every second.
        long duration = 4000;

        //Calculate total running time of audio files for CountDownTimer
        for (int i = 1; i < chapters.size(); i++) {
            int fileId = ((ExerciseChapter) chapters.get(i)).getAudioId();
            String audioUri = "android.resource://" + getApplicationContext().getPackageName() + "/" + fileId;
            // Each file is opened only to read its length in milliseconds and is released straight
            // away.
            MediaPlayer player = MediaPlayer.create(this, Uri.parse(audioUri));

            //Milliseconds
            duration += player.getDuration();
            player.release();
        }

        // The activity is passed to the timer along with the total length and a 1000 ms tick
        // interval.
        countDownTimer = new MuscleRelaxationTimer(this, duration, 1000);
        countDownTimer.start();
    }

    /**
     * Init text fields
     */
    void setupTextViews() {
        exerciseLabel = (TextView) findViewById(R.id.txtMuscle);
        countdownText = (TextView) findViewById(R.id.txtCountdownTimer);
        frontText = (TextView) findViewById(R.id.txtFront);
        backText = (TextView) findViewById(R.id.txtBack);

        // Visible from the start; hideLabels sets it to GONE after a session.
        countdownText.setVisibility(View.VISIBLE);


        if(Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
            setLabelFont(exerciseLabel, boldFontName, 0);
            setLabelFont(countdownText, regularFontName, 0);
            setLabelFont(frontText, regularFontName, 0);
            setLabelFont(backText, regularFontName, 0);
        } else {
            exerciseLabel.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Animate muscle image and chapter image out to the back
     */
    void animateChapterOut() {
        if (actionBar != null) {
            // The reverse of animateChapterIn: the custom view slides back down from above by its
            // height and becomes visible.
            TranslateAnimation animate = new TranslateAnimation(0, 0, -actionBar.getCustomView().getHeight(), 0);
            animate.setDuration(200);
            animate.setInterpolator(new DecelerateInterpolator());
            actionBar.getCustomView().startAnimation(animate);
            actionBar.getCustomView().setVisibility(View.VISIBLE);
        }

        //Clear previous image
        setDrawableWithLayer(baseImage, drawableFactory.getColoredDrawable(R.raw.shape_male_chapter00, Color.GRAY));
        // Both images go back to the gray outline before scaling down, so no tinted chapter shape
        // stays visible.
        setDrawableWithLayer(chapterImage, drawableFactory.getColoredDrawable(R.raw.shape_male_chapter00, Color.GRAY));

        //Animate base image and chapter image out
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_down_muscle);
        //Apply anticipation on scale animation
        AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
        scaleAnimation.setInterpolator(interpolator);

        baseImage.startAnimation(scaleAnimation);
        // Both images share one animation instance, so they scale down in step.
        chapterImage.startAnimation(scaleAnimation);

        //Remove current player buttons
        skipButton.setVisibility(View.GONE);
        // Also done in animateStopToStart's end callback when sessionReady is false, which sets it
        // to INVISIBLE after the slide.
        stopButton.setVisibility(View.GONE);
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Audio playback control
    /////////////////////////////////////////////////////////////////////////////////////////////////

    //region Audio playback control

    /**
     * Build the list of chapters in a local ArrayList
     */
    public void loadChapters() {
        // Twelve entries, one per chapter position 0 to 11, each pairing a label string, an audio
        // file and a body shape; positions 1 and 11 reuse the intro shape.
        chapters = new ArrayList<ExerciseChapter>();
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_intro, 0, R.raw.chapter00, R.raw.shape_male_chapter00));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_relax, 1, R.raw.chapter01, R.raw.shape_male_chapter00));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_forehead, 2, R.raw.chapter02, R.raw.shape_male_chapter02));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_mouthandcheeks, 3, R.raw.chapter03, R.raw.shape_male_chapter03));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_shouldersandneck, 4, R.raw.chapter04, R.raw.shape_male_chapter04));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_chestarmsandhands, 5, R.raw.chapter05, R.raw.shape_male_chapter05));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_stomach, 6, R.raw.chapter06, R.raw.shape_male_chapter06));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_label_back, 7, R.raw.chapter07, R.raw.shape_male_chapter07));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_thighs, 8, R.raw.chapter08, R.raw.shape_male_chapter08));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_calfmuscles, 9, R.raw.chapter09, R.raw.shape_male_chapter09));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_toes, 10, R.raw.chapter10, R.raw.shape_male_chapter10));
        chapters.add(new ExerciseChapter(R.string.muscleexercise_chapter_outtro, 11, R.raw.chapter11, R.raw.shape_male_chapter00));
    }

    public void showChapter(ExerciseChapter chapterData) {
        Drawable imageDrawable;

        // Positions 1 and 11 show the gray outline instead of a tinted shape, and position 1 also
        // starts the countdown over the remaining audio.
        if (chapterData.getIndex() == 1 || chapterData.getIndex() == 11) {

            if (chapterData.getIndex() == 1) {
                showCountdown();
            }

            //Clear previous image
            imageDrawable = drawableFactory.getColoredDrawable(R.raw.shape_male_chapter00, Color.GRAY);
        } else {
            imageDrawable = drawableFactory.getTintedDrawable(chapterData.getShapeId());
        }

        chapterImage.setImageDrawable(imageDrawable);
        // The same label resource also goes to the player through playAudio.
        exerciseLabel.setText(getResources().getString(chapterData.getLabelId()));

        Animation frontLabelAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        frontLabelAnimation.setFillAfter(false);
        exerciseLabel.startAnimation(frontLabelAnimation);

    }

    /**
     * Stop audio and change UI back to play button
     */
    void stopPlayback() {

        // Reached from the stop button, from status 102 and from playChapter once the last chapter
        // is passed.
        currentChapter = 0;
        playing = false;
        // Clearing awaitingService keeps a still-pending bind from restarting the session when it
        // connects.
        awaitingService = false;

        // playerService is null until the first bind completes, so a stop before that only resets
        // the UI.
        if (playerService != null) {
            playerService.stop();
        }

        cancelCountdown();
        animateStopToStart();
        animateChapterOut();

        hideLabels();


        // Dropping the list makes the skip handler ignore taps until the next restart.
        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }

        // Closes the timed event opened in onStartButtonClick.
        FlurryAgent.endTimedEvent("PlaybackMuscleRelaxation");
    }

    void cancelCountdown() {
        // Cleared even when no timer exists, so the skip button works again.
        countdownRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Click events
    /////////////////////////////////////////////////////////////////////////////////////////////////

    //region Click events

    public void onStartButtonClick(View view) {
        // A tap within 750 ms of the last accepted start or stop tap is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 750) return;
        lastClickTime = SystemClock.elapsedRealtime();

        // The bind is requested at once, but startPlayback only animates. The audio starts when
        // the start button slide ends, by which time the bind may have completed.
        bindPlayerService();
        startPlayback();

        // Passing true opens a timed event, ended by stopPlayback.
        FlurryAgent.logEvent("PlaybackMuscleRelaxation", null, true);
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Utility methods
    /////////////////////////////////////////////////////////////////////////////////////////////////

    //region Utility methods

    void registerStatusReceiver() {
        //Register broadcast receiver to listen from exercise complete and silence end
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter("SoundPlayEvent"));
    }

    /**
     * Bind this activity to the continuous sound exercise player service
     */
    void bindPlayerService() {
        Intent bindIntent = new Intent(this, SoundPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed, and onServiceConnected receives the
        // binder.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //endregion

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Cleanup
    /////////////////////////////////////////////////////////////////////////////////////////////////

    //region Cleanup

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same teardown whether the activity finishes through the back area, a back press
        // or the system.
        cleanup();
    }

    public void cleanup() {
        //Clean up service connection and unregister listeners

        if (drawableFactory != null) {
            // The factory is released and nulled, so no drawable can be requested from it
            // afterwards.
            drawableFactory.release();
            drawableFactory = null;
        }

        // Stops status codes from reaching handlers that use the views and the service being
        // released here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        cancelCountdown();

        // While playing, the service is unbound and stopped, which ends the audio; otherwise it is
        // only unbound when a bind exists.
        if (playing) {
            unbindService(serviceConnection);

            //Stop player service
            Intent stopIntent = new Intent(getApplicationContext(), SoundPlayerService.class);
            stopService(stopIntent);
            serviceBound = false;
        } else if (serviceBound) {
            unbindService(serviceConnection);
        }

        // Dropped so nothing calls into the service after teardown.
        playerService = null;

        if (chapters != null) {
            chapters.clear();
            chapters = null;
        }
    }
    //endregion
}
