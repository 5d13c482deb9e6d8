/*
 * Bottom dialog with a two-item off/on wheel that writes the chosen power state straight into a
 * Device's status object. Builder.create adds the layout and runs init, which fills the wheel and
 * wires the buttons, and setDevice then moves the wheel to the device's current state. On confirm,
 * devices whose type is "0xA1" in any letter case get DeHumidification.powerMode set, while all
 * others get DeviceStatus.powerStatus; a missing status object is created first, and then the
 * listener is told.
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

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.util.L;
import com.branoro.widget.OnWheelChangedListener;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;

public class SetPowerDialog extends Dialog {
    private Context mContext;
    private WheelView power;
    private Device mDevice;
    private String[] mPowerContent;
    /**
     * Last state reported by the wheel's changing listener, where index 0 means off and 1 means
     * on; it starts false.
     */
    private boolean isOpen;
    private OnConfirmClickListener onConfirmClickListener;

    public SetPowerDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }
    public OnConfirmClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void init() {
        // Index order matters: the listener and setDevice both treat item 0 as off and item 1 as
        // on.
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
            // Without a device the click does nothing and the dialog stays open.
            if (mDevice==null)
                return;
            // Any failure here, such as a status of the other type failing the cast or a null
            // type, is logged and swallowed. The listener is still notified and the dialog
            // dismissed, so the status may be unchanged when the callback runs.
            try{
                if (isOpen) {
                    // The literal is uppercased too, so this compares "0XA1" with the type's
                    // uppercase form and matches any letter case.
                    if ("0xA1".toUpperCase().equals(
                            mDevice.getType().toUpperCase())) {

                        if(mDevice.getStatus()==null){
                            mDevice.setStatus(new DeHumidification());
                        }
                        ((DeHumidification) mDevice.getStatus())
                                .powerMode = 1;
                    }else{
                        if(mDevice.getStatus()==null){
                            mDevice.setStatus(new DeviceStatus());
                        }
                        ((DeviceStatus) mDevice.getStatus())
                                .powerStatus = 1;
                    }
                }else{
                    if ("0xA1".toUpperCase().equals(
                            mDevice.getType().toUpperCase())) {
                        if(mDevice.getStatus()==null){
                            mDevice.setStatus(new DeHumidification());
                        }
                        ((DeHumidification) mDevice.getStatus())
                                .powerMode = 0;
                    }else{
                        if(mDevice.getStatus()==null){
                            mDevice.setStatus(new DeviceStatus());
                        }
                        ((DeviceStatus) mDevice.getStatus())
                                .powerStatus = 0;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                L.e("SetPowerDialog confirm_btn setOnClickListener",e.getMessage());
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

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Requires init first so the wheel exists. Like confirm, it creates a missing status of the
     * matching kind, so calling it can attach a new status to the device. A zero power field
     * selects item 0, and any other value selects item 1.
     */
    public void setDevice(Device device) {
        this.mDevice = device;
        if (device == null)
            return;
        if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
            if(device.getStatus()==null){
                device.setStatus(new DeHumidification());
            }
            try{
                if (((DeHumidification) device.getStatus()).powerMode == 0) {
                    power.setCurrentItem(0);
                } else {
                    power.setCurrentItem(1);
                }
            }catch (Exception e){
                e.printStackTrace();
                L.e("SetPowerDialog setDevice DeviceType.DEHU :",e.getMessage());
            }
        } else {
            if(device.getStatus()==null){
                device.setStatus(new DeviceStatus());
            }
            try{
                if (((DeviceStatus) device.getStatus()).powerStatus == 0) {
                    power.setCurrentItem(0);
                } else {
                    power.setCurrentItem(1);
                }
            }catch (Exception e){
                e.printStackTrace();
                L.e("SetPowerDialog setDevice :",e.getMessage());
            }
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
         * Window setup: full width, anchored to the bottom, decor padding cleared. init runs last
         * so its lookups see the added layout.
         */
        public SetPowerDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SetPowerDialog mPopupWindow = new SetPowerDialog(mContext, R.style.ConfigNetDialogStyle);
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
