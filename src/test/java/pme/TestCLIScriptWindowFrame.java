/*
 * Opens the script window against a TelnetDevice on port 9023 and drives it as a user would: set
 * the script text, place the caret, click a menu item by its label, and read the output pane. Each
 * click runs on the Swing event thread and then waits for the events it queued, so the output can
 * be checked as soon as the click returns.
 */
package pme;

import java.io.File;
import java.io.PrintStream;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import standin.TelnetDevice;

/**
 * Drives the real script window over the stand-in device (the tests run under Xvfb).
 */
public class TestCLIScriptWindowFrame extends TestCase {
    public TestCLIScriptWindowFrame(String name) {
        super(name);
    }

    private TelnetDevice device;
    /**
     * Captured when the test object is built, before any frame redirects the streams, so that
     * tearDown can put the originals back.
     */
    private final PrintStream out = System.out, err = System.err;

    protected void setUp() throws Exception {
        device = new TelnetDevice(9023, new File("device-specs/router-a"), "PASSWORD", "ENABLE_PASSWORD");
        device.start();
    }

    protected void tearDown() {
        // The window routes standard output and error into its output pane.
        System.setOut(out);
        System.setErr(err);
        device.close();
    }

    private static void click(final CLIScriptWindowFrame frame, final int menuIndex, final String text)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JMenu menu = frame.getJMenuBar().getMenu(menuIndex);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    // getItem gives null for entries that are not menu items, such as separators.
                    // Every item whose text matches is clicked.
                    if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                        menu.getItem(i).doClick();
                    }
                }
            }
        });
        // What a script prints reaches the output pane through later events.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    public void testExecEvalAndClearWorkspace() throws Exception {
        final CLIScriptWindowFrame frame = new CLIScriptWindowFrame(
                new String[]{"device-specs/imp0.xml", "device-specs/router-a-connection.xml"});
        frame.setVisible(true);
        frame.scriptArea.setText("System::out.println(devices[0].version.serialNumber)\n");
        click(frame, 0, "Exec");
        assertEquals("FTX1234A5BC\n", frame.resultArea.getText());
        frame.scriptArea.setText("devices[0].clock.date\n");
        frame.scriptArea.setCaretPosition(0);
        click(frame, 0, "Eval");
        // The output pane accumulates, so the line from Exec is still there.
        assertEquals("FTX1234A5BC\nThu May 29 2025\n", frame.resultArea.getText());
        // The editor's actions are shared by every text area, so one frame serves this whole test.
        frame.scriptArea.setText("x = 1\n");
        frame.scriptArea.setCaretPosition(0);
        click(frame, 0, "Eval");
        // Menu 1 first clears the workspace, which drops x, and then clears the output pane, so
        // the final check sees only the message from the last evaluation.
        click(frame, 1, "Clear Workspace");
        click(frame, 1, "Clear Output");
        frame.scriptArea.setText("x\n");
        frame.scriptArea.setCaretPosition(0);
        click(frame, 0, "Eval");
        assertTrue(frame.resultArea.getText(), frame.resultArea.getText().indexOf("x") >= 0
                && frame.resultArea.getText().indexOf("not defined") >= 0);
        frame.dispose();
    }
}
