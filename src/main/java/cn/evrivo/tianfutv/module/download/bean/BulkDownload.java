/*
 * Plain data holder for one audio item offered for bulk download: it has the same item and album
 * fields as the audio table entity, but no ORM annotations and no download state, plus an
 * in-memory check mark for multi-select lists. Getters and setters give direct field access with
 * no validation.
 */
package cn.evrivo.tianfutv.module.download.bean;

public class BulkDownload {

        /**
         * These fields have the same names and types as the matching AudioEntity fields, so values
         * can be copied across one to one.
         */
        private int document_id;          //文章id
        private String title;             //标题
        private String playnum;           //播放量
        private String audio;             //音频地址
        private String updatetime;        //添加时间
        private String anchor;            //主播
        private int duration;             // 播放时长
        private int size;                 //广播文件大小
        private String picture;           //广播图片
        private int collect;              //是否收藏
        private String descrip;           //广播描述
        /**
         * Album fields travel with each item; downloaded audio rows are grouped into albums by the
         * matching special_title column.
         */
        private int special_id;           //专辑id
        private String special_title;     //专辑标题
        private String special_anchor;    //专辑主播

        //选择状态，用于打钩
        private boolean isCheck;

    /**
     * Reports the check mark, which starts false on every new instance because nothing sets it
     * during construction.
     */
    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Callers must use this exact name; there is no setCheck.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }



    public int getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public String getSpecial_title() {
        return special_title;
    }

    public void setSpecial_title(String special_title) {
        this.special_title = special_title;
    }

    public String getSpecial_anchor() {
        return special_anchor;
    }

    public void setSpecial_anchor(String special_anchor) {
        this.special_anchor = special_anchor;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }



    public int getDocument_id() {
        return document_id;
    }

    public void setDocument_id(int document_id) {
        this.document_id = document_id;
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

    public String getPlaynum() {
        return playnum;
    }

    public void setPlaynum(String playnum) {
        this.playnum = playnum;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
