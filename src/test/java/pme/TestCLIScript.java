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
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            CLIScript.main(new String[]{script, "device-specs/imp0.xml", "device-specs/router-a-connection.xml"});
        } finally {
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
}
