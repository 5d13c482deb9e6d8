package com.branoro.air.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.branoro.util.L;

/**
 * Gaussian blur with the platform's RenderScript. Where RenderScript cannot run (no native support, e.g. on a JVM
 * host), the bitmap is handed back unblurred.
 */
public class RenderScriptGaussianBlur {

    private RenderScript renderScript;

    /**
     * A failed creation is logged and leaves renderScript null, so blur then passes bitmaps
     * through.
     */
    public RenderScriptGaussianBlur(Context context) {
        try {
            renderScript = RenderScript.create(context);
        } catch (RuntimeException | LinkageError e) {
            L.i("RenderScriptGaussianBlur", "no RenderScript: " + e);
        }
    }

    /** bitmap blurred with the radius (1..25 px), or bitmap itself without RenderScript. */
    public Bitmap blur(int radius, Bitmap bitmap) {
        if (renderScript == null) {
            return bitmap;
        }
        // A new bitmap of the same size; the input bitmap is left untouched.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Allocation in = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation out = Allocation.createFromBitmap(renderScript, output);
        // U8_4 matches ARGB_8888's four bytes per pixel.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // The intrinsic accepts radii up to 25 only: 40 becomes 25, and 0 or less becomes 1.
        script.setRadius(Math.max(1, Math.min(25, radius)));
        script.setInput(in);
        script.forEach(out);
        out.copyTo(output);
        // The allocations and script are released on every call, while the RenderScript context
        // lives until destory.
        in.destroy();
        out.destroy();
        script.destroy();
        return output;
    }

    public void destory() {
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
