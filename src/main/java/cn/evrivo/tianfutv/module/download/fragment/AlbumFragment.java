/*
 * Lists downloaded albums, one row per album, built from the finished rows of the local audio
 * table, and shows the storage used by downloads against the free SD space. onCreateView binds the
 * views and creates the adapter, then loads the rows and registers a download listener that
 * onDestroyView removes again. Each row binding queries the database for that album's episode
 * count and total size. The delete button stops or trims playback, deletes the album's finished
 * rows, and tells the parent DownloadFragment to drop the matching audio and refresh its totals. A
 * finished download from an album not yet shown is added to the top of the list.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.application.MyApplication;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.FileUtil;
import cn.evrivo.tianfutv.module.download.activity.AlbumlistActivity;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.myinterface.MyDownloadListener;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends RootFragment {
    /**
     * Log tag used for the download listener's messages.
     */
    public static final String FRAGMENT_TAG = "AlbumFragment";
    @Bind(R.id.tv_size_info)
    TextView tvSizeInfo;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Backing list for the adapter; every change to it is followed by notifyDataSetChanged on
     * mAdapter.
     */
    private List<AudioEntity> mDataSet = new ArrayList<>();
    private CommonAdapter<AudioEntity> mAdapter;

    /**
     * Takes no arguments; all state is rebuilt from the database in onCreateView.
     */
    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, view);

        // Must run before loadData, which calls notifyDataSetChanged on the adapter created here.
        initListView();

        // Occupied size is the total size of FileDownloader's default save root, so it counts
        // everything saved there, whichever list the files belong to.
        String sizeMb = CommonUtils.getSizeMbString(FileUtil.getFileOrDirectorySize(FileDownloadUtils.getDefaultSaveRootPath()));
        String availableSizeMb = CommonUtils.getSizeMbString(CommonUtils.getSdAvailableSize());

        tvSizeInfo.setText("已占用空间" + sizeMb + ",可用空间" + availableSizeMb);

        // Loads the rows and registers the download listener; each onCreateView adds the listener
        // once and each onDestroyView removes it once.
        loadData();

        return view;
    }

    private void initListView() {
        mAdapter = new CommonAdapter<AudioEntity>(getContext(), mDataSet,
                R.layout.item_list_view_album_fragment_content, null) {
            @Override
            public void convert(ViewHolder holder, final AudioEntity audioEntity) {
                TextView howMany = holder.getView(R.id.how_many);
                // Runs one database query per bound row to get the count and total bytes of this
                // album's finished items.
                Map<String, Integer> howMap = getHowMany(audioEntity.getSpecial_id());
                howMany.setText("共" + howMap.get("many") + "集");
                //加载图片
                ImageView ivImage = holder.getView(R.id.iv_image);
                ImageLoader.getInstance().loadImage(ivImage, audioEntity.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                //设置其他内容
                TextView tvTitle = holder.getView(R.id.tv_title);
                TextView tvAuthor = holder.getView(R.id.tv_author);
                tvAuthor.setText(audioEntity.getAnchor());
                TextView tvTotalSize = holder.getView(R.id.tv_total_size);
                ImageView ivDelete = holder.getView(R.id.iv_delete);

                tvTitle.setText(audioEntity.getSpecial_title());
                // Bytes become whole megabytes by integer division, and anything under 1 MB shows
                // as 1M: 524288 gives 0 and shows "1M", while 3500000 gives 3 and shows "3M".
                tvTotalSize.setText((howMap.get("size") / 1024 / 1024) == 0 ? 1 + "M" : (howMap.get("size") / 1024 / 1024) + "M");

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs while the album is still in mDataSet, so checkMusicPlay's size
                        // check of 1 means this is the last album on screen.
                        checkMusicPlay(audioEntity.getSpecial_id());

                        // Removes only the album's finished rows, matched by title; rows in other
                        // download states are not deleted.
                        OrmLiteDBHelper.getInstance(getActivity()).getAudioDao().executeRaw(
                                "delete from audio where ex_download_state = -3 and special_title = ?", audioEntity.getSpecial_title());

                        // Removes this very object from the list; AudioEntity does not override
                        // equals, so the match is by identity.
                        mDataSet.remove(audioEntity);
                        mAdapter.notifyDataSetChanged();
                        ((DownloadFragment) getParentFragment()).deleteCorrespondingAudio(audioEntity.getSpecial_title());
                        // Refreshes this fragment's size label and then the parent's voice totals;
                        // the parent cast assumes this fragment is always nested in a
                        // DownloadFragment.
                        statisticSize();
                        ((DownloadFragment) getParentFragment()).statisticVoiceSize();
                    }
                });

                // Recomputes the size label on every row bind; statisticSize does nothing while
                // the fragment is not visible.
                statisticSize();
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the album's item list, passing the album id under the extra key
                // special_id.
                int specialId = mDataSet.get(position).getSpecial_id();
                L.e("specialId", specialId);
                Intent intent = new Intent(RootApplication.getContext(), AlbumlistActivity.class);
                intent.putExtra("special_id", specialId);
                startActivity(intent);
            }
        });
    }

    /**
     * 删除的时候判断缓存是否和音频播放的缓存是一样的，
     * 如果是，就去判断是不是最后一首，如果是最后一首了，把缓存文件也停掉
     */
    private void checkMusicPlay(int id) {
        // Two cached flags tell which kind of local list is playing: a single album or the local
        // voice list; if neither flag is set, playback is left alone.
        boolean isAlbum = CacheManager.getPermanent("list_is_local_album", Boolean.class, false);
        if (isAlbum) {
            //先根据缓存的播放列表判断当前播放的是哪个列表
            String musicListJson = CacheManager.getPermanent("MS_music_list", String.class, null);
            if (musicListJson != null) {
                try {
                    // A malformed cached JSON string throws here and is caught below, so playback
                    // continues unchanged.
                    MusicList musicList = new Gson().fromJson(musicListJson, MusicList.class);
                    // Playback counts as this album's when the first queued item's root id equals
                    // the album id; only that first item is checked.
                    if (musicList.getList() != null && musicList.getList().size() != 0
                            //文稿的话，需要根据专辑id来判断
                            && musicList.getList().get(0).getRootId() == id) {

                        // Stops the service, then clears its four cached keys for list, index,
                        // progress and reload so the removed list is no longer found in the cache.
                        getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));


                        CacheManager.delPermanentKey("MS_music_reload");
                        CacheManager.delPermanentKey("MS_music_list");
                        CacheManager.delPermanentKey("MS_music_index");
                        CacheManager.delPermanentKey("MS_music_progress");
                    }
                } catch (Exception e) {
                    L.e(e);
                }
            }
        } else {
            boolean isLocalVoice = CacheManager.getPermanent("list_is_local_voice", Boolean.class, false);
            if (isLocalVoice) {
                // With only one album left, removing it empties the local list, so the service is
                // stopped and its cache cleared; otherwise the service is asked to drop this
                // album's items by id.
                if (mDataSet.size() == 1) {
                    getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));

                    CacheManager.delPermanentKey("MS_music_reload");
                    CacheManager.delPermanentKey("MS_music_list");
                    CacheManager.delPermanentKey("MS_music_index");
                    CacheManager.delPermanentKey("MS_music_progress");
                } else {
                    Intent intent = new Intent(RootApplication.getContext(), MusicService.class);
                    intent.putExtra("type", MusicService.TYPE_DEL_MUSIC_LIST);
                    intent.putExtra("album_id", id);
                    getActivity().startService(intent);
                }
            }
        }
    }

    //计算存储空间
    public void statisticSize() {
        // Skipped while the fragment is not visible, for example when it is hidden or its view is
        // not attached.
        if (isVisible()) {
            String sizeMb = CommonUtils.getSizeMbString(FileUtil.getFileOrDirectorySize(FileDownloadUtils.getDefaultSaveRootPath()));
            String availableSizeMb = CommonUtils.getSizeMbString(CommonUtils.getSdAvailableSize());

            tvSizeInfo.setText("已占用空间" + sizeMb + ",可用空间" + availableSizeMb);
        }
    }

    /**
     * 加载本地已下载完成的专辑数据
     */
    private void loadData() {

        // For each special_title, the correlated subquery picks the smallest document_id among all
        // audio rows with that title. The outer filters keep that row only when it is finished
        // (-3) and its id is not 0. This gives at most one row per album, highest id first. For
        // example, title X with rows 5 and 9, both finished, yields row 5 only.
        GenericRawResults<AudioEntity> rawResultsAudio = OrmLiteDBHelper.getInstance(getActivity())
                .getAudioDao().queryRaw("select document_id, title, descrip, playnum, audio, duration, anchor, size, picture," +
                        " collect, special_id, special_title, special_anchor, updatetime, ex_download_id, ex_download_state, ex_download_size," +
                        " ex_total_size from audio a where document_id = (select min(document_id) from audio" +
                        //ex_download_state -3代表下载完成，和下载逻辑对应
                        " where special_title = a.special_title) and ex_download_state = -3 and document_id <> 0 order by document_id desc", new RawRowMapper<AudioEntity>() {
                    @Override
                    public AudioEntity mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        // Columns are read by position, so these indexes must stay in the order of
                        // the select list above.
                        AudioEntity audioEntity = new AudioEntity();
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

        List<AudioEntity> listAudios = new ArrayList<>();
        for (AudioEntity audioEntity : rawResultsAudio) {
            listAudios.add(audioEntity);
        }
        // The list object is kept and its contents replaced, because the adapter was created with
        // this object.
        mDataSet.clear();
        mDataSet.addAll(listAudios);
        mAdapter.notifyDataSetChanged();
        //注册下载状态变化的监听器
        MyApplication.listMyDownloadListener.add(myDownloadListener);
    }

    /**
     * 查询的文稿的数量和下载占用的空间大小
     */
    private Map<String, Integer> getHowMany(int special_id) {
        // Uses the same row mapping as loadData but returns every finished row of one album by id,
        // without reducing to one row per title; special_id is an int, so concatenating it into
        // the SQL gives a plain number.
        GenericRawResults<AudioEntity> rawResultsAudio = OrmLiteDBHelper.getInstance(getActivity())
                .getAudioDao().queryRaw("select document_id, title, descrip, playnum, audio, duration, anchor, size, picture," +
                        " collect, special_id, special_title, special_anchor, updatetime, ex_download_id, ex_download_state, ex_download_size," +
                        " ex_total_size from audio where special_id = " + special_id + " and ex_download_state = -3 and document_id <> 0", new RawRowMapper<AudioEntity>() {
                    @Override
                    public AudioEntity mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        AudioEntity audioEntity = new AudioEntity();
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

        // An empty result leaves both values at 0, which the row shows as "共0集" and "1M". For
        // example, two rows with ex_total_size 2000000 and 1500000 give many 2 and size 3500000.
        int many = 0;
        int size = 0;
        for (AudioEntity audioEntity : rawResultsAudio) {
            many++;
            size += audioEntity.getExTotalSize();
        }
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        hashMap.put("many", many);
        hashMap.put("size", size);
        return hashMap;
    }

    /**
     * Unregisters the listener added in loadData so the shared application list stops calling into
     * a fragment that has no view.
     */
    @Override
    public void onDestroyView() {
        //清除进度变化监听器
        MyApplication.listMyDownloadListener.remove(myDownloadListener);
        super.onDestroyView();
    }


    /**
     * Only onCompleted changes anything; pending, progress and pause events are ignored and errors
     * are only logged.
     */
    private MyDownloadListener myDownloadListener = new MyDownloadListener() {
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

            // Finds the finished item by the download task id stored in ex_download_id; only the
            // first match is used.
            List<AudioEntity> listAudio = OrmLiteDBHelper.getInstance(getActivity())
                    .getAudioDao().queryForEq("ex_download_id", task.getDownloadId());
            if (listAudio != null && !listAudio.isEmpty()) {
                AudioEntity audioEntity = listAudio.get(0);
                // Items without an album title are not album entries and are skipped.
                if (!TextUtils.isEmpty(audioEntity.getSpecial_title())) {
                    // An album that is already listed is left as is, so each title appears once.
                    for (AudioEntity existAudio : mDataSet) {
                        if (audioEntity.getSpecial_title().equals(existAudio.getSpecial_title())) {
                            return;
                        }
                    }
                    // New albums are inserted at position 0 so they appear first.
                    mDataSet.add(0, audioEntity);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Empties the list without touching the database.
     */
    public void clearData() {
        mDataSet.clear();
        mAdapter.notifyDataSetChanged();
    }

    //删除标题对应的专辑
    public void deleteCorrespondingAlbum(String specialTitle) {
        // specialTitle must not be null, because equals is called on it; every matching entry is
        // removed, and the adapter is notified after each removal.
        Iterator<AudioEntity> iterator = mDataSet.iterator();
        while (iterator.hasNext()) {
            AudioEntity entity = iterator.next();
            if (specialTitle.equals(entity.getSpecial_title())) {
                iterator.remove();
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
