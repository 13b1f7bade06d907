/*
 * Turns part of a TextView's text into a link: the whole string is wrapped in a SpannableString
 * with one ClickableSpan over start..end that draws that range in the resolved colour, underlined,
 * and forwards taps to the listener.
 */
package com.mivanor.util;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Clickable parts of a text.
 */
public class SpanUtil {

    public interface OnTextClickListener {
        void onTextClick(View widget);
    }

    /**
     * Shows the text with characters start (inclusive) to end (exclusive) underlined in the colour
     * resource and clickable.
     */
    public static void setUnderLine(String text, int colorRes, int start, int end, TextView textView,
                                    final OnTextClickListener listener) {
        // Resolved once; the span captures this int and reuses it on every redraw.
        final int color = ContextCompat.getColor(textView.getContext(), colorRes);
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onTextClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method the TextView does not route touches to the span, so onClick
        // would not fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(span);
    }
}
