/*
 * Gson target for the login response. Code 200 carries userid and token in data, and other codes
 * carry a desc that is shown as is.
 */
package cn.evrivo.tianfutv.module.login.bean;

/**
 * 登录返回
 */
public class LoginReply {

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
        private int userid;
        private String token;

        public int getUserid() {
            return userid;
        }

        public String getToken() {
            return token;
        }
    }
}
