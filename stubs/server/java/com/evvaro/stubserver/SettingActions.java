/*
 * Stand-in for the app's own server, me and settings area: getExchangeAward, getBusiTrades,
 * getBusiInfo, sendAdvice, updateVersion.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingActions extends StubServer.Area {

	SettingActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "getExchangeAward": return getExchangeAward(q);
		case "getBusiTrades": return getBusiTrades(q);
		case "getBusiInfo": return getBusiInfo(q);
		case "sendAdvice": return sendAdvice(q);
		case "updateVersion": return updateVersion(q);
		default: return null;
		}
	}

	/** The caller's exchanged prizes, latest first (same time: newer award first), 10 after the row whose dtOperateDate is startID. */
	JSONObject getExchangeAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		List<StubServer.Award> l = new ArrayList<StubServer.Award>();
		for (StubServer.Award a : s.awards.values()) {
			if (a.owner.equals(u.id) && a.state.equals("exchanged")) {
				l.add(a);
			}
		}
		Collections.sort(l, new Comparator<StubServer.Award>() {
			public int compare(StubServer.Award a, StubServer.Award b) {
				int d = b.opDate.compareTo(a.opDate);
				return d != 0 ? d : Long.compare(b.id, a.id);
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (StubServer.Award a : l) {
			StubServer.Product p = s.products.get(a.product);
			rows.add(obj("dtEndDate", p.end, "imgThumbImage", s.img(p.thumb), "sBusinessID", a.busi, "sProductName", p.name,
					"sType", a.exType, "sUserProID", p.id, "sVerificationCode", a.code, "dtOperateDate", a.opDate));
		}
		return ok(page(rows, "dtOperateDate", q.p("startID"), 10), "");
	}

	/** The city's businesses (not branches) with the number of prizes each offers. */
	private List<StubServer.Business> shops(String city) {
		List<StubServer.Business> l = new ArrayList<StubServer.Business>();
		for (StubServer.Business b : s.businesses.values()) {
			if (b.city.equals(city) && b.parent.equals("")) {
				l.add(b);
			}
		}
		return l;
	}

	private int proSum(StubServer.Business b) {
		int n = 0;
		for (StubServer.Product p : s.products.values()) {
			n += p.busi.equals(b.id) ? 1 : 0;
		}
		return n;
	}

	JSONObject getBusiTrades(StubServer.Req q) {
		Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
		for (StubServer.Business b : shops(q.p("city"))) {
			JSONObject t = m.get(b.trade);
			if (t == null) {
				t = obj("busiTrade", b.trade, "count", 0, "maxID", b.id);
				m.put(b.trade, t);
			}
			t.put("count", String.valueOf(t.getIntValue("count") + 1));
			if (b.id.compareTo(t.getString("maxID")) > 0) {
				t.put("maxID", b.id);
			}
		}
		return ok(new JSONArray(new ArrayList<Object>(m.values())), "");
	}

	/** Businesses of the trade mType ("" = all), most prizes first then by id, 10 after startID. */
	JSONObject getBusiInfo(StubServer.Req q) {
		List<StubServer.Business> l = new ArrayList<StubServer.Business>();
		for (StubServer.Business b : shops(q.p("city"))) {
			if (StubServer.inTrade(q.p("mType"), b.trade)) {
				l.add(b);
			}
		}
		Collections.sort(l, new Comparator<StubServer.Business>() {
			public int compare(StubServer.Business a, StubServer.Business b) {
				int d = proSum(b) - proSum(a);
				return d != 0 ? d : a.id.compareTo(b.id);
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (StubServer.Business b : l) {
			rows.add(obj("sBusinessName", b.name, "sAddress", b.address, "sTelephone", b.tel, "sBusinessID", b.id,
					"iProSum", proSum(b)));
		}
		return ok(page(rows, "sBusinessID", q.p("startID"), 10), "");
	}

	JSONObject sendAdvice(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		need(!q.p("content").trim().equals(""), "请输入您的意见");
		s.feedback.add(new String[] { u.id, q.p("content"), StubServer.now() });
		return ok("", "感谢您的反馈");
	}

	/** The newer version's download, or errorCode "123" when verCode is current. */
	JSONObject updateVersion(StubServer.Req q) {
		if (!q.p("verCode").matches("\\d+") || Integer.parseInt(q.p("verCode")) >= s.version.getIntValue("verCode")) {
			throw new StubServer.Fail("123", "当前已是最新版本");
		}
		return ok(obj("downLoadUrl", s.img(s.version.getString("downLoadUrl")), "updateContent",
				s.version.getString("updateContent")), "发现新版本");
	}
}
