/*
 * Screen for one live audio stream. It reads the stream's url, picture, title, description and id
 * from permanent cache, may ask LiveAudioService to start, then shows the picture with a blurred
 * copy and the text. Play/pause taps and LiveAudioControl events both update mIsStart and the play
 * button icon; onDestroy stops the service unless mIsStart is true. The collect icon is fetched on
 * open and updated by the collect button through two POST requests that send the cached user id
 * and token. A 204 or 205 reply to either logs the user out.
 */
package cn.evrivo.tianfutv.module.musiclive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.blur.Blur;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.music.bean.IsCollectReply;
import cn.evrivo.tianfutv.module.musiclive.bean.LiveAudioControl;
import cn.evrivo.tianfutv.module.musiclive.popup.ShareLiveAudioPopupWindow;
import cn.evrivo.tianfutv.module.self.activity.QuitMusicActivity;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveAudioPlayerActivity extends RootActivity {
    /**
     * Local view of whether playback runs. It is flipped on each start/pause request and
     * overwritten by LiveAudioControl events, and onDestroy reads it to decide whether the service
     * survives this screen.
     */
    private boolean mIsStart = false;
    @Bind(R.id.details)
    SimpleDraweeView mTopIv;
    @Bind(R.id.start_stop)
    ImageView mStartOrStop;
    @Bind(R.id.play_title)
    TextView mPlayTitle;
    @Bind(R.id.play_content)
    TextView mPlayContent;
    @Bind(R.id.main)
    RelativeLayout mMain;
    @Bind(R.id.blur_image)
    ImageView mBlurImage;
    @Bind(R.id.collect_iv)
    ImageView mCollectIv;

    /**
     * Filled by loadData before the layout is set; the strings stay null and mLiveId stays 0 when
     * nothing is cached.
     */
    private String mLiveUrl;
    private String mLivePic;
    private String mLiveTitle;
    private String mLiveContent;
    private int mLiveId;

    /**
     * A new dialog is created on each collect tap and cancelled in whichever callback fires.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData must come before initUI, which reads the loaded fields. initIntent only needs
        // the intent, so it can run before the views are bound, though it may already set
        // mIsStart.
        loadData();
        initIntent();
        setContentView(R.layout.activity_live_audio_player);
        ButterKnife.bind(this);
        // Registered after binding because onMessage writes to mStartOrStop; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        initUI();
        checkIsCollect();
    }

    /**
     * MAIN thread mode lets the handler touch the ImageView. Priority 1 delivers it ahead of
     * default-priority subscribers. Example: isPlay() true sets mIsStart true and shows the first
     * icon.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(LiveAudioControl liveAudioControl) {
        mIsStart = liveAudioControl.isPlay();
        mStartOrStop.setImageResource(mIsStart ? R.mipmap.play_zanting_4 : R.mipmap.play_bofang);
    }

    private void initUI() {
        loadImg(mLivePic);
        mPlayTitle.setText(mLiveTitle);
        mPlayContent.setText(mLiveContent);
    }

    private void initIntent() {
        // When is_notification is true, autoPlay is skipped and the service gets no request from
        // this screen.
        if (!getIntent().getBooleanExtra("is_notification", false)) {//从播放器进来
            autoPlay();
        }
    }

    private void autoPlay() {
        // Needs auto_play true and sends TYPE_SELECT. With a network, mIsStart flips from false to
        // true, so onDestroy will leave the service running unless a later event or tap resets it.
        // Without a network only a toast appears and mIsStart stays false.
        if (getIntent().getBooleanExtra("auto_play", false)) {//自动播放
            Intent intent = new Intent(LiveAudioPlayerActivity.this, LiveAudioService.class);
            if (CommonUtils.isNetworkAvailable()) {
                mIsStart = !mIsStart;
                intent.putExtra("type", LiveAudioService.TYPE_SELECT);
                startService(intent);
            } else {
                T.getInstance().showShort("没有可用的网络");
            }
        }
    }

    private void loadData() {
        mLiveUrl = CacheManager.getPermanent("MS_live_url", String.class, null);
        mLivePic = CacheManager.getPermanent("MS_live_pic", String.class, null);
        mLiveTitle = CacheManager.getPermanent("MS_live_title", String.class, null);
        mLiveContent = CacheManager.getPermanent("MS_live_content", String.class, null);
        mLiveId = CacheManager.getPermanent("MS_live_id", Integer.class, 0);
    }

    /**
     * 加载图片
     */
    private void loadImg(String url) {
        // One Fresco request feeds both views: the decoded image shows in mTopIv, and the
        // postprocessor also passes the bitmap to Blur with radius 30 for mBlurImage.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(new BasePostprocessor() {
                            @Override
                            public void process(final Bitmap bitmap) {
                                super.process(bitmap);
                                // The postprocessor is invoked from Fresco's pipeline rather than
                                // the main thread, so the blurred result is posted to the UI
                                // thread before it is set on the view.
                                LiveAudioPlayerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Blur blur = new Blur(RootApplication.getContext());
                                            mBlurImage.setImageBitmap(blur.blur(bitmap, 30.0F, true));
                                        } catch (Exception e) {
                                            // A failed blur is only logged; mBlurImage keeps
                                            // whatever it showed before.
                                            L.e(e);
                                        }
                                    }
                                });
                            }
                        }).build()).build();
        mTopIv.setController(controller);
    }

    @OnClick({R.id.back, R.id.time_out, R.id.comment, R.id.collect, R.id.share})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                // Same slide-out animation pair as onBackPressed, so both exits look alike.
                overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
                break;
            case R.id.time_out:
                startActivity(new Intent(this, QuitMusicActivity.class));
                break;
            case R.id.comment:// 进入评论
                Intent intentLiveAudioCommentActivity = new Intent(LiveAudioPlayerActivity.this, LiveAudioCommentActivity.class);
                // The id is sent as a String extra, e.g. id 42 becomes "42".
                intentLiveAudioCommentActivity.putExtra("live_id", "" + mLiveId);
                startActivity(intentLiveAudioCommentActivity);
                overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                break;
            case R.id.collect://收藏
                collect();
                break;
            case R.id.share://分享
                HashMap<String, String> shareMap = new HashMap<>();
                shareMap.put("title", mLiveTitle);
                shareMap.put("content", mLiveContent);
                shareMap.put("img", mLivePic);
                // The share link carries mLiveId as its query value; title, content and picture
                // come from the cached fields and may be null.
                shareMap.put("url", "http://api.radio.example/share/v2/zb.php?liveId=" + mLiveId);
                ShareLiveAudioPopupWindow shareLiveAudioPopupWindow = new ShareLiveAudioPopupWindow(LiveAudioPlayerActivity.this, shareMap);
                // The popup is anchored at the bottom centre of the root layout, and lightOff is
                // called only after it is shown.
                shareLiveAudioPopupWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                shareLiveAudioPopupWindow.lightOff();
                break;
        }

    }

    /**
     * 检测是否收藏
     */
    private void checkIsCollect() {
        // special_id carries the live id. userid falls back to 0 and token to the literal "token"
        // when nothing is cached.
        OkHttpUtils
                .post().url("https://api.radio.example/v2/?c=Album&a=collect")
                .addParams("special_id", "" + mLiveId)
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token")).build().execute(new Callback<IsCollectReply>() {
            @Override
            public IsCollectReply parseNetworkResponse(Response response) throws Exception {
                // The body is read once into a string so the same text can be logged and then
                // parsed by Gson.
                String jsonStr = response.body().string();
                L.e(jsonStr);
                return new Gson().fromJson(jsonStr, IsCollectReply.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                L.e(e);
            }

            @Override
            public void onResponse(IsCollectReply response) {
                // Code 200 sets the collect icon from data.isCollect. Codes 204 and 205 stop both
                // audio services, pause all downloads, clear is_login, finish all tracked
                // activities and open LoginActivity. Any other code leaves the screen unchanged.
                if (response.getCode() == 200) {
                    mCollectIv.setImageResource(response.getData().isCollect() ? R.mipmap.plays_shoucang_sel : R.mipmap.play_shoucang);
                } else if (response.getCode() == 204 || response.getCode() == 205) {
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
     * 收藏
     */
    private void collect() {
        // Sends the same three parameters as checkIsCollect to a different endpoint. The icon then
        // follows the isCollect value in the reply, not a local toggle.
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils
                .post().url("https://api.radio.example/v2/?c=Center&a=add_collect")
                .addParams("special_id", "" + mLiveId)
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token")).build().execute(new Callback<IsCollectReply>() {
            @Override
            public IsCollectReply parseNetworkResponse(Response response) throws Exception {
                String jsonStr = response.body().string();
                L.e(jsonStr);
                return new Gson().fromJson(jsonStr, IsCollectReply.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                mProgress.cancel();
                L.e(e);
                T.getInstance().showShort("网络异常");
            }

            @Override
            public void onResponse(IsCollectReply response) {
                // The dialog is cancelled first in both callbacks, so it closes whatever the reply
                // code is.
                mProgress.cancel();
                if (response.getCode() == 200) {
                    // The server's desc text is shown as the toast.
                    T.getInstance().showShort(response.getDesc());
                    L.e("isCollect", response.getData().isCollect());
                    mCollectIv.setImageResource(response.getData().isCollect() ? R.mipmap.plays_shoucang_sel : R.mipmap.play_shoucang);
                } else if (response.getCode() == 204 || response.getCode() == 205) {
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
     * 音频播放管理
     */
    @OnClick({R.id.start_stop})
    public void musicManage(View view) {
        // The intent is built before the checks but only sent when a start or pause is actually
        // requested.
        Intent intent = new Intent(this, LiveAudioService.class);
        switch (view.getId()) {
            case R.id.start_stop:
                if (CommonUtils.isNetworkAvailable()) {
                    // use_mobile_music defaults to true when never set, so playback may use any
                    // network. When it is false, taps only toggle on Wi-Fi; on mobile data a toast
                    // is shown and mIsStart is unchanged.
                    boolean useMobileMusic = CacheManager.getPermanent("use_mobile_music", Boolean.class, true);//是否手机流量收听
                    if (useMobileMusic) {
                        mIsStart = !mIsStart;
                        // The state flips before the type is chosen: false becomes true and
                        // TYPE_START is sent, and true becomes false and TYPE_PAUSE is sent.
                        intent.putExtra("type", mIsStart ? LiveAudioService.TYPE_START : LiveAudioService.TYPE_PAUSE);
                        startService(intent);
                    } else {
                        if (CommonUtils.isNetworkWifi()) {
                            mIsStart = !mIsStart;
                            intent.putExtra("type", mIsStart ? LiveAudioService.TYPE_START : LiveAudioService.TYPE_PAUSE);
                            startService(intent);
                        } else {
                            T.getInstance().showShort("已禁用流量收听");
                        }
                    }
                } else {
                    T.getInstance().showShort("没有可用的网络");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press always finishes with the same slide-out animation
        // as the back button.
        this.finish();
        overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
    }

    @Override
    protected void onDestroy() {
        // LiveAudioService is stopped only when mIsStart is false, so a stream left playing keeps
        // running after the screen closes.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!mIsStart) {
            stopService(new Intent(this, LiveAudioService.class));
        }
    }
}
