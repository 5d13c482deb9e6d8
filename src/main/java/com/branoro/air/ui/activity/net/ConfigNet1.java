/*
 * First step of the network setup flow. It takes the device type string and sub type that
 * ChooseMethodActivity left in Content.mNetBean and uses them to pick a title plus caution and
 * instruction texts. The next-step buttons, or a horizontal drag on the root layout, open
 * ConfigNet2. The screen registers itself with ActivityUtils so earlier screens can remove it, and
 * on each resume or new intent it removes the later step screens. Quit returns to HomeActivity
 * with CLEAR_TOP and finishes this screen.
 */
package com.branoro.air.ui.activity.net;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.tools.ActivityUtils;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

public class ConfigNet1 extends JBaseActivity {
    View mRootLayout;
    private GestureDetector mGestureDetector;
    /**
     * Set by the first scroll event that navigates in a drag, so the rest of that drag can't open
     * ConfigNet2 again.
     */
    private boolean mScrollHandled;
    TextView mCautionTxt;
    TextView mContentTxt;
    String mType;
    int mSubType;
    @Override
    public int setLayout() {
        return R.layout.activity_config_layout_1;
    }

    @Override
    public void loadData() {
        // The simple-name key matches the delActivity calls in ChooseMethodActivity.
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(),this);
        AppUtil.setDataConnectionState(ConfigNet1.this);
        // initBar branches on these two fields, so they must be read before it runs.
        mType = Content.mNetBean.getDeviceType();
        mSubType = Content.mNetBean.getDeviceSubType();
    }

    @Override
    public void initBar() {
        initTopLeft(true,R.drawable.icon_back);
        initTopRight(true,1,R.string.action_bar_quit);
        mCautionTxt = (TextView) findViewById(R.id.caution);
        mContentTxt = (TextView) findViewById(R.id.content);
        int content_id = R.string.net_content_split_1;
        int caution_id = R.string.net_caution_split_1;
        // Only the else branch looks at the sub type, apart from the "0xA1" title. For example
        // "0xA1" with sub type 1 (dm) gets the dm dehumidifier title and sub type 0 gets the plain
        // one. "0xC3" reuses the dehumidifier texts. Under "0xAC", sub types 4 and 5 change only
        // the title and keep the split caution and content texts, as sub type 1 does.
        if ("0xFD".equals(mType)) {
            initTitle(R.string.air_device_humidifier);
            caution_id = R.string.net_caution_humidifier_1;
            content_id = R.string.net_content_humidifier_1;
        } else if ("0xA1".equals(mType)) {
            initTitle(mSubType == 1 ? R.string.air_device_dehum_dm : R.string.air_device_dehum);
            caution_id = R.string.net_caution_dehumidifier_1;
            content_id = R.string.net_content_dehumidifier_1;
        } else if ("0xC3".equals(mType)) {
            initTitle(R.string.air_to_water);
            caution_id = R.string.net_caution_dehumidifier_1;
            content_id = R.string.net_content_dehumidifier_1;
        } else {
            // sub types: 2 portable, 3 window, 4 humidifier, 5 ptac
            if(mSubType == 3){
                initTitle(R.string.air_device_window_ac);
                caution_id = R.string.net_caution_window_1;
                content_id = R.string.net_content_window_1;
            }else if(mSubType == 2) {
                initTitle(R.string.air_device_portable_ac);
                caution_id = R.string.net_caution_portable_1;
                content_id = R.string.net_content_portable_1;
            }else if (mSubType == 5) {
                initTitle(R.string.air_device_ptac);
            }else {
                if (mSubType == 4) {
                    initTitle(R.string.air_device_humidifier);
                } else {
                    initTitle(R.string.air_device_split_type_ac);
                }
            }
        }
        setText(mCautionTxt,caution_id);
        setText(mContentTxt,content_id);
    }

    @Override
    public void initView() {
        findViewById(R.id.button).setOnClickListener(this);
        findViewById(R.id.nextStep).setOnClickListener(this);
        mRootLayout = findViewById(R.id.rootLayout);
        initGestureDetector();
        // onDown returns false, so without clickable the down event would go unconsumed and the
        // view would receive no later move events; onScroll would then never fire.
        mRootLayout.setClickable(true);
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mGestureDetector == null)
                    return false;
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.button:
            case R.id.nextStep:
                doNextStepAction();
                break;
            case R.id.layout_top_right_text:
                doQuitAction();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The same list as onResume: every screen after this step is removed, so going back here
        // starts step two over.
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.getInstance().delActivity(ConfigNet2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_1.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet3_2.class.getSimpleName());
        ActivityUtils.getInstance().delActivity(ConfigNet4.class.getSimpleName());
    }

    private void doQuitAction() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP pops the screens above an existing HomeActivity; finish also closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navigate(intent);
        finish();
    }

    private void doNextStepAction() {
        navigate(ConfigNet2.class);
    }

    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Clears the one-shot flag at the start of each new touch.
                mScrollHandled = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            // Any scroll event whose horizontal delta is over 20 px moves to the next step.
            // Only the first such event of a drag navigates; the flag is reset in onDown.
            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                // The distance is the previous x minus the current x for this single event, so it
                // is positive when the finger moves left. A 25 px move between two events
                // navigates; steady 15 px steps never do, even after 100 px in total.
                int distance = 20;
                if (v > distance && !mScrollHandled) {
                    mScrollHandled = true;
                    doNextStepAction();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                // Flings are consumed but do nothing; only onScroll moves to the next step.
                return true;
            }

        });
    }
}
