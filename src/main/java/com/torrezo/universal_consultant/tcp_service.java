/*
 * Foreground service that keeps a TCP connection to the server and relays each received message as
 * a broadcast inside the app. `onCreate` first creates the notification channel, then enters the
 * foreground with an ongoing notification. It then connects on a new thread, replacing any
 * existing client. The connection settings live in static fields (`server`, `user_name`,
 * `user_index`, and `ct` for notifications), which other code must set before the service is
 * created. `send_notify` posts user notifications by one of two paths, depending on the Android
 * version.
 */
package com.torrezo.universal_consultant;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class tcp_service extends Service {

    private static Timer timer = new Timer();
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * Local binder: a bound client in the same process calls `getService()` to reach this instance
     * directly.
     */
    private final IBinder mBinder = new MyBinder();
    public class MyBinder extends Binder {
        tcp_service getService() {
            return tcp_service.this;
        }
    }

    /**
     * Static, so one client is shared across service instances and can be stopped before a new one
     * replaces it.
     */
    public static TcpClient mTcpClient;
    public static String server = "";
    public static String user_name = "";
    public static String user_index = "";
    private static final String default_notification_channel_id = "default" ;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public static Context ct;
    /**
     * Id of the ongoing foreground notification. `send_notify` takes its own id, so a caller
     * passing 101 would replace that notification.
     */
    int notify_id = 101;
    @Override
    public void onCreate()
    {
        super.onCreate();
        create_notify_channel();
        startForeground();
        startService();
    }


    /**
     * `connect_tcp` calls `run()` directly, so the connection work happens on this new thread, not
     * the main thread. An existing client is stopped before the static field is overwritten.
     */
    private void startService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mTcpClient == null) {
                    connect_tcp();
                }else{
                    mTcpClient.stopClient();
                    connect_tcp();
                }

            }
        }).start();
    }


    /**
     * Uses `NOTIFICATION_CHANNEL_ID`, which on Android 8+ must already exist. This is why
     * `onCreate` calls `create_notify_channel` first. Tapping the notification opens `body`.
     */
    private void startForeground() {
        Intent notificationIntent = new Intent(this, body.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        startForeground(notify_id,
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID) // the channel is created in create_notify_channel()
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Service is running background")
                        .setContentIntent(pendingIntent)
                        .build());
    }
    public void create_notify_channel(){
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26+. On older versions, priority and vibration are set on
        // each notification in `send_notify5`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Kestrel Advisors", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);


        }
        assert mNotificationManager != null;

    }

    /**
     * Picks the helper-based path on API 26+ and the compat builder below that.
     */
    public void send_notify(String header , String content , office ofc,int notify_id){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            send_notify8(header,content,ofc,notify_id);
        }
        else {
            send_notify5(header,content,ofc,notify_id);

        }

    }
    /**
     * Nothing is posted when the helper returns no builder. Exceptions while building or posting
     * are dropped.
     */
    public void send_notify8(String header , String content , office ofc, int notify_id){

        try {
            NotificationHelper notificationHelper = new NotificationHelper(this);
            Notification.Builder notificationbuilder = notificationHelper.getNotification(header, content, ct);
            if (notificationbuilder != null) {
                notificationHelper.notify(notify_id, notificationbuilder);
            }
        }catch (Exception ex){}
    }

    /**
     * Builds its intent from the static `ct`, so that context must be set before this is called.
     * `FLAG_UPDATE_CURRENT` reuses any matching pending intent and replaces its extras.
     */
    public void send_notify5(String header , String content , office ofc, int notify_id){
        Intent myIntent = new Intent(ct, body.class);

        PendingIntent pendingIntent = PendingIntent.getActivities(ct,0,
                new Intent[] { myIntent },
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setCategory("promo")
                .setContentTitle(header)
                .setContentText(content)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
                .build();


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notify_id, notification);
    }

    /**
     * Copies the static connection settings into the new client before starting it. The port is
     * fixed at 4610.
     */
    public void connect_tcp(){
        // connect to the server
        mTcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
            @Override
            //here the messageReceived method is implemented
            public void messageReceived(String message) {
                get_tcp_message(message);
            }
        });
        mTcpClient.SERVER_IP = server;
        mTcpClient.SERVER_PORT = 4610;
        mTcpClient.user_name = user_name;
        mTcpClient.user_index = user_index;

        // Invoked on the calling thread, which is the worker thread started in `startService`.
        mTcpClient.run();

    }

    /**
     * The broadcast is limited to this package and to receivers holding the package's `SYNC`
     * permission. The raw message goes under the "Data" extra.
     */
    protected void get_tcp_message(String... values) {
        String str = values[0];
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.truiton.broadcast.string");
        broadcastIntent.putExtra("Data",str);
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent, getPackageName() + ".permission.SYNC");
        String[]dts=str.split( "/\\*", -1);
        if(dts.length > 5 &&!dts[4].equals("sync"))
        {
            dts[4].equals("download");
        }

        Log.d("test", "response " + values[0]);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client may still be null if the service stops before its worker thread has created
        // one.
        if (mTcpClient != null) mTcpClient.stopClient();
        Toast.makeText(this, "Service Stopped ...", Toast.LENGTH_SHORT).show();
    }
    /**
     * Broadcasts the server address on the same action and permission used for incoming messages.
     */
    private class mainTask extends TimerTask
    {
        public void run()
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.truiton.broadcast.string");
            broadcastIntent.putExtra("Data",server);
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent, getPackageName() + ".permission.SYNC");
        }
    }
}
