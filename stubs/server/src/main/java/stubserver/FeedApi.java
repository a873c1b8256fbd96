// Stand-in for the app's backend: family feeds with attachments, labels, praise, comments, news
// events, favorites, publish history, photos and picture labels ("manager" web app paths).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Api;
import stubserver.StubServer.Req;
import stubserver.Store.Attach;
import stubserver.Store.Comment;
import stubserver.Store.Favorite;
import stubserver.Store.Feed;
import stubserver.Store.News;
import stubserver.Store.PicLabel;
import stubserver.Store.Praise;
import stubserver.Store.User;

final class FeedApi {

	private static final int FEED_PAGE = 10, PHOTO_PAGE = 20;

	private FeedApi() {
	}

	static void register(Map<String, Api> r, Store s) {
		String m = StubServer.MANAGER;

		// ------------------------------------------------------------ feeds
		r.put(m + "/information/addUserFeed.action", q -> {
			User u = s.user(q.i("userId"));
			if (u == null)
				return "0";
			Feed f = new Feed();
			f.id = s.next("feed");
			f.userId = u.id;
			f.content = q.s("content");
			f.feedType = q.s("feedType").isEmpty() ? "1" : q.s("feedType");
			f.address = q.s("address");
			f.eventType = q.s("eventType");
			f.visibleRange = "B".equals(q.s("visibleRange")) ? "B" : "G";
			f.scope.addAll(Store.ids(q.s("userFeedScope")));
			f.ms = Store.now();
			f.addTime = Store.fmt(f.ms);
			String[] names = q.s("labelName").split(",");
			for (int id : Store.ids(q.s("feedLabel"))) {
				int i = f.labelIds.size();
				f.labelIds.add(id);
				f.labelNames.add(i < names.length && !names[i].isEmpty() ? names[i] : Store.str(s.userLabels.get(id)));
			}
			JSONArray attach = q.s("userFeedAttach").trim().isEmpty() ? new JSONArray() : JSON.parseArray(q.s("userFeedAttach"));
			for (int i = 0; i < attach.size(); i++) {
				JSONObject o = attach.getJSONObject(i);
				Attach a = new Attach();
				a.id = s.next("attach");
				a.feedId = f.id;
				a.userId = u.id;
				a.order = o.getIntValue("attachOrder");
				a.type = "S".equals(o.getString("resourceType")) ? "S" : "P";
				a.url = Store.str(o.getString("resourceUrl"));
				a.pwidth = o.getIntValue("pwidth");
				a.pheight = o.getIntValue("pheight");
				a.voiceduration = o.getIntValue("voiceduration");
				a.tag = Store.str(o.getString("tag"));
				a.address = Store.str(o.getString("address"));
				a.involved = Store.str(o.getString("involved"));
				a.addTime = f.addTime;
				s.attaches.put(a.id, a);
			}
			s.feeds.put(f.id, f);
			return "1";
		});
		r.put(m + "/information/selectAllUserFeed.action", q -> {
			int me = q.i("userId"), from = q.i("feedId");
			boolean older = "D".equals(q.s("tag"));
			List<Feed> list = new ArrayList<>();
			for (Feed f : s.feeds.values())
				if (s.canSee(me, f) && (!older || f.id < from))
					list.add(f);
			return feedPage(s, list, 0, me);
		});
		r.put(m + "/information/selectUserFeed.action", q -> {
			int me = q.i("userId");
			List<Integer> families = Store.ids(q.s("familyIds")), labels = Store.ids(q.s("labelId"));
			List<Feed> list = new ArrayList<>();
			for (Feed f : s.feeds.values())
				if (s.canSee(me, f) && (families.isEmpty() ? f.userId == me : s.inFamilies(f, families)) && f.content.contains(q.s("content"))
						&& withinLimit(f, q.s("timelimit")) && (labels.isEmpty() || !Collections.disjoint(labels, f.labelIds)))
					list.add(f);
			return feedPage(s, list, (Math.max(1, q.i("page")) - 1) * FEED_PAGE, me);
		});
		r.put(m + "/information/findUserFeedById.action", q -> {
			Feed f = s.feeds.get(q.i("feedId"));
			return f == null || f.deleted ? "" : s.feedJson(f, q.i("userId")).toJSONString();
		});
		r.put(m + "/information/deleteUserFeed.action", q -> {
			Feed f = s.feeds.get(q.i("feedId"));
			if (f == null || f.deleted || f.userId != q.i("userId"))
				return "0";
			f.deleted = true;
			return "1";
		});
		r.put(m + "/information/addOrRemoveFeedPraise.action", q -> {
			int me = q.i("userId"), attachId = q.i("attachId");
			Feed f = s.feeds.get(q.i("feedId"));
			if (f == null || f.deleted || s.user(me) == null)
				return "0";
			Praise found = null;
			for (Praise p : s.praises.values())
				if (q.i("praiseId") > 0 ? p.id == q.i("praiseId")
						: p.userId == me && p.feedId == f.id && p.attachId == attachId)
					found = p;
			if ("remove".equals(q.s("tag"))) {
				if (found == null)
					return "0";
				s.praises.remove(found.id);
				return "1";
			}
			if (found != null)
				return String.valueOf(found.id);
			Praise p = new Praise();
			p.id = s.next("praise");
			p.feedId = f.id;
			p.attachId = attachId;
			p.userId = me;
			p.ownerId = f.userId;
			p.resType = q.s("resType").isEmpty() ? (attachId > 0 ? "2" : "1") : q.s("resType");
			p.addTime = Store.nowText();
			s.praises.put(p.id, p);
			s.addNews(f.userId, me, 0, p.id);
			return String.valueOf(p.id);
		});
		r.put(m + "/information/addUserComment.action", q -> {
			int me = q.i("userId");
			Feed f = s.feeds.get(q.i("feedId"));
			if (f == null || f.deleted || s.user(me) == null)
				return "0";
			boolean voice = "S".equalsIgnoreCase(q.s("resourceType")) || "1".equals(q.s("resourceFlag"));
			Comment c = new Comment();
			c.id = s.next("comment");
			c.feedId = f.id;
			c.attachId = q.i("attachId");
			c.userId = me;
			c.commentedId = q.i("commentedId");
			c.commentType = q.has("commentType") ? q.i("commentType") : 1;
			c.resType = q.s("resType").isEmpty() ? (c.attachId > 0 ? "2" : "1") : q.s("resType");
			c.detail = q.s("commentDetail");
			c.resourceType = voice ? "S" : "0";
			c.resourceUrl = voice ? q.s("resourceUrl") : "";
			c.resourceId = q.i("resourceId");
			c.voiceduration = voice ? q.i("voiceduration") : 0;
			c.ownerId = f.userId;
			Comment parent = s.comments.get(c.commentedId);
			c.repliedUserId = parent != null ? parent.userId : q.i("newUserId2");
			c.addTime = Store.nowText();
			s.comments.put(c.id, c);
			s.addNews(f.userId, me, c.id, 0);
			if (c.repliedUserId != f.userId)
				s.addNews(c.repliedUserId, me, c.id, 0);
			return String.valueOf(c.id);
		});

		// ------------------------------------------------------------ news events
		r.put(m + "/information/selectUserNewsCount.action", q -> String.valueOf(s.unreadNews(q.i("userId"))));
		r.put(m + "/information/selectUserNewsInUserId.action", q -> {
			int me = q.i("userId");
			JSONArray a = new JSONArray();
			for (int i = s.news.size() - 1; i >= 0; i--) {
				News e = s.news.get(i);
				if (e.targetUserId != me || !s.newsAlive(e))
					continue;
				a.add(newsJson(s, e));
				e.read = true;
			}
			return a.toJSONString();
		});

		// ------------------------------------------------------------ favorites, own history
		r.put(m + "/userFavorite/addUserFavorite.action", q -> {
			int me = q.i("userId"), feedId = q.i("feedId");
			if (s.user(me) == null)
				return "0";
			if (feedId > 0) {
				Feed f = s.feeds.get(feedId);
				if (f == null || f.deleted)
					return "0";
				if (s.favid(me, feedId) > 0)
					return String.valueOf(s.favid(me, feedId));
			}
			Favorite x = new Favorite();
			x.id = s.next("favorite");
			x.userId = me;
			x.feedId = feedId;
			x.type = q.s("favoriteType").isEmpty() ? "N" : q.s("favoriteType");
			x.content = q.s("favoriteContent");
			x.referUser = q.i("referUser");
			x.voiceduration = q.s("voiceduration");
			x.addTime = Store.nowText();
			s.favorites.put(x.id, x);
			return String.valueOf(x.id);
		});
		Api unfavorite = q -> {
			int me = q.i("userId"), feedId = q.i("feedId"), n = 0;
			for (Favorite x : new ArrayList<>(s.favorites.values()))
				if (x.userId == me && x.feedId == feedId) {
					s.favorites.remove(x.id);
					n++;
				}
			return String.valueOf(n);
		};
		r.put(m + "/userFavorite/delUserFavorite.action", unfavorite);
		r.put(m + "/userFavorite/deleteUserFavorite.action", q -> { // one favorite, by its own favid
			Favorite x = s.favorites.get(q.i("favid"));
			if (x == null || x.userId != q.i("userId"))
				return "0";
			s.favorites.remove(x.id);
			return "1";
		});
		r.put(m + "/userFavorite/queryUserFavorite.action", q -> {
			int me = q.i("userId");
			JSONArray a = new JSONArray();
			List<Favorite> mine = new ArrayList<>();
			for (Favorite x : s.favorites.values())
				if (x.userId == me)
					mine.add(0, x);
			for (Favorite x : mine) {
				User refer = s.user(x.referUser);
				JSONObject o;
				if (x.feedId > 0) {
					Feed f = s.feeds.get(x.feedId);
					if (f == null || f.deleted)
						continue;
					o = s.feedJson(f, me);
				} else {
					o = Store.obj("feedId", 0, "userId", x.referUser, "nickname", refer == null ? "" : refer.nickName,
							"photo", refer == null ? "" : refer.photo, "content", "", "addTime", x.addTime, "feedType", 0,
							"address", "", "eventType", "", "visibleRange", "", "praiseCount", 0, "commentCount", 0,
							"userFeedAttach", "", "userFeedAttachVoice", "", "feedLabel", "", "pictureLabel", "",
							"feedPraise", "", "userComment", "");
				}
				o.put("favid", x.id);
				o.put("favoriteType", x.type);
				o.put("favoriteContent", Store.str(x.content));
				o.put("referuser", x.referUser);
				o.put("referUserName", refer == null ? "" : refer.nickName);
				o.put("referUserPhoto", refer == null ? "" : refer.photo);
				o.put("voiceduration", Store.str(x.voiceduration));
				a.add(o);
			}
			return a.toJSONString();
		});
		r.put(m + "/photo/queryUserFeeds.action", q -> {
			int me = q.i("userID");
			List<Feed> list = new ArrayList<>();
			for (Feed f : s.feeds.values())
				if (f.userId == me && !f.deleted)
					list.add(f);
			return feedPage(s, list, 0, me, Integer.MAX_VALUE);
		});

		// ------------------------------------------------------------ photos, labels
		r.put(m + "/photo/queryAllUserPicture.action", q -> photos(s, q, false));
		r.put(m + "/photo/searchUserPictureByCond.action", q -> photos(s, q, true));
		r.put(m + "/pictureLabel/getPictureLabelByUserId.action", q -> {
			JSONArray a = new JSONArray();
			for (PicLabel l : s.picLabels)
				if (l.userId == q.i("userId"))
					a.add(s.picLabelJson(l));
			return a.toJSONString();
		});
		r.put(m + "/pictureLabel/addPictureLabelBatch.action", q -> {
			JSONArray in = q.s("reqContent").trim().isEmpty() ? new JSONArray() : JSON.parseArray(q.s("reqContent"));
			for (int i = 0; i < in.size(); i++) {
				JSONObject o = in.getJSONObject(i);
				PicLabel l = new PicLabel();
				l.id = s.next("picLabel");
				l.userId = o.getIntValue("userId");
				l.attachId = o.getIntValue("attachId");
				l.content = Store.str(o.getString("labelContent"));
				l.type = Store.str(o.getString("labelType"));
				l.left = o.getIntValue("label_left");
				l.top = o.getIntValue("label_top");
				if (s.attaches.containsKey(l.attachId))
					s.picLabels.add(l);
			}
			return "1";
		});
		r.put(m + "/userLabel/queryAll.action", q -> {
			JSONArray a = new JSONArray();
			for (Map.Entry<Integer, String> e : s.userLabels.entrySet())
				a.add(Store.obj("labelName", e.getValue(), "lebelID", String.valueOf(e.getKey()), "userId", "0"));
			return Store.obj("label", a).toJSONString();
		});
	}

