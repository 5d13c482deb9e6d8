/*
 * Lists the stages a voice search can be in, from init to finished, error or aborted.
 */
package com.landarix.android.sdk;

public enum VoiceSearchState {
    STATE_INIT, STATE_STARTED, STATE_SEARCHING, STATE_RESULT_PENDING,
    STATE_FINISHED, STATE_ERROR, STATE_ABORTED
}
