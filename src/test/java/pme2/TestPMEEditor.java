/*
 * Tests the editor window end to end by building a TRoot, giving it a PMEEditor frame over an
 * STreeModel, and linking the two with assignEditorGUI before anything is shown. Each test runs
 * its Swing work inside invokeAndWait, so it happens on the event dispatch thread and has finished
 * before the assertions run. Results that are read inside the Runnable are copied out through
 * final locals or arrays. One test creates a device from the menu and checks the status bar; the
 * other builds a repeat group and moves its top and bottom edges by dragging.
 */
package pme2;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;

import junit.framework.TestCase;

/**
 * Drives the real window, which needs a display (the tests run under Xvfb).
 */
public class TestPMEEditor extends TestCase {
    public TestPMEEditor(String name) {
        super(name);
    }

    public void testMenu_newDevice() throws Exception {
        final TRoot root = TRoot.create(null);
        final PMEEditor frame = new PMEEditor(root, new STreeModel(root));
        root.assignEditorGUI(frame);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.setVisible(true);
                // Index 2 is the third menu of the bar, the one searched for the item whose action
                // command is NewDevice.
                JMenu menu = frame.getJMenuBar().getMenu(2);
                Component[] items = menu.getMenuComponents();
                for (int i = 0; i < items.length; i++) {
                    if (((JMenuItem) items[i]).getActionCommand() == "NewDevice") {
                        ((JMenuItem) items[i]).doClick();
                    }
                }
            }
        });
        assertTrue(root.getSpecifications().get(0) instanceof TDevice);
        // The root's own result reaches the status bar.
        GUIStatusBar statusBar = (GUIStatusBar) frame.getContentPane().getComponent(1);
        // The status bar's selected item is an Object array whose first element is the message
        // text.
        assertEquals("New specification inserted", ((Object[]) statusBar.getSelectedItem())[0]);
        frame.dispose();
    }

    public void testGroupBar_dragByOneLine() throws Exception {
        final TRoot root = TRoot.create(null);
        final PMEEditor frame = new PMEEditor(root, new STreeModel(root));
        root.assignEditorGUI(frame);
        final String text = "a\nb\nc\nd\ne\n";
        // Holds the group's start and end after the first drag, then after the second, because the
        // anonymous Runnable cannot assign locals of this method.
        final int[] range = new int[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    frame.setVisible(true);
                    root.performOperation("NewDevice");
                    TDevice device = (TDevice) root.getSpecifications().get(0);
                    device.performOperation("NewCommand");
                    ((TCommand) device.getCommands().get(0)).selected();
                    GUITextArea area = frame.getTextArea();
                    area.getOutput().getDocument().insertString(0, text, null);
                    // A repeat over the lines b, c and d.
                    area.select(text.indexOf('b'), text.indexOf('e'));
                    root.performOperation("repeat");
                    // One vertical scroll unit is taken as the pixel height of a line, so a drag
                    // by this amount moves an edge one line.
                    int lineHeight = area.textArea.getScrollableUnitIncrement(
                            area.textArea.getVisibleRect(), SwingConstants.VERTICAL, 1);
                    // The top edge dragged up one line takes in a; the bottom edge dragged up
                    // one line gives up d.
                    int[] bar = area.getGroupDimensionsSnapShot()[0];
                    // bar[0] is used as x and bar[1] as the top y, so this press lands on the top
                    // edge.
                    area.groupMousePressed(bar[0], bar[1]);
                    area.groupMouseReleased(bar[0], bar[1] - lineHeight);
                    Object[] group = (Object[]) area.groups.get(0);
                    range[0] = ((Position) group[0]).getOffset();
                    range[1] = ((Position) group[1]).getOffset();
                    // The snapshot is taken again because the first drag changed the bar's
                    // geometry.
                    bar = area.getGroupDimensionsSnapShot()[0];
                    // bar[2] - 1 is the last pixel row inside the bar, so the press hits its
                    // bottom edge.
                    area.groupMousePressed(bar[0], bar[2] - 1);
                    area.groupMouseReleased(bar[0], bar[2] - 1 - lineHeight);
                    group = (Object[]) area.groups.get(0);
                    range[2] = ((Position) group[0]).getOffset();
                    range[3] = ((Position) group[1]).getOffset();
                } catch (Exception e) {
                    // run cannot throw checked exceptions such as the one insertString declares;
                    // invokeAndWait hands this one back to the test as an
                    // InvocationTargetException.
                    throw new RuntimeException(e);
                }
            }
        });
        // In "a\nb\nc\nd\ne\n" b is at 2, d at 6 and e at 8, so the group starts at 2..8, becomes
        // 0..8 after the top drag and 0..6 after the bottom drag.
        assertEquals(0, range[0]);
        assertEquals(text.indexOf('e'), range[1]);
        assertEquals(0, range[2]);
        assertEquals(text.indexOf('d'), range[3]);
        frame.dispose();
    }
}
