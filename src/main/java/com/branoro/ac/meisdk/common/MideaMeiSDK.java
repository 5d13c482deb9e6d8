package com.branoro.ac.meisdk.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.branoro.ac.meisdk.model.FamilyBean;
import com.branoro.ac.meisdk.model.UserBean;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 智能机器人SDK入口类
 */
public class MideaMeiSDK {
    /**
     * 服务器的环境
     */
    public enum Environment {
        ENVIRONMENT_PRODUCT,//生产环境
        ENVIRONMENT_DEBUG//测试环境
    }
    /**
     * Lazily created on first getInstance call; the synchronized accessor keeps two threads from
     * each building one.
     */
    private static MideaMeiSDK mMideaMeiSDK;
    private MideaMeiSDK(){}

    /**
     *  Gets instance.
     *
     * @return the instance
     */
    public synchronized static MideaMeiSDK getInstance(){
        if(null==mMideaMeiSDK){
            mMideaMeiSDK=new MideaMeiSDK();
        }
        return mMideaMeiSDK;
    }
    /**
     *  Init mei sdk.初始化SDK
     *
     * @param context  the applicationContext
     * @param listener the listener
     */
    public synchronized void initMeiSDK(Context context,MeiSDKListener listener) {
        // Only the application context is handed to Constant and the preferences store, so they do
        // not hold an Activity alive.
        Context tmpContext=context.getApplicationContext();
        Constant.initData(tmpContext,Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT);
        DataBase.getInstance().setSettings(PreferenceManager.getDefaultSharedPreferences(tmpContext));
        setMeiSDKListener(listener);
        // The loader gets the context as passed in, not the application context used by the lines
        // above.
        new ExcelDataLoader(context).execute("xunfei_error_words.xls");

        L.i("xunfei", "----initMeiSDK----");
    }

    /**
     *  Init mei sdk.初始化SDK
     *  建议在Application的子类中调用，而不要在Activity启动时才初始化
     * @param applicationContext the application
     * @param listener           the listener
     * @param environment        环境变量
     */
    public synchronized void initMeiSDK(Context applicationContext,MeiSDKListener listener,Environment environment) {
        // The environment is set before the shared initialisation, so Constant.initData already
        // sees the chosen environment.
        switchEnvironment(environment);
        initMeiSDK(applicationContext,listener);
    }

    /**
     *  Switch environment.切换环境
     *
     * @param environment Environment
     */
    public void switchEnvironment(Environment environment){
        DataBase.getInstance().setEnvironment(environment);
    }
    /**
     *  The function: enableLog. 是否显示日志
     *
     * @param islogcat when true, logging is enabled; otherwise not
     */
    public void enableLog(boolean islogcat){
        DataBase.getInstance().setIslogcat(islogcat);
    }

    /**
     * Sets this sdk's login state.
     *
     * @param isLogin when true, means the user has logged in to your application, otherwise not.
     */
    public void isLogin(boolean isLogin){
        DataBase.getInstance().setLogin(isLogin);
    }

    /**
     *  Setup with user info.
     *  当用户信息、家庭或设备信息变动时需重新调用
     * @param userInfo  设置用户信息
     * @param familyBean 当前使用的家庭信息
     * @param location the location
     */
    public void setupWithUserInfo(UserBean userInfo, FamilyBean familyBean,String location){
        DataBase.getInstance().setUserInfo(userInfo);
        DataBase.getInstance().setFamilyBean(familyBean);
        DataBase.getInstance().setPosition(location);
    }
    /**
     * Start chat panel.跳转到聊天界面
     *
     * @param context       the Context of the application
     * @param sdkCallback the result callback
     */
    public void startChatPage(final Context context, final MeiSDKCallback sdkCallback) {

        // Both the user and the family must be set through setupWithUserInfo, or the page is never
        // opened.
        if(DataBase.getInstance().getUserInfo()==null ||DataBase.getInstance().getFamilyBean()==null) {
            sdkCallback.onFailure(MeiSDKErrorCode.USER_INFO_MISS,"用户信息缺失");
        } else if (StringUtils.isNullorEmpty(DataBase.getInstance().getSession())) {
            // With no session yet, the page opens only after a session request succeeds; any
            // request failure is reported as SESSION_REQUEST_FAIL and the original code and
            // message are dropped.
            DataBase.getInstance().requestSession(new MeiSDKCallback() {
                @Override
                public void onSuccess() {

                    DataBase.getInstance().setLogin(true);
                    Intent intent = new Intent(context, ChatActivityNew.class);
                    // NEW_TASK is needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    sdkCallback.onSuccess();
                    //跳转页面后注册Session刷新机制
                    DataBase.getInstance().refreshSession();

                }

                @Override
                public void onFailure(int code, String msg) {
                    sdkCallback.onFailure(MeiSDKErrorCode.SESSION_REQUEST_FAIL,"Session请求失败");
                }
            });
        }else{
            // When a session already exists, the page opens at once and refreshSession is not
            // called from this branch.
            DataBase.getInstance().setLogin(true);
            Intent intent = new Intent(context, ChatActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            sdkCallback.onSuccess();
        }

        L.i("xunfei", "----startChatPage----");
    }

    /**
     *  Sets midea sdk listener.消息提醒、人工服务点击等操作，可以以回调的方式告知使用方
     *
     * @param listener the listener
     */
    public void setMeiSDKListener(MeiSDKListener listener) {
        DataBase.getInstance().setListener(listener);
    }

    /**
     * The function: refreshSession. 刷新session
     *
     * @param meiSDKCallback the callback
     */
    public void refreshSession(MeiSDKCallback meiSDKCallback){
        DataBase.getInstance().requestSession(meiSDKCallback);
    }

    /**
     * 获取收藏资讯
     *
     * @param lastArticleId 起始资讯ID
     * @param dataCallback callback
     */
    public void getFavoriteArticles(String lastArticleId, int startIndex, int size, MeiSDKDataCallback<List<Map<String, Object>>> dataCallback) {
        // Same precondition as startChatPage; on failure the method returns without calling the
        // data layer.
        if(DataBase.getInstance().getUserInfo()==null ||DataBase.getInstance().getFamilyBean()==null) {
            dataCallback.onFailure(MeiSDKErrorCode.USER_INFO_MISS,"用户信息缺失");
            return;
        }

        DataBase.getInstance().getFavoriteArticles(lastArticleId, startIndex, size, dataCallback);
    }

    /**
     *  Is handle remote notification boolean.
     *
     * @return the boolean
     */
    public boolean isHandleRemoteNotification(String userId) {
        return DataBase.getInstance().isHandleRemoteNotification(userId);
    }

    /**
     * 服务器端推送的消息都是以一定格式封装好的，需要解析成开发者熟悉的消息类型。
     *
     * @param context          the Context for a new intent
     * @param pushMessageTitle 推送消息的title
     * @param pushMessageBody  推送消息的body
     */
    public NotificationBean getHandleNotificationResult(Context context, String pushMessageTitle, String pushMessageBody) {
        return DataBase.getInstance().getHandleNotificationResult(context, pushMessageTitle, pushMessageBody);
    }

    /**
     * This method does nothing and the callback is never called.
     */
    public void getUnreadNotificationCount(MeiSDKDataCallback callback){
    }

}
