// Backend stand-in (stubs/server): the app versions the backend offers and the statistics host.
// It holds each released version with its log (the seed's versions, and what the operator
// publishes); answers the app's own /general/version check and refuses every request of an app
// older than a forced version (-9999); answers the update SDK stand-in's check (stubs/sdk
// UmengUpdateAgent) and serves the update packages it downloads; keeps the click logs the app's
// statistics upload (multipart logfile) sends to the statistics host.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: versions {version, updateLog, force ("1" = every older app must update), file (the id
 * of its package among the store's files)}; clicklogs {fileName, text, ip}; down {host, refused}:
 * a host that answers no request (a failed upload), with the number it refused.
 */
public final class Versions {

    /** The host the update SDK stand-in asks (stubs/hosts). */
    static final String SDK_HOST = "update.sdk.example";
    static final String STATISTICS_UPLOAD = "/statistics/upload";

    private Versions() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // MeSettingActivity's version check
        routes.put("/general/version", Versions::version);
        // the update SDK stand-in's check
        routes.put("/update/check", Versions::sdkCheck);
        // Statistics.upload, to the statistics host
        routes.put(STATISTICS_UPLOAD, Versions::statisticsUpload);
    }

    /**
     * Before every route: an app (v= of Utils.packageUrl) older than a forced version gets
     * -9999 whatever it asks, save the update SDK's and the statistics host's own calls.
     */
    static void admit(StubServer.Request r, Store s) {
        String v = r.field("v");
        if (v != null && r.field("c") != null && !r.path.equals(STATISTICS_UPLOAD) && forcedAbove(s, v)) {
            throw new StubServer.Failure(-9999);
        }
    }

    /** Flat v (the app's version). -9999 forced, -9997 a newer version is out; d.obj = the newest. */
    private static JsonElement version(StubServer.Request r, Store s) {
        String v = r.field("v");
        JsonObject newest = newest(s);
        if (v != null && newest != null && compare(Store.str(newest, "version"), v) > 0) {
            throw new StubServer.Failure(forcedAbove(s, v) ? -9999 : -9997);
        }
        return Routes.obj("obj", newest == null ? new JsonObject() : info(newest, r));
    }

    /**
     * Flat version (the asking app's versionName). d = {update: "Yes"/"No", version, updateLog,
     * path (where the package downloads)} of the newest version when it is newer.
     */
    private static JsonElement sdkCheck(StubServer.Request r, Store s) {
        String v = r.field("version");
        JsonObject newest = newest(s);
        if (v == null || newest == null || compare(Store.str(newest, "version"), v) <= 0) {
            return Routes.obj("update", new JsonPrimitive("No"));
        }
        JsonObject d = info(newest, r);
        d.addProperty("update", "Yes");
        return d;
    }

    /** Multipart logfile (one day's click log). Kept with the caller's address; -8 when empty. */
    private static JsonElement statisticsUpload(StubServer.Request r, Store s) {
        JsonObject down = down(s, r.host);
        if (down != null) {
            down.addProperty("refused", down.get("refused").getAsInt() + 1);
            throw new IllegalStateException("stub server: statistics host " + r.host + " is down");
        }
        StubServer.Upload log = r.uploads.get("logfile");
        if (log == null || log.bytes.length == 0) {
            throw new StubServer.Failure(-8);
        }
        s.table("clicklogs").add(Pushes.body("fileName", log.fileName,
                "text", new String(log.bytes, StandardCharsets.UTF_8), "ip", r.remoteAddress));
        return new JsonObject();
    }

    private static JsonObject info(JsonObject version, StubServer.Request r) {
        JsonObject d = new JsonObject();
        d.addProperty("version", Store.str(version, "version"));
        d.addProperty("updateLog", Store.str(version, "updateLog"));
        String file = Store.str(version, "file");
        d.addProperty("path", file == null ? "" : "http://" + SDK_HOST + "/download/" + file + ".apk");
        return d;
    }

    private static JsonObject newest(Store s) {
        JsonObject newest = null;
        for (JsonObject version : s.table("versions")) {
            if (newest == null || compare(Store.str(version, "version"), Store.str(newest, "version")) > 0) {
                newest = version;
            }
        }
        return newest;
    }

    private static boolean forcedAbove(Store s, String v) {
        for (JsonObject version : s.table("versions")) {
            if ("1".equals(Store.str(version, "force")) && compare(Store.str(version, "version"), v) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Dotted versions compared number by number ("1.10" after "1.9"); a missing part counts 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The record of a host that answers no request ({host, refused: requests it refused}), or null. */
    private static JsonObject down(Store s, String host) {
        String name = host == null ? "" : host.replaceAll(":\\d+$", "");
        for (JsonObject down : s.table("down")) {
            if (Store.eq(name, Store.str(down, "host"))) {
                return down;
            }
        }
        return null;
    }

    // ================================================================ static API for tests

    /**
     * The operator releases a version (or changes one released): its log, whether every older app
     * must update, and its package, which the server then serves for download.
     */
    public static void publish(String version, String updateLog, boolean force) {
        Store s = StubServer.store();
        synchronized (s) {
            List<JsonObject> versions = s.table("versions");
            versions.removeIf(v -> Store.eq(version, Store.str(v, "version")));
            String id = "app-" + version;
            s.keepFile(id, ".apk", ("placeholder package of version " + version).getBytes(StandardCharsets.UTF_8));
            JsonObject record = Pushes.body("version", version, "updateLog", updateLog, "force", force ? "1" : "0",
                    "file", id);
            versions.add(record);
        }
    }

    /** The address the update package of a published version downloads from. */
    public static String packageUrl(String version) {
        return "http://" + SDK_HOST + "/download/app-" + version + ".apk";
    }

    /** Makes the statistics host answer no upload (true) or answer again (false). */
    public static void statisticsHostDown(boolean down) {
        Store s = StubServer.store();
        synchronized (s) {
            s.table("down").removeIf(d -> Store.eq("pic.statsapp.example", Store.str(d, "host")));
            if (down) {
                JsonObject record = Pushes.body("host", "pic.statsapp.example");
                record.addProperty("refused", 0);
                s.table("down").add(record);
            }
        }
    }

    /** How many uploads the statistics host has refused since it went down. */
    public static int refusedUploads() {
        Store s = StubServer.store();
        synchronized (s) {
            JsonObject down = down(s, "pic.statsapp.example");
            return down == null ? 0 : down.get("refused").getAsInt();
        }
    }

    /** The click logs the statistics host has received: file name -> text, in order. */
    public static Map<String, String> clickLogs() {
        Store s = StubServer.store();
        synchronized (s) {
            Map<String, String> logs = new LinkedHashMap<>();
            for (JsonObject log : s.table("clicklogs")) {
                logs.put(Store.str(log, "fileName"), Store.str(log, "text"));
            }
            return logs;
        }
    }
}
