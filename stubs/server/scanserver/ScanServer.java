// Test stand-in for the app's scan server, which can't be had here: answers its HTTPS API from data.json.
package scanserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import scanserver.ScanData.History;
import scanserver.ScanData.Plan;
import scanserver.ScanData.Seat;
import scanserver.ScanData.Token;

/**
 * HTTPS server on 127.0.0.1:443. Its key pair comes from the PKCS12 file named by the system property
 * javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword), which is also the client's trust store.
 * State: the data file, read afresh at each start and changed by scans. Pictures: picture.png next to it.
 */
public final class ScanServer {
    private static final ZoneId ZONE = ZoneId.of("Europe/Bratislava");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Reply NOT_FOUND = new Reply(404, null, null);

    private final Gson gson = new Gson();
    private final ScanData data;
    private final Path picture;
    private final HttpsServer server;
    private final ExecutorService pool;

    private record Reply(int status, byte[] body, String type) {}

    private ScanServer(ScanData data, Path picture, HttpsServer server, ExecutorService pool) {
        this.data = data;
        this.picture = picture;
        this.server = server;
        this.pool = pool;
    }

    /** The data file named by the system property scan.server.data, default stubs/server/data.json. */
    public static Path defaultDataFile() {
        return Path.of(System.getProperty("scan.server.data", "stubs/server/data.json"));
    }

