/*
 * Lists finished audio downloads and lets the user play them, delete one row, or wipe all
 * downloads. onCreateView registers for EventBus playback events, binds views, builds the adapter,
 * shows storage usage and loads rows whose download state is -3 from the audio table. loadData
 * also registers a download listener that prepends newly completed items, and onDestroyView undoes
 * both registrations. mDataSet is the adapter's backing list; the event handler, delete handlers
 * and download callbacks all change it and then call notifyDataSetChanged. Playback passes the
 * list to the music player through persistent CacheManager keys, and deletions first read those
 * keys to stop or trim the MusicService playlist.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.FileUtil;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.myinterface.MyDownloadListener;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频列表界面
 */
public class VoiceFragment extends RootFragment {

    /**
     * Used as the log tag in the download callbacks.
     */
    public static final String FRAGMENT_TAG = "VoiceFragment";

    // ***************************************** UI部分 ****************************************

    @Bind(R.id.tv_size_info)
    TextView tvSizeInfo;
    @Bind(R.id.list_view)
    ListView mListView;
    @Bind(R.id.tv_clear)
    TextView tvClear;

    // *************************************** 变量部分 ***************************************

    private List<AudioEntity> mDataSet        = new ArrayList<>();
    /**
     * 列表适配器
     */
    private CommonAdapter<AudioEntity> mAdapter;

    /**
     * 点进去以后用到的音乐列表
     */
    private MusicList mMusicList;

    /**
     * 用于记录被点击播放的专辑章节id
     */
    private String    mDocumentId     = "";
    /**
     * 用于记录被点击播放的专辑id
     */
    private String    mSpecialId      = "";

    // ************************************* 方法部分 *************************************

    public static VoiceFragment newInstance() {
        VoiceFragment fragment = new VoiceFragment();
        return fragment;
    }


