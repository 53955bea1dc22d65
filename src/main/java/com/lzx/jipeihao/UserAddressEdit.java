/*
 * Edits or creates one delivery address, with a three-level province, city and county picker fed
 * from the bundled area.txt. initLayout parses that file into an AreaModel and reads the title
 * extra. A title starting with 新增 hides delete and leaves the form blank; any other title fills
 * the form from the "addressList" JSON extra and rebuilds the city and county pickers for the
 * stored ids. getArea1, getArea2 and getArea3 chain the pickers, with each choice rewiring the
 * next level, and areaComplete records whether a county has been chosen since the last province or
 * city change. Save validates the form, then posts it to updateAddress; save and delete both
 * finish with result code 0.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;
import com.lzx.jipeihao.model.AreaModel;
import com.lzx.jipeihao.widget.AppLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressEdit extends Activity {
	TextView area_province,area_city,area_county;
	/**
	 * Names of the current choice, sent along with the ids on save.
	 */
	String provinceName,cityName,countyName;
	/**
	 * Ids of the current choice, used both to find the model positions in showDetail and as the
	 * saved province, city and county values.
	 */
	String provinceId,cityId,countyId;
	MainHttp http = new MainHttp();
	Context context = this;
	AreaModel model;
	/**
	 * Set only by showDetail, so it stays empty when adding.
	 */
	String itemid = "";
	/**
	 * Save is refused while this is false. It is true in edit mode from the start, false after a
	 * province or city pick, and true again after a county pick.
	 */
	Boolean areaComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address_edit);
		// initLayout must come first because it loads model and finds the area views that getArea1
		// and showDetail use.
		initLayout();
		getArea1();
		updateAddress();
	}
	
	public void initLayout(){
		Gson gson = new Gson();  
		// AreaModel holds a list of provinces, each with an id, a name and a city list, and each
		// city has its own district list. The pickers' positions index these lists in order.
		model = gson.fromJson(HttpBase.getArea(this,"area.txt"), new TypeToken<AreaModel>() {  
		}.getType());
		area_province =(TextView)findViewById(R.id.area1);
		area_city =(TextView)findViewById(R.id.area2);
		area_county =(TextView)findViewById(R.id.area3);
		String title = getIntent().getStringExtra("title");
		((TextView) this.findViewById(R.id.title)).setText(title);
		// The title doubles as the mode switch: 新增 means a new address, and anything else means an
		// edit.
		if(title.startsWith("新增"))
    	{
    		((Button) this.findViewById(R.id.btn_del)).setVisibility(View.GONE); 
    		
    	}
    	else
    	{
    		areaComplete = true;
    		showDetail();
    	}		
	}
		
	
	public void showDetail(){
		final JSONObject idobject  = new JSONObject();
		try {  
        	// The extra is one row of the list screen's server array, carrying ids, names, street,
        	// consignee, mobile and isBuy.
        	JSONObject addressList = new JSONObject(getIntent().getStringExtra("addressList"));
        	itemid = addressList.getString("itemid");
			idobject.put("itemid",itemid);
			provinceId = addressList.getString("province");
			cityId = addressList.getString("city");
			countyId = addressList.getString("county");
			provinceName = addressList.getString("provinceName");
			cityName = addressList.getString("cityName");
			countyName = addressList.getString("countyName");
			((TextView) this.findViewById(R.id.area1)).setText(provinceName);
			((TextView) this.findViewById(R.id.area2)).setText(cityName);
			((TextView) this.findViewById(R.id.area3)).setText(countyName);
			// Show only the street part; the region names are picked separately
			((EditText) this.findViewById(R.id.address)).setText(addressList.getString("address").replace(provinceName+cityName+countyName, ""));
			((EditText) this.findViewById(R.id.consignee)).setText(addressList.getString("consignee"));
			((EditText) this.findViewById(R.id.mobile)).setText(addressList.getString("mobile"));
			if(addressList.getInt("isBuy")==1)((CheckBox) this.findViewById(R.id.check)).setChecked(true);else
		    	   ((CheckBox) this.findViewById(R.id.check)).setChecked(false);
	    } catch (JSONException e) {  
	        e.printStackTrace();  
	    } 
		// Finds the stored province's index in the model and wires the city picker for it, then
		// does the same for the city to wire the county picker. This lets an edit change a lower
		// level without re-picking the upper ones. For example, a province at index 3 and a city
		// at index 1 give getArea2(3) and getArea3(3,1).
		for (int i = 0; i < model.areaMap.size(); i++) {
			if(provinceId.equals(model.areaMap.get(i).id))
			{
				getArea2(i);
				for (int j = 0; j < model.areaMap.get(i).city.size(); j++) {
					if(cityId.equals(model.areaMap.get(i).city.get(j).id))
					{
						getArea3(i,j);
						break;
					}					
				}
				break;
			}
		}
		
		((Button) this.findViewById(R.id.btn_del)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// On success the list screen reloads in its onActivityResult. Failure does
				// nothing, and the editor stays open.
				http.deleteAddress(idobject.toString(), new ResponseHandler() {
					public void onSuccess(String arg0) {
				        setResult(0, getIntent());
				        finish();
					}
					@Override
					public void onFailure(String arg0) {
					}
				});
			}
		});
	}
	
	
	public void getArea1()
	{
		// The province dialog is rebuilt on each tap and always lists every province in the model.
		area_province.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
			   final Dialog dialog = new Dialog(UserAddressEdit.this, R.style.MyDialog);
			   View  dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_address, null);
			   ((TextView) dialogView.findViewById(R.id.dialog_title)).setText("选择省份");
				ArrayList<Map<String, Object>> provinceList = new ArrayList<>();
				for (int i = 0; i < model.areaMap.size(); i++) {
					 HashMap<String, Object> map = new HashMap<String, Object>();
					 map.put("name",model.areaMap.get(i).name); 
					 map.put("id",model.areaMap.get(i).id); 
					 provinceList.add(map);
				}
				SimpleAdapter adapter = getAdapter(provinceList);
				ListView listview = (ListView)dialogView.findViewById(R.id.listview);
				listview.setAdapter(adapter);
				dialog.setContentView(dialogView);
				dialog.show();				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
						// Name and id come from the tapped row's TextViews, which getAdapter bound
						// from the map keys "name" and "id".
						final String name = ((TextView)view.findViewById(R.id.area_name)).getText().toString();
						final String id1 = ((TextView)view.findViewById(R.id.area_id)).getText().toString();
						area_province.setText(name);
						// A new province invalidates the city and county, so their texts are reset,
						// the city picker is rewired for this province and the county picker waits
						// for a city.
						area_city.setText("请选择市");
					    area_county.setText("请选择区");
					    // Cleared so the county picker cannot open with the old province's
					    // districts before a city is picked.
					    area_county.setOnClickListener(null);
						dialog.dismiss();
						// The position indexes model.areaMap directly because provinceList was
						// built in the same order.
						getArea2(position);
						areaComplete = false;
						provinceId = id1;
						provinceName = name;
					}
				});
			}
		});
	}
	
	/**
	 * Builds the city dialog once per chosen province, then makes the city label open it. The
	 * dialog lives until a later province choice replaces this listener.
	 */
	public void getArea2(final int provincePosition)
	{
	   final Dialog dialog = new Dialog(UserAddressEdit.this, R.style.MyDialog);
	   View  dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_address, null);
	   ((TextView) dialogView.findViewById(R.id.dialog_title)).setText("选择城市");
		ArrayList<Map<String, Object>> cityList = new ArrayList<>();
		for (int i = 0; i < model.areaMap.get(provincePosition).city.size(); i++) {
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 map.put("name",model.areaMap.get(provincePosition).city.get(i).name); 
			 map.put("id",model.areaMap.get(provincePosition).city.get(i).id); 
			 cityList.add(map);
		}
		ListView listview = (ListView)dialogView.findViewById(R.id.listview);
		listview.setAdapter(getAdapter(cityList));	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
				final String name = ((TextView)view.findViewById(R.id.area_name)).getText().toString();
				final String id1 = ((TextView)view.findViewById(R.id.area_id)).getText().toString();
				area_city.setText(name);
			    area_county.setText("请选择区");
				dialog.dismiss();
				// Rewires the county picker for this city. areaComplete drops back to false until
				// a district is picked.
				getArea3(provincePosition,position);
				areaComplete = false;
				cityId = id1;
				cityName = name;
			}
		});	
		
		area_city.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog.setContentView(dialogView);
				dialog.show();	
			}
		});
	}
	
	/**
	 * Follows the same pattern as getArea2 one level down: the given province and city's district
	 * list feeds one dialog, reopened from the county label.
	 */
	public void getArea3(final int provincePosition,final int cityPosition)
	{
	   final Dialog dialog = new Dialog(UserAddressEdit.this, R.style.MyDialog);
	   View  dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_address, null);
	   ((TextView) dialogView.findViewById(R.id.dialog_title)).setText("选择区域");
		ArrayList<Map<String, Object>> countyList = new ArrayList<>();
		for (int i = 0; i < model.areaMap.get(provincePosition).city.get(cityPosition).district.size(); i++) {
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 map.put("name",model.areaMap.get(provincePosition).city.get(cityPosition).district.get(i).name); 
			 map.put("id",model.areaMap.get(provincePosition).city.get(cityPosition).district.get(i).id); 
			 countyList.add(map);
		}
		ListView listview = (ListView)dialogView.findViewById(R.id.listview);
		listview.setAdapter(getAdapter(countyList));		
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
				final String name = ((TextView)view.findViewById(R.id.area_name)).getText().toString();
				final String id1 = ((TextView)view.findViewById(R.id.area_id)).getText().toString();
				area_county.setText(name);
				dialog.dismiss();
				// Once a province or city has changed, choosing a district is the only step that
				// completes the area.
				areaComplete = true;
				countyId = id1;
				countyName = name;
			}
		});	
		area_county.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialog.setContentView(dialogView);
				dialog.show();	
			}
		});
	}
	
	
	/**
	 * Maps each entry's "name" and "id" onto the area_name and area_id views of item_area, which
	 * the item clicks read back.
	 */
	public SimpleAdapter getAdapter(ArrayList<Map<String, Object>> data){
		SimpleAdapter adapter = new SimpleAdapter(context,data,R.layout.item_area,
				new String[]{"name","id"},
				new int[]{R.id.area_name,R.id.area_id});
		return adapter;
	}

	
	
	public void updateAddress(){
		((Button) this.findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String address_text = ((EditText) findViewById(R.id.address)).getText().toString();
				String consignee_text = ((EditText) findViewById(R.id.consignee)).getText().toString();
				String mobile_text = ((EditText) findViewById(R.id.mobile)).getText().toString();
				// Checks run in order and stop at the first failure: the area, then the three
				// texts being non-empty, then HttpBase.isMobile on the phone number.
				if(!areaComplete)
				{
					Toast.makeText(context, "请选择省市区", Toast.LENGTH_SHORT).show();
				}
				else if(address_text.equals("")||consignee_text.equals("")||mobile_text.equals(""))
				{
					Toast.makeText(context, "请输入完整信息", Toast.LENGTH_SHORT).show();
				}
				else if(!HttpBase.isMobile(mobile_text))
				{
					Toast.makeText(context, "手机输入有误", Toast.LENGTH_SHORT).show();
				}
				else
				{
					AppLoading.show(UserAddressEdit.this);
					// The default-address checkbox becomes isBuy 1 or 0, the flag the list screen
					// shows as its badge.
					int isBuy = 0;
					if(((CheckBox) UserAddressEdit.this.findViewById(R.id.check)).isChecked())isBuy = 1;					
					JSONObject addressJson  = new JSONObject();
					try { 
						// An empty itemid is sent when adding, since only showDetail sets it.
						addressJson.put("itemid",itemid);
						addressJson.put("username", HttpBase.username);
						addressJson.put("isBuy", isBuy);
						addressJson.put("truename", consignee_text);
						addressJson.put("address", address_text); 
						addressJson.put("postcode", "");
						addressJson.put("mobile", mobile_text); 
						addressJson.put("province", provinceId);
						addressJson.put("city", cityId);
						addressJson.put("county", countyId);
						addressJson.put("provinceName", provinceName);
						addressJson.put("cityName", cityName);
						addressJson.put("countyName", countyName);
					} catch (JSONException e) {  
					    e.printStackTrace();  
					}
					// On failure only the loading overlay closes, so the form keeps its input for
					// another try.
					http.updateAddress(addressJson.toString(), new ResponseHandler() {
						public void onSuccess(String arg0) {
							AppLoading.close();
							setResult(0, getIntent());
			                finish();
						}

						@Override
						public void onFailure(String arg0) {
							AppLoading.close();
						}
					});
				}
			}
		});
	}
	
}
