/*
 * Plain holder for one speaker choice in a grid: an icon resource id, a display name and a
 * language, each with a getter and a setter.
 */
package com.branoro.ac.meisdk.model;

import com.branoro.ac.meisdk.R;

public class SpeakerGridItem {

    private int mSpeakerIcon;
    private String mSpeakerName;
    private String mLanguage;

    public SpeakerGridItem(int mSpeakerIcon, String mSpeakerName, String mLanguage) {
        this.mSpeakerIcon = mSpeakerIcon;
        this.mSpeakerName = mSpeakerName;
        this.mLanguage = mLanguage;
    }

    public int getSpeakerIcon() {
        return mSpeakerIcon;
    }

    public void setSpeakerIcon(int mSpeakerIcon) {
        this.mSpeakerIcon = mSpeakerIcon;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public void setSpeakerName(String mSpeakerName) {
        this.mSpeakerName = mSpeakerName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    /**
     * Returns the fixed view id R.id.mIsSelected rather than any per-item state, so every item
     * gives the same value.
     */
    public int getIsSelected() {
        return R.id.mIsSelected;
    }
}
