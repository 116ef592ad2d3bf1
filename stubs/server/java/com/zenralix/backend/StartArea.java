/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app's start needs: the version check (getSoftUpdate, key 1), the home page's ad pictures
 * (getAdImgs, 126), the agreements (getAgreement, 607), picture uploads (uploadImages, 2) and the
 * uploaded pictures themselves (GET /Near/upload/&lt;id&gt;.png); plus two admin calls for a
 * standalone run: adminSetVersion (versionNum, so, isCompulsory, memo) and adminAddAd (title,
 * content, imgPaths comma-separated).
 */
public class StartArea implements Area {

	@Override
	public void register(Backend backend) {
		backend.post("getSoftUpdate", this::getSoftUpdate);
		backend.post("getAdImgs", this::getAdImgs);
		backend.post("getAgreement", this::getAgreement);
		backend.post("uploadImages", this::uploadImages);
		backend.get(Backend.UPLOAD, this::image);
		backend.post("adminSetVersion", this::adminSetVersion);
		backend.post("adminAddAd", this::adminAddAd);
	}

	/** VersionEntity: appSoft only when the current version is newer than the app's versionNum. */
	Object getSoftUpdate(Backend.Request request) {
		State.Version version = request.state.getVersion();
		if (version == null || compareVersions(version.versionNum, request.get("versionNum")) <= 0) {
			return Backend.reply(false, "已是最新版本");
		}
		Map<String, Object> appSoft = new LinkedHashMap<>();
		appSoft.put("versionNum", version.versionNum);
		appSoft.put("so", version.so);
		appSoft.put("isCompulsory", version.isCompulsory);
		appSoft.put("memo", version.memo);
		Map<String, Object> reply = Backend.reply(true, version.memo);
		reply.put("appSoft", appSoft);
		return reply;
	}

	/** AdImgEntity: the picture addresses of every ad held, in the order the ads were added. */
	Object getAdImgs(Backend.Request request) {
		List<String> urls = new ArrayList<>();
		for (State.Ad ad : request.state.getAds()) {
			urls.addAll(ad.imgPaths);
		}
		if (urls.isEmpty()) {
			return Backend.reply(false, "暂无广告图片");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("urls", urls);
		return reply;
	}

	/** AgreementEntity: appAgreement.content for agreementMoldEnum "1" (merchant) or "0" (auction). */
	Object getAgreement(Backend.Request request) {
		String content = request.state.getAgreement(request.get("agreementMoldEnum"));
		if (content == null) {
			return Backend.reply(false, "没有该协议");
		}
		Map<String, Object> appAgreement = new LinkedHashMap<>();
		appAgreement.put("content", content);
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appAgreement", appAgreement);
		return reply;
	}

	/** BeanEntity: stores each Base64 field "images"; bean = their addresses, comma-separated. */
	Object uploadImages(Backend.Request request) {
		List<String> addresses = new ArrayList<>();
		for (String image : request.all("images")) {
			long id = request.state.storeImage(Base64.getMimeDecoder().decode(image));
			addresses.add(request.backend.url(Backend.UPLOAD + id + ".png"));
		}
		if (addresses.isEmpty()) {
			return Backend.reply(false, "没有图片");
		}
		Map<String, Object> reply = Backend.reply(true, "上传成功");
		reply.put("bean", String.join(",", addresses));
		return reply;
	}

	/** GET /Near/upload/&lt;id&gt;.png: the stored picture's bytes. */
	Object image(Backend.Request request) {
		String name = request.path.substring(Backend.UPLOAD.length());
		byte[] image = null;
		try {
			image = request.state.getImage(Long.parseLong(name.replaceFirst("\\.\\w+$", "")));
		} catch (NumberFormatException e) {
			// not one of ours
		}
		if (image == null) {
			return new Backend.Raw(404, "text/plain", "no such image".getBytes());
		}
		boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
		return new Backend.Raw(200, jpeg ? "image/jpeg" : "image/png", image);
	}

	Object adminSetVersion(Backend.Request request) {
		String isCompulsory = request.get("isCompulsory");
		request.state.setVersion(request.get("versionNum"), request.get("so"),
				isCompulsory == null || isCompulsory.isEmpty() ? 0 : Integer.parseInt(isCompulsory), request.get("memo"));
		return Backend.reply(true, "版本已设置");
	}

	Object adminAddAd(Backend.Request request) {
		String imgPaths = request.get("imgPaths");
		List<String> urls = imgPaths == null || imgPaths.isEmpty() ? new ArrayList<String>() : Arrays.asList(imgPaths.split(","));
		State.Ad ad = request.state.addAd(request.get("title"), request.get("content"), urls);
		Map<String, Object> reply = Backend.reply(true, "广告已添加");
		reply.put("bean", String.valueOf(ad.id));
		return reply;
	}

	/** Compares dotted version numbers part by part (a part's leading digits; none or missing = 0). */
	static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.trim().split("\\.");
		String[] y = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceFirst("^(\\d*).*$", "$1") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
