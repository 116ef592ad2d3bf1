/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Auctions: the list (getAuctionList 802), one auction as its viewer stands in it (getAuctionDetail
 * 803), its bids (getAuctionRecord 804), the participation deposit (submitDesubmitDeposit 805), bids
 * (bid 806), closing early (CloseAuction 807), my published and joined auctions
 * (getMyPublishAuctions 808, getMyparticipationAuctions 809) and the publish deposit
 * (submitPublishDeposit 813).
 * <p>
 * Auctions are State.auctions records (made by addAuctionByProduct / addAuctionBySeller). "_status"
 * follows Constant.AuctionStatus: unpublish until the publish deposit is paid, unstart until
 * startDate, starting until endDate or an early close, then successed ("_winner" = the highest
 * bidder's mobileNum) or unsuccess without bids; paid and completed come from the winner's payment and
 * the initiator's scan. A bid goes into "_bids" (AuctionRecordBean's names and "_member"), the last five
 * into appAuctionRecords, with recordCount and currentPrice; "_joined"
 * (mobileNum -> the deposit form). Deposits are frozen from the member's balance; a participant's comes
 * back when another member wins or nobody does, the winner's and the initiator's when the auction is
 * completed (or, for the initiator, unsuccessful).
 */
public class AuctionArea implements Area {

	static final List<String> STATUSES = Arrays.asList("unpublish", "unstart", "starting", "successed", "paid", "completed", "unsuccess");

	@Override
	public void register(Backend backend) {
		backend.post("getAuctionList", this::getAuctionList);
		backend.post("getAuctionDetail", this::getAuctionDetail);
		backend.post("getAuctionRecord", this::getAuctionRecord);
		backend.post("submitDesubmitDeposit", this::submitDesubmitDeposit);
		backend.post("bid", this::bid);
		backend.post("CloseAuction", this::closeAuction);
		backend.post("getMyPublishAuctions", this::getMyPublishAuctions);
		backend.post("getMyparticipationAuctions", this::getMyparticipationAuctions);
		backend.post("submitPublishDeposit", this::submitPublishDeposit);
	}

