/*
 * Read-only holder for a music comment reply: a code, then a DataEntity joining a SpecialEntity
 * that names the album and chapter with a list of CommentEntity items. Getters only, so every
 * value comes from reflective filling, and absent fields keep 0 or null.
 */
package cn.evrivo.tianfutv.module.music.bean;

import java.util.List;

/**
 * Center/load_comment_v2 与 Center/load_comment_direct 的返回。
 */
public class MusicCommentReply {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * Null when the reply has no special block, so guard before reading its fields.
         */
        private SpecialEntity special;
        /**
         * Null, not empty, when absent.
         */
        private List<CommentEntity> comment;

        public SpecialEntity getSpecial() {
            return special;
        }

        public List<CommentEntity> getComment() {
            return comment;
        }

        /**
         * Album and chapter summary; special_id is a string here, while MusicPlayWebDataReply
         * carries special_id as an int, so compare the two only after converting one of them.
         */
        public static class SpecialEntity {

            private String special_id;
            private String picture;
            private String title;
            private String document_title;

            public String getSpecial_id() {
                return special_id;
            }

            public String getPicture() {
                return picture;
            }

            public String getTitle() {
                return title;
            }

            public String getDocument_title() {
                return document_title;
            }
        }

        /**
         * One comment; it has the same fields as MusicComment except mode.
         */
        public static class CommentEntity {

            private int comment_id;
            private String time;
            private String content;
            private String headportrait;
            private String nickname;
            private String like;    //点赞数
            private int detection_like;    //1 已点赞

            public int getComment_id() {
                return comment_id;
            }

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getHeadportrait() {
                return headportrait;
            }

            public String getNickname() {
                return nickname;
            }

            public String getLike() {
                return like;
            }

            public int getDetection_like() {
                return detection_like;
            }
        }
    }
}
