/*
 * Runs LoginPresenter against the test server the way the app does: it loads a captcha image,
 * reads the code the server issued from its state, then logs in with the given password. The
 * success and failure callbacks both write body, and login waits for that. A transport failure
 * stores text that is not JSON, so JSONObject then throws and the test fails.
 */
package com.i7391.i7391App.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.callback.LoginView;
import com.i7391.i7391App.model.facebook.FacebookIsBindModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** LoginPresenter through the OkGo stand-in to the stand-in server: captcha, then login. */
public class LoginPresenterTest extends JobTestBase {
    /**
     * Written by the view callbacks when the request ends and polled by waitFor; it is reset just
     * before login, so only the login reply ends the wait.
     */
    private String body;

    private JSONObject login(String password) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter(activity, new LoginView() {
            public void onLoginSuccess(String account) { body = account; }
            public void onApiResult(String url, int code, Object response) { body = "transport failure"; }
            public void onVerifyResult(String key, boolean enabled) { }
            public void onFacebookBindCheck(FacebookIsBindModel model) { }
            public void onNoticeShown(String noticeStr, boolean isSuccess) { }
            public void openRegister(boolean isFacebookBind) { }
        });
        ImageView captcha = new ImageView(activity);
        presenter.loadVerifyCode(captcha);
        waitFor(() -> captcha.getDrawable() != null);
        // Exactly one captcha was issued, so the only stored code is the one just shown.
        assertEquals(1, server.state().captchas.size());
        String code = server.state().captchas.values().iterator().next();
        body = null;
        presenter.login("twuser", password, code, "Android", "app", "zh-TW");
        waitFor(() -> body != null);
        return new JSONObject(body);
    }

    @Test
    public void rightPasswordGetsAToken() throws Exception {
        JSONObject json = login("tw123456");
        assertTrue(json.getBoolean("status"));
        assertTrue(json.getJSONObject("data").getString("access_token").length() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject json = login("wrong");
        assertEquals(false, json.getBoolean("status"));
        // A refusal carries status false together with this error code.
        assertEquals(-210200404, json.getInt("errCode"));
    }
}
