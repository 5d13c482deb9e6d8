/*
 * Shows the inherited information screen without changes, since onCreate only calls
 * InformationActivity's version.
 */
package com.branoro.air.ui.version4.activity.atw;

import android.os.Bundle;

import com.branoro.air.ui.activity.InformationActivity;

public class ATWInfoActivity extends InformationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
