package com.branoro.air.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branoro.air.ui.R;

/**
 * A sheet of choices at the bottom of the screen, with a cancel row under them. Call builder() first; the items
 * added after it show in their order, and a tap on one closes the sheet and tells its listener the item's number
 * (from 1).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * Parsed with Color.parseColor each time an item is added.
         */
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private TextView title;
    private LinearLayout content;
    private TextView cancel;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before every other method: they all use the dialog and views set here, and would
     * otherwise throw NullPointerException.
     */
    public ActionSheetDialog builder() {
        View view = View.inflate(context, R.layout.view_actionsheet, null);
        title = view.findViewById(R.id.txt_title);
        content = view.findViewById(R.id.lLayout_content);
        cancel = view.findViewById(R.id.txt_cancel);
        // The lambda reads the dialog field at click time, so assigning it a line later is enough.
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width, anchored at the bottom by the gravity above.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return this;
    }

    /** A title above the items, in a colour resource. */
    public ActionSheetDialog setTitle(String text, int colorRes) {
        title.setText(text);
        title.setTextColor(ContextCompat.getColor(context, colorRes));
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        // Counts the rows already in content, so items are numbered 1, 2, 3 in the order they are
        // added. This holds only while content contains nothing but items.
        int which = content.getChildCount() + 1;
        TextView item = (TextView) View.inflate(context, R.layout.view_actionsheet_item, null);
        item.setText(text);
        item.setTextColor(Color.parseColor(color.color));
        item.setOnClickListener(v -> {
            // The sheet is closed before the listener runs, so anything the listener opens shows
            // over a closed sheet.
            dialog.dismiss();
            listener.onClick(which);
        });
        content.addView(item);
        return this;
    }

    /** Replaces the cancel row's action (which by default only closes the sheet). */
    public void addCancelListener(View.OnClickListener listener) {
        // The listener replaces the default close. It must dismiss the sheet itself if the sheet
        // should close.
        cancel.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
