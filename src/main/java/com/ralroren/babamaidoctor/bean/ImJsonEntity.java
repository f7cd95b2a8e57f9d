/*
 * Extends JSONBaseEntity with an ImJsonInfo body in dataBody and a messageBusinessType string.
 * Both are plain fields that are set on their own and are null until set. No link between the type
 * string and the body is checked.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class ImJsonEntity extends JSONBaseEntity {
    private ImJsonInfo dataBody;
    private  String messageBusinessType;

    public ImJsonInfo getDataBody() {
        return dataBody;
    }

    public void setDataBody(ImJsonInfo dataBody) {
        this.dataBody = dataBody;
    }

    public String getMessageBusinessType(){return  messageBusinessType;}

    public void setMessageBusinessType(String messageBusinessType){
        this.messageBusinessType=messageBusinessType;
    }

}
