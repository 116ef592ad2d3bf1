/*
 * Tests the cart and order-submit screens against the in-process backend. shops() builds two shops
 * with different freight rules and three products. Each test signs a member in, writes cart lines
 * straight into that member's backend cart, opens CartActivity, taps rows, and reads totals from
 * the screen and orders from state.orders. The PaidPayTask shadow replaces PayTask.pay only in the
 * test configured with it, so that test sees a paid answer.
 */
package com.zenralix.lic;

import static com.zenralix.lic.ShoppingTest.product;
import static com.zenralix.lic.ShoppingTest.rowText;
import static com.zenralix.lic.ShoppingTest.seller;
import static com.zenralix.lic.ShoppingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zenralix.backend.ShoppingArea;

/** Issue 7: the cart (list, selection and totals, quantity, delete, checkout) and the order screen. */
public class CartTest extends AppTest {

	/**
	 * Set by member(). cart(), address() and orders() all read it, so they fail if called before
	 * member().
	 */
	private Map<String, Object> member;
	private Map<String, Object> sellerA;
	private Map<String, Object> sellerB;
	private Map<String, Object> a1;
	private Map<String, Object> a2;
	private Map<String, Object> b1;

	/** Seller A ships free from 100 (else 8), seller B always charges 5. */
	@Before
	public void shops() {
		// Preferences are cleared so stored keys such as cartItemQuantity and balance from earlier
		// code cannot leak into these tests.
		prefs().edit().clear().commit();
		double[] p = { 10, 10 };
		sellerA = seller("A店", p, 0, 1);
		// These freight rules drive the totals below. For example, 50 of goods from A is under the
		// limit of 100, so it costs 50 + 8 = 58, while 25 from B costs 25 + 5 = 30.
		sellerA.put("freightType", "2");
		sellerA.put("postageLimit", "100");
		sellerA.put("postage", "8");
		sellerB = seller("B店", p, 0, 1);
		sellerB.put("freightType", "3");
		sellerB.put("postage", "5");
		a1 = product(sellerA, "毛巾", "30.00");
		a2 = product(sellerA, "牙刷", "50.00");
		b1 = product(sellerB, "香皂", "12.50");
	}

	private Map<String, Object> member() {
		member = signedInMember(ShoppingTest.mobile());
		return member;
	}

	/**
	 * Adds a line to the member's backend cart directly, skipping the add-to-cart screen. The
	 * returned id is what the checkout intent later carries.
	 */
	private long inCart(Map<String, Object> product, int quantity) {
		ShoppingArea.CartLine line = new ShoppingArea.CartLine();
		line.cartItemId = state.nextId();
		line.productSn = (String) product.get("sn");
		line.quantity = quantity;
		cart().add(line);
		return line.cartItemId;
	}

	private List<ShoppingArea.CartLine> cart() {
		// The member's cart list is created on first use and is keyed by mobile number.
		return state.area(ShoppingArea.Data.class).carts.computeIfAbsent((String) member.get("mobileNum"), k -> new ArrayList<>());
	}

