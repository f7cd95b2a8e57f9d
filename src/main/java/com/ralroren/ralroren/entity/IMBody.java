package com.ralroren.ralroren.entity;

/**
 * The notifyBody of an IM push: the conversation (subjectId, subjectType) and the message
 * (msgId, msgType, msg, msgLen for voice).
 */
public class IMBody {
    private String subjectId;
    private String subjectType;
    private String msgId;
    private String msgType;
    private String msg;
    private String msgLen;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgLen() {
        return msgLen;
    }
}
