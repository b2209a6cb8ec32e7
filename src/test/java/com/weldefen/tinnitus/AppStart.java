/*
 * Builds an AppHost, launches the main screen through the launcher intent, and prints every shown
 * text of its window, one per indented line, without asserting anything.
 */
package com.weldefen.tinnitus;

import com.weldefen.tinnitus.activity.MainScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, and prints what the main screen shows. Run it with
 * the README's start command; surefire's default includes leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		MainScreenActivity activity = host.launch(MainScreenActivity.class).get();
		System.out.println("Main screen of " + activity.getPackageName() + " shows:");
		// Starting from the decor view takes in the action bar's texts as well as the content's.
		for (String text : AppHost.shownTexts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
