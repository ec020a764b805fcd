/*
 * Hosts four bottom tabs, each backed by a fragment in one frame layout, plus a button that
 * reopens the last music or live-audio player. onCreate resumes push, configures and runs the
 * update check, binds views and greys every tab. It then sets up fragments and restarts playback
 * from cached state. Tab switching hides the visible fragment and shows or lazily adds the chosen
 * one, tracking it by tag in mNowFragment. initFragment uses the same tags to recover fragments
 * after recreation, and resume and click read the same persistent CacheManager playback flags.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.download.fragment.DownloadFragment;
import cn.evrivo.tianfutv.module.mainpage.fragment.MainPageFragment;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.questions.fragment.QuestionsFragment;
import cn.evrivo.tianfutv.module.self.fragment.SelfFragment;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.umeng.update.UmengUpdateAgent;

public class MainPageActivity extends RootActivity {

    @Bind(R.id.main_page_iv)
    ImageView mMainPageIV;
    @Bind(R.id.main_page_tv)
    TextView mMainPageTV;
    @Bind(R.id.questions_iv)
    ImageView mQuestionsIV;
    @Bind(R.id.questions_tv)
    TextView mQuestionsTV;
    @Bind(R.id.download_iv)
    ImageView mDownloadIV;
    @Bind(R.id.download_tv)
    TextView mDownloadTV;
    @Bind(R.id.self_iv)
    ImageView mSelfIV;
    @Bind(R.id.self_tv)
    TextView mSelfTV;

    /**
     * Each fragment field stays null until its tab is first opened, or until initFragment finds a
     * restored fragment under its tag.
     */
    private MainPageFragment mMainPageFragment;
    private QuestionsFragment mQuestionsFragment;
    private DownloadFragment mDownloadFragment;
    private SelfFragment mSelfFragment;
    private FragmentManager mFragmentManager;
    /**
     * Tag of the fragment now shown. initFragment sets it before any click can arrive, and
     * selectFragment relies on it being non-null and naming an added fragment.
     */
    private String mNowFragment;
    /**
     * Order matters here. The layout must be set before ButterKnife.bind, and binding must come
     * before initTab and initFragment because both write to the bound tab views. Playback is
     * resumed only after the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //推送
        JPushInterface.resumePush(RootApplication.getAppContext());

        //更新设置
        UmengUpdateAgent.setUpdateListener(null);
        // The update check runs on any connection, not only Wi-Fi, and asks for full packages
        // rather than deltas; no custom update listener is registered.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setDeltaUpdate(false);

        //检查更新
        UmengUpdateAgent.update(this);

        setContentView(R.layout.activity_main_page);
        ButterKnife.bind(this);
        initTab();
        initFragment(savedInstanceState);
        resume();
    }

    /**
     * Music takes precedence: with both MS_is_music and MS_is_live true, only the music path runs.
     * Each path also needs its saved playlist or live URL, so a flag without that data resumes
     * nothing.
     */
    private void resume(){
        boolean isLive = CacheManager.getPermanent("MS_is_live", Boolean.class, false);
        boolean isMusic = CacheManager.getPermanent("MS_is_music", Boolean.class, false);
        if(isMusic) {
            String musicList = CacheManager.getPermanent("MS_music_list", String.class, null);
            if (musicList != null)
                resumeMusicPlay();
        } else if(isLive) {
            String liveUrl = CacheManager.getPermanent("MS_live_url", String.class, null);
            if (liveUrl != null)
                resumeLivePlay();
        }
    }

    /**
     * Restarts the live stream service only when resume_music is enabled and a network is up.
     * use_mobile_music defaults to true, so with no stored preference the stream starts on any
     * network. When it is false, playback starts only on Wi-Fi.
     */
    private void resumeLivePlay(){
        boolean isResume = CacheManager.getPermanent("resume_music", Boolean.class, false);
        if(isResume && CommonUtils.isNetworkAvailable()) {
            boolean isUseMobileMusic = CacheManager.getPermanent("use_mobile_music", Boolean.class, true);
            if (isUseMobileMusic) {
                Intent intent = new Intent(MainPageActivity.this, LiveAudioService.class);
                intent.putExtra("type", LiveAudioService.TYPE_START);
                startService(intent);
            } else if (CommonUtils.isNetworkWifi()) {
                Intent intent = new Intent(MainPageActivity.this, LiveAudioService.class);
                intent.putExtra("type", LiveAudioService.TYPE_START);
                startService(intent);
            }
        }
    }

    /**
     * Uses the same gate as resumeLivePlay, with one extra case. On a non-Wi-Fi network with
     * mobile playback turned off, the music service still starts if either the local album flag or
     * the local voice flag is set in the cache.
     */
    private void resumeMusicPlay(){
        boolean isResume = CacheManager.getPermanent("resume_music", Boolean.class, false);
        if(isResume && CommonUtils.isNetworkAvailable()) {
            boolean isUseMobileMusic = CacheManager.getPermanent("use_mobile_music", Boolean.class, true);
            if (isUseMobileMusic) {
                Intent intent = new Intent(MainPageActivity.this, MusicService.class);
                intent.putExtra("type", MusicService.TYPE_START);
                startService(intent);
            } else if (CommonUtils.isNetworkWifi()) {
                Intent intent = new Intent(MainPageActivity.this, MusicService.class);
                intent.putExtra("type", MusicService.TYPE_START);
                startService(intent);
            } else {
                boolean isLocalAlbum = CacheManager.getPermanent("list_is_local_album", Boolean.class, false);
                boolean isLocalVoice = isLocalAlbum || CacheManager.getPermanent("list_is_local_voice", Boolean.class, false);
                if (isLocalAlbum || isLocalVoice) {
                    Intent intent = new Intent(MainPageActivity.this, MusicService.class);
                    intent.putExtra("type", MusicService.TYPE_START);
                    startService(intent);
                }
            }
        }
    }
    /**
     * Tab containers switch fragments. The music button opens the player screen for whichever kind
     * of playback was last recorded, using the same music-over-live precedence as resume.
     */
    @OnClick({R.id.questions_ll, R.id.download_ll, R.id.main_page_ll, R.id.self_ll, R.id.main_music})
    public void click(View view){
        switch (view.getId()){
            case R.id.questions_ll:
                selectFragment("QuestionsFragment");
                break;
            case R.id.download_ll:
                selectFragment("DownloadFragment");
                break;
            case R.id.main_page_ll:
                selectFragment("MainPageFragment");
                break;
            case R.id.self_ll:
                selectFragment("SelfFragment");
                break;
            case R.id.main_music:
                boolean isLive = CacheManager.getPermanent("MS_is_live", Boolean.class, false);
                boolean isMusic = CacheManager.getPermanent("MS_is_music", Boolean.class, false);
                if(isMusic){
                    String musicList = CacheManager.getPermanent("MS_music_list", String.class, null);
                    if(musicList != null) {
                        Intent intent = new Intent(RootApplication.getContext(), MusicActivity.class);
                        startActivity(intent);
                        // Both players slide in with the same pair of bottom-in animations. They
                        // are applied right after startActivity so they govern this transition.
                        MainPageActivity.this.overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                    } else {
                        T.getInstance().showShort("无历史播放记录");
                    }
                } else if(isLive){
                    String liveUrl = CacheManager.getPermanent("MS_live_url", String.class, null);
                    if(liveUrl != null) {
                        Intent intent = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);
                        startActivity(intent);
                        MainPageActivity.this.overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                    } else {
                        T.getInstance().showShort("无历史播放记录");
                    }
                } else {
                    // The same toast covers all three cases: no playback flag set, a music flag
                    // without a list, and a live flag without a URL.
                    T.getInstance().showShort("无历史播放记录");
                }

                break;
        }
    }

    /**
     * Does nothing when flg is already the current tab. Otherwise it hides the current fragment by
     * tag, then shows the chosen tab's existing fragment or creates and adds one under a tag equal
     * to flg. Example: moving from MainPageFragment to a never-opened SelfFragment hides main,
     * adds SelfFragment, and sets mNowFragment to SelfFragment.
     */
    private void selectFragment(String flg){
        if(!mNowFragment.equals(flg)){
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.hide(mFragmentManager.findFragmentByTag(mNowFragment));
            switch (flg){
                case "MainPageFragment":
                    if(mMainPageFragment != null){
                        transaction.show(mMainPageFragment);
                    } else {
                        mMainPageFragment = MainPageFragment.newInstance();
                        transaction.add(R.id.frame_layout, mMainPageFragment, "MainPageFragment");
                    }
                    mNowFragment = "MainPageFragment";
                    break;
                case "QuestionsFragment":
                    if(mQuestionsFragment != null){
                        transaction.show(mQuestionsFragment);
                    } else {
                        mQuestionsFragment = QuestionsFragment.newInstance();
                        transaction.add(R.id.frame_layout, mQuestionsFragment, "QuestionsFragment");
                    }
                    mNowFragment = "QuestionsFragment";
                    break;
                case "DownloadFragment":
                    if(mDownloadFragment != null){
                        transaction.show(mDownloadFragment);
                    } else {
                        mDownloadFragment = DownloadFragment.newInstance();
                        transaction.add(R.id.frame_layout, mDownloadFragment, "DownloadFragment");
                    }
                    mNowFragment = "DownloadFragment";
                    break;
                case "SelfFragment":
                    if(mSelfFragment != null){
                        transaction.show(mSelfFragment);
                    } else {
                        mSelfFragment = SelfFragment.newInstance();
                        transaction.add(R.id.frame_layout, mSelfFragment, "SelfFragment");
                    }
                    mNowFragment = "SelfFragment";
                    break;
                default:
                    break;
            }
            // Tab visuals change after the commit is scheduled: every tab is reset to the
            // unselected look, then only the current one is highlighted.
            transaction.commit();
            unSelectAllTab();
            selectTab(mNowFragment);
        }
    }

    private void initTab(){
        unSelectAllTab();
    }

    /**
     * Resets all four tabs to their unselected icon and grey text. selectTab relies on this reset
     * to leave exactly one tab highlighted.
     */
    private void unSelectAllTab(){
        mMainPageIV.setImageResource(R.mipmap.tab_zuo1_nal);
        mMainPageTV.setTextColor(Color.parseColor("#8D8D8D"));
        mQuestionsIV.setImageResource(R.mipmap.tab_zuo2_nal);
        mQuestionsTV.setTextColor(Color.parseColor("#8D8D8D"));
        mDownloadIV.setImageResource(R.mipmap.tab_you2_nal);
        mDownloadTV.setTextColor(Color.parseColor("#8D8D8D"));
        mSelfIV.setImageResource(R.mipmap.tab_you1_nal);
        mSelfTV.setTextColor(Color.parseColor("#8D8D8D"));
    }

    /**
     * Highlights only the tab whose fragment tag matches flg; an unmatched tag highlights nothing.
     */
    private void selectTab(String flg){
        switch (flg){
            case "MainPageFragment":
                mMainPageIV.setImageResource(R.mipmap.tab_zuo1_sel);
                mMainPageTV.setTextColor(Color.parseColor("#A3D919"));
                break;
            case "QuestionsFragment":
                mQuestionsIV.setImageResource(R.mipmap.tab_zuo2_sell);
                mQuestionsTV.setTextColor(Color.parseColor("#A3D919"));
                break;
            case "DownloadFragment":
                mDownloadIV.setImageResource(R.mipmap.tab_you2_sel);
                mDownloadTV.setTextColor(Color.parseColor("#A3D919"));
                break;
            case "SelfFragment":
                mSelfIV.setImageResource(R.mipmap.tab_you1_sel);
                mSelfTV.setTextColor(Color.parseColor("#A3D919"));
                break;
            default:
                break;
        }
    }

    /**
     * After recreation the FragmentManager has already re-added fragments saved under their tags,
     * so these fields are pointed at them instead of adding duplicates. Whatever tab was open, the
     * activity comes back on the main tab. Example: if it is recreated while on SelfFragment with
     * QuestionsFragment also restored, both are hidden, MainPageFragment is shown, and
     * mNowFragment becomes MainPageFragment.
     */
    private void initFragment(Bundle savedInstanceState){
        mFragmentManager = getSupportFragmentManager();
        if(savedInstanceState != null){
            if(mFragmentManager.findFragmentByTag("MainPageFragment") != null)
                mMainPageFragment = (MainPageFragment)mFragmentManager.findFragmentByTag("MainPageFragment");
            if(mFragmentManager.findFragmentByTag("QuestionsFragment") != null)
                mQuestionsFragment = (QuestionsFragment)mFragmentManager.findFragmentByTag("QuestionsFragment");
            if(mFragmentManager.findFragmentByTag("DownloadFragment") != null)
                mDownloadFragment = (DownloadFragment)mFragmentManager.findFragmentByTag("DownloadFragment");
            if(mFragmentManager.findFragmentByTag("SelfFragment") != null)
                mSelfFragment = (SelfFragment)mFragmentManager.findFragmentByTag("SelfFragment");
        }
        // Taken when no main fragment was found, as on a fresh start. The new fragment is added
        // visible, and mNowFragment is set so later tab switches can hide it by tag.
        if(mMainPageFragment == null){
            mMainPageFragment = MainPageFragment.newInstance();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.frame_layout, mMainPageFragment, "MainPageFragment");
            transaction.commit();
            mNowFragment = "MainPageFragment";
        } else {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if(mQuestionsFragment != null)
                transaction.hide(mQuestionsFragment);
            if(mDownloadFragment != null)
                transaction.hide(mDownloadFragment);
            if(mSelfFragment != null)
                transaction.hide(mSelfFragment);
            transaction.show(mMainPageFragment);
            transaction.commit();
            mNowFragment = "MainPageFragment";
        }
        // initTab already greyed every tab, so this call alone marks the main tab as selected.
        selectTab(mNowFragment);
    }
}
