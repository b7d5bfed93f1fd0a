// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The operations of one area of the host. A subclass names its operations in the constructor and answers
 * them from the Store in {@link #answer}; HostServer calls it one request at a time.
 */
public abstract class Ops {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private final Set<String> operations;

    protected Ops(String... operations) {
        this.operations = Set.of(operations);
    }

    public final boolean handles(String ope) {
        return operations.contains(ope);
    }

    /** The reply to one request of this area (never null). */
    public abstract Reply answer(Request r, Store store);

    /**
     * Thrown from anywhere inside answer to refuse the request: HostServer replies with the envelope's
     * application error (AD_stato 1) whose AD_descr is the message.
     */
    public static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Refused(String descr) {
            super(descr);
        }
    }

    /** The user row for the request's user/pwd (see Store.user); refused with the host's login error if none. */
    protected static Map<String, String> signedInUser(Request r, Store store) {
        Map<String, String> user = store.user(r);
        if (user == null) {
            throw new Refused("Utente o password non validi");
        }
        return user;
    }

    /**
     * The fields a form sends: keys in v(n), values in v(n + 1), both joined with "|" in the same order
     * (FormAdapter joinKeys/joinValues). Refused with invalid when none is sent or they do not line up,
     * and when a key is not an AD_codice of the form's table.
     */
    protected static Map<String, String> formFields(Request r, int n, Store store, String fieldTable, String invalid) {
        if (r.v(n).isEmpty()) {
            throw new Refused(invalid);
        }
        Map<String, String> sent = joined(r.v(n), r.v(n + 1), invalid);
        for (String key : sent.keySet()) {
            if (store.find(fieldTable, "AD_codice", key) == null) {
                throw new Refused("Campo sconosciuto: " + key);
            }
        }
        return sent;
    }

    /** "|"-joined keys and values as key to trimmed value; refused with invalid when they do not line up. */
    protected static Map<String, String> joined(String keys, String values, String invalid) {
        String[] k = keys.split("\\|", -1);
        String[] v = values.split("\\|", -1);
        if (k.length != v.length) {
            throw new Refused(invalid);
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < k.length; i++) {
            map.put(k[i], v[i].trim());
        }
        return map;
    }

    /** Refuses the request when a required field (AD_param01 "S", not a PARAGRAPH) was sent empty or not at all. */
    protected static void checkRequired(List<Map<String, String>> fields, Map<String, String> sent) {
        for (Map<String, String> f : fields) {
            if ("S".equals(f.get("AD_param01")) && !"PARAGRAPH".equals(f.get("AD_param03"))
                    && sent.getOrDefault(f.get("AD_codice"), "").isEmpty()) {
                throw new Refused("Campo obbligatorio mancante: " + f.getOrDefault("AD_param04", f.get("AD_codice")));
            }
        }
    }

    /** Gives the user a new virtual card (the next free 9-digit code, no balance) and returns its code. */
    protected static String newVirtualCard(Store store, String login) {
        String code = String.format("%09d", store.nextId("card", "idcard"));
        store.insert("card", Store.row("idcard", code, "login", login, "pin", "", "saldop", "0", "saldor", "0",
                "datalastp", "", "datalastr", "", "stato", "A", "blacklist", "N", "virtuale", "S"));
        return code;
    }

    /** An integer field of a row, 0 if absent or not a number. */
    protected static int num(Map<String, String> row, String key) {
        return num(row.getOrDefault(key, ""));
    }

    /** A text as an integer, 0 if not a number. */
    protected static int num(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1250 -> "12,50 €". */
    protected static String euro(long cents) {
        return String.format(Locale.ITALY, "%d,%02d €", cents / 100, cents % 100);
    }

    /** Today as dd/MM/yyyy. */
    protected static String today() {
        return LocalDateTime.now().format(DAY);
    }

    /** Now as dd/MM/yyyy HH:mm. */
    protected static String now() {
        return LocalDateTime.now().format(DAY_TIME);
    }
}
