/*
 * Mirrors the reply to the home-page index request as a numeric code plus one data object holding
 * five lists, named direct, ads, carousel, navigation and column. Every class here has only
 * getters and no code in it assigns a field, so instances are filled from outside, field by field
 * under these same names. Each nested type maps one element of its list, and ColumnEntity nests
 * its own ContentEntity for the items of one column.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * Album/index 的返回。
 */
public class MainPageReply {

    /**
     * Status of the reply; the sibling search replies in this document treat 200 as success and
     * 204 or 205 as an expired login.
     */
    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private List<DirectEntity> direct;
        private List<AdsEntity> ads;
        private List<CarouselEntity> carousel;
        private List<NavigationEntity> navigation;
        private List<ColumnEntity> column;

        public List<DirectEntity> getDirect() {
            return direct;
        }

        public List<AdsEntity> getAds() {
            return ads;
        }

        public List<CarouselEntity> getCarousel() {
            return carousel;
        }

        public List<NavigationEntity> getNavigation() {
            return navigation;
        }

        public List<ColumnEntity> getColumn() {
            return column;
        }

        public static class DirectEntity {

            private int id;
            private String description;
            /**
             * Stream value kept exactly as received; nothing in this class checks or converts it.
             */
            private String stream;

            public int getId() {
                return id;
            }

            public String getDescription() {
                return description;
            }

            public String getStream() {
                return stream;
            }
        }

        public static class AdsEntity {

            private String picture;
            private String url;

            public String getPicture() {
                return picture;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class CarouselEntity {

            private String picture;
            private int special_id;

            public String getPicture() {
                return picture;
            }

            public int getSpecial_id() {
                return special_id;
            }
        }

        public static class NavigationEntity {

            private String title;

            public String getTitle() {
                return title;
            }
        }

        public static class ColumnEntity {

            private boolean state;    //是否直播
            private int category_id;
            private List<ContentEntity> content;

            public boolean isState() {
                return state;
            }

            public int getCategory_id() {
                return category_id;
            }

            public List<ContentEntity> getContent() {
                return content;
            }

            public static class ContentEntity {

                /**
                 * The item id is a String, and this type has no special_id field, so mapping an
                 * item into a MainPageContent row means choosing which field receives it.
                 */
                private String id;
                private String picture;
                private String title;

                public String getId() {
                    return id;
                }

                public String getPicture() {
                    return picture;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
