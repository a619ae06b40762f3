/*
 * Runs the CLIScript command line against a TelnetDevice on port 9023 that is started before each
 * test and closed after it, and compares what the script prints to standard output. Scripts come
 * from device-specs files or from temporary files. The connection files listed after the spec
 * decide the order of the devices array.
 */
package pme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

import saul.util.FileIO;

import standin.TelnetDevice;

/**
 * Runs CLIScript through its main over the stand-in device and reads what the script prints.
 */
public class TestCLIScript extends TestCase {
    public TestCLIScript(String name) {
        super(name);
    }

    private TelnetDevice device;

    protected void setUp() throws Exception {
        device = new TelnetDevice(9023, new File("device-specs/router-a"), "PASSWORD", "ENABLE_PASSWORD");
        device.start();
    }

    protected void tearDown() {
        device.close();
    }

    private String run(String script) throws Exception {
        // The spec comes right after the script, followed by one connection file, so devices[0] is
        // router-a.
        return run(new String[]{script, "device-specs/imp0.xml", "device-specs/router-a-connection.xml"});
    }

    private String run(String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            CLIScript.main(args);
        } finally {
            // Restoring System.out in finally keeps a failing script from leaving later output
            // captured; trim drops the final newline.
            System.setOut(out);
        }
        return bytes.toString().trim();
    }

    public void testMain_sampleScript() throws Exception {
        assertEquals("FTX1234A5BC", run("device-specs/serial.pnut"));
    }

    public void testMain_errorOfMissingCommand() throws Exception {
        File script = File.createTempFile("error", ".pnut");
        script.deleteOnExit();
        FileIO.write(script, "System::out.println(devices[0].nosuch)\nSystem::out.println(devices[0].error)\n");
        assertEquals("null\nnosuch: no such command", run(script.getPath()));
    }

    public void testMain_unreadableConnectionFile() throws Exception {
        // The device of a connection file that can't be read is null; the others still run.
        File script = File.createTempFile("devices", ".pnut");
        script.deleteOnExit();
        // The unreadable file is second among the connection files, so devices[1] is the router-a
        // connection, which is listed third.
        FileIO.write(script, "System::out.println(devices[0] == null)\nSystem::out.println(devices[1].version.serialNumber)\n");
        assertEquals("true\nFTX1234A5BC", run(new String[]{script.getPath(), "device-specs/imp0.xml",
                "no-such-connection.xml", "device-specs/router-a-connection.xml"}));
    }
}
