/*
 * Stand-in for the app's own server, account area: login, register, forgetPass, sendMsg, validMsg,
 * updNickName, updTelePhone, updPassWord, updSex, getGold, updHeadImg.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONObject;

class AccountActions extends StubServer.Area {
	private static final String PHONE = "^[1][34578]\\d{9}$";

	AccountActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "login": return login(q);
		case "register": return register(q);
		case "forgetPass": return forgetPass(q);
		case "sendMsg": return sendMsg(q);
		case "validMsg": return validMsg(q);
		case "updNickName": return updNickName(q);
		case "updTelePhone": return updTelePhone(q);
		case "updPassWord": return updPassWord(q);
		case "updSex": return updSex(q);
		case "getGold": return ok(String.valueOf(s.caller(q).gold), "");
		case "updHeadImg": return updHeadImg(q);
		default: return null;
		}
	}

	/** The reply of login and register (UserParser); harvestPercent and aCount must be integers. */
	JSONObject userData(StubServer.User u) {
		int unread = 0;
		for (StubServer.Message m : s.messages.values()) {
			if (m.to.equals(u.id) && m.flag.equals("n")) {
				unread++;
			}
		}
		int acts = 0;
		for (JSONObject a : s.activities) {
			if (a.getString("city").equals(u.city) && a.getIntValue("daysAgo") == 0) {
				acts++;
			}
		}
		long minutes = Math.min(s.rule("harvestMinutes"), (System.currentTimeMillis() - u.harvest) / 60000);
		// iSign: 0 signed today / 1 not yet, then the days of the streak before today
		boolean signed = u.lastSign.equals(StubServer.today());
		boolean streak = u.lastSign.equals(java.time.LocalDate.now().minusDays(1).toString());
		return obj("accessToken", u.token, "iGold", u.gold, "iSign", signed ? "0" + (u.signDays - 1) : "1" + (streak ? u.signDays : 0),
				"inviCode", u.inviCode, "sNickName", u.nick, "sTelephone", u.phone, "imgAvatar", s.img(u.avatar),
				"iMsgSum", unread, "iSex", u.sex, "sUserID", u.id, "harvestPercent", minutes, "gameUrl", s.img(s.gameUrl),
				"aCount", acts);
	}

	private void device(StubServer.User u, StubServer.Req q) {
		if (!q.p("pushID").equals("")) {
			u.pushID = q.p("pushID");
		}
		if (!q.p("city").equals("")) {
			u.city = q.p("city");
		}
	}

	JSONObject login(StubServer.Req q) {
		StubServer.User u;
		if (!q.p("openID").equals("")) {
			u = s.user(q.p("openID"));
			need(u != null && u.fromType.equals(q.p("fromType")), "账号不存在，请重新授权登录");
		} else {
			u = s.user(q.p("telephone"));
			need(u != null && !u.phone.equals("") && u.password.equals(q.p("password")), "手机号或密码错误");
		}
		device(u, q);
		return ok(userData(u), "登录成功");
	}

	/** Third-party sign-in (openID) creates or logs in; a phone needs a register code validated first. */
	JSONObject register(StubServer.Req q) {
		StubServer.User u;
		if (!q.p("openID").equals("")) {
			u = s.user(q.p("openID"));
			if (u == null) {
				u = s.newUser("", "", q.p("nickName").equals("") ? "惊喜用户" : q.p("nickName"));
				u.openID = q.p("openID");
				u.fromType = q.p("fromType");
				u.avatar = q.p("imgUrl");
				u.sex = q.p("iSex").equals("1") || q.p("iSex").equals("2") ? q.p("iSex") : "";
			}
		} else {
			String phone = q.p("telephone");
			need(s.anyUser(phone) == null, "该手机号已注册");
			verified(phone, "register");
			need(q.p("password").matches("^.{6,18}$"), "密码长度请保持在6~18之间");
			u = s.newUser(phone, q.p("password"), q.p("nickName").equals("") ? "惊喜" + phone.substring(7) : q.p("nickName"));
		}
		device(u, q);
		return ok(userData(u), "注册成功");
	}

	/** Refuses unless a code of this type was validated for the phone lately; uses it up. */
	private void verified(String phone, String type) {
		StubServer.Sms m = s.sms.get(phone);
		need(m != null && m.type.equals(type) && m.verified > 0
				&& System.currentTimeMillis() - m.verified < s.rule("smsMinutes") * 60000L, "请先验证手机号");
		s.sms.remove(phone);
	}

	JSONObject forgetPass(StubServer.Req q) {
		StubServer.User u = s.user(q.p("telephone"));
		need(u != null, "该手机号未注册");
		need(q.p("password").matches("^.{6,18}$"), "密码长度请保持在6~18之间");
		verified(u.phone, "forgPass");
		u.password = q.p("password");
		return ok(new JSONObject(), "密码已重置，请登录");
	}

	JSONObject sendMsg(StubServer.Req q) {
		String phone = q.p("telephone"), type = q.p("sendType");
		need(phone.matches(PHONE), "请输入正确的手机号");
		StubServer.User owner = s.anyUser(phone);
		if (type.equals("forgPass")) {
			need(owner != null, "该手机号未注册");
		} else {
			need(owner == null, type.equals("bindPhone") ? "该手机号已被绑定" : "该手机号已注册");
		}
		StubServer.Sms old = s.sms.get(phone);
		need(old == null || System.currentTimeMillis() - old.sent >= s.rule("smsSeconds") * 1000L, "验证码发送过于频繁，请稍后再试");
		StubServer.Sms m = new StubServer.Sms();
		m.type = type;
		// Unlike a real SMS service, this never delivers the code to the phone: it is only kept in
		// the sms map, where validMsg compares it.
		m.code = String.format("%06d", s.random.nextInt(1000000));
		m.sent = System.currentTimeMillis();
		s.sms.put(phone, m);
		return ok("", "验证码已发送");
	}

	JSONObject validMsg(StubServer.Req q) {
		StubServer.Sms m = s.sms.get(q.p("telephone"));
		need(m != null && m.code.equals(q.p("validCode"))
				&& System.currentTimeMillis() - m.sent < s.rule("smsMinutes") * 60000L, "验证码错误或已过期");
		m.verified = System.currentTimeMillis();
		return ok("", "验证成功");
	}

	JSONObject updNickName(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		need(!q.p("newStr").trim().equals(""), "昵称不能为空");
		u.nick = q.p("newStr").trim();
		return ok(u.nick, "修改成功");
	}

	JSONObject updTelePhone(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		String phone = q.p("newStr");
		need(u.phone.equals(q.p("oldStr")), "原手机号不正确");
		need(s.anyUser(phone) == null, "该手机号已被绑定");
		verified(phone, "bindPhone");
		u.phone = phone;
		return ok(phone, "绑定成功");
	}

	/** Answers the new password: the app keeps it for its next login. */
	JSONObject updPassWord(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		need(u.password.equals(q.p("oldStr")), "原密码错误");
		need(q.p("newStr").matches("^.{6,18}$"), "密码长度请保持在6~18之间");
		u.password = q.p("newStr");
		return ok(u.password, "密码修改成功");
	}

	JSONObject updSex(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		need(q.p("newStr").equals("1") || q.p("newStr").equals("2"), "性别不正确");
		u.sex = q.p("newStr");
		return ok(u.sex, "修改成功");
	}

	/** Multipart upload of the avatar in part "file"; answers its URL on this server. */
	JSONObject updHeadImg(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		byte[] img = q.files.get("file");
		need(img != null && img.length > 0, "请选择头像图片");
		String name = "head" + u.id + "-" + (s.files.size() + 1) + ".png";
		s.files.put(name, img);
		u.avatar = s.img(name);
		return ok(u.avatar, "头像修改成功");
	}
}
