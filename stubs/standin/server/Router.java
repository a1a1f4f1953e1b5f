// Stand-in for the back-end server's routing: method + path templates ("/api/usercenter/{id}", "/a/{page}-{size}"); a literal segment wins over a parameter one.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Router {
    static class Route {
        String method;
        String template;
        boolean auth;
        Handler handler;
        Pattern[] patterns;
        List<List<String>> names = new ArrayList<>();
        /** Per segment: 2 all literal, 1 literal with parameters, 0 one parameter only. */
        int[] weights;
    }

    private final List<Route> routes = new ArrayList<>();

    /** A GET that needs a valid access_token (the usual case). */
    public void get(String template, Handler h) {
        add("GET", template, true, h);
    }

    /** A POST that needs a valid access_token (the usual case). */
    public void post(String template, Handler h) {
        add("POST", template, true, h);
    }

    /** A GET without access_token (login, registration, images...). */
    public void getOpen(String template, Handler h) {
        add("GET", template, false, h);
    }

    /** A POST without access_token (login, registration...). */
    public void postOpen(String template, Handler h) {
        add("POST", template, false, h);
    }

    private void add(String method, String template, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method;
        r.template = template;
        r.auth = auth;
        r.handler = h;
        String[] segs = template.split("/", -1);
        r.patterns = new Pattern[segs.length];
        r.weights = new int[segs.length];
        Pattern param = Pattern.compile("\\{([^}]+)\\}");
        for (int i = 0; i < segs.length; i++) {
            List<String> names = new ArrayList<>();
            StringBuilder regex = new StringBuilder();
            Matcher m = param.matcher(segs[i]);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(segs[i].substring(last, m.start()))).append("(.*?)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(segs[i].substring(last)));
            r.patterns[i] = Pattern.compile(regex.toString());
            r.names.add(names);
            r.weights[i] = names.isEmpty() ? 2 : (segs[i].matches("\\{[^}]+\\}") ? 0 : 1);
        }
        routes.add(r);
    }

    /** The best route for the method and the decoded path segments; fills pathParams. Null when none. */
    Route find(String method, String[] segs, Map<String, String> pathParams) {
        Route best = null;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.patterns.length != segs.length) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                ok = r.patterns[i].matcher(segs[i]).matches();
            }
            if (ok && (best == null || better(r.weights, best.weights))) {
                best = r;
            }
        }
        if (best != null) {
            for (int i = 0; i < segs.length; i++) {
                Matcher m = best.patterns[i].matcher(segs[i]);
                m.matches();
                for (int g = 0; g < best.names.get(i).size(); g++) {
                    pathParams.put(best.names.get(i).get(g), m.group(g + 1));
                }
            }
        }
        return best;
    }

    private static boolean better(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] > b[i];
            }
        }
        return false;
    }
}
