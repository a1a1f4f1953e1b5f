// Stand-in for the back-end's order-handling paths: order lists and detail, price change, delivery, receipt and ratings, cancellation, card secrets, trade messages, the message lists, appeals.
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves order-related API paths against the shared in-memory State, which holds orders, trade
 * messages, the order and system message lists, complaints and payment-code appeals. seed turns
 * the "orders" seed rows into order maps in that State. Most order routes go through withOrder,
 * which finds the order by the "no" path value or the "orderno" parameter and hands it on only
 * when the caller is its buyer or seller. The handlers then check the caller's role and the
 * order's state code and move it along: 01/11 unpaid, 10 price changed, 02 paid, 03 delivered, 06
 * done, 04 closed, 09 cancelled. Along the way they set flags and move the price between user
 * balances.
 */
public class OrderArea implements Area {
    @Override
    public void register(Router r) {
        r.get("/api/usercenter/orderlist/{type}-{size}-{page}-{role}", this::orderList);
        r.get("/api/order/{no}", req -> withOrder(req, o -> Reply.ok(view(req.state, o, req.user))));
        r.get("/api/order/getordermsgcountbyorderno/{no}", req -> withOrder(req, o -> Reply.ok(Json.obj("TradeMessageCount", unread(req.state, o, req.user)))));
        r.get("/api/order/gettradesnap/{no}", req -> withOrder(req, o -> Reply.ok(snapshot(req.state.goods((String) o.get("vcGoodsNo")), o))));
        r.get("/api/order/getcardpwd/{no}", req -> withOrder(req, o -> cards(req, o)));
        r.post("/api/order/sellerupdatecardandpwd", req -> withOrder(req, o -> updateCard(req, o)));
        r.get("/api/order/getcancelreason/{type}", this::cancelReasons);
        r.post("/api/order/cancalorder", req -> withOrder(req, o -> askCancel(req, o)));
        r.post("/api/order/agreecancelorder", req -> withOrder(req, o -> agreeCancel(req, o)));
        r.post("/api/order/rejectcancelorder", req -> withOrder(req, o -> rejectCancel(req, o)));
        r.get("/api/order/cancalpayorder/{no}", req -> withOrder(req, o -> closeUnpaid(req, o)));
        r.post("/api/order/sellerdeliverorder", req -> withOrder(req, o -> deliver(req, o)));
        r.post("/api/order/changeprice/sellerchangeprice", req -> withOrder(req, o -> changePrice(req, o)));
        r.get("/api/creategoods/getmaxprice", req -> Reply.ok(Arrays.asList(Json.obj("maxcurrency", req.user.type == 1 ? "200000" : "50000", "mincurrency", "1"))));
        r.get("/api/order/changeprice/pricedetail.aspx", req -> withOrder(req, this::priceDetail));
        r.get("/api/order/changeprice/buyeragreechangeprice.aspx", req -> withOrder(req, o -> answerPrice(req, o, true)));
        r.get("/api/order/changeprice/buyerrefusechangeprice.aspx", req -> withOrder(req, o -> answerPrice(req, o, false)));
        r.post("/api/order/evaluateorder", req -> withOrder(req, o -> evaluate(req, o, true)));
        r.post("/api/order/sellerevaluateorder", req -> withOrder(req, o -> evaluate(req, o, false)));
        r.get("/api/order/getlastoperinvoiceusersendinfoV2", req -> Reply.ok(req.state.invoices.getOrDefault(req.user.id, Json.obj())));
        r.post("/api/qa/getorderfixedquestions", this::fixedQuestions);
        r.get("/api/qa/getordermsg/{page}/{size}/{no}", req -> withOrder(req, o -> tradeMessages(req, o)));
        r.post("/api/qa/sendtrademsg", req -> withOrder(req, o -> sendTradeMessage(req, o)));
        r.get("/api/message/ordermsglist/{page}/{size}/{filter}", req -> messages(req, req.state.orderMessages));
        r.get("/api/message/sysmsglist/{page}/{size}/{filter}", req -> messages(req, req.state.sysMessages));
        r.post("/api/message/updateallordermsgstatus", req -> readAll(req, req.state.orderMessages));
        r.post("/api/message/updateallsysmsgstatus", req -> readAll(req, req.state.sysMessages));
        r.get("/api/appeal/getcomplaints", this::complaintTypes);
        r.get("/api/appeal/getuserrecentlyorders/{page}", this::recentOrders);
        r.post("/api/appeal/complaintcreate", this::createComplaint);
        r.get("/api/appeal/complaintlist/{page}/{size}", req -> Reply.page(own(req, req.state.complaints, "replies"), req.intPath("page", 1), req.intPath("size", 10)));
        r.get("/api/appeal/complaintreplaylist/{page}/{size}/{id}", this::complaintReplies);
        r.post("/api/appeal/complaintreplay", this::replyComplaint);
        r.post("/api/appeal/appealopenpay", this::appealCode);
        r.get("/api/message/appealslist/{page}/{rows}", req -> Reply.page(own(req, req.state.codeAppeals, null), req.intPath("page", 1), req.intPath("rows", 10)));
    }

