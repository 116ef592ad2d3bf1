/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 周边信息 (issue 11): the service tags (getTag 509), the search over services (searchPublishInfo
 * 500), pal posts (getNearMakeFriend 501, getMakeFriendBySn 502, getMyMakeFriend 904, addMakeFriend
 * 119, updateMakeFriend 905), service and other posts (getNearServer 507, getNearServerBySn 508,
 * MyServices 906, addNearServer 121, updateNearServer 907) and the job and resume lists the same
 * screen shows (getNearJob 505, getNearResume 503, getMyJobs 900).
 * <p>
 * Lists hold the posts within the request's distance (metres; "" or none = 100 km, "-1" = no
 * limit) of its lat/lng, nearest first, 10 a page (pageNumber from 1); distance reads "1.2km". A
 * key matches a pal's name or declaration, a post's title, introduction or tag names. A post's
 * place is its lat/lng, or, when those are 0, the place the geocoder stand-in finds for its
 * address. Jobs and resumes are JobArea's records (JobArea.Data). The publish screens URL-encode
 * some fields before sending them (name, address, qq, wechat, declaration; title, linkMan,
 * introduction), so those are decoded once more here.
 */
public class RimArea implements Area {

	static final int PAGE_SIZE = 10;

	/**
	 * This area's own data. tags: OperateCategoryBean's names. pals: MakeFriendBySnBean's names by
	 * makeFriendSn; services: NearServerBySnBean's names by sn; both with "_owner" (the member's
	 * mobileNum), services also with "_type" ("0" service, "1" other).
	 */
	public static class RimData {
		public final List<Map<String, Object>> tags = new ArrayList<>();
		public final Map<String, Map<String, Object>> pals = new LinkedHashMap<>();
		public final Map<String, Map<String, Object>> services = new LinkedHashMap<>();

		public RimData() {
			String[] names = { "洗车", "家政保洁", "家电维修", "搬家", "开锁", "出行" };
			for (int i = 0; i < names.length; i++) {
				Map<String, Object> tag = new LinkedHashMap<>();
				tag.put("id", (long) (i + 1));
				tag.put("name", names[i]);
				tags.add(tag);
			}
		}
	}

	@Override
	public void register(Backend backend) {
		backend.post("getTag", this::getTag);
		backend.post("searchPublishInfo", this::searchPublishInfo);
		backend.post("getNearMakeFriend", this::getNearMakeFriend);
		backend.post("getMakeFriendBySn", this::getMakeFriendBySn);
		backend.post("getMyMakeFriend", this::getMyMakeFriend);
		backend.post("addMakeFriend", r -> saveMakeFriend(r, false));
		backend.post("updateMakeFriend", r -> saveMakeFriend(r, true));
		backend.post("getNearServer", this::getNearServer);
		backend.post("getNearServerBySn", this::getNearServerBySn);
		backend.post("MyServices", this::myServices);
		backend.post("addNearServer", r -> saveNearServer(r, false));
		backend.post("updateNearServer", r -> saveNearServer(r, true));
		backend.post("getNearJob", this::getNearJob);
		backend.post("getNearResume", this::getNearResume);
		backend.post("getMyJobs", this::getMyJobs);
	}

	private static RimData data(Backend.Request request) {
		return request.state.area(RimData.class);
	}

	/** OperateCategoryEntity: appTags. */
	Object getTag(Backend.Request request) {
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appTags", data(request).tags);
		return reply;
	}

