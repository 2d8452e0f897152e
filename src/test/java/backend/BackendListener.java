package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

/**
 * Starts the back-end stand-in (BackendServer) once per JVM on stubs/backend-data and points the
 * app at it through the system property "pps.server", which BaseRetrofitHelper.server, Global and
 * QiniuUtils read.
 */
public class BackendListener extends RunListener {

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