    interface OrderHandler {
        Reply handle(Map<String, Object> order) throws Exception;
    }

    static final Map<String, String> STATE_TEXT = new LinkedHashMap<>();

    static {
        STATE_TEXT.put("01", "待付款");
        STATE_TEXT.put("10", "賣家已改價");
        STATE_TEXT.put("11", "待付款");
        STATE_TEXT.put("02", "待移交");
        STATE_TEXT.put("03", "待收貨");
        STATE_TEXT.put("06", "交易完成");
        STATE_TEXT.put("04", "交易關閉");
        STATE_TEXT.put("09", "交易取消");
    }

    /** Seed [orders]: paid orders ("02" and later) hold their price already taken from the buyer. */
    static void seed(State s) {
        for (Map<String, String> row : s.rows("orders")) {
            boolean card = "04".equals(row.get("cates")) || "09".equals(row.get("cates"));
            Map<String, Object> type = Json.obj("GoodsType", Json.obj("id", row.get("cates"), "title", row.get("catename")));
            type.put(card ? "CardCates" : "GameInfo", Json.obj("id", row.get("game"), "title", row.get("gamename")));
            type.put(card ? "CardPoints" : "GameServer", Json.obj("id", "1", "title", row.get("server")));
            List<Map<String, Object>> cards = new ArrayList<>();
            for (String c : row.get("cards").isEmpty() ? new String[0] : row.get("cards").split(";")) {
                cards.add(Json.obj("id", cards.size() + 1, "cardno", c.split(":")[0], "cardpwd", c.split(":")[1]));
            }
            s.orders.add(Json.obj("vcOrderNo", row.get("no"), "iBuyerUserID", Integer.parseInt(row.get("buyer")),
                    "iSellerUserID", Integer.parseInt(row.get("seller")), "vcGoodsNo", row.get("goodsno"), "ncGoodsName", row.get("goods"),
                    "cGoodsCates", row.get("cates"), "iBuyNums", Integer.parseInt(row.get("num")), "dcPrice", new BigDecimal(row.get("price")),
                    "Type", type, "dCreateTime", row.get("time"), "dChargeTime", "01".equals(row.get("state")) ? "" : row.get("time"),
                    "vcOrderState", row.get("state"), "bIsReferCancel", false, "tiCancelRole", 0, "ncCancelDesc", "",
                    "bIsCanCancelOrder", true, "bIsBuyerJudged", row.get("judged").contains("b"), "bIsSellerJudged", row.get("judged").contains("s"),
                    "bIsTakedCardInfo", false, "bIsServiceIn", false, "cards", cards));
        }
    }

