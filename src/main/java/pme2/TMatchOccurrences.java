package pme2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Keeps list of TMatchGroup or TMatchLeaf for the same pattern
// a list is used even if there is only one leaf

public class TMatchOccurrences extends TEntry implements Cloneable {

    // the array which is the contents of the instance
    private List list = null;

    // pattern of all occurrences
    private TPatternElement pattern = null; // set from first TMatchGroup added

    private TMatchOccurrences(TEntry parent) {
        super(parent);
    }

    public static TMatchOccurrences createRaw(TEntry parent) {
        // just call the constructor, do not do anything else
        TMatchOccurrences l = new TMatchOccurrences(parent);
        return l;
    }

    // clone inserts the same cloned children in the clone
    public Object clone() throws CloneNotSupportedException {
        TMatchOccurrences p = (TMatchOccurrences) super.clone();
        p.list = p.cloneArrayList(list);
        return p;
    }

    public static TMatchOccurrences create(TEntry parent) {
        TMatchOccurrences o = createRaw(parent);
        o.list = new ArrayList();
        return o;
    }

    // returns a list without parent wrapping a single occurrence
    public static TMatchOccurrences createDummy(TMatchGroup occurrence) {
        // It has no parent, so startOffset returns 0 for it and it belongs to no tree.
        TMatchOccurrences o = createRaw(null);
        o.list = new LinkedList();
        o.list.add(occurrence);
        o.pattern = occurrence.patternGet();
        return o;
    }

    /**
     * getList exists so that XML saves the list as one entry
     */
    public List getList() {
        return list;
    }

    /**
     * setList exists so that XML load sets the list in one call
     */
    public void setList(List value) {
        Assert.that(list == null, "TMatchOccurrences.setList only called by XML load");
        list = value; // precondition insures list was not set before
    }

    public void fixPattern() {
        // An empty list leaves the current pattern unchanged.
        if (list.size() > 0) pattern = ((TMatchGroup) (list.get(0))).patternGet();
    }

    //   returns number of occurrences matched at a map value
    public int count() {
        return list.size();
    }

    //   return ith occurrence, 0=first, null if i >= list size
    public TMatchGroup occurrence(int i) {
        // Only indexes at or past the end return null; a negative index throws from the list.
        if (i >= list.size()) return null;
        return (TMatchGroup) list.get(i);
    }

    //   return first occurrence or null if list is empty
    public TMatchGroup first() {
        if (list.size() < 1) return null;
        return (TMatchGroup) list.get(0);
    }

    //   return last occurrence, or null if list is empty
    public TMatchGroup last() {
        if (list.size() < 1) return null;
        return (TMatchGroup) list.get(list.size() - 1);
    }

    public void add(TMatchGroup mapGroup) {
        // Every occurrence shares one pattern: the first addition fixes it and any later mismatch
        // fails the assertion.
        if (pattern == null) pattern = mapGroup.patternGet();
        else Assert.that(pattern == mapGroup.patternGet());
        list.add(mapGroup);
    }

    public void add(int index, TMatchGroup mapGroup) {
        // Same pattern rule as add(TMatchGroup).
        if (pattern == null) pattern = mapGroup.patternGet();
        else Assert.that(pattern == mapGroup.patternGet());
        list.add(index, mapGroup);
    }

    public void set(int index, TMatchGroup mapGroup) {
        // Same pattern rule as add; replacing an entry cannot change the list's pattern.
        if (pattern == null) pattern = mapGroup.patternGet();
        else Assert.that(pattern == mapGroup.patternGet());
        list.set(index, mapGroup);
    }

    public TMatchGroup remove(int index) {
        // Removing the only occurrence clears the pattern, so the next addition may set a
        // different one.
        if (index == 0 && list.size() == 1) {
            pattern = null;
        }
        return (TMatchGroup) list.remove(index);
    }

    public void clear() {
        list.clear();
        pattern = null;
    }

    public int indexOf(TMatchGroup mapGroup) {
        return list.indexOf(mapGroup);
    }

    /**
     * @return index of occurrence, -1 if not included
     */
    public int indexAt(int offset) {
        // Occurrences are taken in ascending end order, and the first one ending after offset
        // holds it. With ends 5 and 9, offset 4 gives 0, offset 5 gives 1, and offset 9 gives -1.
        for (int i = 0; i < list.size(); i++) {
            TMatchGroup occurrence = occurrence(i);
            if (offset < occurrence.getEndOffset()) return i;
        }
        return -1;
    }

    public TPatternElement pattern() {
        return pattern;
    }

    /**
     * @return if offset is inside an occurrence of the list, return its occurrenceNumber,
     * otherwise, -1
     */
    public int occurrenceNumberAt(int offset) {
        for (int i = 0; i < list.size(); i++) {
            TMatchGroup mapGroup = (TMatchGroup) list.get(i);

            // Same search as indexAt, over the raw list.
            if (offset < mapGroup.getEndOffset()) return i;
        }
        return -1;
    }

    /**
     * @return if offset is inside an occurrence of the list, return it
     * otherwise, null
     */
    public TMatchGroup occurrenceAt(int offset) {
        for (int i = 0; i < list.size(); i++) {
            TMatchGroup mapGroup = (TMatchGroup) list.get(i);
            if (offset < mapGroup.getEndOffset()) return mapGroup;
        }
        return null;
    }

    public int endOffset() {
        // An empty list has zero length, so it ends where it starts.
        if (list.size() > 0) return last().getEndOffset();
        return startOffset();
    }

    public int startOffset() {
        // The first entry starts where the parent group starts, and each later entry starts where
        // the entry before it ends. With entries ending at 4 and 7, the third entry starts at 7.
        if (parent != null && parent instanceof TMatchGroup) {
            TMatchGroup match = (TMatchGroup) parent;
            int thisIndex = match.getMapEntries().indexOf(this);

            // This list must appear in the parent's entries, or no start can be derived.
            Assert.that(thisIndex >= 0, "TMatchOccurrences must be child of parent");

            if (thisIndex == 0) return match.getStartOffset();
            else return match.occurrences(thisIndex - 1).endOffset();
        } else {
            return 0;
        }
    }

    public void dump(String prefix) {
        Assert.debugPrintln(prefix + toString());
        // A raw instance may still have a null list.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ((TMatchGroup) list.get(i)).dump(prefix + "  ");
            }
        }
    }

    public String toString() {
        if (Assert.isDebug())
            return (list == null ? 0 : list.size()) + " iterations " + dumpId + " pat:" + pattern;
        else return "iterations";
    }
}
