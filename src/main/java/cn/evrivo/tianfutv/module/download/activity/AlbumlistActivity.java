/*
 * Lists the chapters of one album stored in the local audio table and starts offline playback.
 * onCreate binds the views, loads the rows for the special_id extra and then sets the adapter. A
 * click stores the whole album as the playlist, plus a set of mode flags, in CacheManager. It then
 * stops LiveAudioService and opens MusicActivity with auto_play and the clicked position.
 */
package cn.evrivo.tianfutv.module.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.music.activity.MusicActivity;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.service.LiveAudioService;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载专辑的章节列表，点击章节离线播放整个专辑
 */
public class AlbumlistActivity extends RootActivity {

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.list_view)
    ListView mListView;

    private List<AudioEntity> mDataSet = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumlist);
        // Binding must come first, because loadData writes to mTitle.
        ButterKnife.bind(this);
        loadData();
        initListView();
    }

    /**
     * 从数据库读取该专辑已下载完成的章节
     */
    private void loadData() {
        RuntimeExceptionDao<AudioEntity, Integer> dao = OrmLiteDBHelper.getInstance(this).getAudioDao();
        // special_id is passed as a query argument; a missing extra gives 0. Only rows with
        // ex_download_state -3 and a non-zero document_id are kept.
        for (AudioEntity audioEntity : dao.queryRaw("select * from audio where special_id = ? and ex_download_state = -3 and document_id <> 0",
                dao.getRawRowMapper(), "" + getIntent().getIntExtra("special_id", 0))) {
            mDataSet.add(audioEntity);
        }
        // The album title comes from the first row; with no rows the title keeps its layout text.
        if (mDataSet.size() != 0) {
            mTitle.setText(mDataSet.get(0).getSpecial_title());
        }
    }

    private void initListView() {
        // mDataSet is filled before the adapter is set, so the list needs no notifyDataSetChanged.
        mListView.setAdapter(new CommonAdapter<AudioEntity>(this, mDataSet, R.layout.item_list_view_history_listen_fragment_content, null) {
            @Override
            public void convert(ViewHolder holder, AudioEntity audioEntity) {
                ImageLoader.getInstance().loadImage(holder.getView(R.id.pic), audioEntity.getPicture(), R.mipmap.jiazai, R.mipmap.jzsb);
                TextView title = holder.getView(R.id.title);
                title.setText(audioEntity.getTitle());
                TextView content = holder.getView(R.id.content);
                content.setText(audioEntity.getAnchor());
                TextView time = holder.getView(R.id.time);
                // The size shown is ex_total_size, the total that MyApplication.save writes.
                time.setText(audioEntity.getUpdatetime() + "  " + CommonUtils.getSizeMbString(audioEntity.getExTotalSize()));
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //播放列表是整个专辑，play_index指向点击的章节
                List<MusicEntity> urlList = new ArrayList<>();
                // The playlist follows mDataSet's order, so the clicked position indexes the same
                // chapter in urlList.
                for (AudioEntity result : mDataSet) {
                    MusicEntity musicEntity = new MusicEntity();
                    // The url to play is the local path FileDownloader uses by default for the
                    // chapter's web address; the web address itself is kept separately.
                    musicEntity.setUrl(FileDownloadUtils.getDefaultSaveFilePath(result.getAudio()));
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
                MusicList musicList = new MusicList();
                musicList.setList(urlList);
                // The saved index and progress are reset and the playlist is stored as JSON before
                // the player is started, so MusicActivity finds them when it opens.
                CacheManager.setPermanent("MS_music_index", 0);
                CacheManager.setPermanent("MS_music_progress", 0);
                CacheManager.setPermanent("MS_music_list", new Gson().toJson(musicList));
                // Any live stream is stopped before album playback begins.
                stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                // These flags mark the playback as a local album rather than a live stream or web
                // list.
                CacheManager.setPermanent("MS_is_live", false);
                CacheManager.setPermanent("MS_is_music", true);
                CacheManager.setPermanent("list_is_web", false);
                CacheManager.setPermanent("list_is_local_album", true);
                CacheManager.setPermanent("list_is_local_voice", false);
                Intent intent = new Intent(RootApplication.getContext(), MusicActivity.class);
                intent.putExtra("auto_play", true);
                // play_index carries the clicked position, while the stored index stays at 0.
                intent.putExtra("play_index", position);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in_b, R.anim.bottom_in_a);
            }
        });
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }
}
