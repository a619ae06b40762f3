/*
 * Calls the main method of each command-line tool and checks what it prints to a buffer that
 * replaces System.out for the test. Two TelnetDevice instances share one transcript directory: one
 * on 9023 with both passwords, and one on 9024 with none. Tools that never return run on a daemon
 * thread and are polled for the text they are expected to print. tearDown restores System.out,
 * clears the host, password and enable properties that some tests set, and closes both devices.
 */
package pme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import standin.TelnetDevice;

/**
 * Runs each command-line tool through its main against the stand-in device: on 9023 with the
 * passwords, on 9024 without a login password for the tools that send an empty one.
 */
public class TestCLITools extends TestCase {
    public TestCLITools(String name) {
        super(name);
    }

    private TelnetDevice device;
    private TelnetDevice deviceNoPassword;
    private PrintStream stdout = System.out;
    /**
     * Each test starts with a fresh buffer, since JUnit builds one test object per test method.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    protected void setUp() throws Exception {
        device = new TelnetDevice(9023, new File("device-specs/router-a"), "PASSWORD", "ENABLE_PASSWORD");
        device.start();
        deviceNoPassword = new TelnetDevice(9024, new File("device-specs/router-a"), null, null);
        deviceNoPassword.start();
        System.setOut(new PrintStream(out, true));
    }

    protected void tearDown() {
        System.setOut(stdout);
        System.clearProperty("host");
        System.clearProperty("password");
        System.clearProperty("enable");
        device.close();
        deviceNoPassword.close();
    }

    /**
     * Runs main on a daemon thread, as the samplers never return, and waits for the text.
     */
    private boolean waitFor(final String text, final Runnable main) throws Exception {
        Thread thread = new Thread(main);
        thread.setDaemon(true);
        thread.start();
        // Polls every 100 ms up to 100 times, so it gives up after about 10 seconds. The thread is
        // a daemon, so it does not keep the JVM alive afterwards.
        for (int i = 0; i < 100 && out.toString().indexOf(text) < 0; ++i)
            Thread.sleep(100);
        return out.toString().indexOf(text) >= 0;
    }

    public void testCLIDriverValuePath() throws Exception {
        System.setProperty("host", "localhost:9023");
        System.setProperty("password", "PASSWORD");
        System.setProperty("enable", "ENABLE_PASSWORD");
        // The device address and passwords reach CLIDriver through system properties, and the
        // arguments give the spec followed by a path of two names.
        CLIDriver.main(new String[] {"device-specs/imp0.xml", "version", "serialNumber"});
        assertEquals("version:\n  serialNumber: FTX1234A5BC\n", out.toString());
    }

    public void testCLI2XMLDigitDeviceName() throws Exception {
        String spec = new String(Files.readAllBytes(new File("device-specs/imp0.xml").toPath()), "UTF-8");
        File specFile = File.createTempFile("3640", ".xml");
        specFile.deleteOnExit();
        // The device name is replaced by a string of digits, which cannot start an XML element
        // name.
        Files.write(specFile.toPath(), spec.replace("<name>imp0</name>", "<name>3640</name>").getBytes("UTF-8"));
        CLI2XML.main(new String[] {"device-specs/router-a-connection.xml", specFile.getPath(),
                "version", "device-specs/router-a/show version.out"});
        // A <3640> tag would not parse.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
        // The digit name comes out with a leading underscore.
        assertTrue(out.toString().startsWith("<_3640>"));
        assertTrue(out.toString().indexOf("<serialNumber>FTX1234A5BC</serialNumber>") > 0);
    }

    public void testCLISampleApi() throws Exception {
        CLISampleApi.main(new String[] {"device-specs/imp0.xml", "localhost:9023", "PASSWORD", "ENABLE_PASSWORD", "clock", "time"});
        assertEquals("13:41:52.337", out.toString().trim());
    }

    public void testCLISampleAll() throws Exception {
        // A round ends with an empty line; the next one comes a minute later.
        assertTrue(waitFor("\n\n", new Runnable() {
            public void run() {
                try {
                    // The second argument is the interval in milliseconds; 60000 is the one-minute
                    // gap between rounds.
                    CLISampleAll.main(new String[] {"device-specs/imp0.xml", "60000", "device-specs/router-a-connection.xml"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        assertTrue(out.toString().startsWith("time="));
        assertTrue(out.toString().indexOf(" clock.date=\"Thu May 29 2025\" ") > 0);
    }

    public void testSampleMemory() throws Exception {
        assertTrue(waitFor("\t127.0.0.1:9024\n\n", new Runnable() {
            public void run() {
                try {
                    SampleMemory.main(new String[] {"device-specs/imp0.xml", "localhost:9024", "127.0.0.1:9024", "ENABLE_PASSWORD", "60000", "version", "memory"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        assertTrue(out.toString().startsWith("time\tmemory\thost\n"));
        // The row for localhost:9024 shows its memory in the same round.
        assertTrue(out.toString().indexOf("\t491520K/32768K\tlocalhost:9024\n") > 0);
    }

    public void testCLICollector() throws Exception {
        File top = Files.createTempDirectory("collect").toFile();
        File deviceDir = new File(top, "router-a");
        deviceDir.mkdir();
        // One device directory has a connection file and the other has none, so the collector
        // meets both cases.
        new File(top, "no-connect").mkdir();
        Files.copy(new File("device-specs/router-a-connection.xml").toPath(), new File(deviceDir, "connect.xml").toPath());
        CLICollector.main(new String[] {top.getPath(), "device-specs/imp0.xml"});
        assertEquals("router-a#", new String(Files.readAllBytes(new File(deviceDir, "_prompt.out").toPath())));
        // The transcripts were collected the same way: CR LF lines, echo stripped.
        assertEquals(new String(Files.readAllBytes(new File("device-specs/router-a/show ip interface brief.out").toPath())),
                new String(Files.readAllBytes(new File(deviceDir, "show ip interface brief.out").toPath())));
        // A directory without connect.xml gets no output files.
        assertEquals(0, new File(top, "no-connect").list().length);
    }
}
