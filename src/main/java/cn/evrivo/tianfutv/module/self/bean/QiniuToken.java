/*
 * Pairs an int code with a data object holding two strings, upToken and key. Only getters exist,
 * so both reach the caller exactly as received.
 */
package cn.evrivo.tianfutv.module.self.bean;

/**
 * User/uptoken 的返回。
 */
public class QiniuToken {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String upToken;
        private String key;

        public String getUpToken() {
            return upToken;
        }

        public String getKey() {
            return key;
        }
    }
}
