/*
 * Shows an order's number and amount and pays it either with a bound card inside the app or by
 * handing off to a separate payment activity. Order data comes in as intent extras, and a Status
 * code is derived from them once. At start the first bound card is fetched to preset BindId and
 * the popup's payment-method label. Choosing payType 0 opens a full-screen popup built on the
 * shared menuView, where the user can switch cards through PayBank and enter a password. payJph
 * then calls mpayPlatter when a deposit is present, or mpay otherwise, and opens the matching
 * order list.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.http.ResponseHandler3;
import com.lzx.jipeihao.widget.AppLoading;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	订单支付页面
 */
public class PayOrder extends Activity {
	MainHttp http = new MainHttp();
	/**
	 * Inflated once in onCreate and reused as the content of every popup; show, mgetBank's
	 * callback and onActivityResult write into it.
	 */
	View menuView;//要显示的视图
	String orderSN = "";
    String platter;
    Double orderAmount;//订单金额
    Double subscription;//定金
    Double paymentAmount;//补款金额
	/**
	 * Zero means no card is known; payJph refuses to pay until mgetBank or PayBank sets it.
	 */
	int BindId; //获取 到绑定的表ID
	int payType = 0; //支付方式，0为吉配号，1为银联
    /**
     * Sent to mpayPlatter and to the other payment activity.
     */
    int Status = 0;	//支付类型
	SelectPicPopupWindow menuWindow;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
		setContentView(R.layout.activity_pay);
		Intent intent = getIntent();
		orderSN = intent.getStringExtra("orderSN");
		orderAmount = intent.getDoubleExtra("orderAmount", 0.00);
		subscription = intent.getDoubleExtra("subscription", 0.00);
		paymentAmount = intent.getDoubleExtra("paymentAmount", 0.00);
		platter = intent.getStringExtra("platter");
		// The status is 3 only when both the deposit and the balance are nonzero. Example:
		// subscription 50.0 with paymentAmount 120.0 gives 3; subscription 50.0 with paymentAmount
		// 0.0, or no deposit at all, gives 2. Missing extras default to 0.00.
		if (subscription != 0.00) {
			if (paymentAmount!=0.00) {
				Status = 3;
			}else {
				Status = 2;
			}
		}else {
				Status = 2;
			}
		((TextView)findViewById(R.id.orderSN)).setText("订单编号："+orderSN);
		((TextView)findViewById(R.id.orderAmount)).setText("￥"+new DecimalFormat("0.00").format(orderAmount));
		
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// payType is read at click time, so the option tapped last wins; values other than
				// 0 and 1 do nothing.
				switch (payType) {
				case 0:
					// A new popup is built on every click, and each one wraps the same menuView.
					menuWindow = new SelectPicPopupWindow(PayOrder.this,null);
					//显示窗口
					menuWindow.showAtLocation((View) findViewById(R.id.pay), 
							Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
					//加载动画效果
					Animation animation = AnimationUtils.loadAnimation(PayOrder.this, R.anim.anim_drop_down);
					menuView.startAnimation(animation);
					// Fills in and wires the popup contents after it is shown.
					show();
					break;
				case 1:
					payUni();
					break;
				}
				
			}
		});
		
		//获取绑定表的id
		http.mgetBank(new ResponseHandler3() {
			
			@Override
			public void onSuccess(String response) {
				try {
					// The reply is a JSON array of bound cards. Only the first card is used, and
					// an empty array leaves BindId at 0.
					JSONArray list = new JSONArray(response);
					if(list.length()>0){
						BindId = list.getJSONObject(0).getInt("id");
						// The first character of the bank field is dropped and the rest is parsed
						// as an integer for HttpBase.getBank. The label ends with the card's last
						// four characters, so a cardNo ending in 1234 shows (1234).
						String bank = list.getJSONObject(0).getString("bank").substring(1);
						String cardNo = list.getJSONObject(0).getString("cardNo");
						((TextView)menuView.findViewById(R.id.bank)).setText("付款方式："+HttpBase.getBank(Integer.parseInt(bank))+"（"+cardNo.substring(cardNo.length()-4, cardNo.length())+"）");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(String message) {
				
			}
		});
		
		//选择支付方式
		final TextView textJph = (TextView)findViewById(R.id.text_jph);
		final TextView textUni = (TextView)findViewById(R.id.text_uni);
		textJph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swapping the two check drawables only marks the choice; payType is the state the
				// next button reads.
				textJph.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.checkbox2, 0, R.mipmap.icon_jipeihao, 0);
				textUni.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.checkbox, 0, R.mipmap.icon_uni, 0);
				payType = 0;
			}
		});
		textUni.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textJph.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.checkbox, 0, R.mipmap.icon_jipeihao, 0);
				textUni.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.checkbox2, 0, R.mipmap.icon_uni, 0);
				payType = 1;
			}
		});
	}
	
	//填充支付弹窗内容
	public void show(){
		((TextView)menuView.findViewById(R.id.orderSN)).setText("订单编号："+orderSN);
		((TextView)menuView.findViewById(R.id.orderAmount)).setText(new DecimalFormat("0.00").format(orderAmount)+"元");

		menuView.findViewById(R.id.payway).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The result comes back to onActivityResult, which acts only on result code 1.
				startActivityForResult((new Intent(getApplicationContext(),PayBank.class)), 0);
			}
		});
		menuView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	    		payJph();
			}
		});
	}

	
	
	//银联支付
	private void payUni() { 
		Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    bundle.putString("orderSN", orderSN);
	    // The amount goes over as the raw double, unlike payJph, which multiplies it by 100 and
	    // sends an int.
	    bundle.putDouble("payamount", orderAmount);
	    bundle.putInt("Status", Status);
	    bundle.putString("platter", platter);
	    intent.putExtras(bundle);
	    intent.setClass(this, UnionpayActivity.class);
		startActivity(intent);
		// The activity finishes right after the hand-off, so no result returns here.
		finish();
	}
	
	//吉配号支付
	private void payJph() {
		String paypwd = ((EditText)menuView.findViewById(R.id.paypwd)).getText().toString();
	
		// The card check runs before the password check, so with neither set only the card prompt
		// shows.
		if(BindId == 0){
			Toast.makeText(getApplicationContext(), "请选择付款方式", Toast.LENGTH_SHORT).show();
		}else if (paypwd.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
		}else{
			AppLoading.show(PayOrder.this);
		// A nonzero deposit sends the payment through mpayPlatter with Status; otherwise the plain
		// mpay call is used.
		if (subscription !=0.00) {
			Log.e("TAG", "支付状态 ="+Status);
			// The amount is sent as an int of hundredths. Math.round absorbs binary error:
			// 0.29*100 is 28.999999999999996 and rounds to 29 instead of truncating to 28. The
			// password is hashed twice, as in card binding.
			http.mpayPlatter(orderSN, BindId, (int) Math.round((orderAmount)*100), HttpBase.getMD5Str(HttpBase.getMD5Str(paypwd)),1,Status,new ResponseHandler2() {
				
				
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
		    		if(menuWindow != null){
		    			menuWindow.dismiss();
		    		}
		    		try {
		    			JSONObject jsonObj = new JSONObject(response);
		            	int flag = jsonObj.getInt("flag");
		    			String msg = jsonObj.getString("msg");
		    			if(flag ==1)
		    				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
		    			else {
		    				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
		    			// On malformed JSON, finish is called here and again below, after the
		    			// order list starts.
		    			Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
		    			finish();
					}
					// The platter order list opens after the toast whatever the flag was; only
					// onFailure keeps the user on this page.
					Intent intent = new Intent();
					intent.putExtra("type", "");
					intent.putExtra("title", "所有拼盘订单");
					intent.setClass(PayOrder.this, PlatterOrderAcitivity.class);
					startActivity(intent);
					finish();
					
				}
				
				@Override
				public void onFailure(String message) {
					AppLoading.close();
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
					
				}
			});		
		} else {
			http.mpay(orderSN, BindId, (int) Math.round((orderAmount)*100), HttpBase.getMD5Str(HttpBase.getMD5Str(paypwd)), new ResponseHandler2() {
				
				
				@Override
				public void onSuccess(String response) {
					AppLoading.close();

		    		try {
		    			JSONObject jsonObj = new JSONObject(response);
		            	int flag = jsonObj.getInt("flag");
		    			String msg = jsonObj.getString("msg");
		    			if(flag ==1)
		    				Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
		    			else {
		    				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						AppLoading.close();
		    			Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
					}
					// Any reply, parseable or not, leads to the general order list.
					Intent intent = new Intent();
					intent.putExtra("type", "");
					intent.putExtra("title", "所有订单");
					intent.setClass(PayOrder.this, UserOrder.class);
					startActivity(intent);
					finish();
					
				}
				
				@Override
				public void onFailure(String message) {
					AppLoading.close();
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
				}
			});	
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 1){
			// PayBank returns the chosen card id under "id"; a missing extra resets BindId to 0,
			// which payJph then rejects.
			BindId = data.getIntExtra("id", 0);
			((TextView)menuView.findViewById(R.id.bank)).setText("付款方式："+data.getStringExtra("bank"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//显示窗体
	public class SelectPicPopupWindow extends PopupWindow {

	    /**
	     * The window fills the screen, is focusable so the password field can take input, and
	     * resizes with the soft keyboard; the translucent dark background dims the page behind it.
	     */
	    public SelectPicPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
	        super(context);

	        //设置SelectPicPopupWindow的View
	        this.setContentView(menuView);
	        //设置SelectPicPopupWindow弹出窗口的宽
	        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        //设置SelectPicPopupWindow弹出窗口的高
	        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	        
	        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        
	        this.setFocusable(true);
	        //实例化一个ColorDrawable颜色为半透明
	        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	     
	    }
	    
	}
	
}
