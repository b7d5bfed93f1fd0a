// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Card area: balances (CARDSALDO), attaching a card (CLIENTECARDADD), movements (MOVLIST, MOVSHARE),
 * coupons (COUPONLIST, COUPONGET) and presented clients (REFERENZELIST). Cards and balances are the
 * "card" rows of users.txt; movements, coupons and references are in seed/card.txt.
 */
public class CardOps extends Ops {

    /** Rows per block of the paged lists. */
    private static final int BLOCK = 5;

    public CardOps() {
        super("CARDSALDO", "CLIENTECARDADD", "MOVLIST", "MOVSHARE", "COUPONLIST", "COUPONGET", "REFERENZELIST");
    }

    @Override
    public Reply answer(Request r, Store store) {
        Map<String, String> user = signedInUser(r, store);
        switch (r.ope) {
            case "CARDSALDO":
                return Reply.ok().cards(store.where("card", "login", user.get("login")));
            case "CLIENTECARDADD":
                return addCard(r, user, store);
            case "MOVLIST":
                return movements(r, user, store);
            case "MOVSHARE":
                return share(r, user, store);
            case "COUPONLIST":
                return coupons(r, user, store);
            case "COUPONGET":
                return coupon(r, user, store);
            default:
                return references(r, user, store);
        }
    }

    /**
     * v01 "V" gives the user a new virtual card; "P" attaches the plastic card v02, which must exist and be
     * free, checking its PIN v03 when the service asks for it (login.txt cardadd AD_CRD_add_phys_pin_param
     * "S", the value the app compares).
     */
    private static Reply addCard(Request r, Map<String, String> user, Store store) {
        Map<String, String> settings = store.first("cardadd");
        if (r.v(1).equals("V")) {
            if (!"S".equals(settings.getOrDefault("AD_CRD_add_virt", "S"))) {
                return Reply.appError("Richiesta di carta virtuale non disponibile");
            }
            String code = newVirtualCard(store, user.get("login"));
            return Reply.ok().field("AD_esito", "OK").field("AD_messaggio", "Carta " + code + " aggiunta");
        }
        if (!"S".equals(settings.getOrDefault("AD_CRD_add_phys", "S"))) {
            return Reply.appError("Aggiunta di carte non disponibile");
        }
        String code = r.v(2).trim();
        Map<String, String> card = code.isEmpty() ? null : store.find("card", "idcard", code);
        if (card == null || !"N".equals(card.getOrDefault("virtuale", "N"))) {
            return Reply.appError("Codice carta non valido");
        }
        if (!card.getOrDefault("login", "").isEmpty()) {
            return Reply.appError(user.get("login").equalsIgnoreCase(card.get("login"))
                    ? "La carta è già collegata al tuo profilo" : "La carta è già collegata a un altro cliente");
        }
        if ("S".equals(settings.get("AD_CRD_add_phys_pin_param")) && !r.v(3).equals(card.getOrDefault("pin", ""))) {
            return Reply.appError("PIN errato");
        }
        card.put("login", user.get("login"));
        return Reply.ok().field("AD_esito", "OK").field("AD_messaggio", "Carta " + code + " aggiunta");
    }

