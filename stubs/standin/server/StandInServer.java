// Stand-in for the app's back-end server (which can't be had): one HTTP server on 127.0.0.1 that answers every path of every host.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** The areas of paths, one class each. */
    private static List<Area> areas() {
        return Arrays.asList(
                new LoginArea(),
                new UserCentreArea(),
                new MainArea(),
                new AccountArea(),
                new MoneyArea(),
                new OrderArea(),
                new GoodsManagerArea(),
                new SellArea(),
                new BuyArea(),
                new PromotionArea()
        );
    }

    private final State state = new State();
    private final Router router = new Router();
    private HttpServer server;

    public StandInServer() {
        for (Area area : areas()) {
            area.register(router);
        }
    }

    /** Starts on 127.0.0.1 and a free port. */
    public StandInServer start() throws Exception {
        return start(0);
    }

    /** Starts on 127.0.0.1 and the given port (0 = a free one). */
    public StandInServer start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value for the HTTP client's okgo.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public State state() {
        return state;
    }

    /** Starts the server (port from the first argument, else a free one), prints its base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            reply = answer(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        try {
            if (reply.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", reply.setCookie);
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply answer(HttpExchange ex) throws Exception {
        Request req = new Request();
        req.state = state;
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        String[] segs = req.path.split("/", -1);
        for (int i = 0; i < segs.length; i++) {
            segs[i] = decode(segs[i]);
        }
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        if ("POST".equals(req.method)) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
        }
        String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            for (String c : cookieHeader.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        req.sessionId = req.cookies.get("SessionId");

        synchronized (state) {
            Router.Route route = router.find(req.method, segs, req.pathParams);
            if (route == null) {
                System.err.println("stand-in server: no path " + req.method + " " + req.path);
                return Reply.text(404, "no such path: " + req.method + " " + req.path);
            }
            if ("POST".equals(req.method) && !apiTokenValid(req.param("api_token"))) {
                return Reply.fail(-1, "api_token 錯誤");
            }
            if (route.auth) {
                req.user = state.userByToken(req.param("access_token"));
                if (req.user == null) {
                    return Reply.fail(-2, "請重新登入");
                }
            }
            return route.handler.handle(req);
        }
    }

    /** md5 lower-hex of "orderevaluation" + yyyyMMdd + "99-k", for today or a neighbouring day. */
    static boolean apiTokenValid(String token) throws Exception {
        if (token == null) {
            return false;
        }
        LocalDate today = LocalDate.now();
        for (int d = -1; d <= 1; d++) {
            String day = today.plusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE);
            if (token.equals(md5("orderevaluation" + day + "99-k"))) {
                return true;
            }
        }
        return false;
    }

    static String md5(String s) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** multipart/form-data: fields go to params, parts with a file name to files. */
    private static void parseMultipart(byte[] body, String type, Request req) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so parts can be cut as text and turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headerValue(head, "filename") != null) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
