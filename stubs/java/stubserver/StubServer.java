// Stand-in for the courier back end the app talks to (both its main and its Spring Boot base).
// Serves every endpoint under /api/ on 127.0.0.1, keeps its state in memory, loaded at start from
// a seed file (stubs/seed.json), and records what the app sends so tests can read it back.
// Run in the foreground: java stubserver.StubServer [seedFile] [port].
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer
{
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_SEED = "stubs/seed.json";

    static final int USER_TYPE_COURIER = 4;
    static final int USER_STATUS_ACTIVE = 2;
    static final int DELIVERY_PENDING = 2;
    static final int DELIVERY_ACCEPTED = 3;
    static final int WAYPOINT_IN_PROGRESS = 2;
    static final int WAYPOINT_CLOSED = 3;
    static final long TOKEN_SECONDS = 3600;

    private final String seedFile;
    private final int port;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    private JsonObject seed;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> deliveries = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    private final List<JsonObject> positions = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> deviceReports = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final List<JsonObject> passwordResets = new ArrayList<>();
    private final Map<Integer, Boolean> online = new HashMap<>();
    private final Map<Integer, JsonObject> pushInfo = new HashMap<>();

    /** One signed-in session, found by either of its two tokens. */
    private static class Session
    {
        int userId;
        String accessToken;
        String legacyToken;
        long expires;
    }

    /** Ends a request with an HTTP error status. */
    private static class Fail extends RuntimeException
    {
        final int code;

        Fail(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, decoded path segments after /api/, query, body and headers. */
    private class Req
    {
        String method;
        String[] segs;
        Map<String, String> query = new HashMap<>();
        String body;
        HttpExchange ex;

        boolean is(String m, String pattern)
        {
            String[] pat = pattern.split("/");
            if (!method.equals(m) || pat.length != segs.length)
            {
                return false;
            }
            for (int i = 0; i < pat.length; i++)
            {
                if (!pat[i].equals("*") && !pat[i].equals(segs[i]))
                {
                    return false;
                }
            }
            return true;
        }

        int id(int i)
        {
            try
            {
                return Integer.parseInt(segs[i]);
            }
            catch (NumberFormatException e)
            {
                throw new Fail(404, "not found: " + segs[i]);
            }
        }

        JsonObject json()
        {
            try
            {
                return JsonParser.parseString(body).getAsJsonObject();
            }
            catch (RuntimeException e)
            {
                throw new Fail(400, "malformed body");
            }
        }

        int user()
        {
            return session().userId;
        }

        /** The signed-in session, from the bearer token or the legacy session header. */
        Session session()
        {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String legacy = ex.getRequestHeaders().getFirst("x-jmprs-session-token");
            Session s = null;
            if (auth != null && auth.startsWith("Bearer "))
            {
                s = sessions.get("A" + auth.substring(7).trim());
            }
            if (s == null && legacy != null)
            {
                s = sessions.get("L" + legacy.trim());
            }
            if (s == null || s.expires < System.currentTimeMillis())
            {
                throw new Fail(401, "missing or unknown token");
            }
            return s;
        }

        /** The user named in path segment i, who must be the signed-in one. */
        JsonObject self(int i)
        {
            int me = user();
            JsonObject u = users.get(id(i));
            if (u == null)
            {
                throw new Fail(404, "no such user");
            }
            if (u.get("user_id").getAsInt() != me)
            {
                throw new Fail(403, "another user");
            }
            return u;
        }

        /**
         * The delivery in path segment i: the courier's own, or (if pendingToo) an open pending
         * one; 409 when another courier has it.
         */
        JsonObject delivery(int i, boolean pendingToo)
        {
            int me = user();
            JsonObject d = deliveries.get(id(i));
            if (d == null)
            {
                throw new Fail(404, "no such delivery");
            }
            int courier = d.get("courier_id").getAsInt();
            if (courier == me || (pendingToo && courier == 0 && status(d) == DELIVERY_PENDING))
            {
                return d;
            }
            throw new Fail(courier != 0 ? 409 : 404, "delivery not available");
        }
    }

    public StubServer()
    {
        this(DEFAULT_SEED, DEFAULT_PORT);
    }

    public StubServer(String seedFile, int port)
    {
        this.seedFile = seedFile;
        this.port = port;
    }

    public static void main(String[] args) throws IOException
    {
        StubServer stub = new StubServer(args.length > 0 ? args[0] : DEFAULT_SEED,
                args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        stub.start();
        System.out.println("Stub courier server on http://127.0.0.1:" + stub.port + "/api/ (seed " + stub.seedFile + "); Ctrl-C stops it");
    }

    /** Loads the seed (dropping any earlier state and records) and listens on 127.0.0.1. */
    public synchronized StubServer start() throws IOException
    {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map<?, ?> m : Arrays.asList(users, deliveries, sessions, online, pushInfo))
        {
            m.clear();
        }
        for (List<?> l : Arrays.asList(positions, notifications, deviceReports, uploads, passwordResets))
        {
            l.clear();
        }
        for (JsonElement u : seed.getAsJsonArray("users"))
        {
            users.put(u.getAsJsonObject().get("user_id").getAsInt(), u.getAsJsonObject().deepCopy());
        }
        for (JsonElement d : seed.getAsJsonArray("deliveries"))
        {
            deliveries.put(d.getAsJsonObject().get("delivery_id").getAsInt(), d.getAsJsonObject().deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Stops outside the lock: stopping waits for a request in progress, which takes the lock. */
    public void stop()
    {
        HttpServer running;
        synchronized (this)
        {
            running = server;
            server = null;
        }
        if (running != null)
        {
            running.stop(0);
        }
    }

    /** Positions the app sent: {user_id, source, latitude, longitude, time}. */
    public synchronized List<JsonObject> getPositions()
    {
        return new ArrayList<>(positions);
    }

    /** Bodies of POST session/notification, each with the sender's user_id added. */
    public synchronized List<JsonObject> getNotifications()
    {
        return new ArrayList<>(notifications);
    }

    /** Bodies of POST session/couriers/configurations/{userId}, each with user_id added. */
    public synchronized List<JsonObject> getDeviceReports()
    {
        return new ArrayList<>(deviceReports);
    }

    /** Waypoint signatures and object photos: {delivery_id, waypoint_id, object_id, kind, ...Signature}. */
    public synchronized List<JsonObject> getUploads()
    {
        return new ArrayList<>(uploads);
    }

    /** Bodies of POST users/new-password. */
    public synchronized List<JsonObject> getPasswordResets()
    {
        return new ArrayList<>(passwordResets);
    }

    public synchronized boolean isOnline(int userId)
    {
        return Boolean.TRUE.equals(online.get(userId));
    }

    public synchronized JsonObject getPushInfo(int userId)
    {
        return pushInfo.get(userId);
    }

    /** A copy of the stored delivery, or null. */
    public synchronized JsonObject getDelivery(int deliveryId)
    {
        JsonObject d = deliveries.get(deliveryId);
        return d == null ? null : d.deepCopy();
    }

    /**
     * What the back end does to a delivery meanwhile: with a courier id it goes (assigned) to that
     * courier, with 0 it expires or is withdrawn and is gone.
     */
    public synchronized void withdrawDelivery(int deliveryId, int courierId)
    {
        JsonObject d = deliveries.remove(deliveryId);
        if (courierId != 0)
        {
            d.addProperty("courier_id", courierId);
            setStatus(d, DELIVERY_ACCEPTED);
            deliveries.put(deliveryId, d);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException
    {
        int code;
        String out = null;
        try
        {
            String raw = ex.getRequestURI().getRawPath();
            if (!raw.startsWith("/api/"))
            {
                throw new Fail(404, "not found");
            }
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.segs = raw.substring(5).split("/");
            for (int i = 0; i < r.segs.length; i++)
            {
                r.segs[i] = URLDecoder.decode(r.segs[i], "UTF-8");
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
            {
                for (String pair : q.split("&"))
                {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                    {
                        r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            r.body = read(ex.getRequestBody());
            JsonElement result = route(r);
            code = result == null ? 204 : 200;
            out = result == null ? null : gson.toJson(result);
        }
        catch (Fail f)
        {
            code = f.code;
            JsonObject err = new JsonObject();
            err.addProperty("error", f.getMessage());
            out = gson.toJson(err);
        }
        catch (RuntimeException e)
        {
            code = 500;
            e.printStackTrace();
        }
        if (code == 401)
        {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        }
        if (out == null)
        {
            ex.sendResponseHeaders(code, -1);
        }
        else
        {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody())
            {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private JsonElement route(Req r)
    {
        // No token needed
        if (r.is("POST", "auth/courier/signin"))
        {
            return signIn(r.json());
        }
        if (r.is("POST", "users/new-password"))
        {
            JsonObject b = r.json();
            if (userByName(str(b, "username")) == null)
            {
                throw new Fail(404, "unknown username");
            }
            passwordResets.add(b);
            return null;
        }
        if (r.is("GET", "config/apps/courier"))
        {
            return seed.get("app_configuration");
        }

        // Session
        if (r.is("DELETE", "session"))
        {
            Session s = r.session();
            sessions.remove("A" + s.accessToken);
            sessions.remove("L" + s.legacyToken);
            online.put(s.userId, false);
            return null;
        }
        if (r.is("PATCH", "session"))
        {
            courierState(r.user(), r.json(), "session");
            return null;
        }
        if (r.is("PUT", "session/couriers/available"))
        {
            int me = r.user();
            courierState(me, r.json(), "available");
            online.put(me, true);
            JsonObject active = new JsonObject();
            active.add("pending_deliveries", summaries(me, DELIVERY_PENDING, DELIVERY_PENDING));
            active.add("assigned_deliveries", summaries(me, DELIVERY_ACCEPTED, 5));
            return active;
        }
        if (r.is("DELETE", "session/couriers/available"))
        {
            online.put(r.user(), false);
            return null;
        }
        if (r.is("POST", "session/couriers/configurations/*"))
        {
            JsonObject u = r.self(3);
            JsonObject b = r.json();
            b.add("user_id", u.get("user_id"));
            deviceReports.add(b);
            return null;
        }
        if (r.is("POST", "session/notification"))
        {
            int me = r.user();
            JsonObject b = r.json();
            b.addProperty("user_id", me);
            notifications.add(b);
            return null;
        }
        if (r.is("GET", "session/couriers/courierPhoneMinConfig"))
        {
            r.user();
            return seed.get("phone_min_config");
        }
        if (r.is("GET", "session/notification-types"))
        {
            r.user();
            return seed.get("notification_types");
        }
        if (r.is("GET", "session/help/couriers"))
        {
            r.user();
            return seed.get("help_contact");
        }
        if (r.is("GET", "config/rejection-motives"))
        {
            r.user();
            return seed.get("rejection_motives");
        }

        // Users
        if (r.is("GET", "users/*"))
        {
            // Besides the courier itself, the client of one of the courier's deliveries.
            JsonObject u = (isClientOf(r.id(1), r.user()) ? users.get(r.id(1)) : r.self(1)).deepCopy();
            u.remove("password");
            u.remove("transport_types");
            return u;
        }
        if (r.is("PATCH", "users/*"))
        {
            JsonObject u = r.self(1);
            copy(r.json(), u, "email", "first_name", "last_name", "telephone_nr");
            return version(u);
        }
        if (r.is("PUT", "users/*/password"))
        {
            JsonObject u = r.self(1);
            JsonObject b = r.json();
            if (!str(u, "password").equals(str(b, "old_password")))
            {
                throw new Fail(400, "wrong old password");
            }
            if (str(b, "new_password").isEmpty())
            {
                throw new Fail(400, "empty new password");
            }
            u.addProperty("password", str(b, "new_password"));
            version(u);
            return null;
        }
        if (r.is("GET", "users/*/photo"))
        {
            JsonObject u = r.self(1);
            JsonObject photo = new JsonObject();
            photo.addProperty("name", "photo-" + u.get("user_id").getAsInt() + ".png");
            photo.addProperty("mimetype", "image/png");
            photo.addProperty("base64_data", Base64.getEncoder().encodeToString(png(u.get("user_id").getAsInt())));
            return photo;
        }
        if (r.is("GET", "users/*/transport-types"))
        {
            return r.self(1).get("transport_types");
        }
        if (r.is("PATCH", "users/*/old-registration-id/*/new-registration-id/*"))
        {
            JsonObject u = r.self(1);
            JsonObject older = null;
            JsonObject newer = null;
            for (JsonElement t : u.getAsJsonArray("transport_types"))
            {
                String id = str(t.getAsJsonObject(), "registration_id");
                older = id.equals(r.segs[3]) ? t.getAsJsonObject() : older;
                newer = id.equals(r.segs[5]) ? t.getAsJsonObject() : newer;
            }
            if (older == null || newer == null)
            {
                throw new Fail(404, "no such registration id");
            }
            for (JsonElement t : u.getAsJsonArray("transport_types"))
            {
                t.getAsJsonObject().addProperty("current", t == newer);
            }
            return version(u);
        }

        // Deliveries
        if (r.is("GET", "deliveries"))
        {
            int me = r.user();
            int status;
            try
            {
                status = Integer.parseInt(r.query.get("status"));
            }
            catch (NumberFormatException e)
            {
                throw new Fail(400, "status missing");
            }
            return summaries(me, status, status);
        }
        if (r.is("GET", "deliveries/*"))
        {
            return r.delivery(1, true);
        }
        if (r.is("PUT", "deliveries/*/candidate"))
        {
            int me = r.user();
            JsonObject b = r.json();
            JsonObject d = deliveries.get(r.id(1));
            if (d == null)
            {
                throw new Fail(404, "no such delivery");
            }
            int courier = d.get("courier_id").getAsInt();
            if (courier != 0 && courier != me)
            {
                throw new Fail(409, "assigned to another courier");
            }
            if (status(d) != DELIVERY_PENDING)
            {
                throw new Fail(404, "delivery is not pending");
            }
            position(me, "candidate", b);
            d.addProperty("courier_id", me);
            setStatus(d, DELIVERY_ACCEPTED);
            version(d);
            return null;
        }
        if (r.is("PATCH", "deliveries/*"))
        {
            JsonObject d = r.delivery(1, false);
            JsonObject b = r.json();
            if (b.has("delivery_status_id"))
            {
                setStatus(d, b.get("delivery_status_id").getAsInt());
            }
            version(d);
            return null;
        }
        if (r.is("PATCH", "deliveries/*/rating"))
        {
            JsonObject d = r.delivery(1, false);
            copy(r.json(), d, "rating_client", "rating_notes_client", "rating_courier", "rating_notes_courier");
            return version(d);
        }
        if (r.is("PATCH", "deliveries/*/waypoints/*"))
        {
            JsonObject d = r.delivery(1, false);
            JsonObject w = waypoint(d, r.id(3));
            JsonObject b = r.json();
            copy(b, w, "rating", "rating_notes", "notes", "address", "contact");
            if (b.has("signature") && b.get("signature").isJsonObject())
            {
                w.addProperty("signature", true);
                upload(d, w, null, "signature", b.getAsJsonObject("signature"));
            }
            if (b.has("waypoint_status_id"))
            {
                int s = b.get("waypoint_status_id").getAsInt();
                w.addProperty("waypoint_status_id", s);
                w.addProperty("status_date", System.currentTimeMillis());
                String when = s == WAYPOINT_IN_PROGRESS ? "checkin" : s == WAYPOINT_CLOSED ? "checkout" : null;
                if (when != null)
                {
                    w.addProperty(when + "_date", System.currentTimeMillis());
                    if (b.has("position") && b.get("position").isJsonObject())
                    {
                        JsonObject pos = b.getAsJsonObject("position");
                        if (!w.has("position_chk") || !w.get("position_chk").isJsonObject())
                        {
                            w.add("position_chk", new JsonObject());
                        }
                        w.getAsJsonObject("position_chk").add(when + "_lat", pos.get("latitude"));
                        w.getAsJsonObject("position_chk").add(when + "_lon", pos.get("longitude"));
                    }
                }
            }
            if (b.has("position"))
            {
                position(r.user(), "waypoint", b);
            }
            version(d);
            return null;
        }
        if (r.is("PATCH", "deliveries/*/objects/*"))
        {
            JsonObject d = r.delivery(1, false);
            copy(r.json(), object(d, r.id(3)), "object_reference", "transport_auth", "object_type_id");
            version(d);
            return null;
        }
        if (r.is("PATCH", "deliveries/*/waypoints/*/objects/*"))
        {
            JsonObject d = r.delivery(1, false);
            JsonObject w = waypoint(d, r.id(3));
            action(w, r.id(5));
            JsonObject b = r.json();
            for (String kind : new String[] {"object_photo", "transport_authorization_photo"})
            {
                if (b.has(kind) && b.get(kind).isJsonObject())
                {
                    upload(d, w, r.id(5), kind, b.getAsJsonObject(kind));
                }
            }
            version(d);
            return null;
        }
        if (r.is("PATCH", "deliveries/*/waypoints/*/objects/*/action"))
        {
            JsonObject d = r.delivery(1, false);
            JsonObject a = action(waypoint(d, r.id(3)), r.id(5));
            JsonObject b = r.json();
            if (b.has("action_id") && b.get("action_id").getAsInt() != 0)
            {
                a.add("object_action_id", b.get("action_id"));
            }
            if (b.has("action"))
            {
                a.add("object_action", b.get("action"));
            }
            if (b.has("status_id"))
            {
                a.add("object_status_id", b.get("status_id"));
            }
            a.addProperty("rejection_motive_id", b.has("rejection_motive_id") ? b.get("rejection_motive_id").getAsInt() : 0);
            version(d);
            return null;
        }
        if (r.is("GET", "deliveries/*/objects/*/documents"))
        {
            JsonObject d = r.delivery(1, false);
            JsonObject o = object(d, r.id(3));
            String template = r.query.containsKey("documentTemplate") ? r.query.get("documentTemplate") : "ETI";
            JsonObject doc = new JsonObject();
            if (!"false".equals(r.query.get("asPDF")))
            {
                doc.addProperty("documentContent", Base64.getEncoder().encodeToString(pdf(template + " " + str(d, "delivery_reference"),
                        "Object " + o.get("object_id").getAsInt() + ": " + str(o, "object_reference"), str(o, "description"))));
            }
            doc.addProperty("documentName", template + "-" + str(o, "object_reference") + ".pdf");
            doc.addProperty("documentType", template);
            doc.addProperty("documentFormat", "PDF");
            doc.add("errorsData", new JsonArray());
            return doc;
        }
        throw new Fail(404, "unknown request " + r.method + " " + String.join("/", r.segs));
    }

    /** Checks the credentials and opens a session with two fresh tokens. */
    private JsonElement signIn(JsonObject b)
    {
        if (!"password".equals(str(b, "grant_type")) || !b.has("username") || !b.has("password"))
        {
            throw new Fail(400, "grant_type password, username and password expected");
        }
        JsonObject u = userByName(str(b, "username"));
        if (u == null || !str(u, "password").equals(str(b, "password")))
        {
            throw new Fail(401, "invalid credentials");
        }
        if (u.get("user_type_id").getAsInt() != USER_TYPE_COURIER || u.get("user_status_id").getAsInt() != USER_STATUS_ACTIVE)
        {
            throw new Fail(403, "user may not use the courier app");
        }
        Session s = new Session();
        s.userId = u.get("user_id").getAsInt();
        s.accessToken = randomToken();
        s.legacyToken = randomToken();
        s.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        sessions.put("A" + s.accessToken, s);
        sessions.put("L" + s.legacyToken, s);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", s.accessToken);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", TOKEN_SECONDS);
        token.addProperty("accessTokenLegacy", s.legacyToken);
        token.addProperty("user_id", s.userId);
        token.add("account_id", u.get("account_id"));
        return token;
    }

    /** Records push info and position of a CourierLocationInfo body. */
    private void courierState(int userId, JsonObject b, String source)
    {
        if (b.has("push_info") && b.get("push_info").isJsonObject())
        {
            pushInfo.put(userId, b.getAsJsonObject("push_info"));
        }
        if (b.has("position"))
        {
            position(userId, source, b);
        }
    }

    /** Records a position: the body's "position" object, or the body itself (a Location). */
    private void position(int userId, String source, JsonObject b)
    {
        JsonObject pos = b.has("position") && b.get("position").isJsonObject() ? b.getAsJsonObject("position") : b;
        if (!pos.has("latitude") || !pos.has("longitude"))
        {
            throw new Fail(400, "latitude and longitude expected");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("user_id", userId);
        rec.addProperty("source", source);
        rec.add("latitude", pos.get("latitude"));
        rec.add("longitude", pos.get("longitude"));
        rec.addProperty("time", System.currentTimeMillis());
        positions.add(rec);
    }

    private void upload(JsonObject d, JsonObject w, Integer objectId, String kind, JsonObject file)
    {
        JsonObject rec = file.deepCopy();
        rec.add("delivery_id", d.get("delivery_id"));
        rec.add("waypoint_id", w.get("waypoint_id"));
        if (objectId != null)
        {
            rec.addProperty("object_id", objectId);
        }
        rec.addProperty("kind", kind);
        uploads.add(rec);
    }

    /**
     * Summaries of the deliveries with a status in [from, to]: open pending ones for status 2,
     * otherwise the courier's own.
     */
    private JsonArray summaries(int userId, int from, int to)
    {
        JsonArray list = new JsonArray();
        for (JsonObject d : deliveries.values())
        {
            int s = status(d);
            int courier = d.get("courier_id").getAsInt();
            if (s < from || s > to || (s == DELIVERY_PENDING ? courier != 0 : courier != userId))
            {
                continue;
            }
            JsonObject sum = d.deepCopy();
            JsonObject origin = d.getAsJsonObject("origin");
            JsonArray stops = d.getAsJsonArray("waypoints");
            sum.add("id_delivery", d.get("delivery_id"));
            sum.add("latitude", origin.getAsJsonObject("position").get("latitude"));
            sum.add("longitude", origin.getAsJsonObject("position").get("longitude"));
            sum.addProperty("waypoints_count", 2 + (stops == null ? 0 : stops.size()));
            sum.addProperty("estimated_duration_mins", d.get("duration").getAsInt() / 60);
            Map<Integer, JsonObject> types = new LinkedHashMap<>();
            for (JsonElement e : d.getAsJsonArray("objects"))
            {
                JsonObject o = e.getAsJsonObject();
                int type = o.get("object_type_id").getAsInt();
                JsonObject t = types.get(type);
                if (t == null)
                {
                    t = new JsonObject();
                    t.addProperty("id_type", type);
                    t.addProperty("quantity", 0);
                    t.addProperty("weight", 0.0);
                    types.put(type, t);
                }
                t.addProperty("quantity", t.get("quantity").getAsInt() + o.get("object_quantity").getAsInt());
                t.addProperty("weight", t.get("weight").getAsDouble() + o.get("object_weight").getAsDouble());
            }
            JsonArray typeList = new JsonArray();
            types.values().forEach(typeList::add);
            sum.add("object_types", typeList);
            JsonObject streets = new JsonObject();
            streets.addProperty("street_start", street(origin));
            streets.addProperty("street_end", street(d.getAsJsonObject("destination")));
            sum.add("streets_start_end", streets);
            list.add(sum);
        }
        return list;
    }

    private static String street(JsonObject waypoint)
    {
        for (JsonElement e : waypoint.getAsJsonArray("address"))
        {
            if ("route".equals(str(e.getAsJsonObject(), "component")))
            {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return "";
    }

    private static JsonObject waypoint(JsonObject d, int waypointId)
    {
        List<JsonElement> all = new ArrayList<>();
        all.add(d.get("origin"));
        if (d.has("waypoints"))
        {
            d.getAsJsonArray("waypoints").forEach(all::add);
        }
        all.add(d.get("destination"));
        for (JsonElement w : all)
        {
            if (w.getAsJsonObject().get("waypoint_id").getAsInt() == waypointId)
            {
                return w.getAsJsonObject();
            }
        }
        throw new Fail(404, "no such waypoint");
    }

    private static JsonObject object(JsonObject d, int objectId)
    {
        for (JsonElement o : d.getAsJsonArray("objects"))
        {
            if (o.getAsJsonObject().get("object_id").getAsInt() == objectId)
            {
                return o.getAsJsonObject();
            }
        }
        throw new Fail(404, "no such object");
    }

    private static JsonObject action(JsonObject w, int objectId)
    {
        for (JsonElement a : w.getAsJsonArray("object_actions"))
        {
            if (a.getAsJsonObject().get("object_id").getAsInt() == objectId)
            {
                return a.getAsJsonObject();
            }
        }
        throw new Fail(404, "no such object at this waypoint");
    }

    private JsonObject userByName(String username)
    {
        for (JsonObject u : users.values())
        {
            if (str(u, "username").equalsIgnoreCase(username))
            {
                return u;
            }
        }
        return null;
    }

    /** Whether the user is the client of a delivery the courier has. */
    private boolean isClientOf(int userId, int courierId)
    {
        for (JsonObject d : deliveries.values())
        {
            if (d.get("user_id").getAsInt() == userId && d.get("courier_id").getAsInt() == courierId && users.containsKey(userId))
            {
                return true;
            }
        }
        return false;
    }

    private static int status(JsonObject d)
    {
        return d.get("delivery_status_id").getAsInt();
    }

    private static void setStatus(JsonObject d, int status)
    {
        d.addProperty("delivery_status_id", status);
        d.addProperty("status_date", System.currentTimeMillis());
    }

    /** Bumps the record's version and returns {version}. */
    private static JsonObject version(JsonObject record)
    {
        long v = record.has("version") ? record.get("version").getAsLong() + 1 : 1;
        record.addProperty("version", v);
        JsonObject out = new JsonObject();
        out.addProperty("version", v);
        return out;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys)
    {
        for (String k : keys)
        {
            if (from.has(k) && !from.get(k).isJsonNull())
            {
                to.add(k, from.get(k).deepCopy());
            }
        }
    }

    private static String str(JsonObject o, String key)
    {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private String randomToken()
    {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; )
        {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A 32x32 PNG in one solid colour picked from the user id. */
    static byte[] png(int seedValue)
    {
        int size = 32;
        byte[] rgb = {(byte) (60 + seedValue * 37 % 160), (byte) (90 + seedValue * 53 % 130), (byte) (120 + seedValue * 71 % 120)};
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++)
        {
            raw[i++] = 0;
            for (int x = 0; x < size; x++)
            {
                raw[i++] = rgb[0];
                raw[i++] = rgb[1];
                raw[i++] = rgb[2];
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished())
        {
            idat.write(chunk, 0, deflater.deflate(chunk));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        pngChunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data)
    {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        writeInt(out, data.length);
        out.write(head, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v)
    {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A one-page PDF 1.4 showing the given lines, with a correct cross-reference table. */
    static byte[] pdf(String... lines)
    {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 780 Td 22 TL");
        for (String line : lines)
        {
            String safe = line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append(" (").append(safe).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
        {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
