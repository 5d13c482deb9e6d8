/*
 * Shows a bottom sheet where the user picks a region (EU or US) and a capacity (1, 2 or 3) for a
 * device's DMBean, and saves that choice when OK is tapped. builder() inflates the layout, routes
 * every option view to onClick and creates the Dialog, so it must run before show() or
 * setCanceledOnTouchOutside(). show() reads the region and model from the device's bean, first
 * creating a US, model-1 bean if there is none, and paints the selection through updateUI. Each
 * tap repaints the options and writes the new model and location straight into the bean, so the
 * bean changes before OK is pressed.
 */
package com.branoro.air.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.DMBean;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.version4.beans.Device;

public class DmBasicInformationDialog implements View.OnClickListener {


    private Context mContext;

    private Dialog mDialog;
    private View mAreaEu;
    private View mAreaUs;
    private View mCa20;
    private View mCa35;
    private View mCa50;
    private View mOkBtn;
    private TextView mAreaEuTxt;
    private TextView mAreaUsTxt;
    private TextView mCa20Txt;
    private TextView mCa35Txt;
    private TextView mCa50Txt;

    /**
     * May be null; getDevice() then falls back to the app's current device.
     */
    Device mDevice;

    public DmBasicInformationDialog(Context context) {
        mContext = context;
    }

    /**
     * Region currently shown. Capacity taps reuse it, and the 35 and 50 options react only while
     * it is false.
     */
    boolean isEu = false;

    /**
     * Optional callback, run after OK once the dialog is dismissed and the data is saved.
     */
    View.OnClickListener mOnClickListener;

    public DmBasicInformationDialog builder() {
        // 获取Dialog布局
        View view = View.inflate(mContext, R.layout.activity_dm_informatiom_dialog, null);

        mAreaEu = view.findViewById(R.id.area_eu);
        mAreaUs = view.findViewById(R.id.area_us);
        mCa20 = view.findViewById(R.id.capacity_20);
        mCa35 = view.findViewById(R.id.capacity_35);
        mCa50 = view.findViewById(R.id.capacity_50);
        mOkBtn = view.findViewById(R.id.btn_ok);

        mAreaEuTxt = view.findViewById(R.id.area_eu_txt);
        mAreaUsTxt = view.findViewById(R.id.area_us_txt);
        mCa20Txt = view.findViewById(R.id.ca_20_txt);
        mCa35Txt = view.findViewById(R.id.ca_35_txt);
        mCa50Txt = view.findViewById(R.id.ca_50_txt);

        mAreaEu.setOnClickListener(this);
        mAreaUs.setOnClickListener(this);
        mCa20.setOnClickListener(this);
        mCa35.setOnClickListener(this);
        mCa50.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);


