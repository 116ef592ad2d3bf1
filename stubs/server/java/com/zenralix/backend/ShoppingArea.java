/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shopping: the categories (getOperateCategory 606), sellers and products near a point
 * (getNearSeller 603, getNearProduct 602, getNearSellerByProduct 608), a seller's and a product's
 * detail (getNearMemberDetail 605, getNearProductDetail 604), following a seller (attentionSeller
 * 107, cancelAttentionSeller 108), the member's cart (addCart 700, getCart 701, deleteCart 702,
 * updateCart 703) and orders built from cart items or one product (buildOrder 704, createOrder 705,
 * buildOrderByProduct 706, createOrderByProduct 707).
 * <p>
 * Sellers and products are the shared records (State.sellers, State.products; a product is on sale
 * while "_marketable" is true). A seller's sn is its id as a String, and either is accepted. The
 * followed sellers' ids are kept on the member record under "_attentions" (seller id -&gt; date
 * followed). Orders go to State.orders, one per seller, with MyOrderBean's names plus "_member" (the
 * buyer's mobileNum) and "_sellerId"; a seller's freight follows its freightType ("1" free, "2" free
 * from postageLimit, "3" postage). The receiver is one of the member's "_addresses"
 * (ReceiverListBean's names); buildOrder answers the one whose isDefault is true. Popularity is the
 * quantity sold, rating the evaluations of the orders' items (1 very satisfied, 2 satisfied, 3 not).
 * cartItemQuantity is the number of lines in the cart.
 */
public class ShoppingArea implements Area {

	static final int PAGE_SIZE = 10;
	static final String INTERVAL = "#@@@#";

	/** This area's own data: the categories and every member's cart. */
	public static class Data {
		/** The backend's fixed categories: id -&gt; name. */
		public final Map<Long, String> categories = new LinkedHashMap<>();
		/** Cart lines by the member's mobileNum, in the order they were added. */
		public final Map<String, List<CartLine>> carts = new LinkedHashMap<>();

		public Data() {
			categories.put(1L, "餐饮");
			categories.put(2L, "休闲娱乐");
			categories.put(3L, "酒店住宿");
		}
	}

	/** One cart line. */
	public static class CartLine {
		public long cartItemId;
		public String productSn;
		public int quantity;
	}

	@Override
	public void register(Backend backend) {
		backend.post("getOperateCategory", this::getOperateCategory);
		backend.post("getNearSeller", this::getNearSeller);
		backend.post("getNearProduct", this::getNearProduct);
		backend.post("getNearSellerByProduct", this::getNearSellerByProduct);
		backend.post("getNearMemberDetail", this::getNearMemberDetail);
		backend.post("getNearProductDetail", this::getNearProductDetail);
		backend.post("attentionSeller", r -> attention(r, true));
		backend.post("cancelAttentionSeller", r -> attention(r, false));
		backend.post("addCart", this::addCart);
		backend.post("getCart", this::getCart);
		backend.post("deleteCart", this::deleteCart);
		backend.post("updateCart", this::updateCart);
		backend.post("buildOrder", r -> order(r, false, false));
		backend.post("createOrder", r -> order(r, false, true));
		backend.post("buildOrderByProduct", r -> order(r, true, false));
		backend.post("createOrderByProduct", r -> order(r, true, true));
	}

	// 品类

	Object getOperateCategory(Backend.Request request) {
		List<Map<String, Object>> categories = new ArrayList<>();
		for (Map.Entry<Long, String> category : request.state.area(Data.class).categories.entrySet()) {
			Map<String, Object> bean = new LinkedHashMap<>();
			bean.put("id", category.getKey());
			bean.put("name", category.getValue());
			categories.add(bean);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("operateCategories", categories);
		return reply;
	}

	// 附近商家, 商品

	/** NearSellerEntity: the shown sellers within distance (m; "-1" any, "" 100 km) of lat/lng, a page of 10. */
	Object getNearSeller(Backend.Request request) {
		State state = request.state;
		String name = trim(request.get("name"));
		String category = trim(request.get("operateCategoryId"));
		double[] here = position(request);
		double limit = limit(request.get("distance"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> seller : state.sellers.values()) {
			double d = distance(seller, here);
			if (d < 0 || (limit >= 0 && d > limit) || "0".equals(String.valueOf(seller.get("isNearShow")))
					|| !text(seller.get("name")).contains(name)
					|| (!category.isEmpty() && !"0".equals(category) && !category.equals(text(seller.get("operateCategoryId"))))) {
				continue;
			}
			Map<String, Object> bean = new LinkedHashMap<>();
			bean.put("sn", text(seller.get("sn")));
			bean.put("image", PersonalArea.thumbnail(seller));
			bean.put("name", seller.get("name"));
			bean.put("introduction", seller.get("introduction"));
			bean.put("distance", formatDistance(d));
			bean.put("_distance", d);
			bean.put("_rank", rank(state, request.get("orderType"), seller.get("id"), null));
			found.add(bean);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearMembers", page(found, request.get("pageNumber")));
		return reply;
	}

	/** NearProductEntity: the products on sale within distance of lat/lng (their own lat/lng, else their seller's), a page of 10. */
	Object getNearProduct(Backend.Request request) {
		State state = request.state;
		String name = trim(request.get("name"));
		double[] here = position(request);
		double limit = limit(request.get("distance"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> product : state.products.values()) {
			Map<String, Object> at = product.get("lat") != null ? product : seller(state, text(product.get("sellerId")));
			double d = at == null ? -1 : distance(at, here);
			if (!onSale(product) || d < 0 || (limit >= 0 && d > limit) || !text(product.get("name")).contains(name)) {
				continue;
			}
			Map<String, Object> bean = nearProduct(product);
			bean.put("_distance", d);
			bean.put("_rank", rank(state, request.get("orderType"), null, product.get("sn")));
			found.add(bean);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearProducts", page(found, request.get("pageNumber")));
		return reply;
	}

	/** NearProductEntity: a seller's products on sale whose name holds nameKey. */
	Object getNearSellerByProduct(Backend.Request request) {
		Map<String, Object> seller = seller(request.state, request.get("sn"));
		if (seller == null) {
			return Backend.reply(false, "商家不存在");
		}
		String nameKey = trim(request.get("nameKey"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> product : request.state.products.values()) {
			if (onSale(product) && text(product.get("sellerId")).equals(text(seller.get("id")))
					&& text(product.get("name")).contains(nameKey)) {
				found.add(nearProduct(product));
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearProducts", found);
		return reply;
	}

	// 详情

	/** NearMemberDetailEntity: the seller of sn (or id), attention for the member of apiKey. */
	Object getNearMemberDetail(Backend.Request request) {
		State state = request.state;
		Map<String, Object> seller = seller(state, request.get("sn"));
		if (seller == null) {
			return Backend.reply(false, "商家不存在");
		}
		Map<String, Object> member = state.member(request.get("apiKey"));
		Map<String, Object> bean = new LinkedHashMap<>();
		for (String name : new String[] { "name", "introduction", "businessLicence", "address", "phone" }) {
			bean.put(name, seller.get(name));
		}
		putSatisfaction(bean, evaluations(state, seller.get("id"), null));
		bean.put("attention", member != null && attentions(member).containsKey(id(seller)));
		bean.put("appProductImages", seller.get("images"));
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearMemberDetail", bean);
		return reply;
	}

	/** NearProductDetailEntity: the product of sn while it is on sale. */
	Object getNearProductDetail(Backend.Request request) {
		Map<String, Object> product = request.state.products.get(request.get("sn"));
		if (product == null) {
			return Backend.reply(false, "商品不存在");
		}
		if (!onSale(product)) {
			return Backend.reply(false, "该商品已下架");
		}
		Map<String, Object> bean = new LinkedHashMap<>();
		for (String name : new String[] { "name", "introduction", "cost", "marketPrice", "price", "freightType",
				"postageDes", "sellerId", "sellerName", "appProductImages" }) {
			bean.put(name, product.get(name));
		}
		putSatisfaction(bean, evaluations(request.state, null, product.get("sn")));
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearProductDetail", bean);
		return reply;
	}

	/** BaseEntity: follows (or stops following) the seller of sellerId (its id or sn). */
	Object attention(Backend.Request request, boolean follow) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> seller = seller(request.state, request.get("sellerId"));
		if (seller == null) {
			return Backend.reply(false, "商家不存在");
		}
		Map<Long, String> attentions = attentions(member);
		if (follow) {
			if (attentions.containsKey(id(seller))) {
				return Backend.reply(false, "您已关注该商家");
			}
			attentions.put(id(seller), now());
			return Backend.reply(true, "关注成功");
		}
		if (attentions.remove(id(seller)) == null) {
			return Backend.reply(false, "您未关注该商家");
		}
		return Backend.reply(true, "已取消关注");
	}

	// 购物车

	/** BeanEntity: adds quantity of the product sn (to its line, if there is one); bean = the cart's lines. */
	Object addCart(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> product = request.state.products.get(request.get("sn"));
		if (product == null || !onSale(product)) {
			return Backend.reply(false, "该商品已下架");
		}
		int quantity = quantity(request.get("quantity"));
		if (quantity < 1) {
			return Backend.reply(false, "购买数量不正确");
		}
		List<CartLine> cart = cart(request.state, member);
		CartLine line = null;
		for (CartLine l : cart) {
			if (l.productSn.equals(request.get("sn"))) {
				line = l;
			}
		}
		if (line == null) {
			line = new CartLine();
			line.cartItemId = request.state.nextId();
			line.productSn = request.get("sn");
			cart.add(line);
		}
		line.quantity = Math.min(99999, line.quantity + quantity);
		Map<String, Object> reply = Backend.reply(true, "已加入购物车");
		reply.put("bean", String.valueOf(cart.size()));
		return reply;
	}

	/** CartEntity: bean.appCartSeller, the lines grouped by seller in the order they were added. */
	Object getCart(Backend.Request request) {
		State state = request.state;
		Map<String, Object> member = state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Map<String, Object>> sellers = new LinkedHashMap<>();
		for (CartLine line : cart(state, member)) {
			Map<String, Object> product = state.products.get(line.productSn);
			if (product == null) {
				continue;
			}
			Map<String, Object> group = sellers.computeIfAbsent(text(product.get("sellerId")), k -> {
				Map<String, Object> g = new LinkedHashMap<>();
				g.put("sellerId", product.get("sellerId"));
				g.put("sellerName", product.get("sellerName"));
				g.put("appCartItems", new ArrayList<Object>());
				return g;
			});
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("cartItemId", line.cartItemId);
			item.put("productSn", line.productSn);
			item.put("thumbnail", product.get("thumbnail"));
			item.put("name", product.get("name"));
			item.put("tempPrice", num(product.get("price")));
			item.put("quantity", line.quantity);
			items(group).add(item);
		}
		Map<String, Object> bean = new LinkedHashMap<>();
		bean.put("appCartSeller", new ArrayList<>(sellers.values()));
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("bean", bean);
		return reply;
	}

	/** BeanEntity: removes the member's lines of cartItemIds ("12,15,"); bean = the lines left. */
	Object deleteCart(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<String> ids = Arrays.asList(trim(request.get("cartItemIds")).split(","));
		List<CartLine> cart = cart(request.state, member);
		if (!cart.removeIf(line -> ids.contains(String.valueOf(line.cartItemId)))) {
			return Backend.reply(false, "请先选择要删除的商品");
		}
		Map<String, Object> reply = Backend.reply(true, "删除成功");
		reply.put("bean", String.valueOf(cart.size()));
		return reply;
	}

	/** BeanEntity: sets the quantity of the member's line cartItemId; cartItemQuantity = the lines. */
	Object updateCart(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<CartLine> cart = cart(request.state, member);
		int quantity = quantity(request.get("quantity"));
		for (CartLine line : cart) {
			if (String.valueOf(line.cartItemId).equals(request.get("cartItemId"))) {
				if (quantity < 1 || quantity > 99999) {
					return Backend.reply(false, "购买数量不正确");
				}
				line.quantity = quantity;
				Map<String, Object> reply = Backend.reply(true, "修改成功");
				reply.put("cartItemQuantity", cart.size());
				return reply;
			}
		}
		return Backend.reply(false, "购物车中没有该商品");
	}

	// 订单

	/**
	 * Builds (OrderEntity: bean = OrderBean, bean1 = the default receiver) or creates (BeanEntity: sn =
	 * the new orders' sns, comma-separated; cartItemQuantity) an order from the member's cart lines
	 * (cartItemIds, ids separated by "," and "#@@@#") or from one product (productSn, quantity).
	 */
	Object order(Backend.Request request, boolean byProduct, boolean create) {
		State state = request.state;
		Map<String, Object> member = state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<CartLine> cart = cart(state, member);
		List<CartLine> lines = new ArrayList<>();
		if (byProduct) {
			Map<String, Object> product = state.products.get(request.get("productSn"));
			if (product == null || !onSale(product)) {
				return Backend.reply(false, "该商品已下架");
			}
			CartLine line = new CartLine();
			line.productSn = request.get("productSn");
			line.quantity = quantity(request.get("quantity"));
			if (line.quantity < 1 || line.quantity > 99999) {
				return Backend.reply(false, "购买数量不正确");
			}
			lines.add(line);
		} else {
			List<String> ids = Arrays.asList(trim(request.get("cartItemIds")).replace(INTERVAL, ",").split(","));
			for (CartLine line : cart) {
				if (ids.contains(String.valueOf(line.cartItemId)) && state.products.containsKey(line.productSn)) {
					lines.add(line);
				}
			}
			if (lines.isEmpty()) {
				return Backend.reply(false, "请先选择要结算的商品");
			}
		}
		// one part per seller, in the order of the lines
		Map<String, List<CartLine>> bySeller = new LinkedHashMap<>();
		for (CartLine line : lines) {
			bySeller.computeIfAbsent(text(state.products.get(line.productSn).get("sellerId")), k -> new ArrayList<>()).add(line);
		}
		List<Map<String, Object>> parts = new ArrayList<>();
		BigDecimal prices = BigDecimal.ZERO;
		for (Map.Entry<String, List<CartLine>> group : bySeller.entrySet()) {
			Map<String, Object> part = sellerPart(state, seller(state, group.getKey()), group.getValue());
			prices = prices.add(new BigDecimal((String) part.get("price"))).add(new BigDecimal((String) part.get("freight")));
			parts.add(part);
		}
		if (!create) {
			Map<String, Object> bean = new LinkedHashMap<>();
			bean.put("prices", money(prices));
			List<Map<String, Object>> shown = new ArrayList<>();
			for (Map<String, Object> part : parts) {
				shown.add(State.view(part));
			}
			bean.put("appOrderSellerItem", shown);
			Map<String, Object> reply = Backend.reply(true, "");
			reply.put("bean", bean);
			for (Map<String, Object> address : PersonalArea.addresses(member)) {
				if (Boolean.TRUE.equals(address.get("isDefault"))) {
					reply.put("bean1", State.view(address));
				}
			}
			return reply;
		}
		Map<String, Object> receiver = null;
		for (Map<String, Object> address : PersonalArea.addresses(member)) {
			if (text(address.get("receiverId")).equals(request.get("receiverId"))) {
				receiver = address;
			}
		}
		if (receiver == null) {
			return Backend.reply(false, "请选择收货地址");
		}
		String remarks = trim(byProduct ? request.get("remark") : request.get("remarks"));
		List<String> remarkList = remarks.isEmpty() ? new ArrayList<String>() : Arrays.asList(remarks.split(INTERVAL));
		List<String> sns = new ArrayList<>();
		for (int i = 0; i < parts.size(); i++) {
			Map<String, Object> part = parts.get(i);
			Map<String, Object> order = new LinkedHashMap<>();
			String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + state.nextId();
			order.put("sn", sn);
			order.put("name", part.get("sellerName"));
			order.put("orderStatus", "confirmed");
			order.put("paymentStatus", "unpaid");
			order.put("amount", new BigDecimal((String) part.get("price")).add(new BigDecimal((String) part.get("freight"))));
			order.put("evaluateStatus", 0);
			for (String name : new String[] { "consignee", "phone", "areaName", "address" }) {
				order.put(name, receiver.get(name));
			}
			order.put("remark", i < remarkList.size() ? remarkList.get(i) : "");
			order.put("orderDate", now());
			order.put("appOrderSellerItem", new ArrayList<>(Arrays.asList(part)));
			order.put("_member", member.get("mobileNum"));
			order.put("_sellerId", part.remove("_sellerId"));
			state.orders.put(sn, order);
			sns.add(sn);
		}
		if (!byProduct) {
			cart.removeAll(lines);
		}
		Map<String, Object> reply = Backend.reply(true, "订单提交成功");
		reply.put("sn", String.join(",", sns));
		reply.put("cartItemQuantity", cart.size());
		return reply;
	}

	/** OrderSellerItemBean for one seller's lines: price = the goods, freight = what its freightType charges. */
	private static Map<String, Object> sellerPart(State state, Map<String, Object> seller, List<CartLine> lines) {
		Map<String, Object> first = state.products.get(lines.get(0).productSn);
		List<Map<String, Object>> items = new ArrayList<>();
		BigDecimal price = BigDecimal.ZERO;
		int count = 0;
		for (CartLine line : lines) {
			Map<String, Object> product = state.products.get(line.productSn);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("sn", line.productSn);
			item.put("name", product.get("name"));
			item.put("thumbnail", product.get("thumbnail"));
			item.put("quantity", line.quantity);
			item.put("price", money(BigDecimal.valueOf(num(product.get("price")))));
			item.put("evaluate", 0);
			items.add(item);
			price = price.add(BigDecimal.valueOf(num(product.get("price"))).multiply(BigDecimal.valueOf(line.quantity)));
			count += line.quantity;
		}
		String freightType = seller.get("freightType") != null ? text(seller.get("freightType"))
				: first.get("freightType") != null ? text(first.get("freightType")) : "1";
		double postageLimit = num(seller.get("postageLimit"));
		double postage = num(seller.get("postage"));
		double freight = "3".equals(freightType) || ("2".equals(freightType) && price.doubleValue() < postageLimit) ? postage : 0;
		Map<String, Object> part = new LinkedHashMap<>();
		part.put("sellerName", seller.get("name"));
		part.put("count", count);
		part.put("price", money(price));
		part.put("freightType", freightType);
		part.put("postageLimit", money(BigDecimal.valueOf(postageLimit)));
		part.put("freight", money(BigDecimal.valueOf(freight)));
		part.put("appOrderItems", items);
		part.put("_sellerId", first.get("sellerId"));
		return part;
	}

	// 工具

	/** The seller whose id or sn this is, or null. */
	static Map<String, Object> seller(State state, String idOrSn) {
		for (Map<String, Object> seller : state.sellers.values()) {
			if (idOrSn != null && (idOrSn.equals(text(seller.get("id"))) || idOrSn.equals(text(seller.get("sn"))))) {
				return seller;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<Long, String> attentions(Map<String, Object> member) {
		return (Map<Long, String>) member.computeIfAbsent("_attentions", k -> new LinkedHashMap<Long, String>());
	}

	@SuppressWarnings("unchecked")
	private static List<Object> items(Map<String, Object> group) {
		return (List<Object>) group.get("appCartItems");
	}

	private static List<CartLine> cart(State state, Map<String, Object> member) {
		return state.area(Data.class).carts.computeIfAbsent(text(member.get("mobileNum")), k -> new ArrayList<>());
	}

	private static Map<String, Object> nearProduct(Map<String, Object> product) {
		Map<String, Object> bean = new LinkedHashMap<>();
		for (String name : new String[] { "sn", "image", "name", "introduction", "cost", "marketPrice", "price" }) {
			bean.put(name, product.get(name));
		}
		return bean;
	}

	private static boolean onSale(Map<String, Object> product) {
		return Boolean.TRUE.equals(product.get("_marketable"));
	}

	/**
	 * How many were sold (orderType "1", 人气) or how well they were rated (other, 评价: very
	 * satisfied counts 2, satisfied 1, not satisfied -1) of a seller's or a product's order items.
	 */
	private static double rank(State state, String orderType, Object sellerId, Object productSn) {
		if ("1".equals(orderType) || orderType == null) {
			double sold = 0;
			for (Map<String, Object> item : orderItems(state, sellerId, productSn)) {
				sold += num(item.get("quantity"));
			}
			return sold;
		}
		int[] e = evaluations(state, sellerId, productSn);
		return 2 * e[1] + e[2] - e[3];
	}

	/** Counts of the evaluations 0..3 of the order items of a seller or a product. */
	private static int[] evaluations(State state, Object sellerId, Object productSn) {
		int[] counts = new int[4];
		for (Map<String, Object> item : orderItems(state, sellerId, productSn)) {
			int evaluate = (int) num(item.get("evaluate"));
			if (evaluate >= 0 && evaluate < 4) {
				counts[evaluate]++;
			}
		}
		return counts;
	}

	private static void putSatisfaction(Map<String, Object> bean, int[] evaluations) {
		bean.put("verySatisfy", String.valueOf(evaluations[1]));
		bean.put("satisfy", String.valueOf(evaluations[2]));
		bean.put("noSatisfy", String.valueOf(evaluations[3]));
	}

	private static List<Map<String, Object>> orderItems(State state, Object sellerId, Object productSn) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> order : state.orders.values()) {
			if (sellerId != null && !text(sellerId).equals(text(order.get("_sellerId")))) {
				continue;
			}
			for (Map<String, Object> i : OrdersArea.items(order)) {
				if (productSn == null || text(productSn).equals(text(i.get("sn")))) {
					found.add(i);
				}
			}
		}
		return found;
	}

	/** Sorted by rank (highest first), then by distance; the page pageNumber (from 1) of PAGE_SIZE. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> found, String pageNumber) {
		found.sort(Comparator.comparingDouble((Map<String, Object> b) -> -(Double) b.get("_rank"))
				.thenComparingDouble(b -> (Double) b.get("_distance")));
		int page = Math.max(1, quantity(pageNumber));
		List<Map<String, Object>> result = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			result.add(State.view(found.get(i)));
		}
		return result;
	}

	private static double[] position(Backend.Request request) {
		try {
			return new double[] { Double.parseDouble(request.get("lat")), Double.parseDouble(request.get("lng")) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The request's distance in m: "" is 100 km, "-1" (不限) is any (-1). */
	private static double limit(String distance) {
		return trim(distance).isEmpty() ? 100000 : num(distance);
	}

	/** Metres from here to a record's lat/lng (great circle), or -1 when either is unknown. */
	private static double distance(Map<String, Object> record, double[] here) {
		if (here == null || record.get("lat") == null || record.get("lng") == null) {
			return -1;
		}
		double lat1 = Math.toRadians(here[0]);
		double lat2 = Math.toRadians(num(record.get("lat")));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(num(record.get("lng")) - here[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "850m" below 1 km, else "1.2km". */
	static String formatDistance(double metres) {
		return metres < 1000 ? Math.round(metres) + "m" : new BigDecimal(metres / 1000).setScale(1, BigDecimal.ROUND_HALF_UP) + "km";
	}

	private static Long id(Map<String, Object> seller) {
		return (long) num(seller.get("id"));
	}

	private static int quantity(String text) {
		try {
			return Integer.parseInt(trim(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(trim(text(value)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	private static String trim(String value) {
		return value == null ? "" : value.trim();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
