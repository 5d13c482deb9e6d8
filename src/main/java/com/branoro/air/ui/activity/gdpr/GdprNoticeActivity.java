/*
 * Static page showing the privacy notice layout, with a back button in the top bar that closes it.
 */
package com.branoro.air.ui.activity.gdpr;

import android.os.Bundle;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;

public class GdprNoticeActivity extends JBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the base class's initView can find the views.
        setContentView(R.layout.activity_terms_and_privacy_gdpr_notice);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.privacy_notice);
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left bar button is handled. It closes the page.
        if (v.getId() == R.id.layout_top_left) {
            finish();
        }
    }
}
