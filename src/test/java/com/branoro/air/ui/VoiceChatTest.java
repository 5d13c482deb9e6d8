/*
 * Runs the voice chat screen end to end: each test signs in with the demo account, opens the chat
 * from Home and sends a typed or recorded query. The query goes to the search MockWebServer, which
 * answers with a client match carrying the transcription, and the app then acts against the test
 * cloud server. The tests check what results from that: appliance state on the cloud server, rows
 * in the chat list, spoken replies, scheduled alarms, permission requests and started activities.
 * The static helpers build on each other (openChat → home → chatFrom; type → clientMatch), and all
 * of them read the one static search field that setUp assigns.
 */
package com.branoro.air.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.ac.meisdk.common.ActionBarBackFragment;
import com.branoro.ac.meisdk.common.MeiSDKListener;
import com.branoro.ac.meisdk.common.MideaMeiSDK;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.presenter.ContactManagerTest;
import com.branoro.ac.meisdk.presenter.ServerManager;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.meisdk.ui.ChatGraphicActivity;
import com.branoro.ac.meisdk.ui.ChatSelectDeviceActivity;
import com.branoro.ac.meisdk.views.ScrollingTranscriptionView;
import com.branoro.ac.meisdk.views.pulltorefresh.PullToRefreshListView;
import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.cloud.ApplianceCloudServer;
import com.branoro.cloud.ApplianceServer;
import com.landarix.android.sdk.SearchTestServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The voice chat, opened from Home's voice button, against the cloud stand-in (the assistant's backend) and the search
 * server shared by the search tests, which hands each query on to the app (a client match carrying its transcription).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class VoiceChatTest {

    /**
     * Static because the static helper type() enqueues on it; setUp reassigns it from
     * SearchTestServer.get(), the same server whose port startStandIns publishes.
     */
    private static MockWebServer search;

    /**
     * Runs once for the class, so every test in it talks to the same servers.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
        // Points the app's search host at the search server on loopback; it is set before any test
        // launches the app.
        System.setProperty("app.host.search", "http://127.0.0.1:" + SearchTestServer.get().getPort());
    }

    /**
     * Stops the servers only after every test in the class has finished.
     */
    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    @Before
    public void setUp() throws Exception {
        search = SearchTestServer.get();
        // what a device always has: the sticky battery status the search's request info reads
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Builds the search reply that makes the app treat the text as a client command: status OK,
     * one ClientMatchCommand result and a single disambiguation choice whose Transcription is the
     * given text. The text is pasted in as is, so it must not contain quotes or backslashes that
     * JSON would need escaped.
     */
    static String clientMatch(String transcription) {
        return "{\"Status\":\"OK\",\"AllResults\":[{\"CommandKind\":\"ClientMatchCommand\"}],"
                + "\"Disambiguation\":{\"ChoiceData\":[{\"Transcription\":\"" + transcription + "\"}]}}";
    }

    /** Signs in with the demo account: Home with its devices. */
    static Activity home() throws Exception {
        // Signs in with the demo password, then takes the next started activity as Home.
        AppStartTest.signIn(AppRunSupport.launchToSignIn(), ApplianceCloudServer.DEMO_PASSWORD);
        Activity home = AppRunSupport.next();
        // Home counts as ready only when the device list has loaded, which shows up as the
        // air-to-water unit's name on screen.
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("Air-to-water unit"));
        return home;
    }

    /**
     * Starts from a fresh sign-in every time; chatFrom is the variant for tests that must reopen
     * the chat from an existing Home.
     */
    static ChatActivityNew openChat() throws Exception {
        return chatFrom(home());
    }

    /** Taps Home's voice button and waits for the chat's welcome. */
    static ChatActivityNew chatFrom(Activity home) throws Exception {
        // The cast below assumes the voice button starts the chat screen directly; if another
        // screen starts first, the cast throws ClassCastException.
        home.findViewById(R.id.layout_voice).performClick();
        ChatActivityNew chat = (ChatActivityNew) AppRunSupport.next();
        // Waits for the welcome row as well, so callers start with a chat whose greeting has
        // already arrived.
        AppRunSupport.await(() -> messages(chat).stream().anyMatch(m -> m.startsWith("RECEIVE Hello Demo")));
        return chat;
    }

    /** Types a text and sends it; the search server hands it on. */
    static void type(ChatActivityNew chat, String text) {
        // The reply is queued before the click because the click sends the request, and
        // MockWebServer hands out queued replies in first-in, first-out order.
        search.enqueue(new MockResponse().setBody(clientMatch(text)));
        ((EditText) chat.findViewById(R.id.text_send)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    static ListView list(Activity chat) {
        // The chat list sits inside a pull-to-refresh wrapper; rows and header views live in the
        // inner ListView.
        return ((PullToRefreshListView) chat.findViewById(R.id.lv_chat)).getRefreshableView();
    }

    /** The chat's rows as "TYPE text". */
    static List<String> messages(Activity chat) {
        List<String> shown = new ArrayList<>();
        ListView list = list(chat);
        // Walks the adapter, which also counts header views; those items fail the instanceof test
        // and are left out, so an index here is shifted from the adapter position by the header
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ChatMsgModel) {
                ChatMsgModel row = (ChatMsgModel) list.getAdapter().getItem(i);
                // Time dividers show their time, image cards their title, and every other row its
                // message text. For example, a typed "hello" comes out as "SEND_TEXT hello" and a
                // divider as "MSG_TIME 09:05".
                shown.add(row.getType() + " " + (row.getType() == ChatMsgModel.Type.MSG_TIME ? row.getShowTime()
                        : row.getType() == ChatMsgModel.Type.BIG_IMG ? row.getTitle() : row.getMsg()));
            }
        }
        return shown;
    }

    static ApplianceServer.Appliance airConditioner() {
        // Returns the first appliance of type 0xAC in the cloud server's appliance map, in the
        // map's iteration order.
        for (ApplianceServer.Appliance appliance : AppRunSupport.cloud.appliances.appliances.values()) {
            if (appliance.type == (byte) 0xAC) {
                return appliance;
            }
        }
        // Fails the calling test straight away if the cloud server has no such appliance.
        throw new AssertionError("no air conditioner");
    }

    static ShadowTextToSpeech speech() {
        // Reads the most recently created TextToSpeech instance, so it reflects the chat that was
        // opened last.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Acts as the system's permission dialog: it checks that the screen's last request was for
     * this permission and code, grants it, then delivers the result.
     */
    static void grant(Activity screen, String permission, int requestCode) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        assertEquals(requestCode, asked.requestCode);
        // The grant is recorded before the callback runs, so a permission check made inside
        // onRequestPermissionsResult already sees it granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        screen.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void typedCommandTurnsTheAirConditionerOnAndTheReplyIsSpoken() throws Exception {
        ApplianceServer.Appliance aircon = airConditioner();
        // Power is switched off first, so the await below can only pass if the command actually
        // turns the unit on.
        aircon.power = false;
        ChatActivityNew chat = openChat();

        type(chat, "turn on the air conditioner");

        AppRunSupport.await(() -> aircon.power);
        String reply = "OK, the Air conditioner is on, cool mode, set to 24.0 °C.";
        AppRunSupport.await(() -> AppRunSupport.texts(chat).contains(reply));
        assertEquals(reply, speech().getLastSpokenText());
        // The query reaches the search server URL-encoded, with spaces as %20, under /v1/text.
        assertEquals("/v1/text?query=turn%20on%20the%20air%20conditioner", search.takeRequest().getPath());
    }

    @Test
    public void welcomeFallsBackToTheDefaultAnswerWhenTheBackendGivesNone() throws Exception {
        // Takes out the cloud handler for the welcome text, so the chat gets no greeting from the
        // backend.
        ApplianceCloudServer.TransmitHandler welcome = AppRunSupport.cloud.transmitHandlers.remove("/english/semantics/defaultAnswer");
        try {
            // The chat is opened by hand instead of through chatFrom, because chatFrom waits for
            // the backend greeting, which this test has removed.
            home().findViewById(R.id.layout_voice).performClick();
            ChatActivityNew chat = (ChatActivityNew) AppRunSupport.next();
            AppRunSupport.await(() -> messages(chat).size() == 2);
            // The second row has to be the app's own default greeting.
            assertEquals("RECEIVE Hello, what can I do for you?", messages(chat).get(1));
        } finally {
            // Puts the handler back even if the test fails, because every later chatFrom waits for
            // the backend greeting.
            AppRunSupport.cloud.transmitHandlers.put("/english/semantics/defaultAnswer", welcome);
        }
    }

    @Test
    public void voiceQueryAsksForTheMicrophoneThenShowsItsTranscriptAsTheUsersMessage() throws Exception {
        ApplianceServer.Appliance aircon = airConditioner();
        // Power is switched on first, so the await below can only pass if the spoken command turns
        // the unit off.
        aircon.power = true;
        ChatActivityNew chat = openChat();
        // Switches the input to voice; the first press of the speak button then asks for the
        // microphone.
        chat.findViewById(R.id.iv_switch).performClick();
        chat.findViewById(R.id.btn_speak).performClick();
        // Recording does not start before the permission is granted, so the recording dialog stays
        // hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.voice_record_dlg).getVisibility());

        // A chunked reply: first a partial transcript, then the final client match.
        search.enqueue(SearchTestServer.chunked("{\"PartialTranscript\":\"switch off the\",\"DurationMS\":400}",
                clientMatch("switch off the air conditioner")));
        // The microphone is set up before the grant so that it is already in place when recording
        // starts.
        SearchTestServer.Microphone microphone = new SearchTestServer.Microphone();
        // The screen asks for the microphone with request code 2.
        grant(chat, Manifest.permission.RECORD_AUDIO, 2);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_record_dlg).getVisibility());
        microphone.awaitDelivered(6400);
        // A second press ends the recording.
        chat.findViewById(R.id.btn_speak).performClick();

        AppRunSupport.await(() -> messages(chat).contains("SEND_TEXT switch off the air conditioner"));
        // The live transcription view keeps the partial text it was last sent; the final
        // transcript appears only as the user's row.
        assertEquals("switch off the", ((ScrollingTranscriptionView) chat.findViewById(R.id.tv_live_transcription)).getText());
        AppRunSupport.await(() -> !aircon.power);
        // Voice queries go to /v1/audio, not /v1/text.
        assertEquals("/v1/audio", search.takeRequest().getPath());
    }

    @Test
    public void emptyTypedMessageSendsNothing() throws Exception {
        ChatActivityNew chat = openChat();
        List<String> before = messages(chat);
        // The request count is taken before the click, so the check below shows that the click
        // sent nothing.
        int requests = search.getRequestCount();

        chat.findViewById(R.id.btn_send).performClick();

        // The screen warns with this toast when the text field is empty.
        assertEquals("发送消息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, messages(chat));
        assertEquals(requests, search.getRequestCount());
    }

    @Test
    public void conversationIsRestoredWithATimeDividerAndSettingsClearsIt() throws Exception {
        Activity home = home();
        ChatActivityNew chat = chatFrom(home);
        type(chat, "hello");
        AppRunSupport.await(() -> messages(chat).stream().anyMatch(m -> m.startsWith("RECEIVE I can switch your")));
        // Finishing the chat and reopening it from the same Home shows that the rows come back
        // from storage, not from memory.
        chat.finish();

        ChatActivityNew again = chatFrom(home);
        List<String> restored = messages(again);
        // The list is printed on failure; exactly four rows come back, with the sent text at index
        // 2.
        assertEquals(restored.toString(), 4, restored.size());
        // The first restored row is a time divider in the form HH:mm, for example "MSG_TIME
        // 14:07".
        assertTrue(restored.toString(), restored.get(0).matches("MSG_TIME \\d\\d:\\d\\d"));
        assertEquals("SEND_TEXT hello", restored.get(2));

        ((ActionBarBackFragment) again.getSupportFragmentManager().findFragmentById(R.id.bar_fragment))
                .getIvBarRight().performClick();
        // The settings screen is started for a result; the test starts it itself and later hands
        // its result back to the chat.
        ShadowActivity.IntentForResult opened = shadowOf(again).getNextStartedActivityForResult();
        Activity settings = AppRunSupport.start(opened.intent);
        settings.findViewById(R.id.layout_clear_message).performClick();
        // Clearing asks for confirmation; the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        settings.onBackPressed();
        // Delivers the settings screen's actual result code and intent to the chat, as returning
        // from that screen would.
        shadowOf(again).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // After clearing, not even the time divider is left.
        assertEquals("[]", messages(again).toString());
    }

    @Test
    public void settingsSaveTheDefaultDeviceTheSpeakingModeAndSilenceTheReplies() throws Exception {
        ChatActivityNew chat = openChat();
        ((ActionBarBackFragment) chat.getSupportFragmentManager().findFragmentById(R.id.bar_fragment))
                .getIvBarRight().performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        // A controller is used here, so the test can run the settings screen's pause, stop and
        // destroy callbacks itself.
        ActivityController<ChatSelectDeviceActivity> controller = Robolectric.buildActivity(ChatSelectDeviceActivity.class, opened.intent).setup();
        ChatSelectDeviceActivity settings = controller.get();
        AppRunSupport.await(() -> AppRunSupport.texts(settings).contains("Air conditioner"));
        ListView devices = settings.findViewById(R.id.layout_device_list).findViewById(R.id.listView_device);
        // Picks the first device in the list as the default device; the check below shows it is
        // the air conditioner.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // Turns spoken replies off.
        settings.findViewById(R.id.switch_tts).performClick();
        ListView modes = settings.findViewById(R.id.listView_mode);
        // Picks the first speaking mode; the chat's speak button then shows the press-and-hold
        // label.
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        controller.pause().stop().destroy();
        // The result is handed back as canceled with no data, yet the chat still shows the new
        // mode, so it does not depend on the result intent for it.
        shadowOf(chat).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);

        assertEquals("Press and hold to speak", ((TextView) chat.findViewById(R.id.btn_speak)).getText().toString());
        // A one-element array carries the value out of the callback, which runs asynchronously.
        String[] defaults = new String[1];
        ServerManager.getInstance().getDefaultDevice(result -> defaults[0] = result);
        AppRunSupport.await(() -> defaults[0] != null);
        assertTrue(defaults[0], defaults[0].contains("0xAC"));

        // The speech record is cleared before the query, so a null afterwards shows that this
        // reply was not spoken.
        speech().clearLastSpokenText();
        type(chat, "is the dehumidifier running");
        AppRunSupport.await(() -> messages(chat).stream().anyMatch(m -> m.startsWith("RECEIVE The Dehumidifier is")));
        assertNull(speech().getLastSpokenText());
    }

    @Test
    public void alarmIsSetAndTellsTheListenerWhenItGoesOff() throws Exception {
        ChatActivityNew chat = openChat();
        type(chat, "set an alarm at 7:30");
        AppRunSupport.await(() -> messages(chat).contains("RECEIVE Alarm set for 07:30"));

        AlarmManager alarms = (AlarmManager) chat.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar reads the trigger time in the default time zone, where the alarm has to fall at
        // 7:30.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        String[] heard = new String[1];
        // The listener is registered after the alarm is scheduled but before it fires, which is
        // the only point where it is called.
        MideaMeiSDK.getInstance().setMeiSDKListener(new MeiSDKListener() {
            public void onUnreadNotificationCountChanged(int i) { }
            public void onCustomServiceClicked(Context context) { }
            public void onSpecialUrlClicked(Context context, String url) { }
            public void onShareClicked(String title, String url, String imgUrl, String content, Bitmap bitmap, Context context) { }
            public void onAlarmReceive(Context context, String content) {
                heard[0] = content;
            }
        });
        shadowOf(alarms).fireAlarm(alarm);
        AppRunSupport.await(() -> heard[0] != null);
        // When the alarm goes off, the listener is given the text the user typed.
        assertEquals("set an alarm at 7:30", heard[0]);
    }

    @Test
    public void callByNameFindsTheContactAfterAskingForContactsAndPhone() throws Exception {
        // Registers the test phone book under the contacts authority before the chat opens, so the
        // name can be looked up.
        Robolectric.setupContentProvider(ContactManagerTest.PhoneBook.class, ContactsContract.AUTHORITY);
        ChatActivityNew chat = openChat();
        type(chat, "call 李四");
        // Waits until the contacts permission has been asked for; the request follows the reply
        // asynchronously.
        AppRunSupport.await(() -> Manifest.permission.READ_CONTACTS.equals(
                shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]));
        grant(chat, Manifest.permission.READ_CONTACTS, 0);
        // Granting contacts (code 0) must lead to a request for the phone permission (code 1);
        // grant checks that this request was made.
        grant(chat, Manifest.permission.CALL_PHONE, 1);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the number the phone book holds for that name.
        assertEquals("tel:222", call.getDataString());
    }

    @Test
    public void askingAboutAnApplianceShowsItsGuideCardWhichOpensTheArticle() throws Exception {
        ChatActivityNew chat = openChat();
        type(chat, "tell me about the air conditioner");
        AppRunSupport.await(() -> messages(chat).contains("BIG_IMG Your Air conditioner"));

        ListView list = list(chat);
        // messages drops header views, so the header count is added back to get the adapter
        // position that performItemClick expects.
        int card = messages(chat).indexOf("BIG_IMG Your Air conditioner") + list.getHeaderViewsCount();
        list.performItemClick(null, card, card);
        Activity article = AppRunSupport.next();
        assertTrue(article instanceof ChatGraphicActivity);
        String url = shadowOf((WebView) article.findViewById(R.id.lv_chat_graphic)).getLastLoadedUrl();
        // The article loads the device page from the local server, with type AC and a non-empty
        // userId.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/page/device\\?type=AC&userId=.+"));
    }

    @Test
    public void longPressDeletesAMessage() throws Exception {
        ChatActivityNew chat = openChat();
        type(chat, "hello");
        // Waiting for more than three rows makes sure the reply has arrived too, so the list is
        // settled before a row is chosen.
        AppRunSupport.await(() -> messages(chat).contains("SEND_TEXT hello") && messages(chat).size() > 3);
        ListView list = list(chat);
        View row = null;
        // Keeps the last visible sent-text bubble, which is the newest sent message; if no bubble
        // is visible, row stays null and the long press throws NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.tv_send_txt);
            if (text != null) {
                row = text;
            }
        }
        row.performLongClick();
        PopupWindow pop = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View delete = pop.getContentView().findViewById(R.id.tv_pop_delete);
        long now = SystemClock.uptimeMillis();
        // The delete entry gets a raw touch-up event instead of performClick.
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Deleting asks for confirmation; the positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertFalse(messages(chat).toString(), messages(chat).contains("SEND_TEXT hello"));
    }
}
