/*
 * Plain mutable holder of four strings, each with a getter and a setter. Unlike the read-only
 * entities in ReplyContent, it can be built field by field by the code that fills a list row.
 */
package cn.evrivo.tianfutv.module.questions.bean;

/**
 * 我的回答：已发布的一行。
 */
public class Reply2Content {

    private String time;
    private String content;
    /**
     * Same meaning as i_content in ReplyContent's entities, where it is marked as the question
     * text.
     */
    private String i_content;
    private String issue_id;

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

    public String getI_content() {
        return i_content;
    }

    public void setI_content(String i_content) {
        this.i_content = i_content;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }
}
