/*
 * Shows a paged list of comments for the album whose specialId the hosting AlbumDetailsActivity
 * holds. onCreateView binds the views, builds the adapter over mDataSet and installs one refresh
 * listener, then triggers a top refresh itself. A top pull reloads page 1 and replaces mDataSet,
 * and a bottom pull asks for page mIndex+1 and appends to it. Both requests handle responses the
 * same way: codes 204 and 205 log the user out, 200 converts each entry into a CommentContent, and
 * anything else shows an error toast. Tapping a row opens MusicCommentActivity for that comment's
 * document_id.
 */
package cn.evrivo.tianfutv.module.music.fragment;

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
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicCommentActivity;
import cn.evrivo.tianfutv.module.music.bean.CommentContent;
import cn.evrivo.tianfutv.module.music.bean.CommentReply;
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
 * Must be hosted by an AlbumDetailsActivity, because both requests cast getActivity() to it to
 * read specialId; any other host fails with ClassCastException.
 */
public class CommentFragment extends RootFragment {
    public static final String FRAGMENT_TAG = "CommentFragment";
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;
    private CommonAdapter<CommentContent> mAdapter;
    /**
     * Number of the last page merged into mDataSet, starting at 0. refreshData sets it to 1 only
     * when page 1 has entries and otherwise leaves it as it was. loadData increments it before
     * requesting and rolls it back on an error, an empty page or an unknown code.
     */
    private int mIndex = 0;
    /**
     * Mutated in place with clear and add, and each change is followed by notifyDataSetChanged.
     * The item click handler indexes it by list position.
     */
    private List<CommentContent> mDataSet = new ArrayList<>();
    /**
     * Kept as a field so refreshSelf can call the same handler directly. It is null until
     * initEvent runs, so onCreateView must call initEvent before refreshSelf.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment2, container, false);
        ButterKnife.bind(this, view);
        // initListView has to run before any response arrives, since both callbacks call
        // mAdapter.notifyDataSetChanged.
        initListView();
        initEvent();
        refreshSelf();
        return view;
    }

    private void refreshSelf() {
        // Posted to the view so it runs after onCreateView returns. The spinner is shown and the
        // listener is called by hand with TOP, so the first load goes through the same path as a
        // user pull-down.
        mRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        // A small trigger distance, so a short drag at either end starts a refresh.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP resets to page 1 and BOTTOM fetches the next page; any other direction does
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

    /**
     * Requests page 1 with 20 items per page. On code 200 it clears mDataSet before adding, so the
     * list is replaced rather than appended.
     */
    private void refreshData() {
        OkHttpUtils
                .post()
                .url("http://api.service.example/v2/?c=Album&a=special_comment")
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("special_id", ((AlbumDetailsActivity) getActivity()).specialId)
                .build()
                .execute(new Callback<CommentReply>() {
                    @Override
                    public CommentReply parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, CommentReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // mRefreshLayout becomes null once the binder's unbind has cleared it, and
                        // a callback can still arrive after that, so it is guarded here.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(CommentReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Codes 204 and 205 are handled as an expired session. Both playback
                        // services are stopped, all downloads are paused, the persisted is_login
                        // flag is set to false, every activity tracked by ActivityManager is
                        // finished and LoginActivity is started.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            mDataSet.clear();
                            List<CommentReply.DataEntity> dataEntityList = response.getData();
                            // An empty first page leaves mIndex untouched. For example, starting
                            // from 0 a later bottom pull increments it to 1 and requests page 1
                            // again.
                            if (dataEntityList.size() != 0) {
                                mIndex = 1;
                            }
                            // Only time, content, picture and document_id are copied into each
                            // CommentContent.
                            for (CommentReply.DataEntity e : dataEntityList) {
                                CommentContent commentContent = new CommentContent();
                                commentContent.setTime(e.getTime());
                                commentContent.setContent(e.getContent());
                                commentContent.setPicture(e.getPicture());
                                commentContent.setDocument_id(e.getDocument_id());
                                mDataSet.add(commentContent);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * Increments mIndex first so the request carries the next page number. For example, after a
     * full refresh mIndex is 1, so this asks for page 2. An error, an empty page or a code other
     * than 200/204/205 undoes the increment, so the same page is requested on the next pull.
     */
    private void loadData() {
        mIndex++;
        OkHttpUtils
                .post()
                .url("http://api.service.example/v2/?c=Album&a=special_comment")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .addParams("special_id", ((AlbumDetailsActivity) getActivity()).specialId)
                .build()
                .execute(new Callback<CommentReply>() {
                    @Override
                    public CommentReply parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, CommentReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(CommentReply response) {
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
                            List<CommentReply.DataEntity> dataEntityList = response.getData();
                            // An empty page means no more comments, so the number is rolled back
                            // to the last page that had data: 3, then a request for 4, then back
                            // to 3.
                            if (dataEntityList.size() == 0) {
                                mIndex--;
                            }
                            for (CommentReply.DataEntity e : dataEntityList) {
                                CommentContent commentContent = new CommentContent();
                                commentContent.setTime(e.getTime());
                                commentContent.setContent(e.getContent());
                                commentContent.setPicture(e.getPicture());
                                commentContent.setDocument_id(e.getDocument_id());
                                mDataSet.add(commentContent);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void initListView() {
        // Each row loads the picture through ImageLoader with a loading placeholder and a failure
        // image, then shows the comment text and the time string as received.
        mAdapter = new CommonAdapter<CommentContent>(getContext(), mDataSet, R.layout.item_list_view_comment_fragment_content, null) {
            @Override
            public void convert(ViewHolder holder, CommentContent commentContent) {
                ImageView imageView = holder.getView(R.id.pic);
                ImageLoader.getInstance().loadImage(imageView, commentContent.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);

                TextView content = holder.getView(R.id.content);
                content.setText(commentContent.getContent());

                TextView time = holder.getView(R.id.time);
                time.setText(commentContent.getTime());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentMusicCommentActivity = new Intent(RootApplication.getContext(), MusicCommentActivity.class);
                // position indexes mDataSet directly, which matches the adapter rows because no
                // header views are added here. document_id is sent as a String extra.
                intentMusicCommentActivity.putExtra("document_id", mDataSet.get(position).getDocument_id() + "");
                startActivity(intentMusicCommentActivity);
                // Called right after startActivity so the bottom-in animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
            }
        });
    }
}
