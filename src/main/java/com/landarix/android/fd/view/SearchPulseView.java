/*
 * Draws a microphone-volume pulse: a filled circle whose radius and color follow a smoothed
 * volume, plus outlined rings that spread outward and fade. setVolume feeds raw levels into a
 * VolumeFunction; each onDraw ticks that function, advances and culls the pooled Wave objects,
 * draws the rings and then the circle, and may emit a new ring when the smoothed volume stops
 * rising. start() resets the clock, smoothing and rings and makes onDraw keep invalidating itself,
 * so the animation runs frame by frame until stop(). When an anchor view is set, every shape is
 * centered on that view's center instead of this view's own.
 */
package com.landarix.android.fd.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.landarix.android.fd.Houndify;
import com.landarix.android.sdk.VoiceSearchUIConfig;
import com.landarix.android.voicesdk.R;

import java.util.ArrayList;

public class SearchPulseView extends View {
    private static final String LOG_TAG = SearchPulseView.class.getSimpleName();
    private static final boolean LOG_DEBUG = false;

    //--------------------------------------------------------------------------------------------
    // Static
    //--------------------------------------------------------------------------------------------

    private static final int VOLUME_MAX = 70;
    /**
     * Ring speed in pixels per second at full volume ratio; a ring emitted at ratio 0.5 travels
     * 100 px/s.
     */
    private static final float WAVE_VELOCITY_MAX = 200f;
    /**
     * Each ring fades from the stroke color's alpha to zero over this many milliseconds and is
     * then removed.
     */
    private static final int WAVE_LIFESPAN = 1000; // milliseconds
    /**
     * 50 ms: the smoothed volume must have risen for at least this long in total before a ring is
     * emitted.
     */
    private static final int WAVE_INTERVAL = WAVE_LIFESPAN / 20;

    private static final int DEFAULT_CIRCLE_START_COLOR = 0xff000000;
    private static final int DEFAULT_CIRCLE_END_COLOR = 0xffff0000;
    private static final int DEFAULT_WAVE_STROKE_COLOR = 0xff000000;

    //--------------------------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------------------------

    private final ArrayList<Wave> waveList = new ArrayList<>();
    /**
     * Milliseconds the smoothed volume has spent rising since it last stopped rising; cleared on
     * every non-rising frame.
     */
    private long waveTimer;
    /**
     * Rising state from the previous frame, compared with the current one to catch the frame where
     * the volume turns.
     */
    private boolean expanding = true;

    /**
     * Inner Circle and Outer Wave
     */
    private int minPulseLength = 50;
    /**
     * Pixel diameters of the circle at zero and full volume; a maxPulseLength of 0 makes the full
     * size follow the view width instead.
     */
    private int maxPulseLength = 100;
    private int circleStartColor = DEFAULT_CIRCLE_START_COLOR;
    private int circleEndColor = DEFAULT_CIRCLE_END_COLOR;
    private int waveStrokeWidth = 2;
    private int waveStrokeColor = DEFAULT_WAVE_STROKE_COLOR;

    /**
     * Time of the previous frame on the elapsedRealtime clock, used to get per-frame deltas.
     */
    private long lastTimeStamp = 0L;
    /**
     * Running flag set by start() and cleared by stop(); while true each draw schedules the next
     * one.
     */
    private boolean enabled = false;
    private VolumeFunction volumeFunction = new VolumeFunction();
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Scratch rects reused every frame so onDraw allocates nothing; drawRect ends up as the area
     * the shapes are centered in.
     */
    private final Rect drawRect = new Rect();
    private final Rect drawRect2 = new Rect();

    private final Paint paint = new Paint();
    /**
     * Receives the window position from getLocationInWindow in fillRectAbs.
     */
    private final int[] coords = new int[2];

    /**
     * Optional view whose center the pulse tracks; null keeps the pulse centered in this view.
     */
    private View anchorCircleView;

    //--------------------------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------------------------

    public SearchPulseView(final Context context) {
        this(context, null);
    }

    public SearchPulseView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPulseView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Houndify specific: Get UI config
        final VoiceSearchUIConfig config = Houndify.get(getContext()).getVoiceSearchUIConfig();

        // Without XML attributes the field defaults above remain, including the 50 and 100 pulse
        // lengths.
        if (attrs != null) {
            final TypedArray ta = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.houndify_SearchPulse, 0, 0);

