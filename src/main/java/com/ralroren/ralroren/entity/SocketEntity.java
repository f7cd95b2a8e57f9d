package com.ralroren.ralroren.entity;

import java.io.Serializable;

/**
 * One pushed notification as the socket sends it: {"funId": 3301, "notifyId": "...", "d": {...}}
 * with the details in d (SocketInfo). A push from the push service is rebuilt into the same form.
 */
public class SocketEntity implements Serializable {
    private int funId;
    private String notifyId;
    private SocketInfo d;

    public void setFunId(int funId) {
        this.funId = funId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public SocketInfo getD() {
        return d;
    }

    public void setD(SocketInfo d) {
        this.d = d;
    }
}
