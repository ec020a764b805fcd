/*
 * Shows a pull-to-refresh list of questions with their answers, loaded page by page over HTTP.
 * onCreateView binds the views, builds the adapter over mDataSet and installs the refresh
 * listener, then starts a top refresh, so initListView and initEvent must run before refreshSelf.
 * A pull from the top reloads page 1 and replaces the list. A pull from the bottom requests the
 * next page and appends it, with mIndex tracking the last page that loaded. Both loads handle
 * responses the same way: codes 204 and 205 force a logout, 200 fills the list, and any other code
 * shows an error.
 */
package cn.evrivo.tianfutv.module.questions.fragment;

import android.content.Intent;
import android.net.Uri;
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
import butterknife.OnClick;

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
import cn.evrivo.tianfutv.module.questions.activity.ManagementActivity;
import cn.evrivo.tianfutv.module.questions.activity.PublishActivity;
import cn.evrivo.tianfutv.module.questions.activity.QuestionsDetailsActivity;
import cn.evrivo.tianfutv.module.questions.bean.QuestionContent;
import cn.evrivo.tianfutv.module.questions.bean.QuestionsRelpy;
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
 * Fragment - 问答 主页
 */
public class QuestionsFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "QuestionsFragment";

    /**
     * Kept as a field so refreshSelf can call the same listener the layout uses, which gives the
     * first load the same path as a pull from the top.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * The list is shared with mAdapter and read by position in the item click handler. It is
     * changed in place and then followed by notifyDataSetChanged, so it must stay the same
     * instance. The same field also holds the page counter declared below: it starts at 0, and
     * each load moves it as described in refreshData and loadData.
     */
    private List<QuestionContent> mDataSet;
    private CommonAdapter<QuestionContent> mAdapter;
    /** 当前已加载的页码 */
    private int mIndex = 0;

    /**
     * The view binder fills both fields in onCreateView and its unbind sets them to null, which is
     * why the network callbacks check mRefreshLayout before using it.
     */
    @Bind(R.id.list_view)
    ListView mListView;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;

    /**
     * The list is created once per fragment instance, so every adapter built in onCreateView wraps
     * this same list.
     */
    public QuestionsFragment() {
        mDataSet = new ArrayList<>();
    }

    public static QuestionsFragment newInstance() {
        QuestionsFragment fragment = new QuestionsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_questions, container, false);
        // Binding must come before initListView and initEvent, because both use mListView and
        // mRefreshLayout.
        ButterKnife.bind(this, view);
        initListView();
        initEvent();
        refreshSelf();
        return view;
    }

    private void refreshSelf() {
        // Posted so it runs once the layout is attached. It shows the spinner and then calls the
        // listener directly, which starts the load the same way a pull from the top would.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        // refresh
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Any direction other than TOP or BOTTOM does nothing.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //下拉实现刷新
                    refreshData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    //上拉实现加载更多
                    loadData();
                }
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    private void refreshData() {
        // Always asks for page 1 with 20 rows; a successful response replaces the whole list.
        OkHttpUtils.post()
                .url("http://api.app.example/v2/?c=Issue&a=load_issue")
                .addParams("page", "1")
                .addParams("number", "20")
                .build()
                .execute(new Callback<QuestionsRelpy>() {
                    @Override
                    public QuestionsRelpy parseNetworkResponse(Response response) throws Exception {
                        // The body is read once into a string, and that same string is parsed by
                        // Gson into a QuestionsRelpy.
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, QuestionsRelpy.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The view may already be unbound when the request finishes, so the
                        // spinner is stopped only if the field is still set.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QuestionsRelpy response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // Codes 204 and 205 both lead to the forced logout below. The services are
                        // stopped through getActivity() before finishAllActivity closes the
                        // screens, and the login screen is started last.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            //停止服务
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            //暂停所有下载任务
                            FileDownloader.getImpl().pauseAll();
                            //本地还原需要重新登录
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //请求成功，清空数据列表并填充网络请求获取到的数据
                            mDataSet.clear();

                            List<QuestionsRelpy.DataEntity> dataEntityList = response.getData();
                            //包含数据
                            if (dataEntityList.size() != 0) {
                                // mIndex becomes 1 only when page 1 has rows. For example, on a
                                // new fragment with an empty page 1, mIndex stays 0, so the next
                                // bottom pull asks for page 1 again.
                                mIndex = 1;
                            }
                            // Each response entity is copied field by field into a
                            // QuestionContent, the type the adapter renders.
                            for (QuestionsRelpy.DataEntity e : dataEntityList) {
                                QuestionContent questionContent = new QuestionContent();
                                questionContent.setTime(e.getTime());
                                questionContent.setAnswer(e.getAnswer());
                                questionContent.setContent(e.getContent());
                                questionContent.setHeadportrait(e.getHeadportrait());
                                questionContent.setIssue_id(e.getIssue_id());
                                questionContent.setNickname(e.getNickname());
                                questionContent.setStatus(e.getStatus());
                                questionContent.setUserid(e.getUserid());
                                mDataSet.add(questionContent);
                            }

                            // Redraws the list from mDataSet after it has been cleared and
                            // refilled.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            //未知异常
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void loadData() {
        // The page is raised before the request so the parameter names the next page. For example,
        // after a refresh that returned rows, mIndex is 1 and this call asks for page 2. The error
        // path, an empty page and an unknown code each lower it again, so a later pull retries the
        // same page.
        mIndex++;
        OkHttpUtils.post()
                .url("http://api.app.example/v2/?c=Issue&a=load_issue")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .build()
                .execute(new Callback<QuestionsRelpy>() {
                    @Override
                    public QuestionsRelpy parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, QuestionsRelpy.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment so the next bottom pull asks for the same page
                        // again.
                        mIndex--;
                        if (mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(false);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QuestionsRelpy response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            //停止服务
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            //暂停所有下载任务
                            FileDownloader.getImpl().pauseAll();
                            //本地还原需要重新登录
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //请求成功，追加网络请求获取到的数据
                            List<QuestionsRelpy.DataEntity> dataEntityList = response.getData();
                            // After the rollback, mIndex still names the last page that had rows.
                            // For example, if mIndex is 3, this request asks for page 4; if page 4
                            // comes back empty, mIndex returns to 3.
                            if (dataEntityList.size() == 0) {
                                //没有新的数据可返回，页面不变
                                mIndex--;
                            }
                            // The rows are appended after the existing ones, unlike in
                            // refreshData, which clears the list first.
                            for (QuestionsRelpy.DataEntity e : dataEntityList) {
                                QuestionContent questionContent = new QuestionContent();
                                questionContent.setTime(e.getTime());
                                questionContent.setAnswer(e.getAnswer());
                                questionContent.setContent(e.getContent());
                                questionContent.setHeadportrait(e.getHeadportrait());
                                questionContent.setIssue_id(e.getIssue_id());
                                questionContent.setNickname(e.getNickname());
                                questionContent.setStatus(e.getStatus());
                                questionContent.setUserid(e.getUserid());
                                mDataSet.add(questionContent);
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An unrecognised code also rolls the page back, so the same page is
                            // requested next time.
                            mIndex--;
                            //未知异常
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }


    //=========================================================================
    //                             ListView 提问
    //=========================================================================

    @OnClick({R.id.me_ques, R.id.publish})
    public void click(View view) {
        // The view binder routes both ids to this method; any other id falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.me_ques:
                startActivity(new Intent(getContext(), ManagementActivity.class));
                break;
            case R.id.publish:
                startActivity(new Intent(getContext(), PublishActivity.class));
                break;
            default:
                break;
        }
    }

    private void initListView() {
        // convert fills one row from the QuestionContent at that position in mDataSet, reusing the
        // row's views through the holder.
        mAdapter = new CommonAdapter<QuestionContent>(getContext(), mDataSet, R.layout.item_list_view_questions_fragment_content, null) {
            @Override
            public void convert(ViewHolder holder, QuestionContent questionContent) {
                SimpleDraweeView draweeView = holder.getView(R.id.user_pic);
                // Uri.parse needs a non-null string, so each item is expected to carry a head
                // portrait address.
                draweeView.setImageURI(Uri.parse(questionContent.getHeadportrait()));

                TextView name = holder.getView(R.id.user_name);
                name.setText(questionContent.getNickname());

                //提问时间
                TextView time = holder.getView(R.id.user_time);
                time.setText(questionContent.getTime());

                //提问内容
                TextView title = holder.getView(R.id.title);
                title.setText(questionContent.getContent());

                //回答内容展示
                TextView content = holder.getView(R.id.content);
                content.setText(questionContent.getAnswer());

                //设置是否精华
                ImageView isBest = holder.getView(R.id.is_best);
                // A status of 0 hides the badge with INVISIBLE, which keeps its space so the row
                // does not shift; any other value shows it.
                isBest.setVisibility((questionContent.getStatus() == 0)?View.INVISIBLE:View.VISIBLE);
            }
        };

        mListView.setAdapter(mAdapter);
        // position is used directly as an index into mDataSet, the list the adapter shows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RootApplication.getContext(), QuestionsDetailsActivity.class);
                // The id is concatenated with an empty string, so the issue_id extra is stored as
                // a String.
                intent.putExtra("issue_id", mDataSet.get(position).getIssue_id() + "");

                startActivity(intent);
            }
        });
    }
}
