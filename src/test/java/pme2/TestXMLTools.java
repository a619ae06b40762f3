/*
 * Checks the command-line tools for device specs by catching what they print. setUp points
 * System.out at an in-memory buffer and tearDown restores it, so each test reads the main method's
 * output from that buffer. The XMLEntry output is written to a temporary file and loaded again as
 * a TDevice. XmlSaxMap is checked both through its main report and by parsing text that contains
 * non-ASCII characters.
 */
package pme2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;

import saul.util.FileIO;

/**
 * Runs the mains of XMLEntry and XmlSaxMap on the sample device spec.
 */
public class TestXMLTools extends TestCase {
    public TestXMLTools(String name) {
        super(name);
    }

    /**
     * Saved when the test object is built, before setUp swaps it out, so tearDown can put it back.
     */
    private PrintStream stdout = System.out;
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    protected void setUp() {
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true));
    }

    protected void tearDown() {
        System.setOut(stdout);
    }

    public void testXMLEntryMainLoadsAgain() throws Exception {
        XMLEntry.main(new String[] {"device-specs/imp0.xml"});
        File again = File.createTempFile("imp0", ".xml");
        again.deleteOnExit();
        Files.write(again.toPath(), out.toByteArray());
        TDevice device = TDevice.createFromXml(again.getPath());
        assertEquals("imp0", device.getName());
        assertEquals("show ip interface brief", ((TCommand)device.getCommands().get(2)).getFormattedCommand());
    }

    public void testXmlSaxMapMain() throws Exception {
        // Each path step is an element name followed by its index among siblings of that name.
        XmlSaxMap.main(new String[] {"device-specs/imp0.xml", "/top(0)/commands(1)/command(0)/name(0)"});
        assertEquals("/top(0)/commands(1)/command(0)/name(0)\n  Text: show clock\n  Type: class java.lang.String\n",
                out.toString());
    }

    public void testXmlSaxMap_nonAsciiText() throws Exception {
        // Text beyond ASCII, saved in the platform's charset as specs are, is read back whole.
        File file = File.createTempFile("text", ".xml");
        file.deleteOnExit();
        FileIO.write(file, "<top><name>Z\u00fcrich \u6771\u4eac</name></top>\n");
        XmlSaxMap map = new XmlSaxMap();
        map.parse(file.getPath());
        assertEquals("Z\u00fcrich \u6771\u4eac", map.getText("/top(0)/name(0)"));
    }
}
