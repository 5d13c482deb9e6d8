package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.tools.SpHelper;
import com.branoro.air.ui.version4.view.atw.CircularSeekBar;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cloud.ApplianceServer;
import com.branoro.cons.Content;
import com.branoro.widget.WheelView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device control from Home's device tiles: the air conditioner's page and its more page (timers, schedules, energy,
 * power limit), the dehumidifier's page and its device check, the air-to-water unit's page, against the cloud and
 * appliance stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class DeviceControlTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    /** The first view under the given one that shows the text. */
    static View find(View view, String text) {
        // Depth-first, pre-order: the view itself is tested before its children and the first
        // exact text match wins. Returns null when nothing under the view matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // For a leaf view the instanceof check in the loop condition ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in with the demo account and taps the device's tile on Home until its page opens. */
    static Activity open(String name) throws Exception {
        AppStartTest.signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        Activity home = AppRunSupport.next();
        assertTrue(home instanceof HomeActivity);
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains(name));
        // The label is a TextView deep inside the tile; the climb stops at the tile's rl_root,
        // which takes the click.
        View tile = find(home.getWindow().getDecorView(), name);
        while (tile.getId() != R.id.rl_root) {
            tile = (View) tile.getParent();
        }
        // A final copy is needed because the lambda below cannot capture tile, which the loop
        // reassigns.
        View root = tile;
        // The permission tips Home opens on a first start are let go; a tile opens its page once the status and
        // functions of the device are known, each tap asks for what is missing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Each round first checks for a started page and only then taps, so no further tap follows
        // once the page has started.
        AppRunSupport.await(() -> {
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return true;
            }
            root.performClick();
            return false;
        });
        return AppRunSupport.next();
    }

    /** The air conditioner's more page, as its top-right icon opens it. */
    static Activity more() throws Exception {
        // The air conditioner page's top-right icon opens its more page.
        open("Air conditioner").findViewById(R.id.layout_top_right_icon).performClick();
        return AppRunSupport.next();
    }

    /**
     * Reads a TextView's text by id; a view of another type makes the cast fail.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same as above, searching the page's whole window.
     */
    static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    @Test
    public void airConditionerPowerModeAndTemperatureReachTheUnitAndItsStateIsShown() throws Exception {
        ApplianceServer.Appliance ac = HomeTest.appliance(0xAC);
        ac.power = false;
        ac.mode = 4;
        ac.temperature = 26;
        Activity page = open("Air conditioner");
        page.findViewById(R.id.power_btn_close).performClick();
        // Both must hold: the unit received power on, and the page shows the on state.
        AppRunSupport.await(() -> ac.power && page.findViewById(R.id.status_open).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.mode_cool).performClick();
        TextView cool = page.findViewById(R.id.mode_cool).findViewById(R.id.txt);
        AppRunSupport.await(() -> ac.mode == 2 && cool.getCurrentTextColor() == Color.WHITE);
        page.findViewById(R.id.ac_re_tem_btn).performClick();
        // Two taps on the down button take the set point from 26 to 24, one degree per tap.
        page.findViewById(R.id.ac_re_tem_btn).performClick();
        AppRunSupport.await(() -> ac.temperature == 24 && "24".equals(text(page, R.id.temp_main)));

        // A change made at the unit shows on the page.
        ac.temperature = 23;
        // Nothing is tapped here: the value changed at the unit must come back through the page's
        // own refresh.
        AppRunSupport.await(() -> "23".equals(text(page, R.id.temp_main)));
    }

    /** The icons of the page's function menu, on each page of its grid. */
    static List<ImageView> menuIcons(View view, List<ImageView> icons) {
        // Collects each view with id icon, at any depth and on every page of the menu's pager,
        // into the given list and returns that list.
        if (view.getId() == R.id.icon) {
            icons.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            menuIcons(((ViewGroup) view).getChildAt(i), icons);
        }
        return icons;
    }

    @Test
    public void everyMenuItemShowsAnIconWithTheUnitOffThenOnInHeatWithSleepOn() throws Exception {
        ApplianceServer.Appliance ac = HomeTest.appliance(0xAC);
        ac.power = false;
        Activity page = open("Air conditioner");
        View menu = page.findViewById(R.id.menu_vp);
        // The sleep label appearing means the menu has been built, so the icon check below sees
        // its items.
        AppRunSupport.await(() -> find(menu, page.getString(R.string.sleep)) != null);
        for (ImageView icon : menuIcons(menu, new ArrayList<>())) {
            assertNotNull(icon.getDrawable());
        }

        ac.power = true;
        ac.mode = 4;
        AppRunSupport.await(() -> page.findViewById(R.id.status_open).getVisibility() == View.VISIBLE);
        // The sleep label and its icon share a parent item; the tap goes to that item's rl_icon.
        View sleep = find(menu, page.getString(R.string.sleep));
        ImageView sleepIcon = ((View) sleep.getParent()).findViewById(R.id.icon);
        ((View) sleep.getParent()).findViewById(R.id.rl_icon).performClick();
        // The icon must turn to ac_menu_sleep_h. The null check keeps shadowOf from getting a null
        // drawable between redraws.
        AppRunSupport.await(() -> sleepIcon.getDrawable() != null
                && shadowOf(sleepIcon.getDrawable()).getCreatedFromResId() == R.drawable.ac_menu_sleep_h);
        // Icons are checked again after the state change, since the menu redraws them.
        for (ImageView icon : menuIcons(menu, new ArrayList<>())) {
            assertNotNull(icon.getDrawable());
        }
    }

    /** Sets a timer page's time, repeats it on Mondays and saves it; the page closes once the cloud has it. */
    static void saveTimer(Activity timer, int hour, int minutes) throws Exception {
        ((WheelView) timer.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) timer.findViewById(R.id.mins)).setCurrentItem(minutes);
        // time_rl opens the repeat page for a result. The request is read before next() takes the
        // page, so that its intent can be paired with the result below.
        timer.findViewById(R.id.time_rl).performClick();
        Intent request = shadowOf(timer).peekNextStartedActivityForResult().intent;
        Activity repeat = AppRunSupport.next();
        repeat.findViewById(R.id.email_layout).performClick();
        // The top-left control closes the repeat page, leaving its result set.
        repeat.findViewById(R.id.layout_top_left).performClick();
        // Robolectric does not hand results back by itself, so the repeat page's code and intent
        // are passed to the timer page by hand.
        shadowOf(timer).receiveResult(request, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        timer.findViewById(R.id.layout_top_right_text).performClick();
        // Finishing is awaited rather than asserted, because the page closes only after the cloud
        // answers the save.
        AppRunSupport.await(timer::isFinishing);
    }

    @Test
    public void timerOnAddedThenListed() throws Exception {
        Activity more = more();
        more.findViewById(R.id.function_timer_on).performClick();
        // Wheel items 7 and 30 come back below as 07:30, so each wheel's index equals its value.
        saveTimer(AppRunSupport.next(), 7, 30);

        // Opened again, the page lists the stand-in's appointments and shows the timer on.
        Content.on_appoint = null;
        more.findViewById(R.id.function_timer_on).performClick();
        ImageView on = AppRunSupport.next().findViewById(R.id.iv_timer_check);
        // Waits for the fetch this opening sends. on_appoint was cleared above so that the value
        // left by the save cannot satisfy the wait.
        AppRunSupport.await(() -> Content.on_appoint != null);
        assertEquals("07:30", Content.on_appoint.getTime());
        // Week "1" is the Monday repeat picked in saveTimer.
        assertEquals("1", Content.on_appoint.getWeek());
        assertEquals(R.drawable.switch_on, shadowOf(on.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timerOffAddedClosesItsPage() throws Exception {
        // Cleared first, so the assertion reads only what this save stored.
        Content.off_appoint = null;
        more().findViewById(R.id.function_timer_off).performClick();
        saveTimer(AppRunSupport.next(), 22, 15);
        assertEquals("22:15", Content.off_appoint.getTime());
    }

    @Test
    public void scheduleSavedThenListedAndATakenNameRefused() throws Exception {
        more().findViewById(R.id.function_schedule).performClick();
        Activity list = AppRunSupport.next();
        Activity edit = null;
        // Two rounds with the same name: the first is saved and listed, the second must be
        // refused.
        for (int i = 0; i < 2; i++) {
            list.findViewById(R.id.layout_top_right_icon).performClick();
            edit = AppRunSupport.next();
            ((EditText) edit.findViewById(R.id.schedule_name)).setText("Morning");
            ((CheckBox) edit.findViewById(R.id.schedule_day_1)).setChecked(true);
            edit.findViewById(R.id.layout_top_right_text).performClick();
            if (i == 0) {
                AppRunSupport.await(edit::isFinishing);
                // Robolectric does not resume the list page when the edit page finishes; resuming
                // it by hand makes it load again.
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
                // No time was picked, so the saved schedule keeps the edit page's starting time,
                // asserted as 08:00.
                AppRunSupport.await(() -> AppRunSupport.texts(list).contains(",Morning"));
                assertTrue(AppRunSupport.texts(list).contains("08:00"));
            }
        }
        // The second round stays on the edit page and shows the taken-name toast.
        assertEquals(edit.getString(R.string.name_existed_please_change_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void energyShowsTheStandInsFigures() throws Exception {
        ApplianceServer.Appliance ac = HomeTest.appliance(0xAC);
        ac.power = false;
        // The same raw reading, 456789, must show as both 45.68 and 45678.90, two scalings of one
        // figure.
        ac.energy = 456789;
        more().findViewById(R.id.function_energy).performClick();
        Activity energy = AppRunSupport.next();
        // The await also covers the cloud request the page sends when it opens.
        AppRunSupport.await(() -> AppRunSupport.texts(energy).contains("45.68"));
        // The real-time power reads the meter's decimal digits, as the unit's functions (B5) declare them.
        AppRunSupport.await(() -> "45678.90".equals(text(energy, R.id.real_power)));
    }

    @Test
    public void powerLimitStartedForThePickedHoursAndPowerThenCancelled() throws Exception {
        HomeTest.appliance(0xAC).power = true;
        more().findViewById(R.id.function_limit_power).performClick();
        Activity limit = AppRunSupport.next();
        // The page fetches each period's power range from the cloud before the wheels offer it.
        AppRunSupport.await(() -> !SpHelper.init(limit).getStringValue(Content.currDevice.getApplianceId() + "_3", "").isEmpty());
        ((WheelView) limit.findViewById(R.id.wv_hour)).setCurrentItem(2);
        ((WheelView) limit.findViewById(R.id.wv_power)).setCurrentItem(2);
        // Index 2 on both wheels. The expected texts, 1.9 and 03:00, depend on the ranges the page
        // fetched.
        TextView action = limit.findViewById(R.id.btn_action);
        // One button both starts and cancels: its label turns to Cancel after a start and back to
        // start after a cancel.
        action.performClick();
        // The label and value are joined with a full-width colon, as the page writes them.
        String power = limit.getString(R.string.power) + "：1.9" + limit.getString(R.string.unit_kwh2);
        AppRunSupport.await(() -> AppRunSupport.texts(limit).containsAll(Arrays.asList(power, "03:00"))
                && limit.getString(R.string.Cancel).equals(action.getText().toString()));
        action.performClick();
        AppRunSupport.await(() -> limit.getString(R.string.start).equals(action.getText().toString()));
    }

    @Test
    public void deviceCheckScoresAndListsAReadingOutOfRange() throws Exception {
        ApplianceServer.Appliance dm = HomeTest.appliance(0xA1);
        dm.indoorTemperature = 40;
        open("Dehumidifier").findViewById(R.id.layout_top_right_icon).performClick();
        // The more page, then its device check.
        AppRunSupport.next().findViewById(R.id.check_function).performClick();
        Activity check = AppRunSupport.next();
        // The 12 s sweep shows the cloud's answers that came by its end: its frames run as the clock moves, not at
        // once, so the answers come within it as on a phone.
        ShadowChoreographer.setPaused(true);
        check.findViewById(R.id.rl_check).performClick();
        // A score of 90, the abnormal label and the indoor temperature entry must all be shown
        // together.
        AppRunSupport.await(() -> AppRunSupport.texts(check).containsAll(
                Arrays.asList("90", check.getString(R.string.Abnormal), "indoor temperature")));
        dm.indoorTemperature = 25;
    }

    @Test
    public void dehumidifierAboutPageListsItsModel() throws Exception {
        open("Dehumidifier").findViewById(R.id.layout_top_right_icon).performClick();
        AppRunSupport.next().findViewById(R.id.rl_about).performClick();
        // Robolectric's WebView records the URL but loads nothing, so the test fetches that URL
        // itself and reads the page.
        WebView page = AppRunSupport.next().findViewById(R.id.web);
        AppRunSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            String shown = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(shown, shown.contains("Model A1"));
        }
    }

    @Test
    public void dehumidifierHumidityReachesTheUnitAndAFullTankIsShown() throws Exception {
        ApplianceServer.Appliance dm = HomeTest.appliance(0xA1);
        // Running with error code 0 at the start, so the dialog awaited later can only come from
        // the code set below.
        dm.dehumidifier.runStatus = 1;
        dm.dehumidifier.errCode = 0;
        Activity page = open("Dehumidifier");
        // The user drags the humidity bar to its eighth step, 70 %.
        SeekBar bar = page.findViewById(R.id.seek_bar);
        // The listener is called by hand in the order a touch gives: start, a change with fromUser
        // true, then stop. setProgress alone would report the change with fromUser false.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(8);
        drag.onProgressChanged(bar, 8, true);
        drag.onStopTrackingTouch(bar);
        AppRunSupport.await(() -> dm.dehumidifier.humidity == 70);

        // report() sends the appliance's state without waiting for a query; the new error code
        // must open a dialog that carries the full-tank tip.
        dm.dehumidifier.errCode = 0x26;
        dm.report();
        AppRunSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog full = ShadowDialog.getLatestDialog();
        assertNotNull(find(full.getWindow().getDecorView(), page.getString(R.string.dm_water_full_tip)));
    }

    @Test
    public void airToWaterHotWaterSetPointAndEcoReachTheUnitAndItsReportKeepsThem() throws Exception {
        ApplianceServer.Appliance atw = HomeTest.appliance(0xC3);
        atw.airToWater.dhwTemperature = 50;
        Activity page = open("Air-to-water unit");
        ViewGroup pager = page.findViewById(R.id.atw_pager);
        ((ViewPager) pager).setCurrentItem(1);
        AppRunSupport.await(() -> AppRunSupport.texts(page).contains("50"));
        // Page 1 of the pager holds the hot-water dial showing 50.
        View hotWater = find(pager, "50");
        // Climbs to the pager's direct child, so the dial used is the one on the hot-water page.
        while (hotWater.getParent() != pager) {
            hotWater = (View) hotWater.getParent();
        }
        // The user turns the hot-water dial to 52 °C.
        ((CircularSeekBar) hotWater.findViewById(R.id.circular_seek_bar)).getSeekBarChangeListener().onProgressChange(52, true);
        // The dial's listener was called with fromUser true, as a turn by hand reports it. No
        // touch is simulated, and 52 must reach the unit.
        AppRunSupport.await(() -> atw.airToWater.dhwTemperature == 52);
        page.findViewById(R.id.home_eco).performClick();
        AppRunSupport.await(() -> atw.airToWater.eco);

        // The unit's next report shows its hot water and keeps ECO on.
        atw.airToWater.dhwTemperature = 53;
        // A fresh report with 53 must update the same dial page.
        atw.report();
        // A final copy for the lambda, since hotWater was reassigned in the loop.
        View shown = hotWater;
        AppRunSupport.await(() -> "53".equals(text(shown, R.id.tv_change_temp)));
        ImageView eco = page.findViewById(R.id.home_eco);
        // ECO still shows as on after the report.
        assertEquals(R.drawable.ac_menu_eco_func, shadowOf(eco.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void airToWaterInFahrenheitSendsItsSetPointInCelsius() throws Exception {
        ApplianceServer.Appliance atw = HomeTest.appliance(0xC3);
        atw.airToWater.fahrenheit = true;
        // 30 °C shows as 86.0 on a Fahrenheit unit: 30 × 9 / 5 + 32 = 86.
        atw.temperature = 30;
        Activity page = open("Air-to-water unit");
        ViewGroup pager = page.findViewById(R.id.atw_pager);
        AppRunSupport.await(() -> AppRunSupport.texts(page).contains("86.0"));
        View heating = find(pager, "86.0");
        while (heating.getParent() != pager) {
            heating = (View) heating.getParent();
        }
        // The user turns the heating dial to 95 °F, which the unit gets as 35 °C.
        ((CircularSeekBar) heating.findViewById(R.id.circular_seek_bar)).getSeekBarChangeListener().onProgressChange(95, true);
        AppRunSupport.await(() -> atw.temperature == 35);
        atw.airToWater.fahrenheit = false;
    }
}
