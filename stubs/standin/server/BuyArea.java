// Stand-in for the back-end's browse-and-buy paths: goods search and detail, seller goods, goods Q&A, cart, order creation, payment of an order, goods assigned to a buyer.
package standin.server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the browse-and-buy paths by reading and changing the shared State lists (goods,
 * qaThreads, cart, orders, payCodes, bills), whose rows are maps keyed by the app's field names.
 * Buying needs calls in order: createOrder records an unpaid "01" order without touching stock.
 * Before pay, cardChallenge, sendChargeCode, checkReceivedCode or phoneCheck must have stored the
 * user's cells or code, since pay refuses a missing one. Pay then checks the password and code,
 * takes the price from the balance and the units from the stock, and marks the order "02".
 */
public class BuyArea implements Area {
    /** Distinct goods a cart may hold. */
    static final int CART_LIMIT = 20;
    static final Map<String, String> CATE_NAMES = new LinkedHashMap<>();

    static {
        String[] names = {"01", "遊戲幣", "02", "道具", "03", "帳號", "04", "點數卡", "05", "代練", "06", "商城道具", "07", "禮包",
                "08", "其他", "09", "遊戲禮包", "11", "代儲"};
        for (int i = 0; i < names.length; i += 2) {
            CATE_NAMES.put(names[i], names[i + 1]);
        }
    }

    @Override
    public void register(Router r) {
        r.getOpen("/api/search/GoodSearch/{query}", this::search);
        r.getOpen("/api/search/getsellergoods/{seller}/{type}/{page}/{size}", this::sellerGoods);
        r.getOpen("/api/goods/getcardpoints/{id}", req -> Reply.ok(filterValues(req, "iCardCatesId", "iCardPointsId")));
        r.getOpen("/api/gameserver/{id}", req -> Reply.ok(filterValues(req, "iGameId", "iServerId")));
        r.getOpen("/api/goods/{no}/{currency}", req -> withGoods(req, req.path("no"), g -> Reply.ok(detail(req, g, req.intPath("currency", 1)))));
        r.getOpen("/api/goods/easy/{no}/{currency}", req -> withGoods(req, req.path("no"), g -> Reply.ok(Json.obj("ncGoodsName",
                g.get("ncGoodsName"), "vcGoodsNo", g.get("vcGoodsNo"), "dcPrice", String.valueOf(g.get("dcPrice"))))));
        r.getOpen("/api/order/orderlistbygoodsno/{page}/{size}/{no}", this::tradeRecords);
        r.getOpen("/api/qa/getgoodsdetailqalist/{page}/{size}/{no}", this::publicQa);
        r.get("/api/qa/getgoodsdetailmyqalist/{page}/{size}/{no}", this::myQa);
        r.get("/api/qa/getwholegoodsqa/{page}/{size}/{id}", req -> withThread(req, req.intPath("id", 0), true,
                t -> Reply.page(messages(t), req.intPath("page", 1), req.intPath("size", 10))));
        r.post("/api/qa/getgoodfixedquestions", this::fixedQuestions);
        r.post("/api/qa/addgoodsquestion", this::ask);
        r.post("/api/qa/addgoodsanswer", req -> withThread(req, req.intParam("basicid", 0), false, t -> answer(req, t)));
        r.post("/api/qa/getusercenterqalist", this::qaList);
        r.post("/api/qa/getusercenterqadetail", req -> withThread(req, req.intParam("basicid", 0), false, t -> qaDetail(req, t)));
        r.post("/api/qa/setqahidden", req -> withThread(req, req.intParam("basicid", 0), false, t -> sellerSets(req, t, "bIsHidden", true)));
        r.post("/api/qa/updatebisnotanswer", req -> withThread(req, req.intParam("basicid", 0), false,
                t -> sellerSets(req, t, "bIsNotAnswer", "1".equals(req.param("isnotanswer")))));
        r.post("/api/shopcart/addshopcart", this::addToCart);
        r.post("/api/shopcart/getgoodsnumbygoodsno", req -> Reply.ok(cartNum(req, req.param("GoodsNo", ""))));
        r.post("/api/shopcart/updateshopcart", this::updateCart);
        r.post("/api/shopcart/deleteshopcart", this::deleteCart);
        r.get("/api/shopcart/getshopcartlist", this::cartList);
        r.get("/api/order/getUserCommUsedRole/{server}", this::usedRoles);
        r.get("/api/order/suborder", req -> createOrder(req, req.param("GoodsNo", ""), req.intParam("iNum", 0), req.param("iServerID", "0"),
                req.param("AccountRoleName", ""), req.param("AccountRoleLevel", ""), req.param("AccountRoleMemo", "")));
        r.post("/api/shopcart/shopcartcreateorder", this::cartOrder);
        r.post("/api/charge/getchargechannel", req -> withUnpaid(req, o -> Reply.ok(channels(req.user))));
        r.get("/api/charge/getsecurestatus", this::secureStatus);
        r.get("/api/billing/check711cimitcards/{id}", req -> Reply.ok(Json.obj("isTWcard", isTaiwanCard(req.state, req.intPath("id", 0)))));
        r.get("/api/charge/onlinecharge/GetTakedNumInfoByOrder/{no}", this::takenCode);
        r.post("/api/charge", req -> withUnpaid(req, o -> pay(req, o)));
        r.get("/api/charge/CardNum", this::cardChallenge);
        r.get("/api/charge/sendchargecode/0/{nation}", this::sendChargeCode);
        r.post("/api/charge/checkreceivecode", this::checkReceivedCode);
        r.get("/api/charge/checktwtel", this::phoneCheck);
        r.get("/api/usercenter/assignlist/{size}-{page}", this::assigned);
        r.get("/api/usercenter/denialtobuy/{no}/{seller}", this::refuseAssigned);
    }

