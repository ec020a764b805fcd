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

    public void setCode(int code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        private String member_pic;
        private String headportrait;
        private String nickname;
        private String vip;    //"YES" 或 "NO"
        private String vip_endtime;
        private String use;
        private String residue;
        private double ratio;
        private List<PriceEntity> price;

        public String getMember_pic() {
            return member_pic;
        }

        public void setMember_pic(String member_pic) {
            this.member_pic = member_pic;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public void setHeadportrait(String headportrait) {
            this.headportrait = headportrait;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getVip_endtime() {
            return vip_endtime;
        }

        public void setVip_endtime(String vip_endtime) {
            this.vip_endtime = vip_endtime;
        }

        public String getUse() {
            return use;
        }

        public void setUse(String use) {
            this.use = use;
        }

        public String getResidue() {
            return residue;
        }

        public void setResidue(String residue) {
            this.residue = residue;
        }

        public double getRatio() {
            return ratio;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public List<PriceEntity> getPrice() {
            return price;
        }

        public void setPrice(List<PriceEntity> price) {
            this.price = price;
        }

        public static class PriceEntity {

            private String vip_price_one;
            private String title;    //月数

            public String getVip_price_one() {
                return vip_price_one;
            }

            public void setVip_price_one(String vip_price_one) {
                this.vip_price_one = vip_price_one;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
