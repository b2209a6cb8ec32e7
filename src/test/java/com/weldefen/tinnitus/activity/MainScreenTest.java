/*
 * Checks the main screen: the splash giving way on the video's first frame, disclaimer acceptance
 * and the view-only disclaimer afterwards, the folding menu and the screens it opens, and the
 * six-page guide with its colour dots. Screens are launched through AppHost, so the first frame
 * has already arrived. returnToMain stands in for coming back from a covering screen. Colours are
 * read from the pixels of the images that the views show.
 */
package com.weldefen.tinnitus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.tinnitus.AppHost;
import com.weldefen.tinnitus.R;
import com.weldefen.tinnitus.adapter.PreferenceKey;
import com.weldefen.tinnitus.views.FoldingLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	AppHost host;
	ActivityController<MainScreenActivity> controller;
	MainScreenActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	void launch() {
		controller = host.launch(MainScreenActivity.class);
		main = controller.get();
	}

	/** Another screen covered the main screen and closed again. */
	void returnToMain() {
		// Coming back runs the lifecycle, then delivers prepared callbacks and 100 ms of playback
		// again, as launch does.
		controller.pause().stop().restart().start().resume();
		host.showFirstFrame();
	}

	int menuButtonArt() {
		// Returns the resource id the menu button's drawable was created from.
		return shadowOf(((ImageView) main.findViewById(R.id.imgMenu)).getDrawable()).getCreatedFromResId();
	}

	/** The colour of the first opaque pixel of the image that the view shows. */
	static int artColour(ImageView view) {
		Bitmap art = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Scans pixels row by row: index i maps to (i % width, i / width), so with width 10, i =
		// 23 reads (3, 2). There is no end condition, so an image with no opaque pixel runs past
		// the last row and getPixel throws.
		for (int i = 0; ; i++) {
			int pixel = art.getPixel(i % art.getWidth(), i / art.getWidth());
			// The unsigned shift leaves only the alpha byte.
			if (pixel >>> 24 == 0xFF) {
				return pixel;
			}
		}
	}

	static List<Integer> dotColours(AppAndYouActivity guide) {
		List<Integer> colours = new ArrayList<>();
		for (Object dot : guide.progressDots) {
			colours.add(artColour((ImageView) dot));
		}
		return colours;
	}

	@Test
	public void splashGivesWayToBrandOnFirstVideoFrame() {
		// Built without AppHost.launch, so no first frame has arrived yet and the splash is still
		// up.
		controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
		main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.splashLayout).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.frameLayout).getVisibility());

		host.showFirstFrame();
		assertTrue(AppHost.shownTexts(main.getWindow().getDecorView()).contains("Quietwave"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.splashLayout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout).getVisibility());
		assertEquals(0xFF1E88E5, main.companyColor);

		// The video's surface may be created again after the screen has let its player go.
		SurfaceView video = main.findViewById(R.id.videoView);
		// Destroying the screen releases its player before the surface callbacks are replayed, and
		// the test passes only if none of them throws.
		controller.pause().stop().destroy();
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(video.getHolder());
		}
	}

	@Test
	public void disclaimerIsAcceptedOnceThenOpensViewOnly() {
		launch();
		// Before acceptance, the menu button shows the warning art.
		assertEquals(R.drawable.warning_button_big, menuButtonArt());
		main.findViewById(R.id.frameLayout).performClick();
		ImportantInformationActivity info = host.follow(main, ImportantInformationActivity.class);
		TextView text = info.findViewById(R.id.txtImpotantInfo);
		assertTrue(text.getText().toString().contains("Quietwave offers sounds"));
		View accept = info.findViewById(R.id.btnAccept);
		assertEquals(View.VISIBLE, accept.getVisibility());
		accept.performClick();
		assertTrue(info.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
				.getBoolean(PreferenceKey.DISCLAIMER_ACCEPTED.preferenceName, false));

		returnToMain();
		assertEquals(R.drawable.menu_button_next, menuButtonArt());
		ImageView warning = main.getSupportActionBar().getCustomView().findViewById(R.id.imgBtnLeft);
		assertEquals(View.VISIBLE, warning.getVisibility());
		// The art's default colour shows as the company colour, and as the hint grey while pressed.
		assertEquals(0xFF1E88E5, artColour(warning));
		// A touch at (5, 5) falls inside the view and presses it; the up event releases it.
		warning.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(0xFFBDBDBD, artColour(warning));
		warning.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(0xFF1E88E5, artColour(warning));
		warning.performClick();
		ImportantInformationActivity viewOnly = host.follow(main, ImportantInformationActivity.class);
		assertEquals(View.GONE, viewOnly.findViewById(R.id.btnAccept).getVisibility());
		assertEquals(View.VISIBLE, viewOnly.findViewById(R.id.img_icon_close).getVisibility());
	}

	@Test
	public void menuUnfoldsOpensEachScreenAndFoldsShut() {
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putBoolean(PreferenceKey.DISCLAIMER_ACCEPTED.preferenceName, true).commit();
		launch();
		FoldingLayout fold = main.findViewById(R.id.fold_view);
		main.findViewById(R.id.frameLayout).performClick();
		host.settle();
		// 400 ms lets the unfold finish before menuOpened is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(main.menuOpened);
		assertEquals(View.VISIBLE, fold.getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.frameLayout).getVisibility());

		int[] labels = {R.id.txtViewRelSound, R.id.txtViewSoundOrg, R.id.txtViewBreathExercise, R.id.txtViewMuscleRelax};
		Class<?>[] screens = {ReliefSoundsActivity.class, SoundOrganizerActivity.class,
				BreathingExerciseConfigActivity.class, MuscleRelaxationActivity.class};
		for (int i = 0; i < labels.length; i++) {
			TextView label = main.findViewById(labels[i]);
			// English labels show their first word bold.
			StyleSpan[] bold = ((Spanned) label.getText()).getSpans(0, label.length(), StyleSpan.class);
			// The bold span ends at the first space; a label such as Two words would have it end
			// at 3.
			assertEquals(label.getText().toString().indexOf(' '), ((Spanned) label.getText()).getSpanEnd(bold[0]));
			label.performClick();
			// Each pop returns only the intent the current click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		main.findViewById(R.id.imgMenuClose).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(main.menuOpened);
		assertEquals(View.INVISIBLE, fold.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout).getVisibility());
	}

	@Test
	public void guideShowsSixFormattedPagesWithFollowingDot() {
		launch();
		main.getSupportActionBar().getCustomView().findViewById(R.id.imgBtnRight).performClick();
		AppAndYouActivity guide = host.follow(main, AppAndYouActivity.class);
		ViewPager pager = guide.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		TextView title = guide.findViewById(R.id.guide_title);
		assertEquals("What is tinnitus?", title.getText().toString());
		TextView description = guide.findViewById(R.id.guide_description);
		// No * character remains, while the spans checked next show that formatting was applied.
		assertFalse(description.getText().toString().contains("*"));
		assertTrue(((Spanned) description.getText()).getSpans(0, description.length(), Object.class).length > 0);

		// The shown page's dot takes the company colour, the others grey.
		assertEquals(List.of(0xFF1E88E5, 0xFFCCCCCC, 0xFFCCCCCC, 0xFFCCCCCC, 0xFFCCCCCC, 0xFFCCCCCC), dotColours(guide));
		// Jumps to page 2 without a smooth scroll.
		pager.setCurrentItem(2, false);
		host.settle();
		assertEquals(List.of(0xFFCCCCCC, 0xFFCCCCCC, 0xFF1E88E5, 0xFFCCCCCC, 0xFFCCCCCC, 0xFFCCCCCC), dotColours(guide));

		guide.findViewById(R.id.area_icon_close).performClick();
		assertTrue(guide.isFinishing());
		// Closing the guide clears its dots.
		assertNull(guide.progressDots);
		// Pages dropped on closing are built again if the pager still asks for one.
		assertNotNull(pager.getAdapter().instantiateItem(pager, 5));
	}
}
