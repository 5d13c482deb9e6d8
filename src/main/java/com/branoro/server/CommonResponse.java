/*
 * Abstract callback for a request: onComplete gets the typed ResponseData, onError a ResponseData
 * holding a String.
 */
package com.branoro.server;

import com.branoro.air.ui.beans.ResponseData;

public abstract class CommonResponse<T> {
    public abstract void onComplete(ResponseData<T> responseData);
    public abstract void onError(ResponseData<String> responseString);
}
