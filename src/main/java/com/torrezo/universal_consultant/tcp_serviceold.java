/*
 * Shows a toast on each start request and schedules one broadcast ten seconds later with a fixed
 * text extra; binding is not supported.
 */
package com.torrezo.universal_consultant;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

class tcp_serviceold extends Service {
    Timer timer_sync = new Timer();
    public static TcpClient mTcpClient;

    @Override
    public IBinder onBind ( Intent intent ) { return null; }

    @Override
    public void onCreate() { }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        Toast.makeText(this, "Service Started", Toast.LENGTH_LONG).show();
        // 10 * 1000 = 10000 milliseconds, which is the ten-second delay.
        long delayMillis = 10 * 1000;
        // A delay with no period runs the task once, and each start request queues another task on
        // the same timer.
        timer_sync.schedule(new TimerTask()
        {
            public void run()
            {
                try{
                       Intent intent = new Intent();
              intent.setAction("com.truiton.broadcast.string");
              intent.putExtra("Data", "Broadcast Data");
              sendBroadcast(intent);
                       
                }catch (Exception e){}
            }
        }, delayMillis );
        // After killing the service, the system does not recreate it.
        return Service.START_NOT_STICKY;
    }
}
