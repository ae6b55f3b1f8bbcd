/*
 * Stand-in for the app's own server, storage and prize area: getAward, getFragmentAward,
 * getPresentAward, deleteAward, composeFragment, getAwardInfo, getAwardImages, encryptCode,
 * rechargeFare, present, share.
 */
package com.evvaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PrizeActions extends StubServer.Area {

	PrizeActions(StubServer s) {
		super(s);
	}

	@Override
	JSONObject handle(String action, StubServer.Req q) {
		switch (action) {
		case "getAward": return getAward(q);
		case "getFragmentAward": return ok(items(s.caller(q), s.stored(s.caller(q), "m"), q.p("startID")), "");
		case "getPresentAward": return getPresentAward(q);
		case "deleteAward": return deleteAward(q);
		case "composeFragment": return composeFragment(q);
		case "getAwardInfo": return getAwardInfo(q);
		case "getAwardImages": return getAwardImages(q);
		case "encryptCode": return encryptCode(q);
		case "rechargeFare": return rechargeFare(q);
		case "present": return present(q);
		case "share": return share(q);
		default: return null;
		}
	}

	/** Storage rows of the awards, 10 after the one with awardID startID. */
	JSONArray items(StubServer.User viewer, List<StubServer.Award> list, String startID) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (StubServer.Award a : list) {
			rows.add(s.storageItem(viewer, a));
		}
		return page(rows, "awardID", startID, 10);
	}

	/** actionType getClassifyList (trades and counts), getAwardList (a page) or getComposeFragList; none = all prizes. */
	JSONObject getAward(StubServer.Req q) {
		final StubServer.User u = s.caller(q);
		String type = q.p("actionType");
		if (type.equals("getClassifyList")) {
			return ok(s.categories(s.stored(u, q.p("mType")), false), "");
		}
		if (type.equals("getComposeFragList")) {
			List<StubServer.Award> frags = new ArrayList<StubServer.Award>();
			Set<String> pieces = new HashSet<String>();
			for (StubServer.Award a : s.stored(u, "m")) {
				if (s.products.get(a.product).finish.equals(q.p("finshProID")) && pieces.add(a.product)) {
					frags.add(a);
				}
			}
			return ok(items(u, frags, ""), "");
		}
		if (!type.equals("getAwardList")) {
			return ok(items(u, s.stored(u, "s"), ""), "");
		}
		List<StubServer.Award> list = new ArrayList<StubServer.Award>();
		for (StubServer.Award a : s.stored(u, q.p("mType"))) {
			if (StubServer.inTrade(q.p("busiTrade"), s.trade(a))) {
				list.add(a);
			}
		}
		final String x = q.p("locationX"), y = q.p("locationY");
		if (q.p("orderType").equals("1")) {
			Collections.sort(list, new Comparator<StubServer.Award>() {
				public int compare(StubServer.Award a, StubServer.Award b) {
					return Double.compare(StubServer.distance(s.businesses.get(a.busi), x, y),
							StubServer.distance(s.businesses.get(b.busi), x, y));
				}
			});
		}
		return ok(items(u, list, q.p("startID")), "");
	}

	/** Prizes friends gave the caller: mType "classify" = trades with counts, else that trade's prizes. */
	JSONObject getPresentAward(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		List<StubServer.Award> given = new ArrayList<StubServer.Award>();
		for (StubServer.Award a : s.stored(u, "s")) {
			if (!a.source.equals("") && (q.p("mType").equals("classify") || s.trade(a).equals(q.p("mType")))) {
				given.add(a);
			}
		}
		if (q.p("mType").equals("classify")) {
			return ok(s.categories(given, true), "");
		}
		return ok(items(u, given, q.p("startID")), "");
	}

	/** The caller's first stored award of that product and business. */
	StubServer.Award find(StubServer.User u, String product, String busi) {
		for (StubServer.Award a : s.stored(u, s.products.containsKey(product) ? s.products.get(product).type : "s")) {
			if (a.product.equals(product) && (busi.equals("") || a.busi.equals(busi))) {
				return a;
			}
		}
		throw new StubServer.Fail("100", "百宝箱里没有这个奖品");
	}

	JSONObject deleteAward(StubServer.Req q) {
		find(s.caller(q), q.p("productID"), q.p("busiID")).state = "deleted";
		return ok("", "删除成功");
	}

	/** Needs one fragment of every piece of finshProID; turns them into the finished prize. */
	JSONObject composeFragment(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.Product done = s.products.get(q.p("finshProID"));
		need(done != null, "合成的奖品不存在");
		Set<String> pieces = new HashSet<String>(), sent = new HashSet<String>();
		for (StubServer.Product p : s.products.values()) {
			if (p.finish.equals(done.id)) {
				pieces.add(p.id);
			}
		}
		for (String id : q.p("productIDs").split("xx")) {
			sent.add(id);
		}
		need(sent.equals(pieces), "碎片不全，无法合成");
		List<StubServer.Award> used = new ArrayList<StubServer.Award>();
		for (String id : pieces) {
			used.add(find(u, id, ""));
		}
		for (StubServer.Award a : used) {
			a.state = "composed";
		}
		s.newAward(u, done, StubServer.now());
		return ok("", "合成成功，" + done.name + "已放入百宝箱");
	}

	/** Element 0 the product with its business, then the business's branches. */
	JSONObject getAwardInfo(StubServer.Req q) {
		StubServer.Product p = s.products.get(q.p("ID"));
		need(p != null, "奖品不存在");
		StubServer.Business b = s.businesses.containsKey(q.p("busiID")) ? s.businesses.get(q.p("busiID")) : s.businesses.get(p.busi);
		List<String> imgs = new ArrayList<String>();
		for (String i : b.images) {
			imgs.add(s.img(i));
		}
		JSONArray a = new JSONArray();
		a.add(obj("sProductName", p.name, "bigImgImage", s.img(p.big), "shareKey", s.shareKey(p),
				"fLocation_X", b.x, "fLocation_Y", b.y, "fPrice", p.price, "imgImage", String.join(",", imgs),
				"sAddress", b.address, "sBusinessName", b.name, "sDescribeInfo", p.describe, "sNotice", p.notice,
				"sTelephone", b.tel, "sType", p.type, "dtBeginDate", p.begin, "dtEndDate", p.end, "sIntroduce", b.intro));
		for (StubServer.Business br : s.businesses.values()) {
			if (br.parent.equals(b.id)) {
				a.add(obj("fLocation_X", br.x, "fLocation_Y", br.y, "sAddress", br.address, "sBusinessName", br.name,
						"sTelephone", br.tel));
			}
		}
		return ok(a, "");
	}

	JSONObject getAwardImages(StubServer.Req q) {
		StubServer.Product p = s.products.get(q.p("productID"));
		need(p != null, "奖品不存在");
		List<String> imgs = new ArrayList<String>();
		for (String i : p.images) {
			imgs.add(s.img(i));
		}
		return ok(String.join(",", imgs), "");
	}

	/** Marks the award exchanged (exchange sType "2" done, "1" waiting) and pays rules.exchangeGold. */
	private void exchange(StubServer.User u, StubServer.Award a, String exType) {
		need(!s.expired(a), "奖品已过期");
		a.state = "exchanged";
		a.exType = exType;
		a.opDate = StubServer.now();
		u.gold += s.rule("exchangeGold");
	}

	/** busiID is the text of the shop's QR code: the business id, or a link ending in "=id" or "/id". */
	JSONObject encryptCode(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		String shop = q.p("busiID").replaceAll(".*[=/]", "");
		StubServer.Award found = null;
		for (StubServer.Award a : s.stored(u, "s")) {
			if (a.code.equals(q.p("code"))) {
				found = a;
			}
		}
		need(found != null, "兑换码无效");
		need(found.busi.equals(shop) || (s.businesses.containsKey(shop) && s.businesses.get(shop).parent.equals(found.busi)),
				"该奖品不能在这家店兑换");
		exchange(u, found, "2");
		return ok("", "兑换成功");
	}

	JSONObject rechargeFare(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		need(q.p("newTelephone").matches("^[1][34578]\\d{9}$"), "请输入正确的手机号");
		StubServer.Award a = find(u, q.p("productID"), q.p("businessID"));
		need(s.products.get(a.product).type.equals("c"), "该奖品不能充值话费");
		a.rechargePhone = q.p("newTelephone");
		exchange(u, a, "1");
		return ok("", "充值申请已提交，话费将在24小时内到账");
	}

	/** Gives one prize (productID, busiID) or several (IDs "BxPxxBxP") to a friend; msgID answers an ask. */
	JSONObject present(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		StubServer.User to = s.users.get(q.p("friendID"));
		need(to != null && s.friends(u, to), "只能赠送给好友");
		List<String[]> wanted = new ArrayList<String[]>();
		if (!q.p("IDs").equals("")) {
			for (String one : q.p("IDs").split("xx")) {
				wanted.add(one.split("x"));
			}
		} else {
			wanted.add(new String[] { q.p("busiID"), q.p("productID") });
		}
		List<StubServer.Award> gifts = new ArrayList<StubServer.Award>();
		for (String[] w : wanted) {
			need(w.length == 2, "奖品不正确");
			StubServer.Award a = find(u, w[1], w[0]);
			need(!gifts.contains(a), "百宝箱里没有这么多这个奖品");
			gifts.add(a);
			a.state = "giving";
		}
		for (StubServer.Award a : gifts) {
			StubServer.Product p = s.products.get(a.product);
			a.owner = to.id;
			a.source = u.id;
			a.getDate = StubServer.now();
			a.code = String.format("%08d", s.random.nextInt(100000000));
			a.state = "stored";
			s.message(to, u, "8", u.nick + ",," + q.p("content") + ",," + s.img(p.thumb) + ",," + p.name, p);
		}
		StubServer.Message ask = q.p("msgID").equals("") ? null : s.messages.get(Long.valueOf(q.p("msgID")));
		if (ask != null && ask.to.equals(u.id) && ask.type.equals("5")) {
			ask.type = "6";
			ask.flag = "y";
		}
		u.gold += s.rule("presentGold") * gifts.size();
		return ok("", "赠送成功");
	}

	/** After a share: rules.shareGold once a day. */
	JSONObject share(StubServer.Req q) {
		StubServer.User u = s.caller(q);
		if (u.lastShare.equals(StubServer.today())) {
			return ok("", "分享成功");
		}
		u.lastShare = StubServer.today();
		u.gold += s.rule("shareGold");
		return ok("", "分享成功，金币+" + s.rule("shareGold"));
	}
}
