/*
 * Shows the signed-in user's listening history in a pull-to-refresh list and starts playback from
 * it. onCreateView registers with EventBus, binds the views, builds the adapter and the refresh
 * listener, and then triggers a first top refresh. A top pull reloads page 1 and a bottom pull
 * appends the next page of 20, with mIndex holding the last page loaded. Live rows open the live
 * player from cached values, while on-demand rows first fetch their play line and cache a
 * serialized playlist. Player messages on EventBus mark which row is playing, and a 204 or 205
 * reply ends the session.
 */
package cn.evrivo.tianfutv.module.self.fragment;

import android.app.ProgressDialog;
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
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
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
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.music.bean.MusicPlayWebDataReply;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.musiclive.bean.LiveAudioControl;
import cn.evrivo.tianfutv.module.questions.bean.Reply;
import cn.evrivo.tianfutv.module.self.bean.HistoryListenContent;
import cn.evrivo.tianfutv.module.self.bean.HistoryListenReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.liulishuo.filedownloader.FileDownloader;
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

public class HistoryListenFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "HistoryListenFragment";
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;
    /**
     * Passed to the adapter when it is built. refreshData, loadData, del and the EventBus handlers
     * change this same list in place and then call notifyDataSetChanged.
     */
    private List<HistoryListenContent> mDataSet = new ArrayList<HistoryListenContent>();
    private CommonAdapter<HistoryListenContent> mAdapter;
    /**
     * Kept in a field so that refreshSelf can call the same handler the layout calls on a swipe.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * Last history page loaded, where 0 means none. loadData increments it before the request and
     * decrements it on error, on an empty page or on an unknown code. refreshData sets it from its
     * result. Example: after a refresh that returns rows it is 1, a bottom pull requests page 2,
     * and if page 2 is empty it goes back to 1.
     */
    private int mIndex = 0;
    /**
     * Shared by del and loadMusicData, and each of them replaces it with a new non-cancelable
     * dialog before its request.
     */
    private ProgressDialog mProgress;
    /**
     * Document id, as a string, of the track the music player last reported as started. A live
     * message clears it. It drives the row highlight and the auto_play decision in loadMusicData.
     */
    private String mDocumentId = "";
    /**
     * Album (root) id, as a string, of that same started track. It is cleared and compared
     * together with mDocumentId.
     */
    private String mSpecialId = "";
    /**
     * Special id of the live stream last reported playing. A music message resets it to 0. Row
     * clicks compare it so that a stream already playing is not restarted.
     */
    private int mId = 0;

    public static HistoryListenFragment newInstance() {

        return new HistoryListenFragment();
    }

    /**
     * Runs on the main thread and clears both music ids. When live playback starts, it marks only
     * rows whose special_id equals the reported id; otherwise it unmarks every row. Example: a
     * control with id 7 flags each row with special_id 7, and the adapter then shows the listening
     * label in that row's time column.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onMessage(LiveAudioControl control) {
        mDocumentId = "";
        mSpecialId = "";
        if (control.isPlay()) {
            mId = control.getId();
            for (HistoryListenContent e : mDataSet) {
                if (mId == e.getSpecial_id()) {
                    e.setPlay(true);
                } else {
                    e.setPlay(false);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            for (HistoryListenContent e : mDataSet) {
                e.setPlay(false);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets mId and ignores the message entirely when isAllEnd is true. On start it records the
     * document and root ids as strings and flags the matching rows; any other message unmarks all
     * rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onMessage(MusicControl control) {
        mId = 0;
        if (!control.isAllEnd()) {
            if (control.isStart()) {
                if (!mDocumentId.equals(control.getId() + "")) {
                    mDocumentId = control.getId() + "";
                }
                if (!mSpecialId.equals(control.getRootId() + "")) {
                    mSpecialId = control.getRootId() + "";
                }

                for (HistoryListenContent e : mDataSet) {
                    // The match is done on string forms, so document_id 42 matches a stored "42".
                    if (mDocumentId.equals(e.getDocument_id() + "")) {
                        e.setPlay(true);
                    } else {
                        e.setPlay(false);
                    }
                }

                mAdapter.notifyDataSetChanged();
            } else {
                for (HistoryListenContent e : mDataSet) {
                    e.setPlay(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_listen, container, false);

        // Registered here and unregistered in onDestroyView, so player messages update rows only
        // while this view exists.
        EventBus.getDefault().register(this);

        ButterKnife.bind(this, view);

        // The order matters. initListView must create mAdapter before a message or reply calls
        // notifyDataSetChanged on it, and initEvent must set mListener before refreshSelf's posted
        // task uses it.
        initListView();

        initEvent();

        refreshSelf();

        return view;
    }

    /**
     * Posting to the layout delays the work until the layout is attached, so the spinner can show.
     * The direct listener call is what actually starts refreshData.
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

        // A trigger distance of 5 means a very short drag is enough to start a refresh in either
        // direction.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {


                // TOP reloads page 1 and replaces the rows, and BOTTOM appends the next page. Any
                // other direction does nothing.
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
     * Deletes the whole listening history on the server for the cached user id and token. When
     * nothing is cached, it sends user id 0 and the token "token". A dialog blocks the screen
     * until a reply or an error arrives. On 200 the local rows are emptied and the server's desc
     * text is shown.
     */
    @OnClick({R.id.del_tv, R.id.del_iv})
    public void del() {

        mProgress = new ProgressDialog(getActivity());
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();

        OkHttpUtils.post()
                .url("https://api.radio.example/v2/?c=Center&a=delete_history")
                .addParams("userid", CacheManager.getPermanent("user_id",
                        Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token",
                        String.class, "token"))
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {

                        // The raw body is read once here and parsed with Gson into the reply type,
                        // which onResponse then receives.
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, Reply.class);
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

                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        // 204 and 205 are both handled as an expired session. Both player services
                        // stop, all downloads pause, is_login is cleared, every activity finishes
                        // and the login screen opens. The same block repeats in each request
                        // callback.
                        if (response.getCode() == 204 || response.getCode() == 205) {

                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));

                        } else if (response.getCode() == 200) {

                            // The server history is now empty, so the local rows are cleared
                            // without a reload.
                            mDataSet.clear();
                            mAdapter.notifyDataSetChanged();
                            T.getInstance().showShort(response.getDesc());

                        }

                    }
                });
    }

    /**
     * Appends the next page of up to 20 entries. The page is incremented before the request, so
     * the number sent is the page being fetched.
     */
    private void loadData() {

        mIndex++;

        OkHttpUtils.post()
                .url("https://api.radio.example/v2/?c=Center&a=load_history_v2")
                .addParams("page", mIndex + "")
                .addParams("number", "20")
                .addParams("userid", CacheManager.getPermanent("user_id",
                        Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token",
                        String.class, "token"))
                .build()
                .execute(new Callback<HistoryListenReply>() {
                    @Override
                    public HistoryListenReply parseNetworkResponse(Response response) throws Exception {

                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, HistoryListenReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        L.e(e);
                        // Undoes the early increment so the next bottom pull requests the same
                        // page again.
                        mIndex--;
                        // Guarded because the view field can be null by the time the callback
                        // arrives.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(HistoryListenReply response) {


                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {

                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));

                        } else if (response.getCode() == 200) {

                            List<HistoryListenReply.DataEntity> dataEntityList = response.getData();
                            // An empty page means the end of the history. Rolling back keeps the
                            // next pull on the same page instead of skipping ahead. Example:
                            // mIndex goes from 1 to 2, page 2 comes back empty, and mIndex returns
                            // to 1.
                            if (dataEntityList.size() == 0) {
                                mIndex--;
                            }

                            for (HistoryListenReply.DataEntity e : dataEntityList) {

                                // Each server entry is copied field by field into a row. The play
                                // flag is not set here; only the EventBus handlers set it, so new
                                // rows appear unflagged until the next player message.
                                HistoryListenContent content = new HistoryListenContent();
                                content.setTime(e.getTime());
                                content.setAnchor(e.getAnchor());
                                content.setDocument_id(e.getDocument_id());
                                content.setPicture(e.getPicture());
                                content.setTitle(e.getTitle());
                                content.setType(e.getType());
                                content.setSpecial_id(e.getSpecial_id());

                                content.setStream(e.getStream());
                                content.setDescrip(e.getDescrip());
                                content.setDirect(e.isDirect());

                                mDataSet.add(content);
                            }

                            mAdapter.notifyDataSetChanged();

                        } else {

                            // Any other code also rolls the page back and shows a generic error.
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * Reloads page 1 and replaces the rows. mIndex is left alone until the result arrives and is
     * then set from it.
     */
    private void refreshData() {

        OkHttpUtils.post()
                .url("https://api.radio.example/v2/?c=Center&a=load_history_v2")
                .addParams("userid", CacheManager.getPermanent("user_id",
                        Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token",
                        String.class, "token"))
                .addParams("page", 1 + "")
                .addParams("number", "20")
                .build()
                .execute(new Callback<HistoryListenReply>() {
                    @Override
                    public HistoryListenReply parseNetworkResponse(Response response) throws Exception {

                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, HistoryListenReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        L.e(e);
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(HistoryListenReply response) {


                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {

                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));

                        } else if (response.getCode() == 200) {

                            // Clearing happens only on success, so a failed refresh keeps the rows
                            // already shown.
                            mDataSet.clear();
                            List<HistoryListenReply.DataEntity> dataEntityList = response.getData();
                            // The page becomes 1 when page 1 has rows and 0 when it is empty. The
                            // next bottom pull then requests page 2 or page 1 respectively.
                            if (dataEntityList.size() != 0) {
                                mIndex = 1;
                            } else {
                                mIndex = 0;
                            }

                            for (HistoryListenReply.DataEntity e : dataEntityList) {

                                HistoryListenContent content = new HistoryListenContent();
                                content.setTime(e.getTime());
                                content.setAnchor(e.getAnchor());
                                content.setDocument_id(e.getDocument_id());
                                content.setPicture(e.getPicture());
                                content.setTitle(e.getTitle());
                                content.setType(e.getType());
                                content.setSpecial_id(e.getSpecial_id());

                                content.setStream(e.getStream());
                                content.setDescrip(e.getDescrip());
                                content.setDirect(e.isDirect());

                                mDataSet.add(content);
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Builds the adapter over mDataSet and the row-click handling that chooses between the live
     * path and the music path.
     */
    private void initListView() {

        mAdapter = new CommonAdapter<HistoryListenContent>(getContext(),
                mDataSet, R.layout.item_list_view_history_listen_fragment_content, null) {
            @Override
            public void convert(ViewHolder holder, HistoryListenContent historyListenContent) {

                ImageView imageView = (ImageView) holder.getView(R.id.pic);
                ImageLoader.getInstance().loadImage(imageView, historyListenContent.getPicture(),
                        R.mipmap.jiazai, R.mipmap.jzsb);

                TextView title = (TextView) holder.getView(R.id.title);
                title.setText(historyListenContent.getTitle());

                TextView content = (TextView) holder.getView(R.id.content);
                content.setText(historyListenContent.getAnchor());

                TextView time = (TextView) holder.getView(R.id.time);
                // Flagged rows show a listening label in place of their time, which is how the
                // EventBus highlight becomes visible.
                if (historyListenContent.isPlay()) {
                    time.setText("正在收听");
                } else {
                    time.setText(historyListenContent.getTime());
                }
            }
        };

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Direct rows are live streams and go to the live player; all other rows go
                // through the music player.
                if (mDataSet.get(position).isDirect()) {

                    // Playback is allowed when the use_mobile_music preference is true (default
                    // true) or the device is on Wi-Fi. Otherwise only a notice is shown. Both
                    // allowed branches do identical work.
                    if (CacheManager.getPermanent("use_mobile_music",
                            Boolean.class, true)) {

                        // Stops the music service so that only the live stream plays.
                        getActivity().stopService(new Intent(RootApplication.getContext(),
                                MusicService.class));

                        Intent intent = new Intent(RootApplication.getContext(),
                                LiveAudioPlayerActivity.class);

                        // auto_play is requested only when the clicked stream is not the one last
                        // reported playing. Reopening the current stream just shows the player.
                        if (mId != mDataSet.get(position).getSpecial_id()) {
                            intent.putExtra("auto_play", true);
                        }

                        // The live player takes the mode flags and the stream's url, picture,
                        // title, description and id from these cached MS_ keys, not from intent
                        // extras.
                        CacheManager.setPermanent("MS_is_live", true);
                        CacheManager.setPermanent("MS_is_music", false);

                        CacheManager.setPermanent("MS_live_url",
                                mDataSet.get(position).getStream());
                        CacheManager.setPermanent("MS_live_pic",
                                mDataSet.get(position).getPicture());
                        CacheManager.setPermanent("MS_live_title",
                                mDataSet.get(position).getTitle());
                        CacheManager.setPermanent("MS_live_content",
                                mDataSet.get(position).getDescrip());
                        CacheManager.setPermanent("MS_live_id",
                                mDataSet.get(position).getSpecial_id());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);

                    } else if (CommonUtils.isNetworkWifi()) {

                        getActivity().stopService(new Intent(RootApplication.getContext(),
                                MusicService.class));

                        Intent intent = new Intent(RootApplication.getContext(),
                                LiveAudioPlayerActivity.class);

                        if (mId != mDataSet.get(position).getSpecial_id()) {
                            intent.putExtra("auto_play", true);
                        }

                        CacheManager.setPermanent("MS_is_live", true);
                        CacheManager.setPermanent("MS_is_music", false);
                        CacheManager.setPermanent("MS_live_url",
                                mDataSet.get(position).getStream());
                        CacheManager.setPermanent("MS_live_pic",
                                mDataSet.get(position).getPicture());
                        CacheManager.setPermanent("MS_live_title",
                                mDataSet.get(position).getTitle());
                        CacheManager.setPermanent("MS_live_content",
                                mDataSet.get(position).getDescrip());
                        CacheManager.setPermanent("MS_live_id",
                                mDataSet.get(position).getSpecial_id());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);

                    } else {
                        T.getInstance().showShort("已禁用流量收听");
                    }

                } else {

                    getActivity().stopService(new Intent(RootApplication.getContext(),
                            LiveAudioService.class));

                    Intent intent = new Intent(RootApplication.getContext(),
                            MusicActivity.class);

                    // A row already flagged as playing just reopens the music player without
                    // fetching the play line again.
                    if (mDataSet.get(position).isPlay()) {

                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                    } else if (CacheManager.getPermanent("use_mobile_music",
                            Boolean.class, true)) {

                        getActivity().stopService(new Intent(RootApplication.getContext(),
                                LiveAudioService.class));
                        // loadMusicData fetches the track's album, caches the playlist and opens
                        // the player itself.
                        loadMusicData(mDataSet.get(position).getDocument_id());
                    } else if (CommonUtils.isNetworkWifi()) {

                        getActivity().stopService(new Intent(RootApplication.getContext(),
                                LiveAudioService.class));
                        loadMusicData(mDataSet.get(position).getDocument_id());
                    } else {
                        T.getInstance().showShort("已禁用流量收听");
                    }
                }
            }
        });
    }

    /**
     * Fetches the play line for one document and turns the album's documents into a MusicList. It
     * caches that list as JSON, together with the VIP flag and the ad settings, and then opens the
     * music player. The request sends special_id as the literal text "null" and type "document",
     * so the track is identified only by document id.
     */
    private void loadMusicData(int documentId) {

        mProgress = new ProgressDialog(getActivity());
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();

        OkHttpUtils.post()
                .url("https://api.radio.example/v2/?c=Album&a=play_line")
                .addParams("userid", CacheManager.getPermanent("user_id",
                        Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token",
                        String.class, "token"))
                .addParams("special_id", "null")
                .addParams("document_id", documentId + "")
                .addParams("type", "document")
                .build()
                .execute(new Callback<MusicPlayWebDataReply>() {
                    @Override
                    public MusicPlayWebDataReply parseNetworkResponse(Response response) throws Exception {

                        String temp = response.body().string();
                        Gson gson = new Gson();
                        return gson.fromJson(temp, MusicPlayWebDataReply.class);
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

                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {

                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));

                        } else if (response.getCode() == 200) {

                            MusicList musicList = new MusicList();

                            List<MusicEntity> urlList = new ArrayList<MusicEntity>();
                            List<MusicPlayWebDataReply.DataEntity.DocumentEntity> documentEntityList =
                                    response.getData().getDocument();

                            // Each document becomes one MusicEntity. Album-level fields (name,
                            // root id, picture, anchor, collect) are copied onto every entry. Url,
                            // id, size, content, duration, play count and update time come from
                            // the document itself. The remote audio address is stored as both url
                            // and webUrl.
                            for (MusicPlayWebDataReply.DataEntity.DocumentEntity e : documentEntityList) {

                                MusicEntity temp = new MusicEntity();
                                temp.setUrl(e.getAudio());
                                temp.setId(e.getDocument_id());

                                temp.setWebUrl(e.getAudio());

                                temp.setSize(e.getSize());
                                temp.setName(response.getData().getTitle());
                                temp.setRootId(response.getData().getSpecial_id());
                                temp.setContent(e.getTitle());
                                temp.setRootUrl(response.getData().getPicture());
                                temp.setTime(e.getDuration());
                                temp.setAnchor(response.getData().getAnchor());
                                temp.setPlaynum(e.getPlaynum());
                                temp.setCollect(response.getData().getEnshrine());
                                temp.setUpdatetime(e.getUpdatetime());

                                urlList.add(temp);
                            }

                            musicList.setList(urlList);

                            Gson gson = new Gson();
                            String temp = gson.toJson(musicList);
                            L.e(temp);


                            // is_vip is true only when the user's vip value is exactly 1.
                            CacheManager.setPermanent("is_vip", response.getData().getUser()
                                    .getVip() == 1);

                            // The cached index and progress are reset to 0. The player gets a
                            // different start index only through the play_index extra set below.
                            CacheManager.setPermanent("MS_music_index", 0);
                            CacheManager.setPermanent("MS_music_progress", 0);
                            CacheManager.setPermanent("MS_music_list", temp);
                            CacheManager.setPermanent("prev_ads", response.getData().getPrev());
                            CacheManager.setPermanent("next_ads", response.getData().getNext());
                            CacheManager.setPermanent("prev_ads_time", response.getData().getPrev_time());
                            CacheManager.setPermanent("next_ads_time", response.getData().getNext_time());

                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    LiveAudioService.class));

                            Intent intent = new Intent(RootApplication.getContext(),
                                    MusicActivity.class);

                            // list_is_web is read here before it is overwritten below, so it
                            // reflects the previous list source. Autoplay at the server's index is
                            // requested when that list was not a web list, or when the clicked
                            // document or its album differs from what the music player last
                            // reported. Example: mDocumentId "42", same album, list_is_web true,
                            // and a click on document 42 opens the player without auto_play.
                            if (!CacheManager.getPermanent("list_is_web",
                                    Boolean.class,
                                    true) ||
                                    !mDocumentId.equals(documentId + "") ||
                                    !mSpecialId.equals(response.getData().getSpecial_id() + "")) {
                                intent.putExtra("auto_play", true);
                                intent.putExtra("play_index", response.getData().getIndex());
                            }

                            // These are the values the next call's list_is_web check will read:
                            // music is the active mode and the list source is the web.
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
     * Looks up the album's stored audio rows with ex_download_state -3 and a nonzero document_id.
     * For each match by document id, it replaces the MusicEntity url with the local path from
     * FileDownloadUtils; other entries keep their web url. It changes and returns the same list
     * passed in.
     */
    private List<MusicEntity> getMixtureList(List<MusicEntity> urlList, int specialId) {

        GenericRawResults<AudioEntity> audioEntityRawResults = OrmLiteDBHelper.getInstance(RootApplication.getContext())
                .getAudioDao().queryRaw("select document_id, title, descrip, playnum, audio, duration, anchor," +
                        " size, picture, collect, special_id, special_title, special_anchor, updatetime, " +
                        "ex_download_id, ex_download_state, ex_download_size, ex_total_size " +
                        "from audio where special_id = " + specialId + " and ex_download_state = -3" +
                        " and document_id <> 0", new RawRowMapper<AudioEntity>() {
                    @Override
                    public AudioEntity mapRow(String[] columnNames, String[] resultColumns)
                            throws SQLException {

                        AudioEntity audioEntity = new AudioEntity();

                        // Columns are read by position, so this order must match the select list
                        // above. The numeric columns go through Integer.parseInt, which throws
                        // NumberFormatException on non-numeric text.
                        audioEntity.setDocument_id(Integer.parseInt(resultColumns[0]));
                        audioEntity.setTitle(resultColumns[1]);
                        audioEntity.setDescrip(resultColumns[2]);
                        audioEntity.setPlaynum(resultColumns[3]);
                        audioEntity.setAudio(resultColumns[4]);
                        audioEntity.setDuration(Integer.parseInt(resultColumns[5]));
                        audioEntity.setAnchor(resultColumns[6]);
                        audioEntity.setSize(Integer.parseInt(resultColumns[7]));
                        audioEntity.setPicture(resultColumns[8]);
                        audioEntity.setCollect(Integer.parseInt(resultColumns[9]));
                        audioEntity.setSpecial_id(Integer.parseInt(resultColumns[10]));
                        audioEntity.setSpecial_title(resultColumns[11]);
                        audioEntity.setSpecial_anchor(resultColumns[12]);
                        audioEntity.setUpdatetime(resultColumns[13]);
                        audioEntity.setExDownloadId(Integer.parseInt(resultColumns[14]));
                        audioEntity.setExDownloadState(Integer.parseInt(resultColumns[15]));
                        audioEntity.setExDownloadSize(Integer.parseInt(resultColumns[16]));
                        audioEntity.setExTotalSize(Integer.parseInt(resultColumns[17]));

                        return audioEntity;
                    }
                });

        //放入localUrl
        for (AudioEntity e : audioEntityRawResults) {

            // Every stored row is compared with every entry by document id, so an id that appears
            // twice in urlList gets the local path on each copy.
            for (MusicEntity e2 : urlList) {

                if (e2.getId() == e.getDocument_id()) {
                    e2.setUrl(FileDownloadUtils.getDefaultSaveFilePath(e.getAudio()));
                }
            }
        }

        return urlList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register call in onCreateView, so player messages stop reaching this
        // fragment once its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
