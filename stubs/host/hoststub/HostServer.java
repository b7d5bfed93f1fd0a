// Stand-in for the loyalty host (app.loyalty-host.example), which can't be had: part of the small HTTPS
// server the tests and the start run against. Not part of the app.
package hoststub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The host stand-in: HTTPS on the loopback address (127.0.0.1), port 9443, path /hostapp.op, answering
 * each operation through the Ops of its area from the Store's state, and pictures at /img/. The key is
 * the PKCS12 at javax.net.ssl.trustStore (password "hoststub"), which the app's side also trusts; the
 * hosts file stubs/hosts (jdk.net.hosts.file) points app.loyalty-host.example at this machine.
 */
public final class HostServer {

    private static final int PORT = 9443;
    private static final String PATH = "/hostapp.op";

    private static final List<Ops> OPS = List.of(new LoginOps(), new HomeOps(), new CardOps(), new StoreOps(), new OrderOps());
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static final AtomicInteger SERVED = new AtomicInteger();
    private static final List<Request> REQUESTS = new ArrayList<>();

    /** Requests still to be dropped (see dropNext). */
    private static final AtomicInteger DROP = new AtomicInteger();

    private static HttpsServer server;
    private static Store store;

    private HostServer() {
    }

    /** Starts the server once (later calls do nothing). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "hoststub").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/hoststub.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext(PATH, HostServer::handle);
            s.createContext("/img/", HostServer::image);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "hoststub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("host stand-in not started", e);
        }
    }

    /** Reloads every seed file: the state is back to the seed; the request log is emptied, no drop is pending. */
    public static synchronized void reset() {
        store = Store.load();
        REQUESTS.clear();
        DROP.set(0);
    }

    /** The host's state (loaded from the seed on first use). */
    public static synchronized Store store() {
        if (store == null) {
            store = Store.load();
        }
        return store;
    }

    /**
     * The next request gets no reply: the connection is closed, as a network failure leaves it; so does
     * the client's retry of it (HttpURLConnection sends a POST once more when no reply came).
     */
    public static void dropNext() {
        DROP.addAndGet(2);
    }

    /** Requests being answered right now. */
    public static int inFlight() {
        return IN_FLIGHT.get();
    }

    /** Requests answered since the start. */
    public static int served() {
        return SERVED.get();
    }

    /** The last request of that operation since the last reset, or null. */
    public static synchronized Request lastRequest(String ope) {
        for (int i = REQUESTS.size() - 1; i >= 0; i--) {
            if (REQUESTS.get(i).ope.equals(ope)) {
                return REQUESTS.get(i);
            }
        }
        return null;
    }

    private static synchronized Reply answer(Request r) {
        REQUESTS.add(r);
        Store s = store();
        for (Ops ops : OPS) {
            if (ops.handles(r.ope)) {
                try {
                    return ops.answer(r, s);
                } catch (Ops.Refused e) {
                    return Reply.appError(e.getMessage());
                } catch (RuntimeException e) {
                    System.out.println("hoststub: " + r + " failed: " + e);
                    e.printStackTrace(System.out);
                    return Reply.hostError(-99, "Errore interno del server");
                }
            }
        }
        return Reply.hostError(-1, "Operazione sconosciuta");
    }

    /**
     * GET /img/name.png: a plain picture (its colour made from the name) for the image addresses the
     * seed data gives (help pages, prizes, stores, catalogue).
     */
    private static void image(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            BufferedImage img = new BufferedImage(480, 300, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x808080 | (name.hashCode() & 0x7F7F7F);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, y < 40 ? 0xFFFFFF : rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream os = ex.getResponseBody()) {
                png.writeTo(os);
            }
        } finally {
            ex.close();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        IN_FLIGHT.incrementAndGet();
        try {
            if (DROP.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // The app writes the body with DataOutputStream.writeBytes: one byte a char.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Request r = Request.parse(body);
            Reply reply = answer(r);
            System.out.println("hoststub: " + r + " -> " + (reply.isSuccess() ? "ok" : "error"));
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
            SERVED.incrementAndGet();
            IN_FLIGHT.decrementAndGet();
        }
    }
}
