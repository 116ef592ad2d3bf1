/*
 * Drives the member and merchant account screens under Robolectric. Each test seeds the shared
 * state object, starts an activity, types into and clicks its views, then checks toasts, started
 * intents, saved preferences and the stored member or seller maps. A screen that another screen
 * starts is often built by hand from the intent it was sent, so one flow crosses several
 * activities. Third-party sign-ins and the scanner take their values from system properties, which
 * reset clears after each test together with RegisterActivity's static mobile field.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenralix.backend.AccountArea;
import com.zenralix.backend.MessageArea;
import com.zenralix.backend.ShoppingArea;
import com.zenralix.lic.wxapi.WXEntryActivity;
import com.zenralix.util.PreferencesUtil;

/** Issue 6: member and merchant accounts and the personal centre, run through their screens. */
public class AccountTest extends AppTest {

	/**
	 * Runs after every test so a property or the static mobile value set by one test cannot steer
	 * the next.
	 */
	@After
	public void reset() {
		for (String property : new String[] { "lic.qq.openid", "lic.weibo.uid", "lic.wechat.code", "lic.scan.result" }) {
			System.clearProperty(property);
		}
		RegisterActivity.mobile = "";
	}

	/**
	 * Replaces the whole text of the EditText with this id; it does not append.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/**
	 * Class name of the activity an intent targets, for comparing with a class's getName().
	 */
	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * The captcha the account area holds for a number, looked up with the number as key.
	 */
	private static String captcha(String mobileNum) {
		return state.area(AccountArea.Accounts.class).captchas.get(mobileNum);
	}

	/** Sends a captcha to mobileNum from the screen (et_tel, tv_send_code) and returns it. */
	private static String sendCode(Activity activity, String mobileNum) {
		type(activity, R.id.et_tel, mobileNum);
		click(activity, R.id.tv_send_code);
		waitForToast("验证码已发送");
		assertEquals(View.VISIBLE, view(activity, R.id.tv_count_down).getVisibility());
		return captcha(mobileNum);
	}

