/*
 * Base node of the editor tree. Each entry knows its parent, finds its children by reading bean
 * properties through introspection, and reaches the editor through the root. Operations are named
 * by strings: supportsOperation and performOperation run the same checkAndPerformOperation, first
 * with check true and then with check false. An entry that does not handle a name hands it to its
 * parent along with itself. Changes bubble up through changed, and tree model events go to the
 * editor's model after any in-place edit is stopped.
 */
package pme2;

import java.awt.Color;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

abstract public class TEntry {
	/**
	 * Counter shared by all entries; each new entry and each clone takes the next value.
	 */
	private static int nextDumpId = 0;
	public int dumpId = nextDumpId++;
	private boolean expanded = false;

protected TEntry parent;
//---------------------------------------------------------------
public Object clone() throws  CloneNotSupportedException {
	// Object.clone copies the fields one by one and throws CloneNotSupportedException unless the
	// concrete class implements Cloneable. The copy keeps the same parent but gets a fresh dumpId.
	TEntry t = (TEntry) super.clone();
	t.dumpId = nextDumpId++;
	return t;
}
//---------------------------------------------------------------
public TEntry(TEntry parent) {
	this.parent = parent;
}
//---------------------------------------------------------------
public void setParent(TEntry parent) {
	this.parent = parent;
}
public TEntry getParent() {
	return parent;
}
//---------------------------------------------------------------
protected String name = null;
//---------------------------------------------------------------
public TRoot getRoot() {
	// The climb stops after 1000 steps, so a parent cycle cannot loop forever. The top entry found
	// is returned only if it is a TRoot, so a detached entry yields null, and getEditorGUI needs a
	// non-null root.
	int cnt = 0;
	TEntry p = this;
	while (p.parent != null && cnt<1000) {
		p = p.parent;
		cnt++;
	}

	if (p instanceof TRoot)
		return (TRoot) p;
	else 
		return null;
}
public PMEUI getEditorGUI() {
	return getRoot().getEditorGUI();
}

public Color getColor() {
	return Color.gray;
}

//----------------------------------------------------
	public TreePath getPath() {
		// For this, parent and root, the count ends at 3 and elems becomes root, parent, this, so
		// the path runs from the root down.
		int len = 0;
		TEntry p = this;
		while(p != null && ++len <= 1000) {
			p = p.parent;
		}
		
		Object elems[] = new Object[len];
		p = this;
		while (len > 0)
			{
				elems [ --len ] = p;
				p = p.parent;
			}
		return new TreePath(elems);
	}
//---------------------------------------------------------------

public boolean isLeaf() {
	return getChildren().length == 0;
}

//--------------------------------------------------------------

private boolean selected;

public boolean isSelected() {
	return selected;
}

public void setSelected(boolean s) {
	selected = s;
}


//---------------------------------------------------------------
	public Color getExceptionColor(){
		return null;
	}

	/**
	 * Entries come from getChildrenPairs, so the children are exactly the TEntry values of
	 * readable bean properties, in the order that method builds.
	 */
	public TEntry[] getChildren(){
		List l = getChildrenPairs();
		TEntry result [] = new TEntry [l.size()];
		for(int i=0; i<result.length; i++){
			result[i] = (TEntry) ((Object [])l.get(i))[1];
		}
		return result;
	}

