package com.lzx.jipeihao.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzx.jipeihao.R;
import com.lzx.jipeihao.event.CartEvent;

import de.greenrobot.event.EventBus;

/**
 * 个人中心
 */
public class PersonalFragment extends Fragment {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_home4, null, false);
	}

	public void onEventMainThread(CartEvent event) {
	}
}
