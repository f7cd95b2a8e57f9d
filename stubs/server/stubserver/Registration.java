// Backend stand-in (stubs/server): registration and lost passwords. Stands in for the backend's
// account routes (SMS codes, reg, fillbaseinfo, forgetpassword), its SMS gateway (the codes it
// "sends" are kept per phone and read by tests, as a user reads the SMS), its place lists (the
// seed's cities, hospitals, departments and schools) and the operator who reviews a doctor's data.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.ralroren.babamaidoctor.utils.EncodeDecode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Seed tables: cities {districtAreaId, districtAreaCode, parentCode, districtAreaNameCn},
 * hospitals {hospitalId, name, areaCode}, departments {hospitalDepartmentId, hospitalId, name},
 * schools {schoolId, name, areaCode}. The codes sent are kept in the table "smsCodes"
 * {phone, code}, the latest per phone.
 */
public final class Registration {

    /** doctorTitleId - 1 -> doctorTitleName, as Step3Fragment numbers its titles. */
    private static final String[] TITLES = {"主任医师", "副主任医师", "主治医师", "住院医师"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private Registration() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // Step2Fragment
        routes.put("/sendmessage/checkuserpassportforreg2.shtml", Registration::codeForReg);
        routes.put("/doctor/reglogin/reg", Registration::reg);
        // Step3Fragment, Step4Fragment, RegDoctorDetailAgainActivity, RegStudenDetailAgainActivity
        routes.put("/districtarea/seldistrictarealistfordoctorline.shtml", Registration::cities);
        routes.put("/districtarea/seldistrictareabynamefordoctorline.shtml", Registration::cityByName);
        routes.put("/hospital/selhospitalalllistfordoctor.shtml", Registration::hospitals);
        routes.put("/hospitaldepartment/selhospitaldepartmentpagelist.shtml", Registration::departments);
        routes.put("/school/selschoollist.shtml", Registration::schools);
        routes.put("/doctor/center/fillbaseinfo", Registration::fillBaseInfo);
        // FindPwdActivity, NewPwdActivity
        routes.put("/sendmessage/checkdoctorpassportforchangpassworadr2.shtml", Registration::codeForPassword);
        routes.put("/sendmessage/checkdoctormessageforchangpassworadr.shtml", Registration::checkCode);
        routes.put("/doctor/reglogin/forgetpassword", Registration::forgetPassword);
    }

    // ================================================================ SMS codes and accounts

    /** phone (EncodeDecode). Sends a code to a phone not yet registered; -62 when it is. */
    private static JsonElement codeForReg(StubServer.Request r, Store s) {
        return codeForNewPhone(s, decodedPhone(r));
    }

    /** Sends a code to a phone not yet registered; -62 when it is. */
    static JsonElement codeForNewPhone(Store s, String phone) {
        if (s.doctorByPassport(phone) != null) {
            throw new StubServer.Failure(-62);
        }
        send(s, phone);
        return new JsonObject();
    }

    /** phone (EncodeDecode). Sends a code to a registered phone; -60 when none has it. */
    private static JsonElement codeForPassword(StubServer.Request r, Store s) {
        String phone = decodedPhone(r);
        if (s.doctorByPassport(phone) == null) {
            throw new StubServer.Failure(-60);
        }
        send(s, phone);
        return new JsonObject();
    }

