/*
 * Declares one callback, onSlkDone, which takes no arguments and returns nothing.
 */
package com.branoro.ac.meisdk.utils;

public interface SLKCallBack {

    public void onSlkDone();
}
