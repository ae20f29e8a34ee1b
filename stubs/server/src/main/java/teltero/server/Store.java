// A stand-in for the app's REST server: its state in memory (seeded from seed.json) and the JSON shapes the app reads.
package teltero.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the server's state in memory: named tables of JSON rows loaded from the seed.json
 * resource, uploaded files by path, live OTPs and session tokens, with officers' plain passwords
 * swapped for a SHA-256 hash of a fixed prefix plus the password when the store is built. Rows are
 * found by scanning a table and comparing numeric fields read through num, so related rows are
 * joined by id at read time. Each shaping method combines a row with its related rows into the
 * JSON object a client reads. Store takes no locks itself, so its maps and lists are only
 * consistent when callers serialize access.
 */
final class Store {
    static final long FARMER_TOKEN_SECONDS = 30L * 24 * 3600, OFFICER_TOKEN_SECONDS = 24L * 3600, OTP_SECONDS = 300;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] LEVEL_KEYS = {"location", "locationTwo", "locationThree", "locationFour", "locationFive"};

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>(); // mobile or email -> {code, expiry millis}
    private final Map<String, long[]> tokens = new HashMap<>(); // -> {1 farmer / 0 officer, id, expiry millis}
    private final SecureRandom random = new SecureRandom();
    private int uploads;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/teltero/server/seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonObject> rows = rows(e.getKey());
                e.getValue().getAsJsonArray().forEach(r -> rows.add(r.getAsJsonObject()));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        for (JsonObject o : rows("officers")) {
            o.addProperty("password_hash", hash(str(o, "password")));
            o.remove("password");
        }
    }

    // rows

    List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject byId(String table, int id) {
        for (JsonObject o : rows(table)) if (num(o, "id") == id) return o;
        return null;
    }

    /** Adds the row with the next id; video and story comments share one run of ids. */
    JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (String t : table.endsWith("_comments") ? new String[]{"video_comments", "story_comments"} : new String[]{table}) {
            for (JsonObject o : rows(t)) max = Math.max(max, num(o, "id"));
        }
        row.addProperty("id", max + 1);
        String now = now();
        row.addProperty("created_at", now);
        row.addProperty("updated_at", now);
        rows(table).add(row);
        return row;
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** A JSON object from key, value pairs (null values kept as JSON null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : ServerStandIn.GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Copies the named keys of a row (missing ones as null). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row != null && row.has(k) ? row.get(k).deepCopy() : JsonNull.INSTANCE);
        return o;
    }

    /** A Bangladeshi mobile number as 01XXXXXXXXX (also from +880 / 880 forms), or null if it is not one. */
    static String mobile(String raw) {
        if (raw == null) return null;
        String m = raw.replaceAll("[\\s-]", "").replaceFirst("^\\+?880", "0");
        return m.matches("01[3-9]\\d{8}") ? m : null;
    }

    // sessions, OTPs, passwords, media

    void issueOtp(String mobile) {
        ServerStandIn.sendOtp("SMS", mobile, newOtp(mobile));
    }

    /** A new OTP for a mobile number or an officer's email, in place of any earlier one. */
    String newOtp(String key) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        otps.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + OTP_SECONDS * 1000)});
        return code;
    }

    /** True (and the OTP used up) when the code is the live one for the number or email. */
    boolean useOtp(String mobile, String code) {
        String[] o = otps.get(mobile);
        if (o == null || code == null || !o[0].equals(code.trim()) || Long.parseLong(o[1]) < System.currentTimeMillis()) {
            return false;
        }
        otps.remove(mobile);
        return true;
    }

    String mint(boolean farmer, int id) {
        String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        long seconds = farmer ? FARMER_TOKEN_SECONDS : OFFICER_TOKEN_SECONDS;
        tokens.put(token, new long[]{farmer ? 1 : 0, id, System.currentTimeMillis() + seconds * 1000});
        return token;
    }

    private JsonObject holder(String token, boolean farmer) {
        long[] t = token == null ? null : tokens.get(token.trim());
        boolean live = t != null && t[0] == (farmer ? 1 : 0) && t[2] > System.currentTimeMillis();
        return live ? byId(farmer ? "farmers" : "officers", (int) t[1]) : null;
    }

    /** The farmer of a `token` header, or null. */
    JsonObject farmer(String token) {
        return holder(token, true);
    }

    /** The officer of an `Authorization: bearer X` header (scheme in any case), or null. */
    JsonObject officer(String authorization) {
        String a = authorization == null ? "" : authorization.trim();
        return holder(a.toLowerCase().startsWith("bearer ") ? a.substring(7) : null, false);
    }

    static String hash(String password) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(("teltero:" + password).getBytes(UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps an uploaded file and returns its path relative to the base URL, or null when there is none. */
    String save(String folder, ServerStandIn.Upload u) {
        if (u == null) return null;
        String name = u.filename == null ? "" : u.filename.replaceAll("[^A-Za-z0-9._-]", "");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".bin";
        String path = "uploads/" + folder + "/" + System.currentTimeMillis() + "-" + (++uploads) + ext;
        files.put(path, u.data);
        return path;
    }

    // locations

    JsonObject location(int id) {
        return id > 0 ? byId("locations", id) : null;
    }

    /** True when area lies in the tree of ancestor (or is it). */
    boolean within(int area, int ancestor) {
        for (JsonObject l = location(area); l != null; l = location(num(l, "parent_id"))) {
            if (num(l, "id") == ancestor) return true;
        }
        return false;
    }

    JsonArray locationTree() {
        JsonArray out = new JsonArray();
        for (JsonObject l : rows("locations")) if (num(l, "level") == 2) out.add(locationNode(l));
        return out;
    }

    private JsonObject locationNode(JsonObject l) {
        JsonObject o = pick(l, "id", "name", "bn_name");
        int level = num(l, "level");
        if (level >= 5) return o;
        JsonArray children = new JsonArray();
        for (JsonObject c : rows("locations")) if (num(c, "parent_id") == num(l, "id")) children.add(locationNode(c));
        o.add(level == 2 ? "districts" : level == 3 ? "upzilas" : "unions", children);
        if (level == 3) o.add("upazilas", children.deepCopy());
        return o;
    }

    // shapes

    /** The farmer-login body (also the reply of the farmer profile update). */
    JsonObject farmerSession(JsonObject f, String token, String message) {
        JsonObject o = obj("status", true, "message", message, "auth_token", token, "expires_in", FARMER_TOKEN_SECONDS,
                "profile", pick(f, "id", "name", "mobile_no", "address", "image", "location_area_id"));
        for (String k : LEVEL_KEYS) o.add(k, JsonNull.INSTANCE);
        for (JsonObject l = location(num(f, "location_area_id")); l != null; l = location(num(l, "parent_id"))) {
            int level = num(l, "level");
            if (level >= 1 && level <= 5) o.add(LEVEL_KEYS[level - 1], pick(l, "id", "name", "bn_name"));
        }
        return o;
    }

    JsonObject profile(JsonObject officer) {
        JsonObject o = pick(officer, "id", "name", "email", "mobile_no", "address", "description", "photo",
                "national_identification_num", "gender");
        JsonObject d = byId("designations", num(officer, "designation_id")), p = byId("departments", num(officer, "department_id"));
        if (d != null) o.add("designation", pick(d, "name"));
        if (p != null) o.add("department", pick(p, "name"));
        return o;
    }

    /** The permission menu (raw_data); VideoController is always there. */
    JsonObject rawData(JsonObject officer) {
        JsonObject perms = officer.getAsJsonObject("permissions").deepCopy(), o = new JsonObject();
        if (!perms.has("VideoController")) perms.add("VideoController", new JsonArray());
        for (String c : perms.keySet()) {
            JsonArray child = new JsonArray();
            perms.getAsJsonArray(c).forEach(a -> child.add(obj("name", a.getAsString())));
            o.add(c, obj("name", c, "child", child));
        }
        return o;
    }

    static boolean may(JsonObject officer, String controller, String action) {
        JsonObject perms = officer.getAsJsonObject("permissions");
        return perms != null && perms.has(controller) && perms.getAsJsonArray(controller).toString().contains("\"" + action + "\"");
    }

    JsonObject question(JsonObject q) {
        JsonObject o = pick(q, "id", "title", "description", "image", "audio", "video", "created_at", "updated_at");
        JsonObject a = byId("animals", num(q, "animal_id"));
        o.add("animal", a == null ? JsonNull.INSTANCE : pick(a, "id", "name", "bn_name"));
        o.add("farmer", pick(byId("farmers", num(q, "farmer_id")), "name", "address", "mobile_no", "image"));
        JsonObject answer = answerOf(q);
        o.add("answer", answer == null ? JsonNull.INSTANCE : pick(answer, "description", "disease_id", "created_at", "updated_at"));
        JsonArray forwards = new JsonArray();
        for (JsonObject f : rows("forwards")) {
            if (num(f, "question_id") != num(q, "id")) continue;
            forwards.add(obj("from", str(byId("officers", num(f, "from_officer_id")), "name"),
                    "to", str(byId("officers", num(f, "to_officer_id")), "name"),
                    "description", str(f, "description"), "created_at", str(f, "created_at")));
        }
        o.add("forwards", forwards);
        return o;
    }

    JsonObject answerOf(JsonObject q) {
        for (JsonObject a : rows("answers")) if (num(a, "question_id") == num(q, "id")) return a;
        return null;
    }

    JsonObject story(JsonObject s) {
        JsonObject o = pick(s, "id", "title", "details", "remarks", "video", "is_published", "created_at");
        double sum = 0;
        int n = 0;
        for (JsonObject c : rows("story_comments")) {
            double r = c.get("ratings").getAsDouble();
            if (num(c, "story_id") == num(s, "id") && !c.get("approved_by").isJsonNull() && r > 0) {
                sum += r;
                n++;
            }
        }
        o.addProperty("avg", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
        return o;
    }

    /** A video or story comment; deletable when the viewing farmer wrote it. */
    JsonObject comment(JsonObject c, int viewerFarmerId) {
        JsonObject o = pick(c, "id", "comment", "approved_by", "created_at");
        if (c.has("ratings")) o.add("ratings", c.get("ratings"));
        o.addProperty("is_approved", c.get("approved_by").isJsonNull() ? 0 : 1);
        o.add("commenter", pick(byId("farmers", num(c, "farmer_id")), "name"));
        boolean own = viewerFarmerId > 0 && num(c, "farmer_id") == viewerFarmerId;
        o.addProperty("deletable", own);
        o.addProperty("isDeletable", own);
        return o;
    }

    JsonArray comments(String table, String parentKey, int parentId, boolean approvedOnly, int viewerFarmerId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : rows(table)) {
            if (num(c, parentKey) == parentId && (!approvedOnly || !c.get("approved_by").isJsonNull())) {
                out.add(comment(c, viewerFarmerId));
            }
        }
        return out;
    }

    void notify(String recipientType, int recipientId, int questionId, String title) {
        insert("notifications", obj("recipient_type", recipientType, "recipient_id", recipientId,
                "question_id", questionId, "title", title, "is_seen", 0));
    }

    JsonObject notification(JsonObject n) {
        JsonObject q = byId("questions", num(n, "question_id"));
        JsonObject f = byId("farmers", num(q, "farmer_id"));
        return obj("id", num(n, "id"), "title", str(n, "title"), "question_id", num(n, "question_id"),
                "question_title", str(q, "title"), "question_description", str(q, "description"),
                "farmer_name", str(f, "name"), "farmer_img", str(f, "image"), "is_seen", num(n, "is_seen"),
                "created_at", str(n, "created_at"));
    }
}
