/*
 * Runs the launch screen. onCreate starts navigation engine setup, restores login flags from the
 * stored API keys, seeds a DISTANCE preference and, when online, asks the server about the app
 * version. After that, handler drives the rest: it offers an update dialog, acts on the user's
 * answer, and on WHAT_DELAYED opens HomeActivity or NavigatorActivity according to the stored
 * first-launch flag and closes this screen. The dialog is shown only after versionBean has been
 * set, and its answer cases read that same field.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.ab.view.ioc.AbIocView;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.zenralix.bean.VersionBean;
import com.zenralix.entity.VersionEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.HttpUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.SimUtil;
import com.zenralix.util.StringUtil;

/**
 * @说明 欢迎界面,用于版本更新检测
 * */
public class WelcomeActivity extends BaseActivity {

	@AbIocView(id = R.id.iv_welcome)
	private ImageView iv_welcome;

	private VersionEntity versionEntity = null;
	private VersionBean versionBean = null;
	
	/**
	 * Read from the "isFirst" preference with a default of false; true leads to HomeActivity, and
	 * false leads to NavigatorActivity with TYPE "NAVIGATOR".
	 */
	private boolean isFrist = false;
	
	/**
	 * Delay in milliseconds before WHAT_DELAYED moves on from this screen.
	 */
	private static final int TIME = 3000;
	
	//地图
	private boolean mIsEngineInitSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(WelcomeActivity.this);
		setContentView(R.layout.activity_welcome);
		
		naviManager();
		
		iv_welcome.setImageResource(R.drawable.welcome);
		
		String apiKey = PreferencesUtil.getPreferences(WelcomeActivity.this, "apiKey", "");
		
		isFrist = PreferencesUtil.getPreferences(WelcomeActivity.this, "isFirst", false);

		String distance = PreferencesUtil.getPreferences(WelcomeActivity.this, "DISTANCE", "");
		// The default is written only when the value is absent or empty, so a stored value
		// survives later launches.
		if (StringUtil.isEmpty(distance)) {
			PreferencesUtil.addPreferences(WelcomeActivity.this, "DISTANCE", "100000");
		}
		
		// Login state comes only from a non-empty stored key; these flags are set to true here and
		// never cleared in this class.
		if (!StringUtil.isEmpty(apiKey)) {
			BaseApplication.is_login = true;
		}
		
		String seller_apiKey = PreferencesUtil.getPreferences(WelcomeActivity.this, "seller_apiKey", "");
		if (!StringUtil.isEmpty(seller_apiKey)) {
			BaseApplication.is_seller_login = true;
		}
		
		// The version check runs only when connected; otherwise the user sees a toast and startup
		// goes on after the delay.
		if (HttpUtil.isNetworkConnected(WelcomeActivity.this)) {
			updateVersion();
		} else {
			showToast("网络连接异常");
			handler.sendEmptyMessageDelayed(Constant.WHAT_DELAYED,TIME);
		}
		
		
	}
	
	/**
	 * Starts engine setup in the external storage root. Setup progress goes to
	 * mNaviEngineInitListener, and the key check result is only logged.
	 */
	private void naviManager() {
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,
                new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int status, String msg) {
            	String result;
	            // Status 0 means the key check passed; either outcome is only logged, and startup
	            // does not wait for it.
	            if (0 == status) {
	            	result = "key校验成功!";
	            } else {
	            	result = "key校验失败, " + msg;
	            }
	            Log.i("TAG",result);
            }
      });
	}
	
	private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        // Null is returned when external storage is not mounted.
        return null;
    }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Every path that continues startup ends in message WHAT_DELAYED after a TIME (3000 ms) delay.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_VERSION_UPDATE:
				versionEntity = (VersionEntity) msg.obj;
				// versionBean is assigned only from a successful reply. An update is offered only
				// when getSo() is non-empty; a successful reply with an empty value continues
				// startup after 3000 ms.
				if (versionEntity != null && versionEntity.isSuccess()) {
					versionBean = versionEntity.getAppSoft();
				}
				if (versionBean != null
						&& !StringUtil.isEmpty(versionBean.getSo())) {
					// handler is handed to the dialog; the DILOG_SURE and DILOG_CANCEL cases below
					// act on the user's answer.
					DialogUtil.showDilogBytwoBtn(WelcomeActivity.this, "",
							handler, versionEntity.getMsg(), "否", "是",
							false);
				} else {
					handler.sendEmptyMessageDelayed(Constant.WHAT_DELAYED,TIME);
				}

				break;
			case HttpConstant.NET_CONN_ERROR:
				handler.sendEmptyMessageDelayed(Constant.WHAT_DELAYED,TIME);
				break;
			case HttpConstant.DILOG_SURE:

				// Opens the getSo() value with ACTION_VIEW and finishes. WHAT_DELAYED is never
				// posted on this path, so startup does not continue to another screen.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(versionBean.getSo()));
				startActivity(intent);
				finish();

				break;
			case HttpConstant.DILOG_CANCEL:
				// Declining when getIsCompulsory() is 1 exits the whole app through
				// BaseApplication; any other value continues startup.
				if (versionBean.getIsCompulsory() == 1) {
					BaseApplication.getInstance().exit();
				} else {
					handler.sendEmptyMessageDelayed(Constant.WHAT_DELAYED,TIME);
				}
				break;

			case Constant.WHAT_DELAYED:
				// location is copied into cityBean only when it carries a non-empty city;
				// otherwise cityBean keeps its earlier value.
				if (BaseApplication.location != null && !StringUtil.isEmpty(BaseApplication.location.getCity())) {
					BaseApplication.cityBean = BaseApplication.location;
				}
				if (isFrist) {
					startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
				} else {
					startActivity(new Intent(WelcomeActivity.this, NavigatorActivity.class)
					.putExtra("TYPE", "NAVIGATOR"));
				}
				// Finishing removes the welcome screen from the back stack, so Back from the next
				// screen does not return here.
				finish();
				break;
			}
		}

	};
	
	//地图
	/**
	 * 导航引擎初始化状态回调
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			// 导航引擎初始化成功
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
			// 导航引擎初始化开始
		}

		public void engineInitFail() {
			// 导航引擎初始化失败
		}
	};
	
	/**
	 * 启动页面的时候更新版本
	 * */
	private void updateVersion() {
		// Replies reach handler, which acts on URL_VERSION_UPDATE and NET_CONN_ERROR; both lead on
		// to the update dialog or the delayed start.
		HttpResult httpResult = new HttpResult(WelcomeActivity.this, handler,
				null);
		httpResult.updateVersion(SimUtil.getVersionName(WelcomeActivity.this));
	}

}