	/** J5: empty fields, a wrong password, then a login that stores the member, remembers the password and broadcasts the cart count. */
	@Test
	public void memberLogin() {
		Map<String, Object> member = state.newMember("13800006001", "abc123");
		List<ShoppingArea.CartLine> lines = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			lines.add(new ShoppingArea.CartLine());
		}
		// Three cart lines under the member's number are what later yields cartItemQuantity 3 and
		// a broadcast NUM of 3.
		state.area(ShoppingArea.Data.class).carts.put("13800006001", lines);
		LoginActivity login = start(LoginActivity.class, "TYPE", "HOME");
		assertEquals(login.getString(R.string.login_title), text(login, R.id.tv_title));
		// Empty-field checks answer at once, so the latest toast is read directly; the wrong
		// password below needs waitForToast.
		click(login, R.id.iv_login);
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_tel, "13800006001");
		click(login, R.id.iv_login);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// Remember is ticked before the wrong attempt; only after the later success does the next
		// login screen come pre-filled.
		click(login, R.id.ll_remember_member_pass);
		type(login, R.id.et_psw, "abc124");
		click(login, R.id.iv_login);
		waitForToast("密码错误");
		// A rejected password leaves the global login flag off.
		assertFalse(BaseApplication.is_login);

		type(login, R.id.et_psw, "abc123");
		click(login, R.id.iv_login);
		Intent next = waitForStart(login);
		assertEquals(PersonalCenterActivity.class.getName(), started(next));
		assertEquals("LOGIN", next.getStringExtra("TYPE"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Success both sets the static login flag and finishes the login screen.
		assertTrue(BaseApplication.is_login && login.isFinishing());
		// The stored apiKey must be the member's own, and isNullWithdPsw is expected to be true
		// right after this first login.
		assertEquals(member.get("apiKey"), prefs().getString("apiKey", null));
		assertEquals(3, prefs().getInt("cartItemQuantity", 0));
		assertTrue(prefs().getBoolean("isNullWithdPsw", false));
		// The cart count goes out as an active_commodity_cart broadcast; get() fails the test if
		// none was sent.
		Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "active_commodity_cart".equals(i.getAction())).findFirst().get();
		assertEquals(3, cart.getIntExtra("NUM", 0));

		// remembered: the next login screen is filled in
		LoginActivity again = start(LoginActivity.class);
		assertEquals("13800006001", text(again, R.id.et_tel));
		assertEquals("abc123", text(again, R.id.et_psw));
	}

	/** J6: QQ, Weibo and WeChat (through WXEntryActivity) sign in; one id is one member; the personal centre refreshes by it. */
	@Test
	public void thirdPartyLogins() {
		LoginActivity login = start(LoginActivity.class);
		// With no id properties set yet, Weibo reports a cancelled authorisation and WeChat a
		// missing client.
		click(login, R.id.iv_sina);
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		click(login, R.id.iv_weixin);
		assertEquals("手机未安装手机客户端，请安装后再使用微信登陆", ShadowToast.getTextOfLatestToast());

		System.setProperty("lic.qq.openid", "qq6001");
		click(login, R.id.iv_qq);
		waitFor(login::isFinishing);
		assertEquals("qq6001", prefs().getString("openid", ""));
		assertEquals("1", prefs().getString("loginType", ""));
		// Third-party members are keyed by login type and id, here 1 for QQ, and that key also
		// serves as mobileNum.
		Map<String, Object> qq = state.members.get("1:qq6001");
		assertEquals("1:qq6001", qq.get("mobileNum"));
		assertEquals(qq.get("apiKey"), prefs().getString("apiKey", null));
		// A fresh centre refreshes the member by the stored id and shows the QQ default name.
		PersonalCenterActivity centre = start(PersonalCenterActivity.class);
		waitForToast("刷新成功");
		assertEquals("QQ用户", text(centre, R.id.tv_name));

		System.setProperty("lic.weibo.uid", "wb6001");
		LoginActivity weibo = start(LoginActivity.class);
		click(weibo, R.id.iv_sina);
		waitFor(weibo::isFinishing);
		// Weibo members use type 2, with keys of the form 2:uid.
		assertEquals("2", prefs().getString("loginType", ""));
		assertTrue(state.members.containsKey("2:wb6001"));

		System.setProperty("lic.wechat.code", "code6001");
		LoginActivity weChat = start(LoginActivity.class);
		// WeChat hands off through a started intent, and the test builds WXEntryActivity from it
		// to finish the sign-in.
		click(weChat, R.id.iv_weixin);
		Intent entry = shadowOf(weChat).getNextStartedActivity();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get();
		assertEquals(PersonalCenterActivity.class.getName(), started(waitForStart(wx)));
		// The WeChat code gains a wx_ prefix to form the id, giving the key 3:wx_code6001.
		assertEquals("wx_code6001", prefs().getString("openid", ""));
		assertEquals("3", prefs().getString("loginType", ""));
		Object apiKey = state.members.get("3:wx_code6001").get("apiKey");
		assertEquals(apiKey, prefs().getString("apiKey", null));

		// the same id again is the same member
		Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
		// Replaying the same entry intent issues a new apiKey; waiting for that change shows the
		// second sign-in has finished.
		waitFor(() -> !apiKey.equals(prefs().getString("apiKey", null)));
		// Still three keys, 1:qq6001, 2:wb6001 and 3:wx_code6001, so the repeat created no fourth
		// member.
		assertEquals(3, state.members.keySet().stream().filter(k -> k.endsWith("6001") && k.contains(":")).count());

		// WeChat's cancelled (-2) and refused (-4) replies only tell so
		for (int errCode : new int[] { -2, -4 }) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = errCode;
			Bundle extras = new Bundle();
			// toBundle writes the reply into extras, which become the launch intent of the entry
			// activity.
			resp.toBundle(extras);
			WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
			assertEquals(errCode == -2 ? "发送取消" : "发送被拒绝", ShadowToast.getTextOfLatestToast());
			assertTrue(reply.isFinishing());
		}
	}

	/** J7, J8: the introducer by scan, the register checks and captcha, then the personal profile. */
	@Test
	public void registerPersonalAndCompleteProfile() {
		state.newMember("13800006002", "123456");
		// A controller is kept so the test can cycle the screen's lifecycle after scanning.
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("TYPE", "PERSONAL")).setup();
		RegisterActivity register = controller.get();
		assertEquals(register.getString(R.string.login_register_title), text(register, R.id.tv_title));
		// scanning the introducer's QR code (its mobileNum, see qrCodeAndLogOut) fills the field on return
		System.setProperty("lic.scan.result", "13800006002");
		click(register, R.id.iv_scan);
		Intent scan = shadowOf(register).getNextStartedActivity();
		assertEquals("INSTRODUCER", scan.getStringExtra("TYPE"));
		// The scanner is started from the intent the register screen sent and finishes once it has
		// read lic.scan.result.
		ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan).setup().get();
		waitFor(scanner::isFinishing);
		// Pausing and resuming stands in for coming back from the scanner; the introducer field is
		// checked only after this.
		controller.pause().stop().restart().start().resume();
		assertEquals("13800006002", text(register, R.id.et_introducer));

		// Ten digits, one short of a full mobile number, fail the format check before any captcha
		// is sent.
		type(register, R.id.et_tel, "1380000600");
		click(register, R.id.iv_next_step);
		assertEquals("手机号格式错误!", ShadowToast.getTextOfLatestToast());
		String code = sendCode(register, "13800006003");
		click(register, R.id.iv_next_step);
		assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(register, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		// Five characters fail the password format check.
		type(register, R.id.et_psw, "12345");
		click(register, R.id.iv_next_step);
		assertEquals("密码格式错误!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_psw, "pass6003");
		type(register, R.id.et_repsw, "pass6004");
		click(register, R.id.iv_next_step);
		assertEquals("两次密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_repsw, "pass6003");
		click(register, R.id.iv_next_step);
		waitForToast("验证码错误");
		// After the code is refused, the next-step button stays shown so the user can try again.
		assertEquals(View.VISIBLE, view(register, R.id.iv_next_step).getVisibility());
		type(register, R.id.et_code, code);
		click(register, R.id.iv_next_step);
		Intent perfect = waitForStart(register);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800006003", perfect.getStringExtra("MOBILE"));
		// The scanned number is stored as the new member's introducer.
		assertEquals("13800006002", state.members.get("13800006003").get("introducer"));

		PerfectPersonageActvity profile = Robolectric.buildActivity(PerfectPersonageActvity.class, perfect).setup().get();
		type(profile, R.id.et_name, "张三");
		// A 14-digit ID number is refused; the 18-digit one below is accepted.
		type(profile, R.id.et_cardno, "11010119900307");
		click(profile, R.id.iv_finish);
		assertEquals("身份证号格式错误！", ShadowToast.getTextOfLatestToast());
		type(profile, R.id.et_cardno, "110101199003077777");
		type(profile, R.id.et_bank_name, "工商银行");
		type(profile, R.id.et_opening_bank, "上海分行");
		type(profile, R.id.et_username, "张三");
		click(profile, R.id.iv_finish);
		assertEquals("卡号不能空", ShadowToast.getTextOfLatestToast());
		// The two card numbers differ only in the last digit; the first is refused as malformed
		// and the second accepted.
		type(profile, R.id.et_card_no, "4111111111111112");
		click(profile, R.id.iv_finish);
		assertEquals("卡号格式错误!", ShadowToast.getTextOfLatestToast());
		type(profile, R.id.et_card_no, "4111111111111111");
		click(profile, R.id.iv_finish);
		// A finished profile sends the user to log in rather than to the centre.
		assertEquals(LoginActivity.class.getName(), started(waitForStart(profile)));
		assertTrue(profile.isFinishing());
		Map<String, Object> member = state.members.get("13800006003");
		assertEquals("张三", member.get("name"));
		assertEquals("4111111111111111", member.get("bankAccount"));
	}

	/** J7 merchant, J11: registration, then merchant login: 666 to the forms until registered, then the centre. */
	@Test
	public void registerAndLogInAMerchant() {
		RegisterActivity register = start(RegisterActivity.class, "TYPE", "MERCHANT");
		// Merchant registration hides the introducer row.
		assertEquals(View.GONE, view(register, R.id.rl_introducer).getVisibility());
		String code = sendCode(register, "13800006011");
		type(register, R.id.et_code, code);
		type(register, R.id.et_psw, "shop6011");
		type(register, R.id.et_repsw, "shop6011");
		click(register, R.id.iv_next_step);
		// After registering, a merchant goes first to the basic info form, opened in PERFECT mode.
		Intent basic = waitForStart(register);
		assertEquals(MerchantBasicInfoActivity.class.getName(), started(basic));
		assertEquals("PERFECT", basic.getStringExtra("TYPE"));
		Map<String, Object> seller = state.sellers.get("13800006011");

		MerchantLoginActivity login = start(MerchantLoginActivity.class, "TYPE", "HOME");
		// Remember is ticked, yet the wrong password leaves seller_password empty, so nothing is
		// stored on failure.
		click(login, R.id.ll_remember_seller_pass);
		type(login, R.id.et_tel, "13800006011");
		type(login, R.id.et_psw, "shop6012");
		click(login, R.id.iv_login);
		waitForToast("密码错误");
		assertEquals("", prefs().getString("seller_password", ""));
		type(login, R.id.et_psw, "shop6011");
		click(login, R.id.iv_login);
		Intent form = waitForStart(login);
		assertEquals(MerchantBasicInfoActivity.class.getName(), started(form));
		// While the seller is not yet set up, login reopens the basic info form and passes the
		// typed password along.
		assertEquals("shop6011", form.getStringExtra("PASSWORD"));

		seller.put("_helpedBy", "13800006001"); // as MerchantArea marks a firm a member registered
		click(login, R.id.iv_login);
		assertEquals(PerfectMerchantActivity.class.getName(), started(waitForStart(login)));

		// Adding _registered on top of _helpedBy moves the route from PerfectMerchantActivity to
		// the merchant centre.
		seller.put("_registered", true);
		click(login, R.id.iv_login);
		Intent centre = waitForStart(login);
		assertEquals(MerchantCenterActivity.class.getName(), started(centre));
		assertEquals("LOGIN", centre.getStringExtra("TYPE"));
		// Merchant login uses its own flag and key, is_seller_login and seller_apiKey, apart from
		// the member ones.
		assertTrue(BaseApplication.is_seller_login);
		assertEquals(seller.get("apiKey"), prefs().getString("seller_apiKey", null));
		// The remembered password fills the next merchant login screen.
		assertEquals("shop6011", text(start(MerchantLoginActivity.class), R.id.et_psw));
	}

	/** J9: forgotten password: the captcha step, then the new password, which logs in. */
	@Test
	public void forgottenPassword() {
		state.newMember("13800006021", "old6021");
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, "memberCategory", "0");
		String code = sendCode(forget, "13800006021");
		click(forget, R.id.iv_next_step);
		assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_code, code);
		click(forget, R.id.iv_next_step);
		// The password fields sit in ll_reset, which shows only once the captcha passes, so the
		// test waits for it.
		waitFor(() -> view(forget, R.id.ll_reset).getVisibility() == View.VISIBLE);
		assertEquals(forget.getString(R.string.login_reset_title), text(forget, R.id.tv_title));
		type(forget, R.id.et_psw, "new6021");
		type(forget, R.id.et_repsw, "new6022");
		click(forget, R.id.iv_finish);
		assertEquals("两次密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_repsw, "new6021");
		click(forget, R.id.iv_finish);
		waitFor(forget::isFinishing);
		assertEquals("new6021", state.members.get("13800006021").get("_password"));

		// the captcha is used up: step 1 again with it fails
		ForgetPasswordActivity again = start(ForgetPasswordActivity.class, "memberCategory", "0");
		type(again, R.id.et_tel, "13800006021");
		type(again, R.id.et_code, code);
		click(again, R.id.iv_next_step);
		waitForToast("验证码错误");
		assertEquals(View.GONE, view(again, R.id.ll_reset).getVisibility());
	}

	/** J10: change the login password: the checks, a wrong old password, then the change. */
	@Test
	public void changeLoginPassword() {
		Map<String, Object> member = signedInMember("13800006031");
		UpdatePasswordActivity update = start(UpdatePasswordActivity.class, "TYPE", "PERSONAL");
		// With the new password typed only once, the mismatch toast comes before any old-password
		// check.
		type(update, R.id.et_old_psw, "000000");
		type(update, R.id.et_new_psw, "new6031");
		click(update, R.id.iv_sure);
		assertEquals("新密码两次输入不一致！", ShadowToast.getTextOfLatestToast());
		type(update, R.id.et_repsw, "new6031");
		click(update, R.id.iv_sure);
		waitForToast("原密码错误");
		// 123456 is expected to be the password signedInMember gives the member.
		type(update, R.id.et_old_psw, "123456");
		click(update, R.id.iv_sure);
		waitFor(update::isFinishing);
		assertEquals("new6031", member.get("_password"));
	}

	/** J12: the merchant password gate before my products and before the basic info. */
	@Test
	public void merchantPasswordGate() {
		Map<String, Object> seller = signedInSeller("13800006041", "六号小店");
		// The licence set here must come back in the static bean the basic info screen reads.
		seller.put("businessLicence", "SH6041");
		// The TYPE extra picks where a correct password leads: MYPRODUCT to MyProductActivity,
		// BASIC_INFO to the basic info form in BASIC mode.
		PasswordAccreditActivity products = start(PasswordAccreditActivity.class, "TYPE", "MYPRODUCT");
		click(products, R.id.iv_next_step);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// 654321 is refused, and 123456, the password signedInSeller gives the seller, is
		// accepted.
		type(products, R.id.et_psw, "654321");
		click(products, R.id.iv_next_step);
		waitForToast("密码错误");
		type(products, R.id.et_psw, "123456");
		click(products, R.id.iv_next_step);
		assertEquals(MyProductActivity.class.getName(), started(waitForStart(products)));
		assertTrue(products.isFinishing());

		PasswordAccreditActivity info = start(PasswordAccreditActivity.class, "TYPE", "BASIC_INFO");
		type(info, R.id.et_psw, "123456");
		click(info, R.id.iv_next_step);
		assertEquals("BASIC", waitForStart(info).getStringExtra("TYPE"));
		assertEquals("SH6041", MerchantBasicInfoActivity.sellerMemberInfoBean.getBusinessLicence());
		assertEquals("六号小店", MerchantBasicInfoActivity.sellerMemberInfoBean.getName());
		// After a successful check the password field is cleared.
		assertEquals("", text(info, R.id.et_psw));
		// The static bean outlives the test, so it is cleared to keep it out of other tests.
		MerchantBasicInfoActivity.sellerMemberInfoBean = null;
	}

	/** J13: the personal centre logs in again and shows the member's money and badges; its entries open their screens. */
	@Test
	public void personalCentreOverview() {
		Map<String, Object> member = signedInMember("13800006051");
		// The stored mobile and password let the centre log in again when it starts.
		prefs().edit().putString("member_mobile", "13800006051").putString("member_password", "123456").commit();
		member.put("balance", "10.5");
		// Property money is balance plus frozen funds: 10.5 + 2.255 = 12.755, shown with two
		// decimals as ￥12.76.
		member.put("frozenFund", "2.255");
		member.put("canCash", "8");
		for (int i = 0; i < 11; i++) {
			Map<String, Object> order = new HashMap<>();
			order.put("_member", "13800006051");
			// Ten orders are confirmed and one completed, and the badges are expected to read 9+
			// and 1.
			order.put("orderStatus", i < 10 ? "confirmed" : "completed");
			state.orders.put("O6051-" + i, order);
		}
		state.area(MessageArea.Messages.class).add(state, member, "欢迎", "欢迎使用");
		PersonalCenterActivity centre = start(PersonalCenterActivity.class);
		waitFor(() -> text(centre, R.id.tv_property_money).equals("￥12.76"));
		assertEquals("13800006051", text(centre, R.id.tv_name));
		assertEquals("￥8", text(centre, R.id.tv_withdraw_money));
		assertEquals("9+", text(centre, R.id.tv_order_num));
		assertEquals("1", text(centre, R.id.tv_sys_msg_num));
		assertEquals("1", text(centre, R.id.tv_evaluate_num));

		// entries and screens are parallel arrays: each click must start the class at the same
		// index.
		int[] entries = { R.id.ll_money, R.id.ll_scan, R.id.rl_order, R.id.rl_ad, R.id.rl_basic_info, R.id.rl_sys_msg,
				R.id.rl_login_psw, R.id.rl_addr, R.id.rl_evaluate, R.id.rl_auction, R.id.rl_firm, R.id.rl_attention,
				R.id.rl_publish, R.id.rl_receive_resume };
		Class<?>[] screens = { FundRecordActivity.class, ScanCodeActivity.class, MyOrderActivity.class, MyAdActivity.class,
				BasicInfoActivity.class, SystemMessageActivity.class, UpdatePasswordActivity.class, MyAddressActivity.class,
				MyEvaluateActivity.class, MyAuctionActivity.class, MyFirmActivity.class, MyAttentionActivity.class,
				MyPublishInfoActivity.class, MyReceiveResumeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(centre, entries[i]);
			// getNextStartedActivity consumes each started intent, so every pass sees only its own
			// click's start.
			assertEquals(screens[i].getName(), started(shadowOf(centre).getNextStartedActivity()));
		}

		// J15: without feedback yet, the feedback entry opens the form
		click(centre, R.id.rl_feedback);
		Intent feedback = waitForStart(centre);
		assertEquals(FeedBackActivity.class.getName(), started(feedback));
		assertEquals("PERSONAL", feedback.getStringExtra("TYPE"));

		// a wrong stored password only tells the refresh failed
		prefs().edit().putString("member_password", "x").commit();
		start(PersonalCenterActivity.class);
		waitForToast("数据更新失败");
	}

	/**
	 * Waits for a dialog with this title and fills its et_psw field.
	 */
	private static void enterPassword(String title, String password) {
		Dialog dialog = waitForDialog(title);
		((EditText) dialog.findViewById(R.id.et_psw)).setText(password);
	}

	/** J14: withdrawing asks for a withdrawal password first (601); it is set twice-typed, then checked when changed. */
	@Test
	public void withdrawalPassword() {
		Map<String, Object> member = signedInMember("13800006061");
		member.put("canCash", "25.00");
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, "TYPE", "LOGIN");
		String newTitle = centre.getString(R.string.withdraw_dialog_new_title);
		String again = centre.getString(R.string.withdraw_dialog_title_again);
		// With no withdrawal password yet, withdrawing opens the new-password dialog and then the
		// confirm dialog.
		click(centre, R.id.ll_withdraw);
		enterPassword(newTitle, "111111");
		enterPassword(again, "111112");
		waitForToast("提现新密码两次输入不一致！");
		click(centre, R.id.ll_withdraw);
		enterPassword(newTitle, "111111");
		enterPassword(again, "111111");
		waitForToast("提现密码设置成功");
		assertFalse(prefs().getBoolean("isNullWithdPsw", true));
		assertEquals("111111", member.get("_cashPassword"));

		// Once a password is set, withdrawing leads to WithdrawActivity with the cash amount
		// passed as PRICE.
		click(centre, R.id.ll_withdraw);
		Intent withdraw = waitForStart(centre);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(WithdrawActivity.class.getName(), started(withdraw));
		assertEquals("25.00", withdraw.getStringExtra("PRICE"));

		// Changing asks for the old password first, but a wrong one is refused only after the new
		// one is entered twice, and the old one stays.
		click(centre, R.id.rl_withdraw_psw);
		enterPassword(centre.getString(R.string.withdraw_dialog_title), "999999");
		enterPassword(newTitle, "222222");
		enterPassword(again, "222222");
		waitForToast("原提现密码错误");
		assertEquals("111111", member.get("_cashPassword"));
		click(centre, R.id.rl_withdraw_psw);
		enterPassword(centre.getString(R.string.withdraw_dialog_title), "111111");
		enterPassword(newTitle, "222222");
		enterPassword(again, "222222");
		waitForToast("提现密码设置成功");
		assertEquals("222222", member.get("_cashPassword"));
	}

	/** J16, J17: my QR code shows a picture of the member's code, closed by a tap; logging out forgets the member on both sides. */
	@Test
	public void qrCodeAndLogOut() throws Exception {
		Map<String, Object> member = signedInMember("13800006071");
		// The stored name becomes the QR dialog's title.
		prefs().edit().putString("name", "李四").commit();
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, "TYPE", "LOGIN");
		click(centre, R.id.rl_code);
		Dialog code = waitForDialog("李四");
		assertEquals("李四", ((TextView) code.findViewById(R.id.dialog_title)).getText().toString());
		// The QR image is read back to text, which must be the member's mobile number.
		assertEquals("13800006071", OrdersTest.qrText((android.widget.ImageView) code.findViewById(R.id.iv_code)));
		code.findViewById(R.id.iv_code).performClick();
		assertFalse(code.isShowing());

		// Logging out clears the key in preferences and on the member, and opens login in HOME
		// mode.
		click(centre, R.id.iv_loginout);
		Intent login = waitForStart(centre);
		assertEquals(LoginActivity.class.getName(), started(login));
		assertEquals("HOME", login.getStringExtra("TYPE"));
		assertFalse(BaseApplication.is_login);
		assertNull(prefs().getString("apiKey", null));
		assertNull(member.get("apiKey"));
		// the old key no longer works
		click(centre, R.id.rl_code);
		waitForToast("请先登录");
	}

	/** J18: edit the basic info from the centre a password login opened: the checks, the save, and the centre shows it on return. */
	@Test
	public void editBasicInfo() {
		Map<String, Object> member = signedInMember("13800006081");
		// The centre is started with TYPE LOGIN and stored credentials, as after a password login.
		prefs().edit().putString("member_mobile", "13800006081").putString("member_password", "123456").putString("name", "王五")
				.putString("introducer", "13800006001").commit();
		ActivityController<PersonalCenterActivity> centre = Robolectric.buildActivity(PersonalCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("TYPE", "LOGIN")).setup();
		click(centre.get(), R.id.rl_basic_info);
		BasicInfoActivity info = Robolectric.buildActivity(BasicInfoActivity.class, shadowOf(centre.get()).getNextStartedActivity()).setup().get();
		// The centre is paused and stopped behind the info screen so it can be resumed later.
		centre.pause().stop();
		assertEquals("王五", text(info, R.id.tv_name));
		assertEquals("13800006001", text(info, R.id.tv_introducer));
		// iv_attention toggles: the first click opens the edit fields, later ones validate and
		// save.
		click(info, R.id.iv_attention);
		assertEquals(View.VISIBLE, view(info, R.id.et_tel).getVisibility());
		click(info, R.id.iv_attention);
		assertEquals("联系电话不能为空！", ShadowToast.getTextOfLatestToast());
		// A number with an area code and a dash is accepted as the contact phone.
		type(info, R.id.et_tel, "021-61234567");
		type(info, R.id.et_name, "王小五");
		type(info, R.id.et_identity_card, "110101199003077777");
		type(info, R.id.et_alipay, "ww@example.com");
		click(info, R.id.iv_attention);
		waitForToast("修改成功");
		assertEquals(View.GONE, view(info, R.id.et_tel).getVisibility());
		assertEquals("021-61234567", text(info, R.id.tv_tel));
		assertTrue(PreferencesUtil.getPreferences(info, "isRefesh", false));
		assertEquals("021-61234567", member.get("phone"));
		assertEquals("ww@example.com", member.get("alipayAccount"));

		// back in the centre, it fetches the member again
		centre.restart().start().resume();
		waitFor(() -> text(centre.get(), R.id.tv_name).equals("王小五"));
		// A fresh info screen shows the saved phone, so the change lasts beyond the screen that
		// made it.
		assertEquals("021-61234567", text(start(BasicInfoActivity.class), R.id.tv_tel));
	}
}
