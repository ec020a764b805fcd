/*
 * Read-only holder for a VIP state reply whose DataEntity carries one string flag; no code field
 * is read.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * Vip/vip_expire 的返回。
 */
public class IsVIPReply {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * Being a String, compare it with equals, not ==.
         */
        private String vip;    //"YES" 或 "NO"

        public String getVip() {
            return vip;
        }
    }
}
