/*
 * Runs a device self-check for the current appliance and shows a score that starts at 100. A tap
 * on the check area plays an expand animation and then a 12-second progress scan. Outside virtual
 * mode the tap also makes two chained network calls, a check summary and then the per-item
 * details, and their results land in fields. When the scan animation ends, onProcessEnd turns
 * whatever arrived into the header, the score and the error list, and falls back to results cached
 * per appliance in preferences. A second tap cancels the run, and isPause makes processHeader show
 * the previous score again. The animations read height_default, which is taken from the box's
 * measured height on window focus.
 */
package com.branoro.air.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.adapter.CheckResultAdapter;
import com.branoro.air.ui.tools.SpHelper;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.api.BusinessApi;
import com.branoro.api.interfaces.SharePreferenceInterface;
import com.branoro.api.response.CheckDetailsResponse;
import com.branoro.api.response.CheckDeviceResponse;
import com.branoro.api.shareperference.MideaSharePreference;
import com.branoro.bean.BaseMessage;
import com.branoro.cons.Content;
import com.branoro.json.CheckBean;
import com.branoro.json.CheckDetails;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 设备部分的功能
 */
public class DeviceCheckActivity extends JBaseActivity {
    private RelativeLayout rl_check, rl_check_box;
    private TextView ck_text;
    private ImageView iv_back;
    private TextView tv_score;
    private TextView tv_msg, tv_params, tv_items, tv_info;
    private ProgressBar progressBar;

    private ListView list_scan;
    private CheckResultAdapter adapter;

    /**
     * Sweeping bar moved only through translationX. It rests at minus the screen width, fully off
     * screen to the left, whenever it is reset.
     */
    private View view_anim;//用来动画的部分
    private SharePreferenceInterface mShareInterface;//SHARE
    private AnimatorSet asCheck;
    /**
     * Set when the user cancels. processHeader reads it, shows lastScores instead of the new
     * score, and clears it.
     */
    private boolean isPause;//是否是暂停了

    /**
     * Screen size from Utils.getWin. Only index 0 is read, as the width used to translate
     * view_anim.
     */
    private int[] points;//屏幕的
    /**
     * Collapsed height of rl_check_box, filled in onWindowFocusChanged. It is zero until the first
     * focus change.
     */
    private int height_default;//默认的大小
    /**
     * Latest value, 0 to 1000, of the main progress animator. The sweep animator's listener reads
     * it too.
     */
    private int percent;//达到的百分比

    /**
     * The box grows from height_default to height_default plus this while checking, and shrinks
     * back afterwards.
     */
    private int addLength = 134;//增加的高度
    private float tv_default_size = 55;
    private float tv_end_size = 75;
    /**
     * The sweep animator starts progressSecondDelay later and runs progressDuration minus that
     * delay. With 1000 and 12000, it runs 11000 ms from the 1000 ms mark, so both animators end
     * together at 12000 ms.
     */
    private int progressDuration = 12000;
    private int progressSecondDelay = 1000;


    private LinearLayout ll_header;
    private CheckDetails checkDetails;
    private CheckBean checkBean;
    private String errorMsg;
    private boolean isChecking = false;
    /**
     * Score of the current run: 100 minus 10 for each abnormal item, never below 0.
     */
    private int scores = 100;
    /**
     * Score shown after the last completed run. A cancelled run shows it again, and it also
     * decides whether the colour fade plays.
     */
    private int lastScores = 100;
    private final static String TAG = "DeviceCheckActivity";

    private SpHelper spHelper;

