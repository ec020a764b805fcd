/*
 * Mutable row for the question details list, where one class serves both the question row and the
 * answer rows, picked by mode. describe matches the question data, and answer_id, official and
 * status match the answer data; isMore is view state that no reply carries.
 */
package cn.evrivo.tianfutv.module.questions.bean;

/**
 * 问题详情列表的一行。
 */
public class QuestionsDetailsContent {

    /**
     * A new row is 0, so it reads as a question until setMode(1) is called.
     */
    private int mode;    //0 问题，1 回答
    private String time;
    private int userid;
    private String answer_id;
    private String content;
    private String describe;
    private String headportrait;
    private String nickname;
    /**
     * Question data has no official or status, so rows built from it leave these at 0.
     */
    private int official;
    private int status;
    /**
     * Defaults to false, so rows start collapsed.
     */
    private boolean isMore;    //是否展开全文

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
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

    public boolean isMore() {
        return isMore;
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }
}
