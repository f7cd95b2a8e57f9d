// Backend stand-in (stubs/server): the doctor's own center behind the me tab: the profile
// (updbaseinfo), the services and their price and switch (servicesetlist, modifyservice), the
// add-number schedule of the next 14 days (future14cyclelistbytoken, modifycycle), the assistants
// (selstuidlist, seldoctorstudentpagelistbyname, adddoctorrelation, deldoctorrelation,
// getdoctorinfobyid), the ratings and patient counts (score), the balance, all orders
// (order/list120), feedback, and the picture info the picture viewer asks for (/info/pic/...).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Seed tables (Store.table): services {did, serviceId, serviceType ("2" 问诊, "3" 加号),
 * serviceTitle, icon, guidePrice, price, serviceOnOff ("1" on, "2" off)}; cycles {did, day (0 =
 * today .. 13), timeType ("1" morning, "2" afternoon), total, onhand, price, serviceAddress,
 * cycleDesc, cycleOnOff}, the half-days not listed being closed and empty; ratings {did, uid,
 * stars}; wallets {did, remainingSum}, to which the incomes pushed through Pushes.settle add;
 * opinions (what feedback posts).
 */
public final class Center {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Center() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("/doctor/center/updbaseinfo", Center::updBaseInfo);
        routes.put("/doctor/service/servicesetlist", Center::serviceSetList);
        routes.put("/doctor/service/modifyservice", Center::modifyService);
        routes.put("/doctor/service/future14cyclelistbytoken", Center::cycleList);
        routes.put("/doctor/service/modifycycle", Center::modifyCycle);
        routes.put("/doctor/center/selstuidlist", Center::assistants);
        routes.put("/doctor/center/seldoctorstudentpagelistbyname", Center::searchByName);
        routes.put("/doctor/center/adddoctorrelation", Center::addRelation);
        routes.put("/doctor/center/deldoctorrelation", Center::delRelation);
        routes.put("/doctorinfo/getdoctorinfobyid.shtml", Center::doctorInfoById);
        routes.put("/doctor/center/score", Center::score);
        routes.put("/doctor/service/order/list120", Center::orderList);
        routes.put("/bbmuseropinion/addbbmuseropinion.shtml", Center::feedback);
        // AlertActivity: http://pic.service.example/info/pic/ID_o (StubServer sends every /info/ path here)
        routes.put("/info/", Center::pictureInfo);
    }

    // ================================================================ profile

    /** token, headPicUrl. The doctor's picture (info.headPicUrl, fun.headImgUrl) becomes it; -7 when empty. */
    private static JsonElement updBaseInfo(StubServer.Request r, Store s) {
        JsonObject doctor = s.doctors.get(Routes.me(r, s));
        String url = r.param("headPicUrl");
        if (url == null || url.trim().isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        Store.info(doctor).addProperty("headPicUrl", url);
        Store.fun(doctor).addProperty("headImgUrl", url);
        return Routes.obj("obj", Store.info(doctor).deepCopy());
    }

    /** The info as getdoctorinfobytoken answers it: with remainingSum, the wallet plus the incomes. */
    static JsonObject withBalance(Store s, String did, JsonObject info) {
        double sum = 0;
        for (JsonObject wallet : s.table("wallets")) {
            if (Store.eq(did, Store.str(wallet, "did"))) {
                sum += wallet.get("remainingSum").getAsDouble();
            }
        }
        for (JsonObject income : s.pushes.incomes) {
            if (Store.eq(did, Store.str(income, "did"))) {
                sum += Double.parseDouble(Store.str(income, "amount"));
            }
        }
        info.addProperty("remainingSum", String.format(Locale.ROOT, "%.2f", sum));
        return info;
    }

    // ================================================================ services

    /** token. d.list = the doctor's services (ServiceInfo). */
    private static JsonElement serviceSetList(StubServer.Request r, Store s) {
        return Routes.obj("list", Store.array(servicesOf(s, Routes.me(r, s))));
    }

    /**
     * token, serviceId, serviceOnOff ("1"/"2"), price (when set). Keeps them; the doctor's
     * wenzhenReg or jiahaoReg follows the switch. d.obj = the service. -6 not the caller's, -9 bad values.
     */
    private static JsonElement modifyService(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject service = null;
        for (JsonObject row : servicesOf(s, me)) {
            if (Store.eq(r.param("serviceId"), Store.str(row, "serviceId"))) {
                service = row;
            }
        }
        if (service == null) {
            throw new StubServer.Failure(-6);
        }
        String onOff = r.param("serviceOnOff");
        if (!"1".equals(onOff) && !"2".equals(onOff)) {
            throw new StubServer.Failure(-9);
        }
        String price = r.param("price");
        if (price != null) {
            service.addProperty("price", money(price.isEmpty() ? "0" : price));
        }
        service.addProperty("serviceOnOff", onOff);
        String flag = "2".equals(Store.str(service, "serviceType")) ? "wenzhenReg" : "jiahaoReg";
        Store.fun(s.doctors.get(me)).addProperty(flag, onOff);
        return Routes.obj("obj", service.deepCopy());
    }

    private static List<JsonObject> servicesOf(Store s, String did) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : s.table("services")) {
            if (Store.eq(did, Store.str(row, "did"))) {
                result.add(row);
            }
        }
        return result;
    }

    // ================================================================ add-number schedule

    /**
     * token. d.list = the morning and the afternoon (DoctorServiceCycleFromInfo) of today and the
     * 13 days after it, in that order; a half-day the doctor never set is made closed and empty.
     */
    private static JsonElement cycleList(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonArray list = new JsonArray();
        for (int day = 0; day < 14; day++) {
            for (String timeType : new String[]{"1", "2"}) {
                list.add(shown(cycle(s, me, day, timeType), day));
            }
        }
        return Routes.obj("list", list);
    }

    /**
     * token, cycleId, total, price, serviceAddress, serviceCycleDesc, cycleOnOff. Keeps them; the
     * places already bought stay bought (-5 when total is below them). -3 unknown, -6 not the caller's.
     */
    private static JsonElement modifyCycle(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonObject cycle = null;
        for (JsonObject row : s.table("cycles")) {
            if (Store.eq(r.param("cycleId"), Store.str(row, "cycleId"))) {
                cycle = row;
            }
        }
        if (cycle == null) {
            throw new StubServer.Failure(-3);
        }
        if (!Store.eq(me, Store.str(cycle, "did"))) {
            throw new StubServer.Failure(-6);
        }
        String onOff = r.param("cycleOnOff");
        int total;
        try {
            total = Integer.parseInt(r.param("total").trim());
        } catch (RuntimeException e) {
            throw new StubServer.Failure(-9);
        }
        if (!"1".equals(onOff) && !"2".equals(onOff) || total < 0) {
            throw new StubServer.Failure(-9);
        }
        int bought = cycle.get("total").getAsInt() - cycle.get("onhand").getAsInt();
        if (total < bought) {
            throw new StubServer.Failure(-5);
        }
        cycle.addProperty("total", total);
        cycle.addProperty("onhand", total - bought);
        cycle.addProperty("price", money(r.param("price")));
        cycle.addProperty("serviceAddress", r.param("serviceAddress"));
        cycle.addProperty("cycleDesc", r.param("serviceCycleDesc") == null ? "" : r.param("serviceCycleDesc"));
        cycle.addProperty("cycleOnOff", onOff);
        return new JsonObject();
    }

    /** The stored half-day of the doctor (day from today), made closed and empty when there is none. */
    static JsonObject cycle(Store s, String did, int day, String timeType) {
        for (JsonObject row : s.table("cycles")) {
            if (Store.eq(did, Store.str(row, "did")) && row.get("day").getAsInt() == day
                    && Store.eq(timeType, Store.str(row, "timeType"))) {
                if (!row.has("cycleId")) {
                    row.addProperty("cycleId", s.newId());
                }
                return row;
            }
        }
        JsonObject row = Pushes.body("did", did, "timeType", timeType, "serviceAddress", "", "cycleDesc", "",
                "cycleOnOff", "2", "cycleId", s.newId());
        row.addProperty("day", day);
        row.addProperty("total", 0);
        row.addProperty("onhand", 0);
        row.addProperty("price", 0.0);
        s.table("cycles").add(row);
        return row;
    }

    /** A copy of the half-day with its date fields for the day that many days from today. */
    static JsonObject shown(JsonObject cycle, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, day);
        boolean morning = "1".equals(Store.str(cycle, "timeType"));
        JsonObject result = cycle.deepCopy();
        result.remove("day");
        result.addProperty("date", new SimpleDateFormat("MM/dd", Locale.ROOT).format(c.getTime()));
        result.addProperty("dayOfWeek", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
        result.addProperty("noon", morning ? "上午" : "下午");
        result.addProperty("startHour", morning ? "08:00" : "14:00");
        result.addProperty("endHour", morning ? "12:00" : "17:30");
        long start = c.getTimeInMillis() + (morning ? 8 : 14) * 3600_000L;
        result.addProperty("startTime", start);
        result.addProperty("endTime", start + (morning ? 4 * 3600_000L : 3 * 3600_000L + 1800_000L));
        result.addProperty("isValid", "1");
        return result;
    }

    // ================================================================ assistants

    /** token. d.list = the doctor's assistants (DoctorUserInfo with isAid "1" and the relation's rid). */
    private static JsonElement assistants(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        JsonArray list = new JsonArray();
        for (JsonObject relation : s.relations) {
            if (Store.eq(me, Store.str(relation, "teacher")) && s.doctors.containsKey(Store.str(relation, "student"))) {
                list.add(asSeenBy(s, me, Store.str(relation, "student")));
            }
        }
        return Routes.obj("list", list);
    }

    /** token, name. d.list = the other doctors whose name holds it (all when empty), as the caller sees them. */
    private static JsonElement searchByName(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        String name = r.param("name") == null ? "" : r.param("name").trim();
        JsonArray list = new JsonArray();
        for (String did : s.doctors.keySet()) {
            String theirs = Store.str(Store.info(s.doctors.get(did)), "name");
            if (!did.equals(me) && theirs != null && theirs.contains(name)) {
                list.add(asSeenBy(s, me, did));
            }
        }
        return Routes.obj("list", list);
    }

    /** token, aid. The doctor aid becomes the caller's assistant. -3 unknown, -6 oneself, -5 already. */
    private static JsonElement addRelation(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        String aid = r.param("aid");
        if (aid == null || !s.doctors.containsKey(aid)) {
            throw new StubServer.Failure(-3);
        }
        if (aid.equals(me)) {
            throw new StubServer.Failure(-6);
        }
        if (relation(s, me, aid) != null) {
            throw new StubServer.Failure(-5);
        }
        s.relations.add(Pushes.body("rid", s.newId(), "teacher", me, "student", aid));
        return new JsonObject();
    }

    /** token, rid. Ends the caller's relation rid with its assistant. -3 unknown, -6 not the caller's. */
    private static JsonElement delRelation(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        for (Iterator<JsonObject> it = s.relations.iterator(); it.hasNext(); ) {
            JsonObject relation = it.next();
            if (Store.eq(r.param("rid"), Store.str(relation, "rid"))) {
                if (!Store.eq(me, Store.str(relation, "teacher"))) {
                    throw new StubServer.Failure(-6);
                }
                it.remove();
                return new JsonObject();
            }
        }
        throw new StubServer.Failure(-3);
    }

    /** doctorId (the token is optional). d.obj = that doctor (DoctorUserInfo), as the caller sees it; -3 unknown. */
    private static JsonElement doctorInfoById(StubServer.Request r, Store s) {
        String did = r.param("doctorId");
        if (did == null || !s.doctors.containsKey(did)) {
            throw new StubServer.Failure(-3);
        }
        return Routes.obj("obj", asSeenBy(s, s.didOf(r.token()), did));
    }

    /** The doctor's info with isAid and rid of its relation as the viewer's assistant. */
    private static JsonObject asSeenBy(Store s, String viewer, String did) {
        JsonObject info = Store.info(s.doctors.get(did)).deepCopy();
        JsonObject relation = viewer == null ? null : relation(s, viewer, did);
        info.addProperty("isAid", relation == null ? "0" : "1");
        info.addProperty("rid", relation == null ? "" : Store.str(relation, "rid"));
        return info;
    }

    private static JsonObject relation(Store s, String teacher, String student) {
        for (JsonObject relation : s.relations) {
            if (Store.eq(teacher, Store.str(relation, "teacher")) && Store.eq(student, Store.str(relation, "student"))) {
                return relation;
            }
        }
        return null;
    }

    // ================================================================ statistics

    /**
     * token. d.obj = StaticsInfo: the ratings by stars, and the orders, patients and money of the
     * orders paid to the doctor today and in the last seven days.
     */
    private static JsonElement score(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        int[] stars = new int[6];
        for (JsonObject rating : s.table("ratings")) {
            if (Store.eq(me, Store.str(rating, "did"))) {
                stars[rating.get("stars").getAsInt()]++;
            }
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        long week = today - 6 * 24 * 3600_000L;
        Set<String> dayUsers = new HashSet<>();
        Set<String> weekUsers = new HashSet<>();
        int dayOrders = 0;
        int weekOrders = 0;
        double dayFunds = 0;
        double weekFunds = 0;
        for (JsonObject order : s.orders) {
            long time = order.has("orderCreateTime") ? order.get("orderCreateTime").getAsLong() : 0;
            if (!Store.eq(me, Store.str(order, "did")) || time < week) {
                continue;
            }
            double price = order.has("totalPrice") ? order.get("totalPrice").getAsDouble() : 0;
            weekUsers.add(Store.str(order, "uid"));
            weekOrders++;
            weekFunds += price;
            if (time >= today) {
                dayUsers.add(Store.str(order, "uid"));
                dayOrders++;
                dayFunds += price;
            }
        }
        JsonObject info = new JsonObject();
        String[] names = {null, "oneAssess", "twoAssess", "threeAssess", "fourAssess", "fiveAssess"};
        for (int i = 1; i <= 5; i++) {
            info.addProperty(names[i], stars[i]);
        }
        info.addProperty("dayUsers", dayUsers.size());
        info.addProperty("weekUsers", weekUsers.size());
        info.addProperty("dayOrders", dayOrders);
        info.addProperty("weekOrders", weekOrders);
        info.addProperty("dayFunds", dayFunds);
        info.addProperty("weekFunds", weekFunds);
        info.add("studentList", new JsonArray());
        return Routes.obj("obj", info);
    }

    // ================================================================ all orders

    /**
     * token, did (the caller or a teacher it assists), currPage. One page (Routes.page) of the
     * did's orders, newest first, as OrderInfo4show: goodsRelId is the order's subjectId.
     */
    private static JsonElement orderList(StubServer.Request r, Store s) {
        String did = Routes.managed(r, s);
        List<JsonObject> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (JsonObject order : s.orders) {
            if (!Store.eq(did, Store.str(order, "did"))) {
                continue;
            }
            String type = Store.str(order, "goodsType");
            String label = "2".equals(type) ? "问诊订单" : "9".equals(type) ? "复诊加号订单" : "加号订单";
            JsonObject row = Pushes.body("orderId", Store.str(order, "orderId"), "goodsType", type,
                    "goodsRelId", Store.str(order, "subjectId"), "goodsTypeLable", label, "goodsTypeName", label,
                    "picUrl", Store.str(order, "userHeadPic"), "orderStatus", Store.str(order, "orderStatus"),
                    "buyersId", Store.str(order, "uid"), "sellerId", did);
            row.addProperty("cashPrice", order.has("totalPrice") ? order.get("totalPrice").getAsDouble() : 0);
            JsonArray labels = new JsonArray();
            labels.add("患者：" + Store.str(order, "userName"));
            labels.add("病症：" + Store.str(order, "symptom"));
            long time = order.has("orderCreateTime") ? order.get("orderCreateTime").getAsLong() : 0;
            labels.add("下单时间：" + format.format(new Date(time)));
            row.add("lableList", labels);
            rows.add(row);
        }
        Collections.reverse(rows);
        return Routes.page(r, rows);
    }

    // ================================================================ feedback

    /** content, telNum, dataUserType (token optional). Kept in the opinions table; -7 when content is empty. */
    private static JsonElement feedback(StubServer.Request r, Store s) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        JsonObject opinion = Pushes.body("content", content, "telNum", r.param("telNum") == null ? "" : r.param("telNum"),
                "dataUserType", r.param("dataUserType"), "did", s.didOf(r.token()));
        opinion.addProperty("createTime", System.currentTimeMillis());
        s.table("opinions").add(opinion);
        return new JsonObject();
    }

    // ================================================================ picture info

    /** /info/pic/NAME (GET or POST). d = {length} of the picture /pic/NAME serves (as Routes.servedFile finds it); -3 when there is none. */
    private static JsonElement pictureInfo(StubServer.Request r, Store s) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (name.matches(".*_[sbo]") && !s.files.containsKey(name)) {
            name = name.substring(0, name.length() - 2);
        }
        File file = r.path.startsWith("/info/pic/") ? s.files.get(name) : null;
        if (file == null) {
            throw new StubServer.Failure(-3);
        }
        JsonObject d = new JsonObject();
        d.addProperty("length", file.length());
        return d;
    }

    // ================================================================ static API for tests
    // Plain JDK types only, like StubServer's.

    /** The service as the server holds it (field -> value), or null. */
    public static Map<String, String> service(String serviceId) {
        Store s = StubServer.store();
        synchronized (s) {
            for (JsonObject row : s.table("services")) {
                if (Store.eq(serviceId, Store.str(row, "serviceId"))) {
                    return flat(row);
                }
            }
            return null;
        }
    }

    /** The doctor's half-day that many days from today ("1" morning, "2" afternoon), or null if never listed or set. */
    public static Map<String, String> cycle(String did, int day, String timeType) {
        Store s = StubServer.store();
        synchronized (s) {
            for (JsonObject row : s.table("cycles")) {
                if (Store.eq(did, Store.str(row, "did")) && row.get("day").getAsInt() == day
                        && Store.eq(timeType, Store.str(row, "timeType"))) {
                    return flat(row);
                }
            }
            return null;
        }
    }

    /** The dids of the doctor's assistants, in the order they were added. */
    public static List<String> assistantsOf(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            return s.studentsOf(did);
        }
    }

    /** The feedback the server has kept, oldest first. */
    public static List<Map<String, String>> opinions() {
        Store s = StubServer.store();
        synchronized (s) {
            List<Map<String, String>> result = new ArrayList<>();
            for (JsonObject row : s.table("opinions")) {
                result.add(flat(row));
            }
            return result;
        }
    }

    private static Map<String, String> flat(JsonObject row) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            result.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        return result;
    }

    private static double money(String value) {
        try {
            double price = Double.parseDouble(value == null ? "" : value.trim());
            if (price < 0) {
                throw new StubServer.Failure(-9);
            }
            return price;
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(-9);
        }
    }
}
