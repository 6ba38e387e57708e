/*
 * Stand-in for the app's web server (not the real one), for tests and the run command. It serves
 * the team contract's API on 127.0.0.1 and does the work on the data of seed.json, held in memory
 * while it runs. Card charges go through Billing, a stand-in too.
 */
package com.lanvaria.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] KINDS = {"Physical", "Live", "OnDemand"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject db;
    private final byte[] image;
    private final Billing billing = new Billing();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> cardTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final String secret = token();
    private int nextId = 100;

    private StubServer(int port) throws Exception {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
        db = new JSONObject(new String(seed, StandardCharsets.UTF_8));
        image = StubServer.class.getResourceAsStream("/placeholder.png").readAllBytes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port (0: any free one), with the seed data loaded afresh. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Billing billing() {
        return billing;
    }

    /** The live data; keys starting with "_" are never sent. A top-level "now" (ISO local date-time) sets the clock. */
    public JSONObject state() {
        return db;
    }

    private static final class Fail extends Exception {
        final int code;
        final JSONObject body;

        Fail(int code, JSONObject body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static final class Req {
        String method, token, user;
        String[] parts;
        final Map<String, String> query = new HashMap<>();
        JSONObject body;
        List<String> a = new ArrayList<>();

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != parts.length) return false;
            List<String> caps = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) caps.add(parts[i]);
                else if (!p[i].equals(parts[i])) return false;
            }
            a = caps;
            return true;
        }

        String arg(int i) {
            return a.get(i);
        }

        String s(String key) {
            Object v = body.opt(key);
            return v == null ? "" : String.valueOf(v);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        // Lesson images (imageURL) need no session: every one is the same solid placeholder.
        if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().startsWith("/images/")) {
            send(ex, 200, "image/png", image);
            return;
        }
        int code = 200;
        String out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.parts = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                r.query.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            r.token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            synchronized (this) {
                r.user = sessions.get(r.token);
                try {
                    r.body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    throw bad("BAD_REQUEST");
                }
                out = route(r).toString();
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body.toString();
        } catch (Exception e) {
            code = 500;
            out = "{\"title\":\"SERVER.ERROR\"}";
        }
        StringBuilder b = new StringBuilder();
        for (char c : out.toCharArray()) {
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        send(ex, code, "application/json", b.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route(Req r) throws Exception {
        if (r.is("POST", "auth/login")) return login(r);
        if (r.user == null) throw new Fail(401, obj("title", "UNAUTHORIZED"));
        if (r.is("GET", "establishments/by-organization/*")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("centers"))
                if (c.getString("_org").equals(r.arg(0)) && c.getString("status").equals("1")) out.put(pick(c, "id", "name"));
            return nonEmpty(out, "CENTERS.NOT_FOUND");
        }
        if (r.is("GET", "organizations/*/establishments")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("centers"))
                if (c.getString("_org").equals(r.arg(0)))
                    out.put(obj("establishmentId", c.get("id"), "establishmentName", c.get("name"), "status", c.get("status")));
            return obj("data", nonEmpty(out, "CENTERS.NOT_FOUND"));
        }
        if (r.is("GET", "lessons/by-establishment/*")) return lessons(r.arg(0), r.query.get("date"));
        if (r.is("GET", "lessons/by-establishment/*/rooms")) return filters(r.arg(0), "rooms", null, "id", "name");
        if (r.is("GET", "lessons/by-establishment/*/instructors"))
            return filters(r.arg(0), "instructors", r.query.get("status"), "instructorId", "instructorName");
        if (r.is("GET", "lessons/by-establishment/*/disciplines")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : list("centers")) if (in(r.arg(0), c.getString("id"))) out = db.getJSONArray("disciplines");
            return nonEmpty(out, "DISCIPLINES.NOT_FOUND");
        }
        if (r.is("POST", "lessons/lesson-record")) {
            JSONObject l = find("lessons", "lessonId", r.s("lessonId"));
            LocalDate d;
            try {
                d = LocalDate.parse(r.s("startDate"));
            } catch (Exception e) {
                d = null;
            }
            if (l == null || d == null || l.getInt("typeLesson") != 0
                    || new JSONArray(l.getString("days")).getInt(d.getDayOfWeek().getValue() - 1) != 1)
                throw bad("LESSON_RECORD.INVALID");
            return obj("data", obj("id", Integer.parseInt(record(l, d.toString()).getString("id"))));
        }
        if (r.is("POST", "lessons/*/membership-lesson")) {
            JSONObject rec = find("records", "id", r.arg(0));
            if (rec == null) throw bad("LESSON_RECORD.INVALID");
            return book(find("lessons", "lessonId", rec.getString("_lessonId")), rec, r.s("userId"), false,
                    r.body.optJSONObject("roomLayoutData"));
        }
        if (r.is("POST", "lessons/*/membership-live-lesson")) {
            JSONObject l = find("lessons", "lessonId", r.arg(0));
            if (l == null || l.getInt("typeLesson") != 2) throw bad("LESSON.INVALID");
            return book(l, record(l, l.getString("date")), r.s("userId"), true, null);
        }
        if (r.is("POST", "lessons/*/membership-video")) {
            JSONObject o = need("onlineLessons", r.arg(0), "ONLINE_LESSON.INVALID");
            JSONObject m = membership(r.s("userId"), o.getString("disciplineName"), "OnDemand", now().toLocalDate(),
                    settings(o), "NO_AVAILABLE_MEMBERSHIP", "RESERVES.ERROR_LOGIN_ONSITE_LIMIT_REACHED");
            deduct(m, "OnDemand");
            return obj("data", obj("id", nextId++));
        }
        if (r.is("GET", "lessons/*/meeting")) {
            JSONObject l = find("lessons", "lessonId", r.arg(0));
            JSONObject meet = db.getJSONObject("meetings").optJSONObject(r.arg(0));
            JSONObject rec = l == null ? null : findRecord(l, null);
            if (meet == null || rec == null || !users(rec).contains(r.user)) throw bad("MEETING.NOT_RESERVED");
            return meet;
        }
        if (r.is("GET", "rooms/*/layout")) {
            JSONObject room = find("rooms", "id", r.arg(0));
            if (room == null || !room.has("_cols")) throw bad("ROOM_LAYOUT.INVALID");
            JSONObject rec = find("records", "id", String.valueOf(r.query.get("lessonRecordId")));
            JSONArray taken = rec == null ? new JSONArray() : rec.getJSONArray("_seats"), seats = new JSONArray();
            int cols = room.getInt("_cols");
            for (int y = 1; y <= room.getInt("_rows"); y++)
                for (int x = 1; x <= cols; x++)
                    seats.put(obj("x", "" + x, "y", "" + y, "position", (y - 1) * cols + x, "taken", has(taken, x + "," + y)));
            return obj("roomLayoutId", Integer.parseInt(room.getString("id")), "seats", seats);
        }
        if (r.is("GET", "online-lessons/by-establishment/*")) {
            JSONArray out = new JSONArray();
            for (JSONObject o : list("onlineLessons")) {
                if (!in(r.arg(0), o.getString("_center"))) continue;
                JSONObject p = pub(o).put("imageURL", url() + o.getString("imageURL"));
                if (o.getInt("fitcoUpload") == 1) p.put("videoSrc", url() + o.getString("videoSrc"));
                out.put(p);
            }
            return nonEmpty(out, "ONLINE_LESSONS.NOT_FOUND");
        }
        if (r.is("GET", "online-lessons/*/vimeo/*")) {
            JSONObject o = need("onlineLessons", r.arg(0), "VIMEO.INVALID");
            if (o.getString("vimeoId").isEmpty() || !o.getString("vimeoId").equals(r.arg(1))) throw bad("VIMEO.INVALID");
            return obj("url", url() + "vimeo/" + r.arg(1) + ".mp4");
        }
        if (r.is("POST", "online-lessons/*/signed-url")) {
            JSONObject o = need("onlineLessons", r.arg(0), "VIDEO.INVALID");
            if (o.getInt("fitcoUpload") != 1) throw bad("VIDEO.INVALID");
            String path = o.getString("videoSrc");
            return obj("url", url() + path + "?signature=" + sha256(secret + "|" + path + "|" + r.token));
        }
        if (r.is("GET", "services/by-establishment/*")) return nonEmpty(ofCenters("services", r.arg(0)), "SERVICES.NOT_FOUND");
        if (r.is("GET", "store/plans/by-establishment/*")) return nonEmpty(ofCenters("plans", r.arg(0)), "PLANS.NOT_FOUND");
        if (r.is("GET", "memberships/by-user/*")) {
            JSONArray out = new JSONArray();
            for (JSONObject m : list("memberships")) if (m.getString("_userId").equals(r.arg(0))) out.put(pub(m));
            return nonEmpty(out, "MEMBERSHIPS.NOT_FOUND");
        }
        if (r.is("POST", "store/coupon")) {
            JSONObject c = coupon(r.s("code"));
            if (c == null) throw bad("COUPON.INVALID");
            return obj("discount", c.getString("discount"));
        }
        if (r.is("POST", "store/payment-zero")) {
            JSONObject p = plan(r), c = coupon(r.s("discountCode"));
            if (p.getDouble("price") > 0 && (c == null || c.getDouble("discount") < 100)) throw bad("PAYMENT.INVALID");
            return obj("data", obj("id", addMembership(p, r.s("userId"), "0", false)));
        }
        if (r.is("POST", "store/payment-physical")) {
            JSONObject p = plan(r);
            if (!settings(p).getBoolean("statusOnsitePaymentMembership")) throw bad("PAYMENT.ONSITE_DISABLED");
            return obj("data", obj("id", addMembership(p, r.s("userId"), p.getString("price"), true)));
        }
        if (r.is("POST", "payments/kushki/token")) {
            JSONObject card = r.body.optJSONObject("card");
            if (card == null || card.optString("cardNumber").length() < 12 || card.optString("cardSecurityCode").isEmpty())
                throw bad("CARD.INVALID");
            String t = token();
            cardTokens.add(t);
            return obj("token", t);
        }
        boolean kushki = r.is("POST", "payments/kushki/charge");
        if (kushki || r.is("POST", "payments/*") && Arrays.asList("payu", "stripe", "recurrent").contains(r.arg(0))) {
            JSONObject p = plan(r);
            if (kushki && !cardTokens.remove(r.s("token")) || !billing.charge()) throw bad("PAYMENT.DECLINED");
            String total = r.s("total").isEmpty() ? p.getString("price") : r.s("total");
            return obj("data", obj("id", addMembership(p, r.s("userId"), total, false), "status", "APPROVED"));
        }
        throw new Fail(404, obj("title", "NOT_FOUND"));
    }

    private Object login(Req r) throws Exception {
        for (JSONObject u : list("users")) {
            if (u.getString("_email").equalsIgnoreCase(r.s("email")) && u.getString("_password").equals(sha256(r.s("password")))) {
                String t = token();
                sessions.put(t, u.getString("id"));
                return obj("token", t, "user", pub(u), "establishment", pub(settings(u)));
            }
        }
        throw bad("LOGIN.INVALID");
    }

    private Object lessons(String ids, String date) throws Exception {
        try {
            LocalDate.parse(String.valueOf(date));
        } catch (Exception e) {
            throw bad("DATE.INVALID");
        }
        JSONArray out = new JSONArray();
        for (JSONObject l : list("lessons")) {
            if (!in(ids, l.getString("_center")) || l.getInt("typeLesson") == 2 && !l.getString("date").equals(date)) continue;
            List<String> names = new ArrayList<>();
            for (String id : l.getString("instructorId").split(","))
                names.add(find("instructors", "instructorId", id).getString("instructorName"));
            JSONArray recs = new JSONArray();
            JSONObject rec = findRecord(l, date);
            if (rec != null) recs.put(obj("id", rec.get("id"), "showOnApp", rec.get("showOnApp"), "reserves", "" + users(rec).size(),
                    "userIds", rec.get("userIds"), "disDate", rec.get("disDate"), "status", rec.get("status")));
            out.put(pub(l).put("disciplineName", discipline(l)).put("roomType", find("rooms", "id", l.getString("roomId")).getString("type"))
                    .put("instructorName", String.join(",", names)).put("lessonsRecords", recs));
        }
        return nonEmpty(out, "LESSONS.NOT_FOUND");
    }

    /** Reserves a regular (live false) or live lesson's record for the user, or tells why not. */
    private Object book(JSONObject l, JSONObject rec, String uid, boolean live, JSONObject seat) throws Exception {
        LocalDate day = LocalDate.parse(live ? l.getString("date") : rec.getString("_date"));
        JSONObject set = settings(l);
        List<String> users = users(rec);
        JSONArray waiting = rec.getJSONArray("_waiting");
        if (users.contains(uid)) throw bad(live ? "LESSON.ALREADY_REGISTERED" : "RESERVES.ERROR_USER_IN_LESSON");
        if (has(waiting, uid)) throw bad(live ? "WAITING.LIST.ALREADY" : "WAINTING.LIST.ALREADY");
        String kind = live ? "Live" : "Physical";
        JSONObject m = membership(uid, discipline(l), kind, day, set, live ? "NO_AVAILABLE_MEMBERSHIP" : "NO_AVAIBLE_MEMBERSHIP",
                live ? "RESERVES.ERROR_LOGIN_ONSITE_LIMIT_REACHED" : "RESERVES.ERROR_LOGINONSITE_LIMIT_REACHED");
        LocalDateTime start = day.atTime(LocalTime.parse(l.getString("startTime")));
        long t = set.getLong("_blockTime");
        String type = set.getString("_blockType");
        Duration window = type.equals("0") ? Duration.ofDays(t) : type.equals("1") ? Duration.ofHours(t) : Duration.ofMinutes(t);
        if (!now().isBefore(start.minus(window)))
            throw new Fail(400, obj("title", "BLOCK_RESERVE", "blockTime", set.getString("_blockTime"), "blockType", type));
        int occupancy = l.getInt("occupancy");
        if (occupancy > 0 && users.size() >= occupancy) {
            if (!set.getBoolean("statusWaitingList")) throw bad(live ? "LESSONS.LIST.FULL" : "RESERVES.ERROR_OCCUPANCY");
            if (waiting.length() >= set.getInt("_waitingListLimit")) throw bad("WAITING.LIST.FULL");
            waiting.put(uid);
            throw new Fail(400, live ? obj("title", "WAITING.LIST.ADDED", "position", waiting.length())
                    : obj("title", "WAINTING.LIST.ADDED", "data", obj("title", "WAITING.LIST", "position", waiting.length())));
        }
        String place = null;
        if (seat != null) {
            JSONObject room = find("rooms", "id", l.getString("roomId"));
            int x = seat.optInt("x"), y = seat.optInt("y");
            place = x + "," + y;
            if (!room.has("_cols") || x < 1 || y < 1 || x > room.getInt("_cols") || y > room.getInt("_rows")
                    || has(rec.getJSONArray("_seats"), place)) throw bad("POSITION_INVALID");
        }
        users.add(uid);
        rec.put("userIds", String.join(",", users));
        if (place != null) rec.getJSONArray("_seats").put(place);
        deduct(m, kind);
        return obj("data", obj("id", nextId++, "lessonRecordId", Integer.parseInt(rec.getString("id"))));
    }

    /** The user's first usable membership for the discipline on that day, else the 400 telling why there is none. */
    private JSONObject membership(String uid, String discipline, String kind, LocalDate day, JSONObject set,
                                  String none, String onsiteLimit) throws Exception {
        boolean frozen = false, limit = false;
        for (JSONObject m : list("memberships")) {
            if (!m.getString("_userId").equals(uid) || !has(m.getJSONArray("disciplines"), discipline)
                    || m.getString("dateStart").equals("00-00-0000")) continue;
            LocalDate from = LocalDate.parse(m.getString("dateStart"), DMY);
            LocalDate to = LocalDate.parse(m.getString("dateEnd"), DMY).plusDays(m.optInt("giftApprovedDays"));
            if (day.isBefore(from) || day.isAfter(to)) continue;
            if (m.optBoolean("_frozen")) {
                frozen = true;
            } else if (m.optBoolean("_onsitePending") && m.getInt("totalUsedSessions") >= set.getInt("_onsiteReservesLimit")) {
                limit = true;
            } else if (m.getString("typePlan").equals("2")
                    || (!m.isNull("totalSessions") ? m.getInt("totalUsedSessions") < m.getInt("totalSessions") + m.optInt("giftApprovedSessions")
                    : m.getBoolean("unlimited" + kind + "Sessions") || m.getInt("used" + kind + "Sessions") < m.getInt("total" + kind + "Sessions"))) {
                return m;
            }
        }
        throw bad(frozen ? "RESERVES.INFREEZE" : limit ? onsiteLimit : none);
    }

    private static void deduct(JSONObject m, String kind) throws JSONException {
        m.put("totalUsedSessions", "" + (m.getInt("totalUsedSessions") + 1));
        m.put("used" + kind + "Sessions", "" + (m.getInt("used" + kind + "Sessions") + 1));
    }

    private int addMembership(JSONObject p, String uid, String price, boolean onsitePending) throws Exception {
        LocalDate today = now().toLocalDate();
        LocalDate end = !p.isNull("months") ? today.plusMonths(p.getInt("months"))
                : !p.isNull("days") ? today.plusDays(p.getInt("days")) : today.plusMonths(1);
        JSONObject m = obj("_userId", uid, "planName", p.get("name"), "dateStart", DMY.format(today), "dateEnd", DMY.format(end),
                "giftApprovedDays", 0, "price", price, "disciplines", new JSONArray(p.getJSONArray("_disciplines").toString()),
                "services", new JSONArray(), "giftApprovedSessions", 0, "typePlan", p.getString("typeSessions").equals("2") ? "2" : "1",
                "totalSessions", p.get("totalSessions"), "totalUsedSessions", "0");
        for (String k : KINDS) {
            m.put("unlimited" + k + "Sessions", p.getBoolean("unlimited" + k + "Sessions"));
            m.put("total" + k + "Sessions", p.getString("total" + k + "Sessions"));
            m.put("used" + k + "Sessions", "0");
        }
        db.getJSONArray("memberships").put(m.put("_frozen", false).put("_onsitePending", onsitePending));
        return nextId++;
    }

    private JSONObject record(JSONObject lesson, String date) throws Exception {
        JSONObject rec = findRecord(lesson, date);
        if (rec != null) return rec;
        rec = obj("id", "" + nextId++, "_lessonId", lesson.getString("lessonId"), "_date", date, "showOnApp", "1", "userIds", "",
                "disDate", JSONObject.NULL, "status", "0", "_waiting", new JSONArray(), "_seats", new JSONArray());
        db.getJSONArray("records").put(rec);
        return rec;
    }

    /** The lesson's record of that date; a live lesson has one record, on its own "date". */
    private JSONObject findRecord(JSONObject lesson, String date) throws JSONException {
        for (JSONObject rec : list("records"))
            if (rec.getString("_lessonId").equals(lesson.getString("lessonId"))
                    && (lesson.getInt("typeLesson") == 2 || rec.getString("_date").equals(date))) return rec;
        return null;
    }

    private JSONObject plan(Req r) throws Exception {
        return need("plans", r.s("planId"), "PLAN.INVALID");
    }

    private JSONObject coupon(String code) throws JSONException {
        JSONObject c = find("coupons", "code", code.toUpperCase());
        return c != null && c.getBoolean("_active") ? c : null;
    }

    private JSONObject settings(JSONObject withCenter) throws JSONException {
        return db.getJSONObject("settings").getJSONObject(withCenter.getString("_center"));
    }

    private String discipline(JSONObject lesson) throws JSONException {
        return find("disciplines", "id", lesson.getString("disciplineId")).getString("name");
    }

    private LocalDateTime now() {
        String n = db.optString("now");
        return n.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(n);
    }

    private JSONArray filters(String ids, String key, String status, String... fields) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(key))
            if (in(ids, o.getString("_center")) && (status == null || status.equals(o.optString("status")))) out.put(pick(o, fields));
        return nonEmpty(out, key.toUpperCase() + ".NOT_FOUND");
    }

    private JSONArray ofCenters(String key, String ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(key)) if (in(ids, o.getString("_center"))) out.put(pub(o));
        return out;
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray a = db.getJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject find(String key, String field, String value) throws JSONException {
        for (JSONObject o : list(key)) if (o.optString(field).equals(value)) return o;
        return null;
    }

    private JSONObject need(String key, String id, String title) throws JSONException, Fail {
        JSONObject o = find(key, "id", id);
        if (o == null) throw bad(title);
        return o;
    }

    private static List<String> users(JSONObject rec) throws JSONException {
        List<String> l = new ArrayList<>();
        for (String id : rec.getString("userIds").split(",")) if (!id.isEmpty()) l.add(id);
        return l;
    }

    private static boolean in(String ids, String id) {
        return Arrays.asList(ids.split(",")).contains(id);
    }

    private static boolean has(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    private static JSONArray nonEmpty(JSONArray a, String title) throws JSONException, Fail {
        if (a.length() == 0) throw bad(title);
        return a;
    }

    private static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject c = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) c.put(k, o.get(k));
        }
        return c;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : keys) c.put(k, o.get(k));
        return c;
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Fail bad(String title) throws JSONException {
        return new Fail(400, obj("title", title));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String sha256(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
