/*
 * Shows a three-page download screen: album, voice and in-progress downloads, each a child
 * fragment inside a ViewPager. Tab labels with indicator views sit above the pager, and initTabs
 * keeps them in step with the current page, whether the user taps a tab or swipes. The mFragments
 * array is shared by the pager adapter and by the public forwarding methods, which cast its slots
 * by index. Those methods and onHiddenChanged depend on onCreateView having already filled the
 * array.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载类
 */
public class DownloadFragment extends RootFragment {
    public static final String FRAGMENT_TAG = "DownloadFragment";
    /**
     * Slot 0 holds the AlbumFragment, slot 1 the VoiceFragment and slot 2 the DownloadingFragment,
     * and every cast in this class depends on that order.
     */
    private Fragment[] mFragments = new Fragment[3];
    private List<AudioEntity> listUncompletedAudio = new ArrayList<>();
    @Bind(R.id.album_tv)
    TextView mAlbumTv;
    @Bind(R.id.voice_tv)
    TextView mVoiceTv;
    @Bind(R.id.downloading_tv)
    TextView mDownloadingTv;
    @Bind(R.id.album_v)
    View mAlbumV;
    @Bind(R.id.voice_v)
    View mVoiceV;
    @Bind(R.id.downloading_v)
    View mDownloadingV;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    public DownloadFragment() {
        // Required empty public constructor
    }

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        // Binding must come before initTabs, because initTabs reads the bound label and indicator
        // fields.
        ButterKnife.bind(this, view);
        // Tab 0 is highlighted to match the ViewPager's default first page.
        initTabs(0);
        initViewPager();
        return view;
    }

    private void initViewPager() {
        mFragments[0] = AlbumFragment.newInstance();
        mFragments[1] = VoiceFragment.newInstance();
        mFragments[2] = DownloadingFragment.newInstance();
        // The child fragment manager nests the pages under this fragment, so their lifecycle
        // follows it.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            // When the manager restores a page, it hands back that page instead of calling
            // getItem. Writing it back into the array makes the forwarding methods act on the page
            // that is actually displayed, not on the unattached instance created in initViewPager.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 重建后显示的是恢复的页面，不是新建的
                mFragments[position] = (Fragment) super.instantiateItem(container, position);
                return mFragments[position];
            }

            @Override
            public int getCount() {
                // The fixed count must equal the length of mFragments, or getItem would index past
                // the array.
                return 3;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem in selectTab also triggers this callback when the page changes,
                // so initTabs runs again with the same position, which changes nothing more.
                initTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick({R.id.album_tv, R.id.voice_tv, R.id.downloading_tv})
    public void selectTab(View v) {
        // Any id other than the three tab ids reaches the default branch and changes nothing.
        switch (v.getId()) {
            case R.id.album_tv:
                initTabs(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.voice_tv:
                initTabs(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.downloading_tv:
                initTabs(2);
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * For p = 1, only mVoiceV is visible and only mVoiceTv gets the highlight color, while the
     * other two labels get the neutral color. A p outside 0 to 2 hides every indicator and grays
     * every label.
     */
    private void initTabs(int p) {
        mAlbumV.setVisibility(p == 0 ? View.VISIBLE : View.INVISIBLE);
        mVoiceV.setVisibility(p == 1 ? View.VISIBLE : View.INVISIBLE);
        mDownloadingV.setVisibility(p == 2 ? View.VISIBLE : View.INVISIBLE);

        mAlbumTv.setTextColor(p == 0 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
        mVoiceTv.setTextColor(p == 1 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
        mDownloadingTv.setTextColor(p == 2 ? Color.parseColor("#7CAA2F") : Color.parseColor("#333333"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(FRAGMENT_TAG, "onHiddenChanged(), hidden: " + hidden);
        // Logs the lifecycle flags of each page for debugging, reading the pages straight from the
        // array.
        Log.d(FRAGMENT_TAG, "frag0: " + mFragments[0].isAdded() + ", " + mFragments[0].isDetached() + ", " + mFragments[0].isHidden() + ", " + mFragments[0].isInLayout() + ", " + mFragments[0].isMenuVisible() + ", " + mFragments[0].isRemoving() + ", " + mFragments[0].isResumed() + ", " + mFragments[0].isVisible());
        Log.d(FRAGMENT_TAG, "frag1: " + mFragments[1].isAdded() + ", " + mFragments[1].isDetached() + ", " + mFragments[1].isHidden() + ", " + mFragments[1].isInLayout() + ", " + mFragments[1].isMenuVisible() + ", " + mFragments[1].isRemoving() + ", " + mFragments[1].isResumed() + ", " + mFragments[1].isVisible());
        Log.d(FRAGMENT_TAG, "frag2: " + mFragments[2].isAdded() + ", " + mFragments[2].isDetached() + ", " + mFragments[2].isHidden() + ", " + mFragments[2].isInLayout() + ", " + mFragments[2].isMenuVisible() + ", " + mFragments[2].isRemoving() + ", " + mFragments[2].isResumed() + ", " + mFragments[2].isVisible());
        // Only the in-progress page is refreshed each time this fragment becomes visible again.
        if (!hidden) {
            ((DownloadingFragment) mFragments[2]).refreshData();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 清空专辑下载任务
     */
    public void clearAlbumData() {
        ((AlbumFragment) mFragments[0]).clearData();
    }

    /**
     * Forwards to the voice page in slot 1; this needs onCreateView to have run so that the slot
     * is filled.
     */
    public void deleteCorrespondingAudio(String specialTitle) {
        ((VoiceFragment) mFragments[1]).deleteCorrespondingAudio(specialTitle);
    }

    public void statisticVoiceSize() {
        ((VoiceFragment) mFragments[1]).statisticSize();
    }

    /**
     * Forwards to the album page in slot 0; this has the same requirement that onCreateView has
     * already filled the array.
     */
    public void deleteCorrespondingAlbum(String specialTitle) {
        ((AlbumFragment) mFragments[0]).deleteCorrespondingAlbum(specialTitle);
    }

    public void statisticAlbumSize() {
        ((AlbumFragment) mFragments[0]).statisticSize();
    }
}
