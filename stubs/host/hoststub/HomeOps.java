// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home area: the news list (NEWSLIST), the client profile (CLIENTEGET, CLIENTEUPDATE), the password
 * change (CHANGEPWD) and the device unregistration (PUSHUNREG). Seed: seed/home.txt (tables news,
 * profilefield, push); the profile values live in the user rows (seed/users.txt).
 */
public class HomeOps extends Ops {

    /** News rows per block of NEWSLIST. */
    private static final int NEWS_BLOCK = 5;

    public HomeOps() {
        super("NEWSLIST", "CLIENTEGET", "CLIENTEUPDATE", "CHANGEPWD", "PUSHUNREG");
    }

    @Override
    public Reply answer(Request r, Store store) {
        if (r.ope.equals("PUSHUNREG")) {
            return pushUnreg(r, store);
        }
        Map<String, String> user = signedInUser(r, store);
        switch (r.ope) {
            case "NEWSLIST":
                return newsList(r, store);
            case "CLIENTEGET":
                return clienteGet(user, store);
            case "CLIENTEUPDATE":
                return clienteUpdate(r, user, store);
            default:
                return changePwd(r, user);
        }
    }

    /**
     * The news of the category named by v01 (all news when v01 is absent or empty), newest first as
     * seeded, one block of NEWS_BLOCK rows at a time (nbloc).
     */
    private static Reply newsList(Request r, Store store) {
        String category = r.v(1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : store.table("news")) {
            if (category.isEmpty() || category.equals(n.getOrDefault("categoria", ""))) {
                rows.add(n);
            }
        }
        return Reply.ok().page("newslist", rows, r.block(), NEWS_BLOCK, Reply::fields);
    }

    /** The profile form: one item per profilefield row, its value taken from the user's row. */
    private static Reply clienteGet(Map<String, String> user, Store store) {
        List<Map<String, String>> fields = store.table("profilefield");
        return Reply.ok().page("clienteget", fields, 1, 0, (reply, f) -> {
            reply.fields(f);
            reply.field("AD_valore", user.getOrDefault(f.get("colonna"), ""));
        });
    }

    /**
     * v01/v02 = the profile fields sent (see Ops.formFields). Every required field sent must have a value;
     * then the user's row takes the values.
     */
    private static Reply clienteUpdate(Request r, Map<String, String> user, Store store) {
        Map<String, String> sent = formFields(r, 1, store, "profilefield", "Dati del profilo non validi");
        for (Map.Entry<String, String> e : sent.entrySet()) {
            Map<String, String> f = store.find("profilefield", "AD_codice", e.getKey());
            if ("S".equals(f.get("AD_param01")) && e.getValue().isEmpty()) {
                return Reply.appError("Campo obbligatorio: " + f.getOrDefault("AD_titolo", e.getKey()));
            }
        }
        sent.forEach((key, value) -> user.put(store.find("profilefield", "AD_codice", key).get("colonna"), value));
        return Reply.ok();
    }

    /** v01 = the new password, v02 = its confirmation; the old one is the request's pwd. */
    private static Reply changePwd(Request r, Map<String, String> user) {
        if (r.v(1).isEmpty()) {
            return Reply.appError("Inserire la nuova password");
        }
        if (!r.v(1).equals(r.v(2))) {
            return Reply.appError("Le password non corrispondono");
        }
        user.put("password", r.v(1));
        user.put("cambiapwd", "N");
        return Reply.ok();
    }

    /** Removes the push registrations of the requesting device (dispid). */
    private static Reply pushUnreg(Request r, Store store) {
        String device = r.param("dispid");
        if (device.isEmpty()) {
            return Reply.appError("Dispositivo non indicato");
        }
        store.table("push").removeAll(store.where("push", "dispid", device));
        return Reply.ok();
    }
}
