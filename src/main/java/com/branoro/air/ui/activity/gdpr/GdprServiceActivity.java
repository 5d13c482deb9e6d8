/*
 * Static page showing the privacy service terms layout, with a back button in the top bar that
 * closes it.
 */
package com.branoro.air.ui.activity.gdpr;

import android.os.Bundle;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;

public class GdprServiceActivity extends JBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before super.onCreate, because the base class sets up the
        // views during onCreate.
        setContentView(R.layout.activity_terms_and_privacy_gdpr_service);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.privacy_service);
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Other clicks are ignored. Only the top-left bar button finishes the activity.
        if (v.getId() == R.id.layout_top_left) {
            finish();
        }
    }
}
