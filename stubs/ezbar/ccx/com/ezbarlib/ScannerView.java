package ezbar.ccx.com.ezbarlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Plain stand-in for the ezbar ScannerView (not served; the camera is a device and is not rebuilt). It draws the scan
 * frame and holds the listener; with no camera it never reads a code itself: the activity's
 * ParsingCompleteListener.onComplete is called directly.
 */
public class ScannerView extends View {

    private final Paint paint = new Paint();
    private int scanSize = 400;
    private ParsingCompleteListener listener;

    public ScannerView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setScanRectColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setScanWidthAndHeight(int size) {
        scanSize = size;
        invalidate();
    }

    public void setOnParsingCompleteListener(ParsingCompleteListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - scanSize) / 2f;
        float top = (getHeight() - scanSize) / 2f;
        canvas.drawRect(left, top, left + scanSize, top + scanSize, paint);
    }
}
