/*
 * Shows audio downloads that have not finished, loaded from the local audio table. Each row has a
 * cover, title, size and a progress bar drawn by right padding, and a label shows used and free
 * storage. onCreateView binds the views and builds the adapter on mDataSet; loadData then fills
 * that list and registers myDownloadListener in the application-wide listener list, and
 * onDestroyView removes it. Download callbacks match tasks to rows by download id, then update,
 * add or drop rows before redrawing. Tapping a cover either pauses every download or, after space
 * and network checks, queues every listed audio in one serial start.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.FileUtil;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.myinterface.MyDownloadListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载
 */
public class DownloadingFragment extends RootFragment {

    /**
     * Used as the log tag for every log call here.
     */
    public static final String FRAGMENT_TAG = "DownloadingFragment";

    @Bind(R.id.tv_size_info)
    TextView tvSizeInfo;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Looked up by tag in the activity's fragment manager; it is null when no fragment holds that
     * tag.
     */
    private DownloadFragment downloadFragment;
    private CommonAdapter<AudioEntity> mAdapter;
    /**
     * Backing rows for the adapter. Every change here is followed by notifyDataSetChanged so the
     * list redraws. loadData orders rows by document_id, and onPending inserts new rows at the
     * top.
     */
    private List<AudioEntity> mDataSet = new ArrayList<>();

    public static DownloadingFragment newInstance() {
        DownloadingFragment downloadingFragment = new DownloadingFragment();
        return downloadingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadFragment = (DownloadFragment) getActivity().getSupportFragmentManager().
                findFragmentByTag("DownloadFragment");

        View view = inflater.inflate(R.layout.fragment_downloading, container, false);
        ButterKnife.bind(this, view);
        initListView();

        // Computed here rather than through statisticSize, because that method returns early while
        // the fragment is not visible, which is the case during onCreateView.
        String usedSizeMb = CommonUtils.getSizeMbString(FileUtil.
                getFileOrDirectorySize(FileDownloadUtils.getDefaultSaveRootPath()));
        String freeSizeMb = CommonUtils.getSizeMbString(CommonUtils.getSdAvailableSize());
        tvSizeInfo.setText("已占用空间" + usedSizeMb + ",可用空间" + freeSizeMb);

        // Passing false also registers the download listener; this pairs with the removal in
        // onDestroyView.
        loadData(false);

        return view;
    }

    private void initData() {
        for (int i = 0; i < 10; i++) {
        }
    }

    private void initListView() {
        // Each row binds its own AudioEntity, so the click handlers act on the entity of the row
        // that was drawn.
        mAdapter = new CommonAdapter<AudioEntity>(getContext(),
                mDataSet, R.layout.item_list_view_downloading_fragment_content_2, null) {
            @Override
            public void convert(ViewHolder helper, final AudioEntity audioEntity) {
                SimpleDraweeView sdvImage = helper.getView(R.id.sdv_image);
                final ImageView ivDownloadPause = helper.getView(R.id.iv_download_pause);
                TextView tvTitle = helper.getView(R.id.tv_title);
                TextView tvAuthor = helper.getView(R.id.tv_author);
                TextView tvTime = helper.getView(R.id.tv_time);
                TextView tvTotalSize = helper.getView(R.id.tv_total_size);
                ImageView ivDelete = helper.getView(R.id.iv_delete);
                RelativeLayout rlProgress = helper.getView(R.id.rl_progress);

                sdvImage.setImageURI(Uri.parse(audioEntity.getPicture()));
                // 3: 下载中, -2: 出错/暂停
                if (audioEntity.getExDownloadState() == FileDownloadStatus.progress) {
                    ivDownloadPause.setImageResource(R.mipmap.voice_zant);
                } else if (audioEntity.getExDownloadState() == FileDownloadStatus.paused) {
                    ivDownloadPause.setImageResource(R.mipmap.voice_bof);
                } else {
                    ivDownloadPause.setImageResource(R.mipmap.voice_bof);
                }
                // The cover toggles the whole queue. While this row is downloading, a tap pauses
                // all tasks, not only this one; otherwise doDownload queues every listed audio.
                sdvImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(FRAGMENT_TAG, "audio.state: " + audioEntity.getExDownloadState());
                        if (audioEntity.getExDownloadState() == FileDownloadStatus.progress) {
                            Log.d(FRAGMENT_TAG, "aaaaaaaaaaaaaaaaaaaaa");
                            FileDownloader.getImpl().pauseAll();
                        } else {
                            Log.d(FRAGMENT_TAG, "bbbbbbbbbbbbbbbbbbb");
                            doDownload();
                        }
                    }
                });

