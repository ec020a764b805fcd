/*
 * Read-only holder for the album details reply: a numeric code, then a DataEntity with the album's
 * title, host, picture, counts and a DocumentEntity list of its chapters. Every field is private
 * with only a getter, and there is no constructor or setter, so values arrive only by reflective
 * filling. Ints left unfilled stay 0, and strings and the list stay null.
 */
package cn.evrivo.tianfutv.module.music.bean;

import java.util.List;

/**
 * Album/special_details 的返回。
 */
public class AlbumDetailsReply {

    /**
     * Result code of the reply; this class does no check on it.
     */
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Album-level data; playnum, program and commentnum are strings, so they need parsing before
     * any arithmetic.
     */
    public static class DataEntity {

        private String title;
        private String anchor;
        private String picture;
        private String descrip;
        private String playnum;
        private String program;    //节目数
        private String commentnum;    //评论数
        /**
         * A missing value leaves 0, which a check against 1 treats as not collected.
         */
        private int enshrine;    //1 已收藏
        /**
         * Null, not empty, when the reply has no such list, so iterate only after a null check.
         */
        private List<DocumentEntity> document;

        public String getTitle() {
            return title;
        }

        public String getAnchor() {
            return anchor;
        }

        public String getPicture() {
            return picture;
        }

        public String getDescrip() {
            return descrip;
        }

        public String getPlaynum() {
            return playnum;
        }

        public String getProgram() {
            return program;
        }

        public String getCommentnum() {
            return commentnum;
        }

        public int getEnshrine() {
            return enshrine;
        }

        public List<DocumentEntity> getDocument() {
            return document;
        }

        /**
         * One chapter of the album; document_id is an int while the counts stay strings, with no
         * conversion between them.
         */
        public static class DocumentEntity {

            private int document_id;
            private String title;
            private String audio;
            private String descrip;
            private String playnum;
            private String updatetime;
            private String comment;    //评论数
            private int size;
            private int duration;

            public int getDocument_id() {
                return document_id;
            }

            public String getTitle() {
                return title;
            }

            public String getAudio() {
                return audio;
            }

            public String getDescrip() {
                return descrip;
            }

            public String getPlaynum() {
                return playnum;
            }

            public String getUpdatetime() {
                return updatetime;
            }

            public String getComment() {
                return comment;
            }

            public int getSize() {
                return size;
            }

            public int getDuration() {
                return duration;
            }
        }
    }
}
