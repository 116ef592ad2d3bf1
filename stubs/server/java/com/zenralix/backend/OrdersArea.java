/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Orders after they are made (the shopping area makes them in state.orders): my orders for the buyer
 * and the merchant (getMyOrder, 115), my evaluations (getMyEvaluate, 125), deleting an unpaid order
 * (delOrder, 708), evaluating a completed one (evaluateOrder, 709), the buyer's receipt QR code
 * (getOrderQecode, 710) and the merchant completing the order by scanning it (completeOrder, 203);
 * likewise the auction winner's QR code of a paid auction (getAuctionQrCode, 811) that its initiator
 * scans to complete it (payScan, 812), and the register screen's scan of an introducer's code
 * (scanForIntroducer, 103: the member QR code holds the mobileNum, see getMyQrCode). An order's or
 * auction's code is kept under "_code". The QR images are real (ZXing), stored as uploaded pictures.
 */
public class OrdersArea implements Area {

	/** Rows per page of the app's paged lists. */
	static final int PAGE_SIZE = 10;

	@Override
	public void register(Backend backend) {
		backend.post("getMyOrder", this::getMyOrder);
		backend.post("getMyEvaluate", this::getMyEvaluate);
		backend.post("delOrder", this::delOrder);
		backend.post("evaluateOrder", this::evaluateOrder);
		backend.post("getOrderQecode", this::getOrderQecode);
		backend.post("completeOrder", this::completeOrder);
		backend.post("getAuctionQrCode", this::getAuctionQrCode);
		backend.post("payScan", this::payScan);
		backend.post("scanForIntroducer", this::scanForIntroducer);
	}

