/*
 * Robolectric tests for the neighbourhood screens, run against the test backend. Each test seeds
 * posts by POSTing forms through `post`, `pal` and `service`, or signs a member in, then starts an
 * activity and waits for its asynchronous load. It then checks views, started intents, toasts and
 * the backend records read through `data()`. `follow` moves between screens by starting the target
 * activity with the string extras of the intent the current screen fired. `addPhoto` and
 * `pickPlace` walk the picker and map screens and hand control back to the form. Some tests change
 * state that later screens read: the DISTANCE and publish flags in prefs, BaseApplication.cityBean
 * and the backend tag list.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.zenralix.backend.Backend;
import com.zenralix.backend.RimArea;
import com.zenralix.bean.CityBean;
import com.zenralix.util.ImageManagerUtil;

/** Issue 11: the neighbourhood hub, search, nearby lists, my posts, pal / service / other detail and publish. */
public class RimTest extends AppTest {

	/**
	 * Tests find a new post's sn through this store's pals, services and tags collections, and
	 * check what a submit stored. The edit tests keep a post map from before the edit and read it
	 * again afterwards, so they rely on the store updating that same map.
	 */
	private static RimArea.RimData data() {
		return state.area(RimArea.RimData.class);
	}

	/** A member of the backend with a login key, not signed in on the app; returns the key. */
	private static String member(String mobile) {
		// Every seeded member has the password 123456, and each test uses its own mobile number so
		// members do not collide.
		Map<String, Object> member = state.newMember(mobile, "123456");
		// Putting the key on the member map lets requests that carry it pass the backend's login
		// check. publishAndEditAService removes this entry to get the login refusal, so the map is
		// the member's stored record.
		member.put("apiKey", state.newApiKey());
		return (String) member.get("apiKey");
	}

	/** POSTs a form to the backend as the app does and returns the parsed reply. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(String name, String... form) throws Exception {
		// The form is read as name/value pairs and must have an even length; an odd length throws
		// ArrayIndexOutOfBoundsException. A null value drops the whole pair, so that field is left
		// out of the request. For example ("a","1","b",null) gives "&a=1", with a leading '&'.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			if (form[i + 1] != null) {
				body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
		}
		// Calls the backend service named `name` under SERVICES + "T/" with a ".do" suffix, the
		// same path the app uses.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url(Backend.SERVICES + "T/" + name + ".do")).openConnection();
		// Enabling output makes HttpURLConnection send a POST with the encoded form as its body.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Gson turns the JSON reply into a Map, with booleans as Boolean and numbers as Double.
		// That is why callers compare get("success") with true.
		return new Gson().fromJson(new InputStreamReader(c.getInputStream(), "UTF-8"), Map.class);
	}

	/**
	 * Creates a published pal post with fixed profile fields: genderEnum 1, which the screens show
	 * as 女, birth 1995-05-05, QQ 10001 and an empty WeChat. It returns the post's makeFriendSn.
	 * `images` is an imagePaths value, for example the bean returned by uploadImages.
	 */
	private static String pal(String apiKey, String name, double lat, double lng, String address, String images) throws Exception {
		assertEquals(true, post("addMakeFriend", "apiKey", apiKey, "name", name, "genderEnum", "1", "birth", "1995-05-05",
				"address", address, "lat", lat + "", "lng", lng + "", "qq", "10001", "wechat", "", "declaration", "真诚交友",
				"isPublish", "1", "imagePaths", images).get("success"));
		// Finds the new post by name, so names must be unique across the store or an earlier match
		// wins. Appending "" turns the sn into a string whatever its stored type, for use as an SN
		// extra.
		return data().pals.values().stream().filter(p -> name.equals(p.get("name"))).findFirst().get().get("makeFriendSn") + "";
	}

	/**
	 * Type "0" is a service and type "1" an other post; the type "1" posts appear under the other
	 * lists and are stored with _type "1". `tagIds` is a comma list such as "2,3", and null leaves
	 * the field out. The address is "上海市" + title + "路", which the navigation toast in
	 * serviceDetailCallsAndNavigates repeats.
	 */
	private static String service(String apiKey, String type, String tagIds, String title, double lat, double lng) throws Exception {
		assertEquals(true, post("addNearServer", "apiKey", apiKey, "type", type, "tagIds", tagIds, "title", title,
				"address", "上海市" + title + "路", "lat", lat + "", "lng", lng + "", "linkMan", "李四", "linkNum", "13800110000",
				"introduction", "上门服务", "imagePaths", "").get("success"));
		return data().services.values().stream().filter(s -> title.equals(s.get("title"))).findFirst().get().get("sn") + "";
	}

