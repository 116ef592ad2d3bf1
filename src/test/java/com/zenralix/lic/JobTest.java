/*
 * Robolectric tests for the job and resume screens: details, applying, calling and navigating,
 * publishing, editing, the publications menu and received resumes. data() reaches the JobArea part
 * of the shared backend state, and job() and resume() seed records with fixed fields before a
 * screen is opened. UI helpers fill forms the way a user would: type focuses and sets text, pick
 * chooses from a list dialog, and pickPlace goes through MapActivity and back. jobSteps and
 * resumeSteps hold the fields in the order the forms check them, so the check tests can fill one
 * field after each expected toast. Robolectric only records started intents, so tests build the
 * target activity from them.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.backend.JobArea;

/** Issue 12: jobs and resumes (spec 07, J1-J10). */
public class JobTest extends AppTest {

	private static JobArea.Data data() {
		return state.area(JobArea.Data.class);
	}

	/** A job of owner as addJob stores it: part-time, 5人, 大专, 1-3年, 3000-5000. */
	private static Map<String, Object> job(Map<String, Object> owner, String name, String address) {
		// newJob creates the job record for owner, including the jobSn the tests start detail
		// screens with.
		Map<String, Object> job = data().newJob(state, owner);
		// Keys and values alternate in this array; the loop below reads them in pairs, so its
		// length must stay even.
		Object[] fields = { "name", name, "companyName", "好味餐厅", "workForm", "partTime", "peopleNumber", "5人",
				"address", address, "lat", 31.2, "lng", 121.45, "resumeEducationId", "4", "resumeEducationName", "大专",
				"resumeWorkExperienceId", "3", "resumeWorkExperienceName", "1-3年", "resumeExpectedSalaryId", "4",
				"resumeExpectedSalaryName", "3000-5000", "des", "负责点餐", "linkMan", "王经理", "linkNum", "021-55550001" };
		// lat and lng go in as Double values; other tests cast them back with (Double).
		for (int i = 0; i < fields.length; i += 2) {
			job.put((String) fields[i], fields[i + 1]);
		}
		return job;
	}

