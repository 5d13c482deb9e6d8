/*
 * Opens the asset, counts "/Type /Page" markers and shows the name, chosen page, page count, byte
 * size and fit policy as text, where the library's PDFView renders the pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for android-pdf-viewer's PDFView (com.github.barteksc, not served; a PDF renderer is not rebuilt).
 * The fluent calls keep their values; load() opens the asset, so a missing asset fails, and the view shows the file
 * plainly: its name, page count and size.
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            fitPolicy = policy;
            return this;
        }

        public void load() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                Matcher pages = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                int count = 0;
                while (pages.find()) {
                    count++;
                }
                setText(assetName + ": page " + (Math.min(defaultPage, Math.max(count - 1, 0)) + 1) + " of " + count
                        + ", " + bytes.size() + " bytes, fit to " + fitPolicy.name().toLowerCase());
            } catch (IOException e) {
                // A missing asset throws here at once, while the library loads in the background
                // and reports failures to its error listener.
                throw new UncheckedIOException(e);
            }
        }
    }
}
