// Stand-in for the app's backend: users, login, SMS codes, settings, feedback, client version,
// reminders and the server clock ("manager" web app paths).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Api;
import stubserver.StubServer.Req;
import stubserver.Store.Attach;
import stubserver.Store.Feed;
import stubserver.Store.Invite;
import stubserver.Store.Remind;
import stubserver.Store.User;

/**
 * Registers lambdas that each read a Req and answer with a short status string or fastjson text,
 * all working on the shared Store while StubServer.handle holds its lock. Users invited by phone
 * exist as temp entries: isRegisted, login, password reset and the "wjmm" SMS scene treat them as
 * unregistered, and addUsers turns such an entry into a full account in place instead of adding a
 * second one. Reminders are listed for their creator and for every id in alarmUsers. fillRemind
 * changes only the fields present in the request, so add and update share it. getVersion offers an
 * update only when the server's version compares higher, part by part, than the client's
 * versionName.
 */
final class UserApi {

	private UserApi() {
	}

	static void register(Map<String, Api> r, Store s, StubServer server) {
		String m = StubServer.MANAGER;

		// ------------------------------------------------------------ register / login / password
		r.put(m + "/users/isRegisted.action", q -> {
			User u = s.byPhone(q.s("phone"));
			return u != null && !u.temp ? "3" : "2";
		});
		r.put(m + "/verifySMS/insertVerifySMS.action", q -> {
			String mobile = Store.normPhone(q.s("mobile")), scene = q.s("scene");
			if ("wjmm".equals(scene)) {
				User u = s.byPhone(mobile);
				if (u == null || u.temp)
					return "-1";
			}
			String code = String.format("%04d", s.random.nextInt(10000));
			s.smsCodes.put(mobile + "|" + scene, code);
			System.out.println("SMS to " + mobile + ": " + code);
			return "1";
		});
		r.put(m + "/verifySMS/selectVerifySMS.action", q -> {
			String code = s.smsCodes.get(Store.normPhone(q.s("mobile")) + "|" + q.s("scene"));
			return code != null && code.equals(q.s("code").trim()) ? "1" : "0";
		});
		r.put(m + "/users/addUsers.action", q -> {
			String phone = Store.normPhone(q.s("phone"));
			if (phone.isEmpty() || q.s("password").isEmpty())
				return "2";
			User u = s.byPhone(phone);
			if (u != null && !u.temp)
				return "3";
			if (u == null) {
				u = new User();
				u.id = s.next("user");
				u.phone = phone;
				s.users.put(u.id, u);
			}
			// a user invited by phone becomes a real one, keeping memberships and invites
			u.temp = false;
			u.password = q.s("password");
			u.photo = q.s("photoUrl");
			if (q.has("nickName"))
				u.nickName = q.s("nickName");
			u.birthday = q.s("birthday");
			u.zodiac = q.s("zodiac");
			u.bloodtype = q.s("bloodtype");
			u.constellation = q.s("constellation");
			u.qq = q.s("qq");
			u.signature = q.s("signature");
			u.personCardID = q.s("personCardID");
			u.sex = q.s("sex");
			return "1";
		});
		r.put(m + "/users/clientUserLogin.action", q -> {
			User u = s.byPhone(q.s("phone"));
			if (u == null || u.temp)
				return "4";
			if (!u.password.equals(q.s("password")))
				return "5";
			JSONArray inviteList = new JSONArray();
			for (Invite i : s.invites.values())
				if (i.userId == u.id && "1".equals(i.status) && s.families.containsKey(i.familyId))
					inviteList.add(inviteJson(s, i));
			JSONObject o = Store.obj("id", u.id, "phone", u.phone, "password", u.password, "nickName", u.nickName,
					"photo", u.photo, "birthday", u.birthday, "zodiac", u.zodiac, "constellation", u.constellation,
					"bloodtype", u.bloodtype, "qq", u.qq, "signature", u.signature, "personCardID", u.personCardID,
					"sex", u.sex, "inviteList", inviteList);
			JSONArray a = new JSONArray();
			a.add(o);
			return a.toJSONString();
		});
		r.put(m + "/users/editUserPasswordByPhone.action", q -> {
			User u = s.byPhone(q.s("phone"));
			if (u == null || u.temp || q.s("newPassword").isEmpty())
				return "0";
			u.password = q.s("newPassword");
			return "1";
		});

		// ------------------------------------------------------------ profile, search
		r.put(m + "/users/editUserByUserID.action", q -> {
			User u = s.user(q.i("userID"));
			if (u == null)
				return "failture";
			if (q.has("nickName"))
				u.nickName = q.s("nickName");
			if (q.has("personCardID"))
				u.personCardID = q.s("personCardID");
			if (q.has("sex"))
				u.sex = q.s("sex");
			if (q.has("zodiac"))
				u.zodiac = q.s("zodiac");
			if (q.has("constellation"))
				u.constellation = q.s("constellation");
			if (q.has("bloodtype"))
				u.bloodtype = q.s("bloodtype");
			if (q.has("qq"))
				u.qq = q.s("qq");
			if (q.has("signature"))
				u.signature = q.s("signature");
			if (q.has("birthday"))
				u.birthday = q.s("birthday");
			if (q.has("photo"))
				u.photo = q.s("photo");
			return "1";
		});
		r.put(m + "/users/queryUserDetail.action", q -> {
			User u = s.user(q.i("userId"));
			int me = q.i("searchUserId");
			if (u == null)
				return "";
			return Store.obj("id", u.id, "nickName", u.nickName, "phoneNum", u.phone, "photoUrl", u.photo, "gender",
					u.sex, "birthday", u.birthday, "zodiac", u.zodiac, "constellation", u.constellation, "bloodtype",
					u.bloodtype, "signature", u.signature, "pics", recentPictures(s, u.id, me), "groupId",
					me > 0 ? s.pairGroup(me, u.id) : 0, "groupType", "S", "isRemind", "F").toJSONString();
		});
		r.put(m + "/users/queryUserByID.action", q -> {
			User u = s.user(q.i("userID"));
			if (u == null || u.temp)
				return "";
			return Store.obj("photoUrl", u.photo, "nickName", u.nickName, "phoneNum", u.phone, "signature",
					u.signature, "withinFamily", s.isMember(q.i("familyID"), u.id) ? "0" : "1", "pics",
					recentPictures(s, u.id, 0)).toJSONString();
		});
		r.put(m + "/users/queryUsersByKeyword.action", q -> {
			String keyword = q.s("keyword").trim(), phone = Store.normPhone(keyword);
			JSONArray a = new JSONArray();
			for (User u : s.users.values())
				if (!u.temp && "T".equals(u.allowSearch) && !keyword.isEmpty()
						&& (u.phone.equals(phone) || u.nickName.contains(keyword)))
					a.add(s.mobileJson(u, q.i("familyId")));
			return a.isEmpty() ? "" : a.toJSONString();
		});
		r.put(m + "/users/queryUser.action", q -> {
			JSONArray a = new JSONArray();
			for (int id : Store.ids(q.s("userID"))) {
				User u = s.user(id);
				if (u != null)
					a.add(s.mobileJson(u, 0));
			}
			return a.toJSONString();
		});

		// ------------------------------------------------------------ settings, feedback, version, clock
		r.put(m + "/users/getUserSetting.action", q -> {
			User u = s.user(q.i("userId"));
			return Store.obj("userId", q.i("userId"), "allowSearch", u == null ? "T" : u.allowSearch).toJSONString();
		});
		r.put(m + "/users/setUserSetting.action", q -> {
			User u = s.user(q.i("userId"));
			String v = q.s("allowsearch");
			if (u == null || !("T".equals(v) || "F".equals(v)))
				return "0";
			u.allowSearch = v;
			return "1";
		});
		r.put(m + "/feedBack/add.action", q -> {
			s.feedbacks.add(new java.util.LinkedHashMap<>(q.p));
			System.out.println("feedback from user " + q.s("userId") + ": " + q.s("feedBackDetail"));
			return "success";
		});
		r.put(m + "/clientVersion/getVersion.action", q -> {
			if (server.clientVersion.isEmpty() || compareVersions(server.clientVersion, q.s("versionName")) <= 0)
				return Store.obj("flg", "1").toJSONString();
			return Store.obj("flg", "0", "url", server.clientUrl, "version", server.clientVersion, "clientDesc",
					server.clientDesc).toJSONString();
		});
		r.put(m + "/photo/getTime.action", q -> String.valueOf(Store.now()));
		// the help and feature pages (HelpActivity, FunctionActivity), beside /manager on the same host
		r.put("/ennewhelp/", q -> "<html><body><h1>帮助</h1></body></html>");
		r.put("/about/index.html", q -> "<html><body><h1>功能介绍</h1></body></html>");

		// ------------------------------------------------------------ reminders
		r.put(m + "/remind/selectRemindUser.action", q -> {
			int me = q.i("userId");
			JSONArray a = new JSONArray();
			for (Remind x : s.reminds.values())
				if (x.addUser == me || x.alarmUsers.contains(me))
					a.add(remindJson(s, x));
			return a.toJSONString();
		});
		r.put(m + "/remind/selectRemindUserOne.action", q -> {
			Remind x = s.reminds.get(q.i("id"));
			if (x == null)
				return "";
			JSONArray a = new JSONArray();
			a.add(remindJson(s, x));
			return a.toJSONString();
		});
		r.put(m + "/remind/remindUser.action", q -> {
			String type = q.s("type");
			if ("add".equals(type)) {
				if (s.user(q.i("userID")) == null)
					return "failture";
				Remind x = new Remind();
				x.id = s.next("remind");
				x.addUser = q.i("userID");
				x.addTime = q.s("addTime").isEmpty() ? Store.nowText() : q.s("addTime");
				fillRemind(x, q);
				s.reminds.put(x.id, x);
				return "1";
			}
			Remind x = s.reminds.get(q.i("id"));
			if (x == null)
				return "failture";
			if ("update".equals(type)) {
				if (q.has("addTime"))
					x.addTime = q.s("addTime");
				fillRemind(x, q);
				return "1";
			}
			if ("delete".equals(type)) {
				s.reminds.remove(x.id);
				return "1";
			}
			return "failture";
		});
	}