    /** The movements of the user's cards, newest first. */
    private static List<Map<String, String>> userMovements(Map<String, String> user, Store store) {
        List<Map<String, String>> out = new ArrayList<>();
        List<Map<String, String>> cards = store.where("card", "login", user.get("login"));
        for (Map<String, String> m : store.table("mov")) {
            for (Map<String, String> c : cards) {
                if (c.get("idcard").equals(m.get("idcard"))) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** The user's movements: v01 R/P = only points/credit, v02..v06 "S" = only kind 03..07. */
    private static Reply movements(Request r, Map<String, String> user, Store store) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : userMovements(user, store)) {
            boolean keep = r.v(1).isEmpty() || r.v(1).equals(m.get("tipo"));
            for (int n = 2; n <= 6; n++) {
                if (r.v(n).equals("S") && !String.format("%02d", n + 1).equals(m.get("filtro"))) {
                    keep = false;
                }
            }
            if (keep) {
                rows.add(m);
            }
        }
        return Reply.ok().page("movlist", rows, r.block(), BLOCK, CardOps::movementRow);
    }

    private static void movementRow(Reply reply, Map<String, String> m) {
        boolean points = "R".equals(m.get("tipo"));
        boolean credit = "A".equals(m.get("dareavere"));
        int amount = num(m, "importo");
        String value = (credit ? "+ " : "- ") + (points ? amount + " punti" : euro(amount));
        reply.field("AD_idmov", m.get("idmov"))
                .field("AD_dataora", m.get("dataora"))
                .field("AD_causaledescr", m.get("causale"))
                .field("AD_tipooperazione", m.get("tipo"))
                .field("AD_importo", m.get("importo"))
                .field("AD_dareavere", m.get("dareavere"))
                .field("AD_ragsoc", m.getOrDefault("pdv", ""))
                .field("AD_idcard", m.get("idcard"))
                .field("AD_condividifb", "S".equals(m.get("fb")) && !"S".equals(m.get("condiviso")) ? "S" : "N")
                .field("AD_condividifbpremio", m.getOrDefault("fbpremio", "N"))
                .field("AD_condividifbtesto", m.getOrDefault("fbtesto", ""))
                .field("AD_condividifburl", m.getOrDefault("fburl", ""))
                .field("AD_condividifbimmagine", m.getOrDefault("fbimmagine", ""))
                .field("AD_condividitw", m.getOrDefault("tw", "N"))
                .field("AD_condividitwpremio", m.getOrDefault("twpremio", "N"))
                .field("AD_condividitwtesto", m.getOrDefault("twtesto", ""))
                .field("AD_condividitwurl", m.getOrDefault("twurl", ""))
                .field("AD_twimmagine", m.getOrDefault("twimmagine", ""))
                .field("AD_rigatesto01", m.get("dataora"))
                .field("AD_rigaparam01", "S|N|")
                .field("AD_rigatesto02", m.get("causale"))
                .field("AD_rigaparam02", "M|S|")
                .field("AD_rigatesto03", m.getOrDefault("pdv", ""))
                .field("AD_rigaparam03", "S|N|")
                .field("AD_rigatesto04", value)
                .field("AD_rigaparam04", "M|S|" + (credit ? "2E7D32" : "C62828"))
                .field("AD_rigatesto05", "Carta " + m.get("idcard"))
                .field("AD_rigaparam05", "S|N|");
    }

    /**
     * The Facebook share of movement v01 (v02 = the channel, "FB"): a movement that rewards the share gives
     * its fbpunti points to the card once, recorded as a new movement; the reply is the card's balance.
     */
    private static Reply share(Request r, Map<String, String> user, Store store) {
        Map<String, String> mov = null;
        for (Map<String, String> m : userMovements(user, store)) {
            if (m.get("idmov").equals(r.v(1))) {
                mov = m;
            }
        }
        if (mov == null || !r.v(2).equals("FB") || !"S".equals(mov.get("fb"))) {
            return Reply.appError("Movimento non condivisibile");
        }
        if ("S".equals(mov.get("condiviso"))) {
            return Reply.appError("Movimento già condiviso");
        }
        mov.put("condiviso", "S");
        Map<String, String> card = store.find("card", "idcard", mov.get("idcard"));
        if ("S".equals(mov.get("fbpremio")) && num(mov, "fbpunti") > 0) {
            card.put("saldor", String.valueOf(num(card, "saldor") + num(mov, "fbpunti")));
            card.put("datalastr", today());
            store.table("mov").add(0, Store.row("idmov", String.valueOf(store.nextId("mov", "idmov")),
                    "idcard", card.get("idcard"), "dataora", today(), "tipo", "R", "dareavere", "A", "importo", mov.get("fbpunti"),
                    "causale", "Condivisione su Facebook", "pdv", "", "filtro", "06", "fb", "N", "tw", "N"));
        }
        return Reply.ok().cards(List.of(card));
    }

    /**
     * The user's coupons of one tab: v01 "U" = picked up (statocoupon A), "R" = to pick up (N). A later
     * block is asked without v01 (CouponActivity's "load more"): it goes on with the tab of the first block.
     */
    private static Reply coupons(Request r, Map<String, String> user, Store store) {
        if (r.has("v01")) {
            user.put("coupontab", r.v(1));
        }
        String tab = user.getOrDefault("coupontab", "U");
        String state = tab.equals("U") ? "A" : "N";
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : store.where("coupon", "login", user.get("login"))) {
            if (state.equals(c.get("statocoupon"))) {
                rows.add(c);
            }
        }
        return Reply.ok().page("couponlist", rows, r.block(), BLOCK, (reply, c) -> {
            for (String k : new String[]{"codice", "titolo", "sottotitolo", "barcode", "tipo", "prezzointero",
                    "prezzoscontato", "pubblicita", "percsconto", "validitaritirodal", "validitaritiroal",
                    "validitautilizzodal", "validitautilizzoal", "cap", "citta", "prov", "descr", "pdv", "immagine",
                    "immagini", "url", "statocoupon"}) {
                reply.field("AD_" + k, c.getOrDefault(k, ""));
            }
        });
    }

