/*
 * Posts one text notification with NotificationCompat; the one-message overload passes an empty
 * sender, so no title is set. The message is logged, the builder takes the sender as title when it
 * is non-empty and the message as body and, above Jelly Bean, as expanded big text. On API 26 and
 * up a channel keyed by the package name is created before posting. Any Exception thrown while
 * building or posting is caught and logged rather than passed to the caller.
 */
package com.branoro.air.ui.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.branoro.air.ui.R;
import com.branoro.util.L;

import java.util.UUID;

public class NoticeUtil {

    public static void sendNotification(Context context, String pushString) {
        sendNotification(context, "", pushString);
    }

    public static void sendNotification(Context context, String from, String pushString) {
        // A null context returns at once, so nothing is logged or posted.
        if (context == null) return;
        try {
            final String tag = "NoticeUtil";
            L.i(tag, pushString);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id "11" given here is replaced by setChannelId further down, so the
            // package-name channel is the one the notification uses.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "11");
            builder.setTicker("");
            if (!TextUtils.isEmpty(from)) {
                builder.setContentTitle(from);
            }
            builder.setContentText(pushString);
            //设置通知被点击之后是否自动消除
            builder.setAutoCancel(true);
            //设置通知什么时间开始显示
            builder.setWhen(System.currentTimeMillis());
            //设置通知的图标(状态栏显示的通知小图标)
            builder.setSmallIcon(R.drawable.app_icon);
            //设置通知的大图标
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
            //设置通知的样式（BigTextStyle 长文本样式）
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                if (!TextUtils.isEmpty(from)) {
                    bigTextStyle.setBigContentTitle(from);
                }
                //设置大的文本样式
                bigTextStyle.setSummaryText(pushString)
                        .bigText(pushString);

                builder.setStyle(bigTextStyle);
            }

            // Level 26 is where channels exist; each call creates the channel again under the same
            // package-name id and app-name label.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId(context.getPackageName());
            Notification notification = builder.build();
            // The id is the hash of a random UUID, so each call adds a separate notification under
            // this tag rather than replacing an earlier one.
            mNotificationManager.notify(tag, UUID.randomUUID().hashCode(), notification);
        } catch (Exception e) {
            e.printStackTrace();
            L.i("NoticeUtil", e.getMessage());
        }
    }
}
