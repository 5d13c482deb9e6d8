/*
 * Shows one of three step panels at a time. It reads the found list, the Wi-Fi name and the
 * password from ConfigManger's shared state. Add picks an appliance and shows the Wi-Fi step.
 * Connect stores the password in the ConfigBean and starts configuration. Close leaves for the
 * naming page once an appliance was added. As a CallBack, once it sits in ConfigManger's callback
 * list, it redraws after each new scan result and writes progress, errors and the end state into
 * one text.
 */
package com.branoro.air.ui.activity.net.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.DeviceNameListActivity;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.iot.sdk.business.internal.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of the Bluetooth quick add, one at a time: the appliances ConfigManger found nearby (add one, or not
 * now), the home Wi-Fi and its password, then the progress until the appliance is added (on to naming it) or failed.
 */
public class ConfigNetDialog extends Dialog implements CallBack, View.OnClickListener {

    /**
     * Used only by Close to start the naming page and finish; while it is null, Close just
     * dismisses.
     */
    private Activity mActivity;
    /**
     * Set only by Not now, so the owner can tell that dismissal apart from Close or any other
     * dismissal.
     */
    private boolean mNotNowClicked;
    /**
     * The appliance picked on the found step; toFirstStep clears it, and Connect and
     * refreshPassword pass it to startConfig.
     */
    private BleScanInfo mSelected;
    private View mStepFound, mStepWifi, mStepProgress;
    private TextView mFoundText, mWifiName, mProgressText, mCloseButton;
    private EditText mPasswordEdit;
    private ListView mFoundList;
    /**
     * Backs mFoundAdapter directly, so refresh edits this list in place and then notifies the
     * adapter.
     */
    private final List<String> mFoundNames = new ArrayList<>();
    private ArrayAdapter<String> mFoundAdapter;

    public ConfigNetDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean isNotNowClicked() {
        return mNotNowClicked;
    }

    /**
     * Exactly one panel is visible after each call; a view that is none of the three hides all of
     * them.
     */
    private void showStep(View step) {
        mStepFound.setVisibility(step == mStepFound ? View.VISIBLE : View.GONE);
        mStepWifi.setVisibility(step == mStepWifi ? View.VISIBLE : View.GONE);
        mStepProgress.setVisibility(step == mStepProgress ? View.VISIBLE : View.GONE);
    }

    public void toFirstStep() {
        // The earlier choice is reset, so Connect cannot reuse an appliance picked before the flow
        // restarted.
        mSelected = null;
        showStep(mStepFound);
        refresh();
    }

    /**
     * Shows what ConfigManger holds now: the appliances found and the home Wi-Fi.
     */
    public void refresh() {
        List<BleScanInfo> found = ConfigManger.getInstance().getBleInfoList();
        mFoundNames.clear();
        for (BleScanInfo info : found) {
            // Appliances without a name are listed by their MAC.
            mFoundNames.add(info.name != null ? info.name : info.getMac());
        }
        mFoundAdapter.notifyDataSetChanged();
        // The count is taken from the same list as the rows, so the heading always matches the
        // rows shown.
        mFoundText.setText(getContext().getString(R.string.config_net_found, found.size()));
        mWifiName.setText(ConfigManger.getInstance().getConfigBean().getRouterSSID());
        // Every refresh, including those triggered by onBleScanDone, overwrites whatever is typed
        // with the stored password.
        mPasswordEdit.setText(ConfigManger.getInstance().getConfigBean().getWifiPd());
    }