	/**
	 * Replaces any earlier addresses with exactly this one.
	 */
	private void address(boolean isDefault) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("receiverId", state.nextId());
		a.put("consignee", "张三");
		a.put("phone", "13900000000");
		a.put("areaName", "上海市松江区");
		a.put("address", "文化路8号");
		a.put("isDefault", isDefault);
		member.put("_addresses", new ArrayList<>(List.of(a)));
	}

	/**
	 * Only orders whose _member is this member's mobile number are kept.
	 */
	private List<Map<String, Object>> orders() {
		return state.orders.values().stream().filter(o -> member.get("mobileNum").equals(o.get("_member"))).collect(Collectors.toList());
	}

	/** Seller row i of the cart and product row j in it. */
	private static View row(CartActivity cart, int i, int j) {
		// i indexes the seller rows and j the product rows inside one seller. A negative j returns
		// the seller row itself.
		View seller = ((LinearLayout) cart.findViewById(R.id.ll_cart_list)).getChildAt(i);
		return j < 0 ? seller : ((LinearLayout) seller.findViewById(R.id.ll_products)).getChildAt(j);
	}

	/** The order screen's total (its rows have a tv_count too). */
	private static String total(OrderSubmitActivity submit) {
		// Searches from the pay button's parent, because the activity-wide findViewById could
		// return a row's tv_count instead of the total.
		View bar = (View) submit.findViewById(R.id.iv_pay).getParent();
		return ((android.widget.TextView) bar.findViewById(R.id.tv_count)).getText().toString();
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Idling runs whatever the click posted before the test reads the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static CartActivity openCart(int sellers) {
		CartActivity cart = start(CartActivity.class);
		// The cart loads asynchronously, so this waits until the expected number of seller rows
		// has been added.
		waitFor(() -> ((LinearLayout) cart.findViewById(R.id.ll_cart_list)).getChildCount() == sellers);
		return cart;
	}

	/** J13, J14, J17, J18, J20: rows by seller, running total, checkout of what is selected, order totals, submit. */
	@Test
	public void selectCheckOutAndSubmit() {
		member();
		address(true);
		// Lines are added in the order A, B, A, yet the screen groups them by seller, with A first
		// holding two products.
		long idA1 = inCart(a1, 1);
		long idB1 = inCart(b1, 2);
		long idA2 = inCart(a2, 1);
		CartActivity cart = openCart(2);
		assertEquals("A店", ((android.widget.TextView) row(cart, 0, -1).findViewById(R.id.tv_merchant_name)).getText().toString());
		assertEquals("香皂", ((android.widget.TextView) row(cart, 1, 0).findViewById(R.id.tv_cart_product_name)).getText().toString());
		assertEquals("2", ((android.widget.TextView) row(cart, 1, 0).findViewById(R.id.tv_cart_product_num)).getText().toString());

		// Ticking A1 gives 30. Ticking shop B adds 2 x 12.50, giving 55. Unticking A1 leaves 25,
		// and ticking A2 gives 75.
		tap(row(cart, 0, 0), R.id.rl_choice);
		assertEquals("￥30.00", text(cart, R.id.tv_count));
		tap(row(cart, 1, -1), R.id.rl_choice);
		assertEquals("￥55.00", text(cart, R.id.tv_count));
		tap(row(cart, 0, 0), R.id.rl_choice);
		tap(row(cart, 0, 1), R.id.rl_choice);
		assertEquals("￥75.00", text(cart, R.id.tv_count));
		click(cart, R.id.iv_pay);
		// CARTSELLERIDS separates ids with "#@@@#" or ",". Splitting on either and comparing as
		// sets ignores their order.
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals("SUBMIT", checkout.getStringExtra("TYPE"));
		assertEquals(new HashSet<>(Arrays.asList(idB1 + "", idA2 + "")),
				new HashSet<>(Arrays.asList(checkout.getStringExtra("CARTSELLERIDS").split("#@@@#|,"))));

		OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class, checkout).setup().get();
		// The order total is (25 + 5) from B plus (50 + 8) from A, which is 88.00.
		waitFor(() -> "￥88.00".equals(total(submit)));
		assertEquals(View.VISIBLE, submit.findViewById(R.id.rl_addr).getVisibility());
		assertEquals("上海市松江区文化路8号", text(submit, R.id.tv_addr));
		ListView groups = submit.findViewById(R.id.listview_order_submit);
		assertEquals("B店", rowText(groups, 0, R.id.tv_merchant_name));
		assertEquals("5.00", rowText(groups, 0, R.id.tv_freight));
		assertEquals("25.00", rowText(groups, 0, R.id.tv_price));
		assertEquals("8.00", rowText(groups, 1, R.id.tv_freight));
		((EditText) groups.getAdapter().getView(1, null, groups).findViewById(R.id.et_add_explain)).setText("请用纸箱");
		// Payment fails, but the two orders are already created and unpaid. Only the unselected A1
		// line stays in the cart, and the stored count drops to 1.
		click(submit, R.id.iv_pay);
		waitForToast("支付失败");

		List<Map<String, Object>> orders = orders();
		assertEquals(2, orders.size());
		assertEquals(sellerB.get("id"), orders.get(0).get("_sellerId"));
		assertEquals(new BigDecimal("30.00"), orders.get(0).get("amount"));
		assertEquals("", orders.get(0).get("remark"));
		assertEquals(new BigDecimal("58.00"), orders.get(1).get("amount"));
		assertEquals("请用纸箱", orders.get(1).get("remark"));
		assertEquals("unpaid", orders.get(1).get("paymentStatus"));
		assertEquals(1, cart().size());
		assertEquals(idA1, cart().get(0).cartItemId);
		assertEquals(1, prefs().getInt("cartItemQuantity", 0));
	}

	/** J15, J16, J14: a quantity change updates the row and the total; deleting the selected lines. */
	@Test
	public void changeQuantityAndDeleteSelected() {
		member();
		inCart(a1, 1);
		inCart(b1, 2);
		CartActivity cart = openCart(2);
		// With nothing ticked, delete answers at once with a toast and no dialog.
		click(cart, R.id.iv_attention);
		assertEquals("请先选择要删除的商品！", ShadowToast.getTextOfLatestToast());

		tap(row(cart, 0, 0), R.id.rl_choice);
		// The quantity dialog is set to 3 and the plus button raises it to 4, so the row costs 4 x
		// 30 = 120.00.
		tap(row(cart, 0, 0), R.id.ll_num);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_num)).setText("3");
		dialog.findViewById(R.id.iv_btn_add).performClick();
		dialog.findViewById(R.id.btn_sure).performClick();
		waitForToast("修改成功");
		assertEquals("4", ((android.widget.TextView) row(cart, 0, 0).findViewById(R.id.tv_cart_product_num)).getText().toString());
		assertEquals("￥120.00", text(cart, R.id.tv_count));
		assertEquals(4, cart().get(0).quantity);

		click(cart, R.id.iv_attention);
		// Confirming the delete dialog removes shop A's only line, so its seller row goes and the
		// total returns to 0.00.
		waitForDialog(cart.getString(R.string.cart_del_warn)).findViewById(R.id.btn_sure).performClick();
		waitForToast("删除成功");
		waitFor(() -> ((LinearLayout) cart.findViewById(R.id.ll_cart_list)).getChildCount() == 1);
		assertEquals("B店", ((android.widget.TextView) row(cart, 0, -1).findViewById(R.id.tv_merchant_name)).getText().toString());
		assertEquals("￥0.00", text(cart, R.id.tv_count));
		assertEquals(1, prefs().getInt("cartItemQuantity", 0));
		assertEquals(1, cart().size());

		// Select-all toggles: on gives B's 25.00, off gives 0.00, and checkout with nothing ticked
		// is refused.
		click(cart, R.id.rl_all_choice);
		assertEquals("￥25.00", text(cart, R.id.tv_count));
		click(cart, R.id.rl_all_choice);
		assertEquals("￥0.00", text(cart, R.id.tv_count));
		click(cart, R.id.iv_pay);
		assertEquals("请先要结算的商品！", ShadowToast.getTextOfLatestToast());
	}

	/** J14: a product ticked, then its shop's box on and off: nothing is left to delete or check out; one tick checks out alone; after select-all a product off and on ticks the shop's box again. */
	@Test
	public void shopBoxOffClearsItsItems() {
		member();
		long idA1 = inCart(a1, 1);
		inCart(a2, 1);
		CartActivity cart = openCart(1);
		// Ticking A2 and then the shop box selects both products, 30 + 50 = 80. Turning the box
		// off must clear both, not just the box.
		tap(row(cart, 0, 1), R.id.rl_choice);
		tap(row(cart, 0, -1), R.id.rl_choice);
		assertEquals("￥80.00", text(cart, R.id.tv_count));
		tap(row(cart, 0, -1), R.id.rl_choice);
		assertEquals("￥0.00", text(cart, R.id.tv_count));
		click(cart, R.id.iv_attention);
		assertEquals("请先选择要删除的商品！", ShadowToast.getTextOfLatestToast());
		click(cart, R.id.iv_pay);
		assertEquals("请先要结算的商品！", ShadowToast.getTextOfLatestToast());
		tap(row(cart, 0, 0), R.id.rl_choice);
		click(cart, R.id.iv_pay);
		// With one line ticked, the id list is that id followed by one separator.
		assertEquals(idA1 + "#@@@#", shadowOf(cart).getNextStartedActivity().getStringExtra("CARTSELLERIDS"));

		// After select-all, turning A2 off and on must tick shop A's box again (tv_checked "1")
		// and restore 80.00.
		tap(row(cart, 0, 0), R.id.rl_choice);
		click(cart, R.id.rl_all_choice);
		tap(row(cart, 0, 1), R.id.rl_choice);
		tap(row(cart, 0, 1), R.id.rl_choice);
		assertEquals("￥80.00", text(cart, R.id.tv_count));
		assertEquals("1", ((android.widget.TextView) row(cart, 0, -1).findViewById(R.id.tv_checked)).getText().toString());
	}

	/** J14: ids that end alike (lines n and 99000n, shops m and 99000m): a line off and on ticks its shop again, and all ticked ticks select-all. */
	@Test
	public void idsEndingAlike() {
		member();
		long id = inCart(a1, 1);
		inCart(a2, 1);
		inCart(b1, 1);
		// The second line's id and b1's seller id become "99000" followed by another id, so one
		// id's text ends with another's. Selection must match whole ids.
		cart().get(1).cartItemId = Long.parseLong("99000" + id);
		b1.put("sellerId", Long.parseLong("99000" + sellerA.get("id")));
		CartActivity cart = openCart(2);
		// Shop B, A2, then A1 three times (on, off, on). With all lines ticked, shop A and
		// select-all both show "1", and the total is 30 + 50 + 12.50 = 92.50.
		tap(row(cart, 1, -1), R.id.rl_choice);
		tap(row(cart, 0, 1), R.id.rl_choice);
		tap(row(cart, 0, 0), R.id.rl_choice);
		tap(row(cart, 0, 0), R.id.rl_choice);
		tap(row(cart, 0, 0), R.id.rl_choice);
		assertEquals("1", ((android.widget.TextView) row(cart, 0, -1).findViewById(R.id.tv_checked)).getText().toString());
		assertEquals("1", text(cart, R.id.tv_checked));
		assertEquals("￥92.50", text(cart, R.id.tv_count));
	}

	/** J18: when the order is not built (the product is off sale), pay does nothing. */
	@Test
	public void payWithoutABuiltOrder() {
		member();
		// An off-sale product leaves the order unbuilt, and pay must create no order.
		a1.put("_marketable", false);
		OrderSubmitActivity submit = start(OrderSubmitActivity.class, "TYPE", "BUY", "SN", (String) a1.get("sn"), "QUANTITY", "1");
		waitForToast("该商品已下架");
		click(submit, R.id.iv_pay);
		assertEquals(0, orders().size());
	}

	/** J13: signed out the cart sends to login; an empty cart shows its empty view. */
	@Test
	public void signedOutAndEmptyCart() {
		// freshApp leaves the member signed out, so the cart sends to login with TYPE CART and
		// finishes itself.
		CartActivity guest = start(CartActivity.class);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("CART", login.getStringExtra("TYPE"));
		assertTrue(guest.isFinishing());

		member();
		CartActivity empty = start(CartActivity.class);
		// A signed-in member with no cart lines gets the empty view, with the list and delete
		// button hidden.
		waitFor(() -> empty.findViewById(R.id.ll_cart_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.rl_cart).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.iv_attention).getVisibility());
	}

	/** Alipay answering paid, for the tests that need a paid answer (the app's stand-in never pays). */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Wraps orderInfo in a result whose status the app treats as paid, as the success toast in
		 * the configured test shows.
		 */
		@Implementation
		public String pay(String orderInfo, boolean showPayLoading) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
	}

	/** J12, J18-J21: buy now without an address, choosing one, paying (paid), and Back to the cart. */
	@Test
	@Config(shadows = PaidPayTask.class)
	public void buyNowChooseAddressAndPay() {
		member();
		// Three of A1 cost 90, under A's limit of 100, so the total is 90 + 8 = 98.00.
		OrderSubmitActivity submit = start(OrderSubmitActivity.class, "TYPE", "BUY", "SN", (String) a1.get("sn"), "QUANTITY", "3");
		waitFor(() -> "￥98.00".equals(total(submit)));
		assertEquals(View.VISIBLE, submit.findViewById(R.id.tv_add_addr).getVisibility());
		assertEquals(View.GONE, submit.findViewById(R.id.rl_addr).getVisibility());
		click(submit, R.id.iv_pay);
		waitForToast("请选择收货地址");
		click(submit, R.id.tv_add_addr);
		Intent choose = shadowOf(submit).getNextStartedActivity();
		assertEquals(MyAddressActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals("ORDER", choose.getStringExtra("TYPE"));

		// The address is stored in the backend first, so the receiverId in the broadcast names a
		// real address when the order is submitted.
		address(false);
		Map<String, Object> a = ((List<Map<String, Object>>) member.get("_addresses")).get(0);
		// The broadcast carries the address the chooser would send back. Idling then lets the
		// receiver fill in the address row.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("active_order").putExtra("FLAG", "CHANGE")
				.putExtra("ID", a.get("receiverId") + "").putExtra("NAME", "张三").putExtra("MOBILE", "13900000000").putExtra("ADDR", "文化路8号"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, submit.findViewById(R.id.rl_addr).getVisibility());
		assertEquals("张三", text(submit, R.id.tv_name));
		click(submit, R.id.iv_pay);
		waitForToast("支付成功");
		assertEquals(1, orders().size());
		assertEquals(new BigDecimal("98.00"), orders().get(0).get("amount"));
		assertEquals("张三", orders().get(0).get("consignee"));

		// Back after paying opens the cart and finishes the order screen.
		submit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(CartActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(submit.isFinishing());
	}
}
