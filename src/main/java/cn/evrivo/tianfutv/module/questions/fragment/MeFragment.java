/*
 * Shows the signed-in user's own questions as a paged list, with pull-to-refresh at the top and
 * load-more at the bottom. onCreateView binds the views, builds the adapter over mDataSet,
 * installs one refresh listener and triggers an initial top refresh. A top refresh fetches page 1
 * and replaces mDataSet, while a bottom pull appends the next page to the same list, with mIndex
 * tracking the last page loaded. Both requests share the same expired-login handling. Tapping a
 * row opens the details screen for that question.
 */
package cn.evrivo.tianfutv.module.questions.fragment;

import android.content.Intent;
import android.net.Uri;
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
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.questions.activity.QuestionsDetailsActivity;
import cn.evrivo.tianfutv.module.questions.bean.MeContent;
import cn.evrivo.tianfutv.module.questions.bean.MeReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.view.SimpleDraweeView;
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
 * 描述：我的问题页面
 */

public class MeFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "MeFragment";
    /**
     * Last page whose results were kept. It is 0 before anything has loaded or after an empty
     * refresh, 1 after a refresh that returned rows, and it goes up by one with each non-empty
     * load-more.
     */
    private int mIndex = 0;
    /**
     * Backing rows for the list. It is cleared and refilled in place and never reassigned, so
     * mAdapter and the item click handler both index this same list.
     */
    private List<MeContent> mDataSet = new ArrayList<>();

    /**
     * Kept as a field so refreshSelf can call the same listener the layout uses for user swipes.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    private CommonAdapter<MeContent> mAdapter;


    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;

    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Takes no arguments, and the fragment needs no bundle state.
     */
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.bind(this, view);
        // Order matters: the adapter must exist before any response calls notifyDataSetChanged,
        // and mListener must be set before the task posted by refreshSelf runs.
        initListView();
        initEvent();
        refreshSelf();
        return view;
    }

    /**
     * Runs on a later turn of the main thread's message queue through the layout's post. It then
     * shows the spinner and calls mListener with TOP, so the first load follows the same path as a
     * user pull-down.
     */
    private void refreshSelf() {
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
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // TOP reloads from page 1 and BOTTOM appends the next page. Any other direction
                // does nothing.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    refreshData();
                } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadData();
                }
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    /**
     * Always asks for page 1 with 20 rows, whatever mIndex holds, and the reply then sets mIndex
     * to 1 or 0.
     */
    private void refreshData() {
        OkHttpUtils
                .post()
                .url("https://api.service.example/v2/?c=Issue&a=privacy_me")
                .addParams("page", "" + 1)
                .addParams("number", "20")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<MeReply>() {
                    @Override
                    public MeReply parseNetworkResponse(Response response) throws Exception {
                        // The body is read once into a string so it can be both logged and parsed.
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, MeReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the spinner stops and mDataSet keeps its old rows.
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MeReply response) {
                        // The spinner stops before any check, so it stops on every reply, even
                        // when the fragment has left its activity.
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                        // 已离开此页
                        if (getActivity() == null) {
                            // When the fragment is detached, getActivity is null and nothing else
                            // is done, not even the session reset.
                            return;
                        }
                        // 登录过期
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            // 停止后台服务
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            // This is the same session reset PublishActivity performs, driven
                            // through the host activity: services stop, downloads pause, is_login
                            // becomes false, every tracked activity finishes and the login screen
                            // opens.
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // 清空数据
                            mDataSet.clear();
                            // mDataSet was just cleared, so an empty page leaves the list empty
                            // and mIndex at 0. The next bottom pull then asks for page 1 again.
                            List<MeReply.DataEntity> list = response.getData();
                            mIndex = list.size() != 0 ? 1 : 0;
                            // Each DataEntity is copied field by field into a new MeContent, the
                            // type the adapter renders.
                            for (MeReply.DataEntity entity : list) {
                                MeContent content = new MeContent();
                                content.setI_content(entity.getI_content());
                                content.setTime(entity.getTime());
                                content.setContent(entity.getContent());
                                content.setHeadportrait(entity.getHeadportrait());
                                content.setIssue_id(entity.getIssue_id());
                                content.setNickname(entity.getNickname());
                                content.setUserid(entity.getUserid());
                                mDataSet.add(content);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Any other code leaves mDataSet and mIndex unchanged and only shows a
                            // toast.
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * mIndex is raised before the request so the next page is sent. It is lowered again on a
     * network error, an empty page or an unknown code, so a later pull asks for the same page. For
     * example, with mIndex at 1 a pull sends page 2: if rows come back it stays at 2, and an empty
     * reply returns it to 1.
     */
    private void loadData() {
        mIndex++;
        OkHttpUtils
                .post()
                .url("https://api.service.example/v2/?c=Issue&a=privacy_me")
                .addParams("page", "" + mIndex)
                .addParams("number", "20")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<MeReply>() {
                    @Override
                    public MeReply parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, MeReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment from loadData so the next pull asks for the same
                        // page.
                        mIndex--;
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MeReply response) {
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // 登录过期
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            // 停止后台服务
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            List<MeReply.DataEntity> list = response.getData();
                            // An empty page steps mIndex back, so a later pull requests this same
                            // page again.
                            if (list.size() == 0) mIndex--;
                            for (MeReply.DataEntity entity : list) {
                                MeContent content = new MeContent();
                                content.setI_content(entity.getI_content());
                                content.setTime(entity.getTime());
                                content.setContent(entity.getContent());
                                content.setHeadportrait(entity.getHeadportrait());
                                content.setIssue_id(entity.getIssue_id());
                                content.setNickname(entity.getNickname());
                                content.setUserid(entity.getUserid());
                                // Rows are appended after the existing ones, and nothing checks
                                // for duplicates across pages.
                                mDataSet.add(content);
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
        mAdapter = new CommonAdapter<MeContent>(getContext(), mDataSet,
                R.layout.item_list_view_me_fragment, null) {
            @Override
            public void convert(ViewHolder holder, MeContent meContent) {
                SimpleDraweeView draweeView = holder.getView(R.id.picture);
                draweeView.setImageURI(Uri.parse(meContent.getHeadportrait()));
                TextView content = holder.getView(R.id.content);
                content.setText(meContent.getI_content());
                TextView title = holder.getView(R.id.title);
                title.setText(meContent.getContent());
                TextView name = holder.getView(R.id.name);
                name.setText(meContent.getNickname());
                TextView time = holder.getView(R.id.time);
                time.setText(meContent.getTime());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDataSet directly, and the issue id is sent as a string extra
                // under issue_id.
                Intent intent = new Intent(RootApplication.getContext(), QuestionsDetailsActivity.class);
                intent.putExtra("issue_id", "" + mDataSet.get(position).getIssue_id());
                startActivity(intent);
            }
        });
    }
}
