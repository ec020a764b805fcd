/*
 * Shows the signed-in user's questions in two lists filled from one paged endpoint: authstr
 * entries go to the upper list and release entries to the lower one. onCreateView binds the views,
 * builds both adapters, installs the refresh listener and then starts a top refresh, and
 * refreshSelf relies on that order because it calls the listener field that initEvent sets. A top
 * pull reloads page 1 and replaces both lists, while a bottom pull requests the next page and
 * appends only release entries. mIndex tracks the last page appended to the lower list and is
 * rolled back when a page request fails or comes back empty. Reply codes 204 and 205 stop playback
 * and downloads, clear the login flag and send the user to the login screen.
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
import cn.evrivo.tianfutv.module.questions.bean.Quiz1Content;
import cn.evrivo.tianfutv.module.questions.bean.Quiz2Content;
import cn.evrivo.tianfutv.module.questions.bean.QuizReply;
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

public class QuizFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "QuizFragment";

    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;

    @Bind(R.id.list_view_unchecked)
    MyListView mUnListView;

    @Bind(R.id.list_view_check)
    MyListView mListView;

    /**
     * Each adapter is built over one of the data lists below, so changes to those lists appear
     * only after notifyDataSetChanged is called.
     */
    private CommonAdapter<Quiz1Content> mUnAdapter;
    private CommonAdapter<Quiz2Content> mAdapter;

    /**
     * Kept in a field so refreshSelf can invoke the same handler that a user pull triggers; it is
     * null until initEvent runs.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;

    /**
     * Number of the last page loaded into the lower list, where 0 means none has been loaded yet.
     * loadData increments it before sending, so after a refresh sets it to 1 the next bottom pull
     * asks for page 2.
     */
    private int mIndex = 0;

    /**
     * The lists are cleared and refilled in place rather than reassigned, so the adapters built
     * over these same instances see the new items.
     */
    private List<Quiz1Content> mUnDataSet = new ArrayList<>();
    private List<Quiz2Content> mDataSet = new ArrayList<>();


    /**
     * No argument bundle is set, because all content is fetched from the network once the view
     * exists.
     */
    public static QuizFragment newInstance(){
        QuizFragment fragment = new QuizFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);

        ButterKnife.bind(this, view);
        // The adapters and the listener must exist before refreshSelf, because its posted task
        // calls mListener and the reply handlers call notifyDataSetChanged on both adapters.
        initListView();
        initEvent();
        refreshSelf();

        return view;
    }



    private void refreshSelf() {
        // Posting defers the spinner and the first load until the layout's message queue runs. The
        // listener is called directly with TOP, so the initial load follows the same path as a
        // pull from the top.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP reloads from page 1 and BOTTOM loads the next page; any other direction does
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
        // Always requests page 1 with 20 items per page. When nothing is cached, the user id falls
        // back to 0 and the token to the literal "token".
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=Issue&a=load_user_issue")
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class,0))
                .addParams("token",CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<QuizReply>() {
                    @Override
                    public QuizReply parseNetworkResponse(Response response) throws Exception {
                        // The raw body is logged, then parsed with Gson, and the result is the
                        // object onResponse receives.
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, QuizReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The field is null once the binder's unbind has run, so this check keeps
                        // a late failure from touching a released view.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QuizReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // 204/205: login expired, stop playback and downloads and go back to login
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            // The persisted login flag is reset before every managed activity is
                            // finished and the login screen is started.
                            CacheManager.setPermanent("is_login",false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(),LoginActivity.class));
                            return;
                        }else if(response.getCode() != 200){
                            T.getInstance().showShort("未知错误");
                            return;
                        }


                        // The upper list is replaced in full on every refresh and is never paged,
                        // because loadData never touches it.
                        mUnDataSet.clear();
                        List<QuizReply.DataEntity.AuthstrEntity> authstrEntityList = response.getData().getAuthstr();
                        for (QuizReply.DataEntity.AuthstrEntity e : authstrEntityList) {
                            Quiz1Content quiz1Content = new Quiz1Content();
                            quiz1Content.setTime(e.getTime());
                            quiz1Content.setContent(e.getContent());
                            quiz1Content.setIssue_id(e.getIssue_id());
                            mUnDataSet.add(quiz1Content);
                        }
                        mUnAdapter.notifyDataSetChanged();

                        mDataSet.clear();
                        List<QuizReply.DataEntity.ReleaseEntity> releaseEntityList = response.getData().getRelease();
                        // Example: if page 1 returns 3 release entries, mIndex becomes 1 and the
                        // next bottom pull requests page 2. If page 1 returns none, mIndex keeps
                        // its previous value, which is 0 on the first load, so the next bottom
                        // pull requests page 1.
                        if (releaseEntityList.size() != 0) {
                            mIndex = 1;
                        }
                        for (QuizReply.DataEntity.ReleaseEntity e : releaseEntityList) {
                            Quiz2Content quiz2Content = new Quiz2Content();
                            quiz2Content.setTime(e.getTime());
                            quiz2Content.setContent(e.getContent());
                            quiz2Content.setIssue_id(e.getIssue_id());
                            mDataSet.add(quiz2Content);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadData() {
        // Incremented before the request so that the page parameter uses the new value. onError, a
        // non-200 code other than 204/205, and an empty page each decrement it again. Example:
        // with mIndex at 1, page 2 is requested, and if it comes back empty mIndex returns to 1 so
        // the next pull retries page 2.
        mIndex++;
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=Issue&a=load_user_issue")
                .addParams("page", "" + mIndex)
                .addParams("number", "20")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class,0))
                .addParams("token",CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<QuizReply>() {
                    @Override
                    public QuizReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, QuizReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment so that a failed page is requested again on the
                        // next bottom pull.
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QuizReply response) {
                        // The spinner is stopped before the activity check, so it is also cleared
                        // when the reply arrives after the fragment has left its activity.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login",false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(),LoginActivity.class));
                            return;
                        }else if(response.getCode() != 200){
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                            return;
                        }
                        // Only release entries are appended; any authstr entries in later pages
                        // are ignored.
                        List<QuizReply.DataEntity.ReleaseEntity> releaseEntityList = response.getData().getRelease();
                        if (releaseEntityList.size() == 0) {
                            mIndex--;
                        }
                        for (QuizReply.DataEntity.ReleaseEntity e : releaseEntityList) {
                            Quiz2Content quiz2Content = new Quiz2Content();
                            quiz2Content.setTime(e.getTime());
                            quiz2Content.setContent(e.getContent());
                            quiz2Content.setIssue_id(e.getIssue_id());
                            mDataSet.add(quiz2Content);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initListView(){
        mUnListView.setFocusable(false);
        mListView.setFocusable(false);

        // Both adapters use the same item layout and fill only the content and time text views.
        mUnAdapter = new CommonAdapter<Quiz1Content>(getContext(),mUnDataSet,R.layout.item_list_view_quiz_fragment,null) {
            @Override
            public void convert(ViewHolder holder, Quiz1Content quiz1Content) {
                TextView content = holder.getView(R.id.content);
                content.setText(quiz1Content.getContent());
                TextView time = holder.getView(R.id.time);
                time.setText(quiz1Content.getTime());
            }
        };
        mUnListView.setAdapter(mUnAdapter);
        mUnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mAdapter = new CommonAdapter<Quiz2Content>(getContext(),mDataSet,R.layout.item_list_view_quiz_fragment,null) {
            @Override
            public void convert(ViewHolder holder, Quiz2Content quiz2Content) {
                TextView content = holder.getView(R.id.content);
                content.setText(quiz2Content.getContent());
                TextView time = holder.getView(R.id.time);
                time.setText(quiz2Content.getTime());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RootApplication.getContext(), QuestionsDetailsActivity.class);
                // position indexes mDataSet directly, which matches the rows because mAdapter was
                // built over this list. The issue id is passed as a string extra named issue_id.
                intent.putExtra("issue_id","" + mDataSet.get(position).getIssue_id());

                startActivity(intent);
            }
        });
    }
}
