package com.branoro.iot.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * {@link SdkLogger} is writer of information for debugging.
 * Messages longer than 2000 characters are logged in parts.
 */
public class SdkLogger {

    /* Log tag */
    public static String tag = "Default";

    /* Log level */
    public static int level = Log.DEBUG;

    /**
     * Set enabled/disabled debug log.
     *
     * @param enabled true to log from debug level, false to log nothing below assert level
     */
    public static void setDebugEnabled(boolean enabled) {
        // ASSERT ranks above ERROR, so every level print handles is then dropped.
        level = enabled ? Log.DEBUG : Log.ASSERT;
    }


    /**
     * Represent a log entry.
     */
    public static class LogEntry {

        /**
         * The priority
         */
        public int level;

        /**
         * The log tag
         */
        public String tag;

        /**
         * The log message
         */
        public String msg;
    }

    /**
     * If this call will actually log anything.
     *
     * @param level the priority
     * @return true if the specified level will actually be logged, false otherwise.
     */
    public static boolean isLoggable(int level) {
        // Levels compare numerically: with the default DEBUG, VERBOSE is dropped and DEBUG through
        // ERROR pass.
        return level >= SdkLogger.level;
    }

    // ////////////////////////////////////////////////////
    // Log Reuse Codes.

    /**
     * Reused buffer for the message of the current log entry.
     */
    public static final StringBuffer buffer = new StringBuffer();
    /**
     * Reused by timestampNow, which sets it to now before formatting.
     */
    public static final Timestamp timestamp = new Timestamp(System.currentTimeMillis());

    /**
     * Log the location as prefix.
     *
     * @param message the message to be logged
     * @return the location with message
     */
    public static String formatLocation(String message) {
        // The fixed depth 4 assumes formatLocation is called straight from a public log method. An
        // extra wrapping layer shifts which method and line get reported.
        StackTraceElement currStack = Thread.currentThread().getStackTrace()[4];
        String path = currStack.getClassName();
        String location = String.format("[%s.%s(Line:%d)]",
                path.substring(path.lastIndexOf(".") + 1), currStack.getMethodName(),
                currStack.getLineNumber());
        if (TextUtils.isEmpty(message)) message = "";
        // The result becomes the Android log tag, e.g. "SLK: Net:[Foo.bar(Line:12)]"; an empty tag
        // gives "SLK: :[...]".
        return "SLK" + ": " + message + ":" + location;
    }