	private List /* of Object[] of pair <String : property name, TEntry : child */ getChildrenPairs(){
		List l = new ArrayList();
		int listPosition = 0;
			try {
				// Introspection errors are swallowed by the outer catch, which returns whatever
				// pairs were gathered so far.
				BeanInfo BI = Introspector.getBeanInfo(this.getClass());
				PropertyDescriptor[] PDarray = BI.getPropertyDescriptors();

				for (int i=0; i<PDarray.length; i++){
					// parent and root are skipped so the walk never goes back up the tree.
					if (PDarray[i].getName().equals("parent")) continue;
					if (PDarray[i].getName().equals("root")) continue;
					Class pt; 
					pt = PDarray[i].getPropertyType();
					if (pt == null) continue;
					Method rdMethod;
					rdMethod = PDarray[i].getReadMethod();
				
					if (rdMethod == null) continue;
				
					// A property of type List, or of any supertype of List, is read as a list. A
					// value that is not a List makes the cast throw inside the try, and that
					// property is skipped.
					if (pt.isAssignableFrom(List.class)) {
						List methlist =null;
						try { 
							methlist = (List) rdMethod.invoke(this, null);
						} catch (Exception e) {}
								
						if (methlist != null) {
							for (int j=0; j<methlist.size(); j++){
								Object obj = methlist.get(j);
								if (obj instanceof TEntry){
									// List children are inserted at listPosition, so all of them
									// come before single-valued children while keeping their own
									// order. For example, an output o seen before commands [a, b]
									// still gives a, b, o.
									l.add(listPosition++, new Object [] {PDarray[i].getName(), obj});
								}
							}
						}
					} else if (TEntry.class.isAssignableFrom(pt)) {
						Object obj = null;
						try {	
							obj = rdMethod.invoke(this, null);
						} catch (Exception e) {}
						
						if (obj != null) {
							l.add(new Object [] {PDarray[i].getName(), obj});
						}
					}
				}
			} catch (Exception e) {
			}
			return l;

	}

//---------------------------------------------------------------
public void changed(UndoableEdit edit) {
	// Each entry passes the edit to its parent, so a change reaches the root unless an override
	// stops it.
	if (parent != null) {
		parent.changed(edit);
	}
}
//---------------------------------------------------------------
public String getName() { return name; }
public void setName(String name) { this.name= name; }
//---------------------------------------------------------------
public final boolean supportsOperation(String operation){
// Delete is decided by the parent's canDelete. Every other operation runs the check pass, where
// null or any exception means unsupported. Names are compared with ==, so only identical interned
// strings, such as literals, match.
if (operation == "Delete")	return parent != null && parent.canDelete(this);
	try {
		return checkAndPerformOperation(true, operation, null) != null;
	} catch (Exception e) {
		return false;
	}
}

public final void performOperation(String operation) throws Exception{
	String result;
	if (operation == "Delete") {	
		// The event is built while the entry still has its place in the tree.
		TreeModelEvent delEvent = mkChildEvent(this, getPath());
		if (parent != null && parent.delete(this)) {
			fireTreeEntryRemoved(delEvent);
			// The delete methods in TConnection and TDevice leave the parent field set, so this
			// change still climbs through the former parent.
			changed(null);
			result = "deleted";
		} else {
			result =  "not deleted";
		}
	}else{
		result = checkAndPerformOperation(false, operation, null);
	}
	// A null result, meaning unsupported, leaves the status bar as it is.
	if (result != null) setStatusBar(result);
}
//---------------------------------------------------------------
public boolean canDelete(TEntry child) { return false; }
public boolean delete(TEntry child) { return false; }
public void dispose(){}

public boolean isExpanded() { return expanded; }
//---------------------------------------------------------------
	public void selected() {
		if (parent != null) {
			parent.selected();
		}
	}
//---------------------------------------------------------------
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public boolean doExpansion(JTree tree, TreePath path) {
		// Children are handled first because expanding a child path also expands its ancestors in
		// the JTree. When this entry is not marked expanded but a direct child was, its own path
		// is collapsed again. Returns true only when this entry itself was expanded.
		boolean mustExpand = this.isExpanded();
		boolean needExpand = false;

		TEntry [] children = getChildren();
		for(int i=0; i<children.length; i++) {
			if(children [i].doExpansion(tree, path.pathByAddingChild(children[i]))) {
				needExpand = true;
			}
		}

		if (mustExpand) {
			tree.expandPath(path);

			return true;
		} else if (needExpand) {
			tree.collapsePath(path);
		}

		return false;
	}
//---------------------------------------------------------------
public void treeExpand() {
	getEditorGUI().treeExpand(getPath());
}


//---------------------------------------------------------------
protected String checkAndPerformOperation(boolean check, String operation, TEntry child) throws Exception {
	// Handles refresh and Properties itself. Any other name goes to the parent with this entry as
	// child, so the handler can place new items after it; an entry with no parent returns null.
	if (operation == "refresh") {
		if (check) return "ok";
		getEditorGUI().getTextArea().redoHighlighting();
		fireStructureChanged(this);
		return "refreshed";
	} else if (operation == "Properties") {
		if (check) return hasPropertiesEditor() ? "ok" : null;
		STPropertiesEditor editor = getPropertiesEditor();
		if (editor==null) return null;
		// The editor's values are applied only when the dialog reports acceptance; the returned
		// message is the same either way.
		if (getEditorGUI().showPropertiesEditor(editor.getName(), editor)) {
			editor.apply(this);
			fireStructureChanged(this);
			changed(null);
		}
		return "properties posted";
	} else {
		if (parent==null) return null;
		return parent.checkAndPerformOperation(check, operation, this);
	}
}
//---------------------------------------------------------------
	public boolean hasPropertiesEditor() {
		return false;
	}

	public STPropertiesEditor getPropertiesEditor() {
		return null;
	}
//---------------------------------------------------------------

	protected void setStatusBar(String message) {
		// An entry under no root leaves the status bar unchanged.
		if(getRoot() != null) {
			getEditorGUI().setStatusBar(message);
		}
	}
	protected void setStatusBar(String message, Color color) {
		getEditorGUI().setStatusBar(message, color);
	}
//---------------------------------------------------------------
protected boolean showConfirmation(String message) {
	return getEditorGUI().showConfirmation(message);
}
//---------------------------------------------------------------
protected void showMessage(String message) {
	// The message goes both to a dialog and to the status bar.
	getEditorGUI().showMessage(message);
	getEditorGUI().setStatusBar(message);
}
//---------------------------------------------------------------
protected void fireStructureChanged(Object source) {
	// Any in-place tree edit is stopped before the model event is fired.
	getEditorGUI().treeStopEditing();
	getEditorGUI().getSTreeModel().fireTreeStructureChanged(source, getPath());
}
public void fireTreeEntryRemoved(TreeModelEvent e) {
	getEditorGUI().treeStopEditing();
	getEditorGUI().getSTreeModel().fireTreeEntryRemoved(e);
}
public void fireTreeEntryInserted(Object source, TEntry child) {
	getEditorGUI().treeStopEditing();
	getEditorGUI().getSTreeModel().fireTreeEntryInserted(source, child);
}
public TreeModelEvent mkChildEvent(Object source, TreePath path) {
	return getEditorGUI().getSTreeModel().mkChildEvent(source, path);
}
public void completeInitialization()  throws Exception {
	
}

