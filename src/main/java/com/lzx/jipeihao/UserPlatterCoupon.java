/*
 * Lists the user's coupons and, when asked, returns the chosen one. The "planRange" extra (default
 * -1) picks the title, and getList builds a ListAdapter whose constructor fetches the coupons with
 * http.getJ(1, planRange, ...). The response is used only when returnCode is 0 and returnObject is
 * present and not null; the list is parsed with Gson and entries whose useEndTime has passed are
 * removed. With a planRange other than -1, tapping a row returns that coupon's fields with result
 * code 4 and closes; with -1 the list is view only.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPlatterCoupon extends Activity {
	MainHttp http = new MainHttp();
	// 拼盘优惠券
	ListAdapter adapter;
	/**
	 * -1 is both the default when no extra is given and the value that disables row selection in
	 * getList.
	 */
	int planRange = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);

		TextView titleText = (TextView) findViewById(R.id.title);
		planRange = getIntent().getIntExtra("planRange", -1);
		// Any value other than -1, 0 or 1 leaves the layout's own title text.
		switch (planRange) {
		case -1:
			titleText.setText("优惠券");
			break;
		case 0:
			titleText.setText("商品优惠券");
			break;
		case 1:
			titleText.setText("拼盘优惠券");
			break;
		}
		getList();
	}

	public void getList() {
		AppLoading.show(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		if (planRange != -1) {
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The caller's own intent is reused, so it gets back its original extras plus
					// the coupon fields.
					Intent intent = getIntent();
					Log.e("TAG", adapter.datas.get(position).no);
					PlatterProperty data = adapter.datas.get(position);
					intent.putExtra("no", data.no);
					intent.putExtra("password", data.password);
					intent.putExtra("amount", data.amount);
					intent.putExtra("activityId", data.activityId);
					intent.putExtra("relationId", data.relationId);
					setResult(4, intent);
					finish();

				}
			});
		}
	}

	class ListAdapter extends BaseAdapter {
		private ArrayList<PlatterProperty> datas = new ArrayList<PlatterProperty>();

		public ListAdapter() {
			http.getJ(1, planRange, new ResponseHandler() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// Defaults to 1, so a response without returnCode skips parsing and ends
						// at the empty-list hint.
						int returnCode = 1;
						if (json.has("returnCode"))
							returnCode = json.getInt("returnCode");
						if (returnCode == 0 && json.has("returnObject")) {
							// Returns before the empty check below, so a null returnObject leaves
							// a blank list without the hint.
							if (json.isNull("returnObject")) {
								AppLoading.close();
								return;
							}
							datas = new Gson().fromJson(
									json.getString("returnObject"),
									new TypeToken<List<PlatterProperty>>() {
									}.getType());
							// 去掉已过期的优惠券
							Iterator<PlatterProperty> it = datas.iterator();
							while (it.hasNext()) {
								PlatterProperty p = it.next();
								// useEndTime must match this pattern; any other form throws
								// ParseException, caught below, which closes the loading indicator
								// without refreshing the list.
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Long timeStamp = format.parse(p.useEndTime)
										.getTime();
								// Only coupons whose end time is strictly earlier than now are
								// removed; one ending exactly now is kept.
								if (timeStamp < System.currentTimeMillis()) {
									it.remove();
								}
							}
						}
						// The hint is shown when nothing remains after filtering, which includes
						// the case where every coupon had expired.
						if (datas == null || datas.size() == 0) {
							findViewById(R.id.none_hint).setVisibility(
									View.VISIBLE);
						} else
							notifyDataSetChanged();
						AppLoading.close();
					} catch (JSONException e) {
						e.printStackTrace();
						AppLoading.close();
					} catch (ParseException e) {
						e.printStackTrace();
						AppLoading.close();
					}

				}

				@Override
				public void onFailure(String message) {
					AppLoading.close();
				}
			});

		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the coupon; the click handler reads adapter.datas
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				convertView = inflater.inflate(R.layout.item_coupon, null);
				holder.useGradeStr = (TextView) convertView
						.findViewById(R.id.useGradeStr);
				holder.useEndTime = (TextView) convertView
						.findViewById(R.id.useEndTime);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.useGradeStr.setText(datas.get(position).useGradeStr + "减"
					+ datas.get(position).amount + "元");
			// Keeps only the text before the first space, which is the date part of the
			// "yyyy-MM-dd HH:mm:ss" value.
			holder.useEndTime.setText("使用期限："
					+ datas.get(position).useEndTime.split(" ")[0]);

			return convertView;
		}

		class ViewHolder {
			TextView useGradeStr;
			TextView useEndTime;
		}
	}

	class PlatterProperty {
		String no;
		String password;
		String useGradeStr;
		String useEndTime;
		int amount;
		String activityId;
		String relationId;
	}
}
