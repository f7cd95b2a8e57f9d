// Backend stand-in (stubs/server): invitations. Stands in for the backend's invite route
// (addbbminvite: a doctor sends an invitation to a phone number) and its SMS gateway (the
// invitations it "sends" are kept per doctor and read by tests, as the invited reads the SMS).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Seed table invitations {did, telNum, dataUserType, createTime}: the doctor did invited the phone
 * telNum, the latest invitation per doctor and phone.
 */
public final class Invitations {

    private Invitations() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // InvitationCodeActivity
        routes.put("/bbminvite/addbbminvite.shtml", Invitations::invite);
    }

    /**
     * userId (the sender's token), telNum, dataUserType. Sends the invitation to the phone; sending
     * it again to the same phone renews it. -40 unknown token, -63 no 11-digit phone.
     */
    private static JsonElement invite(StubServer.Request r, Store s) {
        String did = s.didOf(r.param("userId"));
        String phone = r.param("telNum");
        if (did == null) {
            throw new StubServer.Failure(-40);
        }
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new StubServer.Failure(-63);
        }
        List<JsonObject> rows = s.table("invitations");
        rows.removeIf(row -> Store.eq(did, Store.str(row, "did")) && Store.eq(phone, Store.str(row, "telNum")));
        JsonObject row = Pushes.body("did", did, "telNum", phone, "dataUserType", r.param("dataUserType"));
        row.addProperty("createTime", System.currentTimeMillis());
        rows.add(row);
        return new JsonObject();
    }

    // ================================================================ static API for tests
    // Plain JDK types only, like StubServer's.

    /** The phones the doctor has invited, the latest sent last. */
    public static List<String> invitedBy(String did) {
        Store s = StubServer.store();
        synchronized (s) {
            List<String> phones = new ArrayList<>();
            for (JsonObject row : s.table("invitations")) {
                if (Store.eq(did, Store.str(row, "did"))) {
                    phones.add(Store.str(row, "telNum"));
                }
            }
            return phones;
        }
    }
}
