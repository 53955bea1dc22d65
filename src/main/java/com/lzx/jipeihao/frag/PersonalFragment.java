/*
 * The personal center tab: it shows either the login and register buttons or the logged-in user's
 * name, mobile and four order-count badges, and opens the account screens. Login state comes from
 * HttpBase's static fields; the view is redrawn on every onResume and whenever a login, cancel or
 * app update CartEvent arrives on the EventBus. While logged out, every entry except register
 * leads to UserLogin.
 */
package com.lzx.jipeihao.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzx.jipeihao.MainActivity;
import com.lzx.jipeihao.PayBank;
import com.lzx.jipeihao.PlatterOrderAcitivity;
import com.lzx.jipeihao.R;
import com.lzx.jipeihao.SetupActivity;
import com.lzx.jipeihao.SetupActivity2;
import com.lzx.jipeihao.UserAddress;
import com.lzx.jipeihao.UserBinding;
import com.lzx.jipeihao.UserLogin;
import com.lzx.jipeihao.UserModify;
import com.lzx.jipeihao.UserOrder;
import com.lzx.jipeihao.UserPlatterCoupon;
import com.lzx.jipeihao.UserRegister;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.UserInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
	/**
	 * The hosting activity, set in onCreate and used to build intents.
	 */
	Context context;

	MainHttp http = new MainHttp();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Registration lets onEventMainThread receive CartEvents posted anywhere in the app,
		// delivered on the main thread.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_home4, null, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All entries share onClick, which dispatches on the view id.
		view.findViewById(R.id.next).setOnClickListener(this);
		view.findViewById(R.id.register).setOnClickListener(this);
		view.findViewById(R.id.order).setOnClickListener(this);
		view.findViewById(R.id.item1).setOnClickListener(this);
		view.findViewById(R.id.item2).setOnClickListener(this);
		view.findViewById(R.id.item3).setOnClickListener(this);
		view.findViewById(R.id.item4).setOnClickListener(this);
		view.findViewById(R.id.platter_order).setOnClickListener(this);
		view.findViewById(R.id.address).setOnClickListener(this);
		view.findViewById(R.id.coupon).setOnClickListener(this);
		view.findViewById(R.id.bank).setOnClickListener(this);
		view.findViewById(R.id.info).setOnClickListener(this);
		view.findViewById(R.id.mobile).setOnClickListener(this);
		view.findViewById(R.id.setup).setOnClickListener(this);
		view.findViewById(R.id.more).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// 每次回到主界面都按登录状态刷新，订单数量随之更新
		super.onResume();
		showUser(getView());
	}

	/**
	 * 未登录时显示登录/注册按钮，已登录时显示用户名并取用户信息
	 */
	public void showUser(View view) {
		view.findViewById(R.id.layout1).setVisibility(HttpBase.islogin ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.name).setVisibility(HttpBase.islogin ? View.VISIBLE : View.GONE);
		// The saved username is shown at once; getUserInfo later replaces it with the username the
		// server returns.
		if (HttpBase.islogin) {
			((TextView) view.findViewById(R.id.name)).setText(HttpBase.username);
			getUserInfo(view);
		} else {
			((TextView) view.findViewById(R.id.Mobile)).setText("");
			// Setting the badges to 0 hides them, so the counts of a previous user do not stay on
			// screen.
			setNum(view, R.id.num1, 0);
			setNum(view, R.id.num2, 0);
			setNum(view, R.id.num3, 0);
			setNum(view, R.id.num4, 0);
		}
	}

	public void getUserInfo(final View view) {
		// The request body is {"userAccount": …, "userPwd": …}, built from the stored credentials.
		JSONObject helper = new JSONObject();
		try {
			helper.put("userAccount", HttpBase.username);
			helper.put("userPwd", HttpBase.password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		http.getUserInfo(helper.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String msg) {
				// Gson maps the reply onto UserInfo; the four counts go to the badges for unpaid,
				// unshipped, pickup and unreviewed orders, in the order of item1 to item4.
				UserInfo model = new Gson().fromJson(msg, UserInfo.class);
				((TextView) view.findViewById(R.id.name)).setText(model.username);
				((TextView) view.findViewById(R.id.Mobile)).setText(model.Mobile);
				setNum(view, R.id.num1, model.waitPayCount);
				setNum(view, R.id.num2, model.waitDeliverCount);
				setNum(view, R.id.num3, model.sinceCount);
				setNum(view, R.id.num4, model.waitEvaluateCount);
			}

			// A failed request leaves whatever is already shown.
			@Override
			public void onFailure(String msg) {
			}
		});
	}

	// 订单数量角标，为0时不显示
	private void setNum(View view, int id, int num) {
		// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift;
		// negative counts are hidden too.
		TextView text = (TextView) view.findViewById(id);
		text.setText(num + "");
		text.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Register is the only entry that works without login.
		if (v.getId() == R.id.register) {
			i = new Intent(context.getApplicationContext(), UserRegister.class);
			startActivity(i);
			return;
		}
		// 未登录时各项都先去登录
		if (!HttpBase.islogin) {
			i = new Intent(context, UserLogin.class);
			startActivity(i);
			return;
		}
		switch (v.getId()) {
		case R.id.order:
			// Type "" pairs with the all-orders title; "1" to "4" select one order status, and the
			// title labels the UserOrder screen.
			startOrder("", "所有订单");
			break;
		case R.id.item1:
			startOrder("1", "待付款订单");
			break;
		case R.id.item2:
			startOrder("2", "待发货订单");
			break;
		case R.id.item3:
			startOrder("3", "待自提订单");
			break;
		case R.id.item4:
			startOrder("4", "待评价订单");
			break;
		case R.id.platter_order:
			// The application context only names the package for the Intent; startActivity still
			// goes through the fragment's activity.
			i = new Intent(context.getApplicationContext(), PlatterOrderAcitivity.class);
			i.putExtra("type", "");
			i.putExtra("title", "所有拼盘订单");
			startActivity(i);
			break;
		case R.id.address:
			i = new Intent(context.getApplicationContext(), UserAddress.class);
			startActivity(i);
			break;
		case R.id.coupon:
			i = new Intent(context.getApplicationContext(), UserPlatterCoupon.class);
			startActivity(i);
			break;
		case R.id.bank:
			i = new Intent(context.getApplicationContext(), PayBank.class);
			startActivity(i);
			break;
		case R.id.info:
			i = new Intent(context.getApplicationContext(), UserModify.class);
			startActivity(i);
			break;
		case R.id.mobile:
			i = new Intent(context.getApplicationContext(), UserBinding.class);
			i.putExtra("mobile", HttpBase.mobile);
			startActivity(i);
			break;
		case R.id.setup:
			i = new Intent(context.getApplicationContext(), SetupActivity.class);
			startActivity(i);
			break;
		case R.id.more:
			i = new Intent(context.getApplicationContext(), SetupActivity2.class);
			startActivity(i);
			break;
		// The next view has no case here, so it only acts while logged out, when it opens
		// UserLogin.
		default:
			break;
		}
	}

	// 按订单状态打开我的订单
	private void startOrder(String type, String title) {
		Intent i = new Intent(context.getApplicationContext(), UserOrder.class);
		i.putExtra("type", type);
		i.putExtra("title", title);
		startActivity(i);
	}

	public void onEventMainThread(CartEvent event) {
		// Registration happens in onCreate, before any view exists, so events that arrive without
		// a view are ignored.
		if (getView() == null)
			return;
		switch (event.key) {
		// Both events redraw from HttpBase's current fields.
		case MainActivity.LOGIN_EVENT:
		case MainActivity.CANCEL_EVENT:
			showUser(getView());
			break;
		case MainActivity.APPUPDATE_EVENT:
			// Shows the update marker when AppUpdate finds a newer server version; nothing here
			// hides it again.
			getView().findViewById(R.id.update).setVisibility(View.VISIBLE);
			break;
		}
	}
}
