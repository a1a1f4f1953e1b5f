// Stand-in for the back-end's goods-manager paths: my goods by state, shelf on/off, delete, edit, re-release, assign to one buyer, card stock, advertising bids.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsManagerArea implements Area {
    @Override
    public void register(Router r) {
        r.get("/api/creategoods/checkrelease", this::checkRelease);
        r.get("/api/usercenter/goodlist/{status}/{page}/{size}", this::goodsList);
        r.get("/api/creategoods/getgoodsinfo/{no}", req -> withMine(req, req.path("no"), g -> Reply.ok(listOf(detail(g)))));
        r.post("/api/sellergoodsoper/upordowntheshelf", this::shelf);
        r.post("/api/sellergoodsoper/delgoods", req -> withMine(req, req.param("goodsno"), g -> delete(req, g)));
        r.post("/api/creategoods/appeditgoods", req -> withMine(req, req.param("goodsno"), g -> edit(req, g)));
        r.post("/api/creategoods/apprecreategoods", this::reRelease);
        r.post("/api/creategoods/appcreateassigngoods", req -> withMine(req, req.param("goodsno"), g -> assign(req, g)));
        r.get("/api/goods/cardmanage/getmycardlist/{cates}/{page}/{size}", this::cardList);
        r.get("/api/goods/cardmanage/getmycarddetaillist/{card}/{cates}/{page}/{size}", this::cardDetailList);
        r.get("/api/creategoods/getusercanbidgoodslist", this::biddableGoods);
        r.get("/api/adbidding/userbidtry/{no}/{price}", req -> withMine(req, req.path("no"), g -> tryBid(req, g)));
        r.post("/api/adbidding/advertisebid", req -> withMine(req, req.param("goodsno"), g -> bid(req, g)));
        r.post("/api/adbidding/advertisebidminus", req -> withMine(req, req.param("goodsno"), g -> raiseBid(req, g)));
        r.get("/api/adbidding/biddinglist/{type}/{page}/{size}", this::bidList);
        r.post("/api/adbidding/userbidcancel", this::cancelBid);
        r.getOpen("/goodsimg/{no}/{i}", this::image);
    }

    interface GoodsHandler {
        Reply handle(Map<String, Object> goods) throws Exception;
    }

    /** Seed [goods] (game/server of card goods hold the card category and face value) and [bids]. */
    static void seed(State s) {
        for (Map<String, String> row : s.rows("goods")) {
            Map<String, Object> g = Json.obj("vcGoodsNo", row.get("no"), "iSellerUserID", Integer.parseInt(row.get("seller")),
                    "ncGoodsName", row.get("name"), "ncGoodsDesc", row.get("desc"), "cGoodsCates", row.get("cates"),
                    "dcPrice", Double.parseDouble(row.get("price")), "iRemainNums", Integer.parseInt(row.get("remain")),
                    "iTotalNums", Integer.parseInt(row.get("total")), "mSaleQuantity", Double.parseDouble(row.get("qty")),
                    "tiSellStatus", Integer.parseInt(row.get("status")), "iGameId", Integer.parseInt(row.get("game")),
                    "vcGameName", row.get("gamename"), "iServerId", Integer.parseInt(row.get("server")), "vcServerName", row.get("servername"),
                    "iGameUnitID", Integer.parseInt(row.get("unit")), "UnitName", row.get("unitname"),
                    "iAssignUserId", Integer.parseInt(row.get("assign")), "tiDeliverType", Integer.parseInt(row.get("deliver")),
                    "dCreateTime", row.get("time"));
            card(g);
            String[] a = row.getOrDefault("account", "").split(";");
            if (a.length == 5) {
                account(g, a[0], a[1], a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            }
            s.goods.add(g);
        }
        for (Map<String, String> row : s.rows("bids")) {
            s.bids.add(Json.obj("iID", Integer.parseInt(row.get("id")), "user", Integer.parseInt(row.get("user")), "vcGoodsNo", row.get("goodsno"),
                    "iBidPrice", Integer.parseInt(row.get("price")), "ncBidTitle", row.get("title"), "tiBidStatus", Integer.parseInt(row.get("status")),
                    "IsContinue", false, "dBidingTime", row.get("time"), "dOverdue", later(7)));
        }
    }

    /** The game-account data of account goods (cates 03), under the names the release form sends them. */
    static void account(Map<String, Object> g, String name, String role, String profession, int rank, int gender) {
        g.putAll(Json.obj("accountname", name, "rolename", role, "profession", profession, "rank", rank, "gender", gender,
                "isreally", 1, "isresetpwd", 0, "isbindsafecard", 0, "ishavingaffidavit", 0));
    }

    /** The flags of the release form kept with the account data. */
    static void accountFlags(Map<String, Object> g, Request req) {
        for (String flag : new String[] {"isreally", "isresetpwd", "isbindsafecard", "ishavingaffidavit"}) {
            g.put(flag, req.intParam(flag, 0));
        }
    }

    /** AccountAttribute as the goods details read it, from the kept account data ("" for goods without). */
    static Object accountAttribute(Map<String, Object> g) {
        if (!g.containsKey("accountname")) {
            return "";
        }
        return Json.obj("vcGoodsNo", g.get("vcGoodsNo"), "vcAccountName", g.get("accountname"), "ncRoleName", g.get("rolename"),
                "ncProfession", g.get("profession"), "siRank", g.get("rank"), "tiGender", g.get("gender"), "bIsReally", Integer.valueOf(1).equals(g.get("isreally")),
                "bIsResetPwd", Integer.valueOf(1).equals(g.get("isresetpwd")), "bIsBindSafeCard", Integer.valueOf(1).equals(g.get("isbindsafecard")),
                "bIsHavingAffidavit", Integer.valueOf(1).equals(g.get("ishavingaffidavit")));
    }

    /**
     * The photos a form sent, kept as a list of Base64 images: goodsimg holds new photos (Base64) or addresses of kept ones,
     * surviceimgpath addresses of kept ones, all joined by commas. Goods keep their photos when the form sends no goodsimg.
     */
    static void keepImages(State s, Map<String, Object> g, Request req) {
        if (req.param("goodsimg") == null) {
            return;
        }
        List<String> images = new ArrayList<>();
        for (String part : (req.param("surviceimgpath", "") + "," + req.param("goodsimg")).split(",")) {
            String image = part.trim().startsWith("http") ? storedImage(s, part.trim()) : part.trim();
            if (image != null && !image.isEmpty()) {
                images.add(image);
            }
        }
        if (images.isEmpty()) {
            g.remove("goodsimg");
        } else {
            g.put("goodsimg", images);
        }
    }

    /** The kept photo at an address of imageUrls, or null. */
    private static String storedImage(State s, String url) {
        String[] parts = url.split("/");
        Map<String, Object> g = parts.length < 3 ? null : s.goods(parts[parts.length - 2]);
        List<?> images = g == null ? null : (List<?>) g.get("goodsimg");
        int i = parts.length < 3 || !parts[parts.length - 1].matches("\\d+") ? -1 : Integer.parseInt(parts[parts.length - 1]);
        return images == null || i < 0 || i >= images.size() ? null : (String) images.get(i);
    }

    /** The addresses of the goods' kept photos, as the details' image lists ({"img": url} each; "" when none). */
    static Object imageUrls(Map<String, Object> g) {
        List<?> images = (List<?>) g.get("goodsimg");
        if (images == null || images.isEmpty()) {
            return "";
        }
        List<Object> urls = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            urls.add(Json.obj("img", imageUrl(g, i)));
        }
        return urls;
    }

    /** The address of the goods' first kept photo, as the lists read it ("" when none). */
    static String firstImageUrl(Map<String, Object> g) {
        List<?> images = (List<?>) g.get("goodsimg");
        return images == null || images.isEmpty() ? "" : imageUrl(g, 0);
    }

    private static String imageUrl(Map<String, Object> g, int i) {
        return "https://pic.shop.example/goodsimg/" + g.get("vcGoodsNo") + "/" + i;
    }

    /** A kept photo of the goods, decoded. */
    private Reply image(Request req) {
        Map<String, Object> g = req.state.goods(req.path("no"));
        List<?> images = g == null ? null : (List<?>) g.get("goodsimg");
        int i = req.intPath("i", -1);
        if (images == null || i < 0 || i >= images.size()) {
            return Reply.text(404, "no image");
        }
        return Reply.bytes("image/jpeg", java.util.Base64.getMimeDecoder().decode((String) images.get(i)));
    }

    private static void card(Map<String, Object> g) {
        boolean card = isCard(g);
        g.put("iCardCatesId", card ? g.get("iGameId") : 0);
        g.put("iCardPointsId", card ? g.get("iServerId") : 0);
    }

    private static boolean isCard(Map<String, Object> g) {
        return "04".equals(g.get("cGoodsCates")) || "09".equals(g.get("cGoodsCates"));
    }

    private static List<Object> listOf(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    /** The user's own goods of the number, else a failure. */
    private static Reply withMine(Request req, String no, GoodsHandler h) throws Exception {
        Map<String, Object> g = req.state.goods(no == null ? "" : no.trim());
        if (g == null || (Integer) g.get("iSellerUserID") != req.user.id) {
            return Reply.fail(0, "商品不存在");
        }
        return h.handle(g);
    }

    /** The time the given number of days from now, as the app's lists show times. */
    private static String later(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static boolean payPasswordOk(Request req, String pwd) {
        return pwd != null && pwd.equals(req.state.payPasswords.get(req.user.id));
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<Map<String, Object>> mine(Request req) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : req.state.goods) {
            if ((Integer) g.get("iSellerUserID") == req.user.id) {
                l.add(g);
            }
        }
        return l;
    }

    private static Map<String, Object> activeBid(State s, String goodsNo) {
        for (Map<String, Object> b : s.bids) {
            if (goodsNo.equals(b.get("vcGoodsNo")) && (Integer) b.get("tiBidStatus") == 1) {
                return b;
            }
        }
        return null;
    }

    private Reply checkRelease(Request req) {
        User u = req.user;
        boolean can = u.banned == 0 && u.idCard == 1;
        return Reply.ok(Json.obj("bcanrelease", can, "icardsalepower", SellArea.cardSalePower(req), "bcanactpractice", can,
                "bcanstorage", can, "nvreason", can ? "" : u.idCard != 1 ? "請先完成實名認證" : "帳號已被停權，暫停出售"));
    }

    private Reply goodsList(Request req) {
        int status = req.intPath("status", 2);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : mine(req)) {
            if ((Integer) g.get("tiSellStatus") != status) {
                continue;
            }
            Map<String, Object> bid = activeBid(req.state, (String) g.get("vcGoodsNo"));
            Map<String, Object> type = isCard(g)
                    ? Json.obj("CardCatesInfo", Json.obj("title", g.get("vcGameName")), "CardPointInfo", Json.obj("title", g.get("vcServerName")))
                    : Json.obj("GameServer", Json.obj("title", g.get("vcServerName")), "GameInfo", Json.obj("title", g.get("vcGameName")));
            rows.add(Json.obj("vcGoodsNo", g.get("vcGoodsNo"), "cGoodsCates", g.get("cGoodsCates"),
                    "cGoodsKind", g.get("vcGameName") + "/" + g.get("vcServerName") + "/" + g.get("ncGoodsName"),
                    "tiSellStatus", status, "ncGoodsName", g.get("ncGoodsName"), "dCreateTime", g.get("dCreateTime"),
                    "iRemainNums", g.get("iRemainNums"), "iTotalNums", g.get("iTotalNums"), "iPrice", g.get("dcPrice"),
                    "bIsAdvertise", bid != null, "bBidOverdue", false, "dBidOverdue", bid == null ? "" : bid.get("dOverdue"),
                    "iBidPrice", bid == null ? 0 : bid.get("iBidPrice"), "bIsAssign", (Integer) g.get("iAssignUserId") != 0,
                    "iAssignUserId", g.get("iAssignUserId"), "dOverdue", g.getOrDefault("dOverdue", later(30)), "Type", type));
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    private static Map<String, Object> detail(Map<String, Object> g) {
        double price = (Double) g.get("dcPrice");
        return Json.obj("ncGoodsName", g.get("ncGoodsName"), "vcGoodsNo", g.get("vcGoodsNo"), "dcPrice", price, "dcOSPrice", price,
                "dcWholeSaleTW", price, "dcWholeSaleOS", price, "iRemainNums", g.get("iRemainNums"), "dCreateTime", g.get("dCreateTime"),
                "iAssignUserId", g.get("iAssignUserId"), "ncGoodsDesc", g.get("ncGoodsDesc"), "AccountAttribute", accountAttribute(g),
                "dcAvgPrice", String.valueOf(price), "mSaleQuantity", g.get("mSaleQuantity"), "UnitName", g.get("UnitName"),
                "iGameUnitID", g.get("iGameUnitID"), "iRankSet", 0, "bIsAutoRank", false, "ncRankSetDesc", "",
                "imgurl", imageUrls(g), "Smallimgurl", imageUrls(g), "OriginUrl", imageUrls(g), "tiDeliverType", g.get("tiDeliverType"),
                "iCardCatesId", g.get("iCardCatesId"), "iCardPointsId", g.get("iCardPointsId"), "iGameId", g.get("iGameId"),
                "iServerId", g.get("iServerId"), "vcServerName", g.get("vcServerName"), "vcGameName", g.get("vcGameName"),
                "vcCardCatesName", isCard(g) ? g.get("vcGameName") : "", "vcCardPointsName", isCard(g) ? g.get("vcServerName") : "",
                "tiSellStatus", g.get("tiSellStatus"));
    }

    /** type 1 puts on the shelf or restocks expired goods for 30 days (needs stock; not after a forced take-down), 2 takes off; goodsnolist may name several. */
    private Reply shelf(Request req) throws Exception {
        int type = req.intParam("type", 0);
        for (String no : req.param("goodsnolist", "").split(",")) {
            Reply r = withMine(req, no, g -> {
                int status = (Integer) g.get("tiSellStatus");
                if (type == 1) {
                    if (status == 5) {
                        return Reply.fail(0, "商品已被強制下架，請修改後再上架");
                    }
                    if ((Integer) g.get("iRemainNums") <= 0) {
                        return Reply.fail(0, "商品庫存不足，無法上架");
                    }
                    g.put("tiSellStatus", 2);
                    g.put("dOverdue", later(30));
                } else if (type == 2 && status == 2) {
                    g.put("tiSellStatus", 1);
                } else {
                    return Reply.fail(0, "商品狀態不正確");
                }
                return null;
            });
            if (r != null) {
                return r;
            }
        }
        return Reply.ok(type == 1 ? "上架成功" : "下架成功", "");
    }

    /** Card goods that still have stock need a reason (sent as paypwd); goods in a trade stay. */
    private Reply delete(Request req, Map<String, Object> g) {
        if (isCard(g) && (Integer) g.get("iRemainNums") > 0 && req.param("paypwd", "").trim().isEmpty()) {
            return Reply.fail(0, "請輸入刪除理由");
        }
        if ((Integer) g.get("tiSellStatus") == 3) {
            return Reply.fail(0, "交易中的商品不能刪除");
        }
        req.state.goods.remove(g);
        return Reply.ok("刪除成功", "");
    }

    /** Checks name, description, price and stock of a form; null when they are fine. */
    private static String formError(String name, String desc, BigDecimal price, int stock) {
        if (name.trim().isEmpty()) {
            return "請輸入商品名稱";
        }
        if (desc.trim().isEmpty()) {
            return "請輸入商品描述";
        }
        if (price == null || price.signum() <= 0) {
            return "請輸入正確的價格";
        }
        return stock <= 0 ? "商品數量不能少於1" : null;
    }

    private Reply edit(Request req, Map<String, Object> g) {
        String name = req.param("goodsname", "");
        String desc = req.param("goodsdesc", "");
        BigDecimal price = money(req.param("sellprice", ""));
        int stock = req.intParam("goodssumnum", 0);
        String error = (Integer) g.get("tiSellStatus") == 3 ? "交易中的商品不能修改" : formError(name, desc, price, stock);
        if (error != null) {
            return Reply.fail(0, error);
        }
        g.put("ncGoodsName", name.trim());
        g.put("ncGoodsDesc", desc.trim());
        g.put("dcPrice", price.doubleValue());
        g.put("iRemainNums", stock);
        g.put("iTotalNums", Math.max(stock, (Integer) g.get("iTotalNums")));
        BigDecimal quantity = money(req.param("salequantity", ""));
        if (quantity != null && quantity.signum() > 0) {
            g.put("mSaleQuantity", quantity.doubleValue());
        }
        keepImages(req.state, g, req);
        if ((Integer) g.get("tiSellStatus") == 5 || (Integer) g.get("tiSellStatus") == 4) {
            g.put("tiSellStatus", 1);
        }
        return Reply.ok("修改成功", "");
    }

    private static String newGoodsNo(State s) {
        String no;
        do {
            no = "G" + s.digits(8);
        } while (s.goods(no) != null);
        return no;
    }

    /** A new listing of the seller, on sale at once; names of game and server come from the seller's goods of the same kind; card goods keep the cards sent (cardinfos, "number[ password]" a line). */
    private Reply reRelease(Request req) {
        String name = req.param("goodsname", "");
        String desc = req.param("goodsdesc", "");
        BigDecimal price = money(req.param("sellprice", ""));
        int stock = req.intParam("goodssumnum", 0);
        String error = formError(name, desc, price, stock);
        if (error != null) {
            return Reply.fail(0, error);
        }
        int game = req.intParam("gameid", 0);
        int server = req.intParam("serverid", 0);
        String cates = req.param("goodscates", "");
        Map<String, Object> like = null;
        for (Map<String, Object> g : mine(req)) {
            if ((Integer) g.get("iGameId") == game && (Integer) g.get("iServerId") == server && cates.equals(g.get("cGoodsCates"))) {
                like = g;
            }
        }
        if (like == null) {
            return Reply.fail(0, "遊戲或伺服器不存在");
        }
        BigDecimal quantity = money(req.param("salequantity", ""));
        Map<String, Object> g = new LinkedHashMap<>(like);
        g.put("vcGoodsNo", newGoodsNo(req.state));
        g.put("ncGoodsName", name.trim());
        g.put("ncGoodsDesc", desc.trim());
        g.put("dcPrice", price.doubleValue());
        g.put("iRemainNums", stock);
        g.put("iTotalNums", stock);
        g.put("mSaleQuantity", quantity != null && quantity.signum() > 0 ? quantity.doubleValue() : 1.0);
        g.put("tiSellStatus", 2);
        g.put("iAssignUserId", req.intParam("assignuserId", 0));
        g.put("dCreateTime", State.now());
        if (g.containsKey("accountname")) {
            account(g, req.param("accountname", ""), req.param("rolename", ""), req.param("profession", ""), req.intParam("rank", 0),
                    req.intParam("gender", 0));
            accountFlags(g, req);
        }
        keepImages(req.state, g, req);
        if (isCard(g)) {
            List<Object> cards = new ArrayList<>();
            for (String line : req.param("cardinfos", "").split("\r\n")) {
                String[] parts = line.trim().split(" ", 2);
                if (!parts[0].isEmpty()) {
                    cards.add(Json.obj("cardno", parts[0], "cardpwd", parts.length > 1 ? parts[1] : ""));
                }
            }
            g.put("cards", cards);
        }
        req.state.goods.add(0, g);
        return Reply.ok("發布成功", g.get("vcGoodsNo"));
    }

    /** A copy of the goods reserved for one buyer (only that buyer sees and buys it). */
    private Reply assign(Request req, Map<String, Object> source) {
        int buyer = req.intParam("assignuserid", 0);
        if (req.state.userById(buyer) == null || buyer == req.user.id) {
            return Reply.fail(0, "指定的會員編號不存在");
        }
        String name = req.param("goodsname", "");
        String desc = req.param("goodsdesc", "");
        BigDecimal price = money(req.param("sellprice", ""));
        int num = req.intParam("num", 0);
        String error = formError(name, desc, price, num);
        if (error != null) {
            return Reply.fail(0, error);
        }
        Map<String, Object> g = new LinkedHashMap<>(source);
        g.put("vcGoodsNo", newGoodsNo(req.state));
        g.put("ncGoodsName", name.trim());
        g.put("ncGoodsDesc", desc.trim());
        g.put("dcPrice", price.doubleValue());
        g.put("iRemainNums", num);
        g.put("iTotalNums", num);
        BigDecimal quantity = money(req.param("salequantity", ""));
        if (quantity != null && quantity.signum() > 0) {
            g.put("mSaleQuantity", quantity.doubleValue());
        }
        g.put("tiSellStatus", 2);
        g.put("iAssignUserId", buyer);
        g.put("dCreateTime", State.now());
        keepImages(req.state, g, req);
        req.state.goods.add(0, g);
        return Reply.ok("發布成功", g.get("vcGoodsNo"));
    }

    /** My card goods of a kind (04 cards, 09 packages), one row per card category with the stock summed. */
    private Reply cardList(Request req) {
        Map<Object, Map<String, Object>> byCard = new LinkedHashMap<>();
        for (Map<String, Object> g : mine(req)) {
            if (!g.get("cGoodsCates").equals(req.path("cates"))) {
                continue;
            }
            Map<String, Object> row = byCard.computeIfAbsent(g.get("iCardCatesId"),
                    k -> Json.obj("iCardCatesId", k, "iRemainCardNums", 0, "ncCardName", g.get("vcGameName")));
            row.put("iRemainCardNums", (Integer) row.get("iRemainCardNums") + (Integer) g.get("iRemainNums"));
        }
        return Reply.page(new ArrayList<>(byCard.values()), req.intPath("page", 1), req.intPath("size", 10));
    }

    private Reply cardDetailList(Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String cates = req.path("cates");
        for (Map<String, Object> g : mine(req)) {
            if (isCard(g) && g.get("iCardCatesId").equals(req.intPath("card", -1)) && (cates.isEmpty() || cates.equals(g.get("cGoodsCates")))) {
                rows.add(Json.obj("ncCardName", g.get("vcGameName"), "ncCardPoints", g.get("vcServerName"), "vcGoodsNo", g.get("vcGoodsNo"),
                        "dCreateTime", g.get("dCreateTime"), "dOverdue", "", "iRemainNums", g.get("iRemainNums"),
                        "bIsAssignUser", (Integer) g.get("iAssignUserId") != 0, "iAssignUserId", g.get("iAssignUserId"),
                        "iTotalNums", g.get("iTotalNums")));
            }
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** Goods on sale that are not being advertised yet. */
    private Reply biddableGoods(Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : mine(req)) {
            if ((Integer) g.get("tiSellStatus") == 2 && activeBid(req.state, (String) g.get("vcGoodsNo")) == null) {
                rows.add(Json.obj("vcGoodsNo", g.get("vcGoodsNo"), "ncGoodsName", g.get("ncGoodsName"), "iPrice", g.get("dcPrice")));
            }
        }
        return rows.isEmpty() ? Reply.fail(0, "沒有可競價的商品") : Reply.ok(rows);
    }

    /** The rank a bid would get among the running bids of the same game and of the same server. */
    private Reply tryBid(Request req, Map<String, Object> g) {
        BigDecimal price = money(req.path("price"));
        int gameRank = 1;
        int serverRank = 1;
        for (Map<String, Object> b : req.state.bids) {
            Map<String, Object> other = req.state.goods((String) b.get("vcGoodsNo"));
            if ((Integer) b.get("tiBidStatus") != 1 || other == null || other == g || price == null
                    || new BigDecimal((Integer) b.get("iBidPrice")).compareTo(price) < 0 || !other.get("iGameId").equals(g.get("iGameId"))) {
                continue;
            }
            gameRank++;
            if (other.get("iServerId").equals(g.get("iServerId"))) {
                serverRank++;
            }
        }
        return Reply.ok(listOf(Json.obj("ServerRanking", serverRank, "GameRanking", gameRank)));
    }

    /** Checks the bid price (whole number of at least 3) and the payment password; null when fine. */
    private static String bidError(Request req, int price) {
        if (price < 3) {
            return "競價金額不能少於3";
        }
        return payPasswordOk(req, req.param("chargepwd")) ? null : "支付密碼錯誤";
    }

    private static void pay(Request req, int amount, String name) {
        User u = req.user;
        BigDecimal pay = new BigDecimal(amount);
        u.balance = u.balance.subtract(pay);
        req.state.bills.add(0, Json.obj("user", u.id, "dcPoundage", "0", "PoundageCurrency", u.type, "dcOperPay", pay.negate().toPlainString(),
                "dBillDate", State.now(), "tiBillCatesTypeId", 3, "iBillCatesName", name, "ls_CashoutStatus", "", "vcOrderNo", ""));
    }

    /** Bidding takes the bid price from the balance; the goods must be on sale and not advertised already. */
    private Reply bid(Request req, Map<String, Object> g) {
        int price = req.intParam("bidprice", 0);
        String error = req.param("bidtitle", "").trim().isEmpty() ? "請輸入廣告標題" : bidError(req, price);
        if (error == null && (Integer) g.get("tiSellStatus") != 2) {
            error = "商品未上架，不能競價";
        } else if (error == null && activeBid(req.state, (String) g.get("vcGoodsNo")) != null) {
            error = "此商品已在競價中";
        } else if (error == null && req.user.balance.compareTo(new BigDecimal(price)) < 0) {
            error = "餘額不足";
        }
        if (error != null) {
            return Reply.fail(0, error);
        }
        pay(req, price, "廣告競價");
        int id = 1;
        for (Map<String, Object> b : req.state.bids) {
            id = Math.max(id, (Integer) b.get("iID") + 1);
        }
        req.state.bids.add(0, Json.obj("iID", id, "user", req.user.id, "vcGoodsNo", g.get("vcGoodsNo"), "iBidPrice", price,
                "ncBidTitle", req.param("bidtitle").trim(), "tiBidStatus", 1, "IsContinue", req.intParam("iscontinue", 0) == 1,
                "dBidingTime", State.now(), "dOverdue", later(7)));
        return Reply.ok("競價成功", "");
    }

    /** A higher bid price for a running bid; the difference is taken from the balance. */
    private Reply raiseBid(Request req, Map<String, Object> g) {
        Map<String, Object> b = activeBid(req.state, (String) g.get("vcGoodsNo"));
        int price = req.intParam("bidprice", 0);
        String error = b == null ? "此商品沒有競價" : bidError(req, price);
        if (error == null && price <= (Integer) b.get("iBidPrice")) {
            error = "新的競價金額須高於目前的競價金額";
        } else if (error == null && req.user.balance.compareTo(new BigDecimal(price - (Integer) b.get("iBidPrice"))) < 0) {
            error = "餘額不足";
        }
        if (error != null) {
            return Reply.fail(0, error);
        }
        pay(req, price - (Integer) b.get("iBidPrice"), "廣告競價加價");
        b.put("iBidPrice", price);
        return Reply.ok("加價成功", "");
    }

    /** type 1: my running bids; 2: my ended and cancelled bids. */
    private Reply bidList(Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        int show = 0;
        for (Map<String, Object> b : req.state.bids) {
            Map<String, Object> g = req.state.goods((String) b.get("vcGoodsNo"));
            boolean running = (Integer) b.get("tiBidStatus") == 1;
            if ((Integer) b.get("user") != req.user.id || running != (req.intPath("type", 1) == 1)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(b);
            row.remove("user");
            row.put("ncGoodsName", g == null ? "" : g.get("ncGoodsName"));
            row.put("cGoodsCates", g == null ? "" : g.get("cGoodsCates"));
            row.put("iShowIndex", ++show);
            row.put("dGoodsOverdue", "");
            rows.add(row);
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** Cancelling a running bid gives its price back. */
    private Reply cancelBid(Request req) {
        for (Map<String, Object> b : req.state.bids) {
            if ((Integer) b.get("iID") == req.intParam("bid", 0) && (Integer) b.get("user") == req.user.id && (Integer) b.get("tiBidStatus") == 1) {
                b.put("tiBidStatus", 2);
                pay(req, -(Integer) b.get("iBidPrice"), "廣告競價取消");
                return Reply.ok("已停止競價", "");
            }
        }
        return Reply.fail(0, "競價不存在");
    }
}
