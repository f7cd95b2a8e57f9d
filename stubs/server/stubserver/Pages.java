// Backend stand-in (stubs/server): the small web pages the app opens in its web views (about us at
// /mobile/aboutus.html, the pages notices link to), served from the HTML files of the server's own
// in stubs/server/pages, and the files offered for download (update packages) kept in the store.
package stubserver;

import java.io.File;
import java.util.Map;

public final class Pages {

    /** The host a notice's page is published on (any host of stubs/hosts reaches the server). */
    static final String HOST = "www.clinic-app.example";

    private Pages() {
    }

    /** Where the page files lie: pages/ beside the seed file. */
    static File dir() {
        return new File(Seed.file().getAbsoluteFile().getParentFile(), "pages");
    }

    /**
     * The file a GET names, or null: /mobile/NAME is the page NAME of pages/ (on every host);
     * /download/ID.EXT is the stored file ID (Versions keeps the update packages there).
     */
    static File servedFile(StubServer.Request r, Store s) {
        if (r.path.startsWith("/mobile/")) {
            String name = r.path.substring("/mobile/".length());
            File page = new File(dir(), name);
            return name.contains("/") || name.startsWith(".") || !page.isFile() ? null : page;
        }
        if (r.path.startsWith("/download/")) {
            String id = r.path.substring("/download/".length());
            int dot = id.lastIndexOf('.');
            return s.files.get(dot > 0 ? id.substring(0, dot) : id);
        }
        return null;
    }

    // ================================================================ static API for tests

    /** The address the server serves the page NAME (a file of stubs/server/pages) at. */
    public static String url(String name) {
        return "http://" + HOST + "/mobile/" + name;
    }

    /**
     * The operator posts a notice that links to the page NAME (the notice's url): every doctor
     * gets it as Pushes.postNotice sends it. Returns its key per did.
     */
    public static Map<String, String> postNotice(String title, String content, String name) {
        return Pushes.postNotice(title, content, url(name));
    }
}
