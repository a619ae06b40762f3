package pme;

import junit.framework.TestCase;

/**
 * Test the CLIDriver class with and without enable
 */
public class TestCLIDriver extends TestCase {
    public TestCLIDriver(String name) {
        super(name);
    }

    protected void setUp() { }

    protected void tearDown() {
    }

    public void testCLIDriver_matchAllToXml() throws Exception {
        // Needs the spec file at this backslash-separated path, and a CLI listening on
        // localhost:9023.
        CLIDriver cliDriver = new CLIDriver("device-specs\\imp0.xml");
        CLIConnection cliConnection = CLIConnection.createConnection("localhost", 9023, "PASSWORD", "ENABLE_PASSWORD");
        System.out.println(cliDriver.matchAllToXml(cliConnection));
        cliConnection.disconnect();
    }

    public void testCLIDriver_matchAllToXmlNoEnable() throws Exception {
        CLIDriver cliDriver = new CLIDriver("device-specs\\imp0.xml");
        // The null fourth argument is the no-enable case of this test.
        CLIConnection cliConnection = CLIConnection.createConnection("localhost", 9023, "PASSWORD", null);
        System.out.println(cliDriver.matchAllToXml(cliConnection));
        cliConnection.disconnect();
    }
}
