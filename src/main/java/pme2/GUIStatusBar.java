package pme2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A combo box showing status messages in their colors.
 */

public class GUIStatusBar extends JComboBox {
    public GUIStatusBar() {
        // Items are Object[] pairs holding the text at 0 and the Color at 1, as the renderer casts
        // them.
        super(new StatusBarModel());

        // Create special renderer for the item colors
        ListCellRenderer renderer = new ListCellRenderer() {
            // The label reused to render every item
            private JLabel label = new JLabel();

            // This is the only method defined by ListCellRenderer.  We just reconfigure the Jlabel
            // each time we're called.

            public Component getListCellRendererComponent(
                    JList list,
                    Object value,            // value to display
                    int index,               // cell index
                    boolean isSelected,      // is selected
                    boolean cellHasFocus) {
                // A null value returns the label as last set, so the previous text is shown.
                if (value == null) return label;
                StatusBarModel.debug("sbm.getListCellRendererComponent(list, {" + ((Object[]) value)[0] + "," + ((Object[]) value)[1] + "}, " + index + ", " + isSelected + ", " + cellHasFocus + ")");
                // An item that is not such a pair throws ClassCastException. isSelected and
                // cellHasFocus don't change how an item looks.
                label.setText((String) ((Object[]) value)[0]);
                label.setForeground((Color) ((Object[]) value)[1]);

                return label;
            }
        };

        setRenderer(renderer);

        // Create the editor
        ComboBoxEditor editor = new BasicComboBoxEditor() {
            public Component getEditorComponent() {
                // Only delegates to the default editor component.
                return super.getEditorComponent();
            }
        };

        setEditor(editor);
    }

    public void addItem(String text, Color color) {
        StatusBarModel myModel = (StatusBarModel) getModel();
        myModel.add(text, color);
        // Selects the last item in the model, which shows it in the closed combo box.
        setSelectedIndex(myModel.getSize() - 1);
    }
}
