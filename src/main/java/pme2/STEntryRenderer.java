/*
 * Renders one tree entry as a horizontal row: a coloured box that is a circle for leaves, a label,
 * and a value widget chosen by the entry's type. The same instance can act as an in-place editor
 * once setEditingActions has been called. getTreeCellRendererComponent fills the shared child
 * widgets on each call and swaps only the value slot. toString reads the edited value back from
 * whichever widget is showing.
 */
package pme2;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeCellRenderer;

/**
 * Every row is painted by this one component, so each call must overwrite all of its state. Child
 * order is fixed: icon, gap, label, gap, value slot, and the value slot is always last.
 */
public class STEntryRenderer extends JComponent implements TreeCellRenderer {
    /**
     * Holds selected-or-focused from the last render call.
     */
    protected boolean selected = false;
    /**
     * Set only by setEditingActions; when true, text and password fields get column sizing.
     */
    protected boolean editor = false;

    protected Icon leafIcon   = UIManager.getIcon("Tree.leafIcon");
    protected Icon closedIcon = new ImageIcon(PMEEditor.class.getResource("yelboxcl.gif"));
    protected Icon openIcon   = new ImageIcon(PMEEditor.class.getResource("yelboxop.gif"));

    protected Color textSelectionColor      = UIManager.getColor("Tree.selectionForeground");
    protected Color textNonSelectionColor   = UIManager.getColor("Tree.textForeground");
    protected Color backgroundSelectionColor = UIManager.getColor("Tree.selectionBackground");
    protected Color backgroundNonSelectionColor = UIManager.getColor("Tree.textBackground");
    protected Color borderSelectionColor    = UIManager.getColor("Tree.selectionBorderColor");

    protected GUIColoredBox iconComponent = new GUIColoredBox();
    protected JLabel textLabel = new JLabel();
    /**
     * Starts as an empty panel and is replaced by one of the widgets below on the first render of
     * a named entry. Until then toString reports it as "<undefined>".
     */
    private JComponent valueField = new JPanel();
    protected JTextField textField = new JTextField();
    protected JPasswordField passwordField = new JPasswordField();
    protected JCheckBox checkBox = new JCheckBox();
    protected JComboBox valueFormatComboBox = new JComboBox(TPatternValueProperties.valueFormats);
    protected JTextArea textArea = new JTextArea();

    // selects the whole text when a text field gains permanent focus
    private static final FocusListener textFocusListener = new FocusAdapter() {
        // Shared by the text and password fields, the only components it is attached to, which is
        // why the cast to JTextComponent holds.
        @Override
        public void focusGained(FocusEvent focusEvent) {
            // Temporary focus changes, such as switching windows, must leave the caret and
            // selection untouched.
            if(focusEvent.isTemporary()) { return; }
            JTextComponent textComponent = (JTextComponent) focusEvent.getComponent();
            // A hidden field that receives focus keeps its text unselected.
            if(!textComponent.isVisible()) { return; }
            textComponent.selectAll();
        }
    };

    private PMEUI ui;

    public STEntryRenderer() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(iconComponent);
        add(Box.createHorizontalStrut(5));
        add(textLabel);
        textLabel.setOpaque(true);
        add(Box.createHorizontalStrut(5));
        add(valueField);

