// Backend stand-in (stubs/server): the notifications the backend pushes to a doctor when its
// store changes (a patient pays an order, sends a message, an operator posts a notice...), each
// sent through the push socket and queued for the push service (the Umeng stand-in), and the
// confirmations the app sends back. Patients holds the patient-side calls that cause them.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One notification is a record {key, did, funId, displayBarId, title, content, ticker, createTime,
 * notifyBody, confirmed}; on the wire it is the app's SocketEntity
 * {"funId": F, "notifyId": N, "d": SocketInfo {funId, displayBarId, notifyId, notifyBody, title,
 * content, ticker, createTime}} with notifyBody a JSON object of strings. Its notifyId is
 * KEY_DEVICE: the same notification reaches each device and channel under its own notifyId, and
 * the app's Utils.simplifyNotifyId gives back KEY. The socket gets it at once when the doctor is
 * registered, else at the doctor's next registration until it is confirmed; every device mapped
 * to the doctor at /general/regmapping gets it as a push service message
 * {title, text, ticker, custom, extra: {notifyId, funId, d: SocketInfo JSON text}}.
 * Callers hold the store's lock.
 */
public final class Pushes {

    /** Display bar and function ids (the app's enums SocketDisplayBarId, SocketFunId). */
    static final int NOTICE_BAR = 1110;
    static final int NOTICE_FUN = 1111;
    static final int ORDER_PAYED = 3101;
    static final int WENDA_REMIND_REPLY = 3201;
    static final int WENDA_SETTLE = 3202;
    static final int WENDA_IM_OFF = 3203;
    static final int WENDA_ASK_AGAIN = 3204;
    static final int IM_MESSAGE = 3301;
    static final int INTERVIEW_REPLY = 3701;

    private Pushes() {
    }

    /** What the pushes, and the patients' acts behind them, hold; cleared with the store. */
    static final class State {
        final List<JsonObject> notes = new ArrayList<>();
        /** Calls of /message/confirm: {did, messageId, funId}. */
        final List<String[]> confirmations = new ArrayList<>();
        /** Push service messages not yet delivered, per deviceId. */
        final Map<String, List<String>> outbox = new LinkedHashMap<>();
        /** Income records {did, subjectId, amount, kind}. */
        final List<JsonObject> incomes = new ArrayList<>();
        /** Patients' IM messages (CacheMsgInfo fields plus subjectId). */
        final List<JsonObject> messages = new ArrayList<>();

        void clear() {
            notes.clear();
            confirmations.clear();
            outbox.clear();
            incomes.clear();
            messages.clear();
        }
    }

    static void register(Map<String, StubServer.Route> routes) {
        // TelnetClientHandler, through Utils.messageConfirm
        routes.put("/message/confirm", Pushes::confirm);
    }

    /**
     * token, messageId (the notifyId received), funId. Records the call; the notification counts
     * as confirmed when funId is its own, and then is not sent again.
     */
    private static JsonElement confirm(StubServer.Request r, Store s) {
        String did = Routes.me(r, s);
        String messageId = r.param("messageId");
        String funId = r.param("funId");
        s.pushes.confirmations.add(new String[]{did, messageId, funId});
        JsonObject note = note(s, did, key(messageId));
        if (note != null && String.valueOf(note.get("funId").getAsInt()).equals(funId)) {
            note.addProperty("confirmed", true);
        }
        return new JsonObject();
    }

    // ================================================================ making and sending

    /** Makes one notification for did and sends it; returns its key. */
    static String push(Store s, String did, int funId, int displayBarId, String title, String content,
            JsonObject notifyBody) {
        JsonObject note = new JsonObject();
        String key = s.newId();
        note.addProperty("key", key);
        note.addProperty("did", did);
        note.addProperty("funId", funId);
        note.addProperty("displayBarId", displayBarId);
        note.addProperty("title", title);
        note.addProperty("content", content);
        note.addProperty("ticker", title);
        note.addProperty("createTime", System.currentTimeMillis());
        note.add("notifyBody", notifyBody);
        note.addProperty("confirmed", false);
        s.pushes.notes.add(note);
        if (s.socket != null && s.socket.isOnline(did)) {
            s.socket.send(did, entity(note, s.socket.deviceIdOf(did)));
        }
        for (String[] mapping : s.mappings.values()) {
            if (Store.eq(did, mapping[0]) && mapping[1] != null && !mapping[1].isEmpty()) {
                List<String> box = s.pushes.outbox.get(mapping[1]);
                if (box == null) {
                    box = new ArrayList<>();
                    s.pushes.outbox.put(mapping[1], box);
                }
                box.add(message(note, mapping[1]).toString());
            }
        }
        return key;
    }

    /** The socket has just registered did: sends what it has not confirmed, oldest first. */
    static void registered(Store s, String did) {
        for (JsonObject note : s.pushes.notes) {
            if (Store.eq(did, Store.str(note, "did")) && !note.get("confirmed").getAsBoolean()) {
                s.socket.send(did, entity(note, s.socket.deviceIdOf(did)));
            }
        }
    }

