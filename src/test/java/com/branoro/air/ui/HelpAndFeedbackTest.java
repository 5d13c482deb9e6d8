/*
 * Walks three help paths: the About page with its version, legal links and FAQ web page; the FAQ
 * activity that renders a bundled PDF; and the feedback form. Each screen is reached by clicking a
 * view on the previous one and taking the activity it started from AppRunSupport.next(). The order
 * of clicks and next() calls must therefore follow the order in which activities are started.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.air.ui.activity.AboutActivity;
import com.branoro.air.ui.activity.FAQActivity;
import com.branoro.air.ui.activity.FAQWebActivity;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.tools.AppStatusManager;
import com.branoro.air.ui.version4.activity.feedback.FeedBackActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Help and feedback from the Me tab: the FAQ page the cloud names, the bundled FAQ, feedback sent to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class HelpAndFeedbackTest {

    /**
     * Started once per class and shared by the three tests until the AfterClass hook stops it.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    @Test
    public void aboutShowsTheAppsVersionTheTermsPagesAndTheFaqPageTheCloudNames() throws Exception {
        HomeActivity home = MessageCentreTest.signInToHome();
        home.findViewById(R.id.layout_me).performClick();
        home.findViewById(R.id.about_parent).performClick();
        Activity about = AppRunSupport.next();
        assertTrue(about instanceof AboutActivity);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The terms' two links open the pages of the Terms of Service and the Privacy Notice.
        about.findViewById(R.id.about_terms).performClick();
        // The terms click opens a page whose text view holds the agreement text with its clickable
        // links.
        TextView terms = AppRunSupport.next().findViewById(R.id.tv_agreement_text);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // Calling onClick on the span avoids hit-testing text offsets. The first span returned
        // opens the Terms of Service page and the second the Privacy Notice, as the assertions
        // check.
        links[0].onClick(terms);
        assertTrue(AppRunSupport.texts(AppRunSupport.next()).contains("This page holds the app's Terms of Service."));
        links[1].onClick(terms);
        assertTrue(AppRunSupport.texts(AppRunSupport.next()).contains("This page holds the app's Privacy Notice."));

        about.findViewById(R.id.about_faq).performClick();
        Activity faq = AppRunSupport.next();
        assertTrue(faq instanceof FAQWebActivity);
        WebView page = faq.findViewById(R.id.web);
        // The page URL is loaded after an answer comes back, so the test waits for it. The pattern
        // accepts any port on the loopback address and any single-word lang value.
        AppRunSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .matches("http://127\\.0\\.0\\.1:\\d+/page/faq\\?lang=\\w+"));
    }

    @Test
    public void theBundledFaqOpensInThePdfView() {
        // Set before the activity is built, since this test starts FAQActivity directly rather
        // than through the launcher and sign-in.
        AppStatusManager.getInstance().setAppStatus(2);
        // setup() takes the activity through create, start, resume and visible before its view is
        // read.
        Activity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals("faq.pdf: page 1 of 1, 903 bytes, fit to width",
                ((TextView) faq.findViewById(R.id.pdf_view)).getText().toString());
    }

    @Test
    public void feedbackIsSentToTheCloud() throws Exception {
        HomeActivity home = MessageCentreTest.signInToHome();
        home.findViewById(R.id.layout_me).performClick();
        home.findViewById(R.id.layout_feedback).performClick();
        Activity feedback = AppRunSupport.next();
        assertTrue(feedback instanceof FeedBackActivity);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The timer works well.");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The form finishes itself once the send is done, so finishing is the signal to check the
        // toast.
        AppRunSupport.await(feedback::isFinishing);
        assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
    }
}
