/*
 * Robolectric tests that walk orders, receipt QR codes, evaluations, staff codes and scans through
 * the app's screens against the shared backend data in state. order() puts a one-part order map
 * into state.orders and returns that same map, so a test can change it before a screen loads and
 * read it afterwards to see what the app did. rows(), text() and shown() read list rows, qrText()
 * decodes the QR image a screen shows, and scan() runs ScanCodeActivity with a chosen scan result.
 * Each test first sets up backend data and sign-ins, then starts a screen, waits for its rows or
 * toasts, and clicks.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenralix.backend.StaffArea;

/** Issue 8: orders, the receipt QR code, evaluations, the staff codes and the scans that complete orders. */
public class OrdersTest extends AppTest {

	/**
	 * Screens keep their current bean in static fields, and the scan result sits in a system
	 * property, so both are reset after each test; otherwise the next test could open with the
	 * previous test's order, employee or scan text.
	 */
	@After
	public void nothingToScan() {
		System.clearProperty("lic.scan.result");
		OrderDetailActivity.myOrderBean = null;
		PublishEvaluateActivity.orderSellerItemBean = null;
		StaffCenterActivity.employeeListBean = null;
		RegisterActivity.mobile = "";
	}

	/** An order of buyer at seller: one seller part (price 100, fixed freight 8 unless changed) with n items. */
	static Map<String, Object> order(Map<String, Object> buyer, Map<String, Object> seller, String orderStatus, String paymentStatus, int n) {
		// The order number is "DD" plus the next id, and each item number extends it, so item
		// numbers stay unique across orders: order DD7 with n = 2 gets items DD7P1 and DD7P2.
		String sn = "DD" + state.nextId();
		List<Map<String, Object>> items = new ArrayList<>();
		// Every item costs 25.5 with quantity 2, so count is 2 * n (n = 3 gives 6). The part price
		// 100 and the amount 108.00 do not depend on n: 108.00 is the price 100 plus the freight
		// 8.
		for (int i = 1; i <= n; i++) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("sn", sn + "P" + i);
			item.put("name", "商品" + i);
			item.put("price", "25.5");
			item.put("quantity", 2);
			item.put("evaluate", 0);
			items.add(item);
		}
		Map<String, Object> part = new LinkedHashMap<>();
		part.put("sellerName", seller.get("name"));
		part.put("price", "100");
		// The first test relies on this freight setup. With freightType changed to "2", a price of
		// 99.99, which is below postageLimit 100, shows freight 8.00, while a price of 100 shows
		// 0.00.
		part.put("freightType", "3");
		part.put("postageLimit", "100");
		part.put("freight", "8");
		part.put("count", 2 * n);
		part.put("appOrderItems", items);
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("sn", sn);
		order.put("name", seller.get("name"));
		order.put("orderStatus", orderStatus);
		order.put("paymentStatus", paymentStatus);
		order.put("amount", "108.00");
		order.put("evaluateStatus", 0);
		order.put("consignee", "张三");
		order.put("phone", "13812345678");
		order.put("areaName", "湖北省恩施土家族苗族自治州");
		order.put("address", "利川市清江大道1号");
		order.put("remark", "尽快发货");
		order.put("orderDate", "2024-05-01 10:00:00");
		// The list is wrapped in an ArrayList, so it is mutable rather than the immutable result
		// of List.of.
		order.put("appOrderSellerItem", new ArrayList<>(List.of(part)));
		// The underscore keys link the order to its buyer's mobile number and its seller's id.
		order.put("_member", buyer.get("mobileNum"));
		order.put("_sellerId", seller.get("id"));
		// The map stored here is the same object the test gets back. Status changes the app makes,
		// such as orderStatus becoming completed after a scan, can therefore be asserted on the
		// returned map.
		state.orders.put(sn, order);
		return order;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> part(Map<String, Object> order) {
		// Only the first seller part is read; order() always builds exactly one.
		return ((List<Map<String, Object>>) order.get("appOrderSellerItem")).get(0);
	}

