/*
 * Builds the editor window around a tree of entries and sends every menu or popup choice to an
 * entry as a named operation. Each operation name in MENUS becomes two items, one in the menu bar
 * and one in the tree's popup. Both items are kept in menuItems, so checkEnabledStatus can ask the
 * target entry whether it supports that operation. perform and checkEnabledStatus pick the target
 * the same way, through getTarget: pattern and match operations go to the root, and the rest go to
 * the selected entry, or to the root when nothing is selected. Copy and Cut are handled here
 * through the cut buffer, and entries reach the window through the PMEUI methods for dialogs, the
 * status bar, the text areas and the tree.
 */
package pme2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.TreePath;

/**
 * The pattern editor's window: the tree of specifications, the output text, the values matched and
 * the status bar. Every menu item performs the operation of its name on the entry selected in the
 * tree, or on the root when none is; the pattern and match operations go through the root, which
 * hands them to the output shown.
 */
public class PMEEditor extends JFrame implements PMEUI {
    /**
     * Each row is one menu: the first string is its title, and the others are operation names
     * passed unchanged to the entries. getTarget sends every operation in row 4 to the root, so
     * moving rows changes which entry receives them.
     */
    private static final String[][] MENUS = {
        { "File", "Open", "Save", "Exit" },
        { "Edit", "Undo", "Redo", "Cut", "Copy", "Paste", "Delete", "Properties", "refresh" },
        { "New", "NewDevice", "NewConnection", "NewCommand", "NewParameter", "NewMacro", "NewValue", "NewAnylines" },
        { "Device", "Connect", "Enable", "Disconnect", "Run", "Import" },
        { "Pattern", "guide word", "value", "filler", "repeat", "any of", "clear match", "clear pattern", "clear text", "dump" },
        { "Match", "match", "match xml" },
    };

    private TRoot root;
    private STreeModel sTreeModel;
    private JTree tree;
    private GUITextArea textArea = new GUITextArea();
    private JTextArea valueArea = new JTextArea();
    private GUIStatusBar statusBar = new GUIStatusBar();
    private JFileChooser fileChooser = new JFileChooser(new File("."));
    private JPopupMenu popup = new JPopupMenu();
    /**
     * Holds every JMenuItem made, from both the menu bar and the popup, so each operation is
     * listed twice and both copies are enabled or disabled together.
     */
    private List menuItems = new ArrayList();
    /**
     * Holds what XMLEntry.cloneObject returned after Copy, or the detached entry itself after Cut;
     * it is null until either runs.
     */
    private Object cutBuffer = null;