    /**
     * Each prefix gets the appliance id appended, so every device keeps its own counts and cached
     * beans.
     */
    private final static String CHECK_NUM_KEY="checkNum_";
    private final static String NORM_NUM_KEY="normNum_";
    private final static String CHECK_BEAN_KEY ="CheckBean_";
    private final static String CHECK_DETAILS_KEY ="CheckDetails_";
    @Override
    public void initBar() {
        initTitle(R.string.check);
        initTopLeft(true);
        findViewById(R.id.action_bar).setBackgroundColor(0);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        spHelper=SpHelper.init(this);
        mShareInterface=MideaSharePreference.getInstance(this);
        ck_text = (TextView) findViewById(R.id.ck_text);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        rl_check = (RelativeLayout) findViewById(R.id.rl_check);
        rl_check_box = (RelativeLayout) findViewById(R.id.rl_check_box);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        list_scan = (ListView) findViewById(R.id.list_scan);
        ll_header = (LinearLayout) View.inflate(this, R.layout.layout_check_header, null);
        view_anim = findViewById(R.id.view_anim);
        tv_params = (TextView) ll_header.findViewById(R.id.tv_params);
        tv_items = (TextView) ll_header.findViewById(R.id.tv_items);
        tv_info = (TextView) ll_header.findViewById(R.id.tv_info);
        // The header is added before setAdapter, which older ListView versions require.
        list_scan.addHeaderView(ll_header);
        adapter = new CheckResultAdapter(DeviceCheckActivity.this);
        list_scan.setAdapter(adapter);
        points = new Utils(this).getWin();
        view_anim.setVisibility(View.VISIBLE);
        view_anim.setTranslationX(-points[0]);
        setListener();
        updateCheckMsg();
        // Runs last because it needs the views and both preference helpers set up above. It shows
        // the device's stored result before any new check.
        processLastCheck();
    }

    private void updateCheckMsg() {
        String applianceId = "";
        if (Content.currDevice != null) applianceId = Content.currDevice.getApplianceId();
        spHelper.getLongValue("checkTime_"+applianceId, 0L);
        tv_msg.setText("");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_check;
    }

    private void setListener() {
        // Each tap flips isChecking and parks the sweep bar off screen again.
        rl_check.setOnClickListener(v -> {
            isChecking = !isChecking;
            view_anim.setVisibility(View.VISIBLE);
            view_anim.setTranslationX(-points[0]);
            if (isChecking) {
                // Empties the previous error rows before the new run starts.
                if (adapter != null) {
                    List<CheckDetails.DetailsInner> errorList = new ArrayList<>();
                    adapter.setErrorList(errorList);
                    adapter.notifyDataSetChanged();
                }
                // The animation starts before the device checks below, so it runs even when the
                // null-device branch shows a toast and returns. In virtual mode only the animation
                // runs, and onProcessEnd then falls back to stored results.
                startAnimationCheck();
                ck_text.setText(R.string.Cancel);
                if (!Content.isVirtual) {
                    if (Content.currDevice == null) {
                        postShowToast(R.string.Deviceisnotconnected);
                        return;
                    }
                    executeCheck();
                }
            } else {
                // AnimatorSet.cancel also reports onAnimationEnd to listeners. A running scan
                // therefore still goes through onFinishAll, where processHeader sees isPause.
                isPause = true;
                if (asCheck != null) asCheck.cancel();
                endAnimationCheck();

            }
        });
        iv_back.setOnClickListener(view -> {
            finish();
        });
    }

    private void executeCheck() {
        // Clears the previous results so onProcessEnd only sees data from this run. The score goes
        // back to 100 until the summary arrives.
        checkBean = null;
        checkDetails = null;
        errorMsg = null;
        scores = 100;
        BusinessApi.getInstance().checkDevice(Content.currDevice.getApplianceId(), new CheckDeviceResponse() {
            @Override
            public void receiveData(BaseMessage msg, CheckBean bean) {
                // On a nonzero code the message is toasted at once. errorMsg stays set for
                // onProcessEnd.
                if (msg.getCode() != 0) {
                    errorMsg = StringUtils.errorCodeToString(msg.getCode());
                    L.d(TAG,"errorCode:"+msg.getCode()+" errorMsg:"+errorMsg);
                    processError();
                } else {
                    checkBean = bean;
                    // Example: checkNum "10" and normNum "7" give 3 abnormal items, so scores is
                    // 70. Eleven or more abnormal items reach 0 after the clamp.
                    int abnormal = Integer.parseInt(checkBean.result.checkNum) - Integer.parseInt(checkBean.result.normNum);
                    scores = 100 - 10 * abnormal;
                    if (scores < 0) scores = 0;
                    // The result is cached only while still checking, so a run cancelled before
                    // the reply is not stored.
                    if (isChecking)  mShareInterface.updateObject(CHECK_BEAN_KEY +Content.currDevice.getApplianceId(), checkBean);
                    // Details are requested only after the summary has succeeded.
                    getCheckDetail();
                }
            }
        });
    }

