// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up, login, password recovery, sign-up and help. Seed: seed/login.txt (service, company, look,
 * loginrow, menu, cardadd, signup, signupfield, help), the menuparam rows of every area's seed file and
 * seed/users.txt (user, card).
 * <ul>
 * <li>STARTUP: look and login-form settings and the login screen rows (StartupResponse).</li>
 * <li>LOGIN: v01 = kind ("" or 01 user/pwd fields; 03 Facebook with v02 id, v03 email, v04 first name,
 * v05 last name, v06 gender; 04/07 QR code in v02). Replies the user, client, cards, company, look and
 * menu (LoginResponseParser), and AD_UTE_cambiapwd = the user's cambiapwd flag (MainActivity then
 * asks for a new password first); a Facebook profile or a card QR code that belongs to nobody yet gets
 * AD_ope=SIGNUPLIST with AD_idserv (the app then opens the sign-up).</li>
 * <li>FORGOTPWD: v01 = email or mobile number of a user; the reminder is put in table "mail".</li>
 * <li>SIGNUPLIST: v01 = service id, v02 = the card (9-digit code or the card's 20-digit QR code), or
 * anything else for none.</li>
 * <li>SIGNUPREG: v01, v02 as SIGNUPLIST, v03 = field keys, v04 = values ("|"-joined): creates the user
 * (login = the email) and attaches the card, or gives the user a new virtual card.</li>
 * <li>HELPLIST: the help pages, HELP_BLOCK a block (nbloc).</li>
 * </ul>
 */
public class LoginOps extends Ops {

    private static final int HELP_BLOCK = 10;

    public LoginOps() {
        super("STARTUP", "LOGIN", "FORGOTPWD", "SIGNUPLIST", "SIGNUPREG", "HELPLIST");
    }

    @Override
    public Reply answer(Request r, Store store) {
        switch (r.ope) {
            case "STARTUP":
                return startup(store);
            case "LOGIN":
                return login(r, store);
            case "FORGOTPWD":
                return forgotPwd(r, store);
            case "SIGNUPLIST":
                return signupList(r, store);
            case "SIGNUPREG":
                return signupReg(r, store);
            default:
                return Reply.ok().page("helplist", store.table("help"), r.block(), HELP_BLOCK, Reply::fields);
        }
    }

    private static Reply startup(Store store) {
        return Reply.ok().fieldsOf(store.table("look")).page("loginlist", store.table("loginrow"), 1, 0, Reply::fields);
    }

    // ---------------------------------------------------------------------------------------------
    // Login.

    private static Reply login(Request r, Store store) {
        Map<String, String> user;
        switch (r.v(1)) {
            case "":
            case "01":
                if (r.user().trim().isEmpty() || r.pwd().isEmpty()) {
                    throw new Refused("Inserire utente e password");
                }
                user = signedInUser(r, store);
                break;
            case "03":
                user = facebookUser(r, store);
                break;
            case "04":
            case "07":
                Map<String, String> card = card(store, r.v(2), false);
                if (card.getOrDefault("login", "").isEmpty()) {
                    return signupFirst(store);
                }
                user = store.find("user", "login", card.get("login"));
                break;
            default:
                throw new Refused("Tipo di accesso non valido");
        }
        if (user == null) {
            return signupFirst(store);
        }
        Reply reply = loginReply(user, store);
        user.put("datalastacc", now());
        return reply;
    }

    /** The Facebook id's user; else the user with the profile's email, who gets the id; else null. */
    private static Map<String, String> facebookUser(Request r, Store store) {
        String fbId = r.v(2).trim();
        if (fbId.isEmpty()) {
            throw new Refused("Accesso con Facebook non riuscito");
        }
        Map<String, String> user = store.find("user", "fbid", fbId);
        if (user == null && !r.v(3).trim().isEmpty()) {
            for (Map<String, String> u : store.table("user")) {
                if (r.v(3).trim().equalsIgnoreCase(u.getOrDefault("email", ""))) {
                    u.put("fbid", fbId);
                    return u;
                }
            }
        }
        return user;
    }

    /** The reply that sends the app to the sign-up of the service. */
    private static Reply signupFirst(Store store) {
        return Reply.ok().field("AD_ope", "SIGNUPLIST").field("AD_idserv", service(store).get("idserv"));
    }

    private static Reply loginReply(Map<String, String> user, Store store) {
        Map<String, String> service = service(store);
        String login = user.get("login");
        Reply reply = Reply.ok()
                .field("AD_SERV_tiposerv", service.getOrDefault("tiposerv", ""))
                .field("AD_SERV_numpdv", service.getOrDefault("numpdv", ""))
                .field("AD_SERV_importovaluta", service.getOrDefault("importovaluta", ""))
                .field("AD_UTE_login", login)
                .field("AD_UTE_pwd", user.getOrDefault("password", ""))
                .field("AD_UTE_datalastacc", user.getOrDefault("datalastacc", ""))
                .field("AD_UTE_cambiapwd", user.getOrDefault("cambiapwd", "N"))
                .field("AD_CLI_mostra", "S")
                .field("AD_CLI_clientedescr", (user.getOrDefault("nome", "") + " " + user.getOrDefault("cognome", "")).trim());
        for (String col : new String[] {"indirizzo", "cap", "citta", "prov", "nazione", "email", "tel", "fax", "cell"}) {
            reply.field("AD_CLI_" + col, user.getOrDefault(col, ""));
        }
        reply.field("AD_CLI_update", user.getOrDefault("modificaprofilo", "N"));

        List<Map<String, String>> cards = store.where("card", "login", login);
        reply.cards(cards).fieldsOf(store.table("cardadd")).fieldsOf(store.table("company"));
        for (Map<String, String> look : store.table("look")) {
            for (Map.Entry<String, String> e : look.entrySet()) {
                if (e.getKey().startsWith("AD_GRAF_")) {
                    reply.field(e.getKey(), e.getValue());
                }
            }
        }
        reply.field("AD_PARAM_num", 0);

        reply.open("AD_ArrayOf_menulist");
        for (Map<String, String> item : menu(store)) {
            if ("CARD".equals(item.get("AD_codice"))) {
                cardParams(item, cards);
            }
            reply.open("AD_item").fields(item).close();
        }
        return reply.close();
    }

    /** The menu rows (copies), with the menuparam rows applied, ordered by section then file order. */
    private static List<Map<String, String>> menu(Store store) {
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> row : store.table("menu")) {
            items.add(new LinkedHashMap<>(row));
        }
        for (Map<String, String> param : store.table("menuparam")) {
            Map<String, String> target = null;
            for (Map<String, String> item : items) {
                if (item.get("AD_codice").equals(param.get("AD_codice"))) {
                    target = item;
                }
            }
            if (target == null) {
                items.add(new LinkedHashMap<>(param));
            } else {
                target.putAll(param);
            }
        }
        items.sort((a, b) -> a.getOrDefault("AD_sezcodice", "").compareTo(b.getOrDefault("AD_sezcodice", "")));
        return items;
    }

    /**
     * The CARD item's params per card of the user ("#" between cards): param01/02 = the front/back
     * picture (the seeded one for every card), param03 = "back shown|id shown|code kinds|code values".
     */
    private static void cardParams(Map<String, String> item, List<Map<String, String>> cards) {
        List<String> front = new ArrayList<>();
        List<String> back = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        for (Map<String, String> c : cards) {
            front.add(item.getOrDefault("AD_param01", ""));
            back.add(item.getOrDefault("AD_param02", ""));
            codes.add(c.getOrDefault("virtuale", "S") + "|S|CODE128|" + c.get("idcard"));
        }
        item.put("AD_param01", String.join("#", front));
        item.put("AD_param02", String.join("#", back));
        item.put("AD_param03", String.join("#", codes));
    }

    // ---------------------------------------------------------------------------------------------
    // Forgotten password.

    private static Reply forgotPwd(Request r, Store store) {
        String who = r.v(1).trim();
        if (who.isEmpty()) {
            throw new Refused("Inserire l'email");
        }
        for (Map<String, String> u : store.table("user")) {
            if (who.equalsIgnoreCase(u.getOrDefault("email", "")) || who.equals(u.getOrDefault("cell", ""))) {
                String to = u.getOrDefault("email", "").isEmpty() ? u.get("cell") : u.get("email");
                store.insert("mail", Store.row("to", to, "oggetto", "Recupero password",
                        "testo", "Utente: " + u.get("login") + "\nPassword: " + u.get("password")));
                return Reply.ok().field("AD_titolo", "Recupero password")
                        .field("AD_messaggio", "Abbiamo inviato i tuoi dati di accesso a " + to);
            }
        }
        throw new Refused("Nessun utente registrato con " + who);
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-up.

    private static Reply signupList(Request r, Store store) {
        checkService(r, store);
        if (namesCard(r.v(2))) {
            card(store, r.v(2), true);
        }
        return Reply.ok().fieldsOf(store.table("signup"))
                .page("signuplist", store.table("signupfield"), 1, 0, Reply::fields);
    }

    private static Reply signupReg(Request r, Store store) {
        Map<String, String> service = checkService(r, store);
        Map<String, String> card = namesCard(r.v(2)) ? card(store, r.v(2), true) : null;
        Map<String, String> given = formFields(r, 3, store, "signupfield", "Dati di registrazione non validi");
        Map<String, String> user = Store.row("login", "", "password", "");
        for (Map<String, String> f : store.table("signupfield")) {
            String value = given.getOrDefault(f.get("AD_codice"), "");
            String name = f.getOrDefault("AD_param04", f.get("AD_codice"));
            if ("S".equals(f.get("AD_param01")) && value.isEmpty()) {
                throw new Refused("Campo obbligatorio: " + name);
            }
            if (!value.isEmpty() && value.length() < num(f, "AD_param08")) {
                throw new Refused(name + ": almeno " + f.get("AD_param08") + " caratteri");
            }
            user.put(f.get("colonna"), value);
        }
        String email = user.getOrDefault("email", "");
        if (email.isEmpty() || user.get("password").isEmpty()) {
            throw new Refused("Email e password sono obbligatorie");
        }
        for (Map<String, String> u : store.table("user")) {
            if (email.equalsIgnoreCase(u.getOrDefault("login", "")) || email.equalsIgnoreCase(u.getOrDefault("email", ""))) {
                throw new Refused("Email già registrata");
            }
        }
        user.put("login", email);
        user.putIfAbsent("fbid", "");
        user.put("datalastacc", "");
        user.put("modificaprofilo", "S");
        store.insert("user", user);
        if (card != null) {
            card.put("login", email);
        } else {
            newVirtualCard(store, email);
        }
        Map<String, String> texts = store.first("signup");
        return Reply.ok().field("AD_autologin", service.getOrDefault("autologin", "S"))
                .field("AD_UTE_login", email).field("AD_UTE_pwd", user.get("password"))
                .field("AD_t10", texts.getOrDefault("AD_t10", "")).field("AD_t11", texts.getOrDefault("AD_t11", ""));
    }

    // ---------------------------------------------------------------------------------------------
    // Service and card checks.

    private static Map<String, String> service(Store store) {
        return store.table("service").get(0);
    }

    private static Map<String, String> checkService(Request r, Store store) {
        Map<String, String> service = store.find("service", "idserv", r.v(1).trim());
        if (service == null) {
            throw new Refused("Servizio non disponibile");
        }
        return service;
    }

    /**
     * Whether a sign-up's v02 names a card: a 9-digit card code or a 20-character card QR code. Any other
     * value (such as the Facebook id the app passes on after a Facebook login) names none.
     */
    private static boolean namesCard(String v02) {
        String c = v02.trim();
        return c.length() == 20 || c.matches("\\d{9}");
    }

    /**
     * The card named by a 9-digit card code or by the card's 20-digit QR code (service in digits 4-8,
     * card in digits 9-17). free = the card must not belong to anyone yet.
     */
    private static Map<String, String> card(Store store, String code, boolean free) {
        String c = code.trim();
        if (c.length() == 20) {
            if (store.find("service", "idserv", c.substring(3, 8)) == null) {
                throw new Refused("Codice non valido");
            }
            c = c.substring(8, 17);
        }
        Map<String, String> card = store.find("card", "idcard", c);
        if (card == null) {
            throw new Refused("Carta non trovata");
        }
        if ("S".equals(card.get("blacklist"))) {
            throw new Refused("Carta bloccata");
        }
        if (free && !card.getOrDefault("login", "").isEmpty()) {
            throw new Refused("Carta già registrata");
        }
        return card;
    }
}