	private static String feedPage(Store s, List<Feed> list, int start, int viewer) {
		return feedPage(s, list, start, viewer, FEED_PAGE);
	}

	/** Newest first, from a start row. */
	private static String feedPage(Store s, List<Feed> list, int start, int viewer, int size) {
		list.sort((a, b) -> Integer.compare(b.id, a.id));
		JSONArray a = new JSONArray();
		for (int i = start; i < list.size() && a.size() < size; i++)
			a.add(s.feedJson(list.get(i), viewer));
		return a.toJSONString();
	}

	/** timelimit "" all, 1 a month, 2 three months, 3 half a year, 4 a year. */
	private static boolean withinLimit(Feed f, String limit) {
		int days = switch (limit.trim()) {
		case "1" -> 30;
		case "2" -> 90;
		case "3" -> 180;
		case "4" -> 365;
		default -> 0;
		};
		return days == 0 || f.ms >= Store.now() - days * 86_400_000L;
	}

	/** PhotoInfo rows of visible feed images; page = 1-based start row; "" past the last. */
	private static String photos(Store s, Req q, boolean search) {
		int me = q.i("userId");
		List<Integer> families = Store.ids(q.s("familyId")), labels = Store.ids(q.s("labelId"));
		String content = q.s("content");
		List<JSONObject> rows = new ArrayList<>();
		for (Feed f : s.feeds.values()) {
			if (!s.canSee(me, f))
				continue;
			if (search && (!(families.isEmpty() || s.inFamilies(f, families)) || !withinLimit(f, q.s("timelimit"))
					|| !(labels.isEmpty() || !Collections.disjoint(labels, f.labelIds))))
				continue;
			for (Attach a : s.attachesOf(f.id, "P")) {
				JSONObject o = photoJson(s, a, f);
				if (!search || f.content.contains(content) || o.getString("labels").contains(content))
					rows.add(o);
			}
		}
		rows.sort((x, y) -> {
			if ("2".equals(q.s("sortType")) && x.getIntValue("praiseCount") != y.getIntValue("praiseCount"))
				return Integer.compare(y.getIntValue("praiseCount"), x.getIntValue("praiseCount"));
			return Integer.compare(y.getIntValue("id"), x.getIntValue("id"));
		});
		int start = Math.max(0, q.i("page") - 1);
		List<JSONObject> page = rows.subList(Math.min(start, rows.size()), Math.min(start + PHOTO_PAGE, rows.size()));
		// no more photos: an empty body, which ends the photo screens' paging ("[]" would have them ask again)
		return page.isEmpty() ? "" : JSONArray.toJSONString(page);
	}

