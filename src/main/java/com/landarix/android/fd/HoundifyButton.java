/*
 * Compound view that inflates the Houndify button layout into itself and starts a voice search
 * through the shared Houndify instance when tapped.
 */
package com.landarix.android.fd;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.landarix.android.voicesdk.R;

public class HoundifyButton extends FrameLayout {

    private View button;

    public HoundifyButton(Context context) {
        super(context);
        initialize();
    }

    public HoundifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HoundifyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public HoundifyButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }


    /**
     * Shared by every constructor so each inflation path ends with the same layout and click
     * handling.
     */
    private void initialize() {
        // Inflating with this as the root attaches the layout and returns this frame itself, so
        // the listener below covers the whole view.
        button = LayoutInflater.from(getContext()).inflate(
                R.layout.houndify_view_button, this);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity; any other context makes this cast throw
                // when the button is tapped.
                Houndify.get(getContext()).voiceSearch((Activity) getContext());
            }
        });
    }

}