	/**
	 * Produces a 4x4 RGB PNG as Base64. It serves both as the uploadImages payload and as the file
	 * written to DCIM for the photo picker.
	 */
	private static String png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * Pull lists carry header and footer views, so this counts only data rows; an empty list gives
	 * 0.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(ListView list, int row, int id) {
		// Row 0 is the first data row, so the header count is added to reach the adapter position.
		// A hidden field returns null, which lets myPostsListOnlyMine assert that no distance is
		// shown.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		TextView text = view.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Sends Enter to the field that `focus` returns, then drains the main looper so that the
	 * search this triggers has been posted before the caller waits.
	 */
	private static void enter(Activity activity, int id) {
		focus(activity, id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the chip with this label in a CustomListView of LabelAdapter rows. */
	private static void chip(ViewGroup chips, String label) {
		// Clicks the first child whose tv_label text equals the label and drains the looper, so
		// the selection has taken effect when this returns.
		for (int i = 0; i < chips.getChildCount(); i++) {
			TextView tv = chips.getChildAt(i).findViewById(R.id.tv_label);
			if (label.equals(tv.getText().toString())) {
				tv.performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no chip matches the label, for example when the backend tags have not
		// loaded yet.
		throw new AssertionError("no chip " + label);
	}

	/**
	 * Fails unless the intent targets `type`. Extras are copied as strings only; getStringExtra
	 * gives null for a non-String value, so such extras reach `start` as null. An intent without
	 * extras starts the screen with none.
	 */
	private static <T extends Activity> T follow(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Each extra takes two slots, its key followed by its value, in the name/value layout that
		// `start` expects.
		String[] extras = new String[intent.getExtras() == null ? 0 : intent.getExtras().size() * 2];
		int i = 0;
		for (String key : intent.getExtras() == null ? java.util.Collections.<String>emptySet() : intent.getExtras().keySet()) {
			extras[i++] = key;
			extras[i++] = intent.getStringExtra(key);
		}
		return start(type, extras);
	}

	/** Picks a photo from DCIM through UploadImgActivity, from the publish screen's add tile. */
	private static void addPhoto(Activity publish) throws Exception {
		// Writes rim11.png into the public DCIM folder, where the picker's grid is expected to
		// show it at position 0.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		java.nio.file.Files.write(new File(dcim, "rim11.png").toPath(), Base64.getDecoder().decode(png()));
		ViewGroup photos = publish.findViewById(R.id.toolbar_items);
		// Child 0 of toolbar_items is the add tile. A successful pick adds one tile, so the method
		// waits for the count to grow by exactly one.
		int before = photos.getChildCount();
		photos.getChildAt(0).performClick();
		UploadImgActivity upload = follow(waitForStart(publish), UploadImgActivity.class);
		GridView grid = upload.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// iv_attention confirms the picked image and returns it to the publish form.
		click(upload, R.id.iv_attention);
		waitFor(() -> photos.getChildCount() == before + 1);
	}

	/** Picks a place on the map from the publish screen's iv_place; returns the address the screen shows. */
	private static String pickPlace(Activity publish, double lat, double lng) {
		// The map screen is reached from the form's place icon. A long click at lat/lng goes
		// straight to the map's listener, and the method waits until tv_name holds a place name
		// containing 附近.
		click(publish, R.id.iv_place);
		MapActivity map = follow(waitForStart(publish), MapActivity.class);
		((MapView) map.findViewById(R.id.bmapView)).getMap().getOnMapLongClickListener().onMapLongClick(new LatLng(lat, lng));
		waitFor(() -> text(map, R.id.tv_name).contains("附近"));
		// Confirming copies the place into the form's et_addr. The returned text is the exact
		// address the tests later compare with the stored post.
		click(map, R.id.btn_checked);
		waitFor(() -> text(publish, R.id.et_addr).contains("附近"));
		return text(publish, R.id.et_addr);
	}

	/** Waits until the post's pictures are in the app's picture cache, where an edit re-sends them from. */
	private static void waitForCachedPhotos(Activity activity, Map<String, Object> post) {
		// Builds an ImageManagerUtil with the same drawables, so urlToFilePath maps each thumbnail
		// URL to the file path the cache uses. A post with no images returns at once.
		ImageManagerUtil images = ImageManagerUtil.from(activity, R.drawable.image_loading, R.drawable.image_error, R.drawable.recuit_img);
		for (Object image : (List<?>) post.get("images")) {
			String path = images.urlToFilePath((String) ((Map<?, ?>) image).get("thumbnail"));
			waitFor(() -> new File(path).exists());
		}
	}

	private static void submit(Activity activity) {
		// Every submit runs with et_addr as the activity's current focus, then taps iv_attention,
		// which the forms use as their send button.
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.et_addr));
		click(activity, R.id.iv_attention);
	}

	/** J1: the hub shows the backend's service tags; a tag and the icons open their lists, "other" lists the posts near the user. */
	@Test
	public void hubShowsServiceTagsAndOpensLists() throws Exception {
		// Seeds one other post (type 1, no tags) so the other list from iv_other has a row. The
		// test expects it at 0.0km from the list's reference position.
		service(member("13800110016"), "1", null, "RIM11附近的其他", 31.090534, 121.23732);
		RimInfoActivity hub = start(RimInfoActivity.class);
		ViewGroup chips = hub.findViewById(R.id.lv_label);
		// One chip per backend tag; chip() cannot find 搬家 until this count is reached.
		waitFor(() -> chips.getChildCount() == data().tags.size());
		chip(chips, "搬家");
		Intent list = waitForStart(hub);
		assertEquals(RimInfoListActivity.class.getName(), list.getComponent().getClassName());
		// A tag chip opens the list with TYPE 3 and the tag's own id and name as extras.
		assertEquals("3", list.getStringExtra("TYPE"));
		assertEquals("搬家", list.getStringExtra("TITLE"));
		assertEquals("4", list.getStringExtra("TAG_ID"));
		click(hub, R.id.iv_pal);
		Intent pals = waitForStart(hub);
		// The pal icon opens the same list screen with TYPE 4 and FLAG RIM.
		assertEquals("4", pals.getStringExtra("TYPE"));
		assertEquals("RIM", pals.getStringExtra("FLAG"));
		click(hub, R.id.iv_other);
		RimInfoListActivity others = follow(waitForStart(hub), RimInfoListActivity.class);
		ListView otherRows = others.findViewById(R.id.lv_infos);
		waitFor(() -> rows(otherRows) > 0);
		assertEquals("RIM11附近的其他|0.0km", text(otherRows, 0, R.id.tv_name) + "|" + text(otherRows, 0, R.id.tv_distance));
		click(hub, R.id.tv_cancel);
		assertTrue(hub.isFinishing());
	}

	/** J2, J3: a keyword is saved to the history and searched; results are the matching services' tags. */
	@Test
	public void keywordSearchShowsTagsOfMatchingServicesAndKeepsHistory() throws Exception {
		// All three services share the keyword. The third is placed near lat 39.9, lng 116.4,
		// outside the 10 km range the test sets, so only the first two count.
		String key = member("13800110001");
		service(key, "0", "3", "RIM11冰箱维修", 31.09, 121.24);
		service(key, "0", "2,3", "RIM11冰箱清洗", 31.10, 121.24);
		service(key, "0", "1", "RIM11冰箱搬运", 39.9, 116.4);
		RimInfoActivity hub = start(RimInfoActivity.class);
		type(hub, R.id.et_key, "RIM11冰箱");
		enter(hub, R.id.et_key);
		// Written after Enter but before the search screen is started through `follow`, so that
		// screen reads the 10000 m range.
		prefs().edit().putString("DISTANCE", "10000").commit();
		RimInfoSearchActivity search = follow(waitForStart(hub), RimInfoSearchActivity.class);
		// tv_count 2 is the number of distinct tags across the two nearby services: one has tag 3,
		// the other tags 2 and 3.
		waitFor(() -> "2".equals(text(search, R.id.tv_count)));
		ListView results = search.findViewById(R.id.lv_search);
		assertEquals(2, rows(results));
		assertEquals("家政保洁", text(results, 0, R.id.tv_name));
		assertEquals("家电维修", text(results, 1, R.id.tv_name));
		// Row 1 must be the tag both nearby services share, because its list then holds two rows;
		// the keyword is carried into et_key.
		results.performItemClick(null, 1, 1);
		RimInfoListActivity list = follow(waitForStart(search), RimInfoListActivity.class);
		assertEquals("RIM11冰箱", text(list, R.id.et_key));
		ListView infos = list.findViewById(R.id.lv_infos);
		waitFor(() -> rows(infos) == 2);
		assertEquals("RIM11冰箱维修", text(infos, 0, R.id.tv_name));

		// A fresh hub shows the saved keyword at the top of the history. Clearing the history
		// hides the whole history block.
		RimInfoActivity again = start(RimInfoActivity.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
		ListView history = again.findViewById(R.id.lv_search_history);
		assertEquals("RIM11冰箱", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_text)).getText().toString());
		click(again, R.id.tv_clear_history);
		assertEquals(View.GONE, again.findViewById(R.id.ll_search_history).getVisibility());
	}

	/** J4: publishing needs a login; the category dialog opens each form, and a second resume or pal post is refused. */
	@Test
	public void publishChoiceNeedsLoginAndOpensTheForms() {
		RimInfoActivity hub = start(RimInfoActivity.class);
		// Nobody is signed in yet, so publishing gives the 请先登录! toast and opens LoginActivity
		// instead of the choice dialog.
		click(hub, R.id.iv_publish_info);
		waitForToast("请先登录!");
		assertEquals(LoginActivity.class.getName(), waitForStart(hub).getComponent().getClassName());

		signedInMember("13800110002");
		Object[][] forms = { { R.id.tv_recruit, RecuitPublishActivity.class }, { R.id.tv_resume, ResumePublishActivity.class },
				{ R.id.tv_service, ServicePublishActivity.class }, { R.id.tv_pal, PalPublishActvity.class },
				{ R.id.tv_text, OtherPublishActivity.class } };
		// Each dialog choice must open its form with TYPE ADD. Class and type are joined into one
		// string so a failure shows both.
		for (Object[] form : forms) {
			click(hub, R.id.iv_publish_info);
			waitForDialog("其他").findViewById((Integer) form[0]).performClick();
			Intent opened = waitForStart(hub);
			assertEquals(((Class<?>) form[1]).getName() + " ADD", opened.getComponent().getClassName() + " " + opened.getStringExtra("TYPE"));
		}

		// With these prefs flags set, the resume and pal choices show a one-post dialog.
		// Confirming it opens the member's existing post with FLAG NEAR_PUBLISH instead of a form.
		prefs().edit().putBoolean("isPublishResume", true).putBoolean("isPublishpal", true).commit();
		Object[][] refused = { { R.id.tv_resume, "每人只能发布一条简历信息", ResumeDetailActivity.class },
				{ R.id.tv_pal, "每人只能发布一条婚恋交友信息", PalDetailActivity.class } };
		for (Object[] kind : refused) {
			click(hub, R.id.iv_publish_info);
			waitForDialog("其他").findViewById((Integer) kind[0]).performClick();
			waitForDialog((String) kind[1]).findViewById(R.id.btn_sure).performClick();
			Intent mine = waitForStart(hub);
			assertEquals(((Class<?>) kind[2]).getName() + " NEAR_PUBLISH", mine.getComponent().getClassName() + " " + mine.getStringExtra("FLAG"));
		}
	}

	/** J5: nearby pals within the picked distance, nearest first, 10 a page; keyword, refresh, load more. */
	@Test
	public void nearbyPalsFilterByDistanceAndPage() throws Exception {
		// Eleven pals step north by 0.0008° of latitude, about 0.089 km each. P1 is shown as 0.1km
		// and P11, at about 0.98 km, still falls inside 1000 m. Their mobile numbers run from
		// 13800110111 to 13800110121.
		for (int i = 1; i <= 11; i++) {
			pal(member("138001101" + (10 + i)), "RIM11-P" + i, 45 + 0.0008 * i, 100, "西宁某路" + i + "号", "");
		}
		// 0.05° north is about 5.6 km, outside 1000 m but inside the 10000 m picked later.
		String far = pal(member("13800110130"), "RIM11-远", 45.05, 100, "西宁远路", "");
		// The distance checks take this city as the reference point, with latitude 45 and
		// longitude 100.
		BaseApplication.cityBean = new CityBean("测试点", "西宁", 100, 45);
		prefs().edit().putString("DISTANCE", "1000").commit();
		RimInfoListActivity list = start(RimInfoListActivity.class, "TYPE", "4", "TITLE", "婚恋交友", "FLAG", "RIM");
		com.ab.view.pullview.AbPullListView infos = list.findViewById(R.id.lv_infos);
		// The first page holds 10 rows; loadMore fetches the eleventh.
		waitFor(() -> rows(infos) == 10);
		assertEquals("RIM11-P1", text(infos, 0, R.id.tv_name));
		assertEquals("0.1km", text(infos, 0, R.id.tv_distance));
		assertEquals("女", text(infos, 0, R.id.tv_sex));
		infos.loadMore();
		waitFor(() -> rows(infos) == 11);

		click(list, R.id.rl_distance);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_context)).performItemClick(null, 3, 3);
		assertEquals("10000", prefs().getString("DISTANCE", ""));
		waitFor(() -> rows(infos) == 10);
		infos.loadMore();
		waitFor(() -> rows(infos) == 12);
		assertEquals("RIM11-远", text(infos, 11, R.id.tv_name));
		// Position 12 is row 11, the far pal, after one header row, and its SN extra must be that
		// post's sn.
		infos.performItemClick(null, 12, 12);
		assertEquals(far, waitForStart(list).getStringExtra("SN"));

		// The keyword RIM11-P matches P1 to P11 but not RIM11-远, so the rows are 10, then 11 after
		// loading more.
		type(list, R.id.et_key, "RIM11-P");
		enter(list, R.id.et_key);
		waitFor(() -> rows(infos) == 10);
		infos.loadMore();
		waitFor(() -> rows(infos) == 11);
		assertEquals("RIM11-P11", text(infos, 10, R.id.tv_name));
		// RIM11-P3 matches only P3, and a pull refresh keeps the keyword, so the list stays at one
		// row.
		type(list, R.id.et_key, "RIM11-P3");
		enter(list, R.id.et_key);
		waitFor(() -> rows(infos) == 1);
		infos.pullRefresh();
		waitFor(() -> rows(infos) == 1);
		// Searching with an empty keyword only gives a toast; the rows are left as they are.
		type(list, R.id.et_key, "");
		enter(list, R.id.et_key);
		waitForToast("请输入关键字！");
	}

