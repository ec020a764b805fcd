/*
 * Shows and controls the current audio track. Commands go to MusicService as startService intents
 * with a "type" extra, and the screen redraws from MusicControl events that arrive over EventBus.
 * onCreate binds views, restores the last track from the cached MusicList, registers for events
 * and may start playback, in that order. mDocumentId and mSpecialId hold the current track and
 * album ids; the comment, details, collect and download actions need them before they do anything.
 * Collect, download-permission and download-record calls post to a web API through OkHttpUtils,
 * and each treats codes 204 or 205 as an expired login.
 */
package cn.evrivo.tianfutv.module.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.blur.Blur;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.download.bean.CanDownload;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.music.bean.IsCollectReply;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.music.popup.ShareMusicPopupWindow;
import cn.evrivo.tianfutv.module.self.activity.QuitMusicActivity;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.sql.SQLException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends RootActivity {

    /**
     * True while this screen believes audio is playing. The start/stop button and autoPlay flip
     * it, onMessage overwrites it from service events, and onDestroy reads it to decide whether to
     * stop MusicService.
     */
    private boolean mIsStart = false;
    /**
     * String form of the current track id. It is compared with "" + getId() from events to detect
     * a change of track.
     */
    private String mDocumentId;
    /**
     * String form of the album (root) id. A change of this value in onMessage triggers reloading
     * of the artwork, the collect state and the download state.
     */
    private String mSpecialId;

    @Bind(R.id.start_stop)
    ImageView mStartOrStop;

    @Bind(R.id.seek_bar)
    SeekBar mSeekBar;
    @Bind(R.id.current_time)
    TextView mCurrentTv;
    @Bind(R.id.total_time)
    TextView mTotalTime;

    @Bind(R.id.play_mode_iv)
    ImageView mPlayMode;
    @Bind(R.id.play_title)
    TextView mPlayTitle;
    @Bind(R.id.play_content)
    TextView mPlayContent;

    /**
     * Built during a user drag and sent on release. After the first drag it stays non-null, so a
     * later touch with no movement resends the previous seek.
     */
    private Intent mSeekBarIntent;
    @Bind(R.id.main)
    RelativeLayout mMain;

    /**
     * These four values form the share payload. The share button does nothing until all four are
     * non-empty.
     */
    private String mMusicUrl;
    private String mMusicTitle;
    private String mMusicContent;
    private String mMusicImg;
    @Bind(R.id.blur_image)
    ImageView mBlurImage;
    @Bind(R.id.collect_iv)
    ImageView mCollectIv;
    @Bind(R.id.download_iv)
    ImageView mDownloadIv;
    /**
     * Replaced by a new dialog on each checkDownload or collect call. Each callback cancels
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog mProgress;


    @Bind(R.id.details)
    SimpleDraweeView mTopIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        ButterKnife.bind(this);
        loadHistoryData();//加载历史播放数据
        EventBus.getDefault().register(this);
        initUI();
        initPlayMode();
        autoPlay();//如果指定自动播放，进入界面时播放
    }



    /**
     * Runs only when the intent carries auto_play=true. It sends TYPE_SELECT_PLAY with play_index
     * (default 0) and requires a network connection; without one it only shows a toast.
     */
    private void autoPlay() {
        if (getIntent().getBooleanExtra("auto_play", false)) {
            Intent intent = new Intent(this, MusicService.class);
            if (CommonUtils.isNetworkAvailable()) {
                // mIsStart starts false in a new activity, so this sets it to true. The next press
                // of start/stop then sends TYPE_PAUSE.
                mIsStart = !mIsStart;
                intent.putExtra("type", MusicService.TYPE_SELECT_PLAY);
                intent.putExtra("index",getIntent().getIntExtra("play_index",0));
                startService(intent);
            } else {
                T.getInstance().showShort("没有可用的网络");
            }

        }
    }


    /**
     * 初始化播放模式
     */
    private void initPlayMode() {

        // Reads the persisted mode and falls back to loop when none is stored. A stored value
        // outside the three cases leaves the icon from the layout unchanged.
        switch (CacheManager.getPermanent("MS_music_mode", Integer.class, MusicService.PLAY_MODE_LOOP)) {
            case MusicService.PLAY_MODE_ORDER:
                mPlayMode.setImageResource(R.mipmap.play_shunxu);
                break;
            case MusicService.PLAY_MODE_LOOP:
                mPlayMode.setImageResource(R.mipmap.play_xunhuan);

                break;
            case MusicService.PLAY_MODE_RANDOM:
                mPlayMode.setImageResource(R.mipmap.play_suiji);

                break;
        }
    }

    /**
     * Runs on the main thread, because it touches views. Priority 1 places it ahead of
     * lower-priority subscribers for the same event. The checks run in order: network error, end
     * of list, playing, and otherwise paused.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(MusicControl musicControl) {

        if (musicControl.isNetErr()) { //网络错误
            mIsStart = false;
            mStartOrStop.setImageResource(R.mipmap.play_bofang);
            return;
        }
        if (musicControl.isAllEnd()) { //播放结束
            // Forces the bar to its maximum of 100, set in initUI, so a finished list shows as
            // complete.
            mSeekBar.setProgress(100);
            mIsStart = false;
            mStartOrStop.setImageResource(R.mipmap.play_bofang);
            return;
        }
        if (musicControl.isStart()) { //音频信息

            if (!(musicControl.getId() + "").equals(mDocumentId)) {
                mDocumentId = "" + musicControl.getId();
            }

            // The artwork, collect icon and download icon are reloaded only when the album
            // changes. Progress events for the same album therefore cause no extra network or
            // database work.
            if (!(musicControl.getRootId() + "").equals(mSpecialId)) { //如果当前听的不是专辑你上的音频

                mSpecialId = musicControl.getRootId() + "";

                loadImg(musicControl.getRootUrl());

                checkIsCollect();


                // When list_is_web is true (the default), the local database decides the download
                // icon. Otherwise the list is treated as already downloaded, and the download
                // button reports completion.
                if (CacheManager.getPermanent("list_is_web", Boolean.class, true)) {
                    boolean isDown = checkIsDownload(musicControl.getRootId());

                    mDownloadIv.setImageResource(isDown ? R.mipmap.donwload_finish : R.mipmap.xiazai_4);

                    // The click handler for the download button reads this boolean from the tag
                    // under the same key.
                    mDownloadIv.setTag(-1, isDown);
                } else {
                    mDownloadIv.setImageResource(R.mipmap.donwload_finish);
                    mDownloadIv.setTag(-1, true);
                }
            }

            mMusicUrl=musicControl.getMusicWebUrl();
            mMusicTitle=musicControl.getTitle();
            mMusicContent=musicControl.getContent();
            mMusicImg=musicControl.getRootUrl();

            mPlayTitle.setText(musicControl.getTitle());
            mPlayContent.setText(musicControl.getContent());
            // Integer percentage of the track played. For example, current 45 and total 180 give
            // 4500 / 180 = 25. Multiplying before dividing keeps the precision that integer
            // division would otherwise lose.
            mSeekBar.setProgress(musicControl.getCurrent() * 100 / musicControl.getTotal());
            mCurrentTv.setText(getTimeFormat(musicControl.getCurrent()));
            mTotalTime.setText(getTimeFormat(musicControl.getTotal()));
            // Every start event marks the track as playing and shows the pause image on the
            // start/stop button.
            mIsStart = true;
            mStartOrStop.setImageResource(R.mipmap.play_zanting_4);
            return;
        }
        // An event that is neither an error, the end of the list nor a start event is treated as
        // paused.
        mIsStart = false;
        mStartOrStop.setImageResource(R.mipmap.play_bofang);
    }

    //将传过来的秒转换成分秒
    private String getTimeFormat(int second) {

        int minute = second % 3600 / 60;
        int secondRest = second % 60;
        return String.format("%02d:%02d", minute, secondRest);
    }


    /**
     * The maximum of 100 makes the bar a percentage, matching the current*100/total value that
     * onMessage writes.
     */
    private void initUI() {
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                //如果手动移动，准备发送到服务端的消息
                if (fromUser) {
                    mSeekBarIntent = new Intent(MusicActivity.this, MusicService.class);
                    mSeekBarIntent.putExtra("type", MusicService.TYPE_SEEK);
                    // The value sent is the bar position from 0 to 100, as limited by setMax. It
                    // is not a count of seconds of the track.
                    mSeekBarIntent.putExtra("secs", progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始发送到服务端
                if (mSeekBarIntent != null) {
                    startService(mSeekBarIntent);
                }
            }
        });


    }


    /**
     * 用户权限验证
     *
     * @param documentId
     */
    private void checkDownload(String documentId) {
        mProgress = new ProgressDialog(MusicActivity.this);
        // The dialog cannot be dismissed by the user, which blocks repeat taps until a callback
        // cancels it.
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post().url("https://api.audio-app.example/v2/?c=User&a=verdict_download")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("download", "1").build().execute(new Callback<CanDownload>() {
            @Override
            public CanDownload parseNetworkResponse(Response response) throws Exception {

                String s = response.body().string();

                return new Gson().fromJson(s, CanDownload.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                mProgress.cancel();
                L.e(e);

                T.getInstance().showShort("网络异常");

            }

            @Override
            public void onResponse(CanDownload response) {
                mProgress.cancel();
                // An expired login is handled in this order: stop the live and music services,
                // pause all downloads, clear is_login, finish every activity, then open
                // LoginActivity.
                if (response.getCode() == 204 || response.getCode() == 205) {

                    stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));
                    FileDownloader.getImpl().pauseAll();
                    T.getInstance().showShort("登录过期，请重新登录");
                    CacheManager.setPermanent("is_login", false);
                    ActivityManager.getActivityManager().finishAllActivity();
                    startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                    return;
                }

                if (response.getCode() == 200) {
                    if (response.getData().is_vip()) {

                        //调用下载方法
                        onDownloadClick(documentId);
                    } else {
                        // Only the exact string "NO" blocks the download; every other value falls
                        // through to the frequency check.
                        if (response.getData().getJudge_download().equals("NO")) {

                            T.getInstance().showShort("非会员每日限下" + response.getData().getSize() + "首");
                        } else {

                            if (response.getData().getFrequency() > 0) {
                                onDownloadClick(documentId);
                            } else {
                                T.getInstance().showShort("超过限制");
                            }
                        }
                    }
                }


            }
        });

    }

    /**
     * Handles the screen's navigation and action buttons; the generated ViewBinder calls it.
     */
    @OnClick({R.id.back, R.id.collect, R.id.share, R.id.comment, R.id.time_out, R.id.music_list, R.id.download,R.id.details})
    public void click(View view) {
        switch (view.getId()) {

            case R.id.back:
                finish();
                overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
                break;
            case R.id.download:

                // A null tag means no track state has been loaded yet, and the tap is ignored. A
                // false tag asks the server for permission, and a true tag only reports that the
                // download is complete.
                if (mDownloadIv.getTag(-1) != null) {
                    if (!((boolean) mDownloadIv.getTag(-1))) {
                        checkDownload(mDocumentId);
                    } else {
                        T.getInstance().showShort("已完成下载");
                    }
                }
                break;
            case R.id.details:
                //如果文档id不为空，跳转至专辑详情界面
                if(!TextUtils.isEmpty(mDocumentId)){
                    Intent intent = new Intent(this, AlbumDetailsActivity.class);//跳转到专辑详情界面
                    intent.putExtra("special_id", mSpecialId);
                    startActivity(intent);
                }
                break;
            case R.id.time_out:
                startActivity(new Intent(this, QuitMusicActivity.class));
                break;
            case R.id.comment://跳转评论界面

                //如果文档id不为空，跳转至音乐评论界面
                if(!TextUtils.isEmpty(mDocumentId)){
                    Intent intent=new Intent(this,MusicCommentActivity.class);
                    intent.putExtra("document_id",mDocumentId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in_b,R.anim.bottom_in_a);
                }


                break;
            case R.id.collect:
                if (!TextUtils.isEmpty(mSpecialId)) {
                    //将当前专辑添加到收藏

                    collect();
                }


                break;
            case R.id.share:

                // The "music" and "url" entries both carry mMusicUrl. The popup is anchored to the
                // bottom centre of the root layout.
                if(!TextUtils.isEmpty(mMusicUrl)&&!TextUtils.isEmpty(mMusicContent)&&!TextUtils.isEmpty(mMusicTitle)&&!TextUtils.isEmpty(mMusicImg)) {
                    HashMap<String,String> map=new HashMap<>();
                    map.put("type", "music");
                    map.put("music", mMusicUrl);
                    map.put("title", mMusicTitle);
                    map.put("content", mMusicContent);
                    map.put("img", mMusicImg);
                    map.put("url", mMusicUrl);
                    ShareMusicPopupWindow shareMusicPopupWindow = new ShareMusicPopupWindow(this, map);



                    shareMusicPopupWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    shareMusicPopupWindow.lightOff();
                }
                break;
            case R.id.music_list:
                startActivity(new Intent(this, PlaylistActivity.class));

                break;
        }
    }

    /**
     * Every playback command needs a network connection plus at least one of the following: mobile
     * listening allowed (true by default), Wi-Fi, or a local album or voice list. The back view is
     * also routed here, but the switch has no case for it, so the Intent built here goes unused.
     */
    @OnClick({R.id.back, R.id.start_stop, R.id.play_mode_v, R.id.play_prev, R.id.play_next})
    public void musicManage(View view) {
        Intent intent = new Intent(this, MusicService.class);
        switch (view.getId()) {
            case R.id.start_stop://播放或暂停
                if (CommonUtils.isNetworkAvailable()) {
                    //允许流量收听、使用wifi或播放本地音频时才可播放
                    if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)
                            || CommonUtils.isNetworkWifi()
                            || CacheManager.getPermanent("list_is_local_album", Boolean.class, false)
                            || CacheManager.getPermanent("list_is_local_voice", Boolean.class, false)) {
                        // The flag is flipped before sending, so a paused screen sends TYPE_START
                        // and a playing one sends TYPE_PAUSE. onMessage later corrects the flag
                        // from the service's actual state.
                        mIsStart = !mIsStart;
                        intent.putExtra("type", mIsStart ? MusicService.TYPE_START : MusicService.TYPE_PAUSE);
                        startService(intent);
                    } else {
                        T.getInstance().showShort("已禁用流量收听");
                    }
                } else {
                    T.getInstance().showShort("没有可用的网络");
                }
                break;
            case R.id.play_next://下一首
                if (CommonUtils.isNetworkAvailable()) {
                    if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)
                            || CommonUtils.isNetworkWifi()
                            || CacheManager.getPermanent("list_is_local_album", Boolean.class, false)
                            || CacheManager.getPermanent("list_is_local_voice", Boolean.class, false)) {
                        intent.putExtra("type", MusicService.TYPE_PLAY_NEXT);
                        startService(intent);
                    } else {
                        T.getInstance().showShort("已禁用流量收听");
                    }
                } else {
                    T.getInstance().showShort("没有可用的网络");
                }
                break;
            case R.id.play_prev://上一首
                if (CommonUtils.isNetworkAvailable()) {
                    if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)
                            || CommonUtils.isNetworkWifi()
                            || CacheManager.getPermanent("list_is_local_album", Boolean.class, false)
                            || CacheManager.getPermanent("list_is_local_voice", Boolean.class, false)) {
                        intent.putExtra("type", MusicService.TYPE_PLAY_PREV);
                        startService(intent);
                    } else {
                        T.getInstance().showShort("已禁用流量收听");
                    }
                } else {
                    T.getInstance().showShort("没有可用的网络");
                }
                break;
            case R.id.play_mode_v://切换播放模式：循环 -> 顺序 -> 随机 -> 循环
                // The new mode is stored under the same key that initPlayMode reads. The icon
                // always shows the mode just stored, not the previous one.
                switch (CacheManager.getPermanent("MS_music_mode", Integer.class, MusicService.PLAY_MODE_LOOP)) {
                    case MusicService.PLAY_MODE_ORDER:
                        mPlayMode.setImageResource(R.mipmap.play_suiji);
                        CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_RANDOM);
                        break;
                    case MusicService.PLAY_MODE_LOOP:
                        mPlayMode.setImageResource(R.mipmap.play_shunxu);
                        CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_ORDER);
                        break;
                    case MusicService.PLAY_MODE_RANDOM:
                        mPlayMode.setImageResource(R.mipmap.play_xunhuan);
                        CacheManager.setPermanent("MS_music_mode", MusicService.PLAY_MODE_LOOP);
                        break;
                }
                break;
        }
    }

    /**
     * Posts the current album to the add-collect endpoint. On code 200 the icon follows the
     * isCollect value the server returns, so the server decides the final state. This dialog is
     * left cancelable, unlike the one in checkDownload.
     */
    private void collect() {
        mProgress = new ProgressDialog(MusicActivity.this);

        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post().url("https://api.audio-app.example/v2/?c=Center&a=add_collect")

                .addParams("special_id", mSpecialId)
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token")).build().execute(new Callback<IsCollectReply>() {
            @Override
            public IsCollectReply parseNetworkResponse(Response response) throws Exception {
                String s = response.body().string();
                L.e(s);
                return new Gson().fromJson(s, IsCollectReply.class);

            }

            @Override
            public void onError(Call call, Exception e) {
                mProgress.cancel();
                L.e(e);
                T.getInstance().showShort("网络异常");

            }

            @Override
            public void onResponse(IsCollectReply response) {
                mProgress.cancel();
                if (response.getCode() == 200) {
                    T.getInstance().showShort(response.getDesc());

                    L.e("isCollect", response.getData().isCollect());
                    mCollectIv.setImageResource(response.getData().isCollect() ? R.mipmap.plays_shoucang_sel : R.mipmap.play_shoucang);
                    return;
                }

                if (response.getCode() == 204 || response.getCode() == 205) {
                    stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));
                    FileDownloader.getImpl().pauseAll();
                    T.getInstance().showShort("登录过期，请重新登录");
                    CacheManager.setPermanent("is_login", false);
                    ActivityManager.getActivityManager().finishAllActivity();
                    startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                    return;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back button, so both ways out look alike.
        finish();
        overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!mIsStart) {
            stopService(new Intent(this, MusicService.class));
        }

    }


    /**
     * 点击下载按钮
     *
     * @param documentId
     */
    private void onDownloadClick(String documentId) {
        if (!TextUtils.isEmpty(documentId)) {
            if (!canDownloadByCheckSize()) {
                T.getInstance().showShort("磁盘空间不足");
                return;
            }
            if (!canDownloadByCheckNetwork()) {
                T.getInstance().showShort("没有可用网络");
                return;
            }
            download(documentId);

        }

    }

    /**
     * 剩余空间检测
     *
     * @return
     */
    private boolean canDownloadByCheckSize() {
        // The threshold is 100 * 1024 * 1024 = 104,857,600, in whatever unit getSdAvailableSize
        // returns.
        return CommonUtils.getSdAvailableSize() >= 100 * 1024 * 1024;//保证剩余空间大于100M;

    }

    /**
     * 检测网络状况
     *
     * @return
     */
    private boolean canDownloadByCheckNetwork() {

        // Downloading over mobile data is allowed by default; when that setting is false, only
        // Wi-Fi passes.
        return CacheManager.getPermanent("use_mobile_download", Boolean.class, true) || CommonUtils.isNetworkWifi();

    }

    /**
     * Finds the entry in the cached MusicList whose id matches documentId, saves it as an
     * AudioEntity row and queues its file. createOrUpdate replaces any earlier row for the same
     * track. If no entry matches, nothing is saved, queued or reported.
     */
    private void download(String documentId) {


        MusicList musicList = new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class);

        for (MusicEntity e : musicList.getList()) {
            if (documentId.equals(e.getId() + "")) {

                AudioEntity audioEntity = new AudioEntity();
                audioEntity.setDocument_id(e.getId());
                audioEntity.setTitle(e.getContent());
                audioEntity.setDescrip(e.getContent());
                audioEntity.setAudio(e.getWebUrl());
                audioEntity.setDuration(e.getTime());
                audioEntity.setSize(e.getSize());
                audioEntity.setAnchor(e.getAnchor());
                audioEntity.setPlaynum(e.getPlaynum());
                audioEntity.setCollect(e.getCollect());
                audioEntity.setSpecial_anchor(e.getAnchor());
                audioEntity.setUpdatetime(e.getUpdatetime());
                audioEntity.setPicture(e.getRootUrl());

                audioEntity.setSpecial_id(e.getRootId());
                audioEntity.setSpecial_title(e.getName());

                // The id comes from the same URL and default path the task uses, so the stored row
                // can be matched to the running task.
                int downloadId = FileDownloadUtils.generateId(e.getWebUrl(), FileDownloadUtils.getDefaultSaveFilePath(e.getWebUrl()));
                audioEntity.setExDownloadId(downloadId);
                // The row starts with the invalid status and zero sizes.
                // MyApplication.fileDownloadListener is what reports progress for the readied
                // task.
                audioEntity.setExDownloadState(FileDownloadStatus.INVALID_STATUS);
                audioEntity.setExDownloadSize(0);
                audioEntity.setExTotalSize(0);
                OrmLiteDBHelper.getInstance(this).getAudioDao().createOrUpdate(audioEntity);


                FileDownloader
                        .getImpl()
                        .create(e.getWebUrl())
                        .setPath(FileDownloadUtils.getDefaultSaveFilePath(e.getWebUrl()))
                        .setCallbackProgressTimes(100)
                        .setAutoRetryTimes(1)
                        .setListener(MyApplication.fileDownloadListener)
                        .ready();
                // The true argument runs the tasks readied with this listener one after another
                // rather than in parallel.
                FileDownloader.getImpl().start(MyApplication.fileDownloadListener, true);

                T.getInstance().showShort("已加入下载列表");

                // The download is reported to the server only after the task is queued. Failures
                // are only logged and do not undo the local download.
                addToWebDown();

                break;
            }
        }


    }

    /**
     * 下载记录写到服务器
     */
    private void addToWebDown() {
        OkHttpUtils.post().url("https://api.audio-app.example/v2/?c=User&a=download")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("download", "1").build().execute(new Callback<CanDownload>() {
            @Override
            public CanDownload parseNetworkResponse(Response response) throws Exception {
                String s = response.body().string();
                return new Gson().fromJson(s, CanDownload.class);
            }

            @Override
            public void onError(Call call, Exception e) {

                L.e(e);
            }

            @Override
            public void onResponse(CanDownload response) {

                if (response.getCode() == 204 || response.getCode() == 205) {

                    stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));
                    FileDownloader.getImpl().pauseAll();
                    T.getInstance().showShort("登录过期，请重新登录");
                    CacheManager.setPermanent("is_login", false);
                    ActivityManager.getActivityManager().finishAllActivity();
                    startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                }
            }
        });
    }

    /**
     * Skipped when the screen is opened from a notification or with auto_play, because the service
     * will send the current state. Otherwise it runs only when MS_music_reload is true. It
     * rebuilds the screen from the cached list at the stored index, which defaults to 0.
     */
    private void loadHistoryData() {

        if (!(getIntent().getBooleanExtra("is_notification", false) || getIntent().getBooleanExtra("auto_play", false))) {
            if (CacheManager.getPermanent("MS_music_reload", Boolean.class, false)) {

                MusicList musicList = new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class);
                int index = CacheManager.getPermanent("MS_music_index", Integer.class, 0);

                L.e("index", index);

                // mDocumentId is set before checkIsDownload runs further down, which compares
                // against it.
                mDocumentId = "" + musicList.getList().get(index).getId();
                mSpecialId = "" + musicList.getList().get(index).getRootId();

                checkIsCollect();

                String imgUrl = musicList.getList().get(index).getRootUrl();

                L.e("loadHistoryData", "" + imgUrl);

                loadImg(imgUrl);

                mPlayTitle.setText(musicList.getList().get(index).getName());
                mPlayContent.setText(musicList.getList().get(index).getContent());
                mTotalTime.setText(getTimeFormat(musicList.getList().get(index).getTime()));

                // This path shares getUrl, while onMessage shares getMusicWebUrl.
                mMusicUrl=musicList.getList().get(index).getUrl();
                mMusicTitle=musicList.getList().get(index).getName();
                mMusicContent=musicList.getList().get(index).getContent();
                mMusicImg=musicList.getList().get(index).getRootUrl();

                if (CacheManager.getPermanent("list_is_web", Boolean.class, true)) {
                    boolean isDown = checkIsDownload(musicList.getList().get(index).getRootId());

                    mDownloadIv.setImageResource(isDown ? R.mipmap.donwload_finish : R.mipmap.xiazai_4);

                    mDownloadIv.setTag(-1, isDown);
                } else {
                    mDownloadIv.setImageResource(R.mipmap.donwload_finish);
                    mDownloadIv.setTag(-1, true);
                }
            }
        }

    }

    /**
     * 检查是否收藏
     */
    private void checkIsCollect() {

        // Without an album id no request is sent. Errors are only logged, and the collect icon
        // keeps its previous image.
        if (!TextUtils.isEmpty(mSpecialId)) {

            OkHttpUtils.post().url("https://api.audio-app.example/v2/?c=Album&a=collect")

                    .addParams("special_id", mSpecialId)
                    .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                    .addParams("token", CacheManager.getPermanent("user_token", String.class, "token")).build().execute(new Callback<IsCollectReply>() {
                @Override
                public IsCollectReply parseNetworkResponse(Response response) throws Exception {
                    String s = response.body().string();
                    L.e(s);
                    return new Gson().fromJson(s, IsCollectReply.class);

                }

                @Override
                public void onError(Call call, Exception e) {

                    L.e(e);

                }

                @Override
                public void onResponse(IsCollectReply response) {
                    if (response.getCode() == 200) {
                        mCollectIv.setImageResource(response.getData().isCollect() ? R.mipmap.plays_shoucang_sel : R.mipmap.play_shoucang);
                        return;
                    }

                    if (response.getCode() == 204 || response.getCode() == 205) {
                        stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                        stopService(new Intent(RootApplication.getContext(), MusicService.class));
                        FileDownloader.getImpl().pauseAll();
                        T.getInstance().showShort("登录过期，请重新登录");
                        CacheManager.setPermanent("is_login", false);
                        ActivityManager.getActivityManager().finishAllActivity();
                        startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                    }

                }
            });
        }
    }


    /**
     * Returns true when the database holds a row for this album with the fixed download-state
     * value and a non-zero document id that equals mDocumentId. Callers must set mDocumentId
     * first; both onMessage and loadHistoryData do. The row mapper reads the 18 columns by
     * position, so the select list and the index order must stay aligned.
     */
    private boolean checkIsDownload(int specialId) {
        boolean isDown = false;
        GenericRawResults<AudioEntity> results = OrmLiteDBHelper.getInstance(RootApplication.getContext()).getAudioDao().queryRaw("select " +
                "document_id, title, descrip, playnum, audio, duration, anchor, size, picture, collect, special_id, special_title, " +
                "special_anchor, updatetime, ex_download_id, ex_download_state, ex_download_size, ex_total_size " +
                "from audio where special_id = " + specialId + " and ex_download_state = -3 and document_id <> 0", new RawRowMapper<AudioEntity>() {
            @Override
            public AudioEntity mapRow(String[] columnNames, String[] resultColumns) throws SQLException {

                AudioEntity entity = new AudioEntity();
                entity.setDocument_id(Integer.parseInt(resultColumns[0]));
                entity.setTitle(resultColumns[1]);
                entity.setDescrip(resultColumns[2]);
                entity.setPlaynum(resultColumns[3]);
                entity.setAudio(resultColumns[4]);
                entity.setDuration(Integer.parseInt(resultColumns[5]));
                entity.setAnchor(resultColumns[6]);
                entity.setSize(Integer.parseInt(resultColumns[7]));
                entity.setPicture(resultColumns[8]);
                entity.setCollect(Integer.parseInt(resultColumns[9]));
                entity.setSpecial_id(Integer.parseInt(resultColumns[10]));
                entity.setSpecial_title(resultColumns[11]);
                entity.setSpecial_anchor(resultColumns[12]);
                entity.setUpdatetime(resultColumns[13]);
                entity.setExDownloadId(Integer.parseInt(resultColumns[14]));
                entity.setExDownloadState(Integer.parseInt(resultColumns[15]));
                entity.setExDownloadSize(Integer.parseInt(resultColumns[16]));
                entity.setExTotalSize(Integer.parseInt(resultColumns[17]));

                return entity;
            }
        });


        for (AudioEntity result : results) {


            // The comparison stops at the first match. An album with no qualifying rows returns
            // false.
            if (mDocumentId.equals(result.getDocument_id() + "")) {
                isDown = true;
                break;
            }

        }
        // The raw results hold an open database cursor, so they are closed after the loop. A
        // failure to close is only logged and does not change the result.
        try {
            results.close();
        } catch (SQLException e) {
            L.e(e);
        }
        return isDown;

    }

    /**
     * Loads the album image into mTopIv through Fresco. A postprocessor receives each decoded
     * bitmap and hands a blurred copy to the background view. The blur is posted to the UI thread,
     * and any exception there is only logged, leaving the previous background in place.
     */
    private void loadImg(String url) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(new BasePostprocessor() {
            @Override
            public void process(final Bitmap bitmap) {

                super.process(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Blur blur = new Blur(RootApplication.getContext());

                            mBlurImage.setImageBitmap(blur.blur(bitmap, 30, true));
                        } catch (Exception e) {
                            L.e(e);
                        }

                    }
                });

            }
        }).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        mTopIv.setController(controller);
    }
}
