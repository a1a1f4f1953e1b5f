// Stand-in for the back-end's user-centre paths: the logged-in user's own info and a seller's public profile.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class UserCentreArea implements Area {
    @Override
    public void register(Router r) {
        r.get("/api/usercenter", this::userCenter);
        r.get("/api/usercenter/{id}", this::sellerProfile);
    }

    /** UserInfo of the token's user. */
    private Reply userCenter(Request req) {
        User u = req.user;
        return Reply.ok(Json.obj(
                "vcMobile", u.mobile,
                "iUserID", String.valueOf(u.id),
                "ncRealName", u.realName,
                "ncMarkedRealName", masked(u.realName),
                "tiUserType", String.valueOf(u.type),
                "userBalance", u.balance.toPlainString(),
                "dc711", 0,
                "dcPay", 0,
                "dcMortagage", u.deposit,
                "dcFrozen", u.frozen,
                "BuyerTradeMsgNum", "0",
                "dLastLoginTime", u.lastLogin,
                "vcNationcode", u.nationCode,
                "bIsBindIP", false,
                "bIsValidateSecretCard", false,
                "bIsValidateIDCard", u.idCard,
                "ncIDRejectReason", Base64.getEncoder().encodeToString("".getBytes(StandardCharsets.UTF_8)),
                "iIsCardWholeSaler", 0,
                "BuyerQuestionCount", 0,
                "SellerAnswerCount", 0,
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
