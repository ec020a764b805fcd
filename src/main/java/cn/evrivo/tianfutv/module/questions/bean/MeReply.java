/*
 * Read-only holder for a reply listing answers: a code and a list of DataEntity rows, each with
 * issue id, user, time, content and the question text.
 */
package cn.evrivo.tianfutv.module.questions.bean;

import java.util.List;

/**
 * Issue/privacy_me 的返回。
 */
public class MeReply {

    private int code;
    /**
     * Null when the reply has no list.
     */
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Getter-only row with the same fields as MeContent.
     */
    public static class DataEntity {

        private String issue_id;
        private int userid;
        private String nickname;
        private String headportrait;
        private String time;
        private String content;
        private String i_content;    //问题

        public String getIssue_id() {
            return issue_id;
        }

        public int getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public String getI_content() {
            return i_content;
        }
    }
}
