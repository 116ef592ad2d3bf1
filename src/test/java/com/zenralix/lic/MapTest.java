/*
 * Robolectric tests for the system message list, the map screens, the city search, the device's
 * location, a merchant's address map and a full-screen picture, all run against the fake backend
 * held in state. Each test drives screens the way a user would, using the shared start, click,
 * view, waitFor and later helpers. It then checks both the views and the stored results in state,
 * prefs, DaoImpl's history and the static fields of BaseApplication and MapActivity. Those static
 * fields outlive a test, so some tests set them first and reset clears one after each test.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.backend.MessageArea;
import com.zenralix.bean.CityBean;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.db.model.HistoryModel;
import com.zenralix.view.swipe.XListView;

/** Issue 6: system messages and the map screens. */
public class MapTest extends AppTest {

	/**
	 * Runs after every test so a message opened in one test is not left in the static detail bean
	 * for the next.
	 */
	@After
	public void reset() {
		SystemMessageDetailActivity.messageBean = null;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static BaiduMap map(android.app.Activity activity) {
		return ((MapView) view(activity, R.id.bmapView)).getMap();
	}

	/**
	 * Filters every broadcast the shadow application has recorded down to those with this action,
	 * in the order they were sent; action.equals tolerates intents without an action.
	 */
	private static List<Intent> broadcasts(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> action.equals(intent.getAction())).collect(java.util.stream.Collectors.toList());
	}

	/** J19, J20: the message list pages, a message opens and is marked read, one is deleted, then all are cleared. */
	@Test
	public void systemMessages() {
		// Twelve messages, so the first page of ten and a second page of two can both be checked.
		Map<String, Object> member = signedInMember("13800006101");
		MessageArea.Messages messages = state.area(MessageArea.Messages.class);
		for (int i = 1; i <= 12; i++) {
			messages.add(state, member, "通知" + i, "内容" + i);
		}
		SystemMessageActivity list = start(SystemMessageActivity.class, "TYPE", "PERSONAL");
		XListView listView = view(list, R.id.system_message_listview);
		// The adapter count is one header row, ten messages and one footer row.
		waitFor(() -> listView.getAdapter().getCount() == 1 + 10 + 1);
		assertEquals(View.VISIBLE, view(list, R.id.iv_attention).getVisibility());
		listView.startLoadMore();
		// The second page adds the last two messages, making 1 + 12 + 1.
		waitFor(() -> listView.getAdapter().getCount() == 1 + 12 + 1);
		listView.startLoadMore();
		// A third load finds nothing more and only shows the toast.
		waitForToast("没有更多消息了");

		// the newest first; opening it marks it read
		View first = listView.getAdapter().getView(1, null, listView);
		// Position 1 is the first message after the header, so the newest, 通知12, comes first.
		assertEquals("通知12", ((TextView) first.findViewById(R.id.tv_head)).getText().toString());
		// Robolectric records the started intent but does not launch it, so the detail screen is
		// built from that intent below.
		listView.performItemClick(first, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("PERSONAL", detail.getStringExtra("TYPE"));
		SystemMessageDetailActivity shown = Robolectric.buildActivity(SystemMessageDetailActivity.class, detail).setup().get();
		assertEquals("内容12", text(shown, R.id.tv_content));
		// Opening one of the twelve messages is expected to store 11 under readMessageCount.
		waitFor(() -> prefs().getInt("readMessageCount", 0) == 11);

		// a row's delete button
		listView.getAdapter().getView(2, null, listView).findViewById(R.id.iv_delete).performClick();
		waitForToast("删除成功");
		// After the delete the list reloads its first page, so ten of the eleven left are shown
		// again.
		waitFor(() -> listView.getAdapter().getCount() == 1 + 10 + 1);
		assertEquals(11, messages.of(member).size());
		// The stored list is newest first: index 0 is 通知12 and index 1 is now 通知10, because 通知11
		// is gone.
		assertEquals("通知10", messages.of(member).get(1).title);

		// clear all, after the question
		click(list, R.id.iv_attention);
		// The clear only happens after the confirm button in the question dialog is pressed.
		waitForDialog("您确定清空系统消息吗？").findViewById(R.id.btn_sure).performClick();
		waitForToast("暂无系统消息");
		assertEquals(0, messages.of(member).size());
		// The clear-all button hides once no messages remain.
		assertEquals(View.GONE, view(list, R.id.iv_attention).getVisibility());
	}

	/** J21: a long press names the place through the geocoder; choosing it makes it the city and a history entry; a press whose look-up fails picks nothing. */
	@Test
	public void pickAPlaceOnTheMap() throws Exception {
		MapActivity mapScreen = start(MapActivity.class, "TYPE", "HOME");
		BaiduMap map = map(mapScreen);
		// A HOME map opens on the app's current city, HOME_CITY, at zoom 16.
		assertEquals(HOME_CITY.getCity(), text(mapScreen, R.id.tv_city_name));
		assertEquals(16f, map.getZoom(), 0);
		map.getOnMapLongClickListener().onMapLongClick(new LatLng(39.91, 116.41));
		// The place name arrives asynchronously from the geocoder, so the test waits for it.
		waitFor(() -> text(mapScreen, R.id.tv_name).startsWith("北京市附近"));
		String addr = text(mapScreen, R.id.tv_name);
		// The private httpClient is swapped by reflection for a dynamic proxy whose every method
		// sets offline and throws IOException, so the next look-up is bound to fail.
		java.lang.reflect.Field client = BaseApplication.class.getDeclaredField("httpClient");
		client.setAccessible(true);
		java.util.concurrent.atomic.AtomicBoolean offline = new java.util.concurrent.atomic.AtomicBoolean();
		client.set(BaseApplication.getInstance(), java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { org.apache.http.client.HttpClient.class }, (proxy, method, args) -> {
					offline.set(true);
					throw new java.io.IOException("offline");
				}));
		map.getOnMapLongClickListener().onMapLongClick(new LatLng(30.25, 120.15));
		// Waits until the failing client has actually been called, then runs pending tasks so the
		// failure is handled.
		waitFor(offline::get);
		later(0);

		// Confirming now must choose the first place, because the failed look-up picked nothing.
		click(mapScreen, R.id.btn_checked);
		assertTrue(mapScreen.isFinishing());
		// The choice goes out as an active_home broadcast carrying the CityBean under ADDR.
		CityBean chosen = (CityBean) broadcasts("active_home").get(0).getSerializableExtra("ADDR");
		assertEquals(addr, chosen.getAddrStr());
		assertEquals(39.91, chosen.getLattitude(), 1e-9);
		// The confirmed place also becomes the app-wide BaseApplication.cityBean.
		assertEquals(116.41, BaseApplication.cityBean.getLongitude(), 1e-9);
		// The confirmed place is the first history entry.
		HistoryModel history = DaoImpl.getHistory(mapScreen).get(0);
		assertEquals(addr, history.getName());
	}

