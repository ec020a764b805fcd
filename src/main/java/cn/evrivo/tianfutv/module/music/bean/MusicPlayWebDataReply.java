/*
 * Read-only holder for a play line reply: a code, then a DataEntity with album info, collect and
 * user VIP flags, an index into the chapter list, optional ad audio before and after with their
 * lengths, and the DocumentEntity list itself. Getters only; absent ints are 0, and absent strings
 * and lists are null.
 */
package cn.evrivo.tianfutv.module.music.bean;

import java.util.List;

/**
 * Album/play_line 的返回。
 */
public class MusicPlayWebDataReply {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String title;
        private String picture;
        private String anchor;
        private int special_id;
        private int enshrine;    //1 已收藏
        /**
         * Used as a list position with no bound check here, e.g. index 2 on a three-item list
         * picks the third item, but on a two-item list a get would fail.
         */
        private int index;    //document_id 在 document 里的位置
        /**
         * May be null when there is no ad audio, so check it before playing.
         */
        private String prev;    //前置广告音频
        private String next;    //后置广告音频
        private int prev_time;
        private int next_time;
        /**
         * Null when the reply has no user block, so getUser().getVip() needs a guard.
         */
        private UserEntity user;
        private List<DocumentEntity> document;

        public String getTitle() {
            return title;
        }

        public String getPicture() {
            return picture;
        }

        public String getAnchor() {
            return anchor;
        }

        public int getSpecial_id() {
            return special_id;
        }

        public int getEnshrine() {
            return enshrine;
        }

        public int getIndex() {
            return index;
        }

        public String getPrev() {
            return prev;
        }

        public String getNext() {
            return next;
        }

        public int getPrev_time() {
            return prev_time;
        }

        public int getNext_time() {
            return next_time;
        }

        public UserEntity getUser() {
            return user;
        }

        public List<DocumentEntity> getDocument() {
            return document;
        }

        public static class UserEntity {

            private int vip;    //1 会员

            public int getVip() {
                return vip;
            }
        }

        /**
         * Chapter entry like AlbumDetailsReply's DocumentEntity, but without descrip and comment.
         */
        public static class DocumentEntity {

            private int document_id;
            private String title;
            private String audio;
            private String playnum;
            private String updatetime;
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

            public String getPlaynum() {
                return playnum;
            }

            public String getUpdatetime() {
                return updatetime;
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
