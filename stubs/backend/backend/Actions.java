/*
 * Stand-in: a small working replacement of the app's own backend, for running and testing here.
 * This file does the work of every action the app sends (ZenbedorLogicImpl's module/do pairs,
 * the ImageUpload of DocPublish and PayAPI CreateOrder of PayWayActivity) on the data in Data.
 * Field names are those of the app's Param, Result and model classes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import backend.Data.CloudItem;
import backend.Data.College;
import backend.Data.Comment;
import backend.Data.Doc;
import backend.Data.Log;
import backend.Data.Order;
import backend.Data.Subscription;
import backend.Data.University;
import backend.Data.User;

class Actions {

	/** page size of MySubscriptions and GetUserDocuments (the app leaves it to the server) */
	static final int PAGE = 10;
	/** print rates in fen: one side of a sheet, a sheet printed on both sides, express delivery */
	static final int SINGLE_RATE = 20, DUPLEX_RATE = 30, DELIVERY = 500;

	private final BackendServer server;
	private final Data data;
	private final SecureRandom random = new SecureRandom();
	private final String apkPath;

	/** A failure: answered as {isOk:false, error:message}. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	Actions(BackendServer server) {
		this.server = server;
		this.data = server.data;
		apkPath = "/files/app/zenbedor-" + server.version + ".apk";
		// a placeholder: the app's install check refuses it
		data.files.put(apkPath, ("placeholder apk of version " + server.version + "\n").getBytes());
	}

	JsonObject call(String key, JsonObject p, String ip) {
		synchronized (data) {
			try {
				switch (key) {
				case "SuperAPI/Login": return login(p);
				case "SuperAPI/Register": return register(p);
				case "SubscribeAPI/UpdateUserInfo": return updateUserInfo(p);
				case "SubscribeAPI/GetMyHomePageInfo": return homePageInfo(p);
				case "SubscribeAPI/UpdateByVersion": return updateByVersion(p);
				case "SuperAPI/GetAllProvinces": return provinces();
				case "SuperAPI/GetUniversities": return universities(p);
				case "SuperAPI/GetColleges": return colleges(p);
				case "SuperAPI/SelectedSchoolCollege": return selectSchool(p);
				case "SuperAPI/GetSchoolInfo": return schoolInfo(p);
				case "SuperAPI/BeginPublich": return beginPublish(p);
				case "SuperAPI/PublishDocument": return publishDocument(p);
				case "SuperAPI/SearchDocument": return search(p);
				case "SuperAPI/GetDocumentInfo": return documentInfo(p);
				case "SuperAPI/RefreshFileImages": return refreshImages(p);
				case "SuperAPI/DownloadFile": return download(p, ip);
				case "SuperAPI/SendMail": return sendMail(p, ip);
				case "SuperAPI/GetPrintPrice": return printPrice(p);
				case "SuperAPI/CommentDocument": return comment(p);
				case "SuperAPI/GetHotWords": return hotWords();
				case "SuperAPI/timeMachineInfo": return timeMachine(p);
				case "SubscribeAPI/PublishManager": return publishManager(p);
				case "SubscribeAPI/AddToGarbage": return addToGarbage(p);
				case "SubscribeAPI/SubscribeUser": return subscribe(p);
				case "SubscribeAPI/CancelSubscribe": return cancelSubscribe(p);
				case "SubscribeAPI/MySubscriptions": return mySubscriptions(p);
				case "SubscribeAPI/ClearPushNum": return clearPushNum(p);
				case "SubscribeAPI/GetSubscribeInfo": return subscribeInfo(p);
				case "SubscribeAPI/GetUserDocuments": return userDocuments(p);
				case "SubscribeAPI/ReportUser": return report(p);
				case "SubscribeAPI/XZPrint": return xzPrint(p, ip);
				case "SuperAPI/operate": return operate(p, ip);
				case "PayAPI/CreateOrder": return createOrder(p);
				case "PayAPI/ClientPayResult": return payResult(p, ip);
				case "CloudBagAPI/GetCloudBagInfo": return cloudBag(p);
				case "CloudBagAPI/CollectFile": return collect(p);
				case "CloudBagAPI/UnCollectFile": return uncollect(p);
				case "CloudBagAPI/CreateFolder": return createFolder(p);
				case "CloudBagAPI/RenameFolder": return renameFolder(p);
				case "CloudBagAPI/MoveFile": return moveFile(p);
				case "CloudBagAPI/RemarkFile": return remarkFile(p);
				default: return fail("没有这个接口：" + key);
				}
			} catch (Fail f) {
				return fail(f.getMessage());
			}
		}
	}

	// ---------------------------------------------------------------- replies and params

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("isOk", true);
		o.addProperty("rcode", 0);
		return o;
	}

	/** ok() carrying value under key */
	static JsonObject ok(String key, JsonElement value) {
		JsonObject o = ok();
		o.add(key, value);
		return o;
	}

	static JsonObject fail(String error) {
		JsonObject o = new JsonObject();
		o.addProperty("isOk", false);
		o.addProperty("rcode", 1);
		o.addProperty("error", error);
		return o;
	}

	private static JsonObject failList(String error, String listKey) {
		JsonObject o = fail(error);
		o.add(listKey, new JsonArray());
		return o;
	}

	private static JsonElement get(JsonObject p, String k) {
		JsonElement e = p.get(k);
		return e == null || e.isJsonNull() ? null : e;
	}

	private static String s(JsonObject p, String k) {
		JsonElement e = get(p, k);
		return e == null ? null : e.getAsString();
	}

	private static String trim(JsonObject p, String k) {
		String v = s(p, k);
		return v == null ? "" : v.trim();
	}

	private static double d(JsonObject p, String k) {
		JsonElement e = get(p, k);
		try {
			return e == null ? 0 : e.getAsDouble();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	private static int i(JsonObject p, String k) {
		return (int) d(p, k);
	}

	private static boolean b(JsonObject p, String k) {
		JsonElement e = get(p, k);
		if (e == null) {
			return false;
		}
		String v = e.getAsString();
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static void put(JsonObject o, String k, String v) {
		if (v != null) {
			o.addProperty(k, v);
		}
	}

	private static JsonArray strings(List<String> list) {
		JsonArray a = new JsonArray();
		for (String s : list) {
			a.add(s);
		}
		return a;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private User me(JsonObject p) {
		return data.userByToken(s(p, "xztoken"));
	}

	private User need(JsonObject p) {
		User u = me(p);
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- URLs it hands out

	private String head(User u) {
		return server.base() + "/files/head/" + u.id + ".png";
	}

	private String userQr(User u) {
		return server.base() + "/files/qr/user/" + u.id + ".png";
	}

	/** = DefList.UserShareUrl + id */
	private String shareUrl(int userId) {
		return server.url() + "SuperAPI&do=ShareUser&userid=" + userId;
	}

	private String webUrl(Doc d) {
		return server.base() + "/share/doc/" + d.fileIndex + ".html";
	}

	private String docQr(Doc d) {
		return server.base() + "/files/qr/doc/" + d.fileIndex + ".png";
	}

	private String schoolIcon(int ucode) {
		return server.base() + "/files/school/" + ucode + ".png";
	}

	// ---------------------------------------------------------------- accounts

	private User newUser() {
		User u = new User();
		u.id = data.nextUserId++;
		u.created = now();
		data.users.put(u.id, u);
		return u;
	}

	private String newToken(User u) {
		String t = hex(16);
		data.tokens.put(t, u.id);
		return t;
	}

	/** the name shown to others: the nickname, or "用户<id>" while there is none */
	private static String shown(User u) {
		return empty(u.name) ? "用户" + u.id : u.name;
	}

	private JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userid", u.id);
		o.addProperty("user_name", u.name);
		put(o, "sex", u.sex);
		o.addProperty("user_icon", head(u));
		o.addProperty("ccode", u.ccode);
		o.addProperty("ucode", u.ucode);
		put(o, "phone", u.phone);
		put(o, "email", u.email);
		o.addProperty("qr_url", userQr(u));
		put(o, "weixin_token", u.weixinToken);
		return o;
	}

	/** LoginResult / RegisterResult */
	private JsonObject account(User u, String token) {
		JsonObject o = ok();
		o.add("user", userJson(u));
		o.addProperty("xztoken", token);
		o.addProperty("ucode", u.ucode);
		o.addProperty("ccode", u.ccode);
		o.addProperty("is_jump_to_bind_phone", empty(u.phone));
		o.addProperty("is_jump_to_bind_email", empty(u.email));
		return o;
	}

	private JsonObject login(JsonObject p) {
		String wx = trim(p, "weixin_token");
		User u = null;
		if (!wx.isEmpty()) {
			for (User x : data.users.values()) {
				if (wx.equals(x.weixinToken)) {
					u = x;
				}
			}
			if (u == null) {
				u = newUser();
				u.weixinToken = wx;
				u.name = trim(p, "userName");
				u.sex = s(p, "userGender");
				u.weixinIcon = s(p, "userIcon");
			}
		} else {
			String phone = trim(p, "phone");
			if (phone.isEmpty()) {
				throw new Fail("请输入手机号码");
			}
			u = data.userByPhone(phone);
			if (u == null) {
				throw new Fail("该手机号还没有注册");
			}
			String password = s(p, "password");
			if (password == null || !password.equals(u.password)) {
				throw new Fail("密码错误");
			}
		}
		return account(u, newToken(u));
	}

	private JsonObject register(JsonObject p) {
		String phone = trim(p, "phone");
		if (phone.isEmpty()) {
			throw new Fail("请填写手机号码");
		}
		User me = me(p);
		User owner = data.userByPhone(phone);
		if (b(p, "is_test")) {
			if (owner != null) {
				throw new Fail(owner == me ? "这已经是您绑定的手机号" : "该手机号已注册");
			}
			JsonObject o = ok();
			if (me != null) {
				o.add("user", userJson(me));
			}
			return o;
		}
		if (b(p, "is_reset_phone")) {
			if (me == null) {
				throw new Fail("请先登录");
			}
			if (owner != null && owner != me) {
				throw new Fail("该手机号已注册");
			}
			me.phone = phone;
			return account(me, s(p, "xztoken"));
		}
		if (owner != null) {
			throw new Fail("该手机号已注册");
		}
		String password = s(p, "password");
		if (me != null && empty(me.phone)) {
			// binding a phone to the account logged in (WeChat) that has none yet
			me.phone = phone;
			if (!empty(password)) {
				me.password = password;
			}
			return account(me, s(p, "xztoken"));
		}
		if (empty(password)) {
			throw new Fail("密码不能为空");
		}
		User u = newUser();
		u.phone = phone;
		u.password = password;
		return account(u, newToken(u));
	}

	private JsonObject updateUserInfo(JsonObject p) {
		User me = need(p);
		String name = s(p, "username"), password = s(p, "password"), email = s(p, "email"),
				alipay = s(p, "alipay"), phone = s(p, "phone");
		if (name == null && password == null && email == null && alipay == null && phone == null) {
			throw new Fail("没有要修改的内容");
		}
		if (name != null && (name.trim().isEmpty() || name.trim().length() > 16)) {
			throw new Fail("昵称长度应为1到16个字");
		}
		if (password != null && password.isEmpty()) {
			throw new Fail("密码不能为空");
		}
		if (email != null) {
			if (!email.trim().contains("@")) {
				throw new Fail("邮箱格式不正确");
			}
			for (User u : data.users.values()) {
				if (u != me && email.trim().equalsIgnoreCase(u.email)) {
					throw new Fail("对不起，该邮箱已被注册.");
				}
			}
		}
		if (phone != null) {
			User owner = data.userByPhone(phone.trim());
			if (phone.trim().isEmpty() || (owner != null && owner != me)) {
				throw new Fail(phone.trim().isEmpty() ? "请填写手机号码" : "该手机号已注册");
			}
		}
		if (alipay != null && alipay.trim().isEmpty()) {
			throw new Fail("支付宝账号不能为空");
		}
		if (name != null) me.name = name.trim();
		if (password != null) me.password = password;
		if (email != null) me.email = email.trim();
		if (phone != null) me.phone = phone.trim();
		if (alipay != null) me.alipay = alipay.trim();
		return ok();
	}

	private JsonObject homePageInfo(JsonObject p) {
		User me = need(p);
		JsonObject h = new JsonObject();
		h.addProperty("username", me.name);
		h.addProperty("userImage", head(me));
		University un = data.university(me.ucode);
		College co = data.college(me.ccode);
		h.addProperty("university", un == null ? "" : un.name);
		h.addProperty("college", co == null ? "" : co.college);
		put(h, "payAccount", me.alipay);
		put(h, "phone", me.phone);
		put(h, "email", me.email);
		// the newest document of the user or of those the user follows
		List<Integer> people = new ArrayList<Integer>();
		people.add(me.id);
		int news = 0;
		for (Subscription s : data.subscriptions) {
			if (s.subscriberId == me.id && s.active) {
				people.add(s.publisherId);
				news += s.newsNum;
			}
		}
		Doc last = null;
		for (Doc d : visible()) {
			if (people.contains(d.ownerId) && (last == null || newer(d, last))) {
				last = d;
			}
		}
		h.addProperty("fileId", last == null ? -1 : last.id);
		if (last != null) {
			h.addProperty("lastUpdateTime", last.publishedAt);
			h.addProperty("lastUsername", shown(data.users.get(last.ownerId)));
			h.addProperty("lastFileTitle", last.title);
		}
		h.addProperty("mySubscribeNews", news);
		// income of the user's documents: all of it, yesterday's, and today's sales as news
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long today = c.getTimeInMillis() / 1000, yesterday = today - 24 * 3600;
		int all = 0, yest = 0, sales = 0;
		for (Order o : data.orders.values()) {
			Doc d = data.documents.get(o.fileIndex);
			if (o.income <= 0 || d == null || d.ownerId != me.id) {
				continue;
			}
			all += o.income;
			if (o.paidAt >= yesterday && o.paidAt < today) yest += o.income;
			if (o.paidAt >= today) sales++;
		}
		// in fen: the Me screen divides by 100
		h.addProperty("myAllMoneny", all);
		h.addProperty("yestodayIncome", yest);
		h.addProperty("myWalletNews", sales);
		return ok("homePageInfo", h);
	}

	private JsonObject updateByVersion(JsonObject p) {
		boolean newer = compareVersions(server.version, s(p, "versionCode")) > 0;
		JsonObject o = ok();
		o.addProperty("isupdate", newer);
		o.addProperty("apk_url", server.base() + apkPath);
		o.addProperty("large_of_apk", data.files.get(apkPath).length / 1048576f);
		o.addProperty("updatetips", newer ? "发现新版本 " + server.version : "已是最新版本");
		o.addProperty("current_version", server.version);
		return o;
	}

	/** compares version names number by number: "1.10" > "1.9" */
	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\D+"), y = (b == null ? "" : b).split("\\D+");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			long m = k < x.length && !x[k].isEmpty() ? Long.parseLong(x[k]) : 0;
			long n = k < y.length && !y[k].isEmpty() ? Long.parseLong(y[k]) : 0;
			if (m != n) {
				return m > n ? 1 : -1;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- schools

	private JsonObject provinces() {
		JsonArray a = new JsonArray();
		for (Data.Province v : data.provinces) {
			JsonObject o = new JsonObject();
			o.addProperty("province_id", v.province_id);
			o.addProperty("province", v.province);
			a.add(o);
		}
		return ok("provinceList", a);
	}

	private JsonObject universities(JsonObject p) {
		int province = i(p, "province_id");
		String name = trim(p, "university");
		if (province == 0 && name.isEmpty()) {
			return failList("请选择省份或输入学校名称", "universityList");
		}
		JsonArray a = new JsonArray();
		for (University u : data.universities) {
			if (province != 0 ? u.province_id == province : u.name.contains(name)) {
				JsonObject o = new JsonObject();
				o.addProperty("university_id", u.university_id);
				o.addProperty("name", u.name);
				o.addProperty("sicon_id", u.sicon_id);
				a.add(o);
			}
		}
		return ok("universityList", a);
	}

	private JsonObject colleges(JsonObject p) {
		int id = i(p, "university_id");
		if (data.university(id) == null) {
			return failList("学校不存在", "collegeList");
		}
		JsonArray a = new JsonArray();
		for (College c : data.colleges) {
			if (c.university_id == id) {
				int total = 0;
				for (Doc d : visible()) {
					if (d.ccode == c.college_id) total++;
				}
				JsonObject o = new JsonObject();
				o.addProperty("college_id", c.college_id);
				o.addProperty("college", c.college);
				o.addProperty("university_id", c.university_id);
				o.addProperty("total", total);
				a.add(o);
			}
		}
		return ok("collegeList", a);
	}

	private JsonObject selectSchool(JsonObject p) {
		User me = need(p);
		int ucode = i(p, "ucode"), ccode = i(p, "ccode");
		if (data.university(ucode) == null) {
			throw new Fail("学校不存在");
		}
		College c = data.college(ccode);
		if (c == null || c.university_id != ucode) {
			throw new Fail("该学院不属于所选学校");
		}
		me.ucode = ucode;
		me.ccode = ccode;
		return ok();
	}

	private JsonObject schoolInfo(JsonObject p) {
		int ucode = i(p, "ucode"), ccode = i(p, "ccode");
		University u = data.university(ucode);
		if (u == null) {
			throw new Fail("学校不存在");
		}
		College c = data.college(ccode);
		if (ccode != 0 && (c == null || c.university_id != ucode)) {
			throw new Fail("学院不存在");
		}
		JsonObject o = ok();
		o.addProperty("uicon", schoolIcon(ucode));
		o.addProperty("uname", u.name);
		o.addProperty("cname", c == null ? "" : c.college);
		return o;
	}

	// ---------------------------------------------------------------- documents

	/** published documents that are not in the recycle bin */
	private List<Doc> visible() {
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : data.documents.values()) {
			if (d.published && !d.recycled) {
				list.add(d);
			}
		}
		return list;
	}

	private static boolean newer(Doc a, Doc b) {
		return a.publishedAt != b.publishedAt ? a.publishedAt > b.publishedAt : a.id > b.id;
	}

	private static final Comparator<Doc> NEWEST = (a, b) -> a == b ? 0 : newer(a, b) ? -1 : 1;

	/** free, the user's own, or paid for by the user */
	static boolean access(User u, Doc d) {
		return d.price <= 0 || (u != null && (u.id == d.ownerId || d.paidBy.contains(u.id)));
	}

	private Doc published(String fileIndex) {
		Doc d = fileIndex == null ? null : data.documents.get(fileIndex);
		if (d == null || !d.published) {
			throw new Fail("资料不存在");
		}
		return d;
	}

	private Doc ownDraft(User me, String fileIndex) {
		Doc d = fileIndex == null ? null : data.documents.get(fileIndex);
		if (d == null) {
			throw new Fail("资料不存在，请重新发布");
		}
		if (d.ownerId != me.id) {
			throw new Fail("这不是您发布的资料");
		}
		if (d.published) {
			throw new Fail("资料已经发布过了");
		}
		return d;
	}

	private JsonObject beginPublish(JsonObject p) {
		User me = need(p);
		Doc d = new Doc();
		d.id = data.nextDocId++;
		do {
			d.fileIndex = hex(8);
		} while (data.documents.containsKey(d.fileIndex));
		d.ownerId = me.id;
		d.created = now();
		data.documents.put(d.fileIndex, d);
		JsonObject o = ok();
		o.addProperty("file_index", d.fileIndex);
		return o;
	}

	/** The multipart ImageUpload: msg = UploadImageParam JSON, part Filedata = the page or the voice. */
	JsonObject imageUpload(String msg, String contentType, byte[] body) throws IOException {
		Map<String, BackendServer.Part> parts = BackendServer.multipart(contentType, body);
		if (msg == null && parts.containsKey("msg")) {
			msg = new String(parts.get("msg").bytes, "UTF-8");
		}
		JsonObject p;
		try {
			p = JsonParser.parseString(msg).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("缺少上传参数");
		}
		BackendServer.Part file = parts.get("Filedata");
		if (file == null || file.bytes.length == 0) {
			return fail("没有收到上传的文件");
		}
		int type = i(p, "file_type");
		byte[] page = type == 0 ? BackendServer.pageJpeg(file.bytes) : null;
		synchronized (data) {
			try {
				Doc d = ownDraft(need(p), s(p, "file_index"));
				int seq = i(p, "sequence");
				if (type == 0) {
					if (page == null) {
						throw new Fail("第" + seq + "张不是可以识别的图片");
					}
					String path = "/files/doc/" + d.fileIndex + "/p" + seq + ".jpg";
					data.files.put(path, page);
					d.pages.put(seq, path);
				} else if (type == 1) {
					if (d.voicePath != null) {
						data.files.remove(d.voicePath);
					}
					d.voicePath = "/files/doc/" + d.fileIndex + "/voice." + voiceExtension(file);
					data.files.put(d.voicePath, file.bytes);
				} else {
					throw new Fail("未知的文件类型");
				}
				return ok();
			} catch (Fail f) {
				return fail(f.getMessage());
			}
		}
	}

	private static String voiceExtension(BackendServer.Part f) {
		byte[] b = f.bytes;
		if (b.length > 5 && new String(b, 0, 5).equals("#!AMR")) return "amr";
		if (b.length > 8 && new String(b, 4, 4).equals("ftyp")) return "3gp";
		String name = f.filename == null ? "" : f.filename;
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		return ext.matches("[a-z0-9]{1,4}") ? ext : "amr";
	}

	private JsonObject publishDocument(JsonObject p) {
		User me = need(p);
		Doc d = ownDraft(me, s(p, "file_index"));
		String title = trim(p, "file_title");
		if (title.isEmpty()) {
			throw new Fail("标题不能为空");
		}
		if (d.pages.isEmpty()) {
			throw new Fail("请先上传资料图片");
		}
		int total = i(p, "total_page");
		if (total > d.pages.size()) {
			throw new Fail("资料图片没有上传完整（收到" + d.pages.size() + "张，共" + total + "张）");
		}
		List<byte[]> jpegs = new ArrayList<byte[]>();
		for (String path : d.pages.values()) {
			jpegs.add(data.files.get(path));
		}
		d.title = title;
		d.des = s(p, "file_des");
		d.tag = s(p, "file_tag");
		d.price = Math.max(0, i(p, "price"));
		d.totalPage = d.pages.size();
		d.freeViewPage = Math.max(0, Math.min(d.totalPage, i(p, "free_view_page")));
		d.fuzzyLevel = Math.max(0, Math.min(3, i(p, "fuzzy_level")));
		d.priceReduce = b(p, "is_price_reduce");
		d.push = b(p, "is_push");
		d.onlyPlatform = b(p, "is_only_platform");
		d.ucode = i(p, "ucode") != 0 ? i(p, "ucode") : me.ucode;
		d.ccode = i(p, "ccode") != 0 ? i(p, "ccode") : me.ccode;
		d.yaoheLength = d.voicePath == null ? 0 : Math.max(0, (int) d(p, "yaohe_length"));
		d.latitude = d(p, "latitude");
		d.longitude = d(p, "longitude");
		try {
			d.pdfPath = "/files/doc/" + d.fileIndex + "/" + d.fileIndex + ".pdf";
			data.files.put(d.pdfPath, BackendServer.pdf(jpegs));
			int n = 0;
			for (Map.Entry<Integer, String> e : d.pages.entrySet()) {
				if (++n > d.freeViewPage && d.fuzzyLevel > 0) {
					String path = "/files/doc/" + d.fileIndex + "/b" + e.getKey() + ".jpg";
					data.files.put(path, BackendServer.blur(data.files.get(e.getValue()), d.fuzzyLevel));
					d.blurred.put(e.getKey(), path);
				}
			}
		} catch (IOException e) {
			throw new Fail("资料生成失败：" + e.getMessage());
		}
		d.published = true;
		d.publishedAt = now();
		if (d.push) {
			for (Subscription s : data.subscriptions) {
				if (s.publisherId == me.id && s.active && s.pushSetting > 0) {
					s.newsNum++;
				}
			}
		}
		return ok();
	}

	/** URLs of the pages the user may see: all when paid, else the free ones and blurred copies of the rest */
	private List<String> previews(Doc d, boolean pay) {
		List<String> list = new ArrayList<String>();
		int n = 0;
		for (Map.Entry<Integer, String> e : d.pages.entrySet()) {
			if (pay || ++n <= d.freeViewPage) {
				list.add(server.base() + e.getValue());
			} else if (d.blurred.containsKey(e.getKey())) {
				list.add(server.base() + d.blurred.get(e.getKey()));
			}
		}
		return list;
	}

	private List<Comment> rated(Doc d) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : data.comments) {
			if (c.docId == d.id && c.rate > 0) {
				list.add(c);
			}
		}
		return list;
	}

	private static float average(List<Comment> list) {
		float sum = 0;
		for (Comment c : list) {
			sum += c.rate;
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	private static int goodCount(List<Comment> list) {
		int n = 0;
		for (Comment c : list) {
			if (c.rate >= 4) n++;
		}
		return n;
	}

	private String schoolText(int ucode, int ccode) {
		University u = data.university(ucode);
		College c = data.college(ccode);
		return ((u == null ? "" : u.name) + " " + (c == null ? "" : c.college)).trim();
	}

	/** [buffet, express] in fen for that many copies; the document's price is added while the user has not got it */
	private int[] printPrices(Doc d, User u, int copies, int duplex) {
		int sheets = duplex == 1 ? (d.totalPage + 1) / 2 : d.totalPage;
		int print = sheets * (duplex == 1 ? DUPLEX_RATE : SINGLE_RATE) * Math.max(1, copies);
		int buffet = print + (access(u, d) ? 0 : d.price);
		return new int[] { buffet, buffet + DELIVERY };
	}

	private JsonObject docInfo(Doc d, User viewer) {
		User owner = data.users.get(d.ownerId);
		boolean pay = access(viewer, d);
		List<Comment> rated = rated(d);
		List<String> previews = previews(d, pay);
		int[] print = printPrices(d, viewer, 1, 0);
		JsonObject o = new JsonObject();
		o.addProperty("file_id", String.valueOf(d.id));
		o.addProperty("file_key", d.fileIndex);
		o.addProperty("file_real_name", d.fileIndex);
		o.addProperty("file_name", d.title);
		o.addProperty("file_extension", "pdf");
		o.addProperty("file_time", d.publishedAt);
		put(o, "file_info", d.des);
		o.addProperty("price", d.price);
		o.addProperty("today_price", d.price);
		o.addProperty("get_price", d.price);
		o.addProperty("buffet_price", print[0]);
		o.addProperty("express_price", print[1]);
		o.addProperty("pay_type", 0);
		o.addProperty("is_pay", pay);
		o.addProperty("userid", d.ownerId);
		o.addProperty("user_name", owner.name);
		o.addProperty("user_description", schoolText(owner.ucode, owner.ccode));
		o.addProperty("user_icon_url", head(owner));
		o.addProperty("user_icon", head(owner));
		o.addProperty("qrcode_str", docQr(d));
		o.addProperty("web_url", webUrl(d));
		o.addProperty("yaohe_length", d.yaoheLength);
		put(o, "yaohe_url", d.voicePath == null ? null : server.base() + d.voicePath);
		o.addProperty("comment_count", rated.size());
		o.addProperty("good_comment_rate", average(rated));
		o.addProperty("good_count", goodCount(rated));
		o.addProperty("file_views", d.views);
		o.addProperty("file_downs", d.downs);
		o.addProperty("is_only_platform", d.onlyPlatform ? 1 : 0);
		o.addProperty("ucode", d.ucode);
		o.addProperty("ccode", d.ccode);
		University u = data.university(d.ucode);
		College c = data.college(d.ccode);
		put(o, "uname", u == null ? null : u.name);
		put(o, "cname", c == null ? null : c.college);
		put(o, "uicon", u == null ? null : schoolIcon(d.ucode));
		put(o, "thumbnail", previews.isEmpty() ? null : previews.get(0));
		o.add("viewImageUrlList", strings(previews));
		o.add("thumbnailImageUrlList", new JsonArray());
		JsonArray comments = new JsonArray();
		for (int k = rated.size() - 1; k >= 0; k--) {
			Comment x = rated.get(k);
			User w = data.users.get(x.userId);
			JsonObject j = new JsonObject();
			j.addProperty("id", x.id);
			j.addProperty("comment_user_id", x.userId);
			j.addProperty("comment_user_name", shown(w));
			j.addProperty("comment_user_icon", head(w));
			j.addProperty("reply_id", 0);
			j.addProperty("time", x.time);
			j.addProperty("content", x.content);
			j.addProperty("type", 0);
			j.addProperty("good_comment_rate", x.rate);
			j.addProperty("file_id", d.id);
			comments.add(j);
		}
		o.add("comment_list", comments);
		return o;
	}

	private JsonObject docItem(Doc d, String action) {
		List<Comment> rated = rated(d);
		User owner = data.users.get(d.ownerId);
		List<String> previews = previews(d, false);
		JsonObject o = new JsonObject();
		o.addProperty("file_id", d.id);
		o.addProperty("file_name", d.title);
		o.addProperty("file_extension", "pdf");
		o.addProperty("file_real_name", d.fileIndex);
		o.addProperty("file_key", d.fileIndex);
		o.addProperty("today_price", d.price);
		o.addProperty("price", d.price);
		o.addProperty("yaohe_length", d.yaoheLength);
		put(o, "yaohe_url", d.voicePath == null ? null : server.base() + d.voicePath);
		o.addProperty("user_action_str", action);
		put(o, "file_info", d.des);
		o.addProperty("user_description", schoolText(owner.ucode, owner.ccode));
		o.addProperty("comment_count", rated.size());
		o.addProperty("good_count", goodCount(rated));
		o.addProperty("good_comment_rate", Math.round(average(rated)));
		o.addProperty("qrcode_str", docQr(d));
		o.addProperty("web_url", webUrl(d));
		o.addProperty("file_views", d.views);
		o.addProperty("file_downs", d.downs);
		o.addProperty("buy_count", d.buys);
		o.addProperty("file_time", d.publishedAt);
		o.addProperty("ucode", d.ucode);
		o.addProperty("ccode", d.ccode);
		University u = data.university(d.ucode);
		College c = data.college(d.ccode);
		put(o, "uname", u == null ? null : u.name);
		put(o, "cname", c == null ? null : c.college);
		put(o, "uicon", u == null ? null : schoolIcon(d.ucode));
		o.addProperty("user_name", owner.name);
		o.addProperty("user_icon", head(owner));
		put(o, "thumbnail", previews.isEmpty() ? null : previews.get(0));
		return o;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.toRadians(lat2 - lat1), s = Math.toRadians(lon2 - lon1);
		double a = Math.sin(r / 2) * Math.sin(r / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(s / 2) * Math.sin(s / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JsonObject search(JsonObject p) {
		User me = me(p);
		String keyword = trim(p, "keyword");
		if (!keyword.isEmpty()) {
			data.searches.merge(keyword, 1, Integer::sum);
		}
		int order = i(p, "order"), ucode = i(p, "ucode"), ccode = i(p, "ccode");
		if (order == 5 && ucode == 0 && ccode == 0 && me != null) {
			ucode = me.ucode;
			ccode = me.ccode;
		}
		final double lat = d(p, "latitude"), lon = d(p, "longitude");
		List<Doc> list = new ArrayList<Doc>();
		String k = keyword.toLowerCase();
		for (Doc d : visible()) {
			String text = (d.title + " " + (d.tag == null ? "" : d.tag) + " " + (d.des == null ? "" : d.des)).toLowerCase();
			if ((k.isEmpty() || text.contains(k)) && (ucode == 0 || d.ucode == ucode) && (ccode == 0 || d.ccode == ccode)) {
				list.add(d);
			}
		}
		Collections.sort(list, NEWEST);
		Comparator<Doc> by = null;
		switch (order) {
		case 1: by = Comparator.comparingDouble((Doc d) -> -average(rated(d))); break;
		case 2: by = Comparator.comparingInt((Doc d) -> -d.downs); break;
		case 3: by = Comparator.comparingInt((Doc d) -> -d.views); break;
		case 4: by = Comparator.comparingInt((Doc d) -> -d.buys); break;
		case 6: by = Comparator.comparingDouble((Doc d) -> located(d) ? km(lat, lon, d.latitude, d.longitude) : Double.MAX_VALUE); break;
		default: break;
		}
		if (by != null) {
			Collections.sort(list, by); // stable: ties stay newest first
		}
		int from = Math.max(0, i(p, "from")), limit = i(p, "limit") > 0 ? i(p, "limit") : 10;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JsonArray a = new JsonArray();
		for (int n = from; n < Math.min(list.size(), from + limit); n++) {
			Doc d = list.get(n);
			String action = shown(data.users.get(d.ownerId)) + " 上传于 " + day.format(new Date(d.publishedAt * 1000));
			if (order == 6 && located(d)) {
				action += String.format(" · 距离%.1fkm", km(lat, lon, d.latitude, d.longitude));
			}
			a.add(docItem(d, action));
		}
		return ok("documentItemList", a);
	}

	private static boolean located(Doc d) {
		return d.latitude != 0 || d.longitude != 0;
	}

	private JsonObject documentInfo(JsonObject p) {
		User me = me(p);
		int id = i(p, "file_id");
		String key = !empty(s(p, "file_key")) ? s(p, "file_key") : s(p, "file_real_name");
		Doc d = id > 0 ? data.docById(id) : key == null ? null : data.documents.get(key);
		if (d == null || !d.published) {
			throw new Fail("资料不存在");
		}
		if (d.recycled && (me == null || me.id != d.ownerId)) {
			throw new Fail("该资料已被发布者删除");
		}
		d.views++;
		return ok("document", docInfo(d, me));
	}

	private JsonObject refreshImages(JsonObject p) {
		Doc d = published(s(p, "file_index"));
		boolean pay = access(me(p), d);
		JsonObject o = ok();
		o.addProperty("is_pay", pay);
		o.add("viewImageUrlList", strings(previews(d, pay)));
		return o;
	}

	private void log(User u, Doc d, int operate, String state, String address, String ip) {
		Log l = new Log();
		l.userId = u.id;
		l.docId = d.id;
		l.fileIndex = d.fileIndex;
		l.fileName = d.title;
		l.fileExtension = "pdf";
		l.operate = operate;
		l.state = state;
		l.address = address;
		l.clientIp = ip;
		l.time = now();
		data.logs.add(l);
	}

	private JsonObject download(JsonObject p, String ip) {
		User me = need(p);
		Doc d = published(s(p, "file_index"));
		if (!access(me, d)) {
			throw new Fail("请先购买该资料");
		}
		d.downs++;
		log(me, d, 1, "已下载", null, ip);
		JsonObject o = ok();
		o.addProperty("download_addr", server.base() + d.pdfPath);
		return o;
	}

	private void mail(User u, Doc d, String email, String orderNo, String ip) {
		Data.Mail m = new Data.Mail();
		m.userId = u.id;
		m.email = email;
		m.fileIndex = d.fileIndex;
		m.fileName = d.title;
		m.link = server.base() + d.pdfPath;
		m.orderNo = orderNo;
		m.time = now();
		data.mails.add(m);
		log(u, d, 0, "已发送至 " + email, null, ip);
	}

	private JsonObject sendMail(JsonObject p, String ip) {
		User me = need(p);
		String email = trim(p, "email");
		if (!email.contains("@")) {
			throw new Fail("请填写正确的邮箱");
		}
		Doc d = published(s(p, "file_index"));
		if (!access(me, d)) {
			throw new Fail("请先购买该资料");
		}
		mail(me, d, email, null, ip);
		return ok();
	}

	private JsonObject printPrice(JsonObject p) {
		Doc d = published(s(p, "file_index"));
		int[] price = printPrices(d, me(p), i(p, "total"), i(p, "duplex"));
		JsonObject o = ok();
		o.addProperty("buffet_price", price[0]);
		o.addProperty("express_price", price[1]);
		return o;
	}

	private JsonObject comment(JsonObject p) {
		User me = need(p);
		String content = trim(p, "content");
		if (content.isEmpty()) {
			throw new Fail("内容不能为空");
		}
		if (content.length() > 500) {
			throw new Fail("内容不能超过500字");
		}
		if (i(p, "type") == 2) {
			Data.Feedback f = new Data.Feedback();
			f.userId = me.id;
			f.content = content;
			f.type1 = i(p, "type1");
			f.type2 = i(p, "type2");
			f.type3 = i(p, "type3");
			f.type4 = i(p, "type4");
			f.phone = s(p, "phone");
			f.email = s(p, "email");
			f.time = now();
			data.feedback.add(f);
			return ok();
		}
		Doc d = published(s(p, "file_index"));
		Comment c = new Comment();
		c.id = data.nextCommentId++;
		c.docId = d.id;
		c.userId = me.id;
		c.content = content;
		c.rate = (float) Math.max(0, Math.min(5, d(p, "good_comment_rate")));
		c.time = now();
		data.comments.add(c);
		return ok();
	}

	private JsonObject hotWords() {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(data.searches.entrySet());
		list.sort((a, b) -> b.getValue() - a.getValue());
		List<String> words = new ArrayList<String>();
		for (int n = 0; n < Math.min(9, list.size()); n++) {
			words.add(list.get(n).getKey());
		}
		return ok("hotWordList", strings(words));
	}

	private JsonObject timeMachine(JsonObject p) {
		User me = need(p);
		int operate = i(p, "operate"), start = Math.max(0, i(p, "start")), num = i(p, "num") > 0 ? i(p, "num") : 15;
		List<Log> list = new ArrayList<Log>();
		for (int n = data.logs.size() - 1; n >= 0; n--) {
			Log l = data.logs.get(n);
			if (l.userId == me.id && (operate < 0 || l.operate == operate)) {
				list.add(l);
			}
		}
		JsonArray a = new JsonArray();
		for (int n = start; n < Math.min(list.size(), start + num); n++) {
			Log l = list.get(n);
			JsonObject o = new JsonObject();
			o.addProperty("file_name", l.fileName);
			o.addProperty("file_id", l.docId);
			o.addProperty("file_real_name", l.fileIndex);
			o.addProperty("log_time", l.time);
			o.addProperty("file_extension", l.fileExtension);
			put(o, "address", l.address);
			o.addProperty("state", l.state);
			a.add(o);
		}
		return ok("timeMachineList", a);
	}

	private JsonObject publishManager(JsonObject p) {
		User me = need(p);
		int type = i(p, "requestType"), page = Math.max(1, i(p, "page")), num = i(p, "requestNum") > 0 ? i(p, "requestNum") : 20;
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : data.documents.values()) {
			if (d.ownerId != me.id || !d.published) continue;
			boolean in = type == 3 ? d.recycled : !d.recycled && (type == 0 || (type == 1 ? d.price > 0 : type == 2 && d.price == 0));
			if (in) list.add(d);
		}
		Collections.sort(list, NEWEST);
		JsonArray a = new JsonArray();
		for (int n = (page - 1) * num; n < Math.min(list.size(), page * num); n++) {
			Doc d = list.get(n);
			JsonObject o = new JsonObject();
			put(o, "yaoheUrl", d.voicePath == null ? null : server.base() + d.voicePath);
			o.addProperty("yaoheLength", d.yaoheLength);
			o.addProperty("price", d.price);
			o.addProperty("fileName", d.title);
			o.addProperty("fileIndex", d.fileIndex);
			o.addProperty("fileType", "pdf");
			o.addProperty("fileId", d.id);
			a.add(o);
		}
		// the screen takes error "0".."3" as "no more in that tab"
		JsonObject o = a.size() == 0 ? failList(String.valueOf(type), "publishList") : ok();
		o.addProperty("requestType", type);
		if (a.size() > 0) o.add("publishList", a);
		return o;
	}

	private JsonObject addToGarbage(JsonObject p) {
		User me = need(p);
		int type = i(p, "requestType");
		if (type < 0 || type > 2) {
			throw new Fail("未知的操作");
		}
		JsonElement e = get(p, "fileIndex");
		List<Doc> docs = new ArrayList<Doc>();
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				Doc d = data.documents.get(x.getAsString());
				if (d == null || d.ownerId != me.id || !d.published) {
					throw new Fail("只能操作自己发布的资料");
				}
				docs.add(d);
			}
		}
		if (docs.isEmpty()) {
			throw new Fail("请选择要删除的文件");
		}
		for (Doc d : docs) {
			if (type == 1) {
				d.recycled = true;
			} else if (type == 0) {
				d.recycled = false;
			} else {
				data.documents.remove(d.fileIndex);
				data.files.remove(d.pdfPath);
				data.files.remove(d.voicePath);
				for (String path : d.pages.values()) data.files.remove(path);
				for (String path : d.blurred.values()) data.files.remove(path);
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- subscriptions

	private Subscription subscription(int subscriber, int publisher) {
		for (Subscription s : data.subscriptions) {
			if (s.subscriberId == subscriber && s.publisherId == publisher) {
				return s;
			}
		}
		return null;
	}

	private User other(User me, long id) {
		if (id == me.id) {
			throw new Fail("self");
		}
		User u = data.users.get((int) id);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private JsonObject subscribe(JsonObject p) {
		User me = need(p);
		User u = other(me, (long) d(p, "subscribeId"));
		Subscription s = subscription(me.id, u.id);
		if (s == null) {
			s = new Subscription();
			s.subscriberId = me.id;
			s.publisherId = u.id;
			data.subscriptions.add(s);
		}
		if (!s.active) {
			s.active = true;
			s.time = now();
		}
		s.pushSetting = Math.max(0, Math.min(2, i(p, "pushSetting")));
		return ok();
	}

	private JsonObject cancelSubscribe(JsonObject p) {
		User me = need(p);
		Subscription s = subscription(me.id, (int) d(p, "cancelId"));
		if (s == null || !s.active) {
			throw new Fail("您还没有关注该用户");
		}
		s.active = false;
		s.newsNum = 0;
		return ok();
	}

	private Doc lastDoc(int userId) {
		Doc last = null;
		for (Doc d : visible()) {
			if (d.ownerId == userId && (last == null || newer(d, last))) {
				last = d;
			}
		}
		return last;
	}

	private JsonObject mySubscriptions(JsonObject p) {
		User me = need(p);
		int page = Math.max(1, i(p, "page"));
		List<Subscription> list = new ArrayList<Subscription>();
		for (Subscription s : data.subscriptions) {
			if (s.subscriberId == me.id && s.active) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparingLong((Subscription s) -> {
			Doc d = lastDoc(s.publisherId);
			return -(d == null ? s.time : Math.max(d.publishedAt, s.time));
		}));
		JsonArray a = new JsonArray();
		for (int n = (page - 1) * PAGE; n < Math.min(list.size(), page * PAGE); n++) {
			Subscription s = list.get(n);
			User u = data.users.get(s.publisherId);
			Doc d = lastDoc(u.id);
			JsonObject o = new JsonObject();
			o.addProperty("userId", u.id);
			o.addProperty("userName", u.name);
			o.addProperty("userImage", head(u));
			o.addProperty("userIntro", intro(u));
			o.addProperty("isVUser", u.vUser);
			o.addProperty("isPlatformIdenty", u.platformIdenty);
			o.addProperty("isSubscribe", 1);
			o.addProperty("isPush", s.pushSetting);
			o.addProperty("lastUpdateTime", d == null ? 0 : d.publishedAt);
			o.addProperty("fileName", d == null ? "" : d.title);
			o.addProperty("newsNum", s.newsNum);
			a.add(o);
		}
		if (a.size() == 0) {
			return failList(page == 1 ? "您还没有关注任何人" : "没有更多关注了", "subscriptionList");
		}
		return ok("subscriptionList", a);
	}

	private String intro(User u) {
		return !empty(u.intro) ? u.intro : schoolText(u.ucode, u.ccode);
	}

	private JsonObject clearPushNum(JsonObject p) {
		User me = need(p);
		Subscription s = subscription(me.id, i(p, "subscribeId"));
		if (s == null || !s.active) {
			throw new Fail("您还没有关注该用户");
		}
		s.newsNum = 0;
		return ok();
	}

	private JsonObject subscribeInfo(JsonObject p) {
		User me = need(p);
		User u = other(me, i(p, "subscribeId"));
		Subscription s = subscription(me.id, u.id);
		JsonObject o = ok();
		o.addProperty("pushSetting", s == null ? 0 : s.pushSetting);
		o.addProperty("isSubscribe", s == null ? 0 : s.active ? 1 : 2);
		o.addProperty("userName", u.name);
		o.addProperty("isVUser", u.vUser);
		o.addProperty("isPlatformIdenty", u.platformIdenty);
		o.addProperty("userIntro", intro(u));
		o.addProperty("userImage", head(u));
		return o;
	}

	private JsonObject userDocuments(JsonObject p) {
		User me = me(p);
		User u = data.users.get(i(p, "documentUserId"));
		if (u == null) {
			return failList("用户不存在", "documents");
		}
		int page = Math.max(1, i(p, "page"));
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : visible()) {
			if (d.ownerId == u.id) list.add(d);
		}
		Collections.sort(list, NEWEST);
		JsonArray a = new JsonArray();
		for (int n = (page - 1) * PAGE; n < Math.min(list.size(), page * PAGE); n++) {
			a.add(docInfo(list.get(n), me));
		}
		if (a.size() == 0) {
			return failList(page == 1 ? "该用户还没有发布资料" : "没有更多资料了", "documents");
		}
		return ok("documents", a);
	}

	private JsonObject report(JsonObject p) {
		User me = need(p);
		User u = other(me, (long) d(p, "reportId"));
		for (Data.Report r : data.reports) {
			if (r.reporterId == me.id && r.reportedId == u.id) {
				throw new Fail("您已经举报过该用户啦！");
			}
		}
		Data.Report r = new Data.Report();
		r.reporterId = me.id;
		r.reportedId = u.id;
		r.time = now();
		data.reports.add(r);
		return ok();
	}

	private JsonObject xzPrint(JsonObject p, String ip) {
		User me = need(p);
		Doc d = published(s(p, "file_index"));
		if (!access(me, d)) {
			throw new Fail("请先购买该资料");
		}
		log(me, d, 2, "已预约打印", null, ip);
		return ok();
	}

	private JsonObject operate(JsonObject p, String ip) {
		User me = need(p);
		Doc d = data.docById(i(p, "fileid"));
		if (d == null || !d.published) {
			throw new Fail("资料不存在");
		}
		int op = i(p, "operate");
		log(me, d, op, op == 0 ? "已发送" : op == 1 ? "已下载" : op == 2 ? "已打印" : "已记录", null, ip);
		JsonObject o = ok();
		o.addProperty("client_ip", ip);
		o.addProperty("file_id", d.id);
		o.addProperty("time", now());
		o.addProperty("operate", op);
		return o;
	}

	// ---------------------------------------------------------------- pay

	private JsonObject createOrder(JsonObject p) {
		User me = need(p);
		String action = trim(p, "action");
		if (!Arrays.asList("download", "send", "express", "buffet").contains(action)) {
			throw new Fail("未知的订单类型");
		}
		Doc d = published(s(p, "file_index"));
		int amount = i(p, "amount");
		if (amount <= 0) {
			throw new Fail("订单金额不正确");
		}
		if ("send".equals(action) && !trim(p, "email").contains("@")) {
			throw new Fail("请填写正确的邮箱");
		}
		if ("express".equals(action) && (trim(p, "address").isEmpty() || trim(p, "phone").isEmpty())) {
			throw new Fail("请填写收货地址和电话");
		}
		Order o = new Order();
		o.orderNo = "XZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", data.nextOrder++);
		o.userId = me.id;
		o.fileIndex = d.fileIndex;
		o.action = action;
		o.amount = amount;
		o.channel = s(p, "channel");
		o.email = s(p, "email");
		o.phone = s(p, "phone");
		o.receiverName = s(p, "receiver_name");
		o.address = s(p, "address");
		o.total = i(p, "total");
		o.duplex = i(p, "duplex");
		o.storeId = s(p, "store_id");
		o.created = now();
		data.orders.put(o.orderNo, o);
		// the reply is the charge handed to the payment screen
		JsonObject c = ok();
		c.addProperty("id", "ch_" + o.orderNo);
		c.addProperty("object", "charge");
		c.addProperty("order_no", o.orderNo);
		c.addProperty("amount", amount);
		put(c, "channel", o.channel);
		c.addProperty("currency", "cny");
		c.addProperty("subject", d.title);
		c.addProperty("paid", false);
		c.addProperty("created", o.created);
		return c;
	}

	private JsonObject payResult(JsonObject p, String ip) {
		String no = s(p, "order_no");
		Order o = no == null ? null : data.orders.get(no);
		if (o == null) {
			throw new Fail(no == null ? "没有订单号" : "订单不存在");
		}
		if ("success".equals(o.status)) {
			return ok();
		}
		String result = trim(p, "pay_result");
		o.status = result.isEmpty() ? "unknown" : result;
		o.errorLog = s(p, "error_log");
		if ("success".equals(result)) {
			o.paidAt = now();
			User u = data.users.get(o.userId);
			Doc d = data.documents.get(o.fileIndex);
			if (d != null) {
				if (!access(u, d)) {
					d.paidBy.add(u.id);
					d.buys++;
					o.income = d.price;
				}
				if ("send".equals(o.action)) {
					mail(u, d, o.email, o.orderNo, ip);
				} else if ("express".equals(o.action)) {
					log(u, d, 2, "打印中，将快递送达", o.address, ip);
				} else if ("buffet".equals(o.action)) {
					log(u, d, 2, "打印中，请到店自取", o.address, ip);
				}
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- cloud bag

	private TreeSet<String> folders(User me) {
		return data.folders.computeIfAbsent(me.id, k -> new TreeSet<String>());
	}

	private CloudItem item(User me, JsonObject p) {
		String index = trim(p, "file_index");
		int id = i(p, "file_id");
		for (CloudItem c : data.cloud) {
			if (c.userId == me.id && (!index.isEmpty() ? index.equals(c.fileIndex) : c.docId == id)) {
				return c;
			}
		}
		return null;
	}

	private JsonObject cloudBag(JsonObject p) {
		User me = need(p);
		JsonArray a = new JsonArray();
		for (CloudItem c : data.cloud) {
			if (c.userId != me.id) continue;
			Doc d = data.documents.get(c.fileIndex);
			JsonObject o = new JsonObject();
			o.addProperty("folder", c.dir.substring(c.dir.lastIndexOf('/') + 1));
			put(o, "remark", c.remark);
			o.addProperty("file_index", c.fileIndex);
			put(o, "file_name", d == null ? null : d.title);
			o.addProperty("file_extension", "pdf");
			o.addProperty("collect_time", c.time);
			o.addProperty("dir", c.dir);
			o.addProperty("file_id", c.docId);
			o.addProperty("sign", 0);
			a.add(o);
		}
		JsonObject o = ok();
		o.add("FileInfo", a);
		o.add("folderInfo", strings(new ArrayList<String>(folders(me))));
		return o;
	}

	private JsonObject collect(JsonObject p) {
		User me = need(p);
		if (item(me, p) != null) {
			throw new Fail("已经收藏过该资料了");
		}
		String index = trim(p, "file_index");
		Doc d = !index.isEmpty() ? data.documents.get(index) : data.docById(i(p, "file_id"));
		if (d == null || !d.published) {
			throw new Fail("资料不存在");
		}
		String remark = s(p, "remark");
		if (remark != null && remark.length() > 100) {
			throw new Fail("备注不能超过100字");
		}
		CloudItem c = new CloudItem();
		c.userId = me.id;
		c.docId = d.id;
		c.fileIndex = d.fileIndex;
		c.remark = remark;
		c.time = now();
		data.cloud.add(c);
		return ok();
	}

	private CloudItem needItem(User me, JsonObject p) {
		CloudItem c = item(me, p);
		if (c == null) {
			throw new Fail("没有收藏该资料");
		}
		return c;
	}

	private JsonObject uncollect(JsonObject p) {
		User me = need(p);
		data.cloud.remove(needItem(me, p));
		return ok();
	}

	private static String folderPath(String dir, String name) {
		String d = dir == null ? "" : dir.trim().replaceAll("/+$", "");
		return d.isEmpty() ? name : d + "/" + name;
	}

	private JsonObject createFolder(JsonObject p) {
		User me = need(p);
		String name = trim(p, "floder");
		if (name.isEmpty() || name.contains("/")) {
			throw new Fail("文件夹名称不正确");
		}
		String path = folderPath(s(p, "dir"), name);
		if (!folders(me).add(path)) {
			throw new Fail("文件夹已存在");
		}
		return ok();
	}

	private JsonObject renameFolder(JsonObject p) {
		User me = need(p);
		String before = trim(p, "before_dir").replaceAll("/+$", ""), after = trim(p, "after_dir").replaceAll("/+$", "");
		TreeSet<String> all = folders(me);
		if (!all.contains(before)) {
			throw new Fail("文件夹不存在");
		}
		if (after.isEmpty() || all.contains(after)) {
			throw new Fail(after.isEmpty() ? "文件夹名称不正确" : "文件夹已存在");
		}
		for (String f : new ArrayList<String>(all)) {
			if (f.equals(before) || f.startsWith(before + "/")) {
				all.remove(f);
				all.add(after + f.substring(before.length()));
			}
		}
		for (CloudItem c : data.cloud) {
			if (c.userId == me.id && (c.dir.equals(before) || c.dir.startsWith(before + "/"))) {
				c.dir = after + c.dir.substring(before.length());
			}
		}
		return ok();
	}

	private JsonObject moveFile(JsonObject p) {
		User me = need(p);
		CloudItem c = needItem(me, p);
		c.dir = trim(p, "after_dir");
		return ok();
	}

	private JsonObject remarkFile(JsonObject p) {
		User me = need(p);
		CloudItem c = needItem(me, p);
		String remark = s(p, "remark");
		if (remark != null && remark.length() > 100) {
			throw new Fail("备注不能超过100字");
		}
		c.remark = remark;
		return ok();
	}

	// ---------------------------------------------------------------- GET resources

	/** PNG QR code: type "user" encodes the user's share URL, type "doc" the document's web page. */
	byte[] outputQr(String type, String param) throws IOException {
		String text = null;
		synchronized (data) {
			if ("user".equals(type)) {
				try {
					User u = data.users.get(Integer.parseInt(param));
					text = u == null ? null : shareUrl(u.id);
				} catch (RuntimeException e) {
					text = null;
				}
			} else if ("doc".equals(type)) {
				Doc d = param == null ? null : data.documents.get(param);
				text = d == null || !d.published ? null : webUrl(d);
			}
		}
		return text == null ? null : BackendServer.qr(text);
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** the publisher's page that ShareUser links open */
	String userPage(String id) {
		synchronized (data) {
			User u;
			try {
				u = data.users.get(Integer.parseInt(id));
			} catch (RuntimeException e) {
				u = null;
			}
			if (u == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
					.append(html(shown(u))).append("</title></head><body><h1>").append(html(shown(u))).append("</h1><p>")
					.append(html(intro(u))).append("</p><ul>");
			List<Doc> docs = visible();
			Collections.sort(docs, NEWEST);
			for (Doc d : docs) {
				if (d.ownerId == u.id) {
					sb.append("<li><a href=\"").append(html(webUrl(d))).append("\">").append(html(d.title)).append("</a></li>");
				}
			}
			return sb.append("</ul></body></html>").toString();
		}
	}

	/** the document's page (web_url) */
	String docPage(String fileIndex) {
		synchronized (data) {
			Doc d = data.documents.get(fileIndex);
			if (d == null || !d.published || d.recycled) {
				return null;
			}
			User u = data.users.get(d.ownerId);
			StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
					.append(html(d.title)).append("</title></head><body><h1>").append(html(d.title)).append("</h1><p>")
					.append(html(d.des)).append("</p><p>").append(html(shown(u))).append(" · ")
					.append(d.price <= 0 ? "免费" : String.format("￥%.2f", d.price / 100f)).append("</p>");
			for (String url : previews(d, false)) {
				sb.append("<img src=\"").append(html(url)).append("\" width=\"300\"><br>");
			}
			return sb.append("</body></html>").toString();
		}
	}
}
