/*
 * Stand-in for the auto-link text view library (com.luseen.autolinklibrary), which the registry does not serve: the
 * kind of link a match was found by. Only the custom-regex kind is used.
 */
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    /**
     * The library also has hashtag, mention, URL, phone and email modes; this stub has only this
     * one.
     */
    MODE_CUSTOM
}
