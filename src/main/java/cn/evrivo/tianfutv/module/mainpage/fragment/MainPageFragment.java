/*
 * Builds a home page: a pull-to-refresh list whose first row is an auto-advancing six-slot banner
 * pager and whose other rows are category sections of up to three tiles, plus a tab strip that
 * scrolls to a section. onCreateView binds views, registers with EventBus, installs the adapter
 * and refresh listener, then starts a load. A successful HTTP reply fills the banner slot arrays,
 * the live-stream list, the tab titles and mDataSet, then notifies the adapter. The banner row's
 * first bind sets up the pager once and starts a thread that advances it every five seconds unless
 * mIsPause is set.
 */
package cn.evrivo.tianfutv.module.mainpage.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.handler.WeakReferenceHandler;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.mainpage.activity.LiveAudioListActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.MainDetailsActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchActivity;
import cn.evrivo.tianfutv.module.mainpage.bean.Audio;
import cn.evrivo.tianfutv.module.mainpage.bean.MainPageContent;
import cn.evrivo.tianfutv.module.mainpage.bean.MainPageReply;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.musiclive.bean.LiveAudioControl;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPageFragment extends RootFragment {
    public static final String FRAGMENT_TAG = "MainPageFragment";

    @Bind(R.id.tabs)
    TabLayout mTabLayout;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;
    //刷新监听
    private SwipyRefreshLayout.OnRefreshListener mListener;
    //适配器
    private CommonAdapter<MainPageContent> mAdapter;
    //页面内容集合
    private List<MainPageContent> mDataSet = new ArrayList<>();
    //轮播视图
    private ImageView[] mBannerViewArr = {null, null, null, null, null, null};
    //点击
    private String[] mViewPagerClick = {"", "", "", "", "", ""};
    //轮播图地址
    private String[] mBannerUrlArr = {"", "", "", "", "", ""};
    //是否删除
    private boolean mIsDestroy;
    //是否暂停
    private boolean mIsPause;
    //是否初始化完成
    private boolean isInitFinish;
    //所有栏目标题
    private List<String> mTabTitles = new ArrayList<>();

    /**
     * Handler subclass whose handleMessage receives the banner pager. The loop thread's messages
     * reach it and move the pager.
     */
    private static class BannerHandler extends WeakReferenceHandler<ViewPager> {

        public BannerHandler(ViewPager referencedObject) {
            super(referencedObject);
        }

        @Override
        protected void handleMessage(ViewPager reference, Message msg) {
            // Every message advances the pager by one page, whatever its what value. Because
            // getCount reports Integer.MAX_VALUE there is in practice no last page to stop at.
            reference.setCurrentItem(reference.getCurrentItem() + 1);
        }

    }

    //创建实例
    public static MainPageFragment newInstance() {
        MainPageFragment fragment = new MainPageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mainpage, container, false);
        // Binding has to come first, because initListView and initEvent dereference mListView and
        // mRefreshLayout, and refreshSelf posts to the refresh layout.
        ButterKnife.bind(this, view);
        //注册事件总线
        EventBus.getDefault().register(this);
        //初始化ListView的Adapter
        initListView();
        //初始化事件监听
        initEvent();
        //进入页面刷新数据
        refreshSelf();
        return view;
    }

    //当前正在播放的直播ID
    private int mId;

    /**
     * Runs on the main thread. Only play events update mId, so a non-play event leaves the
     * previous id in place.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(LiveAudioControl liveAudioControl) {
        if (liveAudioControl.isPlay()) {
            mId = liveAudioControl.getId();
        }
    }

    //所有直播数据
    private List<Audio> mLiveAudioList = new ArrayList<>();

    //进行刷新数据
    private void refreshSelf() {
        //刷新层数据
        mRefreshLayout.post(new Runnable() {
            // Posted to the layout's queue so it runs after the view is attached. It shows the
            // spinner and calls the listener itself with TOP, so the listener's direction check
            // passes and refreshData runs.
            @Override
            public void run() {
                //设置刷新层
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    //绑定刷新监听
    private void initEvent() {
        //设置下拉刷新
        mListener = new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads. Pulls in other directions reach this listener
                // and do nothing.
                if (direction == SwipyRefreshLayoutDirection.TOP) {

                    refreshData();

                }
            }
        };
        //刷新回调
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    /**
     * Loads the home page JSON asynchronously. parseNetworkResponse turns the body into a reply;
     * onError or onResponse then stop the spinner. Only a reply with code 200 replaces the page
     * state, and any other outcome leaves the old rows shown with a toast.
     */
    private void refreshData() {
        OkHttpUtils.get()
                .url("http://api.radio-app.example/v2/?c=Album&a=index")
                .build()
                .execute(new Callback<MainPageReply>() {

                    @Override
                    public MainPageReply parseNetworkResponse(Response response) throws Exception {
                        Gson gson = new Gson();
                        // Reads the whole body as one string and lets Gson map it onto
                        // MainPageReply.
                        return gson.fromJson(response.body().string(), MainPageReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        //关闭刷新动画
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MainPageReply response) {
                        //关闭刷新动画
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Any code other than 200 only shows a toast and keeps the previous rows,
                        // banners and tabs.
                        if (response.getCode() == 200) {
                            //填充直播数据
                            List<MainPageReply.DataEntity.DirectEntity> directEntityList = response.getData().getDirect();
                            // Cleared first so repeated refreshes don't pile up entries. Each
                            // direct entry's stream becomes the Audio url that a live tile's click
                            // handler hands to the player.
                            mLiveAudioList.clear();
                            for (MainPageReply.DataEntity.DirectEntity e : directEntityList) {
                                Audio audio = new Audio();
                                audio.setId(e.getId());
                                audio.setDescription(e.getDescription());
                                audio.setUrl(e.getStream());
                                mLiveAudioList.add(audio);
                            }

                            List<MainPageReply.DataEntity.AdsEntity> adsEntityList = response.getData().getAds();
                            //填充广告图（奇数位置）
                            for (int i = 0; i < adsEntityList.size() && (i + 1) * 2 - 1 < mBannerUrlArr.length; i++) {
                                mBannerUrlArr[(i + 1) * 2 - 1] = adsEntityList.get(i).getPicture();
                                mViewPagerClick[(i + 1) * 2 - 1] = adsEntityList.get(i).getUrl();
                            }

                            List<MainPageReply.DataEntity.CarouselEntity> carouselEntityList = response.getData().getCarousel();
                            //填充轮播图（偶数位置）
                            for (int i = 0; i < carouselEntityList.size() && i * 2 < mBannerUrlArr.length; i++) {
                                mBannerUrlArr[i * 2] = carouselEntityList.get(i).getPicture();
                                mViewPagerClick[i * 2] = carouselEntityList.get(i).getSpecial_id() + "";
                            }

                            List<MainPageReply.DataEntity.NavigationEntity> navigationEntityList = response.getData().getNavigation();
                            // Titles are rebuilt each time. They feed both the tab strip and the
                            // section rows below, which take title i from this list.
                            mTabTitles.clear();
                            for (MainPageReply.DataEntity.NavigationEntity e : navigationEntityList) {
                                mTabTitles.add(e.getTitle());
                            }
                            //初始化页面TabLayout
                            mTabLayout.removeAllTabs();
                            // Tabs are recreated from the titles, and only the first is added as
                            // selected. This matches the first section row being marked selected
                            // below.
                            for (int i = 0; i < mTabTitles.size(); i++) {
                                mTabLayout.addTab(mTabLayout.newTab().setText(mTabTitles.get(i)), i == 0);
                            }
                            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            // Tab position p maps to list row p+1 because row 0 is the banner. For
                            // example, tab 0 scrolls to the first section row.
                            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    selectListViewPos(tab.getPosition() + 1);
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });
                            //每次刷新清空标题数据
                            mDataSet.clear();
                            //轮播图
                            MainPageContent mainPageContent = new MainPageContent();
                            // Mode 0 marks the banner row. It carries no data of its own, because
                            // its bind reads the slot arrays instead.
                            mainPageContent.setMode(0);
                            mDataSet.add(mainPageContent);

                            List<MainPageReply.DataEntity.ColumnEntity> columnEntityList = response.getData().getColumn();
                            //初始化所有标题数据
                            for (int i = 0; i < columnEntityList.size(); i++) {
                                // Section i takes its title from mTabTitles at the same index, so
                                // columns and navigation entries are paired by their order in the
                                // reply. Only the first section starts highlighted.
                                MainPageContent content = new MainPageContent();
                                content.setMode(1);
                                content.setTitle(mTabTitles.get(i));
                                content.setIsTitleSelect(i == 0);
                                //直播状态
                                content.setState(columnEntityList.get(i).isState());
                                content.setCategory_id(columnEntityList.get(i).getCategory_id());
                                List<MainPageContent.ContentEntity> contentEntityList = new ArrayList<>();
                                // Copies each tile's picture, id and title. The reply's id is
                                // stored as special_id, which a click either parses as a live
                                // stream id or passes on as an album id.
                                for (MainPageReply.DataEntity.ColumnEntity.ContentEntity e : columnEntityList.get(i).getContent()) {
                                    MainPageContent.ContentEntity contentEntity = new MainPageContent.ContentEntity();
                                    contentEntity.setPicture(e.getPicture());
                                    contentEntity.setSpecial_id(e.getId());
                                    contentEntity.setTitle(e.getTitle());
                                    contentEntityList.add(contentEntity);
                                }
                                content.setContent(contentEntityList);
                                mDataSet.add(content);
                            }

                            // Rebinds visible rows. For the banner row this rebuilds the image
                            // views from the freshly filled slot arrays.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }

                });
    }

    /**
     * The generated binder calls this on a click of the search view.
     */
    @OnClick(R.id.search)
    public void search() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    //选中ListView具体位置
    private void selectListViewPos(int pos) {
        // Clears every row's highlight, the banner row included, so that only the chosen section
        // is drawn in the highlight colour. For example, tab 2 gives pos 3, the third section row.
        for (MainPageContent content : mDataSet) {
            content.setIsTitleSelect(false);
        }
        mDataSet.get(pos).setIsTitleSelect(true);
        //刷新ListView
        mAdapter.notifyDataSetChanged();
        // Scrolls the list to the chosen section row after the highlight change is drawn.
        mListView.setSelection(pos);
    }

    //初始化ListView的Adapter
    private void initListView() {
        // The layout id is given as -1 because the support object picks one per row: mode 0 gets
        // the banner layout and any other mode the section layout. These are reported as two view
        // types, so a recycled row is only reused for a row of the same kind.
        mAdapter = new CommonAdapter<MainPageContent>(getContext(), mDataSet, -1, new CommonAdapter.CommonSupport<MainPageContent>() {
            @Override
            public int getLayoutId(int position, MainPageContent mainPageContent) {
                return mainPageContent.getMode() == 0 ? R.layout.item_list_view_main_page_fragment_view_page : R.layout.item_list_view_main_page_fragment_content_list;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, MainPageContent mainPageContent) {
                return mainPageContent.getMode() == 0 ? 0 : 1;
            }
        }) {
            @Override
            public void convert(ViewHolder holder, final MainPageContent mainPageContent) {
                // Branches on the layout the holder was inflated with, which getLayoutId chose
                // from the row's mode.
                switch (holder.getLayoutResId()) {
                    case R.layout.item_list_view_main_page_fragment_view_page:
                        RelativeLayout relativeLayout = holder.getView(R.id.title_top);
                        // The banner is the full screen width and half as tall, e.g. a 1080 px
                        // screen gives a 1080 by 540 px banner.
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(CommonUtils.getScreenWidth(), CommonUtils.getScreenWidth() / 2);
                        relativeLayout.setLayoutParams(params);
                        ViewPager viewPager = holder.getView(R.id.view_pager);
                        // Makes fresh image views on every bind. The pager adapter reads
                        // mBannerViewArr, and the notify below, together with POSITION_NONE, swaps
                        // the new views in for the old pages.
                        initImageView();
                        // Only the first bind after view creation does any work here, since
                        // isInitFinish guards the setup.
                        initViewPager(viewPager);
                        viewPager.getAdapter().notifyDataSetChanged();
                        break;
                    case R.layout.item_list_view_main_page_fragment_content_list:
                        // Tile side is a third of the screen width left after 10 dp. For example,
                        // 1080 px at 3x density gives (1080 - 30) / 3 = 350 px.
                        int w = (CommonUtils.getScreenWidth() - CommonUtils.dp2px(10)) / 3;
                        holder.getView(R.id.title).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Live sections open the live list and the others open the details
                                // page. Both get the category id as a string extra.
                                Intent intent = new Intent(RootApplication.getContext(), mainPageContent.isState() ? LiveAudioListActivity.class : MainDetailsActivity.class);
                                intent.putExtra("category_id", mainPageContent.getCategory_id() + "");
                                startActivity(intent);
                            }
                        });
                        TextView title = holder.getView(R.id.title_name);
                        title.setText(mainPageContent.getTitle());
                        // The selected section's title is drawn in the highlight colour and the
                        // others in dark grey.
                        title.setTextColor(mainPageContent.isTitleSelect() ? Color.parseColor("#A3D919") : Color.parseColor("#333333"));
                        // Blanks the unused slots first. With one item, slots 2 and 3 (i = 1, 2)
                        // get the blank image, an empty caption and no click listener, so a
                        // recycled row can't keep an earlier row's tile.
                        for (int i = mainPageContent.getContent().size(); i < 3; i++) {
                            // Slot views are found by building the ids content_1 to content_3, and
                            // content_N_tv for captions, at run time.
                            ImageView iv = holder.getView(getResources().getIdentifier("content_" + (i + 1), "id", RootApplication.getContext().getPackageName()));
                            iv.setTag("blank" + i);
                            iv.setImageResource(R.mipmap.blank);
                            iv.setOnClickListener(null);
                            RelativeLayout.LayoutParams paramsIv = new RelativeLayout.LayoutParams(w, w);
                            // The slot index picks the alignment: left, centre or right.
                            switch (i) {
                                case 0:
                                    paramsIv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    break;
                                case 1:
                                    paramsIv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    break;
                                case 2:
                                    paramsIv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    break;
                            }
                            iv.setLayoutParams(paramsIv);
                            TextView tv = holder.getView(getResources().getIdentifier("content_" + (i + 1) + "_tv", "id", RootApplication.getContext().getPackageName()));
                            tv.setText("");
                        }
                        // Item i goes into slot i+1 with the same size and alignment rules as the
                        // blank slots.
                        for (int i = 0; i < mainPageContent.getContent().size(); i++) {
                            ImageView iv = holder.getView(getResources().getIdentifier("content_" + (i + 1), "id", RootApplication.getContext().getPackageName()));
                            RelativeLayout.LayoutParams paramsIv = new RelativeLayout.LayoutParams(w, w);
                            switch (i) {
                                case 0:
                                    paramsIv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    break;
                                case 1:
                                    paramsIv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    break;
                                case 2:
                                    paramsIv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    break;
                            }
                            iv.setLayoutParams(paramsIv);
                            // Appends a query string to the picture URL and loads it with a
                            // loading image and a failure image.
                            ImageLoader.getInstance().loadImage(iv, mainPageContent.getContent().get(i).getPicture() + "?m=s", R.mipmap.jiazai, R.mipmap.jzsb);
                            // A final copy of the index is needed because the click listener
                            // captures it.
                            final int finalI = i;
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For a live section, looks up the stream whose id equals the
                                    // tile's special id parsed as an int. If no stream matches,
                                    // the tap does nothing.
                                    if (mainPageContent.isState()) {
                                        //正在直播情况下
                                        for (Audio e : mLiveAudioList) {
                                            if (e.getId() == Integer.parseInt(mainPageContent.getContent().get(finalI).getSpecial_id())) {
                                                final Audio audio = e;
                                                // If the cached mobile-data setting is on (default
                                                // true), playback starts on any network. Otherwise
                                                // it starts only on Wi-Fi, and off Wi-Fi the tap
                                                // only shows a toast.
                                                if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)) {
                                                    // Stops the music service, then writes the live
                                                    // flags and the stream's url, picture, title,
                                                    // description and id under MS_ keys before opening
                                                    // the player with a slide-in animation.
                                                    getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                                                    Intent intent = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);
                                                    // auto_play is only set when the tapped stream
                                                    // differs from mId, the stream last reported as
                                                    // playing.
                                                    if (mId != audio.getId()) {
                                                        intent.putExtra("auto_play", true);
                                                    }
                                                    CacheManager.setPermanent("MS_is_live", true);
                                                    CacheManager.setPermanent("MS_is_music", false);
                                                    CacheManager.setPermanent("MS_live_url", audio.getUrl());
                                                    CacheManager.setPermanent("MS_live_pic", mainPageContent.getContent().get(finalI).getPicture());
                                                    CacheManager.setPermanent("MS_live_title", mainPageContent.getContent().get(finalI).getTitle());
                                                    CacheManager.setPermanent("MS_live_content", audio.getDescription());
                                                    CacheManager.setPermanent("MS_live_id", audio.getId());
                                                    startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                                                } else {
                                                    if (CommonUtils.isNetworkWifi()) {
                                                        getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                                                        Intent intent = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);
                                                        if (mId != audio.getId()) {
                                                            intent.putExtra("auto_play", true);
                                                        }
                                                        CacheManager.setPermanent("MS_is_live", true);
                                                        CacheManager.setPermanent("MS_is_music", false);
                                                        CacheManager.setPermanent("MS_live_url", audio.getUrl());
                                                        CacheManager.setPermanent("MS_live_pic", mainPageContent.getContent().get(finalI).getPicture());
                                                        CacheManager.setPermanent("MS_live_title", mainPageContent.getContent().get(finalI).getTitle());
                                                        CacheManager.setPermanent("MS_live_content", audio.getDescription());
                                                        CacheManager.setPermanent("MS_live_id", audio.getId());
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                                                    } else {
                                                        T.getInstance().showShort("已禁用流量收听");
                                                    }
                                                }
                                                // Stops at the first matching stream.
                                                break;
                                            }
                                        }
                                    } else {
                                        //没有直播的情况下
                                        Intent intent = new Intent(RootApplication.getContext(), AlbumDetailsActivity.class);
                                        // Non-live sections open the album page with the tile's
                                        // special id.
                                        intent.putExtra("special_id", mainPageContent.getContent().get(finalI).getSpecial_id() + "");
                                        startActivity(intent);
                                    }
                                }
                            });
                            TextView tv = holder.getView(getResources().getIdentifier("content_" + (i + 1) + "_tv", "id", RootApplication.getContext().getPackageName()));
                            tv.setText(mainPageContent.getContent().get(i).getTitle());
                        }
                        break;
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Depends on the banner layout: the pager's parent is a RelativeLayout whose second child is a
     * LinearLayout holding the indicator dots.
     */
    private void initViewPager(ViewPager viewPager) {
        if (!isInitFinish) {
            //设置初始化完成标记
            isInitFinish = true;
            //获取轮播图容器
            RelativeLayout relativeLayout = (RelativeLayout) viewPager.getParent();
            //获取标志点容器
            LinearLayout linearLayout = (LinearLayout) relativeLayout.getChildAt(1);
            // Six entries to match the six banner slots. The loop below fills one entry per dot
            // child.
            final View[] pointViewArr = {null, null, null, null, null, null};
            //初始化标志点容器
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                pointViewArr[i] = linearLayout.getChildAt(i);
            }
            //为轮播图添加适配器
            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // Reports a near-unbounded count so swiping and auto-advance keep going. Any
                    // position maps to slot position % 6, e.g. position 13 shows slot 1.
                    return Integer.MAX_VALUE;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView imageView = mBannerViewArr[position % 6];
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                // POSITION_NONE makes every notifyDataSetChanged destroy and re-create the pages,
                // which picks up the views initImageView has just rebuilt.
                @Override
                public int getItemPosition(Object object) {
                    // 刷新后换上新的轮播图
                    return POSITION_NONE;
                }
            };
            viewPager.setAdapter(adapter);
            //为轮播图添加切换监听
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Hides every dot and then shows the one for the selected slot, using the same
                    // % 6 mapping as the pages.
                    for (View view : pointViewArr) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    pointViewArr[position % 6].setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //为轮播图添加触碰监听
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press or drag pauses the auto-advance and lifting the finger resumes it.
                    // Returning false leaves the event to the pager, so swiping still works.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mIsPause = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            mIsPause = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mIsPause = true;
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            //初始化循环
            initLoop(new BannerHandler(viewPager));
        }
    }

    //初始化轮播图
    private void initImageView() {
        // Builds six full-size, centre-cropped image views, one per slot, each loading its slot's
        // picture with the loading and failure images.
        for (int i = 0; i < 6; i++) {
            ImageView imageView = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().loadImage(imageView, mBannerUrlArr[i], R.mipmap.jiazai, R.mipmap.jzsb);
            // The slot index is stored as a tag so the shared click logic can tell which slot was
            // tapped.
            imageView.setTag(-1, i);
            mBannerViewArr[i] = imageView;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An even slot opens the album page with the stored id. An odd slot opens the
                    // stored URL only if it starts with http, so an empty ad slot does nothing.
                    if (Integer.parseInt(v.getTag(-1).toString()) % 2 == 0) {
                        //专辑
                        Intent intent = new Intent(RootApplication.getContext(), AlbumDetailsActivity.class);
                        intent.putExtra("special_id", mViewPagerClick[Integer.parseInt(v.getTag(-1).toString())]);
                        startActivity(intent);
                    } else {
                        //网页
                        String url = mViewPagerClick[Integer.parseInt(v.getTag(-1).toString())];
                        if (url.startsWith("http")) {
                            L.e("url", url);
                            Intent intent = new Intent();
                            // A VIEW intent with the URL as data hands the page to whatever app
                            // handles it.
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground lets the banner loop resume advancing.
        mIsPause = false;
    }

    //定时循环轮播
    private void initLoop(final BannerHandler handler) {
        // A plain background thread that sleeps five seconds, then sends one message to the
        // handler unless paused. The pager is moved on the handler's thread, not on this one. An
        // interrupt only ends a sleep early, and mIsDestroy is checked once per cycle.
        new Thread() {
            @Override
            public void run() {
                while (!mIsDestroy) {
                    try {
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                    if (!mIsPause)
                        handler.obtainMessage(1).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner loop while the fragment is not resumed.
        mIsPause = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment pauses the banner and showing it again resumes it.
        mIsPause = hidden;
    }

    @Override
    public void onDestroyView() {
        // Unregistering pairs with the registration made in onCreateView.
        super.onDestroyView();
        //断开事件总线
        EventBus.getDefault().unregister(this);
        // The loop thread leaves after its current sleep. Clearing isInitFinish lets a newly
        // created view set up its own pager and loop.
        mIsDestroy = true;
        isInitFinish = false;
    }
}
