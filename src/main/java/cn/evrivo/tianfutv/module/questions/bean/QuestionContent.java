/*
 * Mutable row for the question list, filled by setters; its eight fields match
 * QuestionsRelpy.DataEntity, so reply items can be copied one for one.
 */
package cn.evrivo.tianfutv.module.questions.bean;

/**
 * 问答列表的一行。
 */
public class QuestionContent {

    private String time;
    private String answer;
    private String content;
    private String headportrait;
    /**
     * String id; compare it with equals.
     */
    private String issue_id;
    private String nickname;
    /**
     * Int state whose values are not defined in this class; unset reads 0, so a real 0 cannot be
     * told apart from a missing value.
     */
    private int status;
    private int userid;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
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

    public String getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
