/*
 * A three-page question-records screen whose tab strip and ViewPager stay in step. initTabs alone
 * paints the selected state, showing one indicator and coloring one label. It runs for page 0 at
 * creation, for each page the pager settles on, and for each tab tap alongside setCurrentItem. The
 * back button closes the screen, and the play button reopens the last music or live player only if
 * a cached playback record exists.
 */
package cn.evrivo.tianfutv.module.questions.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.questions.fragment.MeFragment;
import cn.evrivo.tianfutv.module.questions.fragment.QuizFragment;
import cn.evrivo.tianfutv.module.questions.fragment.ReplyFragment;

/**
 * 问题记录
 */

public class ManagementActivity extends RootActivity {

    @Bind(R.id.quiz_tv)
    TextView mQuizTv;
    @Bind(R.id.reply_tv)
    TextView mReplyTv;
    @Bind(R.id.me_tv)
    TextView mMeTv;
    @Bind(R.id.quiz_v)
    View mQuizV;
    @Bind(R.id.reply_v)
    View mReplyV;
    @Bind(R.id.me_v)
    View mMeV;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Filled once in initViewPager; index order 0 quiz, 1 reply, 2 me must match the tab indices
     * used by initTabs and selectTab.
     */
    private Fragment[] mFragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        // Binding must come before initTabs, which dereferences the bound indicator and label
        // fields.
        ButterKnife.bind(this);
        initTabs(0);
        initViewPager();
    }

    @OnClick({R.id.back, R.id.play_music})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.play_music:
                // Both flags default to false when nothing is cached; music is checked first, so
                // if both are true the music player wins.
                boolean isLive = CacheManager.getPermanent("MS_is_live", Boolean.class, false);
                boolean isMusic = CacheManager.getPermanent("MS_is_music", Boolean.class, false);

                if (isMusic) {
                    // A flag alone is not enough: the matching cached record must also be
                    // non-null, e.g. isMusic true with no MS_music_list shows the no-history toast
                    // instead of opening the player.
                    if (CacheManager.getPermanent("MS_music_list", String.class, null) == null) {
                        T.getInstance().showShort("无历史播放记录");
                    } else {
                        Intent intent = new Intent(RootApplication.getContext(), MusicActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                    }
                } else if (isLive) {
                    if (CacheManager.getPermanent("MS_live_url", String.class, null) == null) {
                        T.getInstance().showShort("无历史播放记录");
                    } else {
                        Intent intent = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                    }
                } else {
                    T.getInstance().showShort("无历史播放记录");
                }

                break;
        }
    }

    /**
     * 加载ViewPager
     */
    private void initViewPager() {
        mFragments[0] = QuizFragment.newInstance();
        mFragments[1] = ReplyFragment.newInstance();
        mFragments[2] = MeFragment.newInstance();

        // The adapter returns the prebuilt fragments; getCount is fixed at 3 to match the array,
        // so any position the pager asks for is in range.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the user swipes instead of tapping.
                initTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 点击tab
     */
    @OnClick({R.id.quiz_tv, R.id.reply_tv, R.id.me_tv})
    public void selectTab(View v) {

        switch (v.getId()) {
            case R.id.quiz_tv:
                // initTabs is called directly as well as through setCurrentItem, since
                // onPageSelected only fires when the page actually changes.
                initTabs(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.reply_tv:
                initTabs(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.me_tv:
                initTabs(2);
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 初始化tabs
     *
     * @param position current position
     */
    private void initTabs(int position) {
        // Indicators become INVISIBLE, not GONE, so each keeps its space in the tab row; a
        // position outside 0..2 would leave all three unselected.
        mQuizV.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        mReplyV.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        mMeV.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        // The selected label gets #7CAA2F and the others #333333, e.g. position 1 gives the
        // highlight to mReplyTv alone.
        mQuizTv.setTextColor(position == 0 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
        mReplyTv.setTextColor(position == 1 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
        mMeTv.setTextColor(position == 2 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
    }
}
