package com.ralroren.ralroren.entity;

/**
 * One answer the doctor gave to a question. contentType "6" means content is JSON with
 * "textContent" and a comma separated "picUrl"; any other type is plain text.
 */
public class AnswerInfo {
    private String wendaId;
    private String contentType;
    private String content;
    private long createTime;
    private String zanCount;

    public String getWendaId() {
        return wendaId;
    }

    public void setWendaId(String wendaId) {
        this.wendaId = wendaId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getZanCount() {
        return zanCount;
    }

    public void setZanCount(String zanCount) {
        this.zanCount = zanCount;
    }
}
