/*
 * Robolectric tests that drive the personal-area screens (address picker and form, followed shops,
 * feedback list, form and detail) against the backend's in-memory state, which the tests seed and
 * inspect directly. Each test signs in a member or seller through AppTest helpers and writes
 * records into that account's map or into a state area. It then starts activities, clicks views
 * and waits for toasts, dialogs or broadcasts, and finally asserts on the screens and on the same
 * backend maps the app changed. Addresses live in one shared "_addresses" list under the member
 * map, so saves made by the app are visible to later assertions.
 */
package com.zenralix.lic;

import static com.zenralix.lic.OrdersTest.rows;
import static com.zenralix.lic.OrdersTest.started;
import static com.zenralix.lic.OrdersTest.text;
import static com.zenralix.lic.OrdersTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.zenralix.backend.PersonalArea;

/** Issue 8: receiver addresses, followed shops and feedback. */
public class PersonalTest extends AppTest {

	/**
	 * Runs after every test: receiverListBean is static, so the address chosen for editing in one
	 * test would otherwise still be set when the next test opens the form in the same JVM.
	 */
	@After
	public void noAddressToEdit() {
		AddressEditActvity.receiverListBean = null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> addresses(Map<String, Object> member) {
		return (List<Map<String, Object>>) member.computeIfAbsent("_addresses", k -> new ArrayList<Map<String, Object>>());
	}

	static Map<String, Object> address(Map<String, Object> member, String consignee, boolean isDefault) {
		// Builds one record with a fresh id from state.nextId() and fixed phone, area and street,
		// appends it to the member's list and returns that same map, so a test can later see
		// fields the app changed in place.
		Map<String, Object> address = new LinkedHashMap<>();
		address.put("receiverId", state.nextId());
		address.put("consignee", consignee);
		address.put("phone", "13812345678");
		// The area id and the two area name strings must agree with each other; the edit test
		// expects the form to preselect the province and city that match them and to keep this id
		// on save.
		address.put("areaId", 102L);
		address.put("areaName", "湖北省武汉市");
		address.put("treePathName", "湖北省,武汉市");
		address.put("address", "江汉路8号");
		address.put("isDefault", isDefault);
		addresses(member).add(address);
		return address;
	}

	/** Collects the intents of a broadcast action. */
	static List<Intent> listen(String action) {
		// Intents are appended as the receiver fires, so callers poll this list with waitFor
		// instead of reading it at once.
		List<Intent> got = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		return got;
	}

	static void type(android.app.Activity activity, int id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	/** J9: the picker sends the tapped address to the order screen or the auction form; an empty list tells the order screen. */
	@Test
	public void pickedAddressIsBroadcast() {
		Map<String, Object> member = signedInMember("13800008101");
		List<Intent> order = listen("active_order");
		// With no addresses yet, the ORDER picker broadcasts FLAG "NULL" on its own; the screen is
		// finished so the next start is a fresh picker that loads the new address.
		MyAddressActivity empty = start(MyAddressActivity.class, "TYPE", "ORDER");
		waitFor(() -> !order.isEmpty());
		assertEquals("NULL", order.get(0).getStringExtra("FLAG"));
		empty.finish();

		// Marked default, so its row is expected to show the tv_status mark.
		Map<String, Object> home = address(member, "赵六", true);
		MyAddressActivity picker = start(MyAddressActivity.class, "TYPE", "ORDER");
		ListView list = view(picker, R.id.listview_addr);
		View row = rows(list, 1).get(0);
		assertEquals("湖北省武汉市江汉路8号", text(row, R.id.tv_addr));
		assertTrue(row.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE);
		list.performItemClick(row, 0, 0);
		// Size 2 rather than 1 because the "NULL" intent from the empty picker is still first in
		// the list.
		waitFor(() -> order.size() == 2);
		Intent picked = order.get(1);
		assertEquals("CHANGE", picked.getStringExtra("FLAG"));
		assertEquals(home.get("receiverId") + "", picked.getStringExtra("ID"));
		assertEquals("赵六", picked.getStringExtra("NAME"));
		assertEquals("13812345678", picked.getStringExtra("MOBILE"));
		assertEquals("湖北省武汉市江汉路8号", picked.getStringExtra("ADDR"));
		assertTrue(picker.isFinishing());

		// The receiver is registered before the AUCTION picker starts, so its broadcast cannot be
		// missed.
		List<Intent> auction = listen("active_perfect_auction");
		MyAddressActivity forAuction = start(MyAddressActivity.class, "TYPE", "AUCTION");
		ListView auctionList = view(forAuction, R.id.listview_addr);
		auctionList.performItemClick(rows(auctionList, 1).get(0), 0, 0);
		waitFor(() -> auction.size() == 1);
		assertEquals(home.get("receiverId") + "", auction.get(0).getStringExtra("ID"));
	}

	/** J10: a new address with its checks, the province/city spinners and the default mark. */
	@Test
	public void addressIsAddedWithChecksAndAreas() {
		Map<String, Object> member = signedInMember("13800008102");
		// An existing default address lets the test check that adding a new default clears the old
		// mark.
		address(member, "旧地址", true);
		AddressEditActvity form = start(AddressEditActvity.class, "TYPE", "ADD");
		Spinner province = view(form, R.id.sp_province);
		Spinner city = view(form, R.id.sp_city);
		// Both spinners fill asynchronously from the backend's areas; the expected counts of 5
		// provinces and 3 cities come from that data.
		waitFor(() -> province.getAdapter() != null && province.getAdapter().getCount() == 5);
		waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 3);
		assertEquals("恩施土家族苗族自治州", city.getAdapter().getItem(0));
		city.setSelection(2);
		later(1);

		// Each submit fills one more field, so the toasts prove the check order: consignee, phone
		// empty, phone format, then street.
		click(form, R.id.iv_attention);
		waitForToast("收货人不能为空！");
		// Surrounding spaces are expected to be trimmed on save.
		type(form, R.id.et_name, " 孙七 ");
		click(form, R.id.iv_attention);
		waitForToast("电话不能为空！");
		type(form, R.id.et_tel, "12345");
		click(form, R.id.iv_attention);
		waitForToast("电话格式错误！");
		// A landline number with an area code and hyphen must pass the phone format check that
		// rejected "12345".
		type(form, R.id.et_tel, "0755-12345678");
		click(form, R.id.iv_attention);
		waitForToast("地址不能为空！");
		type(form, R.id.et_addr, "夷陵大道100号");
		click(form, R.id.add_address_layout_is_default);
		click(form, R.id.iv_attention);
		waitForToast("添加成功");
		assertTrue(form.isFinishing());

		// Index 1 because the pre-existing address stays at index 0.
		Map<String, Object> added = addresses(member).get(1);
		assertEquals("孙七", added.get("consignee"));
		assertEquals("0755-12345678", added.get("phone"));
		// City position 2 is expected to save area 103 together with its matching name and tree
		// path.
		assertEquals(103L, added.get("areaId"));
		assertEquals("湖北省宜昌市", added.get("areaName"));
		assertEquals("湖北省,宜昌市", added.get("treePathName"));
		assertEquals(true, added.get("isDefault"));
		assertEquals(false, addresses(member).get(0).get("isDefault"));
	}

	/** J10 edit + J11: a row's edit opens the form filled in, with its areas chosen; saving keeps the street; delete asks first. */
	@Test
	public void addressIsEditedAndDeleted() {
		Map<String, Object> member = signedInMember("13800008103");
		Map<String, Object> home = address(member, "周八", false);
		MyAddressActivity list = start(MyAddressActivity.class, "TYPE", "PERSONAL");
		View row = rows(view(list, R.id.listview_addr), 1).get(0);
		row.findViewById(R.id.iv_edit).performClick();
		later(0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("UPDATE", edit.getStringExtra("TYPE"));
		// Robolectric only records the started intent, so the form is built from it by hand to
		// receive the same extras.
		AddressEditActvity form = Robolectric.buildActivity(AddressEditActvity.class, edit).setup().get();
		assertEquals("江汉路8号", ((TextView) view(form, R.id.et_addr)).getText().toString());
		Spinner city = view(form, R.id.sp_city);
		// Waiting on the city selection proves the form loaded the areas and chose the ones
		// matching the address.
		waitFor(() -> city.getAdapter() != null && "武汉市".equals(city.getSelectedItem()));
		assertEquals("湖北省", ((Spinner) view(form, R.id.sp_province)).getSelectedItem());
		type(form, R.id.et_tel, "13987654321");
		click(form, R.id.iv_attention);
		waitForToast("修改成功");
		// Only the phone was typed; street and area id must come through unchanged, showing the
		// update keeps fields that were not edited.
		assertEquals("13987654321", home.get("phone"));
		assertEquals("江汉路8号", home.get("address"));
		assertEquals(102L, home.get("areaId"));

		// The row view of the list screen is reused; delete needs the confirm dialog before
		// anything is removed.
		row.findViewById(R.id.iv_delete).performClick();
		waitForDialog("确定删除该收货地址吗?").findViewById(R.id.btn_sure).performClick();
		waitForToast("删除成功");
		assertTrue(addresses(member).isEmpty());
	}

	/** J12: followed shops, the latest first; a row opens the shop; unfollowing asks first and reloads. */
	@Test
	public void followedShopsAreListedAndUnfollowed() {
		Map<String, Object> member = signedInMember("13800008104");
		Map<String, Object> tea = signedInSeller("13900008104", "毛坝茶庄");
		tea.put("introduction", "高山云雾茶");
		Map<String, Object> inn = signedInSeller("13900008105", "鱼木寨客栈");
		// A seller with "_registered" false is expected to show the non-member label.
		inn.put("_registered", false);
		// Inserted with the earlier follow first; the list is expected to show the later follow
		// first, so row order proves sorting by follow time.
		Map<Long, String> follows = new LinkedHashMap<>();
		follows.put((Long) tea.get("id"), "2024-03-01 09:00:00");
		follows.put((Long) inn.get("id"), "2024-04-02 10:00:00");
		member.put("_attentions", follows);

		MyAttentionActivity attentions = start(MyAttentionActivity.class);
		ListView list = view(attentions, R.id.lv_orders);
		List<View> rows = rows(list, 2);
		assertEquals("鱼木寨客栈", text(rows.get(0), R.id.tv_product_name));
		assertEquals("非会员", text(rows.get(0), R.id.tv_memeber));
		// Only the day part of the follow time is shown.
		assertEquals("2024-03-01", text(rows.get(1), R.id.tv_date));
		assertEquals("会员", text(rows.get(1), R.id.tv_memeber));
		assertEquals("高山云雾茶", text(rows.get(1), R.id.tv_product_detail));
		// Passed position 2 for the second row: list positions run one ahead of the row index, and
		// getView at 212 likewise uses position 1 for the first row.
		list.performItemClick(rows.get(1), 2, 2);
		Intent shop = started(attentions, MerchantDetailActivity.class);
		assertEquals(tea.get("id") + "", shop.getStringExtra("SN"));
		assertEquals("ATTENTION", shop.getStringExtra("FLAG"));

		rows.get(0).findViewById(R.id.tv_attention).performClick();
		waitForDialog("确定取消关注该店铺吗?").findViewById(R.id.btn_sure).performClick();
		// The unfollow is confirmed through the backend: the shop's id must leave the member's
		// follow map.
		waitFor(() -> !follows.containsKey(inn.get("id")));
		// Waits for the reload to shrink the list to one row.
		rows(list, 1);
		assertEquals("毛坝茶庄", text(list.getAdapter().getView(1, null, list), R.id.tv_product_name));
	}

	/** J13-J15 for a member: send (with its checks), list, detail with the replies, delete. */
	@Test
	public void memberFeedbackIsSentReadAndDeleted() {
		signedInMember("13800008106");
		FeedBackListActivity list = start(FeedBackListActivity.class, "TYPE", "PERSONAL");
		// A new member has no feedback, so the list reports it is empty.
		waitForToast("暂无意见反馈");
		click(list, R.id.iv_attention);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals("PERSONAL", add.getStringExtra("TYPE"));
		FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, add).setup().get();
		click(form, R.id.iv_sure);
		waitForToast("反馈内容不能为空！");
		type(form, R.id.et_contnt, "希望增加夜间配送");
		// Content is now filled, so the mailbox format check is reached; a mailbox without a
		// domain is rejected.
		type(form, R.id.et_mailbox, "abc@");
		click(form, R.id.iv_sure);
		waitForToast("邮箱格式错误！");
		type(form, R.id.et_mailbox, "abc@lc.cn");
		click(form, R.id.iv_sure);
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(form.isFinishing());

		// Saved feedback is tagged with an owner key of the form "member:" plus the phone, which
		// is how the test finds it in the shared feedback area.
		Map<String, Object> sent = state.area(PersonalArea.Data.class).feedbacks.values().stream()
				.filter(f -> "member:13800008106".equals(f.get("_owner"))).findFirst().get();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> replies = (List<Map<String, Object>>) sent.get("appReplys");
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("replaySign", "客服");
		reply.put("content", "已安排");
		reply.put("replayDate", "2024-05-02 09:00:00");
		replies.add(reply);

		// Started again so the list reloads and now shows the saved feedback.
		list = start(FeedBackListActivity.class, "TYPE", "PERSONAL");
		ListView lv = view(list, R.id.lv_orders);
		View row = rows(lv, 1).get(0);
		assertEquals("希望增加夜间配送", text(row, R.id.tv_content));
		lv.performItemClick(row, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(sent.get("sn"), open.getStringExtra("SN"));
		FeedBackDetailActivity detail = Robolectric.buildActivity(FeedBackDetailActivity.class, open).setup().get();
		ListView replay = view(detail, R.id.lv_replay);
		View answer = rows(replay, 1).get(0);
		assertEquals("希望增加夜间配送", ((TextView) view(detail, R.id.tv_content)).getText().toString());
		assertEquals("已安排", text(answer, R.id.tv_content));
		// On the detail screen the iv_attention button deletes, after a confirm dialog.
		click(detail, R.id.iv_attention);
		waitForDialog("确定删除该意见反馈?").findViewById(R.id.btn_sure).performClick();
		waitForToast("删除成功");
		assertTrue(detail.isFinishing());
		assertFalse(state.area(PersonalArea.Data.class).feedbacks.containsKey(sent.get("sn")));
	}

	/** J13/J14 for a merchant: the seller key sends and lists its own feedback, apart from members'; pages of 10, load more, refresh. */
	@Test
	public void merchantFeedbackUsesTheSellerKey() {
		// Both a member and a seller are signed in, so only the TYPE extra decides which owner key
		// is used.
		signedInMember("13800008107");
		signedInSeller("13900008107", "腾龙宾馆");
		// No mailbox is typed, so an empty mailbox must be accepted.
		FeedBackActivity form = start(FeedBackActivity.class, "TYPE", "MERCHANT");
		type(form, R.id.et_contnt, "结算能否更快");
		click(form, R.id.iv_sure);
		toasted("提交成功，感谢您的反馈");
		// Ten more entries under the seller key, inserted after the form's entry, make eleven in
		// total: one full page of 10 and one left over.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> older = new LinkedHashMap<>();
			older.put("sn", "FB8107-" + i);
			older.put("content", "第" + i + "条");
			older.put("_owner", "seller:13900008107");
			state.area(PersonalArea.Data.class).feedbacks.put((String) older.get("sn"), older);
		}
		FeedBackListActivity list = start(FeedBackListActivity.class, "TYPE", "MERCHANT");
		AbPullListView lv = view(list, R.id.lv_orders);
		// The first page holds 10 rows with the last inserted entry on top.
		assertEquals("第9条", text(rows(lv, 10).get(0), R.id.tv_content));
		lv.loadMore();
		// Loading more appends the eleventh row, the entry sent through the form.
		assertEquals("结算能否更快", text(rows(lv, 11).get(10), R.id.tv_content));
		lv.loadMore();
		// A third page is empty, which the list reports with a toast.
		waitForToast("没有更多了");
		lv.pullRefresh();
		// Refresh drops back to the first page of 10.
		rows(lv, 10);
		start(FeedBackListActivity.class, "TYPE", "PERSONAL");
		// The member key has no feedback, proving that the seller's entries are kept apart.
		waitForToast("暂无意见反馈");
	}
}
