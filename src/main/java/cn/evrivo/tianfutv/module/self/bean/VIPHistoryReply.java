/*
 * Status code plus a list of purchase rows, each with time, title and price strings.
 * VIPHistoryActivity adds them in the order received and shows the price with a yuan sign,
 * unparsed.
 */
package cn.evrivo.tianfutv.module.self.bean;

import java.util.List;

/**
 * Vip/vip_history 的返回：已支付的购买记录。
 */
public class VIPHistoryReply {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String time;
        private String title;
        private String price;

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }
}