    /**
     * 初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registration is paired with the unregister in onDestroyView; EventBus refuses to
        // register the same subscriber twice, so the pairing must hold across view recreation.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_voice, container, false);

        // Binding must come before initListView, which uses mListView.
        ButterKnife.bind(this, view);

        // The adapter must exist before loadData, which calls mAdapter.notifyDataSetChanged and
        // would hit a null adapter otherwise.
        initListView();

        // 设置目前的下载空间信息
        String usedSize = CommonUtils.getSizeMbString(FileUtil.getFileOrDirectorySize
                (FileDownloadUtils.getDefaultSaveRootPath()));
        // Same text that statisticSize writes, set here unconditionally because isVisible may
        // still be false while the view is being created.
        String freeSize = CommonUtils.getSizeMbString(CommonUtils.getSdAvailableSize());
        tvSizeInfo.setText("已占用空间" + usedSize + ",可用空间" + freeSize);

        loadData();

        return view;
    }

    /**
     * EventBus监听
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(final MusicControl musicControl) {
        // Runs on the main thread because it touches the adapter; an all-end event leaves every
        // row's icon unchanged.
        if (musicControl.isAllEnd()) {
            // 歌单列表已经播完，什么都不做
        } else {
            if (musicControl.isStart()) {
                // 开始播放了，更新列表UI
                if (("" + musicControl.getId()).equals(mDocumentId)) {

                } else {
                    // Ids are kept as strings so they can be compared with the "" + int values
                    // built from each row.
                    mDocumentId = "" + musicControl.getId();
                }
                if (("" + musicControl.getRootId()).equals(mSpecialId)) {

                } else {
                    mSpecialId = "" + musicControl.getRootId();
                }

                // Marks only the row matching both ids as playing. For example, an event with id
                // 57 and rootId 3 marks the row with special_id 3 and document_id 57, and clears
                // every other row.
                for (int i = 0; i < mDataSet.size(); i++) {
                    if (mSpecialId.equals("" + mDataSet.get(i).getSpecial_id()) &&
                            mDocumentId.equals("" + mDataSet.get(i).getDocument_id())) {
                        mDataSet.get(i).setUiPlayNow(true);
                    } else {
                        mDataSet.get(i).setUiPlayNow(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // 停止播放了，更新列表UI
                for (int i = 0; i < mDataSet.size(); i++) {
                    // A stop event clears the playing mark on every row, whichever track stopped.
                    mDataSet.get(i).setUiPlayNow(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initListView() {

        // The adapter holds the same mDataSet list, so changes to it appear after
        // notifyDataSetChanged.
        mAdapter = new CommonAdapter<AudioEntity>(getContext(), mDataSet, R.layout
                .item_list_view_voice_fragment_content_3, null) {

            @Override
            public void convert(ViewHolder holder, final AudioEntity audioEntity) {

                ImageView playStatusIv = holder.getView(R.id.play_status);
                // The icon follows the uiPlayNow flag set by onMessage, with one image for a
                // playing row and another for the rest.
                playStatusIv.setImageResource(audioEntity.isUiPlayNow() ? R.mipmap.voice_zant
                                                                                : R.mipmap.voice_bof);
                SimpleDraweeView sdvImage  = holder.getView(R.id.sdv_image);
                TextView         tvTitle   = holder.getView(R.id.tv_title);
                TextView         tvAuthor  = holder.getView(R.id.tv_author);
                tvAuthor.setText(audioEntity.getAnchor());
                TextView  tvTime      = holder.getView(R.id.tv_time);
                TextView  tvTotalSize = holder.getView(R.id.tv_total_size);
                ImageView ivDelete    = holder.getView(R.id.iv_delete);

                sdvImage.setImageURI(Uri.parse(audioEntity.getPicture()));
                tvTitle.setText(audioEntity.getTitle());
                tvTime.setText(audioEntity.getUpdatetime());
                // Whole megabytes by integer division, never below 1. For example, 524288 bytes
                // gives 0 and shows "1M", and 3500000 bytes gives 3 and shows "3M".
                tvTotalSize.setText("" + (audioEntity.getExTotalSize() / 1024 / 1024 == 0 ? 1 :
                        audioEntity.getExTotalSize() / 1024 / 1024)
                                            + "M");

                // Order matters here: the player's playlist is checked before the database row
                // goes, and the album count is taken after the row is deleted so it reflects what
                // is left.
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检查音乐播放
                        checkMusicPlay(audioEntity.getDocument_id());

                        // 删除章节数据
                        OrmLiteDBHelper.getInstance(getActivity()).getAudioDao().deleteById
                                (audioEntity.getDocument_id());
                        // Removes this exact entity object from the backing list.
                        mDataSet.remove(audioEntity);
                        mAdapter.notifyDataSetChanged();

                        // 判断从同一个专辑的内容是否全部删除了，如果是的话则将对应专辑信息删除
                        long count = 0;
                        try {
                            // Counts the rows still sharing this album title; if the query throws,
                            // count stays 0 and the album entry is deleted as well.
                            count = OrmLiteDBHelper.getInstance(getActivity()).getAudioDao()
                                    .queryBuilder().where().eq("special_title", audioEntity
                                            .getSpecial_title()).countOf();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // getParentFragment must be a DownloadFragment, or this cast throws.
                        if (count == 0) {
                            ((DownloadFragment) getParentFragment()).deleteCorrespondingAlbum
                                    (audioEntity.getSpecial_title());
                        }

                        // 删除实际下载文件
                        FileUtil.deleteFile
                                (FileDownloadUtils.getDefaultSaveFilePath(audioEntity.getAudio()));
                        ((DownloadFragment) getParentFragment()).statisticAlbumSize();
                    }
                });

                // Refreshes the storage label each time a row is bound.
                statisticSize();
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist is built from every row in display order, so the clicked position
                // is also the track's index in the playlist.
                List<MusicEntity> urlList = new ArrayList<>();
                for (AudioEntity result : mDataSet) {
                    MusicEntity musicEntity = new MusicEntity();
                    musicEntity.setUrl(FileDownloadUtils.getDefaultSaveFilePath(result.getAudio
                            ()));
                    musicEntity.setId(result.getDocument_id());
                    musicEntity.setWebUrl(result.getAudio());
                    musicEntity.setName(result.getSpecial_title());
                    musicEntity.setRootId(result.getSpecial_id());
                    musicEntity.setSize(result.getSize());
                    musicEntity.setContent(result.getTitle());
                    musicEntity.setRootUrl(result.getPicture());
                    musicEntity.setTime(result.getDuration());
                    urlList.add(musicEntity);
                }
                mMusicList = new MusicList();
                mMusicList.setList(urlList);

                String s = new Gson().toJson(mMusicList);
                L.e(s);

                // Starts the new playlist from its first entry at zero progress.
                CacheManager.setPermanent("MS_music_index", 0);
                CacheManager.setPermanent("MS_music_progress", 0);
                CacheManager.setPermanent("MS_music_list", s);

                // Stops live audio so it does not play alongside the music player.
                getActivity().stopService(new Intent(RootApplication.getContext(),
                        LiveAudioService.class));

                Intent intent = new Intent(RootApplication.getContext(), MusicActivity.class);
                Boolean isLocal = CacheManager.getPermanent(
                        "list_is_local_voice", Boolean.class, true);
                // Auto-play is requested unless the same local list is already active and the
                // clicked row is the one recorded as playing. For example, if row 2 is already
                // playing from this list, tapping it opens the player without restarting it.
                if (!isLocal || !mDocumentId.equals("" + mDataSet.get(position).getDocument_id())
                        || !mSpecialId.equals("" + mDataSet.get(position).getSpecial_id())) {
                    intent.putExtra("auto_play", true);
                    intent.putExtra("play_index", position);
                }
                // These flags mark the active playlist as local downloaded voice, which
                // checkMusicPlay later reads.
                CacheManager.setPermanent("MS_is_live", false);
                CacheManager.setPermanent("MS_is_music", true);
                CacheManager.setPermanent("list_is_web", false);
                CacheManager.setPermanent("list_is_local_album", false);
                CacheManager.setPermanent("list_is_local_voice", true);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
            }
        });
    }

    /**
     * 检查音乐播放
     */
    private void checkMusicPlay(int id) {
        // Acts only when the active playlist came from local downloads, either this list or a
        // downloaded album.
        Boolean isLocalVoice = CacheManager.getPermanent
                ("list_is_local_voice", Boolean.class, false);
        Boolean isLocalAlbum = CacheManager.getPermanent
                ("list_is_local_album", Boolean.class, false);
        if (isLocalVoice || isLocalAlbum) {
            MusicList musicList = new Gson().fromJson(CacheManager.getPermanent
                    ("MS_music_list", String.class, null), MusicList.class);
            // 播放列表已被清除，无需处理
            if (musicList == null) {
                return;
            }
            // When the stored playlist has one entry, playback is stopped and all saved playlist
            // state is removed rather than trimmed.
            if (musicList.getList().size() == 1) {
                getActivity().stopService(new Intent(RootApplication
                        .getContext(), MusicService.class));
                CacheManager.delPermanentKey("MS_music_reload");
                CacheManager.delPermanentKey("MS_music_list");
                CacheManager.delPermanentKey("MS_music_index");
                CacheManager.delPermanentKey("MS_music_progress");
            } else {
                // Otherwise the service is asked to drop the track with this document id from its
                // playlist.
                Intent intent = new Intent(RootApplication.getContext(), MusicService.class);
                intent.putExtra("type", MusicService.TYPE_DEL_MUSIC_LIST);
                intent.putExtra("voice_id", id);
                getActivity().startService(intent);
            }
        }
    }

