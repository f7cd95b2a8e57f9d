// Backend stand-in (stubs/server): the endpoints of the stub server, path -> handler, each written
// from the app code that calls it (the params it sends, the reply it reads). Later issues add
// theirs to register() below.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Routes {

    private Routes() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // log in, stay logged in, log out (LoginActivity, SlashTapActivity, MeSettingActivity)
        routes.put("/doctor/reglogin/login", Routes::login);
        routes.put("/doctor/reglogin/updtoken", Routes::updToken);
        routes.put("/doctor/reglogin/loginout", Routes::loginOut);
        routes.put("/doctor/center/getdoctorinfobytoken", Routes::doctorInfoByToken);
        routes.put("/doctor/center/selteacherlist", Routes::teacherList);
        // push mapping (LoginActivity, SlashTapActivity, the Application's register callback)
        routes.put("/general/regmapping", Routes::regMapping);
        routes.put("/general/cancelmapping", Routes::cancelMapping);
        // Statistics.Getip, at every start
        routes.put("/monitor/getip", Routes::getIp);
        // ServiceSyncService (GET) and DbUtils.saveCaseInfo
        routes.put("/cache/doctororder/idlist", Routes::doctorOrderIdList);
        routes.put("/cache/doctororder/info", Routes::doctorOrderInfo);
        routes.put("/doctor/center/medical", Routes::medical);
        // home tab: AskInQuiryFragment and AddNoFragment
        routes.put("/wenzhen/seldoctorwenzhenlist", Routes::wenzhenList);
        routes.put("/jiahao/seldoctorjiahaolistv2", Routes::jiahaoList);
        // patient tab: InterviewSyncService (GET) and DbUtils.savePublishMessageList
        routes.put("/cache/interviewthread/doctor/idlist", Routes::interviewIdList);
        routes.put("/cache/interviewthread/doctor/info", Routes::interviewInfo);
        // picture and voice hosts (Utils.uploadImage, Utils.uploadVoiceFile)
        routes.put("/pic/upload", Routes::picUpload);
        routes.put("/voice/upload", Routes::voiceUpload);
        // push socket confirmations and the conversations pushed IM messages name (issue 4)
        Pushes.register(routes);
        Patients.register(routes);
        Chat.register(routes);
        Orders.register(routes);
        Registration.register(routes);
        Center.register(routes);
        Prescriptions.register(routes);
        Follows.register(routes);
        Versions.register(routes);
        Wenda.register(routes);
        Invitations.register(routes);
        Contacts.register(routes);
        Signup.register(routes);
        Subsequent.register(routes);
        AddNumbers.register(routes);
    }

    // ================================================================ accounts

    /** Flat passport, password. d.obj = a fresh token; -60 unknown phone, -61 wrong password. */
    private static JsonElement login(StubServer.Request r, Store s) {
        return obj("obj", new JsonPrimitive(s.login(r.param("passport"), r.param("password"))));
    }

    /** token. d.obj = a fresh token; the old one stops working. */
    private static JsonElement updToken(StubServer.Request r, Store s) {
        me(r, s);
        return obj("obj", new JsonPrimitive(s.renewToken(r.token())));
    }

    /** Flat token. The server forgets the token. */
    private static JsonElement loginOut(StubServer.Request r, Store s) {
        me(r, s);
        s.forgetToken(r.token());
        return new JsonObject();
    }

    /** token. d.obj = the doctor's DoctorUserInfo (LoginActivity reads DoctorUserInfoWapper). */
    private static JsonElement doctorInfoByToken(StubServer.Request r, Store s) {
        String me = me(r, s);
        return obj("obj", Center.withBalance(s, me, Store.info(s.doctors.get(me)).deepCopy()));
    }

    /**
     * token. d.obj = the doctor's own DoctorFunInfo, d.list = the DoctorFunInfo of each teacher it
     * assists; the app joins the list's dids into obj.teachers and serves those doctors' orders.
     */
    private static JsonElement teacherList(StubServer.Request r, Store s) {
        String me = me(r, s);
        JsonArray list = new JsonArray();
        for (String teacher : s.teachersOf(me)) {
            list.add(Store.fun(s.doctors.get(teacher)).deepCopy());
        }
        JsonObject d = obj("obj", Store.fun(s.doctors.get(me)).deepCopy());
        d.add("list", list);
        return d;
    }

    /** token, deviceId. Keeps the push mapping token -> deviceId. */
    private static JsonElement regMapping(StubServer.Request r, Store s) {
        me(r, s);
        s.mapDevice(r.token(), r.param("deviceId"));
        return new JsonObject();
    }

    /**
     * userId (did), deviceId. Drops that doctor's mappings to the device. No token is needed: the
     * app sends it right after loginout, when its token is already gone.
     */
    private static JsonElement cancelMapping(StubServer.Request r, Store s) {
        String did = r.param("userId");
        if (did == null || !s.doctors.containsKey(did)) {
            throw new StubServer.Failure(-9);
        }
        s.cancelMapping(did, r.param("deviceId"));
        return new JsonObject();
    }

    /** No params. d.obj = the caller's IP address. */
    private static JsonElement getIp(StubServer.Request r, Store s) {
        return obj("obj", new JsonPrimitive(r.remoteAddress));
    }

    // ================================================================ order sync

    /** token. d.list = the orderIds of the orders the doctor has taken. */
    private static JsonElement doctorOrderIdList(StubServer.Request r, Store s) {
        String me = me(r, s);
        JsonArray list = new JsonArray();
        for (JsonObject order : s.takenOrders(me)) {
            list.add(Store.str(order, "orderId"));
        }
        return obj("list", list);
    }

    /** token, threadIds (orderIds joined by commas). d.list = those orders (CacheSubjectInfo). */
    private static JsonElement doctorOrderInfo(StubServer.Request r, Store s) {
        String me = me(r, s);
        List<String> ids = ids(r.param("threadIds"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : s.takenOrders(me)) {
            if (ids.contains(Store.str(order, "orderId"))) {
                result.add(Orders.cached(order));
            }
        }
        return obj("list", Store.array(result));
    }

    /** token, medicalId. d.obj = the case (CaseInfo); -3 when there is none. */
    private static JsonElement medical(StubServer.Request r, Store s) {
        me(r, s);
        JsonObject c = s.cases.get(r.param("medicalId"));
        if (c == null) {
            throw new StubServer.Failure(-3);
        }
        return obj("obj", c.deepCopy());
    }

    // ================================================================ home tab lists

    /** token, did, currPage, pageSize. One page of the did's 问诊 orders (goodsType 2) not yet taken. */
    private static JsonElement wenzhenList(StubServer.Request r, Store s) {
        return page(r, s.waitingOrders(managed(r, s), "2"));
    }

    /** token, did, currPage, pageSize. One page of the did's 加号 orders (goodsType 3, 9) not yet taken. */
    private static JsonElement jiahaoList(StubServer.Request r, Store s) {
        return page(r, s.waitingOrders(managed(r, s), "3", "9"));
    }

    // ================================================================ interview threads

    /** token, did. d.list = the subjectIds of the did's interview threads. */
    private static JsonElement interviewIdList(StubServer.Request r, Store s) {
        JsonArray list = new JsonArray();
        for (JsonObject thread : s.interviewsOf(managed(r, s))) {
            list.add(Store.str(thread, "subjectId"));
        }
        return obj("list", list);
    }

    /** token, threadIds (subjectIds joined by commas). d.list = those threads (PublishMessageList). */
    private static JsonElement interviewInfo(StubServer.Request r, Store s) {
        String me = me(r, s);
        List<String> ids = ids(r.param("threadIds"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject thread : s.interviews) {
            if (ids.contains(Store.str(thread, "subjectId")) && s.actsFor(me, Store.str(thread, "did"))) {
                result.add(thread);
            }
        }
        return obj("list", Store.array(result));
    }

    // ================================================================ uploads

    /** Multipart imgfile. d = the URL the picture is served at (…/pic/ID_s; _b and _o serve it too). */
    private static JsonElement picUpload(StubServer.Request r, Store s) {
        String id = save(r.uploads.get("imgfile"), s, ".jpg");
        return new JsonPrimitive("http://" + r.host + "/pic/" + id + "_s");
    }

    /** Multipart voicefile. d = the URL the recording is served at (…/voice/ID.mp3). */
    private static JsonElement voiceUpload(StubServer.Request r, Store s) {
        StubServer.Upload upload = r.uploads.get("voicefile");
        String id = save(upload, s, ".mp3");
        return new JsonPrimitive("http://" + r.host + "/voice/" + id + extension(upload.fileName, ".mp3"));
    }

    /**
     * The file a GET of /pic/NAME or /voice/NAME names: NAME without its extension and without a
     * size letter (_s, _b, _o) is the id of an upload or of a seed picture; a seed picture kept in
     * that size too (files/ID_o.png, the original) is served for it. Null when there is none.
     */
    static File servedFile(StubServer.Request r, Store s) {
        if (!r.path.startsWith("/pic/") && !r.path.startsWith("/voice/")) {
            return Pages.servedFile(r, s);
        }
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        int dot = id.lastIndexOf('.');
        if (dot > 0) {
            id = id.substring(0, dot);
        }
        if (id.matches(".*_[sbo]") && !s.files.containsKey(id)) {
            id = id.substring(0, id.length() - 2);
        }
        return s.files.get(id);
    }

    private static String save(StubServer.Upload upload, Store s, String defaultExtension) {
        if (upload == null || upload.bytes.length == 0) {
            throw new StubServer.Failure(-8);
        }
        String id = s.newId();
        s.keepFile(id, extension(upload.fileName, defaultExtension), upload.bytes);
        return id;
    }

    private static String extension(String fileName, String defaultExtension) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot > 0 && fileName.length() - dot <= 5 ? fileName.substring(dot) : defaultExtension;
    }

    // ================================================================ helpers

    /** The did of the request's token; -40 when the server does not know the token. */
    static String me(StubServer.Request r, Store s) {
        String did = s.didOf(r.token());
        if (did == null) {
            throw new StubServer.Failure(-40);
        }
        return did;
    }

    /** The did param, which must be the caller or a teacher it assists (-6 otherwise). */
    static String managed(StubServer.Request r, Store s) {
        String me = me(r, s);
        String did = r.param("did");
        if (did == null || did.isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        if (!s.actsFor(me, did)) {
            throw new StubServer.Failure(-6);
        }
        return did;
    }

    /**
     * d.list = rows of the page currPage (from 1; less counts as 1) of pageSize rows (20 when not
     * above 0), d.page = {currPage, pageSize, hasNext} (PageInfo).
     */
    static JsonObject page(StubServer.Request r, List<JsonObject> rows) {
        int currPage = Math.max(1, number(r.param("currPage"), 1));
        int pageSize = number(r.param("pageSize"), 20);
        if (pageSize < 1) {
            pageSize = 20;
        }
        int from = Math.min(rows.size(), (currPage - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        JsonObject page = new JsonObject();
        page.addProperty("currPage", currPage);
        page.addProperty("pageSize", pageSize);
        page.addProperty("hasNext", to < rows.size());
        JsonObject d = obj("list", Store.array(rows.subList(from, to)));
        d.add("page", page);
        return d;
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(-9);
        }
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : Arrays.asList(joined.split(","))) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    static JsonObject obj(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }
}
