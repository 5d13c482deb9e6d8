/*
 * FrameLayout that slides itself sideways to follow a horizontal finger drag. It watches touches
 * in dispatchTouchEvent and still passes every event on to super, so children keep receiving them.
 * Without a limit it follows freely. With setNeedLimitDirection(true), the total shift is kept
 * between 0 and the value given to setSumOffX().
 */
package com.branoro.air.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 水平方向拖动控件
 *
 */

public class HorizontalDragView extends FrameLayout {

    public HorizontalDragView(Context context) {
        super(context);
    }

    public HorizontalDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Touch point of the last ACTION_DOWN, in this view's own coordinates.
     */
    private int lastX;
    private int lastY;

    /**
     * Signed limit on the total shift; its sign picks the allowed direction.
     */
    private int mSumOffX = 0;
    /**
     * Total shift applied so far while the limit is on.
     */
    private int mCurrentSumOffX;

    private boolean mNeedLimitDirection = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // lastX is not updated on moves. getX() is relative to this view, which moves with
                // each shift, so the gap to the down point is the distance still to catch up.
                int offX = x - lastX;
                int offY = y - lastY;

                // Moves that are mostly vertical leave the view where it is.
                if (Math.abs(offX) > Math.abs(offY)) {
                    if (mNeedLimitDirection) {
                    countSumOffX(offX);
                } else {
                    offsetLeftAndRight(offX);
                }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                lastY = y;
            }
            break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void countSumOffX(int offX) {
        // Example with a limit of 100: from 80, a step of 30 moves 20 and stops at 100; from 80, a
        // step of -90 moves -90 then 10 back, ending at 0. With a limit of 0, every step is undone
        // at once.
        boolean isDirSame = Math.signum(offX) == Math.signum(mSumOffX);

        if (Math.abs(mCurrentSumOffX + offX) > Math.abs(mSumOffX) && isDirSame) {
            offsetLeftAndRight(mSumOffX - mCurrentSumOffX);
            mCurrentSumOffX = mSumOffX;
        } else if (Math.abs(mCurrentSumOffX + offX) == Math.abs(mSumOffX) && isDirSame) {
            offsetLeftAndRight(offX);
            mCurrentSumOffX = mSumOffX;
        } else {
            offsetLeftAndRight(offX);
            mCurrentSumOffX += offX;
            if (Math.signum(mCurrentSumOffX) != Math.signum(mSumOffX)) {
                offsetLeftAndRight(-mCurrentSumOffX);
                mCurrentSumOffX = 0;
            }
        }
    }

    public void setNeedLimitDirection(boolean needLimitDirection) {
        mNeedLimitDirection = needLimitDirection;
    }

    public void setSumOffX(int sumOffX) {
        mSumOffX = sumOffX;
    }
}
