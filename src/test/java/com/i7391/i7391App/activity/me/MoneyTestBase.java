package com.i7391.i7391App.activity.me;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;

import standin.server.User;

/** The money jobs' tests: a signed-in user, and the app's own way from the Me tab to each screen. */
public abstract class MoneyTestBase extends JobTestBase {
    protected User user;

    /** The main screen on its Me tab, signed in as the user. */
    protected MainActivity meTab(int userId) throws Exception {
        signIn(userId);
        user = server.state().userById(userId);
        return mainTab(R.id.btn_NaviSearch);
    }

    /** The wallet, as the Me tab's wallet entry opens it. */
    protected WalletActivity wallet(int userId) throws Exception {
        MainActivity main = meTab(userId);
        return open(main, main.findViewById(R.id.ll_wallet));
    }

    /** The fund tools, as the Me tab's funds entry opens them. */
    protected FundManagementActivity funds(int userId) throws Exception {
        MainActivity main = meTab(userId);
        return open(main, main.findViewById(R.id.ll_funds));
    }
}
