package com.branoro.iot.sdk.openapi.common;

import android.os.Bundle;

/**
 * Callback of a call that runs in steps (device configuration): each step is reported before the
 * result.
 */
public interface MSmartStepDataCallback<T> extends MSmartDataCallback<T> {

	void onStepChanged(int totalStep, int currentStep, Bundle extras);
}