    interface RowHandler {
        Reply handle(Map<String, Object> row) throws Exception;
    }

    /** Seed [goodsqa]: threads of questions on goods, each row one message (thread id, asker, goods, writer, text). */
    static void seed(State s) {
        for (Map<String, String> row : s.rows("goodsqa")) {
            int id = Integer.parseInt(row.get("thread"));
            Map<String, Object> t = thread(s, id);
            if (t == null) {
                Map<String, Object> g = s.goods(row.get("goodsno"));
                t = Json.obj("iID", id, "vcGoodsNo", g.get("vcGoodsNo"), "iAskUserID", Integer.parseInt(row.get("asker")),
                        "iReplyUserID", g.get("iSellerUserID"), "dCreateTime", row.get("time"), "bIsNotAnswer", false, "bIsHidden", false,
                        "msgs", new ArrayList<Map<String, Object>>());
                s.qaThreads.add(t);
            }
            addMessage(s, t, Integer.parseInt(row.get("writer")), row.get("text"), 0, row.get("time"));
        }
    }

    // ---------------------------------------------------------------- goods

    private static boolean isCard(Map<String, Object> g) {
        return "04".equals(g.get("cGoodsCates")) || "09".equals(g.get("cGoodsCates"));
    }

    /** The user of the request's access token, also on the paths a guest may browse (null for a guest). */
    private static User viewer(Request req) {
        return req.user != null ? req.user : req.state.userByToken(req.param("access_token"));
    }

    /** Goods a buyer may see: on sale (or in a trade) and meant for anyone or for this buyer. */
    private static boolean visible(Map<String, Object> g, User u) {
        int status = (Integer) g.get("tiSellStatus");
        int assign = (Integer) g.get("iAssignUserId");
        return (status == 2 || status == 3) && (assign == 0 || (u != null && assign == u.id));
    }

    private static Reply withGoods(Request req, String no, RowHandler h) throws Exception {
        Map<String, Object> g = req.state.goods(no == null ? "" : no.trim());
        return g == null ? Reply.fail(-1, "商品不存在") : h.handle(g);
    }

    /** GoodType of the goods: its category and either card category/face value or game/server. */
    static Map<String, Object> type(Map<String, Object> g) {
        String cates = (String) g.get("cGoodsCates");
        Map<String, Object> type = Json.obj("GoodsType", Json.obj("id", cates, "title", CATE_NAMES.getOrDefault(cates, "")));
        type.put(isCard(g) ? "CardCates" : "GameInfo", Json.obj("id", String.valueOf(g.get("iGameId")), "title", g.get("vcGameName")));
        type.put(isCard(g) ? "CardPoints" : "GameServer", Json.obj("id", String.valueOf(g.get("iServerId")), "title", g.get("vcServerName")));
        return type;
    }

