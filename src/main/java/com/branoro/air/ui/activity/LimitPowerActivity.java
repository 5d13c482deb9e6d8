/*
 * Lets the user set a power limit for the current appliance: they pick an hour count and a power
 * value on two wheels, start the limit, and later cancel it. A pager shows the selection page
 * (index 0) while no limit is active and a status page with remaining time and consumption (index
 * 1) while one is. query() runs on each resume and sets isStart and the page from the server
 * status. It then either fetches per-hour power ranges through queryLimitRange() or reuses those
 * cached in SpHelper, and setPowerRange() builds the wheels from that cache. In virtual mode no
 * request is sent and the button only toggles the pages.
 */
package com.branoro.air.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.BaseActivity;
import com.branoro.air.ui.adapter.ViewPagerAdapter;
import com.branoro.air.ui.tools.SpHelper;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.air.ui.view.CustomViewPager;
import com.branoro.api.BusinessApi;
import com.branoro.cons.Content;
import com.branoro.util.L;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.FloatNumericWheelAdapter;
import com.branoro.widget.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitPowerActivity extends BaseActivity implements View.OnClickListener{

    private CustomViewPager customPager;
    private Button btn_action;
    private List<View> pagerViews;
    private View viewLimit;
    private View viewTimer;
    private View layout_top_left;
    /**
     * True while the server reports the limit as in force; the action button calls close() when
     * true and start() when false.
     */
    private boolean isStart; //限电状态

    /**
     * Set only outside virtual mode, by initPagerViews() and setPowerRange(); start() reads the
     * selected item's text from it.
     */
    FloatNumericWheelAdapter floatAdapter;

    private WheelView wv_hour;
    private WheelView wv_power;

    private TextView tv_time; // 用电时长
    private TextView tv_limit; // 用电量

    /**
     * Holds the power wheel's item index until start() replaces it with the parsed power of that
     * item; in virtual mode it holds index plus one.
     */
    private float currentLimit ; // 当前选择功率
    /**
     * Selected hour count, 1 to 24; 0 means not chosen yet and is raised to 1 before it builds a
     * cache key or is sent.
     */
    private int currentTime = 0;  // 当前选择时间
    private int endCode = 100;
    private boolean timeScrolled = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout and both pages are built before initData() hands the pages to the pager;
        // initPagerViews() stops early without a current device, leaving pagerViews null.
        super.onCreate(bundle);
        if(Content.currDevice==null){
            finish();
        }
        setContentView(R.layout.activity_limit_power);
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.limit_power);
        initView();
        setListener();
        initData();

    }

    /**
     * 每次进入页面都刷新一下电量
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Virtual mode never asks the server, so the pages keep whatever the local toggle set.
        if (Content.isVirtual) {
            return;
        }
        query();
    }

    /**
     * 限电查询
     */
    private void query(){
        if(Content.currDevice==null){
            return;
        }
        // The callback parses the reply only if it is non-empty and contains errMsg; any other
        // reply just closes the dialog.
        showLoadDialog();
        BusinessApi.getInstance().energyLimitQuery( Content.currDevice.getApplianceId(),json -> {
            dismissLoadDialog();
            L.i("li_y","energyLimitQuery()  json = " + json);
            if(!TextUtils.isEmpty(json)&& json.contains("errMsg")) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    if (!TextUtils.isEmpty(jobj.getString("errCode")) && "0".equals(jobj.getString("errCode"))) {
                        JSONObject data = jobj.getJSONObject("result");
                        tv_limit.setText(getResources().getString(R.string.power)+"："+data.getString("electricityConsumption")+getResources().getString(R.string.unit_kwh2));
                        // time is multiplied by 60, and the remainder after timeUsed is multiplied
                        // by 60 again to give the seconds second2date() expects: time 2 and
                        // timeUsed 30 give (120 - 30) * 60 = 5400 seconds, shown as 01:30. If
                        // timeUsed exceeds the total, the text is left unchanged.
                        int totalTime = data.getInt("time") * 60;
                        int useTime = data.getInt("timeUsed");
                        int status = data.getInt("status"); // 限制状态，2:已生效
                        if (totalTime >= useTime) {
                            long second = (totalTime - useTime) * 60;
                            second2date(second);
                            tv_time.setText( second2date(second));
                        }
                        // Status 2 means the limit is in force, so the status page and a red
                        // Cancel button are shown; any other status returns to the selection page
                        // with a Start button.
                        if (status == 2) {
                            isStart = true;
                            customPager.setCurrentItem(1);
                            btn_action.setText(R.string.Cancel);
                            btn_action.setTextColor(getResources().getColor(R.color.text_color_red));
                        } else {
                            isStart = false;
                            customPager.setCurrentItem(0);
                            btn_action.setText(R.string.start);
                            btn_action.setTextColor(getResources().getColor(R.color.text_color_light));
                        }

                        if(currentTime==0){
                            currentTime=1;
                        }
                        // Ranges are cached per appliance and hour under the key applianceId_hour
                        // with the value max,min. Only a missing entry for the selected hour
                        // triggers a range request; otherwise the wheels are rebuilt from the
                        // cache.
                        String powerData = SpHelper.init(this).getStringValue(Content.currDevice.getApplianceId() + "_" + currentTime, "");
                        if (TextUtils.isEmpty(powerData)) {
                            queryLimitRange();
                        }else{
                            setPowerRange();
                        }
                    } else {
                        // These three error codes send the user to sign-in and close this screen;
                        // the error toast is still shown for them as for any other code.
                        if(jobj.getInt("errCode")==3106 ||jobj.getInt("errCode")== 3205 || jobj.getInt("errCode")==4103){
                            LoginActivity.toSignInActivity(LimitPowerActivity.this);
                            finish();
                        }
                        Toast.makeText(LimitPowerActivity.this, StringUtils.errorCodeToString(jobj.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A malformed reply or missing field is only logged, and the screen keeps its
                    // previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats a number of seconds as hours and minutes by treating it as an instant after the
     * epoch in UTC, so the device time zone does not shift it. 5400 gives 01:30; only HH:mm is
     * printed, so whole days drop out and 90000 gives 01:00.
     */
    public static String second2date(long second) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(second * 1000);
        // 按时长格式化，与设备所在时区无关
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(gc.getTime());
    }

    /**
     * 限电范围查询
     */
    public void queryLimitRange(){
        if(Content.currDevice==null){
            return;
        }
        showLimitLoadDialog();
        BusinessApi.getInstance().energyLimitQueryRange(Content.currDevice.getApplianceId(), json -> {
            dismissLoadDialog();
            L.i("li_y","queryLimitRange()  json = " + json);
            if(!TextUtils.isEmpty(json)&& json.contains("errMsg")) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    if (!TextUtils.isEmpty(jobj.getString("errCode")) && "0".equals(jobj.getString("errCode"))) {
                        // Each entry stores its period's range as max,min, so a later entry with
                        // the same period overwrites an earlier one; the wheels are rebuilt only
                        // after the whole array is stored.
                        JSONArray result = jobj.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject data = result.getJSONObject(i);
                            int period = data.getInt("period");
                            String maxPower = data.getString("maxPower");
                            String minPower = data.getString("minPower");
                            L.i("li_y", "period = " + period + "maxPower= " + maxPower + " minPower=" + minPower);
                            String powerRange = maxPower + "," + minPower;
                            SpHelper.init(this).setStringValue(Content.currDevice.getApplianceId() + "_" + period, powerRange);
                        }
                        setPowerRange();
                    } else {
                        if(jobj.getInt("errCode")==3106 ||jobj.getInt("errCode")== 3205 || jobj.getInt("errCode")==4103){
                            LoginActivity.toSignInActivity(LimitPowerActivity.this);
                            finish();
                        }
                        Toast.makeText(LimitPowerActivity.this, StringUtils.errorCodeToString(jobj.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void start(){
        if (Content.isVirtual) {
            return;
        }
        if(Content.currDevice==null){
            return;
        }
        // currentLimit is still a wheel index here; the item text at that index is parsed into the
        // power to send, and if the text cannot be parsed, 0.0 is sent.
        CharSequence power = floatAdapter.getItemText((int) currentLimit);
        currentLimit = 0.0f;
        if (power != null) {
            try {
                String powerStr = power.toString();
                if(powerStr.contains(",")){ // 用于处理某些国家用","充当小数点，转换为"."
                    powerStr = powerStr.replace(",",".");
                }
                // For example, an item shown as 12,5 becomes 12.5 and is parsed to 12.5f.
                currentLimit = Float.parseFloat(powerStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If no wheel selection has set it, currentTime is still 0 and is sent as 1 hour.
        if(currentTime==0){
            currentTime=1;
        }

        showLoadDialog();
        BusinessApi.getInstance().energyLimitOpen( Content.currDevice.getApplianceId(),currentLimit, currentTime,json -> {
            dismissLoadDialog();
            L.i("li_y","energyLimitOpen()  json == " + json);
            if(!TextUtils.isEmpty(json)&& json.contains("errMsg")) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    if (!TextUtils.isEmpty(jobj.getString("errCode")) && "0".equals(jobj.getString("errCode"))) {
                        isStart = true;
                        customPager.setCurrentItem(1);
                        btn_action.setText(R.string.Cancel);
                        btn_action.setTextColor(getResources().getColor(R.color.text_color_red));
                    } else {
                        Toast.makeText(LimitPowerActivity.this, StringUtils.errorCodeToString(jobj.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This runs after every reply, so isStart and the visible page follow the server even
            // when the reply was an error or could not be parsed.
            if (!Content.isVirtual) {
                query();
            }

        });
    }

    private void close(){
        if (Content.isVirtual) {
            return;
        }
        if(Content.currDevice==null){
            return;
        }
        // Mirrors start(): success returns to the selection page with a Start button, and a query
        // follows every reply.
        showLoadDialog();
        BusinessApi.getInstance().energyLimitClose( Content.currDevice.getApplianceId(),json -> {
            dismissLoadDialog();
            L.i("li_y","energyLimitClose()  json = " + json);

            if(!TextUtils.isEmpty(json)&& json.contains("errMsg")) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    if (!TextUtils.isEmpty(jobj.getString("errCode")) && "0".equals(jobj.getString("errCode"))) {
                        isStart = false;
                        customPager.setCurrentItem(0);
                        btn_action.setText(R.string.start);
                        btn_action.setTextColor(getResources().getColor(R.color.text_color_light));
                    } else {
                        Toast.makeText(LimitPowerActivity.this, StringUtils.errorCodeToString(jobj.getInt("errCode")), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!Content.isVirtual) {
                query();
            }
        });
    }


    private void initView(){
        customPager = (CustomViewPager) findViewById(R.id.customPager);
        btn_action = (Button) findViewById(R.id.btn_action);
        layout_top_left = findViewById(R.id.layout_top_left);
        initPagerViews();
    }

    private void initData(){
        // The adapter gets the two pages built in initPagerViews(): index 0 holds the limit
        // wheels, index 1 the timer and consumption texts.
        customPager.setAdapter(new ViewPagerAdapter(pagerViews));
    }

    private void setListener(){
        layout_top_left.setOnClickListener(this);
        btn_action.setOnClickListener(this);
    }

    private void initPagerViews(){
        // In real mode the power wheel is first built from the cache entry for currentTime, which
        // is 0 at creation. Without an entry the default 0,0 gives a range from 0 to 0 until
        // setPowerRange() rebuilds it.
        if(Content.currDevice==null){
            return;
        }
        pagerViews = new ArrayList<>();
        viewLimit = View.inflate(this, R.layout.layout_limit_power, null);
        viewTimer = View.inflate(this, R.layout.layout_power_timer, null);
        pagerViews.add(viewLimit);
        pagerViews.add(viewTimer);
        wv_hour = (WheelView)  viewLimit.findViewById(R.id.wv_hour);
        wv_power = (WheelView)  viewLimit.findViewById(R.id.wv_power);
        tv_time =  viewTimer.findViewById(R.id.tv_time);
        tv_limit = viewTimer.findViewById(R.id.tv_limit);
        if (Content.isVirtual) {
            // Virtual mode uses whole numbers, hours 1 to 24 and power 1 to 20, and its listeners
            // store the index plus one as the value.
            wv_hour.setViewAdapter(new NumericWheelAdapter(this, 1, 24,"%02d"));
            wv_hour.setCyclic(true);
            NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, 20,"%02d");
            wv_power.setViewAdapter(adapter);
            wv_power.setCyclic(true);
            currentLimit = wv_power.getCurrentItem();
            currentTime = wv_hour.getCurrentItem();
            wv_hour.addChangingListener((wheel, oldValue, newValue) -> {
                currentTime = newValue+1;
            });

            wv_power.addChangingListener((wheel, oldValue, newValue) -> {
                currentLimit = newValue+1;
            });
        } else {

            String powerData = SpHelper.init(this).getStringValue(Content.currDevice.getApplianceId() + "_" + currentTime, "0,0");
            String[] split = powerData.split(",");
            // An empty part of the cached max,min string is read as 0.
            float maxPower = Float.parseFloat(!TextUtils.isEmpty(split[0])?split[0]:"0");
            float minPower = Float.parseFloat(!TextUtils.isEmpty(split[1])?split[1]:"0");
            wv_hour.setViewAdapter(new NumericWheelAdapter(this, 1,24,"%02d"));
            wv_hour.setCyclic(true);
            FloatNumericWheelAdapter adapter1 = new FloatNumericWheelAdapter(this, minPower, maxPower,"%.1f");
            this.floatAdapter = adapter1;
            wv_power.setViewAdapter(adapter1);
            wv_power.setCyclic(true);

        }
    }

    /**
     * 根据缓存的功率范围设置滚轮
     */
    public void setPowerRange(){
        // Both wheels get new adapters, then currentTime and currentLimit are re-read from the
        // wheel positions: hour index 5 gives currentTime 6, which is also the key for the
        // six-hour range.
        if(Content.currDevice==null){
            return;
        }
        if(currentTime==0){
            currentTime=1;
        }
        String powerData = SpHelper.init(this).getStringValue(Content.currDevice.getApplianceId() + "_" + currentTime, "0,0");
        String[] split = powerData.split(",");
        float maxPower = Float.parseFloat(!TextUtils.isEmpty(split[0])?split[0]:"0");
        float minPower = Float.parseFloat(!TextUtils.isEmpty(split[1])?split[1]:"0");
        wv_hour.setViewAdapter( new NumericWheelAdapter(this, 1,24,"%02d"));
        wv_hour.setCyclic(true);

        FloatNumericWheelAdapter adapter1 = new FloatNumericWheelAdapter(this, minPower, maxPower,"%.1f");
        this.floatAdapter = adapter1;
        wv_power.setViewAdapter(adapter1);
        wv_power.setCyclic(true);

        currentTime = wv_hour.getCurrentItem() + 1;
        currentLimit = wv_power.getCurrentItem();
        adapter1.setItemValue(currentTime);

        // Changing the hour swaps the power wheel to the range cached for that hour, so its
        // choices follow the selected duration; an hour with no cache entry gets a range of 0 to
        // 0.
        wv_hour.addChangingListener((wheel, oldValue, newValue) -> {
            currentTime = newValue+1;
            String powerData1 = SpHelper.init(LimitPowerActivity.this).getStringValue(Content.currDevice.getApplianceId() + "_" + currentTime, "0,0");
            String[] split1 = powerData1.split(",");
            float maxPower1 = Float.parseFloat(!TextUtils.isEmpty(split1[0])?split1[0]:"0");
            float minPower1 = Float.parseFloat(!TextUtils.isEmpty(split1[1])?split1[1]:"0");

            FloatNumericWheelAdapter adapter = new FloatNumericWheelAdapter(LimitPowerActivity.this, minPower1, maxPower1,"%.1f");
            this.floatAdapter = adapter;
            adapter.setItemValue(currentTime);
            wv_power.setViewAdapter(adapter);
            wv_power.setCyclic(true);
        });

        // Stores the index, not the value; start() turns it into a power through floatAdapter.
        wv_power.addChangingListener((wheel, oldValue, newValue) -> {
           currentLimit = newValue;
        });


    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        int id = view.getId();
        switch (id){
            case R.id.layout_top_left:
                finish();
                break;
            case R.id.btn_action:
                // Virtual mode only flips isStart and the UI, without sending any request.
                if (Content.isVirtual){
                    isStart = !isStart;
                    if(isStart){
                        customPager.setCurrentItem(1);
                        btn_action.setText(R.string.Cancel);
                        btn_action.setTextColor(getResources().getColor(R.color.text_color_red));
                    }else {
                        customPager.setCurrentItem(0);
                        btn_action.setText(R.string.start);
                        btn_action.setTextColor(getResources().getColor(R.color.text_color_light));
                    }
                }else {
                    // A power status byte of 0 shows the device-off toast and sends neither
                    // request; a null status lets the request go ahead.
                    if(Content.currstatus != null && Content.currstatus.powerStatus==(byte)0x00){
                        ToastUtil.show(LimitPowerActivity.this,getString(R.string.device_is_off));
                        return;
                    }
                    if(!isStart){
                        start();
                    }else{
                        close();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK updates endCode; a missing extra gives 0.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            endCode = data.getIntExtra("endCode", 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the first back press and consumes the event; repeated key events from
        // holding the key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
