/*
 * Stand-in for the auto-link text view library (com.luseen.autolinklibrary): told when a link in the text is clicked.
 */
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {

    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
