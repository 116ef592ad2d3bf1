/*
 * Robolectric tests of the shopping screens that seed records straight into the shared backend
 * `state`, start real activities against it, wait for their asynchronous loads, then check rows,
 * started intents, toasts, preferences and the stored data. Each test first calls here() for a
 * location of its own, then places sellers relative to it with seller(), products with product()
 * and rated orders with evaluatedOrder(). The static counters give each test fresh mobiles and a
 * separate place, so records left by earlier tests stay out of its nearby lists.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.zenralix.backend.Backend;
import com.zenralix.bean.CityBean;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.db.model.SearchHistoryModel;
import com.zenralix.view.MyViewPager;

/** Issue 7: nearby merchants and products, search, merchant detail, product detail and the cart badge. */
public class ShoppingTest extends AppTest {

	/**
	 * Source of each mobile's last digits; it starts at 1000 and grows by one per call, so the
	 * suffix keeps four digits for 9000 calls (1000 to 9999).
	 */
	private static int next = 1000;
	/**
	 * Counts calls to here(); each call moves the test point 3 degrees further north.
	 */
	private static int points = 0;
	/** A unique mobile for this area's tests ("1380007" + 4 digits). */
	static String mobile() {
		return "1380007" + (next++);
	}

	/** Puts the user at a point of its own, far from every other test's sellers. */
	static double[] here() {
		// The array is {latitude, longitude}: the first call gives {20, 80}, the second {23, 80}.
		// Three degrees are about 333 km (3 × 111195 m), farther than the 150 km of the most
		// distant seller any test places.
		double[] p = { 20 + 3 * points++, 80 };
		// The city bean gets p[1] before p[0], the reverse of the array's order; the distances the
		// lists show are measured from this point, so here() must run before the activity starts.
		BaseApplication.cityBean = new CityBean("测试点", "测试市", p[1], p[0]);
		return p;
	}

	/** A seller with a profile (as the merchant area writes it) dNorth metres north of p. */
	static Map<String, Object> seller(String name, double[] p, double dNorth, long category) {
		// A new mobile with password "123456"; the puts below edit the returned record in place.
		Map<String, Object> s = state.newSeller(mobile(), "123456");
		s.put("name", name);
		s.put("_registered", true);
		s.put("introduction", name + "的介绍");
		s.put("businessLicence", "执照" + s.get("id"));
		s.put("address", "上海市" + name + "路1号");
		s.put("phone", "021-5550" + s.get("id"));
		// Metres become degrees of latitude at 111195 m per degree, so 300 m adds about 0.0027°;
		// longitude stays p[1], making dNorth the whole distance from the user.
		s.put("lat", p[0] + dNorth / 111195.0);
		s.put("lng", p[1]);
		s.put("operateCategoryId", category);
		s.put("freightType", "1");
		// Two pictures, which the merchant info page shows as two children of its picture group.
		s.put("images", new ArrayList<>(List.of(image(), image())));
		return s;
	}

	static Map<String, Object> image() {
		Map<String, Object> image = new LinkedHashMap<>();
		image.put("thumbnail", backend.url(Backend.UPLOAD + "0.png"));
		return image;
	}

	/** A product on sale of this seller. */
	static Map<String, Object> product(Map<String, Object> seller, String name, String price) {
		Map<String, Object> p = new LinkedHashMap<>();
		// The sn, "P" plus a fresh id, is also the key under which the product is stored in
		// state.products.
		String sn = "P" + state.nextId();
		p.put("sn", sn);
		p.put("name", name);
		p.put("introduction", name + "简介");
		// Cost and market price are the same for every product: the detail page shows cost as its
		// price ("99.00"), list rows show the market price ("88.00"), and the price argument is
		// the member price.
		p.put("cost", "99.00");
		p.put("marketPrice", "88.00");
		p.put("price", price);
		p.put("image", backend.url(Backend.UPLOAD + "0.png"));
		p.put("thumbnail", backend.url(Backend.UPLOAD + "0.png"));
		p.put("freightType", "3");
		p.put("postageDes", "运费5元");
		p.put("appProductImages", new ArrayList<>(List.of(image())));
		p.put("sellerId", seller.get("id"));
		p.put("sellerName", seller.get("name"));
		// Tests set this to false on the returned map to take a product off sale, which hides it
		// from lists and closes its detail page.
		p.put("_marketable", true);
		state.products.put(sn, p);
		return p;
	}