    /**
     * To judge if external storage is mounted.
     *
     * @return true if external storage is ready, false if storage is readonly/shared to pc
     */
    public static boolean isStorageMounted() {
        // True only for read-write mounts; read-only or shared storage skips file logging.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * To get current timestamp.
     *
     * @return the timestamp
     */
    public static String timestampNow() {
        timestamp.setTime(System.currentTimeMillis());
        return timestamp.toString();
    }

    // ////////////////////////////////////////////////////////////////////////
    // 写本地log文件 Part
    // ////////////////////////////////////////////////////////////////////////

    /**
     * The queue of log entries waiting to be written to the log file.
     */
    public static BlockingQueue<LogEntry> queue = new LinkedBlockingQueue<>();

    /**
     * To get the in-memory queue.
     *
     * @return the queue instance.
     */
    public static BlockingQueue getQueue() {
        return queue;
    }

    /**
     * If set, every queued entry is flushed, not only full batches.
     */
    public static boolean writing = false;

    /**
     * To check if in writing to local file.
     *
     * @return true if in writing, otherwise false.
     */
    public static boolean isWriting() {
        return writing;
    }

    /**
     * The log file instance.
     */
    public static File mLogFile;

    /**
     * The weak referenced contextRef.
     */
    public static WeakReference<Context> contextRef;

    /**
     * Enable/Disable local file log.
     */
    public static boolean fileLogEnabled = false;

    /**
     * For Handler thread
     */
    public static Looper looper = null;
    public static SdkLogger.LogHandler handler = null;

    /**
     * To start intelligent logger.
     */
    public static void startLogging() {

        fileLogEnabled = true;
        SdkLogger.startLogThread();

    }

    public static void startLogThread() {
        // The thread is created once; later calls reuse its looper.
        if (looper == null) {
            HandlerThread handlerThread = new HandlerThread("LogExThread-" + tag);
            handlerThread.start();
            looper = handlerThread.getLooper();
        }

        // Each call makes a new handler on the same looper. Message 1 asks for a queue check.
        handler = new SdkLogger.LogHandler(looper);
        handler.sendEmptyMessage(1);
    }

    public static class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Entries are written in batches of 20. A smaller backlog is written only while
                // writing is true; otherwise it waits for more entries.
                if (getQueue().size() >= 20) {
                    flushEntries(20);
                } else {
                    if (isWriting() && !getQueue().isEmpty()) {
                        flushEntries(getQueue().size());
                    }
                }
            }
        }
    }

    /**
     * To flush a number of queued log entries to the log file.
     *
     * @param channels Number of entries to be flushed
     * @see LogEntry
     */
    public static void flushEntries(int channels) {
        writeEntries(channels);
    }

    /**
     * To write number of log entries to the log file.
     *
     * @param entries Number of entries to be written
     */
    public static void writeEntries(int entries) {

        // Without mounted storage, entries stay queued for a later attempt.
        if (!isStorageMounted()) return;

        try {
            // The file is chosen once and kept for all later flushes. A null tag names it after
            // the current millisecond.
            if (mLogFile == null) {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SLK");

                // mkdir makes only the "SLK" folder under the storage root.
                if (!dir.exists()) dir.mkdir();

                // init mLogFile
                long currentTime = System.currentTimeMillis();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

                String fileName = String.valueOf(currentTime);

                if (tag != null) {
                    fileName = tag + "-" + describeDevice() + "-" + dateFormat.format(new Date()) + ".log";
                }
                mLogFile = new File(dir.getAbsolutePath() + File.separator + fileName);
            }

            if (!mLogFile.exists()) mLogFile.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        BufferedWriter writer = null;

        try {
            // Append mode, so every flush adds to the same file.
            writer = new BufferedWriter(new FileWriter(mLogFile, true));
            int size = queue.size();
            // Never takes more entries than are queued, so take() below does not wait while only
            // this thread removes entries.
            int counter = (size > entries ? entries : size);

            for (int i = 0; i < counter; i++) {
                LogEntry entry = queue.take();
                String message = levelName(entry.level) + TAB +
                        timestampNow() + " (" + entry.tag + ")" + TAB + entry.msg;
                writer.append(message);
                writer.newLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing each batch pushes its lines to disk.
                if (writer != null) writer.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Separator between the parts of a log line.
     */
    private static final String TAB = "\t";

    /**
     * Builds a description of the device by manufacturer, model and SDK-version;
     * the description is not returned yet, so this always returns null.
     *
     * @return null
     */
    public static String describeDevice() {

        if (null == contextRef) return null;

        Context context = contextRef.get();
        if (null != context) {
            StringBuilder desc = new StringBuilder();

            // To append manufacturer.
            String manufacturer = "(MANUFACTURER:" + Build.MANUFACTURER + ")";
            desc.append(manufacturer);
            desc.append(TAB);

            // To append model.
            String model = "(MODEL:" + Build.MODEL + ")";
            desc.append(model);
            desc.append(TAB);

            // To append Android SDK-version.
            String androidVersion = "(VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ")";
            desc.append(androidVersion);
            desc.append(TAB);

            // To append package version.
            String packageVersion = "(SDK versionName:3.3.7.8)";
            desc.append(packageVersion);
        }

        return null;
    }

    /**
     * Append all message to buffer and loggers.
     * 1. Loggers were called first.
     * 2. StringBuffer was updated then, and queued for the log file if enabled.
     *
     * @param level   the log level
     * @param message the log message
     */
    public static void print(int level, String tag, String message, Throwable tr) {

        try {
            if (!isLoggable(level)) return;
            switch (level) {
                case Log.VERBOSE:
                    Log.v(tag, message, tr);
                    break;
                case Log.DEBUG:
                    Log.d(tag, message, tr);
                    break;
                case Log.INFO:
                    Log.i(tag, message, tr);
                    break;
                case Log.WARN:
                    Log.w(tag, message, tr);
                    break;
                case Log.ERROR:
                    Log.e(tag, message, tr);
                    break;
                default:
                    Log.v(tag, message, tr);
                    break;
            }

            // The shared buffer is reused, so concurrent callers hold this lock. The Android log
            // call above runs outside it.
            synchronized (buffer) {
                buffer.setLength(0);
                try {
                    if (null != message) {
                        buffer.append(message);
                    }
                    if (null != tr) {
                        buffer.append(TAB).append(Log.getStackTraceString(tr));
                    }
                } catch (Exception e) {
                    // If appending fails, the exception text takes the place of the rest.
                    buffer.append(e.getMessage());
                }

                if (fileLogEnabled) {
                    SdkLogger.LogEntry entry = new SdkLogger.LogEntry();
                    entry.level = level;
                    entry.tag = tag;
                    // The text is copied out before the next call clears the buffer.
                    entry.msg = buffer.toString();
                    enqueue(entry);
                }
            }

        } catch (Throwable t) {
            if (fileLogEnabled) {
                SdkLogger.LogEntry entry = new SdkLogger.LogEntry();
                entry.level = level;
                entry.tag = tag;
                entry.msg = Log.getStackTraceString(t);
                enqueue(entry);
            }
        }
    }

    /**
     * Append log entry to queue.
     *
     * @param entry the log entry to be put.
     */
    public static void enqueue(LogEntry entry) {
        try {
            // The queue is unbounded, so put does not wait for space.
            queue.put(entry);
            //自身发消息
            if ( handler != null ) {
                // With no handler yet, entries pile up until startLogThread runs.
                handler.sendEmptyMessage(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * To get the name of log priority.
     *
     * @param level the priority
     * @return the name
     */
    public static String levelName(int level) {
        // Levels outside the five known ones, such as ASSERT, are labelled V.
        switch (level) {
            case Log.DEBUG:
                return "D";
            case Log.ERROR:
                return "E";
            case Log.INFO:
                return "I";
            case Log.VERBOSE:
                return "V";
            case Log.WARN:
                return "W";
            default:
                return "V";
        }
    }

    /**
     * To log contents of bytes.
     *
     * @param tag   the message tag
     * @param bytes the bytes to be logged
     */
    public static void logBytes(String tag, byte[] bytes) {
        // The bytes are logged as hex at info level, split like any long message.
        logLong(Log.INFO, formatLocation(tag), ByteUtils.toHexString(bytes));
    }

    public static void logLong(int priority, String tag, String msg) {
        if (msg != null && msg.length() > 2000) {
            int start, end, len = 2000;
            // A 4500-character message gives count 2 and parts 0-2000, 2000-4000 and 4000-4500,
            // each led by a "start: end:" line. At exactly 4000 the empty third part is skipped by
            // start < end.
            final int count = (int) msg.length() / len;

            for (int i = 0; i <= count; i++) {
                start = i * len;
                end = (i + 1) * len;

                if (end > msg.length()) end = msg.length();

                if (start < end) {
                    String info = "start: " + start + "   end: " + end;
                    print(priority, tag, info, null);
                    print(priority, tag, msg.substring(start, end), null);
                }
            }
        } else {
            print(priority, tag, msg, null);
        }
    }

    /**
     * To log debug message.
     *
     * @param message the message
     */
    public static void logDebug(String message) {
        logLong(Log.DEBUG, formatLocation(""), message);
    }

    /**
     * To log debug message by tag & default location.
     *
     * @param tag     the tag
     * @param message the message
     */
    public static void logDebug(String tag, String message) {
        logLong(Log.DEBUG, formatLocation(tag), message);
    }

    /**
     * To log error message.
     *
     * @param message the message
     */
    public static void logError(String message) {
        logLong(Log.ERROR, formatLocation(""), message);
    }

    /**
     * To log error message by tag & default location.
     *
     * @param message the message
     */
    public static void logError(String tag, String message) {
        logLong(Log.ERROR, formatLocation(tag), message);
    }

    public static void logErrorWithObject(String tag, String message, Object object) {
        // A null object is written as " null ".
        logLong(Log.ERROR, formatLocation(tag), message + (object != null ? object.toString() : " null "));
    }

    public static void logInfo(String message) {
        logLong(Log.INFO, formatLocation(""), message);
    }

    /**
     * To log info message.
     *
     * @param tag     the tag
     * @param message the message
     */
    public static void logInfo(String tag, String message) {
        logLong(Log.INFO, formatLocation(tag), message);
    }

    /**
     * To log verbose message by default location.
     *
     * @param message the message
     */
    public static void logVerbose(String message) {
        logLong(Log.VERBOSE, formatLocation(""), message);
    }

    /**
     * To log a plain message (info level) by default location.
     *
     * @param message the message
     */
    public static void logMessage(String message) {
        // Same output as logInfo(message).
        logLong(Log.INFO, formatLocation(""), message);
    }

    /**
     * To log verbose message by tag & default location.
     *
     * @param message the message
     */
    public static void logVerbose(String tag, String message) {
        logLong(Log.VERBOSE, formatLocation(tag), message);
    }

    /**
     * To log warning message by default location.
     *
     * @param message the message
     */
    public static void logWarn(String message) {
        logLong(Log.WARN, formatLocation(""), message);
    }

    /**
     * To log warning message by tag & default location.
     *
     * @param tag     the tag
     * @param message the message
     */
    public static void logWarn(String tag, String message) {
        logLong(Log.WARN, formatLocation(tag), message);
    }

}
