/*
 * Stand-in for the app's own server, city-wide market area: getClassifyList, getTradeProList,
 * buyAward, getAllAward, submitAward, getFriendInfo.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MarketActions extends StubServer.Area {

	MarketActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "getClassifyList": return getClassifyList(q);
		case "getTradeProList": return getTradeProList(q);
		case "buyAward": return buyAward(q);
		case "getAllAward": return getAllAward(q);
		case "submitAward": return submitAward(q);
		case "getFriendInfo": return getFriendInfo(q);
		default: return null;
		}
	}

	/** Open listings of the city, newest first. */
	private List<StubServer.Listing> open(String city) {
		List<StubServer.Listing> l = new ArrayList<StubServer.Listing>();
		for (StubServer.Listing x : s.listings.values()) {
			if (x.buyer.equals("") && x.city.equals(city)) {
				l.add(x);
			}
		}
		Collections.sort(l, new Comparator<StubServer.Listing>() {
			public int compare(StubServer.Listing a, StubServer.Listing b) {
				return b.date.compareTo(a.date);
			}
		});
		return l;
	}

	JSONObject getClassifyList(StubServer.Req q) {
		s.caller(q);
		List<StubServer.Award> l = new ArrayList<StubServer.Award>();
		for (StubServer.Listing x : open(q.p("city"))) {
			l.add(s.awards.get(x.award));
		}
		return ok(s.categories(l, false), "");
	}

	/** orderType 0 newest, 1 nearest, 2 cheapest, 3 dearest; 10 a page by pageIndex. */
	JSONObject getTradeProList(StubServer.Req q) {
		s.caller(q);
		final String x = q.p("locationX"), y = q.p("locationY"), order = q.p("orderType");
		List<StubServer.Listing> l = new ArrayList<StubServer.Listing>();
		for (StubServer.Listing one : open(q.p("sCity"))) {
			if (StubServer.inTrade(q.p("busiTrade"), s.trade(s.awards.get(one.award)))) {
				l.add(one);
			}
		}
		Collections.sort(l, new Comparator<StubServer.Listing>() {
			public int compare(StubServer.Listing a, StubServer.Listing b) {
				if (order.equals("1")) {
					return Double.compare(StubServer.distance(s.businesses.get(s.awards.get(a.award).busi), x, y),
							StubServer.distance(s.businesses.get(s.awards.get(b.award).busi), x, y));
				}
				return order.equals("2") ? a.price - b.price : order.equals("3") ? b.price - a.price : 0;
			}
		});
		int index = q.p("pageIndex").matches("\\d+") ? Math.max(1, Integer.parseInt(q.p("pageIndex"))) : 1;
		String now = StubServer.now();
		JSONArray rows = new JSONArray();
		for (StubServer.Listing one : l.subList(Math.min(l.size(), (index - 1) * 10), Math.min(l.size(), index * 10))) {
			StubServer.Award a = s.awards.get(one.award);
			StubServer.Product p = s.products.get(a.product);
			StubServer.Business b = s.businesses.get(a.busi);
			StubServer.User seller = s.users.get(one.seller);
			rows.add(obj("awardID", a.id, "slocation_X", Math.round(b.x * 1000000), "slocation_Y", Math.round(b.y * 1000000),
					"currentTime", now, "dtOperateDate", one.date, "igold", one.price, "imgAvatar", s.img(seller.avatar),
					"imgOneImage", s.img(p.one), "sbusinessID", b.id, "snickName", seller.nick, "sproductID", p.id,
					"sproductName", p.name, "suserID", seller.id));
		}
		return ok(rows, "");
	}

	/** Success is errorCode "133" with errorMsg "购买成功": gold goes to the seller, the prize to the buyer. */
	JSONObject buyAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.Listing l = q.p("awardID").matches("\\d+") ? s.listings.get(Long.valueOf(q.p("awardID"))) : null;
		need(l != null && l.buyer.equals(""), "该奖品已售出或已下架");
		need(!l.seller.equals(u.id), "不能购买自己发布的奖品");
		need(q.p("iGold").equals("") || q.p("iGold").equals(String.valueOf(l.price)), "价格已变化，请刷新后再试");
		if (u.gold < l.price) {
			throw new StubServer.Fail("102", "金币不够啦");
		}
		StubServer.Award a = s.awards.get(l.award);
		u.gold -= l.price;
		s.users.get(l.seller).gold += l.price;
		l.buyer = u.id;
		a.owner = u.id;
		a.source = "";
		a.getDate = StubServer.now();
		a.code = String.format("%08d", s.random.nextInt(100000000));
		a.state = "stored";
		throw new StubServer.Fail("133", "购买成功");
	}

	/** Every stored prize of the caller (publish and give screens). */
	JSONObject getAllAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		JSONArray rows = new JSONArray();
		for (StubServer.Award a : s.stored(u, "s")) {
			rows.add(s.storageItem(u, a));
		}
		return ok(rows, "");
	}

	/** Lists a stored prize in its business's city for iGold (0-100, the app's rule); it leaves the storage. */
	JSONObject submitAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.Award a = q.p("awardID").matches("\\d+") ? s.awards.get(Long.valueOf(q.p("awardID"))) : null;
		need(a != null && a.owner.equals(u.id) && a.state.equals("stored"), "百宝箱里没有这个奖品");
		need(q.p("iGold").matches("\\d{1,3}") && Integer.parseInt(q.p("iGold")) <= 100, "奖品价格不能超过100金币");
		need(!s.expired(a), "奖品已过期");
		StubServer.Listing l = new StubServer.Listing();
		l.award = a.id;
		l.seller = u.id;
		l.price = Integer.parseInt(q.p("iGold"));
		l.city = s.businesses.get(a.busi).city;
		l.date = StubServer.now();
		a.state = "listed";
		s.listings.put(l.award, l);
		return ok("", "发布成功");
	}

	/** "1" when it is the caller; sMarkedName only for a friend. */
	JSONObject getFriendInfo(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User o = s.users.get(q.p("sUserID"));
		need(o != null, "用户不存在");
		if (o == u) {
			return ok("1", "");
		}
		JSONObject r = obj("sNickName", o.nick, "iSex", o.sex, "inviCode", o.inviCode, "imgAvatar", s.img(o.avatar));
		if (s.friends(u, o)) {
			r.put("sMarkedName", s.nameFor(u, o));
		}
		return ok(r, "");
	}
}
