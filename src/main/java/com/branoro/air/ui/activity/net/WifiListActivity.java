/*
 * Scans nearby WiFi networks, filters them and lets the user pick one, either a home router or a
 * device hotspot depending on mWifiType. loadData reads the type and SSID-prefix extras and starts
 * a scan with the loading view; pull-to-refresh rescans without it. The WifiSearcher callback
 * refills mWifiList, the same list instance the adapter shows, then posts ON_SCAN_DONE so
 * handleMsg can stop the loading and refresh indicators and redraw. A tapped row becomes the only
 * selected entry, and the confirm action saves that entry's SSID to the shared config objects and
 * closes the screen.
 */
package com.branoro.air.ui.activity.net;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.activity.net.ble.ConfigManger;
import com.branoro.air.ui.beans.Wifi;
import com.branoro.air.ui.config.fragment.DataBase;
import com.branoro.air.ui.tools.DeviceConnectUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.WifiSearcher;
import com.branoro.cons.Content;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the 2.4G WiFi hotspots around, either home routers or device hotspots.
 */
public class WifiListActivity extends JBaseActivity {

    /**
     * What codes posted to UIHandler when a scan ends; handleMsg treats both codes the same way.
     */
    private static final int ON_SCAN_DONE = 99;
    private static final int ON_SCAN_FAIL = 100;
    /**
     * 过滤小于该信号强度的热点
     */
    private static final int MIN_LEVEL = -85;
    /**
     * Intent extra keys: KEY_WIFI_TYPE holds TYPE_MIDEA_WIFI or TYPE_HOME_WIFI and picks the mode,
     * while KEY_WIFI_SUB_TYPE replaces the SSID prefix in mDeviceType.
     */
    public static final String KEY_WIFI_TYPE = "type";
    public static final String KEY_WIFI_SUB_TYPE = "sub_type";
    public static final String TYPE_MIDEA_WIFI = "MIDEA";
    public static final String TYPE_HOME_WIFI = "HOME";

    /**
     * app wifilist
     */
    private List<Wifi> mWifiList;

    /**
     * wifi type
     */
    private String mWifiType = TYPE_HOME_WIFI;

    /**
     * device type, used as the SSID prefix of device hotspots
     */
    private String mDeviceType = "net_ac_";

    private ListView mListView;
    private SmartRefreshLayout mRefreshView;
    private WifiAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        if(TYPE_MIDEA_WIFI.equals(getWifiType())){
            // 选择要配网的设备的WiFi
            initTitle(R.string.wifi_list_title_device);
        }else{
            // 选择家庭WiFi
            initTitle(R.string.wifi_list_title_home);
        }

