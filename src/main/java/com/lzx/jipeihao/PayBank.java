/*
 * Lists the user's bank cards fetched by MainHttp.mgetBank and returns the tapped card to the
 * caller. The adapter starts the request in its constructor and fills cardList when the reply
 * arrives. getList rebuilds the adapter, so it runs at creation and again after PayBankAdd returns
 * result code 1. Tapping a row puts the shown bank text and the card id into the result intent and
 * finishes with result code 1.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler3;
import com.lzx.jipeihao.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;

public class PayBank extends Activity{
	MainHttp http=new MainHttp();
	ListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paybank);

		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					startActivityForResult(new Intent(getApplicationContext(), PayBankAdd.class), 0);
			}
		});
		
		getList();
	}

	public void getList(){
		// The loading view shown here is closed by the adapter's callback on success, parse error
		// and failure alike.
		AppLoading.show(this);
		//初始化ListView的列表
		ListView listview = ((ListView) findViewById(R.id.listview));
		// Each call builds a new adapter, which sends a new request, and attaches it and the click
		// listener again.
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
					try {
						// The intent that started this activity is reused as the result intent,
						// carrying bank and id back with result code 1.
						Intent intent = getIntent();
						intent.putExtra("bank", ((TextView)v.findViewById(R.id.bank)).getText().toString());
						// Row position indexes cardList directly, since getCount returns its
						// length.
						intent.putExtra("id", adapter.cardList.getJSONObject(arg2).getInt("id"));
						setResult(1, intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	class ListAdapter extends BaseAdapter {
		public ListAdapter() {
			http.mgetBank(new ResponseHandler3() {
				@Override
				public void onSuccess(String content) {
					try {
						cardList = new JSONArray(content);
						// The callback assigns the parsed array and refreshes the list through the
						// activity's adapter field.
						adapter.notifyDataSetChanged();
						AppLoading.close();
					} catch (JSONException e) {
						e.printStackTrace();
						AppLoading.close();
					}
				}
				
				@Override
				public void onFailure(String content) {
					AppLoading.close();
					Toast.makeText(getApplicationContext(), "获取银行卡失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Empty until the reply arrives, so the list shows no rows meanwhile.
		 */
		private JSONArray cardList = new JSONArray();
		@Override
		public int getCount() {
			return cardList.length();
		}
	
		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the card object.
			return arg0;
		}
	
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_bank, null);
				
				viewHolder.bank = (TextView) convertView.findViewById(R.id.bank);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			try {
				// The first character of the bank field is dropped and the rest parsed as an
				// integer for HttpBase.getBank; the card number shows only its last four digits,
				// so "6222001234" appears as "1234" in full-width brackets.
				String bank = cardList.getJSONObject(position).getString("bank").substring(1);
				String cardNo = cardList.getJSONObject(position).getString("cardNo");
				viewHolder.bank.setText(HttpBase.getBank(Integer.parseInt(bank))+"（"+cardNo.substring(cardNo.length()-4,cardNo.length())+"）");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView bank;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the add screen reloads the list; any other result keeps the
		// current rows.
		if(resultCode==1){
			getList();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
