/*
 * Shows the signed-in user's profile and sends each single-field edit back to the server. onCreate
 * requests the profile with the stored account and password. On success it fills the text views
 * and the gender button, and seeds MemberInfo with account, qq, email, truename and gender. Editor
 * results and the gender button each change one key of MemberInfo and then call updateMemberInfo,
 * which posts the whole object. An edit made before the profile arrives therefore sends only the
 * changed key.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.UserInfo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息修改
 */
public class UserModify extends Activity implements View.OnClickListener {
	MainHttp http=new MainHttp();
	/**
	 * Request body for every update; keys set here persist and are sent again with each later
	 * change.
	 */
	JSONObject MemberInfo=new JSONObject();
	/**
	 * Gender code sent to the server: "1" unless the profile or the female button gives "2".
	 */
	String gender="1";
	UserInfo model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
       
        // layout3, layout4 and layout7 open the editor with the request codes that
        // onActivityResult switches on; layout8 opens the password screen.
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        findViewById(R.id.layout7).setOnClickListener(this);
        findViewById(R.id.layout8).setOnClickListener(this);
        findViewById(R.id.imgurl).setOnClickListener(this);
        
        JSONObject helper=new JSONObject();
        
        try{
        	helper.put("userAccount", HttpBase.username);
        	helper.put("userPwd", HttpBase.password);
        }catch(JSONException e){
        	e.printStackTrace();
        }
       
        // The rows and MemberInfo are filled only when this request succeeds; on failure the
        // screen stays blank and MemberInfo stays empty.
        http.getUserInfo(helper.toString(),new ResponseHandler(){

			@Override
			public void onSuccess(String msg) {
				Gson gson=new Gson();
				Type type=new TypeToken<UserInfo>(){}.getType();
				model=gson.fromJson(msg, type);
				((TextView) findViewById(R.id.username)).setText(model.username);
				((TextView) findViewById(R.id.email)).setText(model.email);
				((TextView) findViewById(R.id.truename)).setText(model.truename);
				// Any profile gender other than "2" keeps the default "1" and leaves the female
				// button unchecked.
				if(model.gender.equals("2")){
					gender="2";
					((RadioButton) findViewById(R.id.female)).setChecked(true);
				}
				((RadioButton) findViewById(R.id.female)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton arg0,boolean arg1) {
						// arg1 is the new checked state: checked means "2", unchecked means "1".
						if(arg1){
							gender="2";
						}else{
							gender="1";
						}
						try {
							MemberInfo.put("gender",gender );
							updateMemberInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				((TextView) findViewById(R.id.Mobile)).setText(model.Mobile);
				((TextView) findViewById(R.id.qq)).setText(model.qq);
				
				try {
					// Gender is taken from the field, which already holds the profile's value, so
					// the seeded body matches the screen.
					MemberInfo.put("userAccount",model.username );
					MemberInfo.put("qq",model.qq );
					MemberInfo.put("email",model.email );
					MemberInfo.put("truename",model.truename );
					MemberInfo.put("gender",gender );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}

			@Override
			public void onFailure(String msg) {
				
			}
        	
        });
    }
    /**
     * Sends the whole MemberInfo. The screen is neither refreshed nor reverted after the call; a
     * failed update is reported.
     */
    public void updateMemberInfo(){
    	http.updateMemberInfo(MemberInfo.toString(), new ResponseHandler(){

			@Override
			public void onSuccess(String msg) {
				
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
			}
    		
    	});
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only result code 1 counts as a saved edit; any other code changes nothing.
    	if(resultCode==1){
    		String Value=data.getStringExtra("value");
    		// Request codes match onClick: 3 is email, 7 is qq, 4 is truename. Each case sets the
    		// view, then the matching key, then sends.
    		switch (requestCode) {
			case 3:
				try {
					((TextView) findViewById(R.id.email)).setText(Value);
					MemberInfo.put("email",Value );
					updateMemberInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					((TextView) findViewById(R.id.qq)).setText(Value);
					MemberInfo.put("qq",Value);
					updateMemberInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					((TextView) findViewById(R.id.truename)).setText(Value);
					MemberInfo.put("truename",Value );
					updateMemberInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout3://邮箱
			// The editor is started with no extras, so it receives no current value from this
			// screen.
			startActivityForResult(new Intent(getApplicationContext(),UserEdit.class),3);
			break;
		case R.id.layout4://联系人
			startActivityForResult(new Intent(getApplicationContext(),UserEdit.class),4);
			break;
		case R.id.layout7://QQ号码
			startActivityForResult(new Intent(getApplicationContext(),UserEdit.class),7);
			break;
		case R.id.layout8://修改密码
			startActivity(new Intent(getApplicationContext(),UserPassword.class));
			break;
		case R.id.imgurl:
			Toast.makeText(UserModify.this, "暂时不开放更换头像的功能！", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
