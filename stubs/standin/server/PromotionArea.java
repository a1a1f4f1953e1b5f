// Stand-in for the back-end's paths of promotions (list, search, detail, like, join, my codes), message-reminder settings, blacklist and feedback.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves promotion browsing, liking and joining, per-user promotion codes, message-reminder
 * toggles, a per-user blacklist and feedback from the shared State; seed loads the promotion and
 * blacklist rows into it first. Each promotion map also holds two sets of user ids, likes and
 * joined. Join runs the same joinError checks as canJoin, then requires a like when needLike is
 * set. It then lowers iRemainNum and puts a code built from the promotion id and state.digits(8)
 * at the front of promotionCodes, which myCodes filters by user. Status and day count are worked
 * out on each request from the stored end time against the current clock, so a promotion can move
 * from open (1) to ended (2) between calls. Reminder settings are built per user from the
 * msgsettings rows on the first read or save, and a save keeps only posted codes found in those
 * rows.
 */
public class PromotionArea implements Area {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Browsing promotions (list, search, detail) needs no login. */
    @Override
    public void register(Router r) {
        r.getOpen("/api/promotion/promotionlist/{page}/{size}", req -> promotions(req, ""));
        r.getOpen("/api/promotion/promotionlistbykeyV2/{page}/{size}", req -> promotions(req, req.param("key", "")));
        r.getOpen("/api/promotion/promotiondetail/{id}", this::detail);
        r.get("/api/promotion/checkusercanjoinactivitys/{id}", this::canJoin);
        r.post("/api/promotion/promotion_thumb_up", this::like);
        r.post("/api/promotion/enterinactivity", this::join);
        r.get("/api/promotion/userpromotionlist/{page}/{size}", this::myCodes);
        r.get("/api/message/getusermessagesettings", this::settings);
        r.post("/api/message/setusermessagesettings", this::saveSettings);
        r.get("/api/usercenter/getuserblacklist/{page}-{size}", this::blacklist);
        r.post("/api/usercenter/adduserblacklist", this::addBlacklist);
        r.post("/api/usercenter/deleteuserblacklist", this::removeBlacklist);
        r.postOpen("/api/usersuggest/addusersuggest", this::suggest);
    }

    /** Promotions from seed [promotions], each with the users who liked and who joined it; blacklist rows from seed [blacklist]. */
    static void seed(State s) {
        for (Map<String, String> p : s.rows("promotions")) {
            Map<String, Object> m = Json.obj("iActivityId", Integer.parseInt(p.get("id")), "ncShortTitle", p.get("short"),
                    "ncLongTitle", p.get("long"), "dBeginTime", p.get("begin"), "dEndTime", p.get("end"),
                    "vcActivityImage", p.get("img"), "valid", "1".equals(p.get("valid")), "iRemainNum", Integer.parseInt(p.get("remain")),
                    "needLike", "1".equals(p.get("needlike")), "ncSpec", p.get("spec"), "ncApproach", p.get("approach"),
                    "ncNotice", p.get("notice"));
            m.put("likes", new HashSet<Integer>());
            m.put("joined", new HashSet<Integer>());
            s.promotions.add(m);
        }
        for (Map<String, String> b : s.rows("blacklist")) {
            s.blacklist.add(Json.obj("user", Integer.parseInt(b.get("user")), "UserID", b.get("userid"), "Reason", b.get("reason"),
                    "CreateTime", b.get("time")));
        }
    }

    private static LocalDateTime time(Map<String, Object> p, String key) {
        return LocalDateTime.parse((String) p.get(key), TIME);
    }

    /** 0 invalid, 1 open (not ended), 2 ended. */
    private static int status(Map<String, Object> p) {
        return !(Boolean) p.get("valid") ? 0 : time(p, "dEndTime").isBefore(LocalDateTime.now()) ? 2 : 1;
    }

