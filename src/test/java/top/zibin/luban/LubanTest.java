/*
 * Writes two noise-filled JPEG photos to the app's files directory under Robolectric with native
 * graphics, then runs each through Luban with a 200 KB ignoreBy threshold. The 2600x1800 photo
 * must come back as a different, non-empty file smaller than its source. The 40x30 photo must come
 * back as the very same File. compress starts the asynchronous launch and then idles the main
 * looper until onSuccess sets a result or 20 seconds pass.
 */
package top.zibin.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LubanTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aLargePhotoIsWrittenSmallerAndOneUnderIgnoreByIsHandedBackAsItIs() throws Exception {
        File large = photo("large.jpg", 2600, 1800);
        File small = photo("small.jpg", 40, 30);

        File compressed = compress(large, 200);
        File untouched = compress(small, 200);

        assertNotEquals(large, compressed);
        assertTrue(compressed.length() > 0 && compressed.length() < large.length());
        // File.equals compares pathnames, so this checks that the small photo's own path was
        // handed back.
        assertEquals(small, untouched);
    }

    private File photo(String name, int width, int height) throws Exception {
        // The fixed seed of 7 makes the noise repeat from run to run. Random per-pixel colours
        // compress poorly, so the 2600x1800 JPEG at quality 100 is large, while the 40x30 one
        // holds only 1200 pixels.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // nextInt(0xffffff) gives an RGB value below 0xffffff, and OR-ing in 0xff000000 makes
            // each pixel fully opaque.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private File compress(File file, int ignoreByKb) throws Exception {
        // One-element arrays carry the callback results out of the anonymous listener, which may
        // only capture effectively final locals.
        File[] result = new File[1];
        boolean[] started = new boolean[1];
        Luban.with(context).ignoreBy(ignoreByKb).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                started[0] = true;
            }

            @Override
            public void onSuccess(File out) {
                result[0] = out;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        }).launch();
        // The loop idles the main looper so that callbacks posted to it can run, sleeping 10 ms
        // between tries. If the 20-second deadline passes, result[0] is still null when it is
        // returned.
        long deadline = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // onStart must have been called before the result is accepted.
        assertTrue(started[0]);
        return result[0];
    }
}
