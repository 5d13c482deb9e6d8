package com.branoro.air.ui;

import android.app.Activity;
import android.widget.EditText;

import com.branoro.air.ui.activity.RobolectricApp;
import com.branoro.cloud.ApplianceCloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric as a phone does (the launcher intent, App as the Application) on the cloud and
 * appliance stand-ins, signs in with the demo account and prints each screen it reaches: the activity and the texts it
 * shows. Not part of the test run; the README gives the command (mvn -B -q test -Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricApp.class)
public class AppRun {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppRunSupport.startStandIns();
        // Port 0 was asked for, so the printed port is the one the system chose.
        System.out.println("cloud stand-in on 127.0.0.1:" + AppRunSupport.cloud.getPort()
                + ", appliance stand-in answering discovery on 127.0.0.1");
    }

    @AfterClass
    public static void stopStandIns() {
        AppRunSupport.stopStandIns();
    }

    static void print(Activity screen) {
        // A screen that closes in onCreate is still printed, marked as such.
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (closes at once)" : ""));
        for (String text : AppRunSupport.texts(screen)) {
            // Newlines are flattened so each text stays on one printed line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }

    @Test
    public void run() throws Exception {
        print(AppRunSupport.launch());
        Activity guide = AppRunSupport.next();
        print(guide);
        System.out.println("-- skipping the guide");
        guide.findViewById(R.id.skip).performClick();
        Activity login = AppRunSupport.next();
        print(login);
        ((EditText) login.findViewById(R.id.login_email)).setText(ApplianceCloudServer.DEMO_ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(ApplianceCloudServer.DEMO_PASSWORD);
        System.out.println("-- signing in as " + ApplianceCloudServer.DEMO_ACCOUNT);
        login.findViewById(R.id.login_sign_in).performClick();
        Activity home = AppRunSupport.next();
        // Home's devices arrive from the cloud after it opens; the last name is awaited so the
        // print shows them.
        AppRunSupport.await(() -> AppRunSupport.texts(home).contains("Air-to-water unit"));
        print(home);
    }
}
