/*
 * Hosts three tabs (home, category, personal) as fragments in one container, switched by hiding
 * and showing them, plus a cart button that opens the cart or login screen instead of a fragment.
 * On creation it registers with the default EventBus, repeats the login with stored credentials
 * when HttpBase.islogin is set, asks AppUpdate for the version and builds the fragments. After a
 * login succeeds, and whenever a cart-changing CartEvent arrives, it fetches the cart list, shows
 * the item total on msgText and posts that total as a CARTNUM_EVENT. Other events return to the
 * home tab or show the update badge.
 */
package com.lzx.jipeihao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.event.CartEvent;
import com.lzx.jipeihao.expand.GroupData;
import com.lzx.jipeihao.frag.CategoryFragment;
import com.lzx.jipeihao.frag.HomePageFragment;
import com.lzx.jipeihao.frag.PersonalFragment;
import com.lzx.jipeihao.function.AppUpdate;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.http.MainHttp;
import com.lzx.jipeihao.http.ResponseHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 主页
*/

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	/** Values carried in CartEvent.key. */
	public static final String CHANGED_EVENT="changedEvent";
	public static final String CARTNUM_EVENT="cartNumEvent";   //购物车数量事件
	public static final String NUM_EVENT="numEvent";           //添加数量事件
	public static final String ADD_EVENT="addEvent";           //添加购物车事件
	public static final String DELETE_EVENT="deleteEvent";     //删除购物车事件
	public static final String CLEARING_EVENT="clearingEvent"; //结算事件
	public static final String LOGIN_EVENT="loginEvent";       //登录事件
	public static final String REGISTER_EVENT="registerEvent"; //注册事件
	public static final String CANCEL_EVENT="cancelEvent";     //注销事件
	public static final String APPUPDATE_EVENT="appupdateEvent";//版本升级事件
	public static final String BACK_EVENT="backEvent";     //界面返回主界面
	
	HomePageFragment homeFragment;
	CategoryFragment categoryFragment;
	PersonalFragment personalFragment;
	TextView textView1,textView2,textView3,textView4,msgText,msgText1;
	MainHttp http=new MainHttp();
	ArrayList<TextView> textViews=new ArrayList<TextView>(4);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registration pairs with the unregister in onDestroy; while registered, posted CartEvents
		// reach onEventMainThread.
		EventBus.getDefault().register(this);
		textView1=(TextView)findViewById(R.id.text1);
		textView2=(TextView)findViewById(R.id.text2);
		textView3=(TextView)findViewById(R.id.text3);
		textView4=(TextView)findViewById(R.id.text4);
		
		textViews.add(textView1);
		textViews.add(textView2);
		textViews.add(textView3);
		textViews.add(textView4);
		
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
		textView4.setOnClickListener(this);
		
		msgText=(TextView)findViewById(R.id.msg_text);
		msgText1=(TextView)findViewById(R.id.msg_text1);
		
		// Only when HttpBase.islogin is already true does the activity send the stored username
		// and password again.
		if(HttpBase.islogin)
			login();
		
		new AppUpdate(this, false).getVersion();
		initFragment();
	}

	public void initFragment(){
		homeFragment=new HomePageFragment();
		categoryFragment=new CategoryFragment();
		personalFragment=new PersonalFragment();
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();		
		// Fragments restored after a recreation are removed, so the three added here are the only tabs.
		if(getSupportFragmentManager().getFragments()!=null)
			for(Fragment fragment:getSupportFragmentManager().getFragments())
				if(fragment!=null) ft.remove(fragment);
		ft.add(R.id.root_view, homeFragment, "homeFragment");
		ft.add(R.id.root_view, categoryFragment, "CategoryFragment");
		ft.add(R.id.root_view, personalFragment, "PersonalFragment");
		// Home starts visible and the other two hidden; later tab switches only toggle visibility,
		// so each fragment keeps its views and state.
		ft.hide(categoryFragment).hide(personalFragment).show(homeFragment).commit();
		
		textView1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1, 0, 0); // 首页底部TAB栏
		textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab22, 0, 0);
		textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab33, 0, 0);
		textView4.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab44, 0, 0);
		
		// 首页底部TAB栏
		textView1.setTextColor(getResources().getColor(R.color.blue)); 
		textView2.setTextColor(getResources().getColor(R.color.text));
		textView3.setTextColor(getResources().getColor(R.color.text));
		textView4.setTextColor(getResources().getColor(R.color.text));
	}
	
	/**
	 * On success the reply's returnObj and the stored password are handed to HttpBase.Login, then
	 * the cart count is refreshed; on failure HttpBase.islogin is cleared, so the cart button then
	 * opens the login screen.
	 */
	public void login(){
		JSONObject entity=new JSONObject();
		try {
			entity.put("userAccount", HttpBase.username);
			entity.put("userPwd", HttpBase.password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		http.login(entity.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					// A reply without returnObj throws JSONException, which is only printed, so
					// the cart count is not fetched.
					JSONObject jObj=new JSONObject(content).getJSONObject("returnObj");
					HttpBase.Login(getApplicationContext(), jObj,HttpBase.password);
					getNewCartNum();			
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String content) {
				HttpBase.islogin=false;
			}
		});
	}

	/**
	 * Fetches the cart for HttpBase.username and counts entries across all groups for the badge
	 * and the CARTNUM_EVENT.
	 */
	private void getNewCartNum(){
		JSONObject entity=new JSONObject();
		try {
			entity.put("userAccount", HttpBase.username);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		http.getCartList(entity.toString(), new ResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Type type = new TypeToken<List<GroupData>>() {}.getType();
				
				try {
					// The carts array is parsed as a list of GroupData; the count sums each
					// group's cart list size, so groups with 3 and 1 entries give badge "4".
					ArrayList<GroupData> contentData = new Gson().fromJson(new JSONObject(content).getJSONArray("carts").toString(), type);
					Log.e("TAG", "购物车数量="+contentData.size());
					int cartNum=0;
					if(contentData.size()>0){
						msgText.setVisibility(View.VISIBLE);
						for(GroupData data:contentData){
							cartNum+=data.getCartList().size();
						}
						msgText.setText(cartNum+"");
					}else{
						// With no groups the badge is hidden and a count of 0 is still posted
						// below.
						msgText.setVisibility(View.INVISIBLE);
					}
					CartEvent model=new CartEvent();
					model.key=CARTNUM_EVENT;
					model.num=cartNum;
					// Posting happens on every successful parse so listeners always learn the
					// current count; this class ignores CARTNUM_EVENT itself, so the post does not
					// trigger another fetch.
					EventBus.getDefault().post(model);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String content) {			
			}
		});
	}

	/**
	 * EventBus calls this on the main thread, which lets it touch views directly. Keys not listed
	 * here, such as CHANGED_EVENT, REGISTER_EVENT and CARTNUM_EVENT, are ignored.
	 */
	public void onEventMainThread(CartEvent model){
		switch(model.key){
		case LOGIN_EVENT:
			getNewCartNum();
			break;
			
		case CANCEL_EVENT:  //注销
			// Logout only hides the badge; no request is sent.
			msgText.setVisibility(View.INVISIBLE);
			break;
		// Delete, add, quantity and checkout events all refetch the cart so the badge follows the
		// server's count.
		case DELETE_EVENT:getNewCartNum();break;
		case ADD_EVENT:getNewCartNum();break;
		case NUM_EVENT:getNewCartNum();break;
		case CLEARING_EVENT:getNewCartNum();break;
		
		case BACK_EVENT:
			// BACK_EVENT repeats the home-tab branch of onClick, showing home and resetting icons
			// and colours.
			getSupportFragmentManager().beginTransaction().hide(categoryFragment).hide(personalFragment).show(homeFragment).commit();				
			textView1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1, 0, 0);
			textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab22, 0, 0);
			textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab33, 0, 0);
			textView4.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab44, 0, 0);
			textView1.setTextColor(getResources().getColor(R.color.blue));
			textView2.setTextColor(getResources().getColor(R.color.text));
			textView3.setTextColor(getResources().getColor(R.color.text));
			textView4.setTextColor(getResources().getColor(R.color.text));
			break;
		case APPUPDATE_EVENT:
			// The update badge always shows "1".
			msgText1.setVisibility(View.VISIBLE);
			msgText1.setText("1");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity and two of the fragments from the shared bus.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(personalFragment);
		EventBus.getDefault().unregister(homeFragment);
		// Fresco is shut down when this activity finishes, so images cannot be loaded after the
		// main screen is closed; a recreation (e.g. turning the device) keeps it.
		if(isFinishing())
			Fresco.shutDown();
	}
	
	@Override
	public void onClick(View v) {
		// Each fragment branch shows one fragment, hides the other two and sets the matching tab
		// icon and colour; icon names ending in a repeated digit are the unselected ones.
		switch (v.getId()){
		case R.id.text1:
				getSupportFragmentManager().beginTransaction().hide(categoryFragment).hide(personalFragment).show(homeFragment).commit();				
				textView1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1, 0, 0);
				textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab22, 0, 0);
				textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab33, 0, 0);
				textView4.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab44, 0, 0);
				textView1.setTextColor(getResources().getColor(R.color.blue));
				textView2.setTextColor(getResources().getColor(R.color.text));
				textView3.setTextColor(getResources().getColor(R.color.text));
				textView4.setTextColor(getResources().getColor(R.color.text));
		break;
			
		case R.id.text2:
				getSupportFragmentManager().beginTransaction().hide(homeFragment).hide(personalFragment).show(categoryFragment).commit();				
				textView1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab11, 0, 0);
				textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2, 0, 0);
				textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab33, 0, 0);
				textView4.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab44, 0, 0);
				textView1.setTextColor(getResources().getColor(R.color.text));
				textView2.setTextColor(getResources().getColor(R.color.blue));
				textView3.setTextColor(getResources().getColor(R.color.text));
				textView4.setTextColor(getResources().getColor(R.color.text));
			break;
			
		case R.id.text3:
				// The cart button never switches fragments or highlights; it opens the cart when
				// HttpBase.islogin is set, otherwise the login screen.
				if(HttpBase.islogin)
					startActivity(new Intent(this, CartActivity.class));				
				else
					startActivity(new Intent(this, UserLogin.class));
			break;
			
		case R.id.text4:
				getSupportFragmentManager().beginTransaction().hide(categoryFragment).hide(homeFragment).show(personalFragment).commit();
				textView1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab11, 0, 0);
				textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab22, 0, 0);
				textView3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab33, 0, 0);
				textView4.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab4, 0, 0);
				textView1.setTextColor(getResources().getColor(R.color.text));
				textView2.setTextColor(getResources().getColor(R.color.text));
				textView3.setTextColor(getResources().getColor(R.color.text));
				textView4.setTextColor(getResources().getColor(R.color.blue));
			break;
		}
	}

	/**
	 * Time of the back press that last showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
					// A second press within 2000 ms finishes the activity: presses at t and t+1500
					// ms exit, while t+2500 ms shows the toast again and restarts the window.
					if ((System.currentTimeMillis() - exitTime) >= 2000) {
						Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
					// Consuming the key stops the default back handling from closing the activity
					// on the first press.
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
