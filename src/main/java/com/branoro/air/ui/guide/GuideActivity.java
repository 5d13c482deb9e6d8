/*
 * Runs a four-page image guide in a ViewPager2, with a row of four dots marking the current page.
 * Each page change calls checkDotStatus, which enables the matching dot and, on the last page,
 * swaps the dot row for a Next button. Next and Skip both open the login page, finish this
 * activity and store a guide version string in shared preferences.
 */
package com.branoro.air.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {

    /**
     * Must equal both the number of pages and the number of dot views. checkDotStatus indexes
     * mDotArray by page position, so a larger position would throw ArrayIndexOutOfBoundsException.
     */
    private static int CONSTANT_GUIDE_COUNT = 4;
    private ViewPager2 mViewPager;
    private View mSkipBtn, mDotsLayout;
    private Button mNextBtn;
    private ImageView[] mDotArray = new ImageView[CONSTANT_GUIDE_COUNT];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        mNextBtn = findViewById(R.id.next);
        mSkipBtn = findViewById(R.id.skip);
        mDotsLayout = findViewById(R.id.dots);
        mViewPager = findViewById(R.id.view_pager);

        mDotArray[0] = findViewById(R.id.dot1);
        mDotArray[1] = findViewById(R.id.dot2);
        mDotArray[2] = findViewById(R.id.dot3);
        mDotArray[3] = findViewById(R.id.dot4);

        List<GuideBean> dataList = new ArrayList<>();
        dataList.add(new GuideBean(R.drawable.guide_1));
        dataList.add(new GuideBean(R.drawable.guide_2));
        dataList.add(new GuideBean(R.drawable.guide_3));
        dataList.add(new GuideBean(R.drawable.guide_4));
        GuideAdapter guideAdapter = new GuideAdapter();
        mViewPager.setAdapter(guideAdapter);
        // Keeps the dots and the Next button in step with every swipe or programmatic page change.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                checkDotStatus(position);
            }
        });
        guideAdapter.submitList(dataList);

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginPage();
            }
        });

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginPage();
            }
        });
        // Sets the state for page 0 directly, so the first page shows its dot and hides Next
        // before any page change occurs.
        checkDotStatus(0);
    }

    private void checkDotStatus(int position) {
        // All dots are disabled first, so exactly one dot is enabled at a time.
        for (int i = 0; i < CONSTANT_GUIDE_COUNT; i++) {
            mDotArray[i].setEnabled(false);
        }
        mDotArray[position].setEnabled(true);

        // 3 is the last index of the four pages. Position 3 hides the dots and shows Next;
        // positions 0 to 2 do the reverse. This value is hard-coded separately from
        // CONSTANT_GUIDE_COUNT, so both must change together.
        if (position >= 3) {
            mDotsLayout.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.VISIBLE);
        } else {
            mDotsLayout.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.GONE);
        }
    }

    private void gotoLoginPage(){
        JumpUtils.goToLoginPage(this);
        this.finish();
        // Stores which guide version has been seen. finish() only requests closing, so this write
        // still runs after it.
        SharedPreferencesTool.putObj(this, "GUIDE_READ_RECORD", "GUIDE_CURRENT_VERSION_V1");
    }
}
