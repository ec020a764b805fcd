/*
 * Read-only response model: an int code and a list of entries, each with two int ids, a direct
 * flag and seven strings. There are no setters. HistoryListenContent holds the same fields plus
 * play, so a list built from this reply copies each field into one of those rows.
 */
package cn.evrivo.tianfutv.module.self.bean;

import java.util.List;

/**
 * Center/load_history_v2 的返回。
 */
public class HistoryListenReply {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Field names keep the underscore spelling of the reply keys. Renaming one would change what a
     * field-name mapper fills.
     */
    public static class DataEntity {

        /**
         * Primitive, so a missing key leaves false, not null.
         */
        private boolean direct;    //是否直播
        private int special_id;
        private int document_id;
        private String title;
        private String anchor;
        private String picture;
        private String descrip;
        private String stream;
        private String time;
        private String type;

        public boolean isDirect() {
            return direct;
        }

        public int getSpecial_id() {
            return special_id;
        }

        public int getDocument_id() {
            return document_id;
        }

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

        public String getStream() {
            return stream;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }
    }
}