	private static JSONObject photoJson(Store s, Attach a, Feed f) {
		User author = s.user(f.userId);
		StringBuilder labels = new StringBuilder();
		for (PicLabel l : s.picLabels)
			if (l.attachId == a.id)
				labels.append(labels.length() > 0 ? "$_$" : "").append(l.content);
		JSONArray comments = new JSONArray(), praisers = new JSONArray();
		for (Comment c : s.comments.values())
			if (c.attachId == a.id)
				comments.add(Store.obj("commentID", c.id, "feedID", c.feedId, "attachID", c.attachId, "userID", c.userId,
						"nickName", s.user(c.userId).nickName, "commentDetail", c.detail, "commentedID", c.commentedId,
						"commentType", c.commentType, "resType", c.resType, "resourceID", c.resourceId, "resourceUrl",
						c.resourceUrl, "voiceDuration", c.voiceduration, "deleteFlag", 0, "addTime", c.addTime));
		for (Praise p : s.praises.values())
			if (p.attachId == a.id)
				praisers.add(Store.obj("praiseId", p.id, "userid", p.userId, "userPhotoUrl", s.user(p.userId).photo));
		return Store.obj("id", a.id, "feedID", f.id, "userid", f.userId, "nickName", author.nickName, "userPhotoUrl",
				author.photo, "url", a.url, "pwidth", a.pwidth, "pheight", a.pheight, "content", f.content, "addTime",
				a.addTime, "praiseCount", praisers.size(), "commentCount", comments.size(), "labels", labels.toString(),
				"comments", comments, "praisePictures", praisers);
	}

