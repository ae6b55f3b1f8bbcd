/*
 * Stand-in for the app's own server, shake area: getCitys, shake, harvestAward, signIn,
 * getBusiActivity.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class ShakeActions extends StubServer.Area {

	ShakeActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "getCitys": return getCitys();
		case "shake": return shake(q);
		case "harvestAward": return harvestAward(q);
		case "signIn": return signIn(q);
		case "getBusiActivity": return getBusiActivity(q);
		default: return null;
		}
	}

	JSONObject getCitys() {
		JSONArray a = new JSONArray();
		for (JSONObject c : s.cities) {
			a.add(obj("sCity", c.getString("sCity"), "keyy", c.getString("keyy")));
		}
		return ok(a, "");
	}

	/** The city the request names, else the user's. */
	private static String city(StubServer.Req q, StubServer.User u) {
		return q.p("city").equals("") ? u.city : q.p("city");
	}

	/** Products that can be won in the city: in stock, with a draw weight. */
	private List<StubServer.Product> pool(String city) {
		List<StubServer.Product> pool = new ArrayList<StubServer.Product>();
		for (StubServer.Product p : s.products.values()) {
			if (p.weight > 0 && p.stock > 0 && s.businesses.get(p.busi).city.equals(city)) {
				pool.add(p);
			}
		}
		return pool;
	}

	/** Puts the product in the user's storage and answers the prize card. */
	private JSONObject win(StubServer.User u, StubServer.Product p) {
		p.stock--;
		s.newAward(u, p, StubServer.now());
		return ok(obj("sShowTitle", p.title, "sType", p.type, "tContent", s.img(p.one), "shareKey", s.shareKey(p),
				"sBusinessID", p.busi, "sUserProID", p.id, "sBusinessName", s.businesses.get(p.busi).name), "恭喜您获得" + p.name);
	}

	/** Costs shakeCost gold; wins a prize, a stranger to befriend, or nothing (planShake or weighted draw). */
	JSONObject shake(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		int cost = s.rule("shakeCost");
		if (u.gold < cost) {
			throw new StubServer.Fail("102", "金币不够啦");
		}
		u.gold -= cost;
		String city = city(q, u);
		List<StubServer.Product> pool = pool(city);
		List<StubServer.User> strangers = new ArrayList<StubServer.User>();
		for (StubServer.User o : s.users.values()) {
			if (o != u && !s.friends(u, o) && o.city.equals(city)) {
				strangers.add(o);
			}
		}
		String outcome = s.shakePlan.poll();
		if (outcome == null) {
			int total = s.rule("noneWeight") + (strangers.isEmpty() ? 0 : s.rule("friendWeight"));
			for (StubServer.Product p : pool) {
				total += p.weight;
			}
			int r = s.random.nextInt(total);
			outcome = "none";
			for (StubServer.Product p : pool) {
				r -= p.weight;
				if (r < 0) {
					outcome = p.id;
					break;
				}
			}
			if (r >= 0 && r < (strangers.isEmpty() ? 0 : s.rule("friendWeight"))) {
				outcome = "friend";
			}
		}
		if (outcome.equals("friend") && !strangers.isEmpty()) {
			StubServer.User o = strangers.get(s.random.nextInt(strangers.size()));
			return ok(obj("sType", "f", "friendID", o.id, "sNickName", o.nick, "iSex", o.sex, "imgAvatar", s.img(o.avatar)),
					"摇到了一位小伙伴");
		}
		StubServer.Product p = s.products.get(outcome);
		if (p == null || !pool.contains(p)) {
			throw new StubServer.Fail("101", "很遗憾，什么也没摇到");
		}
		return win(u, p);
	}

	/** A product of a non-empty pool drawn by weight. */
	private StubServer.Product draw(List<StubServer.Product> pool) {
		int total = 0;
		for (StubServer.Product p : pool) {
			total += p.weight;
		}
		int r = s.random.nextInt(total);
		for (StubServer.Product p : pool) {
			r -= p.weight;
			if (r < 0) {
				return p;
			}
		}
		return null;
	}

	/** Once the energy timer is full (harvestMinutes since the last harvest) it grants a prize. */
	JSONObject harvestAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		need(System.currentTimeMillis() - u.harvest >= s.rule("harvestMinutes") * 60000L, "能量还没有收集满");
		List<StubServer.Product> pool = pool(city(q, u));
		need(!pool.isEmpty(), "该城市暂无奖品");
		u.harvest = System.currentTimeMillis();
		return win(u, draw(pool));
	}

	/**
	 * Once a day (the sign-in page, app/sign.html); the streak grows on consecutive days. Every
	 * signInPrizeDays-th day of a streak draws a prize of the city, other days (or a city without
	 * prizes) give gold by rules.signInGold; the answer is the prize card or the gold added.
	 */
	JSONObject signIn(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		String today = StubServer.today();
		need(!u.lastSign.equals(today), "今天已经签到过了");
		u.signDays = u.lastSign.equals(LocalDate.now().minusDays(1).toString()) ? u.signDays + 1 : 1;
		u.lastSign = today;
		List<StubServer.Product> pool = pool(city(q, u));
		if (u.signDays % s.rule("signInPrizeDays") == 0 && !pool.isEmpty()) {
			return win(u, draw(pool));
		}
		JSONArray gold = s.rules.getJSONArray("signInGold");
		int add = gold.getIntValue(Math.min(u.signDays, gold.size()) - 1);
		u.gold += add;
		return ok(String.valueOf(add), "签到成功，连续签到" + u.signDays + "天，金币+" + add);
	}

	/** The city's activities, newest first, 6 a page after startID. */
	JSONObject getBusiActivity(StubServer.Req q) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : s.activities) {
			if (a.getString("city").equals(q.p("city"))) {
				rows.add(obj("sActivityID", a.getString("id"), "sActivityTitle", a.getString("title"),
						"sActivityImg", s.img(a.getString("img")), "sActivityUrl", s.img(a.getString("url"))));
			}
		}
		return ok(page(rows, "sActivityID", q.p("startID"), 6), "");
	}
}
