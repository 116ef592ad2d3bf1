/*
 * Turns a WeChat authorization response into an app login using two chained network requests.
 * handleIntent reads a SendAuth.Resp from the intent extras and, only on errCode 0, sends its code
 * to weChatLogin; any other result shows a toast and finishes. The handler takes the WeChat
 * reply's openid and calls thirdPartyLogin. A successful member reply stores the login data and
 * opens the personal center.
 */
package com.zenralix.lic.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenralix.bean.MemberBean;
import com.zenralix.entity.MemberEntity;
import com.zenralix.entity.WeChatEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.BaseApplication;
import com.zenralix.lic.PersonalCenterActivity;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.ViewUtil;

public class WXEntryActivity extends Activity{
	
	private WeChatEntity weChatEntity=null;
	private MemberEntity memberEntity=null;
	private String openid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A response delivered to an existing instance is handled the same way as one delivered at
		// creation.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
		if (resp.errCode == 0) {// 发送成功
			Log.i("TAG", resp.code + "*****************");
			// This branch does not finish; the activity stays open until the third-party login
			// reply reaches the handler.
			weChatLogin(resp.code);
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		} else if (resp.errCode == -2) {// 发送取消
			Toast.makeText(this, "发送取消", Toast.LENGTH_SHORT).show();
			finish();
		} else if (resp.errCode == -4) {// 发送被拒绝
			Toast.makeText(this, "发送被拒绝", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * The anonymous Handler is an inner class, so it can call finish and startActivity on this
	 * activity directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			/**************************微信登陆***********************************/
			case HttpConstant.URL_WECHAT:
				weChatEntity=(WeChatEntity)msg.obj;
				if (weChatEntity!=null) {
					// openid is kept in a field because the later URL_THIRD_LOGIN case stores it
					// in preferences.
					openid=weChatEntity.getOpenid();
					// The type "3" passed here matches the loginType value saved on success.
					thirdPartyLogin(openid,"3");
				}
				break;
			/**************************第三方登录***********************************/
			case HttpConstant.URL_THIRD_LOGIN:
				memberEntity=(MemberEntity)msg.obj;
				if (memberEntity!=null) {
					Toast.makeText(WXEntryActivity.this, memberEntity.getMsg(), Toast.LENGTH_SHORT).show();
					if (memberEntity.isSuccess()) {
						BaseApplication.is_login=true;
						MemberBean memberBean=memberEntity.getAppMember();
						PreferencesUtil.addPreferences(WXEntryActivity.this, "openid", openid);
						PreferencesUtil.addPreferences(WXEntryActivity.this, "loginType", "3");
						PreferencesUtil.addPreferences(WXEntryActivity.this, "member_password", "");
						PreferencesUtil.addPreferences(WXEntryActivity.this, "member_mobile", memberBean.getMobileNum());
						ViewUtil.addMember(WXEntryActivity.this, memberBean);
						startActivity(new Intent(WXEntryActivity.this,PersonalCenterActivity.class));
					}
					// Finishes whether or not login succeeded, as long as a reply object arrived.
					finish();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	private void weChatLogin(String code) {
		HttpResult result=new HttpResult(this,handler,null);
		result.weChatLogin(code);
	}
	
	
	private void thirdPartyLogin(String openID,String type) {
		HttpResult result=new HttpResult(this,handler,"微信登陆！");
		result.thirdPartyLogin(openID, type);
	}
}
