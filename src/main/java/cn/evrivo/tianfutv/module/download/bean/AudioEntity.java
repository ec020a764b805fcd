/*
 * Describes one audio item as a row of the OrmLite table "audio", combining the item's own
 * metadata, the album it belongs to and the download bookkeeping columns. Every annotated field
 * maps to a column named after the field unless a columnName is given. document_id is the primary
 * key, so DAO lookups, updates and deletes by id use it. The two flags at the end carry no
 * annotation, so they live only in memory and start at false on every object read from the
 * database.
 */
package cn.evrivo.tianfutv.module.download.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name is also written out in raw SQL strings in AlbumFragment ("from audio"), so
 * renaming it means changing those queries too.
 */
@DatabaseTable(tableName = "audio")
public class AudioEntity{

    //ORM库映射部分
    @DatabaseField(id = true)
    private int document_id;    //文章id
    @DatabaseField
    private String title;    //标题
    @DatabaseField
    private String playnum;    //播放量
    @DatabaseField
    private String audio;       //音频地址
    @DatabaseField
    private int duration;       //播放时长
    @DatabaseField
    private String anchor;      //主播
    @DatabaseField
    private int size;           //广播文件大小
    @DatabaseField
    private String picture;     //广播图片
    @DatabaseField
    private int collect;           //是否收藏

    /**
     * Album fields are copied onto each item so a single row tells which album it belongs to;
     * AlbumFragment groups and deletes rows by special_title and counts them by special_id.
     */
    @DatabaseField
    private int special_id;
    @DatabaseField
    private String special_title;
    @DatabaseField
    private String special_anchor;
    @DatabaseField
    private String updatetime;
    @DatabaseField
    private String descrip;        //描述


    //FileDownloader框架数据库映射
    @DatabaseField(columnName = "ex_download_id")
    private int exDownloadId;
    /**
     * Raw SQL in AlbumFragment treats -3 in this column as a finished download, so values stored
     * here must follow that numbering.
     */
    @DatabaseField(columnName = "ex_download_state")
    private int exDownloadState;    //下载状态
    @DatabaseField(columnName = "ex_download_size")
    private int exDownloadSize;     //代表下载量
    /**
     * Bytes downloaded so far and the expected total; AlbumFragment sums ex_total_size over an
     * album's finished rows to show how much space the album takes.
     */
    @DatabaseField(columnName = "ex_total_size")
    private int exTotalSize;        //代表应该下载的文件大小

    /**
     * Not a column: a UI-only marker that is false again after any load from the database.
     */
    private boolean uiPlayNow;
    /**
     * Also not persisted, so it is false on every new or loaded instance until set.
     */
    private boolean exNeedDelete=false;//是否需要删除本地已经下载的文件

    public boolean isUiPlayNow() {
        return uiPlayNow;
    }

    public void setUiPlayNow(boolean uiPlayNow) {
        this.uiPlayNow = uiPlayNow;
    }

    public int getDocument_id() {
        return document_id;
    }

    public void setDocument_id(int document_id) {
        this.document_id = document_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlaynum() {
        return playnum;
    }

    public void setPlaynum(String playnum) {
        this.playnum = playnum;
    }

    public String getAudio() {
        return audio;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public String getSpecial_title() {
        return special_title;
    }

    public void setSpecial_title(String special_title) {
        this.special_title = special_title;
    }

    public String getSpecial_anchor() {
        return special_anchor;
    }

    public void setSpecial_anchor(String special_anchor) {
        this.special_anchor = special_anchor;
    }

    public int getExDownloadId() {
        return exDownloadId;
    }

    public void setExDownloadId(int exDownloadId) {
        this.exDownloadId = exDownloadId;
    }

    public int getExDownloadState() {
        return exDownloadState;
    }

    public void setExDownloadState(int exDownloadState) {
        this.exDownloadState = exDownloadState;
    }

    public int getExDownloadSize() {
        return exDownloadSize;
    }

    public void setExDownloadSize(int exDownloadSize) {
        this.exDownloadSize = exDownloadSize;
    }

    public int getExTotalSize() {
        return exTotalSize;
    }

    public void setExTotalSize(int exTotalSize) {
        this.exTotalSize = exTotalSize;
    }

    public boolean isExNeedDelete() {
        return exNeedDelete;
    }

    public void setExNeedDelete(boolean exNeedDelete) {
        this.exNeedDelete = exNeedDelete;
    }
}
