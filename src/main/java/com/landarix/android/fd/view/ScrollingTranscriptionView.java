package com.landarix.android.fd.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landarix.android.fd.Houndify;
import com.landarix.android.voicesdk.R;

/**
 * Essentially a wrapper for a {@link TextView} which disables touch events and automatically
 * scrolls text based on it's configured max lines.
 */
public class ScrollingTranscriptionView extends ScrollView {

    /**
     * Default number of visible transcription lines, which sets the view height.
     */
    private static final int MAX_VISIBLE_LINES_DEFAULT = 2;
    private TextView textView;

    private int textMaxLines = MAX_VISIBLE_LINES_DEFAULT;
    private int textLineHeightPx;
    private int textLineTopOffsetPx;
    private boolean measuredTextLineHeight;

    public ScrollingTranscriptionView(Context context) {
        super(context);
        initialize();
    }

    public ScrollingTranscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ScrollingTranscriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ScrollingTranscriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Touches are swallowed, so scrolling is only done by code.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Disable scrolling via user input by reporting all touch events as having been
        // consumed by us.
        return true;
    }

    private void initialize() {
        setVerticalScrollBarEnabled(false);

        textView = (TextView) LayoutInflater
                .from(getContext())
                .inflate(R.layout.houndify_view_scrolling_transcription_text, this, false);

        if (Houndify.get(getContext()).getVoiceSearchUIConfig().getTextColor() != null)
            textView.setTextColor((Houndify.get(this.getContext()).getVoiceSearchUIConfig().getTextColor()));
        if (Houndify.get(getContext()).getVoiceSearchUIConfig().getTextTypeFace() != null)
            textView.setTypeface(Houndify.get(getContext()).getVoiceSearchUIConfig().getTextTypeFace());


        addView(textView);

        // Sadly, we need a view treeObserver to register a onGlobalLayoutListener, as we need to
        // check the size of the TextView to determine lines and heights. These are not available to us
        // until after the view has been inflated and laid out.
        textView.getViewTreeObserver()
              .addOnGlobalLayoutListener(textViewLayoutListener);
    }

    /**
     * Initially set the measurement constants that we will need once the text lines start to ramp up. Also
     * set the scrollView height to match the metrics of the text font being used.
     */
    private void calculateInitialMeasurements() {
        textLineHeightPx = calculateLineHeightPx(textView);
        textLineTopOffsetPx = calculateFirstLineTopOffset(textView);

        // The height is set to whole lines: with a 40 px line and 2 lines, the view is 80 px tall.
        getLayoutParams().height = textLineHeightPx*textMaxLines;
        requestLayout();
    }

    private void adjustForNewLineCount(int lineCount) {
        // Scrolling starts only when the text has more lines than are visible: 5 lines with 2
        // visible scrolls by 3 line heights.
        int scrollPositionLineCount = Math.max(lineCount - textMaxLines, 0);
        // The first-line top offset is added so lines align to the top of the view, not to the
        // font's extra top padding.
        this.smoothScrollTo(0, textLineTopOffsetPx + (textLineHeightPx * scrollPositionLineCount));
    }

    /**
     * Sets the text which should be rendered in the transcription view.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Runs after every layout pass, so the view follows each text change that changes the line
     * count.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener textViewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Check if this is the first layout pass -- if so -- we need to recalculate the canvas's
            // min/max of the transcription text.
            if (!measuredTextLineHeight) {
                // Line metrics are measured only on the first layout, since font metrics do not
                // exist before it; later font or size changes are not reflected.
                calculateInitialMeasurements();
                measuredTextLineHeight = true;
            }

            adjustForNewLineCount(textView.getLineCount());
        }
    };

    private static int calculateLineHeightPx(TextView textView) {
        Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();
        // The ascent is negative and the descent positive, so with ascent -30 and descent 8 this
        // gives 38 px.
        return Math.abs(metrics.ascent - metrics.descent);
    }

    private static int calculateFirstLineTopOffset(TextView textView) {
        Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();
        // The gap between top and ascent, for example top -34 and ascent -30 gives 4 px, is the
        // font's padding above the first line.
        return Math.abs(metrics.top - metrics.ascent);
    }
}
