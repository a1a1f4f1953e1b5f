// Stand-in for the back-end's account paths: registration, login-password reset and account retrieval, payment-password reset, Facebook login/binding/sign-up, ID verification, push-token removal on log out.
package standin.server;

public class AccountArea implements Area {
    @Override
    public void register(Router r) {
        r.postOpen("/api/reg/requestregcode", this::requestRegCode);
        r.postOpen("/api/reg/checkregcode", this::checkRegCode);
        r.postOpen("/api/reg/appregtw", req -> register(req, 1));
        r.postOpen("/api/reg/appreghk", req -> register(req, 2));
        r.postOpen("/api/reg/appregos", req -> register(req, 3));
        r.postOpen("/api/reg/appregmas", req -> register(req, 4));
        r.postOpen("/api/reg/appregtwcrop", req -> register(req, 1));
        r.postOpen("/api/reg/requestfinduserpwd", this::requestResetCode);
        r.postOpen("/api/reg/checkresetuserpassword", req -> resetPassword(req, false));
        r.postOpen("/api/reg/resetuserpassword", req -> resetPassword(req, true));
        r.postOpen("/api/reg/findpwd", this::findAccount);
        r.post("/api/usercenter/sendfindpaypwdverifycode", this::requestPayPwdCode);
        r.post("/api/usercenter/findpaypwd", this::resetPayPwd);
        r.postOpen("/api/login/fb/fblogin", this::facebookLogin);
        r.post("/api/login/fb/sendbindfbuserverifycodesms", this::requestBindCode);
        r.post("/api/login/fb/checkfbbindcode", req -> req.user.mobile.length() > 0
                && received(req, req.user.mobile, req.param("code")) ? Reply.ok("success") : Reply.fail(-210202205, "尚未收到您的簡訊"));
        r.post("/api/login/fb/bindfbuser", this::bindFacebook);
        r.postOpen("/api/login/fb/fbrequestregcode", this::requestRegCode);
        r.postOpen("/api/login/fb/checkfbregcode", this::checkRegCode);
        r.postOpen("/api/login/fb/fbregtw", req -> register(req, 1));
        r.postOpen("/api/login/fb/fbreghk", req -> register(req, 2));
        r.postOpen("/api/login/fb/fbregos", req -> register(req, 3));
        r.post("/api/usercenter/twidcardverificationwithimg", req -> verify(req, "frontimg", true));
        r.post("/api/usercenter/twchildidcardverification", req -> verify(req, "img", true));
        r.post("/api/usercenter/hkidcardverificationV2", req -> verify(req, "img", true));
        r.post("/api/usercenter/hkidcardverification", req -> verify(req, "img", false));
        r.post("/api/usercenter/osidcardverificationV2", req -> verify(req, "frontimg", true));
        r.post("/api/usercenter/osidcardverification", req -> verify(req, "frontimg", false));
        r.post("/api/usercenter/masidcardverificationV2", req -> verify(req, "img", true));
        r.post("/api/usercenter/masidcardverification", req -> verify(req, "img", false));
        r.post("/api/message/removeapppushtoken", this::removePushToken);
    }

    /** Seed [securecards]: the users whose safety card is bound. */
    static void seed(State s) {
        for (java.util.Map<String, String> row : s.rows("securecards")) {
            s.secureCards.add(Integer.parseInt(row.get("user")));
        }
    }

    /** The user whose mobile (with its nation code, when one is given) is this one, or null. */
    private static User userByMobile(State s, String nationCode, String mobile) {
        for (User u : s.users) {
            if (u.mobile.equals(mobile) && (nationCode == null || nationCode.isEmpty() || u.nationCode.equals(nationCode))) {
                return u;
            }
        }
        return null;
    }

    /** "Sends" a 4-digit SMS code, kept in State.smsCodes under the key. */
    private static Reply sendCode(Request req, String key) {
        req.state.smsCodes.put(key, req.state.digits(4));
        return Reply.ok("驗證碼已發送", "success");
    }

    /** The request's "code" is the SMS code sent under the key. */
    private static boolean codeMatches(Request req, String key) {
        String sent = req.state.smsCodes.get(key);
        return sent != null && sent.equals(req.param("code", "").trim());
    }

    /** The "no SMS received" check: the user's phone texted this code to the service. */
    private static boolean received(Request req, String mobile, String code) {
        String text = req.state.smsInbox.get(mobile);
        return code != null && !code.isEmpty() && text != null && text.trim().equals(code.trim());
    }

    /**
     * A sign-up SMS code (app sign-up and Facebook sign-up) for a mobile not yet registered; a
     * Facebook id that is already bound is refused.
     */
    private Reply requestRegCode(Request req) {
        String openId = req.param("openid");
        if (openId != null && req.state.facebookIds.containsKey(openId)) {
            return Reply.fail(-210201802, "FaceBook用户ID已綁定");
        }
        String mobile = req.param("mobile", "").trim();
        if (userByMobile(req.state, req.param("countrycode"), mobile) != null) {
            return Reply.fail(-210200303, "此手機號碼已註冊", "此手機號碼已註冊，請直接登入或找回密碼");
        }
        return sendCode(req, "reg:" + req.param("countrycode", "886") + mobile);
    }