    public static ScanServer start(Path dataFile) throws Exception {
        ScanData data = ScanData.read(dataFile);
        // SO_REUSEADDR: the JDK turns it on for server socket channels (non-Windows), so quick restarts bind.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "scan-server");
            t.setDaemon(true);
            return t;
        });
        ScanServer s = new ScanServer(data, dataFile.resolveSibling("picture.png"), https, pool);
        https.createContext("/", s::handle);
        https.setExecutor(pool);
        https.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized boolean isScanned(int idPlan, String barcode) {
        return seat(idPlan, barcode).scanned;
    }

    public synchronized int historySize(int idPlan, String barcode) {
        return seat(idPlan, barcode).history.size();
    }

    public static void main(String[] args) throws Exception {
        Path file = args.length > 0 ? Path.of(args[0]) : defaultDataFile();
        start(file);
        System.out.println("scan server on https://127.0.0.1:443 with " + file.toAbsolutePath());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
        if (file == null) throw new IllegalStateException("set -Djavax.net.ssl.trustStore to the PKCS12 file");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private Seat seat(int idPlan, String barcode) {
        Plan plan = data.plan(idPlan);
        Seat seat = plan == null ? null : plan.seat(barcode);
        if (seat == null) throw new IllegalArgumentException("no seat " + barcode + " in plan " + idPlan);
        return seat;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply reply;
            try {
                reply = route(ex);
            } catch (NumberFormatException e) {
                reply = NOT_FOUND;
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, null, null);
            }
            if (reply.body == null) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", reply.type);
                ex.sendResponseHeaders(reply.status, reply.body.length);
                ex.getResponseBody().write(reply.body);
            }
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/maintenance/required-versions")) {
            return json(Map.of("versionCode", data.versionCode));
        }
        if (path.startsWith("/pictures/") && path.endsWith(".png")) {
            int id = Integer.parseInt(path.substring("/pictures/".length(), path.length() - 4));
            if (data.plan(id) == null || !Files.isRegularFile(picture)) return NOT_FOUND;
            return new Reply(200, Files.readAllBytes(picture), "image/png");
        }
        if (!path.startsWith("/scan-api/")) return NOT_FOUND;
        // /scan-api/<action>/<key>/<value>/<key>/<value>...
        String[] parts = path.substring("/scan-api/".length()).split("/");
        String action = parts[0];
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i + 1 < parts.length; i += 2) params.put(parts[i], parts[i + 1]);

        if (action.equals("verify-token")) {
            Token t = data.token(params.get("token"));
            List<Object> out = new ArrayList<>();
            for (int id : t == null ? List.<Integer>of() : t.plans) {
                out.add(obj("id_plan", id, "id_global_theater", data.plan(id).id_global_theater, "env", t.env));
            }
            return json(out);
        }
        Token token = data.token(ex.getRequestHeaders().getFirst("X-TOKEN"));
        if (token == null) return new Reply(401, null, null);
        if (action.equals("get-plan")) return json(plans(token));
        if (action.equals("post-scan-events")) {
            postEvents(token, ex);
            return new Reply(200, null, null);
        }

        int idPlan = Integer.parseInt(params.get("idPlan"));
        Plan found = token.plans.contains(idPlan) ? data.plan(idPlan) : null;
        Plan plan = found != null ? found : new Plan(); // not this token's plan: no lists, no seats
        List<Object> out = new ArrayList<>();
        switch (action) {
            case "get-discount" -> plan.discounts.forEach(d -> out.add(obj("id_plan", idPlan, "id_discount", d.id,
                    "id_global_theater", plan.id_global_theater, "name", d.name)));
            case "get-loc1" -> plan.loc1.forEach(l -> out.add(obj("id_plan", idPlan, "id_loc1", l.id, "name", l.name)));
            case "get-loc2" -> plan.loc2.forEach(l -> out.add(obj("id_plan", idPlan, "id_loc2", l.id, "name", l.name)));
            case "get-side" -> plan.sides.forEach(s -> out.add(obj("id_plan", idPlan, "id_side", s.id,
                    "id_global_theater", plan.id_global_theater, "name", s.name)));
            case "get-gate" -> plan.gates.forEach(g -> out.add(obj("id_plan", idPlan, "id_gate", g.id, "name", g.name)));
            case "get-seat" -> {
                for (Seat s : plan.seats) out.add(seatInfo(plan, s));
            }
            case "scan-barcode" -> {
                Seat s = plan.seat(params.get("barcode"));
                int gate = Integer.parseInt(params.get("idGate"));
                if (s != null) {
                    out.add(scanResponse(plan, s)); // as it was before this scan
                    if (!s.scanned && (gate == -1 || gate == s.gate)) {
                        s.scanned = true;
                        s.history.add(new History(s.barcode, gate, idPlan, 1, ZonedDateTime.now(ZONE).format(TIME), 0));
                    }
                }
            }
            case "unmark-barcode" -> {
                Seat s = plan.seat(params.get("barcode"));
                if (s != null) {
                    s.scanned = false;
                    s.history.add(new History(s.barcode, s.gate, idPlan, 1, ZonedDateTime.now(ZONE).format(TIME), 1));
                    out.add(scanResponse(plan, s));
                }
            }
            default -> {
                return NOT_FOUND;
            }
        }
        return json(out);
    }

    private List<Object> plans(Token token) {
        List<Object> out = new ArrayList<>();
        for (int id : token.plans) {
            Plan pl = data.plan(id);
            out.add(obj("id_plan", id, "id_global_theater", pl.id_global_theater,
                    "datum", LocalDate.now().plusDays(pl.day_offset).toString(), "start", pl.start,
                    "name", pl.name, "total_seats", pl.seats.size(), "scan", pl.scannedCount(),
                    "drama_picture_url", "https://" + token.host + "/pictures/" + id + ".png"));
        }
        return out;
    }

    private void postEvents(Token token, HttpExchange ex) throws IOException {
        JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null || !body.has("events")) return;
        for (JsonElement e : body.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            int idPlan = ev.get("id_plan").getAsInt();
            Plan plan = token.plans.contains(idPlan) ? data.plan(idPlan) : null;
            Seat s = plan == null ? null : plan.seat(ev.get("barcode").getAsString());
            // an event recorded online (offline_mode 0) was applied by the scan call already
            if (s == null || ev.get("offline_mode").getAsInt() == 0) continue;
            int type = ev.get("scan_type").getAsInt();
            int gate = ev.get("id_gate").getAsInt();
            // a scan takes the scan call's rule: not yet scanned, at all gates (-1) or the seat's own
            if (type == 0 && (s.scanned || gate != -1 && gate != s.gate)) continue;
            s.scanned = type == 0;
            String time = Instant.ofEpochSecond(ev.get("scan_time").getAsLong()).atZone(ZONE).format(TIME);
            s.history.add(new History(s.barcode, gate, idPlan, 0, time, type));
        }
    }

    private static Map<String, Object> seatInfo(Plan plan, Seat s) {
        return obj("id_global_theater", plan.id_global_theater, "id_plan", plan.id_plan, "wasSold", flag(s.sold),
                "barcode", s.barcode, "id_discount", s.discount, "wasScan", flag(s.scanned), "id_loc1", s.loc1,
                "id_loc2", s.loc2, "id_side", s.side, "number", s.number, "tickets_with_places", flag(s.with_places),
                "id_gate_group", s.gate, "history", new ArrayList<>(s.history));
    }

    private static Map<String, Object> scanResponse(Plan plan, Seat s) {
        return obj("wasScan", flag(s.scanned), "wasSold", flag(s.sold),
                "discount_name", Plan.name(plan.discounts, s.discount), "loc1_name", Plan.name(plan.loc1, s.loc1),
                "loc2_name", Plan.name(plan.loc2, s.loc2), "side_name", Plan.name(plan.sides, s.side),
                "number", String.valueOf(s.number), "ticket_w_places", flag(s.with_places),
                "id_gate_group", String.valueOf(s.gate), "history", new ArrayList<>(s.history));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private Reply json(Object o) {
        return new Reply(200, gson.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
