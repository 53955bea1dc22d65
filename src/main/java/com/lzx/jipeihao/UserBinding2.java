/*
 * Second step of phone binding. It checks the typed number with HttpBase.isMobile, then asks the
 * server through MainHttp.checkTel whether the number can be used. On success it hands the number
 * to UserBinding3 as the "mobile" extra. An invalid number never reaches the server, and a
 * rejected one shows the server's message in the notice view.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class UserBinding2 extends Activity implements View.OnClickListener {
    MainHttp http = new MainHttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind2);
        ((Button) findViewById(R.id.next)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // The number is read when the button is tapped, so each tap checks the field's
                // current text.
                final String mobile = ((EditText) findViewById(R.id.mobile)).getText().toString();
                if (!HttpBase.isMobile(mobile)) {
                    ((TextView) findViewById(R.id.notice)).setText("手机号错误，请再次输入");
                } else {
                    checkTel(mobile);
                }
                break;
        }
    }

    public void checkTel(final String mobile) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("tel", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success this screen finishes after starting UserBinding3, so going back skips it.
        // UserBinding3 reads the number from the "mobile" extra and sends it as "newtel".
        http.checkTel(paramJson.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent(getApplicationContext(), UserBinding3.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String response) {
                ((TextView) findViewById(R.id.notice)).setText(response);
            }
        });
    }
}
