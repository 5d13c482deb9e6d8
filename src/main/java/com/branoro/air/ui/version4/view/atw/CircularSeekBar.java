/*
 * Draws a 240-degree circular slider: a background bitmap, an arc filled through a bitmap shader
 * and swept from a fixed start angle, and a pointer bitmap placed and rotated on a circle just
 * outside the arc. onMeasure sizes the view from the background bitmap. onSizeChanged then derives
 * the centre, the arc rectangle and the pointer radius, which onDraw and the touch code read
 * later. A press on the ring band starts a drag. Each move turns the finger position into a
 * whole-degree sweep clamped to 0..240, maps it to an integer progress in the set range and
 * reports it to the listener, with a final report on release. setProgress works the other way,
 * from progress to sweep.
 */
package com.branoro.air.ui.version4.view.atw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.DensityUtil;

/**
 * Angles are in degrees clockwise from 3 o'clock, as in Canvas.drawArc. The start of 150 is lower
 * left and the end, 150 + 240 = 390, is 30 degrees at the lower right. mCurrentAngle is the sweep
 * from that start, kept between 0 and 240.
 */
public class CircularSeekBar extends View{
    /**
     * 弧ARC画笔
     */
    private Paint mArcPaint;
    private Paint innerColor;
    /**
     * 圆心坐标和半径
     */
    private float mCenterX;
    private float mCenterY;
    /**
     * 整个圆弧的宽度
     */
    private int barWidth;
    /**
     * 圆弧所在矩形的边界
     */
    private float left, right, top, bottom;
    /**
     * 外圆半径
     */
    private float mOuterRadius;
    /**
     * 内圆半径
     */
    private float mInnerRadius;
    /**
     * 整个圆弧的角度
     */
    private float mTotalAngle = 240f;
    /**
     * 圆弧起始的角度
     */
    private float mStartAngle = 150f;
    /**
     * 圆弧结束的角度
     */
    private float mEndAngle = mStartAngle + mTotalAngle;
    /**
     * 当前旋转的角度
     */
    private float mCurrentAngle = mStartAngle;

    /**
     * 当前进度
     */
    private int mCurrentProgress;

    /**
     * 百分比进度
     */
    private float mCurrentProgressPercent;

    /**
     * 指针所在圆的半径
     */
    private int mRadius;

    /**
     * 恒温器背景
     */
    private Bitmap mBackground;

    private int mMaxProgress = 100;
    /**
     * 最小进度
     */
    private int mMinProgress = 0;

    private float markPointX = -999, markPointY = -999;
    private Context mContext;
    private RectF rectF = new RectF();
    private RectF bgRect = new RectF();
    private OnSeekChangeListener mListener;
    /**
     * Pointer image rotation, clockwise from 12 o'clock, recomputed on every draw.
     */
    private float degrees = 0;
    /**
     * Sweep and quadrant from the previous drag step; updateCurrentAngle uses them to refuse jumps
     * across the gap at the bottom of the ring.
     */
    private float lastAngle;
    private int lastQuadrant;
    /**
     * 用户手指是否在圆弧上
     */
    private boolean mIsTouchOnArc;
    /**
     * Has no local matrix, so the arc samples mBgImg in canvas coordinates, with edge colours
     * repeated beyond its bounds.
     */
    BitmapShader mShader;
    private Bitmap mPointImg;
    private Bitmap mBgImg;
    /**
     * -1 marks the size as unknown; onSizeChanged re-reads the bitmap while both are still -1.
     */
    private int mPointWidth;
    private int mPointHeight;
    /**
     * 滚动条可触摸的源数据接口
     */
    private DataSourceInterface mSourceInterface;

    /**
     * All three constructors do the same setup: a white antialiased stroke paint, the bitmaps, and
     * a 20dp bar width that later becomes the arc stroke.
     */
    public CircularSeekBar(Context context) {
        super(context);
        mArcPaint = new Paint();
        mArcPaint.setColor(Color.parseColor("#ffffff"));
        innerColor = new Paint();
        innerColor.setColor(0x00000000);
        mArcPaint.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mPointWidth = -1;
        mPointHeight = -1;
        lastQuadrant = 1;
        mContext = context;
        initDrawable( );

        barWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                20,
                mContext.getResources().getDisplayMetrics());

    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint = new Paint();
        mArcPaint.setColor(Color.parseColor("#ffffff"));
        innerColor = new Paint();
        innerColor.setColor(0x00000000);
        mArcPaint.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mPointWidth = -1;
        mPointHeight = -1;
        lastQuadrant = 1;
        mContext = context;
        initDrawable( );

        barWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                20,
                mContext.getResources().getDisplayMetrics());

    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mArcPaint = new Paint();
        mArcPaint.setColor(Color.parseColor("#ffffff"));
        innerColor = new Paint();
        innerColor.setColor(0x00000000);
        mArcPaint.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mPointWidth = -1;
        mPointHeight = -1;
        lastQuadrant = 1;
        mContext = context;
        initDrawable( );

        barWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                20,
                mContext.getResources().getDisplayMetrics());

    }

    /**
     * 初始化Drawable
     */
    public void initDrawable( ) {
        // Decoded once per view and reused by every measure and draw until onDestroy recycles
        // them.
        mBackground = decodeBitmap(getResources( ), R.drawable.ac_circular_bar_bg);
        mPointImg = decodeBitmap(getResources( ), R.drawable.ac_circular_point);
        mBgImg = decodeBitmap(getResources( ), R.drawable.ac_circular_bar);
        mShader = new BitmapShader(mBgImg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPointWidth = mPointImg.getWidth( );
        mPointHeight = mPointImg.getHeight( );
    }

    public static Bitmap decodeBitmap(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignores the measure specs and always measures a square whose side is the smaller
        // dimension of the background bitmap.
        int bgImgWidth = mBackground.getWidth( );
        int bgImgHeight = mBackground.getHeight( );

        if (bgImgWidth < bgImgHeight) {
            setMeasuredDimension(bgImgWidth, bgImgWidth);
        } else {
            setMeasuredDimension(bgImgHeight, bgImgHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2;
        mCenterY = h / 2;

        // With density 2 and a 600 px view: centre 300, 10dp margin 20 px, outer radius 280, and
        // inner radius 240 once the 40 px bar is taken off.
        mOuterRadius = mCenterX - (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                10,
                mContext.getResources().getDisplayMetrics());
        mInnerRadius = mOuterRadius - barWidth;

        int randomBai = DensityUtil.dip2px(mContext, 6);

        //环形的的左边x小点
        left = mCenterX - mInnerRadius - randomBai;
        //环形右边的x大点
        right = mCenterX + mInnerRadius + randomBai;
        //环形的的左边y小点
        top = mCenterY - mInnerRadius - randomBai;
        //环形右边的y大点
        bottom = mCenterY + mInnerRadius + randomBai;
        // The arc path runs on this rectangle, inner radius plus 6dp; the stroke is centred on the
        // path, so the band spans half a bar width either side.
        rectF.set(left, top, right, bottom);

        int bgleft = DensityUtil.dip2px(mContext, 23.5f);
        // The background extends 23.5dp past the arc rectangle on every side, framing the arc.
        bgRect.set(left - bgleft, top - bgleft, right + bgleft, bottom + bgleft);

        if (mPointWidth == -1 && mPointHeight == -1) {
            mPointWidth = mPointImg.getWidth( );
            mPointHeight = mPointImg.getHeight( );
        }
        // Pointer circle, 5dp outside the inner radius: 10 + 240 = 250 px in the example above.
        // Both placement and hit testing use it.
        mRadius =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources( )
                        .getDisplayMetrics( )) + (int)mInnerRadius;
        mArcPaint.setStrokeWidth(barWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order sets stacking: background, then arc, then pointer on top.
        drawBg(canvas);
        drawArc(canvas);
        drawPointAtProgress(canvas);
        super.onDraw(canvas);
    }

    private void drawBg(Canvas canvas) {
        canvas.drawBitmap(mBackground, null, bgRect, null);
    }

    /**
     * 画SeekBar并设置不同颜色，达到一个渐变的效果
     */
    private void drawArc(Canvas canvas) {

        // The sweep, not an end angle, goes to drawArc: 0 draws nothing and 240 draws from 150
        // round to 30 degrees.
        if (mCurrentAngle <= mTotalAngle) {
            mArcPaint.setShader(mShader);
            canvas.drawArc(rectF, mStartAngle, mCurrentAngle, false, mArcPaint);
        }
    }

    public void drawPointAtProgress(Canvas canvas) {
        double left = mRadius * Math.cos(Math.toRadians(mCurrentAngle + mStartAngle)) + mCenterX;
        double top = mRadius * Math.sin(Math.toRadians(mCurrentAngle + mStartAngle)) + mCenterY;
        double rotationx = (float) (360 + Math.toDegrees(Math.atan2(left - mCenterX, mCenterY - top))) % 360;
        // atan2 of the x offset and the upward offset gives the clockwise angle from 12 o'clock.
        // Sweep 0 sits at 150 degrees: atan2(-0.866r, -0.5r) is -120, plus 360 is 240. Sweep 120
        // is straight up and gives 0, leaving the image unrotated.
        degrees = (float) (360 + Math.toDegrees(Math.atan2(left - mCenterX, mCenterY - top))) % 360;
        ;
        sdx = getsXFromAngle();
        sdy = getsYFromAngle();
        Matrix matrix = new Matrix();
        matrix.setTranslate(sdx, sdy);
        // preRotate acts before the translation, so the image turns about its own centre and is
        // then moved so that centre lands on the ring point.
        matrix.preRotate(degrees, mPointImg.getWidth() / 2.0f, mPointImg.getHeight() / 2.0f);
        canvas.drawBitmap(mPointImg, matrix, null);

    }

    private float sdx, sdy;

    /**
     * Top-left x of the pointer image: the ring point minus half the image width, halved with
     * integer division.
     */
    public float getsXFromAngle() {
        double x = mRadius * Math.cos(Math.toRadians(mCurrentAngle + mStartAngle)) + mCenterX
                - mPointWidth / 2;
        return (float) x;
    }


    public float getsYFromAngle() {
        double y = mRadius * Math.sin(Math.toRadians(mCurrentAngle + mStartAngle)) + mCenterY
                - mPointHeight / 2;
        return (float) y;
    }

    public void setSeekBarChangeListener(OnSeekChangeListener l) {
        this.mListener = l;
    }

    public OnSeekChangeListener getSeekBarChangeListener() {
        return mListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX( );
        float y = event.getY( );
        int action = event.getAction( );
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the distance check and the data source gate a press; a null source allows
                // it. Returning true claims the gesture so the move and up events arrive, while
                // false lets them go elsewhere.
                if (isTouchPointer(x, y) && (mSourceInterface == null || mSourceInterface.isCanTouch( ))) {
                    mIsTouchOnArc = true;
                    // Resetting to quadrant 1 and a mid-sweep angle keeps the previous drag's
                    // guards from blocking the first step.
                    lastQuadrant = 1;
                    lastAngle = mTotalAngle / 2;
                    updateCurrentAngle(x, y);
                    if (mListener != null) {
                        mListener.onProgressChange(getCurrentProgress( ), false);
                    }
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (mIsTouchOnArc) {
                    updateCurrentAngle(x, y);
                    if (mListener != null) {
                        mListener.onProgressChange(getCurrentProgress( ), false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Final report, with isFinished true.
                mIsTouchOnArc = false;
                if (mListener != null) {
                    mListener.onProgressChange(getCurrentProgress( ), true);
                }
                break;
        }
        // Reached only for move, up, cancel and other actions, since the down branch returns
        // earlier.
        invalidate( );
        return false;
    }

    /**
     * 用户的手指位置是否在指针图片上
     */
    private boolean isTouchPointer(float x, float y) {
        double pointRadius = getPointRadius(new PointF( mCenterX,mCenterY ), x, y);
        // Only distance is tested, not angle, so any touch within half the pointer height of the
        // pointer circle passes, anywhere on the ring; with radius 250 and a 40 px image that is
        // 230 to 270 px.
        return pointRadius <= mRadius + mPointImg.getHeight( ) / 2
                && pointRadius >= mRadius - mPointImg.getHeight( ) / 2;
    }

    /**
     * return 触摸点到圆心distance
     */
    private double getPointRadius(PointF center, float x, float y) {
        return Math.hypot(x - center.x, y - center.y);
    }

    /**
     * 更新Point的Angle
     */
    private void updateCurrentAngle(float x, float y) {
        // Screen offsets with y growing downward, so the upper half has negative mOffsetY.
        float mOffsetX = x - mCenterX;
        float mOffsetY = y - mCenterY;
        // atan(dx/-dy) is 0 at the top and 90 at the right, and +270-150 maps that to sweeps
        // 120..210. The branch is skipped after a lower-left step or a sweep of 0, so a finger
        // crossing the bottom gap cannot jump to the far end.
        if (mOffsetX >= 0 && mOffsetY <= 0 && lastQuadrant != 3) {
            // 第一象限
            if (lastAngle > 0) {
                mCurrentAngle = (int) Math.toDegrees(Math.atan(mOffsetX / (mOffsetY * -1))) + 90 + 180 - mStartAngle;
                lastQuadrant = 1;

            }
        }

        // atan(-dy/-dx) is 0 at the left and 90 at the top, giving 30..120. The branches are not
        // exclusive, so on an axis the later one wins.
        if (mOffsetX <= 0 && mOffsetY <= 0) {
            // 第二象限
            mCurrentAngle = (int) Math.toDegrees(Math.atan((mOffsetY * -1) / (mOffsetX * -1))) + 180 - mStartAngle;
            lastQuadrant = 2;
        }

        // atan(-dx/dy) is 0 at the bottom and 90 at the left, giving -60..30. The start point, 30
        // degrees below the left, gives 60 - 60 = 0, and anything lower clamps to 0.
        if (mOffsetX <= 0 && mOffsetY >= 0) {
            // 第三象限
            mCurrentAngle = (int) Math.toDegrees(Math.atan((mOffsetX * -1) / mOffsetY)) + 270 - 180 - mStartAngle;
            lastQuadrant = 3;
        }

        // atan(dy/dx) is 0 at the right and 90 at the bottom, giving 210..300, which clamps to 240
        // past the arc's end. The branch is skipped after an upper-left step.
        if (mOffsetX >= 0 && mOffsetY >= 0 && lastQuadrant != 2) {
            // 第四象限
            if (lastAngle < 359) {
                mCurrentAngle = (int) Math.toDegrees(Math.atan(mOffsetY / mOffsetX)) + 180 + 180 - mStartAngle;
                lastQuadrant = 4;

            }
        }

        if (mCurrentAngle > mTotalAngle) {
            mCurrentAngle = mTotalAngle;
        } else if (mCurrentAngle < 0) {
            mCurrentAngle = 0;
        }

        updateProgress( );
        // Kept for the guards on the next move.
        lastAngle = mCurrentAngle;
    }

    /**
     * 更换进度
     */
    private void updateProgress() {
        int progressScope = mMaxProgress - mMinProgress;
        // Each progress step is 240 degrees divided by the range. For 0..100 a 120 sweep gives
        // round(120 / 2.4) = 50; for 16..30 it gives round(120 / (240 / 14)) + 16 = 23.
        mCurrentProgress = Math.round(mCurrentAngle / (mTotalAngle / progressScope)) + mMinProgress;
        mCurrentProgressPercent = mCurrentProgress / ((mMaxProgress - mMinProgress) * 1.0f);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int progress, boolean fromUser) {

        // Values below the minimum also become the maximum.
        if (progress < mMinProgress || progress > mMaxProgress) {// 如果超出范围，就按照最大值来
            progress = mMaxProgress;
        }
        mCurrentProgress = progress;
        // Inverse of updateProgress: 25 in 0..100 gives 25 / 100 * 240 = 60 degrees.
        float currentAngle = (float) (mCurrentProgress - mMinProgress) / (mMaxProgress - mMinProgress) * mTotalAngle;

        // With fromUser true only the stored progress changes and the drawing stays put.
        // postInvalidate allows calls off the UI thread.
        if (!fromUser) {
            mCurrentAngle = currentAngle;
            postInvalidate( );
        }


    }

    /**
     * 设置SeekBar能设置的最大值和最小值
     */
    public void setProgressRange(int minProgress, int maxProgress) {
        // min must be below max so the range used as a divisor is positive. The current progress
        // and sweep are not recomputed, so set the range before setProgress.
        if (minProgress >= maxProgress) {
            throw new RuntimeException("progress range anomaly");
        }
        mMinProgress = minProgress;
        mMaxProgress = maxProgress;
    }

    /**
     * 获取最后的当前progress
     */
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * onMeasure and onDraw read these bitmaps, so call this only once the view will not be
     * measured or drawn again.
     */
    public void onDestroy() {
        if (mBackground != null && !mBackground.isRecycled( )) {
            mBackground.recycle( );
        }
        if (mPointImg != null && !mPointImg.isRecycled( )) {
            mPointImg.recycle( );
        }
        if (mBgImg != null && !mBgImg.isRecycled()){
            mBgImg.recycle();
        }
    }

    public interface OnSeekChangeListener {
        /**
         * isFinished is false on press and during a drag, true on release or cancel.
         */
        void onProgressChange(int progress, boolean isFinished);
    }

    /**
     * 滚动条可触摸的源数据接口
     */
    public interface DataSourceInterface {
        /**
         * 是否能触摸
         */
        boolean isCanTouch();

        /**
         * 是否是华氏度
         */
        boolean isFahrenheitDegree();
    }


    /**
     * Only isCanTouch is consulted here, at each press.
     */
    public void setDataSourceInterface(DataSourceInterface DataSourceInterface) {
        mSourceInterface = DataSourceInterface;
    }
}
