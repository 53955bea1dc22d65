/*
 * Shows one platter order passed in the launching Intent and offers cancel or pay actions that
 * depend on its status. onCreate reads the order once into the order field, fills the text views
 * and product image, then sets button visibility by status. The first button posts the order id to
 * cancelPlatterOrder and closes the screen when that succeeds. The second opens PayOrder with the
 * amount due.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.model.PlatterOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatterOrderInfo extends Activity {

	PlatterOrder order;
	MainHttp http = new MainHttp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platter_order_info);
		
		// The Intent must carry a serialized PlatterOrder under "platterOrder"; every later step
		// reads fields of this object.
		order = (PlatterOrder) getIntent().getExtras().getSerializable("platterOrder");
		((TextView) findViewById(R.id.status)).setText(order.orderSN);
		
		TextView textStatus = (TextView) findViewById(R.id.orderStauts);
		TextView bt1 = (TextView) findViewById(R.id.btn1);
		TextView bt2 = (TextView) findViewById(R.id.btn2);
		
		// 商品图片，仅加载网络地址
		if(!TextUtils.isEmpty(order.productPic)&& order.productPic.contains("http")){
			SimpleDraweeView dv = (SimpleDraweeView) findViewById(R.id.childImage);
			dv.setImageURI(Uri.parse( order.productPic));
		}
		
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject object = new JSONObject();
				try {
					// The id is sent as a string, built by joining it to an empty string.
					object.put("orderId", ""+order.orderID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// onFailure does nothing, so a failed cancel leaves this screen open with no
				// message.
				http.cancelPlatterOrder(object.toString(), new ResponseHandler2() {
					
					@Override
					public void onSuccess(String response) {
						finish();
					}
					
					@Override
					public void onFailure(String message) {
					}
				});
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PayOrder.class);
				intent.putExtra("orderSN", order.orderSN);
				// Status 0 asks for the deposit. Status 1 or 2 asks for the rest, e.g. orderAmount
				// 100 minus paymentAmount 30 gives 70. Any other status adds no orderAmount extra.
				if(order.status==0){
					intent.putExtra("orderAmount", order.subscription);
				}else if(order.status==1|| order.status==2){
					intent.putExtra("orderAmount", order.orderAmount-order.paymentAmount);
				}
				
				intent.putExtra("subscription", order.subscription);
				intent.putExtra("paymentAmount", order.paymentAmount);
				startActivityForResult(intent, 1);	
				// This screen closes right after PayOrder starts instead of staying underneath it.
				finish();
			}
		});
		
		// Cancelling is offered only at status 0. Values outside 0–5 leave the status text and
		// both buttons as the layout defines them.
		switch (order.status) {
		case 0:
			textStatus.setText("等待买家付款");
				
			bt1.setVisibility(View.VISIBLE);
			bt2.setVisibility(View.VISIBLE);
			bt2.setText("支付定金");
			break;
		case 1://已生产
			textStatus.setText("已生产");
			bt1.setVisibility(View.INVISIBLE);
			bt2.setVisibility(View.VISIBLE);	
			bt2.setText("支付尾款");
			break;
		case 2://已付定金
			textStatus.setText("已付定金");
			
			bt1.setVisibility(View.INVISIBLE);
			bt2.setVisibility(View.VISIBLE);
			bt2.setText("支付尾款");
			break;
		case 3://已付全款
			textStatus.setText("已付全款");
			bt1.setVisibility(View.INVISIBLE);
			bt2.setVisibility(View.INVISIBLE);
			break;
		case 4://已收货
			textStatus.setText("已收货");
			bt1.setVisibility(View.INVISIBLE);
			bt2.setVisibility(View.INVISIBLE);
			break;
		case 5://已取消
			textStatus.setText("已取消");
			bt1.setVisibility(View.INVISIBLE);
			bt2.setVisibility(View.INVISIBLE);
			
			break;
		}
		
		((TextView) findViewById(R.id.addTime)).setText("交易时间："+order.createDate);
		((TextView) findViewById(R.id.consignee)).setText("收货电话："+order.buyer);
		((TextView) findViewById(R.id.shexes)).setText("总价￥"+order.orderAmount);
		((TextView) findViewById(R.id.address)).setText("收货地址："+order.deliveryAddress);	
		
		((TextView) findViewById(R.id.text1)).setText(order.productName);
		((TextView) findViewById(R.id.text4)).setText(order.pice+"/件");
		((TextView) findViewById(R.id.text5)).setText("x"+order.amount+"件");
	}

	
}