    /**
     * 统计目前数据大小
     */
    public void statisticSize() {
        // The label is updated only while the fragment is visible.
        if (isVisible()) {
            // 设置目前的下载空间信息
            String usedSize = CommonUtils.getSizeMbString(FileUtil.getFileOrDirectorySize(
                    FileDownloadUtils.getDefaultSaveRootPath()));
            String freeSize = CommonUtils.getSizeMbString(CommonUtils.getSdAvailableSize());
            tvSizeInfo.setText("已占用空间" + usedSize + ",可用空间" + freeSize);
        }
    }

    /**
     * 加载自己数据
     */
    private void loadData() {
        // 从数据库中读取数据
        GenericRawResults<AudioEntity> results = OrmLiteDBHelper.getInstance(getActivity())
                .getAudioDao().queryRaw("select document_id, " +
                                                "title, descrip, playnum, audio, duration, " +
                                                "anchor, size, picture, collect, special_id, " +
                                                "special_title, special_anchor," +
                                                "updatetime, ex_download_id, " +
                                                "ex_download_state, ex_download_size, " +
                                                "ex_total_size from audio " +
                                                "where ex_download_state = -3" +
                                                " and document_id <> 0 " +
                                                "order by document_id desc", new RawRowMapper<AudioEntity>
                () {
            @Override
            public AudioEntity mapRow(String[] strings, String[] result) throws SQLException {
                // Column positions follow the select list in loadData, so changing that query
                // means changing these indexes too; a non-numeric value in any parsed column
                // throws NumberFormatException.
                AudioEntity audioEntity = new AudioEntity();
                audioEntity.setDocument_id(Integer.parseInt(result[0]));
                audioEntity.setTitle(result[1]);
                audioEntity.setDescrip(result[2]);
                audioEntity.setPlaynum(result[3]);
                audioEntity.setAudio(result[4]);
                audioEntity.setDuration(Integer.parseInt(result[5]));
                audioEntity.setAnchor(result[6]);
                audioEntity.setSize(Integer.parseInt(result[7]));
                audioEntity.setPicture(result[8]);
                audioEntity.setCollect(Integer.parseInt(result[9]));
                audioEntity.setSpecial_id(Integer.parseInt(result[10]));
                audioEntity.setSpecial_title(result[11]);
                audioEntity.setSpecial_anchor(result[12]);
                audioEntity.setUpdatetime(result[13]);
                audioEntity.setExDownloadId(Integer.parseInt(result[14]));
                audioEntity.setExDownloadState(Integer.parseInt(result[15]));
                audioEntity.setExDownloadSize(Integer.parseInt(result[16]));
                audioEntity.setExTotalSize(Integer.parseInt(result[17]));
                return audioEntity;
            }
        });
        // Results are gathered first so mDataSet is replaced in one step by clear and addAll.
        List<AudioEntity> list = new ArrayList<>();
        for (AudioEntity result : results) {
            list.add(result);
        }
        mDataSet.clear();
        mDataSet.addAll(list);
        mAdapter.notifyDataSetChanged();

        // Each call adds the listener once; onDestroyView removes it.
        MyApplication.listMyDownloadListener.add(myDownloadListener);
    }

