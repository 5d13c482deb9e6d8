/*
 * Lists Device rows for selection. Each row shows a select mark, the name, an online indicator and
 * an icon picked from the type code and the power state. A click anywhere on a row sends that
 * row's Device to the OnItemClickListener passed to the constructor. The adapter never changes
 * isSelect itself, so the caller updates the model and rebinds to move the mark. The Context is
 * used only to read colors and strings.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;

import java.util.List;

public class SelectDeviceRVAdapter extends BaseAdapter<Device, SelectDeviceRVAdapter.ItemViewHolder> {

    /**
     * Called on every row click without a null check, so the constructor needs a non-null
     * listener.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public SelectDeviceRVAdapter(Context context, List<Device> dataList, OnItemClickListener onItemClickListener) {
        super();
        mContext = context;
        submitList(dataList);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View v = getLayoutInflater(viewGroup).inflate(R.layout.layout_select_device_item, viewGroup, false);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends BaseViewHolder<Device> {

        private RelativeLayout rl_root;
        private ImageView mIcon, iv_select;
        private TextView mNameTxt, tv_is_online, tv_is_online_str;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rl_root = itemView.findViewById(R.id.rl_root);
            mNameTxt = itemView.findViewById(R.id.name);
            tv_is_online = itemView.findViewById(R.id.tv_is_online);
            tv_is_online_str = itemView.findViewById(R.id.tv_is_online_str);

            iv_select = itemView.findViewById(R.id.iv_select);
            mIcon = itemView.findViewById(R.id.icon);
        }

        @Override
        public void bindDataFully(Device dataModel, int pos, int size) {
            // The listener is attached before the null check below, so a row with a null model
            // still forwards its click, passing null.
            rl_root.setOnClickListener(v -> {
                onItemClickListener.OnItemClick(dataModel);
            });

            // The select image carries its Device as a tag for code that reads the model from the
            // view.
            iv_select.setTag(dataModel);

            if (dataModel != null) {
                if (dataModel.isSelect()) {
                    iv_select.setImageResource(R.drawable.icon_select_device_select);
                } else {
                    iv_select.setImageResource(R.drawable.icon_select_device_unselect);
                }

                mNameTxt.setText(dataModel.getName());

                // Online names use common_black and offline names common_gray. The color is read
                // through Resources.getColor(int), which takes no theme.
                int colorId = dataModel.isOnline() ? R.color.common_black : R.color.common_gray;
                int textColor = mContext.getResources().getColor(colorId);
                mNameTxt.setTextColor(textColor);
                // Online rows pick the icon from the status object. Offline rows, in the else
                // branch, pick it from the type code alone.
                if (dataModel.isOnline()) {
                    tv_is_online.setBackgroundResource(R.drawable.cricle_online_bg);
                    tv_is_online_str.setText(mContext.getResources().getString(R.string.device_online));
                    tv_is_online_str.setTextColor(Color.parseColor("#333333"));
                    if (dataModel.getStatus() != null) {
                        // Both sides are upper-cased, so "0xa1" and "0XA1" both match "0XA1".
                        // getType must be non-null once a status is present.
                        if ("0xA1".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                            DeHumidification status = null;
                            // A status of the wrong class for this type leaves status null and
                            // skips the icon update.
                            if (dataModel.getStatus() instanceof DeHumidification) {
                                status = (DeHumidification) dataModel.getStatus();
                            }
                            if (status != null) {
                                // Power counts as on only when powerMode equals 1. Any other value
                                // picks the off icon.
                                boolean mDehumidAndPurifierOn = 1 == ((DeHumidification) dataModel.getStatus()).powerMode ? true : false;
                                // If getB5 does not return a DeHumiFunctions object, the icon is
                                // cleared instead of choosing between the dm and dehu drawables.
                                if (dataModel.getB5() != null && dataModel.getB5() instanceof DeHumiFunctions) {
                                    if (dataModel.isDM()) {
                                        mIcon.setImageResource(mDehumidAndPurifierOn ? R.drawable.main_icon_dm_on : R.drawable.main_icon_dm_off);
                                    } else {
                                        mIcon.setImageResource(mDehumidAndPurifierOn ? R.drawable.main_icon_dehu_on : R.drawable.main_icon_dehu_off);
                                    }
                                } else {
                                    mIcon.setImageDrawable(null);
                                }
                            }
                        } else if ("0xAC".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                            DeviceStatus status = null;
                            if (dataModel.getStatus() instanceof DeviceStatus) {
                                status = (DeviceStatus) dataModel.getStatus();
                            }
                            if (status != null) {
                                // powerStatus 1 picks main_icon_air_on. For example, 0 picks
                                // main_icon_air_off.
                                boolean mIsAirPowerOnAndOff = 1 == status.powerStatus ? true : false;
                                mIcon.setImageResource(mIsAirPowerOnAndOff ? R.drawable.main_icon_air_on : R.drawable.main_icon_air_off);
                            }
                        } else if ("0xC3".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                            DeviceStatus status = null;
                            if (dataModel.getStatus() instanceof DeviceStatus) {
                                status = (DeviceStatus) dataModel.getStatus();
                            }
                            if (status != null) {
                                boolean mIsAtwPowerOnAndOff = 1 == status.powerStatus ? true : false;
                                mIcon.setImageResource(mIsAtwPowerOnAndOff ? R.drawable.main_icon_atw_on : R.drawable.main_icon_atw_off);
                            }
                        }
                    } else {
                        // An online device with no status shows no icon.
                        mIcon.setImageDrawable(null);
                    }
                } else {
                    // Offline rows get the offline dot, the offline string and #979797 text. A
                    // type code that matches none of the three branches sets no icon.
                    tv_is_online.setBackgroundResource(R.drawable.cricle_offline_bg);
                    tv_is_online_str.setText(mContext.getResources().getString(R.string.device_offline));
                    tv_is_online_str.setTextColor(Color.parseColor("#979797"));
                    if ("0xA1".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        mIcon.setImageResource(R.drawable.main_icon_dehu_offline);
                    } else if ("0xAC".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        mIcon.setImageResource(R.drawable.main_icon_air_offline);
                    } else if ("0xC3".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        mIcon.setImageResource(R.drawable.main_icon_atw_offline);
                    }
                }
            }
        }

        @Override
        public void bindDiffData(Device dataModel, Bundle payload, int pos, int size) {

        }
    }

    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }
}
