/*
 * Bottom dialog with an off/on wheel that edits a DeviceModel's cmd.run string;
 * SetDeviceModelDialog's power row uses it. Builder.create adds the layout and runs init,
 * setDeviceModel then positions the wheel, and confirm writes "1" or "0" into the shared model
 * before notifying the listener.
 */
package com.branoro.air.ui.version4.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.widget.OnWheelChangedListener;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;

public class SetPowerDialogV2 extends Dialog {

    private DeviceModel mDeviceModel;
    private Context mContext;
    private WheelView power;
    private String[] mPowerContent;
    /**
     * Tracks the wheel through its changing listener, where item 0 is off and item 1 is on; it
     * starts false.
     */
    private boolean isOpen;
    private OnConfirmClickListener onConfirmClickListener;

    public SetPowerDialogV2(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public OnConfirmClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    private void init() {
        mPowerContent = new String[2];
        mPowerContent[0] = mContext.getResources().getString(R.string.close);
        mPowerContent[1] = mContext.getResources().getString(R.string.open);
        power = (WheelView) findViewById(R.id.power);
        power.setViewAdapter(new ArrayWheelAdapter<String>(this.mContext,
                mPowerContent));
        power.setVisibleItems(5);
        power.setCyclic(false);
        power.setVisibility(View.VISIBLE);
        power.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (newValue == 0) {
                    isOpen = false;
                } else {
                    isOpen = true;
                }
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.confirm_btn).setOnClickListener(view -> {
            // A null model or cmd makes confirm do nothing, not even dismiss, so the listener only
            // ever runs with a non-null cmd whose run is "1" or "0".
            if (mDeviceModel == null || mDeviceModel.cmd == null)
                return;
            if (isOpen) {
                mDeviceModel.cmd.run = "1";
            } else {
                mDeviceModel.cmd.run = "0";
            }
            // Called before dismiss and without a null check, so a listener must be set before
            // confirm is tapped.
            onConfirmClickListener.onConfirmClick();
            dismiss();
        });
    }

    public void setRootLayout(View mRootLayout) {
        this.mRootLayout = mRootLayout;
    }

    private View mRootLayout;

    public DeviceModel getDeviceModel() {
        return mDeviceModel;
    }

    /**
     * Needs init first so the wheel exists. A null model shows a short toast and leaves the wheel
     * alone. A null cmd, or any run value other than "1", selects item 0 (off).
     */
    public void setDeviceModel(DeviceModel deviceModel) {
        this.mDeviceModel = deviceModel;
        if (mDeviceModel == null) {
            Toast.makeText(mContext, "device info is null.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDeviceModel.cmd != null && "1".equals(mDeviceModel.cmd.run)) {
            power.setCurrentItem(1);
        } else {
            power.setCurrentItem(0);
        }
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public static class Builder {
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Reuses the dialog_set_power layout; init is private and runs only here, so this is the
         * way to get a dialog with its buttons wired.
         */
        public SetPowerDialogV2 create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SetPowerDialogV2 mPopupWindow = new SetPowerDialogV2(mContext, R.style.ConfigNetDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_set_power, null);
            mPopupWindow.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = mPopupWindow.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
            mPopupWindow.setRootLayout(layout);
            mPopupWindow.init();
            return mPopupWindow;
        }
    }
}
