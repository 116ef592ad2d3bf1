/*
 * Robolectric tests for the fund-record, withdrawal and ad screens, run against the backend state
 * inherited as `state`. Static helpers first seed that state with bills and with ads tied to an
 * owner. A test then starts an activity, reads list rows, toasts, dialogs and popups, and finally
 * checks the state the screen changed. Pages and rows appear only after loading, so helpers such
 * as page poll with waitFor before touching a view. The reset after each test clears the static ad
 * on AdDetailActivity and the stored distance preference, so no test inherits the last one's
 * choices.
 */
package com.zenralix.lic;

import static com.zenralix.lic.AuctionTest.rows;
import static com.zenralix.lic.ProductTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.adapter.MerchantDetailPagerAdapter;
import com.zenralix.backend.FundAdArea;
import com.zenralix.backend.State;

/** Issue 10: fund records, withdrawals and ads (browse, detail, publish, my ads). */
public class FundAdTest extends AppTest {

	@After
	public void reset() {
		// adBean is static, so the ad opened in the browse test would otherwise still be set when
		// the next test starts.
		AdDetailActivity.adBean = null;
		// DISTANCE is written when a distance is picked from the popup; the browse test expects
		// "-1" after choosing row 0.
		prefs().edit().remove("DISTANCE").commit();
	}

	/** A bill of the member or seller, daysAgo days old. */
	static void bill(Map<String, Object> owner, String type, String name, String change, int daysAgo) {
		// The L suffix makes the product long; 40 days is 40 × 86400000 = 3,456,000,000 ms, more
		// than an int can hold.
		long time = System.currentTimeMillis() - daysAgo * 86400000L;
		Map<String, Object> bill = new LinkedHashMap<>();
		bill.put("name", name);
		bill.put("balanceChange", change);
		// createDate is the formatted text the lists show, while _time keeps the same instant as a
		// number.
		bill.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		// _owner ties the bill to the owner's id and _type picks the tab: these tests use "1" for
		// balance bills and "3" for frozen ones.
		bill.put("_owner", owner.get("id"));
		bill.put("_type", type);
		bill.put("_time", time);
		// The bill is appended to the shared Funds list, so it is visible to every screen started
		// afterwards in the test.
		state.area(FundAdArea.Funds.class).bills.add(bill);
	}

	/** An ad of owner near the app's city (or at lat, lng). */
	static State.Ad ad(Map<String, Object> owner, String category, String title, double lat, double lng, String... pictures) {
		// The content is the title plus "详情"; the browse test checks exactly that text on the
		// detail screen.
		State.Ad ad = state.addAd(title, title + "详情", java.util.Arrays.asList(pictures));
		ad.adCategory = category;
		// Coordinates are stored as strings and parsed back with Double.parseDouble in the publish
		// tests.
		ad.lat = String.valueOf(lat);
		ad.lng = String.valueOf(lng);
		// adOwners maps the ad id to the owner's id; the my-ads lists and the publish checks both
		// rely on this link.
		state.area(FundAdArea.Funds.class).adOwners.put(ad.id, owner.get("id"));
		return ad;
	}

	static State.Ad nearAd(Map<String, Object> owner, String category, String title, String... pictures) {
		// Placing the ad at the app city's own coordinates is why the browse test sees it listed
		// at "0m".
		return ad(owner, category, title, BaseApplication.cityBean.getLattitude(), BaseApplication.cityBean.getLongitude(), pictures);
	}

	/** The view of a tabbed screen's page, once its fragment has made it. */
	static View page(Activity activity, int index) {
		// The tabbed screens keep their pages in a MerchantDetailPagerAdapter; a fragment's view
		// exists only after the pager has created it, hence the wait.
		MerchantDetailPagerAdapter pages = (MerchantDetailPagerAdapter) ((ViewPager) view(activity, R.id.viewpager)).getAdapter();
		waitFor(() -> pages.getItem(index).getView() != null);
		return pages.getItem(index).getView();
	}

