/*
 * Mutable holder for one live stream on the main page, with a numeric id, description text and
 * stream URL behind plain getters and setters.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

/**
 * 首页的一路直播，由 Album/index 的 direct 填充。
 */
public class Audio {

    private int id;    //直播id
    private String description;    //直播描述
    private String url;    //直播流地址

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
