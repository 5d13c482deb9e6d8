/*
 * Feeds the home screen's RecyclerView with one card per Device, through the project's generic
 * BaseAdapter and its submitList. A card shows either an "add" placeholder or the device's live
 * state, drawn by a branch chosen by the device's type string. A spinning refresh animator is
 * created once per holder and kept in iv_refresh's tag. Tapping the refresh area asks App to
 * reload the SDK device list and redraws all cards when that call returns. Row taps and long
 * presses go to an optional OnItemClickListener. Taps on the power switch go to the click listener
 * passed to the constructor, with the bound Device as the switch's tag.
 */
package com.branoro.air.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.tools.ClickUtil;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;

import java.util.List;

public class MainRVAdapter extends BaseAdapter<Device, MainRVAdapter.ItemViewHolder> {

    private Context mContext;
    private View.OnClickListener mOnClickListener;
    /**
     * May stay null; row taps are then ignored and long presses report "not handled".
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list is handed straight to the base class through submitList.
     */
    public MainRVAdapter(Context context, List<Device> list, View.OnClickListener onClickListener) {

        this.mContext = context;
        this.mOnClickListener = onClickListener;
        submitList(list);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card the RecyclerView's
        // layout params without adding it to the parent twice.
        View itemView = getLayoutInflater(parent).inflate(R.layout.layout_main_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Holds the views of one card. bindDataFully redraws every view that the chosen branch
     * touches, and it also sets the click listeners again on each bind.
     */
    public class ItemViewHolder extends BaseViewHolder<Device> {

        private RelativeLayout rl_root, rl_center, rl_add;
        private TextView mNameTxt;
        private TextView mUnitTxt;
        private TextView mStatusTxt;
        private TextView mTempTxt;
        private ImageView mSwitcher;
        private TextView mValueTxt;
        private TextView mVUnitTxt;
        private ImageView mMode;
        private ImageView mIcon;
        private View mTempLayout;
        private View mValueLayout;
        private ImageView mWaterIcon;
        private ImageView iv_refresh;
        private RelativeLayout rl_refresh;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rl_root = itemView.findViewById(R.id.rl_root);
            rl_center = itemView.findViewById(R.id.rl_center);
            rl_add = itemView.findViewById(R.id.rl_add);

            mNameTxt = itemView.findViewById(R.id.name);
            mTempTxt = itemView.findViewById(R.id.temp);
            mUnitTxt = itemView.findViewById(R.id.unit);
            mStatusTxt = itemView.findViewById(R.id.status);
            mSwitcher = itemView.findViewById(R.id.switcher);
            mValueTxt = itemView.findViewById(R.id.value);
            mVUnitTxt = itemView.findViewById(R.id.v_unit);
            mMode = itemView.findViewById(R.id.mode);
            mIcon = itemView.findViewById(R.id.icon);
            mTempLayout = itemView.findViewById(R.id.temp_parent);
            mValueLayout = itemView.findViewById(R.id.on_status_parent);
            mWaterIcon = itemView.findViewById(R.id.water_icon);
            iv_refresh = itemView.findViewById(R.id.iv_refresh);
            rl_refresh = itemView.findViewById(R.id.rl_refresh);
        }

        @Override
        public void bindDataFully(Device device, int currentPosition, int viewType) {

            // The lambda captures the position passed to this bind; because listeners are replaced
            // on every bind, a recycled holder reports its current position.
            rl_root.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.OnClick(currentPosition);
                }
            });

            // Returns the listener's answer so it decides whether the long press is consumed; with
            // no listener the press is not consumed.
            rl_root.setOnLongClickListener(v -> {
                        if (onItemClickListener != null) {
                            return onItemClickListener.OnLongClick(currentPosition);
                        }
                        return false;
                    }
            );

            DeviceStatus deviceStatus = null;
            boolean powerOn = false;

