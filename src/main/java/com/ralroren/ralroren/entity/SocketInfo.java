package com.ralroren.ralroren.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * The details of one pushed notification (the "d" of SocketEntity): its function id and display
 * bar id (enums SocketFunId, SocketDisplayBarId), notifyId, the texts of the notification, the
 * server's createTime (ms), and notifyBody, the free-form JSON object of the message (subjectId,
 * subjectType, did, uid, msg...). Travels as a Serializable intent extra.
 */
public class SocketInfo implements Serializable {
    private int funId;
    private int displayBarId;
    private String notifyId;
    private Map<String, Object> notifyBody;
    private String title;
    private String content;
    private String ticker;
    private long createTime;

    public int getFunId() {
        return funId;
    }

    public int getDisplayBarId() {
        return displayBarId;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public Map<String, Object> getNotifyBody() {
        return notifyBody;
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

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public long getCreateTime() {
        return createTime;
    }
}
