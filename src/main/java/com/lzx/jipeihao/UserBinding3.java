/*
 * Final step of phone binding, for the number passed in the "mobile" extra. A get-code tap masks
 * the number in the prompt, starts a 60-second TimeCount that locks the button, and asks for an
 * SMS with template 1000030. A next tap with a non-empty code sends the current HttpBase.username,
 * the new number and the code to bindingTEL, and the screen closes on success. A failure from
 * either request replaces the prompt text with the server's message.
 */
package com.lzx.jipeihao;

import android.app.Activity;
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
 * 绑定手机
 */
public class UserBinding3 extends Activity implements View.OnClickListener {
    TimeCount time;
    Button checking;
    MainHttp http = new MainHttp();
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // UserBinding2 sets this only from a number that passed HttpBase.isMobile, and both
        // requests use it.
        mobile = getIntent().getStringExtra("mobile");
        checking = (Button) findViewById(R.id.getcode);
        checking.setOnClickListener(this);
        ((Button) findViewById(R.id.next)).setOnClickListener(this);
    }

    //获取验证码
    public void messageCode() {
        // Keeps the first three characters and everything from index 7, so an 11-character
        // "12345678901" shows as "123****8901".
        String mobileStr = mobile.substring(0, 3) + "****" + mobile.substring(7);
        ((TextView) findViewById(R.id.text1)).setText("请输入电话号码" + mobileStr + "收到的验证码");
        // Runs 60 000 ms in total with a tick every 1000 ms; the button becomes unclickable once
        // the ticks start.
        time = new TimeCount(60 * 1000, 1000);
        time.start();
        JSONObject object = new JSONObject();
        try {
            object.put("tel", mobile);
            object.put("templateId", 1000030);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.getSmsCode(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String response) {
                ((TextView) findViewById(R.id.text1)).setText(response);
            }
        });
    }

    public void BindingTEL(String usercode) {
        JSONObject object = new JSONObject();
        try {
            object.put("username", HttpBase.username);
            object.put("newtel", mobile);
            object.put("code", usercode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        http.bindingTEL(object.toString(), new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                UserBinding3.this.finish();
            }

            @Override
            public void onFailure(String response) {
                ((TextView) findViewById(R.id.text1)).setText(response);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcode:
                messageCode();
                break;
            case R.id.next:
                String usercode = ((EditText) findViewById(R.id.usercode)).getText().toString();
                // An empty code is ignored without a request or a message.
                if (!usercode.equals("")) {
                    BindingTEL(usercode);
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

    /**
     * Changes the outer checking button, so it must only run after onCreate has found that button.
     */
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
            // Integer division truncates, so 59 500 ms left shows as 59.
            checking.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
