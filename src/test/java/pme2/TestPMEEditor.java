package pme2;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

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
        assertEquals("New specification inserted", ((Object[]) statusBar.getSelectedItem())[0]);
        frame.dispose();
    }
}
