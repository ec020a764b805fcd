/*
 * Shows the comments for one document, identified by the document_id intent extra, with a header
 * about the album it belongs to, and lets the user post a comment or toggle a like on any comment.
 * onCreate reads the id, binds the views, builds the adapter over mDataSet, installs the refresh
 * listener and then triggers a first top refresh. Pulling down runs refreshData, which reloads
 * page 1, fills the header and replaces the list; pulling up runs loadData, which fetches the next
 * page and appends it. mIndex holds the last page loaded, and mDataSet is the one list shared by
 * the adapter and every callback, which mutate it and then notify the adapter. Every request
 * handles response codes 204 and 205 the same way: it stops both audio services, pauses all
 * downloads, clears is_login, finishes all activities and opens LoginActivity.
 */
package cn.evrivo.tianfutv.module.music.activity;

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

public class MusicCommentActivity extends RootActivity {
    @Bind(R.id.list_view)
    ListView mListView;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.pic)
    ImageView mPicIv;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.content)
    TextView mContent;
    @Bind(R.id.album_details)
    RelativeLayout mAlbumDetails;
    @Bind(R.id.edit_text)
    EditText mEditText;

    /**
     * Kept as a field so refreshSelf can invoke the same listener the layout uses.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * Number of the last page appended; refreshData sets it to 1 and loadData increments it before
     * requesting, rolling it back when nothing new arrives.
     */
    private int mIndex = 0;
    private String mDocumentId;

    private CommonAdapter<MusicComment> mAdapter;
    /**
     * Backing list handed to the adapter; it is mutated in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    private List<MusicComment> mDataSet = new ArrayList<>();
    /**
     * Shared by setGood and send; each call creates a new dialog, and the callback cancels
     * whichever dialog the field holds when it returns.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the document id must be read before any request is built, the views must
        // be bound before initListView and initEvent touch them, and mListener must exist before
        // the task posted by refreshSelf runs.
        initIntent();
        setContentView(R.layout.activity_music_comment);
        ButterKnife.bind(this);
        initListView();
        initEvent();
        refreshSelf();
    }

    private void initIntent() {
        mDocumentId = getIntent().getStringExtra("document_id");
    }

    private void refreshSelf() {
        // Posting defers the work until the refresh layout is attached, so the spinner can be
        // shown on first open.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                // The listener is called directly with TOP, so this follows the same refreshData
                // path as a pull-down gesture.
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Any direction other than TOP or BOTTOM is ignored.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadData();
                }
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    private void loadData() {
        // Incremented before the request so page mIndex is the next unseen page; for example,
        // after a refresh mIndex is 1, so this asks for page 2 with 20 items per page.
        mIndex++;
        OkHttpUtils.post()
                .url("https://api.app.example/v2/?c=Center&a=load_comment_v2")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .addParams("document_id", mDocumentId)
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<MusicCommentReply>() {
                    @Override
                    public MusicCommentReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, MusicCommentReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Undoes the increment so the next pull-up retries the same page.
                        mIndex--;
                        // Callbacks check mRefreshLayout for null because the binder's unbind sets
                        // it to null, and a reply can arrive after that.
                        if (null != mRefreshLayout) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MusicCommentReply response) {
                        if (null != mRefreshLayout) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login",false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            List<MusicCommentReply.DataEntity.CommentEntity> commentEntityList = response.getData().getComment();
                            // An empty page rolls mIndex back, for example from 3 to 2, so the
                            // next pull-up asks for page 3 again instead of skipping past it.
                            if (commentEntityList.size() == 0) {
                                mIndex--;
                            }
                            for (int i = 0; i < commentEntityList.size(); i++) {
                                MusicComment musicComment = new MusicComment();
                                // Appended items always use LIST_OTHER; only the first item of a
                                // refresh gets the top layout.
                                musicComment.setMode(MusicComment.LIST_OTHER);
                                musicComment.setTime(commentEntityList.get(i).getTime());
                                musicComment.setContent(commentEntityList.get(i).getContent());
                                musicComment.setHeadportrait(commentEntityList.get(i).getHeadportrait());
                                musicComment.setComment_id(commentEntityList.get(i).getComment_id());
                                musicComment.setDetection_like(commentEntityList.get(i).getDetection_like());
                                musicComment.setLike(commentEntityList.get(i).getLike());
                                musicComment.setNickname(commentEntityList.get(i).getNickname());
                                mDataSet.add(musicComment);
                            }
                            // Notifying once after all appends redraws the list a single time.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Any other code also counts as a failed page and rolls the index
                            // back.
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void refreshData() {
        // Requests page 1 regardless of mIndex, with the same page size as loadData.
        OkHttpUtils.post()
                .url("https://api.app.example/v2/?c=Center&a=load_comment_v2")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("document_id", mDocumentId)
                .build()
                .execute(new Callback<MusicCommentReply>() {
                    @Override
                    public MusicCommentReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, MusicCommentReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Unlike loadData, a failure here leaves mIndex and the current list
                        // unchanged.
                        if (null != mRefreshLayout) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(final MusicCommentReply response) {
                        if (null != mRefreshLayout) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login",false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //刷新顶部信息
                            ImageLoader.getInstance().loadImage(mPicIv, response.getData().getSpecial().getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                            mTitle.setText(response.getData().getSpecial().getTitle());
                            mContent.setText(response.getData().getSpecial().getDocument_title());
                            // The listener is replaced on each successful refresh and captures
                            // this response, so the album opened is the one from the latest
                            // refresh; its id is sent as a string extra.
                            mAlbumDetails.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RootApplication.getContext(), AlbumDetailsActivity.class);
                                    intent.putExtra("special_id", response.getData().getSpecial().getSpecial_id() + "");
                                    startActivity(intent);
                                }
                            });

                            // The list is cleared only after a 200 reply, so a failed refresh
                            // keeps the old comments on screen.
                            mDataSet.clear();
                            List<MusicCommentReply.DataEntity.CommentEntity> commentEntityList = response.getData().getComment();
                            // mIndex becomes 1 only when page 1 has comments; with an empty page
                            // it keeps its previous value.
                            if (commentEntityList.size() != 0) {
                                mIndex = 1;
                            }
                            for (int i = 0; i < commentEntityList.size(); i++) {
                                MusicComment musicComment = new MusicComment();
                                // The first comment gets LIST_TOP, which the adapter maps to the
                                // first row layout; every later one gets LIST_OTHER.
                                musicComment.setMode(i == 0 ? MusicComment.LIST_TOP : MusicComment.LIST_OTHER);
                                musicComment.setTime(commentEntityList.get(i).getTime());
                                musicComment.setContent(commentEntityList.get(i).getContent());
                                musicComment.setHeadportrait(commentEntityList.get(i).getHeadportrait());
                                musicComment.setComment_id(commentEntityList.get(i).getComment_id());
                                musicComment.setDetection_like(commentEntityList.get(i).getDetection_like());
                                musicComment.setLike(commentEntityList.get(i).getLike());
                                musicComment.setNickname(commentEntityList.get(i).getNickname());
                                mDataSet.add(musicComment);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void initListView() {
        // The support callbacks pick each row's layout from its mode, and ListView recycles a row
        // view only for rows of the same view type, so the two row kinds never swap layouts.
        mAdapter = new CommonAdapter<MusicComment>(this, mDataSet, -1, new CommonAdapter.CommonSupport<MusicComment>() {
            @Override
            public int getLayoutId(int position, MusicComment musicComment) {
                return musicComment.getMode() == MusicComment.LIST_TOP ? R.layout.item_list_view_activity_music_comment_1 : R.layout.item_list_view_activity_music_comment_2;
            }

            @Override
            public int getViewTypeCount() {
                // Matches the two values getItemViewType can return, LIST_TOP and LIST_OTHER.
                return 2;
            }

            @Override
            public int getItemViewType(int position, MusicComment musicComment) {
                return musicComment.getMode() == MusicComment.LIST_TOP ? MusicComment.LIST_TOP : MusicComment.LIST_OTHER;
            }
        }) {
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
                // The like count is stored as a string and passed straight to setText; setGood
                // parses it and writes it back.
                num.setText(musicComment.getLike());
                holder.getView(R.id.up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the button is tapped, so it indexes mDataSet
                        // for the row currently shown in this recycled view.
                        setGood(musicComment.getComment_id(), holder.getPosition());
                    }
                });
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Toggles the current user's like on one comment and, on success, updates the stored item at
     * position locally instead of reloading the list.
     */
    private void setGood(int commentId, final int position) {
        mProgress = new ProgressDialog(MusicCommentActivity.this);
        // The user cannot dismiss the dialog, so it blocks the screen until a callback cancels it,
        // which prevents a second tap while the request runs.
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
                        // The dialog is closed before the code is checked, so every outcome,
                        // including codes other than 200, 204 and 205, leaves the screen usable;
                        // those other codes change nothing.
                        mProgress.cancel();
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login",false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Worked example: like "5" with detection_like 0 becomes "6" with
                            // detection_like 1, and like "6" with detection_like 1 becomes "5"
                            // with 0. The count is computed from the old detection_like, so these
                            // two statements must stay in this order.
                            mDataSet.get(position)
                                    .setLike((Integer.parseInt(mDataSet.get(position)
                                            .getLike()) + (mDataSet.get(position).getDetection_like() == 0 ? 1 : -1)) + "");
                            mDataSet.get(position).setDetection_like(mDataSet.get(position).getDetection_like() == 0 ? 1 : 0);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Receives clicks from both views wired by the binder and branches on the view id.
     */
    @OnClick({R.id.back, R.id.send})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // Applies a custom exit animation; onBackPressed does the same, so both ways out
                // look alike.
                overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
                break;
            case R.id.send:
                send();
                break;
            default:
                break;
        }
    }

    private void send() {
        // The text is trimmed, so input of only spaces counts as empty and sends nothing.
        String s = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        mProgress = new ProgressDialog(MusicCommentActivity.this);
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post()
                .url("https://api.app.example/v2/?c=Center&a=add_comment")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("content", s)
                .addParams("document_id", mDocumentId)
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
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login",false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //评论成功
                            refreshSelf();
                            // refreshSelf above reloads page 1 so the new comment appears; the
                            // input is cleared only on a 200 reply, so a failed send keeps the
                            // text for another try.
                            mEditText.setText("");
                            // The message shown is the server's desc field from the reply.
                            T.getInstance().showShort(response.getDesc());
                        }
                    }
                });
    }

    /**
     * Replaces the default back handling without calling super and finishes with the same
     * animation as the back view.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.bottom_out_a, R.anim.bottom_out_b);
    }
}
