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
    static final int NEWS_BLOCK = 5;

    public HomeOps() {
        super("NEWSLIST", "CLIENTEGET", "CLIENTEUPDATE", "CHANGEPWD", "PUSHUNREG");
    }

    @Override
    public Reply answer(Request r, Store store) {
        if (r.ope.equals("PUSHUNREG")) {
            return pushUnreg(r, store);
        }
        Map<String, String> user = user(r, store);
        if (user == null) {
            return loginError();
        }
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
    private Reply newsList(Request r, Store store) {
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
    private Reply clienteGet(Map<String, String> user, Store store) {
        List<Map<String, String>> fields = store.table("profilefield");
        return Reply.ok().page("clienteget", fields, 1, 0, (reply, f) -> {
            reply.fields(f);
            reply.field("AD_valore", user.getOrDefault(f.get("colonna"), ""));
        });
    }

    /**
     * v01 = field keys, v02 = their values, both joined with "|" in the same order. Every key must be a
     * profile field and every required field must have a value; then the user's row takes the values.
     */
    private Reply clienteUpdate(Request r, Map<String, String> user, Store store) {
        String[] keys = r.v(1).split("\\|", -1);
        String[] values = r.v(2).split("\\|", -1);
        if (r.v(1).isEmpty() || keys.length != values.length) {
            return Reply.appError("Dati del profilo non validi");
        }
        List<Map<String, String>> targets = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            Map<String, String> f = store.find("profilefield", "AD_codice", keys[i]);
            if (f == null) {
                return Reply.appError("Campo sconosciuto: " + keys[i]);
            }
            if ("S".equals(f.get("AD_param01")) && values[i].trim().isEmpty()) {
                return Reply.appError("Campo obbligatorio: " + f.getOrDefault("AD_titolo", keys[i]));
            }
            targets.add(f);
        }
        for (int i = 0; i < keys.length; i++) {
            user.put(targets.get(i).get("colonna"), values[i].trim());
        }
        return Reply.ok();
    }

    /** v01 = the new password, v02 = its confirmation; the old one is the request's pwd. */
    private Reply changePwd(Request r, Map<String, String> user) {
        if (r.v(1).isEmpty()) {
            return Reply.appError("Inserire la nuova password");
        }
        if (!r.v(1).equals(r.v(2))) {
            return Reply.appError("Le password non corrispondono");
        }
        user.put("password", r.v(1));
        return Reply.ok();
    }

    /** Removes the push registrations of the requesting device (dispid). */
    private Reply pushUnreg(Request r, Store store) {
        String device = r.param("dispid");
        if (device.isEmpty()) {
            return Reply.appError("Dispositivo non indicato");
        }
        store.table("push").removeAll(store.where("push", "dispid", device));
        return Reply.ok();
    }
}
