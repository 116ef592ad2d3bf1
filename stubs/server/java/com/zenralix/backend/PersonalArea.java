/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * The member's receiver addresses (getReceiverList 114, addReceiver 116, updateReceiver 117,
 * deleteReceiver 118) with the province/city tree of the picker (getAreaListById 601), the followed
 * shops (getAttentions 109) and feedback for member and seller keys (getFeedbacks 300,
 * getFeedbackDetail 301, delFeedback 302, addFeedback 306; adminReplyFeedback with sn, replaySign,
 * content answers one, for a standalone run).
 * <p>
 * Addresses live on the member record under "_addresses" (ReceiverListBean's names), follows under
 * "_attentions" (seller id -&gt; date, written by the shopping area's attentionSeller and
 * cancelAttentionSeller).
 */
public class PersonalArea implements Area {

	/** The area tree: a province's id and name, then its cities' ids and names. */
	static final Object[][] AREAS = {
			{ 1L, "湖北省", new Object[][] { { 101L, "恩施土家族苗族自治州" }, { 102L, "武汉市" }, { 103L, "宜昌市" } } },
			{ 2L, "北京市", new Object[][] { { 201L, "北京市" } } },
			{ 3L, "上海市", new Object[][] { { 301L, "上海市" } } },
			{ 4L, "重庆市", new Object[][] { { 401L, "重庆市" } } },
			{ 5L, "广东省", new Object[][] { { 501L, "广州市" }, { 502L, "深圳市" } } } };

	/** This area's own data. */
	public static class Data {
		/** Feedback by sn: FeedbackBean's names, "_owner" (the key's account) and "appReplys". */
		public final Map<String, Map<String, Object>> feedbacks = new LinkedHashMap<>();
	}

	@Override
	public void register(Backend backend) {
		backend.post("getReceiverList", this::getReceiverList);
		backend.post("addReceiver", this::addReceiver);
		backend.post("updateReceiver", this::updateReceiver);
		backend.post("deleteReceiver", this::deleteReceiver);
		backend.post("getAreaListById", this::getAreaListById);
		backend.post("getAttentions", this::getAttentions);
		backend.post("getFeedbacks", this::getFeedbacks);
		backend.post("getFeedbackDetail", this::getFeedbackDetail);
		backend.post("delFeedback", this::delFeedback);
		backend.post("addFeedback", this::addFeedback);
		backend.post("adminReplyFeedback", this::adminReplyFeedback);
	}

	// 收货地址

	/** ReceiverListEntity: list = the member's addresses. */
	Object getReceiverList(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("list", addresses(member));
		return reply;
	}

	Object addReceiver(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> address = new LinkedHashMap<>();
		address.put("receiverId", request.state.nextId());
		String wrong = fill(request, address);
		if (wrong != null) {
			return Backend.reply(false, wrong);
		}
		addresses(member).add(address);
		return Backend.reply(true, "添加成功");
	}

	Object updateReceiver(Backend.Request request) {
		return withAddress(request, (member, address) -> {
			Map<String, Object> changed = new LinkedHashMap<>(address);
			String wrong = fill(request, changed);
			if (wrong != null) {
				return Backend.reply(false, wrong);
			}
			address.putAll(changed);
			return Backend.reply(true, "修改成功");
		});
	}

	Object deleteReceiver(Backend.Request request) {
		return withAddress(request, (member, address) -> {
			addresses(member).remove(address);
			return Backend.reply(true, "删除成功");
		});
	}

	/** Runs action on the signed-in member and its address receiverId, or refuses. */
	private static Object withAddress(Backend.Request request,
			BiFunction<Map<String, Object>, Map<String, Object>, Object> action) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> address = address(member, request.get("receiverId"));
		if (address == null) {
			return Backend.reply(false, "收货地址不存在");
		}
		return action.apply(member, address);
	}

	/**
	 * Checks the form of add/updateReceiver and puts it into address (areaName and treePathName from
	 * the city areaId); isDefault "1" takes the default from the member's other addresses. Returns
	 * what is wrong, or null.
	 */
	private static String fill(Backend.Request request, Map<String, Object> address) {
		String consignee = trim(request.get("consignee"));
		String phone = trim(request.get("phone"));
		String street = trim(request.get("address"));
		if (consignee.isEmpty()) {
			return "收货人不能为空";
		}
		if (!phone.matches("^1[3-9]\\d{9}$") && !phone.matches("^0\\d{2,3}-?\\d{7,8}$")) {
			return "电话格式错误";
		}
		String[] city = city(request.get("areaId"));
		if (city == null) {
			return "请选择所在地区";
		}
		if (street.isEmpty()) {
			return "地址不能为空";
		}
		address.put("consignee", consignee);
		address.put("phone", phone);
		address.put("areaId", Long.parseLong(request.get("areaId").trim()));
		address.put("areaName", city[0] + city[1]);
		address.put("treePathName", city[0] + "," + city[1]);
		address.put("address", street);
		boolean isDefault = "1".equals(request.get("isDefault"));
		if (isDefault) {
			for (Map<String, Object> other : addresses(request.state.member(request.get("apiKey")))) {
				other.put("isDefault", false);
			}
		}
		address.put("isDefault", isDefault);
		return null;
	}

	/** The member's address list, made on first use. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> addresses(Map<String, Object> member) {
		return (List<Map<String, Object>>) member.computeIfAbsent("_addresses", k -> new ArrayList<Map<String, Object>>());
	}

	private static Map<String, Object> address(Map<String, Object> member, String receiverId) {
		for (Map<String, Object> address : addresses(member)) {
			if (String.valueOf(address.get("receiverId")).equals(trim(receiverId))) {
				return address;
			}
		}
		return null;
	}

	/** {province name, city name} of a city's id, or null. */
	private static String[] city(String areaId) {
		for (Object[] province : AREAS) {
			for (Object[] city : (Object[][]) province[2]) {
				if (String.valueOf(city[0]).equals(trim(areaId))) {
					return new String[] { (String) province[1], (String) city[1] };
				}
			}
		}
		return null;
	}

	/** AreaListByIdEntity: the provinces (parentId "0") or a province's cities. */
	Object getAreaListById(Backend.Request request) {
		Object[][] children = null;
		if ("0".equals(trim(request.get("parentId")))) {
			children = AREAS;
		}
		for (Object[] province : AREAS) {
			if (String.valueOf(province[0]).equals(trim(request.get("parentId")))) {
				children = (Object[][]) province[2];
			}
		}
		if (children == null) {
			return Backend.reply(false, "没有下级地区");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object[] area : children) {
			Map<String, Object> bean = new LinkedHashMap<>();
			bean.put("areaId", area[0]);
			bean.put("name", area[1]);
			list.add(bean);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("list", list);
		return reply;
	}

	// 我的关注

	/**
	 * AttentionEntity: the followed shops, the latest follow first; day is the day of the follow,
	 * member whether the shop has its profile.
	 */
	Object getAttentions(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<Long, String> follow : ShoppingArea.attentions(member).entrySet()) {
			for (Map<String, Object> seller : request.state.sellers.values()) {
				if (String.valueOf(seller.get("id")).equals(String.valueOf(follow.getKey()))) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("sellerId", seller.get("id"));
					row.put("sellerName", seller.get("name"));
					row.put("introduction", seller.get("introduction"));
					row.put("thumbnail", thumbnail(seller));
					row.put("day", follow.getValue() == null ? null : follow.getValue().split(" ")[0]);
					row.put("member", Boolean.TRUE.equals(seller.get("_registered")));
					rows.add(0, row);
				}
			}
		}
		return OrdersArea.page(rows, request.get("pageNumber"), "appAttentions", "暂无关注的商家");
	}

	/** The thumbnail of the shop's first picture (ImageEmbeddableBean's names), or null. */
	static Object thumbnail(Map<String, Object> seller) {
		List<Map<String, Object>> images = OrdersArea.maps(seller.get("images"));
		return images.isEmpty() ? null : images.get(0).get("thumbnail");
	}

	// 意见反馈

	/** The account a member or seller key belongs to ("member:"/"seller:" + mobile), or null. */
	private static String owner(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member != null) {
			return "member:" + member.get("mobileNum");
		}
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		return seller == null ? null : "seller:" + seller.get("mobileNum");
	}

	/** FeedbackEntity: the key's feedback, newest first. */
	Object getFeedbacks(Backend.Request request) {
		String owner = owner(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> feedback : request.state.area(Data.class).feedbacks.values()) {
			if (owner.equals(feedback.get("_owner"))) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("sn", feedback.get("sn"));
				row.put("content", feedback.get("content"));
				row.put("createDate", feedback.get("createDate"));
				rows.add(0, row);
			}
		}
		return OrdersArea.page(rows, request.get("pageNumber"), "appFeedbacks", "暂无意见反馈");
	}

	/** FeedbackDetailEntity: appFeedbackDetail = content, createDate and the replies. */
	Object getFeedbackDetail(Backend.Request request) {
		Map<String, Object> feedback = ownFeedback(request);
		if (feedback == null) {
			return Backend.reply(false, owner(request) == null ? "请先登录" : "意见反馈不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<>();
		detail.put("content", feedback.get("content"));
		detail.put("createDate", feedback.get("createDate"));
		detail.put("appReplys", feedback.get("appReplys"));
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appFeedbackDetail", detail);
		return reply;
	}

	Object delFeedback(Backend.Request request) {
		Map<String, Object> feedback = ownFeedback(request);
		if (feedback == null) {
			return Backend.reply(false, owner(request) == null ? "请先登录" : "意见反馈不存在");
		}
		request.state.area(Data.class).feedbacks.remove(feedback.get("sn"));
		return Backend.reply(true, "删除成功");
	}

	private static Map<String, Object> ownFeedback(Backend.Request request) {
		String owner = owner(request);
		Map<String, Object> feedback = request.state.area(Data.class).feedbacks.get(trim(request.get("sn")));
		return owner == null || feedback == null || !owner.equals(feedback.get("_owner")) ? null : feedback;
	}

	Object addFeedback(Backend.Request request) {
		String owner = owner(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		String content = request.get("content");
		String mailbox = trim(request.get("mailbox"));
		if (content == null || content.trim().isEmpty()) {
			return Backend.reply(false, "反馈内容不能为空");
		}
		if (!mailbox.isEmpty() && !mailbox.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
			return Backend.reply(false, "邮箱格式错误");
		}
		Map<String, Object> feedback = new LinkedHashMap<>();
		feedback.put("sn", String.valueOf(request.state.nextId()));
		feedback.put("content", content);
		feedback.put("mailbox", mailbox);
		feedback.put("createDate", now());
		feedback.put("appReplys", new ArrayList<Map<String, Object>>());
		feedback.put("_owner", owner);
		request.state.area(Data.class).feedbacks.put((String) feedback.get("sn"), feedback);
		return Backend.reply(true, "提交成功，感谢您的反馈");
	}

	/** Adds a reply (replaySign, content) to feedback sn, dated now. */
	@SuppressWarnings("unchecked")
	Object adminReplyFeedback(Backend.Request request) {
		Map<String, Object> feedback = request.state.area(Data.class).feedbacks.get(trim(request.get("sn")));
		if (feedback == null) {
			return Backend.reply(false, "意见反馈不存在");
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("replaySign", request.get("replaySign"));
		reply.put("content", request.get("content"));
		reply.put("replayDate", now());
		((List<Map<String, Object>>) feedback.get("appReplys")).add(reply);
		return Backend.reply(true, "已回复");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String trim(String value) {
		return value == null ? "" : value.trim();
	}
}
