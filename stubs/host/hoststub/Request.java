// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the app posts it (HostRequestTask): form fields ope, user, pwd, the device fields,
 * lingua, v01..vNN and nbloc.
 */
public final class Request {

    public final String ope;
    private final Map<String, String> params;

    private Request(Map<String, String> params) {
        this.params = params;
        this.ope = param("ope");
    }

    /** Parses an application/x-www-form-urlencoded body. */
    public static Request parse(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return new Request(map);
    }

    // The app sends the device fields without encoding them; a value that does not decode is kept as sent.
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The named field, "" if absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** True if the field was sent at all (even empty). */
    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** Field v01..vNN. */
    public String v(int n) {
        return param(String.format("v%02d", n));
    }

    /** The requested block of a paged list (nbloc), 1 if absent or not a number. */
    public int block() {
        try {
            int b = Integer.parseInt(param("nbloc").trim());
            return b < 1 ? 1 : b;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public String user() {
        return param("user");
    }

    public String pwd() {
        return param("pwd");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(ope);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().matches("v\\d\\d|nbloc|user")) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