	// ------------------------------------------------------------ NewsMessage

	private static JSONObject newsJson(Store s, News e) {
		if (e.commentId > 0) {
			Comment c = s.comments.get(e.commentId);
			Feed f = s.feeds.get(c.feedId);
			User u = s.user(c.userId), replied = s.user(c.repliedUserId);
			Attach a = s.attaches.get(c.attachId);
			JSONObject o = Store.obj("commentId", c.id, "userId", c.userId, "nickname", u.nickName, "photo", u.photo,
					"commentedId", c.commentedId, "commentedName", replied == null ? "" : replied.nickName,
					"commentDetail", c.detail, "resType", Store.num(c.resType), "attach", attachList(a), "feed",
					feedList(s, f), "resourceType", c.resourceType, "resourceUrl", c.resourceUrl, "voiceduration",
					c.voiceduration, "commentType", c.commentType, "attachId", c.attachId, "addTime", c.addTime);
			return Store.obj("addTime", e.addTime, "comment", one(o), "praise", "", "feed", feedList(s, f));
		}
		Praise p = s.praises.get(e.praiseId);
		Feed f = s.feeds.get(p.feedId);
		User u = s.user(p.userId);
		JSONObject o = Store.obj("praiseId", p.id, "userId", p.userId, "nickname", u.nickName, "photo", u.photo,
				"resType", Store.num(p.resType), "attach", attachList(s.attaches.get(p.attachId)), "feed", feedList(s, f),
				"addTime", p.addTime);
		return Store.obj("addTime", e.addTime, "comment", "", "praise", one(o), "feed", feedList(s, f));
	}

