/*
 * Combo-box model for a status bar, holding messages as two-element arrays of text and colour. The
 * selected item is always the newest message. Selecting does nothing but call the empty debug
 * method.
 */
package pme2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class StatusBarModel extends AbstractListModel implements ComboBoxModel {
    private List list = new ArrayList();

    /**
     * Returns null when empty, otherwise the last array added.
     */
    public  Object getSelectedItem() {
        if(list.size() == 0) {
            debug("sbm.getSelectedItem: null");
            return null;
        }

        debug("sbm.getSelectedItem: " + valueStr(list.get(list.size() - 1)));
        return list.get(list.size() - 1);
    }

    public  void setSelectedItem(Object item) {
        debug("sbm.setSelectedItem(" + valueStr(item) + ")");
    }

    public static void debug(String string) {
    }

    /**
     * Assumes an array of at least two elements, as add creates.
     */
    public static String valueStr(Object value) {
        return "{<" + ((Object[]) value)[0] + ">, " + ((Object[]) value)[1] + "}";
    }

    public  Object getElementAt(int i) {
        if(i < 0 || i >= list.size()) {
            debug("sbm.getElementAt(" + i + "): null");
            return null;
        }

        debug("sbm.getElementAt(" + i + "): " + valueStr(list.get(i)) + ")");
        return list.get(i);
    }

    public  int getSize() {
        debug("sbm.getSize: " + list.size());
        return list.size();
    }

    public  void add(String entry, Color color) {
        list.add(new Object[] { entry, color });
        debug("sbm.add(" + (list.size() - 1) +  "): " + valueStr(list.get(list.size() - 1)) + ")");
        // Reports the one new row, for example index 2 after the third add.
        fireIntervalAdded(this, list.size() - 1, list.size() - 1);
    }
}
