package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * Stands in for the servers that the app and its SDK call: starts the stand-in servers of this
 * package on 127.0.0.1, once per JVM (Robolectric loads this class once per sandbox, so the mark is
 * a system property), and points the app's settings (system properties) at them.
 */
public class StandIns {

    public static synchronized void start() throws IOException {
        if (System.getProperty("stubs.servers.started") != null) {
            return;
        }
        String licence = base(LicenceServer.start());
        System.setProperty("selvalin.ident.url", licence + "ident18000/");
        System.setProperty("selvalin.api.url", licence);
        System.setProperty("pwfvpnsdk.api.url", base(ProviderApiServer.start()));
        System.setProperty("selvalin.store.url", base(StoreServer.start()) + "store/apps/details?id=");
        System.setProperty("selvalin.flag.url", base(FlagServer.start()));
        System.setProperty("stubs.servers.started", "true");
    }

    private static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
