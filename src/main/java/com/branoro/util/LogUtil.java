/*
 * A static logger that prefixes each message with the caller's method, file and line, then writes
 * it to logcat. It also queues the same text to a background looper thread, which appends it with
 * a timestamp and priority to javalog.txt on external storage. The file is deleted once it reaches
 * 50 MiB. Every public level method first calls getMethodNames to fill three shared static fields
 * and then calls createLog, which reads them, so that order must be kept. Because isProduction
 * returns false, the worker thread starts when the class loads and no call is skipped.
 */
package com.branoro.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    /**
     * Set in the static block below; stays null only if isProduction returns true, and then every
     * level method returns before reaching it.
     */
    static LooperThread looperThread;
    /**
     * 50 * 1024 * 1024 is 52,428,800 bytes; storeLogInfo compares the file length against this
     * before each write.
     */
    private static final int LOG_FILE_SIZE = 50 * 1024 * 1024;//50M 换算为bytes，超过后清除重新记录

    static {
        if (!isProduction()) {
            looperThread = new LooperThread();
            looperThread.setName("LogUtils5242880");
            looperThread.start();
        }
    }

    /**
     * These three fields hold the caller of the most recent log call; getMethodNames writes them
     * and createLog reads them.
     */
    private static String className;
    private static String methodName;
    private static int lineNumber;
    /**
     * Day-month-year with 24-hour time; used only inside storeLogInfo, on the worker thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    private LogUtil() {
    }


    /**
     * With methodName "onCreate", className "MainActivity.java" and lineNumber 42, the result is
     * "onCreate(MainActivity.java:42) >> text".
     */
    private static String createLog(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").append(lineNumber).append(")");
        buffer.append(" >> ");
        buffer.append(log);
        return buffer.toString();
    }

    /**
     * Frame 0 is the level method that created the Throwable, so frame 1 is its caller. This holds
     * only if the Throwable is created directly in the public method; wrapping the call in another
     * helper would shift the index and report the wrong frame.
     */
    private static void getMethodNames(StackTraceElement[] sts) {
        className = sts[1].getFileName();
        methodName = sts[1].getMethodName();
        lineNumber = sts[1].getLineNumber();

    }


    //打印error
    public static void e(String log) {
        if (isProduction()) return;
        getMethodNames(new Throwable().getStackTrace());
        // The logcat tag is the source file name, not a class name.
        Log.e(className, createLog(log));
        Message message = new Message();
        Bundle bundle = new Bundle();
        // createLog runs a second time here and returns the same text, since the fields have not
        // changed since the call above.
        bundle.putString("msg", createLog(log));
        bundle.putString("priority", "e");
        message.what = LooperThread.WRITH_LOG;
        message.setData(bundle);
        // The handler is assigned inside run on the worker thread, so a message logged before that
        // assignment is written to logcat only and not to the file.
        if (looperThread != null && looperThread.handler != null)
            looperThread.handler.sendMessage(message);
    }

    //打印information
    public static void i(String log) {
        if (isProduction()) return;
        // Same flow as e, using Log.i and priority "i".
        getMethodNames(new Throwable().getStackTrace());
        Log.i(className, createLog(log));
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg", createLog(log));
        bundle.putString("priority", "i");
        message.what = LooperThread.WRITH_LOG;
        message.setData(bundle);
        if (looperThread != null && looperThread.handler != null)
            looperThread.handler.sendMessage(message);
    }

    //打印debug
    public static void d(String log) {
        if (isProduction()) return;
        // Same flow as e, using Log.d and priority "d".
        getMethodNames(new Throwable().getStackTrace());
        Log.d(className, createLog(log));
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg", createLog(log));
        bundle.putString("priority", "d");
        message.what = LooperThread.WRITH_LOG;
        message.setData(bundle);
        if (looperThread != null && looperThread.handler != null)
            looperThread.handler.sendMessage(message);
    }

    //打印Verbose
    public static void v(String log) {
        if (isProduction()) return;
        // Same flow as e, using Log.v and priority "v".
        getMethodNames(new Throwable().getStackTrace());
        Log.v(className, createLog(log));
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg", createLog(log));
        bundle.putString("priority", "v");
        message.what = LooperThread.WRITH_LOG;
        message.setData(bundle);
        if (looperThread != null && looperThread.handler != null)
            looperThread.handler.sendMessage(message);
    }

    //打印warning
    public static void w(String log) {
        if (isProduction()) return;
        // Same flow as e, using Log.w and priority "w".
        getMethodNames(new Throwable().getStackTrace());
        Log.w(className, createLog(log));
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg", createLog(log));
        bundle.putString("priority", "w");
        message.what = LooperThread.WRITH_LOG;
        message.setData(bundle);
        if (looperThread != null && looperThread.handler != null)
            looperThread.handler.sendMessage(message);
    }

    //wtf
    public static void wtf(String log) {
        if (isProduction()) return;
        // Same flow as e, using Log.wtf and priority "wtf".
        getMethodNames(new Throwable().getStackTrace());
        Log.wtf(className, createLog(log));
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("msg", createLog(log));
        bundle.putString("priority", "wtf");
        message.what = LooperThread.WRITH_LOG;
        message.setData(bundle);
        if (looperThread != null && looperThread.handler != null)
            looperThread.handler.sendMessage(message);
    }

    private static boolean isProduction() {
        return false;
    }

    /**
     * Called only from the looper thread's handler. The lock on the class keeps the size check,
     * delete and append together as one step.
     */
    private static void storeLogInfo(String log, String priority) {
        synchronized (LogUtil.class) {

            // The default directory is external storage plus "CEC"; it is replaced by the
            // app-specific external files directory whenever an application context exists and
            // that directory is available.
            String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            SDCardPath = SDCardPath + File.separator + "CEC" + File.separator;
            if (ContextUtil.getApplicationContext() != null) {
                File externalCacheDir = ContextUtil.getApplicationContext().getExternalFilesDir(null);
                if (externalCacheDir != null) {
                    SDCardPath = externalCacheDir.getAbsolutePath() + File.separator;
                }
            }
            mkdirectory(SDCardPath);
            String logPath = SDCardPath + "javalog.txt";
            File logFile = new File(logPath);

            // The check runs before writing, so the file can grow one line past the limit before
            // it is deleted. The next write then recreates it from empty.
            if (logFile.exists()) {
                long fileLength = logFile.length();

                if (fileLength >= LOG_FILE_SIZE) {
                    boolean isDelete = logFile.delete();
                    System.out.println("storeLogInfo isDelete:" + isDelete);
                }
            }


            FileWriter logWriter = null;
            PrintWriter printWriter = null;
            try {
                // new a file writer, true means append mode
                logWriter = new FileWriter(logFile, true);
                printWriter = new PrintWriter(logWriter);
                //get the time;

                String logTime = dateFormat.format(new Date(System.currentTimeMillis()));
                // Each line is the time, a tab, the priority, a tab, two spaces, then the text
                // ending in "\r"; println adds the line separator after that.
                String mLogText = logTime + "\t" + priority + "\t" + " " + " " + log + "\r";
                // write String to file.
                printWriter.println(mLogText);
                logWriter.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (logWriter != null) {
                        logWriter.close();
                    }
                    if (printWriter != null) {
                        printWriter.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    static class LooperThread extends Thread {
        Looper looper;
        Handler handler;
        private static final int WRITH_LOG = 9999;

        @Override
        public void run() {
            // prepare must run before the Handler is built, because the no-argument Handler binds
            // to the current thread's looper and fails without one.
            Looper.prepare();
            looper = Looper.myLooper();
            // This field is written on the worker thread and read by the level methods on their
            // callers' threads.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The only message code handled; anything else sent here is ignored.
                    if (msg.what == WRITH_LOG) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            storeLogInfo(data.getString("msg"), data.getString("priority"));
                        }
                    }
                }
            };
            // Blocks for the life of the thread, handling queued messages one at a time in order,
            // so file writes never overlap.
            Looper.loop();
        }
    }

    /**
     * mkdirs creates missing parent folders too; its result is not checked, and nothing happens if
     * the path already exists.
     */
    private static void mkdirectory(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();

        }

    }

    /**
     * Integer division rounds down, for example 52,428,800 bytes gives 50.
     */
    private static long toMib(long sizeOfByte) {
        return sizeOfByte / 1024 / 1024;
    }
}
