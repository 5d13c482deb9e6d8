/*
 * Bottom sheet where the user picks a water level on a CylinderView and gets it back through a
 * DMListener. The current value and the warning level must be set before builder(), which copies
 * them into the view once. On OK the chosen level is refused if its maximum does not exceed the
 * current water value. Otherwise the listener receives the level string and the dialog closes.
 */
package com.branoro.air.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.activity.dehu.DMListener;

public class DmWaterLevelDialog {

    private Context mContext;

    private Dialog mDialog;

    private CylinderView mCylinderView;

    private Button mButton;

    private String mWaringLevel;

    /**
     * Current water value, compared with the selected level's maximum when OK is tapped.
     */
    private int CurrentValue;

    private DMListener mDMListener;

    public DmWaterLevelDialog(Context context) {
        mContext = context;
    }

    public DmWaterLevelDialog builder() {
        // 获取Dialog布局
        View view = View.inflate(mContext, R.layout.activity_dm_dialog, null);

        mButton = (Button) view.findViewById(R.id.btn_water_level_dialog);

        mCylinderView = (CylinderView) view.findViewById(R.id.dialog_cylinderView);
        mCylinderView.isSetWaterLevel = true;

        // Copied into the view only here, so setters called after builder() change just the OK
        // check, not what the cylinder shows.
        mCylinderView.setCurrentWater(CurrentValue);
        mCylinderView.setWarningWater(mWaringLevel);

        mButton.setOnClickListener(v -> {
            // getSelectLevel() must return a numeric string. Example: with a current value of 40,
            // any level whose maximum is 40 or less is refused; the toast shows, the view goes
            // back to the warning level and the dialog stays open.
            if (mCylinderView.getCurrentMaxLevel(Integer.parseInt(mCylinderView.getSelectLevel())) <= getCurrentValue()) {
                Toast.makeText(mContext, "Water level lower than current water, please empty the water tank first.", Toast.LENGTH_LONG).show();
                mCylinderView.setWarningWater(mWaringLevel);
                return;
            }

            if (getDMListener() != null) {
                // The listener gets the raw level string before the dialog is dismissed.
                getDMListener().onCallback(mCylinderView.getSelectLevel());
            }
            mDialog.dismiss();
        });

        mDialog = new Dialog(mContext, R.style.bottom_view_style);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        return this;
    }

    public DmWaterLevelDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }


    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public int getCurrentValue() {
        return CurrentValue;
    }

    public void setCurrentValue(int currentValue) {
        CurrentValue = currentValue;
    }

    /**
     * Stores the number as text, the same form that setWaringValue takes.
     */
    public void setWaringLevel(int waringLevel) {
        setWaringValue(String.valueOf(waringLevel));
    }

    public void setWaringValue(String value) {
        mWaringLevel = value;
    }

    public DMListener getDMListener() {
        return mDMListener;
    }

    public void setDMListener(DMListener DMListener) {
        mDMListener = DMListener;
    }
}
