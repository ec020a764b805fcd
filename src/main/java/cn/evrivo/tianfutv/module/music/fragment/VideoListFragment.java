/*
 * Shows an album's program list, fetched page by page from the special_details endpoint into
 * mDataSet and drawn by mAdapter. A pull down reloads page 1 and also fills the header of the host
 * AlbumDetailsActivity and its two top fragments; a pull up appends the next page, tracked by
 * mIndex. After each load, checkIsDownload marks the items already saved with state -3 in the
 * local audio table. Tapping a row fetches play_line data, caches the playlist through
 * CacheManager and opens MusicActivity; tapping a row's download control checks quota before
 * queueing a FileDownloader task. MusicControl events from EventBus keep mDocumentId and
 * mSpecialId current, so reopening the playing track does not restart it.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.widget.MyListView;
import cn.evrivo.tianfutv.module.download.activity.BulkDownloadActivity;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.download.bean.CanDownload;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.bean.AlbumDetailsReply;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.music.bean.MusicPlayWebDataReply;
import cn.evrivo.tianfutv.module.music.bean.VideoList;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 节目单
 */

public class VideoListFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "VideoListFragment";

    /**
     * ButterKnife.bind in onCreateView fills these three fields, so nothing may touch them before
     * onCreateView has run.
     */
    @Bind(R.id.desc_tv)
    TextView mDescTv;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    /**
     * Kept in a field so refreshSelf can call the same handler that a real pull gesture uses.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;

    @Bind(R.id.list_view)
    MyListView mListView;

    /**
     * The last page that loaded with items; it stays 0 until a refresh returns data. loadData
     * raises it before each request and lowers it again on error, on an empty page or on an
     * unknown code. Example: a refresh with items sets 1, a pull up requests page 2, and if page 2
     * is empty it returns to 1, so the next pull asks for page 2 again.
     */
    private int mIndex = 0;

    private CommonAdapter<VideoList> mAdapter;
    /**
     * The same list instance backs mAdapter. refreshData clears and refills it, loadData appends
     * to it and checkIsDownload flips its flags, so notifyDataSetChanged must follow each change.
     */
    private List<VideoList> mDataSet = new ArrayList<>();
    /**
     * Track and album ids last reported as started by onMessage, stored as strings. While they are
     * still empty no id can match them, so the first play from this list always sets auto_play.
     */
    private String mDocumentId = "";
    private String mSpecialId = "";
    /**
     * checkDownload and loadMusicData share this field. Each call makes a new dialog and
     * overwrites the reference, and callbacks cancel whichever dialog is current.
     */
    private ProgressDialog mProgress;
    private String mSpecialName;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    /**
     * Priority 1 delivers this event on the main thread ahead of lower-priority subscribers. Only
     * start events that are not all-end update the ids. The values are turned into strings with ""
     * + so loadMusicData can compare them with equals.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(MusicControl control) {
        if (!control.isAllEnd() && control.isStart()) {
            if (!("" + control.getId()).equals(mDocumentId)) {
                mDocumentId = "" + control.getId();
            }
            if (!("" + control.getRootId()).equals(mSpecialId)) {
                mSpecialId = "" + control.getRootId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is tied to the view lifecycle and undone in onDestroyView; registering
        // again without unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Must run before initListView and initEvent, since both use the injected views.
        ButterKnife.bind(this, view);
        initData();
        initListView();
        initEvent();
        // Must come after initEvent: refreshSelf calls mListener, which stays null until initEvent
        // assigns it.
        refreshSelf();
        return view;
    }

    private void refreshSelf() {
        // The post defers the call until the layout is attached. The spinner is shown by hand, and
        // the direct onRefresh(TOP) call is what starts refreshData, as on first display and after
        // a sort toggle.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        //设置要下拉距离
        mRefreshLayout.setDistanceToTriggerSync(5);

        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP reloads page 1 and replaces the list; BOTTOM appends the page after mIndex.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //下来刷新消息处理
                    refreshData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    //上拉加载消息处理
                    loadData();
                }
            }
        };

        mRefreshLayout.setOnRefreshListener(mListener);
    }

    private void refreshData() {

        // Always asks for page 1 with 20 items. When the label reads "正序" rank is "desc", and any
        // other text gives "asc". When nothing is cached, userid falls back to 0 and token to
        // "token".
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=Album&a=special_details")
                .addParams("page", "" + 1)
                .addParams("number", "" + 20)
                .addParams("special_id", ((AlbumDetailsActivity) getActivity()).specialId)
                .addParams("rank", mDescTv.getText().toString().equals("正序") ? "desc": "asc")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<AlbumDetailsReply>() {
                    @Override
                    public AlbumDetailsReply parseNetworkResponse(Response response) throws Exception {
                        // The body is read once here, and the parsed object returned is what
                        // onResponse receives.
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, AlbumDetailsReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(final AlbumDetailsReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // Codes 204 and 205 take the logout path used in every callback here: both
                        // audio services are stopped, all downloads are paused, is_login is
                        // cleared, every activity is finished and LoginActivity is started.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Assumes the host is AlbumDetailsActivity. mFragmentsTop[0] and [1]
                            // must be a TopLeftFragment and a TopRightFragment whose views already
                            // exist, or the field writes below fail.
                            final AlbumDetailsActivity activity = (AlbumDetailsActivity) getActivity();
                            activity.mListTv.setText("节目(" + response.getData().getProgram() + ")");
                            activity.mCommentTv.setText("评论(" + response.getData().getCommentnum() + ")");
                            activity.topImgUrl = response.getData().getPicture();
                            ImageLoader.getInstance().loadImage(activity.mTopImg, response.getData().getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                            TopLeftFragment topLeftFragment = (TopLeftFragment) activity.mFragmentsTop[0];
                            mSpecialName = response.getData().getTitle();
                            topLeftFragment.mTitle.setText(mSpecialName);
                            topLeftFragment.mName = mSpecialName;
                            topLeftFragment.mPlayNum.setText("" + response.getData().getPlaynum());
                            boolean collect = response.getData().getEnshrine() == 1;
                            // Stores the enshrine value as a string under key -1 on the save icon.
                            // A value of 1 picks the selected icon and anything else the normal
                            // one.
                            topLeftFragment.mSaveIv.setTag(-1, "" + response.getData().getEnshrine());
                            topLeftFragment.mSaveIv.setImageResource(collect ? R.mipmap.play_shoucang_sel : R.mipmap.play_shoucang_nal);
                            // The click looks up the fragment again at click time and delegates to
                            // its save method.
                            topLeftFragment.mSaveIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TopLeftFragment topLeftFragment = (TopLeftFragment) activity.mFragmentsTop[0];
                                    topLeftFragment.save();
                                }
                            });
                            TopRightFragment topRightFragment = (TopRightFragment) activity.mFragmentsTop[1];
                            topRightFragment.mContentTv.setText("专辑介绍：\n" + response.getData().getDescrip());
                            activity.anchor = response.getData().getAnchor();
                            topRightFragment.mUserTv.setText("主播：" + response.getData().getAnchor());
                            // Cleared before refilling, so a refresh replaces the rows instead of
                            // duplicating them.
                            mDataSet.clear();
                            List<AlbumDetailsReply.DataEntity.DocumentEntity> documentEntityList = response.getData().getDocument();
                            // Resets paging only when page 1 has items; an empty result leaves
                            // mIndex at its previous value.
                            if (documentEntityList.size() != 0) {
                                mIndex = 1;
                            }
                            // Each document becomes a VideoList that carries its own fields plus
                            // the album-level anchor, picture, enshrine flag, title and id.
                            for (AlbumDetailsReply.DataEntity.DocumentEntity e : documentEntityList) {
                                VideoList videoList = new VideoList();
                                videoList.setTitle(e.getTitle());
                                videoList.setAudio(e.getAudio());
                                videoList.setComment(e.getComment());
                                videoList.setSize(e.getSize());
                                videoList.setDescrip(e.getDescrip());
                                videoList.setDocument_id(e.getDocument_id());
                                videoList.setPlaynum(e.getPlaynum());
                                videoList.setUpdatetime(e.getUpdatetime());
                                videoList.setDuration(e.getDuration());
                                videoList.setAnchor(response.getData().getAnchor());
                                videoList.setPicture(response.getData().getPicture());
                                videoList.setCollect(response.getData().getEnshrine());
                                // special_id comes from the host intent's string extra through
                                // Integer.parseInt, so a missing or non-numeric extra throws
                                // NumberFormatException here.
                                videoList.setSpecial_id(Integer.parseInt(getActivity().getIntent().getStringExtra("special_id")));
                                videoList.setSpecial_title(response.getData().getTitle());
                                videoList.setSpecial_anchor(response.getData().getAnchor());
                                mDataSet.add(videoList);
                            }
                            // Runs before notifyDataSetChanged so rows are first drawn with the
                            // correct download icon.
                            checkIsDownload(Integer.parseInt(getActivity().getIntent().getStringExtra("special_id")));
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void loadData() {
        // Incremented before the request so it asks for the next page; the callbacks below undo
        // this when nothing new is added.
        mIndex++;
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=Album&a=special_details")
                .addParams("page", "" + mIndex)
                .addParams("number", "" + 20)
                .addParams("special_id", ((AlbumDetailsActivity) getActivity()).specialId)
                .addParams("rank", mDescTv.getText().toString().equals("正序") ? "desc": "asc")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<AlbumDetailsReply>() {
                    @Override
                    public AlbumDetailsReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, AlbumDetailsReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Rolls back so a retry requests the same page again.
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(AlbumDetailsReply response) {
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
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Unlike refreshData, items are appended without clearing, so earlier
                            // pages stay in place.
                            List<AlbumDetailsReply.DataEntity.DocumentEntity> documentEntityList = response.getData().getDocument();
                            if (documentEntityList.size() == 0) {
                                // Example: with mIndex 3, an empty page 3 sets it back to 2, and
                                // the next pull asks for page 3 again.
                                mIndex--;
                            }
                            for (AlbumDetailsReply.DataEntity.DocumentEntity e : documentEntityList) {
                                VideoList videoList = new VideoList();
                                videoList.setTitle(e.getTitle());
                                videoList.setAudio(e.getAudio());
                                videoList.setSize(e.getSize());
                                videoList.setComment(e.getComment());
                                videoList.setDescrip(e.getDescrip());
                                videoList.setDocument_id(e.getDocument_id());
                                videoList.setPlaynum(e.getPlaynum());
                                videoList.setUpdatetime(e.getUpdatetime());
                                videoList.setDuration(e.getDuration());
                                videoList.setAnchor(response.getData().getAnchor());
                                videoList.setPicture(response.getData().getPicture());
                                videoList.setCollect(response.getData().getEnshrine());
                                videoList.setSpecial_id(Integer.parseInt(getActivity().getIntent().getStringExtra("special_id")));
                                videoList.setSpecial_title(response.getData().getTitle());
                                videoList.setSpecial_anchor(response.getData().getAnchor());
                                mDataSet.add(videoList);
                            }
                            checkIsDownload(Integer.parseInt(getActivity().getIntent().getStringExtra("special_id")));
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An unknown code also rolls the page back.
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * desc_rl flips the label to "正序" when it reads "倒序" and to "倒序" otherwise, then reloads page
     * 1 so the new rank applies. bulk_download passes the host's specialId string to
     * BulkDownloadActivity.
     */
    @OnClick({R.id.desc_rl, R.id.bulk_download})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.desc_rl:
                if (mDescTv.getText().toString().equals("倒序")) {
                    mDescTv.setText("正序");
                } else {
                    mDescTv.setText("倒序");
                }
                refreshSelf();
                break;
            case R.id.bulk_download:
                Intent intent = new Intent(getContext(), BulkDownloadActivity.class);
                intent.putExtra("special_id", ((AlbumDetailsActivity) getActivity()).specialId);
                startActivity(intent);
                break;
        }
    }

    private void initData() {

    }

    /**
     * Shows a dialog that cannot be cancelled, then asks verdict_download whether a download is
     * allowed. On 200, a VIP user downloads at once. For a non-VIP user, judge_download "NO"
     * brings a message with the daily limit getSize; otherwise a frequency above 0 downloads and 0
     * shows the limit message. Any other code just closes the dialog.
     */
    private void checkDownload(final VideoList videoList) {
        mProgress = new ProgressDialog(getActivity());
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=User&a=verdict_download")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("download", "" + 1)
                .build()
                .execute(new Callback<CanDownload>() {
                    @Override
                    public CanDownload parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        return new Gson().fromJson(s, CanDownload.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        L.e(e);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(CanDownload response) {
                        mProgress.cancel();
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            if (response.getData().is_vip()) {
                                onDownloadClick(videoList);
                            } else {
                                if (response.getData().getJudge_download().equals("NO")) {
                                    T.getInstance().showShort("非会员每日限下" + response.getData().getSize() + "首");
                                } else {
                                    if (response.getData().getFrequency() > 0) {
                                        onDownloadClick(videoList);
                                    } else {
                                        T.getInstance().showShort("超过限制");
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void initListView() {
        mListView.setFocusable(false);
        // The adapter is given mDataSet itself, so updates show only after notifyDataSetChanged.
        mAdapter = new CommonAdapter<VideoList>(getContext(), mDataSet, R.layout.item_list_view_fragment_video_list, null) {
            @Override
            public void convert(ViewHolder holder, final VideoList videoList) {
                TextView title = holder.getView(R.id.title);
                title.setText(videoList.getTitle());
                TextView playNum = holder.getView(R.id.play_num);
                playNum.setText(videoList.getPlaynum());
                TextView commentNum = holder.getView(R.id.comment_num);
                commentNum.setText(videoList.getComment());
                TextView update = holder.getView(R.id.update);
                update.setText(videoList.getUpdatetime());
                ImageView download = holder.getView(R.id.is_download);
                // Shows the flag set by checkIsDownload, which reflects the local table as of the
                // last page load.
                download.setImageResource(videoList.isDownload() ? R.mipmap.donwload_finish : R.mipmap.xiazai);
                // The listener is set again on every convert because rows are recycled, so each
                // click acts on the item bound most recently.
                holder.getView(R.id.down).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.e("videoList.isDownload()", videoList.isDownload());
                        // Items already downloaded skip the quota request entirely.
                        if (!videoList.isDownload()) {
                            L.e("onDownloadClick(videoList)");
                            checkDownload(videoList);
                        } else {
                            T.getInstance().showShort("已完成下载");
                        }
                    }
                });
            }
        };
        mListView.setAdapter(mAdapter);
        // position indexes mDataSet directly. With use_mobile_music true (the default when unset)
        // any network is allowed; otherwise playback needs Wi-Fi.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.e("document", mDataSet.get(position).getDocument_id());
                if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)) {
                    loadMusicData(mDataSet.get(position).getDocument_id());
                } else {
                    if (CommonUtils.isNetworkWifi()) {
                        loadMusicData(mDataSet.get(position).getDocument_id());
                    } else {
                        T.getInstance().showShort("已禁用流量收听");
                    }
                }
            }
        });
    }

    /**
     * Fetches the playlist that contains one document: special_id is sent as the literal string
     * "null" and type as "document". The response holds every track and the index of the chosen
     * one.
     */
    private void loadMusicData(final int documentId) {

        mProgress = new ProgressDialog(getActivity());
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=Album&a=play_line")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("special_id", "null")
                .addParams("document_id", "" + documentId)
                .addParams("type", "document")
                .build()
                .execute(new Callback<MusicPlayWebDataReply>() {

                    @Override
                    public MusicPlayWebDataReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        return new Gson().fromJson(s, MusicPlayWebDataReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        L.e(e);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MusicPlayWebDataReply response) {
                        mProgress.cancel();
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            MusicList musicList = new MusicList();
                            List<MusicEntity> urlList = new ArrayList<>();
                            List<MusicPlayWebDataReply.DataEntity.DocumentEntity> documentEntityList = response.getData().getDocument();
                            // Each document becomes a MusicEntity whose url and webUrl both start
                            // as the remote audio address; album-level fields come from response
                            // data.
                            for (MusicPlayWebDataReply.DataEntity.DocumentEntity e : documentEntityList) {
                                MusicEntity musicEntity = new MusicEntity();
                                musicEntity.setUrl(e.getAudio());
                                musicEntity.setId(e.getDocument_id());
                                musicEntity.setSize(e.getSize());
                                musicEntity.setWebUrl(e.getAudio());
                                musicEntity.setName(response.getData().getTitle());
                                musicEntity.setRootId(response.getData().getSpecial_id());
                                musicEntity.setContent(e.getTitle());
                                musicEntity.setRootUrl(response.getData().getPicture());
                                musicEntity.setTime(e.getDuration());
                                musicEntity.setAnchor(response.getData().getAnchor());
                                musicEntity.setPlaynum(e.getPlaynum());
                                musicEntity.setCollect(response.getData().getEnshrine());
                                musicEntity.setUpdatetime(e.getUpdatetime());
                                urlList.add(musicEntity);
                            }
                            musicList.setList(urlList);
                            // The playlist is stored as JSON under MS_music_list with index and
                            // progress reset to 0, and is_vip is true only when the user's vip
                            // equals 1.
                            String s = new Gson().toJson(musicList);
                            L.e(s);
                            CacheManager.setPermanent("is_vip", response.getData().getUser().getVip() == 1);
                            CacheManager.setPermanent("MS_music_index", 0);
                            CacheManager.setPermanent("MS_music_progress", 0);
                            CacheManager.setPermanent("MS_music_list", s);
                            CacheManager.setPermanent("prev_ads", response.getData().getPrev());
                            CacheManager.setPermanent("next_ads", response.getData().getNext());
                            CacheManager.setPermanent("prev_ads_time", response.getData().getPrev_time());
                            CacheManager.setPermanent("next_ads_time", response.getData().getNext_time());
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            Intent intent = new Intent(RootApplication.getContext(), MusicActivity.class);
                            if (CacheManager.getPermanent("list_is_web", Boolean.class, true)) {
                                // only restart playback when a different track or album is selected
                                if (!(mDocumentId.equals("" + documentId) && mSpecialId.equals("" + response.getData().getSpecial_id()))) {
                                    intent.putExtra("auto_play", true);
                                    intent.putExtra("play_index", response.getData().getIndex());
                                }
                            } else {
                                intent.putExtra("auto_play", true);
                                intent.putExtra("play_index", response.getData().getIndex());
                            }
                            // These flags mark the current source as a web music list rather than
                            // live audio or a local album or voice list.
                            CacheManager.setPermanent("MS_is_live", false);
                            CacheManager.setPermanent("MS_is_music", true);
                            CacheManager.setPermanent("list_is_web", true);
                            CacheManager.setPermanent("list_is_local_album", false);
                            CacheManager.setPermanent("list_is_local_voice", false);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                        }
                    }
                });
    }

    /**
     * Reads stored rows for this album with ex_download_state -3 and a non-zero document_id.
     * specialId is an int, so only digits enter the query text. mapRow reads columns by index in
     * the order of the select list, so changing that list means changing the indexes too.
     */
    private void checkIsDownload(int specialId) {
        GenericRawResults<AudioEntity> results = OrmLiteDBHelper.getInstance(RootApplication.getContext()).getAudioDao().queryRaw("select document_id, title, descrip, playnum, audio, duration, anchor, size, picture, collect, special_id, special_title, special_anchor, updatetime, ex_download_id, ex_download_state, ex_download_size, ex_total_size from audio where special_id = " + specialId + " and ex_download_state = -3 and document_id <> 0", new RawRowMapper<AudioEntity>() {
            @Override
            public AudioEntity mapRow(String[] strings, String[] result) throws SQLException {
                AudioEntity entity = new AudioEntity();
                entity.setDocument_id(Integer.parseInt(result[0]));
                entity.setTitle(result[1]);
                entity.setDescrip(result[2]);
                entity.setPlaynum(result[3]);
                entity.setAudio(result[4]);
                entity.setDuration(Integer.parseInt(result[5]));
                entity.setAnchor(result[6]);
                entity.setSize(Integer.parseInt(result[7]));
                entity.setPicture(result[8]);
                entity.setCollect(Integer.parseInt(result[9]));
                entity.setSpecial_id(Integer.parseInt(result[10]));
                entity.setSpecial_title(result[11]);
                entity.setSpecial_anchor(result[12]);
                entity.setUpdatetime(result[13]);
                entity.setExDownloadId(Integer.parseInt(result[14]));
                entity.setExDownloadState(Integer.parseInt(result[15]));
                entity.setExDownloadSize(Integer.parseInt(result[16]));
                entity.setExTotalSize(Integer.parseInt(result[17]));
                return entity;
            }
        });
        // Resets every flag first, so items whose rows no longer match show as not downloaded.
        for (VideoList videoList : mDataSet) {
            videoList.setDownload(false);
        }

        // Nested match by document_id marks each list item that has a matching row, and duplicate
        // rows just set the same flag again.
        for (AudioEntity result : results) {
            for (VideoList videoList : mDataSet) {
                if (videoList.getDocument_id() == result.getDocument_id()) {
                    videoList.setDownload(true);
                }
            }
        }
    }

    /**
     * Runs the same query as checkIsDownload, but points url to the local file of each matching
     * track while webUrl keeps the remote address. It changes and returns the list it is given.
     */
    private List<MusicEntity> getMixtureList(List<MusicEntity> urlList, int specialId) {
        GenericRawResults<AudioEntity> results = OrmLiteDBHelper.getInstance(RootApplication.getContext()).getAudioDao().queryRaw("select document_id, title, descrip, playnum, audio, duration, anchor, size, picture, collect, special_id, special_title, special_anchor, updatetime, ex_download_id, ex_download_state, ex_download_size, ex_total_size from audio where special_id = " + specialId + " and ex_download_state = -3 and document_id <> 0", new RawRowMapper<AudioEntity>() {
            @Override
            public AudioEntity mapRow(String[] strings, String[] result) throws SQLException {
                AudioEntity entity = new AudioEntity();
                entity.setDocument_id(Integer.parseInt(result[0]));
                entity.setTitle(result[1]);
                entity.setDescrip(result[2]);
                entity.setPlaynum(result[3]);
                entity.setAudio(result[4]);
                entity.setDuration(Integer.parseInt(result[5]));
                entity.setAnchor(result[6]);
                entity.setSize(Integer.parseInt(result[7]));
                entity.setPicture(result[8]);
                entity.setCollect(Integer.parseInt(result[9]));
                entity.setSpecial_id(Integer.parseInt(result[10]));
                entity.setSpecial_title(result[11]);
                entity.setSpecial_anchor(result[12]);
                entity.setUpdatetime(result[13]);
                entity.setExDownloadId(Integer.parseInt(result[14]));
                entity.setExDownloadState(Integer.parseInt(result[15]));
                entity.setExDownloadSize(Integer.parseInt(result[16]));
                entity.setExTotalSize(Integer.parseInt(result[17]));
                return entity;
            }
        });

        for (AudioEntity result : results) {
            for (MusicEntity music : urlList) {
                if (music.getId() == result.getDocument_id()) {
                    // Uses the same getDefaultSaveFilePath call as download(), so the path matches
                    // where that task writes the file.
                    music.setUrl(FileDownloadUtils.getDefaultSaveFilePath(result.getAudio()));
                }
            }
        }
        return urlList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void onDownloadClick(final VideoList video) {
        // Free space is checked before the network, so on a full disk the space message wins.
        if (!canDownloadByCheckSize()) {
            T.getInstance().showShort("磁盘空间不足");
        } else if (!canDownloadByCheckNetwork()) {
            T.getInstance().showShort("没有可用网络");
        } else {
            download(video);
        }
    }

    /**
     * 104857600 is 100 × 1024 × 1024.
     */
    private boolean canDownloadByCheckSize() {
        // at least 100 MB free
        return CommonUtils.getSdAvailableSize() >= 104857600L;
    }

    private boolean canDownloadByCheckNetwork() {
        // use_mobile_download true (the default when unset) allows any network; false requires
        // Wi-Fi.
        return CacheManager.getPermanent("use_mobile_download", Boolean.class, true) || CommonUtils
                .isNetworkWifi();
    }

    /**
     * Writes the database row before queueing the task, starting with INVALID_STATUS and zero
     * sizes. The row's download id comes from generateId on the same url and path given to the
     * task, which ties later listener updates for that task to this row. createOrUpdate replaces
     * an existing row for the same entity. start with true runs the queue serially, and the quota
     * endpoint is told afterwards.
     */
    private void download(final VideoList video) {
        AudioEntity audioEntity = new AudioEntity();
        audioEntity.setDocument_id(video.getDocument_id());
        audioEntity.setTitle(video.getTitle());
        audioEntity.setDescrip(video.getDescrip());
        audioEntity.setPlaynum(video.getPlaynum());
        audioEntity.setAudio(video.getAudio());
        audioEntity.setDuration(video.getDuration());
        audioEntity.setAnchor(video.getAnchor());
        audioEntity.setSize(video.getSize());
        audioEntity.setPicture(video.getPicture());
        audioEntity.setCollect(video.getCollect());
        audioEntity.setSpecial_id(video.getSpecial_id());
        audioEntity.setSpecial_title(video.getSpecial_title());
        audioEntity.setSpecial_anchor(video.getSpecial_anchor());
        audioEntity.setUpdatetime(video.getUpdatetime());
        audioEntity.setExDownloadId(FileDownloadUtils.generateId(video.getAudio(), FileDownloadUtils.getDefaultSaveFilePath(video.getAudio())));
        audioEntity.setExDownloadState(FileDownloadStatus.INVALID_STATUS);
        audioEntity.setExDownloadSize(0);
        audioEntity.setExTotalSize(0);
        OrmLiteDBHelper.getInstance(getActivity()).getAudioDao().createOrUpdate(audioEntity);
        FileDownloader.getImpl().create(video.getAudio()).setPath(FileDownloadUtils.getDefaultSaveFilePath(video.getAudio())).setCallbackProgressTimes(100).setAutoRetryTimes(1).setListener(MyApplication.fileDownloadListener).ready();
        FileDownloader.getImpl().start(MyApplication.fileDownloadListener, true);
        T.getInstance().showShort("已加入下载列表");
        addToWebDown();
    }

    /**
     * Reports one download to the server. Only the 204 and 205 logout path is handled; every other
     * code and any network error leave the local download untouched.
     */
    private void addToWebDown() {
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=User&a=download")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("download", "" + 1)
                .build()
                .execute(new Callback<CanDownload>() {
                    @Override
                    public CanDownload parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        return new Gson().fromJson(s, CanDownload.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                    }

                    @Override
                    public void onResponse(CanDownload response) {
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        }
                    }
                });
    }
}
