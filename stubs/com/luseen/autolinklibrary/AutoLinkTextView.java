/*
 * Stand-in for the auto-link text view library (com.luseen.autolinklibrary), which the registry does not serve: a
 * TextView that turns the matches of its custom regex into clickable, coloured spans and reports clicks on them.
 */
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {

    private final List<AutoLinkMode> mModes = new ArrayList<>();
    private String mCustomRegex;
    private int mCustomModeColor;
    private boolean mUnderLine;
    private AutoLinkOnClickListener mListener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... modes) {
        for (AutoLinkMode mode : modes) {
            mModes.add(mode);
        }
    }

    public void setCustomRegex(String regex) {
        mCustomRegex = regex;
    }

    public void setCustomModeColor(int color) {
        mCustomModeColor = color;
    }

    public void enableUnderLine() {
        mUnderLine = true;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        mListener = listener;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (mModes.contains(AutoLinkMode.MODE_CUSTOM) && mCustomRegex != null) {
            Matcher matcher = Pattern.compile(mCustomRegex).matcher(spannable);
            while (matcher.find()) {
                if (matcher.end() > matcher.start()) {
                    spannable.setSpan(new LinkSpan(AutoLinkMode.MODE_CUSTOM, matcher.group()), matcher.start(),
                            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mMode;
        private final String mMatchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            mMode = mode;
            mMatchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.onAutoLinkTextClick(mMode, mMatchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(mCustomModeColor);
            paint.setUnderlineText(mUnderLine);
        }
    }
}
