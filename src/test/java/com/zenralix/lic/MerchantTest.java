/*
 * Robolectric tests for the merchant centre, merchant registration and profile editing, firms
 * registered by a member on a merchant's behalf, merchant bills and auction publishing, all run
 * against the fake backend in state. Private helpers seed state directly with sellers, firms and
 * orders, and drive the category dialog, the map pick, the password gate, password dialogs and the
 * date picker as a user would. Typing, picture and intent-following helpers come from ProductTest,
 * while withdrawal pages and password entry come from FundAdTest. Each test ends by checking both
 * what the screens show and the maps stored in state. The static profile bean is cleared after
 * every test.
 */
package com.zenralix.lic;

import static com.zenralix.lic.ProductTest.choosePictures;
import static com.zenralix.lic.ProductTest.devicePicture;
import static com.zenralix.lic.ProductTest.follow;
import static com.zenralix.lic.ProductTest.picturesLoaded;
import static com.zenralix.lic.ProductTest.served;
import static com.zenralix.lic.ProductTest.text;
import static com.zenralix.lic.ProductTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.backend.FundAdArea;
import com.zenralix.backend.MessageArea;

/** Issue 9: the merchant centre, the merchant profile, firms a member helps, merchant funds and auctions. */
public class MerchantTest extends AppTest {

	/**
	 * Clears the static profile bean so a profile loaded by one test does not show up in the next.
	 */
	@After
	public void reset() {
		MerchantBasicInfoActivity.sellerMemberInfoBean = null;
	}

