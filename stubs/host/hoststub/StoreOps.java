// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stores area: the points of sale (PDVLIST, paged and filtered), the contact form (CONTACTFORMLIST,
 * CONTACTFORMSEND) and the bookings (BOOKINGFORMLIST, BOOKINGDATELIST, BOOKINGREQUEST). Seed:
 * seed/stores.txt (tables pdv, pdvpref, contactformfield, contactmessage, bookingformfield, slot, booking).
 */
public class StoreOps extends Ops {

    /** Store rows per block of PDVLIST. */
    private static final int PDV_BLOCK = 5;
    /** The radius of the nearby tab, in km. */
    private static final double NEARBY_KM = 30;
    /** The key of the booking form's date/time field. */
    private static final String SLOT_KEY = "TBPRENOTAZIONE.DATAORA";

    public StoreOps() {
        super("PDVLIST", "CONTACTFORMLIST", "CONTACTFORMSEND", "BOOKINGFORMLIST", "BOOKINGREQUEST", "BOOKINGDATELIST");
    }

    @Override
    public Reply answer(Request r, Store store) {
        Map<String, String> user = signedInUser(r, store);
        switch (r.ope) {
            case "PDVLIST":
                return pdvList(r, user, store);
            case "CONTACTFORMLIST":
                return Reply.ok().page("contactformlist", store.table("contactformfield"), 1, 0, Reply::fields);
            case "CONTACTFORMSEND":
                return contactFormSend(r, user, store);
            case "BOOKINGFORMLIST":
                return Reply.ok().page("bookingformlist", store.table("bookingformfield"), 1, 0, Reply::fields);
            case "BOOKINGDATELIST":
                return bookingDateList(store);
            default:
                return bookingRequest(r, user, store);
        }
    }