        // Placed at the bottom, full screen width and content height, with a transparent window
        // background so only the layout's own drawables show.
        mDialog = new Dialog(mContext, R.style.bottom_view_style);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        return this;
    }

    /**
     * Needs builder() first, because mDialog is created there.
     */
    public DmBasicInformationDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }


    public void show() {

        // A null mDialog means builder() has not run, so the option views are unset and updateUI
        // would fail on them; this check keeps that path from running.
        if (getDevice() != null && mDialog != null) {

            if (getDevice().getDMBean() == null) {
                DMBean bean = new DMBean();
                bean.setApplianceId(getDevice().getDeviceId());
                bean.setLocation("us");
                bean.setModel("1");
                getDevice().setDMBean(bean);
            }

            isEu = getDevice().getDMBean().isEu();
            // The stored model string must parse as an integer, or NumberFormatException is thrown
            // here.
            updateUI(isEu, Integer.parseInt(getDevice().getDMBean().getModel()));
        }

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == mOkBtn) {
            dismiss();

            if (getDevice() != null) {
                // Sends the bean data that updateUI edited. The preference value is the device id
                // followed by the key text, stored under that same key.
                getDevice().updateDMData();
                SharedPreferencesTool.put(mContext, "DM_CHOOSE_MODEL_RECORD", getDevice().getDeviceId() + "DM_CHOOSE_MODEL_RECORD");
            }

            if (getOnClickListener() != null) {
                getOnClickListener().onClick(v);
            }
            return;
        }

        // Switching region always resets the capacity to 1, because 2 and 3 are hidden in the EU
        // layout.
        if (v == mAreaEu) {
            isEu = true;
            updateUI(isEu, 1);
            return;
        }

        if (v == mAreaUs) {
            isEu = false;
            updateUI(isEu, 1);
            return;
        }

        if (v == mCa20) {
            updateUI(isEu, 1);
            return;
        }

        // In the EU region the 35 and 50 options are invisible, and a tap on them falls through
        // with no change.
        if (v == mCa35 && !isEu) {
            updateUI(isEu, 2);
            return;
        }

        if (v == mCa50 && !isEu) {
            updateUI(isEu, 3);
            return;
        }


    }

    /**
     * Repaints both region buttons and all three capacity buttons, so that one of each shows the
     * select drawable and white text. A model outside 1 to 3 leaves every capacity unselected but
     * is still stored. For example, updateUI(false, 2) highlights US and 35, labels the first
     * option "20 Pint", and writes model "2" and location "us" into the bean.
     */
    private void updateUI(boolean eu, int model) {
        mAreaEu.setBackgroundResource(eu ? R.drawable.dm_more_dialog_select : R.drawable.dm_more_dialog_un_select);
        mAreaUs.setBackgroundResource(!eu ? R.drawable.dm_more_dialog_select : R.drawable.dm_more_dialog_un_select);
        mAreaEuTxt.setTextColor(mContext.getColor(eu ? R.color.white : R.color.black));
        mAreaUsTxt.setTextColor(mContext.getColor(!eu ? R.color.white : R.color.black));
        if (eu) {
            mCa35.setVisibility(View.INVISIBLE);
            mCa50.setVisibility(View.INVISIBLE);
            mCa20Txt.setText("20 L");
        } else {
            mCa35.setVisibility(View.VISIBLE);
            mCa50.setVisibility(View.VISIBLE);
            mCa20Txt.setText("20 Pint");
        }
        mCa20.setBackgroundResource(model == 1 ? R.drawable.dm_more_dialog_select : R.drawable.dm_more_dialog_un_select);
        mCa20Txt.setTextColor(mContext.getColor(model == 1 ? R.color.white : R.color.black));
        mCa35.setBackgroundResource(model == 2 ? R.drawable.dm_more_dialog_select : R.drawable.dm_more_dialog_un_select);
        mCa35Txt.setTextColor(mContext.getColor(model == 2 ? R.color.white : R.color.black));
        mCa50.setBackgroundResource(model == 3 ? R.drawable.dm_more_dialog_select : R.drawable.dm_more_dialog_un_select);
        mCa50Txt.setTextColor(mContext.getColor(model == 3 ? R.color.white : R.color.black));

        // With no device, getBean() hands back a fresh DMBean, so these writes are kept nowhere.
        if (getBean() != null) {
            getBean().setModel(model + "");
            getBean().setLocation(eu ? "eu" : "us");
        }
    }


    /**
     * Returns the device's own bean, which may be null, or a new empty DMBean when no device is
     * available.
     */
    public DMBean getBean() {
        if (getDevice() != null) {
            return getDevice().getDMBean();
        }
        return new DMBean();
    }

    /**
     * Ignored when no device is available.
     */
    public void setBean(DMBean bean) {
        if (getDevice() != null) {
            getDevice().setDMBean(bean);
        }
    }

    /**
     * A device set through setDevice() takes priority over the app's current device.
     */
    public Device getDevice() {
        return mDevice == null ? App.getInstance().getCurrentDevice() : mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
