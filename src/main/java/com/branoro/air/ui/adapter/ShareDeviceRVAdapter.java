/*
 * Lists Devices for sharing, each with a name, a type icon and an optional right arrow. The arrow
 * flag is fixed when the adapter is built and read in each holder's constructor, so it applies to
 * every row. Row clicks go to IOnItemClickListener with the tapped Device, and clicks are dropped
 * when no listener is set. Online rows always use an "on" icon variant and never read power
 * values.
 */
package com.branoro.air.ui.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.DeHumiFunctions;

import java.util.List;

public class ShareDeviceRVAdapter extends BaseAdapter<Device, ShareDeviceRVAdapter.ItemViewHolder> {

    private IOnItemClickListener iOnItemClickListener;

    /**
     * Defaults to true. Only the two-argument constructor can turn the arrow off.
     */
    private boolean showArrow = true;

    public ShareDeviceRVAdapter(List<Device> deviceList) {
        super();
        submitList(deviceList);
    }

    public ShareDeviceRVAdapter(List<Device> deviceList, boolean showArrow) {
        super();
        submitList(deviceList);
        this.showArrow = showArrow;
    }

    public IOnItemClickListener getiOnItemClickListener() {
        return iOnItemClickListener;
    }

    public void setIOnItemClickListener(IOnItemClickListener iOnItemClickListener) {
        this.iOnItemClickListener = iOnItemClickListener;
    }


    @Override
    public ShareDeviceRVAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View v = getLayoutInflater(viewGroup).inflate(R.layout.layout_share_device_list_item, viewGroup, false);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends BaseViewHolder<Device> {
        private ImageView iv_icon, iv_right_arrow;
        private TextView tv_name;
        private LinearLayout ll_root;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_root = itemView.findViewById(R.id.ll_root);
            iv_right_arrow = itemView.findViewById(R.id.iv_right_arrow);

            // Runs once per holder, so with showArrow false the arrow stays hidden for that
            // holder's lifetime. Nothing shows it again.
            if (!showArrow) {
                iv_right_arrow.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindDataFully(final Device device, int pos, int size) {
            ll_root.setOnClickListener(v -> {
                // With no listener set, the tap does nothing.
                if (iOnItemClickListener != null) {
                    iOnItemClickListener.setOnItemClickListener(device);
                }
            });
            // device must be non-null here, since getName is called on it directly.
            tv_name.setText(device.getName());
            // Online names use #333333 and offline names #eeeeee.
            if (device.isOnline()) {
                tv_name.setTextColor(Color.parseColor("#333333"));

                // Online rows with no status show no icon.
                if (device.getStatus() != null) {
                    if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
                        // The dm or dehu icon is chosen only when getB5 returns a DeHumiFunctions
                        // object. Otherwise the icon is cleared.
                        if (device.getB5() != null && device.getB5() instanceof DeHumiFunctions) {
                            if (device.isDM()) {
                                iv_icon.setImageResource(R.drawable.main_icon_dm_on);
                            } else {
                                iv_icon.setImageResource(R.drawable.main_icon_dehu_on);
                            }
                        } else {
                            iv_icon.setImageDrawable(null);
                        }
                    } else if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())) {
                        iv_icon.setImageResource(R.drawable.main_icon_air_on);
                    } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
                        iv_icon.setImageResource(R.drawable.main_icon_atw_on);
                    }
                } else {
                    iv_icon.setImageDrawable(null);
                }


            } else {
                tv_name.setTextColor(Color.parseColor("#eeeeee"));
                // Offline icons depend only on the type code, compared after upper-casing both
                // sides. Other codes set no icon.
                if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
                    iv_icon.setImageResource(R.drawable.main_icon_dehu_offline);
                } else if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())) {
                    iv_icon.setImageResource(R.drawable.main_icon_air_offline);
                } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
                    iv_icon.setImageResource(R.drawable.main_icon_atw_offline);
                }
            }
        }

        @Override
        public void bindDiffData(Device dataModel, Bundle payload, int pos, int size) {

        }
    }


    public interface IOnItemClickListener {
        void setOnItemClickListener(Device device);
    }
}
