/*
 * Runs a settings screen with three persisted on/off switches: mobile data for music, mobile data
 * for downloads, and resume playback. It also shows the size of the image disk cache and sends
 * every tap through click. onCreate registers an update listener, inflates the layout, binds views
 * and only then calls initUI, which needs the bound views. Each switch flips its flag, redraws its
 * image and writes the value back under the key it was read from, keeping the field, the image and
 * storage in step. onDestroy removes the update listener set in checkUpdate.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.FileUtil;
import cn.evrivo.tianfutv.module.music.bean.NetworkControl;

import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends RootActivity {

    @Bind(R.id.list_bt_1)
    ImageView mListBt1;
    @Bind(R.id.list_bt_2)
    ImageView mListBt2;
    @Bind(R.id.list_bt_3)
    ImageView mListBt3;
    @Bind(R.id.data)
    TextView mDataTv;

    /**
     * In-memory copies of the three stored switch values; true draws the huakuai_sel image, false
     * draws huakuai_nal.
     */
    private boolean mIsOpenBt1;
    private boolean mIsOpenBt2;
    private boolean mIsOpenBt3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpdate();
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        //手机流量下载音乐
        mIsOpenBt1 = CacheManager.getPermanent("use_mobile_music", Boolean.class, true);
        mListBt1.setImageResource(mIsOpenBt1 == false ? R.mipmap.huakuai_nal : R.mipmap.huakuai_sel);
        //手机流量下载离线包
        mIsOpenBt2 = CacheManager.getPermanent("use_mobile_download", Boolean.class, true);
        mListBt2.setImageResource(mIsOpenBt2 == false ? R.mipmap.huakuai_nal : R.mipmap.huakuai_sel);
        //记忆播放
        mIsOpenBt3 = CacheManager.getPermanent("resume_music", Boolean.class, false);
        mListBt3.setImageResource(mIsOpenBt3 == false ? R.mipmap.huakuai_nal : R.mipmap.huakuai_sel);
        L.e("button", mIsOpenBt1, mIsOpenBt2, mIsOpenBt3);

        // The size in bytes is shown in megabytes with two decimals, so 3145728 bytes gives
        // 3145728 / 1024 / 1024 = 3.00 and the label reads 3.00M.
        long size = FileUtil.getFileOrDirectorySize(CommonUtils.getDiskCacheDir("img").getAbsolutePath());
        L.e("size", size);
        mDataTv.setText("清除缓存（" + String.format("%.2f", (double) size / 1024 / 1024) + "M）");
    }

    /**
     * 检查更新App
     */
    private void checkUpdate() {
        //strategy set update only WIFI
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        //strategy set delta update
        UmengUpdateAgent.setDeltaUpdate(false);

        // The update agent keeps one global listener, and this one holds the activity through
        // SettingActivity.this, which is why onDestroy sets it back to null.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                L.e("onUpdateReturned", updateStatus);
                // Status 0 opens the update dialog, while 1, 2 and 3 show toasts for no update, no
                // Wi-Fi and timeout; any other status is only logged.
                switch (updateStatus) {
                    case 0:
                        //有更新
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                        break;
                    case 1:
                        Toast.makeText(RootApplication.getContext(), "没有更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(RootApplication.getContext(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(RootApplication.getContext(), "超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengUpdateAgent.setUpdateListener(null);
    }

    @OnClick({R.id.back, R.id.update, R.id.list_1, R.id.list_2, R.id.list_3, R.id.feedback, R.id.time_out, R.id.about_me, R.id.clear_data})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.time_out:
                Intent intent = new Intent(RootApplication.getContext(), QuitMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.list_1:
                mIsOpenBt1 = !mIsOpenBt1;
                mListBt1.setImageResource(mIsOpenBt1 == false ? R.mipmap.huakuai_nal : R.mipmap.huakuai_sel);
                CacheManager.setPermanent("use_mobile_music", mIsOpenBt1);

                //判断点击后的结果，如果是不使用流量，正在使用，就关闭
                if (mIsOpenBt1 == false && CommonUtils.isNetworkWifi() == false) {
                    //正在播放直播或者是没有音乐列表的音乐要停止
                    boolean isLiving = CacheManager.getPermanent("MS_is_live", Boolean.class, false);
                    // Playback is stopped only when this switch was just turned off and the device
                    // is not on Wi-Fi. The music flag is tested first, so if both flags are set
                    // the live-stream branch is never reached.
                    boolean isMusic = CacheManager.getPermanent("MS_is_music", Boolean.class, false);
                    // Music is stopped only if a stored music list exists and list_is_web is true;
                    // a live stream only if a live URL is stored. Stopping is requested by posting
                    // a NetworkControl with canStop set to the default EventBus, so the player
                    // side does the actual stop.
                    if (isMusic) {
                        //正在播放音乐
                        String musicList = CacheManager.getPermanent("MS_music_list", String.class, null);
                        boolean listIsWeb = CacheManager.getPermanent("list_is_web", Boolean.class, true);
                        //当前的音乐列表不为空且是网络音乐
                        if (musicList != null && listIsWeb) {
                            //关闭音乐播放器
                            NetworkControl networkControl = new NetworkControl();
                            networkControl.setCanStop(true);
                            EventBus.getDefault().post(networkControl);
                        }
                    } else {
                        if (isLiving) {
                            String playUrl = CacheManager.getPermanent("MS_live_url", String.class, null);
                            if (playUrl != null) {
                                //关闭音乐播放器
                                NetworkControl networkControl = new NetworkControl();
                                networkControl.setCanStop(true);
                                EventBus.getDefault().post(networkControl);
                            }
                        }
                        break;
                    }
                }
                break;
            case R.id.list_2:
                mIsOpenBt2 = !mIsOpenBt2;
                mListBt2.setImageResource(mIsOpenBt2 == false ? R.mipmap.huakuai_nal : R.mipmap.huakuai_sel);
                CacheManager.setPermanent("use_mobile_download", mIsOpenBt2);

                //关闭流量之后  如果有任务要暂停
                if (mIsOpenBt2 == false) {
                    // pauseAll runs whenever this switch is turned off, whatever the current
                    // network, and pauses every task the downloader holds.
                    FileDownloader.getImpl().pauseAll();
                }

                break;
            case R.id.list_3:
                mIsOpenBt3 = !mIsOpenBt3;
                mListBt3.setImageResource(mIsOpenBt3 == false ? R.mipmap.huakuai_nal : R.mipmap.huakuai_sel);
                CacheManager.setPermanent("resume_music", mIsOpenBt3);
                break;
            case R.id.update:
                T.getInstance().showShort("检查更新中");
                // The result of this check comes back through the listener registered in
                // checkUpdate, which shows the dialog or a toast.
                UmengUpdateAgent.forceUpdate(this);
                break;
            case R.id.clear_data:
                try {
                    // The image disk cache is deleted and the img directory is measured again, so
                    // the label shows what remains. If an IOException is thrown, the label and the
                    // success toast are skipped and only the stack trace is printed.
                    ImageLoader.getInstance().getDiskLruCache().delete();
                    long size = FileUtil.getFileOrDirectorySize(CommonUtils.getDiskCacheDir("img").getAbsolutePath());
                    L.e("size", size);
                    mDataTv.setText("清除缓存（" + String.format("%.2f", (double) size / 1024 / 1024) + "M）");
                    T.getInstance().showShort("清除成功");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.feedback:
                // This reuses the intent variable declared in the time_out case, since all cases
                // of one switch share a single scope.
                intent = new Intent(RootApplication.getContext(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.about_me:
                intent = new Intent(this, AboutMeActivity.class);
                startActivity(intent);
                break;
        }
    }
}
