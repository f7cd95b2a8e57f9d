// Backend stand-in (stubs/server): the doctor's contacts and fans as the other version's me
// screens ask for them (MyPatientActivity, MyFansActivity): the contacts list (通讯录), the
// patients who follow the doctor as 就诊人 rows, and a doctor dropping a fan. It works on Follows'
// table "follows"; the fans list itself is Follows' doctorfolloweduserlist.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Contacts {

    private Contacts() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("/doctor/contacts/list", Contacts::list);
        routes.put("/social/follow/cancel", Contacts::cancel);
    }

    /** token. d.list = the caller's followers as PatientInfo (a patient's 就诊人 id is its uid). */
    private static JsonElement list(StubServer.Request r, Store s) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject follow : Follows.followsOf(s, Routes.me(r, s))) {
            JsonObject patient = s.patients.get(Store.str(follow, "uid"));
            JsonObject row = Pushes.body("patientId", Store.str(patient, "uid"), "uid", Store.str(patient, "uid"),
                    "patientName", Store.str(patient, "name"), "patientMobile", Store.str(patient, "mobile"),
                    "patientHeadPic", Store.str(patient, "headPic"));
            row.addProperty("patientSex", Integer.parseInt(Store.str(patient, "sex")));
            rows.add(row);
        }
        return Routes.obj("list", Store.array(rows));
    }

    /** token, followToUid, followToType, followId. The follower stops following the caller; -3 when no such follow. */
    private static JsonElement cancel(StubServer.Request r, Store s) {
        JsonObject follow = Follows.follow(s, Routes.me(r, s), r.param("followToUid"));
        if (follow == null || !Store.eq(r.param("followId"), Store.str(follow, "followId"))) {
            throw new StubServer.Failure(-3);
        }
        s.table("follows").remove(follow);
        return new JsonObject();
    }
}
