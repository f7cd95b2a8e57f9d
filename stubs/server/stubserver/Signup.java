// Backend stand-in (stubs/server): the sign-up route of the app's older registration screens
// (activity/RegistActivity), which asks for the SMS code with the phone in plain text. The code
// goes out through Registration's SMS gateway, and reg, the place lists and fillbaseinfo stay
// Registration's.
package stubserver;

import com.google.gson.JsonElement;

import java.util.Map;

public final class Signup {

    private Signup() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // RegistActivity
        routes.put("/sendmessage/checkdoctorpassportforreg.shtml", Signup::codeForReg);
    }

    /** phone. Sends a code to a phone not yet registered; -62 when it is, -63 no 11-digit phone. */
    private static JsonElement codeForReg(StubServer.Request r, Store s) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new StubServer.Failure(-63);
        }
        return Registration.codeForNewPhone(s, phone);
    }
}
