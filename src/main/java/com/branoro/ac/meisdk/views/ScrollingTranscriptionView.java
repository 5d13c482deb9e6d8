package com.branoro.ac.meisdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The live transcript line of the chat's recording overlay: the voice search's scrolling transcription view.
 */
public class ScrollingTranscriptionView extends com.landarix.android.fd.view.ScrollingTranscriptionView {

    /**
     * Adds no behaviour; both constructors pass straight to the parent view.
     */
    public ScrollingTranscriptionView(Context context) {
        super(context);
    }

    public ScrollingTranscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
