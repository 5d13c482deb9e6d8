package com.branoro.air.ui.tools;

import android.content.Context;
import android.view.View;

import com.branoro.air.ui.R;

/**
 * Asks whether to reload the unit's list of functions; confirming tells OnClickRefresh.
 */
public class RefreshFunctionDialog {

    public interface OnClickRefresh {
        void onRefresh(View v);
    }

    private final Context context;
    private CustomDialog dialog;
    private OnClickRefresh onClickRefresh;

    public RefreshFunctionDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before show(). Confirming dismisses the dialog, then calls onRefresh.
     */
    public RefreshFunctionDialog builder() {
        dialog = new CustomDialog.Builder(context)
                .setMessage(R.string.refresh_function_tips)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            dialog.dismiss();
            // The listener is optional and may be set after builder(), because it is read at click
            // time.
            if (onClickRefresh != null) {
                onClickRefresh.onRefresh(v);
            }
        });
        return this;
    }

    public void setOnClickRefresh(OnClickRefresh onClickRefresh) {
        this.onClickRefresh = onClickRefresh;
    }

    public void show() {
        dialog.show();
    }
}
