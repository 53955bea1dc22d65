/*
 * Verifies the phone number passed in the "mobile" extra by SMS before moving on to UserBinding2.
 * The get-code button calls messageCode, which shows a masked number, starts a 60-second resend
 * countdown on that button and requests a code. The next button sends a non-empty typed code to
 * checkCode; on success this opens UserBinding2 and closes this screen. Error text from either
 * request replaces the prompt.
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

import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBinding extends Activity implements View.OnClickListener {
	String mobile;
	Button checking;
	TimeCount time;
	MainHttp http = new MainHttp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		mobile  = getIntent().getStringExtra("mobile");
		checking = (Button) findViewById(R.id.getcode);
		checking.setOnClickListener(this);
		((Button)findViewById(R.id.next)).setOnClickListener(this);
	}
	
	
	public void messageCode(){
		// Keeps the first three characters and those from index 7 on, so 13812345678 becomes
		// 138****5678. It needs at least seven characters.
		String mobile_str= mobile.substring(0, 3)+ "****" +mobile.substring(7);
		((TextView)findViewById(R.id.text1)).setText("请输入电话号码"+mobile_str+"收到的验证码");
		// Counts 60000 ms, ticking every 1000 ms; the button stays unclickable until onFinish.
		time = new TimeCount(60000, 1000);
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
			public void onFailure(String arg0) {
				((TextView)findViewById(R.id.text1)).setText(arg0);
			}
			@Override
			public void onSuccess(String arg0) {
				
			}
		});
	}
	
	public void checkcode(String usercode){
		JSONObject object = new JSONObject();
		try {
			object.put("tel", mobile);
			object.put("checkCode", usercode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		http.checkCode(object.toString(), new ResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				startActivity(new Intent(getApplicationContext(),UserBinding2.class));
				finish();
			}
			@Override
			public void onFailure(String arg0) {
				((TextView)findViewById(R.id.text1)).setText(arg0);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The countdown holds this screen's button: it stops with the screen.
		if (time != null) time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {       
		public TimeCount(long millisInFuture, long countDownInterval) {   
			super(millisInFuture, countDownInterval);
		}
		@Override       
		public void onFinish() {
			checking.setText("获取验证码");
			checking.setClickable(true);
		}
		@Override       
		public void onTick(long millisUntilFinished) {
			checking.setClickable(false);
			// Shows whole seconds left, truncated, so 59400 ms shows 59.
			checking.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.getcode:
			messageCode();
			break;
		case R.id.next:
			String usercode = ((EditText)findViewById(R.id.usercode)).getText().toString();
			// An empty entry sends nothing and shows no message.
			if(!usercode.equals(""))
			{
				checkcode(usercode);
			}
			break;
		}		
	}
}
