/*
 * A fragment that inflates a back-style action bar, fills its back button and title from stored
 * text, and exposes its child views through getters so a host screen can change them after
 * creation. Clicking the back button or the left cancel text does not finish the host activity at
 * once. onClick posts a delayed message to the fragment's own Handler, and handleMessage finishes
 * the activity about 200 ms later if it is still attached and not already finishing.
 */
package com.branoro.air.ui.config.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branoro.air.ui.R;

public class ActionBarBackFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; null until onCreateView runs.
     */
    private FrameLayout mBarFullLayout;

    private RadioButton mBackButton;

    private TextView mTvTitle;

    private TextView mTvBarRight;

    private ImageView mTvBarRedPoint;

    private TextView mTvBarLeft;

    private ImageView mIvBarRight;

    private View mBotLine;

    private TextView mTvBarClose;

    private TextView mTvMoreFunction;

    /**
     * Text kept across view rebuilds; initView copies both values into the back button and title
     * each time it runs.
     */
    private String mStrBack;
    private String mStrTitle;

    /**
     * Message code for the deferred finish. onClick removes any pending message before posting a
     * new one, so repeated taps within the delay restart the wait instead of queueing several
     * finishes.
     */
    private static final int DELAY_FLAG = 100;
    /**
     * Created with no explicit Looper, so it is bound to the Looper of the thread that constructs
     * the fragment, and handleMessage runs there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case DELAY_FLAG:
                    // Skips the finish when the fragment is no longer attached, where
                    // getActivity() returns null, or when the activity is already finishing by
                    // another path.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Before onCreateView only the value is stored and applied in initView; the stored value is
     * used again if the view is rebuilt.
     */
    public void setStrBack(String strBack) {
        this.mStrBack = strBack;
        if (mBackButton != null) {
            mBackButton.setText(strBack);
        }
    }

    /**
     * Only stores the title. Unlike setStrBack it does not touch mTvTitle, so a call after the
     * view exists changes nothing on screen until initView runs again.
     */
    public void setStrTitle(String title) {
        this.mStrTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mBarFullLayout = (FrameLayout) inflater.inflate(R.layout.fragment_action_bar_back, container, false);
        initView(mBarFullLayout);
        return mBarFullLayout;
    }

    /**
     * Each lookup result is used right away without a null check, so the layout passed in must
     * contain every id read here.
     */
    public void initView(View containerView) {

        mBackButton = (RadioButton) containerView.findViewById(R.id.back_button);
        mBackButton.setText(mStrBack);
        mBackButton.setOnClickListener(this);

        mTvTitle = (TextView) containerView.findViewById(R.id.tv_device);
        mTvTitle.setText(mStrTitle);

        mTvMoreFunction = (TextView) containerView.findViewById(R.id.tv_more_function);
        // The more-function text starts empty, and the right-hand text and red dot start hidden;
        // callers can show them again through the getters.
        mTvMoreFunction.setText("");

        mBotLine = containerView.findViewById(R.id.bot_line);

        mTvBarRight = (TextView) containerView.findViewById(R.id.tv_action_bar_right);
        mTvBarRight.setVisibility(View.GONE);
        mTvBarRedPoint = (ImageView) containerView.findViewById(R.id.more_red_point);
        mTvBarRedPoint.setVisibility(View.GONE);

        mTvBarLeft = (TextView) containerView.findViewById(R.id.tv_action_bar_cancel);
        mTvBarLeft.setOnClickListener(this);

        mIvBarRight = (ImageView) containerView.findViewById(R.id.iv_right_btn);
        mTvBarClose = (TextView) containerView.findViewById(R.id.tv_action_bar_close);

        // The back icon is sized from two dimension resources converted to whole pixels.
        // setBackLeftIcon reads the same pair, so a replaced icon keeps the same size.
        int controlWidth = getResources().getDimensionPixelOffset(R.dimen.height_12dp);
        int controlHeight = getResources().getDimensionPixelOffset(R.dimen.height_22dp);

        setDrawableLeft(mBackButton, R.drawable.register_title_left, controlWidth, controlHeight);
    }

    public ImageView getIvBarRight() {
        return mIvBarRight;
    }

    public RadioButton getBackButton() {
        return mBackButton;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public FrameLayout getBarFullLayout() {
        return mBarFullLayout;
    }

    public TextView getTvBarRight() {
        return mTvBarRight;
    }

    public ImageView getmTvBarRedPoint() {
        return mTvBarRedPoint;
    }

    public TextView getTvBarLeft() {
        return mTvBarLeft;
    }

    public View getBotLine() {
        return mBotLine;
    }


    public TextView getTvBarClose() {
        return mTvBarClose;
    }

    /**
     * Replaces only the stored reference; the close view inside the inflated layout is left as it
     * was.
     */
    public void setTvBarClose(TextView tvBarClose) {
        this.mTvBarClose = tvBarClose;
    }

    /**
     * setBounds is required because setCompoundDrawables draws a drawable at the bounds it already
     * has, and a freshly loaded drawable has empty bounds. Passing null for the other three sides
     * clears any drawables there.
     */
    public void setDrawableLeft(RadioButton btn, int drawable, int controlWidth, int controlHeight) {
        Drawable icon = getResources().getDrawable(drawable);
        icon.setBounds(0, 0, controlWidth, controlHeight);
        //设置图片在文字的哪个方向
        btn.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * 设置左侧图标
     *
     * @param resId 左侧图标id
     */
    public void setBackLeftIcon(int resId) {
        // Does nothing before the view exists. The icon id is not stored, so when the view is
        // rebuilt, initView puts back the default icon.
        if (mBackButton != null) {
            int controlWidth = getResources().getDimensionPixelOffset(R.dimen.height_12dp);
            int controlHeight = getResources().getDimensionPixelOffset(R.dimen.height_22dp);
            setDrawableLeft(mBackButton, resId, controlWidth, controlHeight);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these two views are given this listener in initView; any other id falls through
        // with no action.
        if (id == R.id.back_button || id == R.id.tv_action_bar_cancel) {
            if (mHandler != null) {
                mHandler.removeMessages(DELAY_FLAG);
                mHandler.sendEmptyMessageDelayed(DELAY_FLAG, 200);
            }
        }
    }

}
