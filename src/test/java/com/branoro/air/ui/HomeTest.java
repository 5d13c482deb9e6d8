package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.AppStatusManager;
import com.branoro.air.ui.tools.CommontTipsDialog;
import com.branoro.air.ui.tools.DisplayUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.version4.activity.air.AirConditionActivityV3;
import com.branoro.air.ui.version4.activity.atw.ATWActivity;
import com.branoro.air.ui.version4.activity.dehu.DehumidifierActivity;
import com.branoro.air.ui.version4.activity.scene.EditSceneNameActivity;
import com.branoro.air.ui.version4.activity.weather.WeatherWebActivity;
import com.branoro.air.ui.version4.activity.weather.WeatherWindowView;
import com.branoro.air.ui.version4.beans.DeviceModel;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cloud.ApplianceServer;
import com.branoro.widget.WheelView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/**
 * The Home page's jobs from sign-in on, against the cloud and appliance stand-ins (renewed after each test): the device
 * cards with the appliances' state, deleting a device, discover, scenes and the weather card. The scene tab and the
 * weather card show only in builds whose DisplayUtils lists name com.partnere.ac; the tests that run them add it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class HomeTest {
    /**
     * The package lists as built, kept when the class loads so that renewStandIns can put them
     * back after a test replaces them.
     */
    static final String[] SCENE_BRANDS = DisplayUtils.needScenePackages, WEATHER_BRANDS = DisplayUtils.needWeatherPackages;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
    }

    /** Fresh stand-ins for the next test: App reads their host settings as it starts, before the test. */
    @After
    public void renewStandIns() throws Exception {
        AppRunSupport.stopStandIns();
        AppRunSupport.startStandIns();
        // Restored after every test, so a list one test widens does not reach the next.
        DisplayUtils.needScenePackages = SCENE_BRANDS;
        DisplayUtils.needWeatherPackages = WEATHER_BRANDS;
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    static HomeActivity signInToHome() throws InterruptedException {
        AppStartTest.signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        HomeActivity home = (HomeActivity) AppRunSupport.next();
        // The air-to-water label appearing shows that the device list has arrived.
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("Air-to-water unit"));
        // Pages started before this point are dropped, so a test's getNextStartedActivity sees
        // only what its own taps start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    static ApplianceServer.Appliance appliance(int type) {
        for (ApplianceServer.Appliance appliance : AppRunSupport.cloud.appliances.appliances.values()) {
            // The cast makes the int comparable to a byte: 0xAC becomes −84, the value a byte
            // holding 0xAC compares as. When no appliance matches, the error carries the type.
            if (appliance.type == (byte) type) {
                return appliance;
            }
        }
        throw new AssertionError(type);
    }

    static View card(HomeActivity home, int position) {
        // A RecyclerView's children are the cards laid out on screen, so the child index equals
        // the position only while the list is unscrolled and every card is shown.
        return ((RecyclerView) home.mainFragmentNew.getView().findViewById(R.id.layout_container)).getChildAt(position);
    }

    /**
     * autoRefresh starts the same refresh a pull does.
     */
    static void pullToRefresh(Activity screen) {
        ((SmartRefreshLayout) screen.findViewById(R.id.refresh_root_layout)).autoRefresh();
    }

    static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardsShowTheAppliancesStateAndOpenTheirPages() throws Exception {
        HomeActivity home = signInToHome();
        // 25, 62 and 50 are the demo appliances' shown values; at first three cards read Power
        // off.
        AppRunSupport.await(() -> AppRunSupport.texts(home).containsAll(List.of("25", "62", "50")));
        List<String> shown = AppRunSupport.texts(home);
        assertEquals(shown.toString(), 3, shown.stream().filter("Power off"::equals).count());

        ApplianceServer.Appliance conditioner = appliance(0xAC);
        // Both fields change under the appliance's monitor, so code that locks the same object
        // reads both new values or neither.
        synchronized (conditioner) {
            conditioner.power = true;
            conditioner.temperature = 21;
        }
        // the air-to-water card shows its hot water set point, up to 55 °C
        appliance(0xC3).airToWater.dhwTemperature = 55;
        // The refresh makes Home query again; the card must show 21, and the air-to-water card 55.
        pullToRefresh(home);
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("21"));
        AppRunSupport.await(() -> "55".equals(shown(card(home, 2), R.id.temp)));
        assertEquals(View.VISIBLE, card(home, 2).findViewById(R.id.temp_parent).getVisibility());
        // With the air conditioner on, two cards still read Power off.
        assertEquals(2, AppRunSupport.texts(home).stream().filter("Power off"::equals).count());

        card(home, 0).findViewById(R.id.switcher).performClick();
        AppRunSupport.await(() -> !conditioner.power);

        // Cards follow the list order, air conditioner, dehumidifier, air-to-water unit, and each
        // opens its own page class.
        Class<?>[] pages = {AirConditionActivityV3.class, DehumidifierActivity.class, ATWActivity.class};
        for (int i = 0; i < pages.length; i++) {
            card(home, i).performClick();
            // getNextStartedActivity takes the intent off the queue, so each round reads the page
            // its own tap started.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
        }
    }

    @Test
    public void theDiscoverTabLoadsThePageTheCloudNames() throws Exception {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.layout_discover).performClick();
        WebView page = home.findViewById(R.id.web);
        AppRunSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + AppRunSupport.cloud.getPort() + "/page/discover?page=1", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * An appliance's unsolicited status (SDK event 4100, broadcast by PollingService) refreshes Home's pages; the cards
     * redraw from the states the queries hold (their next query shows a change), and Discover goes back to its page.
     */
    @Test
    public void anAppliancesStatusReportRefreshesHomesPages() throws Exception {
        HomeActivity home = signInToHome();
        // The service is created so it is running when the report arrives, and it is destroyed at
        // the end.
        ServiceController<PollingService> polling = Robolectric.buildService(PollingService.class).create();
        home.findViewById(R.id.layout_discover).performClick();
        WebView page = home.findViewById(R.id.web);
        AppRunSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        String discover = shadowOf(page).getLastLoadedUrl();
        // Moved off the discover address, so the wait below can pass only once the report sends
        // the page back.
        page.loadUrl(discover + "#article");
        appliance(0xAC).report();
        AppRunSupport.await(() -> discover.equals(shadowOf(page).getLastLoadedUrl()));
        polling.destroy();
    }

    @Test
    public void aDeletedDeviceLeavesTheListAndTheAccountAndAnEmptyListAsksForADevice() throws Exception {
        HomeActivity home = signInToHome();
        // The second card is the dehumidifier; a long press asks to delete it and the dialog
        // confirms.
        card(home, 1).performLongClick();
        dialog().findViewById(R.id.confirm_btn).performClick();
        AppRunSupport.await(() -> !AppRunSupport.texts(home).contains("Dehumidifier"));
        pullToRefresh(home);
        AppRunSupport.await(() -> !((SmartRefreshLayout) home.findViewById(R.id.refresh_root_layout)).isRefreshing());
        // After a fresh refresh the app's list holds two devices, so the deletion reached the
        // account and not only the screen.
        assertEquals(2, App.getInstance().getDeviceList().size());
        assertTrue(AppRunSupport.texts(home).contains("Air conditioner"));

        // With the last two gone, the list gives way to the card that asks for a device to be added.
        card(home, 0).performLongClick();
        dialog().findViewById(R.id.confirm_btn).performClick();
        AppRunSupport.await(() -> !AppRunSupport.texts(home).contains("Air conditioner"));
        // Each deletion leaves the next device at position 0.
        card(home, 0).performLongClick();
        dialog().findViewById(R.id.confirm_btn).performClick();
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains(home.getString(R.string.device_is_empty_please_add_device)));
    }

    @Test
    public void aSceneCreatedWithTheAirConditionerOnTurnsItOnWhenRunThenIsEditedAndDeleted() throws Exception {
        // Turns on the scene tab for this test only; renewStandIns puts the list back.
        DisplayUtils.needScenePackages = new String[]{"com.partnere.ac"};
        HomeActivity home = signInToHome();
        // as a user would, once Home has the air conditioner's express settings the scene page shows
        AppRunSupport.await(() -> App.getInstance().getDeviceList().stream()
                .allMatch(d -> !"0xAC".equalsIgnoreCase(d.getType()) || d.getExpress() != null));
        home.findViewById(R.id.layout_scene).performClick();
        View scenes = home.sceneFragment.getView();
        // No scene exists yet, so the empty view shows with its create button.
        AppRunSupport.await(() -> scenes.findViewById(R.id.ll_no_scene).getVisibility() == View.VISIBLE);
        scenes.findViewById(R.id.tv_create_scene).performClick();

        Activity select = AppRunSupport.next();
        ((RecyclerView) select.findViewById(R.id.layout_container)).getChildAt(0).performClick();
        // The first device in the selection list is chosen before going on.
        select.findViewById(R.id.tv_next).performClick();
        Activity set = AppRunSupport.next();
        ((RecyclerView) set.findViewById(R.id.layout_container)).getChildAt(0).performClick();
        // The device dialog is kept in a variable, because dialog() returns the latest dialog and
        // the power wheel dialog opened next replaces it.
        Dialog device = dialog();
        device.findViewById(R.id.ll_power).performClick();
        ((WheelView) dialog().findViewById(R.id.power)).setCurrentItem(1);
        // Item 1 on the power wheel is confirmed; running the scene must then turn the air
        // conditioner on.
        dialog().findViewById(R.id.confirm_btn).performClick();
        device.findViewById(R.id.tv_next).performClick();
        ((EditText) set.findViewById(R.id.et_name)).setText("Cool down");
        set.findViewById(R.id.tv_create).performClick();
        // The tips dialog does not open at once, so it is awaited.
        AppRunSupport.await(() -> dialog() instanceof CommontTipsDialog);

        dialog().findViewById(R.id.confirm_btn).performClick();
        RecyclerView list = scenes.findViewById(R.id.layout_container);
        // The list must hold two rows, with the new scene first.
        AppRunSupport.await(() -> list.getChildCount() == 2);
        assertEquals("Cool down", shown(list.getChildAt(0), R.id.tv_name));
        // Off before the run and on after it shows that the scene reached the unit.
        assertFalse(appliance(0xAC).power);
        list.getChildAt(0).findViewById(R.id.tv_execute).performClick();
        AppRunSupport.await(() -> dialog().findViewById(R.id.operation_success_list) != null);
        ListView succeeded = dialog().findViewById(R.id.operation_success_list);
        // The success list names the air conditioner as the device the run reached.
        assertEquals("Air conditioner", ((DeviceModel) succeeded.getAdapter().getItem(0)).applianceName);
        assertTrue(appliance(0xAC).power);
        dialog().findViewById(R.id.operation_ok).performClick();

        // Edited: the dehumidifier added and the name changed, saved; then deleted.
        list.getChildAt(0).findViewById(R.id.rl_normal).performClick();
        Activity edit = AppRunSupport.next();
        RecyclerView devices = edit.findViewById(R.id.layout_container);
        // The edit page's last row opens the page for adding a device.
        devices.getChildAt(devices.getChildCount() - 1).performClick();
        Activity add = AppRunSupport.next();
        ((RecyclerView) add.findViewById(R.id.layout_container)).getChildAt(0).performClick();
        add.findViewById(R.id.tv_next).performClick();
        // Results are passed back by hand, since Robolectric does not deliver them; the add page's
        // own intent serves as the request.
        shadowOf(edit).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        edit.findViewById(R.id.tv_name).performClick();
        Activity rename = AppRunSupport.next();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Warm up");
        rename.findViewById(R.id.layout_top_right_text).performClick();
        shadowOf(edit).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        // The edit page now shows the new name and both devices.
        assertTrue(AppRunSupport.texts(edit).containsAll(List.of("Warm up", "Air conditioner", "Dehumidifier")));
        edit.findViewById(R.id.tv_save).performClick();
        AppRunSupport.await(() -> dialog() instanceof CommontTipsDialog && dialog().isShowing());
        dialog().findViewById(R.id.confirm_btn).performClick();
        // Saving and confirming renames the scene's row in Home's list.
        AppRunSupport.await(() -> "Warm up".equals(shown(list.getChildAt(0), R.id.tv_name)));

        list.getChildAt(0).findViewById(R.id.rl_normal).performClick();
        Activity again = AppRunSupport.next();
        assertTrue(AppRunSupport.texts(again).containsAll(List.of("Warm up", "Air conditioner", "Dehumidifier")));
        // The edit page's top-right text deletes the scene after the confirm dialog, and the empty
        // view shows again.
        again.findViewById(R.id.layout_top_right_text).performClick();
        dialog().findViewById(R.id.confirm_btn).performClick();
        AppRunSupport.await(() -> scenes.findViewById(R.id.ll_no_scene).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSceneNameOfFourCharactersIsRefused() {
        // Set as in the other tests that build a page directly; the page starts with "Cool down"
        // from its intent extra.
        AppStatusManager.getInstance().setAppStatus(2);
        Intent rename = new Intent(RuntimeEnvironment.getApplication(), EditSceneNameActivity.class).putExtra("name", "Cool down");
        Activity screen = Robolectric.buildActivity(EditSceneNameActivity.class, rename).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(" Cool ");
        // The entry has four letters between its spaces; it is refused with the message dialog and
        // the screen stays open.
        screen.findViewById(R.id.layout_top_right_text).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.please_input_more_than_3_characters_for_the_scene_name),
                shown(dialog().getWindow().getDecorView(), R.id.message));

        ((EditText) screen.findViewById(R.id.et_name)).setText("Cool off");
        screen.findViewById(R.id.layout_top_right_text).performClick();
        // An accepted name comes back in the result intent under the same "name" key the page was
        // started with.
        assertEquals("Cool off", shadowOf(screen).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void theWeatherCardShowsTheWeatherOfTheLocationInTheUnitChosen() throws Exception {
        // Turns on the weather card for this test only.
        DisplayUtils.needWeatherPackages = new String[]{"com.partnere.ac"};
        HomeActivity home = signInToHome();
        WeatherWindowView weather = home.mainFragmentNew.weather_window_view;
        // The first tap asks for the location: the app's reason, yes, then the system's request (PermissionX), granted.
        weather.performClick();
        dialog().findViewById(R.id.confirm_btn).performClick();
        // The request PermissionX made is read back, and its code and permissions are used to
        // answer it by hand once granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(48.14);
        place.setLongitude(11.58);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A single network fix is pushed through the location manager's shadow; the card must show
        // it as 48.14°N 11.58°E.
        location.simulateLocation(place);
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("48.14°N 11.58°E"));
        // one place was asked for: the app no longer listens for the location
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        // The card's Celsius temperature is shown first in Fahrenheit: for example 20 °C gives 20
        // × 9 / 5 + 32 = 68 °F.
        double celsius = Double.parseDouble(weather.weatherDataBean.observe.temperature);
        assertEquals(Math.round(celsius * 9 / 5 + 32) + "°F", shown(weather, R.id.tv_temp) + shown(weather, R.id.tv_temp_unit));

        // The next tap opens the details, where the unit is switched and saved.
        weather.performClick();
        Activity details = AppRunSupport.next();
        assertTrue(details instanceof WeatherWebActivity);
        details.findViewById(R.id.weather_unit_layout).performClick();
        // The saved unit is awaited; the card must then show the rounded Celsius value.
        AppRunSupport.await(() -> "CELSIUS".equals(SharedPreferencesTool.get(app, "WEATHER_UNIT")));
        assertEquals(Math.round(celsius) + "°C", shown(weather, R.id.tv_temp) + shown(weather, R.id.tv_temp_unit));
    }
}
