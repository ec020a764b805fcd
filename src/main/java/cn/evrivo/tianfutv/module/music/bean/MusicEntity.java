/*
 * Mutable playlist entry built through setters, holding chapter and album ids, length, size, a
 * collect flag and display strings. url is the address that is played and may be a local path,
 * while webUrl keeps the network address, so the two can differ for one entry.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * 播放列表里的一首，MusicList 以 JSON 存在 "MS_music_list" 下。
 */
public class MusicEntity {

    private int id;    //文章id
    private int rootId;    //专辑id
    private int time;    //时长（秒）
    /**
     * An int holds at most 2147483647, about 2 GiB if counted in bytes, before it overflows.
     */
    private int size;    //文件大小
    /**
     * An int rather than a boolean; unset reads 0.
     */
    private int collect;    //是否收藏
    private String name;    //专辑标题
    private String content;    //章节标题
    /**
     * May hold a local path or a network address, so code that opens it has to handle both forms.
     */
    private String url;    //播放地址（本地路径或网络地址）
    private String webUrl;    //网络音频地址
    private String rootUrl;    //专辑图片
    private String anchor;    //主播
    /**
     * Same string type as playnum in the reply documents, so it can be copied without parsing.
     */
    private String playnum;    //播放量
    private String updatetime;    //更新时间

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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getPlaynum() {
        return playnum;
    }

    public void setPlaynum(String playnum) {
        this.playnum = playnum;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
