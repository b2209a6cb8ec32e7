/*
 * Turns line-based markup text into a styled SpannableStringBuilder. Each line is trimmed and goes
 * to exactly one appender, tested in order: any '#' makes a heading, any "**" a line with bold
 * regions, any remaining '*' a bullet, and anything else a plain paragraph. Each appender adds its
 * text plus a newline to the shared output and then sets spans over the range it just added, using
 * output.length() before and after the append as bounds. The output field is created once per
 * formatter, so a second parseMarkup call appends to the earlier result.
 */
package com.weldefen.tinnitus.display;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;

import com.weldefen.tinnitus.TinnitusApplication;
import com.weldefen.tinnitus.adapter.Constants;
import com.weldefen.tinnitus.adapter.PreferenceKey;

import java.util.ArrayList;

/**
 *
 * Simple class to take plain text of format
 * #Title#newline
 * *bullet\n
 * ....
 * **bold**\n
 */

public class MarkupTextFormatter {

    SpannableStringBuilder output = new SpannableStringBuilder();
    String sourceText;

    // Params
    private final int headingSpacing = 20;
    private final int paragraphSpacing = 20;
    private final int defaultFlags = 0;
    private final float bulletScaleX = 0.5f;
    private final int bulletTextSize = 14;
    int companyColor;

