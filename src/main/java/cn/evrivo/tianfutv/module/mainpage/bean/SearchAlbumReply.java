/*
 * Search reply whose data list reuses MainDetailsReply's SpecialEntity type, so album results
 * share their item fields and row rendering with category details.
 */
package cn.evrivo.tianfutv.module.mainpage.bean;

import java.util.List;

/**
 * Album/search（type album）的返回，每一项与 Album/category_details 的 special 相同。
 */
public class SearchAlbumReply {

    private int code;
    private List<MainDetailsReply.DataEntity.SpecialEntity> data;

    public int getCode() {
        return code;
    }

    public List<MainDetailsReply.DataEntity.SpecialEntity> getData() {
        return data;
    }
}
