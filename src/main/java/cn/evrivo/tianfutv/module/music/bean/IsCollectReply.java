/*
 * Read-only holder for a collect state reply: code, desc text, and a DataEntity whose one boolean
 * tells whether the item is collected.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * Album/collect 与 Center/add_collect 的返回。
 */
public class IsCollectReply {

    private int code;
    private String desc;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * Defaults to false when the field is missing.
         */
        private boolean collect;

        public boolean isCollect() {
            return collect;
        }
    }
}
