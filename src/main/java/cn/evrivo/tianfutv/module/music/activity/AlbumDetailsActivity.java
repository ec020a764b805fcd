/*
 * Shows an album screen with two ViewPagers. A top pager holds two header fragments, and a content
 * pager holds a video list and a comment fragment. Tab labels and the swipe listener keep the tab
 * highlight and the content page in step through initTabs. The album id from the launching Intent
 * is pushed into the left header fragment, both at startup and whenever the pager attaches or
 * restores that fragment. The play button reopens the last music or live player, based on flags
 * and URLs held in CacheManager.
 */
package cn.evrivo.tianfutv.module.music.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.music.fragment.CommentFragment;
import cn.evrivo.tianfutv.module.music.fragment.TopLeftFragment;
import cn.evrivo.tianfutv.module.music.fragment.TopRightFragment;
import cn.evrivo.tianfutv.module.music.fragment.VideoListFragment;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;

public class AlbumDetailsActivity extends RootActivity {

    @Bind(R.id.top_img)
    public ImageView mTopImg;
    @Bind(R.id.list_tv)
    public TextView mListTv;
    @Bind(R.id.comment_tv)
    public TextView mCommentTv;
    @Bind(R.id.list_v)
    View mListV;
    @Bind(R.id.comment_v)
    View mCommentV;
    @Bind(R.id.view_pager_top)
    ViewPager mViewPagerTop;
    @Bind(R.id.view_pager_content)
    ViewPager mViewPagerContent;
    /**
     * The array entries are overwritten by instantiateItem with the fragments the pager actually
     * attaches. After recreation, these may be restored instances rather than the ones created in
     * initViewPagerTop.
     */
    public Fragment mFragmentsTop[] = new Fragment[2];
    public String specialId;
    public String topImgUrl;
    private ProgressDialog mProgress;
    private Fragment mFragmentsContent[] = new Fragment[2];
    public String anchor;


    /**
     * The order matters. specialId must be read before initData uses it, the views must be bound
     * before initTabs touches them, and initViewPagerTop must fill mFragmentsTop[0] before
     * initData casts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        setContentView(R.layout.activity_album_details);
        ButterKnife.bind(this);
        initViewPagerTop();
        initTabs(0);
        initViewPagerContent();
        initData();
    }

    /**
     * This always writes to mFragmentsTop[0]. It fails with ClassCastException if that slot holds
     * anything other than a TopLeftFragment.
     */
    private void initData() {
        TopLeftFragment instance = (TopLeftFragment) mFragmentsTop[0];
        instance.mId= specialId;
    }

    private void initIntent() {
        // If the Intent has no special_id extra, this is null, and that null is what initData
        // passes on.
        specialId = getIntent().getStringExtra("special_id");
    }

    private void initViewPagerContent() {
        mFragmentsContent[0] = VideoListFragment.newInstance();
        mFragmentsContent[1] = CommentFragment.newInstance();

        // getCount is fixed at 2, matching the array size. Any position the pager asks for is
        // therefore 0 or 1.
        mViewPagerContent.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentsContent[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Swiping the content pager updates the tab highlight. Tapping a tab updates both the
        // highlight and the page in selectTab.
        mViewPagerContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                initTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 设置标签颜色
     */
    private void initTabs(int p) {
        mListV.setVisibility(p == 0 ? View.VISIBLE : View.INVISIBLE);
        mCommentV.setVisibility(p == 1 ? View.VISIBLE : View.INVISIBLE);
        mListTv.setTextColor(p == 0 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
        mCommentTv.setTextColor(p == 1 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
    }

    private void initViewPagerTop() {
        mFragmentsTop[0] = TopLeftFragment.newInstance();
        mFragmentsTop[1] = TopRightFragment.newInstance();

        mViewPagerTop.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentsTop[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建后显示的是恢复的页面，不是新建的
                mFragmentsTop[position] = (Fragment) super.instantiateItem(container, position);
                // This runs for position 0 and position 1 alike. Either way it sets mId only on
                // fragment 0, so for position 1 it just repeats the same assignment.
                initData();
                return mFragmentsTop[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    /**
     * The two tab ids switch pages. The play id decides whether to reopen a player from cached
     * state.
     */
    @OnClick({R.id.list_tv, R.id.comment_tv,R.id.play})
    public void selectTab(View view) {
        switch (view.getId()) {
            case R.id.list_tv:
                initTabs(0);
                mViewPagerContent.setCurrentItem(0);
                break;
            case R.id.comment_tv:
                initTabs(1);
                mViewPagerContent.setCurrentItem(1);
                break;
            case R.id.play:
                // Both flags default to false when nothing is cached. Music is checked first, so
                // if both are true, the music player opens.
                Boolean live = CacheManager.getPermanent("MS_is_live", Boolean.class, false);
                Boolean music = CacheManager.getPermanent("MS_is_music", Boolean.class, false);
                if (music) {
                    // Only a null URL counts as "no history". The URL itself is not put into the
                    // Intent.
                    String url_list = CacheManager.getPermanent("MS_music_list", String.class, null);
                    if (url_list==null){
                        T.getInstance().showShort("无历史播放记录");
                        break;
                    }
                    Intent it = new Intent(RootApplication.getContext(), MusicActivity.class);
                    startActivity(it);
                    // The same slide-in animation pair is used for both players.
                    overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                } else if (live) {
                    String url_live = CacheManager.getPermanent("MS_live_url", String.class, null);
                    if (url_live==null){
                        T.getInstance().showShort("无历史播放记录");
                        break;
                    }
                    Intent it = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                }else {
                    // This branch is reached when neither the music flag nor the live flag is set.
                    T.getInstance().showShort("无历史播放记录");
                }

                break;
        }
    }
}
