// Backend stand-in (stubs/server): the add-number (加号) work on a half-day of the doctor's schedule.
// The doctor lists the patients who booked a half-day and still wait for an answer, and reads the
// half-day an order books; taking or refusing one is Orders' seckill and refusal.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An add-number order books the half-day (a row of the table cycles) its cycleId names. */
final class AddNumbers {

    private AddNumbers() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // AddNoListActivity
        routes.put("/jiahao/seldoctorjiahaolist", AddNumbers::list);
        // AddNoActivity opened with a jiahaoId only
        routes.put("/doctor/service/cycleinfo", AddNumbers::cycleInfo);
    }

    /** token, did, currPage, cycleId. One page of the did's waiting 首诊 加号 orders (goodsType 3) of that half-day. */
    private static JsonElement list(StubServer.Request r, Store s) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : s.waitingOrders(Routes.managed(r, s), "3")) {
            if (Store.eq(r.param("cycleId"), Store.str(order, "cycleId"))) {
                rows.add(order);
            }
        }
        return Routes.page(r, rows);
    }

    /**
     * token, cycleId. d.obj = that half-day (DoctorServiceCycleFromInfo) with its date fields; -3
     * unknown, -6 a half-day of a doctor the caller does not act for.
     */
    private static JsonElement cycleInfo(StubServer.Request r, Store s) {
        String me = Routes.me(r, s);
        for (JsonObject cycle : s.table("cycles")) {
            if (Store.eq(r.param("cycleId"), Store.str(cycle, "cycleId"))) {
                if (!s.actsFor(me, Store.str(cycle, "did"))) {
                    throw new StubServer.Failure(-6);
                }
                return Routes.obj("obj", Center.shown(cycle, cycle.get("day").getAsInt()));
            }
        }
        throw new StubServer.Failure(-3);
    }
}
