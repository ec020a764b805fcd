/*
 * Gson target for the hot-search response. The data list holds the keywords in the order the
 * server sends them.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * Album/load_search 的返回。
 */
public class HotKeyReply {

    private int code;
    private String desc;
    private List<String> data;    //热门搜索词

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getData() {
        return data;
    }
}
