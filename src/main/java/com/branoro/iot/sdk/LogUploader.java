/*
 * Queues event reports and uploads each one as compressed, encrypted, signed data to the server.
 * The singleton's constructor starts a reachability check and registers for network changes. Each
 * check updates serverAvailable and wakes the upload loop through lock. The loop, started by
 * startUploader, blocks until the server is reachable, takes one record, builds the request and
 * posts it asynchronously. enqueue accepts records only while debug is enabled and the uploader is
 * running.
 */
package com.branoro.iot.sdk;

import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**上传远程日志实现类*/
public class LogUploader {
    public static final SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());


    public final Object lock = new Object();
    public final static LogUploader instance = new LogUploader();
    public final HttpClient httpClient = new HttpClient(ThreadPools.getCachedExecutor());
    /**
     * Holds at most 40 records; offer drops new records when the queue is full.
     */
    public final LinkedBlockingQueue<EventReport> pendingRecords = new LinkedBlockingQueue<>(40);
    public final LogUploadTask uploadTask = new LogUploadTask();
    public volatile boolean running;
    /**
     * Written by the checker and the network listener, and read by the upload loop under lock.
     */
    public volatile boolean serverAvailable;
    public NetworkWatcher networkWatcher = new NetworkWatcher();

    public LogUploader() {
        super();
        //在初始化之后检测一下服务器的连通性
        ThreadPools.getCachedExecutor().execute(new ServerConnectionChecker());
        // Each later network gain or change runs a new check, and losing the network marks the
        // server unavailable.
        NetworkManager.getInstance().addListener(networkWatcher);
    }

    public static LogUploader getInstance() {
        return instance;
    }

    public class NetworkWatcher implements NetworkChangeListener {

        @Override
        public void onNetworkAvailable(NetworkInfo networkInfo) {
            ThreadPools.getCachedExecutor().execute(new ServerConnectionChecker());
        }

        @Override
        public void onNetworkLost(NetworkInfo networkInfo) {
            serverAvailable = false;
        }

        @Override
        public void onNetworkChanged(NetworkInfo networkInfo, NetworkInfo networkInfo1) {
            ThreadPools.getCachedExecutor().execute(new ServerConnectionChecker());
        }
    }

    /**
     * 服务器连通性检测
     */
    public class ServerConnectionChecker implements Runnable {

        public HttpURLConnection connection = null;

        @Override
        public void run() {
            try {
                // The host setting may carry its scheme.
                String host = SdkConfig.getInstance().getServerHost();
                String urlStr = host.contains("://") ? host : "http://" + host;
                connection = (HttpURLConnection) new URL(urlStr).openConnection();
                connection.setConnectTimeout(5 * 1000);
                // Any HTTP response code counts as reachable; only an exception marks the server
                // unavailable.
                connection.getResponseCode();
                SlkLogger.logInfo("Server connection ok......");
                synchronized (lock) {
                    //是否可利用
                    serverAvailable = true;
                    // Wakes the single upload thread that waits on lock.
                    lock.notify();
                }
            } catch (Exception e) {
                SlkLogger.logInfo("Server connection failure......");
                e.printStackTrace();
                serverAvailable = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }
    }

    /**
     * 日志上传任务
     */
    public class LogUploadTask implements Runnable {

        public Thread uploadThread;

        @Override
        public void run() {
            uploadThread = Thread.currentThread();

            // After running is set, the loop continues while records remain. take blocks when the
            // queue is empty.
            while (running || !pendingRecords.isEmpty()) {
                try {
                    synchronized (lock) {
                        // Waiting in a loop guards against spurious wakeups and against a check
                        // that fails again.
                        while (!serverAvailable) {
                            lock.wait();
                        }
                    }
                    final EventReport record = pendingRecords.take();
                    String path = String.format("/%s/%s", SdkConfig.getInstance().getServerVersion(), "sdk/log/upload");
                    ApiRequest request = new ApiRequest(SdkConfig.getInstance().getServerHost(), path);
                    request.addParam("format", "2");
                    request.addParam("stamp", stampFormat.format(new Date()));
                    request.addParam("sessionId", SdkConfig.getInstance().getSessionId());
                    request.addParam("appId", SdkConfig.getInstance().getAppId());
                    request.addParam("userId", SdkConfig.getInstance().getUserId());
                    SlkLogger.logInfo(record.getExtras());
                    JSONObject object = new JSONObject(record.getParams());
                    // Extras that are not valid JSON are skipped, and the params are still sent.
                    if (null != record.getExtras() && record.getExtras().length() > 0) {
                        try {
                            object.put("extras", new JSONObject(record.getExtras()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String data = object.toString();
                    SlkLogger.logInfo("Data size: " + data.length());
                    // The JSON is compressed, then encrypted with the app key, before being added
                    // as the "data" field.
                    String eData = zipData(data);
                    SlkLogger.logInfo("EData size: " + eData.length());
                    request.addParam("data", eData);
                    RequestFactory.signRequest(request, SdkConfig.getInstance().getAppKey(), null);

                    // The post is asynchronous. Success and failure are only logged, and a failed
                    // record is not queued again.
                    httpClient.post(request, null, new TaskListener<Void>() {
                        @Override
                        public void onFailure(ApiResponse<Void> response) {
                            SlkLogger.logInfo("Upload record failed:" + ErrorMessageMapper.toErrorMessage(response));
                        }

                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            SlkLogger.logInfo("Upload record success:" + record.toString());
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    uploadThread.isInterrupted();
                }
            }
        }
    }

    /**
     * 对要上传的信息进行压缩和加密
     */
    public static String zipData(String data) {
        String zipData = ByteUtils.compress(data);
        SlkLogger.logInfo("Zip data size:" + zipData.length());
        return CryptoUtils.encryptAesWithKey(zipData, SdkConfig.getInstance().getAppKey());
    }
    /**
     * 启动日志上传任务
     */
    public void startUploader() {
        // Only the first call starts the task, so at most one upload loop runs at a time.
        if (!running) {
            running = true;
            ThreadPools.getCachedExecutor().execute(uploadTask);
        }
    }
    /**
     * 收集上传的信息
     */
    public void enqueue(EventReport record) {
        // While debug is off or the uploader has not started, records are discarded.
        if (SdkConfig.getInstance().isDebugEnabled() && running) {
            pendingRecords.offer(record);
        }
    }
}
