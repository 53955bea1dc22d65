/*
 * First step of registration. The next button checks the typed number with HttpBase.isMobile, and
 * only a number that passes is sent to checkUserExists; otherwise an error appears in the notice
 * view. checkUserExists posts the number as "tel"; on success it opens UserRegister2 with the
 * number in the "mobile" extra and closes this screen, and on failure it shows the server's
 * message.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends Activity {

	MainHttp http=new MainHttp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mobile=((EditText)findViewById(R.id.mobile)).getText().toString();
				if(HttpBase.isMobile(mobile))
				{
					checkUserExists(mobile);
				}
				else
				{
					((TextView)findViewById(R.id.notice)).setText("手机号错误，请再次确认");
				}
			}
		});
	}
	
	//判断手机号是否已存在
	public void checkUserExists(final String mobile)
	{
		AppLoading.show(this);
		JSONObject paramJson=new JSONObject();
		try {
			paramJson.put("tel", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
					
		
		// This screen moves on only on success; every failure, whatever its cause, stays here and
		// shows the returned message.
		http.checkUserExists(paramJson.toString(), new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				Intent intent =new Intent(getApplicationContext(),UserRegister2.class);
				// mobile is the final parameter captured by this callback, so the number checked
				// by the server is the one passed on.
				intent.putExtra("mobile", mobile);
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

}