    private static Reply withOrder(Request req, OrderHandler h) throws Exception {
        String no = req.path("no") != null ? req.path("no") : req.param("orderno");
        for (Map<String, Object> o : req.state.orders) {
            if (o.get("vcOrderNo").equals(no) && (isBuyer(o, req.user) || isSeller(o, req.user))) {
                return h.handle(o);
            }
        }
        return Reply.fail(-1, "查無此訂單");
    }

    private static boolean isBuyer(Map<String, Object> o, User u) {
        return o.get("iBuyerUserID").equals(u.id);
    }

    private static boolean isSeller(Map<String, Object> o, User u) {
        return o.get("iSellerUserID").equals(u.id);
    }

    private static boolean in(Map<String, Object> o, String... states) {
        return Arrays.asList(states).contains(o.get("vcOrderState"));
    }

    private static Reply refused() {
        return Reply.fail(-1, "訂單目前的狀態不能進行此操作");
    }

    private static BigDecimal price(Map<String, Object> o) {
        return (BigDecimal) o.get("dcPrice");
    }

    /** The order as the app reads it (list item and detail), seen by the given user. */
    static Map<String, Object> view(State s, Map<String, Object> o, User viewer) {
        Map<String, Object> v = new LinkedHashMap<>(o);
        v.remove("cards");
        User seller = s.userById((Integer) o.get("iSellerUserID"));
        User buyer = s.userById((Integer) o.get("iBuyerUserID"));
        v.put("cOrderStatus", o.get("vcOrderState"));
        v.put("ncOrderStateStr", Boolean.TRUE.equals(o.get("bIsReferCancel")) ? "申請取消中" : STATE_TEXT.get(o.get("vcOrderState")));
        v.put("goodsName", o.get("ncGoodsName"));
        v.put("goodDetal", o.get("ncGoodsName"));
        v.put("vcGoodNo", o.get("vcGoodsNo"));
        v.put("iNotReadMsgNums", unread(s, o, viewer));
        v.put("dcSellerPrice", o.get("dcPrice"));
        v.put("tiBuyerCurrency", buyer.type);
        v.put("tiSellerCurrency", seller.type);
        Map<String, Object> goods = s.goods((String) o.get("vcGoodsNo"));
        v.put("tiDeliverType", goods == null ? 1 : goods.get("tiDeliverType"));
        v.put("iPayState", in(o, "01", "10", "11", "04") ? 0 : 1);
        v.put("sellerncRealName", seller.realName);
        v.put("sellerbIsValidateMobile", !seller.mobile.isEmpty());
        v.put("SellerUserID", seller.id);
        v.put("SellervcMobile", seller.mobile);
        v.put("SellerbIsValidateIDCard", String.valueOf(seller.idCard));
        v.put("SellerbIsBailValid", seller.deposit.signum() > 0 ? 1 : 0);
        v.put("SellerbIsOnline", s.isOnline(seller) ? 1 : 0);
        v.put("BuyerIsOnline", s.isOnline(buyer) ? 1 : 0);
        for (String k : new String[] {"ncAccountRoleName", "ncAccountRoleMemo", "ncRoleName", "ncProfession"}) {
            v.putIfAbsent(k, "");
        }
        v.putIfAbsent("bIsBindSafeCard", false);
        return v;
    }

    /** Goods as bought in the order (the trade snapshot). */
    private static Map<String, Object> snapshot(Map<String, Object> g, Map<String, Object> o) {
        return Json.obj("ncGoodsName", o.get("ncGoodsName"), "vcGoodsNo", o.get("vcGoodsNo"), "dcPrice",
                price(o).divide(new BigDecimal((Integer) o.get("iBuyNums")), 2, BigDecimal.ROUND_HALF_UP).toPlainString(),
                "iRemainNums", "0", "Type", o.get("Type"), "dCreateTime", o.get("dCreateTime"), "iAssignUserId", "0",
                "ncGoodsDesc", o.get("ncGoodsName"), "AccountAttribute", g == null ? "" : GoodsManagerArea.accountAttribute(g), "dcAvgPrice", "0", "mSaleQuantity", "0",
                "SalesVolume", "0", "SecurityService", Json.obj("Mobile", Json.obj("title", ""), "Tel", Json.obj("title", ""),
                        "IDCard", Json.obj("title", ""), "BailValid", Json.obj("title", "")), "imgurl", g == null ? "" : GoodsManagerArea.imageUrls(g),
                "Smallimgurl", g == null ? "" : GoodsManagerArea.imageUrls(g));
    }

