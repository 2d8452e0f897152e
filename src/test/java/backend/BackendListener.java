package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the back-end stand-in (BackendServer) once per JVM on stubs/backend-data and points the
 * app at it through the system property "pps.server", which BaseRetrofitHelper.server, Global and
 * QiniuUtils read.
 */
public class BackendListener extends RunListener {

    /**
     * A test's own call that makes a stored user VIP on the stand-in; nothing the app sends can.
     */
    public static void makeVip(String userId) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pps.server") + "stub/vip.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("u=" + userId).getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("stub/vip.do answered " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    private static BackendServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        synchronized (BackendListener.class) {
            if (server != null) {
                return;
            }
            BackendServer s = new BackendServer();
            String base = s.start(new File(System.getProperty("basedir", "."), "stubs/backend-data"));
            server = s;
            System.setProperty("pps.server", base);
        }
    }
}
