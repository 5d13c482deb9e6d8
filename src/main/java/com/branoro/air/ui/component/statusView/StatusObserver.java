/*
 * Forwards each LiveData value to an optional StatusView through react; with the no-argument
 * constructor no view is set, so changes are ignored.
 */
package com.branoro.air.ui.component.statusView;

import androidx.lifecycle.Observer;

/**
 * @describe description: 前台数据响应类
 */
public abstract class StatusObserver<T> implements Observer<T> {

    private StatusView mStatusView;

    public StatusObserver() {
    }

    public StatusObserver(StatusView pStatusView) {
        this.mStatusView = pStatusView;
    }

    @Override
    public void onChanged(T t) {
        if (mStatusView != null) {
            mStatusView.react(t);
        }
    }
}
