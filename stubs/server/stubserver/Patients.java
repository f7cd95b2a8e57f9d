// Backend stand-in (stubs/server): the other party of the app. Patients act through these plain
// static calls, each changing the store the way the patient app's request would (pay an order,
// send a message, reply in an interview thread, ask again) and pushing the doctor's notification
// through Pushes; the doctor app then reads what they made through its own routes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Plain JDK types only, like StubServer's static API. Each call takes the store's lock and throws
 * an IllegalArgumentException for an unknown patient, doctor or subject.
 */
public final class Patients {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Patients() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // DbUtils.saveSubjectIndex, when an IM message comes for a conversation the app lacks
        routes.put("/wenzhen/doctor/info", Patients::wenzhenInfo);
    }

    /** token, subjectId, did. d.obj = the did's 问诊 order (InquiryInfo) of that wenzhenId; -3 when none. */
    private static JsonElement wenzhenInfo(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        JsonObject order = s.order(r.param("subjectId"));
        if (order == null || !"2".equals(Store.str(order, "goodsType")) || !Store.eq(did, Store.str(order, "did"))) {
            throw new StubServer.Failure(-3);
        }
        return Routes.obj("obj", order.deepCopy());
    }

    /**
     * The patient pays an order with the doctor: goodsType "2" 问诊 (wenzhenId), "5" 复诊 (fuzhenId),
     * "3" or "9" 加号 (jiahaoId, booking the doctor's half-day of tomorrow morning as cycleId; a 复诊
     * "5" or "9" names the patient's last case with the doctor as lastMedicalId), with a new case
     * (CaseInfo) holding the symptom. The doctor gets funId 3101 with notifyBody {subjectId,
     * subjectType (the goodsType), did, orderId, uid}. Returns the subjectId.
     */
    public static String payOrder(String uid, String did, String goodsType, String symptom) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject patient = patient(s, uid);
            JsonObject info = Store.info(doctor(s, did));
            long now = System.currentTimeMillis();
            String subjectId = s.newId();
            String medicalId = s.newId();
            String lastMedicalId = "9".equals(goodsType) || "5".equals(goodsType) ? lastCase(s, uid, did) : "";

            JsonObject c = Pushes.body("tongue_medical_id", medicalId, "uid", uid, "patient_id", uid,
                    "patient_name", Store.str(patient, "name"), "sex", Store.str(patient, "sex"),
                    "age", Store.str(patient, "age"), "symptom", symptom, "pics", "", "diseaseHistory", "",
                    "allergicHistory", "", "did", did, "createUid", uid, "createTime", String.valueOf(now),
                    "isValid", "1", "state", "1", "conclusion", "");
            s.cases.put(medicalId, c);

            boolean wenzhen = "2".equals(goodsType) || "5".equals(goodsType);
            double price = wenzhen ? 30 : 50;
            JsonObject order = Pushes.body("orderId", s.newId(), "subjectId", subjectId, "goodsType", goodsType,
                    "did", did, "uid", uid, "userName", Store.str(patient, "name"),
                    "userHeadPic", Store.str(patient, "headPic"), "userSex", Store.str(patient, "sex"),
                    "userAge", Store.str(patient, "age"), "mobile", Store.str(patient, "mobile"),
                    "medicalId", medicalId, "symptom", symptom, "orderStatus", "1", "serviceId", "",
                    "pics", "", "lastMedicalId", lastMedicalId);
            order.addProperty("orderCreateTime", now);
            order.addProperty("goodsTotalPrice", price);
            order.addProperty("rewardPrice", 0.0);
            order.addProperty("totalPrice", price);
            order.addProperty("seckillTime", 0L);
            if (wenzhen) {
                order.addProperty("5".equals(goodsType) ? "fuzhenId" : "wenzhenId", subjectId);
                order.addProperty("wenzhenTitle", symptom);
                order.addProperty("diseaseHistory", "");
                order.addProperty("allergicHistory", "");
            } else {
                order.addProperty("jiahaoId", subjectId);
                order.addProperty("hospital", Store.str(info, "hospitalName"));
                order.addProperty("serviceAddress", Store.str(info, "hospitalName"));
                order.addProperty("timeType", "1");
                order.addProperty("startTime", now + DAY);
                order.addProperty("endTime", now + DAY + DAY / 8);
                order.addProperty("cycleId", Store.str(Center.cycle(s, did, 1, "1"), "cycleId"));
            }
            s.orders.add(order);

            Pushes.push(s, did, Pushes.ORDER_PAYED, Pushes.ORDER_PAYED, "新订单",
                    Store.str(patient, "name") + (wenzhen ? "的问诊" : "的加号") + "订单已支付",
                    Pushes.body("subjectId", subjectId, "subjectType", goodsType, "did", did,
                            "orderId", Store.str(order, "orderId"), "uid", uid));
            return subjectId;
        }
    }

    /**
     * The patient of the order sends a text message in its conversation. The doctor gets funId
     * 3301 with notifyBody IMBody {subjectId, subjectType (the goodsType), msgId, msgType "1",
     * msg, msgLen ""}. Returns the msgId.
     */
    public static String sendMessage(String subjectId, String text) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = s.order(subjectId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + subjectId);
            }
            String msgId = s.newId();
            JsonObject message = Pushes.body("msgId", msgId, "subjectId", subjectId,
                    "fromUserId", Store.str(order, "uid"), "msg", text, "msgType", "1", "msgLen", "");
            message.addProperty("createTime", System.currentTimeMillis());
            s.pushes.messages.add(message);
            Pushes.push(s, Store.str(order, "did"), Pushes.IM_MESSAGE, Pushes.IM_MESSAGE,
                    Store.str(order, "userName"), text,
                    Pushes.body("subjectId", subjectId, "subjectType", Store.str(order, "goodsType"),
                            "msgId", msgId, "msgType", "1", "msg", text, "msgLen", ""));
            return msgId;
        }
    }

    /**
     * An interview thread the doctor has published (PublishMessageList), as its app would have made
     * it: set up for a patient to reply to; when uids are given, sent to those patients (a group
     * thread for more than one). Returns the subjectId.
     */
    public static String openInterview(String did, String title, String... uids) {
        Store s = StubServer.store();
        synchronized (s) {
            doctor(s, did);
            long now = System.currentTimeMillis();
            String subjectId = s.newId();
            JsonObject thread = Pushes.body("subjectId", subjectId, "did", did, "subjectType", "7",
                    "isGroup", "0", "subjectIcon", "", "subjectTitle", title, "content", title, "pics", "",
                    "activeContent", title, "on_off_status", "1");
            thread.addProperty("createTime", now);
            thread.addProperty("activeTime", now);
            thread.addProperty("unReadCount", 0);
            if (uids.length > 0) {
                thread.addProperty("isGroup", uids.length > 1 ? "1" : "0");
                thread.addProperty("patientIds", String.join(",", uids));
            }
            s.interviews.add(thread);
            return subjectId;
        }
    }

    /**
     * The patient replies in the doctor's interview thread: a post of the patient (userType "2") in
     * the thread, whose activeContent becomes the text; a thread the doctor sent to some patients
     * takes replies from those only. The doctor gets funId 3701 with notifyBody {subjectId, uid, did}.
     */
    public static void replyInterview(String subjectId, String uid, String text) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject patient = patient(s, uid);
            JsonObject thread = null;
            for (JsonObject t : s.interviews) {
                if (Store.eq(subjectId, Store.str(t, "subjectId"))) {
                    thread = t;
                }
            }
            if (thread == null) {
                throw new IllegalArgumentException("no interview thread " + subjectId);
            }
            if (thread.has("patientIds") && !Follows.patientIds(thread).contains(uid)) {
                throw new IllegalArgumentException("thread " + subjectId + " did not go to " + uid);
            }
            Follows.addPost(s, thread, uid, "2", Store.str(patient, "name"), Store.str(patient, "headPic"), "", "", "1", text);
            String did = Store.str(thread, "did");
            Pushes.push(s, did, Pushes.INTERVIEW_REPLY, Pushes.INTERVIEW_REPLY, "约访回复",
                    Store.str(patient, "name") + "：" + text, Pushes.body("subjectId", subjectId, "uid", uid, "did", did));
        }
    }

    /**
     * The patient asks again about the doctor's answer to a 问答 (wendaId): the question's thread
     * gains the patient's post to the doctor (Wenda). The doctor gets funId 3204 with notifyBody
     * {subjectId (the wendaId), uid, name, headPic, content, pics}, as the message tab's ask-again
     * list reads it.
     */
    public static void askAgain(String uid, String did, String wendaId, String content) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject patient = patient(s, uid);
            doctor(s, did);
            JsonObject question = Wenda.find(s, wendaId);
            if (question == null || !Store.eq(did, Store.str(question, "did"))
                    || !Store.eq(uid, Store.str(question, "uid"))) {
                throw new IllegalArgumentException("no question " + wendaId + " of " + uid + " to " + did);
            }
            Wenda.post(s, wendaId, uid, Wenda.PATIENT, did, Wenda.DOCTOR, "1", content);
            Pushes.push(s, did, Pushes.WENDA_ASK_AGAIN, Pushes.WENDA_ASK_AGAIN, "患者追问",
                    Store.str(patient, "name") + "：" + content,
                    Pushes.body("subjectId", wendaId, "uid", uid, "name", Store.str(patient, "name"),
                            "headPic", Store.str(patient, "headPic"), "content", content, "pics", ""));
        }
    }

    /**
     * The patient adds pictures to the case of its order: each a seed picture files/ID.png, served
     * at http://pic.service.example/pic/ID_s; the case's and the order's pics list their URLs.
     */
    public static void addCasePictures(String subjectId, String... pictureIds) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = s.order(subjectId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + subjectId);
            }
            StringBuilder pics = new StringBuilder(Store.str(order, "pics"));
            for (String id : pictureIds) {
                if (!s.files.containsKey(id)) {
                    throw new IllegalArgumentException("no picture " + id);
                }
                pics.append(pics.length() > 0 ? "," : "").append("http://pic.service.example/pic/").append(id).append("_s");
            }
            order.addProperty("pics", pics.toString());
            s.cases.get(Store.str(order, "medicalId")).addProperty("pics", pics.toString());
        }
    }

    /** The medicalId of the patient's latest case with the doctor (a return visit's last case), or "". */
    private static String lastCase(Store s, String uid, String did) {
        String last = "";
        for (JsonObject c : s.cases.values()) {
            if (Store.eq(uid, Store.str(c, "uid")) && Store.eq(did, Store.str(c, "did"))) {
                last = Store.str(c, "tongue_medical_id");
            }
        }
        return last;
    }

    /**
     * The patient pays the prescription order the doctor sent (rxOrders): its state becomes 2,
     * 待发货. An unknown or already paid order throws.
     */
    public static void payPrescription(String orderId) {
        Store s = StubServer.store();
        synchronized (s) {
            for (JsonObject order : s.table("rxOrders")) {
                if (Store.eq(orderId, Store.str(order, "orderId")) && "1".equals(Store.str(order, "orderStatus"))) {
                    Prescriptions.state(order, "2", "待发货");
                    return;
                }
            }
            throw new IllegalArgumentException("no unpaid prescription order " + orderId);
        }
    }

    /**
     * The patient puts a question (问答) to the doctor, with a reward (yuan, "0" for none) and
     * pictures (URLs joined by commas, or ""). The doctor gets funId 3201 with notifyBody
     * {subjectId (the wendaId), subjectType "1", did, uid}. Returns the wendaId.
     */
    public static String askQuestion(String uid, String did, String title, String content, String rewardPrice,
            String pics) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject patient = patient(s, uid);
            doctor(s, did);
            String wendaId = s.newId();
            JsonObject question = Pushes.body("wendaId", wendaId, "did", did, "uid", uid, "title", title,
                    "content", content, "pics", pics, "rewardPrice", rewardPrice, "dingCount", "0",
                    "favoriteCount", "0", "shareCount", "0", "isSettle", "0", "isValid", "1");
            question.addProperty("askTime", System.currentTimeMillis());
            s.table("wenda").add(question);
            Pushes.push(s, did, Pushes.WENDA_REMIND_REPLY, Pushes.WENDA_REMIND_REPLY, "新问答",
                    Store.str(patient, "name") + "：" + title,
                    Pushes.body("subjectId", wendaId, "subjectType", "1", "did", did, "uid", uid));
            return wendaId;
        }
    }

    private static JsonObject patient(Store s, String uid) {
        JsonObject patient = s.patients.get(uid);
        if (patient == null) {
            throw new IllegalArgumentException("no patient " + uid);
        }
        return patient;
    }

    private static JsonObject doctor(Store s, String did) {
        JsonObject doctor = s.doctors.get(did);
        if (doctor == null) {
            throw new IllegalArgumentException("no doctor " + did);
        }
        return doctor;
    }

    /** A new patient signs up in the patient app. Returns its uid. */
    public static String signUp(String name, String sex, String age, String mobile) {
        Store s = StubServer.store();
        synchronized (s) {
            String uid = s.newId();
            s.patients.put(uid, Pushes.body("uid", uid, "name", name, "sex", sex, "age", age, "mobile", mobile, "headPic", ""));
            return uid;
        }
    }

    /** The patient stops following the doctor; the doctor's remark and note on it go with the follow. */
    public static void unfollow(String uid, String did) {
        Store s = StubServer.store();
        synchronized (s) {
            s.table("follows").remove(Follows.follow(s, did, uid));
        }
    }

    /**
     * The patient takes a tongue picture for the doctor (a 舌诊 record waiting for the doctor,
     * state "2", with one picture). Returns its tongue_medical_id.
     */
    public static String recordTongue(String uid, String did, String symptom) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject patient = patient(s, uid);
            doctor(s, did);
            String id = s.newId();
            JsonObject record = Pushes.body("tongue_medical_id", id, "did", did, "uid", uid, "patient_id", uid,
                    "patient_name", Store.str(patient, "name"), "sex", Store.str(patient, "sex"),
                    "age", Store.str(patient, "age"), "symptom", symptom, "conclusion", "", "pics", "",
                    "createTime", String.valueOf(System.currentTimeMillis()), "state", "2", "isValid", "1");
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(Pushes.body("imageId", s.newId(), "pic", "http://pic.service.example/pic/tongue-1_s", "label", ""));
            record.add("list", list);
            s.table("patientRecords").add(record);
            return id;
        }
    }

    /**
     * The patient of the order sends a voice message in its conversation: the recording (MP3
     * bytes) is stored on the voice host, at http://voice.service.example/voice/ID.mp3. The doctor
     * gets funId 3301 with notifyBody IMBody {subjectId, subjectType, msgId, msgType "3", msg (the
     * URL), msgLen (seconds)}. Returns the msgId.
     */
    public static String sendVoiceMessage(String subjectId, byte[] mp3, int seconds) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = s.order(subjectId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + subjectId);
            }
            String id = s.newId();
            s.keepFile(id, ".mp3", mp3);
            String url = "http://voice.service.example/voice/" + id + ".mp3";
            String msgId = s.newId();
            JsonObject message = Pushes.body("msgId", msgId, "subjectId", subjectId,
                    "fromUserId", Store.str(order, "uid"), "msg", url, "msgType", "3", "msgLen", String.valueOf(seconds));
            message.addProperty("createTime", System.currentTimeMillis());
            s.pushes.messages.add(message);
            Pushes.push(s, Store.str(order, "did"), Pushes.IM_MESSAGE, Pushes.IM_MESSAGE,
                    Store.str(order, "userName"), "[语音]",
                    Pushes.body("subjectId", subjectId, "subjectType", Store.str(order, "goodsType"),
                            "msgId", msgId, "msgType", "3", "msg", url, "msgLen", String.valueOf(seconds)));
            return msgId;
        }
    }

    /** The patient ends the consultation of the order: its chat closes (imStatus "0"). */
    public static void endConsultation(String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = s.order(subjectId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + subjectId);
            }
            order.addProperty("imStatus", "0");
        }
    }
}