    /** Goods with a running advertising bid (status 1) are shown as recommended. */
    private static boolean advertised(State s, Map<String, Object> g) {
        for (Map<String, Object> b : s.bids) {
            if (b.get("vcGoodsNo").equals(g.get("vcGoodsNo")) && Integer.valueOf(1).equals(b.get("tiBidStatus"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> listItem(State s, Map<String, Object> g) {
        return Json.obj("GameName", g.get("vcGameName"), "GameServer", g.get("vcServerName"), "vcGoodsNo", g.get("vcGoodsNo"),
                "iUserID", g.get("iSellerUserID"), "ncGoodsName", g.get("ncGoodsName"), "cGoodsCates", g.get("cGoodsCates"),
                "cPostType", "S", "tiSellStatus", g.get("tiSellStatus"), "goodsSellStatus", g.get("tiSellStatus"),
                "iTotalNums", g.get("iTotalNums"), "iRemainNums", g.get("iRemainNums"), "dcPrice", g.get("dcPrice"), "bIsRecomm", advertised(s, g),
                "vcGoodsImg", GoodsManagerArea.firstImageUrl(g), "tiCurrency", s.userById((Integer) g.get("iSellerUserID")).type, "iGameCates", 0,
                "SaleCount", (Integer) g.get("iTotalNums") - (Integer) g.get("iRemainNums"));
    }

    /** Whether the seller has put the user on the seller's blacklist. */
    private static boolean blacklisted(State s, User seller, User u) {
        for (Map<String, Object> b : s.blacklist) {
            if (u != null && b.get("user").equals(seller.id) && String.valueOf(u.id).equals(String.valueOf(b.get("UserID")).trim())) {
                return true;
            }
        }
        return false;
    }

    /** The full detail; the price reads "amount currency" ("500 TWD", "12.50 HKD") in the currency asked for. */
    private static Map<String, Object> detail(Request req, Map<String, Object> g, int currency) {
        State s = req.state;
        User seller = s.userById((Integer) g.get("iSellerUserID"));
        double price = (Double) g.get("dcPrice");
        String amount = currency == 2 || currency == 3 || currency == 4 ? String.format(java.util.Locale.ROOT, "%.2f", price) : String.valueOf((int) price);
        return Json.obj("ncGoodsName", g.get("ncGoodsName"), "vcGoodsNo", g.get("vcGoodsNo"),
                "dcPrice", amount + " " + (currency == 2 ? "HKD" : currency == 3 ? "RMB" : currency == 4 ? "MYR" : "TWD"),
                "iRemainNums", String.valueOf(g.get("iRemainNums")), "Type", type(g), "dCreateTime", g.get("dCreateTime"),
                "iAssignUserId", String.valueOf(g.get("iAssignUserId")), "isInBlackList", blacklisted(s, seller, viewer(req)), "ncGoodsDesc", g.get("ncGoodsDesc"),
                "AccountAttribute", GoodsManagerArea.accountAttribute(g), "dcAvgPrice", String.valueOf(g.get("dcPrice")), "mSaleQuantity", String.valueOf(g.get("mSaleQuantity")),
                "SalesVolume", String.valueOf((Integer) g.get("iTotalNums") - (Integer) g.get("iRemainNums")),
                "SecurityService", Json.obj("Mobile", Json.obj("title", seller.mobile.isEmpty() ? "" : "手機已認證"), "Tel", Json.obj("title", ""),
                        "IDCard", Json.obj("title", seller.idCard == 1 ? "身份已認證" : ""),
                        "BailValid", Json.obj("title", seller.deposit.signum() > 0 ? "已繳保證金" : "")),
                "iUserID", seller.id, "tiSellStatus", g.get("tiSellStatus"), "imgurl", GoodsManagerArea.imageUrls(g), "Smallimgurl", GoodsManagerArea.imageUrls(g));
    }

    /**
     * The 16 "-" joined fields, as GoodsListActivity fills them: post type, game, server, goods category, five filter keys,
     * card category, card face value, sort, currency, keyword (may hold "-"), page size, page. Zero means "any".
     */
    private Reply search(Request req) {
        String[] f = req.path("query").split("-", -1);
        if (f.length < 16) {
            return Reply.fail(-1, "參數錯誤");
        }
        String key = String.join("-", Arrays.copyOfRange(f, 13, f.length - 2)).trim();
        int[] wanted = {num(f[1]), num(f[2]), num(f[3]), num(f[9]), num(f[10])};
        String[] fields = {"iGameId", "iServerId", "cGoodsCates", "iCardCatesId", "iCardPointsId"};
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> g : req.state.goods) {
            boolean ok = visible(g, viewer(req)) && (key.isEmpty() || ((String) g.get("ncGoodsName")).contains(key)
                    || ((String) g.get("vcGameName")).contains(key));
            for (int i = 0; i < fields.length && ok; i++) {
                ok = wanted[i] == 0 || wanted[i] == num(String.valueOf(g.get(fields[i])));
            }
            if (ok) {
                rows.add(listItem(req.state, g));
            }
        }
        if ("1".equals(f[11]) || "2".equals(f[11])) {
            rows.sort((a, b) -> Double.compare((Double) ((Map<?, ?>) a).get("dcPrice"), (Double) ((Map<?, ?>) b).get("dcPrice"))
                    * ("1".equals(f[11]) ? 1 : -1));
        }
        return Reply.page(rows, num(f[15]), num(f[14]));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The seller's goods on sale, of one filter type (1 currency, 2 items, 3 account, 4 card goods). */
    private Reply sellerGoods(Request req) {
        int seller = req.intPath("seller", 0);
        int type = req.intPath("type", 1);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> g : req.state.goods) {
            String cates = (String) g.get("cGoodsCates");
            boolean ofType = type == 4 ? isCard(g) : type == 3 ? cates.equals("03") : type == 2 ? !isCard(g) && !cates.equals("01")
                    && !cates.equals("03") : cates.equals("01");
            if ((Integer) g.get("iSellerUserID") == seller && visible(g, viewer(req)) && ofType) {
                rows.add(listItem(req.state, g));
            }
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** The servers of a game (or face values of a card category) that goods on sale name. */
    private static List<Object> filterValues(Request req, String parentKey, String key) {
        int parent = req.intPath("id", 0);
        List<Object> rows = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Map<String, Object> g : req.state.goods) {
            if (g.get(parentKey).equals(parent) && visible(g, viewer(req)) && !seen.contains(g.get(key)) && (Integer) g.get(key) != 0) {
                seen.add(g.get(key));
                rows.add(key.equals("iServerId")
                        ? Json.obj("iServerId", g.get(key), "iGameId", parent, "ncServerName", g.get("vcServerName"), "bIsEnabled", true,
                        "dCreateTime", g.get("dCreateTime"))
                        : Json.obj("iCardPointsID", g.get(key), "ncCardPoints", g.get("vcServerName"), "iCardCatesID", parent,
                        "iShowIndex", seen.size(), "bIsEnabled", true, "iGameID", parent));
            }
        }
        return rows;
    }

    /** Paid orders of the goods: who bought how many at what price. */
    private Reply tradeRecords(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> o : req.state.orders) {
            if (o.get("vcGoodsNo").equals(req.path("no")) && Arrays.asList("02", "03", "06").contains(o.get("vcOrderState"))) {
                String buyer = String.valueOf(o.get("iBuyerUserID"));
                rows.add(Json.obj("iBuyerUserID", buyer.substring(0, 1) + "***" + buyer.substring(buyer.length() - 1),
                        "ncGoodsName", o.get("ncGoodsName"), "iBuyNums", o.get("iBuyNums"), "dcPrice", String.valueOf(o.get("dcPrice")),
                        "ncPriceUnit", "元", "dComplateTime", o.get("dChargeTime")));
            }
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    // ---------------------------------------------------------------- goods Q&A

    interface ThreadHandler {
        Reply handle(Map<String, Object> thread) throws Exception;
    }

    private static Map<String, Object> thread(State s, int id) {
        for (Map<String, Object> t : s.qaThreads) {
            if (t.get("iID").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** The thread; unless anyone may read it (public, not hidden), only its asker and the goods' seller. */
    private static Reply withThread(Request req, int id, boolean anyone, ThreadHandler h) throws Exception {
        Map<String, Object> t = thread(req.state, id);
        boolean party = t != null && (t.get("iAskUserID").equals(req.user.id) || t.get("iReplyUserID").equals(req.user.id));
        if (t == null || !(party || (anyone && !Boolean.TRUE.equals(t.get("bIsHidden"))))) {
            return Reply.fail(-1, "問答不存在");
        }
        return h.handle(t);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> msgs(Map<String, Object> t) {
        return (List<Map<String, Object>>) t.get("msgs");
    }

    private static void addMessage(State s, Map<String, Object> t, int writer, String text, int fixId, String time) {
        Map<String, Object> g = s.goods((String) t.get("vcGoodsNo"));
        boolean buyer = t.get("iAskUserID").equals(writer);
        int id = 0;
        for (Map<String, Object> x : s.qaThreads) {
            id += msgs(x).size();
        }
        msgs(t).add(Json.obj("iID", id + 1, "iBasicId", t.get("iID"), "vcGoodsNo", t.get("vcGoodsNo"),
                "iUserID", writer, "ncNotes", text, "bIsBuyer", buyer, "buyerorseller", buyer ? "買家" : "賣家", "bIsRead", false,
                "bIsHidden", false, "bisShield", false, "iFixedAskId", fixId, "dCreateTime", time, "AskUserId", t.get("iAskUserID"),
                "ReplyUserId", t.get("iReplyUserID"), "GoodsName", g == null ? "" : g.get("ncGoodsName")));
        t.put("dLastUpdateTime", time);
        t.put("iLastUserID", writer);
    }

    /** The messages of a thread, newest first. */
    private static List<Object> messages(Map<String, Object> t) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : msgs(t)) {
            l.add(0, m);
        }
        return l;
    }

    private static boolean replied(Map<String, Object> t) {
        for (Map<String, Object> m : msgs(t)) {
            if (!Boolean.TRUE.equals(m.get("bIsBuyer"))) {
                return true;
            }
        }
        return false;
    }

    /** Everyone's threads on the goods (each element one thread's messages), hidden ones left out. */
    private Reply publicQa(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : req.state.qaThreads) {
            if (t.get("vcGoodsNo").equals(req.path("no")) && !Boolean.TRUE.equals(t.get("bIsHidden"))) {
                rows.add(0, new ArrayList<>(msgs(t)));
            }
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** My own messages on the goods, of all my threads there. */
    private Reply myQa(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : req.state.qaThreads) {
            if (t.get("vcGoodsNo").equals(req.path("no")) && t.get("iAskUserID").equals(req.user.id)) {
                rows.addAll(messages(t));
            }
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** Seed [goodsquestions]: the fixed questions of the goods' category for the asker (ptype 1, a buyer) or the goods' seller (ptype 2); none: free text. */
    private Reply fixedQuestions(Request req) throws Exception {
        return withGoods(req, req.param("goodsno"), g -> {
            String ptype = g.get("iSellerUserID").equals(req.user.id) ? "2" : "1";
            List<Object> list = new ArrayList<>();
            for (Map<String, String> row : req.state.rows("goodsquestions")) {
                if (row.get("cates").equals(g.get("cGoodsCates")) && row.get("ptype").equals(ptype)) {
                    list.add(Json.obj("iID", Integer.parseInt(row.get("id")), "vcGoodsCate", row.get("cates"), "tiPType", Integer.parseInt(ptype),
                            "iSort", list.size() + 1, "bisShow", "true", "bisAssign", String.valueOf(row.get("content").contains("{$}")),
                            "vcContent", row.get("content")));
                }
            }
            return Reply.ok(Json.obj("iQuestionType", list.isEmpty() ? 0 : 1, "FixedQuestionList", list));
        });
    }

    /** The text of a message: a fixed question (fixid) with its blank {$} filled by the typed text, else the typed text. */
    private static String text(State s, String fixId, String typed) {
        for (Map<String, String> row : s.rows("goodsquestions")) {
            if (row.get("id").equals(fixId.trim())) {
                return row.get("content").replace("{$}", typed.trim());
            }
        }
        return typed.trim();
    }

    /** A buyer's question: it joins the buyer's open thread on the goods, else starts one; it reaches the seller's list. */
    private Reply ask(Request req) throws Exception {
        return withGoods(req, req.param("goodsno"), g -> {
            String text = text(req.state, req.param("fixid", "0"), req.param("question", ""));
            if (g.get("iSellerUserID").equals(req.user.id)) {
                return Reply.fail(-1, "您無法對自己的商品進行提問");
            }
            if (text.isEmpty()) {
                return Reply.fail(-1, "請輸入提問內容");
            }
            Map<String, Object> t = null;
            for (Map<String, Object> x : req.state.qaThreads) {
                if (x.get("vcGoodsNo").equals(g.get("vcGoodsNo")) && x.get("iAskUserID").equals(req.user.id)) {
                    t = x;
                }
            }
            if (t == null) {
                t = Json.obj("iID", req.state.qaThreads.size() + 1, "vcGoodsNo", g.get("vcGoodsNo"), "iAskUserID", req.user.id,
                        "iReplyUserID", g.get("iSellerUserID"), "dCreateTime", State.now(), "bIsNotAnswer", false, "bIsHidden", false,
                        "msgs", new ArrayList<Map<String, Object>>());
                req.state.qaThreads.add(t);
            }
            t.put("bIsNotAnswer", false);
            addMessage(req.state, t, req.user.id, text, num(req.param("fixid", "0")), State.now());
            return Reply.ok("提問成功", "success");
        });
    }

    private Reply answer(Request req, Map<String, Object> t) {
        String text = text(req.state, req.param("fixid", "0"), req.param("answer", ""));
        if (!t.get("iReplyUserID").equals(req.user.id)) {
            return Reply.fail(-1, "只有賣家可以回答");
        }
        if (text.isEmpty()) {
            return Reply.fail(-1, "請輸入回答內容");
        }
        t.put("bIsNotAnswer", false);
        addMessage(req.state, t, req.user.id, text, num(req.param("fixid", "0")), State.now());
        return Reply.ok("回答成功", "success");
    }

    /**
     * The user's threads: isbuyer 1 = asked by the user, 0 = on the user's goods; querygoodsno narrows to one goods.
     * isnotanswer 1 lists the threads set aside; otherwise isreplied 1/0 = answered / not yet (set-aside ones left out).
     */
    private Reply qaList(Request req) {
        boolean buyer = req.intParam("isbuyer", 1) == 1;
        String goodsNo = req.param("querygoodsno", "").trim();
        boolean later = req.intParam("isnotanswer", 0) == 1;
        boolean answered = req.intParam("isreplied", 0) == 1;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : req.state.qaThreads) {
            boolean mine = t.get(buyer ? "iAskUserID" : "iReplyUserID").equals(req.user.id);
            boolean set = Boolean.TRUE.equals(t.get("bIsNotAnswer"));
            boolean tab = later ? set : !set && replied(t) == answered;
            if (mine && tab && (goodsNo.isEmpty() || goodsNo.equals(t.get("vcGoodsNo")))) {
                rows.add(0, threadItem(req.state, t, req.user));
            }
        }
        return Reply.page(rows, req.intParam("page", 1), req.intParam("pageSize", 10));
    }

    private static Map<String, Object> threadItem(State s, Map<String, Object> t, User viewer) {
        Map<String, Object> g = s.goods((String) t.get("vcGoodsNo"));
        List<Map<String, Object>> m = msgs(t);
        int unread = 0;
        for (Map<String, Object> x : m) {
            if (!x.get("iUserID").equals(viewer.id) && !Boolean.TRUE.equals(x.get("bIsRead"))) {
                unread++;
            }
        }
        boolean card = g != null && isCard(g);
        return Json.obj("iID", t.get("iID"), "vcGoodsNo", t.get("vcGoodsNo"), "ncGoodsName", g == null ? "" : g.get("ncGoodsName"),
                "cGoodsCates", g == null ? "" : g.get("cGoodsCates"), "iAskUserID", t.get("iAskUserID"), "iReplyUserID", t.get("iReplyUserID"),
                "iLastUserID", t.get("iLastUserID"), "dCreateTime", t.get("dCreateTime"), "dLastUpdateTime", t.get("dLastUpdateTime"),
                "iNoReadNums", unread, "ncNotes", m.isEmpty() ? "" : m.get(m.size() - 1).get("ncNotes"), "bIsShield", false,
                "tiDeliverType", g == null ? 1 : g.get("tiDeliverType"), "iCardCatesId", card ? g.get("iGameId") : 0,
                "iCardPointsId", card ? g.get("iServerId") : 0, "ncCardCatesName", card ? g.get("vcGameName") : "",
                "ncCardPointsName", card ? g.get("vcServerName") : "", "iGameId", g == null ? 0 : g.get("iGameId"),
                "iServerId", g == null ? 0 : g.get("iServerId"), "ncGameName", g == null ? "" : g.get("vcGameName"),
                "ncServerName", g == null ? "" : g.get("vcServerName"), "iRemainNums", g == null ? 0 : g.get("iRemainNums"),
                "bIsNotAnswer", t.get("bIsNotAnswer"), "bIsHidden", t.get("bIsHidden"));
    }

    /** The messages of one of the user's threads; the other side's messages become read. */
    private Reply qaDetail(Request req, Map<String, Object> t) {
        List<Object> page = new ArrayList<>(messages(t));
        for (Map<String, Object> m : msgs(t)) {
            if (!m.get("iUserID").equals(req.user.id)) {
                m.put("bIsRead", true);
            }
        }
        return Reply.page(page, req.intParam("page", 1), req.intParam("pagesize", 10));
    }

    private Reply sellerSets(Request req, Map<String, Object> t, String flag, boolean value) {
        if (!t.get("iReplyUserID").equals(req.user.id)) {
            return Reply.fail(-1, "只有賣家可以操作");
        }
        t.put(flag, value);
        return Reply.ok("操作成功", "success");
    }

    // ---------------------------------------------------------------- cart

    private static Map<String, Object> cartRow(Request req, String goodsNo) {
        for (Map<String, Object> c : req.state.cart) {
            if (c.get("user").equals(req.user.id) && c.get("vcGoodsNo").equals(goodsNo)) {
                return c;
            }
        }
        return null;
    }

    private static int cartNum(Request req, String goodsNo) {
        Map<String, Object> c = cartRow(req, goodsNo.trim());
        return c == null ? 0 : (Integer) c.get("GoodsNum");
    }

    private Reply addToCart(Request req) throws Exception {
        return withGoods(req, req.param("GoodsNo"), g -> {
            int n = req.intParam("GoodsNum", 1);
            Map<String, Object> c = cartRow(req, (String) g.get("vcGoodsNo"));
            int count = 0;
            for (Map<String, Object> x : req.state.cart) {
                count += x.get("user").equals(req.user.id) ? 1 : 0;
            }
            if (g.get("iSellerUserID").equals(req.user.id) || !visible(g, req.user)) {
                return Reply.fail(-1, "此商品無法加入購物車");
            }
            if (c == null && count >= CART_LIMIT) {
                return Reply.fail(-230300303, "購物車已滿");
            }
            if (n < 1 || cartNum(req, (String) g.get("vcGoodsNo")) + n > (Integer) g.get("iRemainNums")) {
                return Reply.fail(-1, "購物車內數量已達庫存上限");
            }
            if (c == null) {
                req.state.cart.add(Json.obj("user", req.user.id, "vcGoodsNo", g.get("vcGoodsNo"), "GoodsNum", n));
            } else {
                c.put("GoodsNum", (Integer) c.get("GoodsNum") + n);
            }
            return Reply.ok("已加入購物車", "success");
        });
    }

    private Reply updateCart(Request req) {
        Map<String, Object> c = cartRow(req, req.param("GoodsNo", "").trim());
        Map<String, Object> g = c == null ? null : req.state.goods((String) c.get("vcGoodsNo"));
        int n = req.intParam("GoodsNum", 0);
        if (g == null) {
            return Reply.fail(-1, "購物車內沒有此商品");
        }
        if (n < 1 || n > (Integer) g.get("iRemainNums")) {
            return Reply.fail(-1, n < 1 ? "已達到最低購買數量" : "已達到購買上限");
        }
        c.put("GoodsNum", n);
        return Reply.ok("修改成功", "success");
    }

    private Reply deleteCart(Request req) {
        List<String> nos = Arrays.asList(req.param("GoodsNo", "").split(","));
        boolean removed = req.state.cart.removeIf(c -> c.get("user").equals(req.user.id) && nos.contains(c.get("vcGoodsNo")));
        return removed ? Reply.ok("刪除成功", "success") : Reply.fail(-1, "購物車內沒有此商品");
    }

    private Reply cartList(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : req.state.cart) {
            Map<String, Object> g = req.state.goods((String) c.get("vcGoodsNo"));
            if (!c.get("user").equals(req.user.id) || g == null) {
                continue;
            }
            int n = (Integer) c.get("GoodsNum");
            rows.add(Json.obj("vcGoodsCates", g.get("cGoodsCates"), "vcGoodsType", CATE_NAMES.getOrDefault(g.get("cGoodsCates"), ""),
                    "ncGoodsName", g.get("ncGoodsName"), "vcGoodsNo", g.get("vcGoodsNo"), "tiSellStatus", g.get("tiSellStatus"),
                    "RemainNums", g.get("iRemainNums"), "Price", g.get("dcPrice"), "GoodsNum", n,
                    "TotalPrice", BigDecimal.valueOf((Double) g.get("dcPrice")).multiply(BigDecimal.valueOf(n)), "GoodsImg", GoodsManagerArea.firstImageUrl(g),
                    "SellerUserID", g.get("iSellerUserID"), "BuyerUserID", req.user.id, "iAssignUserId", g.get("iAssignUserId")));
        }
        return Reply.ok(rows);
    }

    // ---------------------------------------------------------------- orders and payment

    private Reply usedRoles(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : req.state.usedRoles) {
            if (r.get("iUserID").equals(req.user.id) && String.valueOf(r.get("iServerID")).equals(req.path("server"))) {
                rows.add(0, r);
            }
        }
        return Reply.ok(rows);
    }

    /** An unpaid order of the buyer for n units at the goods' price; the stock is taken when it is paid. */
    private Reply createOrder(Request req, String goodsNo, int n, String server, String role, String level, String memo) throws Exception {
        return withGoods(req, goodsNo, g -> {
            if (g.get("iSellerUserID").equals(req.user.id)) {
                return Reply.fail(-1, "您無法購買自己的商品");
            }
            if (!visible(g, req.user) || (Integer) g.get("tiSellStatus") != 2) {
                return Reply.fail(-1, "商品目前無法購買");
            }
            if (n < 1 || n > (Integer) g.get("iRemainNums")) {
                return Reply.fail(-1, "商品庫存不足");
            }
            String no;
            do {
                no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + req.state.digits(6);
            } while (order(req.state, no) != null);
            req.state.orders.add(Json.obj("vcOrderNo", no, "iBuyerUserID", req.user.id, "iSellerUserID", g.get("iSellerUserID"),
                    "vcGoodsNo", g.get("vcGoodsNo"), "ncGoodsName", g.get("ncGoodsName"), "cGoodsCates", g.get("cGoodsCates"), "iBuyNums", n,
                    "dcPrice", BigDecimal.valueOf((Double) g.get("dcPrice")).multiply(BigDecimal.valueOf(n)), "Type", type(g),
                    "iGameId", g.get("iGameId"), "iCardCatesId", g.get("iCardCatesId"),
                    "dCreateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()), "dChargeTime", "", "vcOrderState", "01",
                    "bIsReferCancel", false, "tiCancelRole", 0, "ncCancelDesc", "", "bIsCanCancelOrder", true, "bIsBuyerJudged", false,
                    "bIsSellerJudged", false, "bIsTakedCardInfo", false, "bIsServiceIn", false, "cards", new ArrayList<Object>(),
                    "ncAccountRoleName", role.trim(), "iAccountRoleLevel", num(level), "ncAccountRoleMemo", memo.trim()));
            if (!role.trim().isEmpty()) {
                req.state.usedRoles.removeIf(r -> r.get("iUserID").equals(req.user.id) && r.get("nvRoleName").equals(role.trim()));
                req.state.usedRoles.add(Json.obj("iRoleID", req.state.usedRoles.size() + 1, "iUserID", req.user.id, "nvRoleName", role.trim(),
                        "vcRoleLevel", level.trim(), "iServerID", num(server), "vcCreateIP", "", "dUpdateTime", State.now(), "vcUpdateIP", "",
                        "nvRoleCharacter", memo.trim()));
            }
            return Reply.ok(no);
        });
    }

    /** An order of one cart row: the row leaves the cart once the order stands. */
    private Reply cartOrder(Request req) throws Exception {
        String goodsNo = req.param("GoodsNos", "").trim();
        int before = req.state.orders.size();
        Reply r = createOrder(req, goodsNo, req.intParam("GoodsNums", 0), req.param("sererIds", "0"), req.param("accountRoleName", ""),
                req.param("accountRoleLevel", ""), req.param("accountRoleMemo", ""));
        if (req.state.orders.size() > before) {
            req.state.cart.remove(cartRow(req, goodsNo));
        }
        return r;
    }

    private static Map<String, Object> order(State s, String no) {
        for (Map<String, Object> o : s.orders) {
            if (o.get("vcOrderNo").equals(no)) {
                return o;
            }
        }
        return null;
    }

    /** The buyer's order of "orderno" that is still to be paid ("01", or "11" after agreeing to a new price). */
    private static Reply withUnpaid(Request req, RowHandler h) throws Exception {
        Map<String, Object> o = order(req.state, req.param("orderno", "").trim());
        if (o == null || !o.get("iBuyerUserID").equals(req.user.id)) {
            return Reply.fail(-1, "查無此訂單");
        }
        if ("10".equals(o.get("vcOrderState"))) {
            return Reply.fail(-1, "賣家已修改價格，請先確認新價格");
        }
        if (!"01".equals(o.get("vcOrderState")) && !"11".equals(o.get("vcOrderState"))) {
            return Reply.fail(-1, "訂單已付款或已關閉");
        }
        return h.handle(o);
    }

    /** The payment ways of the user's currency type, with the balance. */
    private static Map<String, Object> channels(User u) {
        Map<String, Object> c = Json.obj("Account", u.balance);
        if (u.type == 1) {
            c.putAll(Json.obj("is711Limit", false, "my711", 20000, "OpenPay_711", true, "OpenPay_Family", true, "FamilyMart", true,
                    "HiLife", true, "OkCharge", true, "Pay2Go", false, "GuoTai", false, "ATM", false));
        } else if (u.type == 2) {
            c.putAll(Json.obj("MPay", false, "TNGPay", false, "HKAliPay", false));
        } else if (u.type == 3) {
            c.putAll(Json.obj("WebBank", false, "AliPay", false));
        }
        return c;
    }

    /** The device the user logged in with (or any, before one is bound) is trusted: password only; another needs a second check. */
    private static boolean safeDevice(Request req) {
        return req.user.device.isEmpty() || req.user.device.equals(req.param("machinecode", ""));
    }

    private Reply secureStatus(Request req) {
        return Reply.ok(Json.obj("isSafeIP", safeDevice(req), "ReceiveMobile", true, "isCheckIP", true, "SecureCard", true,
                "Phone", req.user.type == 1, "Mobile", !req.user.mobile.isEmpty()));
    }

    /** Seed [twcards]: point-card categories that are Taiwan cards (not payable at 7-11). */
    private static boolean isTaiwanCard(State s, int cardCates) {
        for (Map<String, String> row : s.rows("twcards")) {
            if (row.get("cardcates").equals(String.valueOf(cardCates))) {
                return true;
            }
        }
        return false;
    }

    /** The store payment code already taken for the order, or "" when none. */
    private Reply takenCode(Request req) {
        for (Map<String, Object> c : req.state.payCodes) {
            if (req.path("no").equals(c.get("vcOrderNo")) && c.get("user").equals(req.user.id)) {
                String channel = (String) c.get("channel");
                return Reply.ok(Json.obj("TakeNum", c.get("vcTakeNo"), "ChargeType", channel.equals("hilife") ? 117 : channel.equals("mmk")
                        ? 118 : 114, "PayMoney", String.valueOf(c.get("iValidMoney")), "OverDueTime", c.get("dOverdueTime"),
                        "PayCates", c.get("tiPayCates")));
            }
        }
        return Reply.ok("");
    }

    /** The secure card of a user: one 3-digit value per cell A1..E8, fixed per user. */
    public static String cardCell(int user, String cell) {
        return String.format(java.util.Locale.ROOT, "%03d", Math.floorMod((user + ":" + cell).hashCode(), 1000));
    }

    private Reply cardChallenge(Request req) {
        String[] cells = new String[2];
        for (int i = 0; i < 2; i++) {
            cells[i] = "ABCDE".charAt(req.state.random.nextInt(5)) + String.valueOf(1 + req.state.random.nextInt(8));
        }
        req.state.cardChallenges.put(req.user.id, cells);
        return Reply.ok(Json.obj("num1", cells[0], "num2", cells[1], "imgUrl", ""));
    }

    /** "Sends" a 4-digit payment SMS code to the user's registered mobile (kept in State.chargeCodes). */
    private Reply sendChargeCode(Request req) {
        if (req.user.mobile.isEmpty()) {
            return Reply.fail(-1, "尚未綁定手機");
        }
        req.state.chargeCodes.put(req.user.id, req.state.digits(4));
        return Reply.ok("驗證碼已發送", "success");
    }

    /** The user's phone texted this code to the service: it then stands as the payment's code. */
    private Reply checkReceivedCode(Request req) {
        String code = req.param("code", "").trim();
        String text = req.state.smsInbox.get(req.user.mobile);
        if (code.isEmpty() || text == null || !text.trim().equals(code)) {
            return Reply.fail(-1, "尚未收到您發送的簡訊，請稍後再試");
        }
        req.state.chargeCodes.put(req.user.id, code);
        return Reply.ok("驗證成功", "success");
    }

    /** Taiwan users get a voice call that reads out a 4-digit code (kept in State.chargeCodes). */
    private Reply phoneCheck(Request req) {
        if (req.user.type != 1 || req.user.mobile.isEmpty()) {
            return Reply.fail(-1, "僅限台灣手機使用電話驗證");
        }
        req.state.chargeCodes.put(req.user.id, req.state.digits(4));
        return Reply.ok("語音驗證電話已撥出，請輸入聽到的驗證碼", "success");
    }

    /**
     * Pays the order from the balance. Trusted device (payflag 1): payment password only. Otherwise the password plus
     * card (the two asked cells), mobile / receivemobile (the code sent or received), or phone (the voice code in pwd_paypwd).
     * Paying takes the price from the buyer's balance and the units from the goods' stock; the order becomes "02".
     */
    private Reply pay(Request req, Map<String, Object> o) {
        User u = req.user;
        String pwd = req.param("pwd_paypwd", "").trim();
        String mode = req.param("choosetype", "");
        String code = req.state.chargeCodes.get(u.id);
        boolean pwdOk = pwd.equals(req.state.payPasswords.get(u.id));
        String[] cells = req.state.cardChallenges.get(u.id);
        String error = null;
        if ("phone".equals(mode)) {
            error = code == null || !code.equals(pwd) ? "驗證碼錯誤" : null;
        } else if (!pwdOk) {
            error = "支付密碼錯誤";
        } else if ("card".equals(mode)) {
            error = cells == null || !cardCell(u.id, cells[0]).equals(req.param("pnum1", "").trim())
                    || !cardCell(u.id, cells[1]).equals(req.param("pnum2", "").trim()) ? "密保卡驗證錯誤" : null;
        } else if ("mobile".equals(mode) || "receivemobile".equals(mode)) {
            error = code == null || !code.equals(req.param("vcVerifyCode", "").trim()) ? "驗證碼錯誤" : null;
        } else if (!"1".equals(req.param("payflag")) || !safeDevice(req)) {
            error = "非常用裝置，請先完成安全驗證";
        }
        if (error != null) {
            return Reply.fail(-1, error);
        }
        Map<String, Object> g = req.state.goods((String) o.get("vcGoodsNo"));
        int n = (Integer) o.get("iBuyNums");
        BigDecimal price = (BigDecimal) o.get("dcPrice");
        if (g == null || (Integer) g.get("iRemainNums") < n) {
            return Reply.fail(-1, "商品庫存不足");
        }
        if (u.balance.compareTo(price) < 0) {
            return Reply.fail(-1, "餘額不足，請先儲值");
        }
        u.balance = u.balance.subtract(price);
        g.put("iRemainNums", (Integer) g.get("iRemainNums") - n);
        if ((Integer) g.get("iRemainNums") == 0) {
            g.put("tiSellStatus", 4);
        }
        o.put("vcOrderState", "02");
        o.put("dChargeTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        req.state.chargeCodes.remove(u.id);
        req.state.cardChallenges.remove(u.id);
        req.state.bills.add(0, Json.obj("user", u.id, "dcPoundage", "0", "PoundageCurrency", u.type, "dcOperPay", price.negate().toPlainString(),
                "dBillDate", State.now(), "tiBillCatesTypeId", 3, "iBillCatesName", "訂單付款", "ls_CashoutStatus", "", "vcOrderNo", o.get("vcOrderNo")));
        return Reply.ok("付款成功", "success");
    }

    // ---------------------------------------------------------------- goods assigned to a buyer

    private Reply assigned(Request req) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> g : req.state.goods) {
            if (g.get("iAssignUserId").equals(req.user.id) && (Integer) g.get("tiSellStatus") == 2) {
                rows.add(Json.obj("vcGoodsNo", g.get("vcGoodsNo"), "iUserID", g.get("iSellerUserID"),
                        "ncGoodsCatesName", CATE_NAMES.getOrDefault(g.get("cGoodsCates"), ""), "ncGoodsName", g.get("ncGoodsName"),
                        "ncGoodsDesc", g.get("ncGoodsDesc"), "vcGoodsImg", GoodsManagerArea.firstImageUrl(g), "cGoodsCates", g.get("cGoodsCates"), "cPostType", "S",
                        "tiSellStatus", String.valueOf(g.get("tiSellStatus")), "goodsSellStatus", String.valueOf(g.get("tiSellStatus")),
                        "bIsCompensate", false, "iTotalNums", g.get("iTotalNums"), "iRemainNums", g.get("iRemainNums"),
                        "dcPrice", String.valueOf(g.get("dcPrice")), "dCreateTime", g.get("dCreateTime"), "vcCreateIP", "",
                        "iAssignUserId", g.get("iAssignUserId"), "tiCurrency", req.state.userById((Integer) g.get("iSellerUserID")).type));
            }
        }
        return Reply.page(rows, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** The buyer refuses goods a seller assigned to them: they go back to the seller's warehouse, for anyone. */
    private Reply refuseAssigned(Request req) {
        Map<String, Object> g = req.state.goods(req.path("no"));
        if (g == null || !g.get("iAssignUserId").equals(req.user.id) || !String.valueOf(g.get("iSellerUserID")).equals(req.path("seller"))) {
            return Reply.fail(-1, "查無此指定商品");
        }
        g.put("iAssignUserId", 0);
        g.put("tiSellStatus", 1);
        return Reply.ok("已拒絕購買", "success");
    }
}
