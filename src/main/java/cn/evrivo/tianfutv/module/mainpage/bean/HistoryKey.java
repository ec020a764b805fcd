package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * 搜索历史，以 JSON 存在 "history_key" 下。
 */
public class HistoryKey {

    private List<String> data;    //搜索历史

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
