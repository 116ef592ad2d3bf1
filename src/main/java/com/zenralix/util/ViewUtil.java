/*
 * Activity helpers: one checks whether a touch falls outside the focused text field, others hide
 * the soft keyboard and start the navigation engine, and the rest save or clear the logged-in
 * member's and seller's fields in shared preferences. addMember and addSeller write each field
 * through PreferencesUtil under a fixed key. deleteMember and deleteSeller remove the keys listed
 * in the three static arrays from the "LIC" preferences file in one commit. Seller keys carry a
 * "seller_" prefix, which keeps them apart from member keys.
 */
package com.zenralix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.LoginSellerBean;
import com.zenralix.bean.MemberBean;

/**
 * 界面相关工具：键盘、导航、保存/清除登录的会员和商家信息
 */
public class ViewUtil {

	/** addMember写入的String项 */
	private static final String[] MEMBER_STRING_KEYS = { "apiKey", "name", "phone", "introducer", "cardNo",
			"bankName", "depositBank", "accountName", "bankAccount", "alipayAccount", "balance", "frozenFund",
			"canCash", "tradeCommission" };
	/** addMember写入的int和boolean项 */
	private static final String[] MEMBER_OTHER_KEYS = { "orderNum", "evaluateNum", "readMessageCount",
			"cartItemQuantity", "isNullWithdPsw" };
	/** addSeller写入的项 */
	private static final String[] SELLER_KEYS = { "seller_apiKey", "seller_name", "seller_dayVolume",
			"seller_totalVolume", "seller_tradeCommission", "seller_cashed", "seller_balance", "seller_bankName",
			"seller_depositBank", "seller_accountName", "seller_bankAccount", "seller_alipayAccount",
			"seller_orderCount", "seller_readMessageCount", "seller_isNullWithdPsw" };

