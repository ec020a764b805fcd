/*
 * A mutable bean for one row: a mode flag, a title with its selection state, a live flag, a
 * category id and a list of nested ContentEntity items, each field reached through a plain getter
 * and setter.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * 首页列表的一行：轮播图或一个栏目。
 */
public class MainPageContent {

    private int mode;    //0 轮播图，1 栏目
    private String title;    //栏目标题
    private boolean isTitleSelect;    //标题是否选中
    private boolean state;    //是否直播栏目
    private int category_id;    //分类id
    /**
     * Items of this row; the nested ContentEntity below is this class's own type, not
     * MainPageReply's column ContentEntity, which carries id instead of special_id.
     */
    private List<ContentEntity> content;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTitleSelect() {
        return isTitleSelect;
    }

    public void setIsTitleSelect(boolean isTitleSelect) {
        this.isTitleSelect = isTitleSelect;
    }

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

        private String picture;
        /**
         * Kept as a String, while MainPageReply's CarouselEntity holds special_id as an int, so
         * copying between the two needs a conversion.
         */
        private String special_id;    //直播栏目里是直播id
        private String title;

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getSpecial_id() {
            return special_id;
        }

        public void setSpecial_id(String special_id) {
            this.special_id = special_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
