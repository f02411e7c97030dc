package standin;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class's stand-in server on loopback, with the JVM's HTTP proxy setting pointed at it. */
public abstract class StandInTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start();
        server.setAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
