package cn.evrivo.tianfutv.module.questions.bean;

/**
 * 只看 code 与 desc 的通用返回。
 */
public class Reply {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
