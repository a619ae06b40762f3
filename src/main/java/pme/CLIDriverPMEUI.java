/*
 * PMEUI for running the spec tree with no window. Tree, status and popup calls do nothing, and
 * debug output goes to standard error. File dialogs return -1 and there is never a selected file.
 * Requests for confirmation, property editing or a message throw a RuntimeException with their
 * text, so any step that needs a user ends the run. The cut buffer is the only state it keeps.
 */
package pme;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JTextArea;
import javax.swing.tree.TreePath;

import pme2.GUITextArea;
import pme2.PMEUI;
import pme2.STreeModel;

class CLIDriverPMEUI implements PMEUI {
    /**
     * Unlike the other tree calls, expanding throws instead of being ignored.
     */
    public void treeExpand(TreePath treePath) {
        throw new UnsupportedOperationException("Method treeExpand() not yet implemented.");
    }

    public void treeStopEditing() {
    }

    public void treeStartEditing(TreePath treePath) {
    }

    public void treeSetSelection(TreePath treePath) {
    }

    public void setStatusBar(String text) {
    }

    public void setStatusBar(String text, Color color) {
    }

    public void debugPrint(String string) {
        System.err.print(string);
    }

    public void debugPrintln(String string) {
        System.err.println(string);
    }

    /**
     * Never returns a boolean; the text becomes the exception message.
     */
    public boolean showConfirmation(Object text) {
        throw new RuntimeException(text.toString());
    }

    public boolean showPropertiesEditor(String title, Object properties) {
        throw new RuntimeException(title + ": " + properties.toString());
    }

    public void showMessage(String text) {
        throw new RuntimeException(text);
    }

    public int showOpenDialog(File defaultSelection, String type) {
        return -1;
    }

    public int showSaveDialog(File defaultSelection) { return -1; }

    public void showEditPopup(Component source, int xPos, int yPos) {
    }

    public File getSelectedFile() {
        return null;
    }

    public STreeModel getSTreeModel() {
        throw new UnsupportedOperationException("Method getSTreeModel() not supported.");
    }

    public GUITextArea getTextArea() {
        throw new UnsupportedOperationException("Method getTextArea() not supported.");
    }

    public JTextArea getValueArea() {
        throw new UnsupportedOperationException("Method getValueArea() not supported.");
    }

    private Object cutBuffer = null;

    public void setCutBuffer(Object cut) {
        cutBuffer = cut;
    }

    public Object getCutBuffer() {
        return cutBuffer;
    }

    public void checkEnabledStatus() {
        throw new UnsupportedOperationException("Method checkEnabledStatus() not supported.");
    }
}
