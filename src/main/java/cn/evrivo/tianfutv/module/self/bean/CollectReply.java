/*
 * Status code plus a list of album entries reusing MainDetailsReply's SpecialEntity.
 * CollectFragment parses each page into it with Gson.
 */
package cn.evrivo.tianfutv.module.self.bean;

import cn.evrivo.tianfutv.module.mainpage.bean.MainDetailsReply;

import java.util.List;

/**
 * Center/load_collect 的返回：我收藏的专辑，每项同分类详情里的专辑。
 */
public class CollectReply {

    private int code;
    private List<MainDetailsReply.DataEntity.SpecialEntity> data;

    public int getCode() {
        return code;
    }

    public List<MainDetailsReply.DataEntity.SpecialEntity> getData() {
        return data;
    }
}