    private static int unread(State s, Map<String, Object> o, User viewer) {
        int n = 0;
        for (Map<String, Object> m : s.tradeMessages) {
            if (m.get("vcOrderNo").equals(o.get("vcOrderNo")) && !m.get("iUserID").equals(viewer.id) && !Boolean.TRUE.equals(m.get("bIsRead"))) {
                n++;
            }
        }
        return n;
    }

    /** Tabs: 1 all, 3 to pay, 4 to hand over, 5 to receive, 6 to receive and rate (buyer), 11 to rate (seller), 7 price changed,
     * 8 price refused, 9 service or cancel. */
    private Reply orderList(Request req) {
        boolean seller = req.intPath("role", 1) == 2;
        int type = req.intPath("type", 1);
        List<Object> list = new ArrayList<>();
        for (int i = req.state.orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = req.state.orders.get(i);
            boolean mine = seller ? isSeller(o, req.user) : isBuyer(o, req.user);
            boolean match = type == 3 ? in(o, "01", "10", "11") : type == 4 ? in(o, "02") : type == 5 ? in(o, "03")
                    : type == 6 ? in(o, "03") && !Boolean.TRUE.equals(o.get("bIsBuyerJudged"))
                    : type == 11 ? in(o, "03") && Boolean.TRUE.equals(o.get("bIsBuyerJudged"))
                    : type == 7 ? in(o, "10") : type == 8 ? Boolean.TRUE.equals(o.get("bIsPriceRefused"))
                    : type != 9 || Boolean.TRUE.equals(o.get("bIsServiceIn")) || Boolean.TRUE.equals(o.get("bIsReferCancel"));
            if (mine && match) {
                list.add(view(req.state, o, req.user));
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** The buyer sees the card secrets once the order is delivered (and has then taken them); the seller sees them once paid. */
    private Reply cards(Map<String, Object> o) {
        return Reply.ok(o.get("cards"));
    }

    private Reply cards(Request req, Map<String, Object> o) {
        if (isBuyer(o, req.user)) {
            if (!in(o, "03", "06")) {
                return refused();
            }
            o.put("bIsTakedCardInfo", true);
        } else if (in(o, "01", "10", "11", "04")) {
            return refused();
        }
        return cards(o);
    }

    private Reply updateCard(Request req, Map<String, Object> o) {
        if (!isSeller(o, req.user) || !in(o, "02", "03")) {
            return refused();
        }
        if (req.param("cardno", "").trim().isEmpty()) {
            return Reply.fail(-1, "卡號不能為空");
        }
        for (Object c : (List<?>) o.get("cards")) {
            Map<String, Object> card = (Map<String, Object>) c;
            if (String.valueOf(card.get("id")).equals(req.param("cardinfoid"))) {
                card.put("cardno", req.param("cardno").trim());
                card.put("cardpwd", req.param("cardpwd", "").trim());
                return Reply.ok("修改成功", "success");
            }
        }
        return Reply.fail(-1, "查無此卡號");
    }

    private Reply cancelReasons(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : req.state.rows("cancelreasons")) {
            if (row.get("type").equals(req.path("type"))) {
                list.add(Json.obj("iReasonID", Integer.parseInt(row.get("id")), "ncReasonDesc", row.get("reason")));
            }
        }
        return Reply.ok(list);
    }

    /** The buyer closes an unpaid order at once; either side of a paid, undelivered order asks to cancel. Both give a reason. */
    private Reply askCancel(Request req, Map<String, Object> o) {
        boolean unpaid = in(o, "01", "10", "11");
        if (unpaid ? !isBuyer(o, req.user) : !in(o, "02") || Boolean.TRUE.equals(o.get("bIsReferCancel")) || !Boolean.TRUE.equals(o.get("bIsCanCancelOrder"))) {
            return refused();
        }
        String type = isBuyer(o, req.user) ? "1" : "2";
        for (Map<String, String> row : req.state.rows("cancelreasons")) {
            if (row.get("type").equals(type) && row.get("id").equals(req.param("reasonid"))) {
                o.put("ncCancelDesc", row.get("reason"));
                if (unpaid) {
                    o.put("vcOrderState", "04");
                    return Reply.ok("交易已關閉", "success");
                }
                o.put("bIsReferCancel", true);
                o.put("tiCancelRole", Integer.parseInt(type));
                return Reply.ok("已申請取消", "success");
            }
        }
        return Reply.fail(-1, "請選擇取消原因");
    }

    /** The other side agrees: the order is cancelled and its price goes back to the buyer. */
    private Reply agreeCancel(Request req, Map<String, Object> o) {
        if (!Boolean.TRUE.equals(o.get("bIsReferCancel")) || o.get("tiCancelRole").equals(isBuyer(o, req.user) ? 1 : 2)) {
            return refused();
        }
        User buyer = req.state.userById((Integer) o.get("iBuyerUserID"));
        buyer.balance = buyer.balance.add(price(o));
        o.put("vcOrderState", "09");
        o.put("bIsReferCancel", false);
        if ("1".equals(req.param("isrank"))) {
            o.put(isBuyer(o, req.user) ? "buyerRank" : "sellerRank", req.param("rankset"));
            o.put(isBuyer(o, req.user) ? "buyerRankContent" : "sellerRankContent", req.param("content", ""));
        }
        return Reply.ok("已同意取消", "success");
    }

    private Reply rejectCancel(Request req, Map<String, Object> o) {
        if (!Boolean.TRUE.equals(o.get("bIsReferCancel")) || o.get("tiCancelRole").equals(isBuyer(o, req.user) ? 1 : 2)) {
            return refused();
        }
        o.put("bIsReferCancel", false);
        o.put("bIsCanCancelOrder", false);
        return Reply.ok("已拒絕取消", "success");
    }

    private Reply closeUnpaid(Request req, Map<String, Object> o) {
        if (!isBuyer(o, req.user) || !in(o, "01", "10", "11")) {
            return refused();
        }
        o.put("vcOrderState", "04");
        return Reply.ok("success");
    }

    private Reply deliver(Request req, Map<String, Object> o) {
        if (!isSeller(o, req.user) || !in(o, "02") || Boolean.TRUE.equals(o.get("bIsReferCancel"))) {
            return refused();
        }
        o.put("vcOrderState", "03");
        return Reply.ok("移交成功", "success");
    }

    /** The seller lowers the price of an unpaid order; the buyer then agrees or refuses. */
    private Reply changePrice(Request req, Map<String, Object> o) {
        if (!isSeller(o, req.user) || !in(o, "01", "11")) {
            return refused();
        }
        BigDecimal newPrice;
        try {
            newPrice = new BigDecimal(req.param("newprice", "").trim());
        } catch (NumberFormatException e) {
            return Reply.fail(-1, "請輸入正確的價格");
        }
        if (newPrice.signum() <= 0 || newPrice.compareTo(price(o)) >= 0) {
            return Reply.fail(-1, "新價格須低於原價格");
        }
        o.put("original_price", price(o));
        o.put("changed_price", newPrice);
        o.put("vcOrderState", "10");
        return Reply.ok("改價成功，待買家確認", "success");
    }

    private Reply priceDetail(Map<String, Object> o) {
        if (!in(o, "10")) {
            return refused();
        }
        return Reply.ok(Json.obj("original_price", o.get("original_price").toString(), "changed_price", o.get("changed_price").toString()));
    }

    private Reply answerPrice(Request req, Map<String, Object> o, boolean agree) {
        if (!isBuyer(o, req.user) || !in(o, "10")) {
            return refused();
        }
        o.put("vcOrderState", agree ? "11" : "01");
        if (agree) {
            o.put("dcPrice", o.get("changed_price"));
        } else {
            o.put("bIsPriceRefused", true);
        }
        return Reply.ok(agree ? "已同意改價" : "已拒絕改價", "success");
    }

    /** Buyer: confirms receipt of a delivered order (the price goes to the seller) and rates; then the seller rates the buyer,
     * which completes the order. */
    private Reply evaluate(Request req, Map<String, Object> o, boolean buyer) {
        if (!(buyer ? isBuyer(o, req.user) : isSeller(o, req.user)) || !in(o, "03") || Boolean.TRUE.equals(o.get("bIsBuyerJudged")) != !buyer) {
            return refused();
        }
        if (!Arrays.asList("1", "2", "3").contains(req.param("rankset"))) {
            return Reply.fail(-1, "請選擇評價");
        }
        if (buyer) {
            User seller = req.state.userById((Integer) o.get("iSellerUserID"));
            seller.balance = seller.balance.add(price(o));
        } else {
            o.put("vcOrderState", "06");
        }
        o.put(buyer ? "bIsBuyerJudged" : "bIsSellerJudged", true);
        o.put(buyer ? "buyerRank" : "sellerRank", req.param("rankset"));
        o.put(buyer ? "buyerRankContent" : "sellerRankContent", req.param("rankcontent", ""));
        if ("1".equals(req.param("iscorp")) || !req.param("address", "").isEmpty()) {
            req.state.invoices.put(req.user.id, Json.obj("iUserID", req.user.id, "ncRealName", req.param("realname", ""),
                    "ncAddress", req.param("address", ""), "iCropNo", req.intParam("cropno", 0), "tiPostTypeId", req.intParam("posttype", 0),
                    "vcMobileBarCode", req.param(buyer ? "mobilebarcode" : "mobilebar", "")));
        }
        return Reply.ok("評價成功", "success");
    }

    /** The fixed questions of the order's goods type (seed [orderquestions]); a type without any writes free text (iQuestionType 0). */
    private Reply fixedQuestions(Request req) throws Exception {
        return withOrder(req, o -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> row : questions(req.state, o)) {
                list.add(Json.obj("iID", Integer.parseInt(row.get("id")), "vcGoodsCate", o.get("cGoodsCates"), "tiPType", 1, "iSort", list.size() + 1,
                        "bisShow", "true", "bisAssign", "false", "vcContent", row.get("content")));
            }
            return Reply.ok(Json.obj("iQuestionType", list.isEmpty() ? 0 : 1, "FixedQuestionList", list));
        });
    }

