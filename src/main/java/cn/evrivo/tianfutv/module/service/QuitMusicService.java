/*
 * Sleep timer service: a TYPE_START intent with a "time" value in seconds starts a once-per-second
 * countdown on a main-thread Handler, and each tick posts a TimeOut event with the remaining count
 * and mType = time / 60. When the count reaches zero it posts a stopping TimeOut and stops the
 * music service, the live audio service and itself. TYPE_STOP cancels the countdown early and
 * stops the service. A notification with id 2 stays up from creation until onDestroy.
 */
package cn.evrivo.tianfutv.module.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.module.music.bean.TimeOut;
import cn.evrivo.tianfutv.module.self.activity.QuitMusicActivity;

import org.greenrobot.eventbus.EventBus;

public class QuitMusicService extends Service {

    public static final int TYPE_START = 0;
    public static final int TYPE_STOP = 1;
    private Handler mHandler;
    private Runnable mRunnable;

    private int mTime;
    /**
     * mTime is the remaining seconds, decremented each tick; mType is the starting time divided by
     * 60, passed along unchanged in every tick event.
     */
    private int mType;

    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent trackIntent = new Intent(this, QuitMusicActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, trackIntent, 0);
        Notification notification = new NotificationCompat.Builder(this).setPriority(Notification.PRIORITY_MAX).setOngoing(true).setContentTitle("有声阅读").setContentText("已开启定时退出功能").setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent).build();
        mNotificationManager.notify(2, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
        L.e("QuitMusicService", "onCreate");
        mHandler = new Handler();
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // Example with time 120: ticks at 1 s through 120 s post counts 120 down to 1, and
                // the tick at 121 s finds zero and stops everything.
                if (mTime != 0) {
                    TimeOut timeOut = new TimeOut();
                    // The post-decrement reports the value before decrementing, so the first event
                    // carries the full starting time.
                    timeOut.setCountDown(mTime--);
                    timeOut.setType(mType);
                    timeOut.setIsStop(false);
                    EventBus.getDefault().post(timeOut);
                    // Reschedules itself one second later, forming a chain that removeCallbacks
                    // can break at any point.
                    mHandler.postDelayed(mRunnable, 1000);
                } else {
                    TimeOut timeOut = new TimeOut();
                    timeOut.setIsStop(true);
                    EventBus.getDefault().post(timeOut);
                    // Stopping a service that is not running has no effect, so the timer can end
                    // either player whether or not it was active.
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));
                    stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                    stopService(new Intent(RootApplication.getContext(), QuitMusicService.class));
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case TYPE_START:
                setTimeOut(intent.getIntExtra("time", -1));
                break;
            case TYPE_STOP:
                quitTimeOut();
                break;
            default:
                break;
        }
        // A redelivered TYPE_START after a restart starts the countdown again from the full
        // original time.
        return START_REDELIVER_INTENT;
    }

    private void quitTimeOut() {
        mHandler.removeCallbacks(mRunnable);
        TimeOut timeOut = new TimeOut();
        timeOut.setIsStop(true);
        EventBus.getDefault().post(timeOut);
        stopService(new Intent(this, QuitMusicService.class));
    }

    private void setTimeOut(int time) {
        // Any running chain is removed first, so starting a new timer replaces the old one instead
        // of running two countdowns.
        mHandler.removeCallbacks(mRunnable);
        // Integer division, so 90 seconds gives type 1 and 59 seconds gives type 0.
        this.mType = time / 60;
        this.mTime = time;
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending tick so no TimeOut events are posted after the service is gone.
        mHandler.removeCallbacks(mRunnable);
        mNotificationManager.cancel(2);
    }
}
