/*
 * Binds a list of Device objects to home-screen card rows inside a MainFragment. getView inflates
 * or reuses a row, caches its child views in a ViewHolder, and then picks one of three looks. An
 * item flagged isAdd gets an add tile, an offline device gets an offline card, and an online
 * device gets a card whose values depend on its type string and the class of its status object.
 * The online branches build unit, value and mode values and pass them to mDehumiUIChange, which
 * applies the shared power-on or power-off look. A refresh spinner lives on the refresh icon's
 * tag, and tapping refresh reloads devices through App and then rebinds every row.
 */
package com.branoro.air.ui.version4.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.version4.beans.Device;
import com.branoro.air.ui.version4.fragment.home.MainFragment;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.dehumidificator.DeHumidification;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.List;

public class MainAdapter extends BaseAdapter {
    private List<Device> mInfoList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Receives the add tile's actions: the reminder dialog, the location permission request and
     * the network setup page.
     */
    private MainFragment mMainFragment;
    /**
     * One listener is shared by every row's switch; each row puts its Device on the switch tag so
     * the listener can tell rows apart.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * The context comes from the fragment, so the fragment must already be attached when the
     * adapter is built; the list is kept by reference.
     */
    public MainAdapter(MainFragment mainFragment, List<Device> infoList, View.OnClickListener onClickListener) {
        setInfoList(infoList);
        mContext = mainFragment.getContext();
        mMainFragment = mainFragment;
        mLayoutInflater = LayoutInflater.from(mContext);
        setOnClickListener(onClickListener);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        if (getInfoList() != null) {
            return getInfoList().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // List.get throws for a position outside the list; null comes back only when no list is
        // set.
        if (getInfoList() != null) {
            return getInfoList().get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        View view;
        // Child views are looked up once per inflated row and cached on the row's tag; recycled
        // rows read them back instead of searching again.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.layout_main_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.rl_center = view.findViewById(R.id.rl_center);
            mViewHolder.rl_add = view.findViewById(R.id.rl_add);
            mViewHolder.mNameTxt = view.findViewById(R.id.name);
            mViewHolder.mTempTxt = view.findViewById(R.id.temp);
            mViewHolder.mUnitTxt = view.findViewById(R.id.unit);
            mViewHolder.mStatusTxt = view.findViewById(R.id.status);
            mViewHolder.mSwitcher = view.findViewById(R.id.switcher);
            mViewHolder.mValueTxt = view.findViewById(R.id.value);
            mViewHolder.mVUnitTxt = view.findViewById(R.id.v_unit);
            mViewHolder.mMode = view.findViewById(R.id.mode);
            mViewHolder.mIcon = view.findViewById(R.id.icon);
            mViewHolder.mTempLayout = view.findViewById(R.id.temp_parent);
            mViewHolder.mValueLayout = view.findViewById(R.id.on_status_parent);
            mViewHolder.mWaterIcon = view.findViewById(R.id.water_icon);
            mViewHolder.iv_refresh = view.findViewById(R.id.iv_refresh);
            mViewHolder.rl_refresh = view.findViewById(R.id.rl_refresh);
            view.setTag(mViewHolder);
        } else {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind because a recycled switch still carries the previous row's Device tag.
        mViewHolder.mSwitcher.setOnClickListener(getOnClickListener());
        Device minfo = (Device) getItem(position);
        mViewHolder.mSwitcher.setTag(minfo);

        // The animator is created only the first time a row view is bound, then kept on the icon's
        // tag so recycled rows reuse it. A new one starts at once: 15 repeats mean 16 turns of 800
        // ms, about 12.8 s of spinning unless a later bind ends it.
        ObjectAnimator animator = (ObjectAnimator) mViewHolder.iv_refresh.getTag();
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(mViewHolder.iv_refresh, "rotation", 0f, 360f);
            animator.setRepeatCount(15);
            animator.setDuration(800);
            animator.setInterpolator(new LinearInterpolator());
            mViewHolder.iv_refresh.setTag(animator);
            animator.start();
        }

        // The add tile replaces the whole card; its spinner is ended and its refresh listener
        // cleared so a recycled row keeps neither.
        if (minfo.isAdd) {
            mViewHolder.rl_add.setVisibility(View.VISIBLE);
            mViewHolder.rl_center.setVisibility(View.GONE);
            mViewHolder.rl_refresh.setVisibility(View.GONE);

            mViewHolder.rl_refresh.setOnClickListener(null);
            if (animator != null && animator.isRunning()) {
                animator.end();
            }

            mViewHolder.rl_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the "isRemindered" preference is true, the reminder dialog is shown;
                    // after that, the checkLocationPermission result chooses between requesting
                    // permission (true) and opening the network setup page (false).
                    if (SharedPreferencesTool.getBooleanBySharedPreferences(mContext, "isRemindered", "0")) {
                        if (mMainFragment.checkLocationPermission()) {
                            mMainFragment.requestLocationPermission();
                        } else {
                            mMainFragment.jumpToConfigNetPage();
                        }
                    } else {
                        mMainFragment.showReminderDialog();
                    }
                }
            });
        } else {
            mViewHolder.rl_add.setVisibility(View.GONE);
            mViewHolder.rl_center.setVisibility(View.VISIBLE);
            if (minfo != null) {
                mViewHolder.mNameTxt.setText(minfo.getName());

                // Offline cards use gray for the name and the off color for the status text;
                // online cards use black for both.
                int titleColor = mContext.getResources().getColor(minfo.isOnline() ? R.color.common_black : R.color.common_gray);
                int modeTxtColor = mContext.getResources().getColor(minfo.isOnline() ? R.color.common_black : R.color.main_item_off_color);
                mViewHolder.mNameTxt.setTextColor(titleColor);
                mViewHolder.mStatusTxt.setTextColor(modeTxtColor);

                if (minfo.isOnline()) {
                    //判断设备状态是否为在线
                    if (minfo.getStatus() != null) {
                        String mUnit = "";//气泡单位
                        String sUnit = "";//值单位
                        String mTxt = "";//气泡值
                        String sTxt = "";//值
                        int mRes = 0;//气泡UI变化
                        boolean onOff = false;
                        int drawableId = 0;
                        // Type codes are compared after upper-casing both sides, so "0xa1" matches
                        // "0xA1". Each type branch checks the status class before casting, and a
                        // status of the wrong class falls back to the default power-off look.
                        if ("0xA1".toUpperCase().equals(minfo.getType().toUpperCase())) {
                            DeHumidification status = null;
                            if (minfo.getStatus() instanceof DeHumidification) {
                                status = (DeHumidification) minfo.getStatus();
                            }
                            if (status != null) {
                                DeHumidification dehumidification = (DeHumidification) minfo.getStatus();
                                // Only powerMode 1 counts as on; any other value renders the
                                // power-off look.
                                onOff = dehumidification.powerMode == 1 ? true : false;

                                // The device icon is set only when B5 holds DeHumiFunctions, and
                                // cleared otherwise; isDM picks the dm icon set over the dehu set.
                                if (minfo.getB5() != null && minfo.getB5() instanceof DeHumiFunctions) {
                                    if (minfo.isDM()) {
                                        drawableId = onOff ? R.drawable.main_icon_dm_on : R.drawable.main_icon_dm_off;
                                    } else {
                                        drawableId = onOff ? R.drawable.main_icon_dehu_on : R.drawable.main_icon_dehu_off;
                                    }
                                    mViewHolder.mIcon.setImageResource(drawableId);
                                } else {
                                    mViewHolder.mIcon.setImageDrawable(null);
                                }

                                mUnit = "%";
                                sUnit = mUnit;
                                int envHumidity = dehumidification.humidity;
                                // The bubble shows measured humidity and the value row shows the
                                // set point, both in %; replace drops a ".0", so a value printed
                                // as 55.0 shows as 55.
                                sTxt = String.valueOf(dehumidification.humidity_set).replace(".0", "");
                                mTxt = String.valueOf(envHumidity).replace(".0", "");

                                // setMode 3 and 4 get their own icons; 1, 2 and any other value
                                // keep the default mode icon.
                                int modeRes = R.drawable.main_dehu_mode_c;
                                if (dehumidification.setMode == 1 || dehumidification.setMode == 2) {
                                    modeRes = R.drawable.main_dehu_mode_c;
                                } else if (dehumidification.setMode == 3) {
                                    modeRes = R.drawable.main_dehu_mode_ai;
                                } else if (dehumidification.setMode == 4) {
                                    modeRes = R.drawable.main_dehu_mode_dc;
                                }
                                mViewHolder.mTempTxt.setText(mTxt);
                                mViewHolder.mWaterIcon.setImageResource(R.drawable.main_icon_home_bg);
                                mViewHolder.mTempLayout.setVisibility(View.VISIBLE);
                                mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, modeRes, mViewHolder);
                            } else {
                                mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, mRes, mViewHolder);
                            }
                        } else if ("0xAC".toUpperCase().equals(minfo.getType().toUpperCase())) {
                            DeviceStatus status = null;
                            if (minfo.getStatus() instanceof DeviceStatus) {
                                status = (DeviceStatus) minfo.getStatus();
                            }
                            if (status != null) {
                                onOff = status.powerStatus == 1 ? true : false;
                                drawableId = onOff ? R.drawable.main_icon_air_on : R.drawable.main_icon_air_off;
                                mViewHolder.mIcon.setImageResource(drawableId);

                                float airTxt = status.setTemperature;
                                // Indoor temperature is cut to a whole number before formatting:
                                // 25.7 becomes 25, is printed as "25.0" and shown as "25".
                                double airTem = (int) status.indoor_temp;
                                sTxt = String.valueOf(airTxt).replace(".0", "");
                                mTxt = String.valueOf(airTem).replace(".0", "");
                                // In Celsius, a non-zero setTemperature_dot adds half a degree to
                                // the set point text, so 24.0 becomes "24" and then "24.5";
                                // Fahrenheit set points never get the suffix.
                                if (status.tempUnit == 0 && status.setTemperature_dot != 0) {
                                    sTxt = sTxt + ".5";
                                }
                                mUnit = status.tempUnit == 0 ? "℃" : "℉";
                                sUnit = mUnit;
                                // Modes 4, 1, 5 and 3 have their own icons; any other mode,
                                // including 2, keeps the default.
                                int modeRes = R.drawable.main_ac_mode_c;
                                if (status.mode == 4) {
                                    modeRes = R.drawable.main_ac_mode_he;
                                } else if (status.mode == 1) {
                                    modeRes = R.drawable.main_ac_mode_a;
                                } else if (status.mode == 5) {
                                    modeRes = R.drawable.main_ac_mode_f;
                                } else if (status.mode == 3) {
                                    modeRes = R.drawable.main_ac_mode_hu;
                                }
                                mViewHolder.mTempTxt.setText(mTxt);
                                // Out-of-range readings hide the bubble with INVISIBLE, so the
                                // card keeps its layout. The bounds are inclusive: 16 to 122 in
                                // Fahrenheit and -9 to 50 in Celsius, so 51 °C is hidden.
                                if (status.tempUnit == 1) {
                                    //最低16度 最高122度
                                    if (airTem >= 16 && airTem <= 122) {
                                        mViewHolder.mTempLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mViewHolder.mTempLayout.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (airTem >= -9 && airTem <= 50) {
                                        mViewHolder.mTempLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mViewHolder.mTempLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                                mViewHolder.mWaterIcon.setImageResource(R.drawable.main_icon_home_bg);
                                mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, modeRes, mViewHolder);
                            } else {
                                mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, mRes, mViewHolder);
                            }
                        } else if ("0xC3".toUpperCase().equals(minfo.getType().toUpperCase())) {
                            // These two constants serve as the value-row unit, chosen by tempUnit
                            // the same way as the bubble unit.
                            final String HEAT = "\u2103";
                            final String HEAT2WATER = "\u2109";
                            DeviceStatus status = null;
                            if (minfo.getStatus() instanceof DeviceStatus) {
                                status = (DeviceStatus) minfo.getStatus();
                            }
                            if (status != null) {
                                onOff = status.powerStatus == 1 ? true : false;
                                drawableId = onOff ? R.drawable.main_icon_atw_on : R.drawable.main_icon_atw_off;
                                mViewHolder.mIcon.setImageResource(drawableId);
                                //精确到0.5
                                float airTxt = status.setTemperature;
                                // The bubble shows the hot-water set point without cutting it to a
                                // whole number, so 48.5 stays "48.5", unlike the 0xAC branch.
                                double airTem = status.atwDhwSetTemperature;
                                sTxt = String.valueOf(airTxt).replace(".0", "");
                                mTxt = String.valueOf(airTem).replace(".0", "");

                                if (status.tempUnit == 0 && status.setTemperature_dot != 0) {
                                    sTxt = sTxt + ".5";
                                }

                                // This type always shows the heat mode icon, whatever its mode.
                                int modeRes = R.drawable.atw_heat;

                                mUnit = status.tempUnit == 0 ? "℃" : "℉";
                                sUnit = status.tempUnit == 0 ? HEAT : HEAT2WATER;

                                mViewHolder.mTempTxt.setText(mTxt);
                                // Same inclusive visibility check as 0xAC, but with upper bounds
                                // of 131 in Fahrenheit and 55 in Celsius.
                                if (status.tempUnit == 1) {
                                    // The hot water set point goes up to 131 °F (55 °C).
                                    if (airTem >= 16 && airTem <= 131) {
                                        mViewHolder.mTempLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mViewHolder.mTempLayout.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (airTem >= -9 && airTem <= 55) {
                                        mViewHolder.mTempLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        mViewHolder.mTempLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                                mViewHolder.mWaterIcon.setImageResource(R.drawable.atw_heat_water);
                                mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, modeRes, mViewHolder);
                            } else {
                                mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, mRes, mViewHolder);
                            }
                        } else {
                            // Unknown type codes get the power-off look with empty texts and mode
                            // resource 0.
                            mDehumiUIChange(onOff, mUnit, sUnit, mTxt, sTxt, mRes, mViewHolder);
                        }
                    } else {
                        // Online without a status, the card is cleared and mDehumiUIChange runs
                        // first; the two status lines after it then empty and hide the power-off
                        // text it made visible, so swapping the order would leave that text
                        // showing.
                        mViewHolder.mIcon.setImageDrawable(null);
                        mViewHolder.mTempTxt.setText("");
                        mViewHolder.mTempLayout.setVisibility(View.INVISIBLE);
                        mDehumiUIChange(false, "", "", "", "", 0, mViewHolder);
                        mViewHolder.mStatusTxt.setText(R.string.empty_string);
                        mViewHolder.mStatusTxt.setVisibility(View.GONE);
                    }

                    ViewHolder finalMViewHolder = mViewHolder;
                    // A refresh tap restarts the stored spinner if it has stopped, then asks App
                    // to reload the SDK device list. Success and error both call
                    // notifyDataSetChanged, so every row rebinds and getView decides again whether
                    // the spinner keeps going.
                    mViewHolder.rl_refresh.setOnClickListener((v) -> {
                        ObjectAnimator innerAnimator = (ObjectAnimator) finalMViewHolder.iv_refresh.getTag();
                        if (innerAnimator != null && !innerAnimator.isRunning()) {
                            innerAnimator.start();
                        }

                        App.getInstance().updateSDKDeviceList(new MSmartDataCallback<List<Bundle>>() {
                            @Override
                            public void onComplete(List<Bundle> list) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(MSmartErrorMessage msmartErrorMessage) {
                                notifyDataSetChanged();
                            }
                        });
                    });
                    // The refresh button shows only for an online device whose status has not
                    // arrived yet; once a status exists, the button is hidden and the spinner
                    // ended.
                    mViewHolder.rl_refresh.setVisibility(View.GONE);
                    if (minfo.getStatus() != null && animator != null) {
                        mViewHolder.rl_refresh.setVisibility(View.GONE);
                        if (animator.isRunning()) {
                            animator.end();
                        }
                    } else {
                        mViewHolder.rl_refresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    //设备没有在线时图标显示
                    mViewHolder.rl_refresh.setVisibility(View.GONE);
                    // Offline rows have no refresh action or spinner; both are cleared so a
                    // recycled row does not carry them over.
                    mViewHolder.rl_refresh.setOnClickListener(null);

                    if (animator != null && animator.isRunning()) {
                        animator.end();
                    }

                    mViewHolder.mTempLayout.setVisibility(View.INVISIBLE);
                    // Each known type gets its offline icon; any other type code leaves the icon
                    // as it was.
                    if ("0xA1".toUpperCase().equals(minfo.getType().toUpperCase())) {
                        mViewHolder.mIcon.setImageResource(R.drawable.main_icon_dehu_offline);
                    } else if ("0xAC".toUpperCase().equals(minfo.getType().toUpperCase())) {
                        mViewHolder.mIcon.setImageResource(R.drawable.main_icon_air_offline);
                    } else if ("0xC3".toUpperCase().equals(minfo.getType().toUpperCase())) {
                        mViewHolder.mIcon.setImageResource(R.drawable.main_icon_atw_offline);
                    }
                    mViewHolder.mStatusTxt.setText(R.string.Offline);
                    mViewHolder.mStatusTxt.setVisibility(View.VISIBLE);
                    mViewHolder.mValueLayout.setVisibility(View.GONE);
                }

                // For every non-add row, the switch shows only while the device is online.
                mViewHolder.mSwitcher.setVisibility(minfo.isOnline() ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    // Applies units, values, mode icon and power state shared by all online device cards.
    private void mDehumiUIChange(boolean onOff,
                                 String mUnit, String sUnit, String mTxt, String sTxt, int modeRes, ViewHolder holder) {
        // onOff decides the rest of the card: on hides the status text and shows the value row,
        // while off shows the power-off text and hides the value row. The switch image follows the
        // same flag.
        holder.mUnitTxt.setText(mUnit);
        holder.mValueTxt.setText(sTxt);
        holder.mVUnitTxt.setText(sUnit);
        holder.mMode.setImageResource(modeRes);
        holder.mStatusTxt.setText(onOff ? R.string.empty_string : R.string.main_card_power_off);
        holder.mStatusTxt.setVisibility(onOff ? View.GONE : View.VISIBLE);
        holder.mValueLayout.setVisibility(onOff ? View.VISIBLE : View.GONE);

        holder.mSwitcher.setImageResource(onOff ? R.drawable.switch_new_on : R.drawable.switch_new_off);
    }

    public List<Device> getInfoList() {
        return mInfoList;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is needed afterwards for the list to redraw.
     */
    public void setInfoList(List<Device> infoList) {
        mInfoList = infoList;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Views of one row, found once when the row is inflated and kept on the row's tag.
     */
    public class ViewHolder {
        TextView mNameTxt;
        TextView mTempTxt;
        TextView mUnitTxt;
        TextView mStatusTxt;
        ImageView mSwitcher;
        TextView mValueTxt;
        TextView mVUnitTxt;
        ImageView mMode;
        ImageView mIcon;
        View mTempLayout;
        ImageView mWaterIcon;
        View mValueLayout;
        RelativeLayout rl_add;
        RelativeLayout rl_center;
        RelativeLayout rl_refresh;
        ImageView iv_refresh;
    }
}