    private static List<Map<String, String>> questions(State s, Map<String, Object> o) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : s.rows("orderquestions")) {
            if (Arrays.asList(row.get("cates").split(",")).contains(o.get("cGoodsCates"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The chat of an order, newest first; what the partner sent is read once shown. */
    private Reply tradeMessages(Request req, Map<String, Object> o) {
        List<Object> list = new ArrayList<>();
        for (int i = req.state.tradeMessages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = req.state.tradeMessages.get(i);
            if (m.get("vcOrderNo").equals(o.get("vcOrderNo"))) {
                list.add(new LinkedHashMap<>(m));
                if (!m.get("iUserID").equals(req.user.id) && !Boolean.TRUE.equals(m.get("bIsRead"))) {
                    m.put("bIsRead", true);
                    m.put("dReadTime", State.now());
                }
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** A free text (fixedid 0) or a fixed question; it reaches the partner's trade-message list as unread. */
    private Reply sendTradeMessage(Request req, Map<String, Object> o) {
        String content = req.param("content", "").trim();
        if (!"0".equals(req.param("fixedid", "0"))) {
            content = "";
            for (Map<String, String> row : questions(req.state, o)) {
                if (row.get("id").equals(req.param("fixedid"))) {
                    content = row.get("content");
                }
            }
        }
        if (content.isEmpty()) {
            return Reply.fail(-1, "請輸入留言內容");
        }
        boolean buyer = isBuyer(o, req.user);
        req.state.tradeMessages.add(Json.obj("tiUserType", buyer ? 1 : 2, "vcOrderNo", o.get("vcOrderNo"), "dCreateTime", State.now(),
                "dReadTime", "", "iUserID", req.user.id, "bIsRead", false, "ncContent", content));
        int id = 1;
        for (Map<String, Object> m : req.state.orderMessages) {
            id = Math.max(id, (Integer) m.get("iMsgID") + 1);
        }
        req.state.orderMessages.add(0, Json.obj("user", o.get(buyer ? "iSellerUserID" : "iBuyerUserID"), "iMsgID", id,
                "ncGoodsName", o.get("ncGoodsName"), "ncContent", content, "bIsRead", false, "vcOrderNo", o.get("vcOrderNo"),
                "cOrderState", Integer.parseInt((String) o.get("vcOrderState")), "dMsgTime", State.now()));
        return Reply.ok("發送成功", "success");
    }

    /** Filter 0 all, 1 unread, 2 read. */
    private Reply messages(Request req, List<Map<String, Object>> all) {
        int filter = req.intPath("filter", 0);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : all) {
            boolean read = Boolean.TRUE.equals(m.get("bIsRead"));
            if (m.get("user").equals(req.user.id) && (filter == 0 || (filter == 2) == read)) {
                list.add(m);
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 10));
    }

    private Reply readAll(Request req, List<Map<String, Object>> all) {
        for (Map<String, Object> m : all) {
            if (m.get("user").equals(req.user.id)) {
                m.put("bIsRead", true);
            }
        }
        return Reply.ok("success");
    }

    /** The user's rows without the owner (and without the given inner list), newest first. */
    private static List<Object> own(Request req, List<Map<String, Object>> all, String drop) {
        List<Object> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).get("user").equals(req.user.id)) {
                Map<String, Object> v = new LinkedHashMap<>(all.get(i));
                v.remove("user");
                v.remove(drop);
                list.add(v);
            }
        }
        return list;
    }

    /** Seed [complainttypes]: top-level types (parent 0) with their sub-types. */
    private Reply complaintTypes(Request req) {
        return Reply.ok(complaintTypes(req.state, "0"));
    }

    private static List<Object> complaintTypes(State s, String parent) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : s.rows("complainttypes")) {
            if (row.get("parent").equals(parent)) {
                list.add(Json.obj("iComplaintTypeId", Integer.parseInt(row.get("id")), "vcComplaintName", row.get("name"),
                        "bIsNeedOrderNo", "1".equals(row.get("needorder")), "mSubType", complaintTypes(s, row.get("id"))));
            }
        }
        return list;
    }

    private static Map<String, String> complaintType(State s, String id) {
        for (Map<String, String> row : s.rows("complainttypes")) {
            if (row.get("id").equals(id) && "0".equals(row.get("parent"))) {
                return row;
            }
        }
        return null;
    }

    /** Paid orders of the user (as buyer or seller), newest first, ten a page. */
    private Reply recentOrders(Request req) {
        List<Object> list = new ArrayList<>();
        for (int i = req.state.orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = req.state.orders.get(i);
            if ((isBuyer(o, req.user) || isSeller(o, req.user)) && !in(o, "01", "10", "11", "04")) {
                list.add(Json.obj("ncGoodsName", o.get("ncGoodsName"), "vcOrderNo", o.get("vcOrderNo"), "dcSumMoney", o.get("dcPrice")));
            }
        }
        int from = Math.min(list.size(), (req.intPath("page", 1) - 1) * 10);
        return Reply.ok(list.subList(from, Math.min(list.size(), from + 10)));
    }

    /** A complaint of a known type; a type that needs an order takes one of the user's orders, which then gets the service involved. */
    private Reply createComplaint(Request req) {
        Map<String, String> type = complaintType(req.state, req.param("typeid", ""));
        if (type == null) {
            return Reply.fail(-1, "請選擇申訴類型");
        }
        if (req.param("content", "").trim().isEmpty()) {
            return Reply.fail(-1, "請輸入申訴內容");
        }
        Map<String, Object> order = null;
        for (Map<String, Object> o : req.state.orders) {
            if (o.get("vcOrderNo").equals(req.param("orderno")) && (isBuyer(o, req.user) || isSeller(o, req.user))) {
                order = o;
            }
        }
        if ("1".equals(type.get("needorder")) && order == null) {
            return Reply.fail(-1, "請選擇申訴的訂單");
        }
        if (order != null) {
            order.put("bIsServiceIn", true);
        }
        int id = req.state.complaints.size() + 1;
        String images = req.param("img", "").isEmpty() ? "" : String.valueOf(req.param("img").split(",").length);
        req.state.complaints.add(Json.obj("user", req.user.id, "iID", id, "bOperaterState", 0, "nvTypeName", type.get("name"),
                "vcAppalTitle", req.param("title", type.get("name")), "vcAppalContent", req.param("content").trim(),
                "dAppalDateTime", State.now(), "vcOrderNo", order == null ? "" : order.get("vcOrderNo"), "vcRecordUrl", images,
                "replies", new ArrayList<Object>()));
        return Reply.ok("申訴已提交", "success");
    }

    private static Map<String, Object> complaint(Request req, String id) {
        for (Map<String, Object> c : req.state.complaints) {
            if (c.get("user").equals(req.user.id) && String.valueOf(c.get("iID")).equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Reply complaintReplies(Request req) {
        Map<String, Object> c = complaint(req, req.path("id"));
        if (c == null) {
            return Reply.fail(-1, "查無此申訴");
        }
        List<?> replies = (List<?>) c.get("replies");
        int page = req.intPath("page", 1);
        int size = req.intPath("size", 10);
        List<Object> items = new ArrayList<>(replies.subList(Math.min(replies.size(), (page - 1) * size), Math.min(replies.size(), page * size)));
        return Reply.json(Json.obj("status", true, "info", "", "errCode", 0, "data", items,
                "pagination", Json.obj("total", replies.size(), "pageIndex", page, "pageSize", size),
                "extrainfo", Json.obj("vcAppalContent", c.get("vcAppalContent"), "dAppalDateTime", c.get("dAppalDateTime"),
                        "bOperaterState", c.get("bOperaterState"), "vcAppalTitle", c.get("vcAppalTitle"))));
    }

    private Reply replyComplaint(Request req) {
        Map<String, Object> c = complaint(req, req.param("id"));
        if (c == null) {
            return Reply.fail(-1, "查無此申訴");
        }
        if (req.param("content", "").trim().isEmpty()) {
            return Reply.fail(-1, "請輸入回覆內容");
        }
        ((List<Object>) c.get("replies")).add(Json.obj("iAdiminID", 0, "vcCounent", req.param("content").trim(),
                "dCreateTime", State.now(), "vcRecordURL", ""));
        return Reply.ok("回覆成功", "success");
    }

    /** An appeal about one of the user's store payment codes (its take number). */
    private Reply appealCode(Request req) {
        boolean known = false;
        for (Map<String, Object> c : req.state.payCodes) {
            known |= req.user.id == (Integer) c.get("user") && String.valueOf(c.get("vcTakeNo")).equals(req.param("journalno"));
        }
        if (!known) {
            return Reply.fail(-1, "查無此繳費代碼");
        }
        if (req.param("content", "").trim().isEmpty()) {
            return Reply.fail(-1, "請輸入申訴內容");
        }
        req.state.codeAppeals.add(Json.obj("user", req.user.id, "iMsgID", req.state.codeAppeals.size() + 1,
                "ncContent", req.param("content").trim(), "vcAppalTitle", req.param("title", ""), "iOperaterState", 0,
                "vcOrderNo", req.param("journalno")));
        return Reply.ok("申訴已提交", "success");
    }
}
