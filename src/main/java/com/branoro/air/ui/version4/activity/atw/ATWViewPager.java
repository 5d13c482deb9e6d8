/*
 * A ViewPager whose swiping can be switched off with setScrollable. While swiping is off, both
 * touch interception and touch handling return false, so the pager never claims a swipe. Pages
 * then change only through setCurrentItem, which always jumps without animation.
 */
package com.branoro.air.ui.version4.activity.atw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 成员功能说明: 能否滚动的ViewPager
 */
public class ATWViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until it is disabled.
     */
    private boolean scrollable = true;

    public ATWViewPager(Context context) {
        super(context);
    }

    public ATWViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean b) {
        scrollable = b;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollable()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting leaves touches to the pager's child views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrollable()) {// 判断能否滚动
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument form is forced; calling setCurrentItem(item, true) directly still
        // animates.
        super.setCurrentItem(item,false);//不带动画
    }

}
