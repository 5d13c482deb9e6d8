/*
 * Draws a volume indicator over the image as concentric upper half-circle arcs around the view's
 * center. setVolume turns a volume into an arc count from 1 to 5 and requests a redraw.
 * onSizeChanged stores the center, and onDraw strokes each arc with a radius that grows by a fixed
 * step and a stroke that thins outward.
 */
package com.branoro.ac.meisdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.branoro.ac.meisdk.R;

public class VolumeViewNew extends AppCompatImageView {
    private RectF mRectF;
    private Point mCenter;

    private float mLineWidth;

    private float mLineDivider;

    private float mLineMinLength;

    private float mChangedLength;
    private Paint mPaint;

    private int mLineNum = 1;

    private int mHeight;

    private float[] mLineWidths;


    public VolumeViewNew(Context context) {
        super(context);
        init();
    }


    public VolumeViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mRectF = new RectF();
        mCenter = new Point();

        mLineWidth = getResources().getDimension(R.dimen.height_2dp);
        mLineMinLength = getResources().getDimension(R.dimen.height_17dp);
        mLineDivider = getResources().getDimension(R.dimen.height_13dp);
        mChangedLength = getResources().getDimension(R.dimen.height_1dp);

        // One stroke width per arc index, from thickest (innermost) to thinnest; the five entries
        // match the cap on mLineNum.
        mLineWidths = new float[5];
        mLineWidths[0] = getResources().getDimension(R.dimen.height_2dp);
        mLineWidths[1] = getResources().getDimension(R.dimen.height_1_5dp);
        mLineWidths[2] = getResources().getDimension(R.dimen.height_1dp);
        mLineWidths[3] = getResources().getDimension(R.dimen.height_0_5dp);
        mLineWidths[4] = getResources().getDimension(R.dimen.height_0_5dp);


        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mLineWidths[0]);

        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setVolume(int volume){

        // Each 25 volume units adds one arc. For example, 0 gives 1, 37 (1.48 rounds to 1) gives
        // 2, and 100 gives 5. Values above 112 round to 6 and are capped below, while values below
        // -12 give 0 or less, so nothing is drawn.
        mLineNum = Math.round(volume / 25.0f) + 1;
        if (mLineNum > 5){
            mLineNum = 5;
        }
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mHeight = h;

        // Until the first size change the center stays at (0,0), so arcs drawn earlier sit at the
        // top-left corner.
        mCenter.x = w / 2;
        mCenter.y = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mLineNum; i++){
            // Arc i has radius mLineMinLength + i * mLineDivider, and its bounds are padded by
            // half of mLineWidth on every side.
            float length = mLineMinLength + i * mLineDivider;
            mRectF.left = mCenter.x - length - mLineWidth / 2;
            mRectF.right = mCenter.x + length + mLineWidth / 2;
            mRectF.top = mCenter.y - length - mLineWidth / 2;
            mRectF.bottom = mCenter.y + length + mLineWidth / 2;
            // Guards the width lookup if more arcs are drawn than there are widths; the last width
            // set is then reused.
            if (i < mLineWidths.length){
                mPaint.setStrokeWidth(mLineWidths[i]);
            }

            // Start 180 with sweep 180 runs clockwise through 270, drawing the upper half;
            // useCenter false leaves the arc open.
            canvas.drawArc(mRectF, 180, 180, false, mPaint);
        }
    }
}
