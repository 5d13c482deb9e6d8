package com.landarix.android.sdk;

import android.graphics.Typeface;

/**
 * Colours, typeface and texts of the full-screen voice search UI. Every value is null (or false)
 * by default, which keeps the UI's own look.
 */
public class VoiceSearchUIConfig {

    /**
     * Colours are boxed so that null means unset. 0 is a valid colour (transparent black) and
     * would replace the default.
     */
    private Integer textColor;
    private Typeface textTypeFace;
    private Integer scrimColor;
    private Integer scrimAlpha;
    private Integer panelColor;
    private Integer buttonColor;
    private Integer searchButtonColor;
    private String helpURL;
    private String hintTitleText;
    private String hintSubtitleText;
    private String titleText;
    private String subtitleText;
    private boolean useBlackAttributionImage;
    private HelpClickListener voiceSearchUIHelpClickListener;

    /**
     * Called when the help button is tapped, instead of opening the help URL.
     */
    public interface HelpClickListener {
        void onHelpClicked();
    }

    /**
     * Returns null when unset; unboxing the result into an int without a check throws
     * NullPointerException.
     */
    public Integer getTextColor() {
        return textColor;
    }

    public Typeface getTextTypeFace() {
        return textTypeFace;
    }

    public Integer getScrimColor() {
        return scrimColor;
    }

    public Integer getScrimAlpha() {
        return scrimAlpha;
    }

    public Integer getPanelColor() {
        return panelColor;
    }

    public Integer getButtonColor() {
        return buttonColor;
    }

    public Integer getSearchButtonColor() {
        return searchButtonColor;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public String getHintTitleText() {
        return hintTitleText;
    }

    public String getHintSubtitleText() {
        return hintSubtitleText;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public boolean isUseBlackAttributionImage() {
        return useBlackAttributionImage;
    }

    /**
     * Null when no listener is set.
     */
    public HelpClickListener getVoiceSearchUIHelpClickListener() {
        return voiceSearchUIHelpClickListener;
    }
}
