/*
 * Background service that copies this process's logcat output into a timestamped text file inside
 * a log folder. Creating the service only prepares the folder. Binding starts a LogDumper thread
 * that runs logcat and appends matching lines, and destroying the service stops that thread.
 * setForeground raises the service to the foreground; on Android O and later it does so by binding
 * NotificationRemovedHelpService and posting a notification from both services.
 */
package com.branoro.air.ui.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogDumpService extends Service {

  /**
   * Current process id, used as the foreground notification id below Android O. mPId holds the
   * same value once initialize has run.
   */
  private final int PID = android.os.Process.myPid();
  private int mPId;
  private static String PATH_LOGCAT;
  private LogDumper mLogDumper = null;
  private ServiceConnection mConnection;
  /**
   * 10 MiB, used only as the reader's buffer size and not as a limit on file size.
   */
  private static int DEFAULT_MAX_SIZE = 1024 * 1024 * 10;
  private static String DEFAULT_FOLDER = "MideaSDKLog";

  @Override
  public void onCreate() {
    super.onCreate();
    initialize();
  }

  /**
   * Uses the external storage root when it is mounted, otherwise the app's private files
   * directory. The folder name is appended to either.
   */
  public String getPath() {
    String sdRoot;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    } else {
      sdRoot = getFilesDir().getAbsolutePath();
    }
    return sdRoot + File.separator + DEFAULT_FOLDER;
  }

  /**
   * Binding is what starts dumping. No binder is returned, so clients cannot call into the
   * service.
   */
  @Override
  public IBinder onBind(Intent intent) {
    start();
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // stopForeground is called only on O and later; logging is then stopped through stop.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      stopForeground(true);
    }
    stop();
  }

  public void initialize() {

    mPId = android.os.Process.myPid();
    PATH_LOGCAT = getPath();
    File file = new File(PATH_LOGCAT);
    if (!file.exists()) {
      file.mkdirs();
    }

  }

  /**
   * A Thread can be started only once. stop clears the field, so the next start after a stop
   * builds a fresh dumper.
   */
  public void start() {
    if (mLogDumper == null)
      mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
    mLogDumper.start();
  }

  public void stop() {
    if (mLogDumper != null) {
      // Only sets a flag. The thread exits after its next line is read or the stream ends, and it
      // closes the process and the file itself.
      mLogDumper.stopLogs();
      mLogDumper = null;
    }
  }

  /**
   * Below O, the service goes to the foreground directly. On O and later, that step happens in
   * onServiceConnected once the helper is bound.
   */
  public void setForeground() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      startForeground(PID, getNotification());
    } else {
      if (mConnection == null) mConnection = new CoverServiceConnection();
      bindService(new Intent(this, NotificationRemovedHelpService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
  }

  private class CoverServiceConnection implements ServiceConnection {
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Service helpService = ((NotificationRemovedHelpService.LocalBinder) service).getService();
      startForeground(1, getNotification());
      // The removal sequence runs only when fine location permission is not granted. With the
      // permission, this service keeps its notification and the helper stays bound.
      if (ContextCompat.checkSelfPermission(helpService.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        // Put the helper in the foreground with the same id, then stop both to clear the notification
        helpService.startForeground(1, getNotification());
        helpService.stopForeground(true);
        LogDumpService.this.stopForeground(true);
        unbindService(mConnection);
        mConnection = null;
      }
    }
  }

  private Notification getNotification() {
    // On API 26 and later, a high-importance channel keyed by the package name is created or
    // updated on every call, and the notification is attached to it.
    if (Build.VERSION.SDK_INT >= 26) {
      String CHANNEL_ONE_ID = getPackageName();
      String CHANNEL_ONE_NAME = "Application Service";
      NotificationChannel notificationChannel = null;
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
              CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
      notificationChannel.enableLights(true);
      notificationChannel.setShowBadge(true);
      // VISIBILITY_SECRET hides this channel's notifications on the lock screen.
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      notificationManager.createNotificationChannel(notificationChannel);
      return new NotificationCompat.Builder(this).setChannelId(CHANNEL_ONE_ID).build();
    } else {
      return new NotificationCompat.Builder(this).build();
    }
  }

  private class LogDumper extends Thread {

    private Process logcatProc;
    private BufferedReader mReader = null;
    private boolean mRunning = true;
    String cmds = null;
    private String mPID;
    private FileOutputStream fileOutputStream = null;

    /**
     * The output file is named after the current time. If opening it fails, the stream stays null
     * and run reads logcat but writes nothing.
     */
    public LogDumper(String pid, String dir) {
      mPID = pid;
      try {
        fileOutputStream = new FileOutputStream(new File(dir, getDateEN() + ".txt"));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }

      // In addition to this command, run keeps only lines that contain the pid.
      cmds = "logcat " + " | grep \"(" + mPID + ")\"";
    }

    public void stopLogs() {
      mRunning = false;
    }

    @Override
    public void run() {
      try {
        logcatProc = Runtime.getRuntime().exec(cmds);
        // Reads logcat line by line. Empty lines are skipped, and each kept line is prefixed with
        // the current time and two spaces.
        mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), DEFAULT_MAX_SIZE);
        String line = null;
        while (mRunning && (line = mReader.readLine()) != null) {
          if (!mRunning) {
            break;
          }
          if (line.length() == 0 || fileOutputStream == null) {
            continue;
          }
          if (line.contains(mPID)) {
            fileOutputStream.write((getDateEN() + "  " + line + "\n").getBytes());
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (logcatProc != null) {
          logcatProc.destroy();
          logcatProc = null;
        }
        if (mReader != null) {
          try {
            mReader.close();
            mReader = null;
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (fileOutputStream != null) {
          try {
            fileOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          fileOutputStream = null;
        }
      }
    }

  }

  /**
   * Formats the current time to the second, in the default locale and time zone. It is used both
   * for the file name and as each line's prefix.
   */
  public static String getDateEN() {
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String date = format1.format(new Date(System.currentTimeMillis()));
    return date;
  }
}