    /** The detail of the user's coupon v01. */
    private static Reply coupon(Request r, Map<String, String> user, Store store) {
        for (Map<String, String> c : store.where("coupon", "login", user.get("login"))) {
            if (c.get("codice").equals(r.v(1))) {
                Reply reply = Reply.ok();
                for (String k : new String[]{"codice", "titolo", "sottotitolo", "barcode", "tipo", "prezzointero",
                        "prezzoscontato", "pubblicita", "percsconto", "descr", "modalitaritiro", "modalitautilizzo",
                        "condizioni", "pdv", "categoria", "emissione", "ragsoc", "indirizzo", "cap", "citta", "prov",
                        "tel", "fax", "email", "url", "validitaritirodal", "validitaritiroal", "validitautilizzodal",
                        "validitautilizzoal", "tipologiavalidita", "giornivalidita", "statocoupon", "immagine"}) {
                    reply.field("AD_COUP_" + k, c.getOrDefault(k, ""));
                }
                return reply;
            }
        }
        return Reply.appError("Coupon non trovato");
    }

    /**
     * The clients presented by card v01 (one of the user's cards, or one presented by them down the line);
     * v02 "A" = all of them. AD_foglia "0" = that client presented others in turn.
     */
    private static Reply references(Request r, Map<String, String> user, Store store) {
        String card = r.v(1);
        if (!reachable(card, user, store)) {
            return Reply.appError("Carta non valida");
        }
        List<Map<String, String>> rows = store.where("referenza", "presentatore", card);
        return Reply.ok().page("referenzelist", rows, r.block(), BLOCK, (reply, ref) -> reply
                .field("AD_idcard", ref.get("idcard"))
                .field("AD_clientedescr", ref.getOrDefault("clientedescr", ""))
                .field("AD_cell", ref.getOrDefault("cell", ""))
                .field("AD_email", ref.getOrDefault("email", ""))
                .field("AD_foglia", store.where("referenza", "presentatore", ref.get("idcard")).isEmpty() ? "1" : "0"));
    }

    /** True if the card is the user's or was presented, directly or not, by one of the user's cards. */
    private static boolean reachable(String card, Map<String, String> user, Store store) {
        for (int depth = 0; depth < 20 && !card.isEmpty(); depth++) {
            Map<String, String> own = store.find("card", "idcard", card);
            if (own != null && user.get("login").equalsIgnoreCase(own.getOrDefault("login", ""))) {
                return true;
            }
            Map<String, String> ref = store.find("referenza", "idcard", card);
            card = ref == null ? "" : ref.getOrDefault("presentatore", "");
        }
        return false;
    }
}
