/*
 * Holds one reply: replaySign, the text and the reply date, all strings read through the getters.
 */
package com.zenralix.bean;

/**
 * One reply to a feedback.
 */
public class ReplyBean {
    private String replaySign;
    private String content;
    private String replayDate;

    public String getReplaySign() {
        return replaySign;
    }

    public String getContent() {
        return content;
    }

    public String getReplayDate() {
        return replayDate;
    }
}
