/*
 * Collects free-text feedback from one input field and sends it as a JSON object through MainHttp,
 * closing the screen once the request reports success.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity{
	MainHttp http = new MainHttp();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					String content =((EditText)findViewById(R.id.content)).getText().toString();
					// Text that is empty or only whitespace is never sent, and a toast asks for
					// content instead; the check trims, but the untrimmed text is what gets sent.
					if(!content.trim().equals("")){
						addFeedbackSuggestion(content);
					}else{
						Toast.makeText(getApplicationContext(), "请填写反馈内容", Toast.LENGTH_SHORT).show();
					}
			}
		});
	}

	public void addFeedbackSuggestion(String content){
		JSONObject entity = new JSONObject();
		try {
			// userid is sent blank, while both username and createUser take the shared
			// HttpBase.username.
			entity.put("userid", "");
			entity.put("username", HttpBase.username);
			entity.put("descs", content);
			entity.put("createUser", HttpBase.username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		http.addFeedbackSuggestion(entity.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String content) {		
				Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
				// The screen closes only on success; on failure nothing happens, so the typed text
				// stays for another try.
				finish();
			}

			@Override
			public void onFailure(String content) {
			}
		});
	}
}
