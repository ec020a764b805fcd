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

    public void setCode(int code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        private String title;
        private String picture;
        private String anchor;
        private int special_id;
        private int enshrine;    //1 已收藏
        private int index;    //document_id 在 document 里的位置
        private String prev;    //前置广告音频
        private String next;    //后置广告音频
        private int prev_time;
        private int next_time;
        private UserEntity user;
        private List<DocumentEntity> document;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public int getSpecial_id() {
            return special_id;
        }

        public void setSpecial_id(int special_id) {
            this.special_id = special_id;
        }

        public int getEnshrine() {
            return enshrine;
        }

        public void setEnshrine(int enshrine) {
            this.enshrine = enshrine;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getPrev() {
            return prev;
        }

        public void setPrev(String prev) {
            this.prev = prev;
        }

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public int getPrev_time() {
            return prev_time;
        }

        public void setPrev_time(int prev_time) {
            this.prev_time = prev_time;
        }

        public int getNext_time() {
            return next_time;
        }

        public void setNext_time(int next_time) {
            this.next_time = next_time;
        }

        public UserEntity getUser() {
            return user;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public List<DocumentEntity> getDocument() {
            return document;
        }

        public void setDocument(List<DocumentEntity> document) {
            this.document = document;
        }

        public static class UserEntity {

            private int vip;    //1 会员

            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }
        }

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

            public void setDocument_id(int document_id) {
                this.document_id = document_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAudio() {
                return audio;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }

            public String getPlaynum() {
                return playnum;
            }

            public void setPlaynum(String playnum) {
                this.playnum = playnum;
            }

            public String getUpdatetime() {
                return updatetime;
            }

            public void setUpdatetime(String updatetime) {
                this.updatetime = updatetime;
            }

            public int getSize() {
                return size;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
