package pme2;

import java.net.UnknownHostException;

import junit.framework.TestCase;

public class TestConnection extends TestCase {
    private static final String TEST_VALUE = "test string";

    public TestConnection(String name) {
        super(name);
    }

    public void testConnection_rondo_slc() throws Exception {
        // Needs a live device on port 23 that accepts these passwords; the prompt is expected to
        // end in '#' here, but in '>' in the TConnection test below.
        Connection conn =
                new Connection("router-a.lab.example", 23, "<password>", "<enable-password>");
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
        conn.getHost().setName("router-a.lab.example");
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

}
