/*
 * Plays a playlist in the background with Android's MediaPlayer and is driven only by start
 * intents whose integer "type" extra picks the command. Each track is kept twice: mMusicListNoAds
 * holds the plain tracks, and mMusicList holds three slots per track (pre-ad, track, post-ad).
 * Non-VIP, non-local playback walks those slots through nowMode, with each completion handled by
 * autoPlay; VIP or local playback uses only the middle slot. Two background threads post work to
 * the main-thread handler: one checks the network every 3 s and stops playback when it is lost,
 * and the other sends progress events over EventBus every 100 ms. The playlist, index, progress
 * percentage and a reload flag are saved through CacheManager, so start, changePlay and selectPlay
 * can rebuild state after a stop, a network loss or onDestroy.
 */
package cn.evrivo.tianfutv.module.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.bean.IsVIPReply;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.music.bean.NetworkControl;
import cn.evrivo.tianfutv.module.questions.bean.Reply;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the completion listener of each player only once that player is prepared, so a
 * finished slot always leads into autoPlay.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Names the slot of the current track that is playing in non-VIP, non-local mode; onPrepared
     * listeners set it to the slot just started, and autoPlay reads it to choose the following
     * slot.
     */
    private enum Mode {
        PLAY_PREV_ADS, PLAY_MUSIC, PLAY_NEXT_ADS
    }

    /**
     * Values of the "type" extra that onStartCommand switches on; a missing extra reads as -1 and
     * does nothing.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_STOP = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_SEEK = 3;
    public static final int TYPE_UPDATE_MUSIC_LIST = 4;
    public static final int TYPE_PLAY_NEXT = 5;
    public static final int TYPE_PLAY_PREV = 6;
    public static final int TYPE_RESTART = 7;
    public static final int TYPE_SELECT_PLAY = 8;
    public static final int TYPE_DEL_MUSIC_LIST = 9;

    /**
     * Play modes stored under "MS_music_mode"; every reader passes PLAY_MODE_LOOP as the default.
     */
    public static final int PLAY_MODE_ORDER = 0;
    public static final int PLAY_MODE_LOOP = 1;
    public static final int PLAY_MODE_RANDOM = 2;
    //当前播放的音乐序号
    private int mPlayIndex = 0;
    /**
     * Replaced for each slot by createMediaPlayer and null after stop() or a failed setDataSource,
     * so every use checks for null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Both polling loops test this only after their sleep, so each may run one more pass after
     * onDestroy sets it.
     */
    private volatile boolean mIsDestroy = false;
    /**
     * Written from the main thread and from the network thread; while true, the progress thread
     * posts nothing.
     */
    private volatile boolean mIsPause = true;
    /**
     * Read from cache at creation and refreshed by the VIP check; together with mIsLocal it
     * decides whether ad slots are played and how indexes map into mMusicList.
     */
    private boolean mIsVip = false;
    private boolean mIsLocal = false;
    /**
     * Three entries per track, so its size is 3 × mMusicListNoAds size; track k sits at 3k+1.
     */
    private MusicList mMusicList;
    /**
     * Plain tracks; mPlayIndex and all metadata sent to listeners refer to this list.
     */
    private MusicList mMusicListNoAds;
    private NotificationManager mNotificationManager;
    /**
     * Set when a network loss has been handled, so the stop runs once per outage; the network
     * thread clears it once the network returns.
     */
    private boolean mNetError = false;
    /**
     * Null until the first player is prepared, and reset to null when ordered playback reaches the
     * end.
     */
    private Mode nowMode = null;
    /**
     * Created in onCreate on the main thread, so runnables posted from the worker threads touch
     * the player on that thread.
     */
    private Handler mHandler;

    /**
     * Called by EventBus on the main thread and also directly by the network watcher. It saves
     * what start() needs to resume (reload flag, index, progress percent), releases the player and
     * posts a MusicControl flagged as a network error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onMessage(NetworkControl event) {
        //检测到网络问题暂停播放
        if (event.isCanStop()) {
            mIsPause = true;
            // With the reload flag set, the next start() or changePlay rebuilds the lists from
            // "MS_music_list" and restores the saved index.
            CacheManager.setPermanent("MS_music_reload", true);
            CacheManager.setPermanent("MS_music_index", mPlayIndex);
            int progress;
            try {
                // Percent of the track, for example 45 s of 180 s gives 25; with no player
                // getLength is 0, the division throws ArithmeticException, and the catch stores 0.
                progress = (getCurrentPosition() * 100 / getLength());
            } catch (Exception e) {
                L.e(e);
                progress = 0;
            }
            L.e("net_err", progress);
            CacheManager.setPermanent("MS_music_progress", progress);
            stop();
            final MusicControl c = new MusicControl();
            c.setNetErr(true);
            EventBus.getDefault().post(c);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the initial value; addHistoryAndAddNumAndCheckVIP can change it later.
        mIsVip = CacheManager.getPermanent("is_vip", Boolean.class, false);
        // Local when either the local-album or the local-voice list flag is set; onStartCommand
        // recomputes this for every command.
        mIsLocal = CacheManager.getPermanent("list_is_local_album", Boolean.class, false) ||
                CacheManager.getPermanent("list_is_local_voice", Boolean.class, false);
        //注册EventBus
        EventBus.getDefault().register(this);
        // Uses notification id 1, which onDestroy cancels.
        showNotification();
        L.e("MusicService", "onCreate");
        mHandler = new Handler();
        // Network watcher: every 3 s it checks connectivity and, on loss, hands the stop to the
        // main thread.
        Thread network = new Thread() {
            @Override
            public void run() {
                while (!mIsDestroy) {
                    try {
                        // An interrupt is only logged; the loop keeps running until mIsDestroy is
                        // set.
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!CommonUtils.isNetworkAvailable()) {
                        // stop on the main thread, which uses the player
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only web lists ("list_is_web", default true) are stopped, and
                                // only once per outage thanks to mNetError.
                                if (CacheManager.getPermanent("list_is_web", Boolean.class, true) && !mNetError) {
                                    mNetError = true;
                                    NetworkControl control = new NetworkControl();
                                    control.setCanStop(true);
                                    // Calls the handler directly rather than posting to EventBus,
                                    // so only this service reacts.
                                    onMessage(control);
                                }
                            }
                        });
                    } else {
                        // When the network comes back after an outage, mIsPause is cleared, but
                        // the player was released, so the progress runnable still posts nothing
                        // until a new player exists.
                        if (mNetError) {
                            mIsPause = false;
                        }
                        mNetError = false;
                    }
                }
            }
        };
        network.start();

        // Progress reporter: every 100 ms while not paused it posts a runnable that builds a
        // MusicControl snapshot on the main thread.
        Thread progressThread = new Thread() {
            @Override
            public void run() {
                while (!mIsDestroy) {
                    try {
                        sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Skipping here avoids filling the main queue with runnables while paused.
                    if (mIsPause) {
                        continue;
                    }
                    // read on the main thread, where the player is replaced and released
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread because a pause or a stop may have
                            // happened between the post and the run.
                            if (!mIsPause && mMediaPlayer != null) {
                                int total, current;
                                try {
                                    total = getLength();
                                    current = getCurrentPosition();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If reading the player throws, the total falls back to the
                                    // stored time of the current track and the position to 0.
                                    total = mMusicListNoAds.getList().get(mPlayIndex).getTime();
                                    current = 0;
                                }
                                MusicControl c = new MusicControl();
                                c.setTotal(total);
                                c.setCurrent(current);
                                // False while a new player is still preparing, so listeners can
                                // tell loading apart from playing.
                                c.setIsStart(mMediaPlayer.isPlaying());
                                // Metadata comes from mMusicListNoAds at mPlayIndex, so while an
                                // ad slot plays, listeners still see the surrounding track.
                                c.setId(mMusicListNoAds.getList().get(mPlayIndex).getId());
                                c.setRootId(mMusicListNoAds.getList().get(mPlayIndex).getRootId());
                                c.setIndex(mPlayIndex);
                                c.setMusicWebUrl(mMusicListNoAds.getList().get(mPlayIndex).getWebUrl());
                                c.setRootUrl(mMusicListNoAds.getList().get(mPlayIndex).getRootUrl());
                                c.setTitle(mMusicListNoAds.getList().get(mPlayIndex).getName());
                                c.setContent(mMusicListNoAds.getList().get(mPlayIndex).getContent());
                                if (!mIsPause) {
                                    EventBus.getDefault().post(c);
                                }
                            }
                        }
                    });
                }
            }
        };
        progressThread.start();
    }

    /**
     * Posts an ongoing, highest-priority notification whose tap opens MusicActivity with
     * "is_notification" set to true.
     */
    private void showNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MusicActivity.class);
        notificationIntent.putExtra("is_notification", true);
        // Request code 0 and no flags, so the same PendingIntent is reused each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setContentTitle("有声书屋")
                .setContentText("音乐服务后台运行中")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        mNotificationManager.notify(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsLocal = CacheManager.getPermanent("list_is_local_album", Boolean.class, false) ||
                CacheManager.getPermanent("list_is_local_voice", Boolean.class, false);
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case TYPE_START:
                start();
                // Cleared after start() so the progress thread does not report a state half built.
                mIsPause = false;
                break;
            case TYPE_STOP:
                mIsPause = true;
                stop();
                break;
            case TYPE_PAUSE:
                mIsPause = true;
                // Pause keeps the player; the explicit isStart=false event updates listeners at
                // once, because the progress thread stops posting while paused.
                pause();
                MusicControl control = new MusicControl();
                control.setIsStart(false);
                EventBus.getDefault().post(control);
                break;
            case TYPE_SEEK:
                // The "secs" extra carries a percentage, which to() turns into a position in whole
                // seconds.
                int percent = intent.getIntExtra("secs", mPlayIndex);
                to(percent);
                break;
            case TYPE_UPDATE_MUSIC_LIST:
                String json = intent.getStringExtra("music_list");
                // updateMusicList rebuilds both lists but leaves the player and mPlayIndex
                // unchanged.
                MusicList musicList = new Gson().fromJson(json, MusicList.class);
                updateMusicList(musicList);
                break;
            case TYPE_PLAY_NEXT:
                changePlay(true);
                mIsPause = false;
                break;
            case TYPE_PLAY_PREV:
                changePlay(false);
                mIsPause = false;
                break;
            case TYPE_RESTART:
                restart();
                mIsPause = false;
                break;
            case TYPE_SELECT_PLAY:
                mIsLocal = CacheManager.getPermanent("list_is_local_album", Boolean.class, false) ||
                        CacheManager.getPermanent("list_is_local_voice", Boolean.class, false);
                selectPlay(intent.getIntExtra("index", mPlayIndex));
                mIsPause = false;
                break;
            case TYPE_DEL_MUSIC_LIST:
                // -999 means the extra is absent; when an album id is present, any voice id in the
                // same intent is ignored.
                int removeAlbumId = intent.getIntExtra("album_id", -999);
                if (removeAlbumId != -999) {
                    delAlbumForMusicList(removeAlbumId);
                    break;
                }
                int removeVoiceId = intent.getIntExtra("voice_id", -999);
                if (removeVoiceId != -999) {
                    delVoiceForMusicList(removeVoiceId);
                }
                break;
            default:
                break;
        }
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Removes every entry whose id equals removeVoiceId. The player is paused while the list is
     * rebuilt. If the current chapter survives, the index is moved to its new position and
     * playback resumes; otherwise the next chapter is chosen. The result is saved to
     * "MS_music_list" before any rebuild, because selectPlay and start read the list from there.
     */
    private void delVoiceForMusicList(int removeVoiceId) {
        boolean isPlay = false;
        if (mMediaPlayer != null) {
            isPlay = mMediaPlayer.isPlaying();
        }

        if (mMediaPlayer != null && isPlay) {
            mMediaPlayer.pause();
        }

        // The in-memory list can be null before anything has played, so it is restored from the
        // cached JSON.
        if (mMusicListNoAds == null) {
            mMusicListNoAds = new MusicList();
            List<MusicEntity> list = new ArrayList<>();
            list.addAll(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class).getList());
            mMusicListNoAds.setList(list);
        }

        //删除的不是正在播放的章节，更新播放列表并保持当前播放
        int nowVoiceId = mMusicListNoAds.getList().get(mPlayIndex).getId();
        // Example: ids [10,11,12] with index 1 (id 11); removing 10 gives [11,12] and the search
        // below moves the index to 0.
        if (nowVoiceId != removeVoiceId) {
            List<MusicEntity> newList = new ArrayList<>();
            List<MusicEntity> musicEntityList = mMusicListNoAds.getList();
            for (MusicEntity e : musicEntityList) {
                if (removeVoiceId != e.getId()) {
                    newList.add(e);
                }
            }
            MusicList newMusicList = new MusicList();
            newMusicList.setList(newList);

            //更新文件夹下标
            for (int i = 0; i < newList.size(); i++) {
                if (nowVoiceId == newList.get(i).getId()) {
                    mPlayIndex = i;
                    break;
                }
            }

            // Must come before updateMusicList, which replaces the list inside newMusicList with
            // the tripled ad list; serializing afterwards would cache the ad slots.
            CacheManager.setPermanent("MS_music_list", new Gson().toJson(newMusicList));
            updateMusicList(newMusicList);
            if (mMediaPlayer != null && isPlay) {
                // The same track is still loaded, so resuming the paused player is enough.
                mMediaPlayer.start();
            } else {
                //仅更新下标
                CacheManager.setPermanent("MS_music_index", mPlayIndex);
            }
        } else {
            //正在播放的等于要删除的移除之后播放下一章节
            List<MusicEntity> newList = new ArrayList<>();
            // Example: ids [10,11,12] with index 1; removing 11 gives [10,12], and index 1 now
            // points at 12, the next chapter.
            List<MusicEntity> musicEntityList = mMusicListNoAds.getList();
            for (int i = 0; i < musicEntityList.size(); i++) {
                if (removeVoiceId != musicEntityList.get(i).getId()) {
                    newList.add(musicEntityList.get(i));
                }
            }

            // When the removed chapter was the last one (index 2 of 3), the index wraps to 0 so it
            // stays inside the shorter list.
            if (mPlayIndex == musicEntityList.size() - 1) {
                mPlayIndex = 0;
            }


            MusicList newMusicList = new MusicList();
            newMusicList.setList(newList);
            CacheManager.setPermanent("MS_music_list", new Gson().toJson(newMusicList));
            updateMusicList(newMusicList);

            //播放
            if (mMediaPlayer != null && isPlay) {
                // selectPlay reloads from the cache written just above and starts the chapter now
                // at mPlayIndex from its beginning.
                selectPlay(mPlayIndex);
            } else {
                //仅更新下标
                CacheManager.setPermanent("MS_music_index", mPlayIndex);
            }
        }

    }

    /**
     * Removes every entry whose rootId (album) equals removeAlbumId. It keeps the current track
     * when it belongs to another album; otherwise it restarts from the top of the remaining list.
     */
    private void delAlbumForMusicList(int removeAlbumId) {
        boolean isPlay = false;
        if (mMediaPlayer != null) {
            isPlay = mMediaPlayer.isPlaying();
        }

        if (mMediaPlayer != null && isPlay) {
            mMediaPlayer.pause();
        }

        if (mMusicListNoAds == null) {
            mMusicListNoAds = new MusicList();
            List<MusicEntity> list = new ArrayList<>();
            list.addAll(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class).getList());
            mMusicListNoAds.setList(list);
        }

        //删除的不是正在播放的专辑，更新播放列表并保持当前播放
        int nowAlbumId = mMusicListNoAds.getList().get(mPlayIndex).getRootId();
        if (nowAlbumId != removeAlbumId) {
            List<MusicEntity> newList = new ArrayList<>();
            List<MusicEntity> musicEntityList = mMusicListNoAds.getList();
            for (MusicEntity e : musicEntityList) {
                if (removeAlbumId != e.getRootId()) {
                    newList.add(e);
                }
            }
            MusicList newMusicList = new MusicList();
            newMusicList.setList(newList);

            //更新文件下标
            for (int i = 0; i < newList.size(); i++) {
                // Reads the current id from the old mMusicListNoAds; this works only because
                // updateMusicList has not yet replaced it.
                if (mMusicListNoAds.getList().get(mPlayIndex).getId() == newList.get(i).getId()) {
                    mPlayIndex = i;
                    break;
                }
            }

            // Cached before updateMusicList for the same reason as in delVoiceForMusicList: that
            // call rewrites newMusicList into the ad layout.
            CacheManager.setPermanent("MS_music_list", new Gson().toJson(newMusicList));
            updateMusicList(newMusicList);
            if (mMediaPlayer != null && isPlay) {
                mMediaPlayer.start();
            } else {
                //仅更新下标
                CacheManager.setPermanent("MS_music_index", mPlayIndex);
            }
        } else {
            //正在播放的专辑等于要删除的，移除之后从列表开头重新播放
            mIsPause = true;
            mPlayIndex = 0;
            CacheManager.setPermanent("MS_music_index", mPlayIndex);
            CacheManager.setPermanent("MS_music_reload", true);
            CacheManager.setPermanent("MS_music_progress", 0);
            List<MusicEntity> newList = new ArrayList<>();
            List<MusicEntity> musicEntityList = mMusicListNoAds.getList();
            for (MusicEntity e : musicEntityList) {
                if (removeAlbumId != e.getRootId()) {
                    newList.add(e);
                }
            }
            MusicList newMusicList = new MusicList();
            newMusicList.setList(newList);
            CacheManager.setPermanent("MS_music_list", new Gson().toJson(newMusicList));
            // stop() nulls the player, which makes start() take its creation path instead of only
            // resuming.
            stop();
            // Restarts only if something was playing; otherwise the saved state waits for the next
            // start command.
            if (isPlay) {
                start();
                mIsPause = false;
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 按百分比调整进度（最小单位为秒）
     *
     * @param percent 进度百分比
     */
    private void to(int percent) {
        // Length is in whole seconds, so the target is truncated to a second: a 200 s track at 25
        // % gives 25 × 200 / 100 = 50 and seeks to 50000 ms. With no length the seek goes to 0.
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(1000 * (percent * getLength() / 100));
    }

    /**
     * Moves to the next or previous track according to the saved play mode and always starts at
     * the track's first slot (pre-ad, or the track for VIP/local). Saved reload state and a
     * missing list are restored from cache first, so the command works after a stop or a network
     * loss.
     */
    private void changePlay(boolean isNext) {
        String url;
        // The flag is cleared before use, so a saved index is applied only once.
        if (CacheManager.getPermanent("MS_music_reload", Boolean.class, false)) {
            CacheManager.setPermanent("MS_music_reload", false);
            updateMusicList(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class));
            mPlayIndex = CacheManager.getPermanent("MS_music_index", Integer.class, 0);
        }
        if (mMusicList == null) {
            updateMusicList(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class));
        }
        switch (CacheManager.getPermanent("MS_music_mode", Integer.class, PLAY_MODE_LOOP)) {
            case PLAY_MODE_ORDER:
                if (isNext) {
                    // Ordered mode does not wrap: at either end it shows a toast and returns,
                    // leaving the current player unchanged.
                    if (mPlayIndex == mMusicListNoAds.getList().size() - 1) {
                        T.getInstance().showShort("已经是最后一首了");
                        return;
                    } else {
                        mPlayIndex++;
                    }
                } else {
                    if (mPlayIndex == 0) {
                        T.getInstance().showShort("前面已经没有了");
                        return;
                    } else {
                        mPlayIndex--;
                    }
                }
                url = mMusicList.getList().get(getRealStartMusicIndex(mPlayIndex)).getUrl();
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                createMediaPlayer(url);
                break;
            case PLAY_MODE_LOOP:
                if (isNext) {
                    mPlayIndex++;
                } else {
                    mPlayIndex--;
                }
                // Wraps in both directions: with 5 tracks, previous from 0 gives (-1 + 5) % 5 = 4,
                // and next from 4 gives 0.
                mPlayIndex = (mPlayIndex + mMusicListNoAds.getList().size()) % mMusicListNoAds.getList().size();
                url = mMusicList.getList().get(getRealStartMusicIndex(mPlayIndex)).getUrl();
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                createMediaPlayer(url);
                break;
            case PLAY_MODE_RANDOM:
                // Any index may come up, including the current one.
                mPlayIndex = new Random().nextInt(mMusicListNoAds.getList().size());
                url = mMusicList.getList().get(getRealStartMusicIndex(mPlayIndex)).getUrl();
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                createMediaPlayer(url);
                break;
            default:
                break;
        }
        // Null when setDataSource failed, in which case nothing plays and no listener is set.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The listener starts playback, records which slot started and only then
                    // registers the completion listener, so autoPlay never runs for a player that
                    // was not prepared.
                    mMediaPlayer.start();
                    if (mIsVip || mIsLocal) {
                        addHistoryAndAddNumAndCheckVIP();
                        nowMode = Mode.PLAY_MUSIC;
                    } else {
                        nowMode = Mode.PLAY_PREV_ADS;
                    }
                    mMediaPlayer.setOnCompletionListener(MusicService.this);
                }
            });
        }
    }


    /**
     * Jumps to a given track index, always rebuilding both lists from "MS_music_list" first;
     * callers must write the cache before calling. The index is not range-checked, and playback
     * begins at the track's first slot.
     */
    private void selectPlay(int index) {
        //选择播放
        String url;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        updateMusicList(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class));
        url = mMusicList.getList().get(getRealStartMusicIndex(index)).getUrl();
        createMediaPlayer(url);
        // Assigned after the URL is taken from the parameter, so the old index is not used to pick
        // the slot.
        this.mPlayIndex = index;
        //准备完成可以播放
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    if (mIsVip || mIsLocal) {
                        nowMode = Mode.PLAY_MUSIC;
                        addHistoryAndAddNumAndCheckVIP();
                    } else {
                        nowMode = Mode.PLAY_PREV_ADS;
                    }
                    mMediaPlayer.setOnCompletionListener(MusicService.this);
                }
            });
        }
    }

    /**
     * 自动播放，并循环播放（完成音乐播放之后自动调用该函数会修改播放索引）
     */
    private void autoPlay() {
        String url = null;
        switch (CacheManager.getPermanent("MS_music_mode", Integer.class, PLAY_MODE_LOOP)) {
            case PLAY_MODE_ORDER:
                // In ordered mode, only a finished post-ad advances the index; after the pre-ad or
                // the track it stays put.
                if (!mIsVip && !mIsLocal) {
                    switch (nowMode) {
                        case PLAY_MUSIC:
                            break;
                        case PLAY_NEXT_ADS:
                            mPlayIndex++;
                            break;
                        case PLAY_PREV_ADS:
                            break;
                    }
                } else {
                    mPlayIndex++;
                }
                // Reached after the last track (and, for non-VIP playback, its post-ad) has
                // finished, when the index equals the list size.
                if (mPlayIndex < mMusicListNoAds.getList().size()) {
                    //自动播放下一首
                    if (!mIsVip && !mIsLocal) {
                        switch (nowMode) {
                            case PLAY_PREV_ADS:
                                // Example: index 2 with the pre-ad just finished gives slot 7 (the
                                // track); after the track, slot 8; after the post-ad, the index
                                // becomes 3 and slot 9 is chosen.
                                url = mMusicList.getList().get(mPlayIndex * 3 + 1).getUrl();
                                break;
                            case PLAY_MUSIC:
                                url = mMusicList.getList().get(mPlayIndex * 3 + 2).getUrl();
                                break;
                            case PLAY_NEXT_ADS:
                                url = mMusicList.getList().get(mPlayIndex * 3).getUrl();
                                break;
                        }
                    } else {
                        url = mMusicList.getList().get(mPlayIndex * 3 + 1).getUrl();
                    }

                    // createMediaPlayer releases the finished player, so no explicit stop is
                    // needed here.
                    createMediaPlayer(url);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mMediaPlayer.start();
                                if (mIsVip || mIsLocal) {
                                    nowMode = Mode.PLAY_MUSIC;
                                    addHistoryAndAddNumAndCheckVIP();
                                } else {
                                    // Advances the slot state to the one just started; only
                                    // entering the track slot reports history and play count.
                                    switch (nowMode) {
                                        case PLAY_MUSIC:
                                            nowMode = Mode.PLAY_NEXT_ADS;
                                            break;
                                        case PLAY_NEXT_ADS:
                                            nowMode = Mode.PLAY_PREV_ADS;
                                            break;
                                        case PLAY_PREV_ADS:
                                            nowMode = Mode.PLAY_MUSIC;
                                            addHistoryAndAddNumAndCheckVIP();
                                            break;
                                    }
                                }
                                mMediaPlayer.setOnCompletionListener(MusicService.this);
                            }
                        });
                    }

                } else {
                    //自动播放停止
                    nowMode = null;
                    mIsPause = true;
                    stop();
                    MusicControl musicControl = new MusicControl();
                    musicControl.setIsAllEnd(true);
                    EventBus.getDefault().post(musicControl);
                    mPlayIndex = 0;
                    stopSelf();
                }
                break;
            case PLAY_MODE_LOOP:
                if (!mIsVip && !mIsLocal) {
                    switch (nowMode) {
                        case PLAY_MUSIC:
                            // The "< 0" guard maps a negative index to size + index before
                            // multiplying by 3.
                            url = mMusicList.getList().get((mPlayIndex < 0 ? mMusicListNoAds.getList().size() + mPlayIndex : mPlayIndex) * 3 + 2).getUrl();
                            break;
                        case PLAY_NEXT_ADS:
                            mPlayIndex++;
                            // Wraps past the end: with 4 tracks, a finished post-ad at index 3
                            // moves to 4 % 4 = 0, so slot 0 is next.
                            mPlayIndex %= mMusicListNoAds.getList().size();
                            url = mMusicList.getList().get((mPlayIndex < 0 ? mMusicListNoAds.getList().size() + mPlayIndex : mPlayIndex) * 3).getUrl();
                            break;
                        case PLAY_PREV_ADS:
                            url = mMusicList.getList().get((mPlayIndex < 0 ? mMusicListNoAds.getList().size() + mPlayIndex : mPlayIndex) * 3 + 1).getUrl();
                            break;
                    }
                } else {
                    mPlayIndex++;
                    mPlayIndex %= mMusicListNoAds.getList().size();
                    url = mMusicList.getList().get((mPlayIndex < 0 ? mMusicListNoAds.getList().size() + mPlayIndex : mPlayIndex) * 3 + 1).getUrl();
                }


                //自动播放下一首
                createMediaPlayer(url);
                // Loop mode never ends on its own; each prepared player registers the completion
                // listener again.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();
                            if (mIsVip || mIsLocal) {
                                nowMode = Mode.PLAY_MUSIC;
                                addHistoryAndAddNumAndCheckVIP();
                            } else {
                                switch (nowMode) {
                                    case PLAY_MUSIC:
                                        nowMode = Mode.PLAY_NEXT_ADS;
                                        break;
                                    case PLAY_NEXT_ADS:
                                        nowMode = Mode.PLAY_PREV_ADS;
                                        break;
                                    case PLAY_PREV_ADS:
                                        nowMode = Mode.PLAY_MUSIC;
                                        addHistoryAndAddNumAndCheckVIP();
                                        break;
                                }
                            }

                            mMediaPlayer.setOnCompletionListener(MusicService.this);

                        }
                    });
                }
                break;
            case PLAY_MODE_RANDOM:
                if (!mIsVip && !mIsLocal) {
                    switch (nowMode) {
                        case PLAY_MUSIC:
                            url = mMusicList.getList().get(mPlayIndex * 3 + 2).getUrl();
                            break;
                        case PLAY_NEXT_ADS:
                            // A new random track is picked only after the post-ad, so the pre-ad,
                            // track and post-ad slots of one pick play together.
                            mPlayIndex = new Random().nextInt(mMusicListNoAds.getList().size());
                            url = mMusicList.getList().get(mPlayIndex * 3).getUrl();
                            break;
                        case PLAY_PREV_ADS:
                            url = mMusicList.getList().get(mPlayIndex * 3 + 1).getUrl();
                            break;
                    }
                } else {
                    // VIP/local random playback picks a new track on every completion, possibly
                    // the same one.
                    mPlayIndex = new Random().nextInt(mMusicListNoAds.getList().size());
                    url = mMusicList.getList().get(mPlayIndex * 3 + 1).getUrl();
                }

                //自动播放下一首
                createMediaPlayer(url);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();
                            if (mIsVip || mIsLocal) {
                                nowMode = Mode.PLAY_MUSIC;
                                addHistoryAndAddNumAndCheckVIP();
                            } else {
                                switch (nowMode) {
                                    case PLAY_MUSIC:
                                        nowMode = Mode.PLAY_NEXT_ADS;
                                        break;
                                    case PLAY_NEXT_ADS:
                                        nowMode = Mode.PLAY_PREV_ADS;
                                        break;
                                    case PLAY_PREV_ADS:
                                        nowMode = Mode.PLAY_MUSIC;
                                        addHistoryAndAddNumAndCheckVIP();
                                        break;
                                }
                            }
                            mMediaPlayer.setOnCompletionListener(MusicService.this);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重新启动播放器
     */
    private void restart() {
        stop();
        mMusicList = null;
        start();
    }

    /**
     * 更新播放列表
     *
     * @param musicList 新的播放列表
     */
    private void updateMusicList(MusicList musicList) {

        mMusicListNoAds = new MusicList();
        List<MusicEntity> list = new ArrayList<>();
        list.addAll(musicList.getList());
        mMusicListNoAds.setList(list);

        int size = musicList.getList().size();
        List<MusicEntity> listWithAds = new ArrayList<>();
        // For 2 tracks this builds 6 entries: pre-ad 0, track 1, post-ad 2, pre-ad 3, track 4,
        // post-ad 5.
        for (int i = 0; i < size * 3; i++) {
            // Matches i = 1, 4, 7… (track slots); for i = 0, Java gives (0 - 1) % 3 = -1, so slot
            // 0 falls through to the pre-ad branch.
            if ((i - 1) % 3 == 0) {
                MusicEntity music = musicList.getList().get((i - 1) / 3);
                // The track slot is a fresh copy, so the entries in mMusicListNoAds and mMusicList
                // are separate objects.
                MusicEntity e = new MusicEntity();
                e.setTime(music.getTime());
                e.setRootUrl(music.getRootUrl());
                e.setName(music.getName());
                e.setUrl(music.getUrl());
                e.setRootId(music.getRootId());
                e.setContent(music.getContent());
                e.setId(music.getId());
                listWithAds.add(e);
            } else if (i % 3 == 0) {
                MusicEntity music = musicList.getList().get(i / 3);
                MusicEntity e = new MusicEntity();
                // Ad slots take their URL and time from the "prev_ads"/"next_ads" cache entries
                // but keep the track's id, album and names, so reports during ads still point at
                // the track.
                e.setTime(CacheManager.getPermanent("prev_ads_time", Integer.class, 0));
                e.setRootUrl(music.getRootUrl());
                e.setName(music.getName());
                e.setUrl(CacheManager.getPermanent("prev_ads", String.class, null));
                e.setRootId(music.getRootId());
                e.setContent(music.getContent());
                e.setId(music.getId());
                listWithAds.add(e);
            } else {
                MusicEntity music = musicList.getList().get((i - 2) / 3);
                MusicEntity e = new MusicEntity();
                e.setTime(CacheManager.getPermanent("next_ads_time", Integer.class, 0));
                e.setRootUrl(music.getRootUrl());
                e.setName(music.getName());
                e.setUrl(CacheManager.getPermanent("next_ads", String.class, null));
                e.setRootId(music.getRootId());
                e.setContent(music.getContent());
                e.setId(music.getId());
                listWithAds.add(e);
            }
        }
        musicList.setList(listWithAds);
        mMusicList = musicList;
        L.e("mMusicList", new Gson().toJson(mMusicList));
    }

    /**
     * 开启播放
     */
    private void start() {
        //判断是否已经新建了MediaPlayer
        if (mMediaPlayer == null) {
            String url;
            //判断是否需要从缓存恢复播放
            if (CacheManager.getPermanent("MS_music_reload", Boolean.class, false)) {
                //使用缓存播放列表
                CacheManager.setPermanent("MS_music_reload", false);
                updateMusicList(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class));
                //使用缓存下标，并定位缓存图书的进度
                mPlayIndex = CacheManager.getPermanent("MS_music_index", Integer.class, 0);
                // getRealStartMusicIndex picks the pre-ad slot for non-VIP playback and the track
                // slot otherwise.
                url = mMusicList.getList().get(getRealStartMusicIndex(mPlayIndex)).getUrl();
                createMediaPlayer(url);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The seek runs in onPrepared because getLength needs the prepared
                            // duration; before that the saved percentage could not be turned into
                            // seconds.
                            to(CacheManager.getPermanent("MS_music_progress", Integer.class, 0));
                            mMediaPlayer.start();
                            if (mIsVip || mIsLocal) {
                                nowMode = Mode.PLAY_MUSIC;
                                addHistoryAndAddNumAndCheckVIP();
                            } else {
                                nowMode = Mode.PLAY_PREV_ADS;
                            }
                            mMediaPlayer.setOnCompletionListener(MusicService.this);
                        }
                    });
                }
            } else {
                // Without the reload flag, an existing in-memory list is reused and only a missing
                // one is read from the cache.
                if (mMusicList == null) {
                    updateMusicList(new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class));
                }
                // Random mode starts at a random track; the other modes start at track 0.
                mPlayIndex = CacheManager.getPermanent("MS_music_mode", Integer.class, PLAY_MODE_LOOP) == PLAY_MODE_RANDOM ? new Random().nextInt(mMusicListNoAds.getList().size()) : 0;
                url = mMusicList.getList().get(getRealStartMusicIndex(mPlayIndex)).getUrl();
                createMediaPlayer(url);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();
                            if (mIsVip || mIsLocal) {
                                nowMode = Mode.PLAY_MUSIC;
                                addHistoryAndAddNumAndCheckVIP();
                            } else {
                                nowMode = Mode.PLAY_PREV_ADS;
                            }
                            mMediaPlayer.setOnCompletionListener(MusicService.this);

                        }
                    });
                }
            }
        } else {
            //判断是否已经播放
            if (!mMediaPlayer.isPlaying())
                mMediaPlayer.start();
        }
    }

    /**
     * 获取真实下标
     *
     * @param index 对应播放的index
     * @return 真实播放的index（也就是含有广告的mMusicList的index）
     */
    private int getRealStartMusicIndex(int index) {
        return (!mIsVip && !mIsLocal) ? index * 3 : index * 3 + 1;
    }

    /**
     * 新建MediaPlayer
     *
     * @param url 音乐路径（本地或网络）
     */
    private void createMediaPlayer(String url) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            L.e(e);
            mMediaPlayer = null;
        }
    }

    /**
     * 暂停播放
     */
    private void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 获取总时长
     *
     * @return 总时长单位（秒）
     */
    public int getLength() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() / 1000 : 0;
    }

    /**
     * 获取当前位置
     *
     * @return 当前进度单位（秒）
     */
    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e("MusicService", "onDestroy");
        mIsPause = true;
        mIsDestroy = true;
        CacheManager.setPermanent("MS_music_reload", true);
        CacheManager.setPermanent("MS_music_index", mPlayIndex);
        int progress;
        try {
            // Same percentage as in onMessage; with no player or zero length the division throws,
            // and 0 is stored.
            progress = (getCurrentPosition() * 100 / getLength());
        } catch (Exception e) {
            L.e(e);
            progress = 0;
        }
        CacheManager.setPermanent("MS_music_progress", progress);
        stop();
        mNotificationManager.cancel(1);
        //解除EventBus注册
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        L.e("MS", "onCompletion");
        //播放完毕之后自动播放下一首
        autoPlay();
    }

    /**
     * 记录播放历史/增加播放次数/检查vip
     */
    private void addHistoryAndAddNumAndCheckVIP() {
        // The local-album flag wins over the local-voice flag; if neither is set, the source is
        // "web".
        String type = "web";
        if (CacheManager.getPermanent("list_is_local_album", Boolean.class, false)) {
            type = "local_album";
        } else if (CacheManager.getPermanent("list_is_local_voice", Boolean.class, false)) {
            type = "local_voice";
        }
        //添加播放历史
        OkHttpUtils
                .post()
                .url("https://api.audiobook.example/v2/?c=Center&a=add_history")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("document_id", mMusicListNoAds.getList().get(mPlayIndex).getId() + "")
                .addParams("type", type)
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, Reply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(Reply response) {

                    }
                });
        //添加播放次数
        OkHttpUtils
                .post()
                .url("http://api.audiobook.example/v2/?c=Album&a=add_play")
                .addParams("document_id", mMusicListNoAds.getList().get(mPlayIndex).getId() + "")
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, Reply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(Reply response) {

                    }
                });
        // Local lists never check VIP status, so mIsVip only changes during web playback.
        if (type.equals("web")) {
            //检查vip
            OkHttpUtils
                    .post()
                    .url("https://api.audiobook.example/v2/?c=Vip&a=vip_expire")
                    .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                    .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                    .build()
                    .execute(new Callback<IsVIPReply>() {
                        @Override
                        public IsVIPReply parseNetworkResponse(Response response) throws Exception {
                            String json = response.body().string();
                            L.e(json);
                            return new Gson().fromJson(json, IsVIPReply.class);
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(IsVIPReply response) {
                            // VIP is true only when the reply's vip value equals "YES". A changed
                            // value affects the next slot chosen, through getRealStartMusicIndex
                            // and the branches in autoPlay.
                            mIsVip = response.getData().getVip().equals("YES");
                            // The cache is written only when the value changed, so onCreate of a
                            // later service instance reads the latest status.
                            if (CacheManager.getPermanent("is_vip", Boolean.class, false) != mIsVip) {
                                CacheManager.setPermanent("is_vip", mIsVip);
                            }
                        }
                    });
        }

    }

}
