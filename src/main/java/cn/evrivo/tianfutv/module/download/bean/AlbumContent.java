/*
 * Plain data holder for one album: a numeric album id plus title, play count, description, picture
 * and anchor strings, each read and written through a getter and setter with no checks or
 * conversions.
 */
package cn.evrivo.tianfutv.module.download.bean;

public class AlbumContent {
    private int special_id;         //  专辑id
    private String title;           //标题
    /**
     * The play count is held as text, not a number, as is every field here except special_id.
     */
    private String playnum;         //播放量
    private String description;     //描述
    private String picture;         //专辑图片
    private String anchor;          //主播名称

    public int getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlaynum() {
        return playnum;
    }

    public void setPlaynum(String playnum) {
        this.playnum = playnum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
