// Backend stand-in (stubs/server): loads the seed file of made-up data (stubs/server/seed.json, or
// the file named by -Dstub.seed) into the stub server's in-memory store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The seed is one JSON object with the arrays doctors, relations, patients, orders, cases and
 * interviews (see Store for each record); any other array is loaded into the store's table of
 * that name. A doctor's did is copied into its info and fun, and fun
 * takes the name and picture of info where it has none, so the seed states each only once.
 */
final class Seed {

    static final String DEFAULT_PATH = "stubs/server/seed.json";
    private static final List<String> KNOWN =
            Arrays.asList("doctors", "relations", "patients", "orders", "cases", "interviews");

    private Seed() {
    }

    static File file() {
        return new File(System.getProperty("stub.seed", DEFAULT_PATH));
    }

    /** Pictures the seed's URLs name (…/pic/ID_s) lie beside it in files/ID.*. */
    static File filesDir() {
        return new File(file().getAbsoluteFile().getParentFile(), "files");
    }

    static void load(Store store) {
        File file = file();
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed " + file.getAbsolutePath(), e);
        }
        store.clear();
        for (JsonObject doctor : records(seed, "doctors")) {
            String did = Store.str(doctor, "did");
            JsonObject info = withDid(did, child(doctor, "info"));
            JsonObject fun = withDid(did, child(doctor, "fun"));
            doctor.add("info", info);
            doctor.add("fun", fun);
            if (!fun.has("name")) {
                fun.addProperty("name", Store.str(info, "name"));
            }
            if (!fun.has("headImgUrl")) {
                fun.addProperty("headImgUrl", Store.str(info, "headPicUrl"));
            }
            store.doctors.put(did, doctor);
        }
        store.relations.addAll(records(seed, "relations"));
        for (JsonObject patient : records(seed, "patients")) {
            store.patients.put(Store.str(patient, "uid"), patient);
        }
        store.orders.addAll(records(seed, "orders"));
        for (JsonObject c : records(seed, "cases")) {
            store.cases.put(Store.str(c, "tongue_medical_id"), c);
        }
        store.interviews.addAll(records(seed, "interviews"));
        for (String name : seed.keySet()) {
            if (!name.startsWith("_") && !KNOWN.contains(name)) {
                store.table(name).addAll(records(seed, name));
            }
        }
        File[] pictures = filesDir().listFiles();
        if (pictures != null) {
            for (File picture : pictures) {
                String name = picture.getName();
                int dot = name.lastIndexOf('.');
                store.files.put(dot > 0 ? name.substring(0, dot) : name, picture);
            }
        }
    }

    private static List<JsonObject> records(JsonObject seed, String name) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray array = seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
        for (JsonElement e : array) {
            result.add(e.getAsJsonObject());
        }
        return result;
    }

    /** A copy of the record with did as its first member. */
    private static JsonObject withDid(String did, JsonObject record) {
        JsonObject result = new JsonObject();
        result.addProperty("did", did);
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            if (!e.getKey().equals("did")) {
                result.add(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }
}
