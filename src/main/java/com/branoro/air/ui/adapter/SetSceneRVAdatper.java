/*
 * Shows grid cells for Devices in a scene. Each cell has a name, an On/Off label and an icon, plus
 * a set-point text and a mode image while the device is on. bindDataFully fills four locals as it
 * branches on online state, status presence and type code. It then applies the text, mode image
 * and their visibility in one final step. Row clicks go to the OnItemClickListener from the
 * constructor, and taps on the delete image go to the listener from setOnDelectBtnClickListener,
 * each with the row's Device.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ac.oversea.beans.Express;
import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;

import java.util.List;

public class SetSceneRVAdatper extends BaseAdapter<Device, SetSceneRVAdatper.ItemViewHolder> {

    /**
     * Called on row clicks without a null check, so the constructor needs a non-null listener.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    /**
     * Invoked without a null check when the delete image is tapped, so it must be set before then.
     */
    private OnDelectBtnClickListener onDelectBtnClickListener;

    public SetSceneRVAdatper(Context context, List<Device> dataList, OnItemClickListener onItemClickListener) {
        super();
        mContext = context;
        submitList(dataList);
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDelectBtnClickListener(OnDelectBtnClickListener onDelectBtnClickListener) {
        this.onDelectBtnClickListener = onDelectBtnClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View v = getLayoutInflater(viewGroup).inflate(R.layout.layout_name_the_scene_grid_item, viewGroup, false);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends BaseViewHolder<Device> {

        private RelativeLayout rl_root;
        private ImageView mIcon, iv_delect, iv_mode;
        private TextView mNameTxt, tv_open_btn,tv_temp;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rl_root = itemView.findViewById(R.id.rl_root);
            mNameTxt = itemView.findViewById(R.id.name);
            tv_open_btn = itemView.findViewById(R.id.tv_open_btn);
            tv_temp = itemView.findViewById(R.id.tv_temp);
            iv_mode = itemView.findViewById(R.id.iv_mode);

            mIcon = itemView.findViewById(R.id.icon);
            iv_delect = itemView.findViewById(R.id.iv_delect);
        }

        @Override
        public void bindDataFully(Device dataModel, int pos, int size) {
            rl_root.setOnClickListener(v -> {
                onItemClickListener.OnItemClick(dataModel);
            });

            iv_delect.setOnClickListener(v -> {
                onDelectBtnClickListener.OnDelectBtnClick(dataModel);
            });


            if (dataModel != null) {
                mNameTxt.setText(dataModel.getName());

                int colorId = dataModel.isOnline() ? R.color.common_black : R.color.common_gray;
                int textColor = mContext.getResources().getColor(colorId);
                mNameTxt.setTextColor(textColor);

                // Made visible again on every bind because an offline row with no status hides it,
                // and the holder may be reused.
                tv_open_btn.setVisibility(View.VISIBLE);

                // The locals start as empty text, mode 0 and off. Any branch that does not assign
                // them leaves these defaults for the final step.
                String temperatureStr = "";
                String temperatureUnit = "";
                int mode = 0;
                boolean state = false;
                if (dataModel.isOnline()) {

                    // An online device with no status still shows "On" but gets no icon.
                    if (dataModel.getStatus() == null) {

                        tv_open_btn.setText("On");
                        mIcon.setImageDrawable(null);

                    } else if ("0xA1".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        DeHumidification status = null;
                        if (dataModel.getStatus() instanceof DeHumidification) {
                            status = (DeHumidification) dataModel.getStatus();
                        }
                        if (status != null) {
                            // For this type the shown value is humidity_set, followed by a percent
                            // sign.
                            temperatureUnit = "%";

                            DeHumidification deHumidification = (DeHumidification) dataModel.getStatus();
                            boolean mDehumidAndPurifierOn = 1 == deHumidification.powerMode ? true : false;
                            tv_open_btn.setText(mDehumidAndPurifierOn ? "On" : "Off");
                            if (dataModel.getB5() != null && dataModel.getB5() instanceof DeHumiFunctions) {
                                if (dataModel.isDM()) {
                                    mIcon.setImageResource(mDehumidAndPurifierOn ? R.drawable.main_icon_dm_on : R.drawable.main_icon_dm_off);
                                } else {
                                    mIcon.setImageResource(mDehumidAndPurifierOn ? R.drawable.main_icon_dehu_on : R.drawable.main_icon_dehu_off);
                                }
                            } else {
                                mIcon.setImageDrawable(null);
                            }
                            // Removing ".0" trims a whole value. For example, a value printed as
                            // "50.0" becomes "50" and is shown as "50%".
                            temperatureStr = String.valueOf(deHumidification.humidity_set).replace(".0", "");

                            // setMode 1, 2 and any unlisted value map to main_dehu_mode_c, while 3
                            // and 4 each have their own image.
                            if (1 == deHumidification.setMode || 2 == deHumidification.setMode) {
                                mode = R.drawable.main_dehu_mode_c;
                            } else if (3 == deHumidification.setMode) {
                                mode = R.drawable.main_dehu_mode_ai;
                            } else if (4 == deHumidification.setMode) {
                                mode = R.drawable.main_dehu_mode_dc;
                            } else {
                                mode = R.drawable.main_dehu_mode_c;
                            }

                            state = mDehumidAndPurifierOn;
                        }
                    } else if ("0xAC".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        DeviceStatus airStatus = null;
                        if (dataModel.getStatus() instanceof DeviceStatus) {
                            airStatus = (DeviceStatus) dataModel.getStatus();
                        }
                        DeviceStatus status = airStatus;

                        // Temperature and mode come from getExpress, and only power and unit come
                        // from the status. express must be non-null whenever the status is
                        // present.
                        Express express = dataModel.getExpress();
                        if (status != null) {
                            boolean mIsAirPowerOnAndOff = 1 == status.powerStatus ? true : false;
                            tv_open_btn.setText(mIsAirPowerOnAndOff ? "On" : "Off");
                            mIcon.setImageResource(mIsAirPowerOnAndOff ? R.drawable.main_icon_air_on : R.drawable.main_icon_air_off);
                            temperatureStr = String.valueOf(express.getTemperature()).replace(".0", "");
                            // tempUnit 0 shows ℃. Every other value shows ℉.
                            temperatureUnit = status.tempUnit == 0 ? "℃" : "℉";
                            // Modes 4, 1, 5 and 3 each have an image. 0, 2 and any other value
                            // fall back to main_ac_mode_c.
                            if (express.getMode() == 4) {
                                mode = R.drawable.main_ac_mode_he;
                            } else if (express.getMode() == 1) {
                                mode = R.drawable.main_ac_mode_a;
                            } else if (express.getMode() == 5) {
                                mode = R.drawable.main_ac_mode_f;
                            } else if (express.getMode() == 3) {
                                mode = R.drawable.main_ac_mode_hu;
                            } else {
                                mode = R.drawable.main_ac_mode_c;
                            }

                            state = mIsAirPowerOnAndOff;
                        }
                    } else if ("0xC3".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        DeviceStatus airStatus = null;
                        if (dataModel.getStatus() instanceof DeviceStatus) {
                            airStatus = (DeviceStatus) dataModel.getStatus();
                        }
                        DeviceStatus status = airStatus;

                        // This type sets only the label, icon and state. A powered-on row
                        // therefore shows empty temperature text and keeps mode at 0.
                        if (status != null) {
                            boolean mIsAtwPowerOnAndOff = 1 == status.powerStatus ? true : false;
                            tv_open_btn.setText(mIsAtwPowerOnAndOff ? "On" : "Off");
                            mIcon.setImageResource(mIsAtwPowerOnAndOff ? R.drawable.main_icon_atw_on : R.drawable.main_icon_atw_off);
                            state = mIsAtwPowerOnAndOff;
                        }
                    }
                } else {
                    // Offline icons depend only on the type code. The On/Off label below still
                    // comes from the last known status.
                    if ("0xA1".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        mIcon.setImageResource(R.drawable.main_icon_dehu_offline);
                    } else if ("0xAC".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        mIcon.setImageResource(R.drawable.main_icon_air_offline);
                    } else if ("0xC3".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        mIcon.setImageResource(R.drawable.main_icon_atw_offline);
                    }
                    if (dataModel.getStatus() == null) {
                        // An offline row with no status hides the On/Off label entirely.
                        tv_open_btn.setVisibility(View.GONE);
                    } else if ("0xA1".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        DeHumidification status = null;
                        if (dataModel.getStatus() instanceof DeHumidification) {
                            status = (DeHumidification) dataModel.getStatus();
                        }
                        if (status != null) {
                            // Offline rows never assign temperatureStr or mode, so those locals
                            // keep their defaults even when state turns true.
                            boolean mDehumidAndPurifierOn = 1 == ((DeHumidification) dataModel.getStatus()).powerMode ? true : false;
                            tv_open_btn.setText(mDehumidAndPurifierOn ? "On" : "Off");
                            state = mDehumidAndPurifierOn;
                        }
                    } else if ("0xAC".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        DeviceStatus status = null;
                        if (dataModel.getStatus() instanceof DeviceStatus) {
                            status = (DeviceStatus) dataModel.getStatus();
                        }
                        if (status != null) {
                            boolean mIsAirPowerOnAndOff = 1 == status.powerStatus ? true : false;
                            tv_open_btn.setText(mIsAirPowerOnAndOff ? "On" : "Off");

                            state = mIsAirPowerOnAndOff;
                        }

                    } else if ("0xC3".toUpperCase().equals(dataModel.getType().toUpperCase())) {
                        DeviceStatus status = null;
                        if (dataModel.getStatus() instanceof DeviceStatus) {
                            status = (DeviceStatus) dataModel.getStatus();
                        }
                        if (status != null) {
                            boolean mIsAtwPowerOnAndOff = 1 == status.powerStatus ? true : false;
                            tv_open_btn.setText(mIsAtwPowerOnAndOff ? "On" : "Off");
                            state = mIsAtwPowerOnAndOff;
                        }

                    }
                }

                // Temperature and mode are shown only while state is true. state stays false
                // whenever the status is missing or of the wrong class.
                if (state) {
                    tv_temp.setVisibility(View.VISIBLE);
                    iv_mode.setVisibility(View.VISIBLE);
                } else {
                    tv_temp.setVisibility(View.GONE);
                    iv_mode.setVisibility(View.GONE);
                }

                tv_temp.setText(temperatureStr + temperatureUnit);
                // If no branch assigned a drawable, mode is still 0 here.
                iv_mode.setImageResource(mode);
            }
        }

        @Override
        public void bindDiffData(Device dataModel, Bundle payload, int pos, int size) {

        }


    }

    public interface OnItemClickListener {
        void OnItemClick(Device device);
    }


    public interface OnDelectBtnClickListener {
        void OnDelectBtnClick(Device device);
    }
}
