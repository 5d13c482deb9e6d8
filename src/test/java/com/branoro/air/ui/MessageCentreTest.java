package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.message.MessageDetailActivity;
import com.branoro.air.ui.message.MessageListActivity;
import com.branoro.cloud.ApplianceCloudServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre: the Me tab's message icon, the cloud's messages page by page, a message opened and marked read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class MessageCentreTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /** Signs the demo account in from the launcher; the screens Home opens on its own are let go. */
    static HomeActivity signInToHome() throws InterruptedException {
        // Clears the started-activity queue after taking Home. Otherwise a later
        // AppRunSupport.next() could return a screen Home opened by itself instead of the one the
        // test opened.
        AppStartTest.signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        Activity home = AppRunSupport.next();
        assertTrue(home.toString(), home instanceof HomeActivity);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return (HomeActivity) home;
    }

    /** A finger's tap on a row of the list. */
    static void tap(RecyclerView list, int row) {
        // The row is a laid-out child, not an adapter position, and must be on screen or
        // getChildAt gives null. The tap goes to its centre as a down and then an up 50 ms later,
        // through the list's touch handling.
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theMeTabListsTheCloudsMessagesAndOpeningOneMarksItRead() throws Exception {
        HomeActivity home = signInToHome();
        // Switches to the Me tab before its red point is read.
        home.findViewById(R.id.layout_me).performClick();
        View unread = home.findViewById(R.id.message_red_point);
        AppRunSupport.await(() -> unread.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.messageIcon).performClick();
        Activity list = AppRunSupport.next();
        assertTrue(list instanceof MessageListActivity);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        AppRunSupport.await(() -> rows.getChildCount() == 1);
        assertTrue(AppRunSupport.texts(list).toString(), AppRunSupport.texts(list).contains("Welcome"));

        tap(rows, 0);
        Activity detail = AppRunSupport.next();
        assertTrue(detail instanceof MessageDetailActivity);
        assertEquals("Welcome, Demo. Your appliances are on the Home page.",
                ((TextView) detail.findViewById(R.id.content)).getText().toString());

        // Back on the list, a pull to refresh (once the read mark is in) finds nothing unread: the Me tab's mark goes.
        SmartRefreshLayout pull = list.findViewById(R.id.smartRefreshLayout);
        // Refreshes again on every poll. The read mark reaches the cloud asynchronously, so a
        // single refresh could run too early and still find the message unread.
        AppRunSupport.await(() -> {
            pull.autoRefresh();
            return unread.getVisibility() == View.GONE;
        });
    }
}
