/*
 * Wraps a plain Dialog around an inflated layout holding a title, a message and two buttons.
 * builder() creates the views and the dialog, the setters fill them in and return this for
 * chaining, and show() puts the dialog on screen. builder() must be called first, since every
 * setter and show reach the fields it assigns. A button becomes visible only once its setter runs,
 * and a click on it closes the dialog before the caller's listener runs.
 */
package com.branoro.ac.meisdk.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.ac.meisdk.R;

/**
 * Centred confirm dialog: a title and/or message and up to two buttons, each of which dismisses the dialog and then
 * calls its listener. Built as new AlertCenterDialog(context).builder().setTitle(..)....show().
 */
public class AlertCenterDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTxtTitle;
    private TextView mTxtMsg;
    private Button mBtnNeg;
    private Button mBtnPos;

    public AlertCenterDialog(Context context) {
        mContext = context;
    }

    public AlertCenterDialog builder() {
        // Inflated with no parent, so the root's own layout params are not applied; setContentView
        // then lays the view out in the dialog window.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_center_dialog, null);
        mTxtTitle = view.findViewById(R.id.txt_title);
        mTxtMsg = view.findViewById(R.id.txt_msg);
        mBtnNeg = view.findViewById(R.id.btn_neg);
        mBtnPos = view.findViewById(R.id.btn_pos);
        mDialog = new Dialog(mContext);
        // Must come before setContentView, because Android accepts window features only before
        // content is added; it drops the platform title bar, so the layout's own title view is the
        // only title.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        return this;
    }

    public AlertCenterDialog setTitle(String title) {
        mTxtTitle.setText(title);
        mTxtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertCenterDialog setMsg(String msg) {
        mTxtMsg.setText(msg);
        mTxtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertCenterDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public AlertCenterDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * An empty text shows "OK".
     */
    public AlertCenterDialog setPositiveButton(String text, View.OnClickListener listener) {
        // The context's ok string replaces an empty text; for example, setPositiveButton("", l)
        // shows that string and still wires l.
        setButton(mBtnPos, text.isEmpty() ? mContext.getString(R.string.ok) : text, listener);
        return this;
    }

    /**
     * An empty text shows "Cancel".
     */
    public AlertCenterDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mBtnNeg, text.isEmpty() ? mContext.getString(R.string.Cancel) : text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed; a null
                // listener makes the button a plain close.
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
