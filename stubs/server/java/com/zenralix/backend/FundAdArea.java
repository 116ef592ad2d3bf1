/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Funds and ads: the bills of a member or seller account (getBills 303), withdrawals (withdrawDeposit
 * 304), the flow and merchant ad lists (getAds 400), publishing an ad (addAd 401), my ads (getMyAd 402)
 * and deleting them (deleteAd 403). Ads are State's ads (so the home page shows their pictures); their
 * owner (the member or seller record's id) is kept here. Money held in a record's numeric strings moves
 * through change/freeze, which record a bill each time.
 */
public class FundAdArea implements Area {

	/** Rows per page of every list here and in AuctionArea. */
	static final int PAGE = 10;

	/** This area's own data: the bills and the ads' owners. */
	public static class Funds {
		/** Bills, oldest first: name, balanceChange, createDate, "_owner" (record id), "_type", "_time". */
		public final List<Map<String, Object>> bills = new ArrayList<>();
		/** Ad id -> owner record id. */
		public final Map<Long, Object> adOwners = new LinkedHashMap<>();
	}

	@Override
	public void register(Backend backend) {
		backend.post("getBills", this::getBills);
		backend.post("withdrawDeposit", this::withdrawDeposit);
		backend.post("getAds", this::getAds);
		backend.post("addAd", this::addAd);
		backend.post("getMyAd", this::getMyAd);
		backend.post("deleteAd", this::deleteAd);
	}

	// 资金

	/**
	 * Adds delta to a record's money field (a numeric string) and, with a name, records a bill of type
	 * "1" balance, "2" assist commission or "3" frozen fund.
	 */
	static void change(State state, Map<String, Object> record, String field, BigDecimal delta, String type, String name) {
		record.put(field, amount(record.get(field)).add(delta).toPlainString());
		if (name != null) {
			Map<String, Object> bill = new LinkedHashMap<>();
			bill.put("name", name);
			bill.put("balanceChange", (delta.signum() < 0 ? "" : "+") + delta.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
			bill.put("createDate", now());
			bill.put("_owner", record.get("id"));
			bill.put("_type", type);
			bill.put("_time", System.currentTimeMillis());
			state.area(Funds.class).bills.add(bill);
		}
	}

	/** Moves amount from a member's balance (and withdrawable part) into its frozen fund; a negative amount gives it back. */
	static void freeze(State state, Map<String, Object> member, BigDecimal amount, String name) {
		change(state, member, "balance", amount.negate(), "1", name);
		change(state, member, "canCash", amount.negate(), null, null);
		change(state, member, "frozenFund", amount, "3", name);
	}

	/** BillEntity: appMemberBills of the key's member (or seller account) of the type, newest first, within dateType "0" a week, "1" a month, "2" three months, "3" all. */
	Object getBills(Backend.Request request) {
		Map<String, Object> owner = request.state.member(request.get("apiKey"));
		if (owner == null) {
			owner = request.state.seller(request.get("apiKey"));
		}
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		long[] days = { 7, 30, 90, Long.MAX_VALUE / 86400000L };
		int dateType = Math.max(0, Math.min(3, number(request.get("dateType"), 3)));
		long since = System.currentTimeMillis() - days[dateType] * 86400000L;
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> bill : request.state.area(Funds.class).bills) {
			if (bill.get("_owner").equals(owner.get("id")) && bill.get("_type").equals(request.get("type"))
					&& (Long) bill.get("_time") >= since) {
				found.add(bill);
			}
		}
		found.sort((a, b) -> Long.compare((Long) b.get("_time"), (Long) a.get("_time")));
		List<Map<String, Object>> bills = new ArrayList<>();
		for (Map<String, Object> bill : page(found, request.get("pageNumber"))) {
			bills.add(State.view(bill));
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appMemberBills", bills);
		return reply;
	}

	/**
	 * BaseEntity: takes amount off the key's member (withdrawable canCash and balance) or seller account
	 * (balance, adding to cashed), to a bank card (type "1") or an Alipay account (type "2"), once the
	 * withdrawal password matches.
	 */
	Object withdrawDeposit(Backend.Request request) {
		Map<String, Object> owner = request.state.member(request.get("apiKey"));
		boolean member = owner != null;
		if (!member) {
			owner = request.state.seller(request.get("apiKey"));
		}
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		if (owner.get("_cashPassword") == null) {
			return Backend.reply(false, "请先设置提现密码");
		}
		if (!owner.get("_cashPassword").equals(request.get("withdrawalsPassword"))) {
			return Backend.reply(false, "提现密码错误");
		}
		boolean card = "1".equals(request.get("type"));
		if (card ? empty(request.get("bankName")) || empty(request.get("depositBank")) || empty(request.get("accountName"))
				|| empty(request.get("bankAccount")) : empty(request.get("alipayAccount"))) {
			return Backend.reply(false, card ? "请填写完整的银行卡信息" : "支付宝帐号不能为空");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(request.get("amount"));
		} catch (RuntimeException e) {
			return Backend.reply(false, "提现金额格式错误");
		}
		if (amount.signum() <= 0) {
			return Backend.reply(false, "提现金额必须大于0");
		}
		if (amount.compareTo(amount(owner.get(member ? "canCash" : "balance"))) > 0) {
			return Backend.reply(false, "余额不足，无法提现！");
		}
		String name = card ? "提现到银行卡 " + request.get("bankName") : "提现到支付宝 " + request.get("alipayAccount");
		change(request.state, owner, "balance", amount.negate(), "1", name);
		change(request.state, owner, member ? "canCash" : "cashed", member ? amount.negate() : amount, null, null);
		return Backend.reply(true, "提现申请已提交");
	}

	// 广告

	/**
	 * AdEntity: appAds of category adCategory ("0" flow, "1" merchant), newest first, within distance
	 * metres of lat, lng ("-1" any distance, none 100 km as the app's filter shows).
	 */
	Object getAds(Backend.Request request) {
		double lat = decimal(request.get("lat"));
		double lng = decimal(request.get("lng"));
		double limit = limit(request.get("distance"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (State.Ad ad : request.state.getAds()) {
			double away = AuctionArea.distance(lat, lng, decimal(ad.lat), decimal(ad.lng));
			if (request.get("adCategory") != null && request.get("adCategory").equals(ad.adCategory) && away <= limit) {
				Map<String, Object> bean = new LinkedHashMap<>();
				bean.put("title", ad.title);
				bean.put("content", ad.content);
				bean.put("createDate", ad.createDate);
				bean.put("distance", AuctionArea.distanceText(away));
				bean.put("imgPath", ad.imgPaths.isEmpty() ? null : ad.imgPaths.get(0));
				found.add(0, bean);
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appAds", page(found, request.get("pageNumber")));
		return reply;
	}

	/**
	 * BaseEntity: a flow ad ("0") of the member's key or a merchant ad ("1") of the seller's key. Title,
	 * address and content arrive URL-encoded by the app; an ad sent without a position takes its
	 * address's.
	 */
	Object addAd(Backend.Request request) throws Exception {
		String category = request.get("adCategory");
		Map<String, Object> owner = "1".equals(category) ? request.state.seller(request.get("apiKey"))
				: "0".equals(category) ? request.state.member(request.get("apiKey")) : null;
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		String title = decode(request.get("title"));
		String address = decode(request.get("address"));
		String content = decode(request.get("content"));
		if (empty(title) || empty(address) || empty(content)) {
			return Backend.reply(false, "标题、地址和内容不能为空");
		}
		String imgPaths = request.get("imagePaths");
		State.Ad ad = request.state.addAd(title, content,
				empty(imgPaths) ? new ArrayList<String>() : Arrays.asList(imgPaths.split(",")));
		ad.apiKey = request.get("apiKey");
		ad.address = address;
		ad.adCategory = category;
		ad.lat = request.get("lat");
		ad.lng = request.get("lng");
		double[] place = request.state.locate(address);
		if (decimal(ad.lat) == 0 && decimal(ad.lng) == 0 && place != null) {
			ad.lat = String.valueOf(place[0]);
			ad.lng = String.valueOf(place[1]);
		}
		request.state.area(Funds.class).adOwners.put(ad.id, owner.get("id"));
		return Backend.reply(true, "发布成功");
	}

	/** MyAdEntity: ads of the key's member (flow ads) or seller account (merchant ads), newest first. */
	Object getMyAd(Backend.Request request) {
		Object owner = ownerId(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (State.Ad ad : request.state.getAds()) {
			if (owner.equals(request.state.area(Funds.class).adOwners.get(ad.id))) {
				Map<String, Object> bean = new LinkedHashMap<>();
				bean.put("id", ad.id);
				bean.put("title", ad.title);
				bean.put("content", ad.content);
				bean.put("createDate", ad.createDate);
				bean.put("imgPath", ad.imgPaths.isEmpty() ? null : ad.imgPaths.get(0));
				found.add(0, bean);
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("ads", page(found, request.get("pageNumber")));
		return reply;
	}

	/** BaseEntity: deletes the key owner's ads whose ids adSeparateIds lists (comma-separated). */
	Object deleteAd(Backend.Request request) {
		Object owner = ownerId(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<Long, Object> owners = request.state.area(Funds.class).adOwners;
		List<Long> ids = new ArrayList<>();
		for (String id : String.valueOf(request.get("adSeparateIds")).split(",")) {
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				return Backend.reply(false, "广告不存在");
			}
			if (!owner.equals(owners.get(ids.get(ids.size() - 1)))) {
				return Backend.reply(false, "广告不存在");
			}
		}
		for (Long id : ids) {
			request.state.removeAd(id);
			owners.remove(id);
		}
		return Backend.reply(true, "删除成功");
	}

	private static Object ownerId(Backend.Request request) {
		Map<String, Object> owner = request.state.member(request.get("apiKey"));
		if (owner == null) {
			owner = request.state.seller(request.get("apiKey"));
		}
		return owner == null ? null : owner.get("id");
	}

	// 工具

	/** The rows of page pageNumber (from 1; none or unreadable = 1). */
	static <T> List<T> page(List<T> rows, String pageNumber) {
		int from = (Math.max(1, number(pageNumber, 1)) - 1) * PAGE;
		return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
	}

	/** The app's distance filter in metres: "-1" any, none 100 km. */
	static double limit(String distance) {
		double metres = empty(distance) ? 100000 : decimal(distance);
		return metres < 0 ? Double.MAX_VALUE : metres;
	}

	static BigDecimal amount(Object value) {
		return value == null || value.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static double decimal(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String decode(String value) throws Exception {
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}
}
