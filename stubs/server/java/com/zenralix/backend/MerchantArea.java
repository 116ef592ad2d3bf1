/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The merchant centre: a seller's profile (addSellerMemberInfo 213, updateSellerMember 215), firms a
 * member helps to register (helpRegisterSeller 111), complete (perfectSellerMemberInfo 112) and lists
 * with their sales (getMySellers 110, getMySellerDetail 113), a seller's products (addProduct 202,
 * updateProduct 209, getMyProducts 206/2061 by isMarketable, productPutaway 207, productSoldout 208)
 * and auctions a member starts from a product or a firm (addAuctionByProduct 800, addAuctionBySeller
 * 801).
 * <p>
 * The profile goes into the seller record under SellerMemberInfoBean's names plus isNearShow, lat and
 * lng, and sets "_registered". The screens URL-encode some free-text fields before the form encoding,
 * so those (as each screen does) are decoded once more here. Coordinates "0.0" are replaced by the geocoder stand-in's
 * position of the address. A helped firm is a seller record with "_helpedBy" (the member's mobileNum)
 * and a random six-digit login password, printed on this process's output (the SMS is not rebuilt).
 * A firm's sales are its paid orders (State.orders by "_sellerId"); the member's push money is
 * PUSH_RATE of each, the firm's trade commission (助销佣金) TRADE_RATE of their total. Products are
 * State.products (NearProductDetailBean's names, "_marketable" true
 * while on sale, freight as the seller's). Auctions are State.auctions, "unpublish" until the
 * deposit (DEPOSIT_RATE of the start price) is paid.
 */
public class MerchantArea implements Area {

	static final BigDecimal PUSH_RATE = new BigDecimal("0.01");
	static final BigDecimal TRADE_RATE = new BigDecimal("0.05");
	static final BigDecimal DEPOSIT_RATE = new BigDecimal("0.1");

	private final Random random = new Random();

	@Override
	public void register(Backend backend) {
		backend.post("addSellerMemberInfo", this::addSellerMemberInfo);
		backend.post("updateSellerMember", this::updateSellerMember);
		backend.post("helpRegisterSeller", this::helpRegisterSeller);
		backend.post("perfectSellerMemberInfo", this::perfectSellerMemberInfo);
		backend.post("getMySellers", this::getMySellers);
		backend.post("getMySellerDetail", this::getMySellerDetail);
		backend.post("addProduct", r -> saveProduct(r, true));
		backend.post("updateProduct", r -> saveProduct(r, false));
		backend.post("getMyProducts", this::getMyProducts);
		backend.post("productPutaway", r -> marketable(r, true));
		backend.post("productSoldout", r -> marketable(r, false));
		backend.post("addAuctionByProduct", r -> addAuction(r, false));
		backend.post("addAuctionBySeller", r -> addAuction(r, true));
	}

	// 商家资料

	/** BaseEntity: the profile of the seller account mobileNum/password, which it registers. */
	Object addSellerMemberInfo(Backend.Request request) {
		Map<String, Object> seller = request.state.sellers.get(request.get("mobileNum"));
		if (seller == null || seller.get("_password") == null || !seller.get("_password").equals(request.get("password"))) {
			return Backend.reply(false, "账号或密码错误");
		}
		if (seller.get("_registered") != null) {
			return Backend.reply(false, "商家信息已完善，请直接登录");
		}
		String error = profile(request, seller);
		if (error != null) {
			return Backend.reply(false, error);
		}
		seller.put("_registered", true);
		return Backend.reply(true, "商家信息已完善，请登录");
	}

	/** BaseEntity: the signed-in seller's new profile. */
	Object updateSellerMember(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		String error = profile(request, seller);
		return error != null ? Backend.reply(false, error) : Backend.reply(true, "商家信息修改成功");
	}

	/** Checks the whole profile form; when it passes, writes it into the seller. Returns the error or null. */
	private static String profile(Backend.Request request, Map<String, Object> seller) {
		decode(request, "name", "address", "introduction", "bankName", "depositBank", "accountName");
		String[] required = { "name", "商家名称不能为空！", "businessLicence", "营业执照不能为空!", "operateCategoryId",
				"经营类别不能为空!", "address", "所在地址不能为空!", "phone", "手机号不能为空!", "introduction", "商家介绍不能为空!" };
		for (int i = 0; i < required.length; i += 2) {
			if (text(request, required[i]).isEmpty()) {
				return required[i + 1];
			}
		}
		long category = FundAdArea.number(text(request, "operateCategoryId"), 0);
		String categoryName = request.state.area(ShoppingArea.Data.class).categories.get(category);
		if (categoryName == null) {
			return "经营类别不存在";
		}
		String error = bankAndFreight(request, seller);
		if (error != null) {
			return error;
		}
		for (String name : new String[] { "name", "businessLicence", "address", "phone", "introduction" }) {
			seller.put(name, text(request, name));
		}
		seller.put("operateCategoryId", category);
		seller.put("operateCategoryName", categoryName);
		seller.put("images", images(request.get("imagePaths")));
		double[] position = position(request, text(request, "address"));
		seller.put("lat", position[0]);
		seller.put("lng", position[1]);
		for (Map<String, Object> product : request.state.products.values()) {
			if (String.valueOf(seller.get("id")).equals(String.valueOf(product.get("sellerId")))) {
				productSeller(product, seller);
			}
		}
		return null;
	}

	// 协助商家入驻

	/** BaseEntity: a firm the signed-in member registers for the owner of mobileNum. */
	Object helpRegisterSeller(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		decode(request, "name", "businessLicence", "address", "introduction");
		String mobileNum = text(request, "mobileNum");
		String[] required = { "name", "商家名称不能为空！", "businessLicence", "营业执照不能为空!", "address", "所在地址不能为空!",
				"mobileNum", "手机号不能为空!", "introduction", "商家介绍不能为空!" };
		for (int i = 0; i < required.length; i += 2) {
			if (text(request, required[i]).isEmpty()) {
				return Backend.reply(false, required[i + 1]);
			}
		}
		if (!mobileNum.matches("1\\d{10}")) {
			return Backend.reply(false, "手机号格式错误!");
		}
		if (request.state.sellers.containsKey(mobileNum)) {
			return Backend.reply(false, "该手机号已注册商家");
		}
		long category = FundAdArea.number(text(request, "operateCategoryId"), 0);
		String password = String.format("%06d", random.nextInt(1000000));
		Map<String, Object> seller = request.state.newSeller(mobileNum, password);
		for (String name : new String[] { "name", "businessLicence", "address", "introduction" }) {
			seller.put(name, text(request, name));
		}
		seller.put("phone", mobileNum);
		seller.put("operateCategoryId", category);
		seller.put("operateCategoryName", request.state.area(ShoppingArea.Data.class).categories.get(category));
		seller.put("images", images(request.get("imagePaths")));
		double[] position = position(request, text(request, "address"));
		seller.put("lat", position[0]);
		seller.put("lng", position[1]);
		seller.put("_helpedBy", member.get("mobileNum"));
		System.out.println("[短信] " + mobileNum + ": 您的商家账号已开通，登录密码 " + password);
		return Backend.reply(true, "协助入驻成功，登录密码已通过短信发送给商家");
	}

	/** BaseEntity: the bank and freight details of the helped firm mobileNum, which registers it. */
	Object perfectSellerMemberInfo(Backend.Request request) {
		Map<String, Object> seller = request.state.sellers.get(request.get("mobileNum"));
		if (seller == null || seller.get("_helpedBy") == null) {
			return Backend.reply(false, "该商家不是协助入驻的商家");
		}
		if (seller.get("_registered") != null) {
			return Backend.reply(false, "商家信息已完善，请直接登录");
		}
		String error = bankAndFreight(request, seller);
		if (error != null) {
			return Backend.reply(false, error);
		}
		seller.put("_registered", true);
		return Backend.reply(true, "商家信息已完善，请重新登录");
	}

	/** NearMemberEntity: a page of the firms the signed-in member helped, oldest first. */
	Object getMySellers(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> firms = new ArrayList<>();
		for (Map<String, Object> seller : request.state.sellers.values()) {
			if (member.get("mobileNum").equals(seller.get("_helpedBy"))) {
				BigDecimal volume = BigDecimal.ZERO;
				BigDecimal push = BigDecimal.ZERO;
				for (Map<String, Object> order : sales(request.state, seller, "3")) {
					volume = volume.add(FundAdArea.amount(order.get("amount")));
					push = push.add(push(order));
				}
				Map<String, Object> bean = new LinkedHashMap<>();
				bean.put("sn", seller.get("sn"));
				bean.put("name", seller.get("name"));
				bean.put("image", firstImage(seller.get("images")));
				bean.put("introduction", seller.get("introduction"));
				bean.put("totalVolume", money(volume));
				bean.put("tradeCommission", money(volume.multiply(TRADE_RATE)));
				bean.put("pushMoney", money(push));
				firms.add(bean);
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearMembers", FundAdArea.page(firms, request.get("pageNumber")));
		return reply;
	}

	/** MySellerDetailEntity: a page of one helped firm's paid orders in dateType's range, newest first. */
	Object getMySellerDetail(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> firm = ShoppingArea.seller(request.state, request.get("sn"));
		if (firm == null || !member.get("mobileNum").equals(firm.get("_helpedBy"))) {
			return Backend.reply(false, "该企业不是您协助入驻的企业");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> order : sales(request.state, firm, request.get("dateType"))) {
			Map<String, Object> buyer = request.state.members.get(order.get("_member"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("createDate", order.get("orderDate"));
			row.put("name", buyer == null ? "" : String.valueOf(buyer.get("name")).isEmpty() ? buyer.get("mobileNum") : buyer.get("name"));
			row.put("amount", money(FundAdArea.amount(order.get("amount"))));
			row.put("pushMoney", money(push(order)));
			rows.add(row);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appMySerlerDetails", FundAdArea.page(rows, request.get("page")));
		return reply;
	}

	/** The firm's paid orders, newest first, dated within dateType: "0" a week, "1" a month, "2" three months, else all. */
	private static List<Map<String, Object>> sales(State state, Map<String, Object> firm, String dateType) {
		Calendar from = Calendar.getInstance();
		if ("0".equals(dateType)) {
			from.add(Calendar.DAY_OF_MONTH, -7);
		} else if ("1".equals(dateType)) {
			from.add(Calendar.MONTH, -1);
		} else if ("2".equals(dateType)) {
			from.add(Calendar.MONTH, -3);
		} else {
			from = null;
		}
		long now = System.currentTimeMillis();
		List<Map<String, Object>> sales = new ArrayList<>();
		for (Map<String, Object> order : state.orders.values()) {
			if (String.valueOf(firm.get("id")).equals(String.valueOf(order.get("_sellerId")))
					&& "paid".equals(order.get("paymentStatus")) && (from == null || AuctionArea.time(order.get("orderDate"), now) >= from.getTimeInMillis())) {
				sales.add(order);
			}
		}
		sales.sort((a, b) -> Long.compare(AuctionArea.time(b.get("orderDate"), now), AuctionArea.time(a.get("orderDate"), now)));
		return sales;
	}

	// 商品

	/** BaseEntity: a new product of the signed-in seller, on sale, or the new form of one of its products. */
	Object saveProduct(Backend.Request request, boolean add) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> product = add ? new LinkedHashMap<String, Object>() : request.state.products.get(request.get("sn"));
		if (product == null || (!add && !String.valueOf(seller.get("id")).equals(String.valueOf(product.get("sellerId"))))) {
			return Backend.reply(false, "该商品不存在");
		}
		decode(request, "name", "introduction");
		if (text(request, "name").isEmpty() || text(request, "introduction").isEmpty()) {
			return Backend.reply(false, "商品名称和介绍不能为空");
		}
		BigDecimal[] prices = new BigDecimal[3];
		String[] names = { "price", "cost", "marketPrice" };
		for (int i = 0; i < names.length; i++) {
			prices[i] = amount(request.get(names[i]));
			if (prices[i] == null) {
				return Backend.reply(false, "商品价格格式错误");
			}
		}
		if (add) {
			String sn = String.valueOf(request.state.nextId());
			product.put("sn", sn);
			double[] position = { FundAdArea.decimal(request.get("lat")), FundAdArea.decimal(request.get("lng")) };
			if (position[0] == 0 && position[1] == 0) {
				position = new double[] { FundAdArea.decimal(String.valueOf(seller.get("lat"))), FundAdArea.decimal(String.valueOf(seller.get("lng"))) };
			}
			product.put("lat", position[0]);
			product.put("lng", position[1]);
			for (String name : new String[] { "verySatisfy", "satisfy", "noSatisfy" }) {
				product.put(name, "0");
			}
			product.put("_marketable", true);
			request.state.products.put(sn, product);
		}
		product.put("name", text(request, "name"));
		product.put("introduction", text(request, "introduction"));
		for (int i = 0; i < names.length; i++) {
			product.put(names[i], prices[i].toPlainString());
		}
		List<Map<String, Object>> images = images(request.get("imagePaths"));
		product.put("appProductImages", images);
		product.put("image", firstImage(images));
		product.put("thumbnail", firstImage(images));
		productSeller(product, seller);
		return Backend.reply(true, add ? "商品发布成功" : "商品修改成功");
	}

	/** MyProductEntity: a page of the signed-in seller's products on sale (isMarketable "1") or off sale, newest first. */
	Object getMyProducts(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		boolean up = "1".equals(request.get("isMarketable"));
		List<Map<String, Object>> products = new ArrayList<>();
		for (Map<String, Object> product : request.state.products.values()) {
			if (String.valueOf(seller.get("id")).equals(String.valueOf(product.get("sellerId")))
					&& up == Boolean.TRUE.equals(product.get("_marketable"))) {
				Map<String, Object> bean = new LinkedHashMap<>();
				for (String name : new String[] { "sn", "thumbnail", "name", "price" }) {
					bean.put(name, product.get(name));
				}
				products.add(0, bean);
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appNearProducts", FundAdArea.page(products, request.get("pageNumber")));
		return reply;
	}

	/** BaseEntity: puts one of the signed-in seller's products on sale or takes it off. */
	Object marketable(Backend.Request request, boolean up) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> product = request.state.products.get(request.get("sn"));
		if (product == null || !String.valueOf(seller.get("id")).equals(String.valueOf(product.get("sellerId")))) {
			return Backend.reply(false, "该商品不存在");
		}
		if (up == Boolean.TRUE.equals(product.get("_marketable"))) {
			return Backend.reply(false, up ? "该商品已上架" : "该商品已下架");
		}
		product.put("_marketable", up);
		return Backend.reply(true, up ? "商品上架成功" : "商品下架成功");
	}

	/** The seller's name and freight rule on one of its products. */
	private static void productSeller(Map<String, Object> product, Map<String, Object> seller) {
		String type = seller.get("freightType") == null ? "1" : String.valueOf(seller.get("freightType"));
		product.put("sellerId", seller.get("id"));
		product.put("sellerName", seller.get("name"));
		product.put("freightType", type);
		product.put("postageDes", "2".equals(type) ? "满" + seller.get("postageLimit") + "元包邮，不满收" + seller.get("postage") + "元"
				: "3".equals(type) ? "运费" + seller.get("postage") + "元" : "4".equals(type) ? "其他" : "包邮");
	}

	// 拍卖

	/**
	 * BeanEntity: a new auction of the signed-in member, from a product or from one of its firms (sellerId
	 * its sn or id), waiting for its deposit: sn, deposit and the notice in msg (HTML).
	 */
	Object addAuction(Backend.Request request, boolean byFirm) {
		State state = request.state;
		Map<String, Object> member = state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> firm = null;
		if (byFirm) {
			if (text(request, "sellerId").isEmpty()) {
				return Backend.reply(false, "请选择拍卖的企业");
			}
			firm = ShoppingArea.seller(state, text(request, "sellerId"));
			if (firm == null || !member.get("mobileNum").equals(firm.get("_helpedBy"))) {
				return Backend.reply(false, "该企业不是您协助入驻的企业");
			}
		}
		decode(request, "name", "startDate", "endDate", "address", "introduction");
		for (String name : new String[] { "name", "startDate", "endDate", "address", "introduction" }) {
			if (text(request, name).isEmpty()) {
				return Backend.reply(false, "拍卖信息不完整");
			}
		}
		BigDecimal price = amount(request.get("price"));
		if (price == null || price.signum() <= 0) {
			return Backend.reply(false, "起拍价格式错误");
		}
		long now = System.currentTimeMillis();
		long end = AuctionArea.time(text(request, "endDate"), now);
		if (end <= AuctionArea.time(text(request, "startDate"), now) || end <= now) {
			return Backend.reply(false, "截止时间必须晚于起拍时间和当前时间");
		}
		BigDecimal deposit = price.multiply(DEPOSIT_RATE).setScale(2, RoundingMode.HALF_UP);
		String sn = String.valueOf(state.nextId());
		Map<String, Object> auction = new LinkedHashMap<>();
		auction.put("sn", sn);
		auction.put("name", text(request, "name"));
		auction.put("introduction", text(request, "introduction"));
		auction.put("startDate", text(request, "startDate"));
		auction.put("endDate", text(request, "endDate"));
		auction.put("price", price.toPlainString());
		auction.put("currentPrice", price.toPlainString());
		auction.put("deposit", deposit.toPlainString());
		auction.put("recordCount", 0L);
		auction.put("appAuctionRecords", new ArrayList<Object>());
		List<Map<String, Object>> images = images(request.get("imagePaths"));
		auction.put("appProductImages", images);
		auction.put("image", firstImage(images));
		auction.put("address", text(request, "address"));
		double[] position = position(request, text(request, "address"));
		auction.put("lat", position[0]);
		auction.put("lng", position[1]);
		auction.put("_member", member.get("mobileNum"));
		if (firm != null) {
			auction.put("_seller", firm.get("mobileNum"));
		}
		auction.put("_status", "unpublish");
		state.auctions.put(sn, auction);
		Map<String, Object> reply = Backend.reply(true, "拍卖已提交，请缴纳发布保证金<font color=\"#ff0000\">￥" + deposit.toPlainString()
				+ "</font>，缴纳后拍卖于起拍时间开始。");
		reply.put("sn", sn);
		reply.put("deposit", deposit);
		return reply;
	}

	// 工具

	/**
	 * Checks the bank details (needed only without an Alipay account) and the freight rule: freightType "1"
	 * free, "2" free from postageLimit or else postage, "3" postage, "4" other; isNearShow "1"/"0". When
	 * both pass, writes them into the seller. Returns the error or null.
	 */
	private static String bankAndFreight(Backend.Request request, Map<String, Object> seller) {
		String[] bank = { "bankName", "银行名称不能空", "depositBank", "开户行不能空", "accountName", "户名不能空",
				"bankAccount", "卡号不能空" };
		if (text(request, "alipayAccount").isEmpty()) {
			for (int i = 0; i < bank.length; i += 2) {
				if (text(request, bank[i]).isEmpty()) {
					return bank[i + 1];
				}
			}
		}
		String type = text(request, "freightType");
		BigDecimal limit = "2".equals(type) ? amount(request.get("postageLimit")) : BigDecimal.ZERO;
		BigDecimal postage = "2".equals(type) || "3".equals(type) ? amount(request.get("postage")) : BigDecimal.ZERO;
		if (!Arrays.asList("1", "2", "3", "4").contains(type)) {
			return "请选择配送方式";
		}
		if (limit == null || postage == null) {
			return "请正确填写运费金额";
		}
		for (String name : new String[] { "bankName", "depositBank", "accountName", "bankAccount", "alipayAccount" }) {
			seller.put(name, text(request, name));
		}
		seller.put("freightType", type);
		seller.put("postageLimit", limit);
		seller.put("postage", postage);
		seller.put("isNearShow", "0".equals(request.get("isNearShow")) ? "0" : "1");
		return null;
	}

	/** The request's lat, lng; "0.0" (none picked) is replaced by the geocoder stand-in's position of address. */
	private static double[] position(Backend.Request request, String address) {
		double lat = FundAdArea.decimal(request.get("lat"));
		double lng = FundAdArea.decimal(request.get("lng"));
		if (lat != 0 || lng != 0) {
			request.state.rememberAddress(address, String.valueOf(lat), String.valueOf(lng));
			return new double[] { lat, lng };
		}
		double[] found = request.state.locate(address);
		return found != null ? found : new double[] { 0, 0 };
	}

	/** A trimmed form field; "" when missing. */
	private static String text(Backend.Request request, String name) {
		String value = request.get(name);
		return value == null ? "" : value.trim();
	}

	/** Decodes once more the fields the screen URL-encoded before sending them. */
	private static void decode(Backend.Request request, String... names) {
		for (String name : names) {
			List<String> values = request.params.get(name);
			for (int i = 0; values != null && i < values.size(); i++) {
				try {
					values.set(i, FundAdArea.decode(values.get(i)));
				} catch (Exception e) {
					// left as sent
				}
			}
		}
	}

	/** [{thumbnail}] of the uploaded addresses (comma-separated). */
	private static List<Map<String, Object>> images(String imagePaths) {
		List<Map<String, Object>> images = new ArrayList<>();
		for (String address : imagePaths == null ? new String[0] : imagePaths.split(",")) {
			if (!address.trim().isEmpty()) {
				Map<String, Object> image = new LinkedHashMap<>();
				image.put("thumbnail", address.trim());
				images.add(image);
			}
		}
		return images;
	}

	@SuppressWarnings("unchecked")
	private static String firstImage(Object images) {
		List<Map<String, Object>> list = images instanceof List ? (List<Map<String, Object>>) images : Collections.emptyList();
		return list.isEmpty() ? "" : String.valueOf(list.get(0).get("thumbnail"));
	}

	/** A non-negative amount, or null (FundAdArea.decimal reads anything unreadable as 0, which a price check can't use). */
	private static BigDecimal amount(String value) {
		try {
			BigDecimal amount = new BigDecimal(value.trim());
			return amount.signum() < 0 ? null : amount;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The member's push money on one paid order. */
	private static BigDecimal push(Map<String, Object> order) {
		return FundAdArea.amount(order.get("amount")).multiply(PUSH_RATE).setScale(2, RoundingMode.HALF_UP);
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