    /**
     * Takes markup text input (treats * and # -patterns as markup) and returns styled result object
     */
    public SpannableStringBuilder parseMarkup(String _in) {

        //Init
        sourceText = _in;

        // The company color is reread on every parse and colors the bullet glyphs.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TinnitusApplication.getAppContext());
        companyColor = preferences.getInt(PreferenceKey.COMPANY_COLOR.preferenceName, Constants.defaultCompanyColor);

        String companyName;
        // Each "%@" is replaced by the stored company name, or by Constants.brandName when none is
        // stored.
        if(sourceText.contains("%@"))
        {
            companyName = preferences.getString(PreferenceKey.COMPANY_NAME.preferenceName, Constants.brandName);
            sourceText = sourceText.replace("%@", companyName);
        }

        // Parse
        String[] inParagraphs;
        // A malformed line, such as a lone "#" where substring(1, 0) throws, ends parsing there,
        // and the lines already appended stay in the result.
        try {
            // String.split drops trailing empty strings, but blank lines in the middle become
            // empty paragraphs that add only a newline.
            inParagraphs = sourceText.split("\n");

            for (String segment : inParagraphs) {
                segment = segment.trim();

                boolean isHeading = segment.contains("#");
                boolean hasBold = segment.contains("**");
                boolean isBullet = segment.contains("*");

                // The bold test must come before the bullet test, because every "**" line also
                // contains '*'.
                if (isHeading) {
                    appendHeading(segment);
                } else if(hasBold){
                    appendStyledLine(segment);
                } else if(isBullet){
                    appendBullet(segment);
                    // Simple paragraph
                } else {
                    appendParagraph(segment);
                }
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Appends heading to output, assuming it's wrapped by # mark at beg and and end of line.
     */
    public void appendHeading( String _s ) {
        String nonNullString = _s;
        if(_s!=null)
        {
            // Drops the first and last characters, so "#Title#" becomes "Title". Any other '#'
            // stays in the text.
            String cleaned = nonNullString.substring(1, nonNullString.length()-1);

            cleaned += "\n";
            int startPos = output.length();
            output.append(cleaned);
            applyBold(startPos, output.length());

            PaddedLineHeightSpan spacing = new PaddedLineHeightSpan(headingSpacing);
            // Bold and the extra spacing both cover the heading's own newline, so the padding
            // lands on this line.
            output.setSpan(spacing, startPos, output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Applies bold font style to substring indexed between arguments
     */
    public void applyBold( int _beg, int _end ) {
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from growing the bold range.
        output.setSpan(span, _beg, _end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends bullet character in front of input text. Assumes string is wrapped by * -mark
     */
    public void appendBullet( String _s ) {
        String nonNullString = _s;
        if(_s!=null)
        {
            // Text before and including the first '*' is dropped, and the bullet glyph plus two
            // spaces take its place.
            int starPos = nonNullString.indexOf("*");
            String cleaned = nonNullString.substring( starPos + 1, nonNullString.length() );
            String bullet = "\u2588  ";

            cleaned = bullet + cleaned;
            cleaned += "\n";

            int startPos = output.length();
            output.append(cleaned);

            applyBulletStyle(startPos);
        }
    }

    /**
     * Applies styles to bullet characters. Note preconfigured params above.
     */
    public void applyBulletStyle( int _beg ) {

        // Make bullet character smaller
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(bulletTextSize, true);
        // Only the first character, the glyph, is shrunk to 14 dip, scaled to half width and
        // colored.
        output.setSpan(span, _beg, _beg + 1, defaultFlags);
        //Scale x-axis
        output.setSpan(new ScaleXSpan(bulletScaleX), _beg, _beg+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Color
        output.setSpan(new ForegroundColorSpan(companyColor), _beg, _beg+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int end = output.length()-1;
        // Alignment stops before the trailing newline, while the spacing span below runs through
        // it.
        output.setSpan( new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), _beg, end, defaultFlags);

        PaddedLineHeightSpan spacing = new PaddedLineHeightSpan(paragraphSpacing);
        output.setSpan(spacing, _beg, output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends paragraph to output
     */
    public void appendParagraph( String _s ) {
        int startPos = output.length();
        output.append(_s + "\n");

        int end = output.length() - 1;
        // A zero leading margin keeps paragraphs flush with the left edge.
        output.setSpan(new LeadingMarginSpan.Standard(0), startPos, end, defaultFlags);

        PaddedLineHeightSpan spacing = new PaddedLineHeightSpan(paragraphSpacing);
        output.setSpan(spacing, startPos, output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }


    /**
     * Finds all substring mark positions wrapped inside ** -mark.
     * The positions are stored in list as corrected so that previous stars
     * don't cause offset
     */
    public ArrayList findDoubleStarPositions( String _s ){
        ArrayList<Integer> stars = new ArrayList<>();
        int occurance = 0;

        // The loop jumps from one "**" to the next. The check below skips the starting index 0
        // when the line does not begin with "**".
        for( int i = 0; i != -1; i = _s.indexOf("**", i+1) ) {
            if( i != _s.indexOf("**", i) || i == -1 ) {
                continue;
            }
            // Positions are shifted by two per earlier "**" so they index the line after every
            // "**" is removed. In "a **b** c" the marks at 2 and 5 become 2 and 3, and that range
            // covers "b" in "a b c".
            stars.add(i - occurance*2);
            occurance ++;

            i = _s.indexOf("**", i+1) ;

            if(i == -1) {
                // An opening mark with no closing mark is dropped, so the list always holds an
                // even number of entries, in start and end pairs.
                stars.remove(stars.size() - 1);
                break;
            }

            stars.add(i - occurance*2);
            occurance ++;
        }

        return stars;
    }

    /**
     * Appends line, bulleted if it contains a * -mark, which contains styling region (wrapped by ** -marks).
     */
    public void appendStyledLine( String _s ) {
        if(_s!=null)
        {
            ArrayList stars = findDoubleStarPositions(_s);

            String out = _s.replace("**", "");
            boolean isBullet;
            int startPos = output.length();

            // After "**" removal a leftover '*' marks the line as a bullet.
            if ( out.contains("*") ) {
                int starPos = out.indexOf("*");
                String cleaned = out.substring( starPos + 1, out.length() );
                String bullet = "\u2588  ";
                cleaned = bullet + cleaned;
                cleaned += "\n";
                isBullet = true;
                out = cleaned;
            } else {
                out += "\n";
                isBullet = false;
            }

            output.append(out);

            if(isBullet)
            {
                applyBulletStyle(startPos);
                // The offsets from findDoubleStarPositions count from the stripped line. The
                // bullet swaps one leading '*' for three characters, a net shift of two, which
                // matches only when '*' is the first character. For example, "*Use **this** daily"
                // gives [5, 9], and 5 + 2 = 7 is where "this" starts in the output.
                startPos +=2;
            }

            // Apply BOLD styling to provided sections
            if(stars != null) {
                int stars_size = stars.size();
                // Entries are read in pairs, start at i and end at i+1.
                for(int i=0; i < stars_size; i +=2 ) {
                    int begins = (int) stars.get(i) + startPos;
                    int ends = (int) stars.get(i+1) + startPos;
                    applyBold( begins, ends);
                }
            }
        }
    }
}