	/**
	 * 触摸点不在当前获得焦点的输入框内时返回true（需要隐藏键盘）
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Only an EditText is tested; any other view, or null, gives false, so the keyboard is
		// left alone.
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			// The bounds are strict, so a touch exactly on an edge counts as outside. A field at
			// (100,200) sized 300x50 keeps touches with x in (100,400) and y in (200,250); a touch
			// at (50,220) returns true.
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	/**
	 * 关闭软键盘
	 */
	public static void colseKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token is used, so the keyboard is hidden whichever view holds
		// focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 导航到指定地址（百度导航）
	 */
	public static void launchNavigator(Activity activity, final CityBean cityBean) {
		// The engine callbacks and the key-check result are only logged. Nothing here waits for
		// them, and the toast below is shown right after initEngine is called.
		BaiduNaviManager.getInstance().initEngine(activity, null, new BNaviEngineManager.NaviEngineInitListener() {
			public void engineInitSuccess() {
				Log.i("TAG", "导航引擎初始化成功");
			}

			public void engineInitStart() {
			}

			public void engineInitFail() {
				Log.i("TAG", "导航引擎初始化失败");
			}
		}, new LBSAuthManagerListener() {
			@Override
			public void onAuthResult(int status, String msg) {
				Log.i("TAG", "key校验: " + status + " " + msg);
			}
		});
		// cityBean must be non-null, since its getters are called unconditionally.
		Log.i("TAG", "导航到: " + cityBean.getAddrStr() + " (" + cityBean.getLattitude() + "," + cityBean.getLongitude() + ")");
		Toast.makeText(activity, "开始导航: " + cityBean.getAddrStr(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 保存登录会员的信息
	 */
	public static void addMember(Activity activity, MemberBean bean) {
		// Each value is stored through PreferencesUtil under the same key that deleteMember later
		// removes.
		PreferencesUtil.addPreferences(activity, "apiKey", bean.getApiKey());
		PreferencesUtil.addPreferences(activity, "name", bean.getName());
		PreferencesUtil.addPreferences(activity, "phone", bean.getPhone());
		PreferencesUtil.addPreferences(activity, "introducer", bean.getIntroducer());
		PreferencesUtil.addPreferences(activity, "cardNo", bean.getCardNo());
		PreferencesUtil.addPreferences(activity, "bankName", bean.getBankName());
		PreferencesUtil.addPreferences(activity, "depositBank", bean.getDepositBank());
		PreferencesUtil.addPreferences(activity, "accountName", bean.getAccountName());
		PreferencesUtil.addPreferences(activity, "bankAccount", bean.getBankAccount());
		PreferencesUtil.addPreferences(activity, "alipayAccount", bean.getAlipayAccount());
		PreferencesUtil.addPreferences(activity, "balance", bean.getBalance());
		PreferencesUtil.addPreferences(activity, "frozenFund", bean.getFrozenFund());
		PreferencesUtil.addPreferences(activity, "canCash", bean.getCanCash());
		PreferencesUtil.addPreferences(activity, "tradeCommission", bean.getTradeCommission());
		PreferencesUtil.addPreferences(activity, "orderNum", bean.getOrderNum());
		PreferencesUtil.addPreferences(activity, "evaluateNum", bean.getEvaluateNum());
		PreferencesUtil.addPreferences(activity, "readMessageCount", bean.getReadMessageCount());
		PreferencesUtil.addPreferences(activity, "cartItemQuantity", bean.getCartItemQuantity());
		PreferencesUtil.addPreferences(activity, "isNullWithdPsw", bean.getIsNullWithdPsw());
	}

	/**
	 * 清除会员信息（退出登录）
	 */
	public static void deleteMember(Activity activity) {
		// Only keys listed in MEMBER_STRING_KEYS and MEMBER_OTHER_KEYS are removed. A key added to
		// addMember must also be added to one of those arrays to be cleared here. The
		// member_remember flag is left untouched.
		remove(activity, MEMBER_STRING_KEYS);
		remove(activity, MEMBER_OTHER_KEYS);
	}

	/**
	 * 保存登录商家的信息
	 */
	public static void addSeller(Activity activity, LoginSellerBean bean) {
		// Every key here also appears in SELLER_KEYS, so deleteSeller clears all of them.
		PreferencesUtil.addPreferences(activity, "seller_apiKey", bean.getApiKey());
		PreferencesUtil.addPreferences(activity, "seller_name", bean.getName());
		PreferencesUtil.addPreferences(activity, "seller_dayVolume", bean.getDayVolume());
		PreferencesUtil.addPreferences(activity, "seller_totalVolume", bean.getTotalVolume());
		PreferencesUtil.addPreferences(activity, "seller_tradeCommission", bean.getTradeCommission());
		PreferencesUtil.addPreferences(activity, "seller_cashed", bean.getCashed());
		PreferencesUtil.addPreferences(activity, "seller_balance", bean.getBalance());
		PreferencesUtil.addPreferences(activity, "seller_bankName", bean.getBankName());
		PreferencesUtil.addPreferences(activity, "seller_depositBank", bean.getDepositBank());
		PreferencesUtil.addPreferences(activity, "seller_accountName", bean.getAccountName());
		PreferencesUtil.addPreferences(activity, "seller_bankAccount", bean.getBankAccount());
		PreferencesUtil.addPreferences(activity, "seller_alipayAccount", bean.getAlipayAccount());
		PreferencesUtil.addPreferences(activity, "seller_orderCount", bean.getOrderCount());
		PreferencesUtil.addPreferences(activity, "seller_readMessageCount", bean.getReadMessageCount());
		PreferencesUtil.addPreferences(activity, "seller_isNullWithdPsw", bean.getIsNullWithdPsw());
	}

	/**
	 * 清除商家信息（退出登录）
	 */
	public static void deleteSeller(Activity activity) {
		// Leaves member keys and the seller_remember flag untouched.
		remove(activity, SELLER_KEYS);
	}

	/**
	 * 记住密码
	 * @param who 1：会员(member_remember) 2：商家(seller_remember)
	 */
	public static void rememberPassword(Activity activity, boolean isRemember, int who) {
		// Any other value of who writes nothing.
		if (who == 1) {
			PreferencesUtil.addPreferences(activity, "member_remember", isRemember);
		} else if (who == 2) {
			PreferencesUtil.addPreferences(activity, "seller_remember", isRemember);
		}
	}

	private static void remove(Activity activity, String[] keys) {
		// All removals go into one editor and are saved together by commit, which blocks until the
		// write finishes and returns whether it succeeded.
		SharedPreferences.Editor editor = activity.getSharedPreferences("LIC", Context.MODE_PRIVATE).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