	/** A public resume of owner as addResume stores it: female, full-time, 本科, 文员. */
	private static Map<String, Object> resume(Map<String, Object> owner, String name, String address) {
		// newResume creates the record and its resumeSn; isPublish true below makes it a public
		// resume.
		Map<String, Object> resume = data().newResume(state, owner);
		Object[] fields = { "name", name, "gender", "female", "birth", "1995-03-08", "resumeEducationId", "5",
				"resumeEducationName", "本科", "resumeWorkExperienceId", "4", "resumeWorkExperienceName", "3-5年",
				"linkNum", "13900001111", "address", address, "lat", 31.2, "lng", 121.45, "workForm", "fullTime",
				"resumeExpectedSalaryId", "5", "resumeExpectedSalaryName", "5000-8000", "resumeJobId", "5",
				"resumeJobName", "文员", "jobAreaName", "长宁区", "evaluation", "认真负责", "isPublish", true };
		for (int i = 0; i < fields.length; i += 2) {
			resume.put((String) fields[i], fields[i + 1]);
		}
		return resume;
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 30×20 RGB image encoded as PNG; the publish test compares stored bytes with a
		// fresh call, so it relies on two calls producing equal bytes.
		ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static void addImage(Map<String, Object> record) throws Exception {
		// storeImage returns the image id, placed in the URL as /Near/upload/<id>.png; the publish
		// test parses that id back out with a regular expression.
		String url = backend.url("/Near/upload/" + state.storeImage(png()) + ".png");
		((List<Object>) record.get("images")).add(Collections.singletonMap("thumbnail", url));
	}

	private static String text(Activity activity, int id) {
		// A local reader of a view's text by id, shared by every test here.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps into a field and types. */
	private static void type(Activity activity, int id, String text) {
		((EditText) focus(activity, id)).setText(text);
	}

	/** Opens a row's list dialog and picks text (closing and reopening it while the list is still empty). */
	private static void pick(Activity activity, int row, String text) {
		// waitFor repeats this block until it returns true: each try opens the row's dialog and
		// looks for text among the list's items.
		waitFor(() -> {
			click(activity, row);
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView list = dialog.findViewById(R.id.listview);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Items are compared as strings, so text must match the backend's list entry
				// exactly, such as "3000-5000".
				if (text.equals(list.getAdapter().getItem(i))) {
					list.performItemClick(null, i, i);
					return true;
				}
			}
			// An empty or unfinished list is dismissed, so the next try opens a new dialog.
			dialog.dismiss();
			return false;
		});
		later(0);
	}

	/** Picks lat, lng on the map from the form's iv_place; returns the place, once the form's address shows it. */
	private static String pickPlace(Activity form, int addressId, double lat, double lng) {
		click(form, R.id.iv_place);
		// The map screen is built from the form's next started intent.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		((MapView) view(map, R.id.bmapView)).getMap().getOnMapLongClickListener().onMapLongClick(new LatLng(lat, lng));
		// The place name counts as ready once it contains "附近".
		waitFor(() -> text(map, R.id.tv_name).contains("附近"));
		String place = text(map, R.id.tv_name);
		click(map, R.id.btn_checked);
		// Returns only after btn_checked has carried the same name back into the form's address
		// field.
		waitFor(() -> place.equals(text(form, addressId)));
		return place;
	}

	private static void confirm(String dialogText) {
		// waitForDialog finds the dialog showing dialogText; btn_sure confirms it.
		waitForDialog(dialogText).findViewById(R.id.btn_sure).performClick();
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The job form's fields in the order its checks go, each step filling one. */
	private static Runnable[] jobSteps(Activity form) {
		// Ten steps, one per entry in jobFormChecks' toast array and in the same order; their
		// values (for example 10人 and the phone number) are also what the publish test expects
		// stored.
		return new Runnable[] { () -> type(form, R.id.et_position, "服务员"), () -> type(form, R.id.et_company, "好味餐厅"),
				() -> pick(form, R.id.rl_people_num, "10人"), () -> type(form, R.id.et_work_addr, "上海市黄浦区南京东路100号"),
				() -> pick(form, R.id.rl_education, "大专"), () -> pick(form, R.id.rl_suffer, "1-3年"),
				() -> pick(form, R.id.rl_pay, "3000-5000"), () -> type(form, R.id.et_describe, "负责点餐和传菜"),
				() -> type(form, R.id.et_linkman, "王经理"), () -> type(form, R.id.et_tel, "021-12345678") };
	}

	/** The resume form's fields in the order its checks go. */
	private static Runnable[] resumeSteps(Activity form) {
		// Ten steps matching resumeFormChecks' ten toasts; the birthday step sets the pickers to
		// 1990, 5, 20, which the backend stores as "1990-05-20".
		return new Runnable[] { () -> type(form, R.id.et_name, "张小花"), () -> {
			click(form, R.id.rl_birthday);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((NumberPicker) dialog.findViewById(R.id.year)).setValue(1990);
			((NumberPicker) dialog.findViewById(R.id.month)).setValue(5);
			((NumberPicker) dialog.findViewById(R.id.day)).setValue(20);
			dialog.findViewById(R.id.confirm_btn).performClick();
			later(0);
		}, () -> pick(form, R.id.rl_education, "本科"), () -> pick(form, R.id.rl_suffer, "3-5年"),
				() -> type(form, R.id.et_addr, "上海市长宁区天山路8号"), () -> type(form, R.id.et_tel, "13800120031"),
				() -> pick(form, R.id.rl_pay, "5000-8000"), () -> pick(form, R.id.rl_position, "文员"),
				() -> type(form, R.id.et_area, "长宁区"), () -> type(form, R.id.et_evaluate, "认真负责") };
	}

	/** J1, J2: a nearby job shows its details; applying sends my resume, once. */
	@Test
	public void jobDetailShowsTheJobAndApplyingSendsMyResume() throws Exception {
		// The job belongs to another member, so the signed-in member sees the apply footer and no
		// edit button.
		Map<String, Object> job = job(state.newMember("13800120001", "123456"), "厨师", "上海市徐汇区漕溪北路1号");
		addImage(job);
		Map<String, Object> me = signedInMember("13800120002");
		Map<String, Object> resume = resume(me, "李四", "上海市");
		RecuitDetailActivity detail = start(RecuitDetailActivity.class, "FLAG", "RIM", "SN", (String) job.get("jobSn"));
		waitFor(() -> "厨师".equals(text(detail, R.id.tv_recuit_title)));
		// workForm "partTime" is shown as "兼职"; the rest are the job's fields as seeded.
		assertEquals("好味餐厅|兼职|5人|3000-5000|上海市徐汇区漕溪北路1号|大专|1-3年|负责点餐|王经理",
				String.join("|", text(detail, R.id.tv_recuit_company), text(detail, R.id.tv_recuit_work),
						text(detail, R.id.tv_recuit_people_num), text(detail, R.id.tv_recuit_pay),
						text(detail, R.id.tv_recuit_work_addr), text(detail, R.id.tv_recuit_education),
						text(detail, R.id.tv_recuit_suffer), text(detail, R.id.tv_recuit_describe),
						text(detail, R.id.tv_linkman)));
		// One child in toolbar_items matches the one image added to the job.
		assertEquals(1, ((LinearLayout) view(detail, R.id.toolbar_items)).getChildCount());
		assertEquals(View.GONE, view(detail, R.id.iv_attention).getVisibility());

		click(detail, R.id.ll_apply_for);
		confirm(detail.getString(R.string.recuit_apply_for));
		waitForToast("申请成功");
		// The first application stores my resume's resumeSn in the job's _resumes list.
		assertEquals(Collections.singletonList(resume.get("resumeSn")), job.get("_resumes"));
		click(detail, R.id.ll_apply_for);
		confirm(detail.getString(R.string.recuit_apply_for));
		// A second application with the same resume is refused.
		waitForToast("您已申请过该职位");
	}

	/** J2 rules: my own job hides the footer; no resume, or not signed in, is refused; an unknown job is told. */
	@Test
	public void applyingIsRefusedWithoutResumeOrLogin() {
		Map<String, Object> owner = signedInMember("13800120003");
		String sn = (String) job(owner, "保洁", "上海市").get("jobSn");
		RecuitDetailActivity own = start(RecuitDetailActivity.class, "FLAG", "RIM", "SN", sn);
		waitFor(() -> "保洁".equals(text(own, R.id.tv_recuit_title)));
		// On the owner's own job the footer with the apply button is hidden.
		assertEquals(View.GONE, view(own, R.id.ll_foot).getVisibility());

		// Signing in as a new member without a resume makes the same apply action fail with a
		// resume prompt.
		signedInMember("13800120004");
		RecuitDetailActivity noResume = start(RecuitDetailActivity.class, "FLAG", "RIM", "SN", sn);
		click(noResume, R.id.ll_apply_for);
		confirm(noResume.getString(R.string.recuit_apply_for));
		waitForToast("请先发布简历");

		// Dropping apiKey from prefs leaves a guest, who sees the footer but is told to log in
		// when applying.
		prefs().edit().remove("apiKey").commit();
		RecuitDetailActivity guest = start(RecuitDetailActivity.class, "FLAG", "RIM", "SN", sn);
		waitFor(() -> "保洁".equals(text(guest, R.id.tv_recuit_title)));
		assertEquals(View.VISIBLE, view(guest, R.id.ll_foot).getVisibility());
		click(guest, R.id.ll_apply_for);
		confirm(guest.getString(R.string.recuit_apply_for));
		waitForToast("请先登录");

		// "J0" matches no job, so only a toast is expected.
		start(RecuitDetailActivity.class, "FLAG", "RIM", "SN", "J0");
		waitForToast("该招聘信息不存在");
	}

	/** J3, J4: both details dial the contact and navigate to a known address; an unknown one fails. */
	@Test
	public void callingTheContactAndNavigating() {
		Map<String, Object> owner = state.newMember("13800120005", "123456");
		Map<String, Object> job = job(owner, "仓管", "上海市浦东新区世纪大道2号");
		// rememberAddress supplies coordinates for this address, which lets navigation start; the
		// resume's address below has none and gives "定位失败".
		state.rememberAddress("上海市浦东新区世纪大道2号", "31.23", "121.51");
		RecuitDetailActivity detail = start(RecuitDetailActivity.class, "FLAG", "RIM", "SN", (String) job.get("jobSn"));
		waitFor(() -> "仓管".equals(text(detail, R.id.tv_recuit_title)));
		click(detail, R.id.ll_tel);
		// The dial dialog shows the contact number; confirming starts ACTION_DIAL with a tel: URI.
		confirm("021-55550001");
		Intent dial = waitForStart(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-55550001", dial.getDataString());
		click(detail, R.id.iv_place);
		waitForToast("开始导航: 上海市浦东新区世纪大道2号");

		String sn = (String) resume(owner, "周七", "火星基地1号").get("resumeSn");
		ResumeDetailActivity resume = start(ResumeDetailActivity.class, "FLAG", "RIM", "SN", sn);
		waitFor(() -> "周七".equals(text(resume, R.id.tv_name)));
		click(resume, R.id.iv_tel);
		confirm("13900001111");
		assertEquals("tel:13900001111", waitForStart(resume).getDataString());
		click(resume, R.id.iv_place);
		waitForToast("定位失败");
		ResumeDetailActivity missing = start(ResumeDetailActivity.class, "FLAG", "RIM", "SN", "无此简历");
		waitForToast("该简历不存在");
		// The tap on the phone icon of an unknown resume passes as long as it throws nothing.
		click(missing, R.id.iv_tel);
	}

	/** J6: a new job with the backend's lists, a picture from the device and a place picked on the map, sent again after a refusal. */
	@Test
	@SuppressWarnings("unchecked")
	public void publishingAJobWithAPictureAndAPlace() throws Exception {
		Map<String, Object> me = signedInMember("13800120010");
		// The picture is written into the public DCIM directory so the upload screen's grid lists
		// its path.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File picture = new File(dcim, "job12.png");
		Files.write(picture.toPath(), png());
		RecuitPublishActivity form = start(RecuitPublishActivity.class, "TYPE", "ADD");
		for (Runnable step : jobSteps(form)) {
			step.run();
		}
		// ll_work_form2 selects part-time, stored as "partTime".
		click(form, R.id.ll_work_form2);
		// The place picked on the map replaces the address typed in the steps and supplies lat
		// 31.22, lng 121.48.
		String place = pickPlace(form, R.id.et_work_addr, 31.22, 121.48);

		LinearLayout strip = view(form, R.id.toolbar_items);
		// Child 0 of the strip opens the picture chooser with TYPE "1".
		strip.getChildAt(0).performClick();
		Intent choose = shadowOf(form).getNextStartedActivity();
		assertEquals("1", choose.getStringExtra("TYPE"));
		UploadImgActivity upload = Robolectric.buildActivity(UploadImgActivity.class, choose).setup().get();
		GridView grid = view(upload, R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Only the grid item whose path equals the written file is selected.
			if (picture.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		click(upload, R.id.iv_attention);
		// Two children in the strip once the chosen picture has been added.
		waitFor(() -> strip.getChildCount() == 2);

		type(form, R.id.et_describe, "负责点餐和传菜");
		// Removing apiKey from the backend member makes the backend refuse the submit; the form
		// stays open, and the key is put back for the retry.
		Object key = me.remove("apiKey");
		click(form, R.id.iv_attention);
		waitForToast("请先登录");
		assertFalse(form.isFinishing());
		me.put("apiKey", key);
		click(form, R.id.iv_attention);
		waitForToast("发布成功");
		assertTrue(form.isFinishing());
		// The stored job is found by _owner, which holds the mobile number here.
		Map<String, Object> job = data().jobs.values().stream().filter(j -> j.get("_owner").equals("13800120010"))
				.findFirst().get();
		assertEquals("服务员|好味餐厅|partTime|10人|大专|1-3年|3000-5000|负责点餐和传菜|王经理|021-12345678",
				String.join("|", (String) job.get("name"), (String) job.get("companyName"), (String) job.get("workForm"),
						(String) job.get("peopleNumber"), (String) job.get("resumeEducationName"),
						(String) job.get("resumeWorkExperienceName"), (String) job.get("resumeExpectedSalaryName"),
						(String) job.get("des"), (String) job.get("linkMan"), (String) job.get("linkNum")));
		assertEquals(place, job.get("address"));
		assertEquals(31.22, (Double) job.get("lat"), 1e-9);
		assertEquals(121.48, (Double) job.get("lng"), 1e-9);
		String url = (String) ((List<Map<String, Object>>) job.get("images")).get(0).get("thumbnail");
		// The image id is cut from the thumbnail URL and the stored bytes are compared with the
		// blank PNG.
		assertArrayEquals(png(), state.getImage(Long.parseLong(url.replaceAll(".*/(\\d+)\\.png$", "$1"))));
	}

	/** J5, J6: my job's detail offers editing; the form comes filled and saves the change with a new place from the map. */
	@Test
	@SuppressWarnings("unchecked")
	public void editingMyJob() throws Exception {
		Map<String, Object> job = job(signedInMember("13800120020"), "司机", "上海市闵行区莘庄1号");
		addImage(job);
		// FLAG "MY" opens the job as its owner: no footer, and iv_attention offers editing.
		RecuitDetailActivity detail = start(RecuitDetailActivity.class, "FLAG", "MY", "SN", (String) job.get("jobSn"));
		waitFor(() -> "司机".equals(text(detail, R.id.tv_recuit_title)));
		assertEquals(View.GONE, view(detail, R.id.ll_foot).getVisibility());
		ImageView thumb = ((LinearLayout) view(detail, R.id.toolbar_items)).getChildAt(0).findViewById(R.id.imageview);
		// The thumbnail counts as loaded once its drawable is a TransitionDrawable.
		waitFor(() -> thumb.getDrawable() instanceof TransitionDrawable);

		click(detail, R.id.iv_attention);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals("UPDATE", edit.getStringExtra("TYPE"));
		RecuitPublishActivity form = Robolectric.buildActivity(RecuitPublishActivity.class, edit).setup().get();
		assertEquals("司机|好味餐厅|5人|大专|王经理", String.join("|", text(form, R.id.et_position),
				text(form, R.id.et_company), text(form, R.id.tv_people_num), text(form, R.id.tv_education),
				text(form, R.id.et_linkman)));
		// Two strip children on the prefilled form, with the job still holding one image.
		assertEquals(2, ((LinearLayout) view(form, R.id.toolbar_items)).getChildCount());
		type(form, R.id.et_position, "货车司机");
		String place = pickPlace(form, R.id.et_work_addr, 31.11, 121.38);
		click(form, R.id.iv_attention);
		waitForToast("修改成功");
		assertTrue(form.isFinishing());
		assertEquals("货车司机", job.get("name"));
		assertEquals(place + "|31.11", job.get("address") + "|" + job.get("lat"));
		// Saving keeps the job's single image rather than adding another.
		assertEquals(1, ((List<Object>) job.get("images")).size());
		// A new ADD form starts with an empty position, so the edited values do not carry over
		// into it.
		assertEquals("", text(start(RecuitPublishActivity.class, "TYPE", "ADD"), R.id.et_position));
	}

	/** J6 checks: each empty field in order, then the backend refuses a signed-out user. */
	@Test
	public void jobFormChecks() {
		// No one is signed in, so once every field is filled the backend answers with a login
		// prompt.
		RecuitPublishActivity form = start(RecuitPublishActivity.class, "TYPE", "ADD");
		String[] toasts = { "职位名称不能为空！请输入", "公司名称不能为空！请输入", "招聘人数不能为空！请选择", "请输入工作地点！", "最高学历不能为空！请选择",
				"工作经验不能为空！请选择", "薪资待遇不能为空！请选择", "职位描述不能为空！请输入", "联系人不能为空！请输入", "联系电话不能为空！请输入" };
		Runnable[] steps = jobSteps(form);
		focus(form, R.id.et_position);
		// Each submit must raise toast i; filling field i then moves the check on to the next
		// field.
		for (int i = 0; i < toasts.length; i++) {
			click(form, R.id.iv_attention);
			waitForToast(toasts[i]);
			steps[i].run();
		}
		click(form, R.id.iv_attention);
		waitForToast("请先登录");
		assertFalse(form.isFinishing());
	}

	/** J7, J8: someone's resume by number; my own resume offers editing, and the edit is saved. */
	@Test
	public void resumeDetailsAndEditingMine() {
		String sn = (String) resume(state.newMember("13800120030", "123456"), "孙八", "上海市").get("resumeSn");
		ResumeDetailActivity other = start(ResumeDetailActivity.class, "FLAG", "RIM", "SN", sn);
		waitFor(() -> "孙八".equals(text(other, R.id.tv_name)));
		// Stored codes are shown as text: "female" as "女", "fullTime" as "全职".
		assertEquals("女|1995-03-08|本科|3-5年|全职|5000-8000|文员|长宁区|认真负责|13900001111",
				String.join("|", text(other, R.id.tv_sex), text(other, R.id.tv_birthday), text(other, R.id.tv_education),
						text(other, R.id.tv_suffer), text(other, R.id.tv_work), text(other, R.id.tv_pay),
						text(other, R.id.tv_positions), text(other, R.id.tv_area), text(other, R.id.tv_evaluate),
						text(other, R.id.tv_tel)));
		// Someone else's resume has no edit button.
		assertEquals(View.GONE, view(other, R.id.iv_attention).getVisibility());

		Map<String, Object> mine = resume(signedInMember("13800120032"), "钱九", "上海市");
		// FLAG "MY" with no SN loads the signed-in member's own resume.
		ResumeDetailActivity detail = start(ResumeDetailActivity.class, "FLAG", "MY");
		waitFor(() -> "钱九".equals(text(detail, R.id.tv_name)));
		click(detail, R.id.iv_attention);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals("UPDATE", edit.getStringExtra("TYPE"));
		ResumePublishActivity form = Robolectric.buildActivity(ResumePublishActivity.class, edit).setup().get();
		assertEquals("钱九|1995-03-08|文员|长宁区", String.join("|", text(form, R.id.et_name),
				text(form, R.id.tv_birthday), text(form, R.id.tv_position), text(form, R.id.et_area)));
		type(form, R.id.et_evaluate, "吃苦耐劳");
		String place = pickPlace(form, R.id.et_addr, 31.23, 121.47);
		click(form, R.id.iv_attention);
		waitForToast("修改成功");
		assertTrue(form.isFinishing());
		// Only the evaluation and the address change; the gender stays "female".
		assertEquals("吃苦耐劳|female|" + place, mine.get("evaluation") + "|" + mine.get("gender") + "|" + mine.get("address"));
		assertEquals(31.23, (Double) mine.get("lat"), 1e-9);
		assertEquals("", text(start(ResumePublishActivity.class, "TYPE", "ADD"), R.id.et_area));
	}

	/** J8: publishing my resume stores it and records that I have one. */
	@Test
	public void publishingMyResume() {
		signedInMember("13800120033");
		ResumePublishActivity form = start(ResumePublishActivity.class, "TYPE", "ADD");
		for (Runnable step : resumeSteps(form)) {
			step.run();
		}
		// ll_woman sets the gender, ll_work_form2 sets part-time and ll_cancel leaves the resume
		// unpublished, so isPublish is stored as false.
		click(form, R.id.ll_woman);
		click(form, R.id.ll_work_form2);
		click(form, R.id.ll_cancel);
		click(form, R.id.iv_attention);
		waitForToast("发布成功");
		assertTrue(form.isFinishing());
		// Publishing also sets isPublishResume in prefs, which the menu uses to open the detail
		// instead of the form.
		assertTrue(prefs().getBoolean("isPublishResume", false));
		Map<String, Object> resume = data().resumeOf(state.members.get("13800120033"));
		assertEquals("张小花|female|1990-05-20|本科|3-5年|上海市长宁区天山路8号|13800120031|partTime|5000-8000|文员|长宁区|认真负责",
				String.join("|", (String) resume.get("name"), (String) resume.get("gender"), (String) resume.get("birth"),
						(String) resume.get("resumeEducationName"), (String) resume.get("resumeWorkExperienceName"),
						(String) resume.get("address"), (String) resume.get("linkNum"), (String) resume.get("workForm"),
						(String) resume.get("resumeExpectedSalaryName"), (String) resume.get("resumeJobName"),
						(String) resume.get("jobAreaName"), (String) resume.get("evaluation")));
		assertEquals(false, resume.get("isPublish"));
	}

	/** J8 checks: each empty field in order, then the backend allows one resume per member. */
	@Test
	public void resumeFormChecks() {
		// The member already has a resume, so after all ten checks pass the backend allows no
		// second one.
		resume(signedInMember("13800120034"), "吴十", "上海市");
		ResumePublishActivity form = start(ResumePublishActivity.class, "TYPE", "ADD");
		String[] toasts = { "姓名不能为空！请输入", "出生年份不能为空！请选择", "最高学历不能为空！请选择", "工作经验不能为空！请选择", "居住地址不能为空！请输入",
				"联系电话不能为空！请输入", "期望薪资不能为空！请选择", "期望职位不能为空！请选择", "求职区域不能为空！请输入", "自我评价不能为空！请输入" };
		Runnable[] steps = resumeSteps(form);
		focus(form, R.id.et_name);
		for (int i = 0; i < toasts.length; i++) {
			click(form, R.id.iv_attention);
			waitForToast(toasts[i]);
			steps[i].run();
		}
		click(form, R.id.iv_attention);
		waitForToast("每人只能发布一条简历信息");
		assertFalse(form.isFinishing());
	}

	/** J9: the menu of my publications opens each kind's list, form or detail. */
	@Test
	public void myPublicationsMenu() {
		MyPublishInfoActivity menu = start(MyPublishInfoActivity.class);
		assertEquals(menu.getString(R.string.personal_my_publish), text(menu, R.id.tv_title));
		assertEquals(View.GONE, view(menu, R.id.iv_attention).getVisibility());
		// Each menu row starts its own screen; the intent extras show which list, form or detail
		// is opened.
		click(menu, R.id.rl_recruit);
		Intent jobs = shadowOf(menu).getNextStartedActivity();
		assertEquals(RimInfoListActivity.class.getName() + " 1 我发布的招聘 MY", started(jobs) + " "
				+ jobs.getStringExtra("TYPE") + " " + jobs.getStringExtra("TITLE") + " " + jobs.getStringExtra("FLAG"));
		click(menu, R.id.rl_resume);
		Intent add = shadowOf(menu).getNextStartedActivity();
		assertEquals(ResumePublishActivity.class.getName() + " ADD", started(add) + " " + add.getStringExtra("TYPE"));
		// With isPublishResume set, the resume row opens the MY detail instead of the ADD form.
		prefs().edit().putBoolean("isPublishResume", true).commit();
		click(menu, R.id.rl_resume);
		Intent mine = shadowOf(menu).getNextStartedActivity();
		assertEquals(ResumeDetailActivity.class.getName() + " MY", started(mine) + " " + mine.getStringExtra("FLAG"));
		click(menu, R.id.rl_pal);
		assertEquals(PalPublishActvity.class.getName(), started(shadowOf(menu).getNextStartedActivity()));
		click(menu, R.id.rl_service);
		assertEquals("3", shadowOf(menu).getNextStartedActivity().getStringExtra("TYPE"));
	}

	/** J10: my jobs that received resumes, a job's resumes, and opening one shows the applicant's resume. */
	@Test
	@SuppressWarnings("unchecked")
	public void receivedResumesOpenTheApplicantsResume() {
		Map<String, Object> me = signedInMember("13800120040");
		resume(me, "我自己", "上海市");
		Map<String, Object> applicant = resume(state.newMember("13800120041", "123456"), "赵六", "上海市");
		// Only this job gets an applicant, by adding the applicant's resumeSn to its _resumes.
		Map<String, Object> job = job(me, "收银员", "上海市");
		((List<Object>) job.get("_resumes")).add(applicant.get("resumeSn"));
		job(me, "保安", "上海市");

		MyReceiveResumeActivity jobs = start(MyReceiveResumeActivity.class, "TYPE", "0", "TITLE", "我收到的简历");
		AbPullListView jobList = view(jobs, R.id.lv_infos);
		// Three counted entries here for the member's two jobs; position 1 is the job with the
		// applicant.
		waitFor(() -> jobList.getCount() == 3);
		View row = jobList.getAdapter().getView(1, null, jobList);
		assertEquals("收银员", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		jobList.performItemClick(row, 1, 1);
		Intent forJob = shadowOf(jobs).getNextStartedActivity();
		// Opening the job passes its jobSn as SN, and the next screen lists that job's resumes.
		assertEquals(job.get("jobSn"), forJob.getStringExtra("SN"));

		MyReceiveResumeActivity resumes = Robolectric.buildActivity(MyReceiveResumeActivity.class, forJob).setup().get();
		assertEquals("收银员", text(resumes, R.id.tv_title));
		AbPullListView resumeList = view(resumes, R.id.lv_infos);
		waitFor(() -> resumeList.getCount() == 3);
		row = resumeList.getAdapter().getView(1, null, resumeList);
		// The applicant's row shows the name, the work form as text, and the job area.
		assertEquals("赵六|全职|长宁区", ((TextView) row.findViewById(R.id.tv_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_position)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_work_addr)).getText());
		resumeList.performItemClick(row, 1, 1);
		Intent open = shadowOf(resumes).getNextStartedActivity();
		// FLAG "MYRECEIVE" opens the applicant's resume read-only, with no edit button.
		assertEquals("MYRECEIVE", open.getStringExtra("FLAG"));

		ResumeDetailActivity detail = Robolectric.buildActivity(ResumeDetailActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.tv_name).length() > 0);
		assertEquals("赵六", text(detail, R.id.tv_name));
		assertEquals(View.GONE, view(detail, R.id.iv_attention).getVisibility());

		// All resumes are already listed, so loading more only gives the "没有更多了" toast.
		resumeList.loadMore();
		waitForToast("没有更多了");
	}
}
