/*
 * Shows a single-button message dialog that cannot be cancelled by back press or outside touch.
 * When no listener is given, the button simply dismisses the dialog, so there is always a way to
 * close it.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    public static void showDialog(Context context, int msgId, int btnId, DialogInterface.OnClickListener listener) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(msgId);
        if (listener != null) {
            builder.setPositiveButton(btnId, listener);
        } else {
            builder.setPositiveButton(btnId, (dialog, which) -> dialog.dismiss());
        }

        CustomDialog dialog = builder.create();

        dialog.setCancelable(false);
        if (dialog.isShowing() == false) {
            dialog.show();
        }
    }
}
