/*
 * Declares the calls that editor logic makes to its user interface: status messages, property and
 * file dialogs, confirmations, the structure tree and its editing, the text and value areas, and a
 * shared cut buffer. Both XML version constants are 2.
 */
package pme2;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

public interface PMEUI {
    static final String XML_TOP = "top";
    static final int XML_LOWEST_VERSION_SUPPORTED = 2;
    static final int XML_VERSION = 2;
    // text-related
    void setStatusBar(String comment);

    void setStatusBar(String comment, Color color);

    boolean showPropertiesEditor(String title, Object propertiesBag);

    int showOpenDialog(File currentFile, String currentClass);
    int showSaveDialog(File f);
    File getSelectedFile();

    void showEditPopup(Component invoker, int x, int y);

    boolean showConfirmation(Object message);

    void showMessage(String message);

    STreeModel getSTreeModel();

    GUITextArea getTextArea();

    JTextArea getValueArea();

    void treeExpand(TreePath tp);

    void treeStopEditing();

    void treeStartEditing(TreePath tp);

    void treeSetSelection(TreePath tp);

    void setCutBuffer(Object o);

    Object getCutBuffer();

    void checkEnabledStatus();
}