	/** MyOrderEntity: the member's orders, or with a seller key the shop's, newest first. */
	Object getMyOrder(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> seller = member == null ? request.state.seller(request.get("apiKey")) : null;
		if (member == null && seller == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> orders = new ArrayList<>();
		for (Map<String, Object> order : request.state.orders.values()) {
			if (member != null ? member.get("mobileNum").equals(order.get("_member"))
					: String.valueOf(seller.get("id")).equals(String.valueOf(order.get("_sellerId")))) {
				orders.add(0, State.view(order));
			}
		}
		return page(orders, request.get("page"), "appOrders", "暂无订单");
	}

	/** MyOrderEntity: the member's completed orders, evaluated or not, newest first. */
	Object getMyEvaluate(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> orders = new ArrayList<>();
		for (Map<String, Object> order : request.state.orders.values()) {
			if (member.get("mobileNum").equals(order.get("_member")) && "completed".equals(order.get("orderStatus"))) {
				orders.add(0, State.view(order));
			}
		}
		return page(orders, request.get("pageNumber"), "appOrders", "暂无评价");
	}

	/** BaseEntity: removes the member's order while it is unpaid. */
	Object delOrder(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> order = request.state.orders.get(request.get("orderSn"));
		if (order == null || !member.get("mobileNum").equals(order.get("_member"))) {
			return Backend.reply(false, "订单不存在");
		}
		if (!"unpaid".equals(order.get("paymentStatus")) || "completed".equals(order.get("orderStatus"))) {
			return Backend.reply(false, "只能删除未支付的订单");
		}
		request.state.orders.remove(request.get("orderSn"));
		return Backend.reply(true, "订单已删除");
	}

	/**
	 * BaseEntity: rates the items of a completed order (productSns and evaluateTypes comma-separated,
	 * in step; 1 非常满意, 2 满意, 3 不满意); the order counts as evaluated once every item is.
	 */
	Object evaluateOrder(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> order = request.state.orders.get(request.get("orderSn"));
		if (order == null || !member.get("mobileNum").equals(order.get("_member"))) {
			return Backend.reply(false, "订单不存在");
		}
		if (!"completed".equals(order.get("orderStatus"))) {
			return Backend.reply(false, "订单尚未完成，不能评价");
		}
		if ("1".equals(String.valueOf(order.get("evaluateStatus")))) {
			return Backend.reply(false, "该订单已评价");
		}
		List<String> sns = split(request.get("productSns"));
		List<String> types = split(request.get("evaluateTypes"));
		List<Map<String, Object>> items = items(order);
		if (sns.size() != types.size()) {
			return Backend.reply(false, "评价内容有误");
		}
		for (int i = 0; i < sns.size(); i++) {
			if (!Arrays.asList("1", "2", "3").contains(types.get(i)) || item(items, sns.get(i)) == null) {
				return Backend.reply(false, "评价内容有误");
			}
		}
		for (Map<String, Object> item : items) {
			if (!sns.contains(String.valueOf(item.get("sn")))) {
				return Backend.reply(false, "评价须包含订单里的每件商品");
			}
		}
		for (int i = 0; i < sns.size(); i++) {
			item(items, sns.get(i)).put("evaluate", Integer.parseInt(types.get(i)));
		}
		order.put("evaluateStatus", 1);
		return Backend.reply(true, "评价成功");
	}

	/** BeanEntity: bean = the address of a QR image of a paid order's receipt code. */
	Object getOrderQecode(Backend.Request request) {
		Map<String, Object> order = request.state.orders.get(request.get("sn"));
		if (order == null) {
			return Backend.reply(false, "订单不存在");
		}
		if (!"confirmed".equals(order.get("orderStatus")) || !"paid".equals(order.get("paymentStatus"))) {
			return Backend.reply(false, "该订单不是待收货订单");
		}
		return codeReply(request, order);
	}

	/**
	 * BaseEntity: the merchant scanned the buyer's receipt code; sn is the order's sn, or "" (the
	 * merchant centre) to find the shop's order by the code.
	 */
	Object completeOrder(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		return complete(request.state, seller.get("id"), request.get("sn"), request.get("code"));
	}

	/** Completes the paid order of shop sellerId whose receipt code this is (and whose sn is sn, unless empty). */
	static Map<String, Object> complete(State state, Object sellerId, String sn, String code) {
		Map<String, Object> order = byCode(state.orders.values(), code);
		if (order == null) {
			return Backend.reply(false, "二维码无效");
		}
		if (sn != null && !sn.isEmpty() && !sn.equals(order.get("sn"))) {
			return Backend.reply(false, "二维码与订单不符");
		}
		if (!String.valueOf(sellerId).equals(String.valueOf(order.get("_sellerId")))) {
			return Backend.reply(false, "该订单不属于本店");
		}
		if ("completed".equals(order.get("orderStatus"))) {
			return Backend.reply(false, "该订单已完成");
		}
		if (!"paid".equals(order.get("paymentStatus"))) {
			return Backend.reply(false, "该订单未支付");
		}
		order.put("orderStatus", "completed");
		return Backend.reply(true, "订单已完成");
	}

	// 拍卖

	/** BeanEntity: bean = the address of a QR image of the code of the member's won and paid auction auctionId (its sn). */
	Object getAuctionQrCode(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> auction = request.state.auctions.get(request.get("auctionId"));
		if (auction == null) {
			return Backend.reply(false, "拍卖品不存在");
		}
		String status = AuctionArea.advance(request.state, auction);
		if (!member.get("mobileNum").equals(auction.get("_winner"))) {
			return Backend.reply(false, "您没有拍得该拍卖品");
		}
		if (!"paid".equals(status)) {
			return Backend.reply(false, "completed".equals(status) ? "该拍卖已完成" : "该拍卖品尚未付款");
		}
		return codeReply(request, auction);
	}

	/**
	 * BaseEntity: the initiator scanned the winner's code of a paid auction (sn, or "" from the
	 * personal centre to find it by the code): the auction is completed, the price goes to the
	 * initiator's balance and the deposits are settled.
	 */
	Object payScan(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> auction = byCode(request.state.auctions.values(), request.get("code"));
		String sn = request.get("sn");
		if (auction == null) {
			return Backend.reply(false, "二维码无效");
		}
		if (sn != null && !sn.isEmpty() && !sn.equals(auction.get("sn"))) {
			return Backend.reply(false, "二维码与拍卖品不符");
		}
		if (!AuctionArea.owns(auction, member)) {
			return Backend.reply(false, "该拍卖品不是您发起的");
		}
		String status = AuctionArea.advance(request.state, auction);
		if (!"paid".equals(status)) {
			return Backend.reply(false, "completed".equals(status) ? "该拍卖已完成" : "该拍卖品尚未付款");
		}
		auction.put("_status", "completed");
		BigDecimal price = FundAdArea.amount(auction.get("currentPrice"));
		FundAdArea.change(request.state, member, "balance", price, "1", "拍卖成交 " + auction.get("name"));
		FundAdArea.change(request.state, member, "canCash", price, null, null);
		AuctionArea.advance(request.state, auction);
		return Backend.reply(true, "交易完成");
	}

	// 推荐人

	/** BeanEntity: bean = the mobileNum of the member whose QR code (its mobileNum) was scanned. */
	Object scanForIntroducer(Backend.Request request) {
		Map<String, Object> introducer = request.get("code") == null ? null : request.state.members.get(request.get("code").trim());
		if (introducer == null) {
			return Backend.reply(false, "无效的推荐人二维码");
		}
		Map<String, Object> reply = Backend.reply(true, "已获取推荐人");
		reply.put("bean", introducer.get("mobileNum"));
		return reply;
	}

	// 共用

	/** BeanEntity: bean = the address of a QR image of the record's code, issued on the first ask and kept under "_code". */
	static Map<String, Object> codeReply(Backend.Request request, Map<String, Object> record) {
		if (record.get("_code") == null) {
			record.put("_code", newCode());
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("bean", qrImage(request, (String) record.get("_code")));
		return reply;
	}

	/** The record whose "_code" is code, or null. */
	static Map<String, Object> byCode(Iterable<Map<String, Object>> records, String code) {
		Map<String, Object> found = null;
		for (Map<String, Object> record : records) {
			if (code != null && code.equals(record.get("_code"))) {
				found = record;
			}
		}
		return found;
	}

	/** A new code for a QR image (receipt, employee, auction). */
	static String newCode() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Renders text as a QR code PNG, stores it as an uploaded picture and returns its address. */
	static String qrImage(Backend.Request request, String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return request.backend.url(Backend.UPLOAD + request.state.storeImage(png.toByteArray()) + ".png");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * One page (pageNumber from 1, PAGE_SIZE rows) of rows under name; an empty first page answers
	 * none (success false, msg none), an empty later page "没有更多了".
	 */
	static Map<String, Object> page(List<? extends Object> rows, String pageNumber, String name, String none) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(pageNumber));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
		List<Object> rowsOfPage = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
		if (rowsOfPage.isEmpty()) {
			return Backend.reply(false, page == 1 ? none : "没有更多了");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put(name, rowsOfPage);
		return reply;
	}

	/** The comma-separated parts of value (none for null or ""). */
	static List<String> split(String value) {
		return value == null || value.trim().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(value.trim().split("\\s*,\\s*"));
	}

	/** The maps of a list value; none for anything else. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Object value) {
		List<Map<String, Object>> maps = new ArrayList<>();
		if (value instanceof Iterable) {
			for (Object v : (Iterable<?>) value) {
				if (v instanceof Map) {
					maps.add((Map<String, Object>) v);
				}
			}
		}
		return maps;
	}

	/** Every item (OrderItemBean's names) of every seller part of an order. */
	static List<Map<String, Object>> items(Map<String, Object> order) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> part : maps(order.get("appOrderSellerItem"))) {
			items.addAll(maps(part.get("appOrderItems")));
		}
		return items;
	}

	private static Map<String, Object> item(List<Map<String, Object>> items, String sn) {
		for (Map<String, Object> item : items) {
			if (sn.equals(String.valueOf(item.get("sn")))) {
				return item;
			}
		}
		return null;
	}
}
