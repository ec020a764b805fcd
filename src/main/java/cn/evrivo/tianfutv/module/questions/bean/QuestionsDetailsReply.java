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

        private String quantity;    //回答数
        private IssueEntity issue;
        private List<AnswerEntity> answer;

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public IssueEntity getIssue() {
            return issue;
        }

        public void setIssue(IssueEntity issue) {
            this.issue = issue;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        public void setAnswer(List<AnswerEntity> answer) {
            this.answer = answer;
        }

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

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getDescribe() {
                return describe;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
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
        }

        public static class AnswerEntity {

            private String answer_id;
            private int userid;
            private String time;
            private String content;
            private String headportrait;
            private String nickname;
            private int official;    //1 官方
            private int status;    //1 最佳答案

            public String getAnswer_id() {
                return answer_id;
            }

            public void setAnswer_id(String answer_id) {
                this.answer_id = answer_id;
            }

            public int getUserid() {
                return userid;
            }

            public void setUserid(int userid) {
                this.userid = userid;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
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

            public int getOfficial() {
                return official;
            }

            public void setOfficial(int official) {
                this.official = official;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
