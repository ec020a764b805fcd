/*
 * Lists the chapters of the play list stored under MS_music_list, marks the one that is playing
 * and asks MusicService to play a tapped chapter. The list is read once in onCreate; after that,
 * MusicControl events from EventBus only move the marked row. Registration comes after
 * initListView and is undone in onDestroy.
 */
package cn.evrivo.tianfutv.module.music.activity;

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
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.music.bean.MusicControl;
import cn.evrivo.tianfutv.module.music.bean.MusicEntity;
import cn.evrivo.tianfutv.module.music.bean.MusicList;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放列表：当前播放列表中的章节，标出正在播放的一首，点击播放该章节
 */
public class PlaylistActivity extends RootActivity {

    @Bind(R.id.list_view)
    ListView mListView;

    private List<MusicEntity> mDataSet = new ArrayList<>();
    private CommonAdapter<MusicEntity> mAdapter;
    /**
     * 正在播放的章节下标，没有播放时为-1
     */
    private int mPlayIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        ButterKnife.bind(this);
        initListView();
        // Registering after initListView means onMessage always finds mAdapter set.
        EventBus.getDefault().register(this);
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(MusicControl musicControl) {
        // A row is marked only while playback has started and the whole list has not ended. For
        // example, start true, all-end false and index 3 give 3, while any paused or finished
        // state gives -1.
        int index = !musicControl.isAllEnd() && musicControl.isStart() ? musicControl.getIndex() : -1;
        // Redrawing only on a change avoids refreshing the list for every repeated event that
        // carries the same index.
        if (index != mPlayIndex) {
            mPlayIndex = index;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initListView() {
        // When the cache has no list, the default null reaches Gson, which returns null.
        MusicList musicList = new Gson().fromJson(CacheManager.getPermanent("MS_music_list", String.class, null), MusicList.class);
        //播放列表已被清除时为空
        if (musicList != null) {
            mDataSet.addAll(musicList.getList());
        }
        mAdapter = new CommonAdapter<MusicEntity>(this, mDataSet, R.layout.item_list_view_playlist_activity, null) {
            @Override
            public void convert(ViewHolder holder, MusicEntity musicEntity) {
                ImageView playStatus = holder.getView(R.id.play_status);
                // The row matching mPlayIndex gets the voice_zant icon, and every other row gets
                // voice_bof.
                playStatus.setImageResource(holder.getPosition() == mPlayIndex ? R.mipmap.voice_zant : R.mipmap.voice_bof);
                TextView title = holder.getView(R.id.title);
                title.setText(musicEntity.getContent());
                TextView content = holder.getView(R.id.content);
                content.setText(musicEntity.getName());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //允许流量收听、使用wifi或播放本地音频时才可播放
                if (CacheManager.getPermanent("use_mobile_music", Boolean.class, true)
                        || CommonUtils.isNetworkWifi()
                        || CacheManager.getPermanent("list_is_local_album", Boolean.class, false)
                        || CacheManager.getPermanent("list_is_local_voice", Boolean.class, false)) {
                    // The service receives the tapped position as index with TYPE_SELECT_PLAY; the
                    // row mark is not set here but later, by onMessage.
                    Intent intent = new Intent(PlaylistActivity.this, MusicService.class);
                    intent.putExtra("type", MusicService.TYPE_SELECT_PLAY);
                    intent.putExtra("index", position);
                    startService(intent);
                } else {
                    T.getInstance().showShort("已禁用流量收听");
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