    /** type 1: the SMS code sent for the mobile; type 2: the code the user's phone texted in. */
    private Reply checkRegCode(Request req) {
        return regCodeValid(req, req.param("type")) ? Reply.ok("success") : Reply.fail(-210202205, "驗證碼錯誤");
    }

    private static boolean regCodeValid(Request req, String type) {
        String mobile = req.param("mobile", "").trim();
        if ("2".equals(type)) {
            return received(req, mobile, req.param("code"));
        }
        return codeMatches(req, "reg:" + req.param("countrycode", "886") + mobile);
    }

    /**
     * A new account of the user type (1 TW, 2 HK/Macau, 3 mainland, 4 Malaysia): the code (SMS or,
     * with msgtype 2, texted in), a free account name and an unregistered mobile. Facebook sign-ups
     * are bound to their Facebook id. Logs the new user in.
     */
    private Reply register(Request req, int type) {
        String openId = req.param("openid");
        String countryCode = req.param("countrycode", "886");
        String mobile = req.param("mobile", "").trim();
        if (openId != null && req.state.facebookIds.containsKey(openId)) {
            return Reply.fail(-210201802, "FaceBook用户ID已綁定");
        }
        if (!regCodeValid(req, req.param("msgtype", req.param("type", "1")))) {
            return Reply.fail(-210202205, "驗證碼錯誤");
        }
        String name = req.param("username", "").trim();
        if (openId == null && (name.isEmpty() || req.state.userByName(name) != null)) {
            return Reply.fail(-210200302, "此帳號已被註冊");
        }
        if (userByMobile(req.state, countryCode, mobile) != null) {
            return Reply.fail(-210200303, "此手機號碼已註冊");
        }
        User u = new User();
        for (User other : req.state.users) {
            u.id = Math.max(u.id, other.id + 1);
        }
        u.name = openId == null ? name : "fb" + openId;
        u.pwd = req.param("pwd", req.param("paypwd", ""));
        u.type = type;
        u.nationCode = countryCode;
        u.mobile = mobile;
        u.realName = req.param("realname", "");
        u.balance = java.math.BigDecimal.ZERO;
        u.deposit = java.math.BigDecimal.ZERO;
        u.device = req.param("machinecode", "");
        u.goodRate = "0";
        req.state.users.add(u);
        req.state.payPasswords.put(u.id, req.param("paypwd", ""));
        req.state.idNumbers.put(u.id, req.param("idcard", ""));
        if (openId != null) {
            req.state.facebookIds.put(openId, u.id);
        }
        if (req.param("cropname") != null) {
            req.state.companies.put(u.id, Json.obj("cropname", req.param("cropname"), "cropno", req.param("cropno", "")));
        }
        req.state.smsCodes.remove("reg:" + countryCode + mobile);
        return Reply.ok(Json.obj("access_token", req.state.login(u), "uid", u.id, "usertype", u.type));
    }

    /** The account of the name whose mobile is the given one, or null. */
    private static User resetUser(Request req) {
        User u = req.state.userByName(req.param("username", "").trim());
        return u != null && u.mobile.equals(req.param("mobile", "").trim()) ? u : null;
    }

    /** SMS code for resetting the login password of an account, sent to its own mobile. */
    private Reply requestResetCode(Request req) {
        User u = resetUser(req);
        return u == null ? Reply.fail(-210200401, "帳號或手機號碼錯誤") : sendCode(req, "reset:" + u.name);
    }

    /** Checks the reset code; with a new password, sets it and uses the code up. */
    private Reply resetPassword(Request req, boolean set) {
        User u = resetUser(req);
        if (u == null) {
            return Reply.fail(-210200401, "帳號或手機號碼錯誤");
        }
        if (!codeMatches(req, "reset:" + u.name)) {
            return Reply.fail(-210202205, "驗證碼錯誤");
        }
        if (!set) {
            return Reply.ok("success");
        }
        String pwd = req.param("newpwd", "");
        if (pwd.length() < 6 || pwd.length() > 16) {
            return Reply.fail(-1, "密碼須為6~16位");
        }
        u.pwd = pwd;
        req.state.smsCodes.remove("reset:" + u.name);
        return Reply.ok("密碼已重設", "success");
    }

    /**
     * Account retrieval: the account of the mobile (and nation code) whose ID number (type 1) or
     * account name (type 2) is the input gets a mail with its account data.
     */
    private Reply findAccount(Request req) {
        User u = userByMobile(req.state, req.param("Nationcode"), req.param("mobile", "").trim());
        String input = req.param("input", "").trim();
        boolean match = u != null && ("2".equals(req.param("type"))
                ? u.name.equals(input) : input.equalsIgnoreCase(req.state.idNumbers.get(u.id)));
        if (!match) {
            return Reply.fail(-210200401, "查無符合的帳號資料");
        }
        req.state.mails.put(u.id, "帳號：" + u.name);
        return Reply.ok("帳號資料已寄送至您的信箱", "success");
    }