    /**
     * Flat passport, password, checkcode, roleType (1 doctor, 2 student). Creates the account and
     * logs it in: d.obj = a fresh token. -62 phone taken, -63 no 11-digit phone, -5 wrong code,
     * -9 no password or role.
     */
    private static JsonElement reg(StubServer.Request r, Store s) {
        String phone = r.param("passport");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new StubServer.Failure(-63);
        }
        if (s.doctorByPassport(phone) != null) {
            throw new StubServer.Failure(-62);
        }
        String password = r.param("password");
        String roleType = r.param("roleType");
        if (password == null || password.isEmpty() || !"1".equals(roleType) && !"2".equals(roleType)) {
            throw new StubServer.Failure(-9);
        }
        useCode(s, phone, r.param("checkcode"));
        int n = 1001;
        while (s.doctors.containsKey("d" + n)) {
            n++;
        }
        String did = "d" + n;
        JsonObject info = Pushes.body("did", did, "name", "", "roleType", roleType);
        JsonObject fun = Pushes.body("did", did, "name", "", "role", roleType, "jiahaoReg", "0", "wenzhenReg", "0",
                "fuzhenReg", "0", "wendaReg", "0");
        for (String count : new String[]{"addno", "askInquiry", "subsequent", "wenda"}) {
            fun.addProperty(count, 0);
        }
        JsonObject doctor = Pushes.body("did", did, "passport", phone, "password", password);
        doctor.add("info", info);
        doctor.add("fun", fun);
        s.doctors.put(did, doctor);
        return Routes.obj("obj", new JsonPrimitive(s.issueToken(did)));
    }

    /** phone, code. Checks the code sent to the phone (kept for forgetpassword); -5 when wrong. */
    private static JsonElement checkCode(StubServer.Request r, Store s) {
        String phone = r.param("phone");
        if (!Store.eq(r.param("code"), codeOf(s, phone))) {
            throw new StubServer.Failure(-5);
        }
        return new JsonObject();
    }

    /** Flat passport, newpass, checkcode. Sets the password; -5 wrong code, -60 unknown phone, -9 empty. */
    private static JsonElement forgetPassword(StubServer.Request r, Store s) {
        JsonObject doctor = s.doctorByPassport(r.param("passport"));
        if (doctor == null) {
            throw new StubServer.Failure(-60);
        }
        String password = r.param("newpass");
        if (password == null || password.isEmpty()) {
            throw new StubServer.Failure(-9);
        }
        useCode(s, r.param("passport"), r.param("checkcode"));
        doctor.addProperty("password", password);
        return new JsonObject();
    }

    // ================================================================ places

    /** No params. d.list = every city (AllCityInfo). */
    private static JsonElement cities(StubServer.Request r, Store s) {
        return Routes.obj("list", Store.array(s.table("cities")));
    }

    /** areaName. d.obj = the city of that name (CityAreaInfo), null when the seed has none. */
    private static JsonElement cityByName(StubServer.Request r, Store s) {
        for (JsonObject city : s.table("cities")) {
            if (Store.eq(r.param("areaName"), Store.str(city, "districtAreaNameCn"))) {
                return Routes.obj("obj", city.deepCopy());
            }
        }
        return Routes.obj("obj", JsonNull.INSTANCE);
    }

    /** areaCode, parentCode. d.list = the city's hospitals (HospitalInfo); all when areaCode is empty. */
    private static JsonElement hospitals(StubServer.Request r, Store s) {
        return Routes.obj("list", Store.array(inArea(s.table("hospitals"), r.param("areaCode"))));
    }

    /** areaCode, parentCode. d.list = the city's schools (SchoolInfo); all when areaCode is empty. */
    private static JsonElement schools(StubServer.Request r, Store s) {
        return Routes.obj("list", Store.array(inArea(s.table("schools"), r.param("areaCode"))));
    }

    /** hospitalId. d.list = the hospital's departments (DepartmentInfo); -7 without a hospitalId. */
    private static JsonElement departments(StubServer.Request r, Store s) {
        String hospitalId = r.param("hospitalId");
        if (hospitalId == null || hospitalId.isEmpty()) {
            throw new StubServer.Failure(-7);
        }
        return Routes.obj("list", Store.array(rows(s, "departments", "hospitalId", hospitalId)));
    }

    private static List<JsonObject> inArea(List<JsonObject> rows, String areaCode) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            if (areaCode == null || areaCode.isEmpty() || areaCode.equals(Store.str(row, "areaCode"))) {
                result.add(row);
            }
        }
        return result;
    }

    // ================================================================ the doctor's data

    /**
     * token, name, sex, specialty, doctorCertificate, headPicUrl, idCardUrl, hospitalId,
     * departmentId (a department; a school for roleId 2), roleId, doctorTitleId. Keeps them in the
     * doctor's DoctorUserInfo (names for the ids) and puts the data under review again (roleCheck
     * 0). -7 without name or roleId, -9 for an id the seed does not know.
     */
    private static JsonElement fillBaseInfo(StubServer.Request r, Store s) {
        JsonObject doctor = s.doctors.get(Routes.me(r, s));
        String name = r.param("name");
        String roleId = r.param("roleId");
        if (name == null || name.isEmpty() || roleId == null) {
            throw new StubServer.Failure(-7);
        }
        String hospital = nameOf(s, "hospitals", "hospitalId", r.param("hospitalId"));
        String department = nameOf(s, "2".equals(roleId) ? "schools" : "departments",
                "2".equals(roleId) ? "schoolId" : "hospitalDepartmentId", r.param("departmentId"));
        String titleId = r.param("doctorTitleId");
        if (titleId != null && !titleId.matches("[1-" + TITLES.length + "]")) {
            throw new StubServer.Failure(-9);
        }
        JsonObject info = Store.info(doctor);
        for (String field : new String[]{"name", "sex", "specialty", "doctorCertificate", "headPicUrl", "idCardUrl"}) {
            if (r.param(field) != null) {
                info.addProperty(field, r.param(field));
            }
        }
        if (hospital != null) {
            info.addProperty("hospitalName", hospital);
        }
        if (department != null) {
            info.addProperty("2".equals(roleId) ? "schoolName" : "departmentName", department);
        }
        if (titleId != null) {
            info.addProperty("doctorTitleName", TITLES[Integer.parseInt(titleId) - 1]);
        }
        info.addProperty("roleType", roleId);
        info.addProperty("roleCheck", "0");
        JsonObject fun = Store.fun(doctor);
        fun.addProperty("name", name);
        fun.addProperty("headImgUrl", Store.str(info, "headPicUrl"));
        fun.addProperty("role", roleId);
        return new JsonObject();
    }

    /** The name of the row whose idField is id; null for no id, -9 for an id the table lacks. */
    private static String nameOf(Store s, String table, String idField, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        List<JsonObject> rows = rows(s, table, idField, id);
        if (rows.isEmpty()) {
            throw new StubServer.Failure(-9);
        }
        return Store.str(rows.get(0), "name");
    }

    private static List<JsonObject> rows(Store s, String table, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : s.table(table)) {
            if (Store.eq(value, Store.str(row, field))) {
                result.add(row);
            }
        }
        return result;
    }

    // ================================================================ helpers

    /** The param phone decoded with the app's own EncodeDecode; -99 when it is no encoded phone. */
    private static String decodedPhone(StubServer.Request r) {
        String encoded = r.param("phone");
        String phone;
        try {
            EncodeDecode.getInstance();
            phone = encoded == null ? "" : EncodeDecode.decode(encoded).replace("\u0000", "").trim();
        } catch (Exception e) {
            phone = "";
        }
        if (!phone.matches("\\d{11}")) {
            throw new StubServer.Failure(-99);
        }
        return phone;
    }

    /** The SMS gateway: a new six-digit code for the phone, replacing the one sent before. */
    private static void send(Store s, String phone) {
        List<JsonObject> codes = s.table("smsCodes");
        codes.removeIf(c -> Store.eq(phone, Store.str(c, "phone")));
        codes.add(Pushes.body("phone", phone, "code", String.format("%06d", RANDOM.nextInt(1000000))));
    }

    private static String codeOf(Store s, String phone) {
        for (JsonObject c : s.table("smsCodes")) {
            if (Store.eq(phone, Store.str(c, "phone"))) {
                return Store.str(c, "code");
            }
        }
        return null;
    }

    /** Checks the code sent to the phone and uses it up; -5 when it is not that code. */
    private static void useCode(Store s, String phone, String code) {
        if (code == null || !code.equals(codeOf(s, phone))) {
            throw new StubServer.Failure(-5);
        }
        s.table("smsCodes").removeIf(c -> Store.eq(phone, Store.str(c, "phone")));
    }

    // ================================================================ static API for tests

    /** The last code the SMS gateway sent to the phone and not yet used, or null (the user reads the SMS). */
    public static String smsCode(String phone) {
        Store s = StubServer.store();
        synchronized (s) {
            return codeOf(s, phone);
        }
    }

    /**
     * The operator reviews the doctor's data: roleCheck "1" in review, "2" passed, "3" rejected
     * ("0" is submitted). An IllegalArgumentException for an unknown did.
     */
    public static void review(String did, String roleCheck) {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject doctor = s.doctors.get(did);
            if (doctor == null) {
                throw new IllegalArgumentException("no doctor " + did);
            }
            Store.info(doctor).addProperty("roleCheck", roleCheck);
        }
    }
}
