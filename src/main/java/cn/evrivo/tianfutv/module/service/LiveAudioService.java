/*
 * Background service that plays one live audio stream with IjkMediaPlayer and reports play state
 * over EventBus as LiveAudioControl events. Each start intent carries a "type" extra: start or
 * resume, pause, or select, which rebuilds the player for the stream URL and id cached under
 * MS_live_url and MS_live_id. A polling thread wakes every 100 ms while not paused and hands a
 * state report to the main thread. Player errors, a NetworkControl event with canStop, and
 * onDestroy all release the player through stop. Only select's prepared callback records history
 * and play count on the server.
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
import android.text.TextUtils;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.music.bean.NetworkControl;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.musiclive.bean.LiveAudioControl;
import cn.evrivo.tianfutv.module.questions.bean.Reply;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveAudioService extends Service {

    /**
     * Values of the "type" intent extra read in onStartCommand.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_PAUSE = 1;
    public static final int TYPE_SELECT = 2;
    private IjkMediaPlayer mMediaPlayer;
    /**
     * Volatile because the polling thread reads both flags while the main thread writes them.
     * mIsPause starts true, so nothing is reported before the first start or select command.
     */
    private volatile boolean mIsPause = true;
    private volatile boolean mIsDestroy = false;
    /**
     * start reuses this URL if it is non-empty, while select always reloads it from the cache.
     */
    private String mLiveUrl = null;
    private Integer mLiveId = 0;

    private NotificationManager mNotificationManager;
    /**
     * Created in onCreate on the main thread, so runnables posted from the polling thread run on
     * the main looper, where the player is created and stopped.
     */
    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent trackIntent = new Intent(this, LiveAudioPlayerActivity.class);
        trackIntent.putExtra("is_notification", true);
        // Tapping the notification opens the live player screen with is_notification set to true.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, trackIntent, 0);
        Notification notification = new NotificationCompat.Builder(this).setPriority(Notification.PRIORITY_MAX).setOngoing(true).setContentTitle("有声阅读").setContentText("音乐服务后台运行中").setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent).build();
        // Notification id 3 must match the cancel call in onDestroy.
        mNotificationManager.notify(3, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
        mHandler = new Handler();
        // Receives NetworkControl events through onMessage until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        new Thread() {
            @Override
            public void run() {
                // The loop ends within about 100 ms after onDestroy sets mIsDestroy.
                while (!mIsDestroy) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mIsPause) {
                        continue;
                    }
                    // read on the main thread, where the player stops: no report sent before a stop comes after it
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaPlayer != null) {
                                // mIsPause is checked again because it may change between the
                                // background check and this runnable running on the main thread.
                                if (!mIsPause) {
                                    LiveAudioControl liveAudioControl = new LiveAudioControl();
                                    liveAudioControl.setPlay(mMediaPlayer.isPlaying());
                                    liveAudioControl.setId(mLiveId);
                                    EventBus.getDefault().post(liveAudioControl);
                                }
                            }
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * Priority 1 makes this subscriber run before lower-priority main-thread subscribers of the
     * same event. It stops playback and sends a not-playing report carrying the current id.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(NetworkControl networkControl) {
        if (networkControl.isCanStop()) {
            mIsPause = true;
            stop();

            LiveAudioControl liveAudioControl = new LiveAudioControl();
            liveAudioControl.setPlay(false);
            liveAudioControl.setId(mLiveId);
            EventBus.getDefault().post(liveAudioControl);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives -1, which falls through to the default case and changes nothing.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case TYPE_START:
                start();
                // The flag is cleared after prepareAsync starts, so early polls report isPlaying
                // false until the prepared callback starts playback.
                mIsPause = false;
                break;
            case TYPE_PAUSE:
                pause();
                mIsPause = true;
                break;
            case TYPE_SELECT:
                select();
                mIsPause = false;
                break;
            default:
                break;
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the last command runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Always tears down any current player and builds a new one from the cached URL and id, so the
     * new stream replaces the old one even if the current player is still preparing.
     */
    private void select() {
        try {
            if (mMediaPlayer != null) {
                // Pause, stop, then release, and the field is cleared so no later call touches the
                // released player.
                mMediaPlayer.pause();
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mMediaPlayer.start();
                    addHistoryAndAddNum();
                }
            });
            mLiveUrl = CacheManager.getPermanent("MS_live_url", String.class, null);
            mLiveId = CacheManager.getPermanent("MS_live_id", Integer.class, 0);
            mMediaPlayer.setDataSource(mLiveUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer = null;
        }
    }

    /**
     * With no player, a new one is created with error and prepared listeners and prepared
     * asynchronously. With an existing player, playback simply resumes from where pause left it.
     */
    private void start() {
        if (mMediaPlayer == null) {
            try {
                mMediaPlayer = new IjkMediaPlayer();
                mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        mIsPause = true;//异常出现了也不能继续加载
                        // Releasing and nulling the player inside its own error callback means the
                        // next start command builds a new player from scratch.
                        stop();
                        LiveAudioControl liveAudioControl = new LiveAudioControl();
                        liveAudioControl.setPlay(false);
                        liveAudioControl.setId(mLiveId);
                        EventBus.getDefault().post(liveAudioControl);

                        T.getInstance().showShort("网络异常 暂停播放");
                        return false;
                    }
                });
                mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        mMediaPlayer.start();
                    }
                });
                // TextUtils.isEmpty treats both null and "" as empty, so the cache is read only
                // when no URL has been stored yet, while the id is always reloaded.
                if (TextUtils.isEmpty(mLiveUrl))
                    mLiveUrl = CacheManager.getPermanent("MS_live_url", String.class, null);
                mLiveId = CacheManager.getPermanent("MS_live_id", Integer.class, 0);
                mMediaPlayer.setDataSource(mLiveUrl);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer = null;
            }
        } else {
            mMediaPlayer.start();
        }
    }

    private void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        //强制刷新UI到暂停状态
        LiveAudioControl liveAudioControl = new LiveAudioControl();
        // Unlike the other reports, this one sets no id, and it is posted even when no player
        // exists.
        liveAudioControl.setPlay(false);
        EventBus.getDefault().post(liveAudioControl);
    }

    /**
     * The null check makes repeated calls harmless, since the error listener, onMessage and
     * onDestroy may all reach it.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //添加历史记录同时更新播放次数
    private void addHistoryAndAddNum() {
        // Adds a history record for the current user. The user id defaults to 0 and the token to
        // "token" when not cached, and special_id is mLiveId at the moment the stream was
        // prepared.
        OkHttpUtils.post().url("https://api.audio.example/v2/?c=Center&a=add_history_direct").addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0)).addParams("token", CacheManager.getPermanent("user_token", String.class, "token")).addParams("special_id", mLiveId + "").build().execute(new Callback<Reply>() {

            @Override
            public Reply parseNetworkResponse(Response response) throws Exception {
                // The body can be read only once, so the same string is logged and then parsed.
                String value = response.body().string();
                L.e(value);
                return new Gson().fromJson(value, Reply.class);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Reply response) {

            }
        });

        // Play count update sent independently of the history request, with no ordering between
        // the two; both callbacks ignore the result.
        OkHttpUtils.post().url("http://api.audio.example/v2/?c=Album&a=add_play_direct").addParams("special_id", mLiveId + "").build().execute(new Callback<Reply>() {

            @Override
            public Reply parseNetworkResponse(Response response) throws Exception {
                String value = response.body().string();
                L.e(value);
                return new Gson().fromJson(value, Reply.class);
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(Reply response) {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the flags change, and any runnable already queued by the
        // poller then finds mMediaPlayer null and posts nothing.
        stop();
        mIsDestroy = true;
        mIsPause = true;
        // Cancels the notification posted in showNotification with the same id.
        mNotificationManager.cancel(3);
        EventBus.getDefault().unregister(this);
    }
}