            // The switcher shares a single click listener across all cards, so the Device stored
            // in its tag is how that listener knows which device was tapped.
            mSwitcher.setOnClickListener(mOnClickListener);
            mSwitcher.setTag(device);
            // The animator is cached in the ImageView's tag, so it is built only on a holder's
            // first bind and reused after recycling.
            ObjectAnimator loadingAnimator = (ObjectAnimator) iv_refresh.getTag();
            if (loadingAnimator == null) {
                loadingAnimator = ObjectAnimator.ofFloat(iv_refresh, "rotation",
                        0f, 360f);
                // Six repeats give seven turns of 1500 ms each, so one loading run lasts 7 × 1500
                // = 10500 ms before onAnimationEnd fires.
                loadingAnimator.setRepeatCount(6);
                loadingAnimator.setDuration(1500);
                loadingAnimator.start();
                loadingAnimator.setInterpolator(new LinearInterpolator());

                // 增加超时提示
                if (!device.isAdd) {
                    // The timeout listener is attached only when the holder's first bound device
                    // is not an add placeholder. A holder created for the placeholder keeps an
                    // animator without the listener even after it is rebound to a real device.
                    loadingAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The toast appears only if ClickUtil.isFastDoubleClick(9000) returns
                            // false and the refresh area is still visible. When a bind hides
                            // rl_refresh before calling end(), this callback therefore stays
                            // silent.
                            if (!ClickUtil.isFastDoubleClick(9000)) {
                                if (rl_refresh.getVisibility() == View.VISIBLE) {
                                    ToastUtil.show(ContextUtil.getApplicationContext(), R.string.loading_timeout_tip);
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }

                iv_refresh.setTag(loadingAnimator);
            }

            // The add placeholder swaps the centre content for rl_add, hides the refresh area and
            // stops any spinner left running by a previous device on this recycled holder.
            if (device.isAdd) {
                rl_add.setVisibility(View.VISIBLE);
                rl_center.setVisibility(View.GONE);
                // Hiding rl_refresh before end() matters, because end() calls onAnimationEnd and
                // the timeout toast checks that visibility.
                rl_refresh.setVisibility(View.GONE);
                rl_refresh.setOnClickListener(null);
                loadingAnimator = (ObjectAnimator) iv_refresh.getTag();
                if (loadingAnimator != null && loadingAnimator.isRunning()) {
                    loadingAnimator.end();
                }
            } else {
                rl_add.setVisibility(View.GONE);
                rl_center.setVisibility(View.VISIBLE);
                String unitStr = "", valueStr = "";
                int modeValue = 0;
                if (device != null) {
                    mNameTxt.setText(device.getName());

                    // Both colours fall back to grey shades when the device is offline; name and
                    // status text use different grey resources.
                    int nameColor = mContext.getResources()
                            .getColor(device.isOnline() ? R.color.common_black : R.color.common_gray);
                    int onColor = mContext.getResources()
                            .getColor(device.isOnline() ? R.color.common_black : R.color.main_item_off_color);

                    mNameTxt.setTextColor(nameColor);
                    mStatusTxt.setTextColor(onColor);

                    if (device.isOnline()) {
                        if (device.getStatus() != null) {
                            // 除湿机
                            if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
                                DeHumidification mDeHumidification = null;
                                if (device.getStatus() instanceof DeHumidification) {
                                    mDeHumidification = (DeHumidification) device.getStatus();
                                }
                                if (mDeHumidification != null) {
                                    DeHumidification deHumidification = (DeHumidification) device.getStatus();
                                    // powerMode 1 counts as on; any other value shows the card as
                                    // off.
                                    powerOn = deHumidification.powerMode == 1;
                                    // Without a DeHumiFunctions object in B5, the icon is cleared
                                    // instead of showing an on/off image; with one, isDM picks
                                    // which icon family is used.
                                    if (device.getB5() != null
                                            && device.getB5() instanceof DeHumiFunctions) {
                                        if (device.isDM()) {
                                            mIcon.setImageResource(powerOn ? R.drawable.main_icon_dm_on : R.drawable.main_icon_dm_off);
                                        } else {
                                            mIcon.setImageResource(powerOn ? R.drawable.main_icon_dehu_on : R.drawable.main_icon_dehu_off);
                                        }
                                    } else {
                                        mIcon.setImageDrawable(null);
                                    }
                                    int hu = deHumidification.humidity;
                                    // Removing ".0" drops a trailing zero fraction from the text,
                                    // so 55.0 becomes "55".
                                    valueStr = String.valueOf(deHumidification.humidity_set).replace(".0", "");
                                    String hStr = String.valueOf(hu).replace(".0", "");
                                    unitStr = "%";
                                    modeValue = R.drawable.main_dehu_mode_c;
                                    // Dehumidifier setMode 1 or 2 and any unlisted value use
                                    // main_dehu_mode_c; 3 uses main_dehu_mode_ai; 4 uses
                                    // main_dehu_mode_dc.
                                    if (deHumidification.setMode == 1 || deHumidification.setMode == 2) {
                                        modeValue = R.drawable.main_dehu_mode_c;
                                    } else if (deHumidification.setMode == 3) {
                                        modeValue = R.drawable.main_dehu_mode_ai;
                                    } else if (deHumidification.setMode == 4) {
                                        modeValue = R.drawable.main_dehu_mode_dc;
                                    }

                                    mTempTxt.setText(hStr);
                                    mWaterIcon.setImageResource(R.drawable.main_icon_home_bg);
                                    mTempLayout.setVisibility(View.VISIBLE);
                                }
                            } else if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())) {
                                if (device.getStatus() instanceof DeviceStatus) {
                                    deviceStatus = (DeviceStatus) device.getStatus();
                                }
                                if (deviceStatus != null) {
                                    powerOn = deviceStatus.powerStatus == 1;
                                    mIcon.setImageResource(powerOn ? R.drawable.main_icon_air_on : R.drawable.main_icon_air_off);
                                    float ts = deviceStatus.setTemperature;
                                    // The indoor temperature is cut toward zero before display, so
                                    // 25.7 becomes 25, prints as "25.0" and shows as "25"; -3.6
                                    // shows as "-3".
                                    double ti = (int) deviceStatus.indoor_temp;
                                    valueStr = String.valueOf(ts).replace(".0", "");
                                    String tiStr = String.valueOf(ti).replace(".0", "");

                                    // In Celsius a non-zero setTemperature_dot adds half a degree
                                    // to the text, so a set temperature of 26.0 with the dot flag
                                    // shows "26.5".
                                    if (deviceStatus.tempUnit == 0 && deviceStatus.setTemperature_dot != 0) {
                                        valueStr += ".5";
                                    }

                                    // tempUnit 0 means Celsius; every other value is shown as
                                    // Fahrenheit.
                                    unitStr = deviceStatus.tempUnit == 0 ? "℃" : "℉";

                                    modeValue = R.drawable.main_ac_mode_c;
                                    // Mode 4, 1, 5 and 3 each have their own icon; mode 2 and any
                                    // other value fall back to main_ac_mode_c.
                                    if (deviceStatus.mode == 4) {
                                        modeValue = R.drawable.main_ac_mode_he;
                                    } else if (deviceStatus.mode == 1) {
                                        modeValue = R.drawable.main_ac_mode_a;
                                    } else if (deviceStatus.mode == 5) {
                                        modeValue = R.drawable.main_ac_mode_f;
                                    } else if (deviceStatus.mode == 3) {
                                        modeValue = R.drawable.main_ac_mode_hu;
                                    }

                                    mTempTxt.setText(tiStr);
                                    // The reading is shown only inside a plausible range, 16 to
                                    // 122 in Fahrenheit or -9 to 50 in Celsius. Outside it the
                                    // layout turns INVISIBLE, so it keeps its space.
                                    if (deviceStatus.tempUnit == 1) {
                                        if (ti >= 16 && ti <= 122) {
                                            mTempLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            mTempLayout.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        if (ti >= -9 && ti <= 50) {
                                            mTempLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            mTempLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    mWaterIcon.setImageResource(R.drawable.main_icon_home_bg);
                                }
                            } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
                                if (device.getStatus() instanceof DeviceStatus) {
                                    deviceStatus = (DeviceStatus) device.getStatus();
                                }
                                if (deviceStatus != null) {
                                    powerOn = deviceStatus.powerStatus == 1;
                                    mIcon.setImageResource(powerOn ? R.drawable.main_icon_atw_on : R.drawable.main_icon_atw_off);
                                    float ts = deviceStatus.setTemperature;
                                    // This branch shows the hot-water set point where the other
                                    // branch shows the indoor reading, and it is not truncated
                                    // first, so 48.0 shows as "48".
                                    double ti = deviceStatus.atwDhwSetTemperature;
                                    valueStr = String.valueOf(ts).replace(".0", "");
                                    String tiStr = String.valueOf(ti).replace(".0", "");

                                    if (deviceStatus.tempUnit == 0 && deviceStatus.setTemperature_dot != 0) {
                                        valueStr += ".5";
                                    }

                                    unitStr = deviceStatus.tempUnit == 0 ? "℃" : "℉";

                                    // This type has a single fixed mode icon whatever its mode
                                    // field holds.
                                    modeValue = R.drawable.atw_heat;

                                    mTempTxt.setText(tiStr);
                                    // The hot water set point goes up to 131 °F (55 °C).
                                    if (deviceStatus.tempUnit == 1) {
                                        if (ti >= 16 && ti <= 131) {
                                            mTempLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            mTempLayout.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        if (ti >= -9 && ti <= 55) {
                                            mTempLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            mTempLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    mWaterIcon.setImageResource(R.drawable.atw_heat_water);
                                }
                            }

                            // These run for every online device with a status, including an
                            // unmatched type string. In that case the texts become empty and
                            // modeValue stays 0.
                            mUnitTxt.setText(unitStr);
                            mValueTxt.setText(valueStr);
                            mVUnitTxt.setText(unitStr);
                            mMode.setImageResource(modeValue);

                            // When powered off, the status line reads "power off" and the value
                            // block is hidden; when on, the status line is hidden and the set
                            // value is shown.
                            mStatusTxt.setText(powerOn ? R.string.empty_string : R.string.main_card_power_off);
                            mStatusTxt.setVisibility(powerOn ? View.GONE : View.VISIBLE);
                            mValueLayout.setVisibility(powerOn ? View.VISIBLE : View.GONE);
                            mSwitcher.setImageResource(powerOn ? R.drawable.switch_new_on : R.drawable.switch_new_off);
                        } else {
                            // With no status yet, the card hides every reading and leaves the
                            // switcher image as it was.
                            mIcon.setImageDrawable(null);
                            mTempLayout.setVisibility(View.INVISIBLE);
                            mStatusTxt.setText(R.string.empty_string);
                            mStatusTxt.setVisibility(View.GONE);
                            mValueLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Offline cards get a per-type offline icon and an "Offline" status line;
                        // the value block is hidden.
                        mTempLayout.setVisibility(View.INVISIBLE);
                        if ("0xA1".toUpperCase().equals(device.getType().toUpperCase())) {
                            mIcon.setImageResource(R.drawable.main_icon_dehu_offline);
                        } else if ("0xAC".toUpperCase().equals(device.getType().toUpperCase())) {
                            mIcon.setImageResource(R.drawable.main_icon_air_offline);
                        } else if ("0xC3".toUpperCase().equals(device.getType().toUpperCase())) {
                            mIcon.setImageResource(R.drawable.main_icon_atw_offline);
                        }

                        mStatusTxt.setText(R.string.Offline);
                        mStatusTxt.setVisibility(View.VISIBLE);
                        mValueLayout.setVisibility(View.GONE);
                    }

                    // The tag is read again and copied into a separate variable, because a lambda
                    // can only capture variables that are effectively final and loadingAnimator is
                    // reassigned above.
                    loadingAnimator = (ObjectAnimator) iv_refresh.getTag();
                    ObjectAnimator finalLoadingAnimator = loadingAnimator;
                    // A tap restarts the spinner only if it is not already turning, then asks App
                    // to refresh the SDK device list. Success and error both call
                    // notifyDataSetChanged, so every card is rebound and the check below decides
                    // whether the spinner keeps showing.
                    rl_refresh.setOnClickListener(v -> {
                        if (finalLoadingAnimator != null && !finalLoadingAnimator.isRunning()) {
                            finalLoadingAnimator.start();
                        }
                        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
                            @Override
                            public void onComplete(List<Bundle> data) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(MSmartErrorMessage error) {
                                notifyDataSetChanged();
                            }
                        });
                    });
                    // The refresh area appears only for an online device still missing its status
                    // or its B5 data. Otherwise it is hidden first and the animator is ended
                    // after, so the end callback sees it hidden and shows no timeout toast.
                    if ((device.getStatus() == null || device.getB5() == null) && device.isOnline()) {
                        rl_refresh.setVisibility(View.VISIBLE);
                    } else {
                        rl_refresh.setVisibility(View.GONE);
                        if (loadingAnimator != null) {
                            loadingAnimator.end();
                        }
                    }

                    // The power switch is offered only while the device is online.
                    mSwitcher.setVisibility(device.isOnline() ? View.VISIBLE : View.GONE);
                }
            }

        }

        @Override
        public void bindDiffData(Device data, Bundle differentData, int currentPosition, int viewType) {

        }
    }


    /**
     * Row callbacks receive the adapter position captured at bind time; OnLongClick's return value
     * is passed back to the view as "consumed".
     */
    public interface OnItemClickListener {
        void OnClick(int currentPosition);

        boolean OnLongClick(int currentPosition);
    }
}
