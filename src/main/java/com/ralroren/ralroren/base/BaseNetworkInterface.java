package com.ralroren.ralroren.base;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.Map;

/**
 * A screen that posts requests through HttpUtils and takes their results. HttpUtils holds it
 * weakly and calls the loading and dispatch methods; the screen turns the reply into the
 * onSuccessResponse / onMInvalidate callbacks.
 */
public interface BaseNetworkInterface<T extends JSONBaseEntity> {

    void request(String serialNo, Map p, int key);

    void requestNoProcessBar(String serialNo, Map p, int key);

    void request(String url, Map p, Class<? extends T> clazz, int key);

    void requestNoProcessBar(String url, Map p, Class<? extends T> clazz, int key);

    void socketRequest(String serialNo);

    void onSuccessResponse(String data, int key);

    void onSuccessResponse(T t, int key);

    void onSuccessResponseNoProcessBar(T t, int key);

    void onMInvalidate(int m, int key);

    void initLoadProgressDialog();

    void showLoading();

    void hideLoading();

    /**
     * Called with the raw reply body; clazz is null when the caller wants the "d" payload as a
     * String.
     */
    void dispatchCallBack(String data, Class<? extends T> clazz, int key, boolean needProgressBar);

    void dispatchFailureError(Exception e, int key);
}