        checkBox.setOpaque(false);
        textField.addFocusListener(textFocusListener);
        passwordField.addFocusListener(textFocusListener);
    }

    /**
     * Swing passes selected, expanded and leaf for the row being painted, and the component is
     * returned so the tree can paint or host it.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object valueObject, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        TEntry treeEntry = (TEntry) valueObject;
        iconComponent.setCircle(leaf);
        iconComponent.setBackground(treeEntry.getColor());

        textLabel.setText(treeEntry.toString());
        // Focus alone also counts as selected, so the row gets selection colours.
        this.selected = selected || hasFocus;

        // An exception colour changes the text colour when the row is selected and the background
        // otherwise. Either way it stays visible against the selection background.
        Color exceptionColor = treeEntry.getExceptionColor();
        if (this.selected) {
            textLabel.setForeground(textSelectionColor);
            textLabel.setBackground(backgroundSelectionColor);
            if(exceptionColor != null) { textLabel.setForeground(exceptionColor); }
        } else {
            textLabel.setForeground(textNonSelectionColor);
            textLabel.setBackground(backgroundNonSelectionColor);
            if(exceptionColor != null) { textLabel.setBackground(exceptionColor); }
        }

        // A null name marks an entry with no value, so the value slot is hidden and toString
        // returns "<not editable>".
        String value = treeEntry.getName();
        if(value == null) {
            valueField.setVisible(false);
        } else {
            JComponent newValueField;
            if(treeEntry instanceof TLPassword) {
                newValueField = passwordField;

                passwordField.setText(value);
                if(editor) {
                    // In editor mode, short values of fewer than 5 characters get 10 columns so
                    // there is room to type. Otherwise 0 columns lets the width follow the text.
                    if(value.length() < 5) {
                        passwordField.setColumns(10);
                    } else {
                        passwordField.setColumns(0);
                    }
                }
            } else if(treeEntry instanceof TLBoolean) {
                newValueField = checkBox;
                checkBox.setSelected(value == "true");
            } else if(treeEntry instanceof TValueFormat) {
                newValueField = valueFormatComboBox;
                // Selects the format whose item equals the entry's name.
                valueFormatComboBox.setSelectedItem(treeEntry.getName());
            } else {
                if(value.indexOf('\n') >= 0) {
                    newValueField = textArea;

                    // one row per line, as wide as the longest line before the last one
                    int lines = 1;
                    int columns = 0;
                    int pos = 0;
                    for(;;) {
                        int nlPos = value.indexOf('\n', pos);
                        if(nlPos < 0) { break; }

                        lines++;
                        if(nlPos - pos > columns) {
                            columns = nlPos - pos;
                        }
                        pos = nlPos + 1;
                    }

                    textArea.setText(value);
                    textArea.setColumns(columns); 
                    textArea.setRows(lines);
                } else {
                    newValueField = textField;

                    textField.setText(value);
                    if(editor) {
                        if(value.length() < 5) {
                            textField.setColumns(10);
                        } else {
                            textField.setColumns(0);
                        }
                    }
                }
            }
            // Because the value slot is the last child, removing it and adding the new one keeps
            // the row order. Widgets are only re-parented when the type changes.
            if(valueField != newValueField) {
                remove(valueField);
                valueField = newValueField; 
                add(valueField);
            }
            valueField.setVisible(true);
        }

        // Content and column counts may have changed, so the layout must be recomputed before
        // painting.
        invalidate();
        return this;
    }

    /**
     * The tree argument is not used; the call only switches this instance into editor sizing.
     */
    public void setEditingActions(JTree sTree) {
        editor = true;
    }

    /**
     * Focusing a text or password field also selects all its text through the shared focus
     * listener.
     */
    public void startEditing() {
        if(valueField != null && valueField.isVisible()) {
            valueField.requestFocus();
        }
    }

    /**
     * Returns the current value of the visible widget. For the password field the char array is
     * turned into a String, and the checkbox yields "true" or "false".
     */
    public String toString() {

        if(valueField != null && valueField.isVisible()) {
            if(valueField == textField) {
                return textField.getText();
            } else if(valueField == passwordField) {
                return new String(passwordField.getPassword());
            } else if(valueField == valueFormatComboBox) {
                return(String) valueFormatComboBox.getSelectedItem();
            } else if(valueField == checkBox) {
                return checkBox.isSelected() ? "true" : "false";
            } else if(valueField == textArea) {
                return textArea.getText();
            } else {
                return "<undefined>";
            }
        }
        return "<not editable>";
    }
}