    public PMEEditor(TRoot root, STreeModel sTreeModel) {
        super("CLI Specification Editor");
        this.root = root;
        this.sTreeModel = sTreeModel;
        tree = new JTree(sTreeModel);
        tree.setCellRenderer(new STEntryRenderer());
        tree.setCellEditor(new STEntryEditor(tree));
        tree.setEditable(true);
        // leaving an entry being edited keeps the new text
        tree.setInvokesStopCellEditing(true);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // When the selection is cleared, getSelectedEntry returns the root, so the root is
                // the entry told it was selected.
                getSelectedEntry().selected();
                checkEnabledStatus();
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { treePopup(e); }
            public void mouseReleased(MouseEvent e) { treePopup(e); }
        });
        // The pattern operations' checks read the text selection, as TOutput's do, so moving the
        // caret refreshes which items are enabled.
        textArea.textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) { checkEnabledStatus(); }
        });

        JMenuBar menuBar = new JMenuBar();
        for(int i = 0; i < MENUS.length; i++) {
            JMenu menu = new JMenu(MENUS[i][0]);
            for(int j = 1; j < MENUS[i].length; j++) {
                menu.add(createMenuItem(MENUS[i][j]));
                // The popup gets its own item because a Swing component has only one parent. A
                // separator follows every group except the last.
                popup.add(createMenuItem(MENUS[i][j]));
            }
            if(i < MENUS.length - 1) { popup.addSeparator(); }
            menuBar.add(menu);
        }
        setJMenuBar(menuBar);

        // Text output goes on top and the values matched go below it; a resize weight of 0.75
        // gives the top three quarters of any extra height.
        JSplitPane outputPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, textArea, new JScrollPane(valueArea));
        outputPane.setResizeWeight(0.75);
        JSplitPane mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), outputPane);
        mainPane.setDividerLocation(300);
        getContentPane().add(mainPane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // Closing the window only sends MustExit to the selected entry, or to the root when
        // nothing is selected, so whether the program ends is left to that operation.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { perform("MustExit"); }
        });
        setSize(1000, 700);
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        // The root is made first because the window needs it. Operation checks that call
        // getEditorGUI only work after assignEditorGUI, so checkEnabledStatus runs after that
        // call.
        TRoot root = TRoot.create(null);
        PMEEditor frame = new PMEEditor(root, new STreeModel(root));
        root.assignEditorGUI(frame);
        frame.checkEnabledStatus();
        frame.setVisible(true);
    }

    private JMenuItem createMenuItem(final String operation) {
        JMenuItem item = new JMenuItem(operation);
        item.setActionCommand(operation);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { perform(operation); }
        });
        menuItems.add(item);
        return item;
    }

    private TEntry getSelectedEntry() {
        TreePath path = tree.getSelectionPath();
        if(path == null) { return root; }
        return (TEntry) path.getLastPathComponent();
    }

    // the text area's pattern and match operations go through the root to the output shown
    private TEntry getTarget(String operation) {
        // Operations are compared by reference. This matches because every operation reaching here
        // is one of the string literals in MENUS or in this class, which Java interns. For
        // example, "value" and "dump" go to the root, and "Delete" goes to the selected entry.
        for(int j = 1; j < MENUS[4].length; j++) {
            if(operation == MENUS[4][j]) { return root; }
        }
        if(operation == "match" || operation == "match xml") { return root; }
        return getSelectedEntry();
    }

    private void perform(String operation) {
        TEntry entry = getTarget(operation);
        try {
            // Copy and Cut are not passed to entries. Copy stores the result of
            // XMLEntry.cloneObject rather than the entry itself.
            if(operation == "Copy") {
                setCutBuffer(XMLEntry.cloneObject(null, entry));
                setStatusBar("copied");
            } else if(operation == "Cut") {
                // Cut deletes the entry first and then clears its parent link, so the buffer holds
                // a detached entry; if Delete throws, the buffer keeps its old content.
                entry.performOperation("Delete");
                entry.setParent(null);
                setCutBuffer(entry);
            } else {
                entry.performOperation(operation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setStatusBar(operation + ": " + e, Color.red);
            showMessage(operation + ": " + e);
        }
        checkEnabledStatus();
    }

    private void treePopup(MouseEvent e) {
        // Popups are triggered on press on some platforms and on release on others, so both mouse
        // handlers call here and this check drops every other event.
        if(!e.isPopupTrigger()) { return; }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A right-click on a row selects that row first, so the popup acts on its entry; a click
        // on empty space keeps the earlier selection.
        if(path != null) { tree.setSelectionPath(path); }
        showEditPopup(tree, e.getX(), e.getY());
    }

    public void checkEnabledStatus() {
        for(int i = 0; i < menuItems.size(); i++) {
            JMenuItem item = (JMenuItem) menuItems.get(i);
            String operation = item.getActionCommand();
            TEntry entry = getTarget(operation);
            // Copy needs a target other than the root, and Cut needs one that supports Delete;
            // these mirror what perform does for the two operations.
            if(operation == "Copy") {
                item.setEnabled(entry != root);
            } else if(operation == "Cut") {
                item.setEnabled(entry.supportsOperation("Delete"));
            } else {
                item.setEnabled(entry.supportsOperation(operation));
            }
        }
    }

    public void setStatusBar(String comment) {
        setStatusBar(comment, Color.black);
    }

    public void setStatusBar(String comment, Color color) {
        statusBar.addItem(comment, color);
    }

    public boolean showPropertiesEditor(String title, Object propertiesBag) {
        // The properties panel is shown as the dialog's message. The method returns true only for
        // OK, so Cancel or closing the dialog gives false.
        return JOptionPane.showConfirmDialog(this, propertiesBag, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    public int showOpenDialog(File currentFile, String currentClass) {
        // The class name is used both as the filter's label and as its extension, so "dev" would
        // show "dev files" and list *.dev files. The filter stays set on the shared chooser for
        // later save dialogs.
        fileChooser.setFileFilter(new FileNameExtensionFilter(currentClass + " files", currentClass));
        if(currentFile != null) { fileChooser.setSelectedFile(currentFile); }
        return fileChooser.showOpenDialog(this);
    }

    public int showSaveDialog(File f) {
        if(f != null) { fileChooser.setSelectedFile(f); }
        return fileChooser.showSaveDialog(this);
    }

    /**
     * Read this after showOpenDialog or showSaveDialog has returned JFileChooser.APPROVE_OPTION.
     */
    public File getSelectedFile() {
        return fileChooser.getSelectedFile();
    }

    public void showEditPopup(Component invoker, int x, int y) {
        // The enabled state is refreshed before showing, so the popup is current whichever
        // component invokes it.
        checkEnabledStatus();
        popup.show(invoker, x, y);
    }

    public boolean showConfirmation(Object message) {
        return JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    public STreeModel getSTreeModel() { return sTreeModel; }

    public GUITextArea getTextArea() { return textArea; }

    public JTextArea getValueArea() { return valueArea; }

    public void treeExpand(TreePath tp) { tree.expandPath(tp); }

    public void treeStopEditing() { tree.stopEditing(); }

    public void treeStartEditing(TreePath tp) { tree.startEditingAtPath(tp); }

    public void treeSetSelection(TreePath tp) { tree.setSelectionPath(tp); }

    public void setCutBuffer(Object o) { cutBuffer = o; }

    public Object getCutBuffer() { return cutBuffer; }
}
