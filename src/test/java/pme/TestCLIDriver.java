/*
 * Runs a TelnetDevice on local port 9023 for each test and closes it afterwards. Each test matches
 * every command of one spec against that device and checks the XML for one expected value. One
 * test logs in with an enable password and the other without one.
 */
package pme;

import java.io.File;

import junit.framework.TestCase;

import standin.TelnetDevice;

/**
 * Test the CLIDriver class with and without enable
 */
public class TestCLIDriver extends TestCase {
    public TestCLIDriver(String name) {
        super(name);
    }

    private TelnetDevice device;

    protected void setUp() throws Exception {
        // Built from the device-specs/router-a directory with the same password pair that the
        // first test logs in with.
        device = new TelnetDevice(9023, new File("device-specs/router-a"), "PASSWORD", "ENABLE_PASSWORD");
        device.start();
    }

    protected void tearDown() {
        device.close();
    }

    public void testCLIDriver_matchAllToXml() throws Exception {
        // Needs the spec file at this path, and a CLI listening on localhost:9023: the stand-in
        // started in setUp.
        CLIDriver cliDriver = new CLIDriver("device-specs/imp0.xml");
        CLIConnection cliConnection = CLIConnection.createConnection("localhost", 9023, "PASSWORD", "ENABLE_PASSWORD");
        String xml = cliDriver.matchAllToXml(cliConnection);
        System.out.println(xml);
        // indexOf > 0 also fails if the tag starts at the very first character.
        assertTrue(xml.indexOf("<serialNumber>FTX1234A5BC</serialNumber>") > 0);
        cliConnection.disconnect();
    }

    public void testCLIDriver_matchAllToXmlNoEnable() throws Exception {
        CLIDriver cliDriver = new CLIDriver("device-specs/imp0.xml");
        // A null enable password is the case this test covers.
        CLIConnection cliConnection = CLIConnection.createConnection("localhost", 9023, "PASSWORD", null);
        String xml = cliDriver.matchAllToXml(cliConnection);
        System.out.println(xml);
        assertTrue(xml.indexOf("<address>198.51.100.17</address>") > 0);
        cliConnection.disconnect();
    }
}
