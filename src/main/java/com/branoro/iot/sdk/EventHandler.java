/*
 * Callback contract: one method turns an MSmartEvent into an MSmartErrorMessage result.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

/**
 * 事件处理接口
 */
public interface EventHandler {
    MSmartErrorMessage handleEvent(MSmartEvent event);
}