                tvTitle.setText(audioEntity.getTitle());
                tvAuthor.setText(audioEntity.getAnchor());
                tvTime.setText(audioEntity.getUpdatetime());
                // Shows whole megabytes by integer division, with 0 shown as 1. For example, 500
                // KB shows 1M and 3.5 MB (3,670,016 bytes) shows 3M.
                tvTotalSize.setText("" + (audioEntity.getExTotalSize() / 1024 / 1024 == 0 ? 1 :
                        audioEntity.getExTotalSize() / 1024 / 1024) + "M");
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pauses its task, then removes the database row, the saved file and the
                        // list entry for this audio.
                        FileDownloader.getImpl().pause(audioEntity.getExDownloadId());
                        OrmLiteDBHelper.getInstance(getActivity()).getAudioDao().
                                deleteById(audioEntity.getDocument_id());
                        FileUtil.deleteFile(FileDownloadUtils.getDefaultSaveFilePath(audioEntity.getAudio()));
                        mDataSet.remove(audioEntity);
                        notifyDataSetChanged();
                    }
                });

                // Rows with no valid state get padding equal to the list width, so no part of the
                // bar is filled; other rows use getProgressPaddingValue.
                if (audioEntity.getExDownloadState() == FileDownloadStatus.INVALID_STATUS) {
                    rlProgress.setPadding(0, 0, mListView.getWidth(), 0);
                } else {
                    int paddingValue = getProgressPaddingValue(audioEntity, mListView.getWidth());
                    rlProgress.setPadding(0, 0, paddingValue, 0);
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * Returns the right padding of the progress row, which is the part of the width not yet
     * downloaded. For example, a total of 10 MB with 4 MB done and a width of 1000 gives 0.6 and a
     * padding of 600. A total of 0, before the size is known, pads the full width.
     */
    private int getProgressPaddingValue(AudioEntity audioEntity, int progressBgWidth) {
        if (audioEntity.getExTotalSize() == 0) {
            return progressBgWidth;
        }
        // 1.0f * 是为了防止计算结果发生精度丢失
        float percent = 1.0f * (audioEntity.getExTotalSize() - audioEntity.getExDownloadSize()) / audioEntity.getExTotalSize();
        return (int) (percent * progressBgWidth);
    }

    /**
     * 统计总大小
     */
    public void statisticSize() {
        if (!isVisible()) {
            // 既是没有加载过的，也是不在最前面的
            return;
        }

        // Re-reads the size of the default download folder and the free card space on each call;
        // onCompleted calls this after each finished task.
        String usedSizeMb = CommonUtils.getSizeMbString(FileUtil.
                getFileOrDirectorySize(FileDownloadUtils.getDefaultSaveRootPath()));
        String freeSizeMb = CommonUtils.getSizeMbString(CommonUtils.getSdAvailableSize());
        tvSizeInfo.setText("已占用空间" + usedSizeMb + ",可用空间" + freeSizeMb);
    }

    private void loadData(boolean isRefresh) {
        // mapRow reads columns by position, so the select list and the index order below must stay
        // in the same order. Rows with a download state of -3 or a document_id of 0 are left out.
        GenericRawResults<AudioEntity> results = OrmLiteDBHelper.
                getInstance(getActivity()).getAudioDao().queryRaw("select document_id, title, " +
                "descrip, playnum, audio, duration, anchor, size, picture, collect, " +
                "special_id, special_title, special_anchor, updatetime, ex_download_id, " +
                "ex_download_state, ex_download_size, ex_total_size from audio where " +
                "ex_download_state <> -3 and document_id <> 0 " +
                "order by document_id", new RawRowMapper<AudioEntity>() {
            @Override
            public AudioEntity mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                int index = 0;
                AudioEntity audioEntity = new AudioEntity();
                // A null or non-numeric value in any numeric column makes Integer.parseInt throw,
                // which stops the load.
                audioEntity.setDocument_id(Integer.parseInt(resultColumns[index++]));
                audioEntity.setTitle(resultColumns[index++]);
                audioEntity.setDescrip(resultColumns[index++]);
                audioEntity.setPlaynum(resultColumns[index++]);
                audioEntity.setAudio(resultColumns[index++]);
                audioEntity.setDuration(Integer.parseInt(resultColumns[index++]));
                audioEntity.setAnchor(resultColumns[index++]);
                audioEntity.setSize(Integer.parseInt(resultColumns[index++]));
                audioEntity.setPicture(resultColumns[index++]);
                audioEntity.setCollect(Integer.parseInt(resultColumns[index++]));
                audioEntity.setSpecial_id(Integer.parseInt(resultColumns[index++]));
                audioEntity.setSpecial_title(resultColumns[index++]);
                audioEntity.setSpecial_anchor(resultColumns[index++]);
                audioEntity.setUpdatetime(resultColumns[index++]);
                audioEntity.setExDownloadId(Integer.parseInt(resultColumns[index++]));
                audioEntity.setExDownloadState(Integer.parseInt(resultColumns[index++]));
                audioEntity.setExDownloadSize(Integer.parseInt(resultColumns[index++]));
                audioEntity.setExTotalSize(Integer.parseInt(resultColumns[index++]));
                return audioEntity;
            }
        });
        // All rows are collected first, then mDataSet is replaced in one step, so the adapter
        // never redraws a half-filled list.
        List<AudioEntity> list = new ArrayList<>();
        Iterator<AudioEntity> iterator = results.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        mDataSet.clear();
        mDataSet.addAll(list);
        mAdapter.notifyDataSetChanged();

        // Refreshes skip this step, so the listener is added only by the load that onCreateView
        // starts.
        if (!isRefresh) {
            MyApplication.listMyDownloadListener.add(myDownloadListener);
        }
    }

    /**
     * Receives download callbacks through MyApplication.listMyDownloadListener while registered.
     * Each handler finds its row by download id through getAudioByDownloadId.
     */
    private MyDownloadListener myDownloadListener = new MyDownloadListener() {
        @Override
        public void onPending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.d(FRAGMENT_TAG, "onPending(), task.id: " + task.getDownloadId() + ", so: " + soFarBytes + ", to: " + totalBytes);
            AudioEntity entity = getAudioByDownloadId(task.getDownloadId());
            if (entity == null) {
                // 如果没有再去查询一次
                List<AudioEntity> list = OrmLiteDBHelper.getInstance(getActivity()).getAudioDao().queryForEq("ex_download_id", task.getDownloadId());
                // Only the first matching row is added, and it goes at the top of the list.
                if (list != null && !list.isEmpty()) {
                    mDataSet.add(0, list.get(0));
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.d(FRAGMENT_TAG, "onProgress(), task.id: " + task.getDownloadId() + ", so: " + soFarBytes + ", to: " + totalBytes);
            // Progress goes through updateDownloadInfo, which also marks the row as downloading.
            updateDownloadInfo(task, soFarBytes, totalBytes);
        }

        @Override
        public void onCompleted(BaseDownloadTask task) {
            Log.d(FRAGMENT_TAG, "onCompleted(), task.id: " + task.getDownloadId());
            AudioEntity entity = getAudioByDownloadId(task.getDownloadId());
            // A finished download leaves this list, then statisticSize refreshes the storage text
            // unless the fragment is hidden.
            if (entity != null) {
                mDataSet.remove(entity);
                mAdapter.notifyDataSetChanged();
            }
            statisticSize();
        }

        @Override
        public void onPause(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.d(FRAGMENT_TAG, "onPause(), task.id: " + task.getDownloadId() + ", so: " + soFarBytes + ", to: " + totalBytes);
            AudioEntity entity = getAudioByDownloadId(task.getDownloadId());
            if (entity != null) {
                // A row flagged for deletion also leaves mDataSet, so it disappears on the redraw
                // below.
                if (entity.isExNeedDelete()) {
                    // 暂停后再删除数据库记录和已下载的文件
                    OrmLiteDBHelper.getInstance(getActivity()).getAudioDao()
                            .deleteById(entity.getDocument_id());
                    mDataSet.remove(entity);
                    FileUtil.deleteFile(FileDownloadUtils.getDefaultSaveFilePath(entity.getAudio()));
                }
                if (entity.getExDownloadState() == FileDownloadStatus.progress) {
                    // 下载中被暂停的改成错误状态
                    entity.setExDownloadState(FileDownloadStatus.paused);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(BaseDownloadTask task) {
            Log.d(FRAGMENT_TAG, "onError(), task.id: " + task.getDownloadId());
            AudioEntity entity = getAudioByDownloadId(task.getDownloadId());
            if (entity != null) {
                // A failed task marks its row paused, so its icon shows the start image and a tap
                // on the cover goes to doDownload.
                entity.setExDownloadState(FileDownloadStatus.paused);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 更新列表中对应条目的下载信息
     */
    public void updateDownloadInfo(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // Rows not in mDataSet are ignored here; missing rows are added only in onPending.
        AudioEntity entity = getAudioByDownloadId(task.getDownloadId());
        if (entity != null) {
            Log.d(FRAGMENT_TAG, "updateDownloadInfo(), downloadId: " + task.getDownloadId() +
                    ", s: " + soFarBytes + ", t: " + totalBytes + ", title: " + entity.getTitle());
            // These values change only the in-memory entity; nothing here writes them to the
            // database.
            entity.setExDownloadState(FileDownloadStatus.progress);
            entity.setExDownloadSize(soFarBytes);
            entity.setExTotalSize(totalBytes);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search that returns the first row with that download id, or null when none matches or
     * mDataSet is empty.
     */
    private AudioEntity getAudioByDownloadId(int downloadId) {
        for (AudioEntity entity : mDataSet) {
            if (downloadId == entity.getExDownloadId()) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Stops callbacks from reaching this fragment once its view is gone; loadData registers
        // the listener again when a new view is created.
        MyApplication.listMyDownloadListener.remove(myDownloadListener);
        super.onDestroyView();
    }

    public void refreshData() {
        // Hidden or not-yet-shown fragments are skipped, and loadData(true) reloads the rows
        // without registering the listener again.
        if (isVisible()) {
            loadData(true);
        }
    }

    private void doDownload() {
        Log.d(FRAGMENT_TAG, "doDownload()");
        // The checks run in order, and if either fails the method returns with no message and no
        // download.
        if (!canDownloadByCheckSize()) {
            return;
        }
        if (!canDownloadByCheckNetwork()) {
            return;
        }
        download();
    }

    private boolean canDownloadByCheckSize() {
        // Requires at least 100 MiB free, which is 100 * 1024 * 1024 = 104,857,600 bytes.
        if (CommonUtils.getSdAvailableSize() >= 100 * 1024 * 1024) {
            return true;
        }
        return false;
    }

    private boolean canDownloadByCheckNetwork() {
        // 允许使用移动网络
        boolean isUseMobile = CacheManager.getPermanent("use_mobile_download", Boolean.class, true);
        // The stored setting defaults to true, so mobile data is allowed until it is turned off;
        // when it is off, only Wi-Fi passes.
        if (isUseMobile) {
            return true;
        } else if (CommonUtils.isNetworkWifi()) {
            return true;
        }
        return false;
    }

    private void download() {
        Log.d(FRAGMENT_TAG, "download()");
        // Every row in mDataSet gets a task, including rows already downloading. Each task saves
        // to the default path for its audio URL, reports up to 100 progress callbacks and retries
        // once.
        for (AudioEntity audioEntity : mDataSet) {
            FileDownloader.getImpl().create(audioEntity.getAudio())
                    .setPath(FileDownloadUtils.getDefaultSaveFilePath(audioEntity.getAudio()))
                    .setCallbackProgressTimes(100)
                    .setAutoRetryTimes(1)
                    .setListener(MyApplication.fileDownloadListener)
                    .ready();
        }
        // Starts all tasks bound to MyApplication.fileDownloadListener, and true asks
        // FileDownloader to run them one after another.
        FileDownloader.getImpl().start(MyApplication.fileDownloadListener, true);
    }

}
