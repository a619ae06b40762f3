/*
 * Exposes a TEntry hierarchy to a JTree, reading children from each entry's getChildren array on
 * every query rather than caching them. Value edits from the tree rename the entry, register an
 * undoable edit through entry.changed, and notify listeners. The fire methods turn entry changes
 * into TreeModelEvents, using a child's index in its parent's current children to say which node
 * changed.
 */
package pme2;

import java.util.HashMap;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class STreeModel implements TreeModel {
    private TEntry root;
    private EventListenerList treeModelListener = new EventListenerList();

    public STreeModel(TEntry root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

public void setRoot(TEntry root) {
    this.root = root;

    fireTreeStructureChanged(this, new TreePath(root));
}
    /**
     * An index past the end yields null instead of throwing; a negative index is not checked.
     */
    public Object getChild(Object parent, int index) {
        TEntry[] children = ((TEntry) parent).getChildren();
        if (index >= children.length) {
            return null;
        }
        // A null slot is allowed by the assertion and is returned as null.
        Assert.that(children[index] == null || children[index].getParent() == parent, "child's parent is not parent of child");
        return children[index];
    }

    public int getChildCount(Object parent) {
        TEntry[] children = ((TEntry) parent).getChildren();
        return children.length;
    }

    /**
     * Matches by identity and returns -1 when the child is absent, for example after it has been
     * removed.
     */
    public int getIndexOfChild(Object parent, Object child) {
        TEntry[] children = ((TEntry) parent).getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    public boolean isLeaf(Object node) {
        return ((TEntry) node).isLeaf();
    }

    /**
     * Entries with a null name are not editable, which matches the renderer hiding their value
     * field. An equal new value records no undo step.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        TEntry entry = (TEntry) path.getLastPathComponent();
        if (entry.getName() == null) {
            return;
        }
        final String oldValue = entry.getName();
        if (oldValue.equals(newValue)) {
            return;
        }
        entry.setName((String) newValue);
        // Undo and redo set the name directly and fire a change for the same path, so they do not
        // create further undo entries.
        entry.changed(
            new AbstractUndoableEdit() {
                private String redoValue = (String) newValue;

                public void undo() throws CannotUndoException {
                    super.undo();
                    entry.setName(oldValue);
                    fireTreeEntryChanged(this, path);
                }

                public void redo() throws CannotRedoException {
                    super.redo();
                    entry.setName(redoValue);
                    fireTreeEntryChanged(this, path);
                }

                private static final String presentationName = "edit value";
                public String getPresentationName() { return presentationName; }
            }
        );
        fireTreeEntryChanged(this, path);
    }

    /**
     * For a non-root path, the event names the parent path, the child's index and the child
     * itself, which treeNodesChanged requires.
     */
    public TreeModelEvent mkChildEvent(Object source, TreePath path) {
        TreePath parentPath = path.getParentPath();
        TEntry entry = (TEntry) path.getLastPathComponent();
        // a path of length 1 has no parent
        return parentPath == null
            ? new TreeModelEvent(source, path)
            : new TreeModelEvent(
                source,
                parentPath,

                new int[] { getIndexOfChild(parentPath.getLastPathComponent(), entry) },
                new Object[] { entry }
            )
        ;
    }

    public void fireTreeEntryChanged(Object source, TreePath path) {
        TreeModelEvent event = mkChildEvent(source, path);
        Object[] listeners = treeModelListener.getListenerList();
        // EventListenerList stores pairs of class and listener in one array, so the loop steps by
        // 2 from the end. The listener added last is notified first.
        for(int i = listeners.length - 2 ; i >= 0 ; i -= 2) {
            if(listeners[i] == TreeModelListener.class) {
                ((TreeModelListener) listeners[i + 1]).treeNodesChanged(event);
            }
        }
    }

    /**
     * Call only after the entry is in its parent's children; otherwise the index would be -1. A
     * root entry has no parent, so nothing is fired.
     */
    public void fireTreeEntryInserted(Object source, TEntry entry) {
        TEntry parent = entry.getParent();
        if(parent == null) {
            return;
        }
        TreeModelEvent event = new TreeModelEvent(
            source,
            parent.getPath(),
            new int[] { getIndexOfChild(parent, entry) },
            new Object[] { entry }
        );
        Object[] listeners = treeModelListener.getListenerList();
        for(int i = listeners.length - 2 ; i >= 0 ; i -= 2) {
            if(listeners[i] == TreeModelListener.class) {
                ((TreeModelListener) listeners[i + 1]).treeNodesInserted(event);
            }
        }
    }

    /**
     * Takes a ready event because, once the child is gone, getIndexOfChild can no longer find its
     * index. Build it, for example with mkChildEvent, before removing.
     */
    public void fireTreeEntryRemoved(TreeModelEvent event) {
        Object[] listeners = treeModelListener.getListenerList();
        for(int i = listeners.length - 2 ; i >= 0 ; i -= 2) {
            if(listeners[i] == TreeModelListener.class) {
                ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(event);
            }
        }
    }

    /**
     * Covers the subtree at the given path; setRoot uses it with the new root so the whole tree
     * reloads.
     */
    public void fireTreeStructureChanged(Object source, TreePath path) {
        TreeModelEvent event = new TreeModelEvent(source, path);
        Object[] listeners = treeModelListener.getListenerList();
        for(int i = listeners.length - 2 ; i >= 0 ; i -= 2) {
            if(listeners[i] == TreeModelListener.class) {
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(event);
            }
        }
    }

    // interface methods
    public void addTreeModelListener(TreeModelListener listener) {
        treeModelListener.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        treeModelListener.remove(TreeModelListener.class, listener);
    }

    /**
     * Passes a fresh empty map to the root for the recursive consistency check.
     */
    public void check() {
        root.check(new HashMap());
    }

}
