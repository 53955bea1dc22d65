/*
 * Lists mall goods matching the intent's word extra page by page, with a sort popup and a cart
 * button. getList puts a new ListAdapter on the list view, and its constructor requests page
 * start. Each time scrolling stops on the last row, upData requests the next page and splices its
 * docs onto productList. start and sort are activity fields shared by every adapter, so callers
 * reset start to 0 before getList, and replies that reach an adapter that is no longer current are
 * dropped. Cart counts arrive as CartEvent objects over an EventBus registration held from
 * onCreate to onDestroy.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.adapter.AreaAdapter;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler2;
import com.lzx.jipeihao.model.AdapterData;
import com.lzx.jipeihao.widget.AppLoading;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends Activity {

	MainHttp http = new MainHttp();
	ListAdapter adapter;
	JSONObject paramJson = new JSONObject();
	/**
	 * Sent unchanged with every getMallList request; null when the intent has no word extra.
	 */
	String word = "";
	/**
	 * Page number sent to getMallList. It starts at 0 and rises by one after each successful page.
	 */
	int start = 0;
	TextView text1;
	TextView text2;
	/**
	 * Set by popWindow and dismissed by clickListener, which only runs for rows of a popup that is
	 * already showing.
	 */
	PopupWindow popupWindow;
	private AreaAdapter sortAdapter;
	/**
	 * Starts as desc, the same value as entry 0 of sorts.
	 */
	private String sort = "desc";
	/**
	 * Indexed by popup position: positions 0 and 2 map to desc, position 1 to asc.
	 */
	private String[] sorts;

	/**
	 * Handles a pick in the sort popup. For example, picking row 1 (价格从低到高) sets sort to asc,
	 * shows the spinner2 arrow on text1, closes the popup and rebuilds the list.
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String label = sortAdapter.getData().get(position).item_text;

			// Back to page 0 before getList rebuilds the adapter with the new sort.
			start = 0;
			sort = sorts[position];
			switch (position) {
				case 0:
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner1, 0);
					text1.setText(label);
					break;
				case 1:
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner2, 0);
					text1.setText(label);
					break;

				case 2:
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner1, 0);
					text1.setText(label);
					break;
				default:
					break;
			}
			popupWindow.dismiss();
			getList();
		}
	};

	TextView msgText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		EventBus.getDefault().register(this);

		word = getIntent().getStringExtra("word");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		findViewById(R.id.sort1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a fresh popup over the sortAdapter rows, anchored below the line
				// view.
				popWindow(findViewById(R.id.line), sortAdapter);

				text1.setTextColor(getResources().getColor(R.color.blue));
				text2.setTextColor(getResources().getColor(R.color.black));

				// The arrow follows text1's current label, which holds the last popup choice: 综合排序
				// and 价格从高到低 get spinner1, and 价格从低到高 gets spinner2.
				if (text1.getText().toString().equals("综合排序") || text1.getText().toString().equals("价格从高到低")) {
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner1, 0);
				} else {
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner2, 0);
				}
			}
		});
		findViewById(R.id.sort2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text1.setTextColor(getResources().getColor(R.color.black));
				text2.setTextColor(getResources().getColor(R.color.blue));
				if (text1.getText().toString().equals("综合排序") || text1.getText().toString().equals("价格从高到低")) {
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner3, 0);
				} else {
					text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.spinner4, 0);
				}
				// Reloads from page 0 with the current sort value. This tab does not change sort.
				start = 0;
				getList();
			}
		});

		// Row order must match sorts and the cases in clickListener, because all three are indexed
		// by the same popup position.
		ArrayList<AdapterData> arrayList = new ArrayList<AdapterData>();
		arrayList.add(new AdapterData("综合排序", "", false));
		arrayList.add(new AdapterData("价格从低到高", "0", false));
		arrayList.add(new AdapterData("价格从高到低", "1", false));
		sortAdapter = new AreaAdapter(arrayList, this, 2);
		sorts = new String[]{"desc", "asc", "desc"};

		findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, the cart button opens UserLogin instead of the cart.
				if (HttpBase.islogin) {
					Intent intent = new Intent(getApplicationContext(), CartActivity.class);
					intent.putExtra("flag", true);
					startActivity(intent);
				} else {
					startActivity(new Intent(getApplicationContext(), UserLogin.class));
				}
			}
		});
		msgText = (TextView) findViewById(R.id.msg_text);

		getList();

		// This activity handles only loginEvent and cartNumEvent, so the badge changes only when a
		// cartNumEvent arrives.
		if (HttpBase.islogin) {
			CartEvent event = new CartEvent();
			event.key = "numEvent";
			EventBus.getDefault().post(event);
		}
	}

	public void popWindow(View v, AreaAdapter madapter) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setAdapter(madapter);
		listView.setOnItemClickListener(clickListener);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// The background drawable, together with setOutsideTouchable and setFocusable, lets a
		// touch outside the popup or the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus on the main thread, so views can be changed directly; keys other than the
	 * two cases are ignored.
	 */
	public void onEventMainThread(CartEvent event) {
		switch (event.key) {
			case "loginEvent":
				CartEvent event2 = new CartEvent();
				event2.key = "numEvent";
				EventBus.getDefault().post(event2);
				break;

			case "cartNumEvent":
				if (event.num > 0) {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText(event.num + "");
				} else {
					// INVISIBLE keeps the badge's space in the layout, unlike GONE.
					msgText.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	/**
	 * 商品列表
	 */
	public void getList() {
		AppLoading.show(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		// Replacing adapter makes any reply still due for the previous adapter return early, since
		// both handlers compare adapter with their own instance.
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Fires each time scrolling stops with the last row visible; upData asks for
						// the next page unless one is on its way or every row is in.
						if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
							// 加载更多数据
							adapter.upData();
							Log.e("TAG", "onScrollStateChanged");
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(ProductList.this.getApplicationContext(), ProductDetail.class);
					// Shown rows are bounded by count, which never grows past productList's
					// length, so position is a valid index into productList.
					intent.putExtra("goodsName", adapter.productList.getJSONObject(position).getString("title"));
					intent.putExtra("goodsId", adapter.productList.getJSONObject(position).getString("itemid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Holds only nulls. Its size is the row count the ListView sees, kept apart from
		 * productList's length.
		 */
		private ArrayList<String> count = new ArrayList<>();
		private JSONArray productList = new JSONArray();
		/** A next page is on its way; total is numFound, so no page is asked once every row is in. */
		private boolean loading = false;
		private int total = 0;

		public void upData() {
			// For example, with numFound 25 and ten docs per page, count reaches 10, then 20, then
			// 25, after which each call returns at once.
			if (loading || count.size() >= total) return;
			// Set before the request and cleared in both handlers, so repeated idle events on the
			// last row leave at most one request in flight.
			loading = true;
			http.getMallList(word, start, sort, "desc", new ResponseHandler2() {
				@Override
				public void onSuccess(String response) {
					loading = false;
					// loading is cleared first; a reply for an adapter that getList has replaced
					// leaves start and the rows untouched.
					if (adapter != ListAdapter.this) return;
					try {
						// start advances before parsing, so the next call asks for the following
						// page even when this reply cannot be parsed.
						start++;

						// Splice the new page's docs onto the existing JSON array text
						StringBuffer data = new StringBuffer();
						data.append(productList.toString());
						// Turns text such as [{a},{b}] into [{a},{b}, so that appending the new
						// docs without their opening bracket, {c}], gives [{a},{b},{c}], which is
						// parsed back into productList.
						data.setCharAt(data.length() - 1, ',');
						JSONArray array = new JSONObject(response).getJSONObject("response").getJSONArray("docs");
						String docs = array.toString().substring(1);
						data.append(docs);
						productList = new JSONArray(data.toString());

						int oldCount = count.size();
						int end = productList.length();
						total = new JSONObject(response).getJSONObject("response").getInt("numFound");
						// Rows are added only while the merged length stays within numFound;
						// otherwise productList grows but count, and with it the visible rows,
						// stays the same.
						if (end <= total) {
							for (int i = oldCount; i < end; i++) {
								// At i equal to the current size, add(i, null) appends, so count
								// ends with size end.
								count.add(i, null);
							}
						}
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(String errorCode) {
					loading = false;
				}
			});
		}

		@Override
		public int getCount() {
			// The row count comes from count, not productList, so docs beyond numFound are never
			// shown.
			return count.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public ListAdapter() {
			// First page request. start is 0 here because every caller of getList resets it
			// beforehand.
			http.getMallList(word, start, sort, "desc", new ResponseHandler2() {
				@Override
				public void onSuccess(String response) {
					// Drops a first page that arrives after getList has already replaced this
					// adapter.
					if (adapter != ListAdapter.this) return;
					try {
						JSONObject json = new JSONObject(response).getJSONObject("response");
						total = json.getInt("numFound");
						// A numFound of 0 hides the sort bar and shows the sorry view, and the
						// list stays empty.
						if (json.getInt("numFound") > 0) {
							productList = json.getJSONArray("docs");
							for (int i = 0; i < productList.length(); i++) {
								count.add(null);
							}
							// Moves to page 1 only once the first page has arrived.
							start++;
							adapter.notifyDataSetChanged();
						} else {
							((LinearLayout) findViewById(R.id.sort)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.sorry)).setVisibility(View.VISIBLE);
						}

						AppLoading.close();
					} catch (JSONException e) {
						e.printStackTrace();
						AppLoading.close();
					}
				}
				@Override
				public void onFailure(String errorCode) {
					// On failure, count stays empty, so the list shows no rows, and start is left
					// unchanged.
					AppLoading.close();
				}
			});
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
				convertView = LayoutInflater.from(ProductList.this.getApplicationContext()).inflate(R.layout.item_product2, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.brand = (TextView) convertView.findViewById(R.id.brand);
				holder.minimum = (TextView) convertView.findViewById(R.id.minimum);
				holder.spec = (TextView) convertView.findViewById(R.id.spec);
				holder.yield = (TextView) convertView.findViewById(R.id.yield);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.thumb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A missing key throws and stops binding at that field, so later fields keep whatever
			// the recycled view last showed.
			try {
				holder.title.setText(productList.getJSONObject(position).getString("title"));
				holder.brand.setText("品牌：" + productList.getJSONObject(position).getString("brand"));
				// minimum and price both end with the row's unit, so minimum 5 with unit kg shows
				// 起批量：5kg.
				holder.minimum.setText("起批量：" + productList.getJSONObject(position).getString("minimum") + productList.getJSONObject(position).getString("unit"));
				holder.spec.setText("规格：" + productList.getJSONObject(position).getString("spec"));
				holder.yield.setText("出成率：" + productList.getJSONObject(position).getString("yield"));
				holder.price.setText("￥" + productList.getJSONObject(position).getString("price"));
				holder.unit.setText("/" + productList.getJSONObject(position).getString("unit"));
				holder.thumb.setImageURI(Uri.parse(productList.getJSONObject(position).getString("thumb")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView brand;
			TextView minimum;
			TextView spec;
			TextView yield;
			TextView price;
			TextView unit;
			SimpleDraweeView thumb;
		}
	}
}
