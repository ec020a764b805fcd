/*
 * Mutable row for the list of answers that mention the user, filled by setters; its fields match
 * MeReply.DataEntity, so each reply item can be copied across.
 */
package cn.evrivo.tianfutv.module.questions.bean;

/**
 * @我的回答列表的一行。
 */
public class MeContent {

    /**
     * Named as in MeReply, where this field holds the question, separate from content.
     */
    private String i_content;
    private String time;
    private String content;
    private String headportrait;
    /**
     * A string id while userid is an int, mirroring the reply; compare issue ids with equals.
     */
    private String issue_id;
    private String nickname;
    /**
     * Unset reads 0.
     */
    private int userid;

    public String getI_content() {
        return i_content;
    }

    public void setI_content(String i_content) {
        this.i_content = i_content;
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

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
