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

        private SpecialEntity special;
        private List<CommentEntity> comment;

        public SpecialEntity getSpecial() {
            return special;
        }

        public void setSpecial(SpecialEntity special) {
            this.special = special;
        }

        public List<CommentEntity> getComment() {
            return comment;
        }

        public void setComment(List<CommentEntity> comment) {
            this.comment = comment;
        }

        public static class SpecialEntity {

            private String special_id;
            private String picture;
            private String title;
            private String document_title;

            public String getSpecial_id() {
                return special_id;
            }

            public void setSpecial_id(String special_id) {
                this.special_id = special_id;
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

            public String getDocument_title() {
                return document_title;
            }

            public void setDocument_title(String document_title) {
                this.document_title = document_title;
            }
        }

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

            public void setComment_id(int comment_id) {
                this.comment_id = comment_id;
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

            public int getDetection_like() {
                return detection_like;
            }

            public void setDetection_like(int detection_like) {
                this.detection_like = detection_like;
            }
        }
    }
}
