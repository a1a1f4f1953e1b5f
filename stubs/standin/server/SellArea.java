// Stand-in for the back-end's paths of releasing goods for sale: the games, packages and point cards a user may sell, servers, goods categories, currency units, face values, exchange rates, release limits, and the new listing itself.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SellArea implements Area {
    /** The goods categories of the release screens, in the order of getusercanreleasegoodscate's keys. */
    private static final String[][] CATES = {{"11", "AgentStorage"}, {"01", "GameCoin"}, {"02", "GameProps"}, {"03", "GameAccount"},
            {"05", "GameAgent"}, {"06", "GameMallProps"}, {"07", "GameGift"}, {"08", "GameAnother"}};

    @Override
    public void register(Router r) {
        r.get("/api/creategoods/getusercanreleasegoods/{kind}/{filter}/{initial}", req -> releasable(req, req.path("initial"), null));
        r.get("/api/creategoods/getusercanreleasegoodsbykey/{kind}/{keyword}", req -> releasable(req, "", req.path("keyword")));
        r.get("/api/creategoods/getrecentlyreleasedgoods/{kind}", this::recent);
        r.get("/api/creategoods/getreleaseserverbygame/{game}", req -> list(req, "sellservers", "game", "iServerId", "ncServerName"));
        r.get("/api/creategoods/getcardpoint/{game}", req -> list(req, "cardpoints", "card", "iCardPointsID", "ncCardPoints"));
        r.get("/api/creategoods/getusercanreleasegoodscate/{game}", this::categories);
        r.get("/api/creategoods/getgameunitlist/{game}", this::units);
        r.get("/api/creategoods/getuserreleaselimit/{game}/{server}/{cates}", req -> Reply.ok(Arrays.asList(
                Json.obj("ReleaseNums", onSale(req, req.intPath("game", 0), req.path("cates")), "LimitCount", limit(req)))));
        r.get("/api/charge/rate", this::rates);
        r.post("/api/creategoods/appcreategoods", this::release);
    }

    private static boolean isCard(String cates) {
        return "04".equals(cates) || "09".equals(cates);
    }

    /** Kind 1: games (filter = game category of the tab, 0 all); 2: game packages; 3: point cards; by initial letter or keyword. */
    private Reply releasable(Request req, String initial, String keyword) {
        int kind = req.intPath("kind", 0);
        int filter = req.intPath("filter", 0);
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> row : req.state.rows(kind == 1 ? "games" : "cards")) {
            String alpha = row.get("alpha");
            if ((kind != 1 && !row.get("cate").equals(kind == 2 ? "1" : "0")) || !alpha.startsWith(initial)
                    || (keyword != null && !row.get("name").contains(keyword) && !alpha.contains(keyword.toUpperCase()))) {
                continue;
            }
            Map<String, String> sell = sellGame(req.state, row.get("id"));
            if (kind == 1 && (sell == null || (filter != 0 && !String.valueOf(filter).equals(sell.get("cates"))))) {
                continue;
            }
            rows.add(kind == 1 ? Json.obj("cKeyalpha", alpha, "iGameId", Integer.parseInt(row.get("id")), "ncGameName", row.get("name"),
                    "iGameCates", Integer.parseInt(sell.get("cates")))
                    : Json.obj("cKeyalpha", alpha, "iCardCatesID", Integer.parseInt(row.get("id")), "ncCardName", row.get("name")));
        }
        return rows.isEmpty() && keyword != null ? Reply.fail(0, "搜索結果為空", new ArrayList<>()) : Reply.ok(rows);
    }

    private static Map<String, String> sellGame(State s, String game) {
        for (Map<String, String> row : s.rows("sellgames")) {
            if (row.get("game").equals(game)) {
                return row;
            }
        }
        return null;
    }

    /** The games (kind 1), packages (2) or point cards (3) of the user's goods, newest first, each once. */
    private Reply recent(Request req) {
        int kind = req.intPath("kind", 0);
        Map<Object, Object> seen = new LinkedHashMap<>();
        for (Map<String, Object> g : req.state.goods) {
            String cates = (String) g.get("cGoodsCates");
            if ((Integer) g.get("iSellerUserID") != req.user.id || (kind == 1 ? isCard(cates) : !cates.equals(kind == 2 ? "09" : "04"))
                    || seen.containsKey(g.get("iGameId"))) {
                continue;
            }
            Map<String, String> sell = sellGame(req.state, String.valueOf(g.get("iGameId")));
            seen.put(g.get("iGameId"), kind == 1 ? Json.obj("ReleaseTime", g.get("dCreateTime"), "iGameCates", sell == null ? 0 : Integer.parseInt(sell.get("cates")),
                    "iGameID", g.get("iGameId"), "ncGameName", g.get("vcGameName"))
                    : Json.obj("ReleaseTime", g.get("dCreateTime"), "iCardCatesID", g.get("iGameId"), "ncCardCateName", g.get("vcGameName")));
        }
        List<Object> rows = new ArrayList<>(seen.values());
        rows.sort((a, b) -> String.valueOf(((Map<?, ?>) b).get("ReleaseTime")).compareTo(String.valueOf(((Map<?, ?>) a).get("ReleaseTime"))));
        return Reply.ok(rows);
    }

    /** Rows of a seed section that belong to the game (or card) of the path: their id and name. */
    private static Reply list(Request req, String section, String owner, String idKey, String nameKey) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> row : req.state.rows(section)) {
            if (row.get(owner).equals(req.path("game"))) {
                rows.add(Json.obj(idKey, Integer.parseInt(row.get("id")), nameKey, row.get("name")));
            }
        }
        return Reply.ok(rows);
    }

    private Reply categories(Request req) {
        Map<String, String> sell = sellGame(req.state, req.path("game"));
        if (sell == null) {
            return Reply.fail(0, "遊戲不存在");
        }
        List<String> allowed = Arrays.asList(sell.get("goodscates").split(","));
        Map<String, Object> flags = new LinkedHashMap<>();
        for (String[] c : CATES) {
            flags.put(c[1], allowed.contains(c[0]));
        }
        return Reply.ok(Arrays.asList(flags));
    }

    private Reply units(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> row : req.state.rows("sellunits")) {
            if (row.get("game").equals(req.path("game"))) {
                rows.add(Json.obj("iID", Integer.parseInt(row.get("id")), "iGameId", Integer.parseInt(row.get("game")),
                        "ncUnitName", row.get("name"), "bIsEnabled", "1".equals(row.get("enabled"))));
            }
        }
        return Reply.ok(rows);
    }

    private Reply rates(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> row : req.state.rows("rates")) {
            rows.add(Json.obj("CurrencyTypeName", row.get("name"), "tiCurrencyType", row.get("type"),
                    "dcCurrencyPayRate", row.get("pay"), "dcCurrencyFetchRate", row.get("fetch")));
        }
        return Reply.ok(rows);
    }

    /** The user's goods on sale of a game (or card category) and goods category. */
    private static int onSale(Request req, int game, String cates) {
        int n = 0;
        for (Map<String, Object> g : req.state.goods) {
            if ((Integer) g.get("iSellerUserID") == req.user.id && (Integer) g.get("tiSellStatus") == 2
                    && (Integer) g.get("iGameId") == game && cates.equals(g.get("cGoodsCates"))) {
                n++;
            }
        }
        return n;
    }

    /** Listings a user may have on sale per game and category: seed [selllimits], else 30. */
    private static int limit(Request req) {
        for (Map<String, String> row : req.state.rows("selllimits")) {
            if (Integer.parseInt(row.get("user")) == req.user.id) {
                return Integer.parseInt(row.get("limit"));
            }
        }
        return 30;
    }

    /** The card-sale power of [cardsalepower] (8 = professional point cards only), else 1 for a seller with credit, 0 for others. */
    static int cardSalePower(Request req) {
        for (Map<String, String> row : req.state.rows("cardsalepower")) {
            if (Integer.parseInt(row.get("user")) == req.user.id) {
                return Integer.parseInt(row.get("power"));
            }
        }
        return req.user.credit > 0 ? 1 : 0;
    }

    private static String name(State s, String section, String owner, String ownerId, String id) {
        for (Map<String, String> row : s.rows(section)) {
            if ((owner == null || row.get(owner).equals(ownerId)) && row.get("id").equals(id)) {
                return row.get("name");
            }
        }
        return null;
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A new listing, on sale at once. Game goods name a game, its server and an allowed category; card goods (04/09) a card
     * category and face value (cardcatesid, cardpointid), and automatic delivery (delivertype 1) carries the cards, one
     * "number[ password]" a line. The price must lie within getmaxprice's bounds, and a listing beyond the user's limit is
     * refused unless it has a purchase limit (assignuserId). Account goods (03) keep the account data and every listing its
     * photos, under the names the form sends them (see GoodsManagerArea.account, keepImages).
     */
    private Reply release(Request req) {
        User u = req.user;
        if (u.banned != 0 || u.idCard != 1) {
            return Reply.fail(0, "請先完成實名認證");
        }
        String name = req.param("goodsname", "").trim();
        String desc = req.param("goodsdesc", "").trim();
        String cates = req.param("goodscates", "");
        BigDecimal price = money(req.param("sellprice", ""));
        int stock = req.intParam("goodssumnum", 0);
        BigDecimal max = new BigDecimal(u.type == 1 ? "200000" : "50000");
        boolean card = isCard(cates);
        String game = card ? req.param("cardcatesid", "") : req.param("gameid", "");
        String server = card ? req.param("cardpointid", "") : req.param("serverid", "");
        String gameName = name(req.state, card ? "cards" : "games", null, null, game);
        String serverName = name(req.state, card ? "cardpoints" : "sellservers", card ? "card" : "game", game, server);
        Map<String, String> sell = sellGame(req.state, game);
        List<String> lines = new ArrayList<>();
        for (String line : req.param("cardinfos", "").split("\r\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        int delivery = req.intParam("delivertype", 1);
        String error = name.isEmpty() ? "請輸入商品名稱" : desc.isEmpty() ? "請輸入商品描述"
                : gameName == null || serverName == null ? "遊戲或伺服器不存在"
                : !card && (sell == null || !Arrays.asList(sell.get("goodscates").split(",")).contains(cates)) ? "此遊戲不能發布此類商品"
                : card && u.credit <= 0 ? "點數卡只有特定簽約會員才可販售"
                : price == null || price.compareTo(BigDecimal.ONE) < 0 || price.compareTo(max) > 0 ? "價格須在1-" + max + "之間"
                : card && delivery == 1 && lines.isEmpty() ? "請添加卡密"
                : stock <= 0 ? "商品數量不能少於1"
                : req.intParam("assignuserId", 0) == 0 && onSale(req, Integer.parseInt(game), cates) >= limit(req) ? "您的可發布數量已達上限" : null;
        if (error != null) {
            return Reply.fail(0, error);
        }
        String no;
        do {
            no = "G" + req.state.digits(8);
        } while (req.state.goods(no) != null);
        int unit = req.intParam("gameunitid", 0);
        BigDecimal quantity = money(req.param("salequantity", ""));
        List<Object> cards = new ArrayList<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 2);
            cards.add(Json.obj("cardno", parts[0], "cardpwd", parts.length > 1 ? parts[1] : ""));
        }
        Map<String, Object> g = Json.obj("vcGoodsNo", no, "iSellerUserID", u.id, "ncGoodsName", name, "ncGoodsDesc", desc, "cGoodsCates", cates,
                "dcPrice", price.doubleValue(), "iRemainNums", stock, "iTotalNums", stock,
                "mSaleQuantity", quantity != null && quantity.signum() > 0 ? quantity.doubleValue() : 1.0, "tiSellStatus", 2,
                "iGameId", Integer.parseInt(game), "vcGameName", gameName, "iServerId", Integer.parseInt(server), "vcServerName", serverName,
                "iGameUnitID", unit, "UnitName", unit == 0 ? "" : String.valueOf(name(req.state, "sellunits", "game", game, String.valueOf(unit))),
                "iAssignUserId", 0, "tiDeliverType", delivery, "iCardCatesId", card ? Integer.parseInt(game) : 0,
                "iCardPointsId", card ? Integer.parseInt(server) : 0, "dCreateTime", State.now());
        if (card && delivery == 1) {
            g.put("cards", cards);
        }
        if ("03".equals(cates)) {
            GoodsManagerArea.account(g, req.param("accountname", ""), req.param("rolename", ""), req.param("profession", ""),
                    req.intParam("rank", 0), req.intParam("gender", 0));
            GoodsManagerArea.accountFlags(g, req);
        }
        GoodsManagerArea.keepImages(req.state, g, req);
        req.state.goods.add(0, g);
        return Reply.ok("發布成功", no);
    }
}
