/*
 * Binds a bank card: the user picks a bank from a fixed list in a dialog, types identity, card,
 * phone and password details, and the data is sent through MainHttp.mbind. The chosen bank exists
 * only as the text of the bankNum view and is turned into an id by HttpBase.getBankId when the
 * user submits. A loading indicator opens before the request and is closed in both callbacks. A
 * reply flag of 1 ends the activity with result code 1, and any other flag shows the server's
 * message.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBankAdd extends Activity {
	MainHttp http = new MainHttp();
	/**
	 * The picked entry is copied as it is into bankNum and later passed to HttpBase.getBankId.
	 */
	String banks[] = {"邮储银行","中国农业银行","中国银行","中国建设银行","交通银行","中信银行","中国光大银行","中国民生银行","广东发展银行","深圳发展银行",
			"招商银行","兴业银行","中国平安银行"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paybank_add);
		final TextView bankNum = (TextView)findViewById(R.id.bankNum);
		bankNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(PayBankAdd.this, AlertDialog.THEME_HOLO_LIGHT);
				 // Index 0 is checked each time the dialog opens, whatever bankNum already shows;
				 // tapping an entry closes the dialog and writes banks[which].
				 builder.setSingleChoiceItems(banks, 0, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	dialog.dismiss();
					    	bankNum.setText(banks[which]);
					    }
		 			})
					.setNegativeButton("取消",null)
		 			.show();

			}
		});
		
		((Button)findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The certificate type is fixed at "01" for every request.
				String certType = "01";
				String certId = ((EditText)findViewById(R.id.certId)).getText().toString();
				String cardNo = ((EditText)findViewById(R.id.cardNo)).getText().toString();
				String usrName = ((EditText)findViewById(R.id.usrName)).getText().toString();
				String mobile = ((EditText)findViewById(R.id.mobile)).getText().toString();
				String paypwd = ((EditText)findViewById(R.id.paypwd)).getText().toString();
				// The bank is not part of the empty-field check below, so whatever bankNum holds,
				// picked or not, is mapped and sent.
				String bank = HttpBase.getBankId(bankNum.getText().toString());
				// An empty value in any of the five typed fields blocks the request;
				// whitespace-only input passes.
				if(certId.equals("")||cardNo.equals("")||usrName.equals("")||mobile.equals("")||paypwd.equals("")){
					Toast.makeText(getApplicationContext(), "请输入完整信息", Toast.LENGTH_SHORT).show();
				} else {
					AppLoading.show(PayBankAdd.this);
					// The pay password is hashed twice with getMD5Str, so only the double hash
					// reaches mbind.
					http.mbind(certType, certId, bank, cardNo, usrName, HttpBase.getMD5Str(HttpBase.getMD5Str(paypwd)),mobile,new ResponseHandler2() {
						
						@Override
						public void onSuccess(String response) {
							AppLoading.close();
							Log.e("TAG", "返回"+response);
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(response);
								int flag = jsonObj.getInt("flag");
                    			String msg = jsonObj.getString("msg");
                    			if(flag ==1){
                    				// Result code 1 with the original intent tells the caller that
                    				// a card was bound.
                    				setResult(1, getIntent());
                    				finish();
                    			}else {
                    				Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed; the loader is already closed and
								// the page stays open.
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(String message) {
							AppLoading.close();
						}
					});
				}
			}
		});
	}

}
