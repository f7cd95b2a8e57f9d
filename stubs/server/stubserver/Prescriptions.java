// Backend stand-in (stubs/server): the prescription side of the app's backend. It keeps each
// doctor's prescription templates, the drug stores with their drugs and the ways of taking a drug
// (seeded), and the prescriptions the doctors send as orders with a state, each with its medical log.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables (seed arrays, loaded into Store.table):
 * <ul>
 * <li>rxTemplates: {doctorPrescriptionTemplateId, doctorId, name, prescriptionListJson} (RxModelListInfo;
 * prescriptionListJson is the JSON text of a RxModelInfo list);</li>
 * <li>drugStores: {drugStoreId, name, dids: the doctors who prescribe from it};</li>
 * <li>drugs: {drugId, drugStoreId, drugName, price, unitName} (SearchDrugInfo);</li>
 * <li>drugTreatments: {treatmentInt, treatmentName} (RxMethodInfo);</li>
 * <li>rxOrders: the orders of sent prescriptions (OrderInfo4show, goodsType "10") plus did and uid;</li>
 * <li>medicalLogs: each sent prescription (NewRxEntity's fields) by orderId.</li>
 * </ul>
 */
public final class Prescriptions {

    private Prescriptions() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // RxModelActivity, ModelInfoActivity
        routes.put("/doctorprescriptiontemplate/seldoctorprescriptiontemplatepagelist.shtml", Prescriptions::templates);
        routes.put("/doctorprescriptiontemplate/addprescription", Prescriptions::addTemplate);
        routes.put("/doctorprescriptiontemplate/updprescription", Prescriptions::updTemplate);
        routes.put("/doctorprescriptiontemplate/delprescription", Prescriptions::delTemplate);
        // ModelInfoActivity, SearchDrugActivity, ModifyMethodActivity
        routes.put("/storedoctor/getdoctordrudstoreid.shtml", Prescriptions::drugStore);
        routes.put("/storedrug/searchstoredrugpagelist.shtml", Prescriptions::searchDrugs);
        routes.put("/drug/getdrugtreatment.shtml", Prescriptions::treatments);
        // RxOrderStatusActivity, RxOrderActivity
        routes.put("/doctor/service/sendprescriptionorder", Prescriptions::send);
        routes.put("/doctor/service/order/selorderprescriptionpagelist", Prescriptions::orders);
        routes.put("/doctor/service/selpatientmedicallogbyorderid", Prescriptions::medicalLog);
    }

    // ================================================================ templates

    /** token, doctorId, currPage. One page of the doctor's templates, oldest first. */
    private static JsonElement templates(StubServer.Request r, Store s) {
        String did = doctorId(r, s);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : s.table("rxTemplates")) {
            if (Store.eq(did, Store.str(t, "doctorId"))) {
                rows.add(t);
            }
        }
        return Routes.page(r, rows);
    }

    /** token, doctorId, name, data (a RxModelInfo list). d.obj = the new template's id; -9 no name or no drugs. */
    private static JsonElement addTemplate(StubServer.Request r, Store s) {
        String did = doctorId(r, s);
        JsonObject t = Pushes.body("doctorPrescriptionTemplateId", s.newId(), "doctorId", did);
        fill(t, r);
        s.table("rxTemplates").add(t);
        return Routes.obj("obj", t.get("doctorPrescriptionTemplateId"));
    }

    /** token, doctorId, doctorPrescriptionTemplateId, name, data. -3 when the doctor has no such template. */
    private static JsonElement updTemplate(StubServer.Request r, Store s) {
        fill(template(r, s), r);
        return new JsonObject();
    }

    /** token, doctorId, doctorPrescriptionTemplateId. -3 when the doctor has no such template. */
    private static JsonElement delTemplate(StubServer.Request r, Store s) {
        s.table("rxTemplates").remove(template(r, s));
        return new JsonObject();
    }

    private static void fill(JsonObject template, StubServer.Request r) {
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Failure(-9);
        }
        prescriptions(r.param("data"));
        template.addProperty("name", name.trim());
        template.addProperty("prescriptionListJson", r.param("data"));
    }

    private static JsonObject template(StubServer.Request r, Store s) {
        String did = doctorId(r, s);
        String id = r.param("doctorPrescriptionTemplateId");
        for (JsonObject t : s.table("rxTemplates")) {
            if (Store.eq(id, Store.str(t, "doctorPrescriptionTemplateId")) && Store.eq(did, Store.str(t, "doctorId"))) {
                return t;
            }
        }
        throw new StubServer.Failure(-3);
    }

    /** The doctorId param, which must be the caller or a teacher it assists. */
    private static String doctorId(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        String did = r.param("doctorId");
        if (did == null || did.isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        if (!s.actsFor(me, did)) {
            throw new StubServer.Failure(-6);
        }
        return did;
    }

    /**
     * The prescriptions of a prescriptionListJson: at least one, each with at least one drug of a
     * dose above 0, and 付数 (times) above 0; -9 otherwise.
     */
    private static List<JsonObject> prescriptions(String json) {
        List<JsonObject> result = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject rx = e.getAsJsonObject();
                JsonArray drugs = rx.getAsJsonArray("drugDoseFormBeanList");
                if (drugs == null || drugs.size() == 0 || !rx.has("times") || rx.get("times").getAsInt() < 1) {
                    throw new StubServer.Failure(-9);
                }
                for (JsonElement drug : drugs) {
                    if (!drug.getAsJsonObject().has("dose") || drug.getAsJsonObject().get("dose").getAsDouble() <= 0) {
                        throw new StubServer.Failure(-9);
                    }
                }
                result.add(rx);
            }
        } catch (RuntimeException e) {
            if (e instanceof StubServer.Failure) {
                throw e;
            }
            throw new StubServer.Failure(-9);
        }
        if (result.isEmpty()) {
            throw new StubServer.Failure(-9);
        }
        return result;
    }

    // ================================================================ drug store

    /** token, doctorId. d.obj = {drugStoreId, name} of the store the doctor prescribes from; d = {} when none. */
    private static JsonElement drugStore(StubServer.Request r, Store s) {
        String did = doctorId(r, s);
        for (JsonObject store : s.table("drugStores")) {
            if (store.getAsJsonArray("dids").contains(new JsonPrimitive(did))) {
                return Routes.obj("obj", Pushes.body("drugStoreId", Store.str(store, "drugStoreId"),
                        "name", Store.str(store, "name")));
            }
        }
        return new JsonObject();
    }

    /** token, drugStoreId, searchKey, currPage. One page of the store's drugs whose name holds the key; -7 no key. */
    private static JsonElement searchDrugs(StubServer.Request r, Store s) {
        Routes.me(r, s);
        String key = r.param("searchKey");
        if (key == null || key.trim().isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject drug : s.table("drugs")) {
            if (Store.eq(r.param("drugStoreId"), Store.str(drug, "drugStoreId"))
                    && Store.str(drug, "drugName").contains(key.trim())) {
                rows.add(drug);
            }
        }
        return Routes.page(r, rows);
    }

    /** token. d.list = the ways of taking a drug (RxMethodInfo). */
    private static JsonElement treatments(StubServer.Request r, Store s) {
        Routes.me(r, s);
        return Routes.obj("list", Store.array(s.table("drugTreatments")));
    }

    // ================================================================ prescription orders

    /**
     * token, did, wenzhenId (from a 问诊 conversation) or userId (a patient), allergicHistory,
     * conclusion, patientName, patientAge, patientSex, prescriptionListJson. Makes the order
     * (state 1, 待支付) priced from the store's drugs (price x dose x 付数) and its medical log.
     * d.obj = the orderId; -3 unknown conversation or patient, -9 a bad prescription.
     */
    private static JsonElement send(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        String uid = null;
        String wenzhenId = r.param("wenzhenId");
        if (wenzhenId != null && !wenzhenId.isEmpty()) {
            for (JsonObject order : s.orders) {
                if (Store.eq(wenzhenId, Store.str(order, "wenzhenId")) && Store.eq(did, Store.str(order, "did"))) {
                    uid = Store.str(order, "uid");
                }
            }
        } else if (s.patients.containsKey(r.param("userId"))) {
            uid = r.param("userId");
        }
        if (uid == null) {
            throw new StubServer.Failure(-3);
        }
        String json = r.param("prescriptionListJson");
        double price = 0;
        JsonArray labels = new JsonArray();
        for (JsonObject rx : prescriptions(json)) {
            StringBuilder names = new StringBuilder();
            for (JsonElement e : rx.getAsJsonArray("drugDoseFormBeanList")) {
                JsonObject drug = e.getAsJsonObject();
                JsonObject stored = drug(s, Store.str(drug, "drugId"));
                price += stored.get("price").getAsDouble() * drug.get("dose").getAsDouble() * rx.get("times").getAsInt();
                names.append(names.length() == 0 ? "" : "、").append(Store.str(stored, "drugName"));
            }
            labels.add(names.toString());
        }
        price = Math.round(price * 100) / 100.0;

        String orderId = s.newId();
        JsonObject patient = s.patients.get(uid);
        JsonObject order = Pushes.body("orderId", orderId, "did", did, "uid", uid, "sellerId", did, "buyersId", uid,
                "goodsType", "10", "goodsTypeName", "处方", "goodsTypeLable", "处方订单",
                "goodsRelId", orderId, "picUrl", Store.str(patient, "headPic"), "doctorNotice", "", "postage", "0");
        order.addProperty("cashPrice", price);
        order.addProperty("cashPriceStr", String.valueOf(price));
        order.add("lableList", labels);
        order.addProperty("orderCreateTime", System.currentTimeMillis());
        state(order, "1", "待支付");
        s.table("rxOrders").add(0, order);

        JsonObject log = Pushes.body("orderId", orderId, "did", did, "doctorName",
                Store.str(Store.info(s.doctors.get(did)), "name"), "uid", uid, "wenzhenId", wenzhenId,
                "userId", r.param("userId"), "allergicHistory", r.param("allergicHistory"),
                "conclusion", r.param("conclusion"), "patientName", r.param("patientName"),
                "patientSex", r.param("patientSex"), "prescriptionListJson", json);
        try {
            log.addProperty("patientAge", Integer.valueOf(r.param("patientAge")));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(-9);
        }
        s.table("medicalLogs").add(log);
        return Routes.obj("obj", order.get("orderId"));
    }

    /** token, did, currPage. One page of the did's prescription orders, newest first. */
    private static JsonElement orders(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : s.table("rxOrders")) {
            if (Store.eq(did, Store.str(order, "did"))) {
                rows.add(order);
            }
        }
        return Routes.page(r, rows);
    }

    /** token, orderId. d.obj = the prescription sent with that order, its order in orderInfo; -11 none of the caller's. */
    private static JsonElement medicalLog(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        String orderId = r.param("orderId");
        for (JsonObject log : s.table("medicalLogs")) {
            if (Store.eq(orderId, Store.str(log, "orderId")) && s.actsFor(me, Store.str(log, "did"))) {
                JsonObject d = log.deepCopy();
                d.add("orderInfo", order(s, orderId).deepCopy());
                return Routes.obj("obj", d);
            }
        }
        throw new StubServer.Failure(-11);
    }

    private static JsonObject drug(Store s, String drugId) {
        for (JsonObject drug : s.table("drugs")) {
            if (Store.eq(drugId, Store.str(drug, "drugId"))) {
                return drug;
            }
        }
        throw new StubServer.Failure(-12);
    }

    private static JsonObject order(Store s, String orderId) {
        for (JsonObject order : s.table("rxOrders")) {
            if (Store.eq(orderId, Store.str(order, "orderId"))) {
                return order;
            }
        }
        return null;
    }

    static void state(JsonObject order, String status, String name) {
        order.addProperty("orderStatus", status);
        order.addProperty("orderStatusName", name);
        order.addProperty("orderStatusLable", name);
    }

    // ================================================================ static API for tests
    // Plain JDK types only, like StubServer's.

    /** The names of the doctor's templates, in list order. */
    public static List<String> templateNames(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> names = new ArrayList<>();
            for (JsonObject t : s.table("rxTemplates")) {
                if (Store.eq(did, Store.str(t, "doctorId"))) {
                    names.add(Store.str(t, "name"));
                }
            }
            return names;
        }
    }

    /** The prescriptionListJson of the doctor's template of that name, or null. */
    public static String templateJson(String did, String name) {
        Store s = StubServer.store();
        synchronized (s) {
            for (JsonObject t : s.table("rxTemplates")) {
                if (Store.eq(did, Store.str(t, "doctorId")) && Store.eq(name, Store.str(t, "name"))) {
                    return Store.str(t, "prescriptionListJson");
                }
            }
            return null;
        }
    }

    /** The ids of the did's prescription orders, newest first. */
    public static List<String> orderIds(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> ids = new ArrayList<>();
            for (JsonObject order : s.table("rxOrders")) {
                if (Store.eq(did, Store.str(order, "did"))) {
                    ids.add(Store.str(order, "orderId"));
                }
            }
            return ids;
        }
    }

    /** The order (its plain fields) and, beside them, the fields of its medical log; null when none. */
    public static Map<String, String> order(String orderId) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject order = order(s, orderId);
            if (order == null) {
                return null;
            }
            Map<String, String> result = new LinkedHashMap<>();
            for (JsonObject log : s.table("medicalLogs")) {
                if (Store.eq(orderId, Store.str(log, "orderId"))) {
                    put(result, log);
                }
            }
            put(result, order);
            return result;
        }
    }

    private static void put(Map<String, String> result, JsonObject record) {
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                result.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
