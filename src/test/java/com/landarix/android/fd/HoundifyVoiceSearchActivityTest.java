/*
 * Runs the full-screen voice search against the shared search server. The test catches the intent
 * that Houndify.voiceSearch starts for a result, builds the screen from it, lets the microphone
 * feed audio, taps the button, and idles the main looper until the screen finishes. It then checks
 * the live transcript, the result read back through fromActivityResult, and the upload path.
 */
package com.landarix.android.fd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.landarix.android.fd.view.ScrollingTranscriptionView;
import com.landarix.android.sdk.SearchTestServer;
import com.landarix.android.voicesdk.R;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen voice search, started the way Houndify.voiceSearch starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HoundifyVoiceSearchActivityTest {

    @Test
    public void voiceSearchScreenShowsTheTranscriptAndHandsBackTheResult() throws Exception {
        MockWebServer server = SearchTestServer.get();
        // One chunked reply: a partial transcript, then the full reply whose written response is
        // checked at the end.
        server.enqueue(SearchTestServer.chunked("{\"PartialTranscript\":\"what is the weather\",\"DurationMS\":900}",
                SearchTestServer.REPLY));
        // what a device always has: its battery status and an ANDROID_ID
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Constructing it makes it the audio record source, so recording reads its ramp.
        SearchTestServer.Microphone microphone = new SearchTestServer.Microphone();

        Houndify houndify = Houndify.get(RuntimeEnvironment.getApplication());
        houndify.setClientId("client-1");
        houndify.setClientKey(SearchTestServer.CLIENT_KEY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        houndify.voiceSearch(caller);
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent by hand.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        HoundifyVoiceSearchActivity screen =
                Robolectric.buildActivity(HoundifyVoiceSearchActivity.class, started).setup().get();

        // speak past the skipped start, then tap the button to stop listening
        microphone.awaitDelivered(20000);
        screen.findViewById(R.id.search_button).performClick();
        // Polls for up to 15 s, idling the main looper each round so the search's callbacks run
        // and the screen can finish itself.
        long deadline = System.currentTimeMillis() + 15000;
        while (!screen.isFinishing()) {
            if (System.currentTimeMillis() > deadline) {
                fail("the search screen did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("what is the weather",
                ((ScrollingTranscriptionView) screen.findViewById(R.id.tv_live_transcription)).getText());
        // The intent passed is null, yet a result comes back, so the result does not travel in the
        // intent.
        HoundSearchResult result = houndify.fromActivityResult(Houndify.REQUEST_CODE, null);
        assertTrue(result.hasResult());
        assertEquals("Sunny, 25 degrees.", result.getResponse().getResults().get(0).getWrittenResponse());
        // get() drained older requests, so the first request taken is this search's audio upload.
        assertEquals("/v1/audio", server.takeRequest().getPath());
    }
}