        // Clicks on this confirm action reach onClick, which tests the view ids of the top-right
        // area.
        initTopRight(true,1,R.string.confirm);
    }

    @Override
    public void initView() {
        super.initView();
        mListView = findViewById(R.id.wifi_list);
        mRefreshView = findViewById(R.id.refresh_root_layout);
        // Load-more is turned off, so pull-down is the only gesture; it rescans without the
        // blocking loading view.
        mRefreshView.setEnableAutoLoadMore(false);
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(refreshLayout -> {
            scanWifiList(false);
        });
        // The adapter holds the very list returned by getWifiList, so scan results are written
        // into it in place and only notifyDataSetChanged is needed; replacing it through
        // setWifiList would leave the adapter showing the old list.
        mAdapter = new WifiAdapter(this, getWifiList());
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        // Keeps a single selection by clearing every flag first and then marking the tapped
        // position.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            for (Wifi wifi : getWifiList()) {
                wifi.setSelected(false);
            }
            getWifiList().get(position).setSelected(true);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void handleMsg(Message message) {
        super.handleMsg(message);
        switch (message.what) {
            // Success and failure both end the loading view and the pull-to-refresh animation and
            // redraw the list.
            case ON_SCAN_DONE:
            case ON_SCAN_FAIL:
                hideLoad();
                mRefreshView.finishRefresh();
                refresh();
                break;
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Both extras are optional; without them the defaults stay in place, which are home mode
        // and the net_ac_ prefix.
        if(getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(KEY_WIFI_TYPE)){
            setWifiType(getIntent().getExtras().getString(KEY_WIFI_TYPE));
        }
        if(getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(KEY_WIFI_SUB_TYPE)){
            setDeviceType(getIntent().getExtras().getString(KEY_WIFI_SUB_TYPE));
        }
        scanWifiList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.right_part || v.getId() == R.id.layout_top_right_text){
            // If no row is selected, the loop saves nothing and the screen still finishes.
            if(getWifiList() == null) return;
            for (Wifi wifi : getWifiList()) {
                if (wifi.isSelected()) {
                    // Device mode stores only the device SSID; home mode writes the SSID to
                    // Content.FAMiLY_SSID and the router SSID, and passes the whole Wifi to
                    // ConfigManger's bean, which also copies its capabilities and frequency.
                    if (TYPE_MIDEA_WIFI.equals(getWifiType())) {
                        // device wifi
                        DataBase.getInstance().getDeviceConfigBean().setDeviceSSID(wifi.getScanResult().SSID);
                    }
                    else {
                        // home router wifi
                        Content.FAMiLY_SSID = wifi.getScanResult().SSID;
                        DataBase.getInstance().getDeviceConfigBean().setRouterSSID(wifi.getScanResult().SSID);
                        ConfigManger.getInstance().getConfigBean().setHomeWifi(wifi);
                    }
                }
            }
            finish();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    /**
     * Default scan used on first load, with the loading view shown.
     */
    private void scanWifiList() {
        scanWifiList(true);
    }

    /**
     * 扫描周围WiFi名称列表
     */
    private void scanWifiList(boolean showLoading) {
        if(showLoading)
            showLoad();
        WifiSearcher searcher = new WifiSearcher(this, new WifiSearcher.SearchWifiListener() {
            @Override
            public void onSearchWifiFailed(WifiSearcher.ErrorType type) {
                if (WifiSearcher.ErrorType.NO_WIFI_FOUND == type) {
                    // 扫描不到的情况， 就是周围无WiFi
                    postShowToast(R.string.no_wifi_info_is_scanned);
                } else {
                    postShowToast(R.string.scan_wifi_timeout);
                }
                // On failure the list is not cleared, so the previous results stay on screen after
                // the redraw.
                UIHandler.sendEmptyMessage(ON_SCAN_DONE);
            }

            @Override
            public void onSearchWifiSuccess(List<ScanResult> scanResults) {
                // Cleared and refilled in place because the adapter shares this list instance.
                getWifiList().clear();
                Wifi wifi;
                for (ScanResult scanResult : scanResults) {
                    // 只展示2.4G的WiFi
                    boolean is5G = DeviceConnectUtil.isWifi5G(scanResult.frequency);

                    // 过滤无效的WiFi热点和重复的WiFi热点
                    if (!is5G && scanResult.level > MIN_LEVEL && StringUtils.isNotEmpty(scanResult.SSID)) {
                        wifi = new Wifi();
                        wifi.setScanResult(scanResult);
                        // Only the first result with a given SSID is kept in scan order, so two
                        // access points that share a name give one row.
                        if (!hasSSID(getWifiList(), wifi)) {
                            // Home mode drops any SSID that starts with one of the three device
                            // prefixes, ignoring case, so "NET_AC_1234" is hidden; device mode
                            // keeps only SSIDs with the mDeviceType prefix.
                            if(TYPE_HOME_WIFI.equals(getWifiType()) && !isMideaSSID(scanResult.SSID)) // 路由器WiFi, 不能是设备的热点
                                getWifiList().add(wifi);
                            else if(TYPE_MIDEA_WIFI.equals(getWifiType()) && isMideaSSID(scanResult.SSID, getDeviceType())) // 设备WiFi
                                getWifiList().add(wifi);
                        }
                    }
                }
                // UI changes are left to handleMsg by posting to UIHandler instead of touching
                // views here.
                UIHandler.sendEmptyMessage(ON_SCAN_DONE);
            }
        });
        searcher.search();
    }

    /**
     * 过滤重复的WiFi名称
     */
    private boolean hasSSID(List<Wifi> wifiList, Wifi wifi) {
        // Exact, case-sensitive SSID comparison, unlike the prefix checks; null inputs count as
        // not present.
        if (wifiList == null ||
                wifi == null) return false;
        if (wifi.getScanResult() == null) return false;
        for (Wifi item : wifiList) {
            if (wifi.getScanResult().SSID.equals(item.getScanResult().SSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否设备热点的SSID
     */
    private boolean isMideaSSID(String SSID){
        // True if the SSID starts with any of the three fixed device prefixes; any exception is
        // logged and gives false.
        try {
            if(isMideaSSID(SSID,"net_ac_") ||
               isMideaSSID(SSID,"net_a1_") ||
               isMideaSSID(SSID,"net_c3_"))
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否指定设备类型热点的SSID
     */
    private boolean isMideaSSID(String SSID,String device_type){
        // Trims both strings and compares them in upper case: " net_AC_12ab" becomes
        // "NET_AC_12AB", which starts with "NET_AC_", so the result is true; a null or empty SSID
        // or prefix gives false.
        boolean ok = false;
        try {
            if(StringUtils.isNotEmpty(SSID) && StringUtils.isNotEmpty(device_type))
                ok = SSID.toUpperCase().trim().startsWith(device_type.trim().toUpperCase());
        }catch (Exception e){
            e.printStackTrace();
        }
        return ok;
    }

    public void setWifiList(List<Wifi> wifiList) {
        this.mWifiList = wifiList;
    }

    /**
     * Created lazily so it never returns null, and later calls return the same instance.
     */
    public List<Wifi> getWifiList() {
        if(mWifiList == null)
            setWifiList(new ArrayList<>());
        return mWifiList;
    }

    public String getWifiType() {
        return mWifiType;
    }

    public void setWifiType(String wifiType) {
        this.mWifiType = wifiType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

}