	/** J21: a publish screen's place is gone once its map closes; confirming without a pick keeps the device's place, no history. */
	@Test
	public void homeMapAfterAPublishMapAndWithoutAPick() {
		// The static MapActivity.city is set here the way a publish screen sets it before opening
		// the map.
		MapActivity.city = new CityBean("西湖边", "杭州市", 120.15, 30.25); // as a publish screen's iv_place does
		ActivityController<MapActivity> publishMap = Robolectric.buildActivity(MapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("TYPE", "OTHER_PUBLISH")).setup();
		assertEquals("杭州市", text(publishMap.get(), R.id.tv_city_name));
		click(publishMap.get(), R.id.iv_back);
		// The publish map is taken through its whole lifecycle so its teardown runs before the
		// home map opens.
		publishMap.pause().stop().destroy();

		MapActivity mapScreen = start(MapActivity.class, "TYPE", "HOME");
		// The home map shows HOME_CITY rather than the publish screen's 杭州市, so the static place
		// did not carry over.
		assertEquals(HOME_CITY.getCity(), text(mapScreen, R.id.tv_city_name));
		int history = DaoImpl.getHistory(mapScreen).size();
		// Sets the device's place that a confirm without a pick is expected to fall back to.
		BaseApplication.location = new CityBean("人民广场", "上海市", 121.47, 31.23);
		click(mapScreen, R.id.btn_checked);
		assertEquals(BaseApplication.location, BaseApplication.cityBean);
		// The history size is unchanged, so a confirm without a pick adds no entry.
		assertEquals(history, DaoImpl.getHistory(mapScreen).size());
	}

