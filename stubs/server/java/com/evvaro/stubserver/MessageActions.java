/*
 * Stand-in for the app's own server, messages area: getMessage, updateMsgFlag, deleteOneMsg,
 * acceptFriend, refuseFriend, refuseGiveAward.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MessageActions extends StubServer.Area {

	MessageActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "getMessage": return getMessage(q);
		case "updateMsgFlag": return updateMsgFlag(q);
		case "deleteOneMsg": return deleteOneMsg(q);
		case "acceptFriend": return answerFriend(q, "1", "3", "已添加为好友");
		case "refuseFriend": return answerFriend(q, "2", "4", "已拒绝好友请求");
		case "refuseGiveAward": return refuseGiveAward(q);
		default: return null;
		}
	}

	/** The family of a message type: sys (" "), addFriend (0-4) or friend (5-9, gifts). */
	static String family(String type) {
		return type.trim().equals("") ? "sys" : type.compareTo("4") <= 0 ? "addFriend" : "friend";
	}

	JSONObject row(StubServer.Message m) {
		return obj("msgID", m.id, "sMsgText", m.text, "dtOperateDate", m.date, "sFromUserID", m.from, "sType", m.type,
				"sFlag", m.flag, "imgAvatar", s.img(m.avatar), "sBusinessID", m.busi, "sUserProID", m.product);
	}

	/**
	 * mType friendRef = [latest system message, latest friend request, gifts newer than startID];
	 * sysRef, addFriendRef = that family newer than startID; *More = older than startID. 10 a page, newest first.
	 */
	JSONObject getMessage(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		String mType = q.p("mType"), family = mType.replaceAll("(Ref|More)$", "");
		long start = q.p("startID").matches("\\d+") ? Long.parseLong(q.p("startID")) : -1;
		boolean more = mType.endsWith("More");
		JSONArray rows = new JSONArray();
		if (mType.equals("friendRef")) {
			rows.add(header(u, "sys"));
			rows.add(header(u, "addFriend"));
		}
		int n = 0;
		for (StubServer.Message m : s.messages.descendingMap().values()) {
			if (n < 10 && m.to.equals(u.id) && family(m.type).equals(family)
					&& (start < 0 || (more ? m.id < start : m.id > start))) {
				rows.add(row(m));
				n++;
			}
		}
		return ok(rows, "");
	}

	private JSONObject header(StubServer.User u, String family) {
		for (StubServer.Message m : s.messages.descendingMap().values()) {
			if (m.to.equals(u.id) && family(m.type).equals(family)) {
				return row(m);
			}
		}
		return obj("msgID", "", "sMsgText", "暂无消息", "dtOperateDate", "", "sFromUserID", "", "sType", " ", "sFlag", "y");
	}

	/** The caller's message msgID (or else the latest of that type from ID). */
	private StubServer.Message mine(StubServer.User u, StubServer.Req q, String type) {
		StubServer.Message found = q.p("msgID").matches("\\d+") ? s.messages.get(Long.valueOf(q.p("msgID"))) : null;
		if (found == null && type != null) {
			for (StubServer.Message m : s.messages.values()) {
				if (m.to.equals(u.id) && m.from.equals(q.p("ID")) && m.type.equals(type)) {
					found = m;
				}
			}
		}
		need(found != null && found.to.equals(u.id) && (type == null || found.type.equals(type)), "消息不存在或已处理");
		return found;
	}

	/** sys and addFriend mark their whole family read up to msgID; friend marks that one message. */
	JSONObject updateMsgFlag(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.Message one = mine(u, q, null);
		for (StubServer.Message m : s.messages.values()) {
			if (m == one || (!q.p("mType").equals("friend") && m.to.equals(u.id) && m.id <= one.id
					&& family(m.type).equals(family(one.type)))) {
				m.flag = "y";
			}
		}
		return ok("", "");
	}

	JSONObject deleteOneMsg(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.Message m = s.messages.get(q.p("ID").matches("\\d+") ? Long.valueOf(q.p("ID")) : -1L);
		need(m != null && m.to.equals(u.id), "消息不存在");
		s.messages.remove(m.id);
		return ok("", "已删除");
	}

	/** Answers a friend request (sType 0): it becomes mine, and the requester gets reply. */
	JSONObject answerFriend(StubServer.Req q, String mine, String reply, String msg) {
		StubServer.User u = s.caller(q);
		StubServer.Message m = mine(u, q, "0");
		StubServer.User from = s.users.get(m.from);
		m.type = mine;
		m.flag = "y";
		if (reply.equals("3")) {
			u.friends.put(from.id, "");
			from.friends.put(u.id, "");
		}
		s.message(from, u, reply, u.nick + ",," + s.img(u.avatar), null);
		return ok("", msg);
	}

	/** Refuses an ask (sType 5 becomes 7); the asker gets sType 9. */
	JSONObject refuseGiveAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.Message m = mine(u, q, "5");
		StubServer.Product p = s.products.get(m.product);
		m.type = "7";
		m.flag = "y";
		s.message(s.users.get(m.from), u, "9", u.nick + ",," + q.p("content") + ",," + s.img(p.thumb) + ",," + p.name, p);
		return ok("", "已拒绝");
	}
}