	/**
	 * PublishInfoEntity: appNearServerInfo.count = the services matching name within the distance,
	 * appNearInfos = the tags those services carry ({id as a String, name}), in tag order.
	 */
	Object searchPublishInfo(Backend.Request request) {
		List<Map<String, Object>> found = near(request, data(request).services.values(), "latitude", "longitude",
				service -> "0".equals(service.get("_type")) && matches(service, request.get("name")));
		List<Map<String, Object>> infos = new ArrayList<>();
		for (Map<String, Object> tag : data(request).tags) {
			if (found.stream().anyMatch(service -> hasTag(service, tag.get("id") + ""))) {
				Map<String, Object> info = new LinkedHashMap<>();
				info.put("id", tag.get("id") + "");
				info.put("name", tag.get("name"));
				infos.add(info);
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("count", found.size());
		result.put("appNearInfos", infos);
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearServerInfo", result);
		return reply;
	}

	// 婚恋交友

	/** NearMakeFriendEntity: the public pal posts near the request's point (gender 0 male, 1 female). */
	Object getNearMakeFriend(Backend.Request request) {
		String key = request.get("key");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> pal : page(request, near(request, data(request).pals.values(), "lat", "lng",
				pal -> Boolean.TRUE.equals(pal.get("publish")) && contains(key, pal.get("name"), pal.get("declaration"))))) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("makeFriendSn", pal.get("makeFriendSn"));
			row.put("thumbnail", thumbnail(pal));
			row.put("name", pal.get("name"));
			row.put("gender", "male".equals(pal.get("gender")) ? 0 : 1);
			row.put("age", age((String) pal.get("birth")));
			row.put("modifyDate", pal.get("modifyDate"));
			row.put("declaration", pal.get("declaration"));
			row.put("address", pal.get("address"));
			row.put("distance", pal.get("_distance"));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appMakeFriendLists", rows);
		return reply;
	}

	/** MakeFriendBySnEntity: appMakeFriend = the post of makeFriendSn. */
	Object getMakeFriendBySn(Backend.Request request) {
		return makeFriendReply(data(request).pals.get(request.get("makeFriendSn")), "该信息不存在");
	}

	/** MakeFriendBySnEntity: appMakeFriend = the signed-in member's post. */
	Object getMyMakeFriend(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		return makeFriendReply(palOf(request, member), "您还没有发布婚恋交友信息");
	}

	private static Object makeFriendReply(Map<String, Object> pal, String missing) {
		if (pal == null) {
			return Backend.reply(false, missing);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appMakeFriend", State.view(pal));
		return reply;
	}

	private static Map<String, Object> palOf(Backend.Request request, Map<String, Object> member) {
		for (Map<String, Object> pal : data(request).pals.values()) {
			if (member.get("mobileNum").equals(pal.get("_owner"))) {
				return pal;
			}
		}
		return null;
	}

	/** BaseEntity. One post per member; genderEnum "0" male / "1" female, isPublish "1" / "0". */
	Object saveMakeFriend(Backend.Request request, boolean update) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> pal = palOf(request, member);
		if (update && (pal == null || !pal.get("makeFriendSn").equals(request.get("makeFriendSn")))) {
			return Backend.reply(false, "该信息不存在");
		}
		if (!update && pal != null) {
			return Backend.reply(false, "每人只能发布一条婚恋交友信息");
		}
		String name = text(request, "name");
		String address = text(request, "address");
		String qq = text(request, "qq");
		String wechat = text(request, "wechat");
		if (empty(name) || empty(request.get("birth")) || empty(address) || empty(qq) && empty(wechat)
				|| empty(text(request, "declaration"))) {
			return Backend.reply(false, "信息不完整");
		}
		if (pal == null) {
			pal = new LinkedHashMap<>();
			String sn = String.valueOf(request.state.nextId());
			pal.put("makeFriendSn", sn);
			pal.put("_owner", member.get("mobileNum"));
			data(request).pals.put(sn, pal);
		}
		pal.put("name", name);
		pal.put("gender", "1".equals(request.get("genderEnum")) ? "female" : "male");
		pal.put("birth", request.get("birth"));
		pal.put("qq", qq);
		pal.put("wechat", wechat);
		pal.put("declaration", text(request, "declaration"));
		pal.put("publish", !"0".equals(request.get("isPublish")));
		place(request, pal, address);
		return Backend.reply(true, update ? "修改成功" : "发布成功");
	}

	// 服务、其他

	/** NearServerEntity: the posts of type ("0" service, "1" other) near the point, of tagId if given. */
	Object getNearServer(Backend.Request request) {
		String tagId = request.get("tagId");
		return serverList(page(request, near(request, data(request).services.values(), "lat", "lng",
				service -> service.get("_type").equals(request.get("type")) && matches(service, request.get("key"))
						&& (empty(tagId) || hasTag(service, tagId)))));
	}

	/** NearServerEntity: the signed-in member's posts of type, newest first. */
	Object myServices(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> service : data(request).services.values()) {
			if (member.get("mobileNum").equals(service.get("_owner")) && service.get("_type").equals(request.get("type"))) {
				mine.add(0, service);
			}
		}
		return serverList(page(request, mine));
	}

