/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend replacement's memory, shared by its areas and readable by tests. The core keeps the
 * current app version, the ads, the agreements, the uploaded pictures and the places the geocoder
 * stand-in knows; an area keeps its own data in its own class, one instance per backend, got with
 * area(Class).
 */
public class State {

	/** The current app version (VersionBean's names). */
	public static class Version {
		public String versionNum;
		public String so;
		public int isCompulsory;
		public String memo;
	}

	/** One ad (the form of addAd); imgPaths are picture addresses on this backend. */
	public static class Ad {
		public long id;
		public String apiKey;
		public String title;
		public String address;
		public String lat;
		public String lng;
		public String content;
		public String adCategory;
		public String createDate;
		public List<String> imgPaths = new ArrayList<>();
	}

	/** The cities of the app's location table; the code's fixed point is always one of them. */
	static final String LOCATION_SQL = "src/main/assets/lic/location.sql";

	private long nextId = 1;
	private Version version;
	private final List<Ad> ads = new ArrayList<>();
	private final Map<String, String> agreements = new HashMap<>();
	private final Map<Long, byte[]> images = new HashMap<>();
	private final Map<String, double[]> places = new LinkedHashMap<>();
	private final Map<String, double[]> addresses = new LinkedHashMap<>();
	private final Map<Class<?>, Object> areas = new HashMap<>();

	public State() {
		agreements.put("1", "<h3>协助商家入驻协议</h3><p>协助商家入驻前请确认商家信息真实有效。</p>");
		agreements.put("0", "<h3>拍卖协议</h3><p>参与拍卖须先缴纳押金，竞拍成功后按成交价付款。</p>");
		addPlace("上海市", 31.090534, 121.23732);
		readLocationSql(new File(LOCATION_SQL));
	}

	/** A new id, unique in this backend. */
	public synchronized long nextId() {
		return nextId++;
	}

	// 版本

	public synchronized Version getVersion() {
		return version;
	}

	public synchronized void setVersion(String versionNum, String so, int isCompulsory, String memo) {
		Version v = new Version();
		v.versionNum = versionNum;
		v.so = so;
		v.isCompulsory = isCompulsory;
		v.memo = memo;
		version = v;
	}

	// 广告

	/** Adds an ad dated now and returns it, for the caller to fill in the other fields. */
	public synchronized Ad addAd(String title, String content, List<String> imgPaths) {
		Ad ad = new Ad();
		ad.id = nextId();
		ad.title = title;
		ad.content = content;
		ad.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ad.imgPaths.addAll(imgPaths);
		ads.add(ad);
		return ad;
	}

	/** The ads in the order they were added (a copy; the records are the stored ones). */
	public synchronized List<Ad> getAds() {
		return new ArrayList<>(ads);
	}

	public synchronized boolean removeAd(long id) {
		return ads.removeIf(ad -> ad.id == id);
	}

	// 协议: "1" 协助商家入驻, "0" 拍卖

	public synchronized String getAgreement(String agreementMoldEnum) {
		return agreements.get(agreementMoldEnum);
	}

	public synchronized void setAgreement(String agreementMoldEnum, String content) {
		agreements.put(agreementMoldEnum, content);
	}

	// 图片

	public synchronized long storeImage(byte[] image) {
		long id = nextId();
		images.put(id, image);
		return id;
	}

	public synchronized byte[] getImage(long id) {
		return images.get(id);
	}

	public synchronized int imageCount() {
		return images.size();
	}

	// 地点 (geocoder stand-in)

	public synchronized void addPlace(String city, double lat, double lng) {
		places.put(city, new double[] { lat, lng });
	}

	/** city -> {lat, lng} */
	public synchronized Map<String, double[]> getPlaces() {
		return new LinkedHashMap<>(places);
	}

	/** Remembers an address sent with its coordinates; ignores anything missing, unreadable or 0. */
	public synchronized void rememberAddress(String address, String lat, String lng) {
		if (address == null || address.trim().isEmpty() || lat == null || lng == null) {
			return;
		}
		try {
			double la = Double.parseDouble(lat);
			double ln = Double.parseDouble(lng);
			if (la != 0 || ln != 0) {
				addresses.put(address.trim(), new double[] { la, ln });
			}
		} catch (NumberFormatException e) {
			// not a position
		}
	}

	/**
	 * {lat, lng} of an address: an address seen with coordinates, else the known city whose name
	 * (with or without its last character, e.g. 市) the address holds, the longest name first; null
	 * when none.
	 */
	public synchronized double[] locate(String address) {
		if (address == null || address.trim().isEmpty()) {
			return null;
		}
		address = address.trim();
		if (addresses.containsKey(address)) {
			return addresses.get(address);
		}
		String best = null;
		for (String city : places.keySet()) {
			String shortName = city.length() > 2 ? city.substring(0, city.length() - 1) : city;
			if ((address.contains(city) || address.contains(shortName)) && (best == null || city.length() > best.length())) {
				best = city;
			}
		}
		return best == null ? null : places.get(best);
	}

