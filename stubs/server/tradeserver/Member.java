// Stands in for the trading server's member paths (profile, security data, address) and its upload host.
package tradeserver;

import static tradeserver.TradeServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

class Member {

	/** Uploaded files by their path (upload/<n>.<ext>), kept in memory. */
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	static void init() {
		on("appserver/member/my", null, Member::my);
		on("appserver/member/setInfo", null, Member::setInfo);
		on("appserver/member/bindPhone", "BindResultTO", Member::bindPhone);
		on("appserver/member/setRealname", null, r -> code(r, "75") ? set(r, "realname", "realname") : r.fail(400, "校验码无效"));
		on("appserver/member/setIdCardNo", null, r -> code(r, "76") ? set(r, "idCardNo", "idCardNo") : r.fail(400, "校验码无效"));
		on("appserver/member/setPayPwd/byPhoneNum", null, r -> code(r, "74") ? set(r, "payPassword", "pwd") : r.fail(400, "校验码无效"));
		on("appserver/member/setPayPwd/byOldPwd", null, r -> r.member().optString("payPassword").equals(r.p("oldPwd")) ? set(r, "payPassword", "pwd") : r.fail(400, "原支付密码错误"));
		on("appserver/member/setLoginPwd", null, Member::setLoginPwd);
		on("appserver/member/addIDCardPic", null, r -> set(r, "frontPic", "frontPic", "backPic", "backPic"));
		on("appserver/member/getAddress", "AddressTO", Member::getAddress);
		on("appserver/member/setAddress", "AddressTO", Member::setAddress);
		on("appserver/member/deleteAddress", null, r -> r.member().remove("address") != null ? r.out : r.fail(400, "暂无邮寄地址"));
		on("upload", null, Member::upload);
		on("upload/*", null, r -> uploads.containsKey(String.join("/", r.seg)) ? uploads.get(String.join("/", r.seg)) : r.fail(404, "文件不存在"));
	}

	/** Copies request parameters into the member: pairs of the member's key and the parameter. */
	static JSONObject set(Req r, String... keyParam) throws Exception {
		for (int i = 0; i < keyParam.length; i += 2)
			r.member().put(keyParam[i], r.p(keyParam[i + 1]));
		return r.out;
	}

	/** The SMS code of this type sent to the member's phone (used up). */
	static boolean code(Req r, String type) {
		return smsOk(r.member().optString("phoneNum"), type, r.p("checkCode"), true);
	}

	/** The phone a code of this type was sent to, other than the one given (null when none). */
	static String phoneOf(String type, String code, String not) {
		for (Map.Entry<String, String> e : sms.entrySet())
			if (e.getKey().endsWith("/" + type) && e.getValue().equals(code) && !e.getKey().startsWith(not + "/"))
				return e.getKey().substring(0, e.getKey().indexOf('/'));
		return null;
	}

	/**
	 * Read as MemberInfoTO (the hub, the safety check) or, with clz=MemberTO, as MemberTO (the profile):
	 * the keys of both. idCardPicStatus 1 = may upload, 2 = uploaded (under review).
	 */
	static Object my(Req r) throws Exception {
		JSONObject m = r.member(), a = m.optJSONObject("address");
		for (String k : new String[] {"id", "username", "nickname", "realname", "phoneNum", "autoRegisteredUser", "qq", "email", "question"})
			r.out.putOpt(k, m.opt(k));
		boolean pics = m.has("frontPic");
		return r.out.put("CLZ", "MemberTO".equals(r.p("clz")) ? "MemberTO" : "MemberInfoTO").put("token", r.p("token"))
				.put("availBalance", String.format("%.2f", m.optDouble("availBalance", 0)))
				.put("hasPayPwd", !m.optString("payPassword").isEmpty()).put("hasIdCardNo", !m.optString("idCardNo").isEmpty())
				.put("idCardPicStatus", pics ? 2 : 1).put("authIDCardStatus", pics ? "process" : "unauth")
				.put("address", a == null ? "" : a.getString("province") + a.getString("city") + a.getString("district") + a.getString("street"));
	}

