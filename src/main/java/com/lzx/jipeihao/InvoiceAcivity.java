/*
 * Lets the user fill in invoice and delivery details and hands them back to the calling activity
 * as result extras. Province and city lists are built once from the city.txt text returned by
 * HttpBase.getArea and parsed by Gson into AreaModel. The city picker finds its list from the
 * province text currently shown. Two labels act as a two-way choice stored in the type field,
 * which the confirm button turns into the invoiceContent string.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.model.AreaModel;

import java.util.HashMap;

public class InvoiceAcivity extends Activity{
	EditText  edit1,edit2,edit3,edit4;
	TextView text5,text6;
	/**
	 * Starts at 1, so confirming without tapping either label sends the first content string.
	 */
	int type=1; //1=巴沙鱼，2=明细
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);

		((TextView)findViewById(R.id.text_know)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InvoiceAcivity.this, InvoiceKnowActivity.class));
			}
		});
		
		edit1=(EditText)findViewById(R.id.et1);
		edit2=(EditText)findViewById(R.id.et2);
		edit3=(EditText)findViewById(R.id.et3);
		edit4=(EditText)findViewById(R.id.et4);
		text5=(TextView)findViewById(R.id.text5);
		text6=(TextView)findViewById(R.id.text6);
		
		text5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each label swaps the selected and normal icons between the pair and records its
				// choice in type.
				text5.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_invoice_select, 0, 0, 0);
				text6.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_invoice_normal, 0, 0, 0);
				type=1;
			}
		});
		
		text6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text5.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_invoice_normal, 0, 0, 0);
				text6.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_invoice_select, 0, 0, 0);
				type=2;
			}
		});
		
		AreaModel bean=new Gson().fromJson(HttpBase.getArea(this, "city.txt"), new TypeToken<AreaModel>() {}.getType());
		
		// areas holds province names in areaMap order, and maps keys each province name to its
		// city names, so the city dialog can look up cities from the displayed province text
		// alone. A repeated province name overwrites the earlier entry in maps.
		final String[] areas=new String[bean.areaMap.size()];
		final HashMap<String, String[]> maps=new HashMap<String, String[]>();
		
		for(int i=0;i<bean.areaMap.size();i++){
			String area=bean.areaMap.get(i).name;
			areas[i]=area;
			String[] citys=new String[bean.areaMap.get(i).city.size()];
			for(int j=0;j<bean.areaMap.get(i).city.size();j++){
				citys[j]=bean.areaMap.get(i).city.get(j).name;
			}
			maps.put(area,citys);
		}
		
		final TextView textProvince=(TextView)findViewById(R.id.text_province);
		final TextView textCity=(TextView)findViewById(R.id.text_city);
		
		textProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog always preselects index 0, whatever province is shown.
				new AlertDialog.Builder(InvoiceAcivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择省份").setSingleChoiceItems(areas, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						textProvince.setText(areas[which]);
						// Picking a province clears the city, since the old city may not belong to
						// the new province.
						textCity.setText("");
						}
					}).setNegativeButton("取消", null).show();
			}
		});
		
		textCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					String area=textProvince.getText().toString();
					// With no province chosen, tapping the city field does nothing.
					if(!TextUtils.isEmpty(area)){
						final String[] citys=maps.get(area);
						new AlertDialog.Builder(InvoiceAcivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择城市").setSingleChoiceItems(citys, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								textCity.setText(citys[which]);
							}
						}).setNegativeButton("取消", null).show();
					}
			}
		});
		
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String invoiceTitle=edit1.getText().toString();
				String addresseeName=edit2.getText().toString();
				String addresseePhone=edit3.getText().toString();
				String street=edit4.getText().toString();
				String textPro=textProvince.getText().toString();
				String textCi=textCity.getText().toString();
				// Every text field plus both picker fields must be non-empty; otherwise a toast
				// asks for complete information.
				if(!TextUtils.isEmpty(invoiceTitle)&&!TextUtils.isEmpty(addresseeName)&&!TextUtils.isEmpty(addresseePhone)
				&&!TextUtils.isEmpty(street)&&!TextUtils.isEmpty(textPro)&&!TextUtils.isEmpty(textCi)){
					if(type==1||type==2){
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("isInvoice", "1");
						bundle.putString("invoiceTitle", edit1.getText().toString());
						bundle.putString("addresseeName", edit2.getText().toString());
						bundle.putString("addresseePhone", edit3.getText().toString());
						// Province, city and street are joined with no separator; province "A",
						// city "B" and street "C" give address "ABC".
						bundle.putString("address", textProvince.getText().toString()+textCity.getText().toString()+edit4.getText().toString());
						// type 1 gives the first content string, any other value the second.
						bundle.putString("invoiceContent", type==1?"巴沙鱼":"明细");
						intent.putExtras(bundle);
						// Returns result code 0 with the extras; isInvoice is always "1" from this
						// screen.
						setResult(0, intent);
						finish();
					}else{
						Toast.makeText(InvoiceAcivity.this, "请选择发票内容", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(InvoiceAcivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
}
