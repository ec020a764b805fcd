/*
 * Read-only holder for a question details reply: a code, then a DataEntity with an answer count
 * string, one IssueEntity for the question and a list of AnswerEntity items. Getters only, so
 * absent ints read 0, and absent objects, strings and the list read null.
 */
package cn.evrivo.tianfutv.module.questions.bean;

import java.util.List;

/**
 * Issue/issue_details 的返回。
 */
public class QuestionsDetailsReply {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * A string, so comparing it with the list size needs parsing, e.g. "3" against a list of 3
         * items.
         */
        private String quantity;    //回答数
        /**
         * Null if the reply lacks the question block.
         */
        private IssueEntity issue;
        /**
         * Null, not empty, when absent.
         */
        private List<AnswerEntity> answer;

        public String getQuantity() {
            return quantity;
        }

        public IssueEntity getIssue() {
            return issue;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        /**
         * The question itself; it has describe but no id of its own.
         */
        public static class IssueEntity {

            private int userid;
            private String time;
            private String content;
            private String describe;
            private String headportrait;
            private String nickname;

            public int getUserid() {
                return userid;
            }

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getDescribe() {
                return describe;
            }

            public String getHeadportrait() {
                return headportrait;
            }

            public String getNickname() {
                return nickname;
            }
        }

        /**
         * One answer; answer_id is a string and userid is an int.
         */
        public static class AnswerEntity {

            private String answer_id;
            private int userid;
            private String time;
            private String content;
            private String headportrait;
            private String nickname;
            private int official;    //1 官方
            /**
             * Int flags: a check against 1 treats a missing value, read as 0, as neither best nor
             * official.
             */
            private int status;    //1 最佳答案

            public String getAnswer_id() {
                return answer_id;
            }

            public int getUserid() {
                return userid;
            }

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getHeadportrait() {
                return headportrait;
            }

            public String getNickname() {
                return nickname;
            }

            public int getOfficial() {
                return official;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
