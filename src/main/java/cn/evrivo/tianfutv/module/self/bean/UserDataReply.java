/*
 * Read-only profile response: a code and one data object with five strings (headportrait,
 * nickname, gender, introduction, phone) and three ints (qq, wechat, weibo). gender is a free
 * string, not an enum, so a value outside the listed three passes through unchecked. The ints read
 * 0 when absent.
 */
package cn.evrivo.tianfutv.module.self.bean;

/**
 * User/user_details 的返回。
 */
public class UserDataReply {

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
        private String gender;    //man, woman 或 secrecy
        private String introduction;
        private String phone;
        private int qq;    //0 未绑定
        /**
         * Same int type as qq. Nothing in this class says what each number means beyond the note
         * on qq.
         */
        private int wechat;
        private int weibo;

        public String getHeadportrait() {
            return headportrait;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getPhone() {
            return phone;
        }

        public int getQq() {
            return qq;
        }

        public int getWechat() {
            return wechat;
        }

        public int getWeibo() {
            return weibo;
        }
    }
}
