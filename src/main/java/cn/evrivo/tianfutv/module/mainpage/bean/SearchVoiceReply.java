/*
 * Search reply made of a code and a list of chapter-level hits, each carrying the ids and labels
 * needed to show a row and to start playback.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * Album/search（type voice）的返回。
 */
public class SearchVoiceReply {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * VoiceFragment sends this id as document_id when it asks for the play list of the tapped
         * chapter.
         */
        private int document_id;       //文章id
        private String title;          //章节标题
        private String special_title;  //专辑标题
        private String picture;        //专辑图片
        /**
         * VoiceFragment splits this into minutes and seconds, so 125 shows as 02:05, and 3725
         * shows as 62:05 because hours are not split out.
         */
        private int duration;          //播放时长（秒）

        public int getDocument_id() {
            return document_id;
        }

        public String getTitle() {
            return title;
        }

        public String getSpecial_title() {
            return special_title;
        }

        public String getPicture() {
            return picture;
        }

        public int getDuration() {
            return duration;
        }
    }
}
