/*
 * Stand-in for the app's own server, friends area: getFriend, getFriendOnly, updFriNickName,
 * deleteFriend, getFriendAward2, getFriendFragAward, askForAward, requestFriend, getContacts.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the friends actions of the stub server from the shared users, messages and products held
 * in s. handle maps each action name to its method and returns null for any other name. Each need
 * call pairs a condition with the Chinese error text for when it fails.
 */
class FriendActions extends StubServer.Area {

	FriendActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "getFriend": return getFriend(q);
		case "getFriendOnly": return getFriendOnly(q);
		case "updFriNickName": return updFriNickName(q);
		case "deleteFriend": return deleteFriend(q);
		case "getFriendAward2": return getFriendAward2(q);
		case "getFriendFragAward": return getFriendFragAward(q);
		case "askForAward": return askForAward(q);
		case "requestFriend": return requestFriend(q);
		case "getContacts": return getContacts(q);
		default: return null;
		}
	}

	/**
	 * Turns the friend ids into users. The ids are the keys of u.friends, and the values are the
	 * names u gave each friend.
	 */
	private List<StubServer.User> friendsOf(StubServer.User u) {
		List<StubServer.User> l = new ArrayList<StubServer.User>();
		for (String id : u.friends.keySet()) {
			l.add(s.users.get(id));
		}
		return l;
	}

	/**
	 * Requires id to name an existing user who is u's friend. The error text says the other user
	 * is not a friend. Every per-friend action goes through this check.
	 */
	private StubServer.User friend(StubServer.User u, String id) {
		StubServer.User f = s.users.get(id);
		need(f != null && s.friends(u, f), "对方不是您的好友");
		return f;
	}

	/** One row per friend and stored prize, a friend's rows together; a friend without prizes has one bare row. */
	JSONObject getFriend(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		JSONArray rows = new JSONArray();
		for (StubServer.User f : friendsOf(u)) {
			List<StubServer.Award> prizes = s.stored(f, "s");
			int i = 0;
			// The do-while writes one row even when there are no prizes. With 0 prizes it writes
			// one bare row and stops. With 2 prizes it writes rows for i = 0 and 1.
			do {
				JSONObject r = obj("sFriendID", f.id, "imgAvatar", s.img(f.avatar), "iSex", f.sex, "inviCode", f.inviCode,
						"sTelephone", f.phone, "sNickName", f.nick, "sMarkedName", u.friends.get(f.id));
				if (i < prizes.size()) {
					StubServer.Award a = prizes.get(i);
					r.put("imgThumbImage", s.img(s.products.get(a.product).thumb));
					r.put("sUserProID", a.product);
					r.put("sBusinessID", a.busi);
				}
				rows.add(r);
			} while (++i < prizes.size());
		}
		return ok(rows, "");
	}

	JSONObject getFriendOnly(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		JSONArray rows = new JSONArray();
		for (StubServer.User f : friendsOf(u)) {
			rows.add(obj("sFriendID", f.id, "imgAvatar", s.img(f.avatar), "sMarkedName", u.friends.get(f.id),
					"sNickName", f.nick, "sTelephone", f.phone));
		}
		return ok(rows, "");
	}

	JSONObject updFriNickName(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User f = friend(u, q.p("ID"));
		// The remark is trimmed before the check and before it is stored, so "  Tom " is stored as
		// "Tom" and an all-blank remark is rejected.
		need(!q.p("newStr").trim().equals(""), "备注名不能为空");
		u.friends.put(f.id, q.p("newStr").trim());
		return ok(q.p("newStr").trim(), "修改成功");
	}

	JSONObject deleteFriend(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User f = friend(u, q.p("ID"));
		// Both sides drop each other, so neither lists the other afterwards.
		u.friends.remove(f.id);
		f.friends.remove(u.id);
		return ok("", "已删除好友");
	}

	/** A friend's prizes: mType "classify" = trades with counts, else that trade's prizes, 10 after startID. */
	JSONObject getFriendAward2(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User f = friend(u, q.p("friendID"));
		List<StubServer.Award> l = new ArrayList<StubServer.Award>();
		for (StubServer.Award a : s.stored(f, "s")) {
			// "classify" keeps every stored prize. Any other mType keeps only the prizes whose
			// trade matches it.
			if (q.p("mType").equals("classify") || StubServer.inTrade(q.p("mType"), s.trade(a))) {
				l.add(a);
			}
		}
		if (q.p("mType").equals("classify")) {
			return ok(s.categories(l, true), "");
		}
		return ok(rows(u, l, q.p("startID")), "");
	}

	JSONObject getFriendFragAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		return ok(rows(u, s.stored(friend(u, q.p("friendID")), "m"), q.p("startID")), "");
	}

	/**
	 * Each prize is turned into a storage row as the viewer sees it. page then gives at most 10
	 * rows, placed by the row whose awardID is startID.
	 */
	private JSONArray rows(StubServer.User viewer, List<StubServer.Award> l, String startID) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (StubServer.Award a : l) {
			rows.add(s.storageItem(viewer, a));
		}
		return page(rows, "awardID", startID, 10);
	}

	/** Sends the owner an ask (message sType 5); the asker earns rules.askGold once per prize asked. */
	JSONObject askForAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User f = friend(u, q.p("ID"));
		StubServer.Product p = s.products.get(q.p("sUserProID"));
		boolean owns = false;
		for (StubServer.Award a : s.stored(f, p == null ? "s" : p.type)) {
			// |= keeps scanning, so owns is true if any stored prize has the requested product.
			owns |= a.product.equals(q.p("sUserProID"));
		}
		need(owns, "好友的百宝箱里已经没有这个奖品了");
		// An earlier ask of type 5 from u to f for the same product rejects this one. This check
		// limits the askGold reward to one per prize and friend pair.
		for (StubServer.Message m : s.messages.values()) {
			need(!(m.to.equals(f.id) && m.from.equals(u.id) && m.type.equals("5") && m.product.equals(p.id)), "您已经索要过这个奖品了");
		}
		// The message body joins the asker's nickname, the ask text, the thumbnail URL and the
		// product name with ",,".
		s.message(f, u, "5", u.nick + ",," + q.p("content") + ",," + s.img(p.thumb) + ",," + p.name, p);
		u.gold += s.rule("askGold");
		return ok("", "索要请求已发送，金币+" + s.rule("askGold"));
	}

	/** ID is the other's sUserID, phone or public number (inviCode); sends a friend request (sType 0). */
	JSONObject requestFriend(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User o = s.anyUser(q.p("ID"));
		need(o != null, "该用户不存在");
		// The checks run in order: the user exists, is not the caller, is not already a friend,
		// and has no unanswered request from the caller.
		need(o != u, "不能添加自己为好友");
		need(!s.friends(u, o), "你们已经是好友了");
		need(!pending(u, o), "好友请求已发送，请等待对方验证");
		s.message(o, u, "0", u.nick + ",," + q.p("content") + ",," + s.img(u.avatar), null);
		return ok("", "好友请求已发送");
	}

	/** Whether from has a friend request to to still unanswered. */
	private boolean pending(StubServer.User from, StubServer.User to) {
		// Only the from-to direction is checked, so a request the other user sent to the caller
		// does not count.
		for (StubServer.Message m : s.messages.values()) {
			if (m.to.equals(to.id) && m.from.equals(from.id) && m.type.equals("0")) {
				return true;
			}
		}
		return false;
	}

	/** phones: numbers each followed by "xx"; answers registered, "11111111111", waiting, "22222222222", friends. */
	JSONObject getContacts(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StringBuilder have = new StringBuilder(), wait = new StringBuilder(), friends = new StringBuilder();
		for (String phone : q.p("phones").split("xx")) {
			StubServer.User o = phone.equals("") ? null : s.user(phone);
			// The number is skipped when it is unknown, is the caller's own, or matches a user
			// whose phone is not exactly this string.
			if (o == null || o == u || !phone.equals(o.phone)) {
				continue;
			}
			(s.friends(u, o) ? friends : pending(u, o) ? wait : have).append(phone).append(',');
		}
		// The fixed numbers separate the three lists. With one registered number A, no waiting
		// numbers and one friend B, the answer is "A,11111111111" + "22222222222" + "B,".
		return ok(have + "11111111111" + wait + "22222222222" + friends, "");
	}
}
