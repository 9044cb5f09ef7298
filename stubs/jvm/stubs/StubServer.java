// Stands in for the app's backend server, which can't be had here: plain HTTP on port 80 and HTTPS
// on 443 at the address the hosts file gives www.rideapp.example, answering every URL the app names
// from users, rides and drivers seeded from stubs/seed.tsv, and serving the photos in stubs/fotos/.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** A passenger: every field posted at sign-up (or seeded), under the keys the app posts. */
    public static class User {
        public String id;
        public boolean banido;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public static class Driver {
        public String id, nome, placa, phone, moto, ano, experiencia, token, fotoRosto, fotoMoto;
        public double lat, lng;
        public final List<Integer> notas = new ArrayList<>(), notasMoto = new ArrayList<>();
        /** The ride this driver has, null while free. */
        public Ride ride;
        /** What passengers sent to this driver (all posted fields). */
        public final List<Map<String, String>> messages = new ArrayList<>();
    }

    public static class Ride {
        public static final int PROCURANDO = 1, ACEITA = 2, CANCELADA = 3, CANCELADA_MOTOTAXI = 4;
        public String id, userId;
        public double lat, lng;
        public int status = PROCURANDO;
        /** The driver given the ride; kept after a cancel. */
        public Driver driver;
        /** The fields posted when it was created and when a driver was asked for. */
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    private static final String P = "/zhfldmvhwbd/";
    private static final List<User> users = new ArrayList<>();
    private static final List<Driver> drivers = new ArrayList<>();
    private static final List<Ride> rides = new ArrayList<>();
    private static final List<Map<String, String>> ratings = new ArrayList<>();
    private static final List<Map<String, String>> messages = new ArrayList<>();
    private static boolean loaded;
    private static int nextUser, nextRide;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private StubServer() {
    }

    /** Binds port 80 and 443 once; later calls do nothing until stop(). */
    public static synchronized void start() {
        if (http != null) return;
        load();
        final Exception[] failure = new Exception[1];
        // The server's dispatcher threads inherit daemon status from the thread that starts them.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bind();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            stop();
            throw new IllegalStateException("stub server did not start", failure[0]);
        }
    }

    private static void bind() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress address = InetAddress.getByName("www.rideapp.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(pool);
            server.start();
        }
    }

    /** Closes both listeners; start() binds them again. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /** Back to the seed: seeded users and drivers (free, at their places), no rides, ratings or messages. */
    public static synchronized void reset() {
        users.clear();
        drivers.clear();
        rides.clear();
        ratings.clear();
        messages.clear();
        nextUser = 1;
        nextRide = 1;
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(System.getProperty("stub.seed", "stubs/seed.tsv")).toPath(),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub seed not read", e);
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            if (c[0].equals("driver")) {
                Driver d = new Driver();
                d.id = c[1];
                d.nome = c[2];
                d.placa = c[3];
                d.phone = c[4];
                d.moto = c[5];
                d.ano = c[6];
                d.experiencia = c[7];
                d.lat = Double.parseDouble(c[8]);
                d.lng = Double.parseDouble(c[9]);
                d.token = c[10];
                d.fotoRosto = c[11];
                d.fotoMoto = c[12];
                for (String n : c[13].split(",")) d.notas.add(Integer.valueOf(n.trim()));
                for (String n : c[14].split(",")) d.notasMoto.add(Integer.valueOf(n.trim()));
                drivers.add(d);
            } else if (c[0].equals("user")) {
                User u = new User();
                u.id = c[1];
                String[] keys = {"provider", "id_social", "email", "nome", "celular"};
                for (int i = 0; i < keys.length; i++) {
                    if (!c[i + 2].isEmpty()) u.fields.put(keys[i], c[i + 2]);
                }
                u.banido = c[7].equals("1");
                users.add(u);
                nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
            }
        }
        loaded = true;
    }

    public static synchronized List<User> users() {
        load();
        return new ArrayList<>(users);
    }

    public static synchronized List<Driver> drivers() {
        load();
        return new ArrayList<>(drivers);
    }

    public static synchronized List<Ride> rides() {
        load();
        return new ArrayList<>(rides);
    }

    /** Every rating posted, with all its fields. */
    public static synchronized List<Map<String, String>> ratings() {
        return new ArrayList<>(ratings);
    }

    /** Every message sent to a known driver, in order, with all its fields. */
    public static synchronized List<Map<String, String>> messages() {
        return new ArrayList<>(messages);
    }

    /** What the driver's app does on cancelling an accepted ride: status 4, driver free. */
    public static synchronized void driverCancels(String rideId) {
        Ride r = ride(rideId);
        if (r == null || r.status != Ride.ACEITA) throw new IllegalStateException("no accepted ride " + rideId);
        r.status = Ride.CANCELADA_MOTOTAXI;
        r.driver.ride = null;
    }

    public static synchronized void moveDriver(String driverId, double lat, double lng) {
        load();
        for (Driver d : drivers) {
            if (d.id.equals(driverId)) {
                d.lat = lat;
                d.lng = lng;
                return;
            }
        }
        throw new IllegalArgumentException("no driver " + driverId);
    }

    private static void load() {
        if (!loaded) reset();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/fotos/")) {
                String name = path.substring(7);
                File file = new File(System.getProperty("stub.fotos", "stubs/fotos"), name);
                if (name.matches("[\\w-]+\\.png") && file.isFile()) body = Files.readAllBytes(file.toPath());
                type = "image/png";
            } else {
                Map<String, String> form = new LinkedHashMap<>();
                try (InputStream in = exchange.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
                }
                String json = answer(path, form);
                if (json != null) body = json.getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** The JSON answer to a form posted to path, or null for an unknown path. */
    private static synchronized String answer(String path, Map<String, String> p) {
        load();
        switch (path) {
            case P + "passageiro/passageiro_register.php":
                return register(p);
            case P + "corrida/criar_corrida.php":
                for (User u : users) {
                    if (u.id.equals(p.get("id_cliente"))) {
                        Ride r = new Ride();
                        r.id = String.valueOf(nextRide++);
                        r.userId = u.id;
                        r.lat = number(p.get("lat"));
                        r.lng = number(p.get("lng"));
                        r.fields.putAll(p);
                        rides.add(r);
                        return json("error", "noerror", "id_corrida", r.id);
                    }
                }
                return json("error", "error");
            case P + "corrida/procura_moto.php":
                return procuraMoto(p);
            case P + "passageiro/cancela_corrida.php": {
                Ride r = ride(p.get("id_corrida"));
                if (r == null || (r.status != Ride.PROCURANDO && r.status != Ride.ACEITA)) {
                    return json("error", "error", "success", "0");
                }
                r.status = Ride.CANCELADA;
                if (r.driver != null) r.driver.ride = null;
                return json("error", "noerror", "success", "1");
            }
            case P + "passageiro/location_mototaxi_request.php":
                return location(p);
            case P + "send_messenger.php":
                for (Driver d : drivers) {
                    if (d.token.equals(p.get("mototaxi_token"))) {
                        d.messages.add(p);
                        messages.add(p);
                        return json("success", "1");
                    }
                }
                return json("success", "0");
            case P + "avaliacao/send_avaliacao.php":
                ratings.add(p);
                return json("error", "noerror");
            default:
                return null;
        }
    }

    private static String register(Map<String, String> p) {
        String provider = p.get("provider");
        if ("manual".equals(provider)) {
            if (missing(p, "email", "nome", "celular", "senha")) return json("error", "error");
            for (User u : users) {
                if (p.get("email").equalsIgnoreCase(u.fields.get("email"))) return json("error", "email");
            }
        } else if ("facebook".equals(provider) || "google".equals(provider)) {
            if (missing(p, "id_social", "nome", "celular")) return json("error", "error");
            for (User u : users) {
                if (provider.equals(u.fields.get("provider")) && p.get("id_social").equals(u.fields.get("id_social"))) {
                    if (u.banido) return json("error", "banido");
                    u.fields.putAll(p);
                    return json("error", "noerror", "id_register", u.id);
                }
            }
        } else {
            return json("error", "error");
        }
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.fields.putAll(p);
        users.add(u);
        return json("error", "noerror", "id_register", u.id);
    }

    private static String procuraMoto(Map<String, String> p) {
        Ride r = ride(p.get("id_corrida"));
        if ("send_request".equals(p.get("key"))) {
            if (r == null || r.status != Ride.PROCURANDO) return json("error", "error");
            r.fields.putAll(p);
            double lat = number(p.get("lat")), lng = number(p.get("lng"));
            Driver nearest = null;
            double best = number(p.get("max_dis"));
            for (Driver d : drivers) {
                double dist = distance(lat, lng, d.lat, d.lng);
                if (d.ride == null && dist <= best) {
                    nearest = d;
                    best = dist;
                }
            }
            if (nearest != null) {
                r.driver = nearest;
                r.status = Ride.ACEITA;
                nearest.ride = r;
            }
            return json("error", "noerror");
        }
        if (!"read_status".equals(p.get("key")) || r == null) return json("error", "error");
        if (r.status == Ride.CANCELADA || r.status == Ride.CANCELADA_MOTOTAXI) return json("error", "cancelada");
        if (r.driver == null) return json("error", "procurando");
        Driver d = r.driver;
        return json("error", "noerror", "mototaxiNome", d.nome, "mototaxiPlaca", d.placa,
                "mototaxiPhone", d.phone, "mototaxiMoto", d.moto, "mototaxiExperiencia", d.experiencia,
                "motoAno", d.ano, "urlRostoFoto", d.fotoRosto, "urlMototaxiFoto", d.fotoMoto,
                "notaMototaxi", grade(d.notas), "notaMoto", grade(d.notasMoto), "token_mototaxi", d.token);
    }

    private static String location(Map<String, String> p) {
        if ("all".equals(p.get("see"))) {
            List<String> kv = new ArrayList<>(Arrays.asList("error", "noerror", "total", "0"));
            double lat = number(p.get("lat_camera")), lng = number(p.get("lng_camera"));
            int n = 0;
            for (Driver d : drivers) {
                if (d.ride == null && distance(lat, lng, d.lat, d.lng) <= 10000) {
                    n++;
                    kv.addAll(Arrays.asList("lat" + n, String.valueOf(d.lat), "lng" + n, String.valueOf(d.lng)));
                }
            }
            kv.set(3, String.valueOf(n));
            return json(kv.toArray(new String[0]));
        }
        Ride r = ride(p.get("id_corrida"));
        if (!"one".equals(p.get("see")) || r == null || r.driver == null || r.status == Ride.CANCELADA) {
            return json("error", "error");
        }
        boolean cancelled = r.status == Ride.CANCELADA_MOTOTAXI;
        return json("error", "noerror", "lat", String.valueOf(r.driver.lat), "lng", String.valueOf(r.driver.lng),
                "cancelado", String.valueOf(cancelled), "status", String.valueOf(r.status));
    }

    private static Ride ride(String id) {
        for (Ride r : rides) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) return true;
        }
        return false;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Average stars as 0 to 100 with a decimal comma: 4.5 stars is "90,0". */
    private static String grade(List<Integer> stars) {
        double sum = 0;
        for (int s : stars) sum += s;
        double average = stars.isEmpty() ? 0 : sum / stars.size();
        return String.format(Locale.ROOT, "%.1f", average * 20).replace('.', ',');
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String json(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i++) {
            b.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"');
            for (char c : String.valueOf(kv[i]).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
        return b.append('}').toString();
    }
}
