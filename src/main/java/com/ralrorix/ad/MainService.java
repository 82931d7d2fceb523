/*
 * Each start runs one push request. onStartCommand builds the address from the saved server, the
 * developer id and the debug extra, then hands an ApacheHttpTask to a TaskDispatcher with this
 * service as its callback. HttpTask.setState calls onTaskFinished for every state it reaches, so
 * that method also sees the queued and connecting states, and only a 200 goes on to read the body.
 * The body becomes one notification under a fixed id, and the task's stream is closed whatever the
 * parse gives.
 */
package com.ralrorix.ad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ralrorix.http.ApacheHttpTask;
import com.ralrorix.http.HttpTask;
import com.ralrorix.http.RequestParams;
import com.ralrorix.http.TaskCallback;
import com.ralrorix.http.TaskDispatcher;
import com.ralrorix.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 推送服务：向推送服务器请求消息（开发者ID和调试标志），收到后以通知显示。
 * <p/>Asks the push server for a message with the developer id and the debug flag, and posts the
 * reply ({"title": ..., "text": ...}) as a notification. No answer, or one other than 200, posts
 * nothing.
 */
public class MainService extends Service implements TaskCallback {

    static final String EXTRA_DEBUG = "debug";

    public static void startPush(Context ctx, int debug) {
        Intent intent = new Intent(ctx, MainService.class);
        // Stored as an int, so onStartCommand must read it with getIntExtra; any other int still
        // reaches the query as its number.
        intent.putExtra(EXTRA_DEBUG, debug);
        ctx.startService(intent);
    }

    public static void stopPush(Context ctx) {
        // The service keeps no reference to a dispatched task, so stopping it does not end a
        // request already handed to the dispatcher.
        ctx.stopService(new Intent(ctx, MainService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String server = PushConfig.getServer(this);
        // With no server saved, nothing is requested and the start still returns START_NOT_STICKY.
        if (server != null) {
            String cooId = PushConfig.getCooId(this);
            int debug = intent == null ? 0 : intent.getIntExtra(EXTRA_DEBUG, 0);
            RequestParams params = new RequestParams(server + "?cooid="
                    + Uri.encode(cooId == null ? "" : cooId) + "&debug=" + debug);
            HttpTask task = new ApacheHttpTask(this, params);
            task.setCallback(this);
            new TaskDispatcher().dispatch(task);
        }
        // If the process is killed, the system does not restart the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskFinished(HttpTask task, int code) {
        // -1 (queued), -2 (connecting), -3, -4 and any other HTTP code all return here without
        // touching the stream.
        if (code != 200) {
            return;
        }
        try {
            InputStream in = task.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            JSONObject message = new JSONObject(body.toString("UTF-8"));
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification.Builder with a channel id needs API 26 or later, and the channel must
            // exist before notify; creating an existing id again leaves the channel in place.
            nm.createNotificationChannel(new NotificationChannel("push", "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            // The fixed id 1 makes a new message replace the previous one; optString gives "" for
            // a missing title or text.
            nm.notify(1, new Notification.Builder(this, "push")
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(message.optString("title"))
                    .setContentText(message.optString("text"))
                    .build());
        } catch (Exception e) {
            Logger.log("push", e);
        } finally {
            task.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