    private static int dayDiff(Map<String, Object> p) {
        return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), time(p, "dEndTime").toLocalDate()));
    }

    private static Map<String, Object> listItem(Map<String, Object> p) {
        return Json.obj("iActivityId", p.get("iActivityId"), "ncShortTitle", p.get("ncShortTitle"), "ncLongTitle", p.get("ncLongTitle"),
                "dBeginTime", p.get("dBeginTime"), "dEndTime", p.get("dEndTime"), "vcActivityImage", p.get("vcActivityImage"),
                "tiStatus", status(p), "iDayDiff", dayDiff(p), "iRemainNum", p.get("iRemainNum"));
    }

    private static Map<String, Object> promotion(Request req, String id) {
        for (Map<String, Object> p : req.state.promotions) {
            if (String.valueOf(p.get("iActivityId")).equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** All promotions, or those whose titles contain the key. */
    private Reply promotions(Request req, String key) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : req.state.promotions) {
            if (((String) p.get("ncShortTitle")).contains(key) || ((String) p.get("ncLongTitle")).contains(key)) {
                list.add(listItem(p));
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 20));
    }

    private static String base64(Object text) {
        return Base64.getEncoder().encodeToString(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    /** The texts as Base64 of HTML; bisLike: the promotion asks for a like before joining. */
    private Reply detail(Request req) {
        Map<String, Object> p = promotion(req, req.path("id"));
        if (p == null) {
            return Reply.fail(-1, "查無此活動");
        }
        return Reply.ok(Json.obj("tiStatus", status(p), "iDayDiff", dayDiff(p), "bisLike", p.get("needLike"),
                "ncLongTitle", base64(p.get("ncLongTitle")), "ncShortTitle", base64(p.get("ncShortTitle")),
                "ncSpec", base64(p.get("ncSpec")), "ncApproach", base64(p.get("ncApproach")), "ncNotice", base64(p.get("ncNotice"))));
    }

    /** Why the user cannot join (the app's errcode), or 0. */
    @SuppressWarnings("unchecked")
    private static int joinError(Request req, Map<String, Object> p) {
        if (status(p) == 0) {
            return 290802005;
        }
        if (time(p, "dBeginTime").isAfter(LocalDateTime.now())) {
            return 290802002;
        }
        if (status(p) == 2) {
            return 290802003;
        }
        if (((Set<Integer>) p.get("joined")).contains(req.user.id)) {
            return 290802006;
        }
        return (Integer) p.get("iRemainNum") <= 0 ? 290802007 : 0;
    }

    private Reply canJoin(Request req) {
        Map<String, Object> p = promotion(req, req.path("id"));
        if (p == null) {
            return Reply.fail(-1, "查無此活動");
        }
        int error = joinError(req, p);
        return Reply.ok(Json.obj("canjoin", error == 0, "errcode", error));
    }

    /** A like counts once per user. */
    @SuppressWarnings("unchecked")
    private Reply like(Request req) {
        Map<String, Object> p = promotion(req, req.param("activityid"));
        if (p == null) {
            return Reply.fail(-1, "查無此活動");
        }
        ((Set<Integer>) p.get("likes")).add(req.user.id);
        return Reply.ok("success");
    }

    /** Joining takes one code of the promotion for the user; it then appears in the user's codes. */
    @SuppressWarnings("unchecked")
    private Reply join(Request req) {
        Map<String, Object> p = promotion(req, req.param("activityid"));
        if (p == null) {
            return Reply.fail(-1, "查無此活動");
        }
        int error = joinError(req, p);
        if (error != 0) {
            return Reply.fail(error, error == 290802006 ? "已報名" : error == 290802007 ? "已領取完畢" : "活動未開放");
        }
        if ((Boolean) p.get("needLike") && !((Set<Integer>) p.get("likes")).contains(req.user.id)) {
            return Reply.fail(-1, "請先點讚");
        }
        p.put("iRemainNum", (Integer) p.get("iRemainNum") - 1);
        ((Set<Integer>) p.get("joined")).add(req.user.id);
        Map<String, Object> code = Json.obj("user", req.user.id, "dBonusTime", State.now(),
                "vcCardNo", "PM" + p.get("iActivityId") + req.state.digits(8), "vcCardPwd", req.state.digits(8),
                "ncShortTitle", p.get("ncShortTitle"), "ncLongTitle", p.get("ncLongTitle"), "tiStatus", 1);
        req.state.promotionCodes.add(0, code);
        return Reply.ok("success");
    }

    private Reply myCodes(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : req.state.promotionCodes) {
            if (c.get("user").equals(req.user.id)) {
                list.add(c);
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 20));
    }

    /** The user's enabled reminder codes; seed [msgsettings] gives the defaults. */
    private static Set<Integer> enabled(Request req) {
        Set<Integer> on = req.state.messageSettings.get(req.user.id);
        if (on == null) {
            on = new HashSet<>();
            for (Map<String, String> row : req.state.rows("msgsettings")) {
                if ("1".equals(row.get("on"))) {
                    on.add(Integer.parseInt(row.get("code")));
                }
            }
            req.state.messageSettings.put(req.user.id, on);
        }
        return on;
    }

    /** Items carry their message code under the key "" (as the app reads it); iMsgType 1 seller, 2 buyer, 3 system. */
    private Reply settings(Request req) {
        Set<Integer> on = enabled(req);
        List<Object> list = new ArrayList<>();
        for (Map<String, String> row : req.state.rows("msgsettings")) {
            int code = Integer.parseInt(row.get("code"));
            list.add(Json.obj("", code, "ncTypeName", row.get("name"), "bChecked", on.contains(code),
                    "iMsgType", Integer.parseInt(row.get("type"))));
        }
        return Reply.ok(list);
    }

    /** Msgsetting: the comma-separated codes to enable; every other code goes off. */
    private Reply saveSettings(Request req) {
        Set<Integer> on = enabled(req);
        Set<Integer> known = new HashSet<>();
        for (Map<String, String> row : req.state.rows("msgsettings")) {
            known.add(Integer.parseInt(row.get("code")));
        }
        Set<Integer> next = new HashSet<>();
        for (String id : req.param("Msgsetting", "").split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    next.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    return Reply.fail(-1, "參數錯誤");
                }
            }
        }
        next.retainAll(known);
        on.clear();
        on.addAll(next);
        return Reply.ok("success");
    }

    private Reply blacklist(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : req.state.blacklist) {
            if (b.get("user").equals(req.user.id)) {
                list.add(Json.obj("UserID", b.get("UserID"), "Reason", b.get("Reason"), "CreateTime", b.get("CreateTime")));
            }
        }
        return Reply.page(list, req.intPath("page", 1), req.intPath("size", 20));
    }

    private static Map<String, Object> blacklisted(Request req, String userId) {
        for (Map<String, Object> b : req.state.blacklist) {
            if (b.get("user").equals(req.user.id) && b.get("UserID").equals(userId)) {
                return b;
            }
        }
        return null;
    }

    private Reply addBlacklist(Request req) {
        String id = req.param("Userid", "").trim();
        User other;
        try {
            other = req.state.userById(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            other = null;
        }
        if (other == null) {
            return Reply.fail(-1, "查無此用戶");
        }
        if (other.id == req.user.id) {
            return Reply.fail(-1, "不能把自己加入黑名單");
        }
        if (req.param("Reason", "").isEmpty()) {
            return Reply.fail(-1, "用戶原因不能為空");
        }
        if (blacklisted(req, id) != null) {
            return Reply.fail(-1, "該用戶已在黑名單中");
        }
        req.state.blacklist.add(0, Json.obj("user", req.user.id, "UserID", id, "Reason", req.param("Reason"), "CreateTime", State.now()));
        return Reply.ok("success");
    }

    private Reply removeBlacklist(Request req) {
        Map<String, Object> b = blacklisted(req, req.param("Userid", "").trim());
        if (b == null) {
            return Reply.fail(-1, "該用戶不在黑名單中");
        }
        req.state.blacklist.remove(b);
        return Reply.ok("success");
    }

    /** Feedback needs no login; it is kept with its fields. */
    private Reply suggest(Request req) {
        if (req.param("content", "").trim().isEmpty()) {
            return Reply.fail(-1, "請填寫問題與意見");
        }
        req.state.suggestions.add(Json.obj("suggesttype", req.param("suggesttype"), "source", req.param("source"),
                "content", req.param("content"), "contact", req.param("contact", ""), "osversion", req.param("osversion", ""),
                "appversion", req.param("appversion", ""), "time", State.now()));
        return Reply.ok("success");
    }
}
