package com.branoro.ac.meisdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article viewer: a WebView that the screen releases in its own onDestroy.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this only from the owning screen's onDestroy; the view must not be used afterwards.
     */
    public void onDestroy() {
        destroy();
    }
}
