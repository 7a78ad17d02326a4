// Stands in for the taxi backend (token, /api/users, SignalR hub taxiHub, driver photos) and the directions service; /console/ plays the drivers' app.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory backend on 127.0.0.1: REST API, the hub over SignalR 2 (server-sent events), directions,
 * and a console through which drivers answer the riders.
 */
public class BackendServer {
    static final Gson G = new Gson();
    static final Object LOCK = new Object();
    static final AtomicInteger SEQ = new AtomicInteger(); // ids of calls, trips and reservations
    static final int DAY = 86400;
    static final Map<String, Conn> conns = new ConcurrentHashMap<>(); // hub connections by token
    static final Map<String, String> riderConn = new ConcurrentHashMap<>(); // rider number -> newest connection
    static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    static final String DENIED = "Authorization has been denied for this request.";
    static final String HELP = "Drivers' console, GET /console/...: drivers | inbox?driver=ID (offered calls, reservations, riders' messages)"
            + " | sms[?to=NUMBER] | contact (riders' contact-us messages) | accept?driver=ID[&call=ID] | move?driver=ID&lat=..&lng=.. | arrive?driver=ID | start?driver=ID"
            + " | end?driver=ID[&km=..] | message?driver=ID&text=.. | cancel?driver=ID&reason=.. | dead?driver=ID"
            + " | reservation?driver=ID&id=ID[&accept=false] | startreservation?driver=ID&id=ID | block?number=NUMBER | reset (reload the seed)\n";
    static boolean started;
    static ServerSocket socket;
    static State st;

    static class State {
        List<CarType> carTypes;
        List<Driver> drivers;
        List<Rider> riders;
        Map<String, Integer> promotions;
        Map<String, Tok> tokens = new HashMap<>();
        Map<Integer, Call> calls = new LinkedHashMap<>();
        List<Reservation> reservations = new ArrayList<>();
        List<Map<String, Object>> sms = new ArrayList<>(), contact = new ArrayList<>();
    }

    static class CarType {
        int Id, CountryId;
        String EnglishName, ArabicName;
        boolean IsServiceProvider, SupportSchedule, SupportPromotion;
        double WaitingPerMinuteCost, HourCost, OpenDoorPrice, KilometerCost;
    }

    static class Driver {
        int Id, CarTypeId, CountryId;
        String Name, PhoneNumber, CarModel, CarPlateNumber;
        boolean HasImage, Offline;
        double Lat, Lng;
        Integer Call; // the call it is serving
        transient List<Object> inbox = new ArrayList<>();
    }

    static class Rider {
        String Number, Password, FirstName, LastName, Email, PushKey, code;
        int Credit;
        boolean Confirmed, PushEnabled, blocked;
        Set<String> used = new HashSet<>(); // promotion codes
    }

    static class Call {
        int id, carType, payment, phase, tripId, reservation;
        String rider, state, address, reason; // state: calling, expired, coming, here, trip, done, cancelled, declined, dead
        double lat, lng, km;
        Integer driver, driverRate, carRate;
        Set<Integer> offered = new TreeSet<>();
    }

    static class Reservation {
        int id, carType, country, payment, type;
        String rider, start, from, to, state = "pending";
        double fromLat, fromLng, toLat, toLng;
        Integer driver;
    }

    static class Conn {
        final String id = UUID.randomUUID().toString(), rider;
        final BlockingDeque<String> q = new LinkedBlockingDeque<>(); // hub messages not yet delivered
        int msg;
        volatile int gen; // which event stream currently delivers

        Conn(String rider) {
            this.rider = rider;
        }
    }

    record Tok(String number, long until) {}

    record Req(String path, Map<String, String> q, Map<String, String> h, String body, OutputStream out) {
        JsonObject f() { // JSON body, or form fields
            return body.startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : G.toJsonTree(form(body)).getAsJsonObject();
        }
    }

    static class Http extends RuntimeException {
        final int code;

        Http(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(System.getProperty("taxi.backend", "")).getPort();
        port = port > 0 ? port : 18080;
        start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/ - drivers' console at http://127.0.0.1:" + port + "/console/");
        Thread.currentThread().join();
    }

