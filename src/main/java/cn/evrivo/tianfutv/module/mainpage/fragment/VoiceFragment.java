/*
 * Shows paged chapter results for the keyword held by the hosting SearchResultActivity, and starts
 * playing a tapped chapter. Loading and paging follow the album search rules: page 1 replaces the
 * list, later pages append to it, and mIndex only moves on a non-empty page. A tap is gated by the
 * mobile-data setting. loadMusicData then fetches the chapter's play list under a blocking
 * progress dialog, writes the list and playback state into CacheManager, stops the live service
 * and opens MusicActivity at the index the server returns.
 */
package cn.evrivo.tianfutv.module.mainpage.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.activity.SearchResultActivity;
import cn.evrivo.tianfutv.module.mainpage.bean.SearchVoiceReply;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.music.bean.MusicPlayWebDataReply;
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
 * 搜索结果：声音
 */
public class VoiceFragment extends RootFragment {

    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;

    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * 已加载的最后一页
     */
    private int mIndex = 0;
    private List<SearchVoiceReply.DataEntity> mDataSet = new ArrayList<>();
    private CommonAdapter<SearchVoiceReply.DataEntity> mAdapter;
    /**
     * Created anew on each tap in loadMusicData and cancelled when that request ends, so only the
     * latest dialog can be reached from this field.
     */
    private ProgressDialog mProgress;

    public static VoiceFragment newInstance() {
        return new VoiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        ButterKnife.bind(this, view);
        initListView();
        // A distance of 5 means even a short drag starts a load.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                //下拉刷新第一页，上拉加载下一页
                loadData(direction == SwipyRefreshLayoutDirection.TOP);
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
        refreshSelf();
        return view;
    }

