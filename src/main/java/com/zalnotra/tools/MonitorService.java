/*
 * Runs as a started service that posts a notification and, from Android O on, uses it to move
 * itself to the foreground. onStartCommand builds the notification; when started with an intent,
 * its "ClassName" extra picks the activity the notification reopens. isStartFore records whether
 * startForeground ran, so that onTaskRemoved and onDestroy know to call stopForeground.
 * onTaskRemoved also cancels the notification through the manager saved in onStartCommand.
 */
package com.zalnotra.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zalnotra.R;
import com.zalnotra.ui.OneToManyActivity;
import com.zalnotra.ui.OneToOne;

/**
 * 常驻系统服务
 **/
public class MonitorService extends Service {

    /**
     * Set to true only on the O-and-later path, right after startForeground, and read later to
     * decide whether stopForeground is needed.
     */
    private boolean isStartFore;
    /**
     * Saved in onStartCommand so onTaskRemoved can cancel the notification; it is null until a
     * start command has run, hence the null check there.
     */
    private NotificationManager manager;
    /**
     * Extra name under which callers put the class name of the activity to reopen.
     */
    public static final String KEY = "ClassName";

    public MonitorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients must start the service, and binding throws here.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public int onStartCommand(Intent intent, int flags, int startId) {
        String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
        String CHANNEL_ONE_NAME = "CHANNEL_ONE_ID";
        Notification.Builder notification = new Notification.Builder(this);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A null intent comes from the system restarting a sticky service; the notification then
        // gets no content intent, so tapping it opens nothing.
        if (intent != null) {
            String key = intent.getStringExtra(KEY);
            Intent resultIntent;
            // Only an exact match with OneToOne's class name selects it; any other value falls
            // through to OneToManyActivity.
            if(key.equals(OneToOne.class.getName())){
               resultIntent = new Intent(this, OneToOne.class);
            }else {
                resultIntent = new Intent(this, OneToManyActivity.class);
            }
            // SINGLE_TOP reuses the activity when it is already on top instead of stacking a
            // second copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT refreshes the existing PendingIntent for
            // this target rather than creating another one.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setTicker(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.back_hint, getString(R.string.app_name)));
        } else {
            notification.setTicker(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.back_hint, getString(R.string.app_name)));
        }
		// and build notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, a notification needs a channel; creating one whose id already exists does
            // not duplicate it, so repeating this on each start is fine.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(notificationChannel);
            notification.setChannelId(CHANNEL_ONE_ID);
            // Every start reuses the same id, so the new notification replaces the previous one,
            // and onTaskRemoved cancels by this id.
            startForeground(10086, notification.build());
            isStartFore = true;
        } else {
            // Before O the service only posts the notification and stays in the background, so
            // isStartFore stays false.
            manager.notify(10086, notification.build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Runs when the user removes the app's task; the notification is cleared and, if the
        // service went foreground, it leaves that state.
        if (manager != null) {
            manager.cancel(10086);
        }
        if (isStartFore){
             stopForeground(true);
        }else {
            isStartFore = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) also removes the foreground notification.
        if (isStartFore){
             stopForeground(true);
        }else {
            isStartFore = false;
        }
    }
}