    /** SMS code for resetting the payment password, sent to the logged-in user's mobile. */
    private Reply requestPayPwdCode(Request req) {
        return sendCode(req, "pay:" + req.user.id);
    }

    /** type 1: with the SMS code; type 2: with the code the user's phone texted in. */
    private Reply resetPayPwd(Request req) {
        User u = req.user;
        boolean valid = "2".equals(req.param("type"))
                ? received(req, u.mobile, req.param("code")) : codeMatches(req, "pay:" + u.id);
        if (!valid) {
            return Reply.fail(-210202205, "驗證碼錯誤");
        }
        String pwd = req.param("paypwd", "");
        if (pwd.length() < 6 || pwd.length() > 16) {
            return Reply.fail(-1, "支付密碼須為6~16位");
        }
        req.state.payPasswords.put(u.id, pwd);
        req.state.smsCodes.remove("pay:" + u.id);
        return Reply.ok("支付密碼已重設", "success");
    }

    /** Logs in the user bound to the Facebook id; an unbound id is refused with -210201801. */
    private Reply facebookLogin(Request req) {
        Integer id = req.state.facebookIds.get(req.param("openid", ""));
        if (req.param("token", "").isEmpty()) {
            return Reply.fail(-210200405, "Facebook 登入失敗");
        }
        if (id == null) {
            return Reply.fail(-210201801, "FaceBook用户ID未綁定");
        }
        User u = req.state.userById(id);
        if (u.banned != 0) {
            return Reply.fail(u.banned == 1 ? -210200402 : -210200403, "帳號封停狀態，無法登入");
        }
        return Reply.ok(Json.obj("access_token", req.state.login(u), "uid", u.id, "usertype", u.type));
    }

    /** SMS code to the logged-in user's mobile for binding a Facebook id not yet bound. */
    private Reply requestBindCode(Request req) {
        if (req.state.facebookIds.containsKey(req.param("openid", ""))) {
            return Reply.fail(-210201802, "FaceBook用户ID已綁定");
        }
        return sendCode(req, "fbbind:" + req.user.id);
    }

    /** Binds the Facebook id to the logged-in user: type 2 with the SMS code, type 1 with the code the user's phone texted in. */
    private Reply bindFacebook(Request req) {
        String openId = req.param("openid", "");
        if (openId.isEmpty() || req.state.facebookIds.containsKey(openId)) {
            return Reply.fail(-210201802, "FaceBook用户ID已綁定");
        }
        boolean valid = "1".equals(req.param("type"))
                ? received(req, req.user.mobile, req.param("code")) : codeMatches(req, "fbbind:" + req.user.id);
        if (!valid) {
            return Reply.fail(-210202205, "驗證碼錯誤");
        }
        req.state.facebookIds.put(openId, req.user.id);
        req.state.smsCodes.remove("fbbind:" + req.user.id);
        return Reply.ok("綁定成功", "success");
    }

    /**
     * An ID-verification request of the logged-in user (the real name comes in "pwd"): refused
     * while one is under review or after success; else the name, the ID number and the photo in
     * the given field are required (the older paths, withId false, send no ID number), and the
     * request waits for review (bIsValidateIDCard 3).
     */
    private Reply verify(Request req, String photoField, boolean withId) {
        User u = req.user;
        if (u.idCard == 1 || u.idCard == 3) {
            return Reply.fail(-1, u.idCard == 1 ? "您已通過身份認證" : "您的身份證尚在審核中");
        }
        String name = req.param("pwd", "").trim();
        String idNo = req.param("idno", "").trim();
        if (name.isEmpty() || (withId && idNo.isEmpty()) || req.param(photoField, "").isEmpty()) {
            return Reply.fail(-1, "請填寫完整的認證資料");
        }
        u.realName = name;
        u.idCard = 3;
        if (withId) {
            req.state.idNumbers.put(u.id, idNo);
        }
        java.util.Map<String, String> request = new java.util.LinkedHashMap<>(req.params);
        request.remove("api_token");
        request.put("child", String.valueOf(req.path.contains("child")));
        req.state.idRequests.put(u.id, request);
        return Reply.ok("提交成功，請等待審核", "success");
    }

    /**
     * The back office decides the user's ID verification under review: approved (bIsValidateIDCard 1) or refused with the
     * reason (2, the user may send a new request). False when none is under review.
     */
    public static boolean approveVerification(State s, int userId, boolean approved, String reason) {
        User u = s.userById(userId);
        if (u == null || u.idCard != 3) {
            return false;
        }
        u.idCard = approved ? 1 : 2;
        s.idRequests.computeIfAbsent(userId, k -> new java.util.HashMap<>()).put("reason", approved ? "" : reason);
        return true;
    }

    /** Log out: the user's push tokens stop receiving. */
    private Reply removePushToken(Request req) {
        req.state.pushTokens.values().removeIf(id -> id == req.user.id);
        return Reply.ok("success");
    }
}
