// Backend stand-in (stubs/server): the 问答 (ask-answer) service. Patients put questions to a
// doctor (seeded, or through Patients.askQuestion) and post in their threads (Patients.askAgain);
// the doctor reads a question, pages its thread, answers in it and lists the questions it answered.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two tables of the store:
 * <ul>
 * <li>wenda, a question: {wendaId, did (the doctor it is put to), uid (the asker), title, content,
 * pics (URLs joined by commas), rewardPrice, askTime, dingCount, favoriteCount, shareCount,
 * isSettle, isValid};</li>
 * <li>wendaPosts, a post in a question's thread, oldest first: {postId, wendaId, userId, userType
 * ("1" a doctor, "2" a patient), toUid, toType ("" when it answers the question itself),
 * contentType ("1" text, "6" JSON {textContent, picUrl}), content, createTime, zanCount}.</li>
 * </ul>
 * Names, pictures, sex and age are read from the doctor and patient records when a reply is made.
 */
public final class Wenda {

    static final String DOCTOR = "1";
    static final String PATIENT = "2";

    private Wenda() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // AskAnswerActivity
        routes.put("/wenda/seldoctorwendabyid", Wenda::byId);
        routes.put("/wenda/answerlist", Wenda::answerList);
        routes.put("/wenda/answer", Wenda::answer);
        // MyAnswerActiviy
        routes.put("/wenda/myanswerlist", Wenda::myAnswerList);
    }

    /**
     * token, wendaId. d.obj = the question (AskAnswerInfo) with the asker's name, sex, age and
     * picture and the number of posts; -3 when there is none, -6 when it is put to another doctor.
     */
    private static JsonElement byId(StubServer.Request r, Store s) {
        JsonObject question = question(r, s, "wendaId");
        JsonObject info = question.deepCopy();
        info.remove("did");
        JsonObject patient = s.patients.get(Store.str(question, "uid"));
        String sex = Store.str(patient, "sex");
        info.addProperty("name", Store.str(patient, "name"));
        info.addProperty("sex", sex);
        info.addProperty("age", Store.str(patient, "age"));
        info.addProperty("sexV2", "1".equals(sex) ? "男" : "0".equals(sex) ? "女" : "");
        info.addProperty("ageV2", Store.str(patient, "age"));
        info.addProperty("patientHeadPic", Store.str(patient, "headPic"));
        info.addProperty("postCount", String.valueOf(posts(s, Store.str(question, "wendaId")).size()));
        return Routes.obj("obj", info);
    }

    /** token, threadId (the wendaId), currPage. One page of its posts, oldest first (AskAnswerReplyInfo). */
    private static JsonElement answerList(StubServer.Request r, Store s) {
        JsonObject question = question(r, s, "threadId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : posts(s, Store.str(question, "wendaId"))) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(post, "userId"));
            row.addProperty("userType", Store.str(post, "userType"));
            row.addProperty("name", name(s, Store.str(post, "userId"), Store.str(post, "userType")));
            row.addProperty("headPic", headPic(s, Store.str(post, "userId"), Store.str(post, "userType")));
            row.addProperty("toName", name(s, Store.str(post, "toUid"), Store.str(post, "toType")));
            row.addProperty("contentType", Store.str(post, "contentType"));
            row.addProperty("content", Store.str(post, "content"));
            row.add("createTime", post.get("createTime"));
            rows.add(row);
        }
        return Routes.page(r, rows);
    }

    /**
     * token, threadId, postContentType ("1" text, "6" JSON {textContent, picUrl}), postContent,
     * postToUid ("" for the question itself, else someone of the thread), postToType. Appends the
     * doctor's post. -7 without a thread or content, -9 for another content type, content that
     * does not fit it or a recipient not in the thread; -2 when the doctor's last post in the
     * thread is this one already (a send repeated).
     */
    private static JsonElement answer(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject question = question(r, s, "threadId");
        String wendaId = Store.str(question, "wendaId");
        String type = r.param("postContentType");
        String content = r.param("postContent");
        String toUid = r.param("postToUid") == null ? "" : r.param("postToUid");
        String toType = toUid.isEmpty() || r.param("postToType") == null ? "" : r.param("postToType");
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        if (!"1".equals(type) && !"6".equals(type) || "6".equals(type) && !picturesFit(content)) {
            throw new StubServer.Failure(-9);
        }
        if (!toUid.isEmpty() && !inThread(s, question, toUid, toType)) {
            throw new StubServer.Failure(-9);
        }
        JsonObject last = null;
        for (JsonObject post : posts(s, wendaId)) {
            if (Store.eq(me, Store.str(post, "userId")) && DOCTOR.equals(Store.str(post, "userType"))) {
                last = post;
            }
        }
        if (last != null && Store.eq(type, Store.str(last, "contentType"))
                && Store.eq(content, Store.str(last, "content")) && Store.eq(toUid, Store.str(last, "toUid"))) {
            throw new StubServer.Failure(-2);
        }
        post(s, wendaId, me, DOCTOR, toUid, toType, type, content);
        return new JsonObject();
    }

    /**
     * token, userType ("1": the doctor's own), currPage. One page of the questions the doctor has
     * answered, the one answered last first, each row its last answer there (AnswerInfo).
     */
    private static JsonElement myAnswerList(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        String userType = r.param("userType");
        Map<String, JsonObject> lastAnswers = new LinkedHashMap<>();
        for (JsonObject post : s.table("wendaPosts")) {
            if (Store.eq(me, Store.str(post, "userId")) && Store.eq(userType, Store.str(post, "userType"))) {
                lastAnswers.remove(Store.str(post, "wendaId"));
                lastAnswers.put(Store.str(post, "wendaId"), post);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : lastAnswers.values()) {
            JsonObject row = new JsonObject();
            row.addProperty("wendaId", Store.str(post, "wendaId"));
            row.addProperty("contentType", Store.str(post, "contentType"));
            row.addProperty("content", Store.str(post, "content"));
            row.add("createTime", post.get("createTime"));
            row.addProperty("zanCount", Store.str(post, "zanCount"));
            rows.add(0, row);
        }
        return Routes.page(r, rows);
    }

    // ================================================================ the store's side

    /** The question the param names, put to the caller or a teacher it assists: -3 none, -6 another doctor's. */
    private static JsonObject question(StubServer.Request r, Store s, String param) {
        String me = Routes.me(r, s);
        JsonObject question = find(s, r.param(param));
        if (question == null) {
            throw new StubServer.Failure(-3);
        }
        if (!s.actsFor(me, Store.str(question, "did"))) {
            throw new StubServer.Failure(-6);
        }
        return question;
    }

    static JsonObject find(Store s, String wendaId) {
        for (JsonObject question : s.table("wenda")) {
            if (Store.eq(wendaId, Store.str(question, "wendaId"))) {
                return question;
            }
        }
        return null;
    }

    static List<JsonObject> posts(Store s, String wendaId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject post : s.table("wendaPosts")) {
            if (Store.eq(wendaId, Store.str(post, "wendaId"))) {
                result.add(post);
            }
        }
        return result;
    }

    static JsonObject post(Store s, String wendaId, String userId, String userType, String toUid, String toType,
            String contentType, String content) {
        JsonObject post = Pushes.body("postId", s.newId(), "wendaId", wendaId, "userId", userId, "userType", userType,
                "toUid", toUid, "toType", toType, "contentType", contentType, "content", content);
        post.addProperty("createTime", System.currentTimeMillis());
        post.addProperty("zanCount", "0");
        s.table("wendaPosts").add(post);
        return post;
    }

    /** Whether the user is the asker of the question or has posted in its thread, as that type. */
    private static boolean inThread(Store s, JsonObject question, String uid, String type) {
        if (PATIENT.equals(type) && Store.eq(uid, Store.str(question, "uid"))) {
            return true;
        }
        for (JsonObject post : posts(s, Store.str(question, "wendaId"))) {
            if (Store.eq(uid, Store.str(post, "userId")) && Store.eq(type, Store.str(post, "userType"))) {
                return true;
            }
        }
        return false;
    }

    /** Type 6 content: JSON with a textContent and the comma-joined URLs of 1 to 3 pictures. */
    private static boolean picturesFit(String content) {
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            String urls = Store.str(json, "picUrl");
            return json.has("textContent") && urls != null && !urls.isEmpty() && urls.split(",").length <= 3;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String name(Store s, String id, String type) {
        if (DOCTOR.equals(type) && s.doctors.containsKey(id)) {
            return Store.str(Store.info(s.doctors.get(id)), "name");
        }
        return PATIENT.equals(type) ? Store.str(s.patients.get(id), "name") : null;
    }

    private static String headPic(Store s, String id, String type) {
        if (DOCTOR.equals(type) && s.doctors.containsKey(id)) {
            return Store.str(Store.info(s.doctors.get(id)), "headPicUrl");
        }
        return PATIENT.equals(type) ? Store.str(s.patients.get(id), "headPic") : null;
    }

    // ================================================================ static API for tests

    /**
     * The posts of a question's thread, oldest first, each as its stored fields (userId, userType,
     * toUid, toType, contentType, content ...).
     */
    public static List<Map<String, String>> thread(String wendaId) {
        Store s = StubServer.store();
        synchronized (s) {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject post : posts(s, wendaId)) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (String name : post.keySet()) {
                    fields.put(name, Store.str(post, name));
                }
                result.add(fields);
            }
            return result;
        }
    }
}