    /**
     * 按搜索页当前的关键字重新搜索
     */
    public void refreshSelf() {
        // Posted so the spinner is set once the view is attached. The listener is called by hand
        // so that the whole refresh, spinner and first page together, starts from this one call.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void loadData(final boolean refresh) {
        // Example: after pages 1 and 2 have loaded, mIndex is 2 and a pull-up asks for page 3; a
        // pull-down asks for page 1.
        final int page = refresh ? 1 : mIndex + 1;
        OkHttpUtils.post()
                .url("http://api.audio-portal.example/v2/?c=Album&a=search")
                .addParams("key", ((SearchResultActivity) getActivity()).mKey)
                .addParams("type", "voice")
                .addParams("page", "" + page)
                .addParams("number", "" + 20)
                .build()
                .execute(new Callback<SearchVoiceReply>() {
                    @Override
                    public SearchVoiceReply parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        L.e(s);
                        return new Gson().fromJson(s, SearchVoiceReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The bound view can be null by the time the callback runs, so the spinner
                        // is reset only when it still exists.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(SearchVoiceReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // 204 or 205 means the login has expired: playback services stop,
                        // downloads pause, is_login is cleared and every activity closes before
                        // the login screen opens.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            //新的关键字从第一页算起
                            if (refresh) {
                                // The old list stays visible until the new first page arrives, and
                                // is dropped here.
                                mDataSet.clear();
                                mIndex = 0;
                            }
                            // An empty page keeps mIndex as it is, so the next pull-up asks for
                            // that same page again.
                            if (response.getData().size() != 0) {
                                mIndex = page;
                            }
                            mDataSet.addAll(response.getData());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void initListView() {
        // Rows use the history list's item layout, showing the chapter title, the album title and
        // the duration.
        mAdapter = new CommonAdapter<SearchVoiceReply.DataEntity>(getContext(), mDataSet, R.layout.item_list_view_history_listen_fragment_content, null) {
            @Override
            public void convert(ViewHolder holder, SearchVoiceReply.DataEntity dataEntity) {
                ImageLoader.getInstance().loadImage(holder.getView(R.id.pic), dataEntity.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                TextView title = holder.getView(R.id.title);
                title.setText(dataEntity.getTitle());
                TextView content = holder.getView(R.id.content);
                content.setText(dataEntity.getSpecial_title());
                TextView time = holder.getView(R.id.time);
                // Duration is in seconds; 65 gives 01:05, and a value of an hour or more keeps
                // counting minutes, so 3600 shows as 60:00.
                time.setText(String.format("%02d:%02d", dataEntity.getDuration() / 60, dataEntity.getDuration() % 60));
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback is allowed when use_mobile_music is set, which counts as true when it
                // was never stored, or when the device is on wifi. Otherwise only a toast is
                // shown.
                if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true) || CommonUtils.isNetworkWifi()) {
                    loadMusicData(mDataSet.get(position).getDocument_id());
                } else {
                    T.getInstance().showShort("已禁用流量收听");
                }
            }
        });
    }

    /**
     * 取该声音所在专辑的播放列表，从该声音开始播放
     */
    private void loadMusicData(int documentId) {
        mProgress = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot tap another row until the play list request ends and
        // the callback cancels the dialog.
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
                        return new Gson().fromJson(response.body().string(), MusicPlayWebDataReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The dialog is closed on failure too; otherwise it would keep blocking
                        // the screen.
                        mProgress.cancel();
                        L.e(e);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(MusicPlayWebDataReply response) {
                        mProgress.cancel();
                        // Same expired-login handling as the search requests.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // Each returned chapter becomes one MusicEntity. Album-level values
                            // such as title, special id, picture, anchor and enshrine are copied
                            // into every entry, and the remaining fields come from the chapter
                            // itself.
                            List<MusicEntity> urlList = new ArrayList<>();
                            for (MusicPlayWebDataReply.DataEntity.DocumentEntity e : response.getData().getDocument()) {
                                MusicEntity musicEntity = new MusicEntity();
                                musicEntity.setUrl(e.getAudio());
                                musicEntity.setId(e.getDocument_id());
                                musicEntity.setSize(e.getSize());
                                // The web URL and the play URL are both set to the audio address,
                                // because this list comes from the network.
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
                            MusicList musicList = new MusicList();
                            musicList.setList(urlList);
                            // is_vip is true only when the server reports vip equal to 1.
                            CacheManager.setPermanent("is_vip", response.getData().getUser().getVip() == 1);
                            // Index and progress are reset to 0 so the stored position refers to
                            // the new list. The list itself is stored as JSON under MS_music_list,
                            // which PlaylistActivity reads back.
                            CacheManager.setPermanent("MS_music_index", 0);
                            CacheManager.setPermanent("MS_music_progress", 0);
                            CacheManager.setPermanent("MS_music_list", new Gson().toJson(musicList));
                            // The ad entries and their times from the reply are stored next to the
                            // list.
                            CacheManager.setPermanent("prev_ads", response.getData().getPrev());
                            CacheManager.setPermanent("next_ads", response.getData().getNext());
                            CacheManager.setPermanent("prev_ads_time", response.getData().getPrev_time());
                            CacheManager.setPermanent("next_ads_time", response.getData().getNext_time());
                            // The live service is stopped, and the flags record that the current
                            // list is a network music list, not live audio and not a local album
                            // or voice list. PlaylistActivity reads the local flags to decide
                            // whether playback without wifi is allowed.
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            CacheManager.setPermanent("MS_is_live", false);
                            CacheManager.setPermanent("MS_is_music", true);
                            CacheManager.setPermanent("list_is_web", true);
                            CacheManager.setPermanent("list_is_local_album", false);
                            CacheManager.setPermanent("list_is_local_voice", false);
                            Intent intent = new Intent(RootApplication.getContext(), MusicActivity.class);
                            intent.putExtra("auto_play", true);
                            // auto_play and play_index pass the server's index to MusicActivity,
                            // while the cached MS_music_index stays 0.
                            intent.putExtra("play_index", response.getData().getIndex());
                            startActivity(intent);
                            // Applied right after startActivity so the new screen opens with the
                            // bottom_in animations.
                            getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                        }
                    }
                });
    }
}
