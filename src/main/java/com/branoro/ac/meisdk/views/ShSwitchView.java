/*
 * Draws a two-state switch by hand and keeps its state in one flag. A click flips the flag through
 * setOn, which redraws, and then reports the new state to the listener; setOn and setStatus change
 * the state from code and only redraw. onMeasure asks for 51 by 31 dp, and onDraw sizes the track
 * and knob from whatever size the view ends up with.
 */
package com.branoro.ac.meisdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.branoro.ac.meisdk.R;

import org.json.JSONException;

/**
 * On/off switch: a rounded track, accent-coloured when on and grey when off, with a white knob at its right or left
 * end. A tap flips it and tells the listener.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn) throws JSONException;
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private boolean mOn;
    private OnSwitchStateChangeListener mListener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener is called, so the listener receives the new
                // state; a JSONException from it is printed and the state stays flipped.
                setOn(!mOn);
                if (mListener != null) {
                    try {
                        mListener.onSwitchStateChange(mOn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setOn(boolean on) {
        mOn = on;
        // invalidate schedules onDraw, which reads mOn for the track colour and the knob position.
        invalidate();
    }

    /**
     * Sets the state as setOn does, without telling the listener.
     */
    public void setStatus(boolean on) {
        setOn(on);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact size from the parent and caps the wish by an at-most limit;
        // at density 3 the wish is 153 by 93 px.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height rounds the track's ends; for example, height 93 gives radius 46.5, a
        // knob centred 46.5 px from the chosen end and, at density 3, a knob radius of 46.5 - 6 =
        // 40.5.
        float radius = getHeight() / 2f;
        mTrack.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mOn ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.LTGRAY);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOn ? getWidth() - radius : radius, radius, radius - 2 * getResources().getDisplayMetrics().density,
                mPaint);
    }
}
