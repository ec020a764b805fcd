/*
 * Read-only membership-screen response: a code and one data object with profile strings, the vip
 * state and end time, use and residue strings, a double ratio and a list of price options. Every
 * value except ratio is a string, including the prices and the vip flag. Any arithmetic needs
 * parsing, and any state check needs string equality.
 */
package cn.evrivo.tianfutv.module.self.bean;

import java.util.List;

/**
 * Vip/load_vip 的返回。
 */
public class VIPCenterReply {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String member_pic;
        private String headportrait;
        private String nickname;
        /**
         * Compare with equals, not ==, since this is a String.
         */
        private String vip;    //"YES" 或 "NO"
        private String vip_endtime;
        private String use;
        private String residue;
        /**
         * The only numeric field in the data object. It reads 0.0 when absent.
         */
        private double ratio;
        private List<PriceEntity> price;

        public String getMember_pic() {
            return member_pic;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public String getNickname() {
            return nickname;
        }

        public String getVip() {
            return vip;
        }

        public String getVip_endtime() {
            return vip_endtime;
        }

        public String getUse() {
            return use;
        }

        public String getResidue() {
            return residue;
        }

        public double getRatio() {
            return ratio;
        }

        public List<PriceEntity> getPrice() {
            return price;
        }

        /**
         * Each option pairs a price string with a title string. Neither is parsed here.
         */
        public static class PriceEntity {

            private String vip_price_one;
            private String title;    //月数

            public String getVip_price_one() {
                return vip_price_one;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
