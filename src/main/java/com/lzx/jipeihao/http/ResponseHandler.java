/*
 * Adapts the library's JSON callback into two simpler ones by reading the reply's returnCode
 * field, or flag when returnCode is absent. A value of 0 calls onSuccess(String) with the whole
 * reply, and 1 calls onFailure(String). Transport failures with a JSON body also reach onFailure,
 * with an empty message.
 */
package com.lzx.jipeihao.http;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link JsonHttpResponseHandler}封装的最终请求完成处理，
 * returnCode（或flag）为0时成功，为1时失败。
 */
public abstract class ResponseHandler extends JsonHttpResponseHandler {
    protected int returnCode = 1;

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
        Log.i("Tag", response.toString());

        // A reply holding none of these three fields reaches neither abstract callback. A reply
        // holding only returnObject fails at getInt("flag") and ends in onFailure("") through the
        // catch.
        if (response.has("returnCode") || response.has("flag") || response.has("returnObject")) {
            try {
                if (response.has("returnCode")) {
                    returnCode = response.getInt("returnCode");
                } else {
                    returnCode = response.getInt("flag");
                }
                // A value other than 0 or 1, such as 2, fires neither callback. returnCode keeps
                // the last parsed value for subclasses to read.
                switch (returnCode) {
                    case 0:
                        onSuccess(response.toString());
                        break;
                    case 1:
                        if(response.has("message")){
                            onFailure(response.getString("message"));
                        }else{
                            onFailure("");
                        }
                        break;
                }
            } catch (JSONException e) {
                onFailure("");
                e.printStackTrace();
            }
        }
        super.onSuccess(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        onFailure("");
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    /**
     * 返回成功
     *
     * @param json
     */
    public abstract void onSuccess(String json);

    /**
     * 请求失败
     *
     * @param msg
     */
    public abstract void onFailure(String msg);
}