	/** AuctionListEntity: the unstarted and running auctions whose name holds nameKey, within distance metres, newest first. */
	Object getAuctionList(Backend.Request request) {
		double lat = FundAdArea.decimal(request.get("lat"));
		double lng = FundAdArea.decimal(request.get("lng"));
		double limit = FundAdArea.limit(request.get("distance"));
		String nameKey = request.get("nameKey") == null ? "" : request.get("nameKey");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> auction : request.state.auctions.values()) {
			String status = advance(request.state, auction);
			double away = distance(lat, lng, FundAdArea.decimal(str(auction.get("lat"))), FundAdArea.decimal(str(auction.get("lng"))));
			if ((status.equals("unstart") || status.equals("starting")) && str(auction.get("name")).contains(nameKey) && away <= limit) {
				Map<String, Object> bean = row(auction);
				bean.put("distance", distanceText(away));
				found.add(0, bean);
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appAuctions", FundAdArea.page(found, request.get("pageNumber")));
		return reply;
	}

	/**
	 * AuctionDetailEntity: the auction with its last bids and pictures, auctionStatus by name, and the
	 * viewer's standing: memberCategory 1 for its initiator, 0 for another signed-in member, 2 without a
	 * login; memberStatus 1 may apply, 2 may bid (deposit paid, not ended), 3 won, 4 out.
	 */
	Object getAuctionDetail(Backend.Request request) {
		Map<String, Object> auction = request.state.auctions.get(request.get("sn"));
		if (auction == null) {
			return Backend.reply(false, "该拍卖不存在");
		}
		String status = advance(request.state, auction);
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> bean = State.view(auction);
		List<Map<String, Object>> bids = bids(auction);
		int category = member == null ? 2 : owns(auction, member) ? 1 : 0;
		int memberStatus = 4;
		String myPrice = "";
		if (category == 0) {
			boolean open = status.equals("unstart") || status.equals("starting");
			boolean joined = joined(auction).containsKey(member.get("mobileNum"));
			memberStatus = !joined ? (open ? 1 : 4) : open ? 2 : member.get("mobileNum").equals(auction.get("_winner")) ? 3 : 4;
			for (Map<String, Object> bid : bids) {
				if (bid.get("_member").equals(member.get("mobileNum")) && myPrice.isEmpty()) {
					myPrice = str(bid.get("bid"));
				}
			}
		}
		bean.put("recordCount", bids.size());
		bean.put("appAuctionRecords", last(auction));
		bean.put("myPrice", myPrice);
		bean.put("memberCategory", category);
		bean.put("memberStatus", memberStatus);
		bean.put("auctionStatus", status);
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appAuctionDetail", bean);
		return reply;
	}

	/** AuctionRecordEntity: the auction's bids, newest first. */
	Object getAuctionRecord(Backend.Request request) {
		Map<String, Object> auction = request.state.auctions.get(request.get("sn"));
		if (auction == null) {
			return Backend.reply(false, "该拍卖不存在");
		}
		List<Map<String, Object>> records = new ArrayList<>();
		for (Map<String, Object> bid : bids(auction)) {
			records.add(State.view(bid));
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("auctionRecords", FundAdArea.page(records, request.get("pageNumber")));
		return reply;
	}

	/**
	 * BeanEntity: joins a member to an open auction, freezing its deposit from the balance; a balance
	 * short of it answers states -2 with bean = the number of an Alipay payment to make instead.
	 */
	Object submitDesubmitDeposit(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> auction = request.state.auctions.get(request.get("auctionId"));
		Object refused = refuse(request, member, auction, false);
		if (refused != null) {
			return refused;
		}
		if (joined(auction).containsKey(member.get("mobileNum"))) {
			return Backend.reply(false, "您已缴纳保证金，请勿重复提交");
		}
		BigDecimal deposit = FundAdArea.amount(auction.get("deposit"));
		if (FundAdArea.amount(member.get("balance")).compareTo(deposit) < 0) {
			Map<String, Object> reply = Backend.reply(false, "余额不足，请使用支付宝支付保证金");
			reply.put("states", -2);
			reply.put("bean", String.valueOf(request.state.nextId()));
			return reply;
		}
		FundAdArea.freeze(request.state, member, deposit, "拍卖保证金 " + auction.get("name"));
		Map<String, Object> form = new LinkedHashMap<>();
		for (String name : new String[] { "receiverId", "name", "cardNo", "mobile" }) {
			form.put(name, request.get(name));
		}
		form.put("deposit", deposit.toPlainString());
		form.put("frozen", true);
		joined(auction).put(str(member.get("mobileNum")), form);
		return Backend.reply(true, "报名成功，已冻结保证金￥" + deposit.toPlainString());
	}

	/** BaseEntity: a bid of a member who paid the deposit on a running auction; one not above the current price (at first the starting price) answers states -2. */
	Object bid(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> auction = request.state.auctions.get(request.get("auctionId"));
		Object refused = refuse(request, member, auction, true);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> form = joined(auction).get(member.get("mobileNum"));
		if (form == null) {
			return Backend.reply(false, "请先缴纳保证金");
		}
		BigDecimal bid;
		try {
			bid = new BigDecimal(request.get("bid")).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (RuntimeException e) {
			return Backend.reply(false, "出价格式错误");
		}
		BigDecimal current = FundAdArea.amount(auction.get("currentPrice"));
		if (bid.compareTo(current) <= 0) {
			Map<String, Object> reply = Backend.reply(false, "出价须高于当前价￥" + current.toPlainString() + "，是否重新出价？");
			reply.put("states", -2);
			return reply;
		}
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("name", form.get("name"));
		record.put("bid", bid.toPlainString());
		record.put("createDate", FundAdArea.now());
		record.put("_member", member.get("mobileNum"));
		bids(auction).add(0, record);
		auction.put("currentPrice", bid.toPlainString());
		auction.put("recordCount", (long) bids(auction).size());
		auction.put("appAuctionRecords", last(auction));
		return Backend.reply(true, "出价成功，当前价￥" + bid.toPlainString());
	}

	/** BaseEntity: the initiator ends a running auction now. */
	Object closeAuction(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> auction = request.state.auctions.get(request.get("auctionId"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		if (auction == null || !owns(auction, member)) {
			return Backend.reply(false, "只有发起人可以截止拍卖");
		}
		if (!advance(request.state, auction).equals("starting")) {
			return Backend.reply(false, "该拍卖不在进行中");
		}
		end(auction);
		String status = advance(request.state, auction);
		return Backend.reply(true, status.equals("successed") ? "拍卖已截止，成交价￥" + auction.get("currentPrice") : "拍卖已截止，无人出价，流拍");
	}

	/** MyPublishAuctionEntity: the member's own auctions, newest first; auctionStatus as its position digit. */
	Object getMyPublishAuctions(Backend.Request request) {
		return mine(request, true);
	}

	/** MyPublishAuctionEntity: the auctions the member paid a deposit for, newest first; success = won. */
	Object getMyparticipationAuctions(Backend.Request request) {
		return mine(request, false);
	}

	/**
	 * BeanEntity: the initiator's deposit for an unpublished auction, from the balance (payType "0",
	 * which publishes it) or through Alipay ("1": bean = the number of the payment to make).
	 */
	Object submitPublishDeposit(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> auction = request.state.auctions.get(request.get("auctionId"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		if (auction == null || !owns(auction, member)) {
			return Backend.reply(false, "该拍卖不存在");
		}
		if (!"unpublish".equals(auction.get("_status"))) {
			return Backend.reply(false, "保证金已缴纳，请勿重复提交");
		}
		BigDecimal deposit = FundAdArea.amount(auction.get("deposit"));
		if ("1".equals(request.get("payType"))) {
			Map<String, Object> reply = Backend.reply(true, "请使用支付宝支付保证金");
			reply.put("bean", String.valueOf(request.state.nextId()));
			return reply;
		}
		if (FundAdArea.amount(member.get("balance")).compareTo(deposit) < 0) {
			return Backend.reply(false, "余额不足，无法提交保证金");
		}
		FundAdArea.freeze(request.state, member, deposit, "发布拍卖保证金 " + auction.get("name"));
		auction.put("_depositFrozen", true);
		auction.put("_status", "unstart");
		advance(request.state, auction);
		return Backend.reply(true, "保证金缴纳成功，拍卖已发布");
	}

	// 内部

	/** The checks shared by joining and bidding; null when the member may go on. */
	private static Object refuse(Backend.Request request, Map<String, Object> member, Map<String, Object> auction, boolean bidding) {
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		if (auction == null) {
			return Backend.reply(false, "该拍卖不存在");
		}
		if (owns(auction, member)) {
			return Backend.reply(false, "不能参与自己发起的拍卖");
		}
		String status = advance(request.state, auction);
		if (status.equals("unpublish") || !bidding && !status.equals("unstart") && !status.equals("starting")) {
			return Backend.reply(false, status.equals("unpublish") ? "该拍卖尚未发布" : "该拍卖已结束");
		}
		if (bidding && !status.equals("starting")) {
			return Backend.reply(false, status.equals("unstart") ? "拍卖尚未开始" : "该拍卖已结束");
		}
		return null;
	}

	private Object mine(Backend.Request request, boolean published) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> auction : request.state.auctions.values()) {
			String status = advance(request.state, auction);
			if (published ? owns(auction, member) : joined(auction).containsKey(member.get("mobileNum"))) {
				Map<String, Object> bean = row(auction);
				bean.put("auctionStatus", String.valueOf(STATUSES.indexOf(status)));
				bean.put("success", published ? auction.get("_winner") != null : member.get("mobileNum").equals(auction.get("_winner")));
				found.add(0, bean);
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appAuctions", FundAdArea.page(found, request.get("pageNumber")));
		return reply;
	}

	/** A list row: AuctionListBean's / MyPublishAuctionBean's common names. */
	private static Map<String, Object> row(Map<String, Object> auction) {
		Map<String, Object> bean = new LinkedHashMap<>();
		for (String name : new String[] { "sn", "image", "name", "introduction", "currentPrice", "endDate" }) {
			bean.put(name, auction.get(name));
		}
		return bean;
	}

	/** Moves the auction's state on as time says (start, end), settles its deposits, and returns the state. */
	static String advance(State state, Map<String, Object> auction) {
		long now = System.currentTimeMillis();
		if ("unstart".equals(auction.get("_status")) && now >= time(auction.get("startDate"), 0)) {
			auction.put("_status", "starting");
		}
		if ("starting".equals(auction.get("_status")) && now >= time(auction.get("endDate"), Long.MAX_VALUE)) {
			end(auction);
		}
		String status = str(auction.get("_status"));
		boolean over = status.equals("successed") || status.equals("paid") || status.equals("completed") || status.equals("unsuccess");
		for (Map.Entry<String, Map<String, Object>> joined : joined(auction).entrySet()) {
			boolean winner = joined.getKey().equals(auction.get("_winner"));
			Map<String, Object> member = state.members.get(joined.getKey());
			if (Boolean.TRUE.equals(joined.getValue().get("frozen")) && member != null && over && (!winner || status.equals("completed"))) {
				FundAdArea.freeze(state, member, FundAdArea.amount(joined.getValue().get("deposit")).negate(), "退还拍卖保证金 " + auction.get("name"));
				joined.getValue().put("frozen", false);
			}
		}
		Map<String, Object> initiator = state.members.get(auction.get("_member"));
		if (Boolean.TRUE.equals(auction.get("_depositFrozen")) && initiator != null && (status.equals("completed") || status.equals("unsuccess"))) {
			FundAdArea.freeze(state, initiator, FundAdArea.amount(auction.get("deposit")).negate(), "退还发布拍卖保证金 " + auction.get("name"));
			auction.put("_depositFrozen", false);
		}
		return status;
	}

	/** Ends a running auction: successed with the highest bidder as "_winner", or unsuccess without bids. */
	private static void end(Map<String, Object> auction) {
		List<Map<String, Object>> bids = bids(auction);
		auction.put("_status", bids.isEmpty() ? "unsuccess" : "successed");
		if (!bids.isEmpty()) {
			auction.put("_winner", bids.get(0).get("_member"));
		}
	}

	static boolean owns(Map<String, Object> auction, Map<String, Object> member) {
		return member.get("mobileNum").equals(auction.get("_member"));
	}

	/** The auction's bids, newest (and highest) first. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> bids(Map<String, Object> auction) {
		return (List<Map<String, Object>>) auction.computeIfAbsent("_bids", k -> new ArrayList<Map<String, Object>>());
	}

	/** The auction's last five bids (AuctionRecordBean's names). */
	private static List<Map<String, Object>> last(Map<String, Object> auction) {
		List<Map<String, Object>> last = new ArrayList<>();
		for (Map<String, Object> bid : bids(auction).subList(0, Math.min(5, bids(auction).size()))) {
			last.add(State.view(bid));
		}
		return last;
	}

	/** The auction's participants: mobileNum -> deposit form (receiverId, name, cardNo, mobile, deposit, frozen). */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Object>> joined(Map<String, Object> auction) {
		return (Map<String, Map<String, Object>>) auction.computeIfAbsent("_joined", k -> new LinkedHashMap<String, Map<String, Object>>());
	}

	/** A date as the app writes it ("yyyy-MM-dd HH:mm", with or without seconds) in ms; otherwise when there is none. */
	static long time(Object date, long otherwise) {
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern).parse(str(date)).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return otherwise;
	}

	private static String str(Object value) {
		return value == null ? "" : value.toString();
	}

	/** Metres between two positions (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A distance as the lists show it: "850m", "12.3km". */
	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "m" : new BigDecimal(metres / 1000).setScale(1, BigDecimal.ROUND_HALF_UP) + "km";
	}
}