    /**
     * On failure only errorMsg is set, and the toast comes later from onProcessEnd. Details are
     * cached per appliance under the same still-checking rule as the summary.
     */
    public void getCheckDetail() {
        final String applianceId = Content.currDevice.getApplianceId();
        BusinessApi.getInstance().getCheckDetails(applianceId, new CheckDetailsResponse() {
            @Override
            public void receiveData(BaseMessage msg, CheckDetails details) {
                if (msg.getCode() != 0) {
                    errorMsg = StringUtils.errorCodeToString(msg.getCode());
                } else {
                    checkDetails = details;
                    if (isChecking) mShareInterface.updateObject(CHECK_DETAILS_KEY +applianceId, checkDetails);
                }
            }
        });


    }


    private void startAnimationCheck() {
        rl_check_box.setBackgroundColor(getResources().getColor(R.color.bg_check));
        tv_score.setText("100");

        // Over 800 ms the box grows by addLength while the score text grows from 55 to 75. Each
        // frame builds new full-width LayoutParams with the animated height.
        ValueAnimator animator_height = ValueAnimator.ofInt(height_default, height_default + addLength);
        animator_height.addUpdateListener(valueAnimator -> {
            int animaValue = (int) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_default);
            params.height = animaValue;
            rl_check_box.setLayoutParams(params);

        });

        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(tv_score, "textSize", tv_default_size, tv_end_size);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(800).playTogether(animator_height, oa2);
        animatorSet2.start();
        // Picks the next step when the expand ends. If still checking, the scan starts. Otherwise
        // the user cancelled during the expand, so only the header is updated.
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isChecking) {
                    startAnimationChecking();
                } else {
                    processHeader();
                }
            }
        });
    }

    private void startAnimationChecking() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        progressBar.setMax(1000);
        //0-1000的进度
        ValueAnimator progress_valueAni = ValueAnimator.ofInt(0, 1000);
        progress_valueAni.setDuration(progressDuration);
        progress_valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Drives the secondary progress and the percentage shown in the message (percent /
                // 10). The score text counts up with it and stops at scores: with scores 70 it
                // shows 0 up to 70 and then holds. The cap applies only when scores is nonzero.
                percent = (int) animation.getAnimatedValue();
                progressBar.setSecondaryProgress(percent);
                tv_msg.setText(getString(R.string.scanning_filter) + percent / 10 + "%");
                int sc = percent / 10;
                if (scores != 0) {
                    if (sc <= scores)
                        tv_score.setText("" + sc);
                    else
                        tv_score.setText("" + scores);
                } else {
                    tv_score.setText("" + sc);

                }

            }
        });
        ValueAnimator progress_valueAni2 = ValueAnimator.ofInt(0, 1000);
        progress_valueAni2.setInterpolator(new AccelerateInterpolator());
        progress_valueAni2.setDuration(progressDuration - progressSecondDelay);
        // The multiplier is drawn from 2, 3 or 4 once per run, so the sweep speed differs between
        // runs.
        final int[] values = {2, 3, 4};
        final int posi = new Random().nextInt(3);
        progress_valueAni2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When curValue is 1 to 4 times percent, that many multiples of percent are
                // subtracted, so it wraps back below percent. Example: value 500, multiplier 3 and
                // percent 600 give 1500, so chu is 2, curValue becomes 300, and the offset is
                // width × (0.3 − 1) = −0.7 × width. Values below percent, or 5 or more times it,
                // pass through unchanged.
                int curValue = ((int) animation.getAnimatedValue()) * values[posi];
                int chu = curValue / percent;
                switch (chu) {
                    case 1:
                        curValue -= percent;
                        break;
                    case 2:
                        curValue -= 2 * percent;
                        break;
                    case 3:
                        curValue -= 3 * percent;
                        break;
                    case 4:
                        curValue -= 4 * percent;
                        break;
                }
                float offset = points[0] * ((curValue / 1000f) - 1);

                view_anim.setTranslationX(offset);
            }
        });
        // Replaces the AccelerateInterpolator set above.
        progress_valueAni2.setInterpolator(new AccelerateDecelerateInterpolator());
        progress_valueAni2.setStartDelay(progressSecondDelay);
        asCheck = new AnimatorSet();
        asCheck.playTogether(progress_valueAni, progress_valueAni2);
        asCheck.start();
        // Runs on a normal finish and on cancel. It hides the bar and the sweep and clears
        // isChecking before the results are applied.
        asCheck.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                progressBar.setVisibility(View.GONE);
                view_anim.setVisibility(View.GONE);
                isChecking = false;
                onFinishAll();
            }
        });


    }

    private void endAnimationCheck() {
        // Reverses the expand over 800 ms.
        ValueAnimator animator_height = ValueAnimator.ofInt(height_default + addLength, height_default);
        animator_height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animaValue = (int) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_default);
                params.height = animaValue;
                rl_check_box.setLayoutParams(params);
            }
        });

        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(tv_score, "textSize", tv_end_size, tv_default_size);

        // Built through ofArgb so the colour blends channel by channel.
        final ObjectAnimator oa3 = ofArgb(rl_check_box, "backgroundColor", getResources().getColor(R.color.bg_check), Color.parseColor("#ffff5b00"));
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(800);
        // The fade to orange plays only when both scores and lastScores are below 100. After a
        // completed run processHeader has already copied scores into lastScores, so effectively
        // only a score below 100 triggers it.
        if (scores == 100 || lastScores == 100) {
            animatorSet2.playTogether(animator_height, oa2);
        } else {
            animatorSet2.playTogether(animator_height, oa2, oa3);
        }
        animatorSet2.start();
    }

    private void onFinishAll() {
        // Results are applied before the box shrinks.
        onProcessEnd();
        endAnimationCheck();

    }


    private void onProcessEnd() {
        // Order: toast any error, fill the header counts, show the score and save the check time,
        // then fill the error list.
        if (!TextUtils.isEmpty(errorMsg)) {
            processError();
        }
        if (checkBean != null) {
            processCheck();
        }
        processHeader();
        if (checkDetails != null) {
            processDetails();
        }
        // If either result is missing, processLastCheck fills the screen from stored data. It also
        // recomputes scores from the stored counts.
        if (checkBean == null || checkDetails == null) {
            processLastCheck();
        }
    }

    private void processError() {
        if (!TextUtils.isEmpty(errorMsg)) {
            postShowToast(errorMsg);
        }
    }

    private void processDetails() {
        // Items whose status is not 1 become error rows. A null or empty result leaves the list
        // empty.
        List<CheckDetails.DetailsInner> errorList = new ArrayList<>();
        if (checkDetails!=null&&checkDetails.result != null && checkDetails.result.size() > 0) {
            for (CheckDetails.DetailsInner inner : checkDetails.result) {
                if (1!=Integer.parseInt(inner.status)) {//不是正常的
                    errorList.add(inner);
                }
            }
        }
        adapter.setErrorList(errorList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Also stores the counts that processLastCheck later reads. An empty appliance id is used when
     * there is no current device.
     */
    private void processCheck() {
        int checkNum = Integer.parseInt(checkBean.result.checkNum);
        int normalNum = Integer.parseInt(checkBean.result.normNum);
        int abnormal = checkNum - normalNum;
        boolean isNormal = abnormal == 0;
        tv_items.setText("" + checkNum);
        if (isNormal) {
            tv_params.setText(R.string.Normal);
            tv_info.setText(R.string.Normal);
        } else {
            tv_params.setText(R.string.Abnormal);
            tv_info.setText(R.string.Abnormal);
        }
        String applianceId = "";
        if (Content.currDevice != null) applianceId = Content.currDevice.getApplianceId();
        spHelper.setIntValue(CHECK_NUM_KEY+applianceId,checkNum);
        spHelper.setIntValue(NORM_NUM_KEY+applianceId,normalNum);
    }

    //获取上次的检测结果
    private void processLastCheck() {
        boolean isNormal;
        String applianceId = "";
        if (Content.currDevice != null) applianceId = Content.currDevice.getApplianceId();
        // Both counts default to 104 when nothing is stored. The difference is then 0, so the
        // score is 100.
        int checkNum =spHelper.getIntValue(CHECK_NUM_KEY+applianceId,104);
        int normalNum =spHelper.getIntValue(NORM_NUM_KEY+applianceId,104);
        int abnormal = checkNum - normalNum;
        scores = 100 - 10 * abnormal;
        if(scores<0) scores=0;
        isNormal = abnormal == 0;
        tv_items.setText("" + checkNum);

        if (isNormal) {
            tv_params.setText(R.string.Normal);
            tv_info.setText(R.string.Normal);
        } else {
            tv_params.setText(R.string.Abnormal);
            tv_info.setText(R.string.Abnormal);
        }

        CheckBean tempCheckBean = (CheckBean) mShareInterface.getObject(CHECK_BEAN_KEY +applianceId);
        // A stored result below 100 colours the box orange and shows the warning. A score of 100
        // shows the percentage message only when a cached bean exists.
        if (scores != 100) {
            tv_score.setText("" + scores);
            tv_msg.setText(R.string.device_abnormal_please_check);
            rl_check_box.setBackgroundColor(0xFFff5B00);
            progressBar.setVisibility(View.GONE);
        } else if (scores == 100 && tempCheckBean != null) {
            tv_msg.setText(getString(R.string.scanning_filter) + scores + "%");
        }
        // The cached details also replace the checkDetails field.
        checkDetails = (CheckDetails) mShareInterface.getObject(CHECK_DETAILS_KEY +applianceId);
        if (checkDetails != null) {
            processDetails();
        }
    }


    private void processHeader() {
        updateCheckMsg();
        // A cancelled run shows lastScores, clears isPause and saves no check time. Otherwise
        // scores becomes lastScores and the current time is stored.
        if (isPause) {
            ck_text.setText(R.string.check);
            tv_score.setText("" + lastScores);
            isPause = false;
            updateCheckMsg();
        } else {
            ck_text.setText(R.string.check);
            tv_score.setText("" + scores);
            lastScores = scores;

            String applianceId = "";
            if (Content.currDevice != null) applianceId = Content.currDevice.getApplianceId();
            spHelper.setLongValue("checkTime_"+applianceId,System.currentTimeMillis());
            if (scores != 100) {
                tv_msg.setText(R.string.device_abnormal_please_check);
            } else {
                tv_msg.setText(getString(R.string.scanning_filter) + scores + "%");
            }
        }

    }


    /**
     * ObjectAnimator.ofInt alone would blend the packed int as one number and mix the channels.
     * The custom evaluator blends each channel separately.
     */
    private ObjectAnimator ofArgb(Object target, String property, int... values) {
        ObjectAnimator anim = ObjectAnimator.ofInt(target, property, values);
        anim.setEvaluator(new ArgbEvaluator());
        return anim;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-read on every focus change, so it holds whatever height the box has at that moment.
        height_default = rl_check_box.getMeasuredHeight();
    }


    /**
     * Each channel (A, R, G, B) is computed as start + fraction × (end − start). Example: red
     * going from 0x00 to 0xFF at fraction 0.5 gives 0 + (int) 127.5 = 127.
     */
    private class ArgbEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            int startInt = (Integer) startValue;
            int startA = (startInt >> 24) & 0xff;
            int startR = (startInt >> 16) & 0xff;
            int startG = (startInt >> 8) & 0xff;
            int startB = startInt & 0xff;
            int endInt = (Integer) endValue;
            int endA = (endInt >> 24) & 0xff;
            int endR = (endInt >> 16) & 0xff;
            int endG = (endInt >> 8) & 0xff;
            int endB = endInt & 0xff;
            return (startA + (int) (fraction * (endA - startA))) << 24 |
                    (startR + (int) (fraction * (endR - startR))) << 16 |
                    (startG + (int) (fraction * (endG - startG))) << 8 |
                    (startB + (int) (fraction * (endB - startB)));
        }
    }

}
