/*
 * Mutable row for a comment list, filled by setters. mode picks which of two row layouts the list
 * uses, while the other fields mirror MusicCommentReply.DataEntity.CommentEntity one for one, so
 * each reply item can be copied over.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * 评论列表的一行，mode 为 LIST_TOP（第一条）或 LIST_OTHER。
 */
public class MusicComment {

    /**
     * Values for the mode field; a new row holds 0, so it counts as LIST_TOP until setMode is
     * called.
     */
    public static final int LIST_TOP = 0;
    public static final int LIST_OTHER = 1;

    private int mode;
    private int comment_id;
    /**
     * Int flag kept beside the string like count; setting one does not touch the other, so the
     * caller updates both together.
     */
    private int detection_like;    //1 已点赞
    private String time;
    private String content;
    private String headportrait;
    private String nickname;
    /**
     * Held as a string, so changing the count needs parsing and reformatting, e.g. "12" parsed to
     * 12, plus one gives 13, then stored back as "13".
     */
    private String like;    //点赞数

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public int getDetection_like() {
        return detection_like;
    }

    public void setDetection_like(int detection_like) {
        this.detection_like = detection_like;
    }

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

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }
}
