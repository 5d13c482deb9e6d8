package com.branoro.air.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The dehumidifier's water tank: the water in it (0..16 steps) and its warning level (1..4 quarters). While
 * isSetWaterLevel is on, a touch on the tank picks the warning level.
 */
public class CylinderView extends View {

    private static final int MAX_WATER = 16;
    private static final int LEVELS = 4;

    public boolean isSetWaterLevel;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int currentWater;
    private int warningLevel = LEVELS;

    public CylinderView(Context context) {
        super(context);
    }

    public CylinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentWater(int water) {
        // Values outside 0..16 are clamped. 20 draws a full tank and -3 an empty one.
        currentWater = Math.max(0, Math.min(MAX_WATER, water));
        invalidate();
    }

    /** The warning level in quarters, as text ("1".."4"). */
    public void setWarningWater(String level) {
        // Text that is not a number throws NumberFormatException. Numbers outside 1..4 are
        // clamped, so "0" becomes 1 and "9" becomes 4.
        warningLevel = Math.max(1, Math.min(LEVELS, Integer.parseInt(level)));
        invalidate();
    }

    /** The chosen warning level in quarters, as text. */
    public String getSelectLevel() {
        return String.valueOf(warningLevel);
    }

    /** The water, in steps, at which the tank counts as full for a warning level. */
    public int getCurrentMaxLevel(int level) {
        // Level 3 gives 3 * 16 / 4 = 12 steps. The level is not clamped here.
        return level * MAX_WATER / LEVELS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSetWaterLevel) {
            return super.onTouchEvent(event);
        }
        // This is the share of the height below the touch. A touch a quarter of the way down gives
        // 0.75, so level 3.
        float fromBottom = (getHeight() - event.getY()) / getHeight();
        // A touch in the bottom eighth rounds to 0, which setWarningWater lifts to 1.
        setWarningWater(String.valueOf(Math.round(fromBottom * LEVELS)));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float corner = w / 6;
        rect.set(2, 2, w - 2, h - 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x3d, 0x9b, 0xf0));
        canvas.save();
        // The clip keeps only the bottom currentWater/16 of the rounded fill. With 8 steps on 160
        // px, water fills from y = 80 down.
        canvas.clipRect(0, h - h * currentWater / MAX_WATER, w, h);
        canvas.drawRoundRect(rect, corner, corner, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GRAY);
        // The outline is drawn after the fill so the fill cannot cover it.
        canvas.drawRoundRect(rect, corner, corner, paint);
        float warningY = h - h * warningLevel / LEVELS;
        paint.setColor(Color.RED);
        // At level 4 warningY is 0. Moving it to 2 keeps the 4 px line from being half cut off at
        // the top edge.
        canvas.drawLine(0, Math.max(warningY, 2), w, Math.max(warningY, 2), paint);
    }
}
