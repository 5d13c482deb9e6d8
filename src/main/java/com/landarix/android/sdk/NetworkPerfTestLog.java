/*
 * Keeps an optional performance log that appends to a file in external storage, using only static
 * state. setEnabled turns logging on or off by opening or closing the writer, and writeToLogFile
 * adds a timestamped line that is also echoed to logcat. Every method returns at once while
 * logging is disabled, and any exception during I/O is caught and dropped.
 */
package com.landarix.android.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NetworkPerfTestLog {

    private static File file;
    private static OutputStream outputStream;
    private static OutputStreamWriter outputFileWriter;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    private static boolean enabled = false;

    /**
     * Order matters here: enabled must already be true when openLogFile runs and still true when
     * closeLogFile runs, because both return early otherwise; calling setEnabled(false) while
     * already disabled does nothing.
     */
    public static void setEnabled(boolean enable) {
        if (enabled && !enable) {
            closeLogFile();
            enabled = enable; // disable
        } else if (enable) {
            enabled = enable;
            openLogFile(); // enable
        }
    }

    public static void openLogFile() {

        if (!enabled) return;

        try {
            file = new File(Environment.getExternalStorageDirectory(), "hperf.txt");
            outputStream = new FileOutputStream(file, true /* append */);
            outputFileWriter = new OutputStreamWriter(outputStream);

        } catch (Exception e) {

        }

    }
    public static void writeToLogFile(String s) {
        if (!enabled) return;
        try {
            long now = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            // Each line holds the local time in the given pattern, then the epoch milliseconds,
            // then the message; if the file never opened, the write fails inside the try, so
            // neither the file nor logcat gets the line.
            String s2 = dateFormat.format(cal.getTime()) + ": " + now + ":  " + s + "\n";
            outputFileWriter.write(s2);
            Log.d("hperf log to file", s2);


        } catch (Exception e) {

        }
    }

    public static void closeLogFile() {
        if (!enabled) return;
        try {
            outputFileWriter.close(); // stops further modifications to the file
        } catch (Exception e) {

        }
    }


}
