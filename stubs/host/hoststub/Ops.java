// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The operations of one area of the host. A subclass names its operations in the constructor and answers
 * them from the Store in {@link #answer}; HostServer calls it one request at a time.
 */
public abstract class Ops {

    private final Set<String> operations;

    protected Ops(String... operations) {
        this.operations = new LinkedHashSet<>(Arrays.asList(operations));
    }

    public final boolean handles(String ope) {
        return operations.contains(ope);
    }

    public final Set<String> operations() {
        return operations;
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

    /** The error the host gives when user/pwd match no user. */
    protected static Reply loginError() {
        return Reply.appError("Utente o password non validi");
    }

    /** The user row for the request's user/pwd, or null (see Store.user). */
    protected static Map<String, String> user(Request r, Store store) {
        return store.user(r);
    }

    /** An integer field of a row, 0 if absent or not a number. */
    protected static int num(Map<String, String> row, String key) {
        try {
            return Integer.parseInt(row.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
