// Stand-in for the back-end's user-centre paths: the logged-in user's own info and a seller's public profile.
package standin.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class UserCentreArea implements Area {
    @Override
    public void register(Router r) {
        r.get("/api/usercenter", this::userCenter);
        r.get("/api/usercenter/{id}", this::sellerProfile);
    }

    /**
     * UserInfo of the token's user, from the state: the store codes not yet paid (dc711 the 7-11 / OpenPay ones, dcPay the
     * others), unread trade messages, the bound device, the safety card, the reason of a refused ID verification, the card
     * wholesaler (card-sale power 8 of the sell area), the questions on the user's goods that wait for his answer and the
     * sellers' answers last in the user's own questions.
     */
    private Reply userCenter(Request req) {
        User u = req.user;
        State s = req.state;
        BigDecimal dc711 = BigDecimal.ZERO;
        BigDecimal dcPay = BigDecimal.ZERO;
        for (Map<String, Object> c : s.payCodes) {
            if (c.get("user").equals(u.id) && (Integer) c.get("tiChargeStatus") == 8) {
                BigDecimal money = new BigDecimal(String.valueOf(c.get("iValidMoney")));
                if ("openpay".equals(c.get("channel"))) {
                    dc711 = dc711.add(money);
                } else {
                    dcPay = dcPay.add(money);
                }
            }
        }
        int tradeMsgs = 0;
        for (Map<String, Object> m : s.orderMessages) {
            tradeMsgs += m.get("user").equals(u.id) && !Boolean.TRUE.equals(m.get("bIsRead")) ? 1 : 0;
        }
        int questions = 0;
        int answers = 0;
        for (Map<String, Object> t : s.qaThreads) {
            Object last = t.get("iLastUserID");
            questions += t.get("iReplyUserID").equals(u.id) && t.get("iAskUserID").equals(last) && !Boolean.TRUE.equals(t.get("bIsNotAnswer")) ? 1 : 0;
            answers += t.get("iAskUserID").equals(u.id) && t.get("iReplyUserID").equals(last) ? 1 : 0;
        }
        Map<String, String> idRequest = s.idRequests.get(u.id);
        String rejectReason = u.idCard == 2 && idRequest != null ? idRequest.getOrDefault("reason", "") : "";
        return Reply.ok(Json.obj(
                "vcMobile", u.mobile,
                "iUserID", String.valueOf(u.id),
                "ncRealName", u.realName,
                "ncMarkedRealName", masked(u.realName),
                "tiUserType", String.valueOf(u.type),
                "userBalance", u.balance.toPlainString(),
                "dc711", dc711,
                "dcPay", dcPay,
                "dcMortagage", u.deposit,
                "dcFrozen", u.frozen,
                "BuyerTradeMsgNum", String.valueOf(tradeMsgs),
                "dLastLoginTime", u.lastLogin,
                "vcNationcode", u.nationCode,
                "bIsBindIP", !u.device.isEmpty(),
                "bIsValidateSecretCard", s.secureCards.contains(u.id),
                "bIsValidateIDCard", u.idCard,
                "ncIDRejectReason", Base64.getEncoder().encodeToString(rejectReason.getBytes(StandardCharsets.UTF_8)),
                "iIsCardWholeSaler", SellArea.cardSalePower(req) == 8 ? 1 : 0,
                "BuyerQuestionCount", questions,
                "SellerAnswerCount", answers,
                "bIsBailValid", u.deposit.signum() > 0 ? 1 : 0));
    }

    /** The public profile of a seller; the app passes a goods number, a user id is accepted too. */
    private Reply sellerProfile(Request req) {
        String id = req.path("id");
        User u = req.state.sellerOfGoods(id);
        if (u == null && id.matches("\\d+")) {
            u = req.state.userById(Integer.parseInt(id));
        }
        if (u == null) {
            return Reply.fail(-1, "查無此賣家");
        }
        return Reply.ok(Json.obj(
                "iUserID", String.valueOf(u.id),
                "bIsOnline", req.state.isOnline(u) ? "1" : "0",
                "tiUserType", String.valueOf(u.type),
                "iSellerCreditworthing", String.valueOf(u.credit),
                "dHighOpinionRate", u.goodRate,
                "Authentication", Json.obj(
                        "Mobile", Json.obj("title", u.mobile.isEmpty() ? "" : "手機已認證"),
                        "Tel", Json.obj("title", ""),
                        "IDCard", Json.obj("title", u.idCard == 1 ? "身份已認證" : ""),
                        "BailValid", Json.obj("title", u.deposit.signum() > 0 ? "已繳保證金" : "")),
                "sLastLoginTime", u.lastLogin));
    }

    /** The name with all but its first and last characters replaced by "*" ("陳小明" → "陳*明"). */
    private static String masked(String name) {
        if (name.length() <= 1) {
            return name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        StringBuilder sb = new StringBuilder().append(name.charAt(0));
        for (int i = 2; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }
}
