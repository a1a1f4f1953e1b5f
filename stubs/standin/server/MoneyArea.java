// Stand-in for the back-end's money paths: bills, bonus points and the lucky draw, store payment codes (7-11, FamilyMart, Hi-Life, OK) and bank-transfer recharges, cash-out with banks, bail deposit.
package standin.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MoneyArea implements Area {
    /** Points one draw costs. */
    static final int DRAW_COST = 50;

    @Override
    public void register(Router r) {
        r.get("/api/usercenter/userbillinfo/{type}/{page}/{size}", this::bills);
        r.get("/api/usercenter/getuserbonusstatus", this::bonusStatus);
        r.get("/api/usercenter/bonusdetail/{type}/{page}/{size}", this::bonusDetail);
        r.get("/api/usercenter/getuserbaildeposit", req -> Reply.ok(Json.obj("UserBailDeposit", rule(req.state, req.user, "bail"))));
        r.post("/api/usercenter/cashdepositrefer", this::applyBail);
        r.get("/api/prize/getprizepool", this::prizePool);
        r.post("/api/prize/userprize", this::draw);
        r.get("/api/prize/getprizeduserlist", this::winners);
        r.get("/api/prize/getuserprizedetailslist/{page}/{size}/{cates}", this::myPrizes);
        r.get("/api/prize/getitemmallprize/{id}", this::prizeAddress);
        r.post("/api/prize/additemmallprize", this::addPrizeAddress);
        r.post("/api/charge/onlinecharge/openpaychargeoper", req -> issueCode(req, "openpay", req.param("type", ""), req.param("price", ""), 30, 30, 17970));
        r.post("/api/charge/onlinecharge/hilifechargeoper", req -> issueCode(req, "hilife", "", req.param("amount", ""), 20, 1, 20000));
        r.post("/api/charge/onlinecharge/mmkchargeoper", req -> issueCode(req, "mmk", "", req.param("amount", ""), 25, 1, 20000));
        r.get("/api/charge/onlinecharge/openpaycodenolist/{page}/{size}", req -> codes(req, "openpay"));
        r.get("/api/charge/onlinecharge/hilifecodenolist/{page}/{size}", req -> codes(req, "hilife"));
        r.get("/api/charge/onlinecharge/mmkcodenolist/{page}/{size}", req -> codes(req, "mmk"));
        r.get("/api/charge/onlinecharge/getchargecodepara.aspx", this::pay2goForm);
        r.get("/api/charge/onlinecharge/gettakenumresult.aspx", this::pay2goResult);
        r.get("/api/charge/onlinecharge/pay2gocodenolist/{page}/{size}", req -> codes(req, "pay2go"));
        r.get("/api/charge/onlinecharge/getallrechargewayhkinfo", this::rechargeWays);
        r.get("/api/charge/onlinecharge/getallrechargewaymasinfo", this::rechargeWays);
        r.post("/api/charge/onlinecharge/rechargehk", this::bankRecharge);
        r.post("/api/charge/onlinecharge/rechargemas", this::bankRecharge);
        r.get("/api/charge/onlinecharge/getchargetohklist/{page}/{size}", this::bankRecharges);
        r.get("/api/charge/onlinecharge/getchargetomaslist/{page}/{size}", this::bankRecharges);
        r.get("/api/billing/cashoutinfo", this::cashOutInfo);
        r.get("/api/billing/getbank", this::banks);
        r.get("/api/billing/getbankbranchs/{bank}", this::branches);
        r.get("/api/billing/getmyfrequentlyusedbank", this::frequentBanks);
        r.post("/api/billing/cashoutrefer", this::cashOut);
    }

    /** Called by State: bills, bonus records (their sum is the user's points) and frequent banks from the seed. */
    static void seed(State s) {
        for (Map<String, String> b : s.rows("bills")) {
            s.bills.add(bill(s, Integer.parseInt(b.get("user")), Integer.parseInt(b.get("type")), b.get("name"),
                    new BigDecimal(b.get("pay")), new BigDecimal(b.get("fee")), b.get("orderno"), b.get("status"), b.get("time")));
        }
        for (Map<String, String> b : s.rows("bonusrecords")) {
            addBonus(s, Integer.parseInt(b.get("user")), Integer.parseInt(b.get("type")), b.get("name"),
                    Integer.parseInt(b.get("points")), b.get("orderno"), b.get("time"));
        }
        for (Map<String, String> f : s.rows("freqbanks")) {
            s.frequentBanks.add(frequentBank(s, Integer.parseInt(f.get("user")), Integer.parseInt(f.get("bank")),
                    Integer.parseInt(f.get("branch")), f.get("cardno")));
        }
    }

    /** A store reports a code paid: the code is settled and its amount reaches the balance (an order code then pays its order). False when no unpaid code has that number. */
    public static boolean storePaid(State s, String takeNo) {
        for (Map<String, Object> c : s.payCodes) {
            if (takeNo.equals(c.get("vcTakeNo")) && (Integer) c.get("tiChargeStatus") == 8) {
                c.put("tiChargeStatus", 0);
                User u = s.userById((Integer) c.get("user"));
                BigDecimal money = new BigDecimal((Integer) c.get("iValidMoney"));
                u.balance = u.balance.add(money);
                s.bills.add(0, bill(s, u.id, 2, "超商儲值", money, BigDecimal.ZERO, (String) c.get("vcOrderNo"), "", State.now()));
                payOrder(s, u, (String) c.get("vcOrderNo"));
                return true;
            }
        }
        return false;
    }

    /** An order code paid at the store: the unpaid order is paid from the money just credited, as a balance payment pays it. */
    private static void payOrder(State s, User u, String orderNo) {
        for (Map<String, Object> o : s.orders) {
            BigDecimal price = (BigDecimal) o.get("dcPrice");
            Map<String, Object> g = s.goods((String) o.get("vcGoodsNo"));
            int n = (Integer) o.get("iBuyNums");
            if (orderNo.equals(o.get("vcOrderNo")) && Arrays.asList("01", "10", "11").contains(o.get("vcOrderState"))
                    && u.balance.compareTo(price) >= 0 && g != null && (Integer) g.get("iRemainNums") >= n) {
                u.balance = u.balance.subtract(price);
                g.put("iRemainNums", (Integer) g.get("iRemainNums") - n);
                if ((Integer) g.get("iRemainNums") == 0) {
                    g.put("tiSellStatus", 4);
                }
                o.put("vcOrderState", "02");
                o.put("dChargeTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                s.bills.add(0, bill(s, u.id, 3, "訂單付款", price.negate(), BigDecimal.ZERO, orderNo, "", State.now()));
            }
        }
    }

    /** The service approves a bank-transfer recharge: it is credited to the balance. False when no pending one has that id. */
    public static boolean approveRecharge(State s, int id) {
        for (Map<String, Object> c : s.bankRecharges) {
            if ((Integer) c.get("iID") == id && (Integer) c.get("iChargeStatus") == 1) {
                c.put("iChargeStatus", 2);
                c.put("ChargeStatusStr", "已到帳");
                User u = s.userById((Integer) c.get("user"));
                BigDecimal money = new BigDecimal((String) c.get("mSumMoney"));
                u.balance = u.balance.add(money);
                s.bills.add(0, bill(s, u.id, 2, "匯款儲值", money, BigDecimal.ZERO, "", "", State.now()));
                return true;
            }
        }
        return false;
    }

    /** The service refuses a pending bank-transfer recharge with a reason the user's history shows. False when no pending one has that id. */
    public static boolean refuseRecharge(State s, int id, String reason) {
        for (Map<String, Object> c : s.bankRecharges) {
            if ((Integer) c.get("iID") == id && (Integer) c.get("iChargeStatus") == 1) {
                c.put("iChargeStatus", 3);
                c.put("ChargeStatusStr", "未到帳");
                c.put("ncNoChargeReason", reason);
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> bill(State s, int user, int type, String name, BigDecimal pay, BigDecimal fee, String orderNo, String status, String time) {
        return Json.obj("user", user, "dcPoundage", fee.toPlainString(), "PoundageCurrency", s.userById(user).type, "dcOperPay", pay.toPlainString(),
                "dBillDate", time, "tiBillCatesTypeId", type, "iBillCatesName", name, "ls_CashoutStatus", status, "vcOrderNo", orderNo);
    }

    private static void addBonus(State s, int user, int type, String name, int points, String orderNo, String time) {
        s.bonusRecords.add(0, Json.obj("user", user, "dCreateTime", time, "dOverdue", "", "vcOrderNo", orderNo,
                "ncBonusTypeName", name, "iOperBonus", points, "iBonusType", type));
        s.bonusPoints.put(user, s.bonusPoints.getOrDefault(user, 0) + points);
    }

    /** The user's rows of a list, newest first, optionally only those whose key has the value (0 = all). */
    private static List<Map<String, Object>> mine(List<Map<String, Object>> all, User u, String key, int value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : all) {
            if ((Integer) m.get("user") == u.id && (value == 0 || Integer.valueOf(value).equals(m.get(key)))) {
                list.add(m);
            }
        }
        return list;
    }

    private static Reply page(Request req, List<?> list) {
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 10));
    }

    /** A column of the [moneyrules] row of the user's type (bail deposit, cash-out limits). */
    private static String rule(State s, User u, String column) {
        for (Map<String, String> row : s.rows("moneyrules")) {
            if (Integer.parseInt(row.get("type")) == u.type) {
                return row.get(column);
            }
        }
        return "0";
    }

    private static String later(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static boolean payPasswordOk(Request req, String pwd) {
        return pwd != null && pwd.equals(req.state.payPasswords.get(req.user.id));
    }

    private Reply bills(Request req) {
        return page(req, mine(req.state.bills, req.user, "tiBillCatesTypeId", req.intPath("type", 0)));
    }

    private Reply bonusStatus(Request req) {
        return Reply.ok(Json.obj("iUserId", req.user.id, "iBonusSum", req.state.bonusPoints.getOrDefault(req.user.id, 0), "bIsFrozen", req.user.banned != 0));
    }

    private Reply bonusDetail(Request req) {
        return page(req, mine(req.state.bonusRecords, req.user, "iBonusType", req.intPath("type", 0)));
    }

    /** Bail-deposit membership: the payment password is checked and the deposit moves from the balance to the bail. */
    private Reply applyBail(Request req) {
        User u = req.user;
        if (!payPasswordOk(req, req.param("chargepwd"))) {
            return Reply.fail(-280101501, "交易密碼錯誤");
        }
        if (u.deposit.signum() > 0) {
            return Reply.fail(-280101502, "您已是保字會員");
        }
        BigDecimal bail = new BigDecimal(rule(req.state, u, "bail"));
        if (u.balance.compareTo(bail) < 0) {
            return Reply.fail(-280101504, "餘額不足");
        }
        u.balance = u.balance.subtract(bail);
        u.deposit = bail;
        req.state.bills.add(0, bill(req.state, u.id, 3, "保證金", bail.negate(), BigDecimal.ZERO, "", "", State.now()));
        return Reply.ok("申請成功，已凍結保證金", "success");
    }

    /** The 12 prizes of the wheel; a fresh draw key each time, which the next draw must bring back. */
    private Reply prizePool(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> p : req.state.rows("prizes")) {
            list.add(Json.obj("iPoolID", Integer.parseInt(p.get("pool")), "ncPrizeName", p.get("name"),
                    "iPrizeId", Integer.parseInt(p.get("id")), "vcPicURL", p.get("pic")));
        }
        req.state.drawKey = req.state.digits(12);
        return Reply.json(Json.obj("status", true, "info", req.state.drawKey, "errCode", 0, "data", list, "PrizeCost", String.valueOf(DRAW_COST)));
    }

    /** One draw: costs DRAW_COST points, picks a prize by weight and records it; a points prize adds its points. */
    private Reply draw(Request req) {
        State s = req.state;
        User u = req.user;
        if (s.drawKey == null || !s.drawKey.equals(req.param("key"))) {
            return Reply.fail(-29011210, "抽獎資料已更新，請重新抽獎");
        }
        if (s.bonusPoints.getOrDefault(u.id, 0) < DRAW_COST) {
            return Reply.fail(-29011200, "積分不足");
        }
        List<Map<String, String>> prizes = s.rows("prizes");
        int total = 0;
        for (Map<String, String> p : prizes) {
            total += Integer.parseInt(p.get("weight"));
        }
        int pick = s.random.nextInt(total);
        Map<String, String> won = prizes.get(0);
        for (Map<String, String> p : prizes) {
            pick -= Integer.parseInt(p.get("weight"));
            if (pick < 0) {
                won = p;
                break;
            }
        }
        addBonus(s, u.id, 203, "積分抽獎", -DRAW_COST, "", State.now());
        int cates = Integer.parseInt(won.get("cates"));
        if (cates == 1) {
            addBonus(s, u.id, 101, "抽獎獲得", Integer.parseInt(won.get("points")), "", State.now());
        }
        int id = s.prizesWon.size() + 1;
        s.prizesWon.add(0, Json.obj("user", u.id, "iID", id, "iUserID", u.id, "iPrizeID", Integer.parseInt(won.get("id")),
                "ncPrizeName", won.get("name"), "tiPrizeCates", cates, "tiSendStatus", 0, "dCreateTime", State.now(),
                "vcPicURL", won.get("pic"), "mItemMallPrize", Json.obj("ncRealName", "", "vcPhone", "", "ncAddress", "", "bIsSend", false)));
        return Reply.ok(Json.obj("UserPrizeDetailsID", id, "iPoolID", Integer.parseInt(won.get("pool")),
                "PrizeId", Integer.parseInt(won.get("id")), "PrizeCates", cates, "PrizeName", won.get("name")));
    }

    /** The latest winners of every user (prizes other than "thanks"). */
    private Reply winners(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : req.state.prizesWon) {
            if ((Integer) p.get("tiPrizeCates") != 4 && list.size() < 20) {
                list.add(Json.obj("iUserID", String.valueOf(p.get("iUserID")), "iPrizeID", p.get("iPrizeID"),
                        "ncPrizeName", p.get("ncPrizeName"), "tiPrizeCates", p.get("tiPrizeCates"), "vcPicURL", p.get("vcPicURL")));
            }
        }
        return list.isEmpty() ? Reply.fail(-1, "暫無得獎紀錄") : Reply.ok(list);
    }

    private Reply myPrizes(Request req) {
        return page(req, mine(req.state.prizesWon, req.user, "tiPrizeCates", req.intPath("cates", 0)));
    }

    private Map<String, Object> prizeOf(Request req, int id) {
        for (Map<String, Object> p : req.state.prizesWon) {
            if ((Integer) p.get("iID") == id && (Integer) p.get("user") == req.user.id) {
                return p;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Reply prizeAddress(Request req) {
        Map<String, Object> p = prizeOf(req, req.intPath("id", 0));
        if (p == null) {
            return Reply.fail(-1, "查無此獎品");
        }
        Map<String, Object> address = (Map<String, Object>) p.get("mItemMallPrize");
        List<Object> list = new ArrayList<>();
        if (!"".equals(address.get("ncAddress"))) {
            list.add(address);
        }
        return Reply.ok(list);
    }

    /** The delivery address of a physical prize, once. */
    @SuppressWarnings("unchecked")
    private Reply addPrizeAddress(Request req) {
        Map<String, Object> p = prizeOf(req, req.intParam("id", 0));
        if (p == null || (Integer) p.get("tiPrizeCates") != 2) {
            return Reply.fail(-1, "查無此實物獎品");
        }
        Map<String, Object> address = (Map<String, Object>) p.get("mItemMallPrize");
        if (!"".equals(address.get("ncAddress"))) {
            return Reply.fail(-1, "已填寫過收件資料");
        }
        if (req.param("realname", "").trim().isEmpty() || req.param("phone", "").trim().isEmpty() || req.param("address", "").trim().isEmpty()) {
            return Reply.fail(-1, "請填寫完整的收件資料");
        }
        address.put("ncRealName", req.param("realname").trim());
        address.put("vcPhone", req.param("phone").trim());
        address.put("ncAddress", req.param("address").trim());
        p.put("tiSendStatus", 1);
        return Reply.ok("提交成功", "success");
    }

    /**
     * A store payment code (TW users only) for a recharge, or for an order when orderno is given: amount without fee,
     * within the channel's bounds. It stays unpaid (status 8) until the store reports it paid (storePaid).
     */
    private Reply issueCode(Request req, String channel, String storeType, String amountText, int fee, int min, int max) {
        if (req.user.type != 1) {
            return Reply.fail(-1, "此繳款方式僅限台灣會員");
        }
        int amount;
        try {
            amount = new BigDecimal(amountText.replace(",", "").trim()).setScale(0, RoundingMode.DOWN).intValueExact();
        } catch (RuntimeException e) {
            return Reply.fail(-1, "繳款金額錯誤");
        }
        if (amount < min || amount > max) {
            return Reply.fail(-1, "繳款金額須在" + min + "至" + max + "元之間");
        }
        String takeNo = req.state.digits(channel.equals("openpay") ? 14 : 12);
        String now = State.now();
        String overdue = later(3);
        String orderNo = req.param("orderno", "");
        req.state.payCodes.add(0, Json.obj("user", req.user.id, "channel", channel, "tiPayCates", storeType.isEmpty() ? 0 : Integer.parseInt(storeType),
                "VcTakeNum", takeNo, "vcTakeNo", takeNo, "vcJournalNo", req.state.digits(16), "iValidMoney", amount, "iFee", fee,
                "tiChargeStatus", 8, "dOverdueTime", overdue, "dOverdue", overdue, "dRequestTime", now, "vcOrderNo", orderNo));
        String pay = String.valueOf(amount + fee);
        if (channel.equals("openpay")) {
            return Reply.ok(Json.obj("price", pay, "takenums", takeNo, "Overdue", overdue, "type", Integer.parseInt(storeType)));
        }
        return Reply.ok(Json.obj("paymoney", pay, channel.equals("hilife") ? "vcHilifeTakeNo" : "vcMMKokTakeNo", takeNo, "dOverdue", overdue));
    }

    private Reply codes(Request req, String channel) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : mine(req.state.payCodes, req.user, "", 0)) {
            if (channel.equals(c.get("channel"))) {
                list.add(c);
            }
        }
        return page(req, list);
    }

    /**
     * The payment gateway's form for an ATM account (chargetype 112) or a store barcode (111); the stand-in issues the
     * code at once under the form's MerchantOrderNo; the form's page (Action) is the return page the app waits for.
     */
    private Reply pay2goForm(Request req) {
        boolean atm = "112".equals(req.param("chargetype"));
        int amount = req.intParam("paymoney", 0);
        if (req.user.type != 1 || amount < 1 || amount > 20000) {
            return Reply.fail(-1, "繳款金額錯誤");
        }
        String journal = req.state.digits(16);
        String code = req.state.digits(atm ? 14 : 16);
        String overdue = later(3);
        req.state.payCodes.add(0, Json.obj("user", req.user.id, "channel", "pay2go", "vcTakeNo", code, "vcJournalNo", journal,
                "iValidMoney", amount, "iFee", 0, "tiChargeStatus", 8, "vcOrderNo", req.param("ordernos", ""),
                "Fee", 0, "Amount", amount, "PayTypeName", atm ? "ATM轉帳" : "超商條碼", "OverdueDate", overdue, "PayType", atm ? "VACC" : "BARCODE",
                "dCreateTime", State.now(), "BankCode", atm ? "004" : "", "Account", atm ? code : "", "PaymentCode", atm ? "" : code));
        String page = "https://app.api.shop.example/api/charge/onlinecharge/pay2gocustomapp.aspx";
        Map<String, Object> form = Json.obj("Action", page, "MerchantID", "STANDIN", "RespondType", "JSON", "CheckValue", "",
                "TimeStamp", String.valueOf(System.currentTimeMillis() / 1000), "Version", "1.2", "LangType", "zh-tw", "MerchantOrderNo", journal,
                "Amt", String.valueOf(amount), "ItemDesc", "儲值", "ExpireDate", overdue.substring(0, 10), "ReturnURL", page, "NotifyURL", "",
                "CustomerURL", page, "ClientBackURL", "", "Email", "", "EmailModify", "0", "LoginType", "0", "OrderComment", "", "CREDIT", "0",
                "InstFlag", "0", "UNIONPAY", "0", "WEBATM", "0", "VACC", atm ? "1" : "0", "CVS", "0", "BARCODE", atm ? "0" : "1",
                "ALIPAY", "0", "TENPAY", "0", "CUSTOM", "0");
        return Reply.ok(form);
    }

    private Reply pay2goResult(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : mine(req.state.payCodes, req.user, "", 0)) {
            if (c.get("vcJournalNo").equals(req.param("journalno"))) {
                boolean paid = (Integer) c.get("tiChargeStatus") == 0;
                list.add(Json.obj("iUserId", req.user.id, "iPayMoney", c.get("Amount"), "iFee", c.get("Fee"), "vcPayType", c.get("PayType"),
                        "dCreateTime", c.get("dCreateTime"), "vcOverdueDate", c.get("OverdueDate"), "vcCodeNo", c.get("vcTakeNo"),
                        "vcBankCode", c.get("BankCode"), "vcOrderNos", c.get("vcOrderNo"), "vcStatus", paid ? "SUCCESS" : "WAIT",
                        "vcMessage", paid ? "已繳款" : "取號成功", "tiChargeStatus", c.get("tiChargeStatus")));
            }
        }
        return Reply.ok(list);
    }

    /** The bank accounts (seed [rechargeways]) the user's region transfers to. */
    private Reply rechargeWays(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> w : req.state.rows("rechargeways")) {
            if (Integer.parseInt(w.get("type")) == req.user.type) {
                list.add(way(w));
            }
        }
        return list.isEmpty() ? Reply.fail(-1, "該用戶沒有可用繳款方式") : Reply.ok(list);
    }

    private static Map<String, Object> way(Map<String, String> w) {
        return Json.obj("iID", Integer.parseInt(w.get("id")), "tiType", Integer.parseInt(w.get("kind")), "vcBankName", w.get("bank"),
                "ncAccountName", w.get("accountname"), "vcAccount", w.get("account"), "vcInAccountRemark", w.get("remark"));
    }

    /** A bank transfer the user reports (HK/MY): pending until the service approves it (approveRecharge). */
    private Reply bankRecharge(Request req) {
        Map<String, String> way = null;
        for (Map<String, String> w : req.state.rows("rechargeways")) {
            if (Integer.parseInt(w.get("type")) == req.user.type && w.get("id").equals(req.param("bankid"))) {
                way = w;
            }
        }
        if (way == null) {
            return Reply.fail(-1, "請選擇繳款方式");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(req.param("money", "").trim());
        } catch (RuntimeException e) {
            return Reply.fail(-1, "請填寫正確的繳款金額");
        }
        if (money.signum() <= 0 || req.param("date", "").isEmpty() || req.param("time", "").isEmpty()) {
            return Reply.fail(-1, "請填寫正確的繳款金額與時間");
        }
        req.state.bankRecharges.add(0, Json.obj("user", req.user.id, "iID", req.state.bankRecharges.size() + 1, "dCreateTime", State.now(),
                "mSumMoney", money.toPlainString(), "ncAccountName", way.get("accountname"), "ncNoChargeReason", "",
                "tiRechargeType", req.user.type, "iChargeStatus", 1, "ChargeStatusStr", "審核中",
                "dTransferTime", req.param("date") + " " + req.param("time"), "ncRemark", req.param("bankAccount", ""),
                "imgbase64str", req.param("imgbase64str", ""), "receipt", req.param("imgbase64str", "").length() > 0));
        return Reply.ok("提交成功，請等待審核", "success");
    }

    private Reply bankRecharges(Request req) {
        return page(req, mine(req.state.bankRecharges, req.user, "", 0));
    }

    private static boolean pendingCashOut(State s, User u) {
        for (Map<String, Object> b : mine(s.bills, u, "tiBillCatesTypeId", 1)) {
            if ("處理中".equals(b.get("ls_CashoutStatus"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user may cash out (reason 4: ID card not verified, 5: account banned), the limits and the balance. */
    private Reply cashOutInfo(Request req) {
        User u = req.user;
        boolean can = u.idCard == 1 && u.banned == 0;
        String last = "";
        String engName = "";
        for (Map<String, Object> b : mine(req.state.bills, u, "tiBillCatesTypeId", 1)) {
            last = last.isEmpty() ? (String) b.get("dBillDate") : last;
            engName = engName.isEmpty() && b.get("engname") != null ? (String) b.get("engname") : engName;
        }
        return Reply.ok(Json.obj("CanCashout", can, "CashoutReasonID", can ? 0 : u.idCard != 1 ? 4 : 5,
                "CashoutLimitMax", rule(req.state, u, "cashmax"), "CashoutLimitMin", rule(req.state, u, "cashmin"),
                "CanCashoutMoney", u.balance, "UserRealName", u.realName, "EName", engName, "IsHavingCashout", pendingCashOut(req.state, u),
                "dLastCashoutTime", last));
    }

    private static Map<String, String> bank(State s, int type, int id) {
        for (Map<String, String> b : s.rows("banks")) {
            if (Integer.parseInt(b.get("type")) == type && Integer.parseInt(b.get("id")) == id) {
                return b;
            }
        }
        return null;
    }

    private Reply banks(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : req.state.rows("banks")) {
            if (Integer.parseInt(b.get("type")) == req.user.type) {
                list.add(Json.obj("iBankId", Integer.parseInt(b.get("id")), "ncBankName", b.get("name"), "iBankRouteId", Integer.parseInt(b.get("route")),
                        "ncRegExp", Base64.getEncoder().encodeToString(b.get("regexp").getBytes(StandardCharsets.UTF_8)),
                        "ncMemo", b.get("memo"), "isNeedEngName", Integer.parseInt(b.get("needeng"))));
            }
        }
        return Reply.ok(list);
    }

    private static String branchName(State s, int bank, int branch) {
        for (Map<String, String> b : s.rows("branches")) {
            if (Integer.parseInt(b.get("bank")) == bank && Integer.parseInt(b.get("id")) == branch) {
                return b.get("name");
            }
        }
        return null;
    }

    private Reply branches(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : req.state.rows("branches")) {
            if (b.get("bank").equals(req.path("bank"))) {
                list.add(Json.obj("iBankBranchId", Integer.parseInt(b.get("id")), "ncBranchName", b.get("name")));
            }
        }
        return list.isEmpty() ? Reply.fail(-1, "查無分行資料") : Reply.ok(list);
    }

    private static Map<String, Object> frequentBank(State s, int user, int bankId, int branchId, String cardNo) {
        Map<String, String> bank = bank(s, s.userById(user).type, bankId);
        String branch = branchName(s, bankId, branchId);
        return Json.obj("user", user, "iID", s.frequentBanks.size() + 1, "iBankId", bankId, "ncBankName", bank.get("name"),
                "iBranchId", branchId, "ncBranchName", branch == null ? "" : branch, "vcBankCardNo", cardNo,
                "iBankRouteId", Integer.parseInt(bank.get("route")), "ncBankRouteName", bank.get("routename"));
    }

    private Reply frequentBanks(Request req) {
        List<Map<String, Object>> list = mine(req.state.frequentBanks, req.user, "", 0);
        return list.isEmpty() ? Reply.fail(-1, "暫無常用銀行") : Reply.ok(list);
    }

    /** The fee taken out of a cash-out amount, by region, as the cash-out screens show it. */
    static BigDecimal fee(int type, BigDecimal amount) {
        switch (type) {
            case 1:
                return new BigDecimal(15);
            case 3:
                return amount.compareTo(new BigDecimal(6000)) <= 0 ? new BigDecimal(6) : amount.compareTo(new BigDecimal(50000)) > 0
                        ? new BigDecimal(50) : amount.multiply(new BigDecimal("0.001")).setScale(0, RoundingMode.CEILING);
            case 4:
                return amount.compareTo(new BigDecimal(100)) <= 0 ? BigDecimal.ONE : amount.compareTo(new BigDecimal(1000)) > 0
                        ? BigDecimal.TEN : amount.multiply(new BigDecimal("0.01")).setScale(0, RoundingMode.CEILING);
            default:
                return BigDecimal.ZERO;
        }
    }

    /** A withdrawal: the amount (fee included) leaves the balance at once and stays "處理中"; refused beyond the balance or the limits. */
    private Reply cashOut(Request req) {
        State s = req.state;
        User u = req.user;
        if (u.idCard != 1 || u.banned != 0) {
            return Reply.fail(-1, "您目前無法提現");
        }
        if (pendingCashOut(s, u)) {
            return Reply.fail(-1, "您的提現申請處理中，請稍後再試");
        }
        if (!payPasswordOk(req, req.param("paypwd"))) {
            return Reply.fail(-1, "交易密碼錯誤");
        }
        Map<String, String> bank = bank(s, u.type, req.intParam("bankid", 0));
        String card = req.param("bankcardno", "").trim();
        if (bank == null || card.isEmpty() || !card.matches(bank.get("regexp"))) {
            return Reply.fail(-1, "銀行資料錯誤");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.param("cashoutmoney", "").trim());
        } catch (RuntimeException e) {
            return Reply.fail(-1, "請輸入提現金額");
        }
        BigDecimal fee = fee(u.type, amount);
        if (amount.compareTo(u.balance) > 0) {
            return Reply.fail(-1, "提現金額超過可提現餘額");
        }
        if (amount.compareTo(new BigDecimal(rule(s, u, "cashmin"))) < 0 || amount.compareTo(new BigDecimal(rule(s, u, "cashmax"))) > 0
                || amount.compareTo(fee) <= 0) {
            return Reply.fail(-1, "提現金額須在" + rule(s, u, "cashmin") + "至" + rule(s, u, "cashmax") + "之間");
        }
        u.balance = u.balance.subtract(amount);
        Map<String, Object> bill = bill(s, u.id, 1, "提現", amount.negate(), fee, "", "處理中", State.now());
        bill.put("engname", req.param("engname", "").trim());
        bill.put("bankcardno", card);
        s.bills.add(0, bill);
        int branch = req.intParam("branchid", 0);
        boolean known = false;
        for (Map<String, Object> f : mine(s.frequentBanks, u, "iBankId", Integer.parseInt(bank.get("id")))) {
            known |= card.equals(f.get("vcBankCardNo"));
        }
        if (!known) {
            Map<String, Object> f = frequentBank(s, u.id, Integer.parseInt(bank.get("id")), branch, card);
            if ("".equals(f.get("ncBranchName"))) {
                f.put("ncBranchName", req.param("branchname", "").trim());
            }
            s.frequentBanks.add(f);
        }
        return Reply.ok("提現申請已送出", "success");
    }
}
