/*
 * Turns server replies into actions on the BaseChatActivity it is built with, and builds the HTTP
 * requests for articles, activity tasks, text chat and music. The activity serves as the request
 * callback, the source of resources and system services, and the UI target. Each handle*Service
 * method reads the answer and params JSON of a MsgReceiveModel, then shows text, loads an article,
 * places a call, sends an SMS or schedules an alarm. The call and SMS flows store the name, number
 * and content in fields and set mServiceType before the permission checks. Text helpers correct
 * recognized speech, and a static helper saves the chat list per user.
 */
package com.branoro.ac.meisdk.presenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.promeg.pinyinhelper.Pinyin;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.alarm.AlarmReceiver;
import com.branoro.ac.meisdk.common.BaseChatActivity;
import com.branoro.ac.meisdk.common.BuildConfig;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.common.DataManager;
import com.branoro.ac.meisdk.model.AdviceGridItem;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.model.Contact;
import com.branoro.ac.meisdk.model.MsgReceiveModel;
import com.branoro.ac.meisdk.model.Result;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.utils.DateUtils;
import com.branoro.ac.meisdk.utils.HttpUtils;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.RequestUtils;
import com.branoro.ac.meisdk.utils.SDCardUtils;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.utils.TimeUtils;
import com.branoro.api.handler.ResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds per-activity state: the target of a pending call or SMS, a pinyin lookup of known names,
 * and the advice grid entries built once in init.
 */
public class ChatManager {
    /**
     * keyWord1 and keyWord3 are the two-character markers after which replaceKownPeople starts
     * reading a name, and keyWord2 is where that name ends.
     */
    public static final String keyWord1 = "认识";
    public static final String keyWord2 = "吗";
    public static final String keyWord3 = "知道";
    /**
     * CALL and SEND_MSG are the values written to mServiceType by the contact search methods; the
     * initial 0 matches neither.
     */
    public static final int CALL = 1;
    public static final int SEND_MSG = 2;
    private static final boolean isLogcat = false;
    private BaseChatActivity mActivity;
    private SDCardUtils mSDCard;
    private String mName;
    private String mPhoneNum;
    private String mContent;
    /**
     * Whole-utterance replacement table used by replaceSpeechText, taken from DataBase in init.
     */
    private Map<String, String> mXunfeiWords;
    /**
     * Keys are the pinyin of each know_name entry joined with no separator, and values are the
     * names as written, so spoken homophones map to one name.
     */
    private Map<String, String> mKnowName = new HashMap<>();
    /**
     * A LinkedHashMap keeps the insertion order from init: device_control, weather, after_sales,
     * wiki.
     */
    private Map<String, AdviceGridItem> mAdviceGridItemMap = new LinkedHashMap<>();
    private int mServiceType = 0;
    /**
     * On success it parses the result string inside the ResultModel as a JSON object and passes it
     * to the owning activity's handleGraphic; a null parse result is ignored.
     */
    private HttpUtils.callBack mAnswerCallback = new BaseChatActivity() {
        @Override
        public void onSucceed(String result, ResultModel resultModel) {
            super.onSucceed(result, resultModel);
            JSONObject resultObj = JSONObject.parseObject(resultModel.getResultObj().getResult());
            if (resultObj == null) {
                return;
            }
            ChatManager.this.getActivity().handleGraphic(resultObj);
        }
    };
    private static final String mLogFileName = DateUtils.getCurrentDate() + "人工智能.txt";

    /**
     * The activity must already have its resources available, because init reads string arrays
     * from it straight away.
     */
    public ChatManager(BaseChatActivity activity) {
        mActivity = activity;
        init();
    }