	/** J5, J6 over the jobs and resumes of JobArea: nearby jobs, public resumes only, my jobs. */
	@Test
	public void nearbyJobsAndResumesAndMyJobs() throws Exception {
		String mine = (String) signedInMember("13800110013").get("apiKey");
		for (String name : new String[] { "RIM11厨师", "RIM11帮厨" }) {
			assertEquals(true, post("addJob", "apiKey", mine, "name", name, "companyName", "RIM11饭店", "workFormEnum", "1",
					"peopleNumber", "5人", "address", "上海市RIM11路", "lat", "31.1", "lng", "121.24", "resumeEducationId", "1",
					"resumeWorkExperienceId", "1", "resumeExpectedSalaryId", "2", "description", "包吃住", "linkMan", "周九",
					"linkNum", "13800110013", "imagePaths", "").get("success"));
		}
		// Two resumes with the same evaluation text, published ("1", mobile …151) and unpublished
		// ("0", mobile …150).
		for (String publish : new String[] { "1", "0" }) {
			assertEquals(true, post("addResume", "apiKey", member("1380011015" + publish), "name", "RIM11求职" + publish,
					"genderEnum", "0", "birth", "1990-01-01", "address", "上海市RIM11路", "lat", "31.1", "lng", "121.24",
					"linkNum", "13800110015", "jobAreaName", "松江", "evaluation", "RIM11勤快", "workFormEnum", "0",
					"resumeEducationId", "1", "resumeWorkExperienceId", "1", "resumeExpectedSalaryId", "1", "resumeJobId", "2",
					"isPublish", publish, "paths", "").get("success"));
		}
		RimInfoListActivity jobs = start(RimInfoListActivity.class, "TYPE", "1", "TITLE", "招聘", "FLAG", "RIM");
		ListView jobRows = jobs.findViewById(R.id.lv_infos);
		waitFor(() -> rows(jobRows) > 0);
		type(jobs, R.id.et_key, "RIM11");
		enter(jobs, R.id.et_key);
		waitFor(() -> rows(jobRows) == 2);
		assertEquals("兼职", text(jobRows, 0, R.id.tv_position));
		// 1.1km fits the hub test's reference point of 31.090534, 121.23732. The job at 31.1,
		// 121.24 is about 1.05 km north and 0.26 km east of it, roughly 1.08 km.
		assertEquals("1.1km", text(jobRows, 0, R.id.tv_distance));
		jobRows.performItemClick(null, 1, 1);
		Intent detail = waitForStart(jobs);
		assertEquals(RecuitDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("SN").length() > 0);

		RimInfoListActivity resumes = start(RimInfoListActivity.class, "TYPE", "2", "TITLE", "简历", "FLAG", "RIM");
		ListView resumeRows = resumes.findViewById(R.id.lv_infos);
		waitFor(() -> rows(resumeRows) > 0);
		// Both resumes match this keyword, yet only the published one is listed.
		type(resumes, R.id.et_key, "RIM11勤快");
		enter(resumes, R.id.et_key);
		waitFor(() -> rows(resumeRows) == 1);
		assertEquals("RIM11求职1", text(resumeRows, 0, R.id.tv_name));
		assertEquals("松江", text(resumeRows, 0, R.id.tv_work_addr));

		RimInfoListActivity my = start(RimInfoListActivity.class, "TYPE", "1", "TITLE", "我发布的招聘", "FLAG", "MY");
		ListView myRows = my.findViewById(R.id.lv_infos);
		// MY lists hold only the signed-in member's posts, newest first, so the later job,
		// RIM11帮厨, is row 0.
		waitFor(() -> rows(myRows) == 2);
		assertEquals("RIM11帮厨", text(myRows, 0, R.id.tv_name));
		click(my, R.id.iv_attention);
		assertEquals(RecuitPublishActivity.class.getName(), waitForStart(my).getComponent().getClassName());
	}

