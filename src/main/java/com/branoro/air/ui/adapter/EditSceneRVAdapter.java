/*
 * Shows a scene's devices as grid cells in a recycler-style list. Each cell has three panels: an
 * add placeholder, a normal panel and an offline panel. isAdd selects the placeholder; otherwise
 * isOnline chooses between the normal and offline panels. An applianceType of "AC" selects air
 * icons and a temperature value, and any other type selects dehu icons and a percent value. Taps
 * on a cell go to the item listener given at construction, and taps on either delete icon go to
 * the listener set through setOnDelectBtnClickListener.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.beans.DeviceModel;

import java.util.List;

public class EditSceneRVAdapter extends BaseAdapter<DeviceModel, EditSceneRVAdapter.ItemViewHolder> {

    /**
     * Used to resolve the open/close strings and the mode drawables during binding.
     */
    private Context mContext;
    private OnDelectBtnClickListener onDelectBtnClickListener;

    private OnItemClickListener onItemClickListener;

    public EditSceneRVAdapter(Context context, List<DeviceModel> appliances, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        // Hands the initial list to the base adapter before the item listener is stored; rows are
        // only bound later, once the list is shown.
        submitList(appliances);
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDelectBtnClickListener(OnDelectBtnClickListener l) {
        onDelectBtnClickListener = l;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater(parent).inflate(R.layout.layout_name_the_scene_grid_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public class ItemViewHolder extends BaseViewHolder<DeviceModel> {
        private RelativeLayout rl_root, rl_normal, rl_add, rl_offline;
        private TextView mNameTxt, name_offline;
        private ImageView iv_delect, iv_delect_offline;
        private TextView tv_open_btn, tv_temp;
        private ImageView iv_mode, mIcon, icon_offline;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rl_root = itemView.findViewById(R.id.rl_root);
            rl_normal = itemView.findViewById(R.id.rl_normal);
            rl_add = itemView.findViewById(R.id.rl_add);
            rl_offline = itemView.findViewById(R.id.rl_offline);
            mNameTxt = itemView.findViewById(R.id.name);
            name_offline = itemView.findViewById(R.id.name_offline);
            tv_open_btn = itemView.findViewById(R.id.tv_open_btn);
            tv_temp = itemView.findViewById(R.id.tv_temp);
            iv_mode = itemView.findViewById(R.id.iv_mode);
            mIcon = itemView.findViewById(R.id.icon);
            icon_offline = itemView.findViewById(R.id.icon_offline);
            iv_delect = itemView.findViewById(R.id.iv_delect);
            iv_delect_offline = itemView.findViewById(R.id.iv_delect_offline);
        }

        @Override
        public void bindDataFully(DeviceModel deviceBean, int position, int page) {

            // Click handlers are attached before the null check, so a null deviceBean still gets
            // handlers that pass null to the listeners.
            rl_root.setOnClickListener(v -> {
                onItemClickListener.OnItemClick(deviceBean);
            });

            // The delete icons on the normal and offline panels both report the same device to one
            // callback.
            iv_delect.setOnClickListener(v -> {
                onDelectBtnClickListener.OnDelectBtnClick(deviceBean);
            });

            iv_delect_offline.setOnClickListener(v -> {
                onDelectBtnClickListener.OnDelectBtnClick(deviceBean);
            });


            if (deviceBean != null) {
                // The add placeholder hides the other two panels and updates no text or icons, so
                // those views keep whatever a recycled cell last showed.
                if (deviceBean.isAdd) {
                    rl_normal.setVisibility(View.GONE);
                    rl_add.setVisibility(View.VISIBLE);
                    rl_offline.setVisibility(View.GONE);
                } else {
                    rl_normal.setVisibility(View.VISIBLE);
                    rl_add.setVisibility(View.GONE);
                    mNameTxt.setText(deviceBean.applianceName);
                    // The name is written to both panels so that either panel shows it when the
                    // online state decides which one is visible.
                    name_offline.setText(deviceBean.applianceName);

                    // Any type other than exactly "AC" takes the dehu branch.
                    if (deviceBean.applianceType.equals("AC")) {
                        // Only the string "1" counts as running; any other value shows the off
                        // icon.
                        if (deviceBean.cmd.run.equals("1")) {
                            mIcon.setImageResource(R.drawable.main_icon_air_on);
                        } else {
                            mIcon.setImageResource(R.drawable.main_icon_air_off);
                        }
                        // The offline panel always uses the off icon, whatever the run value.
                        icon_offline.setImageResource(R.drawable.main_icon_air_off);
                        // tempSet and mode are strings parsed with Integer.valueOf, so a
                        // non-numeric value throws NumberFormatException during binding.
                        tv_temp.setText(Utils.intTemperatureToStrTemperature(Integer.valueOf(deviceBean.cmd.tempSet)));
                        iv_mode.setBackground(Utils.intAICModeToImgMode(mContext, Integer.valueOf(deviceBean.cmd.mode)));
                    } else {
                        if (deviceBean.cmd.run.equals("1")) {
                            mIcon.setImageResource(R.drawable.main_icon_dehu_on);
                        } else {
                            mIcon.setImageResource(R.drawable.main_icon_dehu_off);
                        }
                        icon_offline.setImageResource(R.drawable.main_icon_dehu_off);
                        // Unlike the AC branch, the raw string is shown with a percent sign; for
                        // example, "55" becomes "55%".
                        tv_temp.setText(deviceBean.cmd.tempSet + "%");
                        iv_mode.setBackground(Utils.intDEHUModeToImgMode(mContext, Integer.valueOf(deviceBean.cmd.mode)));
                    }

                    // Picks the open or close label with the same "1" test used for the icons.
                    tv_open_btn.setText(deviceBean.cmd.run.equals("1") ? mContext.getResources().getString(R.string.open) : mContext.getResources().getString(R.string.close));

                    // Temperature and mode appear only while running; GONE also frees their space
                    // in the cell.
                    if (deviceBean.cmd.run.equals("1")) {
                        tv_temp.setVisibility(View.VISIBLE);
                        iv_mode.setVisibility(View.VISIBLE);
                    } else {
                        tv_temp.setVisibility(View.GONE);
                        iv_mode.setVisibility(View.GONE);
                    }

                    // Runs last and overrides the normal-panel visibility set above, so an offline
                    // device shows only the offline panel.
                    if (deviceBean.isOnline) {
                        rl_offline.setVisibility(View.GONE);
                        rl_normal.setVisibility(View.VISIBLE);
                    }else{
                        rl_offline.setVisibility(View.VISIBLE);
                        rl_normal.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Payload updates are ignored, so a partial refresh leaves the cell as it was last fully
         * bound.
         */
        @Override
        public void bindDiffData(DeviceModel deviceBean, Bundle bundle, int position, int page) {

        }
    }

    /**
     * Receives the device whose delete icon was tapped, from either the normal or the offline
     * panel.
     */
    public interface OnDelectBtnClickListener {
        void OnDelectBtnClick(DeviceModel deviceBean);
    }

    /**
     * Receives the device whose cell root was tapped, including add placeholder cells.
     */
    public interface OnItemClickListener {
        void OnItemClick(DeviceModel deviceBean);
    }
}
