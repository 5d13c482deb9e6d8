/*
 * Draws each step of device setup as a list row with step text, a state label and a retry label.
 * getView inflates a row once, caches its three text views in a ViewHolder tag for reuse, then
 * picks the state text and colours from the item's state code. Connecting rows show the shared
 * text from setProgress rather than a string resource, so callers update it and refresh the list
 * to change that text.
 */
package com.branoro.air.ui.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branoro.air.ui.R;

import java.util.List;

public class AddDeviceStepAdapter extends ArrayAdapter<AddDeviceBean> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * 连接中显示的进度文字
     */
    private String mProgress;

    public String getProgress() {
        return mProgress;
    }

    /**
     * Takes effect only when rows are redrawn, for example after notifyDataSetChanged.
     */
    public void setProgress(String mProgress) {
        this.mProgress = mProgress;
    }

    public AddDeviceStepAdapter(Context context, int resource, List<AddDeviceBean> list) {
        super(context, resource, list);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddDeviceBean mDeviceAddInfo = getItem(position);
        // A null item yields the recycled view as is, which may itself be null.
        if (mDeviceAddInfo == null) {
            return convertView;
        }
        ViewHolder holder;
        // A new row is inflated without attaching to parent; the holder stored in its tag lets
        // reused rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_add_device_connect_step, parent, false);
            holder = new ViewHolder();

            holder.mConnectStep = (TextView) convertView.findViewById(R.id.add_device_connect_step);
            holder.mConnectState = (TextView) convertView.findViewById(R.id.add_device_connect_state);
            holder.mConnectRetry = (TextView) convertView.findViewById(R.id.add_device_connect_retry);

            holder.mConnectRetry.setOnClickListener(mDeviceAddInfo.getRetryListener());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //0：等待进入，1：连接中，2：连接失败，3：连接成功
        switch (mDeviceAddInfo.getDeviceAddState()) {
            // Each of the four known states sets the state label and both text colours and hides
            // the retry label, which keeps its space since INVISIBLE still takes part in layout.
            case 0:
                holder.mConnectState.setText(R.string.net_config_waiting);
                holder.mConnectState.setTextColor(context.getResources().getColor(R.color.add_device_step_entry));
                holder.mConnectStep.setTextColor(context.getResources().getColor(R.color.add_device_step_entry));
                holder.mConnectRetry.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Shows whatever getProgress returns; a null progress leaves the label empty.
                holder.mConnectState.setText(getProgress());
                holder.mConnectStep.setTextColor(context.getResources().getColor(R.color.add_device_step_connecting));
                holder.mConnectState.setTextColor(context.getResources().getColor(R.color.add_device_step_connecting));
                holder.mConnectRetry.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.mConnectState.setText(R.string.net_config_failed);
                holder.mConnectStep.setTextColor(context.getResources().getColor(R.color.add_device_step_failure));
                holder.mConnectState.setTextColor(context.getResources().getColor(R.color.add_device_step_failure));
                holder.mConnectRetry.setVisibility(View.INVISIBLE);
                break;
            case 3:
                holder.mConnectState.setText(R.string.net_config_done);
                holder.mConnectStep.setTextColor(context.getResources().getColor(R.color.add_device_step_done));
                holder.mConnectState.setTextColor(context.getResources().getColor(R.color.add_device_step_done));
                holder.mConnectRetry.setVisibility(View.INVISIBLE);
                break;
            // Unknown codes change nothing, so a reused row keeps the state text and colours of
            // the item it last showed.
            default:
                break;
        }

        // Step and retry texts are set for every item regardless of state.
        holder.mConnectStep.setText(mDeviceAddInfo.getDeviceAddStep());
        holder.mConnectRetry.setText(mDeviceAddInfo.getDeviceAddRetry());
        return convertView;
    }

    /**
     * Caches the three text views of one row.
     */
    class ViewHolder {
        public TextView mConnectStep;
        public TextView mConnectState;
        public TextView mConnectRetry;

    }
}
