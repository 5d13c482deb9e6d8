/*
 * Shows the app version in its text view and routes taps on the terms, FAQ and customer support
 * rows. Terms go through JumpUtils to the privacy page, and the other two open their own
 * activities. The bar has a back icon on the left and the about title, with its right button
 * turned off.
 */
package com.branoro.air.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;

/**
 * 关于: the app's version, and the way to the terms and privacy text, the FAQ and customer support.
 */
public class AboutActivity extends JBaseActivity {

    @Override
    public int setLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.about);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.about_version)).setText(AppUtil.getVersionName(this));
        findViewById(R.id.about_terms).setOnClickListener(this);
        findViewById(R.id.about_faq).setOnClickListener(this);
        findViewById(R.id.about_customer_support).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; then the view's id picks the page.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_terms:
                JumpUtils.gotoPrivacyPage(this);
                break;
            case R.id.about_faq:
                navigate(FAQWebActivity.class);
                break;
            case R.id.about_customer_support:
                navigate(CustomerSupportActivity.class);
                break;
        }
    }
}
