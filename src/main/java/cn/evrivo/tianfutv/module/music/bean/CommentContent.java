/*
 * Mutable row for the album page comment list, filled through setters; its four fields match
 * CommentReply.DataEntity one for one, so each reply item can be copied across.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * 专辑页评论列表的一行。
 */
public class CommentContent {

    private String time;
    private String content;
    private String picture;
    /**
     * Plain int, so an unset row reads 0 rather than null.
     */
    private int document_id;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getDocument_id() {
        return document_id;
    }

    public void setDocument_id(int document_id) {
        this.document_id = document_id;
    }
}
