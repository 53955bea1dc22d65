/*
 * Shows the user's favorite goods in a list and opens a product's detail page when a row is
 * tapped. getList puts a new ListAdapter on the list view. The adapter's constructor sends
 * HttpBase.username to getFavoriteGoodsInfo and replaces its JSONArray with the reply's
 * listFavoriteGoods array, or shows the sorry view when the request fails or the reply cannot be
 * parsed. Each row's del button passes that row's itemid to addFavoriteGoods. On success,
 * addFavoriteGoods calls getList again, so the whole list is fetched anew. The loading overlay
 * that getList opens is closed only by the adapter's reply handlers.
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
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFavorite extends Activity {

	/**
	 * Serves both the adapter's fetch and addFavoriteGoods.
	 */
	MainHttp http = new MainHttp();
	/**
	 * Replaced on each getList call; the item-click listener reads rows from whichever adapter is
	 * current.
	 */
	ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_style);
		((TextView) findViewById(R.id.title)).setText("商品收藏");

		getList();

	}

	/**
	 * 商品列表
	 */
	public void getList() {
		// Closed by the adapter's handlers on success, on parse failure and on network failure.
		AppLoading.show(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		// Building the adapter also starts the fetch, so the list stays empty until the reply
		// arrives.
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(ProductFavorite.this.getApplicationContext(), ProductDetail.class);
					// position indexes ProductList directly because getCount is its length; a row
					// without title or itemid throws JSONException and the tap does nothing.
					intent.putExtra("goodsName", adapter.ProductList.getJSONObject(position).getString("title"));
					intent.putExtra("goodsId", adapter.ProductList.getJSONObject(position).getString("itemid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 添加收藏商品
	 *
	 * @param goodsInfoId 商品ID，类型：String【必须】
	 */
	public void addFavoriteGoods(String goodsInfoId) {
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("userid", "");
			paramJson.put("username", HttpBase.username);
			paramJson.put("itemid", goodsInfoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On success the list is refetched through getList instead of a row being removed locally;
		// a failure leaves the list as it is.
		http.addFavoriteGoods(paramJson.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				getList();
			}

			@Override
			public void onFailure(String errorCode) {
			}
		});
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is 0 until the reply replaces it with the listFavoriteGoods
		 * array.
		 */
		private JSONArray ProductList = new JSONArray();

		@Override
		public int getCount() {
			return ProductList.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the JSON row; callers read ProductList themselves.
			return position;
		}

		public ListAdapter() {
			JSONObject json = new JSONObject();
			try {
				json.put("username", HttpBase.username);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			http.getFavoriteGoodsInfo(json.toString(), new ResponseHandler() {
				@Override
				public void onSuccess(String response) {

					try {
						JSONObject object = new JSONObject(response);

						// A reply without listFavoriteGoods throws here and falls through to the
						// sorry view.
						ProductList = object.getJSONArray("listFavoriteGoods");
						adapter.notifyDataSetChanged();
						AppLoading.close();
					} catch (JSONException e) {
						((TextView) findViewById(R.id.sorry)).setVisibility(View.VISIBLE);
						AppLoading.close();
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(String errorCode) {
					((TextView) findViewById(R.id.sorry)).setVisibility(View.VISIBLE);
					AppLoading.close();
				}
			});

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProductFavorite.this.getApplicationContext()).inflate(R.layout.item_product, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.spec = (TextView) convertView.findViewById(R.id.spec);
				holder.yield = (TextView) convertView.findViewById(R.id.yield);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.del = (Button) convertView.findViewById(R.id.del);
				holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.thumb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.title.setText(ProductList.getJSONObject(position).getString("title"));
				holder.spec.setText("规格：" + ProductList.getJSONObject(position).getString("spec"));
				holder.yield.setText("出成率：" + ProductList.getJSONObject(position).getString("yield"));
				holder.price.setText("￥" + ProductList.getJSONObject(position).getString("price") + "/" + ProductList.getJSONObject(position).getString("unit"));
				holder.thumb.setImageURI(Uri.parse(ProductList.getJSONObject(position).getString("thumb")));
				holder.del.setVisibility(View.VISIBLE);
				// A new listener is set on each bind, so a recycled row's button acts on the row
				// it now shows, captured through the final position.
				holder.del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String goodsInfoId = ProductList.getJSONObject(position).getString("itemid");
							addFavoriteGoods(goodsInfoId);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView spec;
			TextView yield;
			TextView price;
			Button del;
			SimpleDraweeView thumb;

		}
	}
}
