/*
 * Lets the user tick chapters of one album, whose id comes from the "special_id" intent extra, and
 * queue them for download. Pages of 20 chapters are fetched on pull: a top pull reloads page 1 and
 * a bottom pull appends the next page. Each chapter becomes a BulkDownload row that also carries
 * album data, and the local audio table marks finished chapters so they cannot be ticked. The
 * download button runs a server quota check, then disk and network checks, then saves, queues and
 * reports each chapter. Codes 204 and 205 in any response log the user out.
 */
package cn.evrivo.tianfutv.module.download.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.download.bean.BulkDownload;
import cn.evrivo.tianfutv.module.download.bean.CanDownload;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;
import cn.evrivo.tianfutv.module.music.bean.AlbumDetailsReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 批量下载：勾选专辑的章节一起下载，已下载的章节不可勾选
 */
public class BulkDownloadActivity extends RootActivity {

    @Bind(R.id.swipe_refresh)
    MySwipyRefreshLayout mRefreshLayout;
    @Bind(R.id.list_view)
    ListView mListView;
    /**
     * Select-all box. click() reads its already-toggled state, and a successful reload of page 1
     * unchecks it.
     */
    @Bind(R.id.check_all)
    CheckBox mCheckAll;

    /**
     * Kept in a field so onCreate can start the first load through the same path a user's pull
     * takes.
     */
    private SwipyRefreshLayout.OnRefreshListener mListener;
    /**
     * Album id, sent as a string parameter and parsed to int for each row's special_id.
     */
    private String mSpecialId;
    /**
     * 已加载的最后一页
     */
    private int mIndex = 0;
    /**
     * Adapter backing list. Rows are only appended or cleared, so a ListView position indexes
     * straight into it in the item click handler.
     */
    private List<BulkDownload> mDataSet = new ArrayList<>();
    /**
     * 本专辑已下载完成的章节id
     */
    private List<Integer> mDownloaded = new ArrayList<>();
    private CommonAdapter<BulkDownload> mAdapter;
    /**
     * Quota-check dialog. It is not cancelable by the user, and both callbacks of that request
     * cancel it.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpecialId = getIntent().getStringExtra("special_id");
        setContentView(R.layout.activity_bulk_download);
        ButterKnife.bind(this);
        initListView();
        initEvent();
        // Posted so it runs after onCreate returns. setRefreshing(true) shows the spinner that
        // onResponse or onError later hides, and the TOP direction makes the first fetch page 1,
        // exactly like a pull-down.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    private void initEvent() {
        mRefreshLayout.setDistanceToTriggerSync(5);
        mListener = new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                //下拉刷新第一页，上拉加载下一页
                loadData(direction == SwipyRefreshLayoutDirection.TOP);
            }
        };
        mRefreshLayout.setOnRefreshListener(mListener);
    }

    /**
     * Fetches one page of 20 chapters in ascending order. For example, with mIndex 2 a bottom pull
     * asks for page 3, while a top pull always asks for page 1. On success, a top pull clears the
     * list before appending.
     */
    private void loadData(final boolean refresh) {
        final int page = refresh ? 1 : mIndex + 1;
        // User id and token come from the permanent cache that LoginActivity fills. When they are
        // absent, 0 and "token" are sent instead.
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=Album&a=special_details")
                .addParams("page", "" + page)
                .addParams("number", "" + 20)
                .addParams("special_id", mSpecialId)
                .addParams("rank", "asc")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<AlbumDetailsReply>() {
                    @Override
                    public AlbumDetailsReply parseNetworkResponse(Response response) throws Exception {
                        // The body can be read only once, so it is kept as a string, logged, then
                        // parsed.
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
                    public void onResponse(AlbumDetailsReply response) {
                        // Stopping the spinner before looking at the code clears it whatever the
                        // server answers, so the list can be pulled again.
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Codes 204 and 205 are treated as an expired login. Playback services are
                        // stopped and all downloads paused. The is_login flag is cleared so
                        // LoginActivity shows its form instead of skipping to the main page. Then
                        // every activity is finished and the login screen opened.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            if (refresh) {
                                mDataSet.clear();
                                mCheckAll.setChecked(false);
                            }
                            List<AlbumDetailsReply.DataEntity.DocumentEntity> documentEntityList = response.getData().getDocument();
                            // mIndex advances only when the page has items. For example, with
                            // mIndex 3, an empty page 4 leaves mIndex at 3, and the next bottom
                            // pull asks for page 4 again.
                            if (documentEntityList.size() != 0) {
                                mIndex = page;
                            }
                            //每一页都带上专辑的信息，下载的章节才能归到专辑下
                            for (AlbumDetailsReply.DataEntity.DocumentEntity e : documentEntityList) {
                                BulkDownload bulkDownload = new BulkDownload();
                                bulkDownload.setDocument_id(e.getDocument_id());
                                bulkDownload.setTitle(e.getTitle());
                                bulkDownload.setDescrip(e.getDescrip());
                                bulkDownload.setPlaynum(e.getPlaynum());
                                bulkDownload.setAudio(e.getAudio());
                                bulkDownload.setUpdatetime(e.getUpdatetime());
                                bulkDownload.setDuration(e.getDuration());
                                bulkDownload.setSize(e.getSize());
                                bulkDownload.setAnchor(response.getData().getAnchor());
                                bulkDownload.setPicture(response.getData().getPicture());
                                bulkDownload.setCollect(response.getData().getEnshrine());
                                // Every row gets the album's id, title, anchor, picture and
                                // collect value, so a downloaded chapter can later be grouped
                                // under its album.
                                bulkDownload.setSpecial_id(Integer.parseInt(mSpecialId));
                                bulkDownload.setSpecial_title(response.getData().getTitle());
                                bulkDownload.setSpecial_anchor(response.getData().getAnchor());
                                mDataSet.add(bulkDownload);
                            }
                            // Rerun after every page so newly appended rows are matched against
                            // the database before the adapter redraws.
                            checkIsDownload();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    /**
     * Rebuilds mDownloaded from the local audio table. It keeps document ids of this album whose
     * stored ex_download_state is -3, skipping rows with document id 0. The row renderer, the item
     * click handler and select-all all test membership in this list.
     */
    private void checkIsDownload() {
        mDownloaded.clear();
        for (String[] result : OrmLiteDBHelper.getInstance(this).getAudioDao().queryRaw(
                "select document_id from audio where special_id = ? and ex_download_state = -3 and document_id <> 0", mSpecialId)) {
            // Each raw result row is a String array, and column 0 holds document_id as text.
            mDownloaded.add(Integer.parseInt(result[0]));
        }
    }

    private void initListView() {
        mAdapter = new CommonAdapter<BulkDownload>(this, mDataSet, R.layout.item_list_view_bulk_download_activity, null) {
            @Override
            public void convert(ViewHolder holder, BulkDownload bulkDownload) {
                // Downloaded rows hide the checkbox and show the is_download marker. INVISIBLE
                // keeps the checkbox's space in the row, while GONE gives the hidden marker no
                // space.
                boolean isDownload = mDownloaded.contains(bulkDownload.getDocument_id());
                CheckBox check = holder.getView(R.id.check);
                // The tick lives on the BulkDownload object, not in the recycled view, so it is
                // restored correctly when rows are reused while scrolling.
                check.setChecked(bulkDownload.isCheck());
                check.setVisibility(isDownload ? View.INVISIBLE : View.VISIBLE);
                holder.getView(R.id.is_download).setVisibility(isDownload ? View.VISIBLE : View.GONE);
                TextView title = holder.getView(R.id.title);
                title.setText(bulkDownload.getTitle());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A downloaded row only shows a message. Any other row flips its check flag, and
                // the whole list is redrawn.
                BulkDownload bulkDownload = mDataSet.get(position);
                if (mDownloaded.contains(bulkDownload.getDocument_id())) {
                    T.getInstance().showShort("已完成下载");
                } else {
                    bulkDownload.setIsCheck(!bulkDownload.isCheck());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.check_all, R.id.download})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // The CheckBox has already toggled when this runs, so isChecked() is the new state.
            // Checking ticks every loaded row not yet downloaded, and unchecking clears all rows.
            case R.id.check_all:
                for (BulkDownload bulkDownload : mDataSet) {
                    bulkDownload.setIsCheck(mCheckAll.isChecked() && !mDownloaded.contains(bulkDownload.getDocument_id()));
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.download:
                // Collects ticked rows from every loaded page. An empty selection stops here
                // without any network call.
                List<BulkDownload> checked = new ArrayList<>();
                for (BulkDownload bulkDownload : mDataSet) {
                    if (bulkDownload.isCheck()) {
                        checked.add(bulkDownload);
                    }
                }
                if (checked.size() == 0) {
                    T.getInstance().showShort("请选择要下载的节目");
                } else {
                    checkDownload(checked);
                }
                break;
        }
    }

    /**
     * 用户权限验证：非会员勾选的章节数不能超过今日剩余次数
     */
    private void checkDownload(final List<BulkDownload> checked) {
        // Blocks the screen while the quota request runs, so a second download press cannot start
        // a parallel check.
        mProgress = new ProgressDialog(this);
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
                        return new Gson().fromJson(response.body().string(), CanDownload.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        L.e(e);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(CanDownload response) {
                        // The dialog is cancelled first, so it closes for every code. Codes other
                        // than 200, 204 and 205 then leave the screen unchanged.
                        mProgress.cancel();
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // VIP users may download any count. Otherwise judge_download "NO"
                            // refuses and quotes the daily limit size. Otherwise frequency must
                            // cover the whole selection. For example, frequency 3 with 5 ticked
                            // downloads nothing and shows the remaining 3, while 3 ticked all
                            // proceed.
                            if (response.getData().is_vip()) {
                                onDownloadClick(checked);
                            } else if (response.getData().getJudge_download().equals("NO")) {
                                T.getInstance().showShort("非会员每日限下" + response.getData().getSize() + "首");
                            } else if (response.getData().getFrequency() >= checked.size()) {
                                onDownloadClick(checked);
                            } else {
                                T.getInstance().showShort("超过限制，今日还可下载" + response.getData().getFrequency() + "首");
                            }
                        }
                    }
                });
    }

    private void onDownloadClick(List<BulkDownload> checked) {
        // The threshold 104857600 is 100 × 1024 × 1024 bytes.
        if (CommonUtils.getSdAvailableSize() < 104857600L) {
            // at least 100 MB free
            T.getInstance().showShort("磁盘空间不足");
        } else if (!(CacheManager.getPermanent("use_mobile_download", Boolean.class, true) || CommonUtils.isNetworkWifi())) {
            T.getInstance().showShort("没有可用网络");
        } else {
            // download() only readies each task. start(listener, true) then runs every task
            // readied with that shared listener, and true selects the library's serial queue, one
            // task at a time.
            for (BulkDownload bulkDownload : checked) {
                download(bulkDownload);
            }
            // 所有勾选的章节入队后一起开始
            FileDownloader.getImpl().start(MyApplication.fileDownloadListener, true);
            T.getInstance().showShort("已加入下载列表");
            // Closes right after queueing, and no result of the tasks is awaited here.
            finish();
        }
    }

    /**
     * Copies one row into an AudioEntity, saves it, readies its FileDownloader task and reports it
     * to the server, in that order.
     */
    private void download(BulkDownload bulkDownload) {
        AudioEntity audioEntity = new AudioEntity();
        audioEntity.setDocument_id(bulkDownload.getDocument_id());
        audioEntity.setTitle(bulkDownload.getTitle());
        audioEntity.setDescrip(bulkDownload.getDescrip());
        audioEntity.setPlaynum(bulkDownload.getPlaynum());
        audioEntity.setAudio(bulkDownload.getAudio());
        audioEntity.setDuration(bulkDownload.getDuration());
        audioEntity.setAnchor(bulkDownload.getAnchor());
        audioEntity.setSize(bulkDownload.getSize());
        audioEntity.setPicture(bulkDownload.getPicture());
        audioEntity.setCollect(bulkDownload.getCollect());
        audioEntity.setSpecial_id(bulkDownload.getSpecial_id());
        audioEntity.setSpecial_title(bulkDownload.getSpecial_title());
        audioEntity.setSpecial_anchor(bulkDownload.getSpecial_anchor());
        audioEntity.setUpdatetime(bulkDownload.getUpdatetime());
        // The stored id comes from generateId on the same URL and default save path used to create
        // the task below, so it equals that task's download id.
        audioEntity.setExDownloadId(FileDownloadUtils.generateId(bulkDownload.getAudio(), FileDownloadUtils.getDefaultSaveFilePath(bulkDownload.getAudio())));
        // A fresh entry starts with INVALID_STATUS and zero sizes. createOrUpdate inserts it, or
        // replaces the stored row with the same identifier.
        audioEntity.setExDownloadState(FileDownloadStatus.INVALID_STATUS);
        audioEntity.setExDownloadSize(0);
        audioEntity.setExTotalSize(0);
        OrmLiteDBHelper.getInstance(this).getAudioDao().createOrUpdate(audioEntity);
        // Progress callbacks are capped at 100 per task, and a failed task is retried once.
        // ready() only registers the task, and the start call in onDownloadClick runs it.
        FileDownloader.getImpl().create(bulkDownload.getAudio()).setPath(FileDownloadUtils.getDefaultSaveFilePath(bulkDownload.getAudio())).setCallbackProgressTimes(100).setAutoRetryTimes(1).setListener(MyApplication.fileDownloadListener).ready();
        // One server record per chapter, so a selection of five sends five requests.
        addToWebDown();
    }

    /**
     * 下载记录写到服务器，每个章节记一次
     */
    private void addToWebDown() {
        // Errors are only logged, and the chapter already queued stays queued. Of the response
        // codes, only 204 and 205 are acted on, with the same logout steps as loadData.
        OkHttpUtils.post()
                .url("https://api.media.example/v2/?c=User&a=download")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("download", "" + 1)
                .build()
                .execute(new Callback<CanDownload>() {
                    @Override
                    public CanDownload parseNetworkResponse(Response response) throws Exception {
                        return new Gson().fromJson(response.body().string(), CanDownload.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                    }

                    @Override
                    public void onResponse(CanDownload response) {
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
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
