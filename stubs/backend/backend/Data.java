/*
 * Stand-in: a small working replacement of the app's own backend, for running and testing here.
 * This file holds what the replacement keeps in memory (accounts, schools, documents, orders, ...).
 * Everything lives in plain public fields so tests can read it; lock on the Data object while
 * reading it during a run (every action of the server runs under that lock).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Data {

	public static class User {
		public int id;
		public String phone;
		public String password; // as the app sends it
		public String email;
		public String name = "";
		public String sex;
		public String weixinToken;
		public String weixinIcon; // icon URL given at the first WeChat login
		public String alipay;
		public String intro;
		public int ucode;
		public int ccode;
		public boolean vUser;
		public boolean platformIdenty;
		public long created;
	}

	public static class Province {
		public int province_id;
		public String province;
	}

	public static class University {
		public int university_id;
		public String name;
		public int province_id;
		public int sicon_id;
	}

	public static class College {
		public int college_id;
		public String college;
		public int university_id;
	}

	public static class Doc {
		public int id;
		public String fileIndex; // also its file_real_name and file_key
		public int ownerId;
		public boolean published;
		public boolean recycled;
		public String title;
		public String des;
		public String tag;
		public int price; // fen
		public int freeViewPage;
		public int totalPage;
		public int fuzzyLevel;
		public boolean priceReduce;
		public boolean push;
		public boolean onlyPlatform;
		public int ucode;
		public int ccode;
		public int yaoheLength; // ms
		public double latitude;
		public double longitude;
		public long created;
		public long publishedAt;
		public int views;
		public int downs;
		public int buys;
		/** sequence -> served path of the uploaded page (JPEG) */
		public TreeMap<Integer, String> pages = new TreeMap<Integer, String>();
		/** sequence -> served path of the blurred preview of a page that is not free */
		public TreeMap<Integer, String> blurred = new TreeMap<Integer, String>();
		public String voicePath;
		public String pdfPath; // the downloadable document, made from the pages on publish
		/** users that paid for it */
		public Set<Integer> paidBy = new HashSet<Integer>();
	}

	public static class Comment {
		public int id;
		public int docId;
		public int userId;
		public String content;
		public float rate; // 0 = no rating: an appeal about the purchase, not shown
		public long time;
	}

	public static class Feedback {
		public int userId;
		public String content;
		public int type1, type2, type3, type4;
		public String phone;
		public String email;
		public long time;
	}

	public static class Mail {
		public int userId;
		public String email;
		public String fileIndex;
		public String fileName;
		public String link; // where the document can be fetched
		public String orderNo; // null when sent without an order
		public long time;
	}

	public static class Order {
		public String orderNo;
		public int userId;
		public String fileIndex;
		public String action; // download | send | express | buffet
		public int amount; // fen
		public String channel;
		public String email;
		public String phone;
		public String receiverName;
		public String address;
		public int total;
		public int duplex;
		public String storeId;
		public String status = "created"; // then the pay_result reported: success | fail | cancel | invalid
		public String errorLog;
		public int income; // fen credited to the uploader when it succeeded
		public long created;
		public long paidAt;
	}

	/** operation log: the time machine */
	public static class Log {
		public int userId;
		public int docId;
		public String fileIndex;
		public String fileName; // kept, so the entry outlives the document
		public String fileExtension;
		public int operate; // 0 sent, 1 downloaded, 2 printed
		public String state;
		public String address;
		public String clientIp;
		public long time;
	}

	public static class Subscription {
		public int subscriberId;
		public int publisherId;
		public int pushSetting;
		public int newsNum;
		public boolean active; // false once cancelled
		public long time;
	}

	public static class Report {
		public int reporterId;
		public int reportedId;
		public long time;
	}

	public static class CloudItem {
		public int userId;
		public int docId;
		public String fileIndex;
		public String remark;
		public String dir = "";
		public long time;
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	public final List<Province> provinces = new ArrayList<Province>();
	public final List<University> universities = new ArrayList<University>();
	public final List<College> colleges = new ArrayList<College>();
	/** by file_index, drafts included */
	public final Map<String, Doc> documents = new LinkedHashMap<String, Doc>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<Mail> mails = new ArrayList<Mail>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<Log> logs = new ArrayList<Log>();
	public final List<Subscription> subscriptions = new ArrayList<Subscription>();
	public final List<Report> reports = new ArrayList<Report>();
	public final List<CloudItem> cloud = new ArrayList<CloudItem>();
	public final Map<Integer, TreeSet<String>> folders = new HashMap<Integer, TreeSet<String>>();
	/** search keyword -> times searched */
	public final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
	/** served path -> bytes of the stored files (pages, voice, documents, apk) */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	int nextUserId = 1;
	int nextDocId = 1;
	int nextCommentId = 1;
	int nextOrder = 1;

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public synchronized Doc docById(int id) {
		for (Doc d : documents.values()) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	public synchronized University university(int id) {
		for (University u : universities) {
			if (u.university_id == id) {
				return u;
			}
		}
		return null;
	}

	public synchronized College college(int id) {
		for (College c : colleges) {
			if (c.college_id == id) {
				return c;
			}
		}
		return null;
	}

	/** Reads {provinces:[{province_id,province}], universities:[{university_id,name,province_id,sicon_id}], colleges:[{college_id,college,university_id}]}. */
	void loadSchools(Path file) throws IOException {
		JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : array(o, "provinces")) {
			JsonObject p = e.getAsJsonObject();
			Province v = new Province();
			v.province_id = p.get("province_id").getAsInt();
			v.province = p.get("province").getAsString();
			provinces.add(v);
		}
		for (JsonElement e : array(o, "universities")) {
			JsonObject p = e.getAsJsonObject();
			University v = new University();
			v.university_id = p.get("university_id").getAsInt();
			v.name = p.get("name").getAsString();
			v.province_id = p.get("province_id").getAsInt();
			v.sicon_id = p.has("sicon_id") ? p.get("sicon_id").getAsInt() : v.university_id;
			universities.add(v);
		}
		for (JsonElement e : array(o, "colleges")) {
			JsonObject p = e.getAsJsonObject();
			College v = new College();
			v.college_id = p.get("college_id").getAsInt();
			v.college = p.get("college").getAsString();
			v.university_id = p.get("university_id").getAsInt();
			colleges.add(v);
		}
	}

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}
}
