/*
 * Read-only model of a status code plus one data object that holds two lists, authstr and release,
 * each of four-string entries. Both entry types carry the same fields and getters, so code showing
 * either list can read a row the same way. There are no setters, so values come only from whatever
 * deserializes the response.
 */
package cn.evrivo.tianfutv.module.questions.bean;

import java.util.List;

/**
 * Issue/load_issue_v2 的返回。
 */
public class ReplyContent {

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
         * Either list may be empty. A reader should check both before choosing what to display.
         */
        private List<AuthstrEntity> authstr;    //待审核
        private List<ReleaseEntity> release;    //已发布

        public List<AuthstrEntity> getAuthstr() {
            return authstr;
        }

        public List<ReleaseEntity> getRelease() {
            return release;
        }

        /**
         * AuthstrEntity and ReleaseEntity are separate types with identical fields. A field added
         * to one does not appear in the other, so keep them in step.
         */
        public static class AuthstrEntity {

            private String time;
            private String content;
            private String issue_id;
            private String i_content;    //问题

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getIssue_id() {
                return issue_id;
            }

            public String getI_content() {
                return i_content;
            }
        }

        public static class ReleaseEntity {

            private String time;
            private String content;
            private String issue_id;
            private String i_content;    //问题

            public String getTime() {
                return time;
            }

            public String getContent() {
                return content;
            }

            public String getIssue_id() {
                return issue_id;
            }

            public String getI_content() {
                return i_content;
            }
        }
    }
}
