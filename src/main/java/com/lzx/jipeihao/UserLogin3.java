/*
 * Last step of password reset. It shows the number from the "mobile" extra as a hint, checks the
 * two typed passwords, and sends the number with the twice-hashed new password through
 * MainHttp.updatePWD. Success shows a toast and closes; a failure shows the server's message in
 * notice3.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码3
 */
public class UserLogin3 extends Activity {

    MainHttp http = new MainHttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login3);

        ((TextView) findViewById(R.id.username)).setHint(getIntent().getStringExtra("mobile"));

        ((Button) findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                String password2 = ((EditText) findViewById(R.id.password2)).getText().toString();
                // A password under six characters is reported in notice2, and only then is the
                // match checked, so a short pair that also differs shows just the length message.
                if (password.length() < 6) {
                    ((TextView) findViewById(R.id.notice2)).setText("密码应为6-16位字母、数字或符号组成");
                } else if (!password2.equals(password)) {
                    ((TextView) findViewById(R.id.notice3)).setText("两次密码不一致，请重新输入");
                } else {
                    updatePWD(password);
                }
            }
        });
    }

    public void updatePWD(String password) {
        JSONObject object = new JSONObject();
        try {
            // The account is the reset number itself, read again from the intent.
            object.put("userAccount", getIntent().getStringExtra("mobile"));
            // Hashed twice like UserLogin.login, so the stored value matches what login sends
            // later.
            object.put("newUserPwd", HttpBase.getMD5Str(HttpBase.getMD5Str(password)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.updatePWD(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(getApplicationContext(), "新密码设置成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String response) {
                ((TextView) findViewById(R.id.notice3)).setText(response);
            }
        });
    }
}