	private static String one(JSONObject o) {
		JSONArray a = new JSONArray();
		a.add(o);
		return a.toJSONString();
	}

	/** [Attach] as a string, "" without an attachment. */
	private static String attachList(Attach a) {
		if (a == null)
			return "";
		return one(Store.obj("attachId", a.id, "resourceUrl", a.url, "resourceType", a.type, "pwidth", a.pwidth,
				"pheight", a.pheight, "voiceduration", a.voiceduration, "resourceId", a.id, "addTime", a.addTime));
	}

	/** [Feed] (capital T/P/S/V keys) as a string. */
	private static String feedList(Store s, Feed f) {
		User u = s.user(f.userId);
		return one(Store.obj("feedId", String.valueOf(f.id), "userId", String.valueOf(f.userId), "nickname", u.nickName,
				"photo", u.photo, "feedType", Store.num(f.feedType), "addTime", f.addTime, "T", f.content, "P",
				media(s, f, "P"), "S", media(s, f, "S"), "V", ""));
	}

	private static String media(Store s, Feed f, String type) {
		JSONArray a = new JSONArray();
		for (Attach x : s.attachesOf(f.id, type))
			a.add(Store.obj("attachId", String.valueOf(x.id), "resourceUrl", x.url, "resourceType", x.type, "pwidth",
					String.valueOf(x.pwidth), "pheight", String.valueOf(x.pheight), "voiceduration",
					String.valueOf(x.voiceduration), "resourceId", String.valueOf(x.id)));
		return Store.nested(a);
	}
}
