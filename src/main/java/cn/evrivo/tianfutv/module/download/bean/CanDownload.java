/*
 * Gson target shared by the download quota check and the per-chapter download record.
 * BulkDownloadActivity reads code plus is_vip, judge_download, size and frequency from the check,
 * but only code from the record.
 */
package cn.evrivo.tianfutv.module.download.bean;

/**
 * User/verdict_download 与 User/download 的返回。
 */
public class CanDownload {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private boolean is_vip;
        private String judge_download;    //"YES" 或 "NO"
        private int size;    //非会员每日可下载数
        private int frequency;    //今日剩余次数

        public boolean is_vip() {
            return is_vip;
        }

        public String getJudge_download() {
            return judge_download;
        }

        public int getSize() {
            return size;
        }

        public int getFrequency() {
            return frequency;
        }
    }
}
