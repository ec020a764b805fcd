/*
 * Shows a paged list of live audio items for one category, whose id is read from the launching
 * intent. onCreate reads the intent, binds the views, registers for events, builds the adapter
 * over mDataSet, installs the refresh listener and then posts an initial top refresh. A top pull
 * runs refreshData, which fetches page 1 and replaces the list. A bottom pull runs loadData, which
 * fetches the next page and appends it. Tapping a row saves that item's stream details to
 * permanent cache and opens the player, but only if mobile-data listening is allowed or the
 * network is wifi.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.bean.LiveAudioContent;
import cn.evrivo.tianfutv.module.mainpage.bean.LiveAudioReply;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity;
import cn.evrivo.tianfutv.module.musiclive.bean.LiveAudioControl;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveAudioListActivity extends RootActivity {

    /**
     * Taken from the "category_id" extra and sent with every page request. It is null if the extra
     * is absent.
     */
    private String mCategoryId;

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.pic)
    ImageView mPic;
    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Reads from mDataSet. Both network callbacks change that list in place and then call
     * notifyDataSetChanged so the rows redraw.
     */
    private CommonAdapter<LiveAudioContent> mAdapter;

    /**
     * Last page number that returned items. loadData increments it before requesting and
     * decrements it again on error, on an empty page or on an unknown code. This keeps it at the
     * last page that actually loaded.
     */
    private int mIndex = 0;
    /**
     * The single list given to the adapter. refreshData clears and refills it, and loadData
     * appends to it.
     */
    private List<LiveAudioContent> mDataSet = new ArrayList<>();

    /**
     * Kept in a field so refreshSelf can invoke the same listener directly, without a user pull.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;

    /**
     * Id of the item last reported as playing, or 0 until a play event arrives. It is compared
     * with a row's special_id to decide auto_play.
     */
    private int mId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any request, because both fetches send mCategoryId.
        initIntent();

        setContentView(R.layout.activity_live_audio_list);
        // Binding has to happen before initListView and initEvent, since both use the bound views.
        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        initListView();
        initEvent();
        refreshSelf();
    }

    /**
     * Only play events update mId. Other control events leave the last playing id unchanged.
     * Priority 1 orders this subscriber relative to other subscribers of LiveAudioControl on the
     * same bus.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(LiveAudioControl liveAudioControl) {
        if (liveAudioControl.isPlay()) {
            mId = liveAudioControl.getId();
        }
    }

    /**
     * 获取Intent
     */
    private void initIntent() {
        mCategoryId = getIntent().getStringExtra("category_id");
        L.e("mCategoryId", mCategoryId);
    }

    /**
     * 进入页面自动刷新一次数据
     */
    private void refreshSelf() {
        // Posting defers the work until the layout has been attached and can show the spinner. The
        // listener is then called directly with TOP, so the first load takes exactly the same
        // refreshData path as a manual pull.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * 初始化Event
     */
    private void initEvent() {
        // Set before the listener is attached, so every pull uses this trigger distance.
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP replaces the list and BOTTOM appends the next page. Any other direction does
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

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Always asks for page 1 with 20 items per page.
        OkHttpUtils.post()
                .url("http://api.audio.example/v2/?c=Album&a=category_details_direct")
                .addParams("page", "1")
                .addParams("number", "20")
                .addParams("category_id", mCategoryId)
                .build()
                .execute(new Callback<LiveAudioReply>() {

                    @Override
                    public LiveAudioReply parseNetworkResponse(Response response) throws Exception {
                        // The raw body is logged, then parsed into a LiveAudioReply with Gson,
                        // before onResponse runs.
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, LiveAudioReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Whether the fetch fails or succeeds, the spinner is stopped first.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(LiveAudioReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // A reply code of 204 or 205 forces a logout. It stops both audio
                        // services, pauses all downloads, clears is_login, finishes every tracked
                        // activity and opens LoginActivity. loadData repeats the same block.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // On code 200, the header title and picture are taken from the
                            // category before the list is rebuilt.
                            mTitle.setText(response.getData().getCategory().getTitle());
                            ImageLoader.getInstance().loadImage(mPic, response.getData().getCategory().getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                            mDataSet.clear();

                            List<LiveAudioReply.DataEntity.SpecialEntity> specialEntityList = response.getData().getSpecial();

                            // mIndex becomes 1 only when page 1 has items. If page 1 is empty,
                            // mIndex keeps its earlier value. For example, on the first load it
                            // stays 0, so the next bottom pull requests page 1 again.
                            if (specialEntityList.size() != 0) {
                                mIndex = 1;
                            }

                            // Each special entry is copied field by field into a LiveAudioContent
                            // row. This is the shape the adapter and the tap handler read.
                            for (LiveAudioReply.DataEntity.SpecialEntity e : specialEntityList) {
                                LiveAudioContent item = new LiveAudioContent();
                                item.setTitle(e.getTitle());
                                item.setAnchor(e.getAnchor());
                                item.setFavorite(e.getFavorite());
                                item.setPicture(e.getPicture());
                                item.setStream(e.getStream());
                                item.setPlaynum(e.getPlaynum());
                                item.setDescrip(e.getDescrip());
                                item.setSpecial_id(e.getSpecial_id());

                                mDataSet.add(item);
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Any other code only shows a toast. The list and mIndex are left as
                            // they were.
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Incremented before the request, so the page parameter is the next page. For example,
        // mIndex 1 sends page "2".
        mIndex++;

        OkHttpUtils.post()
                .url("http://api.audio.example/v2/?c=Album&a=category_details_direct")
                .addParams("page", "" + mIndex)
                .addParams("number", "20")
                .addParams("category_id", mCategoryId)
                .build()
                .execute(new Callback<LiveAudioReply>() {

                    @Override
                    public LiveAudioReply parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, LiveAudioReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Rolls the page back, so the next bottom pull retries the same page.
                        mIndex--;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(LiveAudioReply response) {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            List<LiveAudioReply.DataEntity.SpecialEntity> specialEntityList = response.getData().getSpecial();

                            if (specialEntityList.size() == 0) {
                                // An empty page undoes the increment, so pulling again re-requests
                                // that page rather than skipping ahead. The loop below then adds
                                // nothing.
                                mIndex--;
                            }

                            for (LiveAudioReply.DataEntity.SpecialEntity e : specialEntityList) {
                                LiveAudioContent item = new LiveAudioContent();
                                item.setTitle(e.getTitle());
                                item.setAnchor(e.getAnchor());
                                item.setFavorite(e.getFavorite());
                                item.setPicture(e.getPicture());
                                item.setPlaynum(e.getPlaynum());
                                item.setStream(e.getStream());
                                item.setSpecial_id(e.getSpecial_id());
                                item.setDescrip(e.getDescrip());

                                mDataSet.add(item);
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Unknown codes also roll back the page number, to keep mIndex on the
                            // last page that loaded.
                            mIndex--;
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * Only the back view is routed here, and it simply closes the activity.
     */
    @OnClick({R.id.back})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Fills each row from a LiveAudioContent: picture, title, description, play count and
        // favorite count.
        mAdapter = new CommonAdapter<LiveAudioContent>(this, mDataSet, R.layout.item_list_view_main_details_activity, null) {
            @Override
            public void convert(ViewHolder holder, LiveAudioContent item) {
                ImageView imageView = holder.getView(R.id.pic);
                L.e("imageView", item.getPicture());
                ImageLoader.getInstance().loadImage(imageView, item.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);

                TextView title = holder.getView(R.id.title);
                title.setText(item.getTitle());

                TextView content = holder.getView(R.id.content);
                content.setText(item.getDescrip());

                TextView playNum = holder.getView(R.id.play_num);
                playNum.setText(item.getPlaynum());

                TextView saveNum = holder.getView(R.id.save_num);
                saveNum.setText(item.getFavorite());
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "use_mobile_music" setting defaults to true, in which case playback starts
                // on any network. If it is false, playback starts only on wifi; otherwise a toast
                // is shown and nothing launches. The two launching branches are identical.
                if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)) {
                    // MusicService is stopped before the live player opens, so the two audio
                    // sources do not overlap.
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));

                    Intent intent = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);

                    // auto_play is set only when the tapped item is not the one last reported
                    // playing. Re-tapping the playing item opens the player without the flag. With
                    // mId still 0, any item whose special_id is non-zero gets auto_play.
                    if (mId != mDataSet.get(position).getSpecial_id()) {
                        intent.putExtra("auto_play", true);
                    }

                    // Marks the mode as live rather than music, and stores the tapped item's
                    // stream, picture, title, description and id under permanent MS_ keys before
                    // the player starts.
                    CacheManager.setPermanent("MS_is_live", true);
                    CacheManager.setPermanent("MS_is_music", false);
                    CacheManager.setPermanent("MS_live_url", mDataSet.get(position).getStream());
                    CacheManager.setPermanent("MS_live_pic", mDataSet.get(position).getPicture());
                    CacheManager.setPermanent("MS_live_title", mDataSet.get(position).getTitle());
                    CacheManager.setPermanent("MS_live_content", mDataSet.get(position).getDescrip());
                    CacheManager.setPermanent("MS_live_id", mDataSet.get(position).getSpecial_id());

                    startActivity(intent);
                    // The transition is applied right after startActivity, so it affects this
                    // launch.
                    overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                } else if (CommonUtils.isNetworkWifi()) {
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));

                    Intent intent = new Intent(RootApplication.getContext(), LiveAudioPlayerActivity.class);

                    if (mId != mDataSet.get(position).getSpecial_id()) {
                        intent.putExtra("auto_play", true);
                    }

                    CacheManager.setPermanent("MS_is_live", true);
                    CacheManager.setPermanent("MS_is_music", false);
                    CacheManager.setPermanent("MS_live_url", mDataSet.get(position).getStream());
                    CacheManager.setPermanent("MS_live_pic", mDataSet.get(position).getPicture());
                    CacheManager.setPermanent("MS_live_title", mDataSet.get(position).getTitle());
                    CacheManager.setPermanent("MS_live_content", mDataSet.get(position).getDescrip());
                    CacheManager.setPermanent("MS_live_id", mDataSet.get(position).getSpecial_id());

                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
                } else {
                    T.getInstance().showShort("已禁用流量收听");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends delivery of LiveAudioControl events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