	private static Object serverList(List<Map<String, Object>> services) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> service : services) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (String name : new String[] { "sn", "title", "modifyDate", "introduction", "address" }) {
				row.put(name, service.get(name));
			}
			row.put("thumbnail", thumbnail(service));
			row.put("distance", service.get("_distance"));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearServerLists", rows);
		return reply;
	}

	/** NearServerBySnEntity: appNearServer = the post of sn. */
	Object getNearServerBySn(Backend.Request request) {
		Map<String, Object> service = data(request).services.get(request.get("sn"));
		if (service == null) {
			return Backend.reply(false, "该信息不存在");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearServer", State.view(service));
		return reply;
	}

	/** BaseEntity. A service ("0") needs at least one of the tags (tagIds "id,id"); other ("1") has none. */
	Object saveNearServer(Backend.Request request, boolean update) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> service = update ? data(request).services.get(request.get("sn")) : null;
		if (update && (service == null || !member.get("mobileNum").equals(service.get("_owner")))) {
			return Backend.reply(false, "该信息不存在");
		}
		String type = "1".equals(request.get("type")) ? "1" : "0";
		List<Map<String, Object>> tags = new ArrayList<>();
		for (Map<String, Object> tag : data(request).tags) {
			if (("," + request.get("tagIds") + ",").contains("," + tag.get("id") + ",")) {
				tags.add(tag);
			}
		}
		if ("0".equals(type) && tags.isEmpty()) {
			return Backend.reply(false, "请选择服务标签");
		}
		String address = text(request, "address");
		if (empty(text(request, "title")) || empty(address) || empty(text(request, "linkMan"))
				|| empty(request.get("linkNum")) || empty(text(request, "introduction"))) {
			return Backend.reply(false, "信息不完整");
		}
		if (service == null) {
			service = new LinkedHashMap<>();
			String sn = String.valueOf(request.state.nextId());
			service.put("sn", sn);
			service.put("_owner", member.get("mobileNum"));
			service.put("_type", type);
			data(request).services.put(sn, service);
		}
		service.put("title", text(request, "title"));
		service.put("linkMan", text(request, "linkMan"));
		service.put("linkNum", request.get("linkNum"));
		service.put("introduction", text(request, "introduction"));
		service.put("appTags", tags);
		place(request, service, address);
		return Backend.reply(true, update ? "修改成功" : "发布成功");
	}

	// 招聘、简历 (JobArea's records)

	/** NearJobEntity: the jobs near the point whose name, company or description holds key. */
	Object getNearJob(Backend.Request request) {
		String key = request.get("key");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> job : page(request, near(request, request.state.area(JobArea.Data.class).jobs.values(),
				"lat", "lng", job -> contains(key, job.get("name"), job.get("companyName"), job.get("des"))))) {
			Map<String, Object> row = JobArea.Data.jobRow(job);
			row.put("distance", job.get("_distance"));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appJobLists", rows);
		return reply;
	}

	/** NearResumeEntity: the public resumes near the point whose name, job, area or evaluation holds key. */
	Object getNearResume(Backend.Request request) {
		String key = request.get("key");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> resume : page(request, near(request, request.state.area(JobArea.Data.class).resumes.values(),
				"lat", "lng", resume -> Boolean.TRUE.equals(resume.get("isPublish")) && contains(key, resume.get("name"),
						resume.get("resumeJobName"), resume.get("jobAreaName"), resume.get("evaluation"))))) {
			Map<String, Object> row = JobArea.Data.resumeRow(resume);
			row.put("distance", resume.get("_distance"));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appResumeLists", rows);
		return reply;
	}

	/** NearJobEntity: the signed-in member's jobs, newest first. */
	Object getMyJobs(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> job : request.state.area(JobArea.Data.class).jobs.values()) {
			if (member.get("mobileNum").equals(job.get("_owner"))) {
				mine.add(0, job);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> job : page(request, mine)) {
			rows.add(JobArea.Data.jobRow(job));
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appJobLists", rows);
		return reply;
	}

	// 共用

	/** Sets address, lat/lng (or the address's place when they are 0), images (imagePaths) and modifyDate. */
	static void place(Backend.Request request, Map<String, Object> post, String address) {
		double[] at = point(request.get("lat"), request.get("lng"));
		if (at == null) {
			at = request.state.locate(address);
		}
		post.put("address", address);
		post.put("lat", at == null ? 0.0 : at[0]);
		post.put("lng", at == null ? 0.0 : at[1]);
		if (at != null) {
			request.state.rememberAddress(address, at[0] + "", at[1] + "");
		}
		post.put("images", images(request.get("imagePaths")));
		post.put("modifyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** The picture addresses uploadImages answered (comma-separated) as images[]{thumbnail}. */
	static List<Map<String, Object>> images(String paths) {
		List<Map<String, Object>> images = new ArrayList<>();
		if (!empty(paths)) {
			for (String path : paths.split(",")) {
				Map<String, Object> image = new LinkedHashMap<>();
				image.put("thumbnail", path);
				images.add(image);
			}
		}
		return images;
	}

	/**
	 * Copies of the records passing the filter within the request's distance of its point (names
	 * latName, lngName), nearest first, each with "_distance" (km, or "" without a place) and
	 * "_metres".
	 */
	static List<Map<String, Object>> near(Backend.Request request, Iterable<Map<String, Object>> records,
			String latName, String lngName, Predicate<Map<String, Object>> filter) {
		double[] from = point(request.get(latName), request.get(lngName));
		double limit = empty(request.get("distance")) ? 100000 : number(request.get("distance"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> record : records) {
			if (!filter.test(record)) {
				continue;
			}
			double[] at = point(record.get("lat") + "", record.get("lng") + "");
			if (at == null) {
				at = request.state.locate((String) record.get("address"));
			}
			double d = from == null || at == null ? Double.MAX_VALUE : metres(from, at);
			if (limit > 0 && d > limit) {
				continue;
			}
			Map<String, Object> copy = new LinkedHashMap<>(record);
			copy.put("_distance", d == Double.MAX_VALUE ? "" : String.format("%.1fkm", d / 1000));
			copy.put("_metres", d);
			found.add(copy);
		}
		found.sort(Comparator.comparing(copy -> (Double) copy.get("_metres")));
		return found;
	}

	/** The request's page (pageNumber from 1, PAGE_SIZE a page). */
	static List<Map<String, Object>> page(Backend.Request request, List<Map<String, Object>> all) {
		int page = Math.max(1, (int) number(request.get("pageNumber")));
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private static boolean matches(Map<String, Object> service, String key) {
		StringBuilder tags = new StringBuilder();
		for (Object tag : (List<?>) service.get("appTags")) {
			tags.append(((Map<?, ?>) tag).get("name")).append(' ');
		}
		return contains(key, service.get("title"), service.get("introduction"), tags);
	}

	private static boolean hasTag(Map<String, Object> service, String tagId) {
		for (Object tag : (List<?>) service.get("appTags")) {
			if (tagId.equals(((Map<?, ?>) tag).get("id") + "")) {
				return true;
			}
		}
		return false;
	}

	/** True for no key, or when one of the texts holds it. */
	static boolean contains(String key, Object... texts) {
		if (empty(key)) {
			return true;
		}
		for (Object text : texts) {
			if (text != null && text.toString().contains(key)) {
				return true;
			}
		}
		return false;
	}

	private static String thumbnail(Map<String, Object> post) {
		List<?> images = (List<?>) post.get("images");
		return images.isEmpty() ? null : (String) ((Map<?, ?>) images.get(0)).get("thumbnail");
	}

	/** "28岁" from a birth date yyyy-MM-dd; "" when unreadable. */
	private static String age(String birth) {
		try {
			return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears() + "岁";
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** A form field the app URL-encodes before sending, decoded once more. */
	static String text(Backend.Request request, String name) {
		String value = request.get(name);
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** {lat, lng}, or null when missing, unreadable or 0, 0. */
	static double[] point(String lat, String lng) {
		try {
			double la = Double.parseDouble(lat);
			double ln = Double.parseDouble(lng);
			return la == 0 && ln == 0 ? null : new double[] { la, ln };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static double number(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
