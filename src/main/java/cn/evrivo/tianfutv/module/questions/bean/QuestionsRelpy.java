/*
 * Read-only holder for a question list reply: a code plus a list of DataEntity rows that match
 * QuestionContent field for field.
 */
package cn.evrivo.tianfutv.module.questions.bean;

import java.util.List;

/**
 * Issue/load_issue 的返回。
 */
public class QuestionsRelpy {

    private int code;
    /**
     * Null when absent.
     */
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String issue_id;
        private int userid;
        private String content;    //问题标题
        /**
         * A string next to the content title; either may be null if the reply omits it.
         */
        private String answer;
        private String time;
        private String headportrait;
        private String nickname;
        private int status;

        public String getIssue_id() {
            return issue_id;
        }

        public int getUserid() {
            return userid;
        }

        public String getContent() {
            return content;
        }

        public String getAnswer() {
            return answer;
        }

        public String getTime() {
            return time;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public String getNickname() {
            return nickname;
        }

        public int getStatus() {
            return status;
        }
    }
}
