/*
 * Login screen. It fills in the last account name from the default SharedPreferences, checks the
 * input, and sends the account with a twice-hashed password through MainHttp.login. On success the
 * server's returnObj and the hashed password go to HttpBase.Login, a CartEvent keyed "loginEvent"
 * is posted on the default EventBus, and the screen closes. The same click handler also clears the
 * account field, toggles password visibility, and opens UserRegister or the UserLogin2 reset flow.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class UserLogin extends Activity implements View.OnClickListener {
    EditText username;
    EditText password;
    MainHttp http = new MainHttp();
    /**
     * Tracks which icon and transformation the toggle last applied; the first tap changes it from
     * true to false and masks the password.
     */
    Boolean showPwd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        String uName = p.getString("username", "");
        if (!TextUtils.isEmpty(uName)) {
            username.setText(uName);
            // Puts the cursor after the restored name and moves focus to the password, the only
            // field left to type.
            username.setSelection(uName.length());
            password.requestFocus();
        }

        findViewById(R.id.imgv1).setOnClickListener(this);
        findViewById(R.id.imgv2).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
    }

    public void login(String uName, String pWord) {
        JSONObject object = new JSONObject();
        // The password is hashed by feeding HttpBase.getMD5Str's output back into it. UserLogin3
        // stores new passwords the same way, so the two must change together.
        final String passwordMD5 = HttpBase.getMD5Str(HttpBase.getMD5Str(pWord));
        try {
            object.put("userAccount", uName);
            object.put("userPwd", passwordMD5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.login(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject Json = new JSONObject(response);
                    JSONObject jsonReturn = Json.getJSONObject("returnObj");
                    HttpBase.Login(getApplicationContext(), jsonReturn, passwordMD5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The event is posted and the screen finishes even when returnObj cannot be
                // parsed, because the JSONException is only printed.
                CartEvent event = new CartEvent();
                event.key = "loginEvent";
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ((TextView) findViewById(R.id.notice)).setText(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                String mUsername = username.getText().toString();
                String mPassword = password.getText().toString();
                // An empty account or a password under six characters is stopped here with a
                // notice; a five-character password, for example, never reaches the server.
                if (mUsername.equals("")) {
                    ((TextView) findViewById(R.id.notice)).setText("请输入您的账户名");
                } else if (mPassword.length() < 6) {
                    ((TextView) findViewById(R.id.notice)).setText("请输入您的密码");
                } else {
                    login(mUsername, mPassword);
                }
                break;
            case R.id.imgv1://清除
                username.setText("");
                break;
            case R.id.imgv2:
                if (showPwd) {
                    showPwd = false;
                    ((Button) findViewById(R.id.imgv2)).setBackgroundResource(R.mipmap.pwd_off);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPwd = true;
                    ((Button) findViewById(R.id.imgv2)).setBackgroundResource(R.mipmap.pwd_on);
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Keeps the cursor at the end of the text after the transformation changes.
                password.setSelection(password.getText().toString().length());
                break;
            case R.id.register:
                startActivity(new Intent(getApplicationContext(), UserRegister.class));
                break;
            case R.id.forget:
                startActivity(new Intent(getApplicationContext(), UserLogin2.class));
                break;
        }
    }
}
