// Stand-in for the app's backend (the "manager" web app, the chat server's HTTP plugin and its XMPP
// side): the in-memory data that every HTTP area and the XMPP side share. Callers lock on the Store.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {

	static final class User {
		int id;
		String phone, password = "", nickName = "", photo = "", birthday = "", zodiac = "", constellation = "",
				bloodtype = "", qq = "", signature = "", personCardID = "", sex = "", allowSearch = "T";
		boolean temp;
		final List<Integer> order = new ArrayList<>();
	}

	static final class Member {
		int userId;
		boolean master;
		String joinTime;
	}

	static final class Family {
		int id, groupId;
		String name = "", picture = "", desc = "", createDate;
		final List<Member> members = new ArrayList<>();
	}

	static final class Address {
		int id, familyId, userId;
		String addressName, addressDescription, contact, phone, isDefault, city, contry, province, region, zipcode;
	}

	static final class Invite {
		int id, familyId, inviterId, userId;
		String status = "1", addTime;
	}

	static final class Apply {
		int id, familyId, userId, verifier;
		String detail, status = "1", addTime;
	}

	static final class Feed {
		int id, userId;
		String content, feedType, address, eventType, visibleRange, addTime;
		long ms;
		boolean deleted;
		final List<Integer> labelIds = new ArrayList<>();
		final List<String> labelNames = new ArrayList<>();
		final List<Integer> scope = new ArrayList<>();
	}

	static final class Attach {
		int id, feedId, userId, order, pwidth, pheight, voiceduration;
		String type, url, tag, address, involved, addTime;
	}

	static final class Comment {
		int id, feedId, attachId, userId, commentedId, commentType, resourceId, voiceduration, ownerId, repliedUserId;
		String resType, detail, resourceType, resourceUrl, addTime;
	}

	static final class Praise {
		int id, feedId, attachId, userId, ownerId;
		String resType, addTime;
	}

	static final class News {
		int targetUserId, commentId, praiseId;
		boolean read;
		String addTime;
	}

	static final class Favorite {
		int id, userId, feedId, referUser;
		String type, content, voiceduration, addTime;
	}

	static final class PicLabel {
		int id, userId, attachId, left, top;
		String content, type;
	}

	static final class Remind {
		int id, addUser, birthUser;
		String remindType = "", markDate = "", markDateType = "", markDetail = "", alarmTime = "", alarmTimeType = "",
				isAlarm = "F", isAlarmPerYear = "F", addTime = "";
		final List<Integer> alarmUsers = new ArrayList<>();
	}

	static final class ChatLog {
		String groupId;
		long serverTime;
		JSONObject item;
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Family> families = new LinkedHashMap<>();
	final Map<String, String> remarks = new HashMap<>();
	final Map<Integer, Address> addresses = new LinkedHashMap<>();
	final Map<Integer, Invite> invites = new LinkedHashMap<>();
	final Map<Integer, Apply> applies = new LinkedHashMap<>();
	final Map<Integer, Feed> feeds = new LinkedHashMap<>();
	final Map<Integer, Attach> attaches = new LinkedHashMap<>();
	final Map<Integer, Comment> comments = new LinkedHashMap<>();
	final Map<Integer, Praise> praises = new LinkedHashMap<>();
	final List<News> news = new ArrayList<>();
	final Map<Integer, Favorite> favorites = new LinkedHashMap<>();
	final List<PicLabel> picLabels = new ArrayList<>();
	final Map<Integer, String> userLabels = new LinkedHashMap<>();
	final Map<Integer, Remind> reminds = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final List<Map<String, String>> feedbacks = new ArrayList<>();
	final Map<String, Integer> pairGroups = new HashMap<>();
	final List<ChatLog> chatLogs = new ArrayList<>();
	/** Messages from "admin" waiting to go out over XMPP once the current request is done: {phone, body}. */
	final List<String[]> outbox = new ArrayList<>();
	final Random random = new Random();
	private final Map<String, Integer> sequences = new HashMap<>();

	Store() {
		// no endpoint creates user labels, so the label list is a fixed global one
		for (String name : new String[] { "家人", "旅行", "美食", "宝宝", "节日", "聚会", "运动", "宠物" })
			userLabels.put(next("label"), name);
	}

	int next(String kind) {
		return sequences.merge(kind, 1, Integer::sum);
	}

	// ---------------------------------------------------------------- plain helpers

	static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String nowText() {
		return fmt(now());
	}

	static long parseTime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	/** "3,7," or "3,12" -> [3, 7] (ids > 0 only). */
	static List<Integer> ids(String csv) {
		List<Integer> out = new ArrayList<>();
		if (csv != null)
			for (String part : csv.split(",")) {
				int id = num(part);
				if (id > 0 && !out.contains(id))
					out.add(id);
			}
		return out;
	}

	static String normPhone(String phone) {
		String p = str(phone).replaceAll("[^0-9+]", "");
		if (p.startsWith("+86"))
			p = p.substring(3);
		else if (p.startsWith("0086"))
			p = p.substring(4);
		else if (p.startsWith("86") && p.length() == 13)
			p = p.substring(2);
		return p.replace("+", "");
	}

	/** An ordered JSON object from key, value pairs. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	/** A nested array the app re-parses from a string field: its JSON text, or "" when empty. */
	static String nested(JSONArray a) {
		return a.isEmpty() ? "" : a.toJSONString();
	}

	// ---------------------------------------------------------------- users

	User user(int id) {
		return users.get(id);
	}

	User byPhone(String phone) {
		String n = normPhone(phone);
		if (n.isEmpty())
			return null;
		for (User u : users.values())
			if (u.phone.equals(n))
				return u;
		return null;
	}

	String remark(int setter, int target) {
		return str(remarks.get(setter + ":" + target));
	}

	/** Queues an XMPP message from admin to a registered user. */
	void notify(int userId, String body) {
		User u = user(userId);
		if (u != null && !u.temp)
			outbox.add(new String[] { u.phone, body });
	}

	// ---------------------------------------------------------------- families

	static Member member(Family f, int userId) {
		for (Member m : f.members)
			if (m.userId == userId)
				return m;
		return null;
	}

	boolean isMember(int familyId, int userId) {
		Family f = families.get(familyId);
		return f != null && member(f, userId) != null;
	}

	static int masterId(Family f) {
		for (Member m : f.members)
			if (m.master)
				return m.userId;
		return 0;
	}

	/** The user's families in the user's own order. */
	List<Family> familiesOf(int userId) {
		List<Family> out = new ArrayList<>();
		User u = user(userId);
		if (u == null)
			return out;
		for (int id : u.order) {
			Family f = families.get(id);
			if (f != null && member(f, userId) != null)
				out.add(f);
		}
		for (Family f : families.values())
			if (!out.contains(f) && member(f, userId) != null)
				out.add(f);
		return out;
	}

	Set<Integer> familyIds(int userId) {
		Set<Integer> out = new LinkedHashSet<>();
		for (Family f : familiesOf(userId))
			out.add(f.id);
		return out;
	}

	void join(Family f, int userId, boolean master) {
		if (member(f, userId) != null)
			return;
		Member m = new Member();
		m.userId = userId;
		m.master = master;
		m.joinTime = nowText();
		f.members.add(m);
		User u = user(userId);
		if (u != null && !u.order.contains(f.id))
			u.order.add(f.id);
	}

	/** Every user sharing a family with the given one, without the user. */
	Set<Integer> relatives(int userId) {
		Set<Integer> out = new LinkedHashSet<>();
		for (Family f : familiesOf(userId))
			for (Member m : f.members)
				if (m.userId != userId)
					out.add(m.userId);
		return out;
	}

	int newGroup() {
		return next("group");
	}

	/** The chat group of two users (one per unordered pair). */
	int pairGroup(int a, int b) {
		String key = Math.min(a, b) + ":" + Math.max(a, b);
		Integer g = pairGroups.get(key);
		if (g == null) {
			g = newGroup();
			pairGroups.put(key, g);
		}
		return g;
	}

	/** Pending invite of a user into a family, or null. */
	Invite pendingInvite(int familyId, int userId) {
		for (Invite i : invites.values())
			if (i.familyId == familyId && i.userId == userId && "1".equals(i.status))
				return i;
		return null;
	}

	/** A member of the family or invited into it (pending). */
	boolean inOrInvited(int familyId, int userId) {
		return isMember(familyId, userId) || pendingInvite(familyId, userId) != null;
	}

	/** MobileInfo of a user, isfriend for the given family. */
	JSONObject mobileJson(User u, int familyId) {
		return obj("id", u.id, "userId", String.valueOf(u.id), "nickname", u.nickName, "phone", u.phone, "photo",
				u.photo, "sort", "", "isfriend", inOrInvited(familyId, u.id), "zone", u.photo.isEmpty(), "istemp",
				u.temp ? "T" : "F", "isExist", "", "success", "", "fail", "", "settedNickName", "", "resultId", "");
	}

	// ---------------------------------------------------------------- feeds

	boolean canSee(int userId, Feed f) {
		if (f.deleted)
			return false;
		if (f.userId == userId)
			return true;
		Set<Integer> mine = familyIds(userId);
		if ("B".equals(f.visibleRange)) {
			for (int id : f.scope)
				if (mine.contains(id) && isMember(id, f.userId))
					return true;
			return false;
		}
		for (int id : familyIds(f.userId))
			if (mine.contains(id))
				return true;
		return false;
	}

	/** Whether the feed is shown in one of these families. */
	boolean inFamilies(Feed f, Collection<Integer> familyIds) {
		for (int id : familyIds)
			if (isMember(id, f.userId) && (!"B".equals(f.visibleRange) || f.scope.contains(id)))
				return true;
		return false;
	}

	List<Attach> attachesOf(int feedId, String type) {
		List<Attach> out = new ArrayList<>();
		for (Attach a : attaches.values())
			if (a.feedId == feedId && type.equals(a.type))
				out.add(a);
		out.sort((x, y) -> x.order != y.order ? Integer.compare(x.order, y.order) : Integer.compare(x.id, y.id));
		return out;
	}

	int favid(int userId, int feedId) {
		for (Favorite f : favorites.values())
			if (f.userId == userId && f.feedId == feedId && feedId > 0)
				return f.id;
		return 0;
	}

	JSONObject attachJson(Attach a) {
		int praise = 0, comment = 0;
		for (Praise p : praises.values())
			if (p.attachId == a.id)
				praise++;
		for (Comment c : comments.values())
			if (c.attachId == a.id)
				comment++;
		return obj("attachId", a.id, "feedId", a.feedId, "userId", a.userId, "resourceUrl", a.url, "resourceType", a.type,
				"resourceId", a.id, "pwidth", a.pwidth, "pheight", a.pheight, "attachOrder", a.order, "praiseCount", praise,
				"commentCount", comment, "voiceduration", a.voiceduration, "tag", a.tag, "address", a.address,
				"involved", a.involved, "addTime", a.addTime);
	}

	JSONObject praiseJson(Praise p) {
		User u = user(p.userId);
		return obj("praiseId", p.id, "userId", p.userId, "nickname", u.nickName, "photo", u.photo, "feedId", p.feedId,
				"attachId", p.attachId, "resType", p.resType, "newUserId", String.valueOf(p.ownerId), "addTime", p.addTime);
	}

	JSONObject commentJson(Comment c) {
		User u = user(c.userId);
		return obj("commentId", c.id, "userId", c.userId, "nickname", u.nickName, "photo", u.photo, "feedId", c.feedId,
				"attachId", c.attachId, "commentedId", c.commentedId, "commentType", c.commentType, "commentDetail",
				c.detail, "resType", c.resType, "resourceType", c.resourceType, "resourceUrl", c.resourceUrl,
				"resourceId", c.resourceId, "voiceduration", c.voiceduration, "deleteFlag", 0, "addTime", c.addTime,
				"newUserId1", String.valueOf(c.ownerId), "newUserId2", String.valueOf(c.repliedUserId));
	}

	JSONObject picLabelJson(PicLabel l) {
		return obj("labelId", l.id, "userId", l.userId, "attachId", l.attachId, "labelContent", l.content, "labelType",
				l.type, "label_left", l.left, "label_top", l.top);
	}

	/** AllFamilyUserFeed as seen by a viewer (favid is the viewer's). */
	JSONObject feedJson(Feed f, int viewer) {
		User u = user(f.userId);
		JSONArray images = new JSONArray(), voices = new JSONArray(), labels = new JSONArray(),
				picLabels = new JSONArray(), praiseList = new JSONArray(), commentList = new JSONArray();
		List<Integer> imageIds = new ArrayList<>();
		for (Attach a : attachesOf(f.id, "P")) {
			images.add(attachJson(a));
			imageIds.add(a.id);
		}
		for (Attach a : attachesOf(f.id, "S"))
			voices.add(attachJson(a));
		for (int i = 0; i < f.labelIds.size(); i++)
			labels.add(obj("labelId", f.labelIds.get(i), "labelName", f.labelNames.get(i)));
		for (PicLabel l : this.picLabels)
			if (imageIds.contains(l.attachId))
				picLabels.add(picLabelJson(l));
		for (Praise p : praises.values())
			if (p.feedId == f.id)
				praiseList.add(praiseJson(p));
		for (Comment c : comments.values())
			if (c.feedId == f.id)
				commentList.add(commentJson(c));
		return obj("feedId", f.id, "userId", f.userId, "nickname", u.nickName, "photo", u.photo, "content", f.content,
				"addTime", f.addTime, "feedType", num(f.feedType), "address", f.address, "eventType", f.eventType,
				"visibleRange", f.visibleRange, "praiseCount", praiseList.size(), "commentCount", commentList.size(),
				"favid", favid(viewer, f.id), "userFeedAttach", nested(images), "userFeedAttachVoice", nested(voices),
				"feedLabel", nested(labels), "pictureLabel", nested(picLabels), "feedPraise", nested(praiseList),
				"userComment", nested(commentList));
	}

	int unreadNews(int userId) {
		int n = 0;
		for (News e : news)
			if (e.targetUserId == userId && !e.read && newsAlive(e))
				n++;
		return n;
	}

	boolean newsAlive(News e) {
		Feed f = null;
		if (e.commentId > 0 && comments.containsKey(e.commentId))
			f = feeds.get(comments.get(e.commentId).feedId);
		if (e.praiseId > 0 && praises.containsKey(e.praiseId))
			f = feeds.get(praises.get(e.praiseId).feedId);
		return f != null && !f.deleted;
	}

	/** Records a news event for a user other than the actor and tells the user the new unread count. */
	void addNews(int target, int actor, int commentId, int praiseId) {
		if (target <= 0 || target == actor || user(target) == null)
			return;
		News e = new News();
		e.targetUserId = target;
		e.commentId = commentId;
		e.praiseId = praiseId;
		e.addTime = nowText();
		news.add(e);
		notify(target, String.valueOf(unreadNews(target)));
	}
}
