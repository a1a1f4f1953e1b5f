// Stand-in for the back-end server's answers: the JSON envelope (status, info, errCode, data, pagination) and raw bodies.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Reply {
    public int httpStatus = 200;
    public String contentType = "application/json; charset=utf-8";
    public byte[] body;
    /** A Set-Cookie header value, or null. */
    public String setCookie;

    public static Reply bytes(String contentType, byte[] body) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    public static Reply text(int httpStatus, String text) {
        Reply r = bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        r.httpStatus = httpStatus;
        return r;
    }

    /** Any JSON value as the whole body (bare arrays and objects that have no envelope). */
    public static Reply json(Object value) {
        return bytes("application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(Object data) {
        return ok("", data);
    }

    public static Reply ok(String info, Object data) {
        return json(Json.obj("status", true, "info", info, "errCode", 0, "data", data));
    }

    public static Reply fail(int errCode, String info) {
        return fail(errCode, info, info);
    }

    /** A failure; data defaults to the info text, because some callers read data on both branches. */
    public static Reply fail(int errCode, String info, Object data) {
        return json(Json.obj("status", false, "info", info, "errCode", errCode, "data", data));
    }

    /** One page (1-based) of a list, with the pagination object carrying the total count. */
    public static Reply page(List<?> all, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        int to = Math.min(all.size(), from + Math.max(0, pageSize));
        List<Object> items = new ArrayList<>();
        for (int i = from; i < to; i++) {
            items.add(all.get(i));
        }
        Map<String, Object> pagination = Json.obj("total", all.size(), "pageIndex", page, "pageSize", pageSize);
        return json(Json.obj("status", true, "info", "", "errCode", 0, "data", items, "pagination", pagination));
    }
}