	/** Picks the category, once the categories (606) have arrived. */
	private static void chooseCategory(Activity form, String name) {
		// Each try opens the category dialog and looks for the name. If the categories have not
		// arrived yet, it dismisses the dialog and returns false, so waitFor retries without
		// stacking dialogs.
		waitFor(() -> {
			click(form, R.id.rl_merchant_catgory);
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView list = dialog.findViewById(R.id.listview);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(list.getAdapter().getItem(i))) {
					// A null view is enough; the list's item-click listener only gets the
					// position.
					list.performItemClick(null, i, i);
					return true;
				}
			}
			dialog.dismiss();
			return false;
		});
		// Runs pending tasks so the chosen category is shown before the assertion.
		later(0);
		assertEquals(name, text(form, R.id.tv_merchant_catgory));
	}

	/** Picks a place on MapActivity from the form's iv_place; returns the address et_addr then shows. */
	private static String pickPlace(Activity form, double lat, double lng) {
		click(form, R.id.iv_place);
		// follow builds the MapActivity from the intent the form started.
		MapActivity map = follow(waitForStart(form), MapActivity.class);
		((MapView) view(map, R.id.bmapView)).getMap().getOnMapLongClickListener().onMapLongClick(new LatLng(lat, lng));
		// The long press is named asynchronously; a name containing 附近 means the look-up
		// succeeded.
		waitFor(() -> text(map, R.id.tv_name).contains("附近"));
		click(map, R.id.btn_checked);
		// The form's address field updates only after the map confirms, so the test waits again
		// and returns that text for later comparison with the stored address.
		waitFor(() -> text(form, R.id.et_addr).contains("附近"));
		return text(form, R.id.et_addr);
	}

	/** Opens 基本信息 behind the password gate as the signed-in seller. */
	private static MerchantBasicInfoActivity profileBehindGate() {
		// TYPE BASIC_INFO opens the gate that leads to the profile; the password typed is the
		// 123456 these tests give their sellers.
		PasswordAccreditActivity gate = start(PasswordAccreditActivity.class, "TYPE", "BASIC_INFO");
		type(gate, R.id.et_psw, "123456");
		click(gate, R.id.iv_next_step);
		return follow(waitForStart(gate), MerchantBasicInfoActivity.class);
	}

	/**
	 * No confirm button is pressed: setting the digits and running pending tasks is enough to move
	 * the dialog on.
	 */
	private static void password(String title, String digits) {
		((TextView) waitForDialog(title).findViewById(R.id.et_psw)).setText(digits);
		later(0);
	}

	/** Picks 10:00 on the day so many days ahead in the date dialog of the view. */
	private static String pickDate(Activity form, int id, int daysAhead) {
		click(form, id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The day picked is today plus daysAhead; the time is always fixed at 10:00.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysAhead);
		// Calendar months start at 0, so one is added to set the month picker.
		int[][] values = { { R.id.year, day.get(Calendar.YEAR) }, { R.id.month, day.get(Calendar.MONTH) + 1 },
				{ R.id.day, day.get(Calendar.DAY_OF_MONTH) }, { R.id.hours, 10 }, { R.id.mins, 0 } };
		for (int[] value : values) {
			((NumberPicker) dialog.findViewById(value[0])).setValue(value[1]);
		}
		dialog.findViewById(R.id.confirm_btn).performClick();
		later(0);
		// Returns the text the form should show, as yyyy-MM-dd followed by 10:00, so callers can
		// compare start and end dates.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:00";
	}

	private static Map<String, Object> helpedFirm(String member, String mobileNum, String name) {
		// A helped firm is a seller with password 654321 that is not yet registered.
		Map<String, Object> firm = state.newSeller(mobileNum, "654321");
		firm.put("name", name);
		// The licence is BL plus the mobile, and the introduction is the name plus 简介, which
		// auctionOfAFirm checks.
		firm.put("businessLicence", "BL" + mobileNum);
		firm.put("introduction", name + "简介");
		// _helpedBy links the firm to the helping member's mobile, which is how the member's firm
		// lists find it.
		firm.put("_helpedBy", member);
		return firm;
	}

	/**
	 * Writes an order straight into state.orders with a fresh O-prefixed sn, dated daysAgo days
	 * back in yyyy-MM-dd HH:mm:ss, and linked to the buyer and to the firm's id.
	 */
	private static void paidOrder(Map<String, Object> firm, String buyer, String amount, int daysAgo, boolean paid) {
		Map<String, Object> order = new LinkedHashMap<>();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -daysAgo);
		String sn = "O" + state.nextId();
		order.put("sn", sn);
		order.put("paymentStatus", paid ? "paid" : "unpaid");
		order.put("amount", new BigDecimal(amount));
		order.put("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getTime()));
		order.put("_member", buyer);
		order.put("_sellerId", firm.get("id"));
		state.orders.put(sn, order);
	}

	/**
	 * Builds the row view at adapter position i and reads one text field from it; in these lists
	 * position 0 is the header row.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** M1: the centre logs in again with the saved account and shows the seller's figures and badges. */
	@Test
	public void dashboardShowsTheSeller() {
		Map<String, Object> seller = state.newSeller("13800009001", "123456");
		seller.put("name", "九号小店");
		seller.put("balance", "88.00");
		seller.put("_registered", true);
		// Of the three orders only the 12.50 one is both paid and dated today, so today's figure
		// is ￥12.50, while the order count includes all 3.
		paidOrder(seller, "13800009901", "12.50", 0, true);
		paidOrder(seller, "13800009901", "30.00", 2, true);
		paidOrder(seller, "13800009901", "5.00", 0, false);
		// Twelve messages, which the badge caps as 9+.
		for (int i = 0; i < 12; i++) {
			state.area(MessageArea.Messages.class).add(state, seller, "通知" + i, "内容");
		}
		// The saved mobile and password let the centre log in again on its own when it opens.
		prefs().edit().putString("seller_mobile", "13800009001").putString("seller_password", "123456").commit();
		MerchantCenterActivity centre = start(MerchantCenterActivity.class);
		waitFor(() -> text(centre, R.id.tv_name).equals("九号小店"));
		assertTrue(BaseApplication.is_seller_login);
		assertEquals(seller.get("apiKey"), prefs().getString("seller_apiKey", ""));
		assertEquals("￥12.50|￥88.00|3|9+", String.join("|", text(centre, R.id.tv_today), text(centre, R.id.tv_balance),
				text(centre, R.id.tv_order_num), text(centre, R.id.tv_sys_msg_num)));
		click(centre, R.id.rl_basic_info);
		assertEquals("BASIC_INFO", waitForStart(centre).getStringExtra("TYPE"));
	}

	/** M2: with no withdrawal password the dialogs set one (a mismatch is refused); then a withdrawal to the seller's card. */
	@Test
	public void withdrawalPasswordThenWithdraw() {
		Map<String, Object> seller = signedInSeller("13800009002", "九号提现店");
		seller.put("balance", "50.00");
		// seller_isNullWithdPsw set to true makes the withdraw button ask for a new withdrawal
		// password first; the bank fields fill the withdrawal card.
		prefs().edit().putBoolean("seller_isNullWithdPsw", true).putString("seller_bankName", "农业银行").putString("seller_depositBank", "闵行支行")
				.putString("seller_accountName", "九号").putString("seller_bankAccount", "6228000011112222").commit();
		MerchantCenterActivity centre = start(MerchantCenterActivity.class, "TYPE", "LOGIN");
		click(centre, R.id.ll_withdraw);
		password("请设置提现密码", "123456");
		// A second entry that differs from the first is refused with the mismatch toast.
		password("请再次输入提现密码", "654321");
		waitForToast("提现新密码两次输入不一致！");
		// The withdrawal password row starts the setting dialogs again.
		click(centre, R.id.rl_withdraw_psw);
		password("请设置提现密码", "246810");
		password("请再次输入提现密码", "246810");
		waitForToast("提现密码设置成功");
		assertFalse(prefs().getBoolean("seller_isNullWithdPsw", true));
		// The password is stored on the server side as _cashPassword.
		assertEquals("246810", seller.get("_cashPassword"));
		click(centre, R.id.ll_withdraw);
		// The first page of WithdrawActivity is the card that shows the balance and the bank.
		View card = FundAdTest.page(follow(waitForStart(centre), WithdrawActivity.class), 0);
		assertEquals("50.00|农业银行", ((TextView) card.findViewById(R.id.tv_price)).getText() + "|" + ((TextView) card.findViewById(R.id.et_brank_name)).getText());
		((TextView) card.findViewById(R.id.et_roll_out_money)).setText("20");
		card.findViewById(R.id.iv_sure).performClick();
		FundAdTest.typePassword("246810");
		waitForToast("提现申请已提交");
		// Withdrawing 20 from 50.00 leaves a balance of 30.00 and records 20 under cashed.
		assertEquals("30.00|20", seller.get("balance") + "|" + seller.get("cashed"));
	}

	/** M3, M4: feedback with none yet opens the writing page, with some the list; log out ends the login. */
	@Test
	public void feedbackEntryAndLogOut() throws Exception {
		Map<String, Object> seller = signedInSeller("13800009003", "九号反馈店");
		MerchantCenterActivity centre = start(MerchantCenterActivity.class, "TYPE", "LOGIN");
		click(centre, R.id.rl_feedback);
		// With no feedback yet the button opens the writing page, tagged as a merchant's feedback.
		Intent feedback = waitForStart(centre);
		assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("MERCHANT", feedback.getStringExtra("TYPE"));
		// Feedback is added through a direct backend call with the seller's key, so the next tap
		// finds some.
		AuctionTest.call("addFeedback", "apiKey", (String) seller.get("apiKey"), "content", "九号的意见");
		click(centre, R.id.rl_feedback);
		assertEquals(FeedBackListActivity.class.getName(), waitForStart(centre).getComponent().getClassName());
		click(centre, R.id.iv_loginout);
		waitForToast("已退出登录");
		assertFalse(BaseApplication.is_seller_login);
		// Logging out opens the merchant login with TYPE HOME, finishes the centre and removes the
		// seller's apiKey on the server side.
		Intent login = waitForStart(centre);
		assertEquals(MerchantLoginActivity.class.getName() + "|HOME", login.getComponent().getClassName() + "|" + login.getStringExtra("TYPE"));
		assertTrue(centre.isFinishing());
		assertNull(seller.get("apiKey"));
	}

	/** M5: a new merchant's profile with a category, freight rules, a place picked on the map and then a picture (the place stays). */
	@Test
	@SuppressWarnings("unchecked")
	public void registeringAMerchantProfile() throws Exception {
		Map<String, Object> seller = state.newSeller("13800009004", "123456");
		// A picture file on the device, filled with one colour, for comparing the bytes after
		// upload.
		File photo = devicePicture("shop9.png", 0x336699);
		MerchantBasicInfoActivity form = start(MerchantBasicInfoActivity.class, "TYPE", "PERFECT", "MOBILE", "13800009004",
				"PASSWORD", "123456");
		type(form, R.id.et_merchant_name, "九号面馆");
		type(form, R.id.et_business_license, "BL9004");
		chooseCategory(form, "餐饮");
		type(form, R.id.et_merchant_tel, "02112345678");
		type(form, R.id.et_describe, "手工拉面 100%");
		type(form, R.id.et_bank_name, "工商银行");
		type(form, R.id.et_opening_bank, "徐汇支行");
		type(form, R.id.et_username, "张三");
		type(form, R.id.et_card_no, "6222000011112222");
		// ll_cancel is tapped before the freight choice, and the stored isNearShow is checked as 0
		// below.
		click(form, R.id.ll_cancel);
		// The second freight option stores freightType 2 with the two amounts typed next, 100 and
		// 8.
		click(form, R.id.ll_coach_factory2);
		type(form, R.id.et_meet_freight, "100");
		type(form, R.id.et_nomeet_freight, "8");
		String place = pickPlace(form, 31.2, 121.4);
		choosePictures(form, "10", photo);
		click(form, R.id.iv_attention);
		waitForToast("商家信息已完善，请登录");
		assertTrue(form.isFinishing());
		assertEquals(true, seller.get("_registered"));
		// 餐饮 is stored with operateCategoryId 1, and the address is exactly the text the map pick
		// put in et_addr.
		assertEquals("九号面馆|BL9004|1|餐饮|02112345678|手工拉面 100%|张三|2|100|8|0|" + place,
				String.join("|", Arrays.asList(seller.get("name"), seller.get("businessLicence"), seller.get("operateCategoryId"),
						seller.get("operateCategoryName"), seller.get("phone"), seller.get("introduction"), seller.get("accountName"), seller.get("freightType"), seller.get("postageLimit"), seller.get("postage"),
						seller.get("isNearShow"), seller.get("address")).stream().map(String::valueOf).toArray(String[]::new)));
		// The coordinates are those of the long press on the map.
		assertEquals(31.2, (Double) seller.get("lat"), 1e-9);
		assertEquals(121.4, (Double) seller.get("lng"), 1e-9);
		List<Map<String, Object>> images = (List<Map<String, Object>>) seller.get("images");
		// The uploaded thumbnail served back must equal the device file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), served((String) images.get(0).get("thumbnail")));
	}

	/** M5 rules: the screen's checks in order, bank details only without Alipay, the server's freight check; another seller's viewed pictures stay out. */
	@Test
	public void profileChecks() throws Exception {
		// A second seller is signed in with one picture so its profile can be viewed first.
		Map<String, Object> viewed = signedInSeller("13800009019", "十九号茶馆");
		viewed.put("images", Arrays.asList(Collections.singletonMap("thumbnail", ProductTest.storedPicture(0x00aa00))));
		viewed.put("freightType", "1");
		MerchantBasicInfoActivity basic = profileBehindGate();
		// Viewing that profile loads its single picture into the strip.
		waitFor(() -> ((LinearLayout) view(basic, R.id.toolbar_items)).getChildCount() == 1);
		Map<String, Object> seller = state.newSeller("13800009005", "123456");
		MerchantBasicInfoActivity form = start(MerchantBasicInfoActivity.class, "TYPE", "PERFECT", "MOBILE", "13800009005",
				"PASSWORD", "123456");
		// A new registration has one child in the strip, as the fresh registration at the end of
		// viewingAndEditingTheProfile has, so the viewed seller's picture is not among them.
		assertEquals(1, ((LinearLayout) view(form, R.id.toolbar_items)).getChildCount());
		// Each step is the toast expected on submit and the field then filled to get past it; an
		// id of 0 means the category is chosen through the dialog instead of typed.
		Object[][] steps = { { "商家名称不能为空！", R.id.et_merchant_name, "九号书店" }, { "营业执照不能为空!", R.id.et_business_license, "BL9005" },
				{ "经营类别不能为空!", 0, "休闲娱乐" }, { "所在地址不能为空!", R.id.et_addr, "上海市杨浦区国定路" },
				{ "手机号不能为空!", R.id.et_merchant_tel, "13800009005" }, { "商家介绍不能为空!", R.id.et_describe, "旧书" },
				{ "银行名称不能空", R.id.et_alipay, "book9@example.com" } };
		for (Object[] step : steps) {
			click(form, R.id.iv_attention);
			waitForToast((String) step[0]);
			if ((Integer) step[1] == 0) {
				chooseCategory(form, (String) step[2]);
			} else {
				type(form, (Integer) step[1], (String) step[2]);
			}
		}
		// The third freight option with no amount passes the screen's checks but is refused with
		// the freight toast, and the seller stays unregistered.
		click(form, R.id.ll_coach_factory3);
		click(form, R.id.iv_attention);
		waitForToast("请正确填写运费金额");
		assertNull(seller.get("_registered"));
		type(form, R.id.et_fixation_freight, "5");
		click(form, R.id.iv_attention);
		waitForToast("商家信息已完善，请登录");
		// With Alipay given, bankName is stored as an empty string.
		assertEquals("3|5|book9@example.com|", seller.get("freightType") + "|" + seller.get("postage") + "|"
				+ seller.get("alipayAccount") + "|" + seller.get("bankName"));
		// The address was typed, not picked, yet a non-zero latitude is stored.
		assertTrue((Double) seller.get("lat") != 0);
		// No pictures were added, so images is stored as an empty list.
		assertEquals(Collections.emptyList(), seller.get("images"));
	}

	/** M6: behind the password gate the profile shows read-only, navigates to its address, then is edited (a new place from the map) and saved; a later registration starts without its pictures. */
	@Test
	@SuppressWarnings("unchecked")
	public void viewingAndEditingTheProfile() throws Exception {
		Map<String, Object> seller = signedInSeller("13800009006", "九号茶馆");
		// operateCategoryId is a Long and the amounts are BigDecimal values, as the profile reads
		// them.
		for (Object[] pair : new Object[][] { { "businessLicence", "BL9006" }, { "operateCategoryId", 1L },
				{ "operateCategoryName", "餐饮" }, { "address", "上海市徐汇区漕溪北路" }, { "phone", "02100009006" },
				{ "introduction", "好茶" }, { "alipayAccount", "tea9@example.com" }, { "freightType", "3" },
				{ "postageLimit", BigDecimal.ZERO }, { "postage", new BigDecimal("6") } }) {
			seller.put((String) pair[0], pair[1]);
		}
		Map<String, Object> image = new LinkedHashMap<>();
		image.put("thumbnail", ProductTest.storedPicture(0x00aa00));
		seller.put("images", Arrays.asList(image));
		// A product of this seller, for checking that a profile save updates its seller name and
		// postage text.
		Map<String, Object> tea = ProductTest.product(seller, "龙井", true);
		MerchantBasicInfoActivity form = profileBehindGate();
		// In view mode the fixed freight shows the stored postage, 6.
		assertEquals("九号茶馆|餐饮|6", text(form, R.id.tv_merchant_name) + "|" + text(form, R.id.tv_merchant_catgory) + "|"
				+ text(form, R.id.tv_fixation_freight));
		assertEquals(View.GONE, view(form, R.id.et_merchant_name).getVisibility());
		// In view mode the place button starts navigation to the stored address instead of opening
		// the map.
		click(form, R.id.iv_place);
		waitForToast("开始导航: 上海市徐汇区漕溪北路");
		LinearLayout strip = view(form, R.id.toolbar_items);
		waitFor(() -> strip.getChildCount() == 1);
		picturesLoaded(strip, 0);

		// The same button switches the form to edit mode, where the name field appears and the
		// strip gains a second child.
		click(form, R.id.iv_attention);
		assertEquals(View.VISIBLE, view(form, R.id.et_merchant_name).getVisibility());
		assertEquals(2, strip.getChildCount());
		type(form, R.id.et_merchant_name, "九号新茶馆");
		String place = pickPlace(form, 31.26, 121.52);
		click(form, R.id.ll_coach_factory2);
		type(form, R.id.et_meet_freight, "50");
		type(form, R.id.et_nomeet_freight, "5");
		click(form, R.id.iv_attention);
		waitForToast("商家信息修改成功");
		assertTrue(form.isFinishing());
		assertEquals("九号新茶馆|2|50|5", seller.get("name") + "|" + seller.get("freightType") + "|" + seller.get("postageLimit")
				+ "|" + seller.get("postage"));
		// Freight type 2 with 50 and 5 becomes the product's text 满50元包邮，不满收5元.
		assertEquals("九号新茶馆|满50元包邮，不满收5元", tea.get("sellerName") + "|" + tea.get("postageDes"));
		assertEquals(place + "|31.26|121.52", seller.get("address") + "|" + seller.get("lat") + "|" + seller.get("lng"));
		List<Map<String, Object>> images = (List<Map<String, Object>>) seller.get("images");
		assertEquals(1, images.size());
		// The existing picture is kept and is still served.
		assertTrue(served((String) images.get(0).get("thumbnail")).length > 0);

		state.newSeller("13800009018", "123456");
		MerchantBasicInfoActivity registration = start(MerchantBasicInfoActivity.class, "TYPE", "PERFECT", "MOBILE", "13800009018",
				"PASSWORD", "123456");
		assertEquals(1, ((LinearLayout) view(registration, R.id.toolbar_items)).getChildCount());
	}

	/** M8: a signed-in member registers a merchant for its owner; the firm gets a login password and opens My firms. */
	@Test
	public void helpingAMerchantRegister() {
		signedInMember("13800009007");
		// The member exists, but is_login is cleared so the form sees nobody signed in.
		BaseApplication.is_login = false;
		MerchantPublishActivity form = start(MerchantPublishActivity.class);
		click(form, R.id.iv_attention);
		assertEquals(LoginActivity.class.getName(), waitForStart(form).getComponent().getClassName());
		// Focusing a field and submitting both lead to the login screen, the second with the 请先登录！
		// toast.
		focus(form, R.id.et_merchant_name);
		click(form, R.id.iv_attention);
		waitForToast("请先登录！");
		assertEquals(LoginActivity.class.getName(), waitForStart(form).getComponent().getClassName());
		BaseApplication.is_login = true;
		type(form, R.id.et_merchant_name, "九号花店");
		type(form, R.id.et_business_license, "BL9008");
		type(form, R.id.et_addr, "上海市静安区南京西路");
		type(form, R.id.et_describe, "鲜花 & 绿植");
		// A seven-digit phone is refused as malformed.
		type(form, R.id.et_merchant_tel, "1380000");
		click(form, R.id.iv_attention);
		waitForToast("手机号格式错误!");
		type(form, R.id.et_merchant_tel, "13800009008");
		chooseCategory(form, "休闲娱乐");
		click(form, R.id.iv_attention);
		// Success shows a dialog; its confirm opens MyFirmActivity and finishes the form.
		waitForDialog("协助入驻成功").findViewById(R.id.btn_sure).performClick();
		later(0);
		assertEquals(MyFirmActivity.class.getName(), waitForStart(form).getComponent().getClassName());
		assertTrue(form.isFinishing());
		// The firm is stored under its own mobile and linked to the helping member, and stays
		// unregistered until the owner completes it.
		Map<String, Object> firm = state.sellers.get("13800009008");
		assertEquals("九号花店|BL9008|鲜花 & 绿植|休闲娱乐|13800009007|null", firm.get("name") + "|" + firm.get("businessLicence") + "|"
				+ firm.get("introduction") + "|" + firm.get("operateCategoryName") + "|" + firm.get("_helpedBy") + "|"
				+ firm.get("_registered"));
		// The firm's login password is a six-digit number.
		assertTrue(((String) firm.get("_password")).matches("\\d{6}"));
	}

	/** M7: the helped merchant completes its bank and freight details, which registers it. */
	@Test
	public void completingAnAssistedMerchant() {
		Map<String, Object> firm = helpedFirm("13800009007", "13800009014", "九号鞋店");
		PerfectMerchantActivity form = start(PerfectMerchantActivity.class, "MOBILE", "13800009014");
		// An empty submit stops first at the bank name.
		click(form, R.id.iv_attention);
		waitForToast("银行名称不能空");
		type(form, R.id.et_bank_name, "建设银行");
		type(form, R.id.et_opening_bank, "静安支行");
		type(form, R.id.et_username, "李四");
		type(form, R.id.et_card_no, "6227000011112222");
		// The third freight option with a fixed 6 is stored as freightType 3 and postage 6.
		click(form, R.id.ll_coach_factory3);
		type(form, R.id.et_fixation_freight, "6");
		click(form, R.id.ll_cancel);
		click(form, R.id.iv_attention);
		waitForToast("商家信息已完善，请重新登录");
		assertTrue(form.isFinishing());
		assertEquals("true|建设银行|3|6|0", firm.get("_registered") + "|" + firm.get("bankName") + "|" + firm.get("freightType")
				+ "|" + firm.get("postage") + "|" + firm.get("isNearShow"));
	}

	/** M11, M12: my firms with their figures; one firm's paid sales filtered by date. */
	@Test
	public void myFirmsAndTheirSales() {
		signedInMember("13800009009");
		// The buyer's name, 小王, is what the sales rows show.
		Map<String, Object> buyer = state.newMember("13800009010", "123456");
		buyer.put("name", "小王");
		Map<String, Object> shop = helpedFirm("13800009009", "13800009015", "九号甲店");
		helpedFirm("13800009009", "13800009016", "九号乙店");
		// Paid orders of 200 (two days ago) and 100 (twenty days ago) and an unpaid 50: the firm's
		// deal total is ￥300.00, and ￥15.00 and ￥3.00 are 5% and 1% of it.
		paidOrder(shop, "13800009010", "200", 2, true);
		paidOrder(shop, "13800009010", "100", 20, true);
		paidOrder(shop, "13800009010", "50", 1, false);
		MyFirmActivity firms = start(MyFirmActivity.class);
		ListView list = view(firms, R.id.lv_orders);
		// Two helped firms between the header and footer rows.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1);
		assertEquals("九号甲店|￥300.00|￥15.00|￥3.00", row(list, 1, R.id.tv_firm_name) + "|" + row(list, 1, R.id.tv_commission) + "|"
				+ row(list, 1, R.id.tv_sale) + "|" + row(list, 1, R.id.tv_push_money));
		// The top button opens the next screen with TYPE GAIN.
		click(firms, R.id.iv_attention);
		assertEquals("GAIN", waitForStart(firms).getStringExtra("TYPE"));

		list.performItemClick(null, 1, 1);
		MyFirmDetailActivity detail = follow(waitForStart(firms), MyFirmDetailActivity.class);
		assertEquals("九号甲店|￥300.00|￥15.00|￥3.00", text(detail, R.id.tv_title) + "|" + text(detail, R.id.tv_deal) + "|"
				+ text(detail, R.id.tv_assist_commission) + "|" + text(detail, R.id.tv_my_push_money));
		ListView sales = view(detail, R.id.lv_firms);
		// On open both paid sales are listed and the unpaid one is not.
		waitFor(() -> sales.getAdapter().getCount() == 1 + 2 + 1); // on open: every sale, as "全部" says
		// Date option 0 leaves one sale, the 200 of two days ago, while option 3 brings back both,
		// which the date label then shows as 全部.
		for (int index : new int[] { 0, 3 }) {
			view(detail, R.id.rl_date).performClick();
			ListView dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.lv_context);
			dates.performItemClick(null, index, index);
			waitFor(() -> sales.getAdapter().getCount() == 1 + (index == 0 ? 1 : 2) + 1);
		}
		// 2.00 is 1% of the 200 sale.
		assertEquals("全部|小王|200.00|2.00", text(detail, R.id.tv_date) + "|" + row(sales, 1, R.id.tv_name) + "|"
				+ row(sales, 1, R.id.tv_sale) + "|" + row(sales, 1, R.id.tv_push_money));
	}

	/** M13: the merchant's bills (its own key) of the last week, then of all time, replacing the rows. */
	@Test
	public void merchantFundRecord() {
		Map<String, Object> seller = signedInSeller("13800009011", "九号账本店");
		long day = 86400000L;
		// One bill a day old and one twenty days old. The date filter works on _time, so the fixed
		// createDate does not matter.
		for (long age : new long[] { day, 20 * day }) {
			Map<String, Object> bill = new LinkedHashMap<>();
			bill.put("name", age == day ? "货款" : "提现");
			bill.put("balanceChange", age == day ? "+8.00" : "-5.00");
			bill.put("createDate", "2020-01-01 00:00:00");
			bill.put("_owner", seller.get("id"));
			bill.put("_type", "1");
			bill.put("_time", System.currentTimeMillis() - age);
			state.area(FundAdArea.Funds.class).bills.add(bill);
		}
		MerchantFundRecordActivity record = start(MerchantFundRecordActivity.class);
		ListView list = view(record, R.id.lv_merchant_commodity);
		// The list opens on the last week, so only the day-old bill is shown.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 1);
		assertEquals("货款|+8.00", row(list, 1, R.id.tv_name) + "|" + row(list, 1, R.id.tv_price));
		view(record, R.id.rl_date).performClick();
		ListView dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_context);
		// Option 3 shows both bills in place of the earlier row, not appended to it.
		dates.performItemClick(null, 3, 3);
		waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1);
		later(1);
		assertEquals("提现|-5.00", row(list, 2, R.id.tv_name) + "|" + row(list, 2, R.id.tv_price));
	}

	/** M9: an auction of a product, with the date rules; the deposit screen follows with the server's deposit and sn. */
	@Test
	public void auctionOfAProduct() {
		signedInMember("13800009012");
		ProductPublishActivity form = start(ProductPublishActivity.class, "TYPE", "PRODUCT");
		// An empty form stops first at the auction name.
		click(form, R.id.iv_next_step);
		waitForToast("拍卖名称不能为空！");
		String end = pickDate(form, R.id.tv_end_date, 2);
		// A start date after the end date is refused with a toast, and the start is then picked
		// again one day ahead.
		pickDate(form, R.id.tv_start_date, 3);
		waitForToast("起拍时间不能大于截止时间！");
		String start = pickDate(form, R.id.tv_start_date, 1);
		assertEquals(start + "|" + end, text(form, R.id.tv_start_date) + "|" + text(form, R.id.tv_end_date));
		type(form, R.id.et_product_name, "九号古董花瓶");
		type(form, R.id.et_start_price, "100");
		type(form, R.id.et_addr, "上海市黄浦区");
		type(form, R.id.et_product_describe, "清代 & 民国");
		click(form, R.id.iv_next_step);
		Intent deposit = waitForStart(form);
		assertEquals(DealCashDepositActivity.class.getName(), deposit.getComponent().getClassName());
		// The deposit for a start price of 100 is 10.00, which is 10%; the firm auction's 5000
		// gives 500.00 in the same way.
		assertEquals("10.00", deposit.getStringExtra("DEPOSIT"));
		assertTrue(deposit.getStringExtra("MSG").contains("￥10.00"));
		assertTrue(form.isFinishing());
		// The auction is stored under the SN passed to the deposit screen; it starts as unpublish,
		// with no seller for a product auction.
		Map<String, Object> auction = state.auctions.get(deposit.getStringExtra("SN"));
		assertEquals("九号古董花瓶|清代 & 民国|" + start + "|" + end + "|100|10.00|unpublish|13800009012|null",
				String.join("|", Arrays.asList(auction.get("name"), auction.get("introduction"), auction.get("startDate"),
						auction.get("endDate"), auction.get("price"), auction.get("deposit"), auction.get("_status"),
						auction.get("_member"), auction.get("_seller")).stream().map(String::valueOf).toArray(String[]::new)));
	}

	/** M9, M10: an auction of a firm needs a firm, chosen on AddFirmActivity from the member's firms. */
	@Test
	public void auctionOfAFirm() {
		signedInMember("13800009013");
		// The firm to auction is created first, then nine more, so the chooser lists ten firms.
		helpedFirm("13800009013", "13800009017", "九号乙店");
		for (int i = 0; i < 9; i++) {
			helpedFirm("13800009013", "1380000903" + i, "九号丙店" + i);
		}
		ProductPublishActivity form = start(ProductPublishActivity.class, "TYPE", "FIRM");
		// The chosen-firm section stays hidden until a firm is picked, and submitting without one
		// is refused.
		assertEquals(View.GONE, view(form, R.id.ll_firm).getVisibility());
		pickDate(form, R.id.tv_end_date, 5);
		pickDate(form, R.id.tv_start_date, 1);
		type(form, R.id.et_product_name, "九号乙店股权");
		type(form, R.id.et_start_price, "5000");
		type(form, R.id.et_addr, "上海市长宁区");
		type(form, R.id.et_product_describe, "百分之十");
		click(form, R.id.iv_next_step);
		waitForToast("请选择拍卖的企业");

		click(form, R.id.rl_add_firms);
		AddFirmActivity choose = follow(waitForStart(form), AddFirmActivity.class);
		ListView list = view(choose, R.id.lv_firm);
		waitFor(() -> list.getAdapter().getCount() == 1 + 10 + 1);
		// the list draws the last firm's row before those above it (a jump); ticking it ticks that row
		ImageView tick = list.getAdapter().getView(10, null, list).findViewById(R.id.iv_choice);
		list.performItemClick(null, 10, 10);
		// The check drawable on the tenth row's view shows that the tap at position 10 ticked it.
		assertEquals(R.drawable.check, shadowOf(tick.getDrawable()).getCreatedFromResId());
		// Position 1 is 九号乙店, the first firm created, and it is the firm the form shows after
		// iv_sure.
		list.performItemClick(null, 1, 1);
		click(choose, R.id.iv_sure);
		assertTrue(choose.isFinishing());
		waitFor(() -> view(form, R.id.ll_firm).getVisibility() == View.VISIBLE);
		assertEquals("九号乙店|九号乙店简介", text(form, R.id.tv_name) + "|" + text(form, R.id.tv_descrip));
		click(form, R.id.iv_next_step);
		Intent deposit = waitForStart(form);
		assertEquals("500.00", deposit.getStringExtra("DEPOSIT"));
		// The firm auction stores the chosen firm's mobile as its seller.
		assertEquals("13800009017", state.auctions.get(deposit.getStringExtra("SN")).get("_seller"));
	}
}
