/*
 * Mutable list row that repeats every field of HistoryListenReply.DataEntity and adds play. Each
 * field has a getter and a setter, so values can be copied over one by one and play can be flipped
 * later without rebuilding the row. Because the ids are int and direct and play are boolean, a row
 * never set reads 0 and false, not null. Only the string fields can be null.
 */
package cn.evrivo.tianfutv.module.self.bean;

/**
 * 收听历史列表的一行。
 */
public class HistoryListenContent {

    private String time;
    private String anchor;
    private String picture;
    private String title;
    private String stream;
    private String descrip;
    private String type;
    /**
     * Reads 0 until set. Code using it as a lookup key cannot tell an unset row from an id of 0.
     */
    private int document_id;
    private int special_id;
    private boolean direct;    //是否直播
    /**
     * setPlay only marks this row. Nothing in the class keeps other rows from being marked too, so
     * a caller that wants a single playing row must clear the rest itself.
     */
    private boolean play;    //是否正在收听

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDocument_id() {
        return document_id;
    }

    public void setDocument_id(int document_id) {
        this.document_id = document_id;
    }

    public int getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
