/*
 * An EditText that shows a clear icon in its end compound-drawable slot only while it holds text.
 * A TextWatcher switches the icon on every change, and the constructor sets the starting state.
 * onTouchEvent treats a finger lifted near the right edge as a tap on the icon and empties the
 * field.
 */
package com.branoro.air.ui.view.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end while it holds text; a tap on the icon empties it.
 */
public class ClearEditText extends EditText {

    private final Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square the size of the text, for example 42x42 for 42px text. onTouchEvent
        // also uses this width for its hit zone.
        clearIcon.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearIcon(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher is attached after the superclass has loaded any XML text, so this call
        // covers that first text.
        showClearIcon(length() > 0);
    }

    private void showClearIcon(boolean show) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Only the end slot changes; the start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone runs from width - paddingRight - iconWidth to the right edge. With a width
        // of 600, padding of 20 and a 42px icon, any x of 538 or more counts.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Emptying the text fires the watcher, which hides the icon. Returning true keeps this
            // release from also reaching the EditText.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
