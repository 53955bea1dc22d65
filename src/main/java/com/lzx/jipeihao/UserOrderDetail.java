/*
 * Shows one order's details and lets the user act on it according to its state. onCreate posts the
 * "orderid" extra through MainHttp.getOrderDetails, and on success parses the response into model
 * with Gson and calls initData to fill the views. initData sets the two buttons' labels,
 * visibility and click behaviour from model.bean.orderStauts, so model must be loaded before any
 * list or button callback runs. Button presses either open PayOrder or UserOrderComment for a
 * result, or call updateOrder, which posts a new state and on success returns result code 2 and
 * closes. onActivityResult turns result codes 1 and 3 from those child screens into the same code
 * 2.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.OrderDetailModel;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderDetail extends Activity {

	MainHttp http=new MainHttp();
	int status;
	Long orderid;
	OrderDetailModel model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_detail);
		// A missing extra gives 0, which is still sent to the server as the orderId.
		orderid=getIntent().getLongExtra("orderid", 0);
         JSONObject json=new JSONObject();
		try {
			json.put("orderId",orderid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		http.getOrderDetails(json.toString(), new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				Gson gson=new Gson();
				// model stays null until this runs; the failure handler is empty, so on failure
				// the page is never filled and the buttons keep no listeners.
				model=gson.fromJson(response,new TypeToken<OrderDetailModel>() {}.getType());
				initData();
			}
			
			@Override
			public void onFailure(String message) {
				
			}
		});
		
	}
    
	
	
	//实例化页面
	public void initData()
	{
		((TextView)findViewById(R.id.status)).setText("订单号："+model.bean.orderSN);
		((TextView)findViewById(R.id.orderStauts)).setText(HttpBase.orderStatus(model.bean.orderStauts));
		((TextView)findViewById(R.id.shexes)).setText("应付总价￥"+new DecimalFormat("0.00").format(model.bean.orderAmount));
		((TextView)findViewById(R.id.addTime)).setText("交易时间："+model.bean.addTime+" "+model.bean.addTimehms);
		((TextView)findViewById(R.id.consignee)).setText("收货人："+model.bean.consignee);
		((TextView)findViewById(R.id.mobile)).setText(model.bean.mobile);
		((TextView)findViewById(R.id.address)).setText("收货地址："+model.bean.address);
		((TextView)findViewById(R.id.goods_size)).setText("共"+model.bean.goodsTotalNumber+"件商品   ");
		((TextView)findViewById(R.id.goods_orderamount)).setText("合计：￥"+new DecimalFormat("0.00").format(model.bean.goodsAmount));
		
		((ListView)findViewById(R.id.goodslist)).setAdapter(new GoodsAdapter());
		//跳转到商品详情页
		((ListView)findViewById(R.id.goodslist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getApplicationContext(),ProductDetail.class);
				// position indexes model.bean.goodList directly, the same list GoodsAdapter shows,
				// so rows and detail pages line up.
				intent.putExtra("goodsName",model.bean.goodList.get(position).title);
				intent.putExtra("goodsId",model.bean.goodList.get(position).goodsId);
				startActivity(intent);
			}
		});
		Button btn1=(Button)findViewById(R.id.btn1);
		Button btn2=(Button)findViewById(R.id.btn2);
		
		// State 1 shows cancel and pay, 3 shows appeal and confirm receipt, 4 hides btn1 but keeps
		// its space, 10 shows only cancel appeal, and any other state leaves both buttons
		// invisible.
		switch(model.bean.orderStauts)
		{
		case 1:btn1.setText("取消订单"); btn2.setText("立即支付");
		btn1.setVisibility(View.VISIBLE);
		btn2.setVisibility(View.VISIBLE);
		break;
		
		case 3:btn1.setText("异常申诉"); btn2.setText("确认收货");
		// The appeal button appears only while errorTime equals the empty string; any other value
		// removes it from the layout.
		if (model.bean.errorTime.equals("")) {
			btn1.setVisibility(View.VISIBLE);
		} else {
			btn1.setVisibility(View.GONE);
		}
		
		btn2.setVisibility(View.VISIBLE);
		break;
		
		case 4:btn1.setVisibility(View.INVISIBLE); btn2.setText("立即评价");
		if (model.bean.commentType.contains("1")) {
			btn2.setVisibility(View.VISIBLE);
		} else {
			btn2.setVisibility(View.GONE);
		}
		break;
		
		case 10:
			btn2.setText("取消申诉");
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.VISIBLE);
			break;
		
		default:
			btn1.setVisibility(View.INVISIBLE);
			btn2.setVisibility(View.INVISIBLE);
			
		}
		
		//btn1点击事件
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read again at click time; 1 sends state 8, 3 sends state 10 with
				// errorTime "1", and any other state ignores the click.
				switch(model.bean.orderStauts)
				{
				case 1:updateOrder(model.bean.orderId, 8,""); break;
				case 3:updateOrder(model.bean.orderId, 10,"1"); break;
				}
			}
		});
		
		//btn2点击事件
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1;
				// State 1 opens payment with the order number and amount, 3 sends state 4, 4 opens
				// the review screen, and 10 sends state 3 with an empty errorTime.
				switch(model.bean.orderStauts)
				{
				//支付订单
				case 1:intent1=new Intent(getApplicationContext(),PayOrder.class);
				       intent1.putExtra("orderSN", model.bean.orderSN);
				       intent1.putExtra("orderAmount", model.bean.orderAmount);
					   startActivityForResult(intent1,0);
					   break;
				//确认收货
				case 3:updateOrder(model.bean.orderId, 4,""); break;
				//评价商品
				case 4:intent1=new Intent(getApplicationContext(),UserOrderComment.class);
				       intent1.putExtra("orderid", model.bean.orderId);
					   startActivityForResult(intent1,0);
					   break;
				case 10:
					updateOrder(model.bean.orderId, 3, "");
					break;
				}
			}
		});
	}
	
	//更新订单状态
	public void updateOrder(Long orderid,int orderState,String errorTime)
	{
		JSONObject json=new JSONObject();
		try {
			// orderId is sent as a string here, whereas onCreate puts the Long value itself.
			json.put("orderId",""+orderid);
			json.put("orderState",orderState);
			json.put("errorTime", errorTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		http.updateOrderState(json.toString(), new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				// Code 2 is the only result this screen ever sets, whether after a state change
				// here or after a child screen reports 1 or 3.
				setResult(2, getIntent());	
				finish();
			}
			
			@Override
			public void onFailure(String message) {
				
			}
		});
	}
	
	//商品列表
	class GoodsAdapter extends BaseAdapter
	{
		LayoutInflater mLayoutInflater;
		public GoodsAdapter()
		{
			mLayoutInflater=LayoutInflater.from(getApplicationContext());
		}
		

		@Override
		public int getCount() {
			// Reads model directly; this adapter is only created inside initData, after model has
			// been set.
			return model.bean.goodList.size();
		}

		@Override
		public OrderDetailModel.GoodList getItem(int position) {
			return model.bean.goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConverView mConverView;
			if (convertView==null) {
				mConverView=new ConverView();
				convertView=mLayoutInflater.inflate(R.layout.item_order_goods, null);	
				mConverView.mGoodsNameView=(TextView)convertView.findViewById(R.id.childName);
				mConverView.mPriceView=(TextView)convertView.findViewById(R.id.BuyPrice);
				mConverView.mNumView=(TextView)convertView.findViewById(R.id.CartNumber);
				mConverView.mGoodsImgView=(SimpleDraweeView)convertView.findViewById(R.id.childImage);
				convertView.setTag(mConverView);
			} else {
				mConverView=(ConverView)convertView.getTag();
			}
			mConverView.setValue(getItem(position),position);
			return convertView;
		}
		
		class ConverView {
			
			TextView mGoodsNameView;
			SimpleDraweeView mGoodsImgView;
			TextView mPriceView;
			TextView mNumView;
			
			public void setValue(OrderDetailModel.GoodList goodList,int position)
			{
				mGoodsNameView.setText(goodList.title);
				mPriceView.setText("￥"+goodList.price);
				mNumView.setText("x"+goodList.number);
				// The quantity text is filled but then hidden with INVISIBLE, so it still takes up
				// its space in the row.
				mNumView.setVisibility(View.INVISIBLE);
				mGoodsImgView.setImageURI(Uri.parse(goodList.thumb));

			}
		}
	}
	
	

	//回传刷新列表页消息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any other result code, including a cancelled child screen, falls through and leaves this
		// screen open.
		switch(resultCode)
		{
		case 1:
			setResult(2,getIntent());	
			finish();
			break;
		case 3:
			setResult(2,getIntent());	
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
