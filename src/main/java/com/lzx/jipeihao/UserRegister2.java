/*
 * Second step of phone registration. It reads the phone number from the launching intent's
 * "mobile" extra. The get-code button requests an SMS code and starts a 60-second countdown on
 * that button. The next button checks the code and both passwords locally, then sends a
 * registration request with a double-MD5 password. On success it stores the login through
 * HttpBase.Login, fires achieveJ without waiting for its reply, opens UserLogin and closes this
 * screen.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister2 extends Activity {

    public static final String REGISTER_EVENT = "Register";
    MainHttp http = new MainHttp();
    /**
     * Countdown from the latest getCode call, kept so onDestroy can cancel it; it stays null until
     * the first request.
     */
    TimeCount time;
    /**
     * The get-code button, which TimeCount disables and relabels on each tick.
     */
    Button checking;

    /**
     * Phone number from the intent, sent both as the account and as the contact number. getCode
     * needs it non-null and at least 7 characters long.
     */
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        checking = (Button) findViewById(R.id.getcode);
        mobile = getIntent().getStringExtra("mobile");
        findViewById(R.id.getcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String usercode = ((EditText) findViewById(R.id.usercode)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                String password2 = ((EditText) findViewById(R.id.password2)).getText().toString();
                // Checks run in order and only the first failure is shown. For example, an empty
                // code with a 3-character password only asks for the code.
                if (usercode.equals("")) {
                    ((TextView) findViewById(R.id.notice)).setText("请输入验证码");
                } else if (password.length() < 6) {
                    findViewById(R.id.notice2).setVisibility(View.VISIBLE);
                } else if (!password2.equals(password)) {
                    findViewById(R.id.notice3).setVisibility(View.VISIBLE);
                } else {
                    register(password, usercode);
                }
            }
        });
    }

    public void register(String password, String usercode) {
        AppLoading.show(UserRegister2.this);
        JSONObject object = new JSONObject();
        // The password is hashed twice before sending, and that same hash is passed to
        // HttpBase.Login. It is final because the callback captures it.
        final String passwordMD5 = HttpBase.getMD5Str(HttpBase.getMD5Str(password));
        try {
            object.put("userAccount", mobile);
            object.put("userPwd", passwordMD5);
            object.put("checkCode", usercode);
            object.put("tel", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.register(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                try {
                    JSONObject result = new JSONObject(response);
                    // The reply must hold a "returnObj" object. If it is missing, the
                    // JSONException is caught and the screen stays open with loading already
                    // closed.
                    result = result.getJSONObject("returnObj");
                    HttpBase.Login(getApplicationContext(), result, passwordMD5);

                    // Both callbacks are empty, so navigation below goes ahead whatever this call
                    // returns.
                    http.achieveJ(new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                    startActivity(new Intent(getApplicationContext(), UserLogin.class));
                    // Finishing removes this screen, so back does not return to it from login.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // Loading is closed before the server message is written to the notice text.
                AppLoading.close();
                ((TextView) findViewById(R.id.notice)).setText(message);
            }
        });

    }


    public void getCode() {
        // Masks the middle digits: an 11-character number keeps its first 3 and last 4 characters,
        // with four asterisks between.
        String mobileStr = mobile.substring(0, 3) + "****" + mobile.substring(7);
        ((TextView) findViewById(R.id.notice)).setText("请输入电话号码"
                + mobileStr
                + "收到的验证码");
        // Runs for 60000 ms with a tick every 1000 ms. It starts before the request and runs
        // whether or not the request succeeds.
        time = new TimeCount(60000, 1000);
        time.start();
        JSONObject object = new JSONObject();
        try {
            object.put("tel", mobile);
            object.put("templateId", 1000001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getSmsCode(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String message) {
                ((TextView) findViewById(R.id.notice)).setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The countdown holds this screen's button: it stops with the screen.
        if (time != null) time.cancel();
        super.onDestroy();
    }

    // 计时器
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and lets the button be pressed again once the 60 seconds are
            // over.
            checking.setText("获取验证码");
            checking.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            checking.setClickable(false);
            // Integer division floors the seconds: 45300 ms remaining shows 45.
            checking.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
