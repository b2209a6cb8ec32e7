/*
 * Runs the app's home screen: a splash video plays on resume, and as soon as the video starts
 * rendering, the action bar, system UI and main content replace the splash layout. Once the
 * disclaimer is accepted, tapping the screen opens a menu, with screenshot halves that slide apart
 * and a FoldingLayout that folds over them. A close button, or a six-second timer after returning
 * from a menu screen, folds the menu shut again. The flags showSplash, menuOpened and
 * navigatingFromMenu are shared by lifecycle callbacks, listeners and animations, and they decide
 * which steps each callback performs. Teardown resets the stored playback state and stops the
 * sound service.
 */
package com.weldefen.tinnitus.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.display.DrawableFactory;
import com.weldefen.tinnitus.display.PlaybackListener;
import com.weldefen.tinnitus.display.SurfaceVideoPlayer;
import com.weldefen.tinnitus.service.SoundPlayerService;
import com.weldefen.tinnitus.views.FoldStateListener;
import com.weldefen.tinnitus.views.FoldingLayout;

import java.util.Locale;

/**
 * prefs, actionBar and broadcastStatus are not declared here; they come from the superclass chain.
 */
public class MainScreenActivity extends BaseActivity 
{

	/**
	 * Created in setupVideo and set to null in releaseResources, which is why most uses check for
	 * null first.
	 */
	SurfaceVideoPlayer videoPlayer;
	DrawableFactory iconFactory;
	/**
	 * Stored company tint, falling back to Constants.defaultCompanyColor. When the two differ,
	 * header icons are recolored from the default to this color.
	 */
	int companyColor;
	ImageView leftScreenshot;
	ImageView rightScreenshot;
	/**
	 * Halves produced by splitScreenshot. showScreenshotMenu hands them to the ImageViews and then
	 * drops these references.
	 */
	Bitmap leftHalf;
	Bitmap rightHalf;
	/**
	 * Set only by hideSystemUi, and showSystemUi depends on it. This holds because onCreate
	 * reaches hideSystemUi through setupVideo and showSplashScreen before any showSystemUi call.
	 */
	View decorView;
	FoldingLayout foldView;
	/**
	 * grayPaint desaturates and tints the folded view's layer, and plainPaint restores it when the
	 * view unfolds.
	 */
	private Paint grayPaint;
	private Paint plainPaint;
	/**
	 * Pending auto-close posted by onResume. It is removed on stop, on close and when a menu entry
	 * opens a screen.
	 */
	Runnable delayedRunnable;
	ImageView warningButton;
	ImageView infoButton;
	ImageView menuButton;
	ImageView closeButton;
	
	/**
	 * Only when the device language equals this value do menu labels get a bold first word; in
	 * other languages the whole label is bold.
	 */
	final String language = "en";
	/**
	 * Milliseconds before the runnable posted in onResume folds the menu shut.
	 */
	final int autoAdvanceDelay = 6000;
	/**
	 * Pixels by which each screenshot half stops short of a full half-width slide. For example, a
	 * width of 1080 slides each half 525 px, so 15 px of it stays in view.
	 */
	final int slideOffset = 15;
	/**
	 * The four menu labels: styled by applyTypefaces, wired by setupMenuClickListeners and matched
	 * in openScreenForId.
	 */
	final int[] textViewIds = { R.id.txtViewRelSound, R.id.txtViewSoundOrg,
			R.id.txtViewBreathExercise, R.id.txtViewMuscleRelax };
	
	/**
	 * True while the splash should replay on the next resume; onStop always sets it back to true.
	 */
	boolean showSplash = true;
	/**
	 * Set by a menu label click so that the following onResume schedules the auto-close.
	 */
	boolean navigatingFromMenu = false;
	boolean menuOpened = false;
	Handler handler = new Handler();
	/**
	 * While null, showMenuClose uses the close icon recolored to the company color.
	 */
	Drawable customCloseIcon = null;

