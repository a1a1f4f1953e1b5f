// Stand-in for the back-end server's view of one call: method, path, path parameters, query and form fields, uploaded files, cookie session, the token's user.
package standin.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public String method;
    public String path;
    /** Query fields, then form or multipart fields (a body field overrides a query field of the same name). */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> pathParams = new HashMap<>();
    /** Multipart parts that carry a file name: field name to bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> cookies = new HashMap<>();
    /** The cookie session of the client, or null when it sent none. */
    public String sessionId;
    public State state;
    /** The user of access_token on authenticated paths. */
    public User user;

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The value of {name} in the path template. */
    public String path(String name) {
        return pathParams.get(name);
    }

    public int intPath(String name, int fallback) {
        try {
            return Integer.parseInt(pathParams.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
