package com.branoro.air.ui.version4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The temperature dial's track: a grey 270-degree arc open at the bottom, shown alone while the unit is off.
 */
public class CirqueProgressOffView extends View {

    /**
     * Android measures angles clockwise from 3 o'clock. 135° starts lower left and the 270° sweep
     * ends lower right, leaving a 90° gap at the bottom.
     */
    protected static final float START_ANGLE = 135;
    protected static final float SWEEP_ANGLE = 270;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF arc = new RectF();
    protected float strokeWidth;

    public CirqueProgressOffView(Context context) {
        this(context, null);
    }

    public CirqueProgressOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 12 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by one stroke width on each side so the stroke and its round caps stay inside the
        // view. A 300 px square view at density 2 gives 24 px strokes and a 252 px circle starting
        // at 24 px.
        float size = Math.min(getWidth(), getHeight()) - strokeWidth * 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arc.set(left, top, left + size, top + size);
        paint.setStrokeWidth(strokeWidth);
        // Width and colour are set on every draw because the subclass reuses and changes this
        // paint.
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, paint);
    }
}
