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

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
