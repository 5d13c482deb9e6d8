/*
 * A callback contract that passes a status string to whoever implements onCallback.
 */
package com.branoro.air.ui.version4.activity.dehu;

public interface DMListener {
    void onCallback(String status);
}
