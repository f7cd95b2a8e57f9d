// Backend stand-in (stubs/server): the conversations between a doctor and the patient of an order
// (IMActivity): sending a message, the message cache the chat fills its gaps from, and whether the
// chat is still open. The conversation is the store's list of IM messages that Patients adds to.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A message is {msgId, subjectId, fromUserId, toUserId, msg, msgType, msgLen, createTime}
 * (CacheMsgInfo plus the conversation's subjectId). A taken order's chat is open for 72 hours
 * from its seckillTime unless the patient has ended it (the order's imStatus "0"); a doctor's
 * message reaches the patient as a record in the table patientPushes.
 */
public final class Chat {

    static final long OPEN_FOR = 72L * 60 * 60 * 1000;

    private Chat() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // IMActivity: send, the message cache (DbUtils.getIMRecordId), the chat's state
        routes.put("/message/send", Chat::send);
        routes.put("/cache/post/idlist", Chat::idList);
        routes.put("/cache/post/info", Chat::info);
        routes.put("/order/imisopen", Chat::isOpen);
    }

    /**
     * token, funId 6, sessionId (the subjectId), subjectType, msg, msgType (1 text, 2 picture URL,
     * 3 voice URL, 6 prescription JSON), msgLen (seconds of a voice), toUserId. Keeps the message
     * and pushes it to the patient; d.obj = {msgId, number (the doctor's messages in the chat)}.
     * -3 no such conversation, -9 no message, -18 the chat is closed.
     */
    private static JsonElement send(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject order = conversation(r, s, me, r.param("sessionId"));
        String msg = r.param("msg");
        String msgType = r.param("msgType");
        if (msg == null || msg.isEmpty() || msgType == null || msgType.isEmpty()) {
            throw new StubServer.Failure(-9);
        }
        if (!open(order)) {
            throw new StubServer.Failure(-18);
        }
        String msgLen = r.param("msgLen");
        JsonObject message = Pushes.body("msgId", s.newId(), "subjectId", Store.str(order, "subjectId"),
                "fromUserId", me, "toUserId", Store.str(order, "uid"), "msg", msg, "msgType", msgType,
                "msgLen", msgLen == null ? "" : msgLen);
        message.addProperty("createTime", System.currentTimeMillis());
        s.pushes.messages.add(message);
        s.table("patientPushes").add(message.deepCopy());
        int number = 0;
        for (JsonObject m : messages(s, Store.str(order, "subjectId"))) {
            if (!Store.eq(Store.str(order, "uid"), Store.str(m, "fromUserId"))) {
                number++;
            }
        }
        JsonObject obj = Pushes.body("msgId", Store.str(message, "msgId"));
        obj.addProperty("number", number);
        return Routes.obj("obj", obj);
    }

    /** token, threadId (the subjectId), currPage. d.list = the msgIds of the conversation, oldest first. */
    private static JsonElement idList(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject order = conversation(r, s, me, r.param("threadId"));
        JsonArray list = new JsonArray();
        for (JsonObject m : messages(s, Store.str(order, "subjectId"))) {
            list.add(Store.str(m, "msgId"));
        }
        return Routes.obj("list", list);
    }

    /**
     * token, postIds (msgIds joined by commas, or each followed by one). d.list = those messages of
     * the caller's conversations (CacheMsgInfo; msgLen "0" for all but voice); -9 when an id is empty.
     */
    private static JsonElement info(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(r.param("postIds")).split(",")) {
            if (id.trim().isEmpty()) {
                throw new StubServer.Failure(-9);
            }
            ids.add(id.trim());
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : s.pushes.messages) {
            JsonObject order = s.order(Store.str(m, "subjectId"));
            if (ids.contains(Store.str(m, "msgId")) && order != null && s.actsFor(me, Store.str(order, "did"))) {
                JsonObject copy = m.deepCopy();
                String msgLen = Store.str(m, "msgLen");
                copy.addProperty("msgLen", msgLen == null || msgLen.isEmpty() ? "0" : msgLen);
                result.add(copy);
            }
        }
        return Routes.obj("list", Store.array(result));
    }

    /**
     * token, subjectId, subjectType. d.obj = {imStatus ("1" open, "0" closed), commentStatus
     * ("1" once the patient has commented)}.
     */
    private static JsonElement isOpen(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject order = conversation(r, s, me, r.param("subjectId"));
        String comment = Store.str(order, "commentStatus");
        return Routes.obj("obj", Pushes.body("imStatus", open(order) ? "1" : "0",
                "commentStatus", comment == null ? "0" : comment));
    }

    // ================================================================ helpers

    /** The taken order of that subjectId the caller acts for; -7 no id, -3 none. */
    private static JsonObject conversation(StubServer.Request r, Store s, String me, String subjectId) {
        if (subjectId == null || subjectId.isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        JsonObject order = s.order(subjectId);
        if (order == null || !Store.taken(order) || !s.actsFor(me, Store.str(order, "did"))) {
            throw new StubServer.Failure(-3);
        }
        return order;
    }

    static boolean open(JsonObject order) {
        return Store.taken(order) && !"0".equals(Store.str(order, "imStatus"))
                && System.currentTimeMillis() < order.get("seckillTime").getAsLong() + OPEN_FOR;
    }

    static List<JsonObject> messages(Store s, String subjectId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : s.pushes.messages) {
            if (Store.eq(subjectId, Store.str(m, "subjectId"))) {
                result.add(m);
            }
        }
        return result;
    }

    // ================================================================ static API for tests
    // Plain JDK types only, like StubServer's.

    /**
     * The doctor of the order has taken it at that time (as the home tab's seckill does): its chat
     * opens for 72 hours from then.
     */
    public static void take(String subjectId, long seckillTime) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = s.order(subjectId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + subjectId);
            }
            order.addProperty("seckillTime", seckillTime);
        }
    }

    /** The messages of the conversation as the server holds them, oldest first: each msgType:msg. */
    public static List<String> conversation(String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> result = new ArrayList<>();
            for (JsonObject m : messages(s, subjectId)) {
                result.add(Store.str(m, "msgType") + ":" + Store.str(m, "msg"));
            }
            return result;
        }
    }

    /** The msgIds of the conversation, oldest first. */
    public static List<String> msgIds(String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> result = new ArrayList<>();
            for (JsonObject m : messages(s, subjectId)) {
                result.add(Store.str(m, "msgId"));
            }
            return result;
        }
    }

    /** What has been pushed to the patient of the conversation, oldest first: each msgType:msg:msgLen. */
    public static List<String> pushedToPatient(String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> result = new ArrayList<>();
            for (JsonObject m : s.table("patientPushes")) {
                if (Store.eq(subjectId, Store.str(m, "subjectId"))) {
                    result.add(Store.str(m, "msgType") + ":" + Store.str(m, "msg") + ":" + Store.str(m, "msgLen"));
                }
            }
            return result;
        }
    }
}
