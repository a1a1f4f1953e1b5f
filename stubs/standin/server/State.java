// Stand-in for the back-end server's database: all in-memory state, seeded from seed.txt beside this file.
package standin.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class State {
    /** Seed sections: section name to rows (column name to value). */
    public final Map<String, List<Map<String, String>>> seed;
    public final List<User> users = new ArrayList<>();
    /** access_token to user id; one token per user (a new login supersedes the old one). */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Cookie session to the captcha code drawn for it. */
    public final Map<String, String> captchas = new HashMap<>();
    /** Account name to the last SMS code "sent" for a device change. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Random random = new Random();
    /** Message centre (main area): system and trade messages, each with its owner under "user". */
    public final List<Map<String, Object>> sysMessages = new ArrayList<>();
    public final List<Map<String, Object>> orderMessages = new ArrayList<>();
    /** Push token to user id. */
    public final Map<String, Integer> pushTokens = new HashMap<>();
    /** Daily sign-in: user id to the last day signed in, the consecutive days, and bonus points. */
    public final Map<Integer, String> lastSignIn = new HashMap<>();
    public final Map<Integer, Integer> signInTimes = new HashMap<>();
    public final Map<Integer, Integer> bonusPoints = new HashMap<>();
    /** Account area (seed [accounts]): user id to payment password and to ID number; Facebook user id to the bound user id. */
    public final Map<Integer, String> payPasswords = new HashMap<>();
    public final Map<Integer, String> idNumbers = new HashMap<>();
    public final Map<String, Integer> facebookIds = new HashMap<>();
    /** Account area: texts users sent to the service's SMS number (mobile to text), for the "no SMS received" checks. */
    public final Map<String, String> smsInbox = new HashMap<>();
    /** Account area: user id to the last mail sent to the user (account retrieval). */
    public final Map<Integer, String> mails = new HashMap<>();
    /** Account area: user id to the company of a company account (cropname, cropno), to the last ID verification request
     * (the fields sent, "child", and "reason" of a refusal), and the users whose safety card is bound (seed [securecards]). */
    public final Map<Integer, Map<String, Object>> companies = new HashMap<>();
    public final Map<Integer, Map<String, String>> idRequests = new HashMap<>();
    public final java.util.Set<Integer> secureCards = new java.util.HashSet<>();
    /** Money area (seed [bills], [bonusrecords], [freqbanks]; rows carry their owner under "user"): bills, bonus records,
     * store payment codes, bank-transfer recharges, frequently used banks, prizes won, and the key of the last prize pool shown. */
    public final List<Map<String, Object>> bills = new ArrayList<>();
    public final List<Map<String, Object>> bonusRecords = new ArrayList<>();
    public final List<Map<String, Object>> payCodes = new ArrayList<>();
    public final List<Map<String, Object>> bankRecharges = new ArrayList<>();
    public final List<Map<String, Object>> frequentBanks = new ArrayList<>();
    public final List<Map<String, Object>> prizesWon = new ArrayList<>();
    public String drawKey;
    /** Order area (seed [orders]): orders keyed as the app's Order/OrderDetail JSON: vcOrderNo, iBuyerUserID, iSellerUserID,
     * vcGoodsNo, ncGoodsName, cGoodsCates, iBuyNums (int), dcPrice (BigDecimal, the order total), Type (GoodType map),
     * dCreateTime (yyyy/MM/dd HH:mm:ss), dChargeTime, vcOrderState ("01" unpaid, "10" price changed, "11" change agreed,
     * "02" paid, "03" delivered, "06" done, "04" closed, "09" cancelled), the flags bIsReferCancel, tiCancelRole,
     * ncCancelDesc, bIsCanCancelOrder, bIsBuyerJudged, bIsSellerJudged, bIsTakedCardInfo, and "cards" ({id, cardno, cardpwd})
     * of card goods. Paying takes dcPrice from the buyer's balance and holds it in the order ("02"); receipt hands it to
     * the seller, an agreed cancellation back to the buyer. Trade messages per order, complaints (with "replies"),
     * store-code appeals, and each user's last invoice data. */
    public final List<Map<String, Object>> orders = new ArrayList<>();
    public final List<Map<String, Object>> tradeMessages = new ArrayList<>();
    public final List<Map<String, Object>> complaints = new ArrayList<>();
    public final List<Map<String, Object>> codeAppeals = new ArrayList<>();
    public final Map<Integer, Map<String, Object>> invoices = new HashMap<>();
    /** Goods (seed [goods]; the goods-manager area keeps them, the buy and sell areas read and add the same rows), keyed as the
     * app's goods JSON: vcGoodsNo, iSellerUserID, ncGoodsName, ncGoodsDesc, cGoodsCates (01 currency, 02 items, 03 account,
     * 04/09 card/package, 05 leveling...), dcPrice (double), iRemainNums, iTotalNums, mSaleQuantity (double, amount per unit),
     * tiSellStatus (1 warehouse, 2 on sale, 3 trading, 4 sold out, 5 forced off), iGameId, vcGameName, iServerId, vcServerName,
     * iGameUnitID, UnitName, iAssignUserId (0 = for anyone, else only that buyer sees and buys it), tiDeliverType, iCardCatesId,
     * iCardPointsId, dCreateTime. Advertising bids of the goods-manager area: iID, user, vcGoodsNo, iBidPrice, ncBidTitle,
     * tiBidStatus (1 bidding, 2 stopped by the seller, 3 failed, 4 expired, 5 paused), IsContinue, dBidingTime, dOverdue. */
    public final List<Map<String, Object>> goods = new ArrayList<>();
    public final List<Map<String, Object>> bids = new ArrayList<>();
    /** Buy area (seed [goodsqa], [goodsquestions], [twcards]): goods Q&A threads (iID, vcGoodsNo, iAskUserID, iReplyUserID the seller,
     * bIsNotAnswer, bIsHidden, dCreateTime, dLastUpdateTime, iLastUserID, "msgs" the messages), cart rows (user, vcGoodsNo, GoodsNum),
     * game roles buyers ordered for (iUserID, iServerID, nvRoleName...), and per user the payment check under way: the two secure-card
     * cells asked, the code sent by SMS, received by SMS or read out by phone. */
    public final List<Map<String, Object>> qaThreads = new ArrayList<>();
    public final List<Map<String, Object>> cart = new ArrayList<>();
    public final List<Map<String, Object>> usedRoles = new ArrayList<>();
    public final Map<Integer, String[]> cardChallenges = new HashMap<>();
    public final Map<Integer, String> chargeCodes = new HashMap<>();

    /** Promotion area (seed [promotions], [blacklist]): promotions (list JSON keys plus "valid", "needLike", texts, and the
     * sets "likes" and "joined" of user ids), the codes users got by joining (owner under "user"), each user's enabled
     * reminder codes (defaults from seed [msgsettings]), blacklist rows (user, UserID, Reason, CreateTime), feedback received. */
    public final List<Map<String, Object>> promotions = new ArrayList<>();
    public final List<Map<String, Object>> promotionCodes = new ArrayList<>();
    public final Map<Integer, java.util.Set<Integer>> messageSettings = new HashMap<>();
    public final List<Map<String, Object>> blacklist = new ArrayList<>();
    public final List<Map<String, Object>> suggestions = new ArrayList<>();

    public State() {
        seed = readSeed("seed.txt");
        for (Map<String, String> row : rows("users")) {
            users.add(User.fromSeed(row));
        }
        for (Map<String, String> row : rows("accounts")) {
            int id = Integer.parseInt(row.get("user"));
            payPasswords.put(id, row.get("paypwd"));
            idNumbers.put(id, row.get("idno"));
            if (!row.get("facebook").isEmpty()) {
                facebookIds.put(row.get("facebook"), id);
            }
        }
        for (Map<String, String> row : rows("sysmsgs")) {
            sysMessages.add(Json.obj("user", Integer.parseInt(row.get("user")), "iMsgID", Integer.parseInt(row.get("id")),
                    "bIsRead", "1".equals(row.get("read")), "ncMsgContent", row.get("content"), "vcOrderNo", row.get("orderno"),
                    "ncMsgTitle", row.get("title"), "vcMsgResonName", row.get("reasonname"), "vcMsgReson", row.get("reason"),
                    "dPostTime", row.get("time")));
        }
        for (Map<String, String> row : rows("ordermsgs")) {
            orderMessages.add(Json.obj("user", Integer.parseInt(row.get("user")), "iMsgID", Integer.parseInt(row.get("id")),
                    "ncGoodsName", row.get("goods"), "ncContent", row.get("content"), "bIsRead", "1".equals(row.get("read")),
                    "vcOrderNo", row.get("orderno"), "cOrderState", Integer.parseInt(row.get("state")), "dMsgTime", row.get("time")));
        }
        AccountArea.seed(this);
        MoneyArea.seed(this);
        OrderArea.seed(this);
        GoodsManagerArea.seed(this);
        BuyArea.seed(this);
        PromotionArea.seed(this);
    }

    public List<Map<String, String>> rows(String section) {
        List<Map<String, String>> rows = seed.get(section);
        return rows == null ? new ArrayList<Map<String, String>>() : rows;
    }

    public User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public User userByName(String name) {
        for (User u : users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    /** The seller of a goods number; the goods area answers this once goods exist. */
    public User sellerOfGoods(String goodsNo) {
        Map<String, Object> g = goods(goodsNo);
        return g == null ? null : userById((Integer) g.get("iSellerUserID"));
    }

    /** The goods of a goods number, or null. */
    public Map<String, Object> goods(String goodsNo) {
        for (Map<String, Object> g : goods) {
            if (g.get("vcGoodsNo").equals(goodsNo)) {
                return g;
            }
        }
        return null;
    }

    /** Order counters of a user (keys as /api/usercenter/count names them); the order area answers this once orders exist. */
    public Map<String, Integer> orderCounts(User u) {
        Map<String, Integer> c = new HashMap<>();
        for (Map<String, Object> o : orders) {
            String role = u.id == (Integer) o.get("iSellerUserID") ? "Seller" : u.id == (Integer) o.get("iBuyerUserID") ? "" : null;
            String state = (String) o.get("vcOrderState");
            String key = Boolean.TRUE.equals(o.get("bIsReferCancel")) ? "cancelingNum" : "01".equals(state) || "10".equals(state)
                    || "11".equals(state) ? "PayingNum" : "02".equals(state) ? "DeliveringNum" : "03".equals(state) ? "DeliveredNum"
                    : "06".equals(state) ? "finishNum" : "09".equals(state) ? "cancelNum" : null;
            if (role != null) {
                c.merge(role + "tradeNum", 1, Integer::sum);
                if (key != null) {
                    c.merge(role + key, 1, Integer::sum);
                }
                // the service is in (an appeal names the order): its money stays frozen
                if (Boolean.TRUE.equals(o.get("bIsServiceIn"))) {
                    c.merge(role + "FrozeningNum", 1, Integer::sum);
                }
                // the buyer has rated a received order and the seller has not yet (order list type 11)
                if (role.equals("Seller") && "03".equals(state) && Boolean.TRUE.equals(o.get("bIsBuyerJudged"))) {
                    c.merge("SellerEvaluation", 1, Integer::sum);
                }
            }
        }
        for (Map<String, Object> g : goods) {
            if (Integer.valueOf(u.id).equals(g.get("iAssignUserId")) && Integer.valueOf(2).equals(g.get("tiSellStatus"))) {
                c.merge("AssignNum", 1, Integer::sum);
            }
        }
        return c;
    }

    /** Starts a new session for the user: a fresh token replaces any older one. */
    public String login(User u) {
        for (Iterator<Integer> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == u.id) {
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        u.lastLogin = now();
        return token;
    }

    public boolean isOnline(User u) {
        return tokens.containsValue(u.id);
    }

    /** A random code of the given number of digits. */
    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The seed file: "# comment" lines, "[section]" lines, then per section one header line of
     * column names and one line per row, columns separated by "|".
     */
    static Map<String, List<Map<String, String>>> readSeed(String resource) {
        Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();
        try (InputStream in = State.class.getResourceAsStream(resource)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Map<String, String>> rows = null;
            String[] header = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    rows = new ArrayList<>();
                    sections.put(line.substring(1, line.length() - 1), rows);
                    header = null;
                    continue;
                }
                String[] cells = line.split("\\|", -1);
                if (header == null) {
                    header = cells;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        return sections;
    }
}
