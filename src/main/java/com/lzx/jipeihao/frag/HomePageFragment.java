/*
 * Drives the home screen: it shows the current area name, opens search, area, product-list,
 * favorites or login screens from taps, and fills an image carousel from a server list.
 * onViewCreated wires the fixed buttons and calls getData, whose MainHttp.getList callback parses
 * the "apphomeListOne" array into carousel image URLs. It keeps that array so a tapped carousel
 * position can be turned back into a product. The three promo images get their click listener only
 * inside that success callback, so they ignore taps until the list has loaded.
 */
package com.lzx.jipeihao.frag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzx.jipeihao.AreaActivity;
import com.lzx.jipeihao.PlatterActivity;
import com.lzx.jipeihao.ProductDetail;
import com.lzx.jipeihao.ProductFavorite;
import com.lzx.jipeihao.ProductList;
import com.lzx.jipeihao.ProductStyle;
import com.lzx.jipeihao.R;
import com.lzx.jipeihao.SearchActivity;
import com.lzx.jipeihao.UserLogin;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.ImageCarouselLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements View.OnClickListener {
	/**
	 * Holds the host activity itself, not its application context; set in onCreate and read by the
	 * click handlers and the carousel callback.
	 */
	Context context;

	/**
	 * One MainHttp per fragment instance, used only by getData.
	 */
	MainHttp http = new MainHttp();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_home1, null, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		((TextView) getView().findViewById(R.id.area))
				.setText(HttpBase.areaname);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.area).setOnClickListener(this);
		view.findViewById(R.id.title).setOnClickListener(this);
		view.findViewById(R.id.menu1).setOnClickListener(this);
		view.findViewById(R.id.menu2).setOnClickListener(this);
		view.findViewById(R.id.menu3).setOnClickListener(this);
		view.findViewById(R.id.menu4).setOnClickListener(this);
		getData(view);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.title:
			i = new Intent(context.getApplicationContext(), SearchActivity.class);
			startActivityForResult(i, 0);
			break;
		case R.id.area:
			i = new Intent(context.getApplicationContext(), AreaActivity.class);
			startActivityForResult(i, 0);
			break;
		case R.id.menu1:
			i = new Intent(context.getApplicationContext(), ProductStyle.class);
			startActivity(i);
			break;
		case R.id.menu2:
			i = new Intent(context.getApplicationContext(),
					PlatterActivity.class);
			startActivity(i);
			break;
		case R.id.menu3:
			i = new Intent(context.getApplicationContext(), ProductList.class);
			i.putExtra("title", "促销");
			i.putExtra("word", "mareaprice:['' TO *]");
			startActivity(i);
			break;
		case R.id.menu4:
			// Favorites open only when the shared HttpBase.islogin flag is set; otherwise the
			// login screen opens, and nothing here reopens favorites after a login.
			if (HttpBase.islogin) {
				i = new Intent(context.getApplicationContext(),
						ProductFavorite.class);
				startActivity(i);
			} else {
				i = new Intent(context, UserLogin.class);
				startActivity(i);
			}
			break;
		// img1 to img3 reach this switch only after getData has succeeded and attached this
		// listener to them.
		case R.id.img1:
			i = new Intent(context.getApplicationContext(), ProductList.class);
			i.putExtra("title", "巴沙鱼市场");
			i.putExtra("word", "title:*巴沙鱼* productname:*巴沙鱼*");
			startActivity(i);
			break;
		case R.id.img2:
			i = new Intent(context.getApplicationContext(), ProductList.class);
			i.putExtra("title", "精品推荐");
			i.putExtra("word", "hotsale:*1* promotion:*1* blast:*1*");
			startActivity(i);
			break;
		case R.id.img3:
			i = new Intent(context.getApplicationContext(), ProductList.class);
			i.putExtra("title", "热卖商品");
			i.putExtra("word", "hotsale:*1*");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	public void getData(final View view) {
		http.getList(new ResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jo = new JSONObject(content);

					final JSONArray apphomeListOne = jo
							.getJSONArray("apphomeListOne");
					ArrayList<String> mImageUrl = new ArrayList<>();
					// Collects image URLs in array order, so carousel position N matches element N
					// of apphomeListOne. A missing img key throws and aborts the whole block,
					// leaving no carousel and no promo listeners.
					for (int i = 0; i < apphomeListOne.length(); i++) {
						JSONObject j = apphomeListOne.getJSONObject(i);
						mImageUrl.add(j.getString("img"));
					}

					ImageCarouselLayout mAdView = (ImageCarouselLayout) view
							.findViewById(R.id.ad_view);
					mAdView.setImageResources(mImageUrl,
							new ImageCarouselLayout.ImageCycleViewListener() {

								@Override
								public void onImageClick(int position,
										View imageView) {
									// Looks up title and id again by position in the same array;
									// if either key is missing the exception is logged and the tap
									// opens nothing.
									try {
										Intent i = new Intent(
												context.getApplicationContext(),
												ProductDetail.class);
										i.putExtra(
												"goodsName",
												apphomeListOne
														.getJSONObject(position)
														.getString("title"));
										i.putExtra(
												"goodsId",
												apphomeListOne
														.getJSONObject(position)
														.getString("id"));
										startActivity(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					final SimpleDraweeView img1 = (SimpleDraweeView) view
							.findViewById(R.id.img1);
					final SimpleDraweeView img2 = (SimpleDraweeView) view
							.findViewById(R.id.img2);
					final SimpleDraweeView img3 = (SimpleDraweeView) view
							.findViewById(R.id.img3);

					// The three promo images use fixed addresses that do not depend on the
					// response, yet they are only set after the response parses successfully.
					img1.setImageURI(Uri.parse("http://www.shop.example/skin/default/image/mobile/3.png"));
					img2.setImageURI(Uri.parse("http://www.shop.example/skin/default/image/mobile/4.png"));
					img3.setImageURI(Uri.parse("http://www.shop.example/skin/default/image/mobile/5.png"));

					img1.setOnClickListener(HomePageFragment.this);
					img2.setOnClickListener(HomePageFragment.this);
					img3.setOnClickListener(HomePageFragment.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored: the carousel and promo images stay empty and do not respond to
			// taps, and no retry is made.
			@Override
			public void onFailure(String error_msg) {
			}
		});
	}
}