	/** J6: my services list only the signed-in member's posts, without distance; its button opens the form. */
	@Test
	public void myPostsListOnlyMine() throws Exception {
		String mine = (String) signedInMember("13800110003").get("apiKey");
		// Two of my services, one of my other posts and another member's service. The TYPE 3 MY
		// list must show only my two services, the latest first.
		service(mine, "0", "1", "RIM11我的洗车", 31.1, 121.2);
		service(mine, "0", "1", "RIM11我的打蜡", 31.1, 121.2);
		service(mine, "1", null, "RIM11我的其他", 31.1, 121.2);
		service(member("13800110004"), "0", "1", "RIM11别人的洗车", 31.1, 121.2);
		RimInfoListActivity list = start(RimInfoListActivity.class, "TYPE", "3", "TITLE", "我发布的综合信息", "FLAG", "MY");
		ListView infos = list.findViewById(R.id.lv_infos);
		waitFor(() -> rows(infos) == 2);
		assertEquals("RIM11我的打蜡", text(infos, 0, R.id.tv_name));
		// Rows in a MY list hide tv_distance, so text() returns null.
		assertEquals(null, text(infos, 0, R.id.tv_distance));
		click(list, R.id.iv_attention);
		assertEquals(ServicePublishActivity.class.getName(), waitForStart(list).getComponent().getClassName());
		MyPublishInfoActivity menu = start(MyPublishInfoActivity.class);
		click(menu, R.id.rl_other);
		RimInfoListActivity others = follow(waitForStart(menu), RimInfoListActivity.class);
		ListView otherRows = others.findViewById(R.id.lv_infos);
		waitFor(() -> rows(otherRows) == 1);
		assertEquals("RIM11我的其他", text(otherRows, 0, R.id.tv_name));
	}

