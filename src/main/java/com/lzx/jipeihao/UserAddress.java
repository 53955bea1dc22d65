/*
 * Shows the current user's saved delivery addresses and sends each tap either back to the caller
 * as a pick or on to editing. getList wires the back and add buttons, shows the loading overlay
 * and installs a fresh ListAdapter. The adapter's constructor posts the username to addressInfo
 * and fills the list from the "addresList" array in the reply. Rows and their edit icons open
 * UserAddressEdit for a result, and any returning result runs getList again, so the list reloads.
 * When launched with an "order" extra, a row tap instead puts the address fields into the
 * launching intent and finishes with result code 1; leaving by back gives result code 2.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddress extends Activity {
	MainHttp http = new MainHttp();
	/**
	 * Replaced on each getList call; item clicks read addressList from whichever instance is
	 * current.
	 */
	ListAdapter adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address);
		getList();
	}
	
	/**
	 * Runs on create and again after each return from the editor. Each run re-sets the same
	 * listeners and swaps in a new adapter, which issues a new request.
	 */
	public void getList(){
		((Button) this.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        setResult(2, getIntent());
		        finish();
			}
		});
		
		((Button) this.findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		        Intent intent = new Intent(UserAddress.this,UserAddressEdit.class);
		        intent.putExtra("title", "新增收货地址");
		        startActivityForResult(intent, 0);
			}
		});
		
		// Closed by the adapter's request callbacks on success, on a parse error or on failure.
		AppLoading.show(this);
		ListView listview = (ListView)this.findViewById(R.id.listview);
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				try {
					// Opened from an order: hand the chosen address back to the caller
					if(getIntent().getStringExtra("order")!=null)
					{
				        // Reuses the launching intent, so the caller gets its own extras back with
				        // four address fields added. The address string joins the province, city,
				        // county and street names with no separators.
				        Intent intent =getIntent();
				        intent.putExtra("itemid", adapter.addressList.getJSONObject(position).getString("itemid"));
				        intent.putExtra("consignee", adapter.addressList.getJSONObject(position).getString("consignee"));
				        intent.putExtra("mobile", adapter.addressList.getJSONObject(position).getString("mobile"));
				        intent.putExtra("address", 
				        				adapter.addressList.getJSONObject(position).getString("provinceName")+
				        				adapter.addressList.getJSONObject(position).getString("cityName")+
				        				adapter.addressList.getJSONObject(position).getString("countyName")+
				        				adapter.addressList.getJSONObject(position).getString("address"));
				        setResult(1, intent);
				        finish();
					}
					else
					{
						// Without an "order" extra the tap edits instead: the whole row JSON goes
						// to the editor under "addressList", and the 修改 title selects edit mode
						// there.
						Intent intent = new Intent(UserAddress.this,UserAddressEdit.class);
						intent.putExtra("addressList", adapter.addressList.getJSONObject(position).toString());
				        intent.putExtra("title", "修改收货地址");
				        startActivityForResult(intent, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		});
	}

	 @Override  
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Reloads whatever the result code, so adds, edits and deletes all show up.
		getList();
		super.onActivityResult(requestCode, resultCode, data); 
	 }  
	 @Override
	 public void onBackPressed() {
	        setResult(2, getIntent());
	        finish();
			super.onBackPressed();
	 }
	 
	 
	class ListAdapter extends BaseAdapter{
		/**
		 * Starts empty, so getCount is 0 and nothing renders until the reply arrives.
		 */
		private JSONArray addressList = new JSONArray();
		public ListAdapter(){
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("username", HttpBase.username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request is issued from the constructor, so creating an adapter is what triggers
			// a load.
			http.addressInfo(paramJson.toString(), new ResponseHandler() {
				public void onSuccess(String arg0) {
					try {
						JSONObject object = new JSONObject(arg0);
						// Replaces the whole array with the server's, then redraws through the
						// activity's adapter field.
						addressList = object.getJSONArray("addresList");
						adapter.notifyDataSetChanged();
						AppLoading.close();
					} catch (JSONException e) {
						e.printStackTrace();
						AppLoading.close();
					}
				}
	
				@Override
				public void onFailure(String arg0) {
					AppLoading.close();
					Toast.makeText(getApplicationContext(), arg0, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		public int getCount() {
			return addressList.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
				
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// only get new text.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_address,null);
				holder.consignee = (TextView)convertView.findViewById(R.id.consignee);
				holder.mobile = (TextView)convertView.findViewById(R.id.mobile);
				holder.address = (TextView)convertView.findViewById(R.id.address);
				holder.address_default = (ImageView)convertView.findViewById(R.id.address_default);
				holder.address_edit = (ImageView)convertView.findViewById(R.id.address_edit);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.consignee.setText("收货人："+addressList.getJSONObject(position).getString("consignee"));
				holder.mobile.setText(addressList.getJSONObject(position).getString("mobile"));
				holder.address.setText("收货地址："+
										addressList.getJSONObject(position).getString("provinceName")+
										addressList.getJSONObject(position).getString("cityName")+
										addressList.getJSONObject(position).getString("countyName")+
										addressList.getJSONObject(position).getString("address"));
				// An isBuy of 1 marks the default address and shows its badge. Any other value
				// hides the badge, which recycled rows need.
				if(addressList.getJSONObject(position).getInt("isBuy")==1)
				{
					holder.address_default.setVisibility(View.VISIBLE);
				}
				else holder.address_default.setVisibility(View.GONE);
				// Re-set on every bind so the listener captures this row's position, not the
				// position from an earlier use of the view.
				holder.address_edit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try {
							Intent intent = new Intent(UserAddress.this,UserAddressEdit.class);
							intent.putExtra("addressList", addressList.getJSONObject(position).toString());
					        intent.putExtra("title", "修改收货地址");
					        startActivityForResult(intent, 0);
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
		class ViewHolder{
			TextView consignee;
			TextView mobile;
			TextView address;
			ImageView address_default;
			ImageView address_edit;
	
		}
	}
}
