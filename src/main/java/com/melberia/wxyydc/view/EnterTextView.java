/*
 * Sets text with a hanging indent. The first line starts at the margin, and every following line
 * is indented by the measured width of the text up to and including the first "、".
 */
package com.melberia.wxyydc.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/*EnterTextView:以首个"、"及其之前文字的宽度作为后续行缩进的TextView*/
public class EnterTextView extends AppCompatTextView {
    public EnterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overload takes a String, so setText calls with a CharSequence go straight to the parent
     * and get no indent.
     */
    public void setText(String text) {
        SpannableString textSpan = new SpannableString(text);
        // For "1、abc", the substring is "1、" and its pixel width becomes the indent. With no "、",
        // indexOf returns -1, the substring is empty and the indent is 0.
        int indent = (int) (getPaint().measureText(text.substring(0, text.indexOf("、") + 1)));
        LeadingMarginSpan.Standard marginSpan = new LeadingMarginSpan.Standard(0, indent);
        // The span covers the whole text. A null text throws in the SpannableString constructor.
        textSpan.setSpan(marginSpan, 0, textSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        super.setText(textSpan);
    }
}
