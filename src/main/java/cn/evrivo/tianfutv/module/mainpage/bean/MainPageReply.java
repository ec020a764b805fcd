package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * Album/index 的返回。
 */
public class MainPageReply {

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

        private List<DirectEntity> direct;
        private List<AdsEntity> ads;
        private List<CarouselEntity> carousel;
        private List<NavigationEntity> navigation;
        private List<ColumnEntity> column;

        public List<DirectEntity> getDirect() {
            return direct;
        }

        public void setDirect(List<DirectEntity> direct) {
            this.direct = direct;
        }

        public List<AdsEntity> getAds() {
            return ads;
        }

        public void setAds(List<AdsEntity> ads) {
            this.ads = ads;
        }

        public List<CarouselEntity> getCarousel() {
            return carousel;
        }

        public void setCarousel(List<CarouselEntity> carousel) {
            this.carousel = carousel;
        }

        public List<NavigationEntity> getNavigation() {
            return navigation;
        }

        public void setNavigation(List<NavigationEntity> navigation) {
            this.navigation = navigation;
        }

        public List<ColumnEntity> getColumn() {
            return column;
        }

        public void setColumn(List<ColumnEntity> column) {
            this.column = column;
        }

        public static class DirectEntity {

            private int id;
            private String description;
            private String stream;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getStream() {
                return stream;
            }

            public void setStream(String stream) {
                this.stream = stream;
            }
        }

        public static class AdsEntity {

            private String picture;
            private String url;

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        public static class CarouselEntity {

            private String picture;
            private int special_id;

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public int getSpecial_id() {
                return special_id;
            }

            public void setSpecial_id(int special_id) {
                this.special_id = special_id;
            }
        }

        public static class NavigationEntity {

            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        public static class ColumnEntity {

            private boolean state;    //是否直播
            private int category_id;
            private List<ContentEntity> content;

            public boolean isState() {
                return state;
            }

            public void setState(boolean state) {
                this.state = state;
            }

            public int getCategory_id() {
                return category_id;
            }

            public void setCategory_id(int category_id) {
                this.category_id = category_id;
            }

            public List<ContentEntity> getContent() {
                return content;
            }

            public void setContent(List<ContentEntity> content) {
                this.content = content;
            }

            public static class ContentEntity {

                private String id;
                private String picture;
                private String title;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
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
            }
        }
    }
}
