/*
 * Read-only holder for an album comment list reply: a code plus a list of DataEntity rows whose
 * fields match CommentContent one for one.
 */
package cn.evrivo.tianfutv.module.music.bean;

import java.util.List;

/**
 * Album/special_comment 的返回。
 */
public class CommentReply {

    private int code;
    /**
     * Stays null if the reply carries no list; the class puts no empty list in its place.
     */
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Getter-only row; values come only from reflective filling.
     */
    public static class DataEntity {

        private String time;
        private String content;
        private String picture;
        private int document_id;

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public String getPicture() {
            return picture;
        }

        public int getDocument_id() {
            return document_id;
        }
    }
}
