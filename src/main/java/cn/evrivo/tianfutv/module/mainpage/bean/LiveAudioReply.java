/*
 * Gson target for a category's live-broadcast listing. It holds a category header with title and
 * picture, and a list of albums that each carry a stream address besides the usual album fields.
 * Gson maps by field name, so every private field must keep its JSON key, such as special_id.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * Album/category_details_direct 的返回。
 */
public class LiveAudioReply {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private CategoryEntity category;
        private List<SpecialEntity> special;

        public CategoryEntity getCategory() {
            return category;
        }

        public List<SpecialEntity> getSpecial() {
            return special;
        }

        public static class CategoryEntity {

            private String title;
            private String picture;

            public String getTitle() {
                return title;
            }

            public String getPicture() {
                return picture;
            }
        }

        /**
         * Same fields as MainDetailsReply's SpecialEntity, plus the stream address.
         */
        public static class SpecialEntity {

            private int special_id;
            private String title;
            private String anchor;
            /**
             * favorite and playnum are typed as String, so callers needing numbers must parse
             * them.
             */
            private String favorite;
            private String playnum;
            private String picture;
            private String descrip;
            private String stream;    //直播流地址

            public int getSpecial_id() {
                return special_id;
            }

            public String getTitle() {
                return title;
            }

            public String getAnchor() {
                return anchor;
            }

            public String getFavorite() {
                return favorite;
            }

            public String getPlaynum() {
                return playnum;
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
        }
    }
}
