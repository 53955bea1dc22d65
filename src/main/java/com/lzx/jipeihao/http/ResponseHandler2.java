/*
 * Adapts async-http's text callbacks to two abstract one-argument methods, dropping the status
 * code and headers.
 */
package com.lzx.jipeihao.http;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 返回原始文本，由调用者自行解析（flag、returnCode或搜索结果）
 */
public abstract class ResponseHandler2 extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onSuccess(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A failure without a body passes "" so implementations never receive null.
        onFailure(responseString == null ? "" : responseString);
    }

    /**
     * 返回成功
     *
     * @param content
     */
    public abstract void onSuccess(String content);

    /**
     * 请求失败
     *
     * @param msg
     */
    public abstract void onFailure(String msg);
}
