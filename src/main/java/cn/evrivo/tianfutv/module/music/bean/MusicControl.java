/*
 * Mutable playback state, set field by field by the sender and read by receivers. It holds flags
 * for network error, end and playing, the chapter and album ids, progress and length in seconds,
 * the list index and display strings. Nothing ties the fields together, so the sender fills each
 * one it wants read; unset ints read 0 and unset strings read null.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * MusicService 经 EventBus 发出的播放状态。
 */
public class MusicControl {

    /**
     * All three flags default to false, and nothing stops more than one being true at once.
     */
    private boolean netErr;    //网络错误
    private boolean isAllEnd;    //播放结束
    private boolean isStart;    //是否正在播放
    private int id;    //文章id
    private int rootId;    //专辑id
    /**
     * Together with total this gives progress, e.g. current 30 and total 120 is a quarter. Neither
     * value is clamped, and total may be 0, so check it before dividing.
     */
    private int current;    //当前进度（秒）
    private int total;    //总长（秒）
    /**
     * Not checked against any list length.
     */
    private int index;    //列表下标
    private String rootUrl;    //专辑图片
    private String musicWebUrl;    //网络音频地址
    private String title;    //专辑标题
    private String content;    //章节标题

    public boolean isNetErr() {
        return netErr;
    }

    public void setNetErr(boolean netErr) {
        this.netErr = netErr;
    }

    public boolean isAllEnd() {
        return isAllEnd;
    }

    public void setIsAllEnd(boolean isAllEnd) {
        this.isAllEnd = isAllEnd;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getMusicWebUrl() {
        return musicWebUrl;
    }

    public void setMusicWebUrl(String musicWebUrl) {
        this.musicWebUrl = musicWebUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