	/** J7, J8: a pal post shows its fields and picture and navigates to its address; my own opens for editing. */
	@Test
	public void palDetailShowsThePostNavigatesAndEdits() throws Exception {
		// Uploads the PNG and uses the bean path it returns as the pal's imagePaths, giving the
		// detail exactly one picture tile.
		String image = (String) post("uploadImages", "images", png()).get("bean");
		String sn = pal(member("13800110005"), "RIM11小红", 31.2, 121.5, "上海市RIM11小红路", image);
		PalDetailActivity detail = start(PalDetailActivity.class, "FLAG", "RIM", "SN", sn);
		waitFor(() -> "RIM11小红".equals(text(detail, R.id.tv_name)));
		assertEquals("女", text(detail, R.id.tv_sex));
		assertEquals("1995-05-05", text(detail, R.id.tv_birthday));
		assertEquals("10001", text(detail, R.id.tv_qq));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.toolbar_items)).getChildCount());
		// Someone else's post hides the edit button iv_attention, and iv_place navigates to the
		// post's address.
		assertEquals(View.GONE, detail.findViewById(R.id.iv_attention).getVisibility());
		click(detail, R.id.iv_place);
		waitForToast("开始导航: 上海市RIM11小红路");

		String mine = (String) signedInMember("13800110006").get("apiKey");
		// A pal at lat 0, lng 0 makes navigation give 定位失败 instead of a route.
		pal(mine, "RIM11小明", 0, 0, "无名之地", "");
		// FLAG MY without an SN shows the signed-in member's own pal.
		PalDetailActivity my = start(PalDetailActivity.class, "FLAG", "MY");
		waitFor(() -> "RIM11小明".equals(text(my, R.id.tv_name)));
		click(my, R.id.iv_place);
		waitForToast("定位失败");
		click(my, R.id.iv_attention);
		PalPublishActvity edit = follow(waitForStart(my), PalPublishActvity.class);
		assertEquals("UPDATE", edit.getIntent().getStringExtra("TYPE"));
		assertEquals("RIM11小明", text(edit, R.id.et_name));
		// A new ADD form starts with an empty QQ field, so the earlier edit does not fill a fresh
		// form.
		assertEquals("", text(start(PalPublishActvity.class, "TYPE", "ADD"), R.id.et_qq));
	}

	/** J9: a new pal post with a photo, a birthday and a map place; then edited. */
	@Test
	public void publishAndEditAPalPost() throws Exception {
		Map<String, Object> me = signedInMember("13800110007");
		// The form fills et_name from the name preference.
		prefs().edit().putString("name", "王五").commit();
		PalPublishActvity form = start(PalPublishActvity.class, "TYPE", "ADD");
		assertEquals("王五", text(form, R.id.et_name));
		String address = pickPlace(form, 31.2, 121.5);
		addPhoto(form);
		click(form, R.id.ll_woman);
		click(form, R.id.rl_birthday);
		// The birthday picker is looked up by an empty title. Setting only the year is enough for
		// the test, which checks for a 1990- prefix.
		Dialog date = waitForDialog("");
		((NumberPicker) date.findViewById(R.id.year)).setValue(1990);
		date.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> text(form, R.id.tv_birthday).startsWith("1990-"));
		type(form, R.id.et_weixin, "wx_wang");
		type(form, R.id.et_evaluate, "找个 有缘人");
		// addPhoto uploads one image, so the backend's image count must grow by exactly one.
		int images = state.imageCount();
		submit(form);
		waitForToast("发布成功");
		assertTrue(form.isFinishing());
		// A successful publish sets isPublishpal, which makes the hub refuse a second pal post.
		assertTrue(prefs().getBoolean("isPublishpal", false));
		Map<String, Object> pal = data().pals.values().stream().filter(p -> me.get("mobileNum").equals(p.get("_owner"))).findFirst().get();
		assertEquals("王五", pal.get("name"));
		assertEquals("female", pal.get("gender"));
		assertEquals(address, pal.get("address"));
		assertEquals("找个 有缘人", pal.get("declaration"));
		assertEquals(31.2, (Double) pal.get("lat"), 1e-6);
		assertEquals(121.5, (Double) pal.get("lng"), 1e-6);
		assertEquals(1, ((List<?>) pal.get("images")).size());
		assertEquals(images + 1, state.imageCount());

		PalDetailActivity my = start(PalDetailActivity.class, "FLAG", "MY");
		waitFor(() -> "王五".equals(text(my, R.id.tv_name)));
		click(my, R.id.iv_attention);
		PalPublishActvity edit = follow(waitForStart(my), PalPublishActvity.class);
		assertEquals("wx_wang", text(edit, R.id.et_weixin));
		type(edit, R.id.et_evaluate, "改过的宣言");
		// ll_cancel makes the edited post unpublished, which the test checks as publish false.
		click(edit, R.id.ll_cancel);
		String moved = pickPlace(edit, 30.3, 120.2);
		// Waits for the cached pictures first, because the edit re-sends the pictures from the
		// cache.
		waitForCachedPhotos(edit, pal);
		submit(edit);
		waitForToast("修改成功");
		assertEquals("改过的宣言", pal.get("declaration"));
		assertEquals(false, pal.get("publish"));
		assertEquals(moved, pal.get("address"));
		assertEquals(30.3, (Double) pal.get("lat"), 1e-6);
	}

	/** J9 input checks in order, then the backend's one-post rule. */
	@Test
	public void palFormChecksItsInput() throws Exception {
		// The member already has a pal post on the backend but the isPublishpal pref is unset. The
		// form therefore passes every local check and is refused only by the backend.
		pal((String) signedInMember("13800110008").get("apiKey"), "RIM11已有", 31.2, 121.5, "上海市", "");
		PalPublishActvity form = start(PalPublishActvity.class, "TYPE", "ADD");
		submit(form);
		waitForToast("姓名不能为空！请输入");
		type(form, R.id.et_name, "赵六");
		submit(form);
		waitForToast("生日不能为空！请选择");
		click(form, R.id.rl_birthday);
		// Confirming the picker without changing it still fills a birthday.
		waitForDialog("").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> text(form, R.id.tv_birthday).length() > 0);
		submit(form);
		waitForToast("地址不能为空！请输入");
		type(form, R.id.et_addr, "上海市某路");
		submit(form);
		waitForToast("QQ或微信必选一项不能为空！请输入");
		type(form, R.id.et_qq, "12345");
		submit(form);
		waitForToast("交友宣言不能为空！请输入");
		type(form, R.id.et_evaluate, "你好");
		submit(form);
		waitForToast("每人只能发布一条婚恋交友信息");
		// After the backend refuses, the form stays open so the input is kept.
		assertFalse(form.isFinishing());
	}

	/** J10: a service post shows its fields, calls its contact and navigates to its address. */
	@Test
	public void serviceDetailCallsAndNavigates() throws Exception {
		String sn = service(member("13800110009"), "0", "1", "RIM11洗车行", 31.2, 121.5);
		ServiceDetailActivity detail = start(ServiceDetailActivity.class, "FLAG", "RIM", "TYPE", "0", "SN", sn);
		waitFor(() -> "RIM11洗车行".equals(text(detail, R.id.tv_service_title)));
		assertEquals("李四", text(detail, R.id.tv_name));
		assertEquals("上门服务", text(detail, R.id.tv_describe));
		assertEquals(View.GONE, detail.findViewById(R.id.iv_attention).getVisibility());
		click(detail, R.id.iv_tel);
		// The dialog shows the contact number. Confirming it opens the dialler with
		// tel:13800110000 rather than placing a call.
		waitForDialog("13800110000").findViewById(R.id.btn_sure).performClick();
		Intent call = waitForStart(detail);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800110000", call.getDataString());
		click(detail, R.id.iv_place);
		waitForToast("开始导航: 上海市RIM11洗车行路");
	}

	/** J11: a new service with two tags, a photo and a place, sent again after a refusal; then edited from its detail. */
	@Test
	public void publishAndEditAService() throws Exception {
		Map<String, Object> me = signedInMember("13800110010");
		ServicePublishActivity form = start(ServicePublishActivity.class, "TYPE", "ADD");
		ViewGroup chips = form.findViewById(R.id.clv_label);
		waitFor(() -> chips.getChildCount() == data().tags.size());
		// With no tag selected, the tag check fails before any other field is checked.
		submit(form);
		waitForToast("请选择服务标签");
		chip(chips, "家政保洁");
		chip(chips, "开锁");
		addPhoto(form);
		pickPlace(form, 31.3, 121.4);
		type(form, R.id.et_headline, "RIM11开锁王");
		type(form, R.id.et_linkman, "钱七");
		type(form, R.id.et_tel, "13800110010");
		type(form, R.id.et_describe, "24小时 上门");
		// Removes the member's key to get the backend's login refusal, then restores it. The
		// second submit succeeds with the same form contents.
		Object key = me.remove("apiKey");
		submit(form);
		waitForToast("请先登录");
		me.put("apiKey", key);
		submit(form);
		waitForToast("发布成功");
		Map<String, Object> post = data().services.values().stream().filter(s -> "RIM11开锁王".equals(s.get("title"))).findFirst().get();
		assertEquals(me.get("mobileNum"), post.get("_owner"));
		// Tags are stored in this order whatever order the chips are tapped in;
		// serviceTagsWhenTheBackendHasNoneOrTwoDigitIds taps the other way round and gets the same
		// ordering rule.
		assertEquals("[家政保洁, 开锁]", ((List<?>) post.get("appTags")).stream().map(t -> ((Map<?, ?>) t).get("name")).collect(java.util.stream.Collectors.toList()).toString());
		assertEquals("24小时 上门", post.get("introduction"));
		assertEquals(31.3, (Double) post.get("lat"), 1e-6);

		ServiceDetailActivity detail = start(ServiceDetailActivity.class, "FLAG", "MY", "TYPE", "0", "SN", (String) post.get("sn"));
		waitFor(() -> "RIM11开锁王".equals(text(detail, R.id.tv_service_title)));
		click(detail, R.id.iv_attention);
		ServicePublishActivity edit = follow(waitForStart(detail), ServicePublishActivity.class);
		assertEquals("钱七", text(edit, R.id.et_linkman));
		type(edit, R.id.et_headline, "RIM11开锁大王");
		waitForCachedPhotos(edit, post);
		submit(edit);
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("RIM11开锁大王", post.get("title"));
		// The edit keeps both tags even though only the headline changed.
		assertEquals(2, ((List<?>) post.get("appTags")).size());
	}

	/** Whether the screen has had the backend's tag reply (509). */
	private static boolean tagsArrived(Activity screen) {
		try {
			// Reads the screen's private operateCategoryEntity field; non-null means the tag reply
			// has been handled. A missing field raises AssertionError.
			java.lang.reflect.Field reply = screen.getClass().getDeclaredField("operateCategoryEntity");
			reply.setAccessible(true);
			return reply.get(screen) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** J1, J11 tags: without tags from the backend the placeholder chip stays and a tap on it selects nothing; tag 1 beside tag 11 is a tag of its own. */
	@Test
	public void serviceTagsWhenTheBackendHasNoneOrTwoDigitIds() throws Exception {
		signedInMember("13800110013");
		// Copies the shared tag list so the finally block can restore it for later tests, even if
		// an assertion fails.
		List<Map<String, Object>> tags = new java.util.ArrayList<>(data().tags);
		try {
			data().tags.clear();
			RimInfoActivity hub = start(RimInfoActivity.class);
			ServicePublishActivity empty = start(ServicePublishActivity.class, "TYPE", "ADD");
			waitFor(() -> tagsArrived(hub) && tagsArrived(empty));
			// With no tags the hub still shows one chip, the placeholder.
			assertEquals(1, ((ViewGroup) hub.findViewById(R.id.lv_label)).getChildCount());
			// The empty form still has a 洗車-labelled placeholder chip, yet tapping it selects
			// nothing, so the submit fails the tag check.
			chip(empty.findViewById(R.id.clv_label), "洗车");
			submit(empty);
			waitForToast("请选择服务标签");

			data().tags.addAll(tags);
			// Adds a tag with id 11 next to the existing ones; the form must then show one more
			// chip.
			Map<String, Object> eleven = new java.util.LinkedHashMap<>();
			eleven.put("id", 11L);
			eleven.put("name", "修锁");
			data().tags.add(eleven);
			ServicePublishActivity form = start(ServicePublishActivity.class, "TYPE", "ADD");
			ViewGroup chips = form.findViewById(R.id.clv_label);
			waitFor(() -> chips.getChildCount() == data().tags.size());
			// Tapped in reverse order; the stored list must still hold both tags as separate
			// entries.
			chip(chips, "修锁");
			chip(chips, "洗车");
			type(form, R.id.et_headline, "RIM11修锁洗车");
			type(form, R.id.et_addr, "上海市");
			type(form, R.id.et_linkman, "周九");
			type(form, R.id.et_tel, "13800110013");
			type(form, R.id.et_describe, "上门");
			submit(form);
			waitForToast("发布成功");
			Map<String, Object> post = data().services.values().stream().filter(s -> "RIM11修锁洗车".equals(s.get("title"))).findFirst().get();
			assertEquals("[洗车, 修锁]", ((List<?>) post.get("appTags")).stream().map(t -> ((Map<?, ?>) t).get("name")).collect(java.util.stream.Collectors.toList()).toString());
		} finally {
			// Restores the original tag list whatever happened in the try block.
			data().tags.clear();
			data().tags.addAll(tags);
		}
	}

	/** J12: an other post is published, listed under my posts and opened there, then edited with a new place: the edit's reply (907) closes the form. */
	@Test
	public void publishAndEditAnOtherPost() throws Exception {
		signedInMember("13800110011");
		OtherPublishActivity form = start(OtherPublishActivity.class, "TYPE", "ADD");
		type(form, R.id.et_headline, "RIM11寻猫启事");
		type(form, R.id.et_addr, "上海市寻猫路");
		type(form, R.id.et_linkman, "孙八");
		type(form, R.id.et_tel, "13800110011");
		type(form, R.id.et_describe, "橘猫一只");
		submit(form);
		waitForToast("发布成功");
		Map<String, Object> post = data().services.values().stream().filter(s -> "RIM11寻猫启事".equals(s.get("title"))).findFirst().get();
		// The other-post form stores its post as _type "1", which is how the MY other list picks
		// it out.
		assertEquals("1", post.get("_type"));

		MyPublishInfoActivity menu = start(MyPublishInfoActivity.class);
		ServiceDetailActivity detail = openMyOnlyOther(menu, "RIM11寻猫启事");
		click(detail, R.id.iv_attention);
		OtherPublishActivity edit = follow(waitForStart(detail), OtherPublishActivity.class);
		assertEquals("孙八|橘猫一只", text(edit, R.id.et_linkman) + "|" + text(edit, R.id.et_describe));
		type(edit, R.id.et_headline, "RIM11猫已找到");
		type(edit, R.id.et_describe, "已找到");
		String moved = pickPlace(edit, 30.3, 120.2);
		submit(edit);
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
		// The edit must store the new description, the address from the map and latitude 30.3.
		assertEquals("已找到|" + moved + "|30.3", post.get("introduction") + "|" + post.get("address") + "|" + post.get("lat"));
		// Reopening from the menu shows the edited description, so the detail reads the updated
		// post.
		assertEquals("已找到", text(openMyOnlyOther(menu, "RIM11猫已找到"), R.id.tv_describe));
	}

	/** From 我的发布, the list of my other posts, which holds only this one; opens its detail. */
	private static ServiceDetailActivity openMyOnlyOther(MyPublishInfoActivity menu, String title) {
		// Assumes the other list of MY posts holds only this post: it waits for exactly one row
		// and checks its title.
		click(menu, R.id.rl_other);
		RimInfoListActivity list = follow(waitForStart(menu), RimInfoListActivity.class);
		ListView rows = list.findViewById(R.id.lv_infos);
		waitFor(() -> rows(rows) == 1);
		assertEquals(title, text(rows, 0, R.id.tv_name));
		// Position 1 is row 0 after one header.
		rows.performItemClick(null, 1, 1);
		ServiceDetailActivity detail = follow(waitForStart(list), ServiceDetailActivity.class);
		waitFor(() -> title.equals(text(detail, R.id.tv_service_title)));
		return detail;
	}

	/** J11, J12 input checks: each empty field is reported in form order. */
	@Test
	public void serviceAndOtherFormsCheckTheirInput() {
		signedInMember("13800110012");
		// Runs the same checks on both form types; the service form selects a tag first so the tag
		// check passes.
		for (Class<? extends Activity> type : java.util.Arrays.asList(ServicePublishActivity.class, OtherPublishActivity.class)) {
			Activity form = start(type, "TYPE", "ADD");
			if (type == ServicePublishActivity.class) {
				ViewGroup chips = form.findViewById(R.id.clv_label);
				waitFor(() -> chips.getChildCount() == data().tags.size());
				chip(chips, "洗车");
			}
			String[] toasts = { "标题不能为空！请输入", "所在地址不能为空！请输入", "联系人不能为空！请输入", "联系电话不能为空！请输入", "描述不能为空！请输入" };
			int[] fields = { R.id.et_headline, R.id.et_addr, R.id.et_linkman, R.id.et_tel, R.id.et_describe };
			// Each pass submits, expects the toast for field i, then fills field i so the next
			// submit fails on the following field. No submit follows the fifth field, so nothing
			// is published.
			for (int i = 0; i < fields.length; i++) {
				submit(form);
				waitForToast(toasts[i]);
				type(form, fields[i], "RIM11");
			}
		}
	}
}
