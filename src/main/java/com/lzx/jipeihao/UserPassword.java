/*
 * Lets the logged-in user change their password. onClick checks the three fields in order (old,
 * new, repeat, then whether the two new entries match) and shows only the first problem in the
 * notice view. Only when all checks pass does updatePassword run; it sends HttpBase.username with
 * both passwords hashed, and on success calls HttpBase.Exit, opens UserLogin and closes, while on
 * failure it shows the server's message.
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
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPassword extends Activity implements View.OnClickListener {

	MainHttp http=new MainHttp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		((TextView)findViewById(R.id.username)).setText(HttpBase.username);
		((Button)findViewById(R.id.next)).setOnClickListener(this);
	}
	
	public void updatePassword(String oldPassword,String newPassword)
	{
		// The loading indicator shown here is closed in both the success and failure callbacks.
		AppLoading.show(this);
		JSONObject json=new JSONObject();
		try {
			
			json.put("userAccount", HttpBase.username);
			// Each password is passed through getMD5Str twice, the second call hashing the first
			// result, so the server must hold the same double hash.
			json.put("userPwd", HttpBase.getMD5Str(HttpBase.getMD5Str(oldPassword)));
			json.put("newUserPwd", HttpBase.getMD5Str(HttpBase.getMD5Str(newPassword)));
			
		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		
		
		http.updatePWDbyOld(json.toString(), new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				HttpBase.Exit(UserPassword.this);
				AppLoading.close();
				
				Intent intent =new Intent(getApplicationContext(),UserLogin.class);
				startActivity(intent);
				finish();	
			
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				((TextView)findViewById(R.id.notice)).setText(message);
			}
		});
		
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.next:
			String password=((EditText)findViewById(R.id.password)).getText().toString();
			String password2=((EditText)findViewById(R.id.password2)).getText().toString();
			String password3=((EditText)findViewById(R.id.password3)).getText().toString();
			// An old password equal to the new one is not rejected here; only empty fields and a
			// mismatched repeat are.
			if(password.equals(""))
			{
				((TextView)findViewById(R.id.notice)).setText("请输入旧密码");
			}
			else if(password2.equals(""))
			{
				((TextView)findViewById(R.id.notice)).setText("请输入新密码");
			}
			else if(password3.equals(""))
			{
				((TextView)findViewById(R.id.notice)).setText("请再次输入新密码");
			}
			else if(!password3.equals(password2))
			{
				((TextView)findViewById(R.id.notice)).setText("两次新密码不一致");
			}
			else
			{
				updatePassword(password,password2);
			}
			break;	
		}	
	}

}
