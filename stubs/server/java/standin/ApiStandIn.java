// Stand-in for the app's HR API (used by the tests and the start command), not the real server:
// serves every call the app makes (sign-in, holidays, whereabouts, depots, who's who, news, toolbox
// talks, notifications, photo uploads, push registration; see README, Stand-ins) over HTTPS (443) and
// HTTP (80) from in-memory data loaded from the seed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn implements HttpHandler {
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
    static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // Seed dates: "+12d" from today, "mon-3d" from this week's Monday, "ny+5d" from the next holiday year's start.
    static final Pattern REL = Pattern.compile("(mon|ny)?([+-]\\d+)d");
    static final Object NULL = JSONObject.NULL;
    static JSONObject db;
    static final Map<Long, List<byte[]>> photos = new HashMap<>();
    static File dir;
    static LocalDate today, nyStart;
    static final int CUR = 2, NEXT = 3; // holyrid of the current and next years (1 is the one before)
    static LocalDate cyStart;
    static boolean started;
    /** Where each served request is printed, one line each (the start command sets it); null prints nothing. */
    public static java.io.PrintStream log;

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** Starts HTTPS on 127.0.0.1:443 (keystore from standin.keystore/standin.storepass) and HTTP on :80; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) return;
        reset();
        char[] pw = System.getProperty("standin.storepass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", new ApiStandIn());
            s.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
            s.start();
        }
        started = true;
    }

    /** Reloads the seed (System property standin.seed), dropping everything written since. */
    public static synchronized void reset() throws Exception {
        File f = new File(System.getProperty("standin.seed", "stubs/server/seed.json")).getAbsoluteFile();
        dir = f.getParentFile();
        db = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        photos.clear();
        today = LocalDate.now();
        // The current holiday year starts on the first of the month two months back, so the seed's
        // dates (up to a few months ahead) fall inside it on any day the stand-in is loaded.
        cyStart = today.withDayOfMonth(1).minusMonths(2);
        nyStart = cyStart.plusYears(1);
        for (String k : new String[] {"holidays", "whereabouts", "news", "talks", "notifications"})
            for (JSONObject o : list(k)) {
                JSONArray names = o.names();
                for (int i = 0; i < names.length(); i++) {
                    LocalDate d = rel(o.optString(names.getString(i)));
                    if (d != null) o.put(names.getString(i), day(d));
                }
            }
        JSONArray years = new JSONArray();
        for (int k = -1; k <= 1; k++) {
            LocalDate from = cyStart.plusYears(k);
            years.put(new JSONObject().put("holyrid", k + CUR).put("holyear", from.getYear() + "/" + String.format("%02d", (from.getYear() + 1) % 100))
                    .put("currentyr", k == 0 ? 1 : 0).put("datedfrom", day(from)).put("datedto", day(from.plusYears(1).minusDays(1))));
        }
        db.put("years", years);
        db.put("bank", days(db.getJSONArray("bankholidays"), "bholid", "bholdate", "holyrid"));
        db.put("default", days(db.getJSONArray("defaultholidays"), "dholid", "dholdate", "dholyear"));
        for (JSONObject h : list("holidays")) {
            LocalDate a = LocalDate.parse(datePart(h, "holidaystart")), e = LocalDate.parse(datePart(h, "holidayend"));
            h.put("holyear", yearOf(a)).put("totaldays", count(a, e, h.getString("fhdstart"), h.getString("fhdend")))
                    .put("linemanager", user(h.getLong("userid")).getInt("linemanager"));
        }
        db.put("registrations", new JSONObject()).put("unread", new JSONObject());
    }

    /** The live in-memory data, for checks in tests (users, holidays, whereabouts, notifications, registrations, unread, ...). */
    public static JSONObject store() { return db; }

    /** The photos uploaded for a user, oldest first. */
    public static synchronized List<byte[]> photos(long userId) {
        List<byte[]> l = photos.get(userId);
        return l == null ? new ArrayList<byte[]>() : new ArrayList<>(l);
    }

    public static void main(String[] args) throws Exception {
        log = System.out;
        start();
        System.out.println("HR API stand-in listening on https://127.0.0.1:443 and http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out, body = new byte[0];
        String path = x.getRequestURI().getPath();
        try {
            body = read(x.getRequestBody());
            File img = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/mobileapp/") && img.isFile()) {
                out = Files.readAllBytes(img.toPath());
                type = img.getName().endsWith(".png") ? "image/png" : "image/jpeg";
            } else synchronized (ApiStandIn.class) {
                out = route(x.getRequestMethod() + " " + path, query(x), auth(x), body).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.status;
            out = error(code, f.getMessage());
        } catch (JSONException e) {
            code = 400;
            out = error(code, "Invalid request: " + e.getMessage());
        } catch (Exception e) {
            code = 500;
            out = error(code, String.valueOf(e));
        }
        if (log != null) log.println("api: " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code + (body.length == 0 ? "" : " " + written(path, body)));
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static Object route(String r, Map<String, String> q, JSONObject me, byte[] body) throws Exception {
        String[] g;
        if ((g = match(r, "GET /user/([^/]+)")) != null) {
            JSONObject u = new JSONObject(find("users", "username", g[0]).toString());
            u.remove("password");
            return u;
        }
        if ((g = match(r, "GET /holidays/allowances/(\\d+)")) != null) return allowance(user(number(g[0])), CUR);
        if (match(r, "GET /holidays/years") != null) return db.get("years");
        if ((g = match(r, "GET /holidays/default-holidays/(\\d+)")) != null) return inYear("default", "dholyear", g[0]);
        if ((g = match(r, "GET /holidays/bank-holidays/(\\d+)")) != null) return inYear("bank", "holyrid", g[0]);
        if ((g = match(r, "GET /holidays/user/(\\d+)/(\\d+)")) != null) {
            final long u = user(number(g[0])).getLong("UserID"), y = find("years", "holyrid", g[1]).getLong("holyrid");
            return sorted(where("holidays", h -> h.optLong("userid") == u && h.optLong("holyear") == y), "holidaystart", 1);
        }
        if ((g = match(r, "POST /holidays/submit/(\\d+)")) != null) return submit(user(number(g[0])), json(body));
        if ((g = match(r, "GET /holidays/line-manager/employees/(\\d+)")) != null)
            return employees(user(number(g[0])).getLong("UserID"), q.containsKey("year") ? find("years", "holyrid", q.get("year")).getLong("holyrid") : CUR);
        if ((g = match(r, "PUT /holidays/admin/(\\d+)/(\\d+)")) != null) {
            int s = Integer.parseInt(g[1]);
            if (s > 3) throw new Fail(400, "Unknown holiday status " + s);
            return find("holidays", "holidayid", g[0]).put("confirmed", s);
        }
        if (match(r, "GET /whereabouts/locations") != null) return db.get("wherelocations");
        if ((g = match(r, "GET /whereabouts/position/(all|directors|management|sales)")) != null) {
            JSONArray out = new JSONArray();
            for (JSONObject u : list("users"))
                if (g[0].equals("all") || g[0].equals(u.optString("position")))
                    out.put(new JSONObject().put("UserID", u.get("UserID")).put("firstname", u.get("firstname"))
                            .put("lastname", u.get("lastname")).put("whereabouts", whereabouts(u.getLong("UserID"), q)));
            return out;
        }
        if ((g = match(r, "GET /whereabouts/(\\d+)")) != null) return whereabouts(user(number(g[0])).getLong("UserID"), q);
        if ((g = match(r, "POST /add-whereabouts/(\\d+)")) != null) {
            final long u = user(number(g[0])).getLong("UserID");
            JSONObject b = json(body);
            final String d = inDay(b.optString("wheredate"), "Please give a valid date").toString();
            List<JSONObject> old = where("whereabouts", w -> w.optLong("userid") == u && w.optString("wheredate").startsWith(d));
            if (!old.isEmpty()) return place(old.get(0), b);
            JSONObject w = place(new JSONObject().put("whereamiid", next("whereabouts", "whereamiid")).put("userid", u).put("wheredate", d + " 00:00:00.0"), b);
            db.getJSONArray("whereabouts").put(w);
            return w;
        }
        if ((g = match(r, "PUT /update-whereabouts/(\\d+)")) != null) return place(find("whereabouts", "whereamiid", g[0]), json(body));
        if (match(r, "GET /depots") != null) return sorted(list("depots"), "wherelocation", 1);
        if ((g = match(r, "GET /depots/(\\d+)")) != null) return find("depots", "locationid", g[0]);
        if (match(r, "GET /whoswho") != null) return whoswho(q);
        if ((g = match(r, "GET /static-data/(teams|managers|locations)")) != null) return db.get(g[0]);
        if (match(r, "GET /news") != null) return sorted(list("news"), "publishdate", -1);
        if ((g = match(r, "GET /news/(\\d+)")) != null) return find("news", "newsitemid", g[0]);
        if (match(r, "GET /toolbox-talks-types") != null) return db.get("talktypes");
        if (match(r, "GET /toolbox-talks") != null) {
            final long t = q.containsKey("type") ? number(q.get("type")) : 0;
            return sorted(where("talks", k -> t == 0 || k.optLong("onlinedocumenttypeid") == t), "displaydate", -1);
        }
        if ((g = match(r, "GET /toolbox-talks/(\\d+)")) != null) return find("talks", "onlinedocumentid", g[0]);
        if ((g = match(r, "GET /notifications/user/(\\d+)")) != null) {
            final long u = user(number(g[0])).getLong("UserID");
            return sorted(where("notifications", k -> k.optLong("userid") == u), "dateadded", -1);
        }
        if ((g = match(r, "PUT /notification/update/(\\d+)")) != null) {
            JSONObject nt = find("notifications", "notificationid", g[0]), b = json(body);
            for (String k : new String[] {"delivered", "read", "actioned"})
                if (b.has(k)) nt.put("notification" + k, b.getString(k).isEmpty() ? NULL : stamp(b.getString(k)));
            return nt;
        }
        if ((g = match(r, "POST /uploads/photo/(\\d+)")) != null) {
            long u = user(number(g[0])).getLong("UserID");
            if (body.length == 0) throw new Fail(400, "No photo was received");
            if (!photos.containsKey(u)) photos.put(u, new ArrayList<byte[]>());
            photos.get(u).add(body);
            return new JSONObject().put("UserID", u).put("status", "Awaiting approval").put("bytes", body.length);
        }
        if (match(r, "POST /register") != null) {
            JSONObject b = json(body), regs = db.getJSONObject("registrations");
            String id = b.has("RegistrationID") ? b.getString("RegistrationID") : null;
            for (int i = regs.length() + 1; id == null || id.isEmpty(); i++) id = regs.has("reg-" + i) ? null : "reg-" + i;
            regs.put(id, new JSONObject().put("UserID", b.opt("UserID")).put("Handle", b.opt("Handle")).put("Platform", b.opt("Platform")));
            return new JSONObject().put("RegistrationID", id);
        }
        if (match(r, "GET /UpdateUnread") != null) {
            final long u = user(number(q.get("UserID"))).getLong("UserID");
            int c = where("notifications", k -> k.optLong("userid") == u && k.isNull("notificationread")).size();
            db.getJSONObject("unread").put(String.valueOf(u), c);
            return new JSONObject().put("UserID", u).put("unread", c);
        }
        throw new Fail(404, "Not found: " + r);
    }

    static JSONObject submit(JSONObject u, JSONObject b) throws Exception {
        LocalDate a = inDay(b.optString("start_date"), "Please choose a valid start date");
        LocalDate e = inDay(b.optString("end_date"), "Please choose a valid end date");
        if (e.isBefore(a)) throw new Fail(400, "The end date is before the start date");
        int y = yearOf(a);
        if (y == 0) throw new Fail(400, "There is no holiday year for the start date");
        String fs = "PM".equals(b.optString("start_date_am_pm")) ? "PM" : "AM", fe = "AM".equals(b.optString("end_date_am_pm")) ? "AM" : "PM";
        double days = count(a, e, fs, fe), left = allowance(u, y).getDouble("remaining");
        DecimalFormat f = new DecimalFormat("0.#");
        if (days <= 0) throw new Fail(400, "There are no working days in the dates chosen");
        if (days > left) throw new Fail(400, "Not enough holiday remaining: " + f.format(days) + " days requested, " + f.format(left) + " left");
        JSONObject h = new JSONObject().put("holidayid", next("holidays", "holidayid")).put("userid", u.get("UserID"))
                .put("holidaystart", day(a)).put("holidayend", day(e)).put("fhdstart", fs).put("fhdend", fe).put("confirmed", 0)
                .put("totaldays", days).put("holyear", y).put("linemanager", u.get("linemanager")).put("comments", NULL)
                .put("dateentered", LocalDateTime.now().withNano(0).format(OUT));
        db.getJSONArray("holidays").put(h);
        return h;
    }

    static JSONObject allowance(JSONObject u, final long y) throws JSONException {
        final long id = u.getLong("UserID");
        double all = u.getDouble(y == NEXT ? "daysholidaynext" : "daysholiday"), used = 0;
        for (JSONObject h : where("holidays", h -> h.optLong("userid") == id && h.optLong("holyear") == y && h.optInt("confirmed") <= 1))
            used += h.getDouble("totaldays");
        return new JSONObject().put("allowance", all).put("allocated", used).put("remaining", all - used);
    }

    static JSONArray employees(long mgr, final long y) throws JSONException {
        JSONArray out = new JSONArray();
        Set<Long> team = new HashSet<>();
        for (JSONObject e : list("users")) if (e.getLong("linemanager") == mgr) team.add(e.getLong("UserID"));
        for (JSONObject e : list("users")) {
            final long id = e.getLong("UserID");
            if (!team.contains(id)) continue;
            JSONArray hs = new JSONArray();
            for (JSONObject h : where("holidays", h -> h.optLong("userid") == id && h.optLong("holyear") == y)) {
                JSONArray ov = new JSONArray();
                for (JSONObject o : list("holidays"))
                    if (o.getLong("userid") != id && team.contains(o.getLong("userid"))
                            && datePart(o, "holidaystart").compareTo(datePart(h, "holidayend")) <= 0 && datePart(h, "holidaystart").compareTo(datePart(o, "holidayend")) <= 0) {
                        JSONObject w = user(o.getLong("userid"));
                        ov.put(new JSONObject().put("holidayid", o.get("holidayid")).put("user", w.getString("firstname") + " " + w.getString("lastname"))
                                .put("holidaystart", o.get("holidaystart")).put("holidayend", o.get("holidayend")).put("confirmed", o.get("confirmed")));
                    }
                hs.put(new JSONObject(h.toString()).put("overlapping", ov));
            }
            if (hs.length() > 0)
                out.put(new JSONObject().put("userid", id).put("firstname", e.get("firstname")).put("lastname", e.get("lastname")).put("holidays", hs));
        }
        return out;
    }

    static JSONArray whereabouts(final long u, Map<String, String> q) throws JSONException {
        LocalDate s = today;
        try {
            if (q.containsKey("start_date")) s = LocalDate.parse(q.get("start_date"));
        } catch (Exception e) {
            throw new Fail(400, "Invalid start_date");
        }
        final String from = s.toString(), to = s.plusDays(q.containsKey("num_of_days") ? number(q.get("num_of_days")) : 7).toString();
        return sorted(where("whereabouts", w -> w.optLong("userid") == u
                && w.optString("wheredate").compareTo(from) >= 0 && w.optString("wheredate").compareTo(to) < 0), "wheredate", 1);
    }

    static JSONObject place(JSONObject w, JSONObject b) throws JSONException {
        if (b.optString("wheream").isEmpty() || b.optString("wherepm").isEmpty()) throw new Fail(400, "Please choose a location for AM and PM");
        return w.put("wheream", b.getString("wheream")).put("wherepm", b.getString("wherepm"))
                .put("other", b.has("other") ? b.get("other") : NULL).put("lastupdated", LocalDateTime.now().withNano(0).format(OUT));
    }

    static JSONArray whoswho(Map<String, String> q) throws Exception {
        JSONArray out = new JSONArray();
        String text = q.containsKey("query") ? q.get("query").toLowerCase() : "";
        for (JSONObject p : list("people")) {
            boolean ok = text.isEmpty();
            for (String k : new String[] {"display_name", "mail", "job_title", "department", "telephone_number", "mobile"})
                ok |= !p.isNull(k) && p.getString(k).toLowerCase().contains(text);
            for (String[] f : new String[][] {{"location", "location"}, {"company", "company"}, {"team", "department"}, {"manager", "manager"}}) {
                String v = q.get(f[0]);
                if (v != null && !v.isEmpty() && !v.equalsIgnoreCase(p.optString(f[1]))) ok = false;
            }
            if (!ok) continue;
            JSONObject c = new JSONObject(p.toString());
            c.remove("photo");
            c.put("image", NULL).put("thumbnail_photo", p.isNull("photo") ? NULL
                    : Base64.getEncoder().encodeToString(Files.readAllBytes(new File(dir, p.getString("photo")).toPath())));
            out.put(c);
        }
        return out;
    }

    // Bank or default holidays: "MM-dd" falls once in every holiday year, a relative date once.
    static JSONArray days(JSONArray specs, String id, String date, String year) throws JSONException {
        Set<LocalDate> ds = new TreeSet<>();
        for (int i = 0; i < specs.length(); i++) {
            String s = specs.getString(i);
            if (rel(s) != null) ds.add(rel(s));
            else for (int y = cyStart.getYear() - 1; y <= cyStart.getYear() + 2; y++)
                ds.add(LocalDate.of(y, Integer.parseInt(s.substring(0, 2)), Integer.parseInt(s.substring(3))));
        }
        JSONArray out = new JSONArray();
        for (LocalDate d : ds)
            if (yearOf(d) > 0) out.put(new JSONObject().put(id, out.length() + 1).put(date, day(d)).put(year, yearOf(d)));
        return out;
    }

    // Weekdays that are not bank or default holidays, less half a day for a PM start and for an AM end.
    static double count(LocalDate a, LocalDate e, String fs, String fe) throws JSONException {
        Set<String> off = new HashSet<>();
        for (JSONObject o : list("bank")) off.add(datePart(o, "bholdate"));
        for (JSONObject o : list("default")) off.add(datePart(o, "dholdate"));
        double n = 0;
        for (LocalDate d = a; !d.isAfter(e); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6 && !off.contains(d.toString())) n++;
        return n - ("PM".equals(fs) ? 0.5 : 0) - ("AM".equals(fe) ? 0.5 : 0);
    }

    static int yearOf(LocalDate d) throws JSONException {
        for (JSONObject y : list("years"))
            if (datePart(y, "datedfrom").compareTo(d.toString()) <= 0 && datePart(y, "datedto").compareTo(d.toString()) >= 0) return y.getInt("holyrid");
        return 0;
    }

    static JSONArray inYear(String k, final String key, String y) throws JSONException {
        final long id = find("years", "holyrid", y).getLong("holyrid");
        return new JSONArray(where(k, o -> o.optLong(key) == id));
    }

    static LocalDate rel(String v) {
        Matcher m = REL.matcher(v);
        if (!m.matches()) return null;
        LocalDate base = m.group(1) == null ? today : m.group(1).equals("mon") ? today.with(DayOfWeek.MONDAY) : nyStart;
        return base.plusDays(Long.parseLong(m.group(2)));
    }

    static LocalDate inDay(String s, String message) {
        try {
            return LocalDateTime.parse(s, IN).toLocalDate();
        } catch (Exception e) {
            throw new Fail(400, message);
        }
    }

    static String stamp(String s) {
        try {
            return LocalDateTime.parse(s, IN).format(OUT);
        } catch (Exception e) {
            throw new Fail(400, "Invalid date: " + s);
        }
    }

    static String day(LocalDate d) { return d + " 00:00:00.0"; }

    static String datePart(JSONObject o, String k) { return o.optString(k).substring(0, 10); }

    static List<JSONObject> list(String k) throws JSONException {
        JSONArray a = db.getJSONArray(k);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<JSONObject> where(String k, Predicate<JSONObject> p) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : list(k)) if (p.test(o)) l.add(o);
        return l;
    }

    static JSONArray sorted(List<JSONObject> l, final String k, final int dir) {
        Collections.sort(l, (a, b) -> dir * a.optString(k).compareTo(b.optString(k)));
        return new JSONArray(l);
    }

    static JSONObject find(String k, String key, Object v) throws JSONException {
        for (JSONObject o : list(k)) if (o.optString(key).equalsIgnoreCase(String.valueOf(v))) return o;
        throw new Fail(404, "No such record in " + k + ": " + v);
    }

    static JSONObject user(long id) throws JSONException { return find("users", "UserID", id); }

    static long next(String k, String key) throws JSONException {
        long max = 0;
        for (JSONObject o : list(k)) max = Math.max(max, o.getLong(key));
        return max + 1;
    }

    static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            throw new Fail(400, "Not a number: " + s);
        }
    }

    static String[] match(String r, String re) {
        Matcher m = Pattern.compile(re).matcher(r);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = m.group(i + 1);
        return g;
    }

    static JSONObject auth(HttpExchange x) throws JSONException {
        String h = x.getRequestHeaders().getFirst("Authorization");
        try {
            String up = h.startsWith("Basic ") ? new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8) : "";
            int i = up.indexOf(':');
            for (JSONObject u : list("users"))
                if (i > 0 && u.getString("username").equalsIgnoreCase(up.substring(0, i)) && u.getString("password").equals(up.substring(i + 1)))
                    return u;
        } catch (RuntimeException e) {
            // missing or malformed header: refused below
        }
        throw new Fail(401, "The username or password is incorrect");
    }

    static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i <= 0) continue;
            String v = p.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // keep the raw value
            }
            q.put(p.substring(0, i), v);
        }
        return q;
    }

    static JSONObject json(byte[] body) throws JSONException {
        return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int k; (k = in.read(buf)) > 0; ) bo.write(buf, 0, k);
        return bo.toByteArray();
    }

    /** A write's JSON body, or a photo as its byte count and pixel size. */
    static String written(String path, byte[] body) {
        if (!path.startsWith("/uploads/photo/")) return new String(body, StandardCharsets.UTF_8);
        try {
            java.awt.image.BufferedImage i = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(body));
            return "photo " + body.length + " bytes" + (i == null ? "" : ", " + i.getWidth() + "x" + i.getHeight() + " px");
        } catch (IOException e) {
            return "photo " + body.length + " bytes";
        }
    }

    static byte[] error(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return new byte[0];
        }
    }
}
