/*
 * Shows paged album results for the keyword held by the hosting SearchResultActivity, and opens an
 * album's details on tap. Both the first display and pulling down go through loadData with refresh
 * true, which asks for page 1 and replaces the list; pulling up asks for the page after mIndex and
 * appends to it. mDataSet is shared by the adapter, the click handler and the network callback, so
 * every change to it is followed by notifyDataSetChanged. An expired-login code stops playback and
 * downloads and sends the user to the login screen.
 */
package cn.evrivo.tianfutv.module.mainpage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchResultActivity;
import cn.evrivo.tianfutv.module.mainpage.bean.MainDetailsReply;
import cn.evrivo.tianfutv.module.mainpage.bean.SearchAlbumReply;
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
 * 搜索结果：专辑
 */
public class AlbumFragment extends RootFragment {

    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Kept as a field so that refreshSelf can call the same handler that a swipe triggers.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * 已加载的最后一页
     */
    private int mIndex = 0;
    private List<MainDetailsReply.DataEntity.SpecialEntity> mDataSet = new ArrayList<>();
    private CommonAdapter<MainDetailsReply.DataEntity.SpecialEntity> mAdapter;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        ButterKnife.bind(this, view);
        initListView();
        // A distance of 5 means even a short drag starts a load.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                //下拉刷新第一页，上拉加载下一页
                loadData(direction == SwipyRefreshLayoutDirection.TOP);
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
        refreshSelf();
        return view;
    }

    /**
     * 按搜索页当前的关键字重新搜索
     */
    public void refreshSelf() {
        // Posted to the layout's queue so the spinner is set after the view is attached. The
        // handler is then called by hand, so showing the spinner and requesting page 1 happen
        // together.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void loadData(final boolean refresh) {
        // Example: with mIndex 3, a pull-up requests page 4, while a pull-down always requests
        // page 1 whatever mIndex holds.
        final int page = refresh ? 1 : mIndex + 1;
        OkHttpUtils.post()
                .url("http://api.audio-portal.example/v2/?c=Album&a=search")
                .addParams("key", ((SearchResultActivity) getActivity()).mKey)
                .addParams("type", "album")
                .addParams("page", "" + page)
                .addParams("number", "" + 20)
                .build()
                .execute(new Callback<SearchAlbumReply>() {
                    @Override
                    public SearchAlbumReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, SearchAlbumReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The callback can arrive when the bound view field is null, so the
                        // spinner is reset only if the view still exists.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(SearchAlbumReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Codes 204 and 205 end the session: both audio services stop, downloads
                        // pause, is_login is cleared, all activities close and the login screen
                        // opens.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //新的关键字从第一页算起
                            if (refresh) {
                                // Clearing here, after the reply arrives, keeps the old rows on
                                // screen while a new search is in flight.
                                mDataSet.clear();
                                mIndex = 0;
                            }
                            // An empty page leaves mIndex unchanged, so the next pull-up asks for
                            // the same page again; with mIndex 2 and an empty page 3, the
                            // following request is page 3 again.
                            if (response.getData().size() != 0) {
                                mIndex = page;
                            }
                            mDataSet.addAll(response.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void initListView() {
        // Rows reuse the category-details item layout because the items are the same SpecialEntity
        // type.
        mAdapter = new CommonAdapter<MainDetailsReply.DataEntity.SpecialEntity>(getContext(), mDataSet, R.layout.item_list_view_main_details_activity, null) {
            @Override
            public void convert(ViewHolder holder, MainDetailsReply.DataEntity.SpecialEntity specialEntity) {
                ImageLoader.getInstance().loadImage(holder.getView(R.id.pic), specialEntity.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                TextView title = holder.getView(R.id.title);
                title.setText(specialEntity.getTitle());
                TextView content = holder.getView(R.id.content);
                content.setText(specialEntity.getDescrip());
                TextView playNum = holder.getView(R.id.play_num);
                playNum.setText(specialEntity.getPlaynum());
                TextView saveNum = holder.getView(R.id.save_num);
                saveNum.setText(specialEntity.getFavorite());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RootApplication.getContext(), AlbumDetailsActivity.class);
                // The id is turned into a String for the special_id extra passed to
                // AlbumDetailsActivity.
                intent.putExtra("special_id", "" + mDataSet.get(position).getSpecial_id());
                startActivity(intent);
            }
        });
    }
}