    private static JsonObject info(JsonObject note, String device) {
        JsonObject d = new JsonObject();
        d.add("funId", note.get("funId"));
        d.add("displayBarId", note.get("displayBarId"));
        d.addProperty("notifyId", Store.str(note, "key") + "_" + device);
        d.add("notifyBody", note.get("notifyBody").deepCopy());
        d.add("title", note.get("title"));
        d.add("content", note.get("content"));
        d.add("ticker", note.get("ticker"));
        d.add("createTime", note.get("createTime"));
        return d;
    }

    private static JsonObject entity(JsonObject note, String device) {
        JsonObject d = info(note, device);
        JsonObject entity = new JsonObject();
        entity.add("funId", note.get("funId"));
        entity.add("notifyId", d.get("notifyId"));
        entity.add("d", d);
        return entity;
    }

    private static JsonObject message(JsonObject note, String device) {
        JsonObject d = info(note, device);
        JsonObject extra = new JsonObject();
        extra.add("notifyId", d.get("notifyId"));
        extra.addProperty("funId", String.valueOf(note.get("funId").getAsInt()));
        extra.addProperty("d", d.toString());
        JsonObject message = new JsonObject();
        message.add("title", note.get("title"));
        message.add("text", note.get("content"));
        message.add("ticker", note.get("ticker"));
        message.addProperty("custom", "");
        message.add("extra", extra);
        return message;
    }

    private static String key(String notifyId) {
        int index = notifyId == null ? -1 : notifyId.indexOf('_');
        return index < 0 ? notifyId : notifyId.substring(0, index);
    }

    private static JsonObject note(Store s, String did, String key) {
        for (JsonObject note : s.pushes.notes) {
            if (Store.eq(did, Store.str(note, "did")) && Store.eq(key, Store.str(note, "key"))) {
                return note;
            }
        }
        return null;
    }

    static JsonObject body(String... namesAndValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            body.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return body;
    }

    // ================================================================ static API for tests
    // Plain JDK types only, like StubServer's.

    /**
     * The operator posts a notice to every doctor (funId 1111, bar 1110; notifyBody {title,
     * content, img, url, isClick}, as DoctorNoticeActivity reads it). Returns its key per did.
     */
    public static Map<String, String> postNotice(String title, String content) {
        return postNotice(title, content, "");
    }

    /** A notice as above whose url is a page the app opens when the doctor taps it. */
    public static Map<String, String> postNotice(String title, String content, String url) {
        Store s = StubServer.store();
        synchronized (s) {
            Map<String, String> keys = new LinkedHashMap<>();
            for (String did : s.doctors.keySet()) {
                keys.put(did, push(s, did, NOTICE_FUN, NOTICE_BAR, title, content,
                        body("title", title, "content", content, "img", "", "url", url,
                                "isClick", url.isEmpty() ? "0" : "1")));
            }
            return keys;
        }
    }

    /**
     * A paid 问答 of the doctor is settled (kind 3202) or its IM session has ended (3203): the
     * doctor earns the amount. notifyBody {subjectId, did, amount}.
     */
    public static void settle(String did, String subjectId, String amount, boolean imOff) {
        Store s = StubServer.store();
        synchronized (s) {
            int kind = imOff ? WENDA_IM_OFF : WENDA_SETTLE;
            s.pushes.incomes.add(body("did", did, "subjectId", subjectId, "amount", amount,
                    "kind", String.valueOf(kind)));
            push(s, did, kind, kind, "收入到账", "您有一笔" + amount + "元的收入", body("subjectId", subjectId,
                    "did", did, "amount", amount));
        }
    }

    /** Whether the doctor has a registered push socket channel. */
    public static boolean isOnline(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            return s.socket.isOnline(did);
        }
    }

    /** The deviceId the doctor's channel registered with, or null. */
    public static String socketDeviceId(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            return s.socket.deviceIdOf(did);
        }
    }

    /** Closes the doctor's channel from the server side, as a dropped connection. */
    public static void dropConnection(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            s.socket.close(did);
        }
    }

    /** The doctor's calls of /message/confirm in order, each as messageId -> funId. */
    public static Map<String, String> confirmations(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            Map<String, String> result = new LinkedHashMap<>();
            for (String[] c : s.pushes.confirmations) {
                if (Store.eq(did, c[0])) {
                    result.put(c[1], c[2]);
                }
            }
            return result;
        }
    }

    /** The keys of the doctor's notifications, oldest first. */
    public static List<String> keys(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> result = new ArrayList<>();
            for (JsonObject note : s.pushes.notes) {
                if (Store.eq(did, Store.str(note, "did"))) {
                    result.add(Store.str(note, "key"));
                }
            }
            return result;
        }
    }

    /** The keys of the doctor's notifications not yet confirmed, oldest first. */
    public static List<String> unconfirmed(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> result = new ArrayList<>();
            for (JsonObject note : s.pushes.notes) {
                if (Store.eq(did, Store.str(note, "did")) && !note.get("confirmed").getAsBoolean()) {
                    result.add(Store.str(note, "key"));
                }
            }
            return result;
        }
    }

    /** Takes the push service messages waiting for a device (the body PushAgent.deliverMessage reads). */
    public static List<String> takeMessages(String deviceId) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> box = s.pushes.outbox.remove(deviceId);
            return box == null ? new ArrayList<String>() : box;
        }
    }
}
