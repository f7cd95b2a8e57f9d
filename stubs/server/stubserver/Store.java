// Backend stand-in (stubs/server): the in-memory store behind the stub server. It holds what the
// seed file loads (doctors, teacher/student relations, patients, orders, cases, interview threads)
// and what the app posts at run time (issued tokens, push mappings, uploaded files).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records are Gson JsonObjects whose member names are the wire names the app reads (the Java field
 * names of its beans), so a reply copies them as they are:
 * <ul>
 * <li>doctor: {passport, password, info: DoctorUserInfo, fun: DoctorFunInfo}, keyed by did;</li>
 * <li>relation: {rid, teacher: did, student: did} (名师带徒: the student works for the teacher);</li>
 * <li>patient: {uid, name, sex, age, mobile, headPic};</li>
 * <li>order: the fields of CacheSubjectInfo / InquiryInfo / AddInfo (orderId, subjectId,
 * goodsType, uid, userName, medicalId, prices, times ...) plus did, the doctor it is for; an
 * order with no seckillTime (0) and no refuseTime still waits to be taken (see Orders);</li>
 * <li>case: CaseInfo, keyed by tongue_medical_id;</li>
 * <li>interview thread: PublishMessageList (subjectId, did, ...).</li>
 * </ul>
 * Callers hold the store's lock (StubServer dispatches every request inside synchronized(store)).
 */
final class Store {

    final Map<String, JsonObject> doctors = new LinkedHashMap<>();
    final List<JsonObject> relations = new ArrayList<>();
    final Map<String, JsonObject> patients = new LinkedHashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final Map<String, JsonObject> cases = new LinkedHashMap<>();
    final List<JsonObject> interviews = new ArrayList<>();
    /** The seed's other arrays and what later routes keep beside them, by name (see table). */
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    /** Issued tokens: token -> did. */
    final Map<String, String> tokens = new LinkedHashMap<>();
    /** Push mappings registered at /general/regmapping: token -> {did, deviceId}. */
    final Map<String, String[]> mappings = new LinkedHashMap<>();
    /** Served files (uploads and the seed's pictures): id -> file on disk. */
    final Map<String, File> files = new LinkedHashMap<>();
    /** Where uploads are written (a temp directory made at start; kept across reset). */
    File uploadDir;
    /** The push socket (made at start; kept across reset, its channels are not) and what it pushes. */
    PushSocket socket;
    final Pushes.State pushes = new Pushes.State();

    private final SecureRandom random = new SecureRandom();

    void clear() {
        doctors.clear();
        relations.clear();
        patients.clear();
        orders.clear();
        cases.clear();
        interviews.clear();
        tables.clear();
        tokens.clear();
        mappings.clear();
        files.clear();
        pushes.clear();
        if (socket != null) {
            socket.closeAll();
        }
    }

    /** The rows of the named table (a seed array that none of the fields above holds), made when first asked. */
    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    // ---------------------------------------------------------------- accounts and tokens

    JsonObject doctorByPassport(String passport) {
        for (JsonObject doctor : doctors.values()) {
            if (passport != null && passport.equals(str(doctor, "passport"))) {
                return doctor;
            }
        }
        return null;
    }

    /** Checks phone and password and issues a fresh token: -60 unknown phone, -61 wrong password. */
    String login(String passport, String password) {
        JsonObject doctor = doctorByPassport(passport);
        if (doctor == null) {
            throw new StubServer.Failure(-60);
        }
        if (password == null || !password.equals(str(doctor, "password"))) {
            throw new StubServer.Failure(-61);
        }
        return issueToken(str(info(doctor), "did"));
    }

    String issueToken(String did) {
        String token = newId();
        tokens.put(token, did);
        return token;
    }

    /** 32 random hex digits, for tokens and upload names. */
    String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Writes the bytes to a new file of uploadDir, served under the id; returns the file. */
    File keepFile(String id, String extension, byte[] bytes) {
        File file = new File(uploadDir, id + extension);
        try {
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file.deleteOnExit();
        files.put(id, file);
        return file;
    }

    /** The did a token belongs to, or null when the token is unknown. */
    String didOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Replaces a valid token with a fresh one; the old one stops working, its push mapping moves. */
    String renewToken(String oldToken) {
        String did = tokens.remove(oldToken);
        String token = issueToken(did);
        String[] mapping = mappings.remove(oldToken);
        if (mapping != null) {
            mappings.put(token, mapping);
        }
        return token;
    }

    void forgetToken(String token) {
        tokens.remove(token);
    }

    void mapDevice(String token, String deviceId) {
        mappings.put(token, new String[]{tokens.get(token), deviceId});
    }

    /** Removes every mapping of that doctor to that device (the app sends it after loginout). */
    int cancelMapping(String did, String deviceId) {
        int removed = 0;
        Iterator<String[]> it = mappings.values().iterator();
        while (it.hasNext()) {
            String[] mapping = it.next();
            if (eq(mapping[0], did) && eq(mapping[1], deviceId)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------- doctors and relations

    static JsonObject info(JsonObject doctor) {
        return doctor.getAsJsonObject("info");
    }

    static JsonObject fun(JsonObject doctor) {
        return doctor.getAsJsonObject("fun");
    }

    /** The dids whose student the doctor is (its teachers), in seed order. */
    List<String> teachersOf(String did) {
        List<String> result = new ArrayList<>();
        for (JsonObject relation : relations) {
            if (eq(did, str(relation, "student")) && doctors.containsKey(str(relation, "teacher"))) {
                result.add(str(relation, "teacher"));
            }
        }
        return result;
    }

    /** The dids of the doctor's students (assistants), in seed order. */
    List<String> studentsOf(String did) {
        List<String> result = new ArrayList<>();
        for (JsonObject relation : relations) {
            if (eq(did, str(relation, "teacher")) && doctors.containsKey(str(relation, "student"))) {
                result.add(str(relation, "student"));
            }
        }
        return result;
    }

    /** A doctor acts for itself and for each teacher it assists. */
    boolean actsFor(String me, String did) {
        return eq(me, did) || teachersOf(me).contains(did);
    }

    // ---------------------------------------------------------------- orders, cases, threads

    /** The order of that subjectId (wenzhenId or jiahaoId), or null. */
    JsonObject order(String subjectId) {
        for (JsonObject order : orders) {
            if (eq(subjectId, str(order, "subjectId"))) {
                return order;
            }
        }
        return null;
    }

    static boolean taken(JsonObject order) {
        return order.has("seckillTime") && order.get("seckillTime").getAsLong() > 0;
    }

    /** Orders for did of the given goods types that still wait to be taken (not refused), oldest first. */
    List<JsonObject> waitingOrders(String did, String... goodsTypes) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : orders) {
            if (eq(did, str(order, "did")) && !taken(order) && !Orders.refused(order) && oneOf(str(order, "goodsType"), goodsTypes)) {
                result.add(order);
            }
        }
        return result;
    }

    /** Orders the doctor has taken. */
    List<JsonObject> takenOrders(String did) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : orders) {
            if (eq(did, str(order, "did")) && taken(order)) {
                result.add(order);
            }
        }
        return result;
    }

    List<JsonObject> interviewsOf(String did) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject thread : interviews) {
            if (eq(did, str(thread, "did"))) {
                result.add(thread);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static boolean oneOf(String value, String... options) {
        for (String option : options) {
            if (eq(value, option)) {
                return true;
            }
        }
        return false;
    }

    static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(record.deepCopy());
        }
        return array;
    }
}
