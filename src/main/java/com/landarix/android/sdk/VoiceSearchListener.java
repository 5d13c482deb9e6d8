package com.landarix.android.sdk;

/**
 * @deprecated use VoiceSearch.HoundResponseListener instead
 */
@Deprecated
public interface VoiceSearchListener extends VoiceSearch.HoundResponseListener {
}
