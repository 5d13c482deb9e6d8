/*
 * Deprecated alias of AsyncTextSearch.HoundResponseListener that adds no methods.
 */
package com.landarix.android.sdk;

@Deprecated
public interface TextSearchListener extends AsyncTextSearch.HoundResponseListener {


}