	/** Picks a row of the open popup_all list (distance or date). */
	static void pickFromPopup(int row) {
		// The latest popup window is the one just opened by a distance or date click; its list is
		// lv_context.
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_context);
		// The row index serves as both position and id of the simulated click.
		choices.performItemClick(null, row, row);
	}

	static void typePassword(String password) {
		// The password goes into et_psw of the latest dialog; no confirm button is pressed here,
		// so callers wait for the toast that follows.
		waitForDialog("提现");
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_psw)).setText(password);
	}

	/** J11: balance bills of this week, newest first; a wider date range replaces them; the frozen tab has its own. */
	@Test
	public void fundRecordsByKindAndDate() {
		Map<String, Object> me = signedInMember("13800100071");
		// canCash and frozenFund feed the header amounts, 265 on the balance tab and 10 on the
		// frozen tab.
		prefs().edit().putString("canCash", "265").putString("frozenFund", "10").commit();
		// Three balance bills (1, 0 and 40 days old) and one frozen bill; the 40-day one falls
		// outside the default range.
		bill(me, "1", "充值", "+300.00", 1);
		bill(me, "1", "提现到银行卡 工商银行", "-40.00", 0);
		bill(me, "1", "上季度收入", "+5.00", 40);
		bill(me, "3", "拍卖保证金 紫砂壶", "+10.00", 0);
		FundRecordActivity fund = start(FundRecordActivity.class);
		assertEquals("265|可提现金额", text(fund, R.id.tv_commission) + "|" + text(fund, R.id.tv_text));
		ListView balance = (ListView) page(fund, 0).findViewById(R.id.lv_commodity);
		// Only the two bills of this week show at first.
		waitFor(() -> rows(balance).size() == 2);
		// Newest first: the withdrawal made today comes before the top-up of yesterday; rows end
		// with "|", so endsWith checks the amount column.
		assertTrue(rows(balance).get(0).startsWith("提现到银行卡 工商银行|") && rows(balance).get(0).endsWith("|-40.00|"));
		assertTrue(rows(balance).get(1).startsWith("充值|") && rows(balance).get(1).endsWith("|+300.00|"));
		TextView change = (TextView) balance.getAdapter().getView(1, null, balance).findViewById(R.id.tv_price);
		assertEquals(fund.getResources().getColor(R.color.fund_expend), change.getCurrentTextColor());

		// The date row opens the popup; its third entry (index 2) widens the range to "三月内", which
		// lets the 40-day bill in as a third row.
		page(fund, 0).findViewById(R.id.rl_date).performClick();
		pickFromPopup(2);
		waitFor(() -> rows(balance).size() == 3);
		assertTrue(rows(balance).get(2).startsWith("上季度收入|"));
		assertEquals("三月内", ((TextView) page(fund, 0).findViewById(R.id.tv_date)).getText().toString());

		// Each radio button relabels tv_text for its tab.
		click(fund, R.id.radio_assist_commission);
		assertEquals("协助佣金", text(fund, R.id.tv_text));
		click(fund, R.id.radio_frost);
		assertEquals("10|冻结资金", text(fund, R.id.tv_commission) + "|" + text(fund, R.id.tv_text));
		// The frozen tab is page 2 and lists only the type "3" bill.
		ListView frozen = (ListView) page(fund, 2).findViewById(R.id.lv_commodity);
		waitFor(() -> rows(frozen).size() == 1);
		assertTrue(rows(frozen).get(0).startsWith("拍卖保证金 紫砂壶|") && rows(frozen).get(0).endsWith("|+10.00|"));
	}

	static Map<String, Object> withdrawer(String mobileNum) {
		Map<String, Object> me = signedInMember(mobileNum);
		// canCash and balance both start at 300, so the withdrawals below subtract from equal
		// values.
		me.put("balance", "300");
		me.put("canCash", "300");
		// _cashPassword is the password the backend checks against the one typed in the dialog.
		me.put("_cashPassword", "654321");
		me.put("isNullWithdPsw", false);
		return me;
	}

	/** J12: to the bank card on file, with the withdrawal password; a wrong one is refused. */
	@Test
	public void withdrawToBankCard() {
		Map<String, Object> me = withdrawer("13800100081");
		// Bank details stored in prefs prefill the card page, which is why et_brank_name shows the
		// bank name.
		prefs().edit().putString("bankName", "工商银行").putString("depositBank", "上海分行").putString("accountName", "钱七")
				.putString("bankAccount", "6222020000000000000").commit();
		// PRICE is shown as the available amount in tv_price.
		WithdrawActivity withdraw = start(WithdrawActivity.class, "PRICE", "300", "TYPE", "PERSONAL");
		View card = page(withdraw, 0);
		assertEquals("工商银行", ((TextView) card.findViewById(R.id.et_brank_name)).getText().toString());
		assertEquals("300", ((TextView) card.findViewById(R.id.tv_price)).getText().toString());
		((TextView) card.findViewById(R.id.et_roll_out_money)).setText("100");
		card.findViewById(R.id.iv_sure).performClick();
		typePassword("000000");
		// A wrong password gives a toast and leaves the activity open, so the same page can be
		// submitted again.
		waitForToast("提现密码错误");
		assertFalse(withdraw.isFinishing());
		card.findViewById(R.id.iv_sure).performClick();
		typePassword("654321");
		waitForToast("提现申请已提交");
		assertTrue(withdraw.isFinishing());
		// 300 − 100 leaves "200" in both canCash and balance, stored as strings.
		assertEquals("200", me.get("canCash"));
		assertEquals("200", me.get("balance"));
		// The first bill of this member is the withdrawal, named after the bank and written with
		// two decimals as "-100.00".
		Map<String, Object> bill = state.area(FundAdArea.Funds.class).bills.stream().filter(b -> b.get("_owner").equals(me.get("id")))
				.findFirst().get();
		assertEquals("提现到银行卡 工商银行", bill.get("name"));
		assertEquals("-100.00", bill.get("balanceChange"));
	}

	/** J12 checks, then to an Alipay account. */
	@Test
	public void withdrawChecksThenAlipay() {
		Map<String, Object> me = withdrawer("13800100082");
		WithdrawActivity withdraw = start(WithdrawActivity.class, "PRICE", "300", "TYPE", "PERSONAL");
		View card = page(withdraw, 0);
		// No bank prefs were set in this test, so submitting the card page fails on the empty bank
		// name first.
		card.findViewById(R.id.iv_sure).performClick();
		waitForToast("银行名称不能为空！");

		// The Alipay tab is page 1 and has its own account and amount fields.
		click(withdraw, R.id.radio_alipay);
		View alipay = page(withdraw, 1);
		alipay.findViewById(R.id.iv_sure).performClick();
		waitForToast("支付宝帐号不能为空！");
		((TextView) alipay.findViewById(R.id.et_alipay)).setText("qian@example.com");
		((TextView) alipay.findViewById(R.id.et_roll_out_money)).setText("400");
		// 400 exceeds the 300 that can be cashed, so it is refused before any password is asked
		// for.
		alipay.findViewById(R.id.iv_sure).performClick();
		waitForToast("余额不足，无法提现！");
		((TextView) alipay.findViewById(R.id.et_roll_out_money)).setText("50.5");
		alipay.findViewById(R.id.iv_sure).performClick();
		typePassword("654321");
		waitForToast("提现申请已提交");
		// 300 − 50.5 = 249.5, so fractional amounts are accepted and kept.
		assertEquals("249.5", me.get("canCash"));
	}

	/** J13, J14: flow ads nearby (any distance shows the far one too); a merchant ad opens its detail. */
	@Test
	public void browseAdsAndOpenAMerchantAd() throws Exception {
		Map<String, Object> seller = state.newSeller("13800100101", "123456");
		Map<String, Object> member = state.newMember("13800100102", "123456");
		// This ad sits at 39.9, 116.4 rather than at the city, and the default distance filter
		// keeps it out of the list.
		ad(member, "0", "北京的寻人启事", 39.9, 116.4);
		nearAd(member, "0", "寻狗启事");
		String picture = ProductTest.storedPicture(0x00ff00);
		nearAd(seller, "1", "新店开张", picture);
		AdActivity ads = start(AdActivity.class);
		assertEquals("广告", text(ads, R.id.tv_title));
		ListView flow = (ListView) page(ads, 0).findViewById(R.id.lv_commodity);
		waitFor(() -> rows(flow).size() > 0);
		assertTrue(rows(flow).get(0).startsWith("寻狗启事|0m|"));
		assertFalse(rows(flow).toString().contains("北京的寻人启事"));
		// Picking row 0 of the distance popup stores "-1" and lists ads at any distance, which
		// brings the distant one in.
		click(ads, R.id.rl_distance);
		pickFromPopup(0);
		waitFor(() -> rows(flow).toString().contains("北京的寻人启事"));
		assertEquals("-1", prefs().getString("DISTANCE", ""));

		// Merchant ads (category "1") go to page 1, flow ads (category "0") to page 0.
		click(ads, R.id.radio_ad_merchant);
		ListView shops = (ListView) page(ads, 1).findViewById(R.id.lv_commodity);
		waitFor(() -> rows(shops).size() > 0);
		assertTrue(rows(shops).get(0).startsWith("新店开张|"));
		// Item position 1 opens 新店开张, the ad rows() lists first.
		shops.performItemClick(null, 1, 1);
		Intent open = waitForStart(ads);
		// Robolectric only records the started intent, so the detail activity is built from it by
		// hand.
		AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, open).setup().get();
		assertEquals("商户广告详情", text(detail, R.id.tv_title));
		assertEquals("新店开张", text(detail, R.id.tv_ad_title));
		assertEquals("新店开张详情", text(detail, R.id.tv_ad_content));
		// The detail keeps the opened ad in the static adBean, whose picture path is the stored
		// picture.
		assertEquals(picture, AdDetailActivity.adBean.getImgPath());
	}

	/** J15 flow: a login is asked first; then the form's checks, a place from the map and the ad stored with it. */
	@Test
	public void publishAFlowAdWithAMapPlace() {
		AdActivity ads = start(AdActivity.class);
		// Without a login, publishing gives a toast and starts LoginActivity instead of the form.
		click(ads, R.id.iv_publish);
		waitForToast("请先登录！");
		assertEquals(LoginActivity.class.getName(), waitForStart(ads).getComponent().getClassName());
		Map<String, Object> me = signedInMember("13800100111");
		click(ads, R.id.iv_publish);
		AdPublishActivity publish = ProductTest.follow(waitForStart(ads), AdPublishActivity.class);
		// Publishing from the ad list defaults to the flow type.
		assertEquals("type_ad_flow", publish.getIntent().getStringExtra("TYPE"));
		focus(publish, R.id.et_headline);
		click(publish, R.id.iv_attention);
		waitForToast("标题不能为空");
		// This title is longer than 25 characters and trips the length check after the empty check
		// has passed.
		ProductTest.type(publish, R.id.et_headline, "这是一个超过二十五个字的广告标题用来检查标题长度限制是否有效");
		click(publish, R.id.iv_attention);
		waitForToast("标题不得大于25字！");
		ProductTest.type(publish, R.id.et_headline, "寻找失物：黑色钱包");
		ProductTest.type(publish, R.id.et_describe, "昨日在人民广场遗失，拾到者请联系");

		click(publish, R.id.iv_place);
		MapActivity map = ProductTest.follow(waitForStart(publish), MapActivity.class);
		((MapView) view(map, R.id.bmapView)).getMap().getOnMapLongClickListener().onMapLongClick(new LatLng(31.23, 121.47));
		waitFor(() -> text(map, R.id.tv_name).startsWith("上海市附近"));
		click(map, R.id.btn_checked);
		waitFor(() -> text(publish, R.id.et_addr).startsWith("上海市附近"));

		click(publish, R.id.iv_attention);
		waitForToast("发布成功");
		assertTrue(publish.isFinishing());
		// The newly published ad is the last one in state.
		State.Ad ad = state.getAds().get(state.getAds().size() - 1);
		assertEquals("寻找失物：黑色钱包", ad.title);
		assertEquals("0", ad.adCategory);
		assertEquals(31.23, Double.parseDouble(ad.lat), 1e-9);
		assertEquals(me.get("id"), state.area(FundAdArea.Funds.class).adOwners.get(ad.id));
	}

	/** J15 merchant: a place, then one picture from the device; the ad keeps both and its picture is served. */
	@Test
	public void publishAMerchantAdWithAPicture() throws Exception {
		signedInSeller("13800100121", "十号小店");
		AdPublishActivity publish = start(AdPublishActivity.class, "TYPE", "type_ad_merchant");
		assertEquals("发布商家广告", text(publish, R.id.tv_title));
		// The active_ad broadcast sets the address from a CityBean, so this test needs no map
		// step; lat 31.18 is then stored on the ad.
		publish.sendBroadcast(new Intent("active_ad").putExtra("ADDR", new com.zenralix.bean.CityBean("上海市徐汇区", "上海市", 121.43, 31.18)));
		byte[] png = ProductTest.png(0x3366ff);
		ProductTest.choosePictures(publish, "7", ProductTest.devicePicture("ad10.png", 0x3366ff));
		assertEquals("上海市徐汇区", text(publish, R.id.et_addr));
		ProductTest.type(publish, R.id.et_headline, "十号小店开业");
		ProductTest.type(publish, R.id.et_describe, "开业三天全场八折");
		focus(publish, R.id.et_headline);
		click(publish, R.id.iv_attention);
		waitForToast("发布成功");
		State.Ad ad = state.getAds().get(state.getAds().size() - 1);
		assertEquals("1", ad.adCategory);
		assertEquals(31.18, Double.parseDouble(ad.lat), 1e-9);
		// The stored picture is fetched back from the backend and must equal the device picture's
		// bytes.
		assertArrayEquals(png, ProductTest.served(ad.imgPaths.get(0)));
	}

	/** J16: my flow ads, newest first and only mine; one is deleted; the merchant's list holds its own. */
	@Test
	public void myAdsAndDeleteOne() {
		Map<String, Object> me = signedInMember("13800100131");
		nearAd(me, "0", "旧沙发转让");
		State.Ad bike = nearAd(me, "0", "自行车转让");
		// Another member's ad is seeded so the list can be shown to hold only the signed-in
		// member's two ads.
		nearAd(state.newMember("13800100132", "123456"), "0", "别人的广告");
		MyAdActivity mine = start(MyAdActivity.class, "TYPE", "FLOW");
		ListView list = view(mine, R.id.system_message_listview);
		waitFor(() -> rows(list).size() == 2);
		assertTrue(rows(list).get(0).startsWith("自行车转让|"));
		assertTrue(rows(list).get(1).startsWith("旧沙发转让|"));
		// The delete button of adapter position 1 removes 自行车转让, as the assertions that follow
		// show.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_delete).performClick();
		waitForToast("删除成功");
		waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("旧沙发转让|"));
		assertFalse(state.getAds().contains(bike));
		// iv_attention on the flow list opens the publish form with the flow type.
		click(mine, R.id.iv_attention);
		assertEquals("type_ad_flow", waitForStart(mine).getStringExtra("TYPE"));

		Map<String, Object> seller = signedInSeller("13800100133", "十号商户");
		// The merchant's ad gets one picture path; the list with TYPE MERCHANT holds only this
		// seller's ad.
		nearAd(seller, "1", "商户的广告", "http://127.0.0.1/none.png");
		MyAdActivity shop = start(MyAdActivity.class, "TYPE", "MERCHANT");
		ListView shopList = view(shop, R.id.system_message_listview);
		waitFor(() -> rows(shopList).size() == 1);
		assertTrue(rows(shopList).get(0).startsWith("商户的广告|"));
	}
}
