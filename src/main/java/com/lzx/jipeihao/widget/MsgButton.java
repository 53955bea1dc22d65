/*
 * Button with the message background that, when clicked, opens UserMessage if HttpBase.islogin is
 * true and UserLogin otherwise. Either screen is started from the context passed to the
 * constructor.
 */
package com.lzx.jipeihao.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lzx.jipeihao.R;
import com.lzx.jipeihao.UserLogin;
import com.lzx.jipeihao.UserMessage;
import com.lzx.jipeihao.http.HttpBase;

public class MsgButton extends Button {

	public MsgButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.btn_msg_selector);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HttpBase.islogin) {
					context.startActivity(new Intent(context, UserMessage.class));
				} else {
					context.startActivity(new Intent(context, UserLogin.class));
				}
			}
		});
	}

	/**
	 * This constructor sets neither the background nor the click handler, so a button created in
	 * code this way does neither.
	 */
	public MsgButton(Context context) {
		super(context);
	}
}