	/** J21: the city search lists the cities and the history; a pick becomes the city and moves the open map. */
	@Test
	public void searchCity() {
		MapActivity mapScreen = start(MapActivity.class, "TYPE", "HOME");
		// A history entry is stored first so the search screen has a history list to show.
		DaoImpl.addHistory(mapScreen, new HistoryModel("西湖边", "杭州市", 120.15, 30.25));
		click(mapScreen, R.id.ll_city_name);
		// Only the intent is checked here; the search screen is started directly on the next line.
		assertEquals(SearchCityActivity.class.getName(), shadowOf(mapScreen).getNextStartedActivity().getComponent().getClassName());

		SearchCityActivity search = start(SearchCityActivity.class);
		assertEquals(View.VISIBLE, view(search, R.id.ll_history).getVisibility());
		ListView cities = view(search, R.id.country_lvcountry);
		assertTrue(cities.getAdapter().getCount() >= 5);
		View row = cities.getAdapter().getView(0, null, cities);
		String city = ((TextView) row.findViewById(R.id.tv_city_name)).getText().toString();
		// Picking the first city row; later(0) lets the pick reach the open map screen.
		cities.performItemClick(row, 0, 0);
		later(0);
		assertTrue(search.isFinishing());
		assertEquals(city, BaseApplication.cityBean.getCity());
		assertEquals(city, text(mapScreen, R.id.tv_city_name));
		// A city pick zooms the map to 12, unlike the 16 of a HOME map, and hides the address row.
		assertEquals(12f, map(mapScreen).getZoom(), 0);
		assertEquals(View.GONE, view(mapScreen, R.id.rl_addr_detail).getVisibility());

		// a history address (FLAG 2) shows its address row
		SearchCityActivity again = start(SearchCityActivity.class);
		ListView history = view(again, R.id.lv_history);
		// Row 0 is the 西湖边 entry stored at the start of this test.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		later(0);
		assertEquals("西湖边", text(mapScreen, R.id.tv_name));
		assertEquals(View.VISIBLE, view(mapScreen, R.id.rl_addr_detail).getVisibility());
		// The map is centred on that entry's stored latitude.
		assertEquals(30.25, map(mapScreen).getTarget().latitude, 1e-9);
	}

	/** The device's last position is the app's location; the map's locate button returns to it. */
	@Test
	public void deviceLocation() {
		// Location access is granted so the last known GPS fix can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.27);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// onCreate is run again so the application reads the fix into BaseApplication.location.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("广州市", BaseApplication.location.getCity());

		MapActivity mapScreen = start(MapActivity.class, "TYPE", "HOME");
		// The locate button moves the map back to the stored fix and names its city.
		click(mapScreen, R.id.btn_location);
		assertEquals(23.13, map(mapScreen).getTarget().latitude, 1e-9);
		assertEquals("广州市", text(mapScreen, R.id.tv_name));
	}

	/** J22: from a merchant's info page, its address is looked up and marked; one the geocoder can't read falls back with a toast. */
	@Test
	public void showAnAddressOnAMap() {
		Map<String, Object> seller = ShoppingTest.seller("龙井茶庄", new double[] { 30.2, 120.1 }, 0, 1);
		seller.put("address", "杭州市西湖区龙井路1号");
		// The seller's own coordinates are 30.2 and 120.1, but the map is expected to follow the
		// geocoded address.
		LocationMapActivity shown = fromMerchantInfo(seller);
		assertEquals("杭州市西湖区龙井路1号", text(shown, R.id.tv_name));
		// The map's target is set only after the asynchronous look-up, so the test waits for it.
		waitFor(() -> map(shown).getTarget() != null);
		// The geocoder answers from state's place table, so the target is the latitude stored
		// there for 杭州市, not the seller's own latitude.
		assertEquals(state.getPlaces().get("杭州市")[0], map(shown).getTarget().latitude, 1e-9);
		// Exactly one overlay is drawn, which the test treats as the marker.
		assertEquals(1, map(shown).getOverlays().size());

		seller.put("address", "某个不存在的地方");
		LocationMapActivity unknown = fromMerchantInfo(seller);
		waitFor(() -> map(unknown).getTarget() != null);
		// An address the geocoder cannot read raises the 定位失败 toast, yet the map is still centred
		// at 31.090534 below.
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(31.090534, map(unknown).getTarget().latitude, 1e-9);
	}

	/** Opens the seller's info page and taps its address row. */
	private static LocationMapActivity fromMerchantInfo(Map<String, Object> seller) {
		// Starts the seller's detail page by its sn with FLAG MERCHANT.
		MerchantDetailActivity detail = start(MerchantDetailActivity.class, "SN", (String) seller.get("sn"), "FLAG", "MERCHANT");
		// The address row is filled asynchronously, so the test waits until it exists and shows
		// this seller's address.
		waitFor(() -> detail.findViewById(R.id.tv_merchant_addr) != null && seller.get("address").equals(text(detail, R.id.tv_merchant_addr)));
		click(detail, R.id.rl_location);
		// The LocationMapActivity is built from the intent the address row started.
		return Robolectric.buildActivity(LocationMapActivity.class, waitForStart(detail)).setup().get();
	}

	/** J23: a full-screen picture; a tap closes it. */
	@Test
	public void bigImage() throws Exception {
		// storedPng(30, 60) stores a 30 by 60 picture and yields the URL passed as imageUrl.
		BigImageActivity big = start(BigImageActivity.class, "imageUrl", storedPng(30, 60));
		android.widget.ImageView image = view(big, R.id.big_image);
		// The test treats a TransitionDrawable in the image view as the sign that the picture has
		// loaded.
		waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
		click(big, R.id.big_image);
		assertTrue(big.isFinishing());
	}
}
