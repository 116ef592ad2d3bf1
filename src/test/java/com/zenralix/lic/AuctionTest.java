/*
 * Drives the auction screens against the in-process backend. Each test seeds auctions and members
 * straight into the shared backend state, then starts activities and waits on the main looper for
 * replies. Other bidders act over HTTP through call(), so backend state changes without the app's
 * screens. Assertions read both sides: the screens (row texts, button drawables, dialogs, toasts)
 * and the backend maps the endpoints changed (balance, frozenFund, _status, _winner). reset()
 * clears the search key AuctionActivity keeps in a static, so a search term cannot reach the next
 * test's list load.
 */
package com.zenralix.lic;

import static com.zenralix.lic.ProductTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.MerchantDetailPagerAdapter;
import com.zenralix.backend.Backend;

/** Issue 10: auctions, from the list to the deposit, bids, closing, paying and my auctions. */
public class AuctionTest extends AppTest {

	/**
	 * Runs after each test because nameKey is static, and a search left behind would narrow every
	 * later list load.
	 */
	@After
	public void reset() {
		AuctionActivity.nameKey = "";
	}

	/** An auction of owner near the app's city, started an hour ago, ending in minutes: start price 100, deposit 10. */
	static Map<String, Object> auction(Map<String, Object> owner, String name, String status, int minutes) {
		// Minute precision is the only precision these strings carry. The start is put an hour
		// back so the auction has already begun. minutes * 60000L is a long product: for example,
		// 60 minutes gives 3,600,000 ms past now without int overflow.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// LinkedHashMap keeps the fields in the order they are put.
		Map<String, Object> auction = new LinkedHashMap<>();
		// The sn comes from state.nextId() as a string and is also the key the auction is stored
		// under below.
		String sn = String.valueOf(state.nextId());
		// Records, images and the image address start empty, and tests replace them where needed.
		// lat and lng are copied from the current city, so the auction counts as nearby unless a
		// test overwrites them. _member links the auction to its owner's mobile number.
		for (Object[] pair : new Object[][] { { "sn", sn }, { "name", name }, { "introduction", name + "，品相完好" },
				{ "startDate", format.format(new Date(System.currentTimeMillis() - 3600000)) },
				{ "endDate", format.format(new Date(System.currentTimeMillis() + minutes * 60000L)) }, { "price", "100.00" },
				{ "currentPrice", "100.00" }, { "deposit", "10.00" }, { "recordCount", 0L }, { "appAuctionRecords", new ArrayList<>() },
				{ "appProductImages", new ArrayList<>() }, { "image", "" }, { "address", "上海市" },
				{ "lat", BaseApplication.cityBean.getLattitude() }, { "lng", BaseApplication.cityBean.getLongitude() },
				{ "_member", owner.get("mobileNum") }, { "_status", status } }) {
			auction.put((String) pair[0], pair[1]);
		}
		// The backend keeps this very map, so a test's later put calls (endDate, _status, lat)
		// change what the next request is served.
		state.auctions.put(sn, auction);
		return auction;
	}

	/** A member with money and a login key, not signed in on the app. */
	static Map<String, Object> member(String mobileNum, String balance) {
		// The password is the same as the one signedInMember uses. This member gets an apiKey but
		// no stored key in the app's preferences, so it can act only through call().
		Map<String, Object> member = state.newMember(mobileNum, "123456");
		member.put("apiKey", state.newApiKey());
		// canCash is set to the same amount as balance.
		member.put("balance", balance);
		member.put("canCash", balance);
		return member;
	}

