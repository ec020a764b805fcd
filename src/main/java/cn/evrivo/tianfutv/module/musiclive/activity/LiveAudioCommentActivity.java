/*
 * Shows the comments for the live audio item whose id arrives in the live_id extra, and lets the
 * user like a comment or post a new one. onCreate reads the id, binds the views, builds the
 * adapter and refresh listener, then calls refreshSelf, which fires a top refresh that loads page
 * 1 and the header details. Pulling up runs loadData, which appends the next page tracked in
 * mIndex. Every request sends the cached user id and token, and a reply code of 204 or 205 stops
 * both playback services, pauses downloads, marks the user logged out, closes the tracked
 * activities and opens the login screen.
 */
package cn.evrivo.tianfutv.module.musiclive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import cn.evrivo.tianfutv.module.mainpage.activity.LiveAudioListActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.bean.MusicComment;
import cn.evrivo.tianfutv.module.music.bean.MusicCommentReply;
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

public class LiveAudioCommentActivity extends RootActivity {
    @Bind(R.id.list_view)
    ListView mListView;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    /**
     * Kept as a field so refreshSelf can call the same listener directly after showing the
     * spinner, instead of waiting for a user gesture.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * Shared by setGood and send: each call replaces it with a new non-cancelable dialog, and
     * their callbacks cancel whichever dialog the field holds when the reply arrives.
     */
    private ProgressDialog mProgress;
    @Bind(R.id.pic)
    ImageView mPicIv;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.content)
    TextView mContent;
    /**
     * Sent as special_id by both comment loads and by send, so every request here is scoped to
     * this one item.
     */
    private String mLiveId;
    @Bind(R.id.album_details)
    RelativeLayout mAlbumDetails;
    @Bind(R.id.edit_text)
    EditText mEditText;
    //当前页数
    private int mIndex = 0;
    private CommonAdapter<MusicComment> mAdapter;
    //数据集
    private List<MusicComment> mDataSet = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        setContentView(R.layout.activity_live_audio_comment);
        ButterKnife.bind(this);
        // initListView must run before refreshSelf because the load callbacks call mAdapter, and
        // initEvent must run before it because the posted runnable calls mListener.
        initListView();
        initEvent();
        refreshSelf();
    }

    private void initIntent() {
        mLiveId = getIntent().getStringExtra("live_id");
    }

    private void refreshSelf() {
        // Posting defers the work until the layout's message queue runs it, so the spinner is
        // shown on an attached view; the TOP direction routes the call to refreshData.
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
                // The pull direction picks the request: TOP reloads page 1 and replaces the list,
                // BOTTOM appends the next page; any other direction does nothing.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //顶部刷新
                    refreshData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    //底部刷新
                    loadData();
                }
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    private void loadData() {
        // Incremented before the request so the new page number is sent; every failure path below
        // subtracts one again.
        mIndex += 1;
        OkHttpUtils.post()
                .url("https://api.app.example/v2/?c=Center&a=load_comment_direct")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .addParams("special_id", mLiveId)
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<MusicCommentReply>() {
                    @Override
                    public MusicCommentReply parseNetworkResponse(Response response) throws Exception {
                        // The body is read once, logged, then parsed by Gson into the reply object
                        // that onResponse receives.
                        String data = response.body().string();
                        L.e(data);
                        return new Gson().fromJson(data, MusicCommentReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Rolling the page back means the same page is requested on the next
                        // pull-up instead of being skipped.
                        mIndex -= 1;
                        // Guards against the field having been cleared by the binder's unbind
                        // before the reply arrived.
                        if (mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(false);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MusicCommentReply response) {
                        if (mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(false);
                        // Codes 204 and 205 are treated as an expired login: playback and
                        // downloads stop, the cached login flag is set false, the tracked
                        // activities are finished, and the login screen is started from the
                        // application context.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            //登录状态过期
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //加载数据
                            List<MusicCommentReply.DataEntity.CommentEntity> comment = response.getData().getComment();
                            // An empty page undoes the increment; for example, requesting page 3
                            // and receiving no comments leaves mIndex at 2.
                            if (comment.size() == 0)
                                mIndex -= 1;
                            for (int i = 0; i < comment.size(); i++) {
                                MusicComment musicComment = new MusicComment();
                                // Appended items always use the LIST_OTHER mode, so only the first
                                // item placed by refreshData gets the top-row layout.
                                musicComment.setMode(MusicComment.LIST_OTHER);
                                musicComment.setTime(comment.get(i).getTime());
                                musicComment.setContent(comment.get(i).getContent());
                                musicComment.setHeadportrait(comment.get(i).getHeadportrait());
                                musicComment.setComment_id(comment.get(i).getComment_id());
                                musicComment.setDetection_like(comment.get(i).getDetection_like());
                                musicComment.setLike(comment.get(i).getLike());
                                musicComment.setNickname(comment.get(i).getNickname());
                                mDataSet.add(musicComment);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            //未知错误
                            mIndex -= 1;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    //刷新数据
    private void refreshData() {
        // The same endpoint as loadData, but fixed at page 1; mIndex is not touched before the
        // request, so the error path has nothing to roll back.
        OkHttpUtils.post()
                .url("https://api.app.example/v2/?c=Center&a=load_comment_direct")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("special_id", mLiveId)
                .build()
                .execute(new Callback<MusicCommentReply>() {
                    @Override
                    public MusicCommentReply parseNetworkResponse(Response response) throws Exception {
                        String data = response.body().string();
                        L.e(data);
                        return new Gson().fromJson(data, MusicCommentReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(false);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(final MusicCommentReply response) {
                        if (mRefreshLayout != null)
                            mRefreshLayout.setRefreshing(false);
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            //重新登录
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // The header picture, title and subtitle are filled from the special
                            // part of the reply on every successful refresh.
                            ImageLoader.getInstance().loadImage(mPicIv, response.getData().getSpecial().getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                            mTitle.setText(response.getData().getSpecial().getTitle());
                            mContent.setText(response.getData().getSpecial().getDocument_title());
                            // The listener is replaced on each refresh and captures this response,
                            // so tapping the header opens the list activity with the latest
                            // special id, passed as a string in category_id.
                            mAlbumDetails.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RootApplication.getContext(), LiveAudioListActivity.class);
                                    intent.putExtra("category_id", response.getData().getSpecial().getSpecial_id() + "");
                                    startActivity(intent);
                                }
                            });
                            // The list is cleared only after a successful reply, so a failed
                            // refresh leaves the old comments on screen.
                            mDataSet.clear();
                            //加载数据
                            List<MusicCommentReply.DataEntity.CommentEntity> comment = response.getData().getComment();
                            // mIndex becomes 1 only when page 1 has comments; when it is empty,
                            // mIndex keeps its previous value.
                            if (comment.size() != 0)
                                mIndex = 1;
                            for (int i = 0; i < comment.size(); i++) {
                                MusicComment musicComment = new MusicComment();
                                // Index 0 gets LIST_TOP, which selects the first row layout in the
                                // adapter; all later rows get LIST_OTHER.
                                musicComment.setMode(i == 0 ? MusicComment.LIST_TOP : MusicComment.LIST_OTHER);
                                musicComment.setTime(comment.get(i).getTime());
                                musicComment.setContent(comment.get(i).getContent());
                                musicComment.setHeadportrait(comment.get(i).getHeadportrait());
                                musicComment.setComment_id(comment.get(i).getComment_id());
                                musicComment.setDetection_like(comment.get(i).getDetection_like());
                                musicComment.setLike(comment.get(i).getLike());
                                musicComment.setNickname(comment.get(i).getNickname());
                                mDataSet.add(musicComment);
                            }
                            //通知数据修改
                            mAdapter.notifyDataSetChanged();
                        } else
                            //未知错误
                            T.getInstance().showShort("未知错误");
                    }
                });
    }

    //初始化LV
    private void initListView() {
        // The -1 layout id is passed alongside a CommonSupport that chooses the layout per item.
        // Two view types are declared, and getItemViewType returns the item's mode constant, so
        // rows of the two layouts are recycled separately.
        mAdapter = new CommonAdapter<MusicComment>(this, mDataSet, -1,
                new CommonAdapter.CommonSupport<MusicComment>() {
                    @Override
                    public int getLayoutId(int position, MusicComment musicComment) {
                        return (musicComment.getMode() == MusicComment.LIST_TOP) ? R.layout.item_list_view_activity_music_comment_1
                                : R.layout.item_list_view_activity_music_comment_2;
                    }

                    @Override
                    public int getViewTypeCount() {
                        return 2;
                    }

                    @Override
                    public int getItemViewType(int position, MusicComment musicComment) {
                        return musicComment.getMode() == MusicComment.LIST_TOP ? MusicComment.LIST_TOP : MusicComment.LIST_OTHER;
                    }
                }) {
            // Called for each visible row to fill the avatar, name, time, text and like count from
            // the item, and to attach a like handler to the up view.
            @Override
            public void convert(final ViewHolder holder, final MusicComment musicComment) {
                SimpleDraweeView draweeView = holder.getView(R.id.picture);
                draweeView.setImageURI(Uri.parse(musicComment.getHeadportrait()));
                TextView name = holder.getView(R.id.name);
                name.setText(musicComment.getNickname());
                TextView time = holder.getView(R.id.time);
                time.setText(musicComment.getTime());
                TextView content = holder.getView(R.id.content);
                content.setText(musicComment.getContent());
                TextView num = holder.getView(R.id.num);
                // The like count is held as a String and shown as it is; setGood parses it as an
                // int when toggling.
                num.setText(musicComment.getLike());
                holder.getView(R.id.up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's position is passed along, and setGood later uses it to
                        // index mDataSet when updating the count.
                        setGood(musicComment.getComment_id(), holder.getPosition());
                    }
                });
            }
        };
        mListView.setAdapter(mAdapter);
    }

    //点赞
    private void setGood(int commentId, final int position) {
        // A non-cancelable dialog blocks further input until the like request returns and one of
        // the callbacks cancels it.
        mProgress = new ProgressDialog(LiveAudioCommentActivity.this);
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post()
                .url("https://api.app.example/v2/?c=Center&a=add_like")
                .addParams("comment_id", commentId + "")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {
                        return new Gson().fromJson(response.body().string(), Reply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(Reply response) {
                        mProgress.cancel();
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            //重新登录
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Toggles the like locally after the server accepts it. A
                            // detection_like of 0 adds one and sets the flag to 1; otherwise it
                            // subtracts one and sets the flag to 0. For example, "5" with flag 0
                            // becomes "6" with flag 1. The count is updated first because it reads
                            // the old flag.
                            mDataSet.get(position).setLike(Integer.parseInt(mDataSet.get(position).getLike()) + (mDataSet.get(position).getDetection_like() == 0 ? 1 : -1) + "");
                            mDataSet.get(position).setDetection_like(mDataSet.get(position).getDetection_like() == 0 ? 1 : 0);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Reached through the binder's debounced listeners for both ids; back closes the screen with
     * the same bottom-out animation as onBackPressed.
     */
    @OnClick({R.id.back, R.id.send})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
                break;
            case R.id.send:
                //发送
                send();
                break;
        }
    }

    //发送
    private void send() {
        // Trimmed first, so input that is empty or only whitespace sends nothing and shows no
        // dialog.
        String content = mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            mProgress = new ProgressDialog(LiveAudioCommentActivity.this);
            mProgress.setCancelable(false);
            mProgress.setMessage("加载中...");
            mProgress.show();
            OkHttpUtils.post()
                    .url("https://api.app.example/v2/?c=Center&a=add_comment_direct")
                    .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                    .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                    .addParams("content", content)
                    .addParams("special_id", mLiveId)
                    .build()
                    .execute(new Callback<Reply>() {
                        @Override
                        public Reply parseNetworkResponse(Response response) throws Exception {
                            return new Gson().fromJson(response.body().string(), Reply.class);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            mProgress.cancel();
                            T.getInstance().showShort("网络异常");
                        }

                        @Override
                        public void onResponse(Reply response) {
                            mProgress.cancel();
                            if (response.getCode() == 204 || response.getCode() == 205) {
                                //重新登录
                                stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                                stopService(new Intent(RootApplication.getContext(), MusicService.class));
                                FileDownloader.getImpl().pauseAll();
                                T.getInstance().showShort("登录过期，请重新登录");
                                CacheManager.setPermanent("is_login", false);
                                ActivityManager.getActivityManager().finishAllActivity();
                                startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                            } else if (response.getCode() == 200) {
                                // On success, refreshSelf reloads page 1 so the list reflects the
                                // new comment, the input is cleared, and the server's desc text is
                                // shown. Other non-expiry codes only close the dialog.
                                refreshSelf();
                                mEditText.setText("");
                                T.getInstance().showShort(response.getDesc());
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
    }
}