    /**
     * 回调接口
     */
    private MyDownloadListener myDownloadListener = new MyDownloadListener() {
        // Only completion and error are acted on; pending, progress and pause are ignored.
        @Override
        public void onPending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void onProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void onPause(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void onError(BaseDownloadTask task) {
            Log.d(FRAGMENT_TAG, "onError(), task.id: " + task.getDownloadId());
        }

        @Override
        public void onCompleted(BaseDownloadTask task) {
            Log.d(FRAGMENT_TAG, "onCompleted(), task.id: " + task.getDownloadId());
            // 下载完成，列表中还没有该条目时添加进去
            List<AudioEntity> listAudio = OrmLiteDBHelper.getInstance(getActivity()).getAudioDao
                    ().queryForEq("ex_download_id", task.getDownloadId());
            // Uses the first database row carrying the finished task's download id.
            if (listAudio != null && !listAudio.isEmpty()) {
                AudioEntity audioEntity = listAudio.get(0);
                boolean exist = false;
                // Skips the row if an entry with the same download id is already listed, so
                // repeated completion callbacks do not duplicate it.
                for (AudioEntity entity : mDataSet) {
                    if (entity.getExDownloadId() == audioEntity.getExDownloadId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // New downloads go to the top of the list.
                    mDataSet.add(0, audioEntity);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 布局销毁
     */
    @Override
    public void onDestroyView() {
        // The listener is removed before the view is torn down, so completion callbacks stop
        // changing an adapter whose list view is gone.
        MyApplication.listMyDownloadListener.remove(myDownloadListener);
        super.onDestroyView();

        // Balances the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 清除所有已下载内容，清除空间
     */
    private void onClearClick() {
        // 删除已下载数据
        mDataSet.clear();
        // The list is emptied first, then the database rows in state -3, the parent's album data
        // and the files on disk.
        mAdapter.notifyDataSetChanged();
        // 删除数据库中所有状态为”已完成“的下载
        OrmLiteDBHelper.getInstance(getActivity()).getAudioDao().executeRawNoArgs(
                "delete from audio where ex_download_state = -3");
        ((DownloadFragment) getParentFragment()).clearAlbumData();
        // Deletes everything under the downloader's default save root, not only the files of the
        // listed rows.
        FileUtil.deleteAll(FileDownloadUtils.getDefaultSaveRootPath());
    }

    /**
     * ButterKnife点击监听事件
     */
    @OnClick({R.id.tv_clear})
    public void click(View v) {
        // tv_clear is the only id handled.
        switch (v.getId()) {
            case R.id.tv_clear:
                // 检查音乐播放
                checkMusicPlay();
                // Playback is stopped before the data and files are removed.
                onClearClick();
                break;
        }
    }

    /**
     * 检查音乐播放
     */
    private void checkMusicPlay() {
        // Unlike the per-row version, this stops the service and drops all saved playlist state
        // whenever the active playlist is local, whichever tracks it holds.
        Boolean isLocalVoice = CacheManager.getPermanent
                ("list_is_local_voice", Boolean.class, false);
        Boolean isLocalAlbum = CacheManager.getPermanent
                ("list_is_local_album", Boolean.class, false);
        if (isLocalVoice || isLocalAlbum) {
            // 不管列表中删除的是否是当前播放的，都只是停肯定没错
            getActivity().stopService(new Intent(RootApplication
                    .getContext(), MusicService.class));
            CacheManager.delPermanentKey("MS_music_reload");
            CacheManager.delPermanentKey("MS_music_list");
            CacheManager.delPermanentKey("MS_music_index");
            CacheManager.delPermanentKey("MS_music_progress");
        }
    }

    /**
     * Removes every row with the given album title from the list and deletes their files; database
     * rows are not touched here. Matches are collected first and removed afterward with removeAll,
     * so mDataSet is not changed while it is being iterated.
     */
    public void deleteCorrespondingAudio(String special_title) {
        List<AudioEntity> listDelete = new ArrayList<>();
        List<String> listFilePathToDelete = new ArrayList<>();
        // 收集要删除的内容
        Iterator<AudioEntity> iterator = mDataSet.iterator();
        while (iterator.hasNext()) {
            AudioEntity entity = iterator.next();
            if (special_title.equals(entity.getSpecial_title())) {
                listDelete.add(entity);
                // 将实际下载文件的绝对路径放进集合以便删除
                listFilePathToDelete.add(FileDownloadUtils.getDefaultSaveFilePath(entity.getAudio
                        ()));
            }
        }
        // 删除数据
        mDataSet.removeAll(listDelete);
        // The adapter is refreshed before the files are deleted, so the list updates even if a
        // file deletion is slow.
        mAdapter.notifyDataSetChanged();
        // 批量删除文件
        FileUtil.deleteFiles(listFilePathToDelete);
    }

}