	protected static int placeFor(TEntry child, List list) {
		// The result is the index just after child: child at index 1 in [a, b, c] gives 2. A null
		// child or list gives 0, and a child not in the list gives -1 + 1 = 0.
		if (child == null) {
			return 0;
		} else {
			if (list == null) {
				return 0;
			} else {
				return list.indexOf(child) + 1;
			}
		}
	}

	public void check(Map allEntriesIn) {
		// put returns the earlier value when this entry was already recorded, so a repeated node
		// is reported and not walked again, which also ends recursion on cycles.
		if (allEntriesIn.put(this, this) != null){
			Assert.debugPrint("****** node appears in tree more than once: <" + this.getPath() + ">");
			return;
		}
		TEntry [] children = this.getChildren();
		for (int i = 0; i < children.length; i++) {
			// A child whose parent field points elsewhere is reported but still checked.
			if (children[i].parent != this) {
				Assert.debugPrint("******* child " + i + " of <" + this.getPath() + ">: <" + children[i].toString() + "> has wrong parent: <" + children[i].parent + ">");
			}
			children[i].check(allEntriesIn);
		}
	}


	public List cloneArrayList(List source) throws CloneNotSupportedException {
			// Each element is cloned and reparented to this entry. A null list gives null, and
			// every element must be a TEntry.
			if (source == null) return null;
			List result = new ArrayList(source.size());
			for (int i = 0; i<source.size(); i++) {
				TEntry t=(TEntry) ((TEntry)source.get(i)).clone();
				t.setParent(this);
				result.add(t);
			}
			return result;
	}

/**
 * Records an insert at undoIndex in list. Undo takes the element out and redo puts it back, with
 * tree events fired through structure.
 */
public static class UndoablePropertiesEdit extends AbstractUndoableEdit {
	
	protected int undoIndex;
	protected TEntry structure;
	protected Object redoValue;
	private String presentationName;
	private List list;

	public UndoablePropertiesEdit(String presentationName, List list, int undoIndex, TEntry structure) {
		super();
		this.presentationName = presentationName;
		this.list = list;
		this.undoIndex = undoIndex;
		this.structure = structure;
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		// Undo removes the element at undoIndex, so the list must hold the inserted element there;
		// redo puts it back at the same index. The event is built before the removal, while the
		// entry is still in the list.
		redoValue = list.get(undoIndex);
		TreeModelEvent delEvent = null;
		// Tree events are fired only when a structure entry was given and the element is a TEntry.
		if (structure != null && redoValue instanceof TEntry) {
			delEvent = ((TEntry)redoValue).mkChildEvent(this, ((TEntry)redoValue).getPath());
		}
		list.remove(undoIndex);
		if (delEvent != null) {
			structure.fireTreeEntryRemoved(delEvent);
}
	}

	public void redo() throws CannotRedoException {
		// super.redo throws CannotRedoException unless undo ran first, so redoValue has been set
		// by the time the element is added back.
		super.redo();
		list.add(undoIndex, redoValue);
		if (structure != null && redoValue instanceof TEntry) {
			structure.fireTreeEntryInserted(this, (TEntry)redoValue);
		}
	}
	public String getPresentationName() {
		return presentationName;
	}

}



//---------------------------------------------------------------
	public static String T(String s) {
		// Printable ASCII from 32 to 126 passes through, except backslash and double quote. Those
		// and the common control characters get backslash escapes, and anything else becomes a
		// four-digit hex escape: char 7 gives "000" + "7" = "0007", and char 0x263a keeps the last
		// four digits of "000263a".
		StringBuffer sb = new StringBuffer(s.length() + 100);
		for (int i=0; i<s.length(); i++) {
			int c = s.charAt(i);
			if (c>=32 && c<=126 && c!=0x5c && c!=0x22) {
				sb.append((char)c);
			} else {
				switch(c) {
				case 8: sb.append("\\b"); break;
				case 9: sb.append("\\t"); break;
				case 10: sb.append("\\n"); break;
				case 12: sb.append("\\f"); break;
				case 13: sb.append("\\r"); break;
				case 34: sb.append("\\\""); break;
				case 92: sb.append("\\\\"); break;
				default:
					String hex = "000" + Integer.toHexString(c);
					sb.append("\\u" + hex.substring(hex.length()-4));
				}
			}
		}
		// Longer results are cut to the first 27 characters, "..." and the last 15, for 45 in
		// total; a 60-character result loses its middle 18.
		if (sb.length() > 45) {
			return sb.substring(0, 27) + "..." + sb.substring(sb.length()-15);
		}
		return sb.toString();
	}

}
