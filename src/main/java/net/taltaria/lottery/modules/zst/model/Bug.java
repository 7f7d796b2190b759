package net.taltaria.lottery.modules.zst.model;

/**
 * An error report of the user (getcorrect list, read with fastjson): its id, the subject and text
 * sent with it, the reply of the editors and the time (epoch seconds).
 */
public class Bug {
    private String id;
    private String title;
    private String content;
    private String reply;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
