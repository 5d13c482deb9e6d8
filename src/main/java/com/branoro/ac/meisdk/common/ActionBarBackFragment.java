package com.branoro.ac.meisdk.common;

import android.view.View;

/**
 * The chat screens' title bar: the app's ActionBarBackFragment, whose left control is its back button.
 */
public class ActionBarBackFragment extends com.branoro.air.ui.config.fragment.ActionBarBackFragment {

    /**
     * Exposes the back button under the name the chat screens use.
     */
    public View getIvBarLeft() {
        return getBackButton();
    }
}
