/*
 * Shows two lists of question replies from one paged endpoint: authstr entries fill mUnListView
 * and release entries fill mListView. onCreateView binds views, builds both adapters and installs
 * the refresh listener before posting the first top refresh, since the network callbacks use all
 * of them. A top pull reloads page 1 and replaces both lists; a bottom pull fetches the next page
 * and appends only release entries, with mIndex tracking the last page held. Code 200 updates the
 * lists, 204 or 205 logs the user out, and any other code shows an error toast.
 */
package cn.evrivo.tianfutv.module.questions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.widget.MyListView;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.questions.activity.QuestionsDetailsActivity;
import cn.evrivo.tianfutv.module.questions.bean.Reply1Content;
import cn.evrivo.tianfutv.module.questions.bean.Reply2Content;
import cn.evrivo.tianfutv.module.questions.bean.ReplyContent;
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

public class ReplyFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "ReplyFragment";

    /**
     * Builds the fragment with no arguments; all shown data comes from the network once the view
     * is created.
     */
    public static ReplyFragment newInstance() {
        ReplyFragment fragment = new ReplyFragment();
        return fragment;
    }

    @Bind(R.id.list_view_unchecked)
    MyListView mUnListView;
    @Bind(R.id.list_view_check)
    MyListView mListView;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;

    /**
     * Kept in a field so refreshSelf can fire the same handler the layout uses for user pulls.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    private CommonAdapter<Reply1Content> mUnAdapter;
    private CommonAdapter<Reply2Content> mAdapter;
    /**
     * Highest release page held in mDataSet; loadData raises it before a request and lowers it
     * again when the request fails, returns a code other than 200 or returns an empty page.
     */
    private int mIndex = 0;

    /**
     * Backs mUnAdapter; rebuilt from authstr entries only on a top refresh, never by paging.
     */
    private List<Reply1Content> mUnDataSet = new ArrayList<>();
    /**
     * Backs mAdapter; replaced on a top refresh and appended to by each bottom load.
     */
    private List<Reply2Content> mDataSet = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reply, container, false);
        // Binding must come first because initListView, initEvent and refreshSelf all use the
        // bound views.
        ButterKnife.bind(this, view);
        initListView();
        initEvent();
        // Runs last: the posted refresh calls mListener and the callbacks notify both adapters, so
        // initEvent and initListView must already have run.
        refreshSelf();
        return view;
    }

    /**
     * 刷新自身
     */
    private void refreshSelf() {
        // Posting defers the start to a later pass of the UI thread's message queue instead of
        // running it inside onCreateView.
        mRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mRefreshLayout.setRefreshing(true);
                // Calling the listener directly with TOP routes into refreshData, the same path a
                // user pull-down takes.
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * 初始化刷新事件
     */
    private void initEvent() {
        // Created as a named instance rather than inline so it can be stored in mListener and
        // reused by refreshSelf.
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Direction picks the request: TOP reloads from page 1, BOTTOM fetches the next
                // page, and any other direction does nothing.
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
     * 刷新状态
     */
    private void refreshData() {
        // Always requests page 1 with 20 items, sending the cached user id and token; the page
        // number here does not read mIndex.
        OkHttpUtils
                .post()
                .url("https://api.sample.example/v2/?c=Issue&a=load_issue_v2")
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("userid", String.valueOf(CacheManager.getPermanent("user_id", Integer.class, 0)))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<ReplyContent>() {

                    @Override
                    public ReplyContent parseNetworkResponse(Response response) throws Exception {
                        // Reads the body once as text so it can be logged and then parsed by Gson
                        // into the ReplyContent that onResponse receives.
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, ReplyContent.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The view binder's unbind sets this field to null, so a reply arriving
                        // after the view is torn down must not touch it.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // A failed refresh leaves both lists and mIndex as they were and only
                        // reports a network error.
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(ReplyContent response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // 204 and 205 are treated as an expired login: audio and music services
                        // stop, downloads pause, is_login is cleared, every tracked activity
                        // finishes and the login screen opens.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        }else if (response.getCode() == 200) {
                            // Both lists are cleared before refilling, so a top refresh replaces
                            // rather than appends; each entry is copied field by field into a
                            // list-item bean.
                            mUnDataSet.clear();
                            List<ReplyContent.DataEntity.AuthstrEntity> authstrEntityList = response.getData().getAuthstr();
                            for (ReplyContent.DataEntity.AuthstrEntity e : authstrEntityList) {
                                Reply1Content reply1Content = new Reply1Content();
                                reply1Content.setTime(e.getTime());
                                reply1Content.setContent(e.getContent());
                                reply1Content.setI_content(e.getI_content());
                                reply1Content.setIssue_id(e.getIssue_id());
                                mUnDataSet.add(reply1Content);
                            }
                            mUnAdapter.notifyDataSetChanged();
                            mDataSet.clear();
                            List<ReplyContent.DataEntity.ReleaseEntity> releaseEntityList = response.getData().getRelease();
                            // mIndex is 1 when the first page has release items, and 0 after an
                            // empty first page, so the next pull asks for page 1.
                            if (releaseEntityList.size() != 0) {
                                mIndex = 1;
                            } else {
                                mIndex = 0;
                            }
                            // Copies each release entry into mDataSet, which was emptied just
                            // above.
                            for (ReplyContent.DataEntity.ReleaseEntity e : releaseEntityList) {
                                Reply2Content reply2Content = new Reply2Content();
                                reply2Content.setTime(e.getTime());
                                reply2Content.setContent(e.getContent());
                                reply2Content.setI_content(e.getI_content());
                                reply2Content.setIssue_id(e.getIssue_id());
                                mDataSet.add(reply2Content);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }

                    }
                });
    }

    /**
     * 加载状态
     */
    private void loadData() {
        // Raising mIndex before the request makes it the page asked for; for example, after a
        // non-empty first page mIndex goes from 1 to 2 and page 2 is requested.
        mIndex++;
        OkHttpUtils
                .post()
                .url("https://api.sample.example/v2/?c=Issue&a=load_issue_v2")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .addParams("userid", String.valueOf(CacheManager.getPermanent("user_id", Integer.class, 0)))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<ReplyContent>() {

                    @Override
                    public ReplyContent parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, ReplyContent.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment so the next bottom pull retries the same page.
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(ReplyContent response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // Same expired-login handling as in refreshData.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        }else if (response.getCode() == 200) {
                            List<ReplyContent.DataEntity.ReleaseEntity> releaseEntityList = response.getData().getRelease();
                            // An empty page means nothing more was returned; lowering mIndex makes
                            // the next pull ask for the same page again, so page 2 is requested on
                            // every pull while it stays empty.
                            if (releaseEntityList.size() == 0) {
                                mIndex--;
                            }
                            // Unlike refreshData, mDataSet is not cleared, so these items follow
                            // those already shown.
                            for (ReplyContent.DataEntity.ReleaseEntity e : releaseEntityList) {
                                Reply2Content reply2Content = new Reply2Content();
                                reply2Content.setTime(e.getTime());
                                reply2Content.setContent(e.getContent());
                                reply2Content.setI_content(e.getI_content());
                                reply2Content.setIssue_id(e.getIssue_id());
                                mDataSet.add(reply2Content);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Any other code also rolls the page back, keeping mIndex equal to the
                            // last page actually appended.
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }

                    }
                });
    }

    /**
     * 初始化Listview
     */
    private void initListView() {
        mUnListView.setFocusable(false);
        mListView.setFocusable(false);
        // Both adapters share one item layout; this one puts content in the title view, i_content
        // in the content view and time in the time view.
        mUnAdapter = new CommonAdapter<Reply1Content>(getContext(), mUnDataSet, R.layout.item_list_view_reply_fragment, null) {
            @Override
            public void convert(ViewHolder holder, Reply1Content reply1Content) {
                TextView title = holder.getView(R.id.title);
                title.setText(reply1Content.getContent());
                TextView content = holder.getView(R.id.content);
                content.setText(reply1Content.getI_content());
                TextView time = holder.getView(R.id.time);
                time.setText(reply1Content.getTime());
            }
        };
        mUnListView.setAdapter(mUnAdapter);

        // The tapped position indexes straight into mUnDataSet, and the issue id is passed to the
        // details screen as a string extra named issue_id.
        mUnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RootApplication.getContext(), QuestionsDetailsActivity.class);
                intent.putExtra("issue_id", mUnDataSet.get(position).getIssue_id() + "");
                startActivity(intent);
            }
        });

        // Same item layout and field mapping as mUnAdapter, but over mDataSet, so items added by
        // bottom loads appear here.
        mAdapter = new CommonAdapter<Reply2Content>(getContext(), mDataSet, R.layout.item_list_view_reply_fragment, null) {
            @Override
            public void convert(ViewHolder holder, Reply2Content reply2Content) {
                TextView content = holder.getView(R.id.content);
                content.setText(reply2Content.getI_content());
                TextView title = holder.getView(R.id.title);
                title.setText(reply2Content.getContent());
                TextView time = holder.getView(R.id.time);
                time.setText(reply2Content.getTime());
            }
        };
        mListView.setAdapter(mAdapter);

        // Opens the same details screen for the tapped release item, looked up by position in
        // mDataSet.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RootApplication.getContext(), QuestionsDetailsActivity.class);
                intent.putExtra("issue_id", mDataSet.get(position).getIssue_id() + "");
                startActivity(intent);
            }
        });
    }

}