	/** The known city nearest to lat, lng. */
	public synchronized String nearestPlace(double lat, double lng) {
		String best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Map.Entry<String, double[]> place : places.entrySet()) {
			double dLat = place.getValue()[0] - lat;
			double dLng = (place.getValue()[1] - lng) * Math.cos(Math.toRadians(lat));
			double distance = dLat * dLat + dLng * dLng;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place.getKey();
			}
		}
		return best;
	}

	// 共享记录: members, seller accounts, products and orders are used by several areas. A record maps
	// the JSON names of the app's beans to values, so a reply can carry it as it is; names starting
	// with "_" are the backend's own (passwords, captchas, owners) and never leave it (see view).

	/** Members by mobileNum (MemberBean's names). */
	public final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
	/** Seller accounts by mobileNum (LoginSellerBean's and SellerMemberInfoBean's names). */
	public final Map<String, Map<String, Object>> sellers = new LinkedHashMap<>();
	/** Products by sn. */
	public final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
	/** Orders by sn. */
	public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	/** Auctions by sn (AuctionDetailBean's names; "_member"/"_seller" the owners' mobileNum, "_status" the state's name). */
	public final Map<String, Map<String, Object>> auctions = new LinkedHashMap<>();

	/**
	 * Adds a member with MemberBean's names (balance and frozenFund "0", no withdrawal password yet) and
	 * "_password"; apiKey is null until a login gives one.
	 */
	public synchronized Map<String, Object> newMember(String mobileNum, String password) {
		Map<String, Object> member = new LinkedHashMap<>();
		member.put("id", nextId());
		member.put("mobileNum", mobileNum);
		member.put("_password", password);
		member.put("name", "");
		member.put("balance", "0");
		member.put("frozenFund", "0");
		member.put("canCash", "0");
		member.put("tradeCommission", "0");
		member.put("isNullWithdPsw", true);
		members.put(mobileNum, member);
		return member;
	}

	/**
	 * Adds a seller account with LoginSellerBean's names (figures "0", no withdrawal password yet), its id
	 * (its sn is the id as a String) and "_password"; the profile (SellerMemberInfoBean's names) comes with
	 * addSellerMemberInfo, which sets "_registered".
	 */
	public synchronized Map<String, Object> newSeller(String mobileNum, String password) {
		Map<String, Object> seller = new LinkedHashMap<>();
		long id = nextId();
		seller.put("id", id);
		seller.put("sn", String.valueOf(id));
		seller.put("mobileNum", mobileNum);
		seller.put("_password", password);
		seller.put("name", "");
		for (String figure : new String[] { "dayVolume", "totalVolume", "tradeCommission", "cashed", "balance" }) {
			seller.put(figure, "0");
		}
		seller.put("isNullWithdPsw", true);
		sellers.put(mobileNum, seller);
		return seller;
	}

	/** A new login key. */
	public synchronized String newApiKey() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}

	/** The member whose apiKey this is, or null. */
	public synchronized Map<String, Object> member(String apiKey) {
		return byApiKey(members, apiKey);
	}

	/** The seller account whose apiKey this is, or null. */
	public synchronized Map<String, Object> seller(String apiKey) {
		return byApiKey(sellers, apiKey);
	}

	private static Map<String, Object> byApiKey(Map<String, Map<String, Object>> records, String apiKey) {
		for (Map<String, Object> record : records.values()) {
			if (apiKey != null && apiKey.equals(record.get("apiKey"))) {
				return record;
			}
		}
		return null;
	}

	/** A copy of a record without the backend's own names (those starting with "_"). */
	public static Map<String, Object> view(Map<String, Object> record) {
		Map<String, Object> copy = new LinkedHashMap<>(record);
		copy.keySet().removeIf(name -> name.startsWith("_"));
		return copy;
	}

	// 各区域自己的数据

	/** The one instance of an area's own state class (public no-arg constructor), made on first use. */
	public synchronized <T> T area(Class<T> type) {
		Object value = areas.get(type);
		if (value == null) {
			try {
				value = type.getConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			areas.put(type, value);
		}
		return type.cast(value);
	}

	/**
	 * Reads the cities of the app's location.sql (INSERTs into location with city, longitude and
	 * latitude by column name, or by the table's order _id, province, city, longitude, latitude).
	 */
	private void readLocationSql(File file) {
		if (!file.isFile()) {
			return;
		}
		String sql;
		try {
			sql = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return;
		}
		Matcher insert = Pattern.compile("(?is)insert\\s+into\\s+\\S+\\s*(\\(([^)]*)\\))?\\s*values\\s*(.*?);").matcher(sql);
		while (insert.find()) {
			List<String> columns = new ArrayList<>();
			if (insert.group(2) != null) {
				for (String column : insert.group(2).split(",")) {
					columns.add(column.trim().replaceAll("['\"`]", "").toLowerCase());
				}
			}
			Matcher row = Pattern.compile("\\(([^)]*)\\)").matcher(insert.group(3));
			while (row.find()) {
				List<String> values = new ArrayList<>();
				Matcher value = Pattern.compile("'((?:[^']|'')*)'|([^,\\s]+)").matcher(row.group(1));
				while (value.find()) {
					values.add(value.group(1) != null ? value.group(1).replace("''", "'") : value.group(2));
				}
				List<String> names = columns.isEmpty()
						? (values.size() == 5 ? List.of("_id", "province", "city", "longitude", "latitude")
								: List.of("province", "city", "longitude", "latitude"))
						: columns;
				int city = names.indexOf("city");
				int lng = names.indexOf("longitude");
				int lat = names.indexOf("latitude");
				if (city < 0 || lng < 0 || lat < 0 || values.size() != names.size()) {
					continue;
				}
				try {
					addPlace(values.get(city), Double.parseDouble(values.get(lat)), Double.parseDouble(values.get(lng)));
				} catch (NumberFormatException e) {
					// not a position
				}
			}
		}
	}
}
