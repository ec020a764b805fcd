/*
 * Plain field holder for one media entry. Fields prefixed special_ describe the album the entry
 * belongs to, and the rest describe the entry itself: picture, audio, duration, size, document_id,
 * title, descrip, playnum, updatetime and comment. Every field has a plain getter and setter with
 * no checks or conversion, so unset ints read 0 and unset Strings read null.
 */
package cn.evrivo.tianfutv.module.music.bean;

public class VideoList {
    private String special_anchor;
    private String special_title;
    /**
     * special_id and document_id are ints, so an id that was never set reads as 0 and cannot be
     * told apart from a real id 0.
     */
    private int special_id;
    private int collect;
    private String picture;
    private String anchor;
    private int duration;
    /**
     * The accessor pair is isDownload() and setDownload(boolean), not getIsDownload/setIsDownload,
     * so code that maps by accessor names sees the property as download.
     */
    private boolean isDownload;
    private int size;
    private int document_id;
    private String title;
    private String descrip;
    /**
     * playnum is held as a String, unlike the int counters collect and size, so whatever text is
     * stored is passed through unparsed.
     */
    private String playnum;
    private String audio;
    private String updatetime;
    private String comment;

    public String getSpecial_anchor() {
        return special_anchor;
    }

    public void setSpecial_anchor(String special_anchor) {
        this.special_anchor = special_anchor;
    }

    public String getSpecial_title() {
        return special_title;
    }

    public void setSpecial_title(String special_title) {
        this.special_title = special_title;
    }

    public int getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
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

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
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

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
