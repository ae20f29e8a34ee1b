// A stand-in for the app's REST server: the 42 routes of api.md and the two of password recovery, each answer computed from the request and the Store.
package teltero.server;

import static teltero.server.Store.blank;
import static teltero.server.Store.num;
import static teltero.server.Store.obj;
import static teltero.server.Store.pick;
import static teltero.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import teltero.server.ServerStandIn.Halt;
import teltero.server.ServerStandIn.Req;

final class Api {
    private static final int PAGE = 10;
    private static final String LOGIN = "Please log in again.", BAD_MOBILE = "The mobile no must be a valid mobile number (01XXXXXXXXX).";
    final Store db;

    Api(Store db) {
        this.db = db;
    }

    JsonElement handle(Req r) {
        String last = r.path.substring(r.path.lastIndexOf('/') + 1);
        int id = last.matches("\\d{1,9}") ? Integer.parseInt(last) : 0;
        String route = r.method + " " + (id > 0 ? r.path.substring(0, r.path.lastIndexOf('/')) + "/{id}" : r.path);
        JsonObject b = r.json;
        switch (route) {
            case "GET api/all_loc": return db.locationTree();
            case "GET api/animal_category": return animalCategory();
            case "GET api/category/{id}": return categories(id);
            case "POST api/tag": return tags(num(b, "animal_id"), num(b, "category_id"));
            case "POST api/videos": return videos(b);
            case "GET api/faq": return faq(page(r));
            case "GET api/success_stories": return publishedStories(page(r));
            case "POST api/farmer_register": return register(b);
            case "GET api/farmer_otp": return sendOtp(r.query.get("mobile"), "mobile");
            case "POST api/farmer_login": return sendOtp(str(b, "mobile_no"), "mobile_no");
            case "POST api/farmer_mobil_login": return farmerLogin(b);
            case "POST api/login": return officerLogin(b);
            case "POST api/password_request": return passwordRequest(b);
            case "POST api/password_reset": return passwordReset(b);
            case "GET api/video_comments/{id}": return approvedComments(r, "videos", "video_comments", "video_id", id);
            case "POST api/video/comments": return postComment(r, "videos", "video_comments", "video_id", "success");
            case "DELETE api/video/comments/{id}": return deleteComment(r, id);
            case "GET api/problems": return myQuestions(r);
            case "GET api/problems/{id}": return myQuestion(r, id);
            case "POST api/problems": return askQuestion(r);
            case "POST api/problems/{id}": return editQuestion(r, id);
            case "GET api/success_comments/{id}": return approvedComments(r, "stories", "story_comments", "story_id", id);
            case "POST api/success_comments": return postComment(r, "stories", "story_comments", "success_story_id", "status");
            case "GET api/farmer/responsible_persons": return responsiblePersons(r);
            case "POST api/farmer/success_stories": return farmerStory(r);
            case "POST api/farmer/profile/update": return updateFarmer(r);
            case "GET api/notification": return notifications(r);
            case "GET api/admin/problems": return officerQuestions(r);
            case "POST api/admin/problems/answer": return answer(r);
            case "POST api/admin/problems/forward": return forward(r);
            case "GET api/map_users": return superiors(r);
            case "GET api/animal_diseases": return diseases(r);
            case "GET api/admin/farmers_list": return farmers(r);
            case "GET api/admin/profile": return wrap(db.profile(officerOr401(r)));
            case "POST api/admin/profile/update": return updateProfile(r);
            case "POST api/admin/change_password": return changePassword(r);
            case "GET api/admin/success_stories": return allStories(r, page(r));
            case "POST api/admin/success_stories": return saveStory(r, 0);
            case "POST api/admin/success_stories/{id}": return saveStory(r, id);
            case "GET api/admin/success_stories/{id}": return allComments(r, "stories", "story_comments", "story_id", id);
            case "GET api/admin/videos/{id}": return allComments(r, "videos", "video_comments", "video_id", id);
            case "POST api/admin/comment_approve/{id}": return approve(r, "story_comments", "story_id", id, num(b, "approved"), "status");
            case "POST api/admin/comment_action/{id}": return approve(r, "story_comments", "story_id", id, num(b, "is_approved"), "success");
            case "POST api/videos/comment_approve/{id}": return approve(r, "video_comments", "video_id", id, num(b, "approved"), "status");
            default: throw new Halt(404, obj("message", "Not found: " + r.method + " " + r.path));
        }
    }

