/*
 * Recomputes the expected api_token independently with MessageDigest and compares it with what
 * buildTokenParams returns for the pair "order" and "evaluation".
 */
package com.i7391.i7391App.presenter;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The api_token every POST carries: md5 of "orderevaluation", today as yyyyMMdd and "99-k".
 */
@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    @Test
    public void apiTokenIsTheMd5OfThePairTodayAndTheSuffix() throws Exception {
        String text = "orderevaluation" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "99-k";
        // %032x pads the hex with leading zeros to 32 digits, which BigInteger's own output would
        // drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        // An empty anonymous subclass is enough to call buildTokenParams; the returned map must
        // hold api_token and nothing else.
        assertEquals(Collections.singletonMap("api_token", md5), new BasePresenter() {
        }.buildTokenParams("order", "evaluation"));
    }
}