	/** The safety check's form: only the missing data is sent; an auto-registered member sends no code. */
	static Object setInfo(Req r) throws Exception {
		JSONObject m = r.member();
		if (!m.optBoolean("autoRegisteredUser") && !code(r, "77"))
			return r.fail(400, "校验码无效");
		for (String[] k : new String[][] {{"payPassword", "payPwd"}, {"realname", "realname"}, {"idCardNo", "idCardNo"}})
			if (r.p.containsKey(k[1]))
				m.put(k[0], r.p(k[1]));
		return r.out;
	}

	/** A first phone (code type 71 sent to it) or a new one (type 79 to the old phone and to the new). */
	static Object bindPhone(Req r) throws Exception {
		JSONObject m = r.member();
		String old = m.optString("phoneNum"), rebind = r.p.containsKey("oldCheckCode") ? "79" : "71";
		String phone = phoneOf(rebind, r.p("checkCode"), old);
		if (phone == null || rebind.equals("79") && !smsOk(old, "79", r.p("oldCheckCode"), false))
			return r.fail(400, "校验码无效");
		if (find("members", "phoneNum", phone) != null)
			return r.fail(400, "该手机号已绑定其他账号");
		smsOk(old, "79", r.p("oldCheckCode"), true);
		smsOk(phone, rebind, r.p("checkCode"), true);
		m.put("phoneNum", phone);
		return r.out.put("token", r.p("token"));
	}

	static Object setLoginPwd(Req r) throws Exception {
		JSONObject m = r.member();
		if (!m.getString("password").equals(r.p("oldPwd")))
			return r.fail(400, "原密码错误");
		m.put("password", r.p("pwd")).put("isInitPhoneMember", false);
		return r.out;
	}

	/** 304: the member has no address yet. */
	static Object getAddress(Req r) throws Exception {
		JSONObject a = r.member().optJSONObject("address");
		return a == null ? r.fail(304, "暂无邮寄地址") : copy(a, r.out);
	}

	static Object setAddress(Req r) throws Exception {
		JSONObject m = r.member(), a = m.optJSONObject("address");
		a = new JSONObject().put("id", a != null ? a.getInt("id") : nextId++);
		for (String k : new String[] {"name", "province", "city", "district", "street", "postcode", "phone"})
			a.put(k, r.p(k));
		m.put("address", a);
		return copy(a, r.out);
	}

	static JSONObject copy(JSONObject from, JSONObject to) throws Exception {
		for (Iterator<String> k = from.keys(); k.hasNext();) {
			String key = k.next();
			to.put(key, from.get(key));
		}
		return to;
	}

	/**
	 * The upload host: a multipart form with the file as file0. Answers statusCode 1 and fileList [{url, iconUrls
	 * (one a size in "is")}]; with rd (an app-server address) it hands url and iconUrl to that path and answers
	 * its answer as well.
	 */
	static Object upload(Req r) throws Exception {
		byte[] file = multipart(r);
		if (file == null)
			return r.out.put("statusCode", 0).put("fileList", new JSONArray());
		String file0 = r.p("file0"), name = "upload/" + nextId++ + (file0.contains(".") ? file0.substring(file0.lastIndexOf('.')) : "");
		uploads.put(name, file);
		JSONObject f = new JSONObject().put("url", r.base + name);
		for (String size : r.p("is").split(";"))
			f.append("iconUrls", r.base + name + "?size=" + size);
		r.out.put("statusCode", 1).put("fileList", new JSONArray().put(f));
		if (r.p("rd").isEmpty())
			return r.out;
		URI rd = new URI(r.p("rd"));
		Req to = new Req();
		String path = rd.getPath().replaceAll("/+", "/").replaceFirst("^/", "");
		to.seg = path.split("/");
		to.base = r.base;
		form(rd.getRawQuery(), to.p);
		to.p.put("url", f.getString("url"));
		to.p.put("iconUrl", f.getJSONArray("iconUrls").getString(0));
		Object[] session = tokens.get(to.p("token")), h = PATHS.get(path);
		to.member = session == null ? null : (JSONObject) session[0];
		to.out = r.out;
		return h == null ? r.fail(404, "no such path: " + path) : ((Handler) h[1]).handle(to);
	}

	/** Puts the form's text fields into r.p (a file field's value: its file name) and answers the first file's bytes. */
	static byte[] multipart(Req r) throws Exception {
		String boundary = "--" + r.type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), body = new String(r.body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head), value = part.substring(head + 4, part.length() - 2);
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				r.p.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				if (file == null)
					file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else
				r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return file;
	}
}
