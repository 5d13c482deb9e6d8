/*
 * Keeps the SDK's shared state in one lazily created singleton: the logged-in user, family,
 * session id, device list, preference store, feature callbacks and voice-recognition listeners. It
 * also acts as the HttpUtils callback, and each callback method picks its branch by testing the
 * request URL for a path fragment. For the session and device-list paths, onSucceed reads a data
 * model of the same type that asyncExecute builds from the raw result. For the favorite-list path,
 * onSucceed parses the raw result itself. A Handler drives a repeating 20-minute session refresh,
 * and requestSession with a callback adds a 15-second timeout.
 */
package com.branoro.ac.meisdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branoro.ac.meisdk.event.DeviceUpdateEvent;
import com.branoro.ac.meisdk.model.DeviceBean;
import com.branoro.ac.meisdk.model.FamilyBean;
import com.branoro.ac.meisdk.model.Result;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.model.UserBean;
import com.branoro.ac.meisdk.presenter.ServerManager;
import com.branoro.ac.meisdk.utils.HttpUtils;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.RequestUtils;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.api.handler.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBase implements HttpUtils.callBack {
    private static final String IMAGE_PUSH_TYPE = "901";
    /**
     * 20 * 60 * 1000 = 1,200,000 ms is the delay between automatic session requests.
     * refreshSession schedules the first one and mRequestSessionRunnable re-posts the rest.
     */
    private static final int REFRESH_TIME = 20 * 60 * 1000; // 20min
    public static boolean sIsLogin = false;
    private static DataBase mDataBase;
    private HttpUtils mHttp;
    private UserBean mUserInfo;
    private FamilyBean mFamilyBean;
    private String mSession;
    /**
     * onSucceed refills this list in place for the device-list path and posts no event.
     * setDeviceList instead swaps the reference and posts a DeviceUpdateEvent.
     */
    private List<DeviceBean> mDeviceList = new ArrayList<DeviceBean>();
    private SharedPreferences mSettings;
    private boolean mIslogcat = true; // 是否打印log
    private boolean mIsLogin = false; // 是否已登录

    private MeiSDKListener mListener;

    private MeiSDKDataCallback<List<Map<String, Object>>> mGetFavoriteCallback;

    private Map<String, String> mXunfeiWords = new HashMap<>();

    /**
     * This holds the caller of requestSession(MeiSDKCallback). mIsSessionCallback stays true while
     * a report is still owed. onSucceed, onFailure, onError and the timeout each clear it before
     * reporting, so for one request only the first of them calls back.
     */
    private MeiSDKCallback mSessionCallback;
    private boolean mIsSessionCallback = false;
    /**
     * Handler() without arguments binds to the Looper of the thread that first calls getInstance,
     * so that thread must have one. The refresh runnable runs on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Requests a new session and then re-posts itself, so once refreshSession starts it, it
     * repeats every REFRESH_TIME until the handler's callbacks are removed.
     */
    private Runnable mRequestSessionRunnable = new Runnable() {
        @Override
        public void run() {
            requestSession();
            mHandler.postDelayed(this, REFRESH_TIME);
        }
    };

    private MideaMeiSDK.Environment mEnvironment;

    private String mPosition;

    /**
     * 语音识别结果监听器
     */
    private List<MeiSDKDataCallback<InstructionType>> mRecognizeResultListeners = new ArrayList<>();
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DataBase getInstance() {
        if (mDataBase == null) {
            mDataBase = new DataBase();
        }
        return mDataBase;
    }

    /**
     * HttpUtils receives this object as its callback, which ties the request methods below to the
     * callback methods.
     */
    private DataBase() {
        if (mHttp == null) {
            mHttp = new HttpUtils(this);
        }
    }

    public UserBean getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserBean userinfo) {
        this.mUserInfo = userinfo;
    }

    public FamilyBean getFamilyBean() {
        return mFamilyBean;
    }

    public void setFamilyBean(FamilyBean familyBean) {
        this.mFamilyBean = familyBean;
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        this.mSession = session;
    }

    public List<DeviceBean> getDeviceList() {
        return mDeviceList;
    }

    /**
     * Replaces the list reference, so lists returned earlier by getDeviceList no longer reflect
     * it. It then posts a DeviceUpdateEvent on the default EventBus.
     */
    public void setDeviceList(List<DeviceBean> deviceList) {
        this.mDeviceList = deviceList;
        postUpdateMessage();
    }

    private void postUpdateMessage() {
        DeviceUpdateEvent deviceUpdateEvebt = new DeviceUpdateEvent();
        EventBus.getDefault().post(deviceUpdateEvebt);
    }

    public SharedPreferences getSettings() {
        return mSettings;
    }

    public void setSettings(SharedPreferences settings) {
        this.mSettings = settings;
    }

    public boolean islogcat() {
        return mIslogcat;
    }

    public void setIslogcat(boolean islogcat) {
        this.mIslogcat = islogcat;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setLogin(boolean isLogin) {
        this.mIsLogin = isLogin;
    }

    public MeiSDKListener getListener() {
        return mListener;
    }

    public void setListener(MeiSDKListener listener) {
        this.mListener = listener;
    }

    public MeiSDKDataCallback getGetFavoriteCallback() {
        return mGetFavoriteCallback;
    }

    public void setGetFavoriteCallback(MeiSDKDataCallback<List<Map<String, Object>>> getFavoriteCallback) {
        this.mGetFavoriteCallback = getFavoriteCallback;
    }

    public String getUserId() {
        // Returns an empty string, never null, when no user is set or the id is empty. getFamilyId
        // below returns null instead when no family is set.
        if (getUserInfo() != null && StringUtils.isNotEmpty(getUserInfo().getUserId())) {
            return getUserInfo().getUserId();
        } else {
            return "";
        }
    }

    public String getFamilyId() {
        String familyId = null;
        if (getFamilyBean() != null) {
            familyId = getFamilyBean().getFamilyId();
        }
        return familyId;
    }

    /**
     * The three request methods forward to mHttp, so a replacement set through setHttp applies to
     * every later call.
     */
    @Override
    public boolean get(String url) {
        return mHttp.get(url);
    }

    @Override
    public boolean post(String url, String json) {
        return mHttp.post(url, json);
    }

    @Override
    public boolean post(String url, RequestBody requestBody) {
        return mHttp.post(url, requestBody);
    }

    public HttpUtils getHttp() {
        return mHttp;
    }

    public void setHttp(HttpUtils http) {
        this.mHttp = http;
    }

    /**
     * Reports transport errors with code 115 and a timeout message. The session path reports only
     * while a session callback is still pending, while the favorite path always calls the stored
     * favorite callback. Exceptions thrown inside are caught and printed.
     */
    @Override
    public void onError(String url, Exception e) {
        try {
            if (url.contains("/v1/plugin2base/session/getSessionId")) {
                if (mIsSessionCallback) {
                    mIsSessionCallback = false;
                    mSessionCallback.onFailure(115, "请求服务器超时");
                }
            } else if (url.contains("/v1/plugin2base/article/favorite/list")) {
                mGetFavoriteCallback.onFailure(115, "请求服务器超时");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Converts the raw result string for two paths: the session path yields the sessionId field as
     * a String, and the device-list path yields a List of DeviceBean. Other paths and parse
     * failures yield null.
     */
    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        try {
            if (url.contains("/v1/plugin2base/session/getSessionId")) {
                return new JSONObject(resultModel.getResultObj().getResult()).getString("sessionId");
            } else if (url.contains("/v1/plugin2base/semantics/queryDeviceListAll")) {
                return JSON.parseArray(resultModel.getResultObj().getResult(), DeviceBean.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        try {
            if (url.contains("/v1/plugin2base/session/getSessionId")) {
                if (mIsSessionCallback) {
                    mIsSessionCallback = false;
                    if (resultModel != null) {
                        // The server error code is parsed as an int. A non-numeric code throws
                        // here and is caught below with no callback call, and the pending flag has
                        // already been cleared.
                        mSessionCallback.onFailure(Integer.parseInt(resultModel.getErrorCode()), resultModel.getErrorMsg());
                    } else {
                        // A null resultModel is what onSucceed passes when the session is missing,
                        // so that case reports code 115.
                        mSessionCallback.onFailure(115, "请求服务器超时");
                    }
                }
            } else if (url.contains("/v1/plugin2base/article/favorite/list")) {
                if (resultModel != null) {
                    mGetFavoriteCallback.onFailure(Integer.parseInt(resultModel.getErrorCode()), resultModel.getErrorMsg());
                } else {
                    mGetFavoriteCallback.onFailure(115, "请求服务器超时");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
        try {
            if (url.contains("/v1/plugin2base/session/getSessionId")) {
                String session = (String) resultModel.getResultObj().getDataModel();
                // A null session, for example when asyncExecute could not parse the result, goes
                // to onFailure with a null model, which reports code 115 to a pending caller.
                if (session == null) {
                    onFailure(url, null);
                    return;
                }
                setSession(session);
                L.i("JUNE", "..........获取Session成功.............");

                if (mIsSessionCallback) {
                    mIsSessionCallback = false;
                    mSessionCallback.onSuccess();
                }
            } else if (url.contains("/v1/plugin2base/semantics/queryDeviceListAll")) {
                List<DeviceBean> devices = (List<DeviceBean>) resultModel.getResultObj().getDataModel();
                if (devices == null) {
                    return;
                }
                // Refilling in place means references already handed out see the new devices.
                // Unlike setDeviceList, no update event is posted.
                getDeviceList().clear();
                getDeviceList().addAll(devices);
                L.i("JUNE", "..........获取设备列表成功.............");
                for (DeviceBean device : getDeviceList()) {
                    L.i("JUNE", ".........." + device.toString());
                }
            } else if (url.contains("/v1/plugin2base/article/favorite/list")) {
                // Each fastjson JSONObject is a Map<String, Object>, so elements are added as they
                // are. When parseArray returns null, the callback receives an empty list.
                JSONArray dataArray = JSONArray.parseArray(resultModel.getResultObj().getResult());
                List<Map<String, Object>> list = new ArrayList<>();
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        com.alibaba.fastjson.JSONObject jsonObject = dataArray.getJSONObject(i);
                        list.add(jsonObject);
                    }
                }
                mGetFavoriteCallback.onSuccess(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSession() {
        // With no caller attached, the result only updates mSession, unless
        // requestSession(MeiSDKCallback) has set a pending callback.
        RequestUtils.request(this, "/v1/plugin2base/session/getSessionId");
    }

    public void requestSession(MeiSDKCallback callback) {
        // The caller is stored and marked pending before the request is sent, so even an immediate
        // response finds it. A separate handler on the calling thread reports failure 115 after
        // 15,000 ms if nothing has cleared the flag by then.
        this.mSessionCallback = callback;
        this.mIsSessionCallback = true;
        requestSession();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsSessionCallback) {
                    mIsSessionCallback = false;
                    mSessionCallback.onFailure(115, "请求服务器超时");
                }
            }
        }, 15 * 1000);
    }

    public void refreshSession() {
        // Removes every callback and message on mHandler, including an earlier refresh, then
        // schedules a single refresh after REFRESH_TIME. Repeated calls therefore restart the
        // 20-minute countdown rather than stacking timers.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mRequestSessionRunnable, REFRESH_TIME);
    }

    public void requestDeviceList() {
        // Uses ServerManager instead of the URL callbacks. The response is parsed as a Result, and
        // its result string as a DeviceBean list that setDeviceList installs and announces. A null
        // response or an empty result leaves the list unchanged.
        ServerManager.getInstance().queryDeviceListAll(new ResponseHandler() {
            @Override
            public void DataReceive(String responseData) {
                Result response = JSON.parseObject(responseData,Result.class);
                if(response != null && !TextUtils.isEmpty(response.getResult())){
                    List<DeviceBean> deviceList = JSON.parseArray(response.getResult(),DeviceBean.class);
                    getInstance().setDeviceList(deviceList);
                }
            }
        });
    }

    // 根据页码获取收藏列表
    public void getFavoriteArticles(String pageDate, int pageSize, int sort, MeiSDKDataCallback<List<Map<String, Object>>> callback) {
        // The callback is held in a single field, so a later call replaces it, and each response
        // goes to whichever callback is stored at that time.
        setGetFavoriteCallback(callback);
        Map<String, Object> map = new HashMap<>();
        // The keys sent are from, sort and size, carrying the page start, the ordering and the
        // page size.
        map.put("from", pageDate);
        map.put("sort", sort);
        map.put("size", pageSize);
        RequestUtils.request(this, "/v1/plugin2base/article/favorite/list", map);
    }

    public Map<String, String> getXunfeiWords() {
        return mXunfeiWords;
    }

    public void setXunfeiWords(Map<String, String> xunfeiWords) {
        this.mXunfeiWords = xunfeiWords;
    }

    /**
     * 定时器请求码
     */
    private int mClockRequestCode = 0;

    public int getClockRequestCode() {
        return mClockRequestCode;
    }

    public void setClockRequestCode(int clockRequestCode) {
        this.mClockRequestCode = clockRequestCode;
    }

    public void setEnvironment(MideaMeiSDK.Environment environment) {
        this.mEnvironment = environment;
        // Any value other than ENVIRONMENT_DEBUG selects the production base URL and app key. Both
        // are written to static BuildConfig fields, so every reader of those fields after this
        // call sees the new values.
        if (mEnvironment == MideaMeiSDK.Environment.ENVIRONMENT_DEBUG) {
            BuildConfig.BASE_URL = "https://test.api.example";
            BuildConfig.appKye = BuildConfig.getAppKyeDebug();
        } else {
            BuildConfig.BASE_URL = "https://api.example";
            BuildConfig.appKye = BuildConfig.getAppKyeProduct();
        }
    }

    /**
     * 添加语音识别结果监听器
     */
    public void addRecognizeResultListener(MeiSDKDataCallback<InstructionType> callback) {
        // Null is ignored, and so are duplicates, which contains detects by equals, so a listener
        // is registered at most once.
        if (callback != null && !mRecognizeResultListeners.contains(callback)) {
            mRecognizeResultListeners.add(callback);
        }
    }

    /**
     * 移除语音识别结果监听器
     */
    public void removeRecognizeResultListener(MeiSDKDataCallback<InstructionType> callback) {
        if (callback != null && mRecognizeResultListeners.contains(callback)) {
            mRecognizeResultListeners.remove(callback);
        }
    }

    /**
     * 清空语音识别结果监听器
     */
    public void clearRecognizeResultListeners() {
        if (mRecognizeResultListeners != null && !mRecognizeResultListeners.isEmpty()) {
            mRecognizeResultListeners.clear();
        }
    }

    public List<MeiSDKDataCallback<InstructionType>> getRecognizeResultListeners() {
        // Returns the field itself, so a caller's changes to this list change the registered
        // listeners directly.
        return mRecognizeResultListeners;
    }

    /**
     * Returns true only when the payload is JSON with a type field equal to IMAGE_PUSH_TYPE.
     * Malformed JSON or a missing type leaves type empty, so the result is false.
     */
    public boolean isHandleRemoteNotification(String msgPayload) {
        L.i("june", "收到推送的消息:" + msgPayload);
        String type = "";
        try {
            JSONObject object = new JSONObject(msgPayload);
            type = object.getString("type");
        } catch (Exception e) {
            L.i("june", "isHandleRemoteNotification...exception...");
        }
        return IMAGE_PUSH_TYPE.equals(type);
    }

    /**
     * The title comes from the payload. articleId is overwritten for each userData element, so the
     * last one wins: [{articleId:"a"},{articleId:"b"}] gives "b". A parse failure keeps whatever
     * was read before it, otherwise empty strings.
     */
    public NotificationBean getHandleNotificationResult(Context context, String msgPayload, String msgContent) {
        L.i("june", "收到推送的消息:" + msgPayload);
        L.i("june", "extraMessage:" + msgContent);
        NotificationBean notificationBean = new NotificationBean();
        String title = "";
        String articleId = "";
        try {
            JSONObject object = new JSONObject(msgPayload);
            title = object.getString("title");
            org.json.JSONArray array = object.getJSONArray("userData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                articleId = itemObject.getString("articleId");
            }
        } catch (Exception e) {
        }
        notificationBean.setTitle(title);
        notificationBean.setMessage(msgContent);
        // The local ShowRedPoint broadcast carries articleId to receivers in this process. The
        // showRedPoint preference is set to false through DataManager, which needs DataBase
        // settings to be set first.
        Intent intent = new Intent("ShowRedPoint");
        intent.putExtra("articleId", articleId);
        DataManager.putBoolean("showRedPoint", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return notificationBean;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }
}