	static JSONObject inviteJson(Store s, Invite i) {
		User inviter = s.user(i.inviterId);
		Store.Family f = s.families.get(i.familyId);
		return Store.obj("inviteID", String.valueOf(i.id), "inviter", String.valueOf(i.inviterId), "inviterName",
				inviter == null ? "" : inviter.nickName, "inviterPicURL", inviter == null ? "" : inviter.photo, "userID",
				String.valueOf(i.userId), "familyID", String.valueOf(i.familyId), "relationShip", "", "inviteDetail", "",
				"inviteStatus", i.status, "familyName", f == null ? "" : f.name, "familyPicURL",
				f == null ? "" : f.picture);
	}

	/** Paths of the newest pictures of a user's feeds (those the viewer may see, or all when viewer is 0). */
	static JSONArray recentPictures(Store s, int userId, int viewer) {
		List<Feed> own = new ArrayList<>();
		for (Feed f : s.feeds.values())
			if (f.userId == userId && !f.deleted && (viewer <= 0 || s.canSee(viewer, f)))
				own.add(0, f);
		JSONArray pics = new JSONArray();
		for (Feed f : own)
			for (Attach a : s.attachesOf(f.id, "P"))
				if (pics.size() < 4)
					pics.add(a.url);
		return pics;
	}

