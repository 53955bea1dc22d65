/*
 * LinearLayout that shows one Order. On creation it inflates item_order_list into itself and looks
 * up its views. setValue then fills in the shop name, a status text from HttpBase.orderStatus and
 * the formatted amount, and lists the goods through the inner GoodsAdapter. The adapter reads
 * mOrder on every call. It is therefore built on the first setValue, and later calls only
 * invalidate it so the list redraws from the new order.
 */
package com.lzx.jipeihao.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.R;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.model.Goods;
import com.lzx.jipeihao.model.Order;

import java.text.DecimalFormat;

public class ItemOrderListView extends LinearLayout {
	Context mContext;
	LayoutInflater mInflater;
	NoScrollListView mListView;
	Order mOrder;
	GoodsAdapter mAdapter;

	TextView mShopName;
	TextView mOrderState;
	TextView mOrderCost;

	public ItemOrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public ItemOrderListView(Context context) {
		super(context);
		onCreate(context);
	}

	/**
	 * Both constructors come here. Inflating with this view as the root attaches the layout's
	 * children directly, so findViewById can find them right after.
	 */
	private void onCreate(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		mInflater.inflate(R.layout.item_order_list, this);

		mShopName = (TextView) findViewById(R.id.item_orderlist_shopName);
		mOrderState = (TextView) findViewById(R.id.item_orderlist_state);
		mOrderCost = (TextView) findViewById(R.id.item_orderlist_cost);
		mListView = (NoScrollListView) findViewById(R.id.item_orderlist_goodslist);
	}

	public void setValue(Order order) {
		this.mOrder = order;
		mShopName.setText(mOrder.company);
		if (mAdapter == null) {
			mAdapter = new GoodsAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetInvalidated();
		}
		mOrderState.setText(HttpBase.orderStatus(mOrder.orderStauts));
		// Adds a currency sign before an amount formatted to two decimals, so 12.5 shows as 12.50
		// after the sign.
		mOrderCost.setText("\uffe5" + new DecimalFormat("0.00").format(order.orderAmount));
	}

	class GoodsAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;

		public GoodsAdapter() {
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Reads mOrder at call time, so after setValue replaces the order, the list follows
			// the new goodList.
			return mOrder.goodList.size();
		}

		@Override
		public Goods getItem(int position) {
			return mOrder.goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. BaseAdapter's hasStableIds defaults to false, so these ids
			// are not relied on.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConverView mConverView;
			// A row is inflated only when no recycled view is offered. Its child views are cached
			// in a ConverView tag, so rebinding skips findViewById.
			if (convertView == null) {
				mConverView = new ConverView();
				convertView = mLayoutInflater.inflate(R.layout.item_order_good, null);
				mConverView.mGoodsNameView = (TextView) convertView.findViewById(R.id.childName);
				mConverView.mGoodsImgView = (SimpleDraweeView) convertView.findViewById(R.id.childImage);
				convertView.setTag(mConverView);
			} else {
				mConverView = (ConverView) convertView.getTag();
			}

			mConverView.setValue(getItem(position));

			return convertView;
		}

		class ConverView {
			SimpleDraweeView mGoodsImgView;
			TextView mGoodsNameView;

			public void setValue(Goods goods) {
				mGoodsNameView.setText(goods.title);
				// The thumb string is parsed into a Uri, from which the Fresco view loads the
				// image.
				mGoodsImgView.setImageURI(Uri.parse(goods.thumb));
			}
		}
	}

}
