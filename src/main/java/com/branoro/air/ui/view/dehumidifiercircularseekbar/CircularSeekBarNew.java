/*
 * Draws a dial of tick marks along a 300-degree arc and lets the user drag a finger around it to
 * pick a position, which it reports to an OnProgressChangeListener as a 0–100 progress and a step
 * index. The constructor reads styled attributes, builds the paints and calls updateStepAngles to
 * fill the tick and step angle lists. onSizeChanged then fixes the centre, radius, touch band and
 * gradient. Touches pass through isTouchArc and updateArc, which set mProgressAngle, mCurStep and
 * mCurScaleAngle, and onDraw lights every tick up to mProgressAngle.
 */
package com.branoro.air.ui.view.dehumidifiercircularseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.branoro.air.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Angles are canvas degrees, clockwise from the positive x axis with y pointing down. The dial
 * runs from START_ANGLE at the lower left, over the top, to the lower right, leaving a 60-degree
 * gap at the bottom.
 */
public class CircularSeekBarNew extends View {
    /**
     * Upper bound of mCurStep when step control is off, and the max passed to the listener. The
     * 0–100 progress scale uses MAX instead.
     */
    private int max;
    /**
     * Lower bound of mCurStep when step control is off; setCurStep maps it to the start of the
     * arc.
     */
    private int min;
    // 起始角度
    private static final int START_ANGLE = -240;

    /**
     * mProgressAngle is clamped to 0..SWEEP_ANGLE, and every angle list spans START_ANGLE to
     * START_ANGLE plus this.
     */
    private static final int SWEEP_ANGLE = 300;

    private static final int END_ANGLE = 60;

    // 大刻度条数
    private int mLongScaleCount;
    // 大刻度宽度
    private int mLongScaleWidth;
    // 小刻度宽度
    private int mScaleWidth;
    // 当前刻度角度
    private float mCurScaleAngle;

    /**
     * In step mode this is an index into mStepAngles, from 0 to mStepCount - 1; otherwise it is a
     * value from min to max.
     */
    private int mCurStep;

    // 刻度角度
    private List<Float> mScaleAngle = new ArrayList<>();
    /**
     * Absolute snap angles, built only when step control is on. setCurStep reads it in step mode,
     * so it must exist before that call.
     */
    private List<Float> mStepAngles;

    /**
     * Used for the lit short ticks and for every inner-ring tick.
     */
    private Paint mShortPaint;
    /**
     * Used for the lit long ticks. onSizeChanged gives it a sweep gradient shader, so its colour
     * changes along the dial.
     */
    private Paint mPaint;
    /**
     * Used for ticks beyond the current position, in the unselected circle colour.
     */
    private Paint mPaintBg;

    // 是否过滤粘性控制
    private boolean mIsOverLimited = false;

    // 是否步进控制
    private boolean mIsStepControl = true;

    // 步进段数
    private int mStepCount;
    /**
     * A full sweep reports this much progress, independent of max.
     */
    private int MAX = 100;
    private boolean mIsDrawShortScale;
    private int mScaleLength;
    private int mScaleSmallLength;
    /**
     * Outer-ring tick angles, one every mIntervalSmall degrees, including both ends of the arc.
     */
    private List<Float> mScaleAngleSmall = new ArrayList<>();
    private float mIntervalSmall;
    /**
     * Cleared when the listener's onStartTouch returns false; move and up events are ignored while
     * it is false.
     */
    private boolean mIsEnableControl;
    private boolean isPowerOn = false;
    //最小能触摸此view事件的半径
    private int minValidateTouchArcRadius;
    /**
     * Together with minValidateTouchArcRadius this forms a ring around the dial, and only a down
     * event inside that ring is accepted.
     */
    private int maxValidateTouchArcRadius;
    /**
     * Gradient colours from the attributes, with zero values skipped; onSizeChanged pads the array
     * to at least two entries.
     */
    private int[] mMinColors;
    //绘制弧线的矩形区域
    private RectF mOvalOut;
    private float mLineOuterRadius;
    private Drawable mThumb;
    /**
     * Last progress accepted by updateArc. It is -1 right after a touch starts or ends, so the
     * first reading has no history to compare with.
     */
    private int progressTemp;
    private boolean downOnArc = false;
    /**
     * Half the thumb drawable's width; it shrinks the radius and sets the width of the touch band.
     */
    private int paddingOuterThumb;
    private int progress;
    /**
     * Degrees from START_ANGLE: 0 at the start of the dial and 300 at the end.
     */
    private float mProgressAngle;
    /**
     * onProgressChange fires on each accepted position, onProgressChangeEnd fires on release, and
     * onStartTouch gates each down event inside the band.
     */
    public interface OnProgressChangeListener {
        void onProgressChange(int max, int progress, int step);

