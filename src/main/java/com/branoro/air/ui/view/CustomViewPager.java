/*
 * A ViewPager whose touch handling depends on setTouchModel. That flag starts false and nothing in
 * the class changes it. Both touch handlers therefore return false, so swipes never turn pages and
 * touches pass on to other views.
 */
package com.branoro.air.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean setTouchModel=false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking drags away from its child pages.
        if (setTouchModel) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (setTouchModel) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

}
