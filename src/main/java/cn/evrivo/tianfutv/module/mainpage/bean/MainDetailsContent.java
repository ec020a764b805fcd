/*
 * Holds one detail item as plain mutable fields, each with a getter and setter and no other logic.
 * It has the same fields as LiveAudioContent except stream.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

public class MainDetailsContent {

    /**
     * special_id is an int, while every other field is a String. Counts such as playnum therefore
     * need parsing before any numeric use.
     */
    private int special_id;
    private String title;
    private String favorite;
    private String playnum;
    private String anchor;
    private String picture;
    private String descrip;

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

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getPlaynum() {
        return playnum;
    }

    public void setPlaynum(String playnum) {
        this.playnum = playnum;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }
}