        void onProgressChangeEnd(int max, int progress, int step);

        /**
         * Returning false makes the view consume the down event but ignore the rest of that
         * gesture.
         */
        boolean onStartTouch();
    }

    private int radius;
    /**
     * 圆环变色
     */
    private int mCurrentColor;
    private int centerX;
    private int centerY;
    private int roundColor;// 灰圆的颜色
    private int roundProgressColor;// 当前进度圆的颜色
    private float roundBgWidth;
    private float roundProgressWidth;
    private OnProgressChangeListener changeListener;
    private String mText;
    private float mTextSize;

    public CircularSeekBarNew(Context context) {
        this(context, null);
    }

    public CircularSeekBarNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeviceControlProgressBar);
        /** 属性 */
        roundColor = typedArray.getColor(15,
                getContext().getResources().getColor(R.color.dm_circle_noselect));
        roundProgressColor = typedArray.getColor(17,
                getContext().getResources().getColor(R.color.white));
        roundBgWidth = typedArray.getDimension(18, 3f);
        roundProgressWidth = typedArray.getDimension(16, 6f);
        max = typedArray.getInteger(6, 100);
        min = typedArray.getInteger(12, 0);
        // Gradient colours are collected below in attribute order. A colour equal to 0 is dropped,
        // so fully transparent black cannot be one of them.
        int minColor1 = typedArray.getColor(21, 0);
        int minColor7 = typedArray.getColor(5, 0);
        int minColor2 = typedArray.getColor(0, 0);
        int minColor3 = typedArray.getColor(1, 0);
        int minColor4 = typedArray.getColor(2, 0);
        int minColor5 = typedArray.getColor(3, 0);
        int minColor6 = typedArray.getColor(4, 0);
        mLongScaleCount = typedArray.getInteger(11, 6);
        mStepCount = typedArray.getInteger(22, 51);
        mIsDrawShortScale = typedArray.getBoolean(8, true);
        mIsStepControl = typedArray.getBoolean(10, true);
        mScaleLength = typedArray.getDimensionPixelOffset(19, getResources().getDimensionPixelOffset(R.dimen.height_14dp));
        mScaleSmallLength = typedArray.getDimensionPixelOffset(20, getResources().getDimensionPixelOffset(R.dimen.height_3dp));
        typedArray.recycle();
        List<Integer> colorList = new ArrayList<>();
        if (minColor1 != 0) {
            colorList.add(minColor1);
        }
        if (minColor2 != 0) {
            colorList.add(minColor2);
        }
        if (minColor3 != 0) {
            colorList.add(minColor3);
        }
        if (minColor4 != 0) {
            colorList.add(minColor4);
        }
        if (minColor5 != 0) {
            colorList.add(minColor5);
        }
        if (minColor6 != 0) {
            colorList.add(minColor6);
        }
        if (minColor7 != 0) {
            colorList.add(minColor7);
        }
        mMinColors = new int[colorList.size()];

        for (int i = 0; i < mMinColors.length; i++) {
            mMinColors[i] = colorList.get(i);
        }

        mScaleWidth = getResources().getDimensionPixelOffset(R.dimen.height_1dp);
        mLongScaleWidth = getResources().getDimensionPixelOffset(R.dimen.height_2dp);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(roundProgressColor);
        mPaint.setStrokeWidth(mLongScaleWidth);

        mShortPaint = new Paint();
        mShortPaint.setAntiAlias(true);
        mShortPaint.setStyle(Paint.Style.STROKE);
        mShortPaint.setStrokeCap(Paint.Cap.ROUND);
        mShortPaint.setColor(roundProgressColor);
        mShortPaint.setStrokeWidth(mScaleWidth);

        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setShader(null);
        mPaintBg.setColor(roundColor);
        mPaintBg.setStyle(Paint.Style.STROKE);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mPaintBg.setStrokeWidth(mScaleWidth);

        mThumb = getResources().getDrawable(R.drawable.point);
        int mThumbHalfHeight = mThumb.getIntrinsicHeight() / 2;
        int mThumbHalfWidth = mThumb.getIntrinsicWidth() / 2;
        mThumb.setBounds(-mThumbHalfWidth, -mThumbHalfHeight, mThumbHalfWidth, mThumbHalfHeight);
        // Must run after the counts and the step control flag are read above, because it uses all
        // three.
        updateStepAngles();
        paddingOuterThumb = mThumbHalfWidth;
    }

    /**
     * With the defaults of 6 long ticks and 51 steps, every is 300 / 5 = 60 and mIntervalSmall is
     * 6. Five segments of ten ticks starting at -240, plus one closing tick at 60, give 51 outer
     * ticks. The step list gets 51 angles (-240, -234 … 60), so each step lands on a tick. Both
     * lists are cleared or replaced, so repeated calls do not duplicate entries.
     */
    public void updateStepAngles() {
        mScaleAngle.clear();
        mScaleAngleSmall.clear();
        // 每个大刻度的角度
        float every = SWEEP_ANGLE / (float) (mLongScaleCount - 1);
        // 每个小刻度的角度
        mIntervalSmall = every / 10;
        for (int i = 0; i < mLongScaleCount - 1; i++) {
            mScaleAngle.add(START_ANGLE + i * every);
            if (mIsDrawShortScale) {
                for (int j = 0; j < 10; j++) {
                    mScaleAngleSmall.add(mScaleAngle.get(i) + mIntervalSmall * j);
                    // The extra tick after the last segment's final one closes the ring at
                    // END_ANGLE.
                    if (i == mLongScaleCount - 2 && j == 9) {
                        mScaleAngleSmall.add(mScaleAngle.get(i) + mIntervalSmall * 10);
                    }
                }
            }
        }
        if (mIsStepControl) {
            // Needs at least two steps; the first and last step sit exactly on the two ends of the
            // arc.
            float every1 = SWEEP_ANGLE / (float) (mStepCount - 1);
            mStepAngles = new ArrayList<>();
            for (int i = 0; i < mStepCount; i++) {
                mStepAngles.add(START_ANGLE + i * every1);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (mProgressAngle > 300) {
            mProgressAngle = 300;
        }
        if (mProgressAngle < 0) {
            mProgressAngle = 0;
        }
        // f is the absolute angle of the current position; ticks at or before it are drawn lit.
        float f = START_ANGLE + mProgressAngle;
        if (mIsDrawShortScale) {
            // 画大刻度和小刻度
            int shortScaleDis = mScaleLength / 2;
            for (int i = 0; i < mScaleAngleSmall.size(); i++) {
                // 每隔5个小刻度画一个大刻度
                float angle = mScaleAngleSmall.get(i);

                // Example: with mProgressAngle 150, f is -90, so ticks 0 through 25 (-240 + 25 ×
                // 6) are lit and the rest use mPaintBg. Lit ticks whose index is a multiple of 5
                // take the gradient paint.
                Paint paint = ((angle <= f) ? (i % 5 == 0 ? mPaint : mShortPaint) : mPaintBg);

                // Math.cos and Math.sin take radians, while the stored angles are in degrees.
                double indexAngle = Math.toRadians(angle);
                if (i % 5 == 0) {
                    canvas.drawLine((float) (centerX + (radius) * Math.cos(indexAngle)), (float) (centerY + (radius) * Math.sin(indexAngle)), (float) (centerX + (radius - mScaleLength) * Math.cos(indexAngle)), (float) (centerY + (radius - mScaleLength) * Math.sin(indexAngle)), paint);
                } else {
                    canvas.drawLine((float) (centerX + (radius - shortScaleDis) * Math.cos(indexAngle)), (float) (centerY + (radius - shortScaleDis) * Math.sin(indexAngle)), (float) (centerX + (radius - mScaleLength) * Math.cos(indexAngle)), (float) (centerY + (radius - mScaleLength) * Math.sin(indexAngle)), paint);
                }
            }
        }

        if (mIsDrawShortScale) {
            // 画内圈刻度
            for (float angle : mScaleAngleSmall) {
                Paint paint = mShortPaint;
                double indexAngle = Math.toRadians(angle);
                // Each endpoint's offset from the centre is divided by 1.2, so this ring sits at
                // radius / 1.2. Its ticks do not depend on the current position.
                canvas.drawLine((float) (centerX + (radius) * Math.cos(indexAngle) / 1.2), (float) (centerY + (radius) * Math.sin(indexAngle) / 1.2), (float) (centerX + (radius - mScaleSmallLength) * Math.cos(indexAngle) / 1.2), (float) (centerY + (radius - mScaleSmallLength) * Math.sin(indexAngle) / 1.2), paint);
            }
        }
        canvas.save();
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks the parent not to intercept the gesture, and does so before the enabled check, so
        // it happens even when the view is disabled.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the ring between the two touch radii falls through to super.
                if (isTouchArc((int) event.getX(), (int) event.getY())) {
                    mIsEnableControl = true;
                    if (changeListener != null) {
                        mIsEnableControl = changeListener.onStartTouch();
                    }
                    if (mIsEnableControl) {
                        downOnArc = true;
                        // Resetting progressTemp and the lock makes the first reading of this
                        // gesture be judged without history.
                        progressTemp = -1;
                        mIsOverLimited = false;
                        updateArc((int) event.getX(), (int) event.getY());
                    }
                    // Returns true even when the listener vetoes, so the view keeps receiving the
                    // gesture but ignores it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downOnArc && mIsEnableControl) {
                    updateArc((int) event.getX(), (int) event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downOnArc && mIsEnableControl) {
                    downOnArc = false;
                    progressTemp = -1;
                    mIsOverLimited = false;
                    // In step mode the end callback fires first, with the progress at the finger,
                    // and the dial then animates to the snapped step.
                    if (mIsStepControl) {
                        if (changeListener != null) {
                            changeListener.onProgressChangeEnd(max, progress, mCurStep);
                        }
                        // Animates over 500 ms to the nearest step. For example, it moves from 152
                        // to 150 when that step is at -90.
                        ValueAnimator animator = ValueAnimator.ofFloat(mProgressAngle, mCurScaleAngle - START_ANGLE);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator pAnimation) {
                                mProgressAngle = (float) pAnimation.getAnimatedValue();
                                // Keeps progress on the 0..MAX scale during the animation; 150
                                // degrees gives round(150 × 100 / 300) = 50.
                                progress = Math.round(mProgressAngle * MAX / SWEEP_ANGLE);
                                invalidate();
                            }
                        });
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progress = Math.round(-mProgressAngle * MAX / SWEEP_ANGLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.setDuration(500);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.start();
                    } else {
                        if (changeListener != null) {
                            changeListener.onProgressChangeEnd(max, progress, mCurStep);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // When no branch above returns, View's own handling supplies the return value.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // 圆心
            centerX = w / 2;
            centerY = h / 2;
            // 半径
            radius = (int) ((Math.min(centerX, centerY) - (roundBgWidth / 2)) - paddingOuterThumb);
            minValidateTouchArcRadius = (int) (radius - paddingOuterThumb * 5.5f);
            maxValidateTouchArcRadius = (int) (radius + paddingOuterThumb * 5.5f);
            // SweepGradient needs at least two colours, so an empty list becomes two whites and a
            // single colour is doubled into a flat gradient.
            if (mMinColors == null || mMinColors.length == 0) {
                mMinColors = new int[]{getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white)};
            } else if (mMinColors.length == 1) {
                mMinColors = new int[]{mMinColors[0], mMinColors[0]};
            }
            SweepGradient sweepGradient = new SweepGradient(centerX, centerY, mMinColors, null);
            Matrix matrix = new Matrix();
            // A sweep gradient starts at the 3 o'clock direction; rotating it by -90 about the
            // centre moves its start to 12 o'clock.
            matrix.setRotate(-90, centerX, centerY);
            sweepGradient.setLocalMatrix(matrix);
            mPaint.setShader(sweepGradient);
            mOvalOut = new RectF(centerX - radius, centerY - radius, centerX
                    + radius, centerY + radius);
            mLineOuterRadius = radius - (roundBgWidth / 2) - getResources().getDimensionPixelOffset(R.dimen.height_8dp);
        }
    }

    /**
     * 根据touch点 刷新进度
     */
    private void updateArc(int x, int y) {
        // atan2 of the offset from the view centre, divided by π, gives the touch direction in
        // half-turns from -1 to 1. The added constants and the two modulo-2 steps shift and wrap
        // this value, and the division below scales it into newAngle. A newAngle of 0 to 1 spans
        // the dial, and higher values give a progress above 100.
        double realAngle = Math.atan2(y - getHeight() / 2, x - getWidth() / 2) / Math.PI + 0.9817477042468103;
        System.out.print("------" + realAngle);
        double modeAngle = ((realAngle + 2) % 2 + 0.36666667461395264) % 2;
        float newAngle = (float) modeAngle / 1.6666666f;
        progress = (int) (newAngle * MAX);
        System.out.print("111111:" + progress);
        // An active lock is released once the reading comes back within MAX / 2 of the last
        // accepted progress; until then every event is ignored.
        if (mIsOverLimited && Math.abs(progress - progressTemp) < MAX / 2) {
            mIsOverLimited = false;
        }
        if (mIsOverLimited) {
            return;
        }
        // A reading above 100 after an accepted one pins the dial to the end if the last value was
        // above 75, or to the start if it was below 25, and sets the lock. Otherwise the event is
        // dropped without locking. Example: going from 80 to 120 pins at 100, and the dial holds
        // there until a reading falls between 51 and 149.
        if (progress > 100 && progressTemp >= 0) {
            mIsOverLimited = true;
            if (progressTemp > 75) {
                newAngle = 1;
                progress = 100;
            } else if (progressTemp < 25) {
                newAngle = 0;
                progress = 0;
            } else {
                progress = progressTemp;
                return;
            }
        } else if (progress > 100) {
            return;
        }
        progressTemp = progress;
        mProgressAngle = (newAngle * SWEEP_ANGLE);
        if (mIsStepControl) {
            // Finds the step angle nearest to the absolute angle by linear scan; strict less-than
            // keeps the lower index on ties.
            float angle = START_ANGLE + mProgressAngle;
            if (mStepAngles != null && mStepAngles.size() > 0) {
                float diff = Math.abs(angle - mStepAngles.get(0));
                mCurScaleAngle = mStepAngles.get(0);
                mCurStep = 0;
                for (int i = 0; i < mStepAngles.size(); i++) {
                    float stepAngle = mStepAngles.get(i);
                    float diff1 = Math.abs(angle - stepAngle);
                    if (diff1 < diff) {
                        diff = diff1;
                        mCurScaleAngle = stepAngle;
                        mCurStep = i;
                    }
                }
            }
            if (mCurStep > mStepCount - 1) {
                mCurStep = mStepCount - 1;
            }
        } else {
            // Example: with min 16, max 80 and newAngle 0.5, the step is 16 + round(32) = 48.
            mCurStep = min + Math.round(newAngle * (max - min));
        }
        if (changeListener != null) {
            changeListener.onProgressChange(max, progress, mCurStep);
        }
        invalidate();
    }

    //是否能触摸此view
    private boolean isTouchArc(int x, int y) {
        double tchRadius = getTouchRadius(x, y);
        return tchRadius >= minValidateTouchArcRadius && tchRadius <= maxValidateTouchArcRadius;
    }

    //触点到圆心的距离
    private double getTouchRadius(int x, int y) {
        // Measured from the view's current size, not from the cached centre.
        return Math.hypot(x - getWidth() / 2, y - getHeight() / 2);
    }

    public int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max 设置的进度的最大值
     */
    public void setMax(int max) {
        // Only stores the value. It changes the non-step mapping and the reported max, but not
        // what is drawn.
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getCurStep() {
        return mCurStep;
    }

    /**
     * Clamps before mapping to an angle. In step mode, step 25 of 51 gives -90 and mProgressAngle
     * 150. Otherwise max must exceed min, because their difference is a divisor.
     */
    public void setCurStep(int curStep) {
        mCurStep = curStep;
        if (mIsStepControl) {
            if (mCurStep < 0) {
                mCurStep = 0;
            }

            if (mCurStep >= mStepCount) {
                mCurStep = mStepCount - 1;
            }
            mCurScaleAngle = mStepAngles.get(mCurStep);
            mProgressAngle = mCurScaleAngle - START_ANGLE;
        } else {
            if (mCurStep < min) {
                mCurStep = min;
            }
            if (mCurStep >= max) {
                mCurStep = max;
            }
            // Example: min 0, max 100 and step 40 give 0.4 × 300 = 120.
            mProgressAngle = (mCurStep - min) / (float) (max - min) * SWEEP_ANGLE;
            mCurScaleAngle = mProgressAngle + START_ANGLE;
        }
        postInvalidate();
    }

    private void updateValue() {
        // Passes the current absolute angle plus 90, as a fraction of a full turn, together with
        // the gradient colours to ChartUtil.getCurrentColor, and keeps the result.
        mCurrentColor = ChartUtil.getCurrentColor((mProgressAngle + START_ANGLE + 90) / 360f, mMinColors);
    }

    public int getCricleColor() {
        return roundColor;
    }

    public void setCricleColor(int cricleColor) {
        // Only the field changes; mPaintBg keeps the colour it was given in the constructor.
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        // Only the field changes; the tick paints keep the colour they were given in the
        // constructor.
        this.roundProgressColor = cricleProgressColor;
    }

    public float getRoundBgWidth() {
        return roundBgWidth;
    }

    public void setRoundBgWidth(float roundBgWidth) {
        this.roundBgWidth = roundBgWidth;
    }

    public int getCurrentColor() {
        return mCurrentColor;
    }

    public void setCurrentColor(int curColor) {
        this.mCurrentColor = curColor;
    }

    public void setChangeListener(OnProgressChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public float getRoundProgressWidth() {
        return roundProgressWidth;
    }

    public void setRoundProgressWidth(float roundProgressWidth) {
        this.roundProgressWidth = roundProgressWidth;
    }

    public void update() {
        // postInvalidate lets this be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    public void setStepCount(int count) {
        // Call updateStepAngles afterwards, because the step list is built from this count.
        this.mStepCount = count;
    }

    public void setLongScaleCount(int count) {
        // Call updateStepAngles afterwards, because the tick angle lists are built from this
        // count.
        this.mLongScaleCount = count;
    }

    public boolean isPowerOn() {
        return isPowerOn;
    }

    public void setPowerOn(boolean powerOn) {
        // Stores the flag and schedules a redraw.
        isPowerOn = powerOn;
        postInvalidate();
    }
}
