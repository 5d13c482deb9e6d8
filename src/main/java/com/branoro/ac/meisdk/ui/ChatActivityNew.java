/*
 * Runs the chat screen: a message list with time dividers, a text box, suggestion bubbles and a
 * voice button, whose input goes to the voice search SDK as voice (VoiceSearch) or text
 * (AsyncTextSearch). The top result is either spoken and shown, or, for NoResultCommand and
 * ClientMatchCommand, its transcription goes to ServerManager.sendText, whose reply
 * handleTextResponse hands to ChatManager by service. Every new bubble passes through
 * refreshListView, which adds dividers using mLastMsgTime, then setListBottom, which scrolls and
 * saves mChatMsgs. The voiceSearch and asyncTextSearch fields are non-null only while a request
 * runs, so at most one of each runs at a time. onCreate needs initData before initViews, because
 * initViews binds the adapters initData creates.
 */
package com.branoro.ac.meisdk.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.landarix.android.fd.DefaultRequestInfoFactory;
import com.landarix.android.fd.HoundSearchResult;
import com.landarix.android.fd.Houndify;
import com.landarix.android.libphs.PhraseSpotterReader;
import com.landarix.android.sdk.AsyncTextSearch;
import com.landarix.android.sdk.Search;
import com.landarix.android.sdk.TextSearchListener;
import com.landarix.android.sdk.VoiceSearch;
import com.landarix.android.sdk.VoiceSearchInfo;
import com.landarix.android.sdk.VoiceSearchListener;
import com.landarix.android.sdk.VoiceSearchState;
import com.landarix.android.sdk.audio.SimpleAudioByteStreamSource;
import com.landarix.android.sdk.util.HoundRequestInfoFactory;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.PartialTranscript;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.adapter.AdviceStaggeredAdapter;
import com.branoro.ac.meisdk.adapter.AdviceTabPagerAdapter;
import com.branoro.ac.meisdk.adapter.ChatListAdapter;
import com.branoro.ac.meisdk.common.ActionBarBackFragment;
import com.branoro.ac.meisdk.common.BaseChatActivity;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.common.DataManager;
import com.branoro.ac.meisdk.common.OnTouchImpl;
import com.branoro.ac.meisdk.model.AdviceGridItem;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.model.MsgReceiveModel;
import com.branoro.ac.meisdk.model.Result;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.presenter.ChatManager;
import com.branoro.ac.meisdk.presenter.ServerManager;
import com.branoro.ac.meisdk.presenter.TextToSpeechMgr;
import com.branoro.ac.meisdk.utils.ClientCredentialsUtil;
import com.branoro.ac.meisdk.utils.DateUtils;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.utils.TimeUtils;
import com.branoro.ac.meisdk.views.AlertCenterDialog;
import com.branoro.ac.meisdk.views.ScrollingTranscriptionView;
import com.branoro.ac.meisdk.views.pulltorefresh.PullToRefreshBase;
import com.branoro.ac.meisdk.views.pulltorefresh.PullToRefreshListView;
import com.branoro.api.handler.ResponseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivityNew extends BaseChatActivity implements AdviceTabPagerAdapter.OnAdviceTabClickListener {
    /**
     * Request code for ChatSelectDeviceActivity; onActivityResult re-reads the speaking mode on
     * any return with this code, and clears the conversation only on RESULT_OK.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Milliseconds loadData waits before showing the local welcome text, if the server's default
     * answer has not filled the list by then.
     */
    public static final int DEFAULT_TIME_OUT = 3000;
    /**
     * Command kinds compared with CommandResult.getCommandKind() of the top result; the last two
     * route the transcription to the backend instead of using the SDK's own answer.
     */
    private static final String INFORMATIONCOMMAND = "InformationCommand";
    private static final String NORESULTCOMMAND = "NoResultCommand";
    private static final String CLIENTMATCHCOMMAND = "ClientMatchCommand";
    // 一天的毫秒数
    public static final long TIME_ONE_DAY = 24 * 60 * 60 * 1000;
    // 显示时间的间隔（5分钟）
    public static final long TIME_DIVIDER = 5 * 60 * 1000;
    public static final String TIME_FORMAT_CLOCK = "HH:mm";
    public static final String TIME_FORMAT_DATE = "yyyy-MM-dd HH:mm";
    /**
     * Permission request codes matched in onRequestPermissionsResult; each selects which deferred
     * action runs once the permission is granted.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    private static final int REQUEST_CALL_PHONE = 1;
    private static final int REQUEST_MICROPHONE = 2;
    /**
     * Backing list handed to ChatListAdapter in initData. It is only changed in place, each change
     * followed by notifyDataSetChanged, and it holds MSG_TIME divider entries as well as messages.
     */
    private List<ChatMsgModel> mChatMsgs = new ArrayList<>();
    private PullToRefreshListView mChatList;
    private Button mBtnSend;
    private RecyclerView mAdvicesRecyclerView;
    private ImageView mIvSwitch;
    private View mAdviceTab;
    private TextView mBtnSpeak;
    /**
     * true while the keyboard input row is shown, false while the speak button replaces it.
     */
    private boolean mIsInputText = true;
    private RelativeLayout mRecordDlg;
    private ImageView mVolumeView;
    private AnimationDrawable mAnimationTalk;
    private EditText mInputMsg;
    private ChatListAdapter mAdapter;
    private ChatManager mChatManager;
    public static final String IS_USE_FAHRENHEIT = "is_use_fahrenheit";
    public static final String RECORD = "record";
    public static final String SPEAKWAY = "speakway";
    public static final String ADVICE_TAB = "advice_tab";
    public static final String ISOPENTTS = "isopentts";
    public static final String VOICER = "voicer";
    /**
     * Values of mSpeakWay, stored per user under SPEAKWAY: PRESS is hold-to-talk handled by the
     * touch listener, CONTINUE is tap to start and tap again to stop.
     */
    public static final int PRESS = 0;
    public static final int CONTINUE = 1;
    public static final int ANIMATOR_DURATION = 200;
    private int mSpeakWay;
    /**
     * CONTINUE mode only: true means the next tap starts a search, false means it stops the
     * recording that is running.
     */
    private boolean mStartSpeak = true;
    private int mRecyclerViewHeight;//用于计算布局高度，RecyclerView的完全展示后的高度
    private Handler mHandler = new Handler();
    /**
     * Set while a PRESS-mode finger is dragged into the cancel zone; onUp then aborts the search
     * instead of stopping it, and speechEnd sends nothing.
     */
    private boolean mIsCanceled = false;
    private int mCancelSendThreshold;//滑动到取消发送区域的阙值
    private List<String> mAdviceData = new ArrayList<>();//放置建议的列表
    private AdviceStaggeredAdapter mRecyclerViewAdapter;//交错布局的Adapter
    private TextView mSpeakTipText;//按住说话的中间状态提示
    /**
     * Non-null only from startSearch until a listener callback clears it; while set, startSearch
     * refuses a second search and startSpeaking stays silent so speech output does not overlap
     * recording.
     */
    private VoiceSearch voiceSearch;
    /**
     * Same single-flight rule for text queries: set in startTextSearch and cleared by every
     * textSearchListener callback.
     */
    private AsyncTextSearch asyncTextSearch;
    private PhraseSpotterReader phraseSpotterReader;
    private Houndify houndify;
    private TextToSpeechMgr textToSpeechMgr;
    private ScrollingTranscriptionView mLiveTranscriptTextView;
    private LocationManager locationManager;
    private View mLayoutAdviceTab;
    private ViewPager mViewPager;
    private AdviceTabPagerAdapter mTabPagerAdapter;
    /**
     * Advice grid pages built in initData, each holding at most eight items, shown by mViewPager
     * through mTabPagerAdapter.
     */
    private List<List<AdviceGridItem>> mAdviceGridItems = new ArrayList<>();
    /**
     * One radio button per advice page in mDot; onPageSelected checks the button at the page's
     * index.
     */
    private List<RadioButton> mIndicator = new ArrayList<>();
    private RadioGroup mDot;
    /**
     * Timestamp that decides whether the next bubble needs a divider; 0 means none yet, so the
     * first bubble always gets one. Restoring history sets it only when a divider is added, while
     * refreshListView sets it on every new bubble.
     */
    private long mLastMsgTime = 0;

    /**
     * Receives voice search callbacks. Each terminal callback (response, error, abort) clears
     * voiceSearch before anything else, so new searches and TTS are allowed again.
     */
    private final VoiceSearchListener voiceListener = new VoiceSearchListener() {
        @Override
        public void onTranscriptionUpdate(PartialTranscript transcript) {
            printLog("onTranscriptionUpdate Transcription:\n" +
                    transcript.getPartialTranscript());

            // Streams the partial transcript into the live text view that startListening cleared.
            ChatActivityNew.this.onPartialTranscriptUpdate(transcript.getPartialTranscript());

            switch (voiceSearch.getState()) {
                case STATE_INIT:
                    printLog("init...");
                case STATE_STARTED:
                    printLog("Listening...");
                    break;
                case STATE_SEARCHING:
                    printLog("Receiving...");
                    break;
                case STATE_ERROR:
                case STATE_ABORTED:
                case STATE_FINISHED:
                    break;
                default:
                    printLog("Unknown");
            }
        }

        @Override
        public void onResponse(final HoundResponse response, final VoiceSearchInfo info) {
            // Cleared before the result is handled because startSpeaking returns early while
            // voiceSearch is set; otherwise the spoken answer below would be skipped.
            voiceSearch = null;

            // A failed request ends the dialog with empty text, which makes speechEnd show the
            // "said nothing" toast unless the user had cancelled.
            if (!response.getStatus().equals("OK")) {
                printLog("Something went wrong");
                printLog("Request failed with: " + response.getErrorMessage());
                speechEnd("");
                return;
            }
            printLog("Received Response");
            if (response.getResults().isEmpty()) {
                printLog("No Results");
                speechEnd("");
                return;
            }

            // Only a disambiguation transcription counts as what the user said; with no choice
            // data speechEnd gets an empty text and nothing is sent.
            if (!response.getDisambiguation().getChoiceData().isEmpty()) {
                // speechEnd hides the recording dialog and posts the transcription as the user's
                // sent bubble before any answer bubble is added.
                String receiveText = response.getDisambiguation().getChoiceData().get(0).getTranscription();
                speechEnd(receiveText);

                if (!TextUtils.isEmpty(receiveText) && !response.getResults().isEmpty()) {
                    final String command = response.getResults().get(0).getCommandKind();
                    // Dispatch on the top result's kind. InformationCommand and unknown kinds
                    // speak the spoken response and show the written one; NoResultCommand and
                    // ClientMatchCommand send the transcription to the backend through sendMsgEn,
                    // so the answer arrives later via handleTextResponse.
                    switch (command) {
                        case INFORMATIONCOMMAND:
                            startSpeaking(response.getResults().get(0).getSpokenResponse());
                            onlyShowRespMsg(response.getResults().get(0).getWrittenResponse());
                            break;
                        case NORESULTCOMMAND:
                        case CLIENTMATCHCOMMAND:
                            sendMsgEn(receiveText);
                            break;
                        default:
                            startSpeaking(response.getResults().get(0).getSpokenResponse());
                            onlyShowRespMsg(response.getResults().get(0).getWrittenResponse());
                            break;
                    }
                }
            } else {
                speechEnd("");
            }
            // Formats the raw content body on a worker thread and logs it back on the UI thread;
            // body that is not valid JSON is logged as is with a failure prefix.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String jsonString;
                    try {
                        String jsons = info.getContentBody();
                        jsonString = new JSONObject(jsons)
                                .toString();
                    } catch (JSONException e) {
                        jsonString = ("Failed to parse content:\n" +
                                info.getContentBody());
                    }

                    final String finalJsonString = jsonString;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            printLog(finalJsonString);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onError(Exception ex, VoiceSearchInfo info) {
            // Same cleanup as a failed response: the dialog closes and, unless cancelled, the
            // empty text produces the "said nothing" toast.
            voiceSearch = null;
            speechEnd("");
            printLog("Something went wrong");
            printLog(exceptionToString(ex));
        }

        @Override
        public void onRecordingStopped() {
            printLog("onRecordingStopped...");
            // Recording is over but the search is still waiting on the server, so the volume view
            // switches to the searching animation and the cancel tip disappears.
            Glide.with(ChatActivityNew.this).asGif().load(R.drawable.voice_searching)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(mVolumeView);
            mSpeakTipText.setVisibility(View.INVISIBLE);
            mIsCanceled = false;
        }

        @Override
        public void onAbort(VoiceSearchInfo info) {
            voiceSearch = null;
            // onDestroy aborts a search still running; the closed screen shows nothing.
            if (isDestroyed()) {
                return;
            }
            // A live abort (for example, a PRESS-mode cancel in onUp) still has to close the
            // recording dialog and reset the button.
            speechEnd("");
            printLog("Aborted");
        }
    };

    /**
     * Handles queries started by startTextSearch. The user's text was already posted by sendMsg,
     * so parseHoundResponse is called with showSendMsg false to avoid a second bubble.
     */
    private final TextSearchListener textSearchListener = new TextSearchListener() {
        @Override
        public void onResponse(HoundResponse response, final VoiceSearchInfo info) {
            asyncTextSearch = null;

            if (response.getStatus().equals("OK")) {
                parseHoundResponse(response, false);
                printLog("Received response...displaying the JSON");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String jsonString;
                        try {
                            jsonString = ("Response\n\n" +
                                    new JSONObject(info.getContentBody()).toString());

                        } catch (JSONException e) {
                            // A body that cannot be parsed is logged together with the response
                            // object instead of the JSON.
                            printLog("Bad JSON\n\n" +
                                    response);
                            jsonString = ("Bad JSON\n\n" +
                                    response);
                        }

                        final String finalJsonString = jsonString;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                printLog(finalJsonString);
                            }
                        });
                    }
                }).start();
            } else {
                printLog("Request failed with: " + response.getErrorMessage());
            }
        }

        @Override
        public void onError(Exception ex, VoiceSearchInfo info) {
            // Only clears the in-flight field and logs; the user sees no error bubble for a failed
            // text query.
            asyncTextSearch = null;
            printLog(exceptionToString(ex));
        }

        @Override
        public void onAbort(VoiceSearchInfo info) {
            asyncTextSearch = null;
            printLog("Aborted");
        }
    };

    /**
     * Renders an exception's stack trace into a String, for logging. The 1024 is only the initial
     * buffer size and grows as needed; any failure while printing yields an empty string.
     */
    private static String exceptionToString(Exception ex) {
        try {
            StringWriter sw = new StringWriter(1024);
            PrintWriter writer = new PrintWriter(sw);
            ex.printStackTrace(writer);
            writer.close();
            return sw.toString();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces the whole live transcript text each time; the SDK sends the full partial transcript
     * so far, not a delta.
     */
    protected void onPartialTranscriptUpdate(String text) {
        mLiveTranscriptTextView.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 on, the translucent status bar flag is cleared so the layout starts below an
        // opaque status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.fragment_chat_new);
        mayRequestLocation();
        initData();
        initViews();
        loadData();
        initListener();


        initVoiceSearch();
        initTextToSpeechManager();
    }

    @Override
    public void loadData() {
        if (mChatMsgs != null
                && (mChatMsgs.isEmpty()
                || (mChatMsgs.size() == 2
                && mChatMsgs.get(1).isWelcomeWords()))) {
            mChatMsgs.clear();
            getDefaultAnswer();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mChatMsgs != null && mChatMsgs.isEmpty()) {
                        showWelcomeWords(getString(R.string.voice_default_answer));
                    }
                }
            }, DEFAULT_TIME_OUT);
        }
    }

    @Override
    protected void handleAction(String action, Intent intent) {
        super.handleAction(action, intent);
        if (action.equals("ShowRedPoint")) {
            String articleId = intent.getStringExtra("articleId");
            getChatManager().loadGraphic(this, articleId);
        }
    }

    /**
     * Creates the chat adapter and ChatManager and splits the advice map into grid pages of eight
     * in map iteration order. For example, 19 entries give pages of 8, 8 and 3, with the final
     * partial page added after the loop.
     */
    private void initData() {
        mChatMsgs.clear();
        mAdapter = new ChatListAdapter(this, mChatMsgs);

        mChatManager = new ChatManager(this);
        mAdviceGridItems.clear();
        if (getChatManager().getAdviceGridItemMap() != null) {
            List<AdviceGridItem> sub = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, AdviceGridItem> entry
                    : getChatManager().getAdviceGridItemMap().entrySet()) {
                sub.add(entry.getValue());
                if (8 == ++i) {
                    // Each page is copied before sub is cleared, because sub is reused for the
                    // next page.
                    List<AdviceGridItem> temp = new ArrayList<>();
                    temp.addAll(sub);
                    sub.clear();
                    mAdviceGridItems.add(temp);
                    i = 0;
                }
            }
            if (!sub.isEmpty()) {
                List<AdviceGridItem> temp = new ArrayList<>();
                temp.addAll(sub);
                sub.clear();
                mAdviceGridItems.add(temp);
            }
        }
        mTabPagerAdapter = new AdviceTabPagerAdapter(this, this, mAdviceGridItems);
        mCancelSendThreshold = getResources().getDimensionPixelOffset(R.dimen.height_100dp);
        mAdviceData.clear();
        // The horizontal suggestion row starts with the "device_control" entry's list; without
        // that key the row starts empty.
        AdviceGridItem item = getChatManager().getAdviceGridItemMap().get("device_control");
        if (item != null) {
            mAdviceData.addAll(item.getAdviceList());
        }
        mRecyclerViewAdapter = new AdviceStaggeredAdapter(this, mAdviceData);
        mRecyclerViewAdapter.setAdviceType("device_control");
        mRecyclerViewAdapter.setOnAdviceItemClickListener(new AdviceStaggeredAdapter.OnAdviceItemClickListener() {
            @Override
            public void onAdviceItemClick(String adviceType, String msg) {
                // "phone_msg" suggestions only fill the input box for the user to edit; every
                // other type is sent at once through clickBubble.
                if ("phone_msg".equals(adviceType)) {
                    updateInputMsg(msg);
                } else {
                    clickBubble(msg);
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                mAnimationTalk = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_talk);
            }
        }).start();
    }

    @Override
    public void onAdviceTabClicked(AdviceGridItem item) {
        if (item != null) {
            //Tab改变
            mAdviceData.clear();
            mAdviceData.addAll(item.getAdviceList());
            mRecyclerViewAdapter.setAdviceType(item.getAdviceType());
            mRecyclerViewAdapter.notifyDataSetChanged();
            mAdvicesRecyclerView.scrollToPosition(0);
            //更新记录
            DataManager.putString(ADVICE_TAB + getUserId_2(), item.getAdviceType());
            ObjectAnimator animator;
            if (mAdvicesRecyclerView.getAlpha() == 0) {
                animator = ObjectAnimator.ofFloat(mAdvicesRecyclerView, "alpha", 0f, 1f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(ANIMATOR_DURATION);
            } else {
                animator = ObjectAnimator.ofFloat(mAdvicesRecyclerView, "alpha", 1f, 0f, 1f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(400);
            }
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdvicesRecyclerView.getLayoutParams();
            if (lp.bottomMargin < 0) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(lp.bottomMargin, 0);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setDuration(ANIMATOR_DURATION);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The margin is written back on every animation frame because layout
                        // params changes take effect only through setLayoutParams.
                        lp.bottomMargin = (int) animation.getAnimatedValue();
                        mAdvicesRecyclerView.setLayoutParams(lp);
                    }
                });
                valueAnimator.start();
            }

            animator.start();
        }
    }

    public void initViews() {
        // Binds the list, then restores the saved conversation from DataManager (key RECORD plus
        // the user id), inserting divider entries while it goes. Parse errors are swallowed,
        // leaving whatever was added before the failure.
        initActionBar();

        mChatList = (PullToRefreshListView) findViewById(R.id.lv_chat);
        mChatList.setAdapter(mAdapter);
        try {
            String str = DataManager.getString(RECORD + DataBase.getInstance().getUserId());
            printLog("initData str = " + str);
            if (StringUtils.isNotEmpty(str)) {
                List<ChatMsgModel> records = com.alibaba.fastjson.JSONArray.parseArray(str, ChatMsgModel.class);
                long zeroTimestamp = DateUtils.getZeroTimestamp();
                if (records != null && !records.isEmpty()) {
                    for (ChatMsgModel cm : records) {
                        // 超过5分钟
                        long msgTime = cm.getMsgTime();
                        // Here the gap is measured from the last divider, not from the last
                        // message. Records at 10:00, 10:03 and 10:06 give dividers before 10:00
                        // and 10:06: 10:03 is 3 minutes after 10:00, but 10:06 is 6.
                        if (msgTime - mLastMsgTime > TIME_DIVIDER) {
                            mLastMsgTime = msgTime;
                            // Dividers before today's midnight show date and time; today's show
                            // the clock only.
                            if (msgTime < zeroTimestamp) {
                                // 今天之前显示，日期加时间
                                mChatMsgs.add(new ChatMsgModel(ChatMsgModel.Type.MSG_TIME,
                                        msgTime, DateUtils.timestampToDate(msgTime, TIME_FORMAT_DATE)));
                            } else {
                                // 今天显示，时间
                                mChatMsgs.add(new ChatMsgModel(ChatMsgModel.Type.MSG_TIME,
                                        msgTime, DateUtils.timestampToDate(msgTime, TIME_FORMAT_CLOCK)));
                            }
                        }
                        mChatMsgs.add(cm);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }

        // Scrolls to the newest row and, through saveChatRecord, saves the list again with the
        // restored dividers included.
        setListBottom();

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mInputMsg = (EditText) findViewById(R.id.text_send);

        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mBtnSpeak = (TextView) findViewById(R.id.btn_speak);
        mRecordDlg = (RelativeLayout) findViewById(R.id.voice_record_dlg);
        mVolumeView = (ImageView) findViewById(R.id.voice_progress_volume);
        mAdviceTab = findViewById(R.id.advice_tab);
        mAdvicesRecyclerView = findViewById(R.id.advice_list);
        // A single horizontal row; the adapter does not change size with its content, so
        // setHasFixedSize applies.
        mAdvicesRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));//设置为1排，水平方向排序
        mAdvicesRecyclerView.setAdapter(mRecyclerViewAdapter);//设置adapter
        mAdvicesRecyclerView.setHasFixedSize(true);//内容不会改变的情况下可以提高性能
        mSpeakTipText = (TextView) findViewById(R.id.speak_tip_text);
        mLayoutAdviceTab = findViewById(R.id.layout_advice_tab);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mTabPagerAdapter);
        mDot = (RadioGroup) findViewById(R.id.dot);

        mLiveTranscriptTextView = (ScrollingTranscriptionView) findViewById(R.id.tv_live_transcription);

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideImm();
                dismissAdviceTab();
                // The click position is shifted down by one to index mChatMsgs; any index outside
                // the list after the shift (e.g. 0 becoming -1) is ignored.
                position -= 1;
                if (position >= mChatMsgs.size() || position < 0)
                    return;
                String content = null;
                ChatMsgModel.Type type = mChatMsgs.get(position).getType();
                // The text passed on as "content" differs by type: small-image articles use their
                // title, big-image articles their content.
                if (ChatMsgModel.Type.SMALL_IMG.equals(type)) { // 小图图文消息内容
                    content = mChatMsgs.get(position).getTitle();
                } else if (ChatMsgModel.Type.BIG_IMG.equals(type)) { // 大图图文消息内容
                    content = mChatMsgs.get(position).getContent();
                }

                String articleId = mChatMsgs.get(position).getArticleId();
                String url = mChatMsgs.get(position).getUrl();
                String title = mChatMsgs.get(position).getTitle();
                String image = mChatMsgs.get(position).getImage();

                if (mChatMsgs.get(position).getType().equals(ChatMsgModel.Type.BIG_IMG)
                        || mChatMsgs.get(position).getType().equals(ChatMsgModel.Type.SMALL_IMG)) {
                    toNextPage();

                    if (url != null && url.startsWith("mdfunc://")) {
                        DataBase.getInstance().getListener().onSpecialUrlClicked(ChatActivityNew.this, url);
                    } else {
                        Intent intent = new Intent(ChatActivityNew.this, ChatGraphicActivity.class);
                        intent.putExtra("KEY_ARG", "KEY_ARG");
                        intent.putExtra("articleId", articleId);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        intent.putExtra("image", image);

                        intent.putExtra("content", content);
                        startActivity(intent);
                    }
                }
            }
        };
        mChatList.setOnItemClickListener(onItemClickListener);
        mChatList.setPullToRefreshOverScrollEnabled(false);
        mChatList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-to-refresh loads no older history: after 100 ms it just completes the refresh and
        // tells the user there is nothing more.
        mChatList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mChatList != null) {
                            mChatList.onRefreshComplete();
                        }
                        showToast(R.string.voice_no_more_message);
                    }
                }, 100);
            }
        });

        // measure(0, 0) passes UNSPECIFIED for both sides, giving the row's natural height before
        // layout. The negative bottom margin of that height together with alpha 0 keeps the row
        // hidden below its anchor; startAnim and onAdviceTabClicked animate the margin between
        // -height and 0.
        mAdvicesRecyclerView.measure(0, 0);//为了计算布局的高度
        mRecyclerViewHeight = mAdvicesRecyclerView.getMeasuredHeight();//纯粹计算布局的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdvicesRecyclerView.getLayoutParams();
        lp.bottomMargin = -mRecyclerViewHeight;//根据RecyclerView的高度动态设置bottommarin作为动画的移动高度参数
        mAdvicesRecyclerView.setLayoutParams(lp);
        mAdvicesRecyclerView.setAlpha(0);

        // One indicator dot per advice page; dots are shown only when there are at least two
        // pages, and the first one starts checked.
        mIndicator.clear();
        if (mAdviceGridItems != null && !mAdviceGridItems.isEmpty()) {
            for (int j = 0; j < mAdviceGridItems.size(); j++) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, mDot, false);
                mDot.addView(radioButton);
                mIndicator.add(radioButton);
            }
        }
        if (mIndicator != null && mIndicator.size() > 1) {
            mDot.check(mIndicator.get(0).getId());
            mDot.setVisibility(View.VISIBLE);
        } else {
            mDot.setVisibility(View.GONE);
        }
    }

    /**
     * 消逝动画
     */
    private void dismissAdviceTab() {
        // Closes the advice grid and, if the suggestion row can be seen at all (alpha above 0),
        // slides and fades it away with startAnim.
        if (mLayoutAdviceTab.getVisibility() == View.VISIBLE) {
            mLayoutAdviceTab.setVisibility(View.GONE);
        }
        if (mAdvicesRecyclerView.getAlpha() > 0) {
            startAnim();
        }
    }

    private void initActionBar() {
        // Fixes the bar height at 44dp, then sets up the back fragment: the right icon opens
        // device/settings selection for a result, the left button hides the keyboard and closes
        // the screen.
        FrameLayout bar_parent = (FrameLayout) findViewById(R.id.bar_parent);
        ViewGroup.LayoutParams lp = bar_parent.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.height_44dp);
        bar_parent.setLayoutParams(lp);
        ActionBarBackFragment barFragment = (ActionBarBackFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bar_fragment);
        TextView tvTitle = barFragment.getTvTitle();
        tvTitle.setText(R.string.voice_chat_bar_title);
        Button tvBack = barFragment.getBackButton();
        tvBack.setText(R.string.action_bar_back);
        barFragment.getIvBarRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                dismissAdviceTab();
                Intent intent = new Intent(getContext(),
                        ChatSelectDeviceActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });
        barFragment.getIvBarLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                finish();

            }
        });
        barFragment.getIvBarRight().setImageResource(R.drawable.setting);
        barFragment.getTvBarRight().setVisibility(View.GONE);
        barFragment.getIvBarRight().setVisibility(View.VISIBLE);
    }

    private void startHumanService() {
        // Custom service is delegated to the listener registered on DataBase; with no listener a
        // toast says it is not supported.
        toNextPage();
        if (DataBase.getInstance().getListener() != null) {
            DataBase.getInstance().getListener().onCustomServiceClicked(this);
        } else {
            showToast("暂时不支持人工客服");
        }
    }

    @Override
    public Object asyncExecute(String url, ResultModel model) {
        // The match is a substring test on the URL; for the matching endpoint the raw returnData
        // string is the result, in place of the base class's handling.
        if (url.contains("/v1/plugin2base/aiPlatform/text")) {
            return model.getReturnData();// 原样替换
        }
        return super.asyncExecute(url, model);
    }

    @Override
    public void onError(String url, Exception e) {
        // Both the URL and the exception are appended to ChatManager's local log with a timestamp.
        // Only the English text endpoint shows a network failure bubble, which showRespMsg also
        // speaks.
        super.onError(url, e);
        getChatManager().writeLocalLog(TimeUtils.getDate(getBaseContext(), "yyyyMMdd-kk:mm:ss") + "---->url=" + url);
        getChatManager().writeLocalLog(TimeUtils.getDate(getBaseContext(), "yyyyMMdd-kk:mm:ss") + "---->exception=" + e.toString());
        if (url.contains("/v1/plugin2base/english/aiPlatform/text")) {
            if (mChatMsgs != null && mAdapter != null) {
                showRespMsg(getString(R.string.internet_fail));
            }
        }
    }

    /**
     * listview滚动至最底端
     */
    private void setListBottom() {
        // Every bubble appended through refreshListView is followed by this call, so the
        // conversation is saved after each new message as well as scrolled into view.
        if (mChatList != null) {
            mChatList.getRefreshableView().setSelection(mChatList.getRefreshableView().getCount() - 1);
        }
        saveChatRecord();
    }

    /**
     * listview滚动至最顶端
     */
    private void setListTop() {
        if (mChatList != null) {
            mChatList.getRefreshableView().setSelection(0);
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ((ListView) mChatList.getRefreshableView()).setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }, 200);
        saveChatRecord();
    }

    /**
     * 气泡点击发送内容
     *
     * @param adviceText 内容文本
     */
    public void clickBubble(String adviceText) {
        // A suggestion tap behaves like sending typed text: the bubble is posted, the text query
        // started, and the suggestion row slid away.
        sendMsg(adviceText);
        startTextSearch(adviceText);
        startAnim();
    }


    /**
     * 发送内容
     */
    private void sendMsg(String msg) {
        // Posts the user's own bubble; the answer comes separately, from a search or backend
        // callback.
        refreshListView(new ChatMsgModel(msg, ChatMsgModel.Type.SEND_TEXT));
        setListBottom();
    }

    /**
     * 建议消失动画
     */
    private void startAnim() {
        // Hides the suggestion row by fading alpha 1→0 and moving the bottom margin
        // 0→-mRecyclerViewHeight together over 200 ms. With a 120 px row the margin goes from 0 to
        // -120, which dismissAdviceTab later reads as alpha 0 and the tab click reads as a
        // negative margin.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAdvicesRecyclerView, "alpha", 1f, 0f);
        alphaAnimator.setDuration(ANIMATOR_DURATION);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdvicesRecyclerView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -mRecyclerViewHeight);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(ANIMATOR_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.bottomMargin = (int) animation.getAnimatedValue();
                mAdvicesRecyclerView.setLayoutParams(lp);
            }
        });
        alphaAnimator.start();
        valueAnimator.start();
    }

    /**
     * 输入框更新
     *
     * @param msg 输入的内容
     */
    public void updateInputMsg(String msg) {
        // setText fires the TextWatcher, so a non-empty message also hides the advice tab and
        // shows the send button.
        mInputMsg.setText(msg);
        startAnim();
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Logs as onError does; a failure from the English text endpoint shows the
        // service-updating text as a spoken bubble.
        super.onFailure(url, resultModel);
        getChatManager().writeLocalLog(TimeUtils.getDate(getBaseContext(), "yyyyMMdd-kk:mm:ss") + "---->url=" + url);
        getChatManager().writeLocalLog(TimeUtils.getDate(getBaseContext(), "yyyyMMdd-kk:mm:ss") + "---->returnData=" + resultModel.getReturnData());
        if (url.contains("/v1/plugin2base/english/aiPlatform/text")) {
            if (mChatMsgs != null && mAdapter != null) {
                showRespMsg(getString(R.string.back_service_updating));
            }
        }
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
        // English text replies go to handleTextResponse. Default-answer replies are shown as the
        // welcome only while the list is still empty, falling back to the local string when
        // returnData is null or empty.
        super.onSucceed(url, resultModel);
        getChatManager().writeLocalLog(TimeUtils.getDate(getBaseContext(), "yyyyMMdd-kk:mm:ss") + "---->url=" + url);
        getChatManager().writeLocalLog(TimeUtils.getDate(getBaseContext(), "yyyyMMdd-kk:mm:ss") + "---->returnData=" + resultModel.getReturnData());
        if (url.contains("/v1/plugin2base/english/aiPlatform/text")) {
            handleTextResponse(resultModel.getReturnData());
        } else if (url.contains("/v1/plugin2base/english/semantics/defaultAnswer")) {
            if (mChatMsgs != null && mChatMsgs.isEmpty()) {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(resultModel.getResultObj().getResult());
                String welcomeStr = (String) json.get("returnData");
                if (StringUtils.isNullorEmpty(welcomeStr)) {
                    welcomeStr = getString(R.string.voice_default_answer);
                }
                showWelcomeWords(welcomeStr);
            }
        }
    }

    /**
     * Parses the backend reply into MsgReceiveModel. Code "30003" carries a JSON string in answer
     * whose responseText is shown, with the device-control failure text as fallback; code "0" is
     * dispatched by service to ChatManager, with "music" ignored. Any other code shows the
     * service-updating text with the code appended, e.g. code "500" gives the text followed by
     * "(500)".
     */
    private void handleTextResponse(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        MsgReceiveModel receive = com.alibaba.fastjson.JSONObject.parseObject(msg, MsgReceiveModel.class);

        if (receive != null && "30003".equals(receive.getCode())) {
            String content = receive.getAnswer();
            Map<String, Object> contentObj = null;
            if (StringUtils.isNotEmpty(content)) {
                contentObj = com.alibaba.fastjson.JSONObject.parseObject(content);
            }
            String responseText = null;
            if (contentObj != null) {
                responseText = (String) contentObj.get("responseText");
            }
            if (StringUtils.isNullorEmpty(responseText)) {
                responseText = getString(R.string.device_control_fail);
            }
            showRespMsg(responseText);
        } else if (receive != null && "0".equals(receive.getCode())) {
            String service = receive.getService();
            if ("music".equals(service)) {
                // 音乐服务不做处理
            } else if ("smarthome".equals(service)) {
                getChatManager().handleSmartService(receive);
            } else if ("alarmClock".equals(service)) {
                getChatManager().handleClockService(receive);
            } else if ("telephone".equals(service)) {
                getChatManager().handlePhoneService(receive);
            } else if ("message".equals(service)) {
                getChatManager().handleMessageService(receive);
            } else { // 普通聊天
                getChatManager().handleChatService(receive);
            }
        } else {
            String msgFail = getString(R.string.back_service_updating);
            if (receive != null && StringUtils.isNotEmpty(receive.getCode())) {
                msgFail += "(" + receive.getCode() + ")";
            }
            showRespMsg(msgFail);
        }
    }

    /**
     * Same welcome handling as the default-answer branch of onSucceed, used for the ServerManager
     * callback; msg is JSON whose returnData holds the welcome.
     */
    private void handleDefaultResponse(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        if (mChatMsgs != null && mChatMsgs.isEmpty()) {
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(msg);
            String welcomeStr = (String) json.get("returnData");
            if (StringUtils.isNullorEmpty(welcomeStr)) {
                welcomeStr = getString(R.string.voice_default_answer);
            }
            showWelcomeWords(welcomeStr);
        }

    }

    /**
     * The welcome flag lets loadData later recognise a list made only of a divider and the
     * welcome, and replace it.
     */
    private void showWelcomeWords(String msg) {
        ChatMsgModel chatMsgModel = new ChatMsgModel(msg, ChatMsgModel.Type.RECEIVE);
        chatMsgModel.setWelcomeWords(true);
        refreshListView(chatMsgModel);
        setListBottom();
    }

    private void refreshListView(ChatMsgModel model) {
        // Stamps the message with the current time, then handles dividers. If the last bubble
        // predates today's midnight and now is after it, dividers from the previous day still
        // showing "HH:mm" are rewritten with a date: a divider at 23:50 then reads as date plus
        // 23:50. Since mLastMsgTime is updated on every bubble here, bubbles at 10:00, 10:03 and
        // 10:06 get only one divider.
        long current = DateUtils.getTimestamp();
        L.i("chattrace", "current=" + DateUtils.timestampToDate(current, TIME_FORMAT_DATE));
        L.i("chattrace", "mLastMsgTime=" + DateUtils.timestampToDate(mLastMsgTime, TIME_FORMAT_DATE));
        model.setMsgTime(current);
        long zeroTimestamp = DateUtils.getZeroTimestamp();
        if (mLastMsgTime < zeroTimestamp) {
            if (current >= zeroTimestamp) { // 跨天
                for (ChatMsgModel cm : mChatMsgs) {
                    if (ChatMsgModel.Type.MSG_TIME == cm.getType()) {
                        if ((zeroTimestamp - cm.getMsgTime()) <= TIME_ONE_DAY) {
                            cm.setShowTime(DateUtils.timestampToDate(cm.getMsgTime(), TIME_FORMAT_DATE));
                        }
                    }
                }
            }
        }

        // 超过5分钟
        if (current - mLastMsgTime > TIME_DIVIDER) {
            mChatMsgs.add(new ChatMsgModel(ChatMsgModel.Type.MSG_TIME,
                    current, DateUtils.timestampToDate(current, TIME_FORMAT_CLOCK)));

        }
        mLastMsgTime = current;

        mChatMsgs.add(model);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRespMsg(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            startSpeaking(msg);
            refreshListView(new ChatMsgModel(msg, ChatMsgModel.Type.RECEIVE));
            setListBottom();
        }
    }

    @Override
    public void onlyShowRespMsg(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            refreshListView(new ChatMsgModel(msg, ChatMsgModel.Type.RECEIVE));
            setListBottom();
        }
    }

    private void initListener() {
        // Empty text only raises a toast. Otherwise the text is posted and queried, and clearing
        // the box lets the TextWatcher restore the advice tab.
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = mInputMsg.getText().toString();
                if (str.isEmpty()) {
                    showToast("发送消息不能为空");
                } else {
                    sendMsg(str);
                    startTextSearch(str);
                    mInputMsg.setText("");
                }
            }
        });
        // Toggles between voice and keyboard input. Going back to keyboard, the advice tab or the
        // send button is shown by the same empty-text rule the TextWatcher uses.
        mIvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                dismissAdviceTab();
                if (mIsInputText) {
                    mIsInputText = false;
                    mIvSwitch.setImageResource(R.drawable.air_voice_keyboard);
                    mBtnSpeak.setVisibility(View.VISIBLE);
                    mInputMsg.setVisibility(View.GONE);
                    mAdviceTab.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                } else {
                    mIsInputText = true;
                    mIvSwitch.setImageResource(R.drawable.air_voice_keyboard_mic);
                    mBtnSpeak.setVisibility(View.GONE);
                    mInputMsg.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(mInputMsg.getText())) {
                        mAdviceTab.setVisibility(View.VISIBLE);
                        mBtnSend.setVisibility(View.GONE);
                    } else {
                        mAdviceTab.setVisibility(View.GONE);
                        mBtnSend.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        setSpeakListener();
        // Focusing the input raises the keyboard and hides suggestions; losing focus hides the
        // keyboard.
        mInputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showImm(v);
                    dismissAdviceTab();
                } else {
                    hideImm();
                }
            }
        });

        mInputMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The advice tab and send button are never visible together: an empty box shows
                // the tab, any text shows send.
                if (TextUtils.isEmpty(s)) {
                    mAdviceTab.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                } else {
                    mAdviceTab.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mInputMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAdviceTab();
            }
        });

        findViewById(R.id.root_view_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImm();
                dismissAdviceTab();
            }
        });

        mChatList.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is acted on, and false is returned so the list still scrolls
                // and gets item clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideImm();
                    dismissAdviceTab();
                }
                return false;
            }
        });

        mAdviceTab.setOnClickListener(new View.OnClickListener() {
            // Toggles the advice grid. When the grid ends up open while in voice mode, the
            // keyboard row is brought back so the grid sits with the text input.
            @Override
            public void onClick(View v) {
                hideImm();
                if (mLayoutAdviceTab.getVisibility() == View.VISIBLE) {
                    dismissAdviceTab();
                } else {
                    mLayoutAdviceTab.setVisibility(View.VISIBLE);
                }

                if (mLayoutAdviceTab.getVisibility() == View.VISIBLE) {
                    if (!mIsInputText) {
                        mIsInputText = true;
                        mIvSwitch.setImageResource(R.drawable.air_voice_keyboard_mic);
                        mBtnSpeak.setVisibility(View.GONE);
                        mInputMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void showImm(View v) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which hideImm does.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideImm() {
        // Needs a focused view for its window token; with no focus nothing happens, and any
        // exception is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    private void setSpeakListener() {
        // Reads the per-user speaking mode, writing CONTINUE as the default on first use. Each
        // mode clears the other mode's listener, so calling this again after settings change swaps
        // the button's behaviour.
        if (DataManager.contains(SPEAKWAY + getUserId_2())) {
            mSpeakWay = DataManager.getInt(SPEAKWAY + getUserId_2());
        } else {
            mSpeakWay = CONTINUE;
            DataManager.putInt(SPEAKWAY + getUserId_2(), mSpeakWay);
        }
        if (mSpeakWay == CONTINUE) {
            mBtnSpeak.setText(R.string.click_speak);
            mBtnSpeak.setOnTouchListener(null);
            mBtnSpeak.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mStartSpeak) {
                        // Without the microphone permission the tap does nothing now; on a grant,
                        // onRequestPermissionsResult starts the continuous search itself.
                        if (!mayRequestMicrophone()) {
                            return;
                        }
                        startContinueSpeak();
                    } else {
                        mStartSpeak = true;
                        mBtnSpeak.setText(R.string.click_speak);
                        stopListening();
                    }
                }
            });
        } else {
            mBtnSpeak.setText(R.string.voice_chat_press_speak);
            mBtnSpeak.setOnClickListener(null);
            mBtnSpeak.setOnTouchListener(new OnTouchImpl(this) {
                @Override
                public boolean onDown(MotionEvent e) {
                    // isListening stops a second down event from starting another search while one
                    // is being held.
                    if (!isListening) {
                        if (!mayRequestMicrophone()) {
                            return super.onDown(e);
                        }
                        startPressSpeak();
                    }
                    return super.onDown(e);
                }

                @Override
                public boolean onUp(MotionEvent e) {
                    if (!isListening) {
                        return super.onUp(e);
                    }
                    mBtnSpeak.setText(R.string.voice_chat_press_speak);
                    // In the cancel zone the search is aborted so no text is sent; otherwise
                    // stopRecording ends the audio and the result still arrives through
                    // voiceListener.
                    if (mIsCanceled && voiceSearch != null) {
                        voiceSearch.abort();
                    } else {
                        stopListening();
                    }
                    isListening = false;
                    return super.onUp(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    L.i("onScroll",
                            "e2.getY() = " + e2.getY());
                    L.i("onScroll",
                            "e1.getY() = " + e1.getY());
                    if (!isListening) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                    // Cancel feedback applies only while recording (STATE_STARTED). getY is
                    // relative to the button, and its absolute value is compared with 100dp in
                    // pixels: at a threshold of 300 px, a finger at y = -320 cancels and one at y
                    // = -200 does not. Dragging that far below the button also cancels.
                    if (voiceSearch != null && VoiceSearchState.STATE_STARTED == voiceSearch.getState()) {
                        if (Math.abs(e2.getY()) > mCancelSendThreshold) {
                            mIsCanceled = true;
                            mSpeakTipText.setText(R.string.action_up_cancel_send);
                            mSpeakTipText.setBackgroundResource(R.drawable.bg_text_speak_tip);
                            mSpeakTipText.setTextColor(getResources().getColor(R.color.common_white));
                            mBtnSpeak.setText(R.string.action_up_cancel_send);
                            Glide.with(ChatActivityNew.this).load(R.drawable.voice_release_to_cancel_icon)
                                    .into(mVolumeView);
                        } else {
                            mIsCanceled = false;
                            mSpeakTipText.setText(R.string.figure_up_slide_to_cancel_send);
                            mSpeakTipText.setBackgroundResource(R.color.transparent);
                            mSpeakTipText.setTextColor(getResources().getColor(R.color.text_color_speak_tip));
                            mBtnSpeak.setText(R.string.chat_up_stop);
                            startAnimation(mVolumeView, mAnimationTalk);
                        }
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            });
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Syncs the indicator dot with the selected advice page when such a dot exists.
                if (position < mIndicator.size()) {
                    mDot.check(mIndicator.get(position).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 根据音量大小更新图标
     */
    private void updateVolumeIcon() {
        int volume = voiceSearch != null ? voiceSearch.getCurrentVolume() : 0;
        printLog("当前正在说话，音量大小：" + volume);
        if (volume <= 0) {
            Glide.with(this).load(R.drawable.volume_1).into(mVolumeView);
        } else if (volume > 0 && volume <= 30) {
            Glide.with(this).load(R.drawable.volume_2).into(mVolumeView);
        } else if (volume > 30 && volume <= 60) {
            Glide.with(this).load(R.drawable.volume_3).into(mVolumeView);
        } else {
            Glide.with(this).load(R.drawable.volume_4).into(mVolumeView);
        }
    }

    /**
     * PRESS-mode flag: set by startPressSpeak and cleared in onUp, read by all three touch
     * callbacks.
     */
    boolean isListening = false;

    private static final int POLL_VOLUME_INTERVAL = 5;

    private void startPressSpeak() {
        // Marks the hold as active before the search starts so onUp and onScroll act on it.
        isListening = true;
        mBtnSpeak.setText(getResources().getString(R.string.chat_up_stop));
        printLog("startPressSpeak...");
        startSearch(false);
    }

    private void startContinueSpeak() {
        // Sets the button to its stop state so the next tap ends recording through stopListening.
        mStartSpeak = false;
        mBtnSpeak.setText(R.string.stop_speak);
        startSearch(true);
    }

    private void stopListening() {
        // Stops the microphone but leaves the search to finish, so voiceListener still gets the
        // response; in CONTINUE mode the button goes back to its start state.
        printLog("stopListening");
        if (voiceSearch != null) {
            voiceSearch.stopRecording();
        }
        if (mSpeakWay == CONTINUE) {
            mBtnSpeak.setClickable(true);
            mBtnSpeak.setText(R.string.click_speak);
            mStartSpeak = true;
        }
    }

    @Override
    public void startSpeaking(String message) {
        if (textToSpeechMgr == null)
            return;
        if (voiceSearch != null)
            return;
        // 未设置时默认开启语音播报
        boolean isopentts = true;
        if (DataManager.contains(ISOPENTTS + getUserId_2())) {
            isopentts = DataManager.getBoolean(ISOPENTTS + getUserId_2());
        }
        if (!isopentts)
            return;

        textToSpeechMgr.speak(message);
    }


    private void initVoiceSearch() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private void startSearch(boolean wakeUp) {
        // TTS is stopped first so its audio is not recorded. If a search is already running the
        // call is ignored; otherwise a new VoiceSearch is built and started, with the recording
        // dialog shown before start().
        stopSpeaking();

        if (voiceSearch != null)
            return;
        voiceSearch = new VoiceSearch.Builder()
                .setRequestInfo(getHoundRequestInfo(false))
                .setClientId(ClientCredentialsUtil.getClientId(this))
                .setClientKey(ClientCredentialsUtil.getClientKey(this))
                .setListener(voiceListener)
                .setAudioSource(new SimpleAudioByteStreamSource())
                .setEndFrameDelay(0)
                .build();

        printLog("startSearch...");
        startListening();
        voiceSearch.start();
    }

    private void startTextSearch(String query) {
        // While a text query is in flight, a new one is dropped, though the caller has already
        // posted the user's bubble.
        if (asyncTextSearch != null) {
            return;
        }

        asyncTextSearch = new AsyncTextSearch.Builder()
                .setRequestInfo(getHoundRequestInfo(false))
                .setClientId(ClientCredentialsUtil.getClientId(this))
                .setClientKey(ClientCredentialsUtil.getClientKey(this))
                .setListener(textSearchListener)
                .setQuery(query)
                .build();

        printLog("Waiting for response...");
        asyncTextSearch.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the foreground aborts a pending text query; textSearchListener.onAbort then
        // clears the field.
        if (asyncTextSearch != null) {
            asyncTextSearch.abort();
        }
    }

    @Override
    protected void onPause() {
        // Stores the "showRedPoint" flag, marks the screen not resumed so phrase spotting will not
        // start, and stops any speech.
        super.onPause();
        DataManager.putBoolean("showRedPoint", true);
        isResumed = false;
        stopSpeaking();
    }

    private void stopSpeaking() {
        if (textToSpeechMgr != null) {
            textToSpeechMgr.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isResumed must be set before attemptPhraseSpotting, which returns early while it is
        // false.
        isResumed = true;
        attemptPhraseSpotting();
    }

    @Override
    protected void resumeAction() {
        super.resumeAction();
    }

    @Override
    protected void pauseAction() {
        super.pauseAction();
    }

    @Override
    protected void onDestroy() {
        // The voice search abort is answered by onAbort, which checks isDestroyed and updates no
        // views. TTS is shut down and nulled so later startSpeaking calls do nothing, and pending
        // handler posts such as the welcome fallback are removed.
        super.onDestroy();
        L.i("chattrace", "onDestroy");
        if (voiceSearch != null) {
            voiceSearch.abort();
        }
        getChatManager().destroy();

        if (textToSpeechMgr != null) {
            textToSpeechMgr.shutdown();
            textToSpeechMgr = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }


    private void saveChatRecord() {
        // The whole list, dividers included, is passed to ChatManager's static save.
        ChatManager.saveChatRecord(mChatMsgs);
    }

    public ChatManager getChatManager() {
        return mChatManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The speaking mode is re-read on any return from settings, since it may have changed
        // there.
        if (requestCode == REQUEST_CODE) {
            setSpeakListener();
        }
        // RESULT_OK clears the visible conversation; mLastMsgTime is reset to 0 so the next bubble
        // starts with a divider.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mLastMsgTime = 0;
            try {
                mChatMsgs.clear();
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
        // Houndify语音搜索界面返回
        if (requestCode == 41287) {
            // The search screen's result is unpacked by fromActivityResult; a result goes to
            // onResponse, an error type to onError, otherwise the search counts as aborted. Phrase
            // spotting is then attempted again.
            HoundSearchResult searchResult = Houndify.get(this).fromActivityResult(resultCode, data);

            if (searchResult.hasResult()) {
                onResponse(searchResult.getResponse());
            } else if (searchResult.getErrorType() != null) {
                onError(searchResult.getException(), searchResult.getErrorType());
            } else {
                printLog("Aborted search");
            }
            attemptPhraseSpotting();
        }
    }

    /**
     * 语音发送结束
     *
     * @param receiveText 识别后的内容文本
     */
    private void speechEnd(String receiveText) {
        // Closes the recording dialog and resets the CONTINUE button, then decides what to post:
        // empty text without a cancel shows the "said nothing" toast; a PRESS-mode cancel posts
        // nothing; any other case posts receiveText as the user's bubble.
        mRecordDlg.setVisibility(View.GONE);
        if (mSpeakWay == CONTINUE) {
            mBtnSpeak.setClickable(true);
            mBtnSpeak.setText(R.string.click_speak);
            mStartSpeak = true;
        }
        if (StringUtils.isNullorEmpty(receiveText) && !mIsCanceled) {
            showToast(getString(R.string.voice_say_nothing));
        } else {
            if (mSpeakWay == PRESS && mIsCanceled) {
                return;
            }
            sendMsg(receiveText);
        }
    }

    private void startListening() {
        // Clears the previous transcript and shows the dialog with the talking animation. PRESS
        // mode resets the cancel flag and shows the slide-to-cancel tip; CONTINUE mode hides the
        // tip and puts the button in its stop state.
        mLiveTranscriptTextView.setText(null);
        mRecordDlg.setVisibility(View.VISIBLE);
        startAnimation(mVolumeView, mAnimationTalk);
        mSpeakTipText.setBackgroundResource(R.color.transparent);
        mSpeakTipText.setTextColor(getResources().getColor(R.color.text_color_speak_tip));
        if (mSpeakWay == PRESS) {
            mIsCanceled = false;
            mSpeakTipText.setText(R.string.figure_up_slide_to_cancel_send);
            mSpeakTipText.setVisibility(View.VISIBLE);
        }

        if (mSpeakWay == CONTINUE) {
            mBtnSpeak.setText(R.string.stop_speak);
            mStartSpeak = false;
            mSpeakTipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 给图片设置动画播放
     *
     * @param volumeView     需要播放动画的控件
     * @param animationTalk  需要播放的动画
     */
    private void startAnimation(final ImageView volumeView, final AnimationDrawable animationTalk) {
        // The drawable must be attached to the view before start() for its frames to show.
        volumeView.setImageDrawable(animationTalk);
        animationTalk.start();
    }


    private void initTextToSpeechManager() {
        // When an utterance finishes or fails, phrase spotting is retried after a short delay
        // through mHandler. The shared Houndify object gets the same credentials as the direct
        // searches, a default request factory, and a wake-up pattern applied to every voice search
        // it builds.
        textToSpeechMgr = new TextToSpeechMgr(this, new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                printLog("TTS onStart");

            }

            @Override
            public void onDone(String utteranceId) {
                printLog("TTS onDone");
                attemptPhraseSpottingAsync();
            }

            @Override
            public void onError(String utteranceId) {
                printLog("TTS onError");
                attemptPhraseSpottingAsync();
            }
        });

        houndify = Houndify.get(this);
        houndify.setClientId(ClientCredentialsUtil.getClientId(this));
        houndify.setClientKey(ClientCredentialsUtil.getClientKey(this));
        houndify.setRequestInfoFactory(new DefaultRequestInfoFactory(this));

        Search.setDebug(true);

        houndify.setVoiceSearchBuilderInterceptor(new Houndify.VoiceSearchBuilderInterceptor() {
            @Override
            public void intercept(final VoiceSearch.Builder builder) {
                builder.requestInfo
                        .setWakeUpPattern("[[\"OK\"] . \"Hound\"]");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only single-permission results are handled. Contacts access continues ChatManager's
        // pending call (type 1) or message (type 2); phone access places the call. A microphone
        // grant starts listening at once in CONTINUE mode, but in PRESS mode the press has already
        // ended, so the user is asked to try again.
        if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (requestCode == REQUEST_READ_CONTACTS) {
                if (1 == getChatManager().getServiceType()) { //打电话
                    getChatManager().searchContactAndCall();
                } else if (2 == getChatManager().getServiceType()) {
                    getChatManager().searchContactAndSendMsg();
                }
            } else if (requestCode == REQUEST_CALL_PHONE) {
                getChatManager().call();
            } else if (requestCode == REQUEST_MICROPHONE) {
                if (mSpeakWay == CONTINUE) {
                    startContinueSpeak();
                } else {
                    showToast("Permission for recording has been obtained, Please try again");
                }
            }
        } else if(grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (requestCode == REQUEST_MICROPHONE) {
                // A denial that can still be explained returns quietly; otherwise the user is sent
                // to the app's settings page to grant it there.
                if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO )) {
                    return;
                } else {
                    showToSettingDialog("Microphone permission denied, Please manually open");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToSettingDialog(String msg){
        // The settings button opens the app's details page, identified by a "package" URI built
        // from this package name; Cancel just closes the dialog.
        new AlertCenterDialog(this).builder().setCanceledOnTouchOutside(false).setTitle("Notice").setMsg(msg)
                .setPositiveButton("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private HoundRequestInfo getHoundRequestInfo(boolean wakeUp) {
        // Builds request info per search with a new random request id. The passive provider's last
        // location is added when either location permission is granted; it may be null, which
        // setLocation skips. The unit preference defaults to "US" when no per-user value is
        // stored.
        HoundRequestInfo requestInfo = HoundRequestInfoFactory.getDefault(this);

        requestInfo.setUserId("User ID");
        requestInfo.setRequestId(UUID.randomUUID().toString());

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            setLocation(requestInfo, location);
        }

        requestInfo.setMaxSilenceSeconds(60.f);
        /**
         * DeviceUnitPreference US: FAHRENHEIT，METRIC：CELSIUS
         */
        requestInfo.setDeviceUnitPreference(DataManager.getBoolean(IS_USE_FAHRENHEIT + getUserId_2(), true) ?
                "US" : "METRIC");

        // The wakeUp flag selects between the two wake-up phrase patterns; every caller in this
        // class passes false.
        if (wakeUp) {
            requestInfo.setWakeUpPattern("\"OK Hound\"");
        } else {
            requestInfo.setWakeUpPattern("[[\"OK\"] . \"Hound\"]");
        }

        return requestInfo;
    }

    public static void setLocation(HoundRequestInfo hri, Location location) {
        // Copies latitude, longitude and horizontal accuracy onto the request; a null location
        // leaves the request without a position.
        if (location != null) {
            hri.setLatitude(location.getLatitude());
            hri.setLongitude(location.getLongitude());
            hri.setPositionHorizontalAccuracy((double) location.getAccuracy());
        }
    }

    private void onResponse(HoundResponse response) {
        // Handles results from the search screen: failures and empty results are only logged.
        // parseHoundResponse gets showSendMsg true because this path has not posted the user's
        // words yet; the top result is serialized for logging on a worker thread.
        if (!response.getStatus().equals("OK")) {
            printLog("Request failed with: " + response.getErrorMessage());
            return;
        }
        if (response.getResults().isEmpty()) {
            printLog("Received empty response!");
            return;
        }
        // always pick the top result here

        parseHoundResponse(response, true);


        final CommandResult topResult = response.getResults().get(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String finalJsonString = JSON.toJSONString(topResult);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printLog(finalJsonString);
                    }
                });
            }
        }).start();
    }

    private void parseHoundResponse(HoundResponse response, boolean showSendMsg) {
        // Uses the first disambiguation choice as the user's words, or "" when there is none. For
        // example, a NoResultCommand with "turn on the light" goes to sendMsgEn; if the backend
        // replies with code "0" and service "smarthome", ChatManager.handleSmartService handles
        // it.
        if (response.getResults().isEmpty()) {
            printLog("Received empty response!");
            return;
        }
        printLog("parseHoundResponse, isShowSendMsg=" + showSendMsg);
        // always pick the top result here
        final CommandResult topResult = response.getResults().get(0);

        String receiveText = "";
        if (!response.getDisambiguation().getChoiceData().isEmpty()) {
            receiveText = response.getDisambiguation().getChoiceData().get(0).getTranscription();
        }
        if (showSendMsg) {
            speechEnd(receiveText);
        }
        final String command = topResult.getCommandKind();
        switch (command) {
            case INFORMATIONCOMMAND:
                startSpeaking(topResult.getSpokenResponse());
                onlyShowRespMsg(topResult.getWrittenResponse());
                break;
            case NORESULTCOMMAND: //fall
            case CLIENTMATCHCOMMAND: //fall
                // 执行全局兜底
                sendMsgEn(receiveText);
                break;
            default:
                startSpeaking(response.getResults().get(0).getSpokenResponse());
                onlyShowRespMsg(response.getResults().get(0).getWrittenResponse());
        }
    }

    private void getDefaultAnswer() {
        // The server reply is parsed into Result and its result string passed on; a null parse
        // drops the reply.
        ServerManager.getInstance().getDefaultAnswer(new ResponseHandler() {
            @Override
            public void DataReceive(String mResult) {
                Result result = com.alibaba.fastjson.JSONObject.parseObject(mResult, Result.class);
                if (result != null) {
                    handleDefaultResponse(result.getResult());
                }
            }
        });
    }

    private void sendMsgEn(String message) {
        // Sends the text to the backend; the reply string goes through the same handleTextResponse
        // as the HTTP success path.
        ServerManager.getInstance().sendText(message, new ResponseHandler() {
            @Override
            public void DataReceive(String result) {
                handleTextResponse(result);
            }
        });
    }

    /**
     * 图文
     *
     * @param json 图文消息内容
     */
    @Override
    public void handleGraphic(com.alibaba.fastjson.JSONObject json) {
        // Type "1" adds a small-image article with title, image, url and articleId; "2" adds a
        // big-image article that also carries sendTime and content. Other numbers are ignored,
        // while a missing or non-numeric type makes Integer.valueOf throw NumberFormatException.
        super.handleGraphic(json);

        String type = json.getString("type"); //1：小图 2：大图
        if (Integer.valueOf(type) == 1) {
            String title = json.getString("title");
            String pic_url = json.getString("image");
            String url = json.getString("url");
            String articleId = json.getString("articleId");
            refreshListView(new ChatMsgModel(title, pic_url, url, articleId, ChatMsgModel.Type.SMALL_IMG));
            setListBottom();
        } else if (Integer.valueOf(type) == 2) {

            String title = json.getString("title");
            String sendtime = json.getString("sendTime");
            String pic_url = json.getString("image");
            String content = json.getString("content");
            String url = json.getString("url");
            String articleId = json.getString("articleId");
            refreshListView(new ChatMsgModel(title, sendtime, pic_url, content, url, articleId, ChatMsgModel.Type.BIG_IMG));
            setListBottom();
        }
    }

    private void onError(Exception ex, VoiceSearchInfo.ErrorType errorType) {
        // Logs the error type and stack trace, then tries to resume phrase spotting as after a
        // normal result.
        printLog(errorType.name() + "\n\n" + exceptionToString(ex));

        // attempt to resume recognition if an error occurs
        attemptPhraseSpotting();
    }

    private void attemptPhraseSpottingAsync() {
        // Delays by 100 ms through mHandler so the attempt runs on the handler's thread after the
        // TTS callback has returned.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                attemptPhraseSpotting();
            }
        }, 100);
    }

    private void attemptPhraseSpotting() {
        // Both checks log their reason and return: not while paused, and not while TTS is talking,
        // since the spoken reply would reach the microphone.
        if (!isResumed) {
            printLog("can't start phrase spotter: activity not resumed");
            return;
        }

        if (textToSpeechMgr != null && textToSpeechMgr.isSpeaking()) {
            printLog("can't start phrase spotter: TTS active");
            return;
        }
    }

    private void startPhraseSpotting() {
        if (phraseSpotterReader != null) {
            return;
        }

        phraseSpotterReader = new PhraseSpotterReader(new SimpleAudioByteStreamSource());
        phraseSpotterReader.setListener(phraseSpotterListener);
        phraseSpotterReader.start();
    }

    private void stopPhraseSpotting() {
        if (phraseSpotterReader == null) {
            return;
        }

        phraseSpotterReader.stop();
        phraseSpotterReader = null;
    }

    /**
     * When the phrase is heard, sound is enabled and the search screen is opened; its result comes
     * back through onActivityResult and Houndify.fromActivityResult.
     */
    private final PhraseSpotterReader.Listener phraseSpotterListener = new PhraseSpotterReader.Listener() {
        @Override
        public void onPhraseSpotted() {
            printLog("Phrase Spotter: onPhraseSpotted");

            houndify.setSoundEnabled(true);
            houndify.voiceSearch(ChatActivityNew.this);
        }

        @Override
        public void onError(Exception ex) {
            printLog("Phrase Spotter: onError");

        }
    };
    /**
     * Set true in onResume and false in onPause; attemptPhraseSpotting does nothing while false.
     */
    private boolean isResumed = false;

    public void toNextPage() {
    }

}
