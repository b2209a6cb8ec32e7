/*
 * Checks that MarkupTextFormatter.parseMarkup turns its markup into a styled
 * SpannableStringBuilder. From the assertions: #...# becomes a bold line, a leading * becomes a
 * one-character coloured bullet plus two spaces, **...** becomes a bold run, %@ becomes a brand
 * name, and every line ends with a newline.
 */
package com.weldefen.tinnitus.display;

import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.weldefen.tinnitus.AppHost;
import com.weldefen.tinnitus.adapter.PreferenceKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MarkupTextFormatterTest {

	static String bold(SpannableStringBuilder text, int index) {
		// Picks the bold span at the given index among the StyleSpans, asserts that it is bold,
		// and returns the text it covers.
		StyleSpan span = text.getSpans(0, text.length(), StyleSpan.class)[index];
		assertEquals(Typeface.BOLD, span.getStyle());
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void headingsBulletsAndBoldRunsAreStyled() throws Exception {
		new AppHost();
		SpannableStringBuilder text = new MarkupTextFormatter()
				.parseMarkup("#Title#\n*first point\nplain **strong** and **more**\n*tip **here**\n%@ helps");
		assertEquals("Title\n\u2588  first point\nplain strong and more\n\u2588  tip here\nQuietwave helps\n",
				text.toString());
		// The heading's bold span takes in its newline, and the bold runs are found in text order,
		// including the run inside a bullet.
		assertEquals("Title\n", bold(text, 0));
		assertEquals("strong", bold(text, 1));
		assertEquals("more", bold(text, 2));
		assertEquals("here", bold(text, 3));
		// The bullet's colour span covers only the one bullet character.
		ForegroundColorSpan bullet = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xFF1E88E5, bullet.getForegroundColor());
		assertEquals(1, text.getSpanEnd(bullet) - text.getSpanStart(bullet));
	}

	@Test
	public void storedCompanyNameReplacesTheBrand() throws Exception {
		AppHost host = new AppHost();
		// With a company name stored in preferences, that name replaces %@ instead of the default
		// brand.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit()
				.putString(PreferenceKey.COMPANY_NAME.preferenceName, "Hearing Co").commit();
		assertEquals("Ask Hearing Co.\n", new MarkupTextFormatter().parseMarkup("Ask %@.").toString());
	}
}
