// Stand-in for the back-end's login paths: captcha image, account login with device check, device-change SMS code.
package standin.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;
import javax.imageio.ImageIO;

public class LoginArea implements Area {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public void register(Router r) {
        r.getOpen("/VerifyCode2.axd", this::captcha);
        r.postOpen("/api/appLogin", this::appLogin);
        r.postOpen("/api/login/requestmachinechangedcode", this::requestMachineChangeCode);
        r.postOpen("/api/login/checkmachinechangecode", this::checkMachineChangeCode);
    }

    /**
     * A 4-digit code drawn as PNG and kept for the client's cookie session (a new session cookie
     * when it has none). The system property standin.captcha, when set, is the code of every image.
     */
    private Reply captcha(Request req) throws Exception {
        String session = req.sessionId;
        String setCookie = null;
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
            setCookie = "SessionId=" + session + "; Path=/";
        }
        String code = System.getProperty("standin.captcha", req.state.digits(4));
        req.state.captchas.put(session, code);

        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 4; i++) {
            g.drawLine(req.state.random.nextInt(80), req.state.random.nextInt(30), req.state.random.nextInt(80), req.state.random.nextInt(30));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(code, 12, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);

        Reply reply = Reply.bytes("image/png", out.toByteArray());
        reply.setCookie = setCookie;
        return reply;
    }

    /** Account, banned state and password, in the order the login checks them; null when all pass. */
    private static Reply checkAccount(User u, String pwd) {
        if (u == null) {
            return Reply.fail(-210200401, "用戶不存在");
        }
        if (u.banned == 1) {
            return Reply.fail(-210200402, "帳號封停狀態，無法登入");
        }
        if (u.banned == 2) {
            return Reply.fail(-210200403, "帳號臨時封停狀態，無法登入");
        }
        if (!u.pwd.equals(pwd)) {
            return Reply.fail(-210200404, "密碼錯誤");
        }
        return null;
    }

    private static Reply loggedIn(Request req, User u) {
        String token = req.state.login(u);
        return Reply.ok(Json.obj("access_token", token, "uid", u.id, "usertype", u.type));
    }

    /**
     * Captcha of the cookie session, then account and password; a machine code other than the
     * user's known device is refused (-210200409) until the device change is confirmed by SMS.
     * The first login with a machine code binds it. A login without one has no device check.
     */
    private Reply appLogin(Request req) {
        String expected = req.sessionId == null ? null : req.state.captchas.get(req.sessionId);
        if (expected == null || !expected.equalsIgnoreCase(req.param("code", "").trim())) {
            return Reply.fail(-210200406, "驗證碼錯誤");
        }
        User u = req.state.userByName(req.param("name"));
        Reply refused = checkAccount(u, req.param("pwd"));
        if (refused != null) {
            return refused;
        }
        String machine = req.param("machinecode", "");
        if (!machine.isEmpty()) {
            if (u.device.isEmpty()) {
                u.device = machine;
            } else if (!u.device.equals(machine)) {
                return Reply.fail(-210200409, "登入設備已變更，請以手機驗證碼確認",
                        Json.obj("tiUserType", u.type, "vcNationCode", u.nationCode, "vcMobile", u.mobile));
            }
        }
        return loggedIn(req, u);
    }

    /** "Sends" a 6-digit SMS code for a device change; it is kept in State.smsCodes under the account name. */
    private Reply requestMachineChangeCode(Request req) {
        User u = req.state.userByName(req.param("name"));
        Reply refused = checkAccount(u, req.param("pwd"));
        if (refused != null) {
            return refused;
        }
        req.state.smsCodes.put(u.name, req.state.digits(6));
        return Reply.ok("驗證碼已發送", "success");
    }

    /**
     * Confirms the device change: account and password, then the SMS code, which the rebinding
     * screen sends in the field "code" (its "nationcode" field carries the nation code). Binds the
     * new machine code and logs in.
     */
    private Reply checkMachineChangeCode(Request req) {
        User u = req.state.userByName(req.param("name"));
        Reply refused = checkAccount(u, req.param("pwd"));
        if (refused != null) {
            return refused;
        }
        String sms = req.state.smsCodes.get(u.name);
        if (sms == null || !sms.equals(req.param("code", "").trim())) {
            return Reply.fail(-210200406, "驗證碼錯誤");
        }
        req.state.smsCodes.remove(u.name);
        u.device = req.param("machinecode", "");
        return loggedIn(req, u);
    }
}
