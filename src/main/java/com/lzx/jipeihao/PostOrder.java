/*
 * Shows a checkout screen for a cart passed in as a JSON string, groups its goods by supplier and
 * submits one order per supplier. initLayout reads the intent extras and builds the grouped list,
 * getAddress loads the default address and then calls postData to wire the submit button, and
 * onActivityResult handles the address and coupon screens' results. The fields totalPrice, amount,
 * addressID, no and password are shared state: the item plus and minus buttons change totalPrice
 * and each entry's BuyNum, the coupon result sets amount, and submit reads all of them. Once an
 * order is created, a cash coupon is redeemed first when amount is above zero, and then payOrder
 * posts a cart event and leaves the screen.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.adapter.CategoryAdapter;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class PostOrder extends Activity {

	/**
	 * Parsed from the "ProductList" extra, one object per goods entry; the quantity buttons write
	 * BuyNum back into these same objects, so the submit totals see the edited quantities.
	 */
	JSONArray ProductList;
	MainHttp http = new MainHttp();
	/**
	 * Distinct supplier names once initLayout has run; index 0 is the supplier the coupon is
	 * checked and redeemed against.
	 */
	ArrayList<String> SupplierName = new ArrayList<String>();
	/**
	 * Supplier name to id; when two entries share a name, the id read later wins.
	 */
	HashMap<String, String> SupplierId = new HashMap<String, String>();
	/**
	 * Empty means no address is chosen, which blocks submitting in seller-ships mode.
	 */
	String addressID = "";
	Boolean hasAddress = false, firstInit = true;
	/**
	 * Goods total before the coupon, starting from the goodsPrice extra and moved by one unit
	 * price per plus or minus click.
	 */
	Double totalPrice;
	/**
	 * receive is the delivery mode sent with every order object; no and password are the coupon
	 * credentials returned by the coupon screen.
	 */
	String orderId, receive = "卖家发货", no, password;
	MyAdapter myadapter;
	/**
	 * Coupon value in whole units, 0 while no coupon is applied; it is taken off the displayed
	 * total and off the first supplier's order.
	 */
	int amount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// initLayout has to fill ProductList and SupplierName first, because the submit handler
		// that getAddress installs reads both.
		initLayout();
		getAddress();
	}

	public void initLayout() {

		// Defaults to 0 when the extra is missing.
		totalPrice = getIntent().getDoubleExtra("goodsPrice", 0);
		((TextView) findViewById(R.id.price))
				.setText("￥"
						+ new DecimalFormat("0.00").format(totalPrice));
		((TextView) findViewById(R.id.price2))
				.setText("￥"
						+ new DecimalFormat("0.00").format(totalPrice));
		String area = getIntent().getStringExtra("area");
		final TextView areaText = (TextView) findViewById(R.id.adress);

		try {
			ProductList = new JSONArray(getIntent().getStringExtra(
					"ProductList"));
			Log.i("Tag", ProductList.toString());

			// 自提下单
			if (!TextUtils.isEmpty(area)) {
				areaText.setText("自提地址：" + area);
			} else {
				// With no pickup area given, a single goods entry has its pickup text looked up
				// from its PriceList; with several entries the pickup text and the pickup checkbox
				// are hidden.
				if (ProductList.length() == 1) {
					JSONObject jsonObject = ProductList.getJSONObject(0);
					JSONArray jsonArray = jsonObject.getJSONArray("PriceList");
					String Address = jsonObject.getString("Address");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject areaObject = jsonArray.getJSONObject(i);
						// The entry's Address without its last two characters must occur in the
						// Area; the loop does not stop, so the last matching Area is the one
						// shown.
						if (areaObject.getString("Area").contains(Address.substring(0, Address.length()-2))) {
							areaText.setText("自提地址：" + areaObject.getString("Area"));
						}
					}

				} else {
					areaText.setVisibility(View.GONE);
					findViewById(R.id.receive2).setVisibility(View.GONE);
				}

			}

			for (int i = 0; i < ProductList.length(); i++) {
				String name = ProductList.getJSONObject(i).getString(
						"SupplierName");
				String id = ProductList.getJSONObject(i).getString("SupplierId");
				SupplierName.add(name);
				SupplierId.put(name, id);
			}
			// 去掉list集合中的重复项
			HashSet<String> hs = new HashSet<String>(SupplierName);
			// Going through the HashSet drops the input order, so supplier sections follow the
			// set's iteration order.
			SupplierName.clear();
			SupplierName.addAll(hs);
		} catch (JSONException e1) {
			// On a parse error, SupplierName keeps only the suppliers read before it.
			e1.printStackTrace();
		}

		// Each supplier becomes one section whose adapter holds only that supplier's goods, and
		// the list is bound to mCategoryAdapter, which holds every section added so far.
		for (int i = 0; i < SupplierName.size(); i++) {
			String name = SupplierName.get(i);
			JSONArray array = getGoodsArray(name);
			myadapter = new MyAdapter(array, name);
			mCategoryAdapter.addCategory(name, myadapter);
			ListView listview = (ListView) findViewById(R.id.listview);
			listview.setAdapter(mCategoryAdapter);
		}

		((CheckBox) findViewById(R.id.receive1))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The two checkboxes work as a pair: checking one unchecks the other and
						// unchecking one checks the other, so after any toggle exactly one
						// delivery mode is selected.
						if (isChecked) {
							((CheckBox) findViewById(R.id.receive2))
									.setChecked(false);
						} else {
							((CheckBox) findViewById(R.id.receive2))
									.setChecked(true);
						}
					}
				});

		((CheckBox) findViewById(R.id.receive2))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							((CheckBox) findViewById(R.id.receive1))
									.setChecked(false);
						} else {
							((CheckBox) findViewById(R.id.receive1))
									.setChecked(true);
						}
					}
				});

		// 折扣
		findViewById(R.id.layout_coupon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses request code 0 like the address screen; onActivityResult tells the
						// results apart by resultCode only.
						Intent intent = new Intent(PostOrder.this,
								UserPlatterCoupon.class);
						intent.putExtra("planRange", 0);
						startActivityForResult(intent, 0);
					}
				});
	}

	/** 收货地址 */
	public void getAddress() {
		// The address picker returns result code 1 with the chosen address.
		findViewById(R.id.layout_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								UserAddress.class);
						intent.putExtra("order", "");
						startActivityForResult(intent, 0);
					}
				});

		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("username", HttpBase.username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		http.addressInfo(paramJson.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				JSONArray addresList = null;
				try {
					addresList = new JSONObject(response)
							.getJSONArray("addresList");
					// The first entry with isBuy equal to 1 becomes the default and ends the loop;
					// if no entry has it, hasAddress ends false and addressID keeps its earlier
					// value.
					for (int i = 0; i < addresList.length(); i++) {
						if (addresList.getJSONObject(i).getInt("isBuy") == 1) {
							hasAddress = true;
							addressID = addresList.getJSONObject(i).getString(
									"itemid");
							((TextView) findViewById(R.id.order_address))
									.setHint("收货地址："
											+ addresList.getJSONObject(i)
													.getString("provinceName")
											+ addresList.getJSONObject(i)
													.getString("cityName")
											+ addresList.getJSONObject(i)
													.getString("countyName")
													+ addresList.getJSONObject(i)
											.getString("address"));
							((TextView) findViewById(R.id.order_name))
									.setText("收货人："
											+ addresList.getJSONObject(i)
													.getString("consignee"));
							((TextView) findViewById(R.id.order_mobile))
									.setText("电话："
											+ addresList.getJSONObject(i)
													.getString("mobile"));
							break;
						} else {
							hasAddress = false;
							((TextView) findViewById(R.id.order_name))
									.setText("请选择收货地址");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The submit button is wired only once the address request ends, on success, on
				// failure and after a JSON error alike.
				postData();
			}

			@Override
			public void onFailure(String errorMessage) {
				((TextView) findViewById(R.id.order_name)).setText("请选择收货地址");
				postData();
			}
		});
	}

	/**
	 * Total BuyNum over all goods, computed when a coupon is validated and sent again when it is
	 * redeemed; stays 0 if no coupon was chosen.
	 */
	int count = 0;

	/**
	 * Calling this again, as onActivityResult does after an address pick, replaces the submit
	 * listener with a new one.
	 */
	public void postData() {
		// 提交订单
		((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Seller-ships mode needs a chosen address; pickup mode sends an empty addressId
				// instead.
				if (((CheckBox) findViewById(R.id.receive1)).isChecked()
						&& addressID.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择收货地址",
							Toast.LENGTH_SHORT).show();
				} else {

					if (((CheckBox) findViewById(R.id.receive2)).isChecked()) {
						addressID = "";
						receive = "自提";
					} else
						receive = "卖家发货";

					AppLoading.show(PostOrder.this);
					// One order object per supplier, each with its own goods. goodsAmount and
					// orderAmount are that supplier's goods total; the coupon, which is tied to the
					// first supplier, is taken off that one only. E.g. 120.00 with coupon 20 gives
					// "100.00".
					JSONArray arrayParent = new JSONArray();
					try {
						for (int i = 0; i < SupplierName.size(); i++) {
							// 请求参数
							//商品List
							JSONArray arrayGood = new JSONArray();
							// Summed from the current BuyNum values, so quantities changed with
							// the plus and minus buttons are included.
							Double sum = 0.00;
							for (int j = 0; j < getGoodsArray(
									SupplierName.get(i)).length(); j++) {
								JSONObject jsonObject = new JSONObject();
								String id = getGoodsArray(SupplierName.get(i))
										.getJSONObject(j).getString("GoodId");
								int num = getGoodsArray(SupplierName.get(i))
										.getJSONObject(j).getInt("BuyNum");
								sum += getGoodsArray(SupplierName.get(i))
										.getJSONObject(j).getDouble("GoodsPrice") * num;
								jsonObject.put("itemid", id);
								jsonObject.put("number", num);
								arrayGood.put(jsonObject);
							}
							JSONObject json = new JSONObject();

							String amt = new DecimalFormat("0.00")
							.format(sum - (i == 0 ? amount : 0));
							json.put("goodsAmount", amt);
							json.put("orderAmount", amt);
							json.put("merchantDiscount", "0");
							json.put("postscript", "");
							json.put("buyer", HttpBase.username);
							json.put("receive", receive);
							// 运费
							json.put("shippingFee", "0");
							// 供应商
							json.put("seller", SupplierId.get(SupplierName
									.get(i)));
							json.put("addressId", addressID);
							json.put("goodsList", arrayGood);
							arrayParent.put(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 生成订单
					http.getOrderInfo(arrayParent.toString(),
							new ResponseHandler() {
								@Override
								public void onSuccess(String response) {
									AppLoading.close();
									try {
										JSONObject jsonResults = new JSONObject(
												response);
										// The response carries a single orderId, which both the
										// coupon redemption and the payment screen use.
										orderId = jsonResults
												.getString("orderId");
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(), "提交失败",
												Toast.LENGTH_SHORT).show();
										return;
									}

									// 是否使用现金券购买
									if (amount > 0) {
										// Redemption sends status 3, the order number, the
										// pre-coupon totalPrice as amt and the item count from
										// validation, against the first supplier.
										JSONObject param = new JSONObject();
										JSONArray SnBeans = new JSONArray();
										JSONObject bean = new JSONObject();
										try {
											param.put("amt", totalPrice);
											param.put("count", count);
											param.put("orderNo", orderId);
											param.put("status", 3);
											param.put("userId",
													HttpBase.username);
											param.put("supplierId",
													SupplierId
															.get(SupplierName
																	.get(0)));
											bean.put("no", no);
											bean.put("password", password);
											SnBeans.put(bean);
											param.put("SnBeans", SnBeans);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										http.useRedCoupon(param.toString(),
												new ResponseHandler() {
													@Override
													public void onSuccess(
															String response) {
														JSONObject jsonResults;
														try {
															jsonResults = new JSONObject(
																	response);
															// An empty errorMessage means the coupon was
															// redeemed, and only then does payment go ahead;
															// otherwise the message is shown and the screen
															// stays open.
															if (jsonResults
																	.getString(
																			"errorMessage")
																	.equals("")) {
																payOrder();
															} else
																Toast.makeText(getApplicationContext(),
																		jsonResults.getString("errorMessage"),
																		Toast.LENGTH_SHORT).show();
														} catch (JSONException e) {
															e.printStackTrace();
														}

													}

													@Override
													public void onFailure(
															String errorMessage) {
														// The order has already been created at this point,
														// but the screen stays open and payOrder is not
														// called.
														Toast.makeText(getApplicationContext(), "优惠券使用失败",
																Toast.LENGTH_SHORT).show();
													}
												});
									} else {
										payOrder();
									}

								}

								@Override
								public void onFailure(String errorMessage) {
									AppLoading.close();
									Toast.makeText(getApplicationContext(), "提交失败",
											Toast.LENGTH_SHORT).show();
								}
							});
				}

			}
		});
	}

	public void payOrder() {
		// 更新购物车
		CartEvent cartEvent = new CartEvent();
		// Listeners on the default EventBus receive this key to update the shopping cart.
		cartEvent.key = "clearingEvent";
		EventBus.getDefault().post(cartEvent);

		// 跳转支付页面
		if (SupplierName.size() == 1) {
			Intent intent = new Intent(getApplicationContext(),
					PayOrder.class);
			intent.putExtra("orderSN", orderId);
			 intent.putExtra("orderAmount", totalPrice - amount);
			intent.putExtra("platter", "0");
			startActivity(intent);
			PostOrder.this.finish();
		} else {
			// 跳转待付款订单页面
			Intent intent = new Intent(getApplicationContext(),
					UserOrder.class);
			intent.putExtra("type", "1");
			intent.putExtra("title", "待付款订单");
			startActivity(intent);
			PostOrder.this.finish();
		}
	}

	/**
	 * Lists one supplier's goods; childList holds the same objects as ProductList, so BuyNum
	 * written here is read again at submit.
	 */
	class MyAdapter extends BaseAdapter {

		JSONArray childList;
		String shopName;

		public MyAdapter(JSONArray childList, String shopName) {
			this.childList = childList;
			this.shopName = shopName;
		}

		@Override
		public int getCount() {
			return childList.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_cart, null);
			}

			// 选项
			View check = convertView.findViewById(R.id.childCheck);
			// Hides the row's selection checkbox.
			check.setVisibility(View.GONE);
			try {

				final TextView BuyNumber = (TextView) convertView
						.findViewById(R.id.BuyNumber);
				final TextView SumPrice = (TextView) convertView
						.findViewById(R.id.sum);

				Double unitPrice = childList.getJSONObject(position).getDouble(
						"GoodsPrice");
				int n = childList.getJSONObject(position).getInt("BuyNum");

				Double sum = 0.00;
				for (int i = 0; i < childList.length(); i++) {
					Double price = childList.getJSONObject(i).getDouble(
							"GoodsPrice");
					int num = childList.getJSONObject(i).getInt("BuyNum");
					sum += price * num;
				}
				// Line total is unit price times quantity, e.g. 12.5 × 3 shows "￥37.50".
				SumPrice.setText("￥"
						+ new DecimalFormat("0.00").format(unitPrice * n));

				((TextView) convertView.findViewById(R.id.childName))
						.setText(childList.getJSONObject(position).getString(
								"GoodsName"));
				((TextView) convertView.findViewById(R.id.BuyPrice))
						.setText("￥"
								+ new DecimalFormat("0.00").format(unitPrice));
				BuyNumber.setText(childList.getJSONObject(position).getString(
						"BuyNum"));
				// 商品图片

				SimpleDraweeView GoodsPic = (SimpleDraweeView) convertView
						.findViewById(R.id.childImage);
				GoodsPic.setImageURI(Uri.parse(childList.getJSONObject(position)
						.getString("Thumb")));

				// 减数量
				convertView.findViewById(R.id.dec).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// The current quantity comes from the label rather than the
									// JSON, and it can only drop while above the goods' Minimum
									// value.
									int n = Integer.parseInt(BuyNumber
											.getText().toString());
									if (n > childList.getJSONObject(position)
											.getInt("Minimum")) {
										BuyNumber.setText("" + (n - 1));
										try {
											// getGoodsArray returns a new array holding the same
											// element objects, so this put updates ProductList and
											// childList too.
											getGoodsArray(
													shopName)
													.getJSONObject(position)
													.put("BuyNum",
															n - 1);

											// price shows the total after the coupon and price2
											// the total before it, e.g. totalPrice 120, amount 20
											// and unit price 10 give 90.00 and 110.00 after one
											// decrement.
											totalPrice = totalPrice - unitPrice;
											((TextView) findViewById(R.id.price))
													.setText("￥"
															+ new DecimalFormat(
																	"0.00")
																	.format(totalPrice
																			- amount));
											
											((TextView) findViewById(R.id.price2))
											.setText("￥"
													+ new DecimalFormat(
															"0.00")
															.format(totalPrice));
											SumPrice.setText("￥"
													+ new DecimalFormat(
															"0.00").format(unitPrice
															* (n - 1)));
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

				// 加数量
				convertView.findViewById(R.id.add).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final int n = Integer.parseInt(BuyNumber
										.getText().toString());
								// Quantity is capped at 100; at the cap the toast names the
								// current count.
								if (n < 100) {
									BuyNumber.setText("" + (n + 1));
									try {
										getGoodsArray(shopName)
												.getJSONObject(position)
												.put("BuyNum", n + 1);
										totalPrice = totalPrice + unitPrice;
										((TextView) findViewById(R.id.price))
												.setText("￥"
														+ new DecimalFormat(
																"0.00")
																.format(totalPrice
																		- amount));

										((TextView) findViewById(R.id.price2))
										.setText("￥"
												+ new DecimalFormat(
														"0.00")
														.format(totalPrice));
										SumPrice.setText("￥"
												+ new DecimalFormat("0.00")
														.format(unitPrice * (n + 1)));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									Toast.makeText(getApplicationContext(),
											"最多只能购买" + n + "件",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	// 分组
	private CategoryAdapter mCategoryAdapter = new CategoryAdapter() {

		@Override
		protected View getTitleView(final String category, int categoryIndex,
				View convertView, ViewGroup parent) {

			// The header is inflated anew each time, with convertView unused; tapping the name
			// opens the shop page with the supplier id found by section index, which matches
			// because sections were added in SupplierName order.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_shopname, null);

			((TextView) view.findViewById(R.id.shop_name)).setText(category);
			((TextView) view.findViewById(R.id.shop_name))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									ShopActivity.class);
							intent.putExtra("username", SupplierId.get(SupplierName.get(categoryIndex)));
							 intent.putExtra("company", category);
							startActivity(intent);

						}
					});
			return view;
		}
	};

	/**
	 * Returns a fresh array of the ProductList entries whose SupplierName equals shopname, or an
	 * empty array when none match.
	 */
	public JSONArray getGoodsArray(String shopname) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < ProductList.length(); i++) {
				if (shopname
						.equals(ProductList.getJSONObject(i).getString(
								"SupplierName"))) {
					array.put(ProductList.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every screen here is started with request code 0, so results are told apart by
		// resultCode alone.
		switch (resultCode) {
		case 1:
			firstInit = false;
			hasAddress = true;
			addressID = data.getStringExtra("itemid");
			((TextView) findViewById(R.id.order_address)).setText("收获地址："
					+ data.getStringExtra("address"));
			((TextView) findViewById(R.id.order_name)).setText("收货人："
					+ data.getStringExtra("consignee"));
			((TextView) findViewById(R.id.order_mobile)).setText("电话："
					+ data.getStringExtra("mobile"));

			// Rewires the submit button now that an address has been chosen.
			postData();
			break;
		case 2:
			// Result 2 reloads the default address only while none is set.
			if (!hasAddress) {
				getAddress();
			}
			break;
		case 3: // 新订单
			Intent intent = new Intent(getApplicationContext(),
					UserOrder.class);
			intent.putExtra("type", "");
			intent.putExtra("title", "所有订单");
			startActivity(intent);
			PostOrder.this.finish();
			break;

		// The coupon is first checked with the server, and amount changes only when errorMessage
		// comes back empty; a failed request leaves everything as it was.
		case 4:// 现金券
			no = data.getStringExtra("no");
			password = data.getStringExtra("password");
			JSONObject param = new JSONObject();
			JSONArray SnBeans = new JSONArray();
			JSONObject bean = new JSONObject();
			try {
				param.put("amt", totalPrice);
				count = 0;
				// Counts every unit across all suppliers, e.g. BuyNum 2 and 3 give 5.
				for (int i = 0; i < ProductList.length(); i++) {
					count = count
							+ ProductList.getJSONObject(i).getInt("BuyNum");
				}
				param.put("count", count);
				param.put("supplierId", SupplierId.get(SupplierName.get(0)));
				bean.put("no", no);
				bean.put("password", password);
				SnBeans.put(bean);
				param.put("SnBeans", SnBeans);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			http.useRedCouponCan(param.toString(), new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					JSONObject jsonResults;
					try {
						jsonResults = new JSONObject(response);
						if (jsonResults.getString("errorMessage").equals("")) {
							((TextView) findViewById(R.id.coupon)).setText("已使用");
							amount = data.getIntExtra("amount",0);
							((TextView) findViewById(R.id.amount)).setText("-￥"
									+ amount);
							((TextView) findViewById(R.id.price))
									.setText("￥"
											+ new DecimalFormat("0.00")
													.format(totalPrice
															- amount));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(String errorMessage) {
				}
			});
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