	PlaybackListener videoListener = new PlaybackListener() {

		@Override
		public void onRenderStart() {
			// The splash is dismissed as soon as the video starts rendering, not when playback
			// ends.
			onVideoFinished();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		iconFactory = new DrawableFactory(getApplicationContext());
		// prefs, iconFactory and companyColor must be set before setupScreen, because
		// hasCustomColor, isDisclaimerAccepted and the icon setup read them while the header and
		// menu button are built.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		companyColor = prefs.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);
		leftScreenshot = (ImageView) findViewById(R.id.img_screenshot_left);
		rightScreenshot = (ImageView) findViewById(R.id.img_screenshot_right);
		setupScreen();
	}

	@Override
	public void onPause() {
		super.onPause();
		// With the menu open the video is left as it is; otherwise it is paused.
		if (videoPlayer != null && !menuOpened) {
			pauseVideo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The four branches cover every combination of showSplash and menuOpened. Audio focus and
		// prepare happen only when showSplash is set, the splash layout is shown only when the
		// menu is closed, and every branch plays the video.
		if (showSplash && !menuOpened) {
			showSplashScreen();
			requestAudioFocusIfIdle();
			videoPlayer.prepare();
			if (videoPlayer != null) videoPlayer.play();
		} else if (!showSplash && menuOpened) {
			if (videoPlayer != null) videoPlayer.play();
		} else if (showSplash && menuOpened) {
			requestAudioFocusIfIdle();
			videoPlayer.prepare();
			if (videoPlayer != null) videoPlayer.play();
		} else {
			if (videoPlayer != null) videoPlayer.play();
		}
		// Runs on every resume so that button visibility and the menu icon follow a disclaimer
		// accepted on another screen.
		setupWarningButton();
		updateMenuButtonIcon();
		
		// After returning from a screen opened from the menu, the menu folds shut after
		// autoAdvanceDelay unless the runnable is removed first.
		if (navigatingFromMenu) {
			delayedRunnable =  new Runnable() {
				public void run() {
					menuOpened = false;
					animateFoldClosed();
					navigatingFromMenu = false;
				}
			};
			handler.postDelayed(delayedRunnable, autoAdvanceDelay);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Resets the screen to the splash layout so the next resume starts from it. The action bar
		// and system UI are left shown while the menu is open.
		findViewById(R.id.frameLayout).setVisibility(View.GONE);
		if (!menuOpened) {
			actionBar.hide();
			hideSystemUi();
		}
		
		findViewById(R.id.splashLayout).setVisibility(View.VISIBLE);
		showSplash = true;
		videoPlayer.stop();
		// Drops the pending auto-close so it cannot fire while the activity is stopped.
		if (handler != null) handler.removeCallbacks(delayedRunnable);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Order matters: setupHeader assigns actionBar before showSplashScreen (reached through
	 * setupVideo) hides it, and setupVideo assigns menuButton before onResume updates it.
	 */
	public void setupScreen() {
		setupCompanyLogo();
		setupHeader();
		setupVideo();
		setupMenuClickListeners();
		setupFoldView();
	}
	
	private void requestAudioFocusIfIdle() {
		// -1 and false are the idle values that releaseResources writes back.
		int playingIndex = prefs.getInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, -1);
		boolean generalExercisePlaying = prefs.getBoolean(PreferenceKey.EXERCISE_IN_PROGRESS.preferenceName, false);
		// Focus is requested only when no sound index and no exercise is marked active. The null
		// listener means no callback is made on later focus changes.
		if ((playingIndex == -1) && !(generalExercisePlaying)) {
			AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}
	
	private void setupFoldView() {
		foldView = (FoldingLayout) findViewById(R.id.fold_view);
		foldView.setFoldListener(foldListener);
		foldView.setAnchorFactor(0.5f);
		plainPaint = new Paint();
		grayPaint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		ColorMatrix colorScaleMatrix = new ColorMatrix();
		// Saturation 0 turns colors gray, then setConcat applies the scale after it, keeping red,
		// cutting green to 95% and blue to 82%. A gray of 200 becomes 200, 190, 164.
		matrix.setSaturation(0f);
		colorScaleMatrix.setScale(1f, 0.95f, 0.82f, 1f);
		matrix.setConcat(colorScaleMatrix, matrix);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	
	// Hide the splash screen and show the main content
	void onVideoFinished() {
		showSplash = false;
		actionBar.show();
		showSystemUi();
		if (videoPlayer != null) videoPlayer.play();
		findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
		// showSplashScreen hid the screenshot layout, and it is restored only when the menu is
		// still open.
		if (menuOpened) {
			findViewById(R.id.screenShotLayout).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.splashLayout).setVisibility(View.INVISIBLE);
	}	
	
	public void setupHeader() {
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarView = inflator.inflate(R.layout.screen_header, null);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0f);
		actionBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		warningButton = (ImageView) actionBarView.findViewById(R.id.imgBtnLeft);
		infoButton = (ImageView) actionBarView.findViewById(R.id.imgBtnRight);
		setupInfoButton();
	}

	/**
	 * Called from onResume, so the listeners are set again and an analytics event is logged on
	 * each resume.
	 */
	public void setupWarningButton() {
		FlurryAgent.logEvent("MenuMainWarning");
		if (hasCustomColor()) {
			warningButton.setImageDrawable(iconFactory.getRecoloredDrawable(
					R.raw.warning_button_small, Constants.defaultCompanyColor, companyColor));
		} else warningButton.setImageDrawable(iconFactory.getDrawable(R.raw.warning_button_small));
		warningButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		warningButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openImportantInformation(isDisclaimerAccepted());
			} 
		});
		warningButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than ACTION_UP shows the hint color, and ACTION_UP restores the
				// company color. Returning false leaves the event unconsumed, so the click
				// listener still fires.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					warningButton.setImageDrawable(iconFactory.getRecoloredDrawable(
							R.raw.warning_button_small, Constants.defaultCompanyColor, Constants.hintColor));
				} else warningButton.setImageDrawable(iconFactory.getRecoloredDrawable(
						R.raw.warning_button_small, Constants.defaultCompanyColor, companyColor));
				return false;
			}
		});
		// Visible only after acceptance; before that, the menu button carries the big warning icon
		// instead.
		if (isDisclaimerAccepted()) {
			warningButton.setVisibility(View.VISIBLE);
		} else warningButton.setVisibility(View.GONE); 
	}

	public void setupInfoButton() {
		FlurryAgent.logEvent("MenuMainInfo");
		if (hasCustomColor()) {
			infoButton.setImageDrawable(iconFactory.getRecoloredDrawable(
					R.raw.info_button, Constants.defaultCompanyColor, companyColor));
		} else infoButton.setImageDrawable(iconFactory.getDrawable(R.raw.info_button));
		infoButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSplash = false;
				Intent intent = new Intent(MainScreenActivity.this, AppAndYouActivity.class);
				startActivity(intent);
			} 
		});
		infoButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Same press feedback as the warning button, tinted back to the company color on
				// release.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					infoButton.setImageDrawable(iconFactory.getRecoloredDrawable(
							R.raw.info_button, Constants.defaultCompanyColor, Constants.hintColor));
				} else infoButton.setImageDrawable(iconFactory.getRecoloredDrawable(
						R.raw.info_button, Constants.defaultCompanyColor, companyColor));
				return false;
			}
		});
	}

	/**
	 * Also captures decorView for the later showSystemUi call.
	 */
	public void hideSystemUi() {
		decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public void showSystemUi() {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	/**
	 * Hides the header, the content and the screenshot layers, then shows the splash layout with
	 * the guide shape tinted in Constants.guideColor.
	 */
	public void showSplashScreen() { 
		actionBar.hide();
		hideSystemUi();
		findViewById(R.id.screenShotLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.splashLayout).setVisibility(View.VISIBLE);
		final ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
		splashImage.setImageDrawable(iconFactory.getColoredDrawable(
				R.raw.shape_guide01, Constants.guideColor));
		splashImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setupVideo() {
		showSplashScreen();
		final String videoPath = "android.resource://" + getPackageName() 
				+ "/" + R.raw.splash_video;
		Uri uri = Uri.parse(videoPath);
		videoPlayer = new SurfaceVideoPlayer((SurfaceView) findViewById(R.id.videoView), uri, videoListener, this);
		TextView companyText = (TextView) findViewById(R.id.txtViewCompany);
		TextView nameText = (TextView) findViewById(R.id.txtViewName);
		companyText.setText(Constants.brandName);
		// Brand fonts load only when the brand name matches the brand key, ignoring case.
		if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			companyText.setTypeface(Typeface.createFromAsset(
					getAssets(), "SohoPro-Regular.otf"));
			nameText.setTypeface(Typeface.createFromAsset(
					getAssets(), "SohoGothicPro-Medium.otf"));
		}
		menuButton = (ImageView) findViewById(R.id.imgMenu);
		updateMenuButtonIcon();
	}
	
	public void setupCompanyLogo() {
		ImageView companyLogo = (ImageView) findViewById(R.id.companyLogo);
		companyLogo.setImageDrawable(iconFactory.getDrawable(R.raw.icon_logo));
		companyLogo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Defaults to false when the preference has never been written.
	 */
	public boolean isDisclaimerAccepted() {
		return prefs.getBoolean(PreferenceKey.DISCLAIMER_ACCEPTED.preferenceName, false);
	}
	
	/**
	 * showSplash is cleared before leaving, and the flag travels as an extra under
	 * Constants.disclaimerKey.
	 */
	public void openImportantInformation(boolean accepted) {
		showSplash = false;
		Intent intent = new Intent(MainScreenActivity.this, ImportantInformationActivity.class);
		intent.putExtra(Constants.disclaimerKey, accepted);
		startActivity(intent);
	}
	
	public void pauseVideo() {
		if (videoPlayer != null) videoPlayer.pause();
	}
	
	public void resumeVideo() {
		if (videoPlayer != null) videoPlayer.play();
	}
	
	/**
	 * An accepted disclaimer shows the next-arrow menu button; otherwise the big warning icon
	 * appears, matching onScreenClick, which then sends the user to the information screen.
	 */
	public void updateMenuButtonIcon() {
		if (isDisclaimerAccepted()) {
			menuButton.setImageDrawable(getResources().getDrawable(R.drawable.menu_button_next));
		} else menuButton.setImageDrawable(getResources().getDrawable(R.drawable.warning_button_big));
	}
	
	public void showMenuClose() {
		// Labels are restyled each time the menu opens, and the bold span is rebuilt from the
		// label's current text.
		applyTypefaces();
		closeButton = (ImageView) findViewById(R.id.imgMenuClose);
		closeButton.setImageDrawable(customCloseIcon == null? iconFactory.getRecoloredDrawable(
				R.raw.menu_button_close, Constants.defaultCompanyColor, companyColor) : customCloseIcon);
		closeButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The guard keeps repeated taps from starting a second close animation.
				if (menuOpened) {
					menuOpened = false;
					if (handler != null) handler.removeCallbacks(delayedRunnable);
					animateFoldClosed();
					broadcastStatus(202);
				}
			} 
		});
	}

	/**
	 * Without an accepted disclaimer, a tap opens the information screen in not-accepted mode.
	 * Otherwise it opens the menu once, starting the screenshot task and setting up the close
	 * button.
	 */
	public void onScreenClick(View v) {
		if (isDisclaimerAccepted()) {
			if (!menuOpened) {
				// Set before the task runs, so further taps are ignored until the menu closes.
				menuOpened = true;
				MainScreenBitmapTask bitmapTask = new MainScreenBitmapTask(MainScreenActivity.this);
				bitmapTask.execute();
				showMenuClose();
			}	
		} else openImportantInformation(false);
	} 

	void splitScreenshot(Bitmap screenShot) {
		if (screenShot != null) {
			// Halves use integer division: a width of 1081 gives two 540-px strips at x 0 and x
			// 540, so the last column is left out.
			Bitmap dBitmap = new BitmapDrawable(screenShot).getBitmap();
			int dBitmapHeight = dBitmap.getHeight();
			int dBitmapWidth = dBitmap.getWidth();
			// Split the screenshot into left and right halves
			leftHalf = Bitmap.createBitmap(dBitmap, 0, 0, dBitmapWidth / 2, dBitmapHeight);
			rightHalf = Bitmap.createBitmap(dBitmap, dBitmapWidth / 2, 0, 
					dBitmapWidth / 2, dBitmapHeight);
		}
	}
	
	public void applyTypefaces() {
		Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "SohoPro-Medium.otf");
		for (int viewId : textViewIds) {
			TextView labelView = (TextView) findViewById(viewId);
			applyHeadingStyle(labelView, boldTypeface);
		}
	}

	public void applyHeadingStyle(TextView labelView, 
			Typeface boldTypeface) {
		// The span runs from index 0 to the first space, so each label needs a space; for example,
		// "Ab cd" bolds "Ab".
		String deviceLanguage = Locale.getDefault().getLanguage();
		SpannableStringBuilder style = new SpannableStringBuilder();
		String labelText = labelView.getText().toString();
		if (deviceLanguage.equals(language)) {
			style.clear();
			// Enable bolded header style
			style.append(labelText);
			style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 
					0, labelText.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			labelView.setText(style);
			if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
				labelView.setTypeface(boldTypeface);
			}	
		} else if (Constants.brandName.equalsIgnoreCase(Constants.brandKey)) {
			labelView.setTypeface(boldTypeface, Typeface.BOLD);
		} else labelView.setTypeface(null, Typeface.BOLD);	
	}

	private void setupMenuClickListeners() {
		for (int viewId : textViewIds) {
			TextView labelView = (TextView) findViewById(viewId);
			labelView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Marks the trip so that onResume schedules the auto-close on return.
					navigatingFromMenu = true;
					openScreenForId(v.getId());
				} 
			});
		}
	}
	
	private void openScreenForId(int clickedResId) {
		Intent intent = null;
		// Cancels any pending auto-close before leaving this screen.
		handler.removeCallbacks(delayedRunnable);
		switch (clickedResId) {
		case R.id.txtViewRelSound:
			intent = new Intent(MainScreenActivity.this,
					ReliefSoundsActivity.class); 
			FlurryAgent.logEvent("MenuReliefSounds");
			break;
		case R.id.txtViewSoundOrg:
			intent = new Intent(MainScreenActivity.this,
					SoundOrganizerActivity.class); 
			FlurryAgent.logEvent("MenuSoundPlan");
			break;
		case R.id.txtViewBreathExercise:
			intent = new Intent(MainScreenActivity.this,
					BreathingExerciseConfigActivity.class); 
			FlurryAgent.logEvent("MenuBreathing");
			break;
		case R.id.txtViewMuscleRelax:
			intent = new Intent(MainScreenActivity.this,
					MuscleRelaxationActivity.class); 
			FlurryAgent.logEvent("MenuMuscleRelaxation");
			break;
		default:
			break;
		}
		// Unknown ids leave intent null, so nothing starts and showSplash is untouched.
		if (intent != null) {
			showSplash = false;
			startActivity(intent);
		}
	}
	
	/**
	 * Called from onDestroy. Besides releasing the factory and the player, it writes back the idle
	 * values checked by requestAudioFocusIfIdle, index -1 and exercise false, and stops
	 * SoundPlayerService.
	 */
	public void releaseResources() {
		iconFactory.release();
		videoPlayer.release();
		videoPlayer = null;
		iconFactory = null;
		// Because the handler is nulled here, onStop and the close listener check it before use.
		handler = null;
		prefs.edit().putInt(PreferenceKey.ACTIVE_SOUND_INDEX.preferenceName, 
				-1).apply();
		prefs.edit().putBoolean(PreferenceKey.EXERCISE_IN_PROGRESS.preferenceName, 
				false).apply();
		stopService(new Intent(getApplicationContext(), SoundPlayerService.class));
	}

	/**
	 * True when the stored color differs from the default; this selects recolored icons.
	 */
	private boolean hasCustomColor() {
		return Constants.defaultCompanyColor != companyColor;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
	}
	
	private void setFoldLayer(View v, boolean darken) {
		// When Constants.isHoneycombMr2 is set, the layer is left unchanged.
		if (!Constants.isHoneycombMr2) {
			if (darken) {		
				// The layer paint tints only a view drawn through a layer.
				v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				v.setLayerPaint(grayPaint);
			} else {
				// Undarkening swaps only the paint; the hardware layer type stays.
				v.setLayerPaint(plainPaint);
			}
		}	
	}

	/**
	 * Folding darkens the fold view's first child, and unfolding restores the plain paint.
	 */
	private FoldStateListener foldListener = new FoldStateListener() {
		@Override
		public void onFolded() {
			setFoldLayer(foldView.getChildAt(0), true);
		}
		@Override
		public void onUnfolded() {
			setFoldLayer(foldView.getChildAt(0), false);
		}	
	};

	public void animateFoldClosed() {
		// foldFactor runs from 0 to 1 over 300 ms to fold the menu shut, while animateMenuSlideIn
		// brings the screenshot halves back over 290 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(foldView, 
				"foldFactor", 0, 1);  
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.start();
		animateMenuSlideIn();

		// The listener is added after start but on the same thread, before any frame can end the
		// animation, so onAnimationEnd still runs.
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Once folded, the live video and content return, and the fold view and screenshot
				// layer are hidden.
				resumeVideo();
				findViewById(R.id.videoView).setVisibility(View.VISIBLE);
				findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
				foldView.setVisibility(View.INVISIBLE);
				findViewById(R.id.screenShotLayout).setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
		});
	}

	void animateMenuSlideIn() {
		RelativeLayout layout = (RelativeLayout)
				findViewById(R.id.menuLayout); 
		// Each half starts where showScreenshotMenu left it and slides back to 0. For example, a
		// width of 1080 gives starting offsets of -525 and +525.
		TranslateAnimation leftSlide = new TranslateAnimation(-(layout
				.getWidth() / 2) + slideOffset, 0, 0, 0);
		leftSlide.setDuration(290);
		leftSlide.setInterpolator(new AccelerateInterpolator());
		TranslateAnimation rightSlide = new TranslateAnimation((layout
				.getWidth() / 2) - slideOffset, 0, 0, 0);
		rightSlide.setDuration(290);
		rightSlide.setInterpolator(new AccelerateInterpolator());
		leftScreenshot.startAnimation(leftSlide);
		rightScreenshot.startAnimation(rightSlide);
	}

	public void animateFoldOpen() {
		// Content is hidden first, and the fold view appears 50 ms later while the fold factor
		// runs from 1 to 0 over 300 ms.
		findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);
		final ObjectAnimator animator = ObjectAnimator.ofFloat(foldView, "foldFactor", 1, 0);  
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateInterpolator());
		handler.postDelayed(new Runnable() {
			public void run() {
				foldView.setVisibility(View.VISIBLE);
			}
		}, 50);
		animator.start();
	}
	
	void showScreenshotMenu() {
		findViewById(R.id.screenShotLayout).setVisibility(View.VISIBLE);
		leftScreenshot.setImageBitmap(leftHalf);
		rightScreenshot.setImageBitmap(rightHalf);
		RelativeLayout layout = (RelativeLayout)
				findViewById(R.id.menuLayout); 
		// The halves slide outward to plus or minus (width / 2 − slideOffset), and fillAfter keeps
		// them there until animateMenuSlideIn reverses the move.
		TranslateAnimation leftSlide = new TranslateAnimation(0, -(layout
				.getWidth() / 2) + slideOffset, 0, 0);
		leftSlide.setDuration(290);
		leftSlide.setFillAfter(true);
		leftSlide.setFillEnabled(true);
		leftSlide.setInterpolator(new AccelerateInterpolator(0.8f));
		TranslateAnimation rightSlide = new TranslateAnimation(0, (layout
				.getWidth() / 2) - slideOffset, 0, 0);
		rightSlide.setDuration(290);
		rightSlide.setFillAfter(true);
		rightSlide.setFillEnabled(true);
		rightSlide.setInterpolator(new AccelerateInterpolator(0.8f));
		leftScreenshot.startAnimation(leftSlide);
		rightScreenshot.startAnimation(rightSlide);
		// The ImageViews now hold the bitmaps, so the fields are cleared after the handover.
		leftHalf = null;
		rightHalf = null;
	}
	
}