	/** A completed order of one product of this seller, its item evaluated (1 very satisfied .. 3 not). */
	static void evaluatedOrder(Map<String, Object> seller, int quantity, int evaluate) {
		// Each order adds a fresh 10.00 product, so evaluated orders also add to the seller's
		// products.
		Map<String, Object> product = product(seller, "套餐", "10.00");
		// Map.of gives an immutable map that rejects null values, hence the LinkedHashMap copies;
		// the seller must already hold "name" and "id".
		Map<String, Object> item = new LinkedHashMap<>(Map.of("sn", product.get("sn"), "name", "套餐", "quantity", quantity,
				"price", "10.00", "evaluate", evaluate));
		Map<String, Object> part = new LinkedHashMap<>(Map.of("sellerName", seller.get("name"), "count", quantity,
				"price", "10.00", "freightType", "1", "freight", "0.00", "appOrderItems", new ArrayList<>(List.of(item))));
		// The buyer is a fresh mobile each time, and "_sellerId" ties the order and its rating to
		// the seller.
		Map<String, Object> order = new LinkedHashMap<>(Map.of("sn", "E" + state.nextId(), "orderStatus", "completed",
				"paymentStatus", "paid", "evaluateStatus", 1, "appOrderSellerItem", new ArrayList<>(List.of(part)),
				"_member", mobile(), "_sellerId", seller.get("id")));
		state.orders.put((String) order.get("sn"), order);
	}

