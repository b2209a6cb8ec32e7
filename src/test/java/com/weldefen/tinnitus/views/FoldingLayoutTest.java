/*
 * Checks that FoldingLayout takes one child only, and that its listener hears each change between
 * folded and unfolded once as the fold factor is set and the layout is drawn.
 */
package com.weldefen.tinnitus.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FoldingLayoutTest {

	@Test
	public void holdsOneChildAndReportsFoldedAndUnfolded() {
		FoldingLayout fold = new FoldingLayout(RuntimeEnvironment.getApplication(), null);
		fold.addView(new View(fold.getContext()));
		try {
			// The second addView throws FoldingLayoutException, which carries the layout that
			// refused the child.
			fold.addView(new View(fold.getContext()));
			fail("a second child was taken");
		} catch (FoldingLayoutException e) {
			assertSame(fold, e.layout);
		}

		List<String> events = new ArrayList<>();
		fold.setFoldListener(new FoldStateListener() {
			public void onFolded() {
				events.add("folded");
			}

			public void onUnfolded() {
				events.add("unfolded");
			}
		});
		fold.setAnchorFactor(0.5f);
		fold.layout(0, 0, 200, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// Of the factors 0.5, 1, 1, 0.3 and 0, only reaching 1 reports folded and only reaching 0
		// reports unfolded; the repeated 1 and the values in between report nothing.
		for (float factor : new float[] {0.5f, 1, 1, 0.3f, 0}) {
			fold.setFoldFactor(factor);
			fold.draw(canvas);
		}
		assertEquals(List.of("folded", "unfolded"), events);
	}
}
