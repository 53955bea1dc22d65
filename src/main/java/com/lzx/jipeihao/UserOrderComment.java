/*
 * Lets the buyer rate and comment on each item of one order and posts all reviews in a single
 * request. onCreate loads the order details for the "orderid" extra, then initData fills the
 * header and the goods list. Each row stores its rating in rateList and its text in msgList, both
 * keyed by goods id. evaluationGood reads those maps when the finish button is tapped. After a
 * successful post the activity returns result 3 to its caller and closes.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.OrderDetailModel;
import com.lzx.jipeihao.widget.AppLoading;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderComment extends Activity {
	MainHttp http = new MainHttp();
	OrderDetailModel model;
	ProgressDialog dialog;
	int status;
	/**
	 * Star rating per goods id, stored as a whole number; rating the same goods again replaces its
	 * entry.
	 */
	HashMap<String, Integer> rateList = new HashMap<String, Integer>();
	/**
	 * Comment text per goods id; only non-empty text is ever stored.
	 */
	HashMap<String, String> msgList = new HashMap<String, String>();
	Boolean addCommentShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_comment);
		// A missing extra makes the order id 0.
		Long orderid = getIntent().getLongExtra("orderid", 0);
		JSONObject helper = new JSONObject();
		try {
			helper.put("orderId", orderid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Nothing is shown until the details arrive; on failure the screen stays empty and the
		// finish button has no listener.
		http.getOrderDetails(helper.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String msg) {
				Gson gson = new Gson();
				Type type = new TypeToken<OrderDetailModel>() {
				}.getType();
				model = gson.fromJson(msg, type);
				initData();
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}

	public void initData() {
		((TextView) findViewById(R.id.ordersn)).setText("订单号："
				+ model.bean.orderSN);
		((TextView) findViewById(R.id.addTime)).setText("交易时间："
				+ model.bean.addTime + " " + model.bean.addTimehms);
		((ListView) findViewById(R.id.goodslist))
				.setAdapter(new GoodsAdapter());
		((TextView) findViewById(R.id.finish))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						evaluationGood();
					}
				});
	}

	public void evaluationGood() {
		// Both maps are keyed by goods id, so these checks compare distinct rated or commented
		// goods with the item count. For example, with 3 goods and 2 ratings the first check stops
		// the post.
		if (rateList.size() < model.bean.goodList.size()) {
			Toast.makeText(getApplicationContext(), "请对商品进行评分", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (msgList.size() < model.bean.goodList.size()) {
			Toast.makeText(getApplicationContext(), "请填写您的评论",
					Toast.LENGTH_SHORT).show();
			return;
		}
		AppLoading.show(this);

		JSONObject helper = new JSONObject();
		try {
			JSONArray commentList = new JSONArray();
			// Each entry takes the goods at list index i and looks up its rating and comment by
			// that goods' id.
			for (int i = 0; i < rateList.size(); i++) {
				JSONObject tmp = new JSONObject();
				String goodid = model.bean.goodList.get(i).goodsId;
				tmp.put("mallid", goodid);
				tmp.put("buyer", HttpBase.username);
				tmp.put("seller", model.bean.seller);
				tmp.put("buyerStar", rateList.get(goodid));
				tmp.put("buyerComment", msgList.get(goodid));
				commentList.put(tmp);
			}
			helper.put("commentList", commentList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("Tag", helper.toString());
		http.addComm(helper.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String msg) {
				AppLoading.close();
				// Result code 3 is one of the codes that makes UserOrder reload its list.
				setResult(3, getIntent());
				finish();
			}

			@Override
			public void onFailure(String msg) {
				AppLoading.close();
			}
		});
	}

	class GoodsAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(UserOrderComment.this.getApplicationContext());

		public GoodsAdapter() {
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ConverView mConverView;
			if (convertView == null) {
				mConverView = new ConverView();
				convertView = mLayoutInflater.inflate(
						R.layout.item_order_comment, null);
				mConverView.mGoodsNameView = (TextView) convertView
						.findViewById(R.id.goods_name);
				mConverView.mSpecView = (TextView) convertView
						.findViewById(R.id.goods_spec);
				mConverView.mGoodsImgView = (SimpleDraweeView) convertView
						.findViewById(R.id.item_orderlist_goods_img);
				mConverView.rbar = (RatingBar) convertView
						.findViewById(R.id.rbar);
				mConverView.message = (EditText) convertView
						.findViewById(R.id.item_message);
				convertView.setTag(mConverView);
			} else {
				mConverView = (ConverView) convertView.getTag();
			}
			mConverView.setValue(getItem(position));
			final EditText msgText = mConverView.message;
			// Only the first row's comment box asks for focus; the others give it up when they are
			// rebound.
			if (position == 0) {
				msgText.requestFocus();
			} else {
				msgText.clearFocus();
			}
			// A recycled row drops the watcher of the goods it showed before, so a comment is
			// stored only for the goods the row shows now.
			msgText.removeTextChangedListener(mConverView.watcher);
			mConverView.watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Blank text is not stored, so an empty box still counts as a missing comment
					// in evaluationGood.
					if (!msgText.getText().toString().equals("")) {
						msgList.put(getItem(position).goodsId, msgText
								.getText().toString());
					}
				}
			};
			msgText.addTextChangedListener(mConverView.watcher);
			// Setting the listener on each bind replaces the previous one, so a recycled rating
			// bar writes only to the goods it now shows.
			mConverView.rbar
					.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							// The cast drops half stars; for example, 3.5 is stored as 3.
							rateList.put(getItem(position).goodsId,
									(int) rating);
						}
					});
			return convertView;
		}

		/**
		 * The row's tag holds this object, so recycled rows skip the view lookups; the watcher is
		 * kept so that the next bind can remove it.
		 */
		class ConverView {
			TextView mGoodsNameView;
			TextView mSpecView;
			SimpleDraweeView mGoodsImgView;
			RatingBar rbar;
			EditText message;
			TextWatcher watcher;

			public void setValue(OrderDetailModel.GoodList good) {
				mGoodsNameView.setText(good.title);
				mSpecView.setText(good.spec);
				mGoodsImgView.setImageURI(Uri.parse(good.thumb));
			}
		}
	}
}
