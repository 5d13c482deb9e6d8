/*
 * Builds the loading dialog in steps. setMsg and setCancelable must come before
 * createLoadingDialog, because their values are read only there. show uses the dialog field
 * directly, so it needs createLoadingDialog to have run first.
 */
package com.branoro.air.ui.logic;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branoro.air.ui.R;

/**
 * The loading dialog of the old control page: a message over a spinner.
 */
public class TipsDialog {

    private final Context context;
    private String msg;
    private boolean cancelable = true;
    private Dialog dialog;

    public TipsDialog(Context context) {
        this.context = context;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** "true" or "false". */
    public void setCancelable(String cancelable) {
        // parseBoolean gives true only for "true" in any letter case; any other text, or null,
        // gives false.
        this.cancelable = Boolean.parseBoolean(cancelable);
    }

    public void createLoadingDialog() {
        View view = View.inflate(context, R.layout.myloadingdialog, null);
        ((TextView) view.findViewById(R.id.loadingmsg)).setText(msg);
        dialog = new Dialog(context, R.style.my_loading_dialog);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when no dialog was created or it is not on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
