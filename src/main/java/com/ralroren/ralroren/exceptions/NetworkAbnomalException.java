package com.ralroren.ralroren.exceptions;

/**
 * A request that failed with a known code; BaseActivity.dispatchFailureError hands the code on
 * to onMInvalidate.
 */
public class NetworkAbnomalException extends Exception {

    private int code;

    public NetworkAbnomalException(int code) {
        super("network abnormal, code = " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
