// Stand-in for the back-end's paths of the app's start and main tabs: version file, home data, site notices, game/card search, message centre, push token, order counters, daily sign-in.
package standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainArea implements Area {
    @Override
    public void register(Router r) {
        r.getOpen("/api/version/googleplay.json", this::version);
        r.getOpen("/api/home/getHomeData", this::homeData);
        r.getOpen("/forum.php", this::siteNotices);
        r.getOpen("/api/search/TopSearch/{a}/{b}", this::topSearch);
        r.getOpen("/api/search/QuickSearch", this::quickSearch);
        r.getOpen("/api/search/getcardcategorysbyregion/{page}/{size}/{cate}/{type}", this::cardCategories);
        r.get("/api/message/messagecenter", this::messageCenter);
        r.post("/api/message/updatesysmsgstatus", req -> markRead(req, req.state.sysMessages));
        r.post("/api/message/updateordermsgstatus", req -> markRead(req, req.state.orderMessages));
        r.post("/api/message/delsysmsg", req -> delete(req, req.state.sysMessages));
        r.post("/api/message/delordermsg", req -> delete(req, req.state.orderMessages));
        r.post("/api/message/addapppushtoken", this::addPushToken);
        r.get("/api/usercenter/count", this::orderCount);
        r.get("/api/usercenter/getusersigninstatus", this::signInStatus);
        r.get("/api/usercenter/usersignin", this::signIn);
    }

    /** The newest published version (bare object, no envelope). */
    private Reply version(Request req) {
        Map<String, String> v = req.state.rows("version").get(0);
        return Reply.json(Json.obj("version", v.get("version"), "update_info", v.get("update_info"),
                "download_url", v.get("download_url"), "force_update", "1".equals(v.get("force_update"))));
    }

    private Reply homeData(Request req) {
        List<Object> banners = new ArrayList<>();
        for (Map<String, String> b : req.state.rows("banners")) {
            banners.add(Json.obj("Kind", b.get("kind"), "Type", Integer.parseInt(b.get("type")), "ncTitle", b.get("title"),
                    "SubTitle", b.get("subtitle"), "Data1", b.get("data1"), "Data2", "", "ImgUrl", b.get("img"),
                    "iOrder", Integer.parseInt(b.get("order"))));
        }
        List<Object> hotGames = new ArrayList<>();
        for (Map<String, String> g : req.state.rows("games")) {
            if ("1".equals(g.get("hot"))) {
                hotGames.add(Json.obj("Type", 0, "Text", g.get("name"), "BId", Integer.parseInt(g.get("id")), "KeyAlpha", g.get("alpha")));
            }
        }
        List<Object> hotCards = new ArrayList<>();
        for (Map<String, String> c : req.state.rows("cards")) {
            if (c.get("tabs").contains("3")) {
                hotCards.add(Json.obj("Type", 1, "Text", c.get("name"), "BId", Integer.parseInt(c.get("id")), "KeyAlpha", c.get("alpha")));
            }
        }
        List<Object> config = new ArrayList<>();
        for (Map<String, String> c : req.state.rows("config")) {
            config.add(Json.obj("Key", c.get("key"), "Data", c.get("data")));
        }
        List<Object> extra = new ArrayList<>();
        for (Map<String, String> e : req.state.rows("extradata")) {
            extra.add(Json.obj("Type", Integer.parseInt(e.get("type")), "Data", e.get("data")));
        }
        return Reply.ok(Json.obj("Banner", banners, "HotCards", hotCards, "HotGames", hotGames,
                "RecommCardsData", hotCards, "ConfigData", config, "ExtraData", extra));
    }

    /** Forum announcements, newest first (bare array). */
    private Reply siteNotices(Request req) {
        if (!"sitenotice".equals(req.param("mod"))) {
            return Reply.text(404, "no such page");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> n : req.state.rows("notices")) {
            list.add(Json.obj("title", n.get("title"), "url", n.get("url"), "type", Integer.parseInt(n.get("type"))));
        }
        return Reply.json(list);
    }

    /** Games of a platform (a) whose index letter starts with b; "HOTGAMES" gives the hot games. */
    private Reply topSearch(Request req) {
        String a = req.path("a");
        String b = req.path("b");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> g : req.state.rows("games")) {
            boolean hit = "HOTGAMES".equals(a) ? "1".equals(g.get("hot"))
                    : a.equals(g.get("platform")) && g.get("alpha").startsWith(b);
            if (hit) {
                list.add(hotItem(g));
            }
        }
        return Reply.ok(list);
    }

    /** Games (type 0) or point cards (type 12) whose name or index letters contain sq. */
    private Reply quickSearch(Request req) {
        String sq = req.param("sq", "").toLowerCase();
        boolean cards = req.intParam("type", 0) == 12;
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : req.state.rows(cards ? "cards" : "games")) {
            if (!sq.isEmpty() && (row.get("name").toLowerCase().contains(sq) || row.get("alpha").toLowerCase().startsWith(sq))) {
                list.add(hotItem(row));
            }
        }
        return Reply.ok(list);
    }

    private static Map<String, Object> hotItem(Map<String, String> row) {
        return Json.obj("Type", row.containsKey("platform") ? "0" : "1", "Text", row.get("name"), "BId", row.get("id"),
                "Keyalpha", row.get("alpha"), "GameCates", row.containsKey("platform") ? row.get("platform") : "");
    }

    /** Point cards (cate 0) of a card tab (type 1-3), or game packages (cate 1); one page of them. */
    private Reply cardCategories(Request req) {
        String cate = req.path("cate");
        String type = req.path("type");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> c : req.state.rows("cards")) {
            if (cate.equals(c.get("cate")) && ("0".equals(type) || c.get("tabs").contains(type))) {
                list.add(Json.obj("iCardCatesID", Integer.parseInt(c.get("id")), "ncCardName", c.get("name"),
                        "tiRegion", Integer.parseInt(c.get("region")), "cKeyalpha", c.get("alpha")));
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 20));
    }

    private Reply messageCenter(Request req) {
        List<Object> sys = new ArrayList<>();
        List<Object> order = new ArrayList<>();
        int sysUnread = 0;
        int orderUnread = 0;
        for (Map<String, Object> m : req.state.sysMessages) {
            if (m.get("user").equals(req.user.id)) {
                sys.add(m);
                sysUnread += Boolean.TRUE.equals(m.get("bIsRead")) ? 0 : 1;
            }
        }
        for (Map<String, Object> m : req.state.orderMessages) {
            if (m.get("user").equals(req.user.id)) {
                order.add(m);
                orderUnread += Boolean.TRUE.equals(m.get("bIsRead")) ? 0 : 1;
            }
        }
        return Reply.ok(Json.obj("TradeMessageCount", orderUnread, "SystemMessageCount", sysUnread,
                "SystemMessagesList", sys, "OrderMessagesList", order));
    }

    private Reply markRead(Request req, List<Map<String, Object>> messages) {
        Map<String, Object> m = own(req, messages, req.param("msgid"));
        if (m == null) {
            return Reply.fail(-1, "查無此消息");
        }
        m.put("bIsRead", true);
        return Reply.ok("success");
    }

    private Reply delete(Request req, List<Map<String, Object>> messages) {
        Map<String, Object> m = own(req, messages, req.param("msgidlist"));
        if (m == null) {
            return Reply.fail(-1, "查無此消息");
        }
        messages.remove(m);
        return Reply.ok("success");
    }

    private static Map<String, Object> own(Request req, List<Map<String, Object>> messages, String id) {
        for (Map<String, Object> m : messages) {
            if (m.get("user").equals(req.user.id) && String.valueOf(m.get("iMsgID")).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Keeps one push token per device model of the user (Android type 2). */
    private Reply addPushToken(Request req) {
        String token = req.param("token");
        if (token == null || token.isEmpty()) {
            return Reply.fail(-1, "token 為空");
        }
        for (Iterator<String> it = req.state.pushTokens.keySet().iterator(); it.hasNext(); ) {
            if (req.state.pushTokens.get(it.next()) == req.user.id) {
                it.remove();
            }
        }
        req.state.pushTokens.put(token, req.user.id);
        return Reply.ok("success");
    }

    /** Order counters of the user as buyer and seller, from the server's orders. */
    private Reply orderCount(Request req) {
        Map<String, Integer> c = req.state.orderCounts(req.user);
        return Reply.ok(Json.obj(
                "FrozeningNum", c.getOrDefault("FrozeningNum", 0), "AssignNum", c.getOrDefault("AssignNum", 0),
                "tradeNum", c.getOrDefault("tradeNum", 0), "cancelingNum", c.getOrDefault("cancelingNum", 0),
                "PayingNum", c.getOrDefault("PayingNum", 0), "DeliveringNum", c.getOrDefault("DeliveringNum", 0),
                "DeliveredNum", c.getOrDefault("DeliveredNum", 0),
                "SellertradeNum", c.getOrDefault("SellertradeNum", 0), "SellercancelingNum", c.getOrDefault("SellercancelingNum", 0),
                "SellerPayingNum", c.getOrDefault("SellerPayingNum", 0), "SellerDeliveringNum", c.getOrDefault("SellerDeliveringNum", 0),
                "SellerDeliveredNum", c.getOrDefault("SellerDeliveredNum", 0), "SellerFrozeningNum", c.getOrDefault("SellerFrozeningNum", 0),
                "SellerEvaluation", c.getOrDefault("SellerEvaluation", 0), "finishNum", c.getOrDefault("finishNum", 0),
                "cancelNum", c.getOrDefault("cancelNum", 0), "SellerfinishNum", c.getOrDefault("SellerfinishNum", 0),
                "SellercancelNum", c.getOrDefault("SellercancelNum", 0)));
    }

    /** CanSignIn: 1 not signed in today, 2 signed in today. */
    private Reply signInStatus(Request req) {
        return Reply.ok(Json.obj("CanSignIn", signedToday(req) ? 2 : 1));
    }

    /** Once a day: counts consecutive days and awards 10 bonus points, 5 more from the 7th day on. */
    private Reply signIn(Request req) {
        if (signedToday(req)) {
            return Reply.fail(-3, "今日已簽到");
        }
        String today = LocalDate.now().toString();
        String yesterday = LocalDate.now().minusDays(1).toString();
        int times = yesterday.equals(req.state.lastSignIn.get(req.user.id)) ? req.state.signInTimes.get(req.user.id) + 1 : 1;
        int bonus = times >= 7 ? 15 : 10;
        req.state.lastSignIn.put(req.user.id, today);
        req.state.signInTimes.put(req.user.id, times);
        req.state.bonusPoints.put(req.user.id, req.state.bonusPoints.getOrDefault(req.user.id, 0) + bonus);
        return Reply.ok(Json.obj("SignInTimes", times, "iBonus", bonus, "SignInType", 0));
    }

    private static boolean signedToday(Request req) {
        return LocalDate.now().toString().equals(req.state.lastSignIn.get(req.user.id));
    }
}
