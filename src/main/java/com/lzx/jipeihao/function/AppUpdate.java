/*
 * Asks the server for the latest version, sending the installed versionCode, and compares the
 * reply with it. A newer version posts an APPUPDATE_EVENT CartEvent on the EventBus, which
 * PersonalFragment uses to show its update marker; with showResult set, a toast also reports the
 * outcome.
 */
package com.lzx.jipeihao.function;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lzx.jipeihao.MainActivity;
import com.lzx.jipeihao.R;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：服务器版本较新时发送版本升级事件；showResult为true时把结果告诉用户
 */
public class AppUpdate {
    private Context context;
    private boolean showResult;
    MainHttp http = new MainHttp();

    public AppUpdate(Context context, boolean showResult) {
        this.context = context;
        this.showResult = showResult;
    }

    public void getVersion() {
        final int versionCode;
        JSONObject paramJson = new JSONObject();
        try {
            // If the package info or the JSON body fails, the error is logged and no request is
            // sent.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            paramJson.put("versionCode", versionCode);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
            return;
        }
        http.getVersion(paramJson.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    // Strictly greater: with 5 installed, a server value of 6 posts the event,
                    // while 5 or lower only shows update_hint, and that only when showResult is
                    // set.
                    if (json.getInt("versionCode") > versionCode) {
                        CartEvent event = new CartEvent();
                        event.key = MainActivity.APPUPDATE_EVENT;
                        EventBus.getDefault().post(event);
                        if (showResult)
                            Toast.makeText(context, "发现新版本" + json.getString("versionName"), Toast.LENGTH_SHORT).show();
                    } else if (showResult) {
                        Toast.makeText(context, R.string.update_hint, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are silent.
            @Override
            public void onFailure(String content) {
            }
        });
    }
}