            // Missing dimension attributes read as 0, so an inflated view without maxPulseLength
            // falls back to the width-based size in onDraw.
            waveStrokeWidth = ta.getDimensionPixelSize(
                    R.styleable.houndify_SearchPulse_hsdk_SearchPulse_waveStrokeWidth, 0);
            minPulseLength = ta.getDimensionPixelSize(
                    R.styleable.houndify_SearchPulse_hsdk_SearchPulse_minPulseLength, 0);
            maxPulseLength = ta.getDimensionPixelSize(
                    R.styleable.houndify_SearchPulse_hsdk_SearchPulse_maxPulseLength, 0);
            circleStartColor = ta.getColor(
                    R.styleable.houndify_SearchPulse_hsdk_SearchPulse_circleStartColor,
                    DEFAULT_CIRCLE_START_COLOR);
            circleEndColor = ta.getColor(
                    R.styleable.houndify_SearchPulse_hsdk_SearchPulse_circleEndColor,
                    DEFAULT_CIRCLE_END_COLOR);
            waveStrokeColor = ta.getColor(
                    R.styleable.houndify_SearchPulse_hsdk_SearchPulse_waveStrokeColor,
                    DEFAULT_WAVE_STROKE_COLOR);

            // Houndify specific: use search button color for the waves if set
            if (config.getSearchButtonColor() != null) {
                // A configured search button color replaces the XML wave color here, and it also
                // overrides the circle color on every draw.
                waveStrokeColor = config.getSearchButtonColor();
            }

            // A max of 0 selects the width-based mode; any positive max must be at least min,
            // otherwise the growth radius computed in onDraw would be negative.
            if (maxPulseLength > 0 && maxPulseLength < minPulseLength)
                throw new IllegalArgumentException("maxPulseLength(" + maxPulseLength + ") " +
                        "must be greater than minPulseLength(" + minPulseLength + ")");

