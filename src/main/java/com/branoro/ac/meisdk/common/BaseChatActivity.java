package com.branoro.ac.meisdk.common;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of the chat screen: what the chat presenter (ChatManager) tells the screen (an answer to show, to show and
 * speak, an article), which the chat screen does and this base ignores, and the runtime permissions the chat needs.
 * Each mayRequest... answers true when the permission is held, else asks for it and answers false. It also hears the
 * chat's "ShowRedPoint" broadcast (a new article).
 */
public class BaseChatActivity extends BaseActivity {

    /**
     * The request codes must stay distinct so a permission result can be matched to its request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    private static final int REQUEST_CALL_PHONE = 1;
    private static final int REQUEST_MICROPHONE = 2;
    private static final int REQUEST_LOCATION = 3;

    @Override
    protected IntentFilter makeIntentFilter() {
        IntentFilter filter = super.makeIntentFilter();
        // Added to the superclass's actions, so the base's own broadcasts still arrive.
        filter.addAction("ShowRedPoint");
        return filter;
    }

    public void showRespMsg(String msg) {
    }

    public void onlyShowRespMsg(String msg) {
    }

    public void startSpeaking(String message) {
    }

    public void handleGraphic(JSONObject json) {
    }

    /**
     * At the first missing permission, all the listed permissions are requested together. The
     * answer is true only when every one is held, and also when none are listed.
     */
    private boolean mayRequest(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public boolean mayRequestContacts() {
        return mayRequest(REQUEST_READ_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    public boolean mayRequestPhone() {
        return mayRequest(REQUEST_CALL_PHONE, Manifest.permission.CALL_PHONE);
    }

    public boolean mayRequestMicrophone() {
        return mayRequest(REQUEST_MICROPHONE, Manifest.permission.RECORD_AUDIO);
    }

    public boolean mayRequestLocation() {
        // If either location permission is missing, both are requested together.
        return mayRequest(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
