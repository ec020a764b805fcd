/*
 * Fragment listing collected albums in pages of 20, driven by a swipe layout that reloads from the
 * top and pages from the bottom. One listener handles both directions: a top pull requests page 1
 * and replaces mDataSet, and a bottom pull advances mIndex and appends the next page. mDataSet is
 * the list instance the adapter was built with, so it is changed in place and followed by
 * notifyDataSetChanged. Replies of 204 or 205 end the session as the activities here do, and
 * tapping a row opens AlbumDetailsActivity for that album's special_id.
 */
package cn.evrivo.tianfutv.module.self.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import cn.evrivo.tianfutv.module.mainpage.bean.MainDetailsReply;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.self.bean.CollectReply;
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
 * 我收藏的专辑
 */
public class CollectFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "CollectFragment";
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;
    private CommonAdapter<MainDetailsReply.DataEntity.SpecialEntity> mAdapter;
    /**
     * Page counter, 0 until a refresh returns rows. Example: a refresh with 20 rows sets it to 1.
     * A bottom pull raises it to 2 and asks for page 2. If that page is empty it drops back to 1,
     * so the next pull asks for page 2 again.
     */
    private int mIndex = 0;
    /**
     * The adapter reads this exact list, so it is only cleared and appended to, never replaced.
     */
    private List<MainDetailsReply.DataEntity.SpecialEntity> mDataSet = new ArrayList<>();
    /**
     * Kept as a field so refreshSelf can call the same listener the layout uses. The first load
     * then takes the same path as a user pulling from the top.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;

    public static CollectFragment newInstance() {
        return new CollectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment2, container, false);
        ButterKnife.bind(this, view);
        // Order matters: the adapter and mListener must exist before refreshSelf, whose queued
        // Runnable calls mListener.
        initListView();
        initEvent();
        refreshSelf();
        return view;
    }

    private void refreshSelf() {
        // Posted to the view's queue, so it runs after onCreateView returns and the layout is
        // attached, not during inflation.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                // Calling the listener directly sends the first load through refreshData, the same
                // code a pull from the top uses.
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        // A small trigger distance of 5, so a short drag at either end starts a reload or a page
        // load.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP reloads page 1 and BOTTOM appends the next page. Any other direction does
                // nothing.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadData();
                }
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    private void refreshData() {
        // Always asks for page 1. mIndex changes only on a non-empty reply, so a failed refresh
        // leaves paging where it was and keeps the current rows on screen.
        OkHttpUtils.post()
                .url("https://api.radio.example/v2/?c=Center&a=load_collect")
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<CollectReply>() {
                    @Override
                    public CollectReply parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, CollectReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Skips the spinner update when the bound field is null, so a late
                        // callback does not touch a missing view.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(CollectReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            // A Fragment has no stopService of its own, so the host activity's is
                            // used. The rest mirrors the activities' teardown.
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Cleared before addAll so a reload replaces rows instead of
                            // appending.
                            mDataSet.clear();
                            // mIndex becomes 1 only when page 1 has rows. With an empty first
                            // reply it stays 0, and a bottom pull then asks for page 1 again.
                            if (response.getData().size() != 0) {
                                mIndex = 1;
                            }
                            mDataSet.addAll(response.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Any other code keeps the rows already shown.
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void loadData() {
        // Raised before the request so the page parameter carries the target page. onError, an
        // empty page and an unknown code each lower it again. The 204/205 branch does not, since
        // the session ends there.
        mIndex++;
        OkHttpUtils.post()
                .url("https://api.radio.example/v2/?c=Center&a=load_collect")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<CollectReply>() {
                    @Override
                    public CollectReply parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, CollectReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment, so the next bottom pull retries the same page.
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(CollectReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // An empty page means no more rows. Lowering the counter makes the
                            // next pull ask for the same page again, not skip past it.
                            if (response.getData().size() == 0) {
                                mIndex--;
                            }
                            // Appends after the existing rows. With an empty page nothing is
                            // added, and only the counter changes.
                            mDataSet.addAll(response.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void initListView() {
        // Built once around mDataSet. Each row shows the picture through ImageLoader with two
        // mipmap resources, then title, descrip, playnum and favorite.
        mAdapter = new CommonAdapter<MainDetailsReply.DataEntity.SpecialEntity>(getContext(), mDataSet, R.layout.item_list_view_main_details_activity, null) {
            @Override
            public void convert(ViewHolder holder, MainDetailsReply.DataEntity.SpecialEntity specialEntity) {
                ImageLoader.getInstance().loadImage((ImageView) holder.getView(R.id.pic), specialEntity.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                ((TextView) holder.getView(R.id.title)).setText(specialEntity.getTitle());
                ((TextView) holder.getView(R.id.content)).setText(specialEntity.getDescrip());
                ((TextView) holder.getView(R.id.play_num)).setText(specialEntity.getPlaynum());
                ((TextView) holder.getView(R.id.save_num)).setText(specialEntity.getFavorite());
            }
        };
        mListView.setAdapter(mAdapter);
        // position indexes mDataSet directly, which holds because no header views are added to
        // this list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入专辑详情页
                Intent intent = new Intent(RootApplication.getContext(), AlbumDetailsActivity.class);
                // special_id is sent as a string built by concatenation, so the receiving screen
                // must read it with getStringExtra.
                intent.putExtra("special_id", "" + mDataSet.get(position).getSpecial_id());
                startActivity(intent);
            }
        });
    }
}
