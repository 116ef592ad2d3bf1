/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Member and seller accounts: captchas (305), personal and merchant registration (100, 200), the
 * personal profile (102, 106), member login by mobile and password (101) or by a third-party id
 * (105), the forgotten password (307, 308), login and withdrawal passwords (310, 311, 312), log out
 * (309), my QR code (104), seller login (201), the seller password gate (123) and the seller profile
 * behind it (214).
 * <p>
 * A captcha is six random digits per mobile, printed on this process's output (the SMS is not
 * rebuilt) and kept in Accounts.captchas for tests. A member's QR code holds its mobileNum. Every login
 * gives the record a new apiKey; loginOut removes it. A withdrawal password is kept as
 * "_cashPassword". A seller record without "_registered" answers loginSeller with states 666, whose
 * bean is true for a firm a member helped to register (MerchantArea's "_helpedBy"), which has its
 * profile already and only lacks its bank details.
 */
public class AccountArea implements Area {

	/** This area's own data. */
	public static class Accounts {
		/** mobileNum -> the captcha last sent to it. */
		public final Map<String, String> captchas = new HashMap<>();
		/** memberCategory + ":" + mobileNum of the accounts whose captcha passed forgetPassword. */
		final Set<String> resettable = new HashSet<>();
		final Random random = new Random();
	}

	private static final String[] SELLER_INFO = { "name", "businessLicence", "operateCategoryId", "operateCategoryName",
			"address", "phone", "introduction", "bankName", "depositBank", "accountName", "bankAccount", "alipayAccount",
			"freightType", "postageLimit", "postage", "images" };
	private static final String[] THIRD_PARTY = { "", "QQ用户", "微博用户", "微信用户" };

	@Override
	public void register(Backend backend) {
		backend.post("getMobileCaptcha", this::getMobileCaptcha);
		backend.post("registerPersonal", this::registerPersonal);
		backend.post("registerSeller", this::registerSeller);
		backend.post("addMemberInfo", this::addMemberInfo);
		backend.post("login", this::login);
		backend.post("thirdPartyLogin", this::thirdPartyLogin);
		backend.post("forgetPassword", this::forgetPassword);
		backend.post("resetPassword", this::resetPassword);
		backend.post("resetLoginPassword", this::resetLoginPassword);
		backend.post("loginOut", this::loginOut);
		backend.post("validatCash", this::validatCash);
		backend.post("resetCashPassword", this::resetCashPassword);
		backend.post("getMyQrCode", this::getMyQrCode);
		backend.post("updateMemberInfo", this::updateMemberInfo);
		backend.post("loginSeller", this::loginSeller);
		backend.post("validatPassword", this::validatPassword);
		backend.post("getSellerMemberInfo", this::getSellerMemberInfo);
	}

	private static Accounts accounts(Backend.Request request) {
		return request.state.area(Accounts.class);
	}

	/** Whether the captcha sent to mobileNum is this one; a passed captcha is used up. */
	private static boolean captchaPasses(Backend.Request request, String mobileNum, String captcha) {
		String sent = accounts(request).captchas.get(mobileNum);
		if (sent == null || !sent.equals(captcha)) {
			return false;
		}
		accounts(request).captchas.remove(mobileNum);
		return true;
	}

	private static boolean passwordIs(Map<String, Object> record, String password) {
		return record.get("_password") != null && record.get("_password").equals(password);
	}

	/**
	 * A member record as MemberBean with its counts: unread messages, cart lines (ShoppingArea), orders
	 * not completed (orderNum) and completed ones not evaluated (evaluateNum).
	 */
	private static Map<String, Object> memberBean(Backend.Request request, Map<String, Object> member) {
		Map<String, Object> bean = State.view(member);
		bean.put("readMessageCount", request.state.area(MessageArea.Messages.class).unread(member));
		List<?> cart = request.state.area(ShoppingArea.Data.class).carts.get(member.get("mobileNum"));
		bean.put("cartItemQuantity", cart == null ? 0 : cart.size());
		int orderNum = 0;
		int evaluateNum = 0;
		for (Map<String, Object> order : request.state.orders.values()) {
			if (member.get("mobileNum").equals(order.get("_member"))) {
				if (!"completed".equals(order.get("orderStatus"))) {
					orderNum++;
				} else if (!"1".equals(String.valueOf(order.get("evaluateStatus")))) {
					evaluateNum++;
				}
			}
		}
		bean.put("orderNum", orderNum);
		bean.put("evaluateNum", evaluateNum);
		return bean;
	}

	private static Object memberReply(Backend.Request request, Map<String, Object> member, String msg) {
		member.put("apiKey", request.state.newApiKey());
		Map<String, Object> reply = Backend.reply(true, msg);
		reply.put("appMember", memberBean(request, member));
		return reply;
	}

	/** BaseEntity: type "0" register, "1" forgotten password; the same captcha either way. */
	Object getMobileCaptcha(Backend.Request request) {
		String mobileNum = request.get("mobileNum");
		if (mobileNum == null || !mobileNum.matches("1\\d{10}")) {
			return Backend.reply(false, "手机号格式错误");
		}
		String captcha = String.format("%06d", accounts(request).random.nextInt(1000000));
		accounts(request).captchas.put(mobileNum, captcha);
		System.out.println("[backend] 验证码 " + mobileNum + ": " + captcha);
		return Backend.reply(true, "验证码已发送");
	}

	Object registerPersonal(Backend.Request request) {
		String mobileNum = request.get("mobileNum");
		String parent = request.get("parentMobileNum");
		if (request.state.members.containsKey(mobileNum)) {
			return Backend.reply(false, "该手机号已注册");
		}
		if (parent != null && !parent.isEmpty() && (parent.equals(mobileNum) || !request.state.members.containsKey(parent))) {
			return Backend.reply(false, "推荐人不存在");
		}
		if (!captchaPasses(request, mobileNum, request.get("mobileCaptcha"))) {
			return Backend.reply(false, "验证码错误");
		}
		Map<String, Object> member = request.state.newMember(mobileNum, request.get("password"));
		member.put("introducer", parent == null ? "" : parent);
		return Backend.reply(true, "注册成功");
	}

	Object registerSeller(Backend.Request request) {
		String mobileNum = request.get("mobileNum");
		if (request.state.sellers.containsKey(mobileNum)) {
			return Backend.reply(false, "该手机号已注册商家");
		}
		if (!captchaPasses(request, mobileNum, request.get("mobileCaptcha"))) {
			return Backend.reply(false, "验证码错误");
		}
		request.state.newSeller(mobileNum, request.get("password"));
		return Backend.reply(true, "注册成功，请完善商家资料");
	}

	/** BaseEntity: the new member's profile, authorized by its mobileNum and password. */
	Object addMemberInfo(Backend.Request request) {
		Map<String, Object> member = request.state.members.get(request.get("mobileNum"));
		if (member == null || !passwordIs(member, request.get("password"))) {
			return Backend.reply(false, "账号或密码错误");
		}
		for (String name : new String[] { "name", "cardNo", "bankName", "depositBank", "accountName", "bankAccount",
				"alipayAccount" }) {
			member.put(name, request.get(name));
		}
		return Backend.reply(true, "资料已完善，请登录");
	}

	/** MemberEntity: a new apiKey and the member. */
	Object login(Backend.Request request) {
		Map<String, Object> member = request.state.members.get(request.get("mobileNum"));
		if (member == null) {
			return Backend.reply(false, "该手机号未注册");
		}
		if (!passwordIs(member, request.get("password"))) {
			return Backend.reply(false, "密码错误");
		}
		return memberReply(request, member, "登录成功");
	}

	/**
	 * MemberEntity: the member of this openid and loginType ("1" QQ, "2" Weibo, "3" WeChat), made on
	 * its first login without a password, its mobileNum (the key other areas use) being loginType:openid.
	 */
	Object thirdPartyLogin(Backend.Request request) {
		String openid = request.get("openid");
		String loginType = request.get("loginType");
		if (openid == null || openid.isEmpty() || !"1".equals(loginType) && !"2".equals(loginType) && !"3".equals(loginType)) {
			return Backend.reply(false, "授权信息无效");
		}
		String key = loginType + ":" + openid;
		Map<String, Object> member = request.state.members.get(key);
		if (member == null) {
			member = request.state.newMember(key, null);
			member.put("name", THIRD_PARTY[Integer.parseInt(loginType)]);
		}
		return memberReply(request, member, "登录成功");
	}

	private static Map<String, Map<String, Object>> accountsOf(Backend.Request request) {
		return "1".equals(request.get("memberCategory")) ? request.state.sellers : request.state.members;
	}

	/** BaseEntity: step 1 of a forgotten password; memberCategory "0" member, "1" seller. */
	Object forgetPassword(Backend.Request request) {
		String mobileNum = request.get("mobileNum");
		if (!accountsOf(request).containsKey(mobileNum)) {
			return Backend.reply(false, "该手机号未注册");
		}
		if (!captchaPasses(request, mobileNum, request.get("mobileCaptcha"))) {
			return Backend.reply(false, "验证码错误");
		}
		accounts(request).resettable.add(request.get("memberCategory") + ":" + mobileNum);
		return Backend.reply(true, "验证成功，请设置新密码");
	}

	/** BaseEntity: step 2, only after forgetPassword passed for this account. */
	Object resetPassword(Backend.Request request) {
		String mobileNum = request.get("mobileNum");
		if (!accounts(request).resettable.remove(request.get("memberCategory") + ":" + mobileNum)) {
			return Backend.reply(false, "请先验证手机号");
		}
		accountsOf(request).get(mobileNum).put("_password", request.get("newPassword"));
		return Backend.reply(true, "密码重置成功");
	}

	/** BaseEntity: a member's or seller's login password, by its apiKey. */
	Object resetLoginPassword(Backend.Request request) {
		Map<String, Object> record = MessageArea.owner(request);
		if (record == null) {
			return Backend.reply(false, "请先登录");
		}
		if (!passwordIs(record, request.get("password"))) {
			return Backend.reply(false, "原密码错误");
		}
		record.put("_password", request.get("newPassword"));
		return Backend.reply(true, "密码修改成功");
	}

	Object loginOut(Backend.Request request) {
		Map<String, Object> record = MessageArea.owner(request);
		if (record == null) {
			return Backend.reply(false, "请先登录");
		}
		record.remove("apiKey");
		return Backend.reply(true, "已退出登录");
	}

	/**
	 * BeanEntity: states 601 while no withdrawal password is set; else bean = the amount that may be
	 * withdrawn (a member's canCash, a seller's balance).
	 */
	Object validatCash(Backend.Request request) {
		Map<String, Object> record = MessageArea.owner(request);
		if (record == null) {
			return Backend.reply(false, "请先登录");
		}
		if (Boolean.TRUE.equals(record.get("isNullWithdPsw"))) {
			Map<String, Object> reply = Backend.reply(false, "请先设置提现密码");
			reply.put("states", 601);
			return reply;
		}
		Map<String, Object> reply = Backend.reply(true, "验证成功");
		reply.put("bean", String.valueOf(record.get(request.state.member(request.get("apiKey")) == null ? "balance" : "canCash")));
		return reply;
	}

	/** BaseEntity: sets the withdrawal password; the old one (password) is checked once one is set. */
	Object resetCashPassword(Backend.Request request) {
		Map<String, Object> record = MessageArea.owner(request);
		if (record == null) {
			return Backend.reply(false, "请先登录");
		}
		if (record.get("_cashPassword") != null && !record.get("_cashPassword").equals(request.get("password"))) {
			return Backend.reply(false, "原提现密码错误");
		}
		record.put("_cashPassword", request.get("newPassword"));
		record.put("isNullWithdPsw", false);
		return Backend.reply(true, "提现密码设置成功");
	}

	/** BeanEntity: bean = the address of a QR image of the member's code, its mobileNum (what an introducer scan reads). */
	Object getMyQrCode(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		if (!member.get("mobileNum").toString().matches("1\\d{10}")) {
			return Backend.reply(false, "未绑定手机号，没有二维码");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("bean", OrdersArea.qrImage(request, (String) member.get("mobileNum")));
		return reply;
	}

	Object updateMemberInfo(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		member.put("phone", request.get("tel"));
		for (String name : new String[] { "name", "cardNo", "bankName", "depositBank", "accountName", "bankAccount",
				"alipayAccount" }) {
			member.put(name, request.get(name));
		}
		return Backend.reply(true, "修改成功");
	}

	/**
	 * LoginSellerEntity: a new apiKey and the seller with its figures from its orders (orderCount those
	 * not completed, totalVolume the paid amounts, dayVolume today's); states 666 while not registered.
	 */
	Object loginSeller(Backend.Request request) {
		Map<String, Object> seller = request.state.sellers.get(request.get("mobileNum"));
		if (seller == null) {
			return Backend.reply(false, "该手机号未注册商家");
		}
		if (!passwordIs(seller, request.get("password"))) {
			return Backend.reply(false, "密码错误");
		}
		if (seller.get("_registered") == null) {
			Map<String, Object> reply = Backend.reply(false, "商家资料未完善");
			reply.put("states", 666);
			reply.put("bean", seller.get("_helpedBy") != null);
			return reply;
		}
		seller.put("apiKey", request.state.newApiKey());
		Map<String, Object> bean = State.view(seller);
		bean.put("readMessageCount", request.state.area(MessageArea.Messages.class).unread(seller));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int orderCount = 0;
		BigDecimal totalVolume = BigDecimal.ZERO;
		BigDecimal dayVolume = BigDecimal.ZERO;
		for (Map<String, Object> order : request.state.orders.values()) {
			if (String.valueOf(seller.get("id")).equals(String.valueOf(order.get("_sellerId")))) {
				if (!"completed".equals(order.get("orderStatus"))) {
					orderCount++;
				}
				if ("paid".equals(order.get("paymentStatus"))) {
					totalVolume = totalVolume.add(FundAdArea.amount(order.get("amount")));
					if (String.valueOf(order.get("orderDate")).startsWith(today)) {
						dayVolume = dayVolume.add(FundAdArea.amount(order.get("amount")));
					}
				}
			}
		}
		bean.put("orderCount", orderCount);
		bean.put("totalVolume", totalVolume.setScale(2, RoundingMode.HALF_UP).toPlainString());
		bean.put("dayVolume", dayVolume.setScale(2, RoundingMode.HALF_UP).toPlainString());
		Map<String, Object> reply = Backend.reply(true, "登录成功");
		reply.put("appSellerMember", bean);
		return reply;
	}

	/** The failure reply unless apiKey is a seller's and the password is its own; null when it is. */
	private static Object sellerPasswordFailure(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		return passwordIs(seller, request.get("password")) ? null : Backend.reply(false, "密码错误");
	}

	Object validatPassword(Backend.Request request) {
		Object failure = sellerPasswordFailure(request);
		return failure != null ? failure : Backend.reply(true, "验证成功");
	}

	/** SellerMemberInfoEntity: the profile fields (SellerMemberInfoBean's names) of the seller record. */
	Object getSellerMemberInfo(Backend.Request request) {
		Object failure = sellerPasswordFailure(request);
		if (failure != null) {
			return failure;
		}
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		Map<String, Object> info = new LinkedHashMap<>();
		for (String name : SELLER_INFO) {
			if (seller.get(name) != null) {
				info.put(name, seller.get(name));
			}
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appSellerMemberInfo", info);
		return reply;
	}
}
