// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Builds the XML reply envelope the app's BaseResponse reads:
 * {@code <Response><HostData><HD_stato/><HD_descr/></HostData><ApplicationData><AD_stato/><AD_descr/>...</ApplicationData></Response>}.
 * Fields written with {@link #field} go into ApplicationData (or into the element last opened).
 */
public final class Reply {

    private final String hostStatus;
    private final String hostDescr;
    private final String appStatus;
    private final String appDescr;
    private final StringBuilder data = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();

    private Reply(String hostStatus, String hostDescr, String appStatus, String appDescr) {
        this.hostStatus = hostStatus;
        this.hostDescr = hostDescr;
        this.appStatus = appStatus;
        this.appDescr = appDescr;
    }

    /** HD_stato 0, AD_stato 0: data follows. */
    public static Reply ok() {
        return new Reply("0", "", "0", "");
    }

    /** Host error: HD_stato = code (e.g. -12), HD_descr = descr, no ApplicationData. */
    public static Reply hostError(int code, String descr) {
        return new Reply(String.valueOf(code), descr, null, null);
    }

    /** Application error: HD_stato 0, AD_stato 1, AD_descr = descr. */
    public static Reply appError(String descr) {
        return new Reply("0", "", "1", descr);
    }

    public Reply field(String tag, String value) {
        data.append('<').append(tag).append('>').append(escape(value == null ? "" : value))
                .append("</").append(tag).append('>');
        return this;
    }

    public Reply field(String tag, long value) {
        return field(tag, String.valueOf(value));
    }

    /** Writes every entry of a row whose key starts with "AD_" as a field, in the row's order. */
    public Reply fields(Map<String, String> row) {
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (e.getKey().startsWith("AD_")) {
                field(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /** The AD_ fields of every row, row after row. */
    public Reply fieldsOf(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            fields(row);
        }
        return this;
    }

    /**
     * AD_CRD_num and the fields of each card row (users.txt) that the app keeps as its cards and balances:
     * unsuffixed for one card, suffixed 00, 01 ... for more.
     */
    public Reply cards(List<Map<String, String>> cards) {
        field("AD_CRD_num", cards.size());
        for (int i = 0; i < cards.size(); i++) {
            Map<String, String> c = cards.get(i);
            String sfx = cards.size() > 1 ? String.format("%02d", i) : "";
            field("AD_CRD_idcard" + sfx, c.get("idcard"));
            field("AD_CRD_pwd" + sfx, c.getOrDefault("pin", ""));
            field("AD_CRD_blacklist" + sfx, c.getOrDefault("blacklist", "N"));
            field("AD_CRD_saldor" + sfx, c.getOrDefault("saldor", "0"));
            field("AD_CRD_saldop" + sfx, c.getOrDefault("saldop", "0"));
            field("AD_CRD_datalastr" + sfx, c.getOrDefault("datalastr", ""));
            field("AD_CRD_datalastp" + sfx, c.getOrDefault("datalastp", ""));
            field("AD_CRD_statocard" + sfx, c.getOrDefault("stato", ""));
            field("AD_CRD_virtuale" + sfx, c.getOrDefault("virtuale", "S"));
        }
        return this;
    }

    public Reply open(String tag) {
        data.append('<').append(tag).append('>');
        open.push(tag);
        return this;
    }

    public Reply close() {
        data.append("</").append(open.pop()).append('>');
        return this;
    }

    /**
     * A paged list: AD_numrecordtot, AD_numblocchitot, AD_numblocco, AD_numrecordblocco, then
     * AD_ArrayOf_ + arrayTag holding one AD_item per row of the requested block (1-based); rowWriter writes
     * the fields of one row. blockSize <= 0 = one block.
     */
    public <T> Reply page(String arrayTag, List<T> rows, int block, int blockSize, BiConsumer<Reply, T> rowWriter) {
        int size = blockSize <= 0 ? Math.max(rows.size(), 1) : blockSize;
        int blocks = (rows.size() + size - 1) / size;
        int from = Math.min((Math.max(block, 1) - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        field("AD_numrecordtot", rows.size());
        field("AD_numblocchitot", blocks);
        field("AD_numblocco", block);
        field("AD_numrecordblocco", to - from);
        open("AD_ArrayOf_" + arrayTag);
        for (T row : rows.subList(from, to)) {
            open("AD_item");
            rowWriter.accept(this, row);
            close();
        }
        return close();
    }

    public boolean isSuccess() {
        return "0".equals(hostStatus) && "0".equals(appStatus);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (!open.isEmpty()) {
            throw new IllegalStateException("element not closed: " + open.peek());
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><HostData>");
        sb.append("<HD_stato>").append(escape(hostStatus)).append("</HD_stato>");
        sb.append("<HD_descr>").append(escape(hostDescr)).append("</HD_descr></HostData>");
        if (appStatus != null) {
            sb.append("<ApplicationData><AD_stato>").append(escape(appStatus)).append("</AD_stato>");
            sb.append("<AD_descr>").append(escape(appDescr)).append("</AD_descr>");
            sb.append(data).append("</ApplicationData>");
        }
        return sb.append("</Response>").toString();
    }
}