    /**
     * Both maps are cleared before they are filled, so calling init again rebuilds them and leaves
     * no duplicates behind. When two names share the same pinyin, the later one in the array
     * overwrites the earlier.
     */
    private void init() {
        mXunfeiWords = DataBase.getInstance().getXunfeiWords();
        mKnowName.clear();
        String[] array = getActivity().getResources().getStringArray(R.array.know_name);
        for (String name : array) {
            mKnowName.put(Pinyin.toPinyin(name, ""), name);
        }
        mAdviceGridItemMap.clear();
        mAdviceGridItemMap.put("device_control", new AdviceGridItem("device_control", R.string
            .device_control,
            R.drawable.device_control, R.color.text_color_device_control, Arrays.asList(mActivity
            .getResources().getStringArray(
                R.array.control_device_advices))));
        mAdviceGridItemMap.put("weather", new AdviceGridItem("weather", R.string
            .weather, R.drawable.weather, R.color.text_color_weather, Arrays.asList(mActivity
            .getResources()
            .getStringArray(R.array.weather_advices))));
        mAdviceGridItemMap.put("after_sales", new AdviceGridItem("after_sales", R.string
            .aftersales, R.drawable.aftersales, R.color.text_color_after_sales, Arrays
            .asList(mActivity.getResources().getStringArray(R.array.after_sale_advices))));
        mAdviceGridItemMap.put("wiki", new AdviceGridItem("wiki", R.string
            .wiki, R.drawable.wiki, R.color.text_color_wiki, Arrays
            .asList(mActivity.getResources().getStringArray(R.array.wiki_advices))));
    }

    public void destroy() {

    }

    public BaseChatActivity getActivity() {
        return mActivity;
    }

    /**
     * Sends an empty parameter map, and the reply goes to the activity passed as the first
     * argument.
     */
    public void getDefaultAnswer() {
        HashMap requst = new HashMap();
        RequestUtils.request(getActivity(), "/v1/plugin2base/english/semantics/defaultAnswer", requst);
    }

    /**
     * Unlike the overload below, this version takes the caller's own callback and sends only the
     * articleId, with no userId.
     */
    public void loadGraphic(HttpUtils.callBack callBack, String articleId) {
        String requestUrl = "/v1/plugin2base/article/get";
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", articleId);
        RequestUtils.request(callBack, requestUrl, params);
    }

    /**
     * 根据文章id获取文章内容
     *
     * @param articleId
     */
    public void loadGraphic(String articleId) {
        // The request body is the JSON string of userId and articleId. The reply is first parsed
        // as a Result, and then its inner result string is parsed again into a JSONObject. The
        // activity's handleGraphic is called only when both parses return non-null.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", DataBase.getInstance().getUserId());
        params.put("articleId", articleId);
        ServerManager.getInstance().loadGraphic(JSON.toJSONString(params), new ResponseHandler() {

            @Override
            public void DataReceive(String result) {
                Result result1 = JSON.parseObject(result, Result.class);
                if (result1 == null) {
                    return;
                }
                JSONObject resultObj = JSONObject.parseObject(result1.getResult());
                if (resultObj == null) {
                    return;
                }
                getActivity().handleGraphic(resultObj);
            }
        });
    }