	/**
	 * Pull lists wrap their adapter in a HeaderViewListAdapter; unwrapping makes row indexes count
	 * data rows only, while performItemClick positions still count the header, so click position 2
	 * is data row 1.
	 */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text of view id in row i (built by the list's adapter). */
	static String rowText(ListView list, int i, int id) {
		// A null convert view makes the adapter build a fresh row from its current data on each
		// call.
		return ((TextView) rows(list).getView(i, null, list).findViewById(id)).getText().toString();
	}

	static View popup() {
		// Robolectric records the last popup window shown in the app; filter and type popups are
		// read from it right after the click that opened them.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	/** Picks row i of the open filter popup. */
	static void pick(int i) {
		ListView list = (ListView) popup().findViewById(R.id.lv_context);
		// The position doubles as the row id; position 3 of the category popup is its fourth row.
		list.performItemClick(null, i, i);
	}

	static void enter(Activity activity, int id, String text) {
		EditText field = focus(activity, id);
		field.setText(text);
		// Only the Enter key-down is sent; idling the main looper lets the work it posts
		// (finishing a search screen, reloading a list) run before the caller checks.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The text of a view, or null while the view isn't there yet (a pager's fragment not made yet). */
	static String text(Activity activity, int id) {
		TextView view = activity.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	/** The resource the view's image was made from; 0 while it has none. */
	static int resId(ImageView view) {
		// Robolectric's drawable shadow reports the resource the drawable was inflated from,
		// compared here with R.drawable constants.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** J1: nearby sellers, nearest first, 10 a page; load more, pull to refresh; a row opens its detail. */
	@Test
	public void nearbyMerchantsPageByPageAndOpen() {
		double[] p = here();
		List<Map<String, Object>> near = new ArrayList<>();
		// Sellers at 300, 1300, ... 11300 metres, so distance order is creation order.
		for (int i = 0; i < 12; i++) {
			near.add(seller("近邻商户" + i, p, 300 + 1000 * i, 1));
		}
		// At 150 km it shows on neither page, so twelve rows after loading more are exactly the
		// near ones.
		seller("远方商户", p, 150000, 1);
		MerchantActivity merchants = start(MerchantActivity.class);
		AbPullListView list = view(merchants, R.id.lv_merchants);
		waitFor(() -> rows(list).getCount() == 10);
		assertEquals("近邻商户0", rowText(list, 0, R.id.tv_name));
		assertEquals("300m", rowText(list, 0, R.id.tv_distance));
		// 300 m is shown in metres, 1300 m as "1.3km".
		assertEquals("1.3km", rowText(list, 1, R.id.tv_distance));
		assertEquals("近邻商户0的介绍", rowText(list, 0, R.id.tv_detail));

		list.loadMore();
		waitFor(() -> rows(list).getCount() == 12);
		assertEquals("近邻商户11", rowText(list, 11, R.id.tv_name));
		// Refreshing reloads from the first page, so the count falls back from 12 to 10.
		list.pullRefresh();
		waitFor(() -> rows(list).getCount() == 10);

		// Data row 1 behind the header, hence near.get(1) below.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(merchants).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(near.get(1).get("sn"), detail.getStringExtra("SN"));
		assertEquals("MERCHANT", detail.getStringExtra("FLAG"));
	}

	/** J2: the switch to products lists the products on sale near by; a row opens the product. */
	@Test
	public void nearbyProducts() {
		double[] p = here();
		Map<String, Object> s = seller("果园", p, 500, 1);
		Map<String, Object> apple = product(s, "苹果", "12.50");
		// The pear is off sale, leaving only the apple as a nearby product.
		product(s, "梨", "6.00").put("_marketable", false);
		MerchantActivity merchants = start(MerchantActivity.class);
		click(merchants, R.id.ll_category_merchant);
		// Picking products in the type popup shows the products list and hides the merchants list.
		popup().findViewById(R.id.tv_commodity).performClick();
		AbPullListView products = view(merchants, R.id.lv_products);
		waitFor(() -> rows(products).getCount() == 1);
		assertEquals(View.VISIBLE, products.getVisibility());
		assertEquals(View.GONE, merchants.findViewById(R.id.lv_merchants).getVisibility());
		assertEquals("商品", text(merchants, R.id.tv_merchat_type));
		assertEquals("苹果", rowText(products, 0, R.id.tv_name));
		assertEquals("12.50", rowText(products, 0, R.id.tv_member_price));
		assertEquals("88.00", rowText(products, 0, R.id.tv_discount_price));
		products.performItemClick(null, 1, 1);
		Intent detail = shadowOf(merchants).getNextStartedActivity();
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(apple.get("sn"), detail.getStringExtra("SN"));
	}

	/** J3: category (from getOperateCategory), distance (saved) and praise filters reload the list. */
	@Test
	public void categoryDistanceAndPraiseFilters() {
		double[] p = here();
		Map<String, Object> restaurant = seller("饭店", p, 400, 1);
		// The restaurant is 400 m away in category 1, the hotel 3000 m away in category 3; the
		// category and distance filters below each keep one of them.
		Map<String, Object> hotel = seller("酒店", p, 3000, 3);
		// The restaurant gets rating 3 (not satisfied) on 5 items, the hotel 1 (very satisfied) on
		// one, so sorting by praise puts the farther hotel first.
		evaluatedOrder(restaurant, 5, 3);
		evaluatedOrder(hotel, 1, 1);
		MerchantActivity merchants = start(MerchantActivity.class);
		AbPullListView list = view(merchants, R.id.lv_merchants);
		waitFor(() -> rows(list).getCount() == 2);

		click(merchants, R.id.ll_category);
		ListView categories = (ListView) popup().findViewById(R.id.lv_context);
		assertEquals(4, categories.getAdapter().getCount());
		// The pressed drawable shows while the popup is open; picking a row restores the selector.
		assertEquals(R.drawable.check_pressed, resId(view(merchants, R.id.iv_category)));
		// Row 3 of the 4 categories is "酒店住宿", the hotel's category 3; row 0 below lifts the
		// filter.
		pick(3);
		assertEquals("酒店住宿", text(merchants, R.id.tv_category));
		waitFor(() -> rows(list).getCount() == 1 && rowText(list, 0, R.id.tv_name).equals("酒店"));
		assertEquals(R.drawable.check_selector, resId(view(merchants, R.id.iv_category)));

		click(merchants, R.id.ll_category);
		pick(0);
		waitFor(() -> rows(list).getCount() == 2);
		click(merchants, R.id.ll_distance);
		// Row 1 saves "1000" as DISTANCE: the restaurant at 400 m stays, the hotel at 3000 m drops
		// out.
		pick(1);
		assertEquals("1000", prefs().getString("DISTANCE", ""));
		waitFor(() -> rows(list).getCount() == 1 && rowText(list, 0, R.id.tv_name).equals("饭店"));

		click(merchants, R.id.ll_distance);
		// Row 2 widens the range so both return, nearest first; praise row 1 then puts the
		// well-rated hotel first.
		pick(2);
		waitFor(() -> rows(list).getCount() == 2 && rowText(list, 0, R.id.tv_name).equals("饭店"));
		click(merchants, R.id.ll_praise);
		pick(1);
		waitFor(() -> rows(list).getCount() == 2 && rowText(list, 0, R.id.tv_name).equals("酒店"));
	}

	/** J4: merchant and product searches are saved in the history and reload the list; history rows (auctions' too) and clearing; the cart badge stays. */
	@Test
	public void keywordSearchWithHistory() {
		double[] p = here();
		product(seller("老王面馆", p, 200, 1), "牛肉面", "15.00");
		seller("小李书店", p, 300, 2);
		signedInMember(mobile());
		// The badge comes from this saved count, so the merchant screen shows "3" with no cart in
		// the backend.
		prefs().edit().putInt("cartItemQuantity", 3).commit();
		// Type 1 history is emptied so the search screen opens with its history section hidden.
		DaoImpl.deleteAllSearchHistory(RuntimeEnvironment.getApplication(), 1);
		// The controller is kept so the screen can be paused and restarted later; restart runs
		// onStart, which reloads with the key chosen in the search screen.
		ActivityController<MerchantActivity> controller = Robolectric.buildActivity(MerchantActivity.class).setup();
		MerchantActivity merchants = controller.get();
		AbPullListView list = view(merchants, R.id.lv_merchants);
		AbPullListView products = view(merchants, R.id.lv_products);
		waitFor(() -> rows(list).getCount() == 2);

		click(merchants, R.id.rl_search);
		Intent open = shadowOf(merchants).getNextStartedActivity();
		assertEquals("MERCHANT", open.getStringExtra("TYPE"));
		SearchMerchantActivity search = Robolectric.buildActivity(SearchMerchantActivity.class, open).setup().get();
		assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
		// An empty key only toasts and keeps the search screen open.
		enter(search, R.id.et_key, "");
		assertEquals("请输入商品名称！", ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
		// A real key finishes the search screen and at once shows the key in the merchant screen's
		// name field, while the badge keeps "3".
		enter(search, R.id.et_key, "面馆");
		assertTrue(search.isFinishing());
		assertEquals("面馆", text(merchants, R.id.tv_name));
		assertEquals("3", text(merchants, R.id.tv_order_num));
		assertEquals(View.VISIBLE, merchants.findViewById(R.id.tv_order_num).getVisibility());
		controller.pause().stop().restart().resume(); // restart() runs onStart
		// Of the two sellers only "老王面馆" matches "面馆".
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("老王面馆", rowText(list, 0, R.id.tv_name));

		// A fresh search screen with an empty key; picking products in its popup makes the next
		// search a product search, switching the merchant screen to its products list.
		SearchMerchantActivity forProducts = start(SearchMerchantActivity.class, "TYPE", "MERCHANT", "KEY", "");
		click(forProducts, R.id.ll_category_merchant);
		popup().findViewById(R.id.tv_commodity).performClick();
		enter(forProducts, R.id.et_key, "面");
		assertEquals("商品", text(merchants, R.id.tv_merchat_type));
		assertEquals(View.VISIBLE, products.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		controller.pause().stop().restart().resume();
		waitFor(() -> rows(products).getCount() == 1);
		assertEquals("牛肉面", rowText(products, 0, R.id.tv_name));

		SearchMerchantActivity again = start(SearchMerchantActivity.class, "TYPE", "MERCHANT", "KEY", "");
		ListView history = view(again, R.id.lv_search_history);
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
		// The latest key is listed first: row 0 is "面", row 1 "面馆".
		assertEquals("面", rowText(history, 0, R.id.tv_text));
		// The older merchant key reruns as a merchant search, switching the type back to "商户" and
		// the merchants list into view.
		history.performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertEquals("面馆", text(merchants, R.id.tv_name));
		assertEquals("商户", text(merchants, R.id.tv_merchat_type));
		assertEquals(View.VISIBLE, list.getVisibility());
		// The badge takes NUM from the broadcast; 12 shows as "9+", and the key in the name field
		// stays.
		merchants.sendBroadcast(new Intent("active_near_merchant").putExtra("NUM", 12));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("9+", text(merchants, R.id.tv_order_num));
		assertEquals("面馆", text(merchants, R.id.tv_name));
		SearchMerchantActivity last = start(SearchMerchantActivity.class, "TYPE", "MERCHANT", "KEY", "");
		click(last, R.id.tv_clear_history);
		assertEquals(View.GONE, last.findViewById(R.id.ll_search_history).getVisibility());

		DaoImpl.addSearchHistory(RuntimeEnvironment.getApplication(), new SearchHistoryModel("根雕", 3), 3);
		SearchMerchantActivity auctions = start(SearchMerchantActivity.class, "TYPE", "AUCTION", "KEY", "");
		((ListView) view(auctions, R.id.lv_search_history)).performItemClick(null, 0, 0);
		// The auction history row puts its key in AuctionActivity's static nameKey, reset to ""
		// because a static outlives the test.
		assertEquals("根雕", AuctionActivity.nameKey);
		AuctionActivity.nameKey = "";
		// The key stays first in type 3 history and never reaches type 2.
		assertEquals("根雕", DaoImpl.getSearchHistory(RuntimeEnvironment.getApplication(), 3).get(0).getKey());
		assertTrue(DaoImpl.getSearchHistory(RuntimeEnvironment.getApplication(), 2).stream().noneMatch(h -> "根雕".equals(h.getKey())));
	}

	/** J6, J8, J9: the merchant's products with in-shop search, and its info page with call and navigation. */
	@Test
	public void merchantDetailProductsAndInfo() {
		double[] p = here();
		Map<String, Object> s = seller("鲜花店", p, 100, 1);
		product(s, "玫瑰", "10.00");
		product(s, "百合", "20.00");
		product(s, "旧花", "1.00").put("_marketable", false);
		MerchantDetailActivity detail = start(MerchantDetailActivity.class, "SN", (String) s.get("sn"), "FLAG", "MERCHANT");
		waitFor(() -> detail.getString(R.string.merchant_detail_heard_title).equals(text(detail, R.id.tv_title)));
		AbPullListView products = view(detail, R.id.lv_commodity);
		waitFor(() -> rows(products).getCount() == 2);
		assertEquals("玫瑰", rowText(products, 0, R.id.tv_name));
		// The in-shop search filters the shop's own products by name.
		enter(detail, R.id.et_name, "百合");
		waitFor(() -> rows(products).getCount() == 1 && rowText(products, 0, R.id.tv_name).equals("百合"));

		click(detail, R.id.radio_merchant);
		// The merchant tab turns the pager to page 1, where the cart bar is hidden.
		assertEquals(1, ((MyViewPager) view(detail, R.id.viewpager)).getCurrentItem());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_cart).getVisibility());
		assertEquals("鲜花店", text(detail, R.id.tv_merchant_name));
		assertEquals("上海市鲜花店路1号", text(detail, R.id.tv_merchant_addr));
		assertEquals("执照" + s.get("id"), text(detail, R.id.tv_merchant_charter));
		assertEquals("0", text(detail, R.id.tv_very_satisfaction));
		assertEquals(2, ((LinearLayout) view(detail, R.id.group)).getChildCount());

		click(detail, R.id.iv_tel);
		// The call button first asks in a dialog showing the phone; only its confirm button starts
		// the dial intent with a tel: URI.
		waitForDialog((String) s.get("phone")).findViewById(R.id.btn_sure).performClick();
		Intent dial = waitForStart(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + s.get("phone"), dial.getDataString());
		click(detail, R.id.iv_location);
		waitForToast("开始导航: 上海市鲜花店路1号");
		((TextView) view(detail, R.id.tv_merchant_addr)).setText("无名之地");
		// Navigation uses the address text in the view: after it is changed to "无名之地" the toast is
		// "定位失败".
		click(detail, R.id.iv_location);
		waitForToast("定位失败");
	}

	/** J6 from a product (page 1 first), an unknown merchant; J7 follow and unfollow need a login. */
	@Test
	public void followAndUnfollow() {
		double[] p = here();
		Map<String, Object> s = seller("茶馆", p, 100, 2);
		// With FLAG PRODUCTDETAIL the SN is the seller's id, not its sn, and the page opens on its
		// info page (page 1).
		MerchantDetailActivity guest = start(MerchantDetailActivity.class, "SN", s.get("id") + "", "FLAG", "PRODUCTDETAIL");
		waitFor(() -> "茶馆".equals(text(guest, R.id.tv_merchant_name)));
		assertEquals(1, ((MyViewPager) view(guest, R.id.viewpager)).getCurrentItem());
		click(guest, R.id.iv_attention);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		Map<String, Object> member = signedInMember(mobile());
		MerchantDetailActivity detail = start(MerchantDetailActivity.class, "SN", (String) s.get("sn"), "FLAG", "MERCHANT");
		waitFor(() -> "茶馆".equals(text(detail, R.id.tv_merchant_name)));
		ImageView attention = view(detail, R.id.iv_attention);
		// attention_selector means not followed; following switches to attention_btn_pressed and
		// adds the seller id to the member's "_attentions".
		assertEquals(R.drawable.attention_selector, resId(attention));
		click(detail, R.id.iv_attention);
		waitForToast("关注成功");
		assertEquals(R.drawable.attention_btn_pressed, resId(attention));
		assertTrue(((Map<?, ?>) member.get("_attentions")).containsKey(s.get("id")));
		// Opened again with FLAG ATTENTION, the page reads the follow state from the backend.
		MerchantDetailActivity reopened = start(MerchantDetailActivity.class, "SN", (String) s.get("sn"), "FLAG", "ATTENTION");
		waitFor(() -> resId(view(reopened, R.id.iv_attention)) == R.drawable.attention_btn_pressed);
		click(reopened, R.id.iv_attention);
		waitForToast("已取消关注");
		assertEquals(R.drawable.attention_selector, resId(view(reopened, R.id.iv_attention)));
		assertTrue(((Map<?, ?>) member.get("_attentions")).isEmpty());

		// No seller has this sn; the click after the toast has no assertion, so it only needs not
		// to throw.
		MerchantDetailActivity unknown = start(MerchantDetailActivity.class, "SN", "999999999", "FLAG", "MERCHANT");
		waitForToast("商家不存在");
		click(unknown, R.id.iv_attention);
	}

	/** J10, J11, J5, J12: product detail, quantity buttons, add to cart (badge) and buy now. */
	@Test
	public void productDetailAddToCartAndBuyNow() {
		double[] p = here();
		Map<String, Object> s = seller("水果店", p, 100, 1);
		Map<String, Object> melon = product(s, "西瓜", "30.00");
		// The activity is only created, not started or resumed, when its merchant row is clicked;
		// with no assertion, the click only needs not to throw.
		click(Robolectric.buildActivity(CommodityDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommodityDetailActivity.class).putExtra("SN", (String) melon.get("sn"))).create().get(), R.id.rl_commodity_merchant);
		CommodityDetailActivity guest = start(CommodityDetailActivity.class, "SN", (String) melon.get("sn"));
		waitFor(() -> "西瓜".equals(text(guest, R.id.tv_commodity_name)));
		assertEquals("99.00", text(guest, R.id.tv_price));
		assertEquals("30.00", text(guest, R.id.tv_member_price));
		assertEquals("运费5元", text(guest, R.id.tv_freight_type));
		assertEquals("水果店", text(guest, R.id.tv_commodity_merchant_name));
		click(guest, R.id.iv_add_cart);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		click(guest, R.id.rl_commodity_merchant);
		Intent seller = shadowOf(guest).getNextStartedActivity();
		// The seller id goes as SN with FLAG PRODUCTDETAIL, the case followAndUnfollow opens.
		assertEquals(s.get("id") + "", seller.getStringExtra("SN"));
		assertEquals("PRODUCTDETAIL", seller.getStringExtra("FLAG"));

		Map<String, Object> member = signedInMember(mobile());
		CommodityDetailActivity detail = start(CommodityDetailActivity.class, "SN", (String) melon.get("sn"));
		waitFor(() -> "西瓜".equals(text(detail, R.id.tv_commodity_name)));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_order_num).getVisibility());
		((TextView) view(detail, R.id.et_count)).setText("");
		// With the count emptied, reduce and increase both leave "1"; two increases from 1 then
		// make 3.
		click(detail, R.id.iv_reduce);
		assertEquals("1", text(detail, R.id.et_count));
		((TextView) view(detail, R.id.et_count)).setText("");
		click(detail, R.id.iv_increase);
		assertEquals("1", text(detail, R.id.et_count));
		click(detail, R.id.iv_increase);
		click(detail, R.id.iv_increase);
		click(detail, R.id.iv_add_cart);
		waitForToast("已加入购物车");
		// The badge counts cart lines, not units: one line of 3 shows "1" and saves
		// cartItemQuantity 1, while the backend line holds the 3.
		assertEquals("1", text(detail, R.id.tv_order_num));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_num).getVisibility());
		assertEquals(1, prefs().getInt("cartItemQuantity", 0));
		com.zenralix.backend.ShoppingArea.CartLine line = state.area(com.zenralix.backend.ShoppingArea.Data.class)
				.carts.get(member.get("mobileNum")).get(0);
		assertEquals(3, line.quantity);

		click(detail, R.id.iv_buy);
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("BUY", buy.getStringExtra("TYPE"));
		assertEquals(melon.get("sn"), buy.getStringExtra("SN"));
		assertEquals("3", buy.getStringExtra("QUANTITY"));

		melon.put("_marketable", false);
		CommodityDetailActivity gone = start(CommodityDetailActivity.class, "SN", (String) melon.get("sn"));
		waitForToast("该商品已下架");
		assertTrue(gone.isFinishing());
	}
}
