/*
 * Shows the same bank-card form layout as the member withdrawal screen, but only injects its
 * views: it fills in and reads none of them. Tapping confirm opens a one-button dialog with a
 * review-pending message, bound to a handler that has no cases.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenralix.http.HttpConstant;
import com.zenralix.lic.R;
import com.zenralix.util.DialogUtil;

public class BrankCardMerchantFragment extends Fragment{
	
	/**
	 * Captured in onCreateView and used as the dialog's context in onClick.
	 */
	private Activity actvity;
	@ViewInject(R.id.et_brank_name)
	private EditText et_brank_name;
	@ViewInject(R.id.et_opening_bank)
	private EditText et_opening_bank;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_card_no)
	private EditText et_card_no;
	@ViewInject(R.id.et_roll_out_money)
	private EditText et_roll_out_money;
	@ViewInject(R.id.iv_sure)
	private ImageView iv_sure;
	
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the activity_brank_card layout, so all view ids match BrankCardFragment, but no
		// input here is ever read.
		View view = inflater.inflate(R.layout.activity_brank_card, null);
		// xUtils inject binds both the @ViewInject fields and the @OnClick method, so the confirm
		// tap does nothing until this runs.
		ViewUtils.inject(this, view);
		actvity = getActivity();
		
		return view;
	}
	
	/**
	 * No message type is handled, so any message sent to this handler is dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		};
	};
	
	@OnClick({R.id.iv_sure})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_sure:
			// The result code DILOG_SURE has no case in this fragment's handler, so nothing follows here.
			DialogUtil.showDilogByOneBtn(actvity, handler, 
					"您的请求正在审核中!", "确定", HttpConstant.DILOG_SURE);
			break;
		}
	}
}
