/*
 * Status code plus a list of comment entries, each holding time, content, title and an int
 * document_id. The id stays numeric here, so a caller passing it as a string extra must convert
 * it.
 */
package cn.evrivo.tianfutv.module.self.bean;

import java.util.List;

/**
 * Center/load_user_comment 的返回：我的评论。
 */
public class UserCommentReply {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String time;
        private String content;
        /**
         * Reads 0 when the reply omits the key, since the field is a primitive int.
         */
        private int document_id;
        private String title;    //评论的节目

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public int getDocument_id() {
            return document_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