	/** Only the fields present are set; the alarm time is kept as a date-time ("2025-06-12 8:5" -> "2025-06-12 08:05:00"). */
	private static void fillRemind(Remind x, Req q) {
		if (q.has("remindType"))
			x.remindType = q.s("remindType");
		if (q.has("birthUser"))
			x.birthUser = q.i("birthUser");
		if (q.has("markDate"))
			x.markDate = q.s("markDate");
		if (q.has("markDateType"))
			x.markDateType = q.s("markDateType");
		if (q.has("markDetail"))
			x.markDetail = q.s("markDetail");
		if (q.has("alarmTime")) {
			String t = q.s("alarmTime").trim();
			long time = Store.parseTime(t.split(":").length == 2 ? t + ":00" : t);
			x.alarmTime = time == 0 ? t : Store.fmt(time);
		}
		if (q.has("alarmTimeType"))
			x.alarmTimeType = q.s("alarmTimeType");
		if (q.has("isAlarm"))
			x.isAlarm = q.s("isAlarm");
		if (q.has("isAlarmPerYear"))
			x.isAlarmPerYear = q.s("isAlarmPerYear");
		if (q.has("alarmUser")) {
			x.alarmUsers.clear();
			x.alarmUsers.addAll(Store.ids(q.s("alarmUser")));
		}
	}

	private static JSONObject remindJson(Store s, Remind x) {
		User birth = s.user(x.birthUser);
		JSONArray alarm = new JSONArray();
		for (int id : x.alarmUsers) {
			User u = s.user(id);
			if (u != null)
				alarm.add(Store.obj("alarmUser", u.id, "alarmUserName", u.nickName, "photo", u.photo));
		}
		return Store.obj("id", x.id, "remindId", x.id, "addUser", x.addUser, "remindType", x.remindType, "birthUser",
				x.birthUser, "birthUserName", birth == null ? "" : birth.nickName, "photo",
				birth == null ? "" : birth.photo, "markDate", x.markDate, "markDateType", x.markDateType, "markDetail",
				x.markDetail, "alarmTime", x.alarmTime, "alarmTimeType", x.alarmTimeType, "isAlarm", x.isAlarm,
				"isAlarmPerYear", x.isAlarmPerYear, "addTime", x.addTime, "alarmUser", Store.nested(alarm));
	}

	/** Dotted versions compared part by part as numbers ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Store.num(x[i].replaceAll("\\D", "")) : 0;
			int q = i < y.length ? Store.num(y[i].replaceAll("\\D", "")) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}
}
