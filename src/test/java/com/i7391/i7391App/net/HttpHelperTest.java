/*
 * Starts a local HTTP server before each test, points OkGo at it through a system property, and
 * checks the request path and query that HttpHelper builds for get and post calls. The server
 * thread pushes each request URI onto a blocking queue and sent() takes it on the test thread, so
 * each call is followed by exactly one sent(). The access token is set before any call so
 * token-bearing URLs are predictable.
 */
package com.i7391.i7391App.net;

import static org.junit.Assert.assertEquals;

import com.i7391.i7391App.ShopApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The URL decoration of HttpHelper, read from the path and query a local server receives (OkGo's
 * "okgo.server" setting sends every request there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopApplication.class)
public class HttpHelperTest {

    /**
     * Filled on the server's thread and drained by the test thread; the blocking queue makes the
     * test wait until the request arrives.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;

    /**
     * Responses are ignored; the tests only read what reached the server.
     */
    private final StringCallback callback = new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            // The declared length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        // This must be set before any HttpHelper call, because requests go to the server this
        // property names.
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ShopApplication.setAccessToken("tok");
    }

    @After
    public void stopServer() {
        // Cleared so the property does not outlive this server.
        System.clearProperty(OkGo.SERVER_PROPERTY);
        server.stop(0);
    }

    private String sent() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, which then fails the assertEquals.
        return received.poll(10, TimeUnit.SECONDS);
    }

    private static String versionAndOs() {
        return "appver=" + ShopApplication.getChannel() + "&ostype=" + ShopApplication.getPlatform();
    }

    @Test
    public void tokenCallsGetTheTokenThenVersionOsAndDevice() throws Exception {
        // Token calls add access_token first, then app version, OS type and machine code, all
        // joined with &.
        String device = "&" + versionAndOs() + "&machinecode=" + ShopApplication.getOpenUdid();
        HttpHelper.get("https://app.api.shop.example/api/usercenter", callback, false, null, true);
        assertEquals("/api/usercenter?access_token=tok" + device, sent());
        // An existing query is kept, and the added parameters follow it with & rather than a
        // second ?.
        HttpHelper.post("https://app.api.shop.example/api/order/list?page=2", Collections.singletonMap("a", "1"), callback, false, null, true);
        assertEquals("/api/order/list?page=2&access_token=tok" + device, sent());
    }

    @Test
    public void callsWithoutTokenGetOnlyVersionAndOs() throws Exception {
        HttpHelper.get("https://app.api.shop.example/api/home/getHomeData", callback, false, null, false);
        assertEquals("/api/home/getHomeData?" + versionAndOs(), sent());
        HttpHelper.get("https://app.api.shop.example/api/search?sq=a", callback, false, null, false);
        assertEquals("/api/search?sq=a&" + versionAndOs(), sent());
    }

    @Test
    public void aDecoratedUrlIsNotDecoratedTwice() throws Exception {
        // A URL that already carries appver and ostype gets neither again; if it also has
        // machinecode, a token call only appends access_token.
        HttpHelper.get("https://app.api.shop.example/api/a?appver=1&ostype=2", callback, false, null, false);
        assertEquals("/api/a?appver=1&ostype=2", sent());
        HttpHelper.get("https://app.api.shop.example/api/b?appver=1&ostype=2&machinecode=m", callback, false, null, true);
        assertEquals("/api/b?appver=1&ostype=2&machinecode=m&access_token=tok", sent());
    }
}
