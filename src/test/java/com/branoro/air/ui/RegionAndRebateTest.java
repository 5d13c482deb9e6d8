/*
 * Follows a region change from the Me tab through to the rebate offer and back through sign-in.
 * The test searches the region list and taps a row. Robolectric does not pass results between
 * activities on its own, so the test hands the list's result intent back to Home itself. With the
 * United States set, the rebate row appears and a zip code check shows an offer dialog whose
 * confirm button opens the rebate site. Signing in again reads the region back, while a new
 * account shows none.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.region.RebateProgramActivity;
import com.branoro.air.ui.region.RegionListActivity;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cons.Content;
import com.branoro.widget.searchbar.SearchEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me tab's region, picked from the cloud's list, and the rebate check that a United States user is offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class RegionAndRebateTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /** The dialog showing the answer, with its button to the rebate site. */
    static Dialog offer() {
        // Walks every dialog shown so far and returns the first one still showing that contains a
        // confirm button. It returns null when none does, which the await below polls on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.confirm_btn) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aUnitedStatesRegionSetFromTheCloudsListLeadsToTheRebateSiteAndComesBackAtSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = MessageCentreTest.signInToHome();
        home.findViewById(R.id.layout_me).performClick();
        View rebateRow = home.findViewById(R.id.rebate_parent);
        assertEquals(View.GONE, rebateRow.getVisibility());

        home.findViewById(R.id.region_parent).performClick();
        // Peeked before next() takes the started activity off the queue, because the same request
        // intent is needed later to deliver the result back to Home.
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity regions = AppRunSupport.next();
        assertTrue(regions instanceof RegionListActivity);
        EditText search = ((SearchEditText) regions.findViewById(R.id.search_bar)).getSearchEditText();
        search.setText("united states");
        // Sends the keyboard's search action after setting the text, as a user pressing search
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView rows = regions.findViewById(R.id.recyclerView);
        // Waits until the filtered list holds exactly one row and its text is on screen, so the
        // tap below lands on the United States entry.
        AppRunSupport.await(() -> rows.getChildCount() == 1 && AppRunSupport.texts(regions).contains("United States"));
        MessageCentreTest.tap(rows, 0);
        AppRunSupport.await(regions::isFinishing);

        // Delivers the list's result to Home with the captured request, since the finished list
        // does not hand it back by itself here.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        assertEquals("United States", ((TextView) home.findViewById(R.id.tv_region)).getText().toString());
        assertEquals(View.VISIBLE, rebateRow.getVisibility());

        rebateRow.performClick();
        Activity rebate = AppRunSupport.next();
        assertTrue(rebate instanceof RebateProgramActivity);
        ((EditText) rebate.findViewById(R.id.zipCodeEdit)).setText("10001");
        rebate.findViewById(R.id.checkBtn).performClick();
        AppRunSupport.await(() -> offer() != null);
        offer().findViewById(R.id.confirm_btn).performClick();
        // getNextStartedActivity consumes the started intent, which is a VIEW of the rebate site's
        // address rather than an app screen.
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://rebate.example", site.getDataString());

        // The cloud's region is read again at the next sign-in, and another account without one is shown none.
        AccountTest.meTab(home).findViewById(R.id.sign_out_parent).performClick();
        AccountTest.signIn(AccountTest.next(LoginActivity.class), ApplianceCloudServer.DEMO_ACCOUNT, ApplianceCloudServer.DEMO_PASSWORD);
        HomeActivity again = AccountTest.next(HomeActivity.class);
        // The region is loaded after Home opens, so the test waits for it before reading the Me
        // tab.
        AppRunSupport.await(() -> Content.mRegion != null);
        View me = AccountTest.meTab(again);
        assertEquals("United States", ((TextView) me.findViewById(R.id.tv_region)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.rebate_parent).getVisibility());

        me.findViewById(R.id.sign_out_parent).performClick();
        View other = AccountTest.meTab(AccountTest.signInAsNewUser("no.region@example.com"));
        // A freshly created account that never set a region gets an empty label, and the rebate
        // row stays hidden.
        assertEquals("", ((TextView) other.findViewById(R.id.tv_region)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.rebate_parent).getVisibility());
    }
}
