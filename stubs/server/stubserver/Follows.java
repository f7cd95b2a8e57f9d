// Backend stand-in (stubs/server): the patient tab's backend. Who follows which doctor with the
// doctor's remark name and note on each follower, the patients' cases and tongue records (患者档案),
// and the follow-up messages (约访) a doctor sends to followers with their threads of posts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables (seed arrays, see Store.table):
 * <ul>
 * <li>follows: {followId, did, uid, remarkName, remarkDesc, remarkPics, createTime}: the patient
 * uid follows the doctor did; the rest is the doctor's note on the patient;</li>
 * <li>patientRecords: tongue records, CaseInfo fields (tongue_medical_id, did, uid, patient_id,
 * patient_name, sex, age, symptom, conclusion, pics, createTime, state, isValid) and list
 * [{imageId, pic, label}]; state "2" waits for the doctor's conclusion, "5" is closed; isValid
 * "0" once the doctor chose not to show it again;</li>
 * <li>interviewPosts: the posts of a thread, AskAnswerReplyInfo fields (userId, userType "1"
 * doctor / "2" patient, name, headPic, toName, contentType, content, createTime) plus postId,
 * interviewId, toUid.</li>
 * </ul>
 * A thread the doctor publishes is a PublishMessageList in Store.interviews with patientIds, the
 * uids it went to, joined by commas. A patient's 就诊人 id (pid) is its uid here.
 */
public final class Follows {

