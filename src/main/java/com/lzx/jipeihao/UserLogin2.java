/*
 * First step of password reset. A get-code tap reads the number from the username field and checks
 * it with HttpBase.isMobile, then calls checkUserExists. Its failure callback is the only path to
 * getCode, which masks the number, starts a 60-second TimeCount on the button and requests an SMS
 * with template 1000029. A next tap sends the stored number and the typed code to checkCode; on
 * success it opens UserLogin3 with the "mobile" extra and finishes. The mobile field is the state
 * the two taps share.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class UserLogin2 extends Activity implements View.OnClickListener {
    TimeCount time;
    Button checking;
    MainHttp http = new MainHttp();
    /**
     * Only a get-code tap writes this, and it keeps the field text even when isMobile rejects it.
     * The code check sends this stored value, not the field's current text.
     */
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        checking = (Button) findViewById(R.id.getcode);
        checking.setOnClickListener(this);
        ((Button) findViewById(R.id.imgv1)).setOnClickListener(this);
        ((Button) findViewById(R.id.next)).setOnClickListener(this);
    }

    //获取验证码
    public void getCode() {
        // For an 11-character "12345678901" this shows "123****8901"; getCode is reached only
        // after isMobile accepted the number.
        String mobileStr = mobile.substring(0, 3) + "****" + mobile.substring(7);
        ((TextView) findViewById(R.id.notice)).setText("请输入电话号码" + mobileStr + "收到的验证码");
        // Started before the SMS request, so the button still counts down after a failed request.
        time = new TimeCount(60 * 1000, 1000);
        time.start();
        JSONObject object = new JSONObject();
        try {
            object.put("tel", mobile);
            object.put("templateId", 1000029);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getSmsCode(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String msg) {
                ((TextView) findViewById(R.id.notice)).setText(msg);
            }
        });
    }

    //判断用户是否存在
    public void checkUserExists() {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("tel", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A success response only shows the "账户不存在" notice; only the failure response goes on to
        // request a code.
        http.checkUserExists(paramJson.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ((TextView) findViewById(R.id.notice)).setText("账户不存在");
            }

            @Override
            public void onFailure(String response) {
                getCode();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcode:
                mobile = ((EditText) findViewById(R.id.username)).getText().toString();
                if (HttpBase.isMobile(mobile)) {
                    checkUserExists();
                } else {
                    ((TextView) findViewById(R.id.notice)).setText("请输入正确的手机号码");
                }
                break;
            case R.id.imgv1://清除
                ((EditText) findViewById(R.id.username)).setText("");
                break;
            case R.id.next:
                String usercode = ((EditText) findViewById(R.id.usercode)).getText().toString();
                // An empty code shows a prompt instead of sending a request.
                if (!usercode.equals("")) {
                    //判断验证码是否正确
                    JSONObject object = new JSONObject();
                    try {
                        object.put("tel", mobile);
                        object.put("checkCode", usercode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    http.checkCode(object.toString(), new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            // UserLogin3 uses this extra both as the field hint and as the account
                            // whose password it updates.
                            Intent intent = new Intent(getApplicationContext(), UserLogin3.class);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(String response) {
                            ((TextView) findViewById(R.id.notice)).setText(response);
                        }
                    });
                } else {
                    ((TextView) findViewById(R.id.notice)).setText("请输入验证码");
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown holds this screen's button: it stops with the screen.
        if (time != null) time.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            checking.setText("获取验证码");
            checking.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            checking.setClickable(false);
            // Integer division truncates, so 42 300 ms left shows as 42.
            checking.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
