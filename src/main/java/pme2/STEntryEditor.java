/*
 * Tree cell editor built on one STEntryRenderer: the editing component is the renderer's component
 * requested with the extra true flag, and the edited value is the renderer's toString().
 */
package pme2;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

public class STEntryEditor extends AbstractCellEditor implements TreeCellEditor {
    private STEntryRenderer renderer;

    public STEntryEditor(JTree tree){
	renderer = new STEntryRenderer();
	renderer.setEditingActions(tree);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row){
	return renderer.
	    getTreeCellRendererComponent(tree,value,isSelected,expanded,leaf,row, true);
    }

    public Object getCellEditorValue(){
	return renderer.toString();
    }

    public void startEditing(){
	renderer.startEditing();
    }

}