    // helpers

    static JsonObject wrap(JsonElement original) {
        return obj("headers", new JsonObject(), "original", original, "exception", null);
    }

    /** From (failed, field, message) triples: {"field": ["message"]} for the first failed one (the app shows only one), else {}. */
    static JsonObject check(Object... rules) {
        for (int i = 0; i < rules.length; i += 3) {
            if ((Boolean) rules[i]) {
                JsonArray messages = new JsonArray();
                messages.add((String) rules[i + 2]);
                return obj((String) rules[i + 1], messages);
            }
        }
        return new JsonObject();
    }

    static String first(JsonObject errors) {
        return errors.entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsString();
    }

    private static int page(Req r) {
        return Math.max(1, num(obj("v", r.query.get("page")), "v"));
    }

    private static int formInt(Req r, String key) {
        return num(obj("v", r.form.get(key)), "v");
    }

    private static String form(Req r, String key) {
        String v = r.form.get(key);
        return v == null ? null : v.trim();
    }

    private static JsonObject paged(List<JsonObject> all, int page) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) data.add(all.get(i));
        return obj("current_page", page, "data", data, "last_page", Math.max(1, (all.size() + PAGE - 1) / PAGE));
    }

    private static Halt unauthenticated() {
        return new Halt(401, obj("message", "Unauthenticated."));
    }

    private JsonObject farmer(Req r) {
        return db.farmer(r.header("token"));
    }

    private JsonObject officer(Req r) {
        return db.officer(r.header("Authorization"));
    }

    private JsonObject officerOr401(Req r) {
        JsonObject o = officer(r);
        if (o == null) throw unauthenticated();
        return o;
    }

    private List<JsonObject> newestFirst(String table) {
        List<JsonObject> l = new ArrayList<>(db.rows(table));
        Collections.reverse(l);
        return l;
    }

    // learning videos, FAQ, public stories

    private JsonObject animalCategory() {
        JsonArray animals = new JsonArray(), categories = new JsonArray();
        for (JsonObject a : db.rows("animals")) animals.add(pick(a, "id", "name", "bn_name", "icon"));
        for (JsonObject c : db.rows("categories")) categories.add(pick(c, "id", "name", "icon"));
        return obj("animals", animals, "categories", categories);
    }

    private JsonObject categories(int animalId) {
        JsonArray out = new JsonArray();
        for (JsonObject link : db.rows("animal_categories")) {
            JsonObject c = db.byId("categories", num(link, "category_id"));
            if (num(link, "animal_id") != animalId || c == null) continue;
            out.add(obj("id", num(c, "id"), "animal_id", animalId, "category_id", num(c, "id"),
                    "category_name", str(c, "name"), "tag_name", str(c, "name"), "icon", str(c, "icon")));
        }
        return obj("category", out);
    }

    private JsonObject tags(int animalId, int categoryId) {
        JsonArray out = new JsonArray();
        for (JsonObject t : db.rows("tags")) {
            if (num(t, "animal_id") != animalId || num(t, "category_id") != categoryId) continue;
            out.add(obj("id", num(t, "id"), "tag_id", num(t, "id"), "tag_name", str(t, "name"), "animal_id", animalId,
                    "category_id", categoryId, "category_name", str(db.byId("categories", categoryId), "name")));
        }
        return obj("tag", out);
    }

    private JsonObject videos(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonObject v : db.rows("videos")) {
            boolean match = true;
            for (String k : new String[]{"animal_id", "category_id", "tag_id"}) match &= num(b, k) <= 0 || num(v, k) == num(b, k);
            if (!match) continue;
            JsonObject o = pick(v, "id", "title", "link", "description", "animal_id", "category_id", "tag_id");
            o.addProperty("category_name", str(db.byId("categories", num(v, "category_id")), "name"));
            o.addProperty("tag_name", str(db.byId("tags", num(v, "tag_id")), "name"));
            out.add(o);
        }
        return obj("tag_videos", out);
    }

    private JsonObject faq(int page) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject f : newestFirst("faqs")) {
            JsonObject o = pick(f, "id", "title", "description", "image", "video", "audio", "created_at");
            o.add("answer", obj("description", str(f, "answer"), "updated_at", str(f, "created_at")));
            all.add(o);
        }
        return paged(all, page);
    }

    /** Published stories, all on page 1. */
    private JsonArray publishedStories(int page) {
        JsonArray out = new JsonArray();
        for (JsonObject s : newestFirst("stories")) if (page == 1 && num(s, "is_published") == 1) out.add(db.story(s));
        return out;
    }

    // farmer registration and login

    private JsonObject register(JsonObject b) {
        String name = str(b, "name"), mobile = Store.mobile(str(b, "mobile_no")), address = str(b, "address");
        JsonObject errors = check(blank(name), "name", "The name field is required.", mobile == null, "mobile_no", BAD_MOBILE,
                blank(address), "address", "The address field is required.",
                db.location(num(b, "location_area_id")) == null, "location_area_id", "Please choose your area.");
        if (errors.size() > 0) return obj("status", false, "message", first(errors), "errors", errors);
        String message = "This number is already registered. A new OTP has been sent.";
        if (farmerByMobile(mobile) == null) {
            db.insert("farmers", obj("name", name.trim(), "mobile_no", mobile, "address", address.trim(),
                    "latitude", b.get("latitude"), "longitude", b.get("longitude"),
                    "location_area_id", num(b, "location_area_id"), "image", null, "fcm_token", null));
            message = "Registration successful. An OTP has been sent to your mobile.";
        }
        db.issueOtp(mobile);
        return obj("status", true, "message", message, "mobile_no", mobile);
    }

    private JsonObject farmerByMobile(String mobile) {
        for (JsonObject f : db.rows("farmers")) if (str(f, "mobile_no").equals(mobile)) return f;
        return null;
    }

    /** farmer_otp and farmer_login: a new OTP for a registered number. */
    private JsonObject sendOtp(String raw, String field) {
        String mobile = Store.mobile(raw);
        String problem = blank(raw) ? "The mobile number is required." : mobile == null ? BAD_MOBILE
                : farmerByMobile(mobile) == null ? "This mobile number is not registered." : null;
        if (problem != null) return obj("status", false, "message", problem, "errors", check(true, field, problem));
        db.issueOtp(mobile);
        return obj("status", true, "message", "An OTP has been sent to " + mobile + ".", "mobile", mobile);
    }

    private JsonObject farmerLogin(JsonObject b) {
        String mobile = Store.mobile(str(b, "mobile_no"));
        JsonObject f = mobile == null ? null : farmerByMobile(mobile);
        JsonObject errors = check(f == null, "mobile_no", "This mobile number is not registered.",
                !db.useOtp(mobile, str(b, "otp")), "otp", "The OTP is wrong or has expired.");
        if (errors.size() > 0) return obj("status", false, "message", first(errors), "error", first(errors), "errors", errors);
        if (!blank(str(b, "fcm_token"))) f.addProperty("fcm_token", str(b, "fcm_token"));
        return db.farmerSession(f, db.mint(true, num(f, "id")), "Login successful.");
    }

    private JsonObject officerByEmail(JsonObject b) {
        String email = String.valueOf(str(b, "email")).trim();
        JsonObject o = null;
        for (JsonObject x : db.rows("officers")) if (str(x, "email").equalsIgnoreCase(email)) o = x;
        return o;
    }

    private JsonObject officerLogin(JsonObject b) {
        String password = str(b, "password");
        JsonObject o = officerByEmail(b);
        if (o == null || password == null || !Store.hash(password).equals(str(o, "password_hash"))) {
            return obj("success", false, "error", "Invalid email or password.");
        }
        if (!blank(str(b, "fcm_token"))) o.addProperty("fcm_token", str(b, "fcm_token"));
        return obj("success", true, "access_token", db.mint(false, num(o, "id")), "token_type", "bearer",
                "expires_in", Store.OFFICER_TOKEN_SECONDS, "raw_data", db.rawData(o), "profile", db.profile(o));
    }

    /** An OTP mailed for a registered officer's email. */
    private JsonObject passwordRequest(JsonObject b) {
        JsonObject o = officerByEmail(b);
        if (o == null) return obj("success", false, "message", "No officer has this email.");
        ServerStandIn.sendOtp("Mail", str(o, "email"), db.newOtp(str(o, "email")));
        return obj("success", true, "message", "An OTP has been mailed to " + str(o, "email") + ".");
    }

    /** The mailed OTP sets a new password (by change_password's rule); the OTP is spent. */
    private JsonObject passwordReset(JsonObject b) {
        JsonObject o = officerByEmail(b);
        String password = str(b, "password");
        String problem = o == null ? "No officer has this email."
                : password == null || password.length() < 6 ? "The password must be at least 6 characters."
                : !db.useOtp(str(o, "email"), str(b, "otp")) ? "The OTP is wrong or has expired." : null;
        if (problem != null) return obj("success", false, "message", problem);
        o.addProperty("password_hash", Store.hash(password));
        return obj("success", true, "message", "Your password has been changed.");
    }

    // comments on videos and stories

    /** A farmer reads the approved comments of a video or a published story. */
    private JsonObject approvedComments(Req r, String parents, String table, String key, int id) {
        JsonObject f = farmer(r), p = db.byId(parents, id);
        String problem = f == null ? "Please log in to see the comments."
                : p == null || num(p, "is_published") == 0 && parents.equals("stories") ? "Not found." : null;
        if (problem != null) return wrap(obj("status", false, "errors", problem));
        return wrap(obj("status", true, "approved_comments", db.comments(table, key, id, true, num(f, "id"))));
    }

    /** A farmer comments on a video (flag "success") or rates and comments on a story (flag "status"); both wait for approval. */
    private JsonObject postComment(Req r, String parents, String table, String idField, String flag) {
        JsonObject f = farmer(r), b = r.json, p = db.byId(parents, num(b, idField));
        String ratings = b.has("ratings") ? str(b, "ratings").trim() : "0";
        double rating = ratings.matches("\\d(\\.\\d+)?") ? Double.parseDouble(ratings) : -1;
        JsonObject errors = check(f == null, "comment", "Please log in to comment.",
                blank(str(b, "comment")), "comment", "The comment field is required.",
                p == null || num(p, "is_published") == 0 && parents.equals("stories"), "video_id", "This was not found.",
                rating < 0 || rating > 5, "ratings", "The rating must be between 0 and 5.");
        if (errors.size() > 0) return wrap(obj(flag, false, "message", first(errors), "errors", errors));
        JsonObject c = db.insert(table, obj(table.equals("video_comments") ? "video_id" : "story_id", num(p, "id"),
                "farmer_id", num(f, "id"), "comment", str(b, "comment").trim(), "approved_by", null));
        if (table.equals("story_comments")) c.addProperty("ratings", rating);
        return wrap(obj(flag, true, "message", "Thank you! Your comment will be shown after approval."));
    }

    /** A farmer deletes his own comment on a video or a story (their ids never collide). */
    private JsonObject deleteComment(Req r, int id) {
        String table = db.byId("video_comments", id) != null ? "video_comments" : "story_comments";
        JsonObject f = farmer(r), c = db.byId(table, id);
        if (f == null) throw unauthenticated();
        if (c == null || num(c, "farmer_id") != num(f, "id")) throw new Halt(404, obj("success", false, "message", "No such comment of yours."));
        db.rows(table).remove(c);
        return obj("success", true, "message", "Deleted");
    }

    /** An officer reads every comment of a video or story, pending and approved. */
    private JsonObject allComments(Req r, String parents, String table, String key, int id) {
        String problem = officer(r) == null ? LOGIN : db.byId(parents, id) == null ? "Not found." : null;
        if (problem != null) return wrap(obj("status", false, "success", false, "errors", problem));
        return wrap(obj("status", true, "success", true, "comments", db.comments(table, key, id, false, 0)));
    }

    /** approved 1 approves (approved_by = the officer), 0 denies; answers with the parent's comments. */
    private JsonObject approve(Req r, String table, String key, int id, int approved, String flag) {
        JsonObject o = officer(r), c = db.byId(table, id);
        String problem = o == null ? LOGIN : !Store.may(o, "VideoController", "approve_comment") ? "You may not approve comments."
                : c == null ? "The comment was not found." : null;
        if (problem != null) return wrap(obj(flag, false, "message", problem));
        c.add("approved_by", approved == 1 ? new JsonPrimitive(num(o, "id")) : JsonNull.INSTANCE);
        return wrap(obj(flag, true, "message", approved == 1 ? "Comment approved." : "Comment denied.",
                "comments", db.comments(table, key, num(c, key), false, 0)));
    }

    // questions: farmer side

    private JsonObject myQuestions(Req r) {
        JsonObject f = farmer(r);
        if (f == null) throw unauthenticated();
        JsonArray out = new JsonArray();
        for (JsonObject q : newestFirst("questions")) if (num(q, "farmer_id") == num(f, "id")) out.add(db.question(q));
        return wrap(out);
    }

    private JsonObject myQuestion(Req r, int id) {
        JsonObject f = farmer(r), q = db.byId("questions", id);
        if (f == null) throw unauthenticated();
        if (q == null || num(q, "farmer_id") != num(f, "id")) throw new Halt(404, wrap(obj("success", false, "message", "Not found.")));
        return wrap(db.question(q));
    }

    private JsonObject questionErrors(Req r) {
        return check(blank(form(r, "title")), "title", "The title field is required.",
                blank(form(r, "description")), "description", "The description field is required.",
                db.byId("animals", formInt(r, "animal_id")) == null, "animal_id", "Please select an animal.");
    }

    private JsonObject askQuestion(Req r) {
        JsonObject f = farmer(r), errors = f == null ? check(true, "title", "Please log in as a farmer.") : questionErrors(r);
        if (errors.size() > 0) return wrap(obj("success", false, "message", first(errors), "errors", errors));
        JsonObject officer = responsibleOfficer(num(f, "location_area_id"));
        JsonObject q = db.insert("questions", obj("farmer_id", num(f, "id"), "animal_id", formInt(r, "animal_id"),
                "title", form(r, "title"), "description", form(r, "description"), "image", null, "audio", null, "video", null,
                "assigned_to", officer == null ? null : num(officer, "id")));
        for (String media : new String[]{"image", "audio", "video"}) q.addProperty(media, db.save("questions", r.files.get(media)));
        for (JsonObject o : db.rows("officers")) {
            if (officer == null ? num(o, "superior_id") == 0 : o == officer) {
                db.notify("officer", num(o, "id"), num(q, "id"), "New question from " + str(f, "name"));
            }
        }
        return wrap(obj("success", true, "message", "Your question has been sent to an officer."));
    }

    /** The owner edits an unanswered question; media are replaced only when sent again. */
    private JsonObject editQuestion(Req r, int id) {
        JsonObject f = farmer(r), q = db.byId("questions", id);
        JsonObject errors = check(f == null, "title", LOGIN, q == null || num(q, "farmer_id") != num(f, "id"), "title", "Not found.",
                db.answerOf(q) != null, "title", "An answered question cannot be edited.");
        if (errors.size() == 0) errors = questionErrors(r);
        if (errors.size() > 0) return wrap(obj("success", false, "message", first(errors), "errors", errors));
        q.addProperty("title", form(r, "title"));
        q.addProperty("description", form(r, "description"));
        q.addProperty("animal_id", formInt(r, "animal_id"));
        for (String media : new String[]{"image", "audio", "video"}) {
            if (r.files.containsKey(media)) q.addProperty(media, db.save("questions", r.files.get(media)));
        }
        q.addProperty("updated_at", Store.now());
        return wrap(obj("success", true, "message", "Your question has been updated."));
    }

    /** Officers whose work area holds the farmer's area. */
    private List<JsonObject> responsibleOfficers(int area) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : db.rows("officers")) if (db.within(area, num(o, "location_area_id"))) out.add(o);
        return out;
    }

    /** The one of them with the smallest area. */
    private JsonObject responsibleOfficer(int area) {
        JsonObject best = null;
        for (JsonObject o : responsibleOfficers(area)) if (best == null || level(o) > level(best)) best = o;
        return best;
    }

    private int level(JsonObject officer) {
        return num(db.location(num(officer, "location_area_id")), "level");
    }

    private JsonObject responsiblePersons(Req r) {
        JsonObject f = farmer(r);
        if (f == null) return wrap(obj("status", false, "message", LOGIN, "users", null));
        JsonArray users = new JsonArray();
        for (JsonObject o : responsibleOfficers(num(f, "location_area_id"))) users.add(pick(db.profile(o), "id", "name", "address", "mobile_no", "photo", "designation"));
        return wrap(obj("status", true, "users", users));
    }

    // questions: officer side

    /** The top of the hierarchy handles every question; others those assigned to them or to nobody. */
    private static boolean handles(JsonObject officer, JsonObject q) {
        int assigned = num(q, "assigned_to");
        return num(officer, "superior_id") == 0 || assigned == 0 || assigned == num(officer, "id");
    }

    private JsonObject officerQuestions(Req r) {
        JsonObject o = officer(r);
        if (o == null) return wrap(obj("success", false, "message", LOGIN, "data", new JsonArray(), "last_page", 0));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject q : newestFirst("questions")) if (handles(o, q)) mine.add(db.question(q));
        return wrap(paged(mine, page(r)));
    }

    private JsonObject answer(Req r) {
        JsonObject o = officer(r), b = r.json, q = db.byId("questions", num(b, "question_id"));
        JsonObject disease = db.byId("diseases", num(b, "disease_id"));
        boolean diseaseOk = q != null && disease != null && num(disease, "animal_id") == num(q, "animal_id");
        String problem = o == null ? LOGIN : q == null || !handles(o, q) ? "The question was not found."
                : db.answerOf(q) != null ? "This question has already been answered."
                : blank(str(b, "answer")) ? "The answer field is required." : !diseaseOk ? "Please select a disease." : null;
        if (problem != null) return wrap(obj("success", false, "message", problem));
        db.insert("answers", obj("question_id", num(q, "id"), "officer_id", num(o, "id"), "description", str(b, "answer").trim(),
                "disease_id", num(b, "disease_id"), "remark", str(b, "remark"), "video_type", str(b, "video_type")));
        q.addProperty("updated_at", Store.now());
        db.notify("farmer", num(q, "farmer_id"), num(q, "id"), "Your question has been answered");
        return wrap(obj("success", true, "message", "The answer has been sent to the farmer."));
    }

    private List<JsonObject> superiorsOf(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s = db.byId("officers", num(o, "superior_id")); s != null && !out.contains(s); s = db.byId("officers", num(s, "superior_id"))) {
            out.add(s);
        }
        return out;
    }

    private JsonObject superiors(Req r) {
        JsonObject o = officer(r);
        if (o == null) return obj("status", false, "message", LOGIN, "users", new JsonArray());
        JsonArray users = new JsonArray();
        for (JsonObject s : superiorsOf(o)) {
            users.add(obj("id", num(s, "id"), "name", str(s, "name"), "location_name", str(db.location(num(s, "location_area_id")), "name")));
        }
        return obj("status", true, "users", users);
    }

    /** Reassigns the question to a superior and tells them and the farmer. */
    private JsonObject forward(Req r) {
        JsonObject o = officer(r), b = r.json, q = db.byId("questions", num(b, "question_id")), to = db.byId("officers", num(b, "forward_to"));
        String problem = o == null ? LOGIN : q == null || !handles(o, q) ? "The question was not found."
                : db.answerOf(q) != null ? "An answered question cannot be forwarded."
                : to == null || !superiorsOf(o).contains(to) ? "Please choose an officer to forward to." : null;
        if (problem != null) return wrap(obj("success", false, "message", problem));
        db.insert("forwards", obj("question_id", num(q, "id"), "from_officer_id", num(o, "id"),
                "to_officer_id", num(to, "id"), "description", str(b, "description")));
        q.addProperty("assigned_to", num(to, "id"));
        q.addProperty("updated_at", Store.now());
        db.notify("officer", num(to, "id"), num(q, "id"), "Question forwarded by " + str(o, "name"));
        db.notify("farmer", num(q, "farmer_id"), num(q, "id"), "Your question was forwarded to " + str(to, "name"));
        return wrap(obj("success", true, "message", "The question has been forwarded to " + str(to, "name") + "."));
    }

    private JsonObject diseases(Req r) {
        officerOr401(r);
        int animal = num(obj("v", r.query.get("animal_id")), "v");
        JsonArray out = new JsonArray();
        for (JsonObject d : db.rows("diseases")) {
            if (animal == 0 || num(d, "animal_id") == animal) out.add(pick(d, "id", "animal_id", "disease_name"));
        }
        return wrap(out);
    }

    /** The farmers inside the officer's work area. */
    private JsonObject farmers(Req r) {
        JsonObject o = officerOr401(r);
        JsonArray out = new JsonArray();
        for (JsonObject f : db.rows("farmers")) {
            if (db.within(num(f, "location_area_id"), num(o, "location_area_id"))) out.add(pick(f, "id", "name", "address", "mobile_no", "image"));
        }
        return wrap(out);
    }

    /** The caller's notifications, newest first; reading them marks them seen. */
    private JsonArray notifications(Req r) {
        JsonObject o = officer(r), me = o != null ? o : farmer(r);
        if (me == null) throw unauthenticated();
        JsonArray out = new JsonArray();
        for (JsonObject n : newestFirst("notifications")) {
            if (str(n, "recipient_type").equals(o != null ? "officer" : "farmer") && num(n, "recipient_id") == num(me, "id")) {
                out.add(db.notification(n));
                n.addProperty("is_seen", 1);
            }
        }
        return out;
    }

    // profiles

    private JsonObject updateProfile(Req r) {
        JsonObject o = officer(r);
        String mobile = form(r, "mobile_no"), gender = form(r, "gender");
        ServerStandIn.Upload photo = r.files.get("photo");
        JsonObject errors = check(o == null, "name", LOGIN, blank(form(r, "name")), "name", "The name field is required.",
                !blank(mobile) && Store.mobile(mobile) == null, "mobile_no", BAD_MOBILE,
                gender != null && !gender.matches("[01]"), "gender", "The selected gender is invalid.");
        if (errors.size() > 0) return obj("success", false, "message", first(errors), "errors", errors);
        for (String k : new String[]{"name", "address", "national_identification_num", "description"}) {
            if (r.form.containsKey(k)) o.addProperty(k, form(r, k));
        }
        if (mobile != null) o.addProperty("mobile_no", blank(mobile) ? "" : Store.mobile(mobile));
        if (gender != null) o.addProperty("gender", Integer.parseInt(gender));
        if (photo != null) o.addProperty("photo", db.save("officers", photo));
        return obj("success", true, "message", "Profile updated successfully.", "data", db.profile(o));
    }

    private JsonObject changePassword(Req r) {
        JsonObject o = officer(r);
        String old = str(r.json, "old_password"), password = str(r.json, "password");
        JsonObject errors = check(o == null, "old_password", "Please log in as an officer.",
                !Store.hash(old).equals(str(o, "password_hash")), "old_password", "The old password is not correct.",
                password == null || password.length() < 6, "password", "The password must be at least 6 characters.");
        if (errors.size() > 0) return obj("success", false, "message", null, "errors", errors);
        o.addProperty("password_hash", Store.hash(password));
        return obj("success", true, "message", "Your password has been changed.");
    }

    /** Answers with the farmer-login shape, which the app stores in place of the login reply. */
    private JsonObject updateFarmer(Req r) {
        JsonObject f = farmer(r);
        int area = formInt(r, "location_area_id");
        String problem = f == null ? LOGIN : blank(form(r, "name")) ? "The name field is required."
                : area > 0 && db.location(area) == null ? "The selected location area is invalid." : null;
        if (problem != null) return obj("status", false, "message", problem);
        f.addProperty("name", form(r, "name"));
        if (r.form.containsKey("address")) f.addProperty("address", form(r, "address"));
        if (area > 0) f.addProperty("location_area_id", area);
        if (r.files.containsKey("image")) f.addProperty("image", db.save("farmers", r.files.get("image")));
        return db.farmerSession(f, r.header("token").trim(), "Profile updated successfully.");
    }

    // success stories

    /** Every story, published or not, all on page 1. */
    private JsonObject allStories(Req r, int page) {
        if (officer(r) == null) return wrap(obj("success", false, "message", LOGIN));
        JsonArray data = new JsonArray();
        for (JsonObject s : newestFirst("stories")) if (page == 1) data.add(db.story(s));
        return wrap(obj("current_page", page, "data", data, "last_page", 1));
    }

    /** Checks the form; with a story, fills title, details, remarks, is_published and video (an uploaded file, else the link, else the old value). */
    private JsonObject fillStory(Req r, JsonObject s) {
        String published = form(r, "is_published") == null ? "0" : form(r, "is_published");
        JsonObject errors = check(blank(form(r, "title")), "title", "The title field is required.",
                !published.matches("[01]"), "is_published", "The selected publish value is invalid.");
        if (errors.size() > 0 || s == null) return errors;
        for (String k : new String[]{"title", "details", "remarks"}) s.addProperty(k, blank(form(r, k)) ? "" : form(r, k));
        s.addProperty("is_published", Integer.parseInt(published));
        String file = db.save("stories", r.files.get("video")), link = form(r, "link");
        s.addProperty("video", file != null ? file : !blank(link) ? link : s.has("video") ? str(s, "video") : "");
        s.addProperty("updated_at", Store.now());
        return errors;
    }

    /** An officer creates (id 0, flag "success") or edits (flag "status") a story. */
    private JsonObject saveStory(Req r, int id) {
        String flag = id == 0 ? "success" : "status";
        JsonObject o = officer(r), s = id == 0 ? null : db.byId("stories", id);
        JsonObject errors = check(o == null, "title", LOGIN, id > 0 && s == null, "title", "The story was not found.");
        if (errors.size() == 0) errors = fillStory(r, null);
        if (errors.size() > 0) return wrap(obj(flag, false, "message", first(errors), "errors", errors));
        fillStory(r, s != null ? s : db.insert("stories", obj("author_type", "officer", "author_id", num(o, "id"))));
        return wrap(obj(flag, true, "message", id == 0 ? "The story has been saved." : "The story has been updated."));
    }

    /** A farmer's story always waits unpublished for an officer. */
    private JsonObject farmerStory(Req r) {
        JsonObject f = farmer(r), errors = f == null ? check(true, "title", "Please log in to share a story.") : fillStory(r, null);
        if (errors.size() > 0) return wrap(obj("status", false, "message", first(errors)));
        r.form.put("is_published", "0");
        fillStory(r, db.insert("stories", obj("author_type", "farmer", "author_id", num(f, "id"))));
        return wrap(obj("status", true, "message", "Thank you! Your story will be published after review."));
    }
}
