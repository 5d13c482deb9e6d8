/*
 * Shows a settings screen with the user's devices, fetched from the server and grouped into one
 * single-choice list per appliance type, plus a TTS switch, a speaking-mode list, a voicer list, a
 * clear-history action and a Fahrenheit/Celsius choice. onCreate runs initView, which loads the
 * string arrays and restores each preference from DataManager under keys suffixed with a user id,
 * and then initData, which requests the device list and builds the voicer items. When the device
 * reply arrives, parseDeviceList groups devices by type and keeps one MyAdapter per type in
 * mListAdapterMap, and tapping a device only changes which device that adapter marks. In onDestroy
 * the marked devices are sent to the server as defaults, but only if some type's choice differs
 * from the default the list arrived with.
 */
package com.branoro.ac.meisdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.adapter.SpeakerListAdapter;
import com.branoro.ac.meisdk.common.ActionBarBackFragment;
import com.branoro.ac.meisdk.common.BaseActivity;
import com.branoro.ac.meisdk.common.Constant;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.common.DataManager;
import com.branoro.ac.meisdk.model.DefaultDeviceBean;
import com.branoro.ac.meisdk.model.DeviceBean;
import com.branoro.ac.meisdk.model.Result;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.model.SpeakerGridItem;
import com.branoro.ac.meisdk.presenter.ServerManager;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.views.AlertCenterDialog;
import com.branoro.ac.meisdk.views.ShSwitchView;
import com.branoro.api.handler.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class ChatSelectDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Shown when at least one device group exists; topView is its opposite and is shown when there
     * are none.
     */
    private FrameLayout deviceListHint;
    private View topView;

    /**
     * Container that receives one inflated list section per appliance type, in the order
     * parseDeviceList first meets each type.
     */
    private LinearLayout mDeviceParentView;

    private ListView mListViewMode;
    private VoicerAdapter mAdapterSpeakWay;

    private List<SpeakerGridItem> mSpeakerGridItems = new ArrayList<SpeakerGridItem>();
    private ListView mListViewVoicer;
    private SpeakerListAdapter mAdapterVoicer;
    /**
     * One adapter per appliance type; each adapter's device id is the current selection for that
     * type, and this map is what onItemClick updates and setDefaultDeviceList reads.
     */
    private Map<String, MyAdapter> mListAdapterMap = new HashMap<String, MyAdapter>();
    /**
     * Devices grouped by appliance type; a LinkedHashMap keeps the groups in the order their types
     * first appear in the server list.
     */
    private Map<String, List<DeviceBean>> mDeviceData = new LinkedHashMap<String, List<DeviceBean>>();
    private Map<String, DefaultDeviceBean> mDefaultDeviceMap = new HashMap<String, DefaultDeviceBean>();
    private List<DefaultDeviceBean> mDefaultDevices;
    /**
     * The device per type whose isDefault flag was 1 when the list was parsed, used as the
     * baseline that setDefaultDeviceList compares the current selections against.
     */
    private Map<String, DeviceBean> mDefaultDeviceMapNew = new LinkedHashMap<String, DeviceBean>();


    //发声人描述
    private String[] mCloudVoicersEntries;
    //发声人语言类型
    private String[] mCloudVoicersLanguage;
    //发声人参数值
    private String[] mCloudVoicersValue;
    //发声方式
    private String[] mVoiceMode;
    private View mViewVoicer;
    private ShSwitchView mSwitchTts;
    private String userId;
    private ImageView mIvUseFahrenheit;
    private ImageView mIvUseCelsius;
    private boolean isUseFahrenheit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_set_device);
        // initView must run first, because it loads the voicer string arrays that initData
        // indexes.
        initView();
        initData();
    }


    private void initData() {
        // Clearing this makes parseDeviceList build a fresh section and adapter for every type on
        // this load.
        mListAdapterMap.clear();
        showLoadDialog();
        if (DataBase.getInstance().getDeviceList() != null) {
            // The cached list is emptied before the request, so parseDeviceList never groups stale
            // devices from an earlier screen.
            DataBase.getInstance().getDeviceList().clear();
        }
        ServerManager.getInstance().queryDeviceListAll(new ResponseHandler() {
            @Override
            public void DataReceive(String s) {
                dismissLoadDialog();
                // The reply is a wrapper whose result field holds the device array as a JSON
                // string, so it is parsed twice. An empty result leaves the cache empty and builds
                // no sections.
                Result result = JSON.parseObject(s, Result.class);
                if (result != null && !TextUtils.isEmpty(result.getResult())) {
                    List<DeviceBean> deviceList = JSON.parseArray(result.getResult(), DeviceBean.class);
                    DataBase.getInstance().setDeviceList(deviceList);
                    parseDeviceList();
                }
            }
        });

        // Fills the list that was handed to the voicer adapter in initView, one item per voicer.
        // Positions 0 to 11 must line up with voicer_cloud_values, because a tapped position is
        // saved as the value at that index, so each array needs at least 12 entries.
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_1, mCloudVoicersEntries[0], mCloudVoicersLanguage[0]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_2, mCloudVoicersEntries[1], mCloudVoicersLanguage[1]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_3, mCloudVoicersEntries[2], mCloudVoicersLanguage[2]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_4, mCloudVoicersEntries[3], mCloudVoicersLanguage[3]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_5, mCloudVoicersEntries[4], mCloudVoicersLanguage[4]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_6, mCloudVoicersEntries[5], mCloudVoicersLanguage[5]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_6, mCloudVoicersEntries[6], mCloudVoicersLanguage[6]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_6, mCloudVoicersEntries[7], mCloudVoicersLanguage[7]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_6, mCloudVoicersEntries[8], mCloudVoicersLanguage[8]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_6, mCloudVoicersEntries[9], mCloudVoicersLanguage[9]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_7, mCloudVoicersEntries[10], mCloudVoicersLanguage[10]));
        mSpeakerGridItems.add(new SpeakerGridItem(R.drawable.voicer_7, mCloudVoicersEntries[11], mCloudVoicersLanguage[11]));
    }

    /**
     * Regroups the cached device list by appliance type and creates or refreshes one list section
     * per type.
     */
    private void parseDeviceList() {
        List<DeviceBean> deviceList = DataBase.getInstance().getDeviceList();
        mDeviceData.clear();
        mDefaultDeviceMapNew.clear();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (DeviceBean deviceBean : deviceList) {
                // Devices with an empty appliance type are skipped entirely and appear in no
                // section.
                if (StringUtils.isNotEmpty(deviceBean.getApplianceType())) {
                    if (mDeviceData.get(deviceBean.getApplianceType()) == null) {
                        mDeviceData.put(deviceBean.getApplianceType(), new ArrayList<DeviceBean>());
                    }
                    //将各个类型的设备按类型重新分组
                    mDeviceData.get(deviceBean.getApplianceType()).add(deviceBean);
                    //将默认的设备按类型重新分组
                    if (1 == deviceBean.getIsDefault()) {
                        // If several devices of one type carry isDefault 1, the last one in the
                        // list wins. For example, A(tv,0), B(ac,1), C(tv,1) gives groups tv:[A,C]
                        // and ac:[B], with defaults ac→B and tv→C.
                        mDefaultDeviceMapNew.put(deviceBean.getApplianceType(), deviceBean);
                    }
                }
            }
            // Visibility changes only when the fetched list is non-empty; a null or empty list
            // leaves both views as they were.
            deviceListHint.setVisibility(mDeviceData.isEmpty() ? View.GONE : View.VISIBLE);
            topView.setVisibility(mDeviceData.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (!mDeviceData.isEmpty()) {
            for (Map.Entry<String, List<DeviceBean>> entry : mDeviceData.entrySet()) {
                // A section view is inflated on every pass but is attached only when the type has
                // no adapter yet.
                View deviceLayout = LayoutInflater.from(this).inflate(R.layout.device_list_item, mDeviceParentView, false);
                ListView listView = (ListView) deviceLayout.findViewById(R.id.listView_device);
                MyAdapter adapter = mListAdapterMap.get(entry.getKey());
                if (adapter == null) {
                    // The new adapter gets its own copy of the group, so later clear and addAll
                    // calls on it do not change mDeviceData.
                    List<DeviceBean> deviceArray = new ArrayList<>();
                    deviceArray.addAll(entry.getValue());
                    // Starts with an empty device id, so no row is marked until a default for this
                    // type is set just below.
                    adapter = new MyAdapter(this, 0, deviceArray, "");//用于装载各个类型的选择状态
                    if (mDefaultDeviceMapNew != null && mDefaultDeviceMapNew.get(entry.getKey()) != null) {
                        //设置选择的默认的设备id
                        adapter.setDeviceId(mDefaultDeviceMapNew.get(entry.getKey()).getApplianceId());
                    }
                    listView.setAdapter(adapter);
                    listView.setFocusable(false);
                    // All type lists share this activity's onItemClick, which finds the right
                    // adapter from the tapped device's type.
                    listView.setOnItemClickListener(this);
                    mDeviceParentView.addView(deviceLayout);
                    mListAdapterMap.put(entry.getKey(), adapter);
                } else {
                    // For an existing type, the rows are replaced in place and the selection is
                    // reset to the freshly parsed default, if one exists.
                    adapter.clear();
                    adapter.addAll(entry.getValue());
                    if (mDefaultDeviceMapNew != null && mDefaultDeviceMapNew.get(entry.getKey()) != null) {
                        adapter.setDeviceId(mDefaultDeviceMapNew.get(entry.getKey()).getApplianceId());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies defaults taken from mDefaultDevices (filled by getDefaultDeviceList or onSucceed) to
     * the matching type adapters, so each marks its server-side default. Types without an adapter
     * are still recorded in mDefaultDeviceMap.
     */
    @Override
    public void updateView() {
        super.updateView();
        mDefaultDeviceMap.clear();
        if (mDefaultDevices != null && !mDefaultDevices.isEmpty()) {
            for (DefaultDeviceBean deviceBean : mDefaultDevices) {
                if (deviceBean.getApplianceType() != null) {
                    MyAdapter adapter = mListAdapterMap.get(deviceBean.getApplianceType());
                    if (adapter != null) {
                        adapter.setDeviceId(deviceBean.getApplianceId());
                        adapter.notifyDataSetChanged();
                    }
                    mDefaultDeviceMap.put(deviceBean.getApplianceType(), deviceBean);
                }
            }
        }
    }

    @Override
    public void initView() {
        // The id is captured once, and every preference key below except the temperature unit key
        // appends it, so each user keeps separate settings.
        userId = DataBase.getInstance().getUserId();
        initActionBar();
        deviceListHint = (FrameLayout) findViewById(R.id.device_list_hint);
        topView = findViewById(R.id.top_view);
        mDeviceParentView = (LinearLayout) findViewById(R.id.layout_device_list);

        mListViewVoicer = (ListView) findViewById(R.id.listview_voicer);

        mListViewMode = (ListView) findViewById(R.id.listView_mode);
        mCloudVoicersEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
        mCloudVoicersLanguage = getResources().getStringArray(R.array.voicer_cloud_language);
        mCloudVoicersValue = getResources().getStringArray(R.array.voicer_cloud_values);

        mVoiceMode = getResources().getStringArray(R.array.voice_mode);

        mListViewMode.setFocusable(false);
        mListViewVoicer.setFocusable(false);

        mViewVoicer = findViewById(R.id.layout_voicer);
        mSwitchTts = (ShSwitchView) findViewById(R.id.switch_tts);
        // With no stored value, TTS starts switched on.
        if (DataManager.contains("isopentts" + userId)) {
            mSwitchTts.setOn(DataManager.getBoolean("isopentts" + userId));
            mSwitchTts.setStatus(DataManager.getBoolean("isopentts" + userId));
        } else {
            mSwitchTts.setOn(true);
            mSwitchTts.setStatus(true);
        }
        mSwitchTts.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) throws JSONException {
                //保存TTS开关状态
                DataManager.putBoolean("isopentts" + userId, isOn);
            }
        });
        int speakWay = 0;
        // Only a stored 1 selects the second mode; any other stored value, including none, falls
        // back to mode 0.
        if (DataManager.getInt("speakway" + userId) == 1) {
            speakWay = 1;
        }
        mAdapterSpeakWay = new VoicerAdapter(this, 0, mVoiceMode, speakWay);
        mListViewMode.setAdapter(mAdapterSpeakWay);
        mListViewMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != mAdapterSpeakWay.getPosition()) {
                    mAdapterSpeakWay.setPosition(position);
                    mAdapterSpeakWay.notifyDataSetChanged();
                }

                //保存选中的发声方式
                switch (position) {
                    case 0:
                        DataManager.putInt("speakway" + userId, 0);
                        break;
                    case 1:
                        DataManager.putInt("speakway" + userId, 1);
                        break;
                }
            }
        });

        // The stored voicer value is mapped back to its list index. An empty value defaults to
        // xiaoyan, and a value not found in the array leaves index 0.
        String voicer = DataManager.getString("voicer" + userId);
        if (StringUtils.isNullorEmpty(voicer)) {
            voicer = "xiaoyan";
        }
        int selectIndex = 0;
        for (int i = 0; i < mCloudVoicersValue.length; i++) {
            if (voicer.equals(mCloudVoicersValue[i])) {
                selectIndex = i;
                break;
            }
        }

        mAdapterVoicer = new SpeakerListAdapter(this, 0, mSpeakerGridItems, selectIndex);
        mListViewVoicer.setAdapter(mAdapterVoicer);
        mListViewVoicer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected voicer does nothing, so the value is saved only
                // when the choice changes.
                if (position != mAdapterVoicer.getPosition()) {
                    mAdapterVoicer.setPosition(position);
                    mAdapterVoicer.notifyDataSetChanged();

                    DataManager.putString("voicer" + userId, mCloudVoicersValue[position]);
                }
            }
        });

        findViewById(R.id.layout_clear_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before the stored chat record is wiped; the negative
                // button just closes the dialog.
                new AlertCenterDialog(getContext()).builder()
                        .setTitle(getString(R.string.voice_clear_all_msg))
                        .setCancelable(false)
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // These keys are built from DataBase's current user id rather
                                    // than the userId cached in initView.
                                    if (StringUtils.isNotEmpty(
                                            DataManager.getString("record" + DataBase.getInstance().getUserId()))) {
                                        DataManager.putString("record" + DataBase.getInstance().getUserId(), "");
                                    }
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    String time = format.format(new Date());
                                    //将最新和最旧时间都设为当前时间
                                    DataManager.putString(DataBase.getInstance().getUserId() + "newest_time", time);
                                    // After the clear, both bounds equal the same moment, and
                                    // RESULT_OK tells the calling screen the history changed.
                                    DataManager.putString(DataBase.getInstance().getUserId() + "oldest_time", time);
                                    setResult(RESULT_OK);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();

            }
        });

        mIvUseFahrenheit = (ImageView) findViewById(R.id.imgView_use_fahrenheit);
        mIvUseCelsius = (ImageView) findViewById(R.id.imgView_use_celsius);
        findViewById(R.id.layout_use_fahrenheit).setOnClickListener(this);
        findViewById(R.id.layout_use_celsius).setOnClickListener(this);
        // Uses getUserId_2() for the key, unlike the other preferences, and defaults to Fahrenheit
        // when nothing is stored.
        isUseFahrenheit = DataManager.getBoolean("is_use_fahrenheit" + getUserId_2(), true);
        refreshWeatherUnit();
    }

    private void initActionBar() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bar_parent);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // The bar's height is the shared top margin plus 44dp converted to pixels, so content
        // starts below that margin.
        params.height = Constant.getTopMargin() + getResources().getDimensionPixelSize(R.dimen.height_44dp);
        frameLayout.setLayoutParams(params);
        ActionBarBackFragment backFragment = (ActionBarBackFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bar_fragment);
        backFragment.getTvTitle().setText(R.string.voice_chat_bar_device);
        backFragment.getBackButton().setText(R.string.voice_chat_bar_title);
    }

    /**
     * A single-choice text list in which mPosition is the index of the row showing the check mark.
     * Callers change it with setPosition and then notifyDataSetChanged to redraw.
     */
    public class VoicerAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;
        private int mPosition;

        public VoicerAdapter(Context context, int resource, String[] objects, int position) {
            super(context, resource, objects);
            mPosition = position;
            mInflater = LayoutInflater.from(context);
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_speak_way, parent, false);
                holder = new ViewHolder();
                holder.tvDay = (TextView) convertView.findViewById(R.id.txtView_name);
                holder.ivOrdered = (ImageView) convertView.findViewById(R.id.imgView_select);
                holder.botLine = convertView.findViewById(R.id.bottom_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvDay.setText(item);
            // Visibility is set in both branches because recycled rows may carry the mark from an
            // earlier position.
            if (mPosition == position) {
                holder.ivOrdered.setImageResource(R.drawable.mei_select);
                holder.ivOrdered.setVisibility(View.VISIBLE);
            } else {
                holder.ivOrdered.setVisibility(View.GONE);
            }
            // The last row hides its divider so the list has no trailing line.
            if (position == getCount() - 1) {
                holder.botLine.setVisibility(View.GONE);
            } else {
                holder.botLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tvDay;
            private ImageView ivOrdered;
            private View botLine;
        }

    }

    /**
     * Handles taps in every device-type list. The tapped device becomes the marked one in its
     * type's adapter; nothing is sent to the server until onDestroy.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceBean device = (DeviceBean) parent.getItemAtPosition(position);
        if (device.getApplianceType() != null) {
            MyAdapter adapter = mListAdapterMap.get(device.getApplianceType());
            if (adapter != null) {
                // getApplianceId() must be non-null here. Re-tapping the marked device still
                // redraws the list without changing the id.
                if (!device.getApplianceId().equals(adapter.getDeviceId())) {
                    adapter.setDeviceId(device.getApplianceId());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.layout_use_fahrenheit == v.getId()) {
            setWeatherUnit(true);
        } else if (R.id.layout_use_celsius == v.getId()) {
            setWeatherUnit(false);
        }
    }

    private void setWeatherUnit(boolean isFahrenheit) {
        // Re-selecting the current unit returns early, so nothing is written or redrawn.
        if (isFahrenheit == isUseFahrenheit) {
            return;
        }
        isUseFahrenheit = isFahrenheit;
        DataManager.putBoolean("is_use_fahrenheit" + getUserId_2(), isUseFahrenheit);
        refreshWeatherUnit();
    }

    /**
     * Exactly one of the two check marks is visible, matching isUseFahrenheit.
     */
    private void refreshWeatherUnit() {
        if (isUseFahrenheit) {
            mIvUseCelsius.setVisibility(View.GONE);
            mIvUseFahrenheit.setVisibility(View.VISIBLE);
        } else {
            mIvUseCelsius.setVisibility(View.VISIBLE);
            mIvUseFahrenheit.setVisibility(View.GONE);
        }
    }

    /**
     * 查询默认设备
     */
    private void getDefaultDeviceList() {
        // The reply's result string is parsed as default-device entries, which updateView applies
        // to the type adapters.
        ServerManager.getInstance().getDefaultDevice(new ResponseHandler() {
            @Override
            public void DataReceive(String s) {
                Result result = JSON.parseObject(s, Result.class);
                if (result != null && !TextUtils.isEmpty(result.getResult())) {
                    mDefaultDevices = JSON.parseArray(result.getResult(), DefaultDeviceBean.class);
                    updateView();
                }
            }
        });
    }

    /**
     * 默认设备有变化时保存默认设备
     */
    private void setDefaultDeviceList() {
        // First pass: a type counts as changed when its adapter has a non-empty selection and
        // either had no parsed default or marks a different id. For example, tv marking C while
        // the parsed default was A sets isDiff.
        boolean isDiff = false;
        for (Iterator<Map.Entry<String, MyAdapter>> it = mListAdapterMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, MyAdapter> item = it.next();
            MyAdapter entry = item.getValue();
            String key = item.getKey();
            if (entry != null && key != null && StringUtils.isNotEmpty(entry.getDeviceId())) {
                if (mDefaultDeviceMapNew.get(key) == null || !entry.getDeviceId().equals(mDefaultDeviceMapNew.get(key).getApplianceId())) {
                    isDiff = true;
                    break;
                }
            }
        }

        // When no type changed, nothing is sent and the cached isDefault flags stay as they are.
        if (!isDiff) {
            return;
        }

        // Second pass: the full set of current selections is sent, not just the changed types;
        // types with an empty selection are left out.
        List<Map> array = new ArrayList<Map>();
        for (Iterator<Map.Entry<String, MyAdapter>> it = mListAdapterMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, MyAdapter> item = it.next();
            MyAdapter entry = item.getValue();
            String key = item.getKey();
            if (entry != null && key != null && StringUtils.isNotEmpty(entry.getDeviceId())) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("applianceId", entry.getDeviceId());
                map.put("applianceType", key);
                array.add(map);
            }
        }
        DefaultDeviceBean deviceBean = new DefaultDeviceBean();
        deviceBean.setUserId(getUserId_2());
        deviceBean.setFamilyId(getFamilyId());
        deviceBean.setDefaultList(array);
        // The server reply is ignored, so a failed save is not reported or retried.
        ServerManager.getInstance().setDefaultDevice(JSON.toJSONString(deviceBean), new ResponseHandler() {
            @Override
            public void DataReceive(String s) {

            }
        });


        // 设置完默认设备之后修改默认设备isDefault状态
        for (DeviceBean item : DataBase.getInstance().getDeviceList()) {
            MyAdapter adapter = mListAdapterMap.get(item.getApplianceType());
            if (adapter != null && item.getApplianceId().equals(adapter.getDeviceId())) {
                item.setIsDefault(1);
            } else {
                item.setIsDefault(0);
            }
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        super.onSucceed(url, resultModel);
        // Only replies whose URL contains this path are handled; the result string is parsed like
        // the one in getDefaultDeviceList.
        if (url.contains("/v1/plugin2base/english/semantics/getDefault")) {
            mDefaultDevices = JSON.parseArray(resultModel.getResultObj().getResult(), DefaultDeviceBean.class);
            updateView();
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        super.onFailure(url, resultModel);
    }

    @Override
    public void onError(String url, Exception exception) {
        super.onError(url, exception);
    }

    /**
     * A per-type device list whose mDeviceId is the appliance id of the checked row. An id that
     * matches no row leaves every row unchecked.
     */
    public class MyAdapter extends ArrayAdapter<DeviceBean> {

        private LayoutInflater mInflater;
        private String mDeviceId;

        public class ViewHolder {
            public TextView mDeviceRoom;
            public TextView mDeviceName;
            public ImageView mSelectedImg;
            public View mBotLine;
        }

        public MyAdapter(Context context, int resource, List<DeviceBean> objects, String deviceId) {
            super(context, resource, objects);
            mDeviceId = deviceId;
            mInflater = LayoutInflater.from(context);
        }


        public String getDeviceId() {
            return mDeviceId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceBean item = getItem(position);
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_device_manager_chat,
                        parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.tv_device);
                mViewHolder.mDeviceRoom = (TextView) convertView.findViewById(R.id.tv_device_name);
                mViewHolder.mSelectedImg = (ImageView) convertView.findViewById(R.id.iv_device_status);
                mViewHolder.mBotLine = convertView.findViewById(R.id.bottom_line);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            if (mViewHolder != null && item != null) {
                mViewHolder.mDeviceName.setText(item.getApplianceName());
                // The mark is recalculated for every bind, so recycled rows never keep a stale
                // check.
                mViewHolder.mSelectedImg.setVisibility(item.getApplianceId().equals(mDeviceId) ? View.VISIBLE : View.GONE);
                if (position == getCount() - 1) {
                    mViewHolder.mBotLine.setVisibility(View.GONE);
                } else {
                    mViewHolder.mBotLine.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Selections are saved before the base class tears down, while the adapters and cached
        // list are still in place.
        setDefaultDeviceList();
        super.onDestroy();
    }
}