            ta.recycle();
        }
    }

    //--------------------------------------------------------------------------------------------
    // View
    //--------------------------------------------------------------------------------------------

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        // Redraws on becoming visible so the pulse appears, which also resumes the frame loop if
        // start() was already called.
        if (visibility == VISIBLE)
            invalidate();
    }

    /**
     * @param v Absolute Volume, mapped to [0.0, 1.0] relative to VOLUME_MAX
     */
    public void setVolume(final int v) {
        // Only stores the raw level; smoothing happens on the next frame's tick, so calls can
        // arrive at any rate.
        volumeFunction.give(v);
    }

    /**
     * @return Relative Volume [0.0, 1.0]
     */
    private double getVolumeRatio() {
        // The smoothed value is capped at 100 by VolumeFunction but divided by 70 here, so
        // anything from 70 up counts as full; 35 gives 0.5.
        return Math.min(1.0, volumeFunction.getSmoothed() / VOLUME_MAX);
    }

    public void start() {
        enabled = true;

        // Reset Time + Volume
        volumeFunction.reset();
        // Starting the clock now keeps the first frame's delta small; with the 0 left by stop() or
        // construction the delta would span the whole time since boot.
        lastTimeStamp = SystemClock.elapsedRealtime();
        waveTimer = 0L;
        expanding = true;

        // Clear Old Waves
        for (final Wave wave : waveList)
            Wave.release(wave);
        // Rings are returned to the shared pool before the list is emptied, so their instances can
        // be reused.
        waveList.clear();
    }

    @Override
    public boolean isEnabled() {
        // Reports the pulse running state from start() and stop(), not the View's enabled flag;
        // super.isEnabled is not consulted.
        return enabled;
    }

    public void stop() {
        enabled = false;

        // Reset Time + Volume
        volumeFunction.reset();
        // A zero timestamp marks the clock as stopped until the next start() sets it again.
        lastTimeStamp = 0L;
        waveTimer = 0L;
        expanding = true;

        // Clear Waves
        for (final Wave wave : waveList)
            Wave.release(wave);
        waveList.clear();
    }

    public void setAnchorView(final View anchorCircleView) {
        this.anchorCircleView = anchorCircleView;
    }

    //--------------------------------------------------------------------------------------------
    // Drawing
    //--------------------------------------------------------------------------------------------

    private void updateWaves(final long delta) {
        for (int i = 0; i < waveList.size(); ++i) {
            final Wave wave = waveList.get(i);
            // Advances by velocity times elapsed seconds: at 100 px/s and a 16 ms frame the ring
            // grows by 1.6 px.
            wave.setDistance(wave.getDistance() + wave.getVelocity() * delta / 1000.);
            wave.setLifespan(wave.getLifespan() - delta);

            // Expired rings are removed and pooled; the index steps back so the element shifted
            // into slot i is not skipped.
            if (wave.getLifespan() <= 0) {
                waveList.remove(i--);
                Wave.release(wave);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Houndify specific: Get UI config
        final VoiceSearchUIConfig config = Houndify.get(getContext()).getVoiceSearchUIConfig();

        /*
         * updating drawing variables
         */
        if (isInEditMode())
            volumeFunction.give(50);
        // Advances the smoothing to the current time; the rising flag and smoothed volume read
        // below depend on this tick.
        volumeFunction.tick();

        final long now = SystemClock.elapsedRealtime();
        // Milliseconds since the previous frame; it drives both ring motion and the rise timer.
        final long delta = now - lastTimeStamp;
        lastTimeStamp = now;

        // Keeping the old flag lets the ring check below fire only on the frame where rising turns
        // into not rising.
        final boolean wasExpanding = expanding;
        expanding = volumeFunction.isExpanding();

        final double volume = volumeFunction.getSmoothed();
        final double volumeRatio = getVolumeRatio();

        getDrawingRect(drawRect);

        // With an anchor, both views are measured in window coordinates, the offset between their
        // centers is found, and the local drawing rect is shifted by it so shapes center on the
        // anchor.
        if (anchorCircleView != null) {
            fillRectAbs(drawRect, anchorCircleView);
            fillRectAbs(drawRect2, this);

            final int dx = drawRect.centerX() - drawRect2.centerX();
            final int dy = drawRect.centerY() - drawRect2.centerY();

            getDrawingRect(drawRect);
            drawRect.offset(dx, dy);
        }

        /*
         * measuring the length of circleDrawable
         */
        final int minPulseRadius = minPulseLength / 2;
        // With lengths 50 and 100: base radius 25 and growth 25, so the radius runs from 25 at
        // silence to 50 at full volume. With max 0 the growth is half of width minus the base
        // radius.
        final int maxPulseRadius = maxPulseLength > 0
                ? (maxPulseLength - minPulseLength) / 2
                : (getWidth() - minPulseRadius) / 2;
        // Truncates the scaled growth, then adds the base: ratio 0.5 with growth 25 gives 12 + 25
        // = 37.
        final int circleRadius = (int) (maxPulseRadius * volumeRatio) + minPulseRadius;

        /*
         * updating and/or drawing the waves
         */
        updateWaves(delta);
        // Reset clears state left by the previous frame's fill paint before the stroke settings
        // are applied.
        paint.reset();
        paint.setAntiAlias(true);

        for (int i = 0; i < waveList.size(); ++i) {
            final Wave wave = waveList.get(i);
            // Alpha falls linearly with remaining life: a 255-alpha stroke color with 400 ms left
            // gives 102. setAlpha comes after setColor, which would otherwise overwrite it.
            final int alpha = (int) (Color.alpha(waveStrokeColor) * wave.getLifespan() / WAVE_LIFESPAN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(waveStrokeWidth);
            paint.setColor(waveStrokeColor);
            paint.setAlpha(alpha);

            // Rings share the circle's center and are drawn first, so the filled circle covers any
            // part of a ring inside it.
            canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), (float) wave.getDistance(), paint);
        }

        /*
         * drawing the circleDrawable
         */
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Blends from start to end color by volume ratio, for example halfway between them at
        // ratio 0.5.
        int color = (int) argbEvaluator.evaluate((float) volumeRatio, circleStartColor, circleEndColor);
        // Houndify specific: use search circle button color if not null
        if (config.getSearchButtonColor() != null)
            color = config.getSearchButtonColor();

        paint.setColor(color);

        canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), circleRadius, paint);

        /*
         * creating a wave
         */
        if (expanding) {
            // While rising, time accumulates toward the 50 ms minimum.
            waveTimer += delta;

        } else {
            // A ring is emitted only on the first non-rising frame after at least 50 ms of rise;
            // later falling frames find waveTimer at 0 and emit nothing.
            if ((waveTimer >= WAVE_INTERVAL) && wasExpanding && !expanding) {
                // The ring starts at the current circle edge, moves faster for louder volume and
                // lives 1000 ms; at ratio 0 its velocity is 0, so it only fades in place.
                final Wave wave = Wave.create(volumeRatio * WAVE_VELOCITY_MAX,
                        volume, circleRadius, WAVE_LIFESPAN);
                waveList.add(wave);
            }
            waveTimer = 0L;
        }

        // Schedules the next frame only while running; after stop() no further frame is requested.
        if (enabled)
            invalidate();
    }

    /**
     * Fill rect using location and scale of given view.
     */
    private void fillRectAbs(final Rect rect, final View view) {
        // Builds the view's rect in window coordinates from its window position and its width and
        // height multiplied by its scale factors; only the centers of these rects are used.
        view.getLocationInWindow(coords);

        rect.set(coords[0], coords[1],
                coords[0] + (int) (view.getWidth() * view.getScaleX()),
                coords[1] + (int) (view.getHeight() * view.getScaleY()));
    }
}