    private Follows() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // PatientListActivity, SelectPatientListActivity; PatientInfoActivity, PatientConditionNoteActivity
        routes.put("/social/follow/doctorfolloweduserlist", Follows::followers);
        routes.put("/doctor/interview/interviewpatientinfo", Follows::patientInfo);
        routes.put("/social/follow/doctor/remark", Follows::remark);
        // CaseHostoryActivity
        routes.put("/doctor/center/medicallist", Follows::medicalList);
        // PatientList2Activity, CaseHostory2Activity, ViewCase2Activity
        routes.put("/doctor/seluserfolist", Follows::recordPatients);
        routes.put("/doctor/patientRecord/selpatientRecordbyuid", Follows::recordsOfPatient);
        routes.put("/doctor/patientRecord/selpatientRecord", Follows::record);
        routes.put("/doctor/patientRecord/updpatientRecord", Follows::updateRecord);
        routes.put("/doctor/patientRecord/delpatientRecord", Follows::hideRecord);
        // SendInterviewActivity, InterviewDetailActivity
        routes.put("/doctor/interview/publishinterview", Follows::publish);
        routes.put("/doctor/interview/interviewpatientlist", Follows::threadPatients);
        routes.put("/doctor/interview/postlist", Follows::posts);
        routes.put("/doctor/interview/postinterview", Follows::post);
    }

    // ================================================================ followers and notes

    /** token, did (the caller when not sent: MyFansActivity), currPage. One page of the did's followers (PatientList). */
    private static JsonElement followers(StubServer.Request r, Store s) {
        String did = r.param("did") == null ? Routes.me(r, s) : Routes.managed(r, s);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject follow : followsOf(s, did)) {
            rows.add(row(s, follow, did, Store.str(follow, "uid")));
        }
        return Routes.page(r, rows);
    }

    /** token, did, uid. d.list = the follower as the doctor sees it (Patient4Present); -3 when uid does not follow did. */
    private static JsonElement patientInfo(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        JsonObject follow = follow(s, did, r.param("uid"));
        if (follow == null) {
            throw new StubServer.Failure(-3);
        }
        JsonObject info = row(s, follow, did, Store.str(follow, "uid"));
        info.addProperty("followId", Store.str(follow, "followId"));
        info.addProperty("mobile", Store.str(s.patients.get(Store.str(follow, "uid")), "mobile"));
        info.addProperty("remarkDesc", Store.str(follow, "remarkDesc"));
        info.addProperty("remarkPics", Store.str(follow, "remarkPics"));
        return Routes.obj("list", info);
    }

    /** token, did, followId, remarkName, remarkDesc, remarkPics. Keeps them; -3 when the follow is gone. */
    private static JsonElement remark(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        JsonObject follow = null;
        for (JsonObject f : followsOf(s, did)) {
            if (Store.eq(r.param("followId"), Store.str(f, "followId"))) {
                follow = f;
            }
        }
        if (follow == null) {
            throw new StubServer.Failure(-3);
        }
        for (String name : new String[]{"remarkName", "remarkDesc", "remarkPics"}) {
            follow.addProperty(name, r.param(name) == null ? "" : r.param(name));
        }
        return new JsonObject();
    }

    // ================================================================ cases and tongue records

    /** token, patientId, currPage. One page of the cases (CaseInfo) of that patient with the doctors the caller acts for. */
    private static JsonElement medicalList(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.cases.values()) {
            if (Store.eq(r.param("patientId"), Store.str(c, "patient_id")) && s.actsFor(me, Store.str(c, "did"))) {
                rows.add(c);
            }
        }
        return Routes.page(r, rows);
    }

    /** token, currPage. One page of the patients (PatientList) with tongue records of the caller on show. */
    private static JsonElement recordPatients(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        List<String> uids = new ArrayList<>();
        for (JsonObject record : records(s, me, null)) {
            if (!uids.contains(Store.str(record, "uid"))) {
                uids.add(Store.str(record, "uid"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String uid : uids) {
            rows.add(row(s, follow(s, me, uid), me, uid));
        }
        return Routes.page(r, rows);
    }

    /** token, uid, currPage. One page of that patient's tongue records with the caller on show. */
    private static JsonElement recordsOfPatient(StubServer.Request r, Store s) {
        return Routes.page(r, records(s, Routes.me(r, s), r.param("uid")));
    }

    /** token, tongue_medical_id. d.obj = the record; -3 when the caller has no such record. */
    private static JsonElement record(StubServer.Request r, Store s) {
        return Routes.obj("obj", record(s, Routes.me(r, s), r.param("tongue_medical_id")).deepCopy());
    }

    /**
     * d: token, tongue_medical_id, conclusion, symptom; b: the pictures' [{imageId, label}]. Keeps the
     * conclusion, symptom and labels of a record waiting for them (state "2"; -6 otherwise).
     */
    private static JsonElement updateRecord(StubServer.Request r, Store s) {
        JsonObject record = record(s, Routes.me(r, s), r.param("tongue_medical_id"));
        if (!"2".equals(Store.str(record, "state"))) {
            throw new StubServer.Failure(-6);
        }
        JsonArray labels;
        try {
            labels = JsonParser.parseString(r.field("b") == null ? "[]" : r.field("b")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.Failure(-9);
        }
        for (JsonElement e : labels) {
            for (JsonElement picture : record.getAsJsonArray("list")) {
                if (Store.eq(Store.str(e.getAsJsonObject(), "imageId"), Store.str(picture.getAsJsonObject(), "imageId"))) {
                    picture.getAsJsonObject().addProperty("label", Store.str(e.getAsJsonObject(), "label"));
                }
            }
        }
        record.addProperty("conclusion", r.param("conclusion"));
        record.addProperty("symptom", r.param("symptom"));
        return new JsonObject();
    }

    /** token, tongue_medical_id. The record is no longer shown to the caller. */
    private static JsonElement hideRecord(StubServer.Request r, Store s) {
        record(s, Routes.me(r, s), r.param("tongue_medical_id")).addProperty("isValid", "0");
        return new JsonObject();
    }

    // ================================================================ follow-up messages

    /**
     * token, did, patientIds (uids joined by commas), isAll, isGroup, title, content, pics. A new
     * thread to those followers of did (all of them when isAll is "1"); d.obj = the thread
     * (PublishMessageList). -7 without recipients, title or content; -6 for a uid not following did.
     */
    private static JsonElement publish(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        List<String> uids = new ArrayList<>();
        if ("1".equals(r.param("isAll"))) {
            for (JsonObject follow : followsOf(s, did)) {
                uids.add(Store.str(follow, "uid"));
            }
        } else {
            for (String uid : Arrays.asList(String.valueOf(r.param("patientIds")).split(","))) {
                if (!uid.trim().isEmpty() && !"null".equals(uid.trim())) {
                    if (follow(s, did, uid.trim()) == null) {
                        throw new StubServer.Failure(-6);
                    }
                    uids.add(uid.trim());
                }
            }
        }
        if (uids.isEmpty() || empty(r.param("title")) || empty(r.param("content"))) {
            throw new StubServer.Failure(-7);
        }
        long now = System.currentTimeMillis();
        JsonObject thread = Pushes.body("subjectId", s.newId(), "did", did, "subjectType", "7",
                "isGroup", uids.size() > 1 ? "1" : "0", "subjectIcon", Store.str(Store.info(s.doctors.get(did)), "headPicUrl"),
                "subjectTitle", r.param("title"), "content", r.param("content"),
                "pics", r.param("pics") == null ? "" : r.param("pics"), "activeContent", "", "on_off_status", "1",
                "patientIds", String.join(",", uids));
        thread.addProperty("createTime", now);
        thread.addProperty("activeTime", now);
        thread.addProperty("unReadCount", 0);
        s.interviews.add(thread);
        return Routes.obj("obj", thread.deepCopy());
    }

    /** token, interviewId. d.list = the patients the thread went to (PatientList). */
    private static JsonElement threadPatients(StubServer.Request r, Store s) {
        JsonObject thread = thread(s, Routes.me(r, s), r.param("interviewId"));
        String did = Store.str(thread, "did");
        List<JsonObject> rows = new ArrayList<>();
        for (String uid : patientIds(thread)) {
            rows.add(row(s, follow(s, did, uid), did, uid));
        }
        return Routes.obj("list", Store.array(rows));
    }

    /** token, threadId, currPage. One page of the thread's posts (AskAnswerReplyInfo), oldest first. */
    private static JsonElement posts(StubServer.Request r, Store s) {
        String subjectId = Store.str(thread(s, Routes.me(r, s), r.param("threadId")), "subjectId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : s.table("interviewPosts")) {
            if (Store.eq(subjectId, Store.str(post, "interviewId"))) {
                rows.add(post);
            }
        }
        return Routes.page(r, rows);
    }

    /**
     * token, interviewId, contentType, postContent, postToUid, postToType. The doctor posts in the
     * thread (to one of its patients when postToUid is set); -7 for an empty post, -6 for a
     * postToUid the thread did not go to.
     */
    private static JsonElement post(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject thread = thread(s, me, r.param("interviewId"));
        String toUid = r.param("postToUid") == null ? "" : r.param("postToUid");
        if (empty(r.param("postContent"))) {
            throw new StubServer.Failure(-7);
        }
        if (!toUid.isEmpty() && !patientIds(thread).contains(toUid)) {
            throw new StubServer.Failure(-6);
        }
        JsonObject doctor = Store.info(s.doctors.get(me));
        String toName = toUid.isEmpty() ? "" : name(s, follow(s, Store.str(thread, "did"), toUid), toUid);
        addPost(s, thread, me, "1", Store.str(doctor, "name"), Store.str(doctor, "headPicUrl"), toUid, toName,
                r.param("contentType") == null ? "1" : r.param("contentType"), r.param("postContent"));
        return new JsonObject();
    }

    /** Adds a post to the thread and makes it the thread's latest activity. */
    static JsonObject addPost(Store s, JsonObject thread, String userId, String userType, String name, String headPic,
            String toUid, String toName, String contentType, String content) {
        long now = System.currentTimeMillis();
        JsonObject post = Pushes.body("postId", s.newId(), "interviewId", Store.str(thread, "subjectId"),
                "userId", userId, "userType", userType, "name", name, "headPic", headPic, "toUid", toUid,
                "toName", toName, "contentType", contentType, "content", content);
        post.addProperty("createTime", now);
        s.table("interviewPosts").add(post);
        thread.addProperty("activeContent", content);
        thread.addProperty("activeTime", now);
        return post;
    }

    // ================================================================ helpers

    static List<JsonObject> followsOf(Store s, String did) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject follow : s.table("follows")) {
            if (Store.eq(did, Store.str(follow, "did"))) {
                result.add(follow);
            }
        }
        return result;
    }

    /** The follow of uid to did, or null. */
    static JsonObject follow(Store s, String did, String uid) {
        for (JsonObject follow : followsOf(s, did)) {
            if (Store.eq(uid, Store.str(follow, "uid"))) {
                return follow;
            }
        }
        return null;
    }

    /** The patient as a PatientList row for did, with the did's remark name when uid follows it (follow not null). */
    private static JsonObject row(Store s, JsonObject follow, String did, String uid) {
        JsonObject patient = s.patients.get(uid);
        JsonObject row = Pushes.body("uid", uid, "did", did, "pid", uid, "followId", Store.str(follow, "followId"),
                "nickname", Store.str(patient, "name"),
                "remarkName", follow == null ? "" : Store.str(follow, "remarkName"),
                "userIcon", Store.str(patient, "headPic"), "sex", Store.str(patient, "sex"), "age", Store.str(patient, "age"));
        return row;
    }

    /** The remark name the doctor gave the patient, else the patient's own name. */
    static String name(Store s, JsonObject follow, String uid) {
        String remark = Store.str(follow, "remarkName");
        return remark != null && !remark.isEmpty() ? remark : Store.str(s.patients.get(uid), "name");
    }

    /** The did's tongue records on show (of uid, or of every patient when uid is null), in seed order. */
    private static List<JsonObject> records(Store s, String did, String uid) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : s.table("patientRecords")) {
            if (Store.eq(did, Store.str(record, "did")) && !"0".equals(Store.str(record, "isValid"))
                    && (uid == null || Store.eq(uid, Store.str(record, "uid")))) {
                result.add(record);
            }
        }
        return result;
    }

    private static JsonObject record(Store s, String did, String id) {
        for (JsonObject record : records(s, did, null)) {
            if (Store.eq(id, Store.str(record, "tongue_medical_id"))) {
                return record;
            }
        }
        throw new StubServer.Failure(-3);
    }

    /** The thread of that subjectId of a doctor the caller acts for; -3 otherwise. */
    static JsonObject thread(Store s, String me, String subjectId) {
        for (JsonObject thread : s.interviews) {
            if (Store.eq(subjectId, Store.str(thread, "subjectId")) && s.actsFor(me, Store.str(thread, "did"))) {
                return thread;
            }
        }
        throw new StubServer.Failure(-3);
    }

    static List<String> patientIds(JsonObject thread) {
        List<String> result = new ArrayList<>();
        String joined = Store.str(thread, "patientIds");
        for (String uid : joined == null ? new String[0] : joined.split(",")) {
            if (!uid.isEmpty()) {
                result.add(uid);
            }
        }
        return result;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ================================================================ static API for tests
    // Plain JDK types only, like StubServer's: what the server now holds.

    /** The follow of uid to did (followId, remarkName, remarkDesc, remarkPics ...), or null. */
    public static Map<String, String> followOf(String uid, String did) {
        Store s = StubServer.store();
        synchronized (s) {
            return flat(follow(s, did, uid));
        }
    }

    /** The tongue record (its fields, and labels: the pictures' labels joined by commas), or null. */
    public static Map<String, String> record(String id) {
        Store s = StubServer.store();
        synchronized (s) {
            for (JsonObject record : s.table("patientRecords")) {
                if (Store.eq(id, Store.str(record, "tongue_medical_id"))) {
                    Map<String, String> result = flat(record);
                    List<String> labels = new ArrayList<>();
                    for (JsonElement picture : record.getAsJsonArray("list")) {
                        labels.add(Store.str(picture.getAsJsonObject(), "label"));
                    }
                    result.put("labels", String.join(",", labels));
                    return result;
                }
            }
            return null;
        }
    }

    /** The threads of the doctor (their PublishMessageList fields and patientIds), oldest first. */
    public static List<Map<String, String>> threads(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject thread : s.interviewsOf(did)) {
                result.add(flat(thread));
            }
            return result;
        }
    }

    /** The posts of a thread (userId, userType, name, toUid, toName, contentType, content), oldest first. */
    public static List<Map<String, String>> posts(String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject post : s.table("interviewPosts")) {
                if (Store.eq(subjectId, Store.str(post, "interviewId"))) {
                    result.add(flat(post));
                }
            }
            return result;
        }
    }

    private static Map<String, String> flat(JsonObject o) {
        if (o == null) {
            return null;
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                result.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return result;
    }
}
