// Backend stand-in (stubs/server): the order work of the home tab. The doctor (or an assistant
// acting for it) takes a patient's waiting order (seckill: the first one to take it gets it) or
// refuses it with a remark; the detail screens load an add-number order by its id; the order sync
// reads a taken order in its cache shape.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order is taken when its seckillTime is above 0 (seckillDid says by whom) and refused when
 * its refuseTime is above 0 (with refuseRemark); either way it no longer waits.
 */
public final class Orders {

    private Orders() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // AskInQuiryFragment, CaseNurseActivity (问诊); AddNoFragment, CaseShouZhenActivity,
        // CaseFuZhenActivity (首诊 and 复诊 加号)
        routes.put("/doctor/service/wenzhenseckill", (r, s) -> seckill(r, s, "2"));
        routes.put("/doctor/service/seckill", (r, s) -> seckill(r, s, "3"));
        routes.put("/doctor/service/fuzhenjiahaoseckill", (r, s) -> seckill(r, s, "9"));
        // RefuseActivity, by type
        routes.put("/doctor/service/wenzhenrefusekill", (r, s) -> refuse(r, s, "2"));
        routes.put("/doctor/service/refusekill", (r, s) -> refuse(r, s, "3"));
        routes.put("/doctor/service/fuzhenjiahaorefusekill", (r, s) -> refuse(r, s, "9"));
        // CaseShouZhenActivity and CaseFuZhenActivity opened with a jiahaoId only
        routes.put("/jiahao/doctor/info", (r, s) -> info(r, s, "3"));
        routes.put("/fuzhen/doctor/info", (r, s) -> info(r, s, "9"));
    }

    static boolean refused(JsonObject order) {
        return order.has("refuseTime") && order.get("refuseTime").getAsLong() > 0;
    }

    /**
     * token, orderId, did. The did's waiting order of that goods type becomes the caller's: -3 no
     * such order, -14 another has taken it first, -142 it was refused (it is off).
     */
    static JsonElement seckill(StubServer.Request r, Store s, String goodsType) {
        String me = Routes.me(r, s);
        JsonObject order = ofDid(s, Routes.managed(r, s), goodsType, "orderId", r.param("orderId"));
        if (refused(order)) {
            throw new StubServer.Failure(-142);
        }
        if (Store.taken(order)) {
            throw new StubServer.Failure(-14);
        }
        take(order, me);
        return new JsonObject();
    }

    /**
     * token, orderId, did, remark. The did's waiting order of that goods type is refused with the
     * remark: -3 no such order, -141 it has been taken, -142 it was refused already.
     */
    private static JsonElement refuse(StubServer.Request r, Store s, String goodsType) {
        String me = Routes.me(r, s);
        JsonObject order = ofDid(s, Routes.managed(r, s), goodsType, "orderId", r.param("orderId"));
        if (Store.taken(order)) {
            throw new StubServer.Failure(-141);
        }
        if (refused(order)) {
            throw new StubServer.Failure(-142);
        }
        order.addProperty("refuseTime", System.currentTimeMillis());
        order.addProperty("refuseDid", me);
        order.addProperty("refuseRemark", r.param("remark") == null ? "" : r.param("remark"));
        return new JsonObject();
    }

    /** token, subjectId (the jiahaoId), did. d.obj = that 加号 order of the did (AddInfo); -3 when none. */
    private static JsonElement info(StubServer.Request r, Store s, String goodsType) {
        JsonObject order = ofDid(s, Routes.managed(r, s), goodsType, "jiahaoId", r.param("subjectId"));
        return Routes.obj("obj", order.deepCopy());
    }

    /**
     * A taken order as the order sync reads it (CacheSubjectInfo): the 加号 fields under the names
     * of that bean (addAp from timeType, hosiptal, addDate).
     */
    static JsonObject cached(JsonObject order) {
        JsonObject c = order.deepCopy();
        if (order.has("jiahaoId")) {
            c.addProperty("addAp", Store.str(order, "timeType"));
            c.addProperty("hosiptal", Store.str(order, "serviceAddress"));
            c.add("addDate", order.get("startTime"));
        }
        return c;
    }

    private static void take(JsonObject order, String did) {
        order.addProperty("seckillTime", System.currentTimeMillis());
        order.addProperty("seckillDid", did);
    }

    private static JsonObject ofDid(Store s, String did, String goodsType, String key, String value) {
        for (JsonObject order : s.orders) {
            if (Store.eq(value, Store.str(order, key)) && Store.eq(did, Store.str(order, "did"))
                    && Store.eq(goodsType, Store.str(order, "goodsType"))) {
                return order;
            }
        }
        throw new StubServer.Failure(-3);
    }

    // ================================================================ static API for tests

    /**
     * The doctor, or an assistant acting for it, takes the order of that subject from another
     * device, as the seckill routes do (the order must still wait).
     */
    public static void takeElsewhere(String did, String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = bySubject(s, subjectId);
            if (Store.taken(order) || refused(order)) {
                throw new IllegalStateException("order " + subjectId + " no longer waits");
            }
            take(order, did);
        }
    }

    /** The order of that subject as the server holds it (field -> value). */
    public static Map<String, String> order(String subjectId) {
        Store s = StubServer.store();
        synchronized (s) {
            Map<String, String> result = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : bySubject(s, subjectId).entrySet()) {
                result.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            return result;
        }
    }

    private static JsonObject bySubject(Store s, String subjectId) {
        JsonObject order = s.order(subjectId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + subjectId);
        }
        return order;
    }
}
