// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Orders (products, shipping, time, payment, customer form, the order itself), the prize catalogue and
 * prize requests, the contest game and the invitation of a friend. Seed: seed/orders.txt; balances are
 * the "card" rows of seed/users.txt. Every operation needs the request's user/pwd to match a user.
 */
public class OrderOps extends Ops {

    /** Prizes per block of PREMIOLIST. */
    private static final int PRIZE_BLOCK = 4;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** One line of a cart: a product row and its quantity. */
    private record Line(Map<String, String> product, int qty) {
    }

    public OrderOps() {
        super("ORDERITEMLIST", "ORDERSHIPPINGLIST", "ORDERDATELIST", "ORDERPAYMENTLIST", "ORDERFORMLIST",
                "ORDERREQUEST", "PREMIOLIST", "RICHIEDIPREMIO", "CONCORSOGIOCA", "PRESENTAUNAMICO");
    }

    @Override
    public Reply answer(Request r, Store store) {
        Map<String, String> user = signedInUser(r, store);
        switch (r.ope) {
            case "ORDERITEMLIST":
                return Reply.ok().page("orderitemlist", store.table("orderitem"), 1, 0, Reply::fields);
            case "ORDERSHIPPINGLIST":
                return shippingList(r, store);
            case "ORDERDATELIST":
                return dateList(r, store);
            case "ORDERPAYMENTLIST":
                return paymentList(r, store);
            case "ORDERFORMLIST":
                return formList(r, user, store);
            case "ORDERREQUEST":
                return orderRequest(r, user, store);
            case "PREMIOLIST":
                return prizeList(r, user, store);
            case "RICHIEDIPREMIO":
                return prizeRequest(r, user, store);
            case "CONCORSOGIOCA":
                return play(r, user, store);
            default:
                return invite(r, user, store);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Orders. v01 = product codes and v02 = quantities ("|"-lists of the same length), v03 = the
    // shipping code, v04 = the time slot code, v05 = the payment code, v06/v07 = form keys/values.

    /** The products of v01/v02 as cart lines; refused when the cart is not valid. */
    private static List<Line> cart(Request r, Store store) {
        String[] codes = r.v(1).split("\\|", -1);
        String[] quantities = r.v(2).split("\\|", -1);
        if (r.v(1).isEmpty() || codes.length != quantities.length) {
            throw new Refused("Carrello non valido");
        }
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            Map<String, String> product = store.find("orderitem", "AD_codice", codes[i]);
            int qty = num(quantities[i]);
            if (product == null || qty < 1 || qty > 99) {
                throw new Refused("Carrello non valido");
            }
            lines.add(new Line(product, qty));
        }
        return lines;
    }

    /** The goods total of a cart in cents. */
    private static long goods(List<Line> cart) {
        long total = 0;
        for (Line line : cart) {
            total += (long) num(line.product(), "AD_prezzo") * line.qty();
        }
        return total;
    }

    /** The shipping row of v03 usable for this cart (minimum goods total reached), or null. */
    private static Map<String, String> shipping(Request r, Store store, List<Line> cart) {
        Map<String, String> s = store.find("ordershipping", "codice", r.v(3));
        return s == null || goods(cart) < num(s, "minimo") ? null : s;
    }

    /** The slots of a shipping way that still have room (an order takes one place). */
    private static List<Map<String, String>> freeSlots(Store store, String shippingCode) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> slot : store.where("orderslot", "spedizione", shippingCode)) {
            if (store.where("order", "orario", slot.get("codice")).size() < num(slot, "posti")) {
                out.add(slot);
            }
        }
        return out;
    }

    private static Map<String, String> freeSlot(Store store, String shippingCode, String slotCode) {
        for (Map<String, String> slot : freeSlots(store, shippingCode)) {
            if (slot.get("codice").equals(slotCode)) {
                return slot;
            }
        }
        return null;
    }

    /** The payment row of v05 when it applies to the shipping way, or null. */
    private static Map<String, String> payment(Store store, String shippingCode, String paymentCode) {
        Map<String, String> p = store.find("orderpayment", "codice", paymentCode);
        return p == null || !Arrays.asList(p.getOrDefault("spedizioni", "").split(",")).contains(shippingCode) ? null : p;
    }

    private static Reply shippingList(Request r, Store store) {
        List<Line> cart = cart(r, store);
        long goods = goods(cart);
        // A way whose minimum is not reached is listed without a code, so it cannot be chosen.
        return Reply.ok().page("ordershippinglist", store.table("ordershipping"), 1, 0, (reply, s) -> {
            boolean usable = goods >= num(s, "minimo");
            reply.field("AD_codice", usable ? s.get("codice") : "");
            reply.field("AD_rigatesto01", s.get("nome") + " (" + euro(num(s, "prezzo")) + ")");
            reply.field("AD_rigatesto02", usable ? "Totale ordine " + euro(goods + num(s, "prezzo"))
                    : "Ordine minimo " + euro(num(s, "minimo")));
        });
    }

    private static Reply dateList(Request r, Store store) {
        List<Line> cart = cart(r, store);
        if (shipping(r, store, cart) == null) {
            return Reply.appError("Modalità di consegna non valida");
        }
        return Reply.ok().page("orderdatelist", freeSlots(store, r.v(3)), 1, 0, (reply, slot) -> {
            reply.field("AD_sezcodice", slot.get("giorno"));
            reply.field("AD_seztitolo", slot.get("giornotitolo"));
            reply.field("AD_codice", slot.get("codice"));
            reply.field("AD_rigatesto01", slot.get("ora"));
            reply.field("AD_rigaparam01", "");
        });
    }

    private static Reply paymentList(Request r, Store store) {
        List<Line> cart = cart(r, store);
        if (shipping(r, store, cart) == null || freeSlot(store, r.v(3), r.v(4)) == null) {
            return Reply.appError("L'orario scelto non è più disponibile");
        }
        List<Map<String, String>> ways = new ArrayList<>();
        for (Map<String, String> p : store.table("orderpayment")) {
            if (payment(store, r.v(3), p.get("codice")) != null) {
                ways.add(p);
            }
        }
        return Reply.ok().page("orderpaymentlist", ways, 1, 0, (reply, p) -> {
            reply.field("AD_codice", p.get("codice"));
            reply.field("AD_rigatesto01", p.get("nome"));
            reply.field("AD_rigatesto02", p.get("descrizione"));
        });
    }

    /** The form rows for a shipping way, in seed order. */
    private static List<Map<String, String>> formRows(Store store, String shippingCode) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : store.table("orderform")) {
            String only = f.getOrDefault("spedizioni", "");
            if (only.isEmpty() || Arrays.asList(only.split(",")).contains(shippingCode)) {
                out.add(f);
            }
        }
        return out;
    }

    private static Reply formList(Request r, Map<String, String> user, Store store) {
        List<Line> cart = cart(r, store);
        if (shipping(r, store, cart) == null || payment(store, r.v(3), r.v(5)) == null) {
            return Reply.appError("Modalità di pagamento non valida");
        }
        // The user's own data fill the fields in (colonna = the user column).
        return Reply.ok().page("orderformlist", formRows(store, r.v(3)), 1, 0, (reply, f) -> {
            reply.fields(f);
            reply.field("AD_valore", user.getOrDefault(f.getOrDefault("colonna", ""), ""));
        });
    }

    private static Reply orderRequest(Request r, Map<String, String> user, Store store) {
        List<Line> cart = cart(r, store);
        Map<String, String> shipping = shipping(r, store, cart);
        if (shipping == null) {
            return Reply.appError("Modalità di consegna non valida");
        }
        Map<String, String> slot = freeSlot(store, r.v(3), r.v(4));
        if (slot == null) {
            return Reply.appError("L'orario scelto non è più disponibile");
        }
        Map<String, String> pay = payment(store, r.v(3), r.v(5));
        if (pay == null) {
            return Reply.appError("Modalità di pagamento non valida");
        }
        // The form: v06 keys, v07 values; every required field of the form must be filled in.
        Map<String, String> data = joined(r.v(6), r.v(7), "Dati del modulo non validi");
        checkRequired(formRows(store, r.v(3)), data);
        StringBuilder items = new StringBuilder();
        for (Line line : cart) {
            items.append(items.length() == 0 ? "" : ",").append(line.product().get("AD_codice")).append('x').append(line.qty());
        }
        long total = goods(cart) + num(shipping, "prezzo");
        boolean online = "S".equals(pay.get("online"));
        int id = store.nextId("order", "id");
        StringBuilder form = new StringBuilder();
        data.forEach((k, v) -> form.append(form.length() == 0 ? "" : ";").append(k).append('=').append(v));
        store.insert("order", Store.row("id", String.valueOf(id), "login", user.get("login"), "articoli", items.toString(),
                "spedizione", shipping.get("codice"), "orario", slot.get("codice"), "pagamento", pay.get("codice"),
                "totale", String.valueOf(total), "dati", form.toString(),
                "stato", online ? "DA_PAGARE" : "CONFERMATO", "data", now()));
        return Reply.ok()
                .field("AD_messaggio01", "Ordine n. " + id + " registrato")
                .field("AD_messaggio02", shipping.get("nome") + ": " + slot.get("giornotitolo") + ", " + slot.get("ora")
                        + ". Totale " + euro(total) + " (" + pay.get("nome") + ").")
                .field("AD_messaggio03", "Nuovo ordine")
                // the data the app posts to the payment page of the ORDER menu settings ("" = no payment step)
                .field("AD_urlpagamento", online ? "ordine=" + id + "&importo=" + total : "");
    }

    // ---------------------------------------------------------------------------------------------
    // Prizes. Balances are those of the user's first card (the one the app keeps as card 00).

    /**
     * Filters v01..v05 = "S": 01 / 02 the prizes of that category, 03 all, 04 those the user's points
     * reach, 05 the new ones. Sold-out prizes are not listed.
     */
    private static Reply prizeList(Request r, Map<String, String> user, Store store) {
        List<Map<String, String>> cards = store.where("card", "login", user.get("login"));
        int points = cards.isEmpty() ? 0 : num(cards.get(0), "saldor");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : store.table("premio")) {
            boolean in = "S".equals(r.v(3))
                    || ("S".equals(r.v(1)) && "01".equals(p.get("categoria")))
                    || ("S".equals(r.v(2)) && "02".equals(p.get("categoria")))
                    || ("S".equals(r.v(4)) && num(p, "AD_punti") <= points)
                    || ("S".equals(r.v(5)) && "S".equals(p.get("nuovo")));
            if (in && num(p, "disponibili") > 0) {
                rows.add(p);
            }
        }
        return Reply.ok().page("premiolist", rows, r.block(), PRIZE_BLOCK, (reply, p) -> {
            reply.fields(p);
            reply.field("AD_puntirichiesti", p.get("AD_punti"));
        });
    }

    private static Reply prizeRequest(Request r, Map<String, String> user, Store store) {
        Map<String, String> prize = store.find("premio", "AD_codice", r.v(1));
        if (prize == null || !"S".equals(prize.get("AD_azione")) || num(prize, "disponibili") < 1) {
            return Reply.appError("Premio non disponibile");
        }
        if (r.v(2).length() > 200) {
            return Reply.appError("Nota troppo lunga");
        }
        List<Map<String, String>> cards = store.where("card", "login", user.get("login"));
        if (cards.isEmpty()) {
            return Reply.appError("Nessuna carta associata");
        }
        Map<String, String> card = cards.get(0);
        if ("S".equals(card.get("blacklist"))) {
            return Reply.hostError(-21, "Carta bloccata");
        }
        int cost = num(prize, "AD_punti");
        int points = num(card, "saldor");
        if (points < cost) {
            return Reply.appError("Punti insufficienti: il premio richiede " + cost + " punti, il saldo è " + points);
        }
        card.put("saldor", String.valueOf(points - cost));
        card.put("datalastr", today());
        prize.put("disponibili", String.valueOf(num(prize, "disponibili") - 1));
        store.insert("richiestapremio", Store.row("id", String.valueOf(store.nextId("richiestapremio", "id")),
                "login", user.get("login"), "idcard", card.get("idcard"), "premio", prize.get("AD_codice"),
                "punti", String.valueOf(cost), "note", r.v(2), "data", now()));
        return Reply.ok().cards(cards).field("AD_PARAM_num", 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Game and invitations.

    /** v01 = the contest code: a listed code is played once; its row says whether it wins. */
    private static Reply play(Request r, Map<String, String> user, Store store) {
        Map<String, String> code = store.find("giocata", "codice", r.v(1).trim().toUpperCase(Locale.ROOT));
        if (code == null) {
            return Reply.appError("Codice giocata non valido");
        }
        if (!code.getOrDefault("giocatoda", "").isEmpty()) {
            return Reply.appError("Codice già giocato");
        }
        code.put("giocatoda", user.get("login"));
        code.put("data", now());
        return Reply.ok().field("AD_esito", code.get("esito")).field("AD_messaggio", code.get("messaggio"));
    }

    /**
     * v01 = EMAIL or SMS, v02/v03 = the friend's name and surname, v04 = e-mail (EMAIL), v05 = mobile
     * number (SMS). The invitation is recorded; a bad address, a friend who is already a member and a
     * repeated invitation are refused.
     */
    private static Reply invite(Request r, Map<String, String> user, Store store) {
        String kind = r.v(1);
        String address;
        String column;
        if ("EMAIL".equals(kind)) {
            address = r.v(4).trim();
            column = "email";
            if (!EMAIL.matcher(address).matches()) {
                return Reply.appError("Indirizzo e-mail non valido");
            }
        } else if ("SMS".equals(kind)) {
            address = r.v(5).replaceAll("[\\s.()-]", "");
            column = "cell";
            if (!address.matches("\\+?[0-9]{6,15}")) {
                return Reply.appError("Numero di cellulare non valido");
            }
        } else {
            return Reply.appError("Tipo di invito non valido");
        }
        for (Map<String, String> u : store.table("user")) {
            if (address.equalsIgnoreCase(u.getOrDefault(column, ""))) {
                return Reply.appError("Il tuo amico è già iscritto");
            }
        }
        for (Map<String, String> i : store.where("invito", "login", user.get("login"))) {
            if (address.equalsIgnoreCase(i.get("indirizzo"))) {
                return Reply.appError("Hai già invitato questo contatto");
            }
        }
        store.insert("invito", Store.row("id", String.valueOf(store.nextId("invito", "id")), "login", user.get("login"),
                "tipo", kind, "nome", r.v(2), "cognome", r.v(3), "indirizzo", address,
                "data", now()));
        return Reply.ok();
    }
}
