/*
 * Lists the buyer's orders filtered by order state and turns each row's buttons into state
 * changes. onCreate takes the title and the initial state code from the launching intent and loads
 * the list. Tapping the title opens a popup of filters; a choice sets status and reloads. getList
 * stores the parsed response in orderModel, which OrderListAdapter reads on every call. Row
 * buttons depend on the order's state. Some call updateOrder, which on success reloads the list
 * and posts a change event; others open the payment, detail or comment screens.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.jipeihao.adapter.AreaAdapter;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.AdapterData;
import com.lzx.jipeihao.model.Order;
import com.lzx.jipeihao.model.OrderModel;
import com.lzx.jipeihao.widget.AppLoading;
import com.lzx.jipeihao.widget.ItemOrderListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrder extends Activity {
	MainHttp http = new MainHttp();
	ListView listView;
	/**
	 * State code sent as orderState: "" for all orders, "1" to "4" for the filter entries, or
	 * whatever the intent's "type" extra gave.
	 */
	String status;
	PopupWindow popupWindow;
	/**
	 * Latest parsed response; the adapter reads its list directly, so replacing this object
	 * changes what the list shows.
	 */
	OrderModel orderModel;
	OrderListAdapter adapter;

	private AreaAdapter statusAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order);
		List<AdapterData> list = new ArrayList<AdapterData>();
		// Each entry pairs a label with the state code sent to the server; the empty code is the
		// unfiltered view.
		list.add(new AdapterData("所有订单", "", false));
		list.add(new AdapterData("待付款订单", "1", false));
		list.add(new AdapterData("待发货订单", "2", false));
		list.add(new AdapterData("待自提订单", "3", false));
		list.add(new AdapterData("待评价订单", "4", false));
		statusAdapter = new AreaAdapter(list, this, 1);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		status = getIntent().getStringExtra("type");
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup drops below relativeLayout, not below the title itself.
				popWindow(findViewById(R.id.relativeLayout), statusAdapter);
			}
		});
		getList();
	}

	public void getList() {
		listView = (ListView) findViewById(R.id.listview);
		AppLoading.show(this);

		JSONObject helper = new JSONObject();
		try {
			// Only the first page of at most 50 orders is requested, sorted descending; any
			// further orders are not shown.
			helper.put("directionSort", "desc");
			helper.put("orderState", status);
			helper.put("pageSize", 50);
			helper.put("pageNum", 1);
			helper.put("buyer", HttpBase.username);
			helper.put("seller", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The loading overlay is closed on both outcomes, so it does not stay up after a failed
		// request.
		http.getOrderMap(helper.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String msg) {
				orderModel = OrderModel.parse(msg);
				// An empty result shows the placeholder and clears the old adapter, which would
				// otherwise read the new empty list, so earlier orders do not stay visible.
				if (orderModel.total == 0) {
					findViewById(R.id.order_null).setVisibility(View.VISIBLE);
					listView.setAdapter(null);
				} else {
					findViewById(R.id.order_null).setVisibility(View.GONE);
					adapter = new OrderListAdapter();
					listView.setAdapter(adapter);
				}
				AppLoading.close();
			}

			public void onFailure(String msg) {
				AppLoading.close();
			}
		});
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen entry's code becomes the filter and its label becomes the title before
			// the reload.
			status = statusAdapter.getData().get(position).item_code;
			((TextView) findViewById(R.id.title)).setText(statusAdapter.getData()
					.get(position).item_text);
			UserOrder.this.popupWindow.dismiss();
			// Emptying the list first keeps the previous filter's rows from showing while the new
			// request runs.
			listView.setAdapter(null);
			getList();
		}
	};

	public void popWindow(View v, AreaAdapter madapter) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview,
				null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setAdapter(madapter);
		listView.setOnItemClickListener(clickListener);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches can dismiss the popup; on older
		// platforms PopupWindow ignores them without one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Sends a new state for one order. orderId goes as a string, orderState as a number, and
	 * errorTime "1" marks an appeal.
	 */
	public void updateOrder(Long orderid, int orderState, String errorTime) {
		JSONObject helper = new JSONObject();
		try {
			helper.put("orderId", orderid + "");
			helper.put("orderState", orderState);
			helper.put("errorTime", errorTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		http.updateOrderState(helper.toString(), new ResponseHandler() {

			@Override
			public void onSuccess(String msg) {
				// A reload after success shows the order's new state and buttons; the event tells
				// other listeners that order data changed.
				getList();
				CartEvent cartevent = new CartEvent();
				cartevent.key = "changedEvent";
				EventBus.getDefault().post(cartevent);
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void getUserInfo() {
		JSONObject helper = new JSONObject();

		try {
			helper.put("userAccount", HttpBase.username);
			helper.put("userPwd", HttpBase.password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 2 and 3 reload the list whichever screen returned them, for example 3 from
		// UserOrderComment after a posted review. Other codes leave the list as it is.
		switch (resultCode) {
		case 2:
			getList();
			break;
		case 3:
			getList();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderModel.rsList.size();
		}

		@Override
		public Order getItem(int position) {
			return orderModel.rsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the order id parsed as a number; a non-numeric orderId throws
			// NumberFormatException here.
			return Long.parseLong(getItem(position).orderId);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused; setValue and the listeners set below overwrite everything
			// that belongs to the previous order.
			if (convertView == null) {
				convertView = new ItemOrderListView(getBaseContext());
			}
			((ItemOrderListView) convertView).setValue(getItem(position));
			// Listeners are set again on every bind, so each one captures this row's position.
			convertView.findViewById(R.id.item_orderlist_shopName)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									getApplicationContext(),
									ShopActivity.class);
							intent.putExtra("username", getItem(position).seller);
							intent.putExtra("company", getItem(position).company);
							startActivity(intent);
						}
					});
			((ListView) convertView.findViewById(R.id.item_orderlist_goodslist))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position2, long id) {
							Intent intent = new Intent(getApplicationContext(),
									UserOrderDetail.class);
							intent.putExtra("orderid", getItemId(position));
							startActivityForResult(intent, 0);
						}
					});
			Button btn2 = (Button) convertView.findViewById(R.id.btn2);
			Button btn1 = (Button) convertView.findViewById(R.id.btn1);
			// State 1 shows cancel and pay. State 3 shows appeal only while errorTime is empty,
			// plus confirm. State 4 shows review only if commentType contains "1". State 10 shows
			// cancel-appeal. Every case sets both visibilities because a recycled row may still
			// show the previous order's buttons.
			switch (getItem(position).orderStauts) {
			case 1: // 待付款
				btn2.setText("取消订单");
				btn1.setText("立即支付");
				btn2.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.VISIBLE);
				break;
			case 3: // 待自提
				btn2.setText("异常申诉");
				btn1.setText("确认收货");
				if (getItem(position).errorTime.equals("")) {
					btn2.setVisibility(View.VISIBLE);
				} else {
					btn2.setVisibility(View.GONE);
				}
				btn1.setVisibility(View.VISIBLE);
				break;
			case 4: // 待评价
				btn2.setVisibility(View.GONE);
				btn1.setText("立即评价");
				if (getItem(position).commentType.contains("1")) {
					btn1.setVisibility(View.VISIBLE);
				} else {
					btn1.setVisibility(View.GONE);
				}
				break;
			case 10: // 异常单
				btn1.setText("取消申诉");
				btn2.setVisibility(View.GONE);
				btn1.setVisibility(View.VISIBLE);
				break;
			default:
				btn2.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				break;
			}
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The action is chosen from the order's state at click time: cancelling sends
					// state 8, and an appeal sends 10 with errorTime "1".
					switch (getItem(position).orderStauts) {
					case 1: // 待付款 取消订单
						updateOrder(getItemId(position), 8, "");
						break;
					case 3: // 待自提 异常申诉
						updateOrder(getItemId(position), 10, "1");
						break;
					}
				}
			});
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Paying opens PayOrder and closes this list. Confirming sends state 4,
					// cancelling an appeal sends back to 3, and review opens the comment screen
					// for a result.
					switch (getItem(position).orderStauts) {
					case 1: // 待付款 立即支付
						Intent intent = new Intent(getApplicationContext(),
								PayOrder.class);
						intent.putExtra("orderSN", getItem(position).orderSN);
						intent.putExtra("orderAmount", getItem(position).orderAmount);
						intent.putExtra("platter", "0");
						startActivity(intent);
						finish();
						break;
					case 3: // 待自提 确认收货
						updateOrder(getItemId(position), 4, "");
						break;
					case 4: // 待评价 立即评价
						Intent intent0 = new Intent(getApplicationContext(),
								UserOrderComment.class);
						intent0.putExtra("orderid", getItemId(position));
						startActivityForResult(intent0, 0);
						break;
					case 10: // 异常单 取消申诉
						updateOrder(getItemId(position), 3, "");
						break;
					}
				}
			});
			return convertView;
		}
	}

}
