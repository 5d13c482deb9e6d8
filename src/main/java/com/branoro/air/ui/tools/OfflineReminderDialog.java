/*
 * Shows the offline-reminder layout in a dialog that the back key and outside taps cannot close,
 * built by the nested Builder. A caller sets the confirm listener on the Builder first; create()
 * inflates the layout, attaches that listener to the bt view, stores the new dialog in mDialog and
 * returns it. The general click listener is kept and returned by its accessors, but create() does
 * not read it.
 */
package com.branoro.air.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.air.ui.R;

/**
 * A helper class for the display of the Dialog popup windows.
 */
public class OfflineReminderDialog extends Dialog {

    public OfflineReminderDialog(Context context, int theme) {
        super(context, theme);
    }

    public OfflineReminderDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a customized dialog
     */
    public static class Builder {

        private Context context;

        /**
         * Null until create() runs; each create() replaces it with a new dialog.
         */
        private OfflineReminderDialog mDialog;

        private View.OnClickListener mOnClickListener;
        /**
         * Read only inside create(), so it must be set before create() to reach the button.
         */
        private View.OnClickListener mOnOkClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Create the custom dialog
         */
        public OfflineReminderDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            setDialog(new OfflineReminderDialog(context, R.style.mystyle));
            // With cancelling off, closing the dialog is left to the confirm listener or other
            // code holding the dialog.
            getDialog().setCancelable(false);
            View layout = inflater.inflate(R.layout.dialog_reminder_offline, null);

            // set the confirm button
            View v = layout.findViewById(R.id.bt);
            // If no confirm listener was set, null is attached and tapping the button does
            // nothing.
            v.setOnClickListener(getOnOkClickListener());
            getDialog().addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // setContentView with the same layout replaces the content added just above, so the
            // view ends up attached once.
            getDialog().setContentView(layout);
            return getDialog();
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
        }

        public View.OnClickListener getOnOkClickListener() {
            return mOnOkClickListener;
        }

        public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
            this.mOnOkClickListener = onOkClickListener;
        }

        public OfflineReminderDialog getDialog() {
            return mDialog;
        }

        public void setDialog(OfflineReminderDialog mDialog) {
            this.mDialog = mDialog;
        }


    }
}
