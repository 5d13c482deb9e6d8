package com.branoro.air.ui.version4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The temperature dial: a progress arc over the track from min to max. Dragging along the arc moves the progress in
 * whole steps and tells the listener, which may refuse the drag before it starts.
 */
public class CirqueProgressView extends CirqueProgressOffView {

    public interface OnCirqueProgressChangeListener {
        /** false refuses the touch. */
        boolean onChangeBefore();

        void onChange(int min, int max, int reference);

        void onChangeEnd(int min, int max, int reference);
    }

    private OnCirqueProgressChangeListener listener;
    private int min;
    private int max = 100;
    private int progress;
    private float shownProgress;
    private boolean touchOnArc;
    private ValueAnimator animator;

    public CirqueProgressView(Context context) {
        super(context);
    }

    public CirqueProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCirqueProgressChangeListener(OnCirqueProgressChangeListener listener) {
        this.listener = listener;
    }

    public boolean isTouchOnArc() {
        return touchOnArc;
    }

    public void setProgressRange(int min, int max) {
        this.min = min;
        // max stays above min so dividing by max - min never hits zero: (30, 30) becomes (30, 31).
        // The progress is then clamped to the new range.
        this.max = Math.max(max, min + 1);
        setProgress(progress, false);
    }

    /**
     * Only drags call the listener; setting progress in code does not.
     */
    public void setProgress(int value, boolean animate) {
        progress = Math.max(min, Math.min(max, value));
        if (animator != null) {
            // A running animation is cancelled so it cannot overwrite the new value.
            animator.cancel();
        }
        if (animate) {
            // Animates from what is currently drawn, not from the previous progress.
            animator = ValueAnimator.ofFloat(shownProgress, progress);
            animator.addUpdateListener(a -> {
                shownProgress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            shownProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamped because an animation may still run outside a newly set range. E.g. 16..30 at 23
        // sweeps 135°, putting the thumb at the top.
        float sweep = (Math.max(min, Math.min(max, shownProgress)) - min) / (max - min) * SWEEP_ANGLE;
        paint.setColor(Color.rgb(0x26, 0x7a, 0xff));
        canvas.drawArc(arc, START_ANGLE, sweep, false, paint);
        double thumb = Math.toRadians(START_ANGLE + sweep);
        // The thumb is a white dot one stroke wide. The style goes back to STROKE because
        // super.onDraw uses the same paint next time.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(arc.centerX() + (float) (arc.width() / 2 * Math.cos(thumb)),
                arc.centerY() + (float) (arc.height() / 2 * Math.sin(thumb)), strokeWidth / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN gives up the whole gesture, and the listener can refuse
                // here.
                if (!onArc(event.getX(), event.getY()) || (listener != null && !listener.onChangeBefore())) {
                    return false;
                }
                touchOnArc = true;
                // Keeps a parent, such as a pager, from taking the drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchOnArc = false;
                if (listener != null) {
                    // Reported on both UP and CANCEL, even when the value did not change.
                    listener.onChangeEnd(min, max, progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean onArc(float x, float y) {
        double distance = Math.hypot(x - arc.centerX(), y - arc.centerY());
        // Accepted within two stroke widths of the arc's line and outside the bottom gap.
        return Math.abs(distance - arc.width() / 2) <= strokeWidth * 2 && angleOnArc(x, y) <= SWEEP_ANGLE;
    }

    /** Degrees from the arc's start, clockwise. */
    private float angleOnArc(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - arc.centerY(), x - arc.centerX()));
        // atan2 gives -180..180, mapped here to 0..360 from the start. Straight above the centre:
        // -90 - 135 = -225, which becomes 135, mid-arc.
        return ((angle - START_ANGLE) % 360 + 360) % 360;
    }

    private void moveTo(float x, float y) {
        float angle = angleOnArc(x, y);
        if (angle > SWEEP_ANGLE) {
            // In the gap at the bottom: snap to the nearer end.
            angle = angle - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // Rounded to whole steps: 16..30 at 100° gives 16 + round(5.19) = 21.
        int value = min + Math.round(angle / SWEEP_ANGLE * (max - min));
        // The listener hears only real step changes.
        if (value != progress) {
            setProgress(value, false);
            if (listener != null) {
                listener.onChange(min, max, progress);
            }
        }
    }
}
