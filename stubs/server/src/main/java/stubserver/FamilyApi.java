// Stand-in for the app's backend: families, members, remark names, addresses, invites and join
// requests ("manager" web app), and the chat server's HTTP plugin lists (/plugins/chatlogs/...).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Api;
import stubserver.StubServer.Req;
import stubserver.Store.Address;
import stubserver.Store.Apply;
import stubserver.Store.ChatLog;
import stubserver.Store.Family;
import stubserver.Store.Invite;
import stubserver.Store.Member;
import stubserver.Store.User;

final class FamilyApi {

	private FamilyApi() {
	}

	/**
	 * Fills r with one handler per path: the manager prefix m or the chat-log prefix c, plus the
	 * action. Each handler reads its parameters from q and returns the response body as a string.
	 * All handlers read and change the same Store s, so a family created by one call is visible to
	 * every later call. Most handlers answer "0" for an unknown id or a rejected value.
	 */
	static void register(Map<String, Api> r, Store s) {
		String m = StubServer.MANAGER, c = StubServer.CHATLOGS;

		// ------------------------------------------------------------ family
		r.put(m + "/familyAction/createFamily.action", q -> {
			User u = s.user(q.i("userID"));
			// Users with temp set (created below by tempUsersInvite for a phone that is not
			// registered) cannot create a family, and a blank name is refused.
			if (u == null || u.temp || q.s("familyName").trim().isEmpty())
				return "0";
			Family f = new Family();
			f.id = s.next("family");
			f.name = q.s("familyName");
			f.picture = q.s("pictureURL");
			f.createDate = Store.nowText();
			f.groupId = s.newGroup();
			s.families.put(f.id, f);
			// The creator joins with the flag true, which becomes the member's master flag.
			// Invitees and applicants join later with false.
			s.join(f, u.id, true);
			return String.valueOf(f.id);
		});
		r.put(m + "/userOfFamilyAction/findFamilyMegByFID.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			if (f == null)
				return "0";
			JSONArray a = new JSONArray();
			// The single family is still wrapped in a one-element array.
			a.add(Store.obj("id", f.id, "familyName", f.name, "pictureURL", f.picture, "createDate", f.createDate,
					"descriptionInfo", f.desc, "groupId", f.groupId));
			return a.toJSONString();
		});
		r.put(m + "/familyAction/updateFamilyPicByFID.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			// An empty picture URL is refused here, while updateFamilyDescByFID below accepts an
			// empty description.
			if (f == null || q.s("pictureURL").isEmpty())
				return "0";
			f.picture = q.s("pictureURL");
			return "1";
		});
		r.put(m + "/familyAction/updateFamilyNameByFID.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			if (f == null || q.s("familyName").trim().isEmpty())
				return "0";
			f.name = q.s("familyName");
			return "1";
		});
		r.put(m + "/familyAction/updateFamilyDescByFID.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			if (f == null)
				return "0";
			f.desc = q.s("descriptionInfo");
			return "1";
		});
		r.put(m + "/familyAction/orderFamily.action", q -> {
			User u = s.user(q.i("userId"));
			if (u == null)
				return "0";
			// Worked example: u.order [1,2,3,4] and familyIds "3,1" give the keys 3→0, 1→1, 2→1
			// and 4→3. List.sort is stable, so the tie between 1 and 2 keeps their old order, and
			// the result is [3,1,2,4]. Ids that are sent but missing from u.order are not added.
			List<Integer> order = Store.ids(q.s("familyIds")), old = new ArrayList<>(u.order);
			// each family sent takes its place in the order sent; one left out keeps the place it had
			u.order.sort(Comparator.comparingInt(id -> order.contains(id) ? order.indexOf(id) : old.indexOf(id)));
			return "1";
		});
		r.put(m + "/familyAction/queryFamilyById.action", q -> {
			Family f = s.families.get(q.i("familyId"));
			// An unknown family answers "-1" here, not "0".
			if (f == null)
				return "-1";
			// isExist is the same in every member row: it tells whether the asking user belongs to
			// the family, not whether that member does.
			String exist = s.isMember(f.id, q.i("userId")) ? "T" : "F";
			JSONArray members = new JSONArray();
			for (Member mm : f.members) {
				User u = s.user(mm.userId);
				members.add(Store.obj("userID", u.id, "nickName", u.nickName, "phone", u.phone, "photo", u.photo,
						"ismaster", mm.master ? "T" : "F", "isExist", exist));
			}
			return Store.obj("familyID", String.valueOf(f.id), "pictureURL", f.picture, "familyName", f.name,
					"createDate", f.createDate, "familyMemberCount", String.valueOf(f.members.size()),
					"descriptionInfo", f.desc, "members", members).toJSONString();
		});
		r.put(m + "/familyAction/queryFamilyAndUsers.action", q -> {
			// The phone form of the keyword must match exactly, while a nickname only has to
			// contain the keyword. An empty keyword gives two empty arrays rather than "0".
			String key = q.s("keywords").trim(), phone = Store.normPhone(key);
			int me = q.i("userID");
			JSONArray users = new JSONArray(), familys = new JSONArray();
			if (!key.isEmpty()) {
				for (User u : s.users.values())
					if (!u.temp && u.id != me && "T".equals(u.allowSearch)
							&& (u.phone.equals(phone) || u.nickName.contains(key)))
						users.add(s.mobileJson(u, q.i("familyId")));
				for (Family f : s.families.values())
					if (f.name.contains(key) || key.equals(String.valueOf(f.id)) || key.endsWith("_" + f.id)) {
						JSONArray photos = new JSONArray();
						for (Member mm : f.members)
							photos.add(Store.obj("photo", s.user(mm.userId).photo));
						familys.add(Store.obj("familyID", f.id, "familyName", f.name, "pictureURL", f.picture, "used",
								Store.member(f, me) != null, "userList", photos));
					}
			}
			return Store.obj("users", users, "familys", familys).toJSONString();
		});

		// ------------------------------------------------------------ members, remark names
		r.put(m + "/userOfFamilyAction/findFamilyMemberByFID.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			if (f == null)
				return "0";
			int me = q.i("userID");
			JSONArray a = new JSONArray();
			for (Member mm : f.members) {
				User u = s.user(mm.userId);
				// settedNickName is the remark that the asking user gave this member, looked up by
				// the pair of ids (me, u.id).
				a.add(Store.obj("userID", u.id, "nickName", u.nickName, "phone", u.phone, "photo", u.photo, "ismaster",
						mm.master ? "T" : "F", "settedNickName", s.remark(me, u.id)));
			}
			return a.toJSONString();
		});
		r.put(m + "/userOfFamilyAction/changeMaster.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			// next is null both when the family is unknown and when the user is not a member of
			// it.
			Member next = f == null ? null : Store.member(f, q.i("userID"));
			if (next == null)
				return "0";
			// After this loop exactly one member has master set.
			for (Member mm : f.members)
				mm.master = mm == next;
			return "1";
		});
		r.put(m + "/userOfFamilyAction/delFamilyMember.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			Member gone = f == null ? null : Store.member(f, q.i("userID"));
			if (gone == null)
				return "0";
			// The family is also dropped from the removed user's order. A family left with no
			// members stays in s.families.
			f.members.remove(gone);
			User u = s.user(gone.userId);
			u.order.remove(Integer.valueOf(f.id));
			// If the master leaves, the first remaining member in list order becomes master.
			if (gone.master && !f.members.isEmpty())
				f.members.get(0).master = true;
			// The removed user and every remaining member all get the same "familymemberdelete"
			// event.
			s.notify(gone.userId, "familymemberdelete");
			for (Member mm : f.members)
				s.notify(mm.userId, "familymemberdelete");
			return "1";
		});
		// Both paths end in remark(), but they name the setter differently: "userID" here and
		// "setuser" on the next path.
		r.put(m + "/userOfFamilyAction/updateUsersNickName.action",
				q -> remark(s, q.i("userID"), q.i("seteduser"), q.s("nickname")));
		r.put(m + "/photo/insertUsersNickName.action",
				q -> remark(s, q.i("setuser"), q.i("seteduser"), q.s("nickname")));

		// ------------------------------------------------------------ addresses
		r.put(m + "/familyAction/findFamilyAddressByFID.action", q -> {
			Family f = s.families.get(q.i("familyID"));
			if (f == null)
				return "0";
			JSONArray a = new JSONArray();
			for (Address x : s.addresses.values())
				if (x.familyId == f.id)
					a.add(Store.obj("id", x.id, "familyID", x.familyId, "userID", x.userId, "contact", x.contact,
							"phone", x.phone, "addressName", x.addressName, "addressDescription", x.addressDescription,
							"isDefault", x.isDefault, "city", x.city, "contry", x.contry, "province", x.province,
							"region", x.region, "zipcode", x.zipcode));
			return a.toJSONString();
		});
		r.put(m + "/familyAction/addFamilyAddress.action", q -> {
			// Only the family is checked; userID is stored as sent.
			if (!s.families.containsKey(q.i("familyID")))
				return "0";
			Address x = new Address();
			x.id = s.next("address");
			x.familyId = q.i("familyID");
			x.userId = q.i("userID");
			fillAddress(x, q);
			s.addresses.put(x.id, x);
			return "1";
		});
		r.put(m + "/familyAction/updateFamilyAddressByFID.action", q -> {
			Address x = s.addresses.get(q.i("id"));
			if (x == null)
				return "0";
			// Each update replaces all ten fields from the request, not just the ones that
			// changed. familyId and userId stay as they were.
			fillAddress(x, q);
			return "1";
		});
		r.put(m + "/familyAction/delFamilyAddressByFID.action", q -> s.addresses.remove(q.i("id")) != null ? "1" : "0");

		// ------------------------------------------------------------ invites
		r.put(m + "/userFamilyInviteAction/userInvite.action", q -> {
			Family f = s.families.get(q.i("familyId"));
			User u = s.user(q.i("userId"));
			if (f == null || u == null)
				return "0";
			return invite(s, f, u, q.i("inviter"));
		});
		r.put(m + "/userFamilyInviteAction/usersFamilyInvite.action", q -> {
			Family f = s.families.get(q.i("familyId"));
			JSONArray a = new JSONArray();
			// userId is a comma-separated list in which blank entries are skipped. An unknown
			// family or user gives a "0" row for that id only, and the other ids are still
			// invited.
			for (String id : q.s("userId").split(",")) {
				if (id.trim().isEmpty())
					continue;
				User u = s.user(Store.num(id));
				String res = f == null || u == null ? "0" : invite(s, f, u, q.i("inviter"));
				a.add(result("userId", id.trim(), res));
			}
			return a.toJSONString();
		});
		r.put(m + "/userFamilyInviteAction/tempUsersInvite.action", q -> {
			Family f = s.families.get(q.i("familyId"));
			JSONArray a = new JSONArray();
			for (String entry : q.s("phone").split(",")) {
				if (entry.trim().isEmpty())
					continue;
				// Each entry has the form "phone#name". The limit -1 keeps empty trailing fields,
				// so "139…#" gives the name "". An entry with no "#" also gives "".
				String[] pn = entry.split("#", -1);
				String phone = Store.normPhone(pn[0]), name = pn.length > 1 ? pn[1] : "";
				String res = "0";
				User u = null;
				if (f != null && !phone.isEmpty()) {
					u = s.byPhone(phone);
					// A phone with no user becomes a temp user named after the entry. That user is
					// then invited like any other, and getusercontactsfull later reports it with
					// istemp "T".
					if (u == null) {
						u = new User();
						u.id = s.next("user");
						u.phone = phone;
						u.nickName = name;
						u.temp = true;
						s.users.put(u.id, u);
					}
					res = invite(s, f, u, q.i("inviter"));
					// The invite text is printed only for a new invite to a temp user; registered
					// users are reached through notify.
					if ("1".equals(res) && u.temp)
						System.out.println("SMS to " + phone + ": " + q.s("inviterUser") + " (" + q.s("inviterMobile")
								+ ") invites you to the family " + f.name);
				}
				a.add(result("phone", pn[0], res).fluentPut("id", u == null ? 0 : u.id)); // the (temp) user's id
			}
			return a.toJSONString();
		});
		r.put(m + "/userFamilyInviteAction/resendMsg.action", q -> {
			// Nothing is stored; the handler only prints, and msgType "1" selects the text for a
			// number that still has to register.
			System.out.println("SMS to " + Store.normPhone(q.s("phone")) + ": " + q.s("inviterUser") + " ("
					+ q.s("inviterMobile") + ") invites you to the family " + q.s("familyName")
					+ ("1".equals(q.s("msgType")) ? "; register to join" : "; answer the invite in the app"));
			return "1";
		});
		r.put(m + "/userFamilyInviteAction/userInvitePassOrNoPass.action", q -> {
			Invite i = s.invites.get(q.i("inviteId"));
			String status = q.s("inviteStatus");
			// Only "2" (accept) and "3" (refuse) are taken. Any other status leaves the invite
			// unchanged and answers "0".
			if (i == null || !("2".equals(status) || "3".equals(status)))
				return "0";
			i.status = status;
			Family f = s.families.get(i.familyId);
			// On accept, every member other than the invitee gets "add". The else branch notifies
			// the inviter, both on a refusal and on an accept whose family no longer exists.
			if ("2".equals(status) && f != null) {
				s.join(f, i.userId, false);
				for (Member mm : f.members)
					if (mm.userId != i.userId)
						s.notify(mm.userId, "add");
			} else {
				s.notify(i.inviterId, "apply-invite");
			}
			return "1";
		});
		r.put(m + "/userFamilyInviteAction/delUserInvited.action", q -> s.invites.remove(q.i("inviteId")) != null ? "1" : "0");

		// ------------------------------------------------------------ join requests
		r.put(m + "/userFamilyApplyAction/userApply.action", q -> {
			Family f = s.families.get(q.i("familyId"));
			User u = s.user(q.i("userId"));
			if (f == null || u == null)
				return "0";
			// "4" means the user is already a member, and "5" means an application from this user
			// to this family is still open (status "1").
			if (Store.member(f, u.id) != null)
				return "4";
			for (Apply x : s.applies.values())
				if (x.familyId == f.id && x.userId == u.id && "1".equals(x.status))
					return "5";
			Apply x = new Apply();
			x.id = s.next("apply");
			x.familyId = f.id;
			x.userId = u.id;
			x.detail = q.s("applyDetail");
			x.addTime = Store.nowText();
			s.applies.put(x.id, x);
			// Only the family's master is notified of a new application.
			s.notify(Store.masterId(f), "apply-invite");
			return "1";
		});
		r.put(m + "/userFamilyApplyAction/userApplyPassOrNoPass.action", q -> {
			Apply x = s.applies.get(q.i("applyId"));
			String status = q.s("applyStatus");
			if (x == null || !("2".equals(status) || "3".equals(status)))
				return "0";
			Family f = s.families.get(x.familyId);
			x.status = status;
			if ("2".equals(status) && f != null) {
				// On accept, the verifier is the request's userId. The applicant joins before the
				// loop runs, so the applicant gets "add" as well, and only the verifier does not.
				x.verifier = q.i("userId");
				s.join(f, x.userId, false);
				for (Member mm : f.members)
					if (mm.userId != x.verifier)
						s.notify(mm.userId, "add");
			} else {
				// a refusal names the applicant, so the verifier is the master
				x.verifier = f == null ? 0 : Store.masterId(f);
				s.notify(x.userId, "apply-invite");
			}
			return "1";
		});
		r.put(m + "/userFamilyApplyAction/delUserApplyed.action", q -> s.applies.remove(q.i("applyId")) != null ? "1" : "0");
		// Lists the applications in which the user is the applicant or the family's master, and
		// the invites in which the user is the invitee or the inviter. ismy is "T" for the user's
		// own application and for invites the user sent.
		r.put(m + "/userFamilyApplyAction/findUserApplyAndInvite.action", q -> {
			int me = q.i("userId");
			List<JSONObject> rows = new ArrayList<>();
			for (Apply x : s.applies.values()) {
				Family f = s.families.get(x.familyId);
				if (f == null)
					continue;
				int master = Store.masterId(f);
				if (x.userId != me && master != me)
					continue;
				User applicant = s.user(x.userId), boss = s.user(master), verifier = s.user(x.verifier);
				rows.add(0, Store.obj("applyStatus", x.status, "inviteStatus", "0", "ismy", x.userId == me ? "T" : "F",
						"applyId", String.valueOf(x.id), "inviteId", "0", "userId", String.valueOf(x.userId),
						"familyId", String.valueOf(f.id), "familyName", f.name, "applyName", applicant.nickName,
						"userPhoto", applicant.photo, "familyMaster", String.valueOf(master), "masterName",
						boss == null ? "" : boss.nickName, "masterPhoto", boss == null ? "" : boss.photo, "verifier",
						x.verifier, "verifyUserName", verifier == null ? "" : verifier.nickName, "verifyPhoto",
						verifier == null ? "" : verifier.photo, "inviterId", "", "inviterName", "", "invitePhoto", "",
						"invitedName", "", "addTime", x.addTime));
			}
			for (Invite i : s.invites.values()) {
				Family f = s.families.get(i.familyId);
				if (f == null || (i.userId != me && i.inviterId != me))
					continue;
				User invitee = s.user(i.userId), inviter = s.user(i.inviterId);
				// Users invited by phone without a name show their phone number instead.
				String invitedName = invitee.nickName.isEmpty() ? invitee.phone : invitee.nickName;
				rows.add(0, Store.obj("applyStatus", "0", "inviteStatus", i.status, "ismy",
						i.inviterId == me ? "T" : "F", "applyId", "0", "inviteId", String.valueOf(i.id), "userId",
						String.valueOf(i.userId), "familyId", String.valueOf(f.id), "familyName", f.name, "inviterId",
						String.valueOf(i.inviterId), "inviterName", inviter == null ? "" : inviter.nickName,
						"invitePhoto", inviter == null ? "" : inviter.photo, "invitedName", invitedName, "userPhoto",
						invitee.photo, "applyName", "", "familyMaster", String.valueOf(Store.masterId(f)),
						"masterName", "", "masterPhoto", "", "verifier", 0, "verifyUserName", "", "verifyPhoto", "",
						"addTime", i.addTime));
			}
			// No rows gives "0" rather than "[]".
			if (rows.isEmpty())
				return "0";
			// addTime is compared as text, newest first. The sort is stable and rows were added at
			// the front, so rows with equal addTime come out in reverse scan order.
			rows.sort((a, b) -> b.getString("addTime").compareTo(a.getString("addTime")));
			return JSONArray.toJSONString(rows);
		});

		// ------------------------------------------------------------ chat server plugin
		r.put(c + "/familyalluserwithinvite", q -> {
			// Each family lists its members first, then users with an open invite (status "1") who
			// have not joined. The set seen keeps each user to one row, and inviteId is nonzero
			// only in the invite rows. isFilter "T" leaves out the asking user.
			int me = q.i("userId");
			boolean filter = "T".equals(q.s("isFilter"));
			JSONArray a = new JSONArray();
			for (Family f : s.familiesOf(me)) {
				JSONArray members = new JSONArray();
				Set<Integer> seen = new LinkedHashSet<>();
				for (Member mm : f.members)
					if (!(filter && mm.userId == me) && seen.add(mm.userId))
						members.add(friendJson(s, me, s.user(mm.userId), mm.master, 0));
				for (Invite i : s.invites.values())
					if (i.familyId == f.id && "1".equals(i.status) && Store.member(f, i.userId) == null
							&& seen.add(i.userId))
						members.add(friendJson(s, me, s.user(i.userId), false, i.id));
				a.add(Store.obj("id", f.id, "familyName", f.name, "pictureURL", f.picture, "createDate", f.createDate,
						"descriptionInfo", f.desc, "groupId", f.groupId, "members", members));
			}
			return a.toJSONString();
		});
		r.put(c + "/getuserfamily", q -> {
			JSONArray a = new JSONArray();
			for (Family f : s.familiesOf(q.i("userId")))
				a.add(Store.obj("id", f.id, "familyName", f.name, "pictureURL", f.picture, "pictureUrl", f.picture,
						"familyMemberCount", f.members.size(), "groupId", f.groupId, "createDate", f.createDate,
						"descriptionInfo", f.desc));
			// No families gives "" rather than "[]".
			return a.isEmpty() ? "" : a.toJSONString();
		});
		r.put(c + "/getusersinfamily", q -> {
			int me = q.i("userId");
			Set<Integer> people = s.relatives(me);
			// Unless isFilter is "T", the asking user is added to the list, but only if that user
			// exists and belongs to at least one family.
			if (!"T".equals(q.s("isFilter")) && s.user(me) != null && !s.familiesOf(me).isEmpty())
				people.add(me);
			JSONArray a = new JSONArray();
			for (int id : people)
				a.add(friendJson(s, me, s.user(id), false, 0));
			return a.toJSONString();
		});
		r.put(c + "/userfriends", q -> {
			int me = q.i("userId");
			JSONArray a = new JSONArray();
			// Family chat groups come first with groupType "F", then one "S" row per relative,
			// which uses the pair group and the relative's remark name, falling back to the
			// nickname when there is none.
			for (Family f : s.familiesOf(me))
				a.add(Store.obj("id", f.id, "name", f.name, "phone", "", "photo", f.picture, "groupId", f.groupId,
						"groupType", "F", "isRemind", "F"));
			for (int id : s.relatives(me)) {
				User u = s.user(id);
				String remark = s.remark(me, id);
				a.add(Store.obj("id", u.id, "name", remark.isEmpty() ? u.nickName : remark, "phone", u.phone, "photo",
						u.photo, "groupId", s.pairGroup(me, id), "groupType", "S", "isRemind", "F"));
			}
			return a.toJSONString();
		});
		r.put(c + "/userchatrecord", q -> {
			String group = q.s("groupId");
			// An empty fromtime means no upper limit. Otherwise only logs strictly older than
			// fromtime count, and count defaults to 10.
			long before = q.s("fromtime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(q.s("fromtime").trim());
			int count = q.has("count") ? q.i("count") : 10;
			List<ChatLog> hits = new ArrayList<>();
			for (ChatLog l : s.chatLogs)
				if (l.groupId.equals(group) && l.serverTime < before)
					hits.add(l);
			hits.sort((x, y) -> Long.compare(x.serverTime, y.serverTime));
			JSONArray a = new JSONArray();
			// Hits are sorted oldest first and the last count are kept. Example: 15 hits and count
			// 10 give subList(5, 15), the ten newest, still oldest first.
			for (ChatLog l : hits.subList(Math.max(0, hits.size() - count), hits.size()))
				a.add(l.item);
			return a.toJSONString();
		});
		r.put(c + "/getusercontactsfull", q -> {
			int familyId = q.i("familyId");
			JSONArray a = new JSONArray();
			for (String entry : q.s("contacts").split(",")) {
				if (entry.trim().isEmpty())
					continue;
				// Each entry has the form "phone#name#sort". The phone is looked up as sent,
				// without normPhone, unlike tempUsersInvite.
				String[] f = entry.split("#", -1);
				String name = f.length > 1 ? f[1] : "", sort = f.length > 2 ? f[2] : "";
				User u = s.byPhone(f[0]);
				boolean registered = u != null && !u.temp;
				// a number invited before (an unregistered user) keeps its id, with istemp "T": the app
				// invites it by id and asks queryUser.action, whose istemp "T" rows get remark names
				a.add(Store.obj("phone", f[0], "nickname", registered && !u.nickName.isEmpty() ? u.nickName : name,
						"sort", sort, "id", u != null ? u.id : 0, "userId", u != null ? String.valueOf(u.id) : "0",
						"photo", registered ? u.photo : "", "isfriend", u != null && s.inOrInvited(familyId, u.id),
						"zone", !registered || u.photo.isEmpty(), "istemp", registered ? "F" : "T"));
			}
			return a.toJSONString();
		});
	}

	/** Invites a user (registered or by phone): "1" sent, "4" already a member, "5" already invited. */
	private static String invite(Store s, Family f, User u, int inviterId) {
		// The membership check runs before the pending-invite check, so a user who is already a
		// member gets "4" even if an old invite with status "1" still exists. Only a new invite
		// notifies the invitee with "apply-invite".
		if (Store.member(f, u.id) != null)
			return "4";
		if (s.pendingInvite(f.id, u.id) != null)
			return "5";
		Invite i = new Invite();
		i.id = s.next("invite");
		i.familyId = f.id;
		i.inviterId = inviterId;
		i.userId = u.id;
		i.addTime = Store.nowText();
		s.invites.put(i.id, i);
		s.notify(u.id, "apply-invite");
		return "1";
	}

	/** One row of a batch invite: success "1", fail "0", or isExist "4" (member or invited already). */
	private static JSONObject result(String key, String value, String res) {
		// Example: res "5" gives success "", fail "" and isExist "4", so the app sees "already
		// invited" the same way as "already a member". Any code other than these four leaves all
		// three fields empty.
		return Store.obj(key, value, "success", "1".equals(res) ? "1" : "", "fail", "0".equals(res) ? "0" : "",
				"isExist", "4".equals(res) || "5".equals(res) ? "4" : "");
	}

	/**
	 * Remarks are keyed by "setter:target", for example "3:8". A blank nickname deletes the remark
	 * instead of storing it.
	 */
	private static String remark(Store s, int setter, int target, String nickname) {
		if (s.user(setter) == null || s.user(target) == null)
			return "0";
		if (nickname.trim().isEmpty())
			s.remarks.remove(setter + ":" + target);
		else
			s.remarks.put(setter + ":" + target, nickname);
		return "1";
	}

	private static void fillAddress(Address x, Req q) {
		x.addressName = q.s("addressName");
		x.addressDescription = q.s("addressDescription");
		x.contact = q.s("contact");
		x.phone = q.s("phone");
		x.isDefault = q.s("isDefault");
		x.city = q.s("city");
		x.contry = q.s("contry");
		x.province = q.s("province");
		x.region = q.s("region");
		x.zipcode = q.s("zipcode");
	}

	/** FriendInfo of a user as the viewer sees it (inviteId > 0: pending invite). */
	private static JSONObject friendJson(Store s, int viewer, User u, boolean master, int inviteId) {
		// groupId is 0 when the viewer is this user. birthStr and group are always empty.
		return Store.obj("id", u.id, "phone", u.phone, "nickname", u.nickName, "photo", u.photo, "ismaster",
				master ? "T" : "F", "groupId", viewer == u.id ? 0 : s.pairGroup(viewer, u.id), "settedNickName",
				s.remark(viewer, u.id), "istemp", u.temp ? "T" : "F", "inviteId", inviteId, "birthday", u.birthday,
				"birthStr", "", "group", "");
	}
}
