// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The host's state: named tables of rows (a row = an ordered map of field to value). Loaded from every
 * *.txt file of the seed folder (System property hoststub.data, default stubs/host/seed), one row a line:
 * {@code table|key=value|key=value}. Lines starting with '#' and blank lines are skipped; in a value,
 * {@code \|} is a '|', {@code \n} a new line and {@code \\} a backslash. Requests change the rows in place.
 */
public final class Store {

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    /** Loads the seed folder named by hoststub.data. */
    public static Store load() {
        Path seed = Paths.get(System.getProperty("hoststub.data", "stubs/host/seed"));
        Store store = new Store();
        try {
            List<Path> files;
            try (Stream<Path> s = Files.list(seed)) {
                files = s.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                int n = 0;
                for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                    n++;
                    if (line.isBlank() || line.trim().startsWith("#")) {
                        continue;
                    }
                    try {
                        store.parseLine(line);
                    } catch (RuntimeException e) {
                        throw new IllegalArgumentException(f + ":" + n + ": " + e.getMessage(), e);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("host seed " + seed, e);
        }
        return store;
    }

    private void parseLine(String line) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char d = line.charAt(++i);
                cur.append(d == 'n' ? '\n' : d);
            } else if (c == '|') {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString());
        Map<String, String> row = new LinkedHashMap<>();
        for (String p : parts.subList(1, parts.size())) {
            int eq = p.indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("not key=value: " + p);
            }
            row.put(p.substring(0, eq).trim(), p.substring(eq + 1));
        }
        table(parts.get(0).trim()).add(row);
    }

    /** The rows of a table (created empty if unknown); the list and its rows may be changed. */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a table whose key has that value. */
    public synchronized List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(key))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first row of a table whose key has that value, or null. */
    public synchronized Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row of a table, or an empty row if it has none. */
    public synchronized Map<String, String> first(String table) {
        List<Map<String, String>> rows = table(table);
        return rows.isEmpty() ? Map.of() : rows.get(0);
    }

    /** Adds a row to a table and returns it. */
    public synchronized Map<String, String> insert(String table, Map<String, String> row) {
        table(table).add(row);
        return row;
    }

    /** One more than the largest number in the key of a table's rows (1 for none). */
    public synchronized int nextId(String table, String key) {
        int max = 0;
        for (Map<String, String> row : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(row.getOrDefault(key, "").trim()));
            } catch (NumberFormatException e) {
                // not a number: not counted
            }
        }
        return max + 1;
    }

    /** A row from key, value, key, value ... */
    public static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /**
     * The user row (table "user", see seed/users.txt) whose login and password match the request's
     * user/pwd fields, or null.
     */
    public synchronized Map<String, String> user(Request r) {
        if (r.user().isEmpty()) {
            return null;
        }
        for (Map<String, String> u : table("user")) {
            if (r.user().equalsIgnoreCase(u.getOrDefault("login", "")) && r.pwd().equals(u.get("password"))) {
                return u;
            }
        }
        return null;
    }
}
