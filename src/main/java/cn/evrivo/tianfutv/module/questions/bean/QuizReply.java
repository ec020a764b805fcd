/*
 * Read-only holder for the user's questions reply: a code, then a DataEntity that splits questions
 * into a pending list and a released list. The two entity types have identical fields but stay
 * separate types, so code that reads both loops over each list on its own, or copies them into
 * Quiz1Content and Quiz2Content.
 */
package cn.evrivo.tianfutv.module.questions.bean;

import java.util.List;

/**
 * Issue/load_user_issue 的返回。
 */
public class QuizReply {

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
         * Either list may be null, independently of the other, when its key is absent.
         */
        private List<AuthstrEntity> authstr;    //待审核
        private List<ReleaseEntity> release;    //已发布

        public List<AuthstrEntity> getAuthstr() {
            return authstr;
        }

        public List<ReleaseEntity> getRelease() {
            return release;
        }

        public static class AuthstrEntity {

            private String time;
            private String content;
            private String issue_id;

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getIssue_id() {
                return issue_id;
            }
        }

        public static class ReleaseEntity {

            private String time;
            private String content;
            private String issue_id;

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getIssue_id() {
                return issue_id;
            }
        }
    }
}
