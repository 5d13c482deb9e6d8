package com.branoro.ac.meisdk.ui;

import android.os.Bundle;

/**
 * A link of a chat answer (extras "KEY_ARG" the address, "KEY_TITLE"): the app's WebActivity, given that address.
 */
public class WebActivity extends com.branoro.air.ui.component.web.WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The address is copied before super.onCreate so that the app's WebActivity finds it under
        // its own KEY_URL.
        getIntent().putExtra(KEY_URL, getIntent().getStringExtra("KEY_ARG"));
        super.onCreate(savedInstanceState);
    }
}