	/** Waits for a list of n rows and returns them (the pull header is position 0). */
	static List<View> rows(ListView list, int n) {
		// A pull list has a header at position 0 and one more extra row, so its adapter count is n
		// + 2. For example, four orders in an AbPullListView mean a count of 6, and the rows are
		// read from positions 1 to 4; a plain ListView uses positions 0 to 3.
		int header = list instanceof AbPullListView ? 1 : 0;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 2 * header);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// A null convertView makes the adapter inflate a fresh view for each row, so the
			// returned rows do not share views.
			rows.add(list.getAdapter().getView(i + header, null, list));
		}
		return rows;
	}

	static String text(View row, int id) {
		// The view with this id must be a TextView, or the cast fails.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The text of the QR image an ImageView shows (its address is the view's tag; the picture comes from the backend). */
	static String qrText(ImageView image) throws Exception {
		// The test waits for a TransitionDrawable as the sign that the picture has been set;
		// before that, the tag or the pixels may not be ready.
		waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
		String url = (String) image.getTag();
		// The regex keeps the digits just before ".png" as the image id (".../42.png" gives 42),
		// and that id looks up the PNG bytes in state.
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(state.getImage(Long.parseLong(url.replaceFirst(".*/(\\d+)\\.png$", "$1")))));
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		// PURE_BARCODE tells ZXing that the image holds only an unrotated code, so it skips
		// finding the code in a scene.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
	}

	/** Waits until a toast with this text has shown (a later one may have replaced it). */
	static void toasted(String text) {
		// ShadowToast.showedToast checks every toast shown so far, not only the latest, so a toast
		// that was quickly replaced still counts.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Runs ScanCodeActivity as started by intent, with the camera stand-in handing over text. */
	static ScanCodeActivity scan(Intent intent, String text) {
		// This property carries the text the scan screen should receive; the @After method clears
		// it.
		System.setProperty("lic.scan.result", text);
		// setup() runs create, start and resume, so the scan is handled before the activity is
		// returned.
		return Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
	}

	/**
	 * TYPE chooses who is scanning (MERCHANT, STAFF, PERSONAL or STAFF_LOGIN in these tests). SN
	 * is the order, employee or auction the scan is checked against, and an empty SN means no
	 * particular one.
	 */
	static Intent scanIntent(String type, String sn) {
		return new Intent().putExtra("TYPE", type).putExtra("SN", sn);
	}

	/** J1: the buyer's list, newest first, with each state's buttons, the freight rule and "show all". */
	@Test
	public void buyerListShowsStatesButtonsAndFreight() {
		// The list shows the newest order first, so the four orders below appear in reverse order
		// of creation: paid, unpaid, completed but unrated, completed and rated.
		Map<String, Object> buyer = signedInMember("13800008001");
		Map<String, Object> seller = signedInSeller("13900008001", "清江超市");
		Map<String, Object> completed = order(buyer, seller, "completed", "paid", 1);
		completed.put("evaluateStatus", 1);
		order(buyer, seller, "completed", "paid", 1);
		Map<String, Object> unpaid = order(buyer, seller, "confirmed", "unpaid", 3);
		part(unpaid).put("freightType", "2");
		Map<String, Object> paid = order(buyer, seller, "confirmed", "paid", 1);
		part(paid).put("freightType", "2");
		part(paid).put("price", "99.99");

		MyOrderActivity list = start(MyOrderActivity.class, "TYPE", "PERSONAL");
		List<View> rows = rows(view(list, R.id.lv_orders), 4);
		View r = rows.get(0);
		assertEquals("清江超市", text(r, R.id.tv_merchant_name));
		assertEquals("已支付", text(r, R.id.tv_status));
		// Price 99.99 is below postageLimit 100, so the fixed freight of 8 is charged.
		assertEquals("￥99.99", text(r, R.id.tv_prices));
		assertEquals("￥8.00", text(r, R.id.tv_freight));
		assertFalse(shown(r, R.id.iv_order_btn2));
		// On a paid row, the first button opens the receipt code screen for this order with TYPE
		// ORDER.
		r.findViewById(R.id.iv_order_btn1).performClick();
		Intent receipt = started(list, ConfirmationGoodsActivity.class);
		assertEquals(paid.get("sn"), receipt.getStringExtra("SN"));
		assertEquals("ORDER", receipt.getStringExtra("TYPE"));

		r = rows.get(1);
		assertEquals("未支付", text(r, R.id.tv_status));
		// Price 100 reaches postageLimit 100, so no freight is charged on this row.
		assertEquals("￥0.00", text(r, R.id.tv_freight));
		assertTrue(shown(r, R.id.iv_order_btn1) && shown(r, R.id.iv_order_btn2));
		// The unpaid order has three items. Two are shown inline, and the surplus is 3 - 2 = 1.
		assertEquals("1", text(r, R.id.tv_surplus_num));
		assertEquals(2, ((android.view.ViewGroup) r.findViewById(R.id.ll_product)).getChildCount());
		// "Show all" replaces the two-item summary with the full product list.
		r.findViewById(R.id.ll_show_all_btn).performClick();
		assertTrue(shown(r, R.id.listview_product));
		assertFalse(shown(r, R.id.ll_hide_show));

		r = rows.get(2);
		assertEquals("已完成", text(r, R.id.tv_status));
		assertFalse(shown(r, R.id.iv_order_btn1));
		assertTrue(shown(r, R.id.iv_order_btn2));
		assertFalse(shown(r, R.id.ll_show_all_btn));
		// The rated completed order, the oldest row, has no evaluate button.
		assertFalse(shown(rows.get(3), R.id.iv_order_btn2));

		// a recycled row starts over: the shown-all row for a one-item order, then again for three
		ListView lv = view(list, R.id.lv_orders);
		// These positions count the header, so position 3 is the one-item completed order drawn
		// into the expanded row. The asserts check that reuse clears the expanded state and hides
		// "show all" when there are too few items.
		r = lv.getAdapter().getView(3, rows.get(1), lv);
		assertTrue(shown(r, R.id.ll_hide_show) && !shown(r, R.id.listview_product) && !shown(r, R.id.ll_show_all_btn));
		assertTrue(shown(lv.getAdapter().getView(2, r, lv), R.id.ll_show_all_btn));
	}

	/** What from started last, checked to be a type. */
	static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each call gives the next start,
		// and the order of calls matters.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The detail that row position opens. */
	static OrderDetailActivity detail(MyOrderActivity list, int position) {
		((ListView) view(list, R.id.lv_orders)).performItemClick(null, position, position);
		// The detail screen is built from the intent the item click started, not from the list.
		return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** J2-J4: an unpaid order is paid (stand-in: unpaid) or deleted, from the list and from its detail (receiver, raw freight, total). */
	@Test
	public void unpaidOrderIsPaidOrDeleted() {
		// Of the two unpaid orders, the first one created sits last in the list, which is why row
		// index 1 is used below.
		Map<String, Object> buyer = signedInMember("13800008002");
		Map<String, Object> seller = signedInSeller("13900008002", "腾龙洞特产");
		Map<String, Object> first = order(buyer, seller, "confirmed", "unpaid", 1);
		Map<String, Object> order = order(buyer, seller, "confirmed", "unpaid", 2);
		MyOrderActivity list = start(MyOrderActivity.class, "TYPE", "PERSONAL");
		View row = rows(view(list, R.id.lv_orders), 2).get(1);
		// Payment fails here, and the assert shows that the order stays unpaid.
		row.findViewById(R.id.iv_order_btn2).performClick();
		waitForToast("支付失败");
		assertEquals("unpaid", first.get("paymentStatus"));
		row.findViewById(R.id.iv_order_btn1).performClick();
		waitForDialog("确定删除该订单吗?").findViewById(R.id.btn_sure).performClick();
		toasted("订单已删除");
		assertFalse(state.orders.containsKey(first.get("sn")));

		// The list reloads to the single remaining order, and because of the header that order is
		// at position 1.
		rows(view(list, R.id.lv_orders), 1);
		OrderDetailActivity detail = detail(list, 1);
		View d = detail.getWindow().getDecorView();
		assertEquals("腾龙洞特产", text(d, R.id.tv_merchant_name));
		assertEquals("未支付", text(d, R.id.tv_status));
		assertEquals("湖北省恩施土家族苗族自治州利川市清江大道1号", text(d, R.id.tv_addr));
		// The detail shows the freight unformatted ("￥8"), while the list shows "￥8.00". The total
		// is the order amount, 108.00.
		assertEquals("￥8", text(d, R.id.tv_freight));
		assertEquals("￥108.00", text(d, R.id.tv_prices));
		assertEquals(order.get("sn"), text(d, R.id.tv_order_no));
		assertEquals(2, ((ListView) view(detail, R.id.listview_order)).getAdapter().getCount());
		click(detail, R.id.iv_order_detail_btn2);
		waitForToast("支付失败");
		click(detail, R.id.iv_order_detail_btn1);
		waitForDialog("确定删除该订单吗?").findViewById(R.id.btn_sure).performClick();
		// Deleting from the detail closes the detail screen.
		waitFor(detail::isFinishing);
		assertFalse(state.orders.containsKey(order.get("sn")));
	}

	/** J2: the detail's button per state (paid: receipt, completed: evaluate, shop's paid: scan); the shop's other rows have none. */
	@Test
	public void detailButtonsFollowTheState() {
		// Newest first, the buyer's rows are paid at position 1, unpaid at 2 and completed at 3.
		Map<String, Object> buyer = signedInMember("13800008015");
		Map<String, Object> seller = signedInSeller("13900008015", "黄金洞");
		Map<String, Object> completed = order(buyer, seller, "completed", "paid", 1);
		order(buyer, seller, "confirmed", "unpaid", 1);
		Map<String, Object> paid = order(buyer, seller, "confirmed", "paid", 1);
		MyOrderActivity list = start(MyOrderActivity.class, "TYPE", "PERSONAL");
		rows(view(list, R.id.lv_orders), 3);
		OrderDetailActivity detail = detail(list, 1);
		click(detail, R.id.iv_order_detail_btn1);
		assertEquals(paid.get("sn"), started(detail, ConfirmationGoodsActivity.class).getStringExtra("SN"));
		detail = detail(list, 3);
		click(detail, R.id.iv_order_detail_btn2);
		assertEquals(completed.get("sn"), started(detail, PublishEvaluateActivity.class).getStringExtra("SN"));

		// The MERCHANT view of the same seller lists the same three orders. Only the paid row
		// carries a button bar.
		MyOrderActivity shop = start(MyOrderActivity.class, "TYPE", "MERCHANT");
		List<View> rows = rows(view(shop, R.id.lv_orders), 3);
		assertFalse(shown(rows.get(1), R.id.ll_btn) || shown(rows.get(2), R.id.ll_btn));
		ListView lv = view(shop, R.id.lv_orders);
		// A view recycled from a row with no buttons must show the bar again for the paid order.
		assertTrue(shown(lv.getAdapter().getView(1, rows.get(2), lv), R.id.ll_btn)); // the completed row recycled for the paid one
		detail = detail(shop, 1);
		click(detail, R.id.iv_order_detail_btn1);
		// In the shop's detail, the button for a paid order opens the scan screen tied to that
		// order.
		Intent scan = started(detail, ScanCodeActivity.class);
		assertEquals("MERCHANT", scan.getStringExtra("TYPE"));
		assertEquals(paid.get("sn"), scan.getStringExtra("SN"));
	}

	/** J5 + J6: the buyer's receipt code is a real QR code; the merchant scans it from the list or the centre to complete the order. */
	@Test
	public void receiptCodeCompletesTheOrderWhenTheMerchantScansIt() throws Exception {
		Map<String, Object> buyer = signedInMember("13800008004");
		Map<String, Object> seller = signedInSeller("13900008004", "星斗山");
		Map<String, Object> order = order(buyer, seller, "confirmed", "paid", 1);
		// An order from a second shop gives a valid receipt code that does not belong to the first
		// shop.
		Map<String, Object> other = order(buyer, signedInSeller("13900008014", "别家店"), "confirmed", "paid", 1);
		ConfirmationGoodsActivity receipt = start(ConfirmationGoodsActivity.class, "TYPE", "ORDER", "SN", (String) order.get("sn"));
		String code = qrText(view(receipt, R.id.ic_scan_img));
		assertEquals(order.get("_code"), code);
		String otherCode = qrText(view(start(ConfirmationGoodsActivity.class, "TYPE", "ORDER", "SN", (String) other.get("sn")), R.id.ic_scan_img));

		// The merchant list uses the first seller's key, and the single expected row checks that
		// the other shop's order is left out.
		prefs().edit().putString("seller_apiKey", (String) seller.get("apiKey")).commit();
		MyOrderActivity list = start(MyOrderActivity.class, "TYPE", "MERCHANT");
		View row = rows(view(list, R.id.lv_orders), 1).get(0);
		// Merchant rows are titled by order number, not by shop name.
		assertEquals("订单号:" + order.get("sn"), text(row, R.id.tv_merchant_name));
		row.findViewById(R.id.iv_order_btn1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("MERCHANT", intent.getStringExtra("TYPE"));

		// The intent from the list carries this order's SN, so the other order's code is rejected
		// as not matching, and the scan screen closes.
		ScanCodeActivity wrong = scan(intent, otherCode);
		waitForToast("二维码与订单不符");
		assertTrue(wrong.isFinishing());
		// With no SN, the code is checked against the shop instead and rejected as belonging to
		// another shop.
		scan(scanIntent("MERCHANT", ""), otherCode);
		waitForToast("该订单不属于本店");
		scan(intent, code);
		waitForToast("订单已完成");
		assertEquals("completed", order.get("orderStatus"));
		// Scanning the same code again after completion is refused.
		scan(scanIntent("MERCHANT", ""), code);
		waitForToast("该订单已完成");

		// The receipt screen opens only for orders that are waiting for receipt, so a completed
		// order is refused.
		start(ConfirmationGoodsActivity.class, "TYPE", "ORDER", "SN", (String) order.get("sn"));
		waitForToast("该订单不是待收货订单");
	}

	/** J7: every item must be rated; the ratings are stored and the order counts as evaluated. */
	@Test
	public void completedOrderIsEvaluated() {
		// Two items, so both must be rated before the form is accepted.
		Map<String, Object> buyer = signedInMember("13800008005");
		Map<String, Object> order = order(buyer, signedInSeller("13900008005", "土家饭庄"), "completed", "paid", 2);
		MyOrderActivity list = start(MyOrderActivity.class, "TYPE", "PERSONAL");
		rows(view(list, R.id.lv_orders), 1).get(0).findViewById(R.id.iv_order_btn2).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		PublishEvaluateActivity evaluate = Robolectric.buildActivity(PublishEvaluateActivity.class, intent).setup().get();
		List<View> items = rows(view(evaluate, R.id.listview_product), 2);
		assertEquals("商品1", text(items.get(0), R.id.tv_product_name));
		items.get(0).findViewById(R.id.ll_very_satisfaction).performClick();
		later(0);
		// a recycled row shows its own product's pick: none for the second, the check again for the first
		ListView lv = view(evaluate, R.id.listview_product);
		// Recycling the first item's view for the second product must not carry the first item's
		// check mark, and recycling it back must restore it.
		View r = lv.getAdapter().getView(1, items.get(0), lv);
		assertFalse(R.drawable.check == shadowOf(((ImageView) r.findViewById(R.id.iv_very_satisfaction)).getDrawable()).getCreatedFromResId());
		r = lv.getAdapter().getView(0, r, lv);
		assertEquals(R.drawable.check, shadowOf(((ImageView) r.findViewById(R.id.iv_very_satisfaction)).getDrawable()).getCreatedFromResId());
		// One item is still unrated, so submitting is refused with a toast and the screen stays
		// open.
		click(evaluate, R.id.iv_evaluate_sure);
		waitForToast("\u8fd8\u6709\u5546\u54c1\u5c1a\u672a\u8bc4\u4ef7\uff01");
		items.get(1).findViewById(R.id.ll_not_satisfaction).performClick();
		later(0);
		click(evaluate, R.id.iv_evaluate_sure);
		waitForToast("评价成功");
		assertTrue(evaluate.isFinishing());
		assertEquals(1, order.get("evaluateStatus"));
		List<?> rated = (List<?>) part(order).get("appOrderItems");
		// The picks are stored as numbers: "very satisfied" on the first item as 1, "not
		// satisfied" on the second as 3.
		assertEquals(1, ((Map<?, ?>) rated.get(0)).get("evaluate"));
		assertEquals(3, ((Map<?, ?>) rated.get(1)).get("evaluate"));
	}

	/** J8: completed orders with their ratings; an unrated one offers the evaluate button. */
	@Test
	public void myEvaluationsShowTheRatings() {
		// The rated order's item has evaluate 2, and the unrated three-item order has one item
		// with evaluate 1. The confirmed order is not completed, so only two rows are expected.
		Map<String, Object> buyer = signedInMember("13800008006");
		Map<String, Object> seller = signedInSeller("13900008006", "龙船调");
		Map<String, Object> rated = order(buyer, seller, "completed", "paid", 1);
		rated.put("evaluateStatus", 1);
		((Map<String, Object>) ((List<?>) part(rated).get("appOrderItems")).get(0)).put("evaluate", 2);
		Map<String, Object> unrated = order(buyer, seller, "completed", "paid", 3);
		((Map<String, Object>) ((List<?>) part(unrated).get("appOrderItems")).get(1)).put("evaluate", 1);
		order(buyer, seller, "confirmed", "paid", 1);
		MyEvaluateActivity evaluations = start(MyEvaluateActivity.class);
		List<View> rows = rows(view(evaluations, R.id.lv_orders), 2);
		assertEquals("未评价", text(rows.get(0), R.id.tv_status));
		assertTrue(shown(rows.get(0), R.id.ll_evaluate));
		assertEquals("已评价", text(rows.get(1), R.id.tv_status));
		assertFalse(shown(rows.get(1), R.id.ll_evaluate));
		View item = ((android.view.ViewGroup) rows.get(1).findViewById(R.id.ll_product)).getChildAt(0);
		// A stored rating of 2 shows as 满意 with 5, and further down a rating of 1 shows as 非常满意
		// with 10.
		assertEquals("满意(5)", text(item, R.id.tv_evaluate));
		// recycled rows: the one-item order's row for the three-item order, an unrated item's row for a rated one
		ListView lv = view(evaluations, R.id.lv_orders);
		// The rated one-item order's view is reused for the unrated three-item order, which needs
		// its "show all" button back.
		assertTrue(shown(lv.getAdapter().getView(1, lv.getAdapter().getView(2, null, lv), lv), R.id.ll_show_all_btn));
		ListView products = rows.get(0).findViewById(R.id.listview_product);
		// The first item of the unrated order has no rating, and its view is reused for the second
		// item, which is rated 1 and must show its rating.
		item = products.getAdapter().getView(1, products.getAdapter().getView(0, null, products), products);
		assertTrue(shown(item, R.id.tv_evaluate));
		assertEquals("非常满意(10)", text(item, R.id.tv_evaluate));
		rows.get(0).findViewById(R.id.iv_order_btn1).performClick();
		started(evaluations, PublishEvaluateActivity.class);
	}

	/** J16 + J17: the seller adds staff (name required), pages from the end, shows an employee's QR code and deletes one. */
	@Test
	public void staffCodesAreAddedShownAndDeleted() throws Exception {
		Map<String, Object> seller = signedInSeller("13900008007", "苏马荡酒店");
		StaffCodeActivity codes = start(StaffCodeActivity.class);
		// With no employees, the screen reports an empty list.
		waitForToast("暂无员工");
		click(codes, R.id.tv_addr_add);
		Intent add = shadowOf(codes).getNextStartedActivity();
		AddStaffCodeActivity form = Robolectric.buildActivity(AddStaffCodeActivity.class, add).setup().get();
		// Saving with an empty name is refused, and the form stays open.
		click(form, R.id.iv_attention);
		waitForToast("员工姓名不能为空！");
		((TextView) view(form, R.id.et_name)).setText("李四");
		click(form, R.id.iv_attention);
		waitForToast("添加成功");
		assertTrue(form.isFinishing());

		// Ten more employees are written straight into the backend, giving eleven with the one
		// added through the form. The first page shows ten, and pulling from the end loads the
		// eleventh.
		for (int i = 1; i <= 10; i++) {
			state.area(StaffArea.Data.class).employees.put("S" + i, Map.of("sn", "S" + i, "name", "员工" + i, "_sellerId", seller.get("id")));
		}
		codes = start(StaffCodeActivity.class);
		ListView staff = view(codes, R.id.listview_addr);
		View row = rows(staff, 10).get(0);
		assertEquals("李四", text(row, R.id.tv_name));
		((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) view(codes, R.id.pull_refresh_scrollview)).pullFromEnd();
		assertEquals("员工10", text(rows(staff, 11).get(10), R.id.tv_name));
		// The employee record is looked up by the number the row shows, which ties the row to the
		// backend entry.
		Map<String, Object> employee = state.area(StaffArea.Data.class).employees.get(text(row, R.id.tv_sn));
		assertEquals(seller.get("id"), employee.get("_sellerId"));
		row.findViewById(R.id.iv_code).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The dialog's QR code must decode to the employee's _code.
		assertEquals(employee.get("_code"), qrText((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_code)));
		ShadowDialog.getLatestDialog().dismiss();

		row.findViewById(R.id.iv_delete).performClick();
		waitForDialog("确定删除该员工吗?").findViewById(R.id.btn_sure).performClick();
		toasted("删除成功");
		assertFalse(state.area(StaffArea.Data.class).employees.containsKey(employee.get("sn")));
	}

	/** J18 + scans: an employee logs in with the staff code, the staff centre opens and its scan completes the shop's paid order. */
	@Test
	public void employeeLogsInByCodeAndCompletesAnOrder() throws Exception {
		Map<String, Object> buyer = signedInMember("13800008008");
		Map<String, Object> seller = signedInSeller("13900008008", "齐岳山");
		Map<String, Object> order = order(buyer, seller, "confirmed", "paid", 1);
		// The receipt code is captured before any staff exist, so it can be scanned later from the
		// staff centre.
		String receipt = qrText(view(start(ConfirmationGoodsActivity.class, "TYPE", "ORDER", "SN", (String) order.get("sn")), R.id.ic_scan_img));
		AddStaffCodeActivity form = start(AddStaffCodeActivity.class);
		((TextView) view(form, R.id.et_name)).setText("王五");
		click(form, R.id.iv_attention);
		waitForToast("添加成功");
		// Only this seller's employee is picked, because the backend area may hold employees from
		// other tests.
		Map<String, Object> employee = state.area(StaffArea.Data.class).employees.values().stream()
				.filter(e -> seller.get("id").equals(e.get("_sellerId"))).findFirst().get();

		// Text that is not an employee code is rejected at login.
		scan(scanIntent("STAFF_LOGIN", ""), "不是员工码");
		waitForToast("无效的员工二维码");
		ScanCodeActivity login = scan(scanIntent("STAFF_LOGIN", ""), (String) employee.get("_code"));
		waitForToast("登录成功");
		StaffCenterActivity staff = Robolectric.buildActivity(StaffCenterActivity.class, started(login, StaffCenterActivity.class)).setup().get();
		assertEquals("王五", ((TextView) view(staff, R.id.tv_name)).getText().toString());
		click(staff, R.id.iv_scan);
		// The staff scan carries the employee's number as its SN.
		Intent scan = shadowOf(staff).getNextStartedActivity();
		assertEquals("STAFF", scan.getStringExtra("TYPE"));
		assertEquals(employee.get("sn"), scan.getStringExtra("SN"));
		scan(scan, receipt);
		waitForToast("订单已完成");
		assertEquals("completed", order.get("orderStatus"));

		// Logging out finishes the centre and clears the static employee bean.
		click(staff, R.id.iv_loginout);
		assertTrue(staff.isFinishing());
		assertEquals(null, StaffCenterActivity.employeeListBean);
		// Without a logged-in employee, a new centre finishes when scan is pressed.
		StaffCenterActivity restored = start(StaffCenterActivity.class);
		click(restored, R.id.iv_scan);
		assertTrue(restored.isFinishing());
	}

	/** J5 for auctions + the PERSONAL scan: the winner shows the paid auction's QR code, the initiator scans it to complete the sale. */
	@Test
	public void auctionCodeIsScannedByTheInitiator() throws Exception {
		// The auction's initiator is this member, and the winner is another mobile number; _status
		// paid means the winner's code can be shown.
		Map<String, Object> seller = signedInMember("13800008011");
		Map<String, Object> auction = new LinkedHashMap<>();
		auction.put("sn", "PM" + state.nextId());
		auction.put("name", "乌木根雕");
		auction.put("currentPrice", "150.00");
		auction.put("deposit", "20");
		auction.put("endDate", "2020-01-01 10:00");
		auction.put("_member", seller.get("mobileNum"));
		auction.put("_winner", "13800008012");
		auction.put("_status", "paid");
		state.auctions.put((String) auction.get("sn"), auction);

		// The initiator is still signed in here and did not win, so the code screen is refused.
		start(ConfirmationGoodsActivity.class, "TYPE", "AUCTION", "SN", (String) auction.get("sn"));
		waitForToast("您没有拍得该拍卖品");
		signedInMember("13800008012");
		String code = qrText(view(start(ConfirmationGoodsActivity.class, "TYPE", "AUCTION", "SN", (String) auction.get("sn")), R.id.ic_scan_img));
		assertEquals(auction.get("_code"), code);

		// The winner is now signed in and did not start the auction, so the scan is refused.
		scan(scanIntent("PERSONAL", (String) auction.get("sn")), code);
		waitForToast("该拍卖品不是您发起的");
		// The personal key is switched back to the initiator.
		prefs().edit().putString("apiKey", (String) seller.get("apiKey")).commit();
		// "PM0" is not this auction's number, so the code does not match it.
		scan(scanIntent("PERSONAL", "PM0"), code);
		waitForToast("二维码与拍卖品不符");
		scan(scanIntent("PERSONAL", (String) auction.get("sn")), code);
		waitForToast("交易完成");
		// Completion credits the seller with the current price, 150.00.
		assertEquals("completed", auction.get("_status"));
		assertEquals("150.00", seller.get("balance"));
		// A second scan of the completed auction is refused.
		scan(scanIntent("PERSONAL", ""), code);
		waitForToast("该拍卖已完成");
	}

	/** The register screen's scan: a member's code (its mobile) fills the introducer field on return. */
	@Test
	public void introducerCodeFillsTheRegisterForm() {
		state.newMember("13800008013", "123456");
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("TYPE", "PERSONAL")).setup();
		click(register.get(), R.id.iv_scan);
		Intent intent = shadowOf(register.get()).getNextStartedActivity();
		// The register screen is paused and stopped, as happens when the scan screen covers it.
		register.pause().stop();
		// A mobile number with no member behind it is rejected as an introducer.
		scan(intent, "13800008999");
		waitForToast("无效的推荐人二维码");
		scan(intent, "13800008013");
		waitForToast("已获取推荐人");
		// The introducer field is checked only after the register screen comes back to the front.
		register.restart().start().resume();
		assertEquals("13800008013", ((TextView) view(register.get(), R.id.et_introducer)).getText().toString());
	}
}