    /**
     * 获取文章列表
     */
    public void loadArticleList() {
        String requestUrl = "/v1/plugin2base/article/list";
        Map<String, Object> params = new HashMap<>();
        String userId = DataBase.getInstance().getUserId();
        // The cursor is stored per user under the user id plus "newest_time". It is seeded with
        // the current local time only when the key is absent, so an existing value is reused as
        // fromTime.
        if (!DataManager.contains(DataBase.getInstance().getUserId() + "newest_time")) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date nowTime = new Date(System.currentTimeMillis());
            String date = df.format(nowTime);
            DataManager.putString(DataBase.getInstance().getUserId() + "newest_time", date);
        }
        String fromTime = DataManager.getString(DataBase.getInstance().getUserId() + "newest_time");
        params.put("userId", userId);
        // Sends size -1 and direction 1 here, while pullRefreshArticleList sends size 3 and
        // direction 0 from the separate oldest_time cursor.
        params.put("size", -1);
        params.put("direction", 1);
        params.put("sort", 1);
        params.put("fromTime", fromTime);
        RequestUtils.request(getActivity(), requestUrl, params);
    }

    /**
     * 主动获取活动的数据
     */
    public void getMeiActInfo() {
        String requestUrl = "/v1/plugin2base/xiaomeiAct/checkTime";
        // The request is skipped when no user id is stored. This method and the three task methods
        // below differ only in their endpoint.
        if (StringUtils.isNotEmpty(DataBase.getInstance().getUserId())) {
            Map<String, Object> params = new HashMap<>();
            String userId = DataBase.getInstance().getUserId();
            params.put("userId", userId);
            // Here the body is the serialized JSON string, whereas the article list methods pass
            // the map itself.
            RequestUtils.request(getActivity(), requestUrl, JSON.toJSONString(params));
        }
    }

    /**
     * 登录的时候获取金币任务
     */
    public void getLoginGoldCoin() {
        String requestUrl = "/v1/plugin2base/xiaomeiAct/activate";
        if (StringUtils.isNotEmpty(DataBase.getInstance().getUserId())) {
            Map<String, Object> params = new HashMap<>();
            String userId = DataBase.getInstance().getUserId();
            params.put("userId", userId);
            RequestUtils.request(getActivity(), requestUrl, JSON.toJSONString(params));
        }
    }

    /**
     * 获取任务列表
     */
    public void getTaskList() {
        String requestUrl = "/v1/plugin2base/xiaomeiAct/getQuestList";
        if (StringUtils.isNotEmpty(DataBase.getInstance().getUserId())) {
            Map<String, Object> params = new HashMap<>();
            String userId = DataBase.getInstance().getUserId();
            params.put("userId", userId);
            RequestUtils.request(getActivity(), requestUrl, JSON.toJSONString(params));
        }
    }

    /**
     * 完成某个任务
     */
    public void completeTask() {
        String requestUrl = "/v1/plugin2base/xiaomeiAct/finishOperation";
        if (StringUtils.isNotEmpty(DataBase.getInstance().getUserId())) {
            Map<String, Object> params = new HashMap<>();
            String userId = DataBase.getInstance().getUserId();
            params.put("userId", userId);
            RequestUtils.request(getActivity(), requestUrl, JSON.toJSONString(params));
        }
    }

    /**
     * 下拉获取更多文章
     */
    public void pullRefreshArticleList() {
        String requestUrl = "/v1/plugin2base/article/list";
        Map<String, Object> params = new HashMap<>();
        String userId = DataBase.getInstance().getUserId();
        // Same scheme as loadArticleList, but keyed by the user id plus "oldest_time", so each
        // user keeps two independent cursors.
        if (!DataManager.contains(DataBase.getInstance().getUserId() + "oldest_time")) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date nowTime = new Date(System.currentTimeMillis());
            String date = df.format(nowTime);
            DataManager.putString(DataBase.getInstance().getUserId() + "oldest_time", date);
        }
        String fromTime = DataManager.getString(DataBase.getInstance().getUserId() + "oldest_time");
        params.put("userId", userId);
        params.put("size", 3);
        params.put("direction", 0);
        params.put("sort", 1);
        params.put("fromTime", fromTime);
        RequestUtils.request(getActivity(), requestUrl, params);
    }

    /**
     * Sends the raw text under "content" with no user or position data; sendABMsg is the variant
     * that adds them.
     */
    public void sendMsg(String msg) {
        String requestUrl = "/v1/plugin2base/aiPlatform/text";
        Map<String, Object> params = new HashMap<>();
        params.put("content", msg);
        RequestUtils.request(getActivity(), requestUrl, params);
    }

    /**
     * 发送文字
     *
     * @param msg
     */
    public void sendABMsg(String msg) {
        String requestUrl = "/v1/plugin2base/english/aiPlatform/text";
        Map<String, Object> params = new HashMap<>();
        // The outer body carries id, source "4" and text. Position and family id go into a nested
        // "params" object, which is converted with JSON.toJSON so it is serialized as an object
        // rather than a string.
        params.put("id", getActivity().getUserId_2());
        params.put("source", "4");
        params.put("text", msg);
        Map<String, Object> params1 = new HashMap<>();
        String position = DataBase.getInstance().getPosition();
        // A missing or empty stored position falls back to the fixed city literal.
        position = StringUtils.isNullorEmpty(position) ? "佛山" : position;
        params1.put("position", position);
        params1.put("familyId", getActivity().getFamilyId());
        params.put("params", JSON.toJSON(params1));
        RequestUtils.request(getActivity(), requestUrl, JSON.toJSONString(params));
        // The timestamp pattern uses kk, so hours run from 1 to 24. The URL and the body are
        // passed to writeLocalLog after the request has been issued.
        String date = TimeUtils.getDate(getActivity(), "yyyyMMdd-kk:mm:ss");
        writeLocalLog(date + "---->request url=" + BuildConfig.BASE_URL + requestUrl);
        writeLocalLog(date + "---->request body=" + JSON.toJSONString(params));
    }

    public void getMusicUrl(String musicId) {
        String requestUrl = "/v1/plugin2base/aiPlatform/getMusicUrl";
        Map<String, Object> params = new HashMap<>();
        params.put("id", getActivity().getUserId_2());
        // Uses source "1" where sendABMsg uses "4", and passes the musicId as given.
        params.put("source", "1");
        params.put("musicId", musicId);
        RequestUtils.request(getActivity(), requestUrl, JSON.toJSONString(params));
        String date = TimeUtils.getDate(getActivity(), "yyyyMMdd-kk:mm:ss");
        writeLocalLog(date + "---->request url=" + BuildConfig.BASE_URL + requestUrl);
        writeLocalLog(date + "---->request body=" + JSON.toJSONString(params));
    }

    public void handleChatService(MsgReceiveModel msgReceiveModel) {
        Map answerMap = null;
        // The answer field is JSON. When it is empty or does not parse, answerMap stays null and
        // nothing is shown.
        String answerStr = msgReceiveModel.getAnswer();
        if (StringUtils.isNotEmpty(answerStr)) {
            answerMap = JSON.parseObject(answerStr);
        }
        if (answerMap != null) {
            String type = (String) answerMap.get("type");
            // The default branch is placed first, but Java still tests every case label before
            // falling back to it. A null "type" is switched on as an empty string, so it reaches default.
            switch (type == null ? "" : type) {
                default:
                    String text = (String) answerMap.get("responseText");
                    getActivity().showRespMsg(text);
                    break;
                case "text":
                    text = (String) answerMap.get("responseText");
                    getActivity().showRespMsg(text);
                    break;
                case "text_article":
                    text = (String) answerMap.get("responseText");
                    getActivity().showRespMsg(text);
                    String articleId = (String) answerMap.get("articleId");
                    loadGraphic(articleId);
                    break;
                // The reply text is spoken and shown with the url appended directly, with no
                // separator. When responseText is empty, nothing is shown even if a url is
                // present.
                case "text_url":
                    text = (String) answerMap.get("responseText");
                    if (StringUtils.isNotEmpty(text)) {
                        getActivity().startSpeaking(text);
                        String url = (String) answerMap.get("url");
                        String content;
                        if (StringUtils.isNotEmpty(url)) {
                            content = text + url;
                        } else {
                            content = text;
                        }
                        getActivity().onlyShowRespMsg(content);
                    }
                    break;
                // Loads the article without showing any text first.
                case "article":
                    String articleId1 = (String) answerMap.get("articleId");
                    loadGraphic(articleId1);
                    break;
                case "url":
                    String url = (String) answerMap.get("url");
                    getActivity().onlyShowRespMsg(url);
                    break;
            }
        }
    }

    /**
     * Shows responseText, or an empty string when the key is missing, but only when the model has
     * a non-empty operation. Otherwise the method returns without any UI call.
     */
    public void handleSmartService(MsgReceiveModel msgReceiveModel) {
        if (msgReceiveModel == null) {
            return;
        }
        Map answerMap = null;
        if (StringUtils.isNotEmpty(msgReceiveModel.getAnswer())) {
            answerMap = JSON.parseObject(msgReceiveModel.getAnswer());
        }
        String text = "";
        if (answerMap != null && answerMap.containsKey("responseText")) {
            text = (String) answerMap.get("responseText");
        }
        String operation = msgReceiveModel.getOperation();
        if (StringUtils.isNullorEmpty(operation)) {
            return;
        }
        getActivity().showRespMsg(text);
    }

    /**
     * Only the "call" operation is acted on; any other operation falls through the switch and
     * shows nothing. A missing operation or params shows the fixed not-understood reply.
     */
    public void handlePhoneService(MsgReceiveModel msgReceiveModel) {
        if (msgReceiveModel == null) {
            return;
        }
        String operation = msgReceiveModel.getOperation();
        if (StringUtils.isNullorEmpty(operation)) {
            getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
            return;
        }
        if (StringUtils.isNullorEmpty(msgReceiveModel.getParams())) {
            getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
            return;
        }
        Map paramMap = JSON.parseObject(msgReceiveModel.getParams());
        switch (operation) {
            case "call":
                // An explicit number in "code" takes priority over a contact name. Each value is
                // stored in a field before call() or searchContactAndCall() reads it.
                String code = (String) paramMap.get("code");
                if (StringUtils.isNotEmpty(code)) {
                    mPhoneNum = code;
                    call();
                } else {
                    String name = (String) paramMap.get("name");
                    if (StringUtils.isNotEmpty(name)) {
                        mName = name;
                        searchContactAndCall();
                    } else {
                        getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
                    }
                }
                break;
        }
    }

    /**
     * mServiceType and mName are set before the contacts permission check. When mayRequestContacts
     * returns false, the pending kind and name therefore stay stored and can be read through
     * getServiceType. Only the first number of the matched contact is dialed.
     */
    public void searchContactAndCall() {
        mServiceType = CALL;
        if (!getActivity().mayRequestContacts()) {
            return;
        }
        Contact contact = ContactManager.searchContacts(getActivity(), mName);
        if (contact != null && contact.getPhoneNumbers() != null && !contact.getPhoneNumbers()
            .isEmpty()) {
            mPhoneNum = contact.getPhoneNumbers().get(0);
            call();
        } else {
            getActivity().showRespMsg("抱歉，小美没有在通讯录里找到" + mName + "的电话呢~");
        }
    }

    /**
     * Dials the number held in mPhoneNum, so mPhoneNum must be set first. The call is made only
     * when mayRequestPhone returns true.
     */
    public void call() {
        if (!getActivity().mayRequestPhone()) {
            return;
        }
        ContactManager.call(getActivity(), mPhoneNum);
    }

    /**
     * Mirrors handlePhoneService for the "send" operation. Empty content is rejected first, then
     * an explicit "code" is texted directly. Only when no code is given is the contact looked up
     * by name.
     */
    public void handleMessageService(MsgReceiveModel msgReceiveModel) {
        if (msgReceiveModel == null) {
            return;
        }
        String operation = msgReceiveModel.getOperation();
        if (StringUtils.isNullorEmpty(operation)) {
            getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
            return;
        }
        if (StringUtils.isNullorEmpty(msgReceiveModel.getParams())) {
            getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
            return;
        }
        Map paramMap = JSON.parseObject(msgReceiveModel.getParams());
        switch (operation) {
            case "send":
                String content = (String) paramMap.get("content");
                if (StringUtils.isNullorEmpty(content)) {
                    getActivity().showRespMsg("你要告诉小美发送的内容，才能为你发送短信呢~");
                    return;
                }
                String code = (String) paramMap.get("code");
                if (StringUtils.isNotEmpty(code)) {
                    ContactManager.sendSMS(getActivity(), code, content);
                    return;
                }
                String name = (String) paramMap.get("name");
                if (StringUtils.isNotEmpty(name)) {
                    mName = name;
                    mContent = content;
                    searchContactAndSendMsg();
                } else {
                    getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
                }
                break;
        }
    }

    /**
     * Like searchContactAndCall, but it records SEND_MSG and texts the stored mContent to the
     * first number of the matched contact.
     */
    public void searchContactAndSendMsg() {
        mServiceType = SEND_MSG;
        if (!getActivity().mayRequestContacts()) {
            return;
        }
        Contact contact = ContactManager.searchContacts(getActivity(), mName);
        if (contact != null && contact.getPhoneNumbers() != null && !contact.getPhoneNumbers()
            .isEmpty()) {
            String phoneNum = contact.getPhoneNumbers().get(0);
            ContactManager.sendSMS(getActivity(), phoneNum, mContent);
        } else {
            getActivity().showRespMsg("抱歉，小美没有在通讯录里找到" + mName + "的电话号码呢~");
        }
    }


    /**
     * Both answer and params must be non-empty. The reply text is shown before the alarm is
     * scheduled.
     */
    public void handleClockService(MsgReceiveModel msgReceiveModel) {
        if (msgReceiveModel == null) {
            return;
        }
        if (StringUtils.isNullorEmpty(msgReceiveModel.getAnswer())) {
            getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
            return;
        }
        if (StringUtils.isNullorEmpty(msgReceiveModel.getParams())) {
            getActivity().showRespMsg("我没听懂哦~能不能说详细一点呢~");
            return;
        }

        Map answerMap = JSON.parseObject(msgReceiveModel.getAnswer());
        Map paramMap = JSON.parseObject(msgReceiveModel.getParams());
        String text = "";
        if (answerMap != null && answerMap.containsKey("responseText")) {
            text = (String) answerMap.get("responseText");
        }
        getActivity().showRespMsg(text);
        // Joins the "date" and "time" params with a space. addClock parses the result with the
        // pattern yyyy-MM-dd HH:mm:ss, so both parts must match it.
        String time = paramMap.get("date") + " " + paramMap.get("time");
        String content = (String) paramMap.get("content");
        addClock(time, content);
    }

    /**
     * Each alarm takes its PendingIntent request code from a counter stored in DataBase. Distinct
     * codes keep a new broadcast from replacing an earlier pending one for the same receiver.
     */
    private void addClock(String time, String content) {
        int requestCode = DataBase.getInstance().getClockRequestCode();
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        Date date = TimeUtils.str2Date(time, "yyyy-MM-dd HH:mm:ss");
        calendar.setTimeInMillis(date.getTime());
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("key_content", content);
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), requestCode, intent, 0);
        // From KitKat on, set() may be deferred or batched by the system, so setExact is used to
        // fire at the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
        // The counter wraps instead of overflowing. A stored Integer.MAX_VALUE becomes -1, and the
        // increment then saves 0, while any other value n saves n + 1.
        requestCode = requestCode == Integer.MAX_VALUE ? -1 : requestCode;
        DataBase.getInstance().setClockRequestCode(++requestCode);
    }

    public Map<String, AdviceGridItem> getAdviceGridItemMap() {
        return mAdviceGridItemMap;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public void setServiceType(int serviceType) {
        this.mServiceType = serviceType;
    }

    /**
     * Corrects misrecognized speech before it is used. The first lookup drops the last character,
     * usually the closing punctuation: for "ABC。" the key "ABC" is looked up, and if found its
     * occurrences in the text are replaced by the mapped value.
     */
    public String replaceSpeechText(String text) {
        if (StringUtils.isNullorEmpty(text)) {
            return text;
        }
        String firstKey = text.substring(0, text.length() - 1);
        if (mXunfeiWords.containsKey(firstKey)) {
            text = text.replace(firstKey, mXunfeiWords.get(firstKey));
        }
        // The fan and appliance fixes run only when the text mentions one of these devices. The
        // check uses the text after the table lookup above. The patterns are regular expressions,
        // so each | separates alternative misrecognitions of one target word.
        if (text.contains("风速") || text.contains("空调") || text.contains("净化器") || text.contains("加湿器") ||
            text.contains("除湿机")) {
            text = text.replaceAll("高峰", "高风").replaceAll("中锋|中分|中峰", "中风").replaceAll("第一峰|地方",
                "低风")
                .replaceAll("自动封", "自动风").replaceAll("高速封", "高速风").replaceAll("中宿风|中缩风|终宿风",
                    "中速风")
                .replaceAll("吹滴", "吹低").replaceAll("调咯", "调弱").replaceAll("百分|百封", "摆风").replaceAll
                    ("一CEO|一COM|14O|\u4e00\u54bb", "ECO").replaceAll("低塑封", "低速风").replaceAll("高塑封", "高速风")
                .replaceAll("风量掉落", "风量调弱").replaceAll("快疯", "快风").replaceAll("吹墙",
                    "吹强").replaceAll("\u6446\u98ce\u4ead", "摆风停");
        }
        // These two replacements run on every text, in this order, whatever device is mentioned.
        text = text.replaceAll("光净化器", "关净化器").replaceAll("进化器|进话器", "净化器");
        // The fan-specific speed and swing fixes apply only when the text contains the fan word.
        if (text.contains("风扇")) {
            text = text.replaceAll("仍感风|人敢封|人赶赴|人港风|人赶风|人杆风", "摆风").replaceAll("\u65e0\u6321|\u821e\u8e48", "5档")
                .replaceAll("时挡|时打", "10档");
        }
        text = text.replaceAll("射程", "设成").replaceAll("调味", "调为").replaceAll("\u7099\u70ed", "制热");
        // 兼容语音识别的错误识别结果
        text = text.replaceAll("智能王yb两百|智能王外币两百|智能王歪b200|智能王yd两百|智能玩y币两百",
            "智能王YB200").replaceAll
            ("只能玩IQ一百|智能王IQ一百|智能玩IQ一百", "智能王IQ100").replaceAll("陈明", "陈铭");
        return text;
    }

    /**
     * 替换认识的人和知道的人
     *
     * @param text
     */
    public boolean replaceKownPeople(String text) {
        // Finds where the name starts. The index of keyWord1 is used when present, and otherwise
        // the index of keyWord3; if neither is found, indexOf gives -1 and reading starts at 1.
        int keyWordIndex;
        if (text.contains(keyWord1)) {
            keyWordIndex = text.indexOf(keyWord1);
        } else {
            keyWordIndex = text.indexOf(keyWord3);
        }
        // Both start keywords are two characters long, so the name begins right after them. It
        // ends at keyWord2 when present, or otherwise just before the last character. For
        // "你认识XY吗", 认识 is at 1, so begin is 3 and 吗 at 5 gives the name "XY".
        int beginIndex = keyWordIndex + 2;
        int endIndex = text.length() - 1;
        if (text.contains(keyWord2)) {
            endIndex = text.indexOf(keyWord2);
        }
        // When keyWord2 comes before the start keyword, or the span is empty, the method returns
        // false without any lookup.
        if (beginIndex < endIndex) {
            //该区域认识的人名
            String info = text.substring(beginIndex, endIndex);
            String pinyin = Pinyin.toPinyin(info, "");
            String name;
            String key;
            // The span's pinyin is compared with each key in mKnowName, so any spelling that
            // sounds the same matches. The method returns true at the first match, and the text
            // with the name substituted is only written to the log.
            for (Map.Entry<String, String> entry : mKnowName.entrySet()) {
                key = entry.getKey();
                if (pinyin.equals(key)) {
                    name = entry.getValue();
                    L.i("devuser", "kown_people_before:" + text);
                    L.i("devuser", "kown_people_after:" + text.replaceAll(info, name));
                    return true;
                }
            }
        }
        return false;
    }
    public void writeLocalLog(String msg) {
    }


    /**
     * Entries of type MSG_TIME are dropped before saving, and the rest are stored as one JSON
     * string under "record" plus the user id. With a null or empty list, or one made only of time
     * entries, nothing is written and the earlier record stays.
     */
    public static void saveChatRecord(List<ChatMsgModel> chatList) {
        List<ChatMsgModel> dataList = new ArrayList<>();
        if (chatList != null && !chatList.isEmpty()) {
            for (ChatMsgModel model : chatList) {
                if (ChatMsgModel.Type.MSG_TIME != model.getType()) {
                    dataList.add(model);
                }
            }
            if(!dataList.isEmpty()){
                String serializeStr = JSON.toJSONString(dataList);
                DataManager.putString("record" + DataBase.getInstance().getUserId(),
                        serializeStr);
            }

        }
    }


}
