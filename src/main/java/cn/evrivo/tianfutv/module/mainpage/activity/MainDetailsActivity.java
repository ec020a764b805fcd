/*
 * Shows the albums of one category, loaded page by page from a remote API into a pull-to-refresh
 * list. onCreate reads the category id, binds the views, builds the adapter over mDataSet,
 * installs the refresh listener and then posts an automatic top refresh. A top pull reloads page 1
 * and replaces the list; a bottom pull asks for the page after mIndex and appends to it. Both
 * responses log the user out on codes 204 or 205 and fill the list on 200. Tapping a row opens
 * that album's details by its special_id.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.bean.MainDetailsContent;
import cn.evrivo.tianfutv.module.mainpage.bean.MainDetailsReply;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 分类详情页面，展示某个分类下的专辑列表
 */
public class MainDetailsActivity extends RootActivity {

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.pic)
    ImageView mPic;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Category id from the launching intent, sent with every page request.
     */
    private String mCategoryId;
    /**
     * Kept in a field so refreshSelf can call the same handler the layout uses for a user's pull.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;

    /**
     * Number of the last page that returned data: 0 before any load, 1 after a non-empty refresh,
     * and then one more per non-empty load-more.
     */
    private int mIndex = 0;

    /**
     * Backing list shared with mAdapter, so changing it and calling notifyDataSetChanged is all
     * that is needed to update the rows.
     */
    private List<MainDetailsContent> mDataSet = new ArrayList<>();
    private CommonAdapter<MainDetailsContent> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the first request, because both loaders send mCategoryId.
        initIntent();
        setContentView(R.layout.activity_main_details);
        // Binding must come before initListView and initEvent, which use the bound list and
        // refresh layout.
        ButterKnife.bind(this);
        initListView();//初始化listview
        initEvent();//初始化事件
        // The posted runnable reads mListener, so initEvent has to have assigned it by the time
        // that runnable runs.
        refreshSelf();//自动下拉刷新自己
    }

    private void initIntent() {
        Intent intent = getIntent();
        mCategoryId = intent.getStringExtra("category_id");
        L.e("mCategoryId", mCategoryId);
    }

    private void refreshSelf() {
        // Posting defers the start until the layout is attached. setRefreshing(true) only shows
        // the spinner, so the listener is called directly to start loading.
        mRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        // Sets how far the user must pull before a refresh fires.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The pull direction chooses the action: TOP restarts from page 1 and BOTTOM
                // fetches the next page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadData();
                }
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    /**
     * 下拉刷新
     */
    private void refreshData() {
        // Always requests page 1 with 20 items per page, regardless of mIndex.
        OkHttpUtils.post()
                .url("http://api.media.example/v2/?c=Album&a=category_details")
                .addParams("page", "" + 1)
                .addParams("number", "20")
                .addParams("category_id", mCategoryId)
                .build()
                .execute(new Callback<MainDetailsReply>() {
                    @Override
                    public MainDetailsReply parseNetworkResponse(final Response response) throws Exception {
                        // The raw body is logged, then Gson maps it onto MainDetailsReply, which
                        // the callbacks below receive.
                        final String res = response.body().string();
                        L.e(res);
                        return new Gson().fromJson(res, MainDetailsReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The null check skips the spinner reset when the layout field is not set.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MainDetailsReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Expired session: audio playback and downloads are stopped and the login
                        // flag is cleared before the remaining activities are finished and the
                        // login screen opens.
                        if (response.getCode() == 204 || response.getCode() == 205) {//登录过期
                            //关闭直播和点播音频播放
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            //停止所有下载
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            //清除登录状态
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // The header title and picture come from the category block of the
                            // reply, so they are refreshed only on a successful top pull.
                            mTitle.setText(response.getData().getCategory().getTitle());
                            ImageLoader.getInstance().loadImage(mPic, response.getData().getCategory().getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                            // Clearing first makes a refresh replace the rows instead of appending
                            // to them.
                            mDataSet.clear();
                            List<MainDetailsReply.DataEntity.SpecialEntity> specialEntityList = response.getData().getSpecial();
                            // An empty first page sets mIndex back to 0, so the next load-more asks
                            // for page 1 again.
                            if (specialEntityList.size() != 0) {//防止空数据页面自增
                                // For example, 20 albums on page 1 set mIndex to 1, so the next
                                // bottom pull increments it to 2 and requests page 2.
                                mIndex = 1;//刷新完毕，页面为1
                            } else {
                                mIndex = 0;
                            }
                            // Each returned entity is copied field by field into a
                            // MainDetailsContent, the type the adapter renders.
                            for (MainDetailsReply.DataEntity.SpecialEntity e : specialEntityList) {
                                MainDetailsContent mainDetailsContent = new MainDetailsContent();
                                mainDetailsContent.setTitle(e.getTitle());
                                mainDetailsContent.setAnchor(e.getAnchor());
                                mainDetailsContent.setFavorite(e.getFavorite());
                                mainDetailsContent.setPicture(e.getPicture());
                                mainDetailsContent.setPlaynum(e.getPlaynum());
                                mainDetailsContent.setDescrip(e.getDescrip());
                                mainDetailsContent.setSpecial_id(e.getSpecial_id());
                                mDataSet.add(mainDetailsContent);
                            }
                            // Called even for an empty page, so the list also empties when the
                            // category has no albums.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * 上拉加载更多
     */
    private void loadData() {
        // The counter is raised before the request so the next page is asked for. The error, empty
        // and unknown-code paths lower it again. For example, with mIndex at 2, a pull asks for
        // page 3; if page 3 is empty, mIndex returns to 2 and the next pull asks for page 3 again.
        ++mIndex;
        OkHttpUtils.post()
                .url("http://api.media.example/v2/?c=Album&a=category_details")
                .addParams("page", "" + mIndex)
                .addParams("number", "20")
                .addParams("category_id", mCategoryId)
                .build()
                .execute(new Callback<MainDetailsReply>() {
                    @Override
                    public MainDetailsReply parseNetworkResponse(final Response response) throws Exception {
                        final String res = response.body().string();
                        L.e(res);
                        return new Gson().fromJson(res, MainDetailsReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment from loadData, so a retry after a network failure
                        // asks for the same page.
                        --mIndex;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MainDetailsReply response) {
                        // The spinner is stopped on every response, whatever its code.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Same logout sequence as in refreshData; mIndex is not lowered on this
                        // path.
                        if (response.getCode() == 204 || response.getCode() == 205) {//登录过期
                            //关闭直播和点播音频播放
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            //停止所有下载
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            //清除登录状态
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Unlike a refresh, the existing rows stay and the new albums are
                            // added after them.
                            List<MainDetailsReply.DataEntity.SpecialEntity> specialEntityList = response.getData().getSpecial();
                            if (specialEntityList.size() == 0) {
                                --mIndex;//如果没有新数据，页面号减1
                            }
                            for (MainDetailsReply.DataEntity.SpecialEntity e : specialEntityList) {
                                MainDetailsContent mainDetailsContent = new MainDetailsContent();
                                mainDetailsContent.setTitle(e.getTitle());
                                mainDetailsContent.setAnchor(e.getAnchor());
                                mainDetailsContent.setFavorite(e.getFavorite());
                                mainDetailsContent.setPicture(e.getPicture());
                                mainDetailsContent.setPlaynum(e.getPlaynum());
                                mainDetailsContent.setSpecial_id(e.getSpecial_id());
                                mainDetailsContent.setDescrip(e.getDescrip());
                                mDataSet.add(mainDetailsContent);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            --mIndex;//若返回其它错误码，也需页面号减1
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * Only the back view is bound to this handler, so the switch finishes the activity for that id
     * alone.
     */
    @OnClick({R.id.back})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Each row shows the album picture, title, description, play count and favorite count of
        // the item at that position in mDataSet.
        mAdapter = new CommonAdapter<MainDetailsContent>(this, mDataSet, R.layout.item_list_view_main_details_activity, null) {
            @Override
            public void convert(ViewHolder holder, MainDetailsContent mainDetailsContent) {
                ImageView imageView = holder.getView(R.id.pic);
                L.e("imageView", mainDetailsContent.getPicture());
                // The two mipmaps are passed as the images to show while loading and when loading
                // fails.
                ImageLoader.getInstance().loadImage(imageView, mainDetailsContent.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                TextView title = holder.getView(R.id.title);
                title.setText(mainDetailsContent.getTitle());
                TextView content = holder.getView(R.id.content);
                content.setText(mainDetailsContent.getDescrip());
                TextView playNum = holder.getView(R.id.play_num);
                playNum.setText(mainDetailsContent.getPlaynum());
                TextView saveNum = holder.getView(R.id.save_num);
                saveNum.setText(mainDetailsContent.getFavorite());
            }
        };
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击专辑条目，进入专辑详情页面
                Intent intent = new Intent(RootApplication.getContext(), AlbumDetailsActivity.class);
                // The position indexes mDataSet directly, because the adapter renders that same
                // list. Concatenating with "" sends the id as a String extra whatever its declared
                // type.
                intent.putExtra("special_id", "" + mDataSet.get(position).getSpecial_id());
                startActivity(intent);
            }
        });
    }
}