	/** Posts a form to a backend endpoint as another member's phone would; returns the JSON reply. */
	static String call(String endpoint, String... form) throws Exception {
		// form is read as key, value pairs, and only values are URL-encoded. For example, ("bid",
		// "120", "auctionId", "7") becomes "bid=120&auctionId=7". An odd count throws at form[i +
		// 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// The URL is SERVICES + "X/" + endpoint + ".do". setDoOutput on HttpURLConnection makes
		// the request a POST carrying the form body.
		HttpURLConnection connection = (HttpURLConnection) new URL(backend.url(Backend.SERVICES + "X/" + endpoint + ".do")).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws IOException on an error status, which fails the calling test
		// instead of returning a body.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Another member joins the auction and bids. */
	static void joinAndBid(Map<String, Object> member, Map<String, Object> auction, String bid) throws Exception {
		// Two calls are made in order: the deposit registration, then the bid. Each is checked
		// only by looking for "success":true in the JSON reply.
		String key = (String) member.get("apiKey");
		String sn = (String) auction.get("sn");
		// The deposit of 10.00 matches the one auction() gives every auction. receiverId is left
		// empty, so no address is sent.
		assertTrue(call("submitDesubmitDeposit", "apiKey", key, "name", "李四", "cardNo", "110105194912310021", "mobile",
				(String) member.get("mobileNum"), "deposit", "10.00", "auctionId", sn, "receiverId", "").contains("\"success\":true"));
		assertTrue(call("bid", "apiKey", key, "auctionId", sn, "bid", bid).contains("\"success\":true"));
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, which lets tests tell
	 * button states apart by drawable resource.
	 */
	static int drawable(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns only once the product name is shown, which means the detail reply has arrived and
	 * been bound.
	 */
	static AuctionDetailActivity detail(String type, Map<String, Object> auction) {
		AuctionDetailActivity detail = start(AuctionDetailActivity.class, "TYPE", type, "SN", (String) auction.get("sn"));
		waitFor(() -> text(detail, R.id.tv_product_name).equals(auction.get("name")));
		return detail;
	}

	/** The texts of a list's data rows (header and footer rows left out). */
	static List<String> rows(ListView list) {
		// The loop skips header rows at the start and footer rows at the end. For example, one
		// header, three data rows and one footer give an adapter count of 5, and i runs from 1 to
		// 3.
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Passing a null convertView builds a fresh row each time. The row's texts are joined
			// with '|' in view-tree order, so callers match on prefixes.
			texts(list.getAdapter().getView(i, null, list), row);
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * Walks the view tree depth first, appending each TextView's text followed by '|'.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Acts on the latest dialog only and does not idle the looper; callers wait for the result
	 * themselves.
	 */
	static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** J1, J2, J7: the list shows open auctions nearby (a search narrows it); a row opens the detail with its images, which opens the bids. */
	@Test
	public void browseAuctionsOpenOneAndItsBids() throws Exception {
		// The owner has a balance of 0 and owns four auctions: one running, one not started, one
		// unpublished, and one moved away from the city's coordinates.
		Map<String, Object> owner = member("13800100001", "0");
		auction(owner, "白玉笔洗", "starting", 60);
		Map<String, Object> vase = auction(owner, "青花瓷瓶", "unstart", 60);
		Map<String, Object> front = new LinkedHashMap<>();
		front.put("thumbnail", ProductTest.storedPicture(0x2244aa));
		Map<String, Object> back = new LinkedHashMap<>();
		back.put("thumbnail", ProductTest.storedPicture(0xaa4422));
		vase.put("appProductImages", Arrays.asList(front, back));
		auction(owner, "未发布的字画", "unpublish", 60);
		Map<String, Object> far = auction(owner, "远方的铜镜", "starting", 60);
		far.put("lat", 39.9);
		far.put("lng", 116.4);
		// A single bid of 120 makes the vase's current price 120.00 with one record, and the list
		// is expected to show it first.
		joinAndBid(member("13800100002", "50"), vase, "120");

		ActivityController<AuctionActivity> controller = Robolectric.buildActivity(AuctionActivity.class).setup();
		AuctionActivity list = controller.get();
		ListView rows = view(list, R.id.lv_auction);
		waitFor(() -> rows(rows).size() > 0);
		// The row texts run name, introduction, price label, price, then further fields.
		assertTrue(rows(rows).get(0).startsWith("青花瓷瓶|青花瓷瓶，品相完好|当前价￥|120.00|0m|"));
		assertFalse(rows(rows).toString().contains("未发布的字画"));
		assertFalse(rows(rows).toString().contains("远方的铜镜"));
		// a search (SearchMerchantActivity sets the key) reloads on return
		AuctionActivity.nameKey = "笔洗";
		// Cycling the controller runs onStart and onResume again, which reloads the list with the
		// new nameKey.
		controller.pause().stop().restart().resume(); // restart() runs onStart too
		waitFor(() -> rows(rows).size() == 1 && rows(rows).get(0).startsWith("白玉笔洗|"));
		assertEquals("笔洗", text(list, R.id.tv_name));

		AuctionActivity.nameKey = "";
		controller.pause().stop().restart().resume();
		waitFor(() -> rows(rows).size() > 0 && rows(rows).get(0).startsWith("青花瓷瓶"));
		// The position counts the header row, so 1 lands on the first data row here.
		rows.performItemClick(null, 1, 1);
		Intent open = waitForStart(list);
		assertEquals("AUCTION_LIST", open.getStringExtra("TYPE"));
		AuctionDetailActivity detail = detail("AUCTION_LIST", vase);
		assertEquals("拍卖详情", text(detail, R.id.tv_title));
		assertEquals("￥120.00", text(detail, R.id.tv_selling_price));
		assertEquals("￥100.00", text(detail, R.id.tv_start_price));
		assertEquals("(1)", text(detail, R.id.tv_record_num));
		// No member is signed in for this test, and the action button is expected to stay hidden.
		assertEquals(View.GONE, view(detail, R.id.iv_apply).getVisibility());
		assertTrue(rows(view(detail, R.id.listView_bid_record)).get(0).startsWith("李四|120.00|"));
		ViewPager pictures = view(detail, R.id.auction_pager);
		LinearLayout dots = view(detail, R.id.ll_group);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// Both pages are checked. The carousel can advance by itself, so the assertions use
		// getCurrentItem() rather than the page that was set. With two pages, 1 - shown is the
		// other dot.
		for (int page : new int[] { 1, 0 }) {
			pictures.setCurrentItem(page);
			later(0); // the carousel may have moved on meanwhile: the dot shown is the current page's
			int shown = pictures.getCurrentItem();
			assertEquals(R.drawable.online, drawable((ImageView) dots.getChildAt(shown)));
			assertEquals(R.drawable.invisible, drawable((ImageView) dots.getChildAt(1 - shown)));
		}

		// Robolectric records started activities without launching them, so the bid screen is
		// built from the recorded intent.
		click(detail, R.id.rl_bid_record);
		Intent bids = waitForStart(detail);
		BidRecordActivity record = Robolectric.buildActivity(BidRecordActivity.class, bids).setup().get();
		ListView bidRows = view(record, R.id.lv_bid_record);
		waitFor(() -> rows(bidRows).size() == 1);
		assertTrue(rows(bidRows).get(0).startsWith("李四|120.00|"));
		assertEquals("出价记录", text(record, R.id.tv_title));
	}

	/** J4, J3: the deposit with an address is frozen from the balance; the first bid must beat the price, "是" offers it again. */
	@Test
	public void joinWithDepositThenBid() {
		// The owner has no balance, and the signed-in member gets 500 in the backend so the
		// deposit can come from the balance.
		Map<String, Object> vase = auction(member("13800100011", "0"), "紫砂壶", "starting", 60);
		Map<String, Object> me = signedInMember("13800100012");
		me.put("balance", "500");
		me.put("canCash", "500");
		AuctionDetailActivity detail = detail("AUCTION_LIST", vase);
		// Before joining, the button shows the apply drawable.
		assertEquals(R.drawable.auction_apply_btn, drawable(view(detail, R.id.iv_apply)));
		click(detail, R.id.iv_apply);
		PerfectAuctionInfoActivity form = Robolectric.buildActivity(PerfectAuctionInfoActivity.class, waitForStart(detail)).setup().get();
		assertEquals("￥10.00", text(form, R.id.tv_cash_deposit));
		((TextView) view(form, R.id.et_name)).setText("王五");
		((TextView) view(form, R.id.et_card_no)).setText("11010519491231002X");
		((TextView) view(form, R.id.et_tel)).setText("13800100012");
		// The address screen is only checked for its TYPE. Its answer is then sent as the
		// broadcast it would send back.
		click(form, R.id.ll_addr);
		assertEquals("AUCTION", waitForStart(form).getStringExtra("TYPE"));
		// MyAddressActivity answers with the picked address
		form.sendBroadcast(new Intent("active_perfect_auction").putExtra("ID", "7").putExtra("NAME", "王五")
				.putExtra("MOBILE", "13800100012").putExtra("ADDR", "上海市浦东新区世纪大道1号"));
		waitFor(() -> "上海市浦东新区世纪大道1号".equals(text(form, R.id.tv_addr)));
		click(form, R.id.iv_ensure);
		waitForToast("报名成功，已冻结保证金￥10.00");
		assertTrue(form.isFinishing());
		// The balance drops from 500 to 490.00 and the 10.00 deposit is held in frozenFund.
		assertEquals("490.00", me.get("balance"));
		assertEquals("10.00", me.get("frozenFund"));

		// the form's broadcast reloads the detail: now a bid
		waitFor(() -> drawable(view(detail, R.id.iv_apply)) == R.drawable.auction_bid_btn);
		// The form's broadcast has reloaded the detail, so the same button now opens the bid
		// dialog.
		click(detail, R.id.iv_apply);
		// The bid dialog offers 100.01, one cent above the current price of 100.00.
		waitForDialog("100.01");
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_bid_price)).setText("100");
		// Entering 100, equal to the current price, is refused. Confirming the retry dialog
		// reopens the bid dialog with its offered amount, which is then submitted.
		clickDialogButton(R.id.btn_sure);
		waitForDialog("出价须高于当前价￥100.00，是否重新出价？");
		clickDialogButton(R.id.btn_sure);
		waitForDialog("100.01");
		clickDialogButton(R.id.btn_sure);
		waitForDialog("出价成功，当前价￥100.01");
		waitFor(() -> "￥100.01".equals(text(detail, R.id.tv_my_price)));
		assertEquals(View.VISIBLE, view(detail, R.id.ll_my_price).getVisibility());
		assertEquals("￥100.01", text(detail, R.id.tv_selling_price));
		// The backend's currentPrice is now the accepted bid.
		assertEquals("100.01", vase.get("currentPrice"));
	}

	/** J4 rules: the form's checks; a balance short of the deposit goes to Alipay (the stand-in answers unpaid). */
	@Test
	public void depositFormChecksAndAlipay() {
		// This member gets no balance, so the deposit cannot come from the balance and goes to the
		// Alipay path, which answers failure.
		Map<String, Object> vase = auction(member("13800100021", "0"), "铜香炉", "starting", 60);
		Map<String, Object> me = signedInMember("13800100022");
		// The form is opened directly with the SN and DEPOSIT extras.
		PerfectAuctionInfoActivity form = start(PerfectAuctionInfoActivity.class, "SN", (String) vase.get("sn"), "DEPOSIT", "10.00");
		// The checks run in order: empty name, malformed card number (five digits here), malformed
		// phone number. Each correction exposes the next check.
		click(form, R.id.iv_ensure);
		waitForToast("姓名不能为空！");
		((TextView) view(form, R.id.et_name)).setText("赵六");
		((TextView) view(form, R.id.et_card_no)).setText("12345");
		click(form, R.id.iv_ensure);
		waitForToast("身份证格式错误！");
		((TextView) view(form, R.id.et_card_no)).setText("110105194912310021");
		((TextView) view(form, R.id.et_tel)).setText("12345");
		click(form, R.id.iv_ensure);
		waitForToast("手机号格式错误！");
		((TextView) view(form, R.id.et_tel)).setText("13800100022");
		click(form, R.id.iv_ensure);
		waitForToast("支付失败");
		assertFalse(form.isFinishing());
		// After the failed payment nothing is frozen, and the member is absent from the auction's
		// _joined map.
		assertEquals("0", me.get("frozenFund"));
		assertFalse(((Map<?, ?>) vase.get("_joined")).containsKey("13800100022"));
	}

	/** J5 and the states: at the end the highest bidder wins, the others get their deposit back; the winner pays, then takes the goods. */
	@Test
	public void winnerPaysThenTakesTheGoods() throws Exception {
		// Both bidders start with 50, and each deposit of 10 is frozen when they join.
		Map<String, Object> vase = auction(member("13800100031", "0"), "玉如意", "starting", 60);
		Map<String, Object> other = member("13800100032", "50");
		Map<String, Object> me = signedInMember("13800100033");
		me.put("balance", "50");
		me.put("canCash", "50");
		joinAndBid(other, vase, "110");
		joinAndBid(me, vase, "130");
		// The outbid member's deposit is still frozen at this point: 50 - 10 = 40.00.
		assertEquals("40.00", other.get("balance"));
		// Moving endDate into the past makes loading the detail close the auction.
		vase.put("endDate", "2020-01-01 10:00"); // time passes

		AuctionDetailActivity detail = detail("BID", vase);
		assertEquals(R.drawable.auction_pay_btn, drawable(view(detail, R.id.iv_apply)));
		// Opening the detail closed the auction with the highest bid winning. The loser is back at
		// 50.00, and the winner's 10.00 stays frozen.
		assertEquals("successed", vase.get("_status"));
		assertEquals("50.00", other.get("balance"));
		assertEquals("10.00", me.get("frozenFund"));
		click(detail, R.id.iv_apply);
		waitForToast("支付失败");

		// The status is set to paid directly in the backend.
		vase.put("_status", "paid"); // Alipay's notice of the payment
		AuctionDetailActivity paid = detail("BID", vase);
		// After payment the button opens the goods confirmation screen, passing the AUCTION type
		// and the auction's SN.
		assertEquals(R.drawable.auction_take_goods_btn, drawable(view(paid, R.id.iv_apply)));
		click(paid, R.id.iv_apply);
		Intent goods = waitForStart(paid);
		assertEquals(ConfirmationGoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("AUCTION", goods.getStringExtra("TYPE"));
		assertEquals(vase.get("sn"), goods.getStringExtra("SN"));
	}

	/** J6: the initiator ends a running auction early ("是"); once paid, the button scans the winner's payment. */
	@Test
	public void initiatorClosesEarlyThenScansThePayment() throws Exception {
		// Both auctions belong to the signed-in member. Only the first gets a bid (150); the
		// second has none.
		Map<String, Object> me = signedInMember("13800100041");
		Map<String, Object> vase = auction(me, "端砚", "starting", 60);
		Map<String, Object> bare = auction(me, "旧砚台", "starting", 60);
		joinAndBid(member("13800100042", "50"), vase, "150");
		AuctionDetailActivity detail = detail("PUBLISH", vase);
		assertEquals("我发起的拍卖", text(detail, R.id.tv_title));
		assertEquals(R.drawable.auction_abort_btn, drawable(view(detail, R.id.iv_apply)));
		click(detail, R.id.iv_apply);
		waitForDialog("确定提前结束本次拍卖吗?");
		clickDialogButton(R.id.btn_sure);
		// Ending a bid-on auction early reports the final price and hides the button, and the
		// bidder's mobile number becomes _winner.
		waitForToast("拍卖已截止，成交价￥150.00");
		waitFor(() -> view(detail, R.id.iv_apply).getVisibility() == View.GONE);
		assertEquals("successed", vase.get("_status"));
		assertEquals("13800100042", vase.get("_winner"));

		// With no bids, ending early reports that the auction failed and switches to the failed
		// drawable.
		AuctionDetailActivity empty = detail("PUBLISH", bare);
		click(empty, R.id.iv_apply);
		waitForDialog("确定提前结束本次拍卖吗?");
		clickDialogButton(R.id.btn_sure);
		waitForToast("拍卖已截止，无人出价，流拍");
		waitFor(() -> drawable(view(empty, R.id.iv_apply)) == R.drawable.auction_fail_btn);

		vase.put("_status", "paid");
		AuctionDetailActivity paid = detail("PUBLISH", vase);
		// Once paid, the initiator's button opens the scanner with the PERSONAL type and the SN.
		assertEquals(R.drawable.auction_pay_scan_btn, drawable(view(paid, R.id.iv_apply)));
		click(paid, R.id.iv_apply);
		Intent scan = waitForStart(paid);
		assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("PERSONAL", scan.getStringExtra("TYPE"));
		assertEquals(vase.get("sn"), scan.getStringExtra("SN"));

		// For an unknown SN the test only needs the toast, and the final click must not throw; it
		// has no assertion.
		AuctionDetailActivity unknown = start(AuctionDetailActivity.class, "TYPE", "PUBLISH", "SN", "无此拍卖");
		waitForToast("该拍卖不存在");
		click(unknown, R.id.iv_apply);
	}

	/** J8: joined auctions (won: pay) and published ones (running); a row opens the detail as the initiator. */
	@Test
	public void myJoinedAndPublishedAuctions() throws Exception {
		// The balance of 50 covers the deposit for the auction joined below.
		Map<String, Object> me = signedInMember("13800100051");
		me.put("balance", "50");
		me.put("canCash", "50");
		Map<String, Object> mine = auction(me, "我的紫檀笔筒", "starting", 60);
		Map<String, Object> won = auction(member("13800100052", "0"), "别人的象牙章", "starting", 60);
		joinAndBid(me, won, "101");
		// The joined auction's end is moved into the past, so loading it settles it with this
		// member as the only bidder.
		won.put("endDate", "2020-01-01 10:00");

		MyAuctionActivity my = start(MyAuctionActivity.class);
		// The adapter's page fragments may have no view until they are created, so each wait
		// checks getView() before reading the list.
		MerchantDetailPagerAdapter pages = (MerchantDetailPagerAdapter) ((android.support.v4.view.ViewPager) view(my, R.id.viewpager)).getAdapter();
		waitFor(() -> pages.getItem(0).getView() != null && rows((ListView) pages.getItem(0).getView().findViewById(R.id.lv_commodity)).size() == 1);
		ListView joined = (ListView) pages.getItem(0).getView().findViewById(R.id.lv_commodity);
		assertTrue(rows(joined).get(0).startsWith("别人的象牙章|"));
		// Index 1 is taken as the first data row, after the list's header.
		View row = joined.getAdapter().getView(1, null, joined);
		assertEquals(R.drawable.auction_pay, drawable((ImageView) row.findViewById(R.id.iv_status1)));
		assertEquals(R.drawable.auction_success, drawable((ImageView) row.findViewById(R.id.iv_status2)));
		// The top-right button stays hidden on the joined tab and shows on the published tab.
		assertEquals(View.GONE, view(my, R.id.iv_attention).getVisibility());

		click(my, R.id.radio_auction);
		assertEquals(View.VISIBLE, view(my, R.id.iv_attention).getVisibility());
		assertEquals("我发起的拍卖", text(my, R.id.tv_title));
		waitFor(() -> pages.getItem(1).getView() != null && rows((ListView) pages.getItem(1).getView().findViewById(R.id.lv_commodity)).size() == 1);
		ListView published = (ListView) pages.getItem(1).getView().findViewById(R.id.lv_commodity);
		assertTrue(rows(published).get(0).startsWith("我的紫檀笔筒|"));
		assertEquals(R.drawable.auction_proceed,
				drawable((ImageView) published.getAdapter().getView(1, null, published).findViewById(R.id.iv_status1)));
		published.performItemClick(null, 1, 1);
		Intent open = waitForStart(my);
		assertEquals("PUBLISH", open.getStringExtra("TYPE"));
		assertEquals(mine.get("sn"), open.getStringExtra("SN"));
	}

	/** J8: a page of my auctions that failed (my key withdrawn meanwhile) is asked for again by the next load-more. */
	@Test
	public void myAuctionsAskAgainForAFailedPage() {
		// Twelve auctions fill a first page of ten and leave two for page 2.
		Map<String, Object> me = signedInMember("13800100071");
		for (int i = 1; i <= 12; i++) {
			auction(me, "我的藏品" + i, "starting", 60);
		}
		MyAuctionActivity my = start(MyAuctionActivity.class);
		click(my, R.id.radio_auction);
		MerchantDetailPagerAdapter pages = (MerchantDetailPagerAdapter) ((ViewPager) view(my, R.id.viewpager)).getAdapter();
		waitFor(() -> pages.getItem(1).getView() != null && rows((ListView) pages.getItem(1).getView().findViewById(R.id.lv_commodity)).size() == 10);
		AbPullListView published = pages.getItem(1).getView().findViewById(R.id.lv_commodity);
		// With the key removed, the page-2 request is refused with a login toast. After the key is
		// restored, the next loadMore must ask for page 2 again, reaching 12 rows rather than
		// skipping them.
		Object key = me.remove("apiKey");
		published.loadMore();
		waitForToast("请先登录");
		me.put("apiKey", key);
		published.loadMore();
		waitFor(() -> rows(published).size() == 12);
	}

	/** J7: the bids page by page; a failed page is asked for again, and a refresh waits for a pending load-more. */
	@Test
	public void bidRecordPagesAskAgainForAFailedPageAndDoNotMixWithARefresh() throws Exception {
		// The bids are added from 12 down to 1, with amounts 112.00 down to 101.00, so the
		// expected order is newest-numbered first.
		Map<String, Object> vase = auction(member("13800100072", "0"), "宣德炉", "starting", 60);
		List<Map<String, Object>> bids = new ArrayList<>();
		for (int i = 12; i >= 1; i--) {
			bids.add(new LinkedHashMap<>(Map.of("name", "买家" + i, "bid", (100 + i) + ".00", "createDate", "2024-05-01 10:00:00")));
		}
		vase.put("_bids", bids);
		BidRecordActivity record = start(BidRecordActivity.class, "SN", (String) vase.get("sn"));
		AbPullListView list = view(record, R.id.lv_bid_record);
		waitFor(() -> rows(list).size() == 10);
		// With the auction removed, page 2 fails with a not-found toast. Putting it back lets the
		// next loadMore retry that page.
		state.auctions.remove(vase.get("sn"));
		list.loadMore();
		waitForToast("该拍卖不存在");
		state.auctions.put((String) vase.get("sn"), vase);
		list.loadMore();
		// The refresh is fired while page 2 is pending. The final list must still be 12 rows in
		// order, not a mix of both loads.
		list.pullRefresh(); // while page 2 is on its way
		waitFor(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(0).startsWith("买家12|") && rows(list).get(11).startsWith("买家1|"));
		list.loadMore(); // page 3 has none
		// The real sleep gives the background reply time to arrive, and later(0) then runs its
		// callback. An empty page 3 must leave the count at 12.
		Thread.sleep(500);
		later(0);
		assertEquals(12, rows(list).size());
	}

	/** J9, J10: publishing starts at the agreement, then the source; the publish deposit from the balance publishes the auction. */
	@Test
	public void startAnAuctionAndPayThePublishDeposit() {
		AuctionActivity list = start(AuctionActivity.class);
		// Publishing goes through the agreement screen and then the source choice. Each step's
		// intent is rebuilt into the next activity by hand.
		click(list, R.id.iv_publish);
		GainNoticeActivity notice = Robolectric.buildActivity(GainNoticeActivity.class, waitForStart(list)).setup().get();
		click(notice, R.id.tv_agree);
		Intent category = waitForStart(notice);
		MyAuctionCategoryActivity source = Robolectric.buildActivity(MyAuctionCategoryActivity.class, category).setup().get();
		click(source, R.id.auction_my_firm);
		assertEquals("FIRM", waitForStart(source).getStringExtra("TYPE"));
		click(source, R.id.auction_my_product);
		assertEquals("PRODUCT", waitForStart(source).getStringExtra("TYPE"));

		// ProductPublishActivity's 800 reply opens the deposit screen
		Map<String, Object> me = signedInMember("13800100061");
		Map<String, Object> vase = auction(me, "汝窑盘", "unpublish", 60);
		// The deposit screen reads the balance from preferences, as its text shows, while the
		// backend debits the member's map. Both are set for the same reason further down.
		prefs().edit().putString("balance", "5").commit();
		DealCashDepositActivity pay = start(DealCashDepositActivity.class, "DEPOSIT", "10.00", "SN", (String) vase.get("sn"), "MSG", "请缴纳发布保证金");
		assertEquals("可用余额5元", text(pay, R.id.tv_balance));
		// With 5 against a deposit of 10, paying from the balance is refused locally.
		click(pay, R.id.iv_sure_pay);
		waitForToast("余额不足，无法提交保证金");
		click(pay, R.id.ll_alipay);
		click(pay, R.id.iv_sure_pay);
		waitForToast("支付失败");
		// The failed Alipay attempt leaves the auction unpublished.
		assertEquals("unpublish", vase.get("_status"));

		me.put("balance", "500");
		prefs().edit().putString("balance", "500").commit();
		click(pay, R.id.ll_balance);
		click(pay, R.id.iv_sure_pay);
		waitForToast("保证金缴纳成功，拍卖已发布");
		assertTrue(pay.isFinishing());
		assertEquals("starting", vase.get("_status"));
		// 500 - 10 = 490.00, and the publish deposit is frozen like a join deposit.
		assertEquals("490.00", me.get("balance"));
		assertEquals("10.00", me.get("frozenFund"));
	}
}
