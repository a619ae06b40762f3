package pme2;

import java.io.File;
import java.net.UnknownHostException;

import junit.framework.TestCase;

import saul.util.FileIO;

import standin.TelnetDevice;

public class TestConnection extends TestCase {
    private static final String TEST_VALUE = "test string";
    // The device to talk to; "host:port" overrides the port given below. Maven sets it to the
    // stand-in started in setUp.
    private static final String DEVICE_HOST = System.getProperty("device.host", "router-a.lab.example");

    private TelnetDevice device;

    public TestConnection(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        device = new TelnetDevice(9023, new File("device-specs/router-a"), "<password>", "<enable-password>");
        device.start();
    }

    protected void tearDown() throws Exception {
        device.close();
        super.tearDown();
    }

    public void testConnection_rondo_slc() throws Exception {
        // Needs a device at DEVICE_HOST (port 23 unless the host names one) that accepts these
        // passwords, such as the stand-in on port 9023; the prompt is expected to end in '#'
        // here, but in '>' in the TConnection test below.
        Connection conn =
                new Connection(DEVICE_HOST, 23, "<password>", "<enable-password>");
        assertEquals(false, conn.isConnected());
        assertNull(conn.getPrompt());
        conn.connect();
        assertEquals(true, conn.isConnected());
        assertEquals(conn.getPrompt(), "router-a#");
        // Turns off paging so that the "show clock" reply arrives whole.
        conn.send("terminal length 0");
        conn.send("show clock");
        String response = conn.getResponse();
        assertTrue(response.length() > 0);
        conn.disconnect();
        assertEquals(false, conn.isConnected());
    }

    public void testConnection_nosuch() throws Exception {
        // The host name cannot resolve, so connect() must throw UnknownHostException and leave the
        // connection closed.
        Connection conn = new Connection("nosuch.no.such", 23, "bogus", "bogus");
        try {
            conn.connect();
        } catch (UnknownHostException e)
        // this is how we expect to get here
        {
            assertEquals(false, conn.isConnected());
            return;
        }

        // the following should never be reached.  Make a failure if we
        // ever get here.
        assertTrue(false);
    }

    public void testConnection_T_rondo_slc() throws Exception {
        TConnection conn = TConnection.create(null);
        conn.getConnectionType().setName("TELNET");
        conn.getHost().setName(DEVICE_HOST);
        conn.getPort().setValue(23);
        conn.getPassword().setName("<password>");
        conn.getEnableCommand().setName("enable");
        conn.getEnablePassword().setName("<enable-password>");
        // With auto enable off, the prompt stays at '>' until enable() is called.
        conn.getAutoEnable().setValue(false);

        Connection connection = new Connection(conn);
        connection.connect();
        assertEquals(true, connection.isConnected());
        assertEquals(connection.getPrompt(), "router-a>");
        connection.send("terminal length 0");
        connection.send("show clock");
        String response = connection.getResponse();
        assertTrue(response.length() > 0);
        connection.enable();
        connection.send("show config");
        response = connection.getResponse();
        // The configuration is only shown after enable() and is expected to run past 500
        // characters.
        assertTrue(response.length() > 500);
        connection.disconnect();
        assertEquals(false, connection.isConnected());
    }

    public void testSystemConnection_muchOnStandardError() throws Exception {
        // A local command that writes more to standard error than a pipe holds still finishes.
        File script = File.createTempFile("stderr", ".sh");
        script.deleteOnExit();
        FileIO.write(script, "#!/bin/sh\nhead -c 200000 /dev/zero >&2\necho done\n");
        script.setExecutable(true);
        final SystemConnection connection = new SystemConnection();
        final String command = script.getPath();
        Thread send = new Thread() {
            public void run() {
                try {
                    connection.send(command);
                } catch (Exception e) {
                }
            }
        };
        send.setDaemon(true);
        send.start();
        send.join(10000);
        assertEquals("done\n", connection.getResponse());
    }
}
