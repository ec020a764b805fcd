/*
 * data is kept as an untyped Gson JsonObject, so it can be forwarded as a whole without a matching
 * class. code is an int status.
 */
package cn.evrivo.tianfutv.module.self.bean;

import com.google.gson.JsonObject;

/**
 * Vip/pay 的返回，data 原样交给支付页面。
 */
public class PingReply {

    private int code;
    private JsonObject data;    //支付凭据

    public int getCode() {
        return code;
    }

    public JsonObject getData() {
        return data;
    }
}
