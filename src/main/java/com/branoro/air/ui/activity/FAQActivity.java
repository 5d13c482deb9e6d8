/*
 * Displays the bundled faq.pdf asset in a PDFView under a titled top bar. Each onResume calls
 * refresh, which reloads the document from page 0, scaled to fit the view's width.
 */
package com.branoro.air.ui.activity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.activity.JBaseActivity;

public class FAQActivity extends JBaseActivity {
    PDFView mPDFView;

    @Override
    public int setLayout() {
        return R.layout.activity_faq;
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.me_faq);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        mPDFView = (PDFView) findViewById(R.id.pdf_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Nothing is loaded here; the document is loaded only through refresh on each resume.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshUI();
    }

    public void refreshUI() {
        try {
            // A load that throws is only printed, which leaves the view without a document.
            mPDFView.fromAsset("faq.pdf")
                    .defaultPage(0)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
