/*
 * Read-only response with a code and one data object holding headportrait, nickname and an int
 * vip. VIPCenterReply keeps its vip as a string, so checks against the two must be written
 * differently.
 */
package cn.evrivo.tianfutv.module.self.bean;

/**
 * Center/user_center 的返回。
 */
public class UserCenterReply {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String headportrait;
        private String nickname;
        private int vip;    //0 非会员

        public String getHeadportrait() {
            return headportrait;
        }

        public String getNickname() {
            return nickname;
        }

        public int getVip() {
            return vip;
        }
    }
}