    public static synchronized void start(int port) {
        if (started)
            return;
        ServerSocket ss;
        try {
            ss = socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            System.out.println("Backend: port " + port + " is taken, keeping the server already there");
            return;
        }
        st = load();
        started = true;
        POOL.execute(() -> {
            while (!ss.isClosed())
                try {
                    Socket s = ss.accept();
                    POOL.execute(() -> serve(s));
                } catch (IOException e) {
                    e.printStackTrace();
                }
        });
    }

    /** Closes the port, as a server that can't be reached; start opens it again, with the seed. */
    public static synchronized void stop() throws IOException {
        if (started)
            socket.close();
        started = false;
    }

    static State load() {
        return G.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8), State.class);
    }

    // ---- HTTP: one request per connection

    static void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] rl = line(in).split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l = line(in); !l.isEmpty(); l = line(in))
                h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
            // Only a Content-Length body is read, so a chunked request body, which HTTP/1.1
            // servers accept, arrives here as an empty string. Each socket also serves a single
            // request and is then closed, with no keep-alive.
            String body = new String(in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0"))), UTF_8).trim();
            int i = rl[1].indexOf('?');
            route(new Req((i < 0 ? rl[1] : rl[1].substring(0, i)).toLowerCase(), form(i < 0 ? "" : rl[1].substring(i + 1)), h, body,
                    new BufferedOutputStream(s.getOutputStream())));
        } catch (Exception e) {
            // the client went away
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0)
                throw new EOFException();
            if (c != '\r')
                b.append((char) c);
        }
        return b.toString();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String p : s.split("&"))
            if (p.indexOf('=') > 0)
                m.put(URLDecoder.decode(p.substring(0, p.indexOf('=')), UTF_8), URLDecoder.decode(p.substring(p.indexOf('=') + 1), UTF_8));
        return m;
    }

    static void head(OutputStream o, String status, String headers) throws IOException {
        o.write(("HTTP/1.1 " + status + "\r\n" + headers + "\r\n\r\n").getBytes(UTF_8));
    }

    static void reply(OutputStream o, int code, String type, byte[] b) throws IOException {
        head(o, code + (code == 200 ? " OK" : code == 401 ? " Unauthorized" : code == 404 ? " Not Found" : " Bad Request"),
                "Content-Type: " + type + "\r\nContent-Length: " + b.length + "\r\nConnection: close");
        o.write(b);
        o.flush();
    }

    static void json(Req r, int code, Object o) throws IOException {
        reply(r.out(), code, "application/json; charset=utf-8", (o instanceof String ? (String) o : G.toJson(o)).getBytes(UTF_8));
    }

    static void route(Req r) throws Exception {
        String p = r.path();
        Object res;
        try {
            if (p.startsWith("/signalr/")) {
                hub(r, p.substring(9));
                return;
            }
            synchronized (LOCK) {
                if (p.matches("/uploads/drivers/profile/\\d+\\.png")) {
                    Driver d = driver(Integer.valueOf(p.replaceAll("\\D", "")));
                    if (d == null || !d.HasImage)
                        throw new Http(404, "No photo");
                    reply(r.out(), 200, "image/png", photo(d.Id));
                    return;
                }
                res = p.equals("/token") ? token(r.f()) : p.startsWith("/api/users/") ? api(r, p.substring(11))
                        : p.startsWith("/console") ? console(r.q(), p.substring(8)) : p.equals("/maps/api/directions/json") ? directions(r.q()) : null;
            }
            if (res == null)
                throw new Http(404, "Not found");
        } catch (RuntimeException e) {
            json(r, e instanceof Http ? ((Http) e).code : 400, m("Message", String.valueOf(e.getMessage())));
            return;
        }
        if (res instanceof String)
            reply(r.out(), 200, "text/plain; charset=utf-8", ((String) res).getBytes(UTF_8));
        else
            json(r, 200, res);
    }

    // ---- SignalR 2, protocol 1.3 as signalr4j speaks it: negotiate, connect/reconnect (server-sent events), send, start, abort

    static void hub(Req r, String a) throws Exception {
        Conn c = conns.get(r.q().getOrDefault("connectionToken", ""));
        if (a.equals("negotiate")) {
            Rider u;
            synchronized (LOCK) {
                u = user(r.q().getOrDefault("access_token", ""));
            }
            if (u == null)
                throw new Http(401, DENIED);
            c = new Conn(u.Number);
            conns.put(c.id, c);
            // ConnectionToken and ConnectionId are the same UUID, and TryWebSockets is always
            // false. An ASP.NET SignalR 2 server issues a protected connection token that is
            // separate from the connection id.
            json(r, 200, m("Url", "/signalr", "ConnectionToken", c.id, "ConnectionId", c.id, "KeepAliveTimeout", 20.0, "DisconnectTimeout", 30.0,
                    "TryWebSockets", false, "ProtocolVersion", r.q().getOrDefault("clientProtocol", "1.3")));
            return;
        }
        if (c == null)
            throw new Http(400, "Unknown connection");
        switch (a) {
            case "start" -> json(r, 200, m("Response", "started"));
            case "send" -> json(r, 200, invoke(c, r.f().get("data").getAsString()));
            case "abort" -> {
                conns.remove(c.id);
                riderConn.remove(c.rider, c.id);
                c.gen++;
                json(r, 200, "");
            }
            case "connect", "reconnect" -> {
                // Only serverSentEvents is served. A SignalR 2 server also offers the webSockets
                // and longPolling transports, so a client that falls back to either of them gets a
                // 400 here.
                if (!"serverSentEvents".equals(r.q().get("transport")))
                    throw new Http(400, "Only serverSentEvents is served");
                if (a.equals("connect"))
                    synchronized (LOCK) {
                        login(c);
                    }
                events(r.out(), c);
            }
            default -> throw new Http(404, "Not found");
        }
    }

    static void login(Conn c) {
        String old = riderConn.put(c.rider, c.id);
        Conn oc = old == null || old.equals(c.id) ? null : conns.get(old);
        if (oc != null)
            send(oc, "SecondLogin", key());
        Rider u = rider(c.rider);
        if (u != null && u.blocked)
            send(c, "NotApproved");
    }

    /** Server-sent events: the connection's queued messages, or a keep-alive every 10 s, until the client goes or reconnects. */
    static void events(OutputStream o, Conn c) throws IOException {
        int g = ++c.gen;
        head(o, "200 OK", "Content-Type: text/event-stream\r\nCache-Control: no-cache\r\nConnection: close");
        o.write("data: initialized\n\n".getBytes(UTF_8));
        o.flush();
        while (true) {
            List<String> l = new ArrayList<>();
            try {
                String s = c.q.poll(10, TimeUnit.SECONDS);
                if (s != null) {
                    l.add(s);
                    c.q.drainTo(l);
                }
                if (c.gen != g)
                    throw new IOException("replaced");
                o.write(("data: " + (l.isEmpty() ? "{}" : "{\"C\":\"" + ++c.msg + "\",\"M\":[" + String.join(",", l) + "]}") + "\n\n").getBytes(UTF_8));
                o.flush();
            } catch (IOException | InterruptedException e) {
                // A reconnect here does not read the message cursor a SignalR client sends.
                // Redelivery rests only on this per-connection queue, into which any batch that
                // could not be written goes back in its original order.
                for (int i = l.size(); i-- > 0; )
                    c.q.offerFirst(l.get(i));
                return;
            }
        }
    }

    static String invoke(Conn c, String data) {
        JsonObject o = new JsonParser().parse(data).getAsJsonObject();
        String id = o.get("I").getAsString();
        try {
            if (!o.get("H").getAsString().equalsIgnoreCase("taxiHub"))
                throw new Http(404, "Unknown hub");
            synchronized (LOCK) {
                call(c, o.get("M").getAsString().toLowerCase(), o.getAsJsonArray("A"));
            }
            return G.toJson(m("I", id));
        } catch (RuntimeException e) {
            return G.toJson(m("I", id, "E", String.valueOf(e.getMessage())));
        }
    }

    static void send(Conn c, String method, Object... args) {
        System.out.println("hub -> " + c.rider + " " + method + G.toJson(args));
        c.q.add(G.toJson(m("H", "taxiHub", "M", method, "A", args)));
    }

    static void push(String rider, String method, Object... args) {
        Conn c = conns.get(riderConn.getOrDefault(rider, ""));
        if (c != null)
            send(c, method, args);
    }

    // ---- hub methods, in HubCalls' argument order

    static void call(Conn c, String method, JsonArray a) {
        Rider u = rider(c.rider);
        if (u == null)
            throw new Http(401, "Unknown rider");
        switch (method) {
            case "getphase" -> getPhase(u, a);
            case "clientreplay" -> { // accept, driverId
                Call k = active(u, a.get(1).getAsInt());
                boolean ok = a.get(0).getAsBoolean();
                note(driver(k.driver), u.Number, (ok ? "confirmed call #" : "declined call #") + k.id);
                if (!ok)
                    end(k, "declined");
            }
            case "cancel_waiting" -> { // driverId, reason, callId
                Call k = st.calls.get(a.get(2).getAsInt());
                if (k == null || !k.rider.equals(u.Number))
                    k = active(u, a.get(0).getAsInt());
                k.reason = s(a.get(1));
                end(k, "cancelled");
                note(driver(k.driver), u.Number, "cancelled call #" + k.id + ": " + k.reason);
            }
            case "clientsendmessage" -> { // driverId, message
                Driver d = driver(a.get(0).getAsInt());
                if (d == null)
                    throw new Http(404, "Unknown driver");
                note(d, u.Number, s(a.get(1)));
            }
            case "ratetrip" -> { // tripId, driverRate, carRate
                Call k = st.calls.values().stream().filter(x -> x.rider.equals(u.Number) && "done".equals(x.state) && x.tripId == a.get(0).getAsInt())
                        .findFirst().orElseThrow(() -> new Http(404, "No such trip"));
                k.driverRate = a.get(1).getAsInt();
                k.carRate = a.get(2).getAsInt();
                note(driver(k.driver), u.Number, "rated trip #" + k.tripId + ": driver " + k.driverRate + ", car " + k.carRate);
            }
            case "newreservation" -> reserve(u, a);
            case "imconnected" -> push(u.Number, "imconnected", u.Number);
            case "updateclientcredit" -> push(u.Number, "CreditUpdated", String.valueOf(u.Credit));
            default -> throw new Http(404, "Unknown method " + method);
        }
    }

    // phase, lat, lng, place, carTypeId, paymentTypeId, applicationId, latTo, lngTo, placeTo
    static void getPhase(Rider u, JsonArray a) {
        int phase = a.get(0).getAsInt(), type = a.get(4).getAsInt();
        double lat = a.get(1).getAsDouble(), lng = a.get(2).getAsDouble(), radius = phase == 2 ? 10 : phase == 3 ? 25 : phase == 4 ? 50 : 5;
        Call k = null;
        for (Call x : st.calls.values())
            if (x.rider.equals(u.Number) && "calling".equals(x.state))
                k = x;
        if (k != null && phase == 1)
            k.state = "expired";
        if (k == null || phase == 1)
            k = newCall(u.Number, "calling");
        k.phase = phase;
        k.lat = lat;
        k.lng = lng;
        k.address = s(a.get(3));
        k.carType = type;
        k.payment = a.get(5).getAsInt();
        List<Driver> found = new ArrayList<>();
        for (Driver d : st.drivers)
            if (d.Call == null && !d.Offline && d.CarTypeId == type && km(lat, lng, d.Lat, d.Lng) <= radius) {
                found.add(d);
                k.offered.add(d.Id);
            }
        System.out.println("call #" + k.id + " of " + u.Number + " (phase " + phase + ", " + (int) radius + " km) offered to drivers " + k.offered);
        push(u.Number, "cars", key(), G.toJson(m("items", found)));
    }

    // carTypeId, startDateTime, startAddress, endAddress, startLat, startLng, endLat, endLng, countryId, paymentTypeId, reservationTypeId
    static void reserve(Rider u, JsonArray a) {
        int type = a.get(0).getAsInt(), country = a.get(8).getAsInt();
        CarType t = carType(type);
        String cause = st.carTypes.stream().noneMatch(x -> x.CountryId == country && x.SupportSchedule) ? "3"
                : t == null || !t.SupportSchedule ? "2" : soon(s(a.get(1))) ? "1" : null;
        if (cause != null) {
            push(u.Number, "BadReservation", cause);
            return;
        }
        Reservation r = new Reservation();
        r.id = SEQ.incrementAndGet();
        r.rider = u.Number;
        r.carType = type;
        r.start = s(a.get(1));
        r.from = s(a.get(2));
        r.to = s(a.get(3));
        r.fromLat = a.get(4).getAsDouble();
        r.fromLng = a.get(5).getAsDouble();
        r.toLat = a.get(6).getAsDouble();
        r.toLng = a.get(7).getAsDouble();
        r.country = country;
        r.payment = a.get(9).getAsInt();
        r.type = a.get(10).getAsInt();
        st.reservations.add(r);
        push(u.Number, "ReservationDone", key(), r.id);
    }

    /** Less than 2 h ahead, with 5 minutes' grace for the time the rider spent in the dialog; the app sends e.g. 2025-03-05T14:30:00. */
    static boolean soon(String when) {
        try {
            return LocalDateTime.parse(when, DateTimeFormatter.ofPattern("u-M-d'T'H:m:s")).isBefore(LocalDateTime.now().plusMinutes(115));
        } catch (RuntimeException e) {
            return true;
        }
    }

    static Call newCall(String rider, String state) {
        Call k = new Call();
        k.id = SEQ.incrementAndGet();
        k.rider = rider;
        k.state = state;
        st.calls.put(k.id, k);
        return k;
    }

    /** The rider's latest call with that driver that has not ended. */
    static Call active(Rider u, int driverId) {
        Call r = null;
        for (Call k : st.calls.values())
            if (k.rider.equals(u.Number) && Objects.equals(k.driver, driverId) && k.state.matches("coming|here|trip|dead"))
                r = k;
        if (r == null)
            throw new Http(404, "No such call");
        return r;
    }

    static void end(Call k, String state) {
        k.state = state;
        Driver d = driver(k.driver);
        if (d != null && Objects.equals(d.Call, k.id))
            d.Call = null;
    }

    static void note(Driver d, String from, String text) {
        if (d != null) {
            d.inbox.add(m("from", from, "text", text));
            System.out.println("driver " + d.Id + " <- " + from + ": " + text);
        }
    }

    // ---- REST

    static Object token(JsonObject f) {
        String n = s(f.get("username")); // CLIENT_APP_ID "1" + number
        Rider u = n != null && n.startsWith("1") ? rider(n.substring(1)) : null;
        if (u == null || !u.Confirmed || u.blocked || !u.Password.equals(s(f.get("password"))) || !"password".equals(s(f.get("grant_type"))))
            throw new Http(400, "The user name or password is incorrect.");
        String t = UUID.randomUUID().toString();
        st.tokens.put(t, new Tok(u.Number, System.currentTimeMillis() + DAY * 1000L));
        return m("access_token", t, "token_type", "bearer", "expires_in", DAY);
    }

    static Object api(Req r, String a) {
        JsonObject f = r.f();
        if (a.equals("register")) {
            Rider u = rider(need(f, "Number"));
            if (u != null)
                return u.Confirmed ? m("Success", false, "Code", "5", "Message", "This number is already registered")
                        : m("Success", false, "Code", "6", "Message", "This number is registered but not confirmed");
            if (byEmail(need(f, "Email")) != null)
                return m("Success", false, "Code", "7", "Message", "This e-mail is already registered");
            u = new Rider();
            u.Number = need(f, "Number");
            u.Password = need(f, "Password");
            u.FirstName = need(f, "FirstName");
            u.LastName = need(f, "LastName");
            u.Email = need(f, "Email");
            st.riders.add(u);
            newCode(u);
            return m("Success", true, "Message", "Registered");
        }
        if (a.equals("requestcode") || a.equals("confirm")) {
            Rider u = rider(s(f.get("Number")));
            if (a.equals("confirm")) {
                boolean ok = u != null && u.code != null && u.code.equals(s(f.get("Code")));
                if (ok) {
                    u.Confirmed = true;
                    u.code = null;
                }
                return m("Success", ok);
            }
            if (u == null)
                return m("Success", false, "Message", "Unknown number");
            if (!u.Confirmed) {
                newCode(u);
                return m("Success", true, "Message", "Code");
            }
            sms(u.Number, "Your password is " + u.Password);
            return m("Success", true, "Message", "Password sent");
        }
        Rider u = user(String.valueOf(r.h().get("authorization")).replaceFirst("(?i)^bearer\\s+", ""));
        if (u == null)
            throw new Http(401, DENIED);
        switch (a) {
            case "fetchprofile":
                return m("Success", "true", "Message", "", "Client", m("FirstName", u.FirstName, "LastName", u.LastName, "Password", u.Password, "email", u.Email));
            case "updateprofile": {
                String mail = need(f, "Email"), pw = s(f.get("NewPassword"));
                Rider o = byEmail(mail);
                if (o != null && o != u)
                    return m("Success", "false", "Message", "This e-mail is already registered");
                u.FirstName = need(f, "FirstName");
                u.LastName = need(f, "LastName");
                u.Email = mail;
                if (pw != null && !pw.isEmpty())
                    u.Password = pw;
                return m("Success", "true");
            }
            case "updatepush":
                u.PushEnabled = "true".equals(s(f.get("PushEnabled")));
                u.PushKey = s(f.get("PushKey"));
                return m("Success", "true");
            case "getpromotion":
                return m("Code", 3, "Promotion", u.Credit);
            case "addpromotioncode": {
                String code = need(f, "Code").trim().toUpperCase();
                Integer credit = st.promotions.get(code);
                if (credit == null)
                    return m("Code", "1", "Message", "Unknown code");
                if (!u.used.add(code))
                    return m("Code", "2", "Message", "Code already used");
                u.Credit += credit;
                return m("Code", "3", "Client", G.toJson(m("CurrentCredit", u.Credit)));
            }
            case "cartypes": {
                int country = f.get("CountryId").getAsInt();
                return m("CarTypes", st.carTypes.stream().filter(t -> t.CountryId == country).toList());
            }
            case "invitefriends": {
                String text = need(f, "Title") + ": " + need(f, "Body") + " (" + u.FirstName + " " + u.LastName + ", " + u.Number + ")";
                JsonArray numbers = f.getAsJsonArray("Numbers");
                if (numbers == null || numbers.size() == 0)
                    throw new Http(400, "Numbers is required");
                for (JsonElement n : numbers)
                    sms(n.getAsString(), text);
                return m("Success", "true");
            }
            case "contactus":
                st.contact.add(m("from", u.Number, "Title", need(f, "Title"), "Body", need(f, "Body")));
                System.out.println("contact us from " + u.Number + ": " + need(f, "Title") + " / " + need(f, "Body"));
                return m("Success", "true");
        }
        return null;
    }

    static String need(JsonObject f, String k) {
        String v = s(f.get(k));
        if (v == null || v.isEmpty())
            throw new Http(400, k + " is required");
        return v;
    }

    static void newCode(Rider u) {
        u.code = String.format(Locale.ROOT, "%06d", ThreadLocalRandom.current().nextInt(1000000));
        sms(u.Number, "Your confirmation code is " + u.code);
    }

    /**
     * No message leaves the process: each one is only kept in st.sms, where /console/sms can list
     * it, and printed to the console.
     */
    static void sms(String to, String text) { // the SMS gateway
        st.sms.add(m("to", to, "text", text));
        System.out.println("SMS to " + to + ": " + text);
    }

    // ---- drivers' console

    static Object console(Map<String, String> q, String a) {
        switch (a) {
            case "", "/":
                return HELP;
            case "/drivers":
                return st.drivers;
            case "/contact":
                return st.contact;
            case "/sms":
                return st.sms.stream().filter(x -> !q.containsKey("to") || x.get("to").equals(q.get("to"))).toList();
            case "/reset":
                st = load();
                return m("ok", true);
            case "/block": {
                Rider u = rider(q.get("number"));
                if (u == null)
                    throw new Http(404, "Unknown rider");
                u.blocked = true;
                push(u.Number, "NotApproved");
                return m("ok", true);
            }
        }
        Driver d = driver(Integer.valueOf(q.getOrDefault("driver", "0")));
        if (d == null)
            throw new Http(404, "Unknown driver");
        Call k = d.Call == null ? null : st.calls.get(d.Call);
        switch (a) {
            case "/inbox":
                return m("current", k, "calls", st.calls.values().stream().filter(x -> "calling".equals(x.state) && x.offered.contains(d.Id)).toList(),
                        "reservations", st.reservations.stream().filter(x -> "pending".equals(x.state) && x.carType == d.CarTypeId || Objects.equals(x.driver, d.Id)).toList(),
                        "messages", d.inbox);
            case "/accept": {
                idle(k);
                Call c = null;
                for (Call x : st.calls.values())
                    if ("calling".equals(x.state) && x.offered.contains(d.Id) && (!q.containsKey("call") || q.get("call").equals("" + x.id)))
                        c = x;
                if (c == null)
                    throw new Http(404, "No call offered to this driver");
                c.state = "coming";
                c.driver = d.Id;
                d.Call = c.id;
                push(c.rider, "DriverReply", key(), true, d.Id, c.id);
                return c;
            }
            case "/move": {
                double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
                if (k != null && k.state.equals("trip"))
                    k.km += km(d.Lat, d.Lng, lat, lng);
                d.Lat = lat;
                d.Lng = lng;
                d.Offline = false;
                if (k != null && k.state.equals("coming"))
                    push(k.rider, "driverUpdate", key(), d.Id, lat, lng);
                if (k != null && k.state.equals("trip"))
                    push(k.rider, "tripUpdate", key(), k.tripId, lat, lng);
                return d;
            }
            case "/arrive":
                need(k, "coming").state = "here";
                push(k.rider, "DriverHere", key(), d.Id);
                return k;
            case "/start":
                need(k, "here").state = "trip";
                k.tripId = SEQ.incrementAndGet();
                k.km = 0;
                push(k.rider, "StartTrip", key(), k.tripId);
                return k;
            case "/end": {
                need(k, "trip");
                if (q.containsKey("km"))
                    k.km = Double.parseDouble(q.get("km"));
                CarType t = carType(k.carType);
                Rider u = rider(k.rider);
                double cost = round(t.OpenDoorPrice + k.km * t.KilometerCost);
                int last = u.Credit, used = k.payment == 2 ? Math.min(last, (int) Math.ceil(cost)) : 0; // payment 2: Promotion
                u.Credit -= used;
                if (used > 0)
                    push(u.Number, "substract", key(), last, used, u.Credit);
                push(u.Number, "TripSummary", key(), 1, k.tripId, cost, round(k.km), last, used, u.Credit, round(Math.max(0, cost - used)));
                end(k, "done");
                return k;
            }
            case "/message":
                need(k, "coming|here|trip");
                push(k.rider, "Message", key(), String.valueOf(d.Id), q.getOrDefault("text", ""));
                return m("ok", true);
            case "/cancel":
                need(k, "coming|here").reason = q.getOrDefault("reason", "");
                end(k, "cancelled");
                push(k.rider, "CancelComing", key(), k.id, d.Id, k.reason);
                return k;
            case "/dead":
                d.Offline = true;
                if (k != null) {
                    end(k, "dead");
                    push(k.rider, "DriverDead", d.Id);
                }
                return d;
            case "/reservation": {
                Reservation r = reservation(q, "pending");
                if (r.carType != d.CarTypeId)
                    throw new Http(400, "Another car type");
                boolean ok = !"false".equals(q.get("accept"));
                r.state = ok ? "accepted" : "rejected";
                r.driver = ok ? d.Id : null;
                push(r.rider, "reservationConfirm", key(), d.Id, r.id, ok);
                return r;
            }
            case "/startreservation": {
                idle(k);
                Reservation r = reservation(q, "accepted");
                if (!Objects.equals(r.driver, d.Id))
                    throw new Http(400, "Not this driver's reservation");
                Call c = newCall(r.rider, "coming");
                c.carType = r.carType;
                c.payment = r.payment;
                c.lat = r.fromLat;
                c.lng = r.fromLng;
                c.address = r.from;
                c.reservation = r.id;
                c.driver = d.Id;
                d.Call = c.id;
                r.state = "started";
                push(r.rider, "StartReservation", key(), r.id, d.Id, d.HasImage, d.CarModel, d.CarPlateNumber, d.Name, d.PhoneNumber, d.Lat, d.Lng);
                return c;
            }
        }
        return null;
    }

    static void idle(Call k) {
        if (k != null)
            throw new Http(400, "Driver is busy with call #" + k.id);
    }

    static Call need(Call k, String states) {
        if (k == null || !k.state.matches(states))
            throw new Http(400, "Driver has no call in state " + states);
        return k;
    }

    static Reservation reservation(Map<String, String> q, String state) {
        for (Reservation r : st.reservations)
            if (("" + r.id).equals(q.get("id")) && r.state.equals(state))
                return r;
        throw new Http(404, "No " + state + " reservation " + q.get("id"));
    }

    // ---- directions

    static Object directions(Map<String, String> q) {
        double[] o = latLng(q.get("origin")), e = latLng(q.get("destination"));
        // Origin and destination are read only as "lat,lng" pairs, and no API key is checked. The
        // public Directions API also resolves addresses and place IDs; here those get
        // INVALID_REQUEST with no routes.
        if (o == null || e == null)
            return m("status", "INVALID_REQUEST", "routes", List.of());
        // The distance is the great-circle length of a straight line, not a road route. For
        // example, 3 km gives d = 3000 m and s = 3000 / 8.33 = 360 s, so min = 6 and the duration
        // text reads "6 mins".
        double d = km(o[0], o[1], e[0], e[1]) * 1000;
        long s = Math.round(d / (30 / 3.6)), min = Math.max(1, Math.round(s / 60.0)); // at 30 km/h in town
        StringBuilder p = new StringBuilder(); // a straight route of 5 points, as an encoded polyline
        long[] last = new long[2];
        for (int i = 0; i <= 4; i++)
            for (int k = 0; k < 2; k++) {
                long v = Math.round((o[k] + (e[k] - o[k]) * i / 4) * 1e5), x = v - last[k] < 0 ? ~((v - last[k]) << 1) : (v - last[k]) << 1;
                last[k] = v;
                for (; x >= 0x20; x >>= 5)
                    p.append((char) ((0x20 | (x & 0x1f)) + 63));
                p.append((char) (x + 63));
            }
        String dt = d < 1000 ? Math.round(d) + " m" : String.format(Locale.ROOT, "%.1f km", d / 1000);
        String tt = min < 60 ? unit(min, "min") : unit(min / 60, "hour") + (min % 60 > 0 ? " " + unit(min % 60, "min") : "");
        return m("status", "OK", "routes", List.of(m("legs", List.of(m("distance", m("text", dt, "value", Math.round(d)),
                "duration", m("text", tt, "value", s), "start_location", m("lat", o[0], "lng", o[1]), "end_location", m("lat", e[0], "lng", e[1]))),
                "overview_polyline", m("points", p.toString()))));
    }

    static String unit(long n, String w) {
        return n + " " + w + (n == 1 ? "" : "s");
    }

    static double[] latLng(String s) {
        try {
            String[] a = s.split(",");
            return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- helpers

    static byte[] photo(int id) throws IOException { // a plain square, one colour per driver
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new int[]{0x2E7D32, 0x1565C0, 0xC62828, 0x6A1B9A, 0xEF6C00}[id % 5];
        for (int i = 0; i < 64 * 64; i++)
            im.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String s(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String key() {
        return UUID.randomUUID().toString();
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
    }

    static double round(double x) {
        return Math.round(x * 100) / 100.0;
    }

    static Rider user(String token) {
        Tok t = st.tokens.get(token);
        return t == null || t.until() < System.currentTimeMillis() ? null : rider(t.number());
    }

    static Rider rider(String number) {
        return st.riders.stream().filter(u -> u.Number.equals(number)).findFirst().orElse(null);
    }

    static Rider byEmail(String mail) {
        return st.riders.stream().filter(u -> u.Email.equalsIgnoreCase(mail)).findFirst().orElse(null);
    }

    static Driver driver(Integer id) {
        return st.drivers.stream().filter(d -> id != null && d.Id == id).findFirst().orElse(null);
    }

    static CarType carType(int id) {
        return st.carTypes.stream().filter(t -> t.Id == id).findFirst().orElse(null);
    }
}