    /**
     * The password was asked for again (ConfigManger's ConfigBean has it): it is shown, and the appliance being
     * added is tried again with it.
     */
    public void refreshPassword() {
        mPasswordEdit.setText(ConfigManger.getInstance().getConfigBean().getWifiPd());
        // The retry happens only while the progress step is showing and an appliance is picked;
        // otherwise the new password just waits in the field for Connect.
        if (mSelected != null && mStepProgress.getVisibility() == View.VISIBLE) {
            ConfigManger.getInstance().startConfig(mSelected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_not_now:
                mNotNowClicked = true;
                dismiss();
                break;
            case R.id.config_add: {
                List<BleScanInfo> found = ConfigManger.getInstance().getBleInfoList();
                // getCheckedItemPosition gives -1 (ListView.INVALID_POSITION) when nothing is
                // checked. That value and any position past the end fall back to the first
                // appliance: with 3 found and -1, index 0 is taken. With an empty list the click
                // does nothing.
                int position = mFoundList.getCheckedItemPosition();
                if (!found.isEmpty()) {
                    mSelected = found.get(position >= 0 && position < found.size() ? position : 0);
                    showStep(mStepWifi);
                }
                break;
            }
            case R.id.config_connect:
                // The typed password must be stored in the shared ConfigBean first, because
                // startConfig reads it from there.
                ConfigManger.getInstance().getConfigBean().setWifiPd(mPasswordEdit.getText().toString());
                mProgressText.setText(R.string.air_add_device_connecting);
                // Close stays hidden while configuration runs and comes back through onConfigDone
                // or onConfigFail.
                mCloseButton.setVisibility(View.GONE);
                showStep(mStepProgress);
                ConfigManger.getInstance().startConfig(mSelected);
                break;
            case R.id.config_close:
                dismiss();
                // The naming page opens only when the ConfigBean holds an added appliance and an
                // activity was set, and that activity then finishes; otherwise Close only
                // dismisses.
                if (ConfigManger.getInstance().getConfigBean().getApplianceInfo() != null && mActivity != null) {
                    Intent intent = new Intent(mActivity, DeviceNameListActivity.class);
                    intent.putExtra("ApplianceInfo_key", ConfigManger.getInstance().getConfigBean().getApplianceInfo());
                    intent.putExtra("config_key", true);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
                break;
        }
    }

    @Override
    public void onScanDone() {
    }

    @Override
    public void onBleScanStart() {
    }

    @Override
    public void onBleScanStop() {
    }

    @Override
    public void onBleScanDone() {
        // Each newly found appliance redraws the list and also rewrites the Wi-Fi name and
        // password fields.
        refresh();
    }

    @Override
    public void onWifiScanDone() {
    }

    @Override
    public void onConfigDone() {
        mProgressText.setText(R.string.config_net_done);
        mCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigFail() {
        mProgressText.setText(R.string.config_net_fail);
        mCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigError(MSmartErrorMessage errorMessage) {
        // ConfigManger follows this with onConfigFail for most codes, which overwrites the text.
        // The error therefore stays visible only for codes that ask for the password again.
        mProgressText.setText(StringUtils.handleErrorMessage(errorMessage));
    }

    @Override
    public void onStepChanged(int step, int state, Bundle message) {
        // Progress is written only when both currentStep and totalStep are Integers; otherwise the
        // previous text stays. For example, 2 and 5 become the two format arguments of
        // config_net_step.
        if (message != null && message.get("currentStep") instanceof Integer && message.get("totalStep") instanceof Integer) {
            mProgressText.setText(getContext().getString(R.string.config_net_step,
                    message.getInt("currentStep"), message.getInt("totalStep")));
        }
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public ConfigNetDialog create() {
            // Every view field is wired before toFirstStep, because showStep and refresh
            // dereference them. A dialog made with the constructor alone has these fields null.
            ConfigNetDialog dialog = new ConfigNetDialog(mContext, R.style.ConfigNetDialogStyle);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_config_net, null);
            dialog.setContentView(layout);
            dialog.mStepFound = layout.findViewById(R.id.config_step_found);
            dialog.mStepWifi = layout.findViewById(R.id.config_step_wifi);
            dialog.mStepProgress = layout.findViewById(R.id.config_step_progress);
            dialog.mFoundText = layout.findViewById(R.id.config_found_text);
            dialog.mFoundList = layout.findViewById(R.id.config_found_list);
            dialog.mFoundAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, dialog.mFoundNames);
            dialog.mFoundList.setAdapter(dialog.mFoundAdapter);
            dialog.mWifiName = layout.findViewById(R.id.config_wifi_name);
            dialog.mPasswordEdit = layout.findViewById(R.id.config_wifi_password);
            dialog.mProgressText = layout.findViewById(R.id.config_progress_text);
            dialog.mCloseButton = layout.findViewById(R.id.config_close);
            // Close gets its listener here as well, so it works once onConfigDone or onConfigFail
            // makes it visible.
            for (int id : new int[]{R.id.config_not_now, R.id.config_add, R.id.config_connect, R.id.config_close}) {
                layout.findViewById(id).setOnClickListener(dialog);
            }
            dialog.toFirstStep();
            return dialog;
        }
    }
}
