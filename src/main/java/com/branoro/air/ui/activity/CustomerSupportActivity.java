/*
 * Shows the customer support layout, with a back icon in the top bar that closes the screen.
 */
package com.branoro.air.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;

public class CustomerSupportActivity extends JBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_customer_support);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.customer_support);
        initTopRight(false, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back view is handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.layout_top_left:
                finish();
                break;
            default:
                break;
        }
    }
}
