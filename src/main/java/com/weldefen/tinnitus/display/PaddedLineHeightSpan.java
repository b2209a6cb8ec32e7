package com.weldefen.tinnitus.display;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

/**
 * One line height span. Can be used for custom spacing for paragraphs
 * instead of the \n. This one pads current line.
 */
class PaddedLineHeightSpan implements LineHeightSpan {
    private final int extraDescent;
    PaddedLineHeightSpan(int _extra){
        this.extraDescent= _extra;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        // Pads only the line where this span ends, e.g. 20 px below a paragraph's last line;
        // earlier lines in the span keep their height.
        if(end == ((Spanned)text).getSpanEnd(this)) {
            fm.descent += extraDescent;
            fm.bottom += extraDescent;
        }
    }
}
