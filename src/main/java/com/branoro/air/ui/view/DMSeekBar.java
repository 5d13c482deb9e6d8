/*
 * Extends the AppCompat seek bar to draw a percentage label that follows the thumb, plus a row of
 * tick marks with percentage captions under the bar. Each draw pass first calls getTextLocation to
 * turn the current progress into the label text and its measured width. onDraw then uses that
 * width to place the label and loops over the ticks. Touch events force a redraw so the label
 * keeps up with the dragged thumb.
 */
package com.branoro.air.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.branoro.air.ui.R;

public class DMSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    /**
     * The moving label is drawn only for progress above this value.
     */
    private int min = 0;
    /**
     * Number of tick marks drawn; tick i is captioned i * 5 + 30, so ticks run from 35 to 85.
     */
    private int max = 11;
    private int mRulerWidth = 2;
    /**
     * Added to progress before scaling by 5, so progress 1 reads as 35%.
     */
    int mMin = 6;
    private float mBarHeight;
    private Paint mPaint;
    private Paint mLinePaint;
    private Paint mTextPaint;

    private int mTextColor;
    private float mTextSize;
    private int mTextOrientation;
    private static final int ORIENTATION_TOP = 1;
    private static final int ORIENTATION_BOTTOM = 2;

    private float mTextBaseLineY;
    private float mTextHeight;
    private float mTextWidth;
    private String mText;

    public DMSeekBar(Context context) {
        this(context, null);
    }

    public DMSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DMSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bar height places the label above, and the tick captions below, the vertical centre.
        mBarHeight = getResources().getDimension(R.dimen.height_33dp);

        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.dm_seekBar_color));
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4);

        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.text_gray));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setTextSize(36);

        // Only attributes present in the XML are visited, so mTextColor and mTextSize otherwise
        // keep their field default of 0.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DMSeekBar, defStyleAttr, 0);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            // indices into R.styleable.DMSeekBar
            switch (attr) {
                case 1:
                    mTextColor = ta.getColor(attr, getResources().getColor(R.color.text_gray));
                    break;
                case 3:
                    mTextSize = ta.getDimension(attr, 18f);
                    break;
                case 2:
                    mTextOrientation = ORIENTATION_TOP;
                    break;
            }
        }
        ta.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // mPaint draws the moving label with the colour and size read above, so it is set up after
        // the loop.
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setFakeBoldText(true);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshes mText and mTextWidth before the label position below uses them.
        getTextLocation();
        //中心点
        float startY = (getHeight() / 2f) + (mBarHeight / 2) - 0.5f;
        //百分比
        float offset = (getProgressDrawable().getBounds().width() * getProgress() / getMax() + mTextWidth / 2);
        // The label x is the progress share of the drawable width plus half the label width; e.g.
        // a 550-pixel drawable at progress 2 of 11 gives 1100 / 11 = 100, plus half the text
        // width.
        if (this.getMax() - 1 >= getProgress() && getProgress() > min) {
            canvas.drawText(mText, (float) offset, startY - mBarHeight - 11.5f, mPaint);
        }
        // Ticks are spaced by the padded width divided by getMax(), starting one interval in from
        // the left padding, so tick i sits at progress i.
        for (int i = 1; i <= max; i++) {
            int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float BarIntervals = barWidth / this.getMax();
            float startX = 0 + getPaddingLeft()  + BarIntervals * i;
            float stopY = startY - 10.5f;
            canvas.drawLine(startX, startY, startX, stopY, mLinePaint);
            String t = "" + (i * 5 + 30);
            float textY = startY + mBarHeight / 2 + 2;

            //字需要绘制在哪个点就用这个点去减文字宽度的一半。
            if (t.equals("35") || t.equals("50") || t.equals("65") || t.equals("85")) {
                // Only ticks 1, 4, 7 and 11 get a caption, centred on the measured width of the
                // text with its percent sign.
                Rect rect = new Rect();
                float width = mTextPaint.measureText(t + "%");
                mTextPaint.getTextBounds(t, 0, t.length(), rect);
                canvas.drawText(t + "%", startX - width / 2, textY, mTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws on every touch so the label text and position follow the thumb.
        invalidate();
        return super.onTouchEvent(event);
    }


    private void getTextLocation() {
        // Progress 0, or progress above max, falls back to 35%; e.g. progress 4 gives (4 + 6) * 5
        // = 50%.
        if (max >= getProgress() && getProgress() > min) {
            mText = (getProgress() + mMin) * 5 + "%";
        } else {
            mText = 35 + "%";
        }
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Measured with mPaint, the paint that draws this label.
        mTextHeight = mPaint.descent() - mPaint.ascent();
        mTextWidth = mPaint.measureText(mText);
        mTextBaseLineY = (float) ((fontMetrics.descent) + (((fontMetrics.descent) - (fontMetrics.ascent)) / 2) + 100);
    }
}
