/*
 * Shows one question with its answers in a paged, pull-to-refresh list, and lets the user post
 * replies or pick a best answer. onCreate reads the issue id, binds views, builds a two-layout
 * adapter and the refresh listener, then starts a top refresh. A top pull reloads page 1 into
 * mDataSet with the question as item 0; a bottom pull appends the next page, whose number is
 * tracked by mIndex. Sending a reply or marking a best answer posts to the server and then reloads
 * or updates the list. Every server callback treats codes 204 and 205 as an expired login and
 * sends the user to the login screen.
 */
package cn.evrivo.tianfutv.module.questions.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.questions.bean.QuestionsDetailsContent;
import cn.evrivo.tianfutv.module.questions.bean.QuestionsDetailsReply;
import cn.evrivo.tianfutv.module.questions.bean.Reply;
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

public class QuestionsDetailsActivity extends RootActivity {

    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;
    @Bind(R.id.title_num)
    TextView mTitleNum;
    @Bind(R.id.edit_text)
    EditText mEditText;


    /**
     * Issue id from the launching intent's "issue_id" extra; it is sent as issue_id with every
     * request this screen makes.
     */
    private String mIssueId;
    /**
     * Number of the last answer page that loaded. refreshData sets it to 1, and loadData advances
     * it before each request and steps it back when the page fails or is empty.
     */
    private int mIndex = 0;
    /**
     * Rows for the list. After a refresh, index 0 is the question (mode 0) and the later entries
     * are answers (mode 1); the row-tap and set-best handlers rely on index 0 being the question.
     */
    private List<QuestionsDetailsContent> mDataSet = new ArrayList<>();
    private CommonAdapter<QuestionsDetailsContent> mAdapter;
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * True when the logged-in user asked this question. It is recomputed on each page-1 refresh
     * and decides whether answer rows offer the set-best action.
     */
    private boolean mIsSelf = false;
    /**
     * User id of the answer author that the next reply is addressed to, where 0 means the asker.
     * It is set by tapping a row and sent as privacy_id.
     */
    private int mPrivacyId = 0;
    /**
     * Blocking dialog for the send and set-best requests. Each request stores a new instance here,
     * and its callbacks cancel whatever the field holds.
     */
    private ProgressDialog mProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The issue id is read before any request, views are bound after
        // setContentView so their ids resolve, and the adapter and listener must exist before
        // refreshSelf calls mListener.
        super.onCreate(savedInstanceState);
        initIntent();
        setContentView(R.layout.activity_questions_details);
        ButterKnife.bind(this);
        initListView();
        initEvent();
        refreshSelf();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mIssueId = intent.getStringExtra("issue_id");
    }

    /**
     * Starts a page-1 load with the spinner showing. Posting to the layout defers this until the
     * view is attached and laid out. The listener is invoked directly with TOP, so initEvent must
     * have run first. It is also called after a successful send so the new answer appears.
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
        // One listener serves both edges: TOP reloads from page 1 and BOTTOM appends the next
        // page. It is kept in a field so refreshSelf can invoke it without a gesture.
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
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
     * Requests page 1 at 20 answers per page and rebuilds mDataSet from scratch: the question
     * becomes item 0, followed by the answers in the order the server sent them.
     */
    private void refreshData() {
        OkHttpUtils
                .post()
                .url("http://api.qa-host.example/v2/?c=Issue&a=issue_details")
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("issue_id", mIssueId)
                .build()
                .execute(new Callback<QuestionsDetailsReply>() {
                    @Override
                    public QuestionsDetailsReply parseNetworkResponse(Response response) throws Exception {
                        String jsonStr = response.body().string();
                        L.e(jsonStr);
                        return new Gson().fromJson(jsonStr, QuestionsDetailsReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Stops the spinner on failure as well as success, so it doesn't stay
                        // visible after a "network error" toast.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QuestionsDetailsReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Codes 204 and 205 mean the session expired. The handler stops both audio
                        // services, pauses every download, clears the is_login flag, closes all
                        // tracked activities and opens the login screen.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));

                        } else if (response.getCode() == 200) {
                            // Compares the asker's id with the cached user id, which falls back to
                            // -1 when none is cached.
                            mIsSelf = response.getData().getIssue().getUserid() == CacheManager.getPermanent("user_id", Integer.class, -1);
                            // Clearing first makes a refresh replace the rows from earlier pages
                            // instead of adding to them.
                            mDataSet.clear();
                            mTitleNum.setText(response.getData().getQuantity() + "个回答");
                            //添加文章
                            QuestionsDetailsContent questionsDetailsContent = new QuestionsDetailsContent();
                            // The question is wrapped as a mode-0 row so the adapter renders it
                            // with the title layout at position 0.
                            questionsDetailsContent.setMode(0);
                            questionsDetailsContent.setTime(response.getData().getIssue().getTime());
                            questionsDetailsContent.setUserid(response.getData().getIssue().getUserid());
                            questionsDetailsContent.setContent(response.getData().getIssue().getContent());
                            questionsDetailsContent.setDescribe(response.getData().getIssue().getDescribe());
                            questionsDetailsContent.setHeadportrait(response.getData().getIssue().getHeadportrait());
                            questionsDetailsContent.setNickname(response.getData().getIssue().getNickname());
                            mDataSet.add(questionsDetailsContent);
                            //添加回答
                            List<QuestionsDetailsReply.DataEntity.AnswerEntity> answerEntityList = response.getData().getAnswer();
                            // mIndex becomes 1 only when page 1 holds answers. For example, if 20
                            // answers arrive, mIndex is 1 and the next bottom pull asks for page
                            // 2.
                            if (answerEntityList.size() != 0) {
                                mIndex = 1;
                            }
                            for (QuestionsDetailsReply.DataEntity.AnswerEntity e : answerEntityList) {
                                QuestionsDetailsContent content = new QuestionsDetailsContent();
                                // Mode 1 selects the answer layout and view type 1 in the adapter.
                                content.setMode(1);
                                content.setTime(e.getTime());
                                content.setUserid(e.getUserid());
                                content.setAnswer_id(e.getAnswer_id());
                                content.setContent(e.getContent());
                                content.setHeadportrait(e.getHeadportrait());
                                content.setNickname(e.getNickname());
                                content.setOfficial(e.getOfficial());
                                content.setStatus(e.getStatus());
                                mDataSet.add(content);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });

    }

    /**
     * Fetches the next answer page and appends it. mIndex is bumped before the request so the new
     * page number goes out in the params. It is stepped back on a network error, an empty page or
     * an unexpected code, so the next pull retries the same number. For example, with mIndex at 1
     * a pull sends page 2; if page 2 is empty, mIndex returns to 1 and the next pull asks for page
     * 2 again.
     */
    private void loadData() {
        mIndex++;
        OkHttpUtils
                .post()
                .url("http://api.qa-host.example/v2/?c=Issue&a=issue_details")
                .addParams("page", "" + mIndex)
                .addParams("number", "20")
                .addParams("issue_id", mIssueId)
                .build()
                .execute(new Callback<QuestionsDetailsReply>() {
                    @Override
                    public QuestionsDetailsReply parseNetworkResponse(Response response) throws Exception {
                        String jsonStr = response.body().string();
                        L.e(jsonStr);
                        return new Gson().fromJson(jsonStr, QuestionsDetailsReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the increment so the failed page is requested again on the next
                        // pull.
                        L.e(e);
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QuestionsDetailsReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Handles an expired session the same way refreshData does.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));

                        } else if (response.getCode() == 200) {
                            //添加回答
                            List<QuestionsDetailsReply.DataEntity.AnswerEntity> answerEntityList = response.getData().getAnswer();
                            if (answerEntityList.size() == 0) {
                                mIndex--;
                            }
                            for (QuestionsDetailsReply.DataEntity.AnswerEntity e : answerEntityList) {
                                QuestionsDetailsContent content = new QuestionsDetailsContent();
                                content.setMode(1);
                                content.setTime(e.getTime());
                                content.setAnswer_id(e.getAnswer_id());
                                content.setUserid(e.getUserid());
                                content.setContent(e.getContent());
                                content.setHeadportrait(e.getHeadportrait());
                                content.setNickname(e.getNickname());
                                content.setOfficial(e.getOfficial());
                                content.setStatus(e.getStatus());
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
        mAdapter = new CommonAdapter<QuestionsDetailsContent>(this,
                mDataSet,
                -1,
                new CommonAdapter.CommonSupport<QuestionsDetailsContent>() {
                    @Override
                    public int getLayoutId(int position, QuestionsDetailsContent questionsDetailsContent) {

                        // Mode 0, the question, takes the title layout; any other mode takes the
                        // answer layout.
                        return questionsDetailsContent.getMode() == 0 ? R.layout.item_list_view_questions_details_activity_title :
                                R.layout.item_list_view_questions_details_activity_content;

                    }

                    @Override
                    public int getViewTypeCount() {
                        // Two view types let ListView recycle question rows and answer rows
                        // separately. getItemViewType must return only 0 or 1 to stay within this
                        // count.
                        return 2;
                    }

                    @Override
                    public int getItemViewType(int position, QuestionsDetailsContent questionsDetailsContent) {
                        return questionsDetailsContent.getMode() == 0 ? 0 : 1;
                    }
                }
        ) {
            @Override
            public void convert(ViewHolder holder, final QuestionsDetailsContent questionsDetailsContent) {
                // Dispatches on the layout the holder was inflated with, which matches the choice
                // getLayoutId made for the item.
                switch (holder.getLayoutResId()) {
                    case R.layout.item_list_view_questions_details_activity_title:
                        TextView title = holder.getView(R.id.title);
                        title.setText(questionsDetailsContent.getContent());

                        TextView content = holder.getView(R.id.content);
                        content.setText(questionsDetailsContent.getDescribe());

                        TextView name = holder.getView(R.id.name);
                        name.setText(questionsDetailsContent.getNickname());

                        TextView time = holder.getView(R.id.time);
                        time.setText(questionsDetailsContent.getTime());

                        SimpleDraweeView draweeView = holder.getView(R.id.user_pic);
                        draweeView.setImageURI(Uri.parse(questionsDetailsContent.getHeadportrait()));
                        break;

                    case R.layout.item_list_view_questions_details_activity_content:
                        final ImageView ivBest = holder.getView(R.id.iv_best);
                        // Visible only to the asker. INVISIBLE keeps the view's space, so the row
                        // layout doesn't shift between askers and other users.
                        ivBest.setVisibility(mIsSelf ? View.VISIBLE : View.INVISIBLE);

                        SimpleDraweeView draweeView2 = holder.getView(R.id.picture);
                        draweeView2.setImageURI(Uri.parse(questionsDetailsContent.getHeadportrait()));

                        ImageView rootIv = holder.getView(R.id.root_image_view);
                        TextView rootTv = holder.getView(R.id.root_text_view);
                        TextView name2 = holder.getView(R.id.name_2);
                        // Official answers (official == 1) show the root icon and put the name in
                        // root_text_view; the others put the name in name_2. Both branches set
                        // every view's visibility because rows are recycled.
                        if (questionsDetailsContent.getOfficial() == 1) {
                            rootIv.setVisibility(View.VISIBLE);
                            rootTv.setVisibility(View.VISIBLE);
                            name2.setVisibility(View.GONE);

                            rootTv.setText(questionsDetailsContent.getNickname());
                        } else {
                            rootIv.setVisibility(View.GONE);
                            rootTv.setVisibility(View.GONE);
                            name2.setVisibility(View.VISIBLE);

                            name2.setText(questionsDetailsContent.getNickname());
                        }

                        ImageView bestIv = holder.getView(R.id.is_best);
                        // Status 1 marks the chosen best answer.
                        if (questionsDetailsContent.getStatus() == 1) {
                            bestIv.setVisibility(View.VISIBLE);
                        } else {
                            bestIv.setVisibility(View.INVISIBLE);
                        }

                        final TextView moreOrLessTv = holder.getView(R.id.more_text_view);
                        final ImageView moreOrLessIv = holder.getView(R.id.more_image_view);
                        final TextView contentTv = holder.getView(R.id.content_text_view);
                        contentTv.setText(questionsDetailsContent.getContent());
                        // isMore lives on the item, so the expanded state survives view recycling.
                        // Expanded shows every line with the collapse label; collapsed caps the
                        // text at 3 lines.
                        if (questionsDetailsContent.isMore()) {
                            moreOrLessTv.setText("收起");
                            moreOrLessIv.setImageResource(R.mipmap.up);
                            contentTv.setMaxLines(Integer.MAX_VALUE);
                        } else {
                            moreOrLessTv.setText("全部展开");
                            contentTv.setMaxLines(3);
                            moreOrLessIv.setImageResource(R.mipmap.down);
                        }
                        // The row position is saved in the tag so the deferred check below can
                        // tell whether this view still shows the same row when it runs.
                        contentTv.setTag(holder.getPosition() + "");
                        // Posted so it runs after the text has been laid out and getLayout can
                        // report line and ellipsis counts. It acts only while the row is
                        // collapsed. If getLayout is still null, the toggle's visibility is left
                        // unchanged.
                        contentTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (moreOrLessTv.getText().toString().equals("全部展开") && contentTv.getTag().toString().equals("" + holder.getPosition())) {
                                    Layout l = contentTv.getLayout();
                                    if (l != null) {
                                        int lines = l.getLineCount();
                                        // show the toggle only when the collapsed text is cut off
                                        if (lines > 0 && l.getEllipsisCount(lines - 1) > 0) {
                                            moreOrLessTv.setVisibility(View.VISIBLE);
                                            moreOrLessIv.setVisibility(View.VISIBLE);

                                        } else {
                                            moreOrLessTv.setVisibility(View.GONE);
                                            moreOrLessIv.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        });

                        View moreOrLess = holder.getView(R.id.more_less);
                        // Uses the label text as the current state: it switches between full text
                        // and 3 lines, stores the new state on the item, and refreshes the list so
                        // convert re-applies it.
                        moreOrLess.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (moreOrLessTv.getText().toString().equals("全部展开")) {
                                    moreOrLessTv.setText("收起");
                                    moreOrLessIv.setImageResource(R.mipmap.up);
                                    contentTv.setMaxLines(Integer.MAX_VALUE);
                                    questionsDetailsContent.setIsMore(true);
                                } else {
                                    moreOrLessTv.setText("全部展开");
                                    contentTv.setMaxLines(3);
                                    moreOrLessIv.setImageResource(R.mipmap.down);
                                    questionsDetailsContent.setIsMore(false);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });


                        TextView time2 = holder.getView(R.id.time_2);
                        time2.setText(questionsDetailsContent.getTime());


                        // Only the asker gets a set-best action. Otherwise the listener is cleared
                        // so a recycled row cannot keep one from an earlier bind.
                        if (mIsSelf) {
                            holder.getView(R.id.set_best).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Shows a non-cancellable dialog, then posts this answer's id
                                    // together with the question author's id from item 0 and the
                                    // cached token.
                                    mProgress = new ProgressDialog(QuestionsDetailsActivity.this);
                                    mProgress.setCancelable(false);
                                    mProgress.setMessage("加载中...");
                                    mProgress.show();

                                    OkHttpUtils
                                            .post()
                                            .url("https://api.qa-host.example/v2/?c=Issue&a=optimum_answer")
                                            .addParams("issue_id", mIssueId)
                                            .addParams("userid", "" + mDataSet.get(0).getUserid())
                                            .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                                            .addParams("answer_id", "" + questionsDetailsContent.getAnswer_id())
                                            .build()
                                            .execute(new Callback<Reply>() {
                                                @Override
                                                public Reply parseNetworkResponse(Response response) throws Exception {
                                                    String jsonStr = response.body().string();
                                                    L.e(jsonStr);
                                                    return new Gson().fromJson(jsonStr, Reply.class);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e) {
                                                    mProgress.cancel();
                                                    T.getInstance().showShort("网络异常");
                                                }

                                                @Override
                                                public void onResponse(Reply response) {
                                                    mProgress.cancel();
                                                    // Handles an expired session as the list loads do.
                                                    // Codes other than 200, 204 and 205 only close the
                                                    // dialog, with no message.
                                                    if (response.getCode() == 204 || response.getCode() == 205) {
                                                        stopService(new Intent(RootApplication.getContext(), MusicService.class));
                                                        stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                                                        FileDownloader.getImpl().pauseAll();
                                                        T.getInstance().showShort("登录过期，请重新登录");
                                                        CacheManager.setPermanent("is_login", false);
                                                        ActivityManager.getActivityManager().finishAllActivity();
                                                        startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                                                    } else if (response.getCode() == 200) {
                                                        // Keeps at most one best answer: every row is reset
                                                        // to 0, then this row gets its old status flipped.
                                                        // For example, tapping the current best (status 1)
                                                        // leaves every row at 0, while tapping another
                                                        // answer (status 0) makes it the only 1.
                                                        int now = questionsDetailsContent.getStatus();
                                                        for (QuestionsDetailsContent e : mDataSet) {
                                                            e.setStatus(0);
                                                        }
                                                        questionsDetailsContent.setStatus(now == 0 ? 1 : 0);
                                                        // This is the adapter's own notifyDataSetChanged,
                                                        // reached because the callback is nested inside the
                                                        // adapter's anonymous subclass.
                                                        notifyDataSetChanged();
                                                        T.getInstance().showShort(response.getDesc());
                                                    }
                                                }
                                            });

                                }
                            });
                        } else {
                            holder.getView(R.id.set_best).setOnClickListener(null);
                        }
                        break;
                }
            }
        };

        mListView.setAdapter(mAdapter);
        // Row taps pick the reply target. Position 0 is the question, so the reply goes to the
        // asker with privacy id 0. Any other row addresses its author by user id and shows
        // "@nickname" as the hint. Positions equal mDataSet indexes because the list has no header
        // views.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mEditText.setHint("回复题主：");
                    mPrivacyId = 0;
                } else {
                    mPrivacyId = mDataSet.get(position).getUserid();
                    mEditText.setHint("@" + mDataSet.get(position).getNickname());
                }
            }
        });

    }


    @OnClick({R.id.back, R.id.send})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.send:
                send();
                break;
        }

    }

    /**
     * Posts the trimmed input as a reply; empty or whitespace-only input returns without a
     * request. privacy_id carries the author of the last tapped row, or 0 for the asker, and the
     * user id falls back to 0 when none is cached.
     */
    private void send() {
        final String s = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            return;
        } else {
            mProgress = new ProgressDialog(QuestionsDetailsActivity.this);
            mProgress.setCancelable(false);
            mProgress.setMessage("加载中...");
            mProgress.show();
            OkHttpUtils
                    .post()
                    .url("https://api.qa-host.example/v2/?c=issue&a=add_answer")
                    .addParams("issue_id", mIssueId)
                    .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                    .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                    .addParams("content", s)
                    .addParams("privacy_id", "" + mPrivacyId)
                    .build()
                    .execute(new Callback<Reply>() {
                        @Override
                        public Reply parseNetworkResponse(Response response) throws Exception {
                            String jsonStr = response.body().string();
                            L.e(jsonStr);
                            return new Gson().fromJson(jsonStr, Reply.class);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            L.e(e);
                            mProgress.cancel();
                            T.getInstance().showShort("网络异常");
                        }

                        @Override
                        public void onResponse(Reply response) {
                            mProgress.cancel();
                            // Handles an expired session as elsewhere. Any code besides 200, 204
                            // and 205 only dismisses the dialog.
                            if (response.getCode() == 204 || response.getCode() == 205) {
                                stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                                stopService(new Intent(RootApplication.getContext(), MusicService.class));
                                FileDownloader.getImpl().pauseAll();
                                T.getInstance().showShort("登录过期，请重新登录");
                                CacheManager.setPermanent("is_login", false);
                                ActivityManager.getActivityManager().finishAllActivity();
                                startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                            } else if (response.getCode() == 200) {
                                // Reloads from page 1 so the new reply appears, then clears the
                                // input box.
                                refreshSelf();
                                mEditText.setText("");
                                T.getInstance().showShort(response.getDesc());
                            }
                        }
                    });
        }
    }
}