    /**
     * The stores, one block of PDV_BLOCK at a time (nbloc). v01 = one store id (the PDV menu page);
     * v02 = text searched in name, address, postal code, city and province; v04 = "S" the user's
     * favourites; v03 = "S" the stores within NEARBY_KM of the request's lat/lon, nearest first, with
     * the distance as third text line; v05..v09 = "S" the stores whose filtri hold tab 03..07.
     */
    private static Reply pdvList(Request r, Map<String, String> user, Store store) {
        String text = r.v(2).trim().toLowerCase(Locale.ITALIAN);
        List<String> favourites = new ArrayList<>();
        for (Map<String, String> p : store.where("pdvpref", "login", user.get("login"))) {
            favourites.add(p.get("idpdv"));
        }
        double lat = 0;
        double lon = 0;
        boolean nearby = "S".equals(r.v(3));
        if (nearby) {
            try {
                lat = Double.parseDouble(r.param("lat").trim());
                lon = Double.parseDouble(r.param("lon").trim());
            } catch (NumberFormatException e) {
                return Reply.appError("Posizione non disponibile: attiva la localizzazione");
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> pdv : store.table("pdv")) {
            if (!r.v(1).isEmpty() && !r.v(1).equals(pdv.get("AD_idpdv"))) {
                continue;
            }
            if (!text.isEmpty() && !(pdv.get("AD_ragsoc") + " " + pdv.get("AD_indirizzo") + " " + pdv.get("AD_cap") + " "
                    + pdv.get("AD_citta") + " " + pdv.get("AD_prov")).toLowerCase(Locale.ITALIAN).contains(text)) {
                continue;
            }
            if ("S".equals(r.v(4)) && !favourites.contains(pdv.get("AD_idpdv"))) {
                continue;
            }
            List<String> tabs = List.of(pdv.getOrDefault("filtri", "").split(","));
            boolean inTabs = true;
            for (int v = 5; v <= 9; v++) {
                if ("S".equals(r.v(v)) && !tabs.contains(String.format("%02d", v - 2))) {
                    inTabs = false;
                }
            }
            if (!inTabs) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>(pdv);
            row.put("AD_pref", favourites.contains(pdv.get("AD_idpdv")) ? "S" : "N");
            if (nearby) {
                double km = distanceKm(lat, lon, Double.parseDouble(pdv.get("AD_lat")), Double.parseDouble(pdv.get("AD_lon")));
                if (km > NEARBY_KM) {
                    continue;
                }
                row.put("km", String.valueOf(km));
                row.put("AD_rigatesto03", String.format(Locale.ITALIAN, "a %.1f km", km));
            }
            rows.add(row);
        }
        if (nearby) {
            rows.sort(Comparator.comparingDouble(row -> Double.parseDouble(row.get("km"))));
        }
        return Reply.ok().page("pdvlist", rows, r.block(), PDV_BLOCK, Reply::fields);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The fields a form sends in v01/v02 (see Ops.formFields), every required one filled in. */
    private static Map<String, String> formValues(Request r, Store store, String fieldTable) {
        Map<String, String> sent = formFields(r, 1, store, fieldTable, "Dati del modulo non validi");
        checkRequired(store.table(fieldTable), sent);
        return sent;
    }

    /** Stores the message (table contactmessage) and answers with its number. */
    private static Reply contactFormSend(Request r, Map<String, String> user, Store store) {
        Map<String, String> sent = formValues(r, store, "contactformfield");
        int id = store.nextId("contactmessage", "id");
        Map<String, String> message = Store.row("id", String.valueOf(id), "login", user.get("login"));
        message.putAll(sent);
        store.insert("contactmessage", message);
        return Reply.ok()
                .field("AD_messaggio01", "Messaggio n. " + id + " inviato")
                .field("AD_messaggio02", "Grazie " + user.getOrDefault("nome", "") + ", ti risponderemo all'indirizzo "
                        + sent.getOrDefault("TBMESSAGGIO.EMAIL", user.getOrDefault("email", "")) + ".")
                .field("AD_messaggio03", "Nuovo messaggio");
    }

    /** The slots no booking has taken yet, by day (one block). */
    private static Reply bookingDateList(Store store) {
        List<Map<String, String>> free = new ArrayList<>();
        for (Map<String, String> slot : store.table("slot")) {
            if (store.find("booking", "dataora", slot.get("codice")) == null) {
                free.add(slot);
            }
        }
        return Reply.ok().page("bookingdatelist", free, 1, 0, (reply, slot) -> reply
                .field("AD_sezcodice", slot.get("sezcodice"))
                .field("AD_seztitolo", slot.get("seztitolo"))
                .field("AD_codice", slot.get("codice"))
                .field("AD_rigatesto01", slot.get("testo"))
                .field("AD_rigaparam01", ""));
    }

    /** Books the chosen slot if it exists and is still free (table booking). */
    private static Reply bookingRequest(Request r, Map<String, String> user, Store store) {
        Map<String, String> sent = formValues(r, store, "bookingformfield");
        Map<String, String> slot = store.find("slot", "codice", sent.getOrDefault(SLOT_KEY, ""));
        if (slot == null) {
            return Reply.appError("Giorno e ora non validi");
        }
        if (store.find("booking", "dataora", slot.get("codice")) != null) {
            return Reply.appError(slot.get("seztitolo") + " alle " + slot.get("testo") + " non è più disponibile");
        }
        int id = store.nextId("booking", "id");
        store.insert("booking", Store.row("id", String.valueOf(id), "login", user.get("login"),
                "dataora", slot.get("codice"), "persone", sent.getOrDefault("TBPRENOTAZIONE.PERSONE", ""),
                "telefono", sent.getOrDefault("TBPRENOTAZIONE.TELEFONO", ""), "note", sent.getOrDefault("TBPRENOTAZIONE.NOTE", "")));
        return Reply.ok()
                .field("AD_messaggio01", "Prenotazione n. " + id + " confermata")
                .field("AD_messaggio02", "Ti aspettiamo " + slot.get("seztitolo") + " alle " + slot.get("testo") + ", "
                        + sent.getOrDefault("TBPRENOTAZIONE.PERSONE", "") + " persone.")
                .field("AD_messaggio03", "Nuova prenotazione");
    }
}
