/*
 * Declares an observer for WriteDataModel notifications that only passes its alias on to
 * BaseObserver.
 */
package com.branoro.iot.sdk.business.internal.bluetooth.obsever;

import com.branoro.iot.sdk.business.internal.bluetooth.model.WriteDataModel;

public abstract class WriteDataNotifyObserver extends BaseObserver<WriteDataModel> {

    public WriteDataNotifyObserver(String alias) {
        super(alias);
    }
}
