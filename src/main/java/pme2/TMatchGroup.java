package pme2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * A group of MatchOccurrences forming a MatchEntry.
 * 
 * A grouping of MatchOccurrences list forms a single MatchEntry.
 * <p> A TGroup(p1,p2,p3..) contains a List of MatchOccurrences associated with pattern elements as follows
 * Group(p1,p2,p3..)
 *   entry pattern offset
 *   0 0     p1
 *   0 1            o
 *   0 2            _
 *   0 3            p
 *   0 4            a
 *   0 5            t
 *   1 0     p2
 *   1 1            o
 *   1 2            _
 *   1 3            p
 *   1 4            a
 *   1 5            t
 *   1 6            t
 *   1 7            e
 *   1 8            r
 *   1 9            n
 *   2 1     p3
 *   2 2            c
 *   
 */
public class TMatchGroup 
  extends TEntry 
  implements Cloneable
{
  /** A List of TMatchOccurrences: one entry for each element in the rules pattern list */ 
  private List mapEntries;
  /** The rules pattern; should be a PGroup */
  protected TPatternElement pattern;
  /** Reference to the editor's document */
  protected Document document;
  
  
  /** Construct a new MatchEntry.
   * @param parent  the parent TEntry (may be a MatchOccurrences)
   */
  protected TMatchGroup(TEntry parent) {
    super(parent);
  }
  
  /** Construct a new, partial, instance.
   */
  public static TMatchGroup createRaw(TEntry parent) {
    final TMatchGroup entry = new TMatchGroup(parent);
    return entry;
  }

  /** Clone the specified match entry.
   * @return the cloned object
   */
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies the list reference, so the field is replaced by the result of
    // cloneArrayList.
    final TMatchGroup p = (TMatchGroup)super.clone();
    p.mapEntries = p.cloneArrayList(mapEntries);
    return p;
  }

  public static TMatchGroup create(TEntry parent,
    TPatternElement pattern,
    Document document
  ) {
    final TMatchGroup entry = createRaw(parent);
    entry.pattern = pattern;
    entry.document = document;
    entry.mapEntries = new ArrayList();
    return entry;
  }
  /** Create new MatchOccurrences TEntry, associate with pattern, and add to mapEntries.
   */
  public static TMatchGroup create(TMatchGroup parent,
    int index,
    TPatternElement pattern
  ) {
    // The new occurrence list goes in at index and shifts later slots right. The returned group is
    // its first occurrence and has an empty map.
    final TMatchOccurrences occurrenceList = TMatchOccurrences.create(parent);
    final TMatchGroup entry = create(occurrenceList, pattern, parent.document);
    occurrenceList.add(entry);
    parent.mapEntries.add(index, occurrenceList);
    return entry;
  }
  
  /**
   * Create a new occurrence with the same pattern and document and append it
   * to the occurrence list this group belongs to.
   **/
  public TMatchGroup createOccurrence() {
    final TMatchOccurrences occurrenceList = occurrences();
    final TMatchGroup entry = create(occurrenceList, pattern, document);
    occurrenceList.add(entry);
    return entry;
  }
  
  public TPatternElement patternGet() {
    return pattern;
  }
  
  public void setPattern(TPatternElement pattern) {
    this.pattern = pattern;
  }
  
  /**
   * List of (TMatchOccurrences,TMatchEntry)
   * Each entry in the pattern list has a corresponding entry in this match list
   */
  public List getMapEntries() {
    return mapEntries;
  }

  public void setMapEntries(List mapEntries) {
    // Allowed only once. A second call reports a message and keeps the existing list.
    if (this.mapEntries != null) {
      showMessage("TMatchGroup setMapEntries should only be invoked at creation");
    } else {
      this.mapEntries = mapEntries;
    }
  }
  
  protected TMatchOccurrences occurrences(int childIndex) {
    if (mapEntries == null) return null;
    if (mapEntries.size() <= childIndex) return null;
    return (TMatchOccurrences)mapEntries.get(childIndex);
  }
  
  /**
   * Parent of a TMatchGroup must be a TMatchOccurrences, unless the occurrences list is a dummy:
   * this occurs if we called TMatchLeaf.create which created the parent occurrence list as a dummy
   * instead of taking an empty slot. return this dummy. 
   **/
  private TMatchOccurrences occurrences() {
    if (parent instanceof TMatchOccurrences) {
      return (TMatchOccurrences)parent;
    } else {
      return TMatchOccurrences.createDummy(this);
    }
  }
  
  /**
   * Return the group owning the occurrence list this group belongs to, or null if there is none.
   **/
  protected TMatchGroup parentGroup() {
    if (parent == null) {
      return null;
    } else if (parent.parent instanceof TMatchGroup) {
      return (TMatchGroup)parent.parent;
    } else {
      return null;
    }
  }
  
  /**
   * Set the document in this and all child matches, changing from old to new.
   */
  public void setDocument(Document document) {
    this.document = document;
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      for (int j=0; j<occurrenceList.count(); j++) {
        final TMatchGroup mapEntry = occurrenceList.occurrence(j);
        mapEntry.setDocument(document);
      }
    }
  }

  /**
   * Fix the assocation of patterns from temporary patterns to real patterns, replacing old by new.
   * 
   * For the moment we ignore removed (and hence saved) or new patterns.
   * 
   * occurrence[i].entry[j] <-- select(new).pattern[i] <--> select(old).pattern[i].pattern[j]
   * where occurrence[i].entry[j] ~~~ select(old).pattern[i].entry[j].pattern
   */
  public void fixPatterns(TPatternElement pattern) {
    // The pattern is set before the checks. Slot i of every occurrence is fixed against pattern
    // element i, so both lists must be the same size.
    setPattern(pattern);
    // recurse down pattern tree matching up code
    Assert.that(pattern instanceof TPatternGroup, "Leaf expected");
    final List patternElements = ((TPatternGroup)pattern).getPatternElements();
    Assert.that(patternElements.size()==mapEntries.size(), "pattern missmatch");
    for (int i=0; i<patternElements.size(); i++) {
      final TPatternElement pat = (TPatternElement)patternElements.get(i);
      final TMatchOccurrences occurrenceList = occurrences(i);
      for (int j=0; j<occurrenceList.count(); j++) {
        occurrenceList.occurrence(j).fixPatterns(pat);
      }
      occurrenceList.fixPattern();
    }
  }
  
  /**
   * Depth-first walk in document order. The started flag turns on at start and off at end, and the
   * returned value carries it into the following siblings. The check on end runs before the leaf
   * update, so the start leaf gets the new end offset but the end leaf does not.
   */
  private boolean resetLeafPosition(TMatchGroup start, TMatchGroup end, boolean started, int offset) {
    if (this == start) started = true;
    if (this == end) started = false;
    
    if (this instanceof TMatchLeaf) {
      if (started) ((TMatchLeaf)this).setEndOffset(offset);
      return started;
    }
    
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      for (int j=0; j<occurrenceList.count(); j++) {
        final TMatchGroup mapEntry = occurrenceList.occurrence(j);
        started = mapEntry.resetLeafPosition(start, end, started, offset);
      }
    }
    return started;
  }
  
  /**
   * Set the end offset of every leaf from this group up to end to the specified offset.
   */
  public void resetLeafPosition(TMatchGroup end, int offset) {
    // walk from the root of the tree
    TMatchGroup top = this;
    // Climb to the root through parentGroup, two levels per step (group, occurrence list, group).
    // Start and end can sit in different subtrees, and the flag only threads correctly when the
    // walk begins at the top.
    for (TMatchGroup parent = top.parentGroup(); parent != null; parent = top.parentGroup()) {
      top = parent;
    }
    top.resetLeafPosition(this, end, false, offset);
  }

  /**
   * Save the end offsets of all child matches.
   */
  public void saveEndOffsets() {
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      for (int j=0; j<occurrenceList.count(); j++) {
        final TMatchGroup mapEntry = occurrenceList.occurrence(j);
        mapEntry.saveEndOffsets();
      }
    }
  }
  
  private void takeEntry(TMatchGroup donor, int fromIndex, int toIndex) {
    final TMatchOccurrences m = (TMatchOccurrences)donor.mapEntries.remove(fromIndex);
    m.setParent(this);
    mapEntries.add(toIndex, m);
  }
  
  /**
   * toIndex advances with each move, so the donor's slots keep their order and are re-parented to
   * this group.
   */
  private void takeAllEntries(int toIndex, TMatchGroup donor) {
    while (donor.mapEntries.size() > 0) {
      final TMatchOccurrences m = (TMatchOccurrences)donor.mapEntries.remove(0);
      m.setParent(this);
      mapEntries.add(toIndex++, m);
    }
  }
  
  public TMatchOccurrences remove(int index) {
    if (mapEntries == null) return null;
    if (mapEntries.size() <= index) return null;
    return (TMatchOccurrences)mapEntries.remove(index);
  }
  
  /**
   * Returns the slot index, not the occurrence number within the slot.
   */
  public int indexOf(TMatchGroup child) {
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      final int index = occurrenceList.indexOf(child);
      if (index>=0) return i;
    }
    return -1;
  }
  
  /**
   * The first slot whose last occurrence ends after offset; this relies on slots being in offset
   * order. Empty slots are skipped, and -1 means offset is at or past the end.
   */
  public int indexAt(int offset) {
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchGroup group = occurrences(i).last();
      if (group != null && offset < group.getEndOffset()) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * The offset of the end of this match is the end of its last non-empty child.
   * 
   * We can assume the children list is sorted
   */
  public int getEndOffset() {
    // Scans backwards past empty slots and returns -1 when every slot is empty.
    for (int i=mapEntries.size()-1; i>=0; i--) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      if (occurrenceList.count() > 0) {
        final TMatchGroup mapEntry = occurrenceList.last();
        if (mapEntry != null) {
          return mapEntry.getEndOffset();
        }
      }
    }
    return -1;
  }

  /**
   * returns start offset of this group ... 
   */
  public int getStartOffset() {
    // The first occurrence starts where its list starts; any later one starts where the previous
    // occurrence ends.
    final TMatchOccurrences occurrences = occurrences();
    final int thisIndex = occurrences.indexOf(this);
    Assert.that(thisIndex>=0, "TMatchGroup must be child of parent");
    if (thisIndex==0) {
      return occurrences.startOffset();
    } else {
      return occurrences.occurrence(thisIndex-1).getEndOffset();
    }
  }

  /**
   * Steps back through earlier slots. An empty slot sets occurrence to 0, so the loop moves on
   * past it. When no earlier slot remains, the search continues from the parent group, and the
   * result can then be a group at that level. Returns null at the root.
   */
  private TMatchGroup findPreceeding() {
    // find group preceeding this
    final TMatchGroup parent = parentGroup();
    if (parent==null) return null;  // first group, no preceeding
    int indexInParent = parent.indexOf(this);
    Assert.that(indexInParent>=0, "child must be in parents group");
    TMatchOccurrences occurrences = parent.occurrences(indexInParent);  // note: may be dummy
    int occurrence = occurrences.indexOf(this);
    while (occurrence==0) {
      if (--indexInParent < 0) return parent.findPreceeding();
      occurrences = parent.occurrences(indexInParent);  // note: may be dummy
      occurrence = occurrences.count();
    }
    Assert.that(occurrence > 0, "occurrence must be in occurrences");
    return occurrences.occurrence(occurrence-1);
  }

  /**
   * Descends while both offsets fall into the same occurrence of the same group slot. endOffset is
   * exclusive: for the range 10..20, offset 19 is tested.
   */
  public TMatchGroup findPage(int startOffset, int endOffset) {
    final int startIndex = indexAt(startOffset);
    final int endIndex = indexAt(endOffset-1);
    Assert.that(startIndex>=0 && endIndex>=0);
    if (startIndex==endIndex && occurrences(startIndex).pattern() instanceof TPatternGroup) {
      final int startOccurrence = occurrences(startIndex).indexAt(startOffset);
      final int endOccurrence = occurrences(startIndex).indexAt(endOffset-1);
      if (startOccurrence==endOccurrence) {
        return occurrences(startIndex).occurrence(startOccurrence).findPage(startOffset, endOffset);
      }
    }
    return this;
  }

  /**
   *  find leaf containing offset
   */
  public TMatchLeaf findLeafAt(int offset) {
    // An offset past every slot falls back to the last leaf of this page.
    final int index = indexAt(offset);
    if (index < 0) {
      // offset is beyond last leaf for this page
      return findLastLeaf();
    } else {
      return occurrences(index).occurrenceAt(offset).findLeafAt(offset);
    }
  }
  
  /**
   *  find last leaf in this page
   */
  public TMatchLeaf findLastLeaf() {
    // Only the last slot is consulted; if it is empty the result is null even when earlier slots
    // hold leaves.
    if (mapEntries.size() == 0) return null;
    if (occurrences(mapEntries.size()-1).count() < 1) return null;
    return occurrences(mapEntries.size()-1).last().findLastLeaf();
  }
  
  
  /**
   *  return all occurrences of child record
   */
  public static List findInstancesOfChild(int childIndex, List matchGroups) {
    // Concatenates occurrences of slot childIndex from each group in turn.
    final List instances = new ArrayList();
    for (int i=0; i<matchGroups.size(); i++) {
      final TMatchGroup matchGroup = (TMatchGroup)matchGroups.get(i);
      if (matchGroup.occurrences(childIndex).count() != 0) {
        instances.addAll(matchGroup.occurrences(childIndex).getList());
      }
    }
    return instances;
  }

  
  
  /**
   * Return the line number at the specified offset.
   * <p> The line number is counted from zero.
   * <p> If offset is greater than or equal to the length,
   * then return the number of the last line + 1, which is also the mumber
   * of lines in the document.
   * @pre offset >= 0
   */
  public int getLineNumberAt(int offset) {
    // Children of the default root element are lines. For "ab\ncd" (length 5, two lines), offset 5
    // gives 2.
    Assert.that(offset >= 0);
    Element map = document.getDefaultRootElement();
    if (offset >= document.getLength()) {
      return map.getElementCount();
    }
    return map.getElementIndex(offset);
  }

  /**
   * return the offset of the start of the specified line.
   * <p> lines are counted from zero.
   * <p> If the line is beyond the last line, return the document length.
   * @pre lineNumber>=0
   */
  public int getOffsetOfLine(int lineNumber) {
     Assert.that(lineNumber >= 0);
     Element map = document.getDefaultRootElement();
     // A line past the last one maps to the document length, which mirrors getLineNumberAt.
     if (lineNumber >= map.getElementCount()) {
       return document.getLength();
     }
     Element lineElem = map.getElement(lineNumber);
     return lineElem.getStartOffset();
   }
   
   /**
   * Delete any structure associated with the occurrence of the specified child.
   * - line and any-line children are replaced by a TPatternAnyLine filler
   * - filler, guide text and value children are replaced by a TPatternFiller
   * - for a group, further occurrences are replaced by a filler and the
   *   children of the first occurrence are taken into this group
   * - end-line children are left alone
   */
  public void flatten(int index) {
    if (mapEntries == null) return;
    if (mapEntries.size() <= index) return;
    final TMatchOccurrences occurrenceList = occurrences(index);
    if (occurrenceList.count() < 1) return;  // no point including empty
    final TMatchGroup matchGroup0 = occurrenceList.occurrence(0);
    if (matchGroup0.pattern instanceof TPatternEndLine) return; // endline cannot be merged
    
    // Done before restructuring, because the pattern is shared: every other instance of this slot
    // becomes unmatched, and only this match is rebuilt to fit the changed pattern.
    unmatchOtherOccurrences();

    if (matchGroup0.pattern instanceof TPatternLine || matchGroup0.pattern instanceof TPatternAnyLine) {
      // change all occurrences in TMatchOccurrences to TAnyLine and delete
      replaceOccurrencesWithFiller(index, 0, TPatternAnyLine.class);
      remove(index);  // remove from this
    } else if (matchGroup0.pattern instanceof TPatternFiller
            || matchGroup0.pattern instanceof TPatternGuideText
            || matchGroup0.pattern instanceof TPatternValue
           ) {
      // change all occurrences to Filler and delete
      replaceOccurrencesWithFiller(index, 0, TPatternFiller.class);
      remove(index);  // remove from this
    } else { // group or other
      // flatten other occurrences into the first group
      Assert.that(matchGroup0.mapEntries != null, "TMatchGroup must have mapEntries");
      // if there are other occurrences, change to filler
      Class c;
      // The first occurrence is kept and later ones become a filler. Inside a line the filler is a
      // TPatternFiller; otherwise it is a TPatternAnyLine covering whole lines.
      if (occurrenceList.count() > 1) {
        if (pattern.isOnTheLine()) {
          c = TPatternFiller.class;
        } else {
          c = TPatternAnyLine.class;
        }
        replaceOccurrencesWithFiller(index, 1, c);    
      }
      // delete all occurrences and take first occurrence as group
      remove(index);
      // The first occurrence's slots move into this group starting at index, in their original
      // order.
      takeAllEntries(index, matchGroup0);
    }
  }
  
  /**
   * Recurses up to the root so it can gather every instance of this slot across all occurrences of
   * every ancestor. All instances share one pattern object.
   */
  private List getAllOccurrences(int childIndex) {
    // get all the occurrences of child at index 
    // collect all child occurrence lists from parents from the root
    final List allOccurrences = new ArrayList();
    
    if (parentGroup() == null) {
      allOccurrences.addAll(occurrences(childIndex).getList());
      return allOccurrences;
    }
    final int parentIndex = parentGroup().mapEntries.indexOf(parent);
    Assert.that(parentIndex>=0);
    final List parentOccurrences = parentGroup().getAllOccurrences(parentIndex);
    for (int i=0; i<parentOccurrences.size(); i++) {
      final TMatchGroup parentOccurrence = (TMatchGroup)parentOccurrences.get(i);
      Assert.that(parentOccurrence.pattern == pattern);
      // unmatched occurrences have no children to collect
      if (!(parentOccurrence instanceof TMatchUnmatched))
        allOccurrences.addAll(parentOccurrence.occurrences(childIndex).getList());
    }
    return allOccurrences;
  }
  
  /**
   * Each other instance is replaced at its own slot and occurrence number by an unmatched entry
   * that keeps its end offset. A root group has no other instances, so nothing is done.
   */
  private void unmatchOtherOccurrences() {
    final TMatchGroup parentGroup = parentGroup();
    // if have no parent, cannot change self !
    if (parentGroup == null) return;
    final int childIndex = parentGroup.mapEntries.indexOf(parent);
    Assert.that(childIndex>=0);
    final List allOccurrences = parentGroup.getAllOccurrences(childIndex);    
    // add unmatched for each instance other than this self
    for (int i=0; i<allOccurrences.size(); i++) {
      final TMatchGroup occurrence = (TMatchGroup)allOccurrences.get(i);
      if (occurrence != this) {
        final TMatchOccurrences occurrenceList = (TMatchOccurrences)occurrence.parent;
        final int occurrenceNumber = occurrenceList.indexOf(occurrence);
        TMatchUnmatched.create(occurrence.parentGroup(), childIndex, occurrenceNumber, occurrence.pattern, occurrence.getEndOffset());
      } 
    }
  }  
    
  /**
   * Replace all occurrences of the specified child,
   * starting from the occurrence index, with a
   * TPatternFiller or TPatternAnyLine.
   * if the following sibling pattern is of the filler type, reuse it;
   * if it is a TPatternFiller, set its attributes for the replaced range
   */
  private boolean replaceOccurrencesWithFiller(int childIndex, int fromOccurrence, Class fillerType) {
    // Returns true only when a new pattern element and slot were inserted at childIndex+1.
    // endOffset is read before the occurrences are deleted, and startOffset is computed only for
    // TPatternFiller.
    final TMatchOccurrences childOccurrences = occurrences(childIndex);
    Assert.that(childOccurrences.count() >= fromOccurrence);
    int endOffset = occurrences(childIndex).endOffset();
    int startOffset = 0;
    if (fillerType == TPatternFiller.class) {
      startOffset =
        fromOccurrence == 0 ?
        occurrences(childIndex).startOffset() :  // start of first child
        occurrences(childIndex).occurrence(fromOccurrence-1).getEndOffset();  // last end offset
    }
    // delete all occurrences from 'fromOccurrence'
    while (childOccurrences.count() > fromOccurrence) {
      childOccurrences.remove(fromOccurrence);
    }
    final TPatternGroup parentPattern = (TPatternGroup)pattern;
    // check following sibling is filler, return if it is
    if (parentPattern.getPatternElements().size()>childIndex+1
     && fillerType.isInstance(parentPattern.get(childIndex+1)))
    {
      // no need to insert filler, use following
      final TMatchOccurrences fillerOccurrences = occurrences(childIndex+1);
      // A following filler pattern that has no match yet gets a leaf ending where the removed
      // occurrences ended.
      if (fillerOccurrences.count()==0) {
        TMatchLeaf.create(this, childIndex+1, parentPattern.get(childIndex+1), endOffset);
      }
      if (fillerType == TPatternFiller.class) {
        TPatternElement filler = parentPattern.get(childIndex+1);
        String text;
        try {
          // setAttributesForMatching receives the whole document text plus the range, not a
          // substring.
          text = document.getText(0,document.getLength());
        } catch (BadLocationException ble) {
          throw new RuntimeException(ble);
        }
        filler.setAttributesForMatching(text, startOffset, endOffset);
      }
      return false;
    } else {
      // create new filler
      TPatternElement filler;
      if (fillerType == TPatternAnyLine.class) {
        filler = TPatternAnyLine.create(parentPattern);
      } else if (fillerType == TPatternFiller.class) {
        filler = TPatternFiller.create(parentPattern);
        String text;
        try {
          text = document.getText(0,document.getLength());
        } catch (BadLocationException ble) {
          throw new RuntimeException(ble);
        }
        filler.setAttributesForMatching(text, startOffset, endOffset);
      } else {
        Assert.that(false, "Filler is TPatternAnyLine or TPatternFiller");
        return false;
      }
      parentPattern.add(childIndex+1, filler);  // insert filler
      // create filler match at index+1
      TMatchLeaf.create(this, childIndex+1, filler, endOffset);
      return true;
    }
  } 
  
  /**
   * Occurrences of the start slot from the one containing startOffset onward, and occurrences of
   * the end slot after the one containing endOffset-1, are replaced by fillers. When the selection
   * begins at the first occurrence or ends at the last, that side is left alone. endOffset is
   * exclusive, hence the -1.
   */
  private void separateOccurrencesAtBoundaries(int startOffset, int endOffset, Class fillerType) {
    int startIndex = indexAt(startOffset);
    final int startOccurrence = occurrences(startIndex).occurrenceNumberAt(startOffset);
    if (startOccurrence!=0) {
      if (replaceOccurrencesWithFiller(startIndex, startOccurrence, fillerType)) startIndex++;
    }
    final int lastIndex = indexAt(endOffset-1);
    final int lastOccurrence = occurrences(lastIndex).occurrenceNumberAt(endOffset-1);
    if (lastOccurrence+1 != occurrences(lastIndex).count()) {
      replaceOccurrencesWithFiller(lastIndex, lastOccurrence+1, fillerType);
    }
  }

  /**
   * Split any leaves (fillers,etc) at segment boundaries. 
   * This prevents extraction of those leaves where not wanted. 
   */
  public void splitLeavesAtBoundaries(int startOffset, int endOffset) {
    // Boundaries are split before extraction so that a leaf straddling the selection is cut.
    // Any-line leaves are cut at whole-line starts; filler, value and guide-text leaves are cut at
    // the exact offset, and both halves then recompute their matching attributes from the full
    // text.
    int startIndex = indexAt(startOffset);
    TMatchGroup startGroup = occurrences(startIndex).occurrence(0);
    TPatternElement startPattern = startGroup.pattern;
    
    if (startPattern instanceof TPatternAnyLine) {
      int startLineNumber = getLineNumberAt(startOffset);
      int startLineOffset = getOffsetOfLine(startLineNumber);
      if (startLineOffset != startGroup.getStartOffset()) {
        split(startIndex, startLineOffset);
      }
    } else if (startPattern instanceof TPatternFiller 
            || startPattern instanceof TPatternValue
            || startPattern instanceof TPatternGuideText
          ) {
      if (startGroup.getStartOffset() < startOffset) {
        TMatchLeaf newGroup = split(startIndex, startOffset);
        String text;
        try {
          text = document.getText(0,document.getLength());
        } catch (BadLocationException ble) {
          throw new RuntimeException(ble);
        }
        newGroup.pattern.setAttributesForMatching(text, newGroup.getStartOffset(), newGroup.getEndOffset());
        startPattern.setAttributesForMatching(text, startGroup.getStartOffset(), startGroup.getEndOffset());
      }
    } 
    
    int lastIndex = indexAt(endOffset-1);
    TMatchGroup lastGroup = occurrences(lastIndex).last();
    TPatternElement lastPattern = lastGroup.pattern;
    
    if (lastPattern instanceof TPatternAnyLine) {
      int endLineNumber = getLineNumberAt(endOffset);
      int endLineOffset = getOffsetOfLine(endLineNumber);
      // Round the end up to a line start. With lines starting at 0, 10 and 20 and endOffset 15,
      // line 1 starts at 10, which is below 15, so the cut moves to 20.
      if (endLineOffset < endOffset) endLineOffset = getOffsetOfLine(endLineNumber+1);
      if (endLineOffset != lastGroup.getEndOffset()) {
        split(lastIndex, endLineOffset);
      }
    } else if (lastPattern instanceof TPatternFiller
            || lastPattern instanceof TPatternValue
            || lastPattern instanceof TPatternGuideText
            ) 
    {
      if (lastGroup.getEndOffset() > endOffset) {
        TMatchLeaf newGroup = split(lastIndex, endOffset);
        String text;
        try {
          text = document.getText(0,document.getLength());
        } catch (BadLocationException ble) {
          throw new RuntimeException(ble);
        }
        newGroup.pattern.setAttributesForMatching(text, newGroup.getStartOffset(), newGroup.getEndOffset());
        lastPattern.setAttributesForMatching(text, lastGroup.getStartOffset(), lastGroup.getEndOffset());
      }
    }
    
    
  } 
  
  /**
   * Create new pattern and insert at startIndex...endIndex.
   */
  public TMatchGroup insertPattern(
        TPatternElement newPattern,
        int startOffset,
        int endOffset,
        Class  fillerType){
    
    //adjusting for when selection end is at beginning of a line
    //selecting bottom change our end offset to the end offset of the above line
    TMatchGroup enclosingGroup = findPage(startOffset, endOffset);
    // A page selection that starts exactly at a line and reaches its end (the +1 allows for the
    // newline) is lifted to the line's parent group, so the whole line becomes a child of the new
    // page.
    if (newPattern instanceof TPatternPage 
     && enclosingGroup.pattern instanceof TPatternLine
     && enclosingGroup.getEndOffset() <= endOffset+1
     && enclosingGroup.getStartOffset() == startOffset
    ) {
      enclosingGroup = enclosingGroup.parentGroup();
    }
    
    // The order matters. Other instances are unmatched first, then occurrences are separated, then
    // leaves are split. Splitting inserts slots, so indexAt must run only after all three.
    enclosingGroup.unmatchOtherOccurrences();
    enclosingGroup.separateOccurrencesAtBoundaries(startOffset, endOffset, fillerType);
    enclosingGroup.splitLeavesAtBoundaries(startOffset, endOffset);
    

    return enclosingGroup.insertNewPattern(newPattern, 
      enclosingGroup.indexAt(startOffset),
      enclosingGroup.indexAt(endOffset-1)
    );
  }
  
  /**
   * Capture the end offset before any slots are removed. The new pattern goes in at firstIndex,
   * which pushes the old elements to firstIndex+1..lastIndex+1; each is then removed from
   * firstIndex+1. With first 2 and last 4, the new pattern is at 2, the old ones move to 3..5, and
   * three removals at 3 take them all.
   */
  private TMatchGroup insertNewPattern(TPatternElement newPattern, int firstIndex, int lastIndex) {
    int endOffset = occurrences(lastIndex).last().getEndOffset();

    ((TPatternGroup)pattern).add(firstIndex, newPattern);
    for (int i=firstIndex; i<=lastIndex; i++) {
      TPatternElement child = ((TPatternGroup)pattern).remove(firstIndex+1);
      if (newPattern instanceof TPatternPage) {
        ((TPatternGroup)newPattern).add(child);
      }
    }
    
    TMatchGroup matchGroup;
    if (newPattern instanceof TPatternPage) {
      // create inserts a new map slot at firstIndex, so the old child slots now start at
      // firstIndex+1, and takeEntry keeps reading from there.
      matchGroup = create(this, firstIndex, newPattern);
      // For any-of, each old child becomes its own occurrence. Every occurrence gets
      // lastIndex-firstIndex empty slots, then its own child is taken into slot i. With three
      // children the result is three occurrences of three slots each, and occurrence i holds its
      // child at slot i.
      if (newPattern instanceof TPatternAnyOf) {
        TMatchGroup matchGroupOccurrence = matchGroup;
        for (int i = 0; i <= lastIndex-firstIndex; i++) {
          if (i != 0) matchGroupOccurrence = matchGroup.createOccurrence();
          for (int j=firstIndex; j<lastIndex; j++) {
            matchGroupOccurrence.getMapEntries().add(TMatchOccurrences.create(matchGroupOccurrence));
          }
          matchGroupOccurrence.takeEntry(this, firstIndex+1, i);
        }
      } else {
        for (int i = 0; i <= lastIndex-firstIndex; i++) {
          // create single new occurrence
          // move siblings from startindex to end to new group
          matchGroup.takeEntry(this, firstIndex+1, i);
        }
      }
      ((TPatternGroup)newPattern).getMinOccurrences().setValue(0);
      ((TPatternGroup)newPattern).getMaxOccurrences().setValue(Integer.MAX_VALUE);
    } else {
      // use type of match leaf corresponding to new pattern type
      // delete old leaves from firstIndex to lastIndex, adjusting indices
      for (int i = firstIndex; i<= lastIndex; i++) {
        this.remove(firstIndex);
      }
      if (newPattern instanceof TPatternLine) {
       matchGroup = create(this, firstIndex, newPattern);
      } else {
        matchGroup = TMatchLeaf.create(this, firstIndex, newPattern, endOffset);
        try {
          newPattern.setAttributesForMatching(
            document.getText(0,document.getLength()),
            matchGroup.getStartOffset(), 
            endOffset
          );
        } catch (BadLocationException ble) {
          throw new RuntimeException(ble);
        }
      }        
    }
    
    return matchGroup;
  } // insertNewPattern
  
  /**
   * End all siblings at or before the specified offset.
   * <p> This must be invoked after end of line has been set so the new end includes the eoln.
   * @param offset  the offset after which nothing else will be appended
   */
  public void endAllAtOrBefore(int offset) {
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      for (int j=0; j<occurrenceList.count(); j++) {
        final TMatchGroup mapEntry = occurrenceList.occurrence(j);
        mapEntry.endAllAtOrBefore(offset);
      }
    }
  }

  
  public TMatchGroup findEnclosingLineMatch() {
    TMatchGroup enclosingLine = this;
    while (enclosingLine!=null && !(enclosingLine.pattern instanceof TPatternLine)) {
      enclosingLine = enclosingLine.parentGroup();
    }
    return enclosingLine;
  }
  
  /**
   * <li> unmatch all occurrences so can create leaves
   * <li> separate occurrences at insertion point
   * <li> close off line at insertion point (assumes that all children end before the line)
   *      we cheat here: only set end offset of EndLine pattern
   * <li> create new group with new line, filler and endofline patterns that match
   *      from the breakpoint to the old end of line
   **/
  public TMatchGroup insertLine(int offset) {
    // The offset is passed as both start and end so the occurrences are separated at that single
    // point. The old end offset is saved before endAllAtOrBefore shortens the line.
    TMatchGroup enclosingLine = findEnclosingLineMatch();
    Assert.that(enclosingLine != null, "must have enclosing line");
    TMatchGroup enclosingGroup = enclosingLine.parentGroup();
    Assert.that(enclosingGroup != null, "must have enclosing group");

    enclosingGroup.unmatchOtherOccurrences();
    enclosingGroup.separateOccurrencesAtBoundaries(
      offset,
      offset,
      TPatternFiller.class
    );
    
    int endOffset = enclosingLine.getEndOffset();
    
    enclosingLine.endAllAtOrBefore(offset);
    Assert.that(enclosingLine.occurrences(enclosingLine.mapEntries.size()-1).first().pattern
      instanceof TPatternEndLine, 
      "line must end with endline"
    );
    ((TMatchLeaf)enclosingLine.occurrences(enclosingLine.mapEntries.size()-1).first())
      .setEndOffset(offset+1);
    
    final int lineIndex = enclosingGroup.indexOf(enclosingLine);
    final TPatternLine      line = TPatternLine.create(null);
    ((TPatternGroup)enclosingGroup.pattern).add(lineIndex+1, line);
    final TPatternFiller    filler = TPatternFiller.create(line);
    line.add(filler);
    final TPatternEndLine   endLine = TPatternEndLine.create(line);
    line.add(endLine);
    
    final TMatchGroup lineMap = create(enclosingGroup, lineIndex+1, line);
    TMatchLeaf.create(lineMap, 0, filler, endOffset-1);
    TMatchLeaf.create(lineMap, 1, endLine, endOffset);
    
    return enclosingGroup;
  }
  
  /**
   * Clones the leaf's pattern and inserts the clone before it, at index. The new leaf at index
   * ends at offset, so it covers the part before offset, and the original leaf, now at index+1,
   * keeps the rest.
   */
  private TMatchLeaf split(int index, int offset) {
    final TMatchLeaf matchLeaf = (TMatchLeaf)occurrences(index).occurrence(0);
    TPatternElement newPattern = null;

    try {
      newPattern = (TPatternElement) matchLeaf.pattern.clone();
    } catch (CloneNotSupportedException cns) {
      Assert.that(false);
    }
    Assert.that(!(matchLeaf.pattern instanceof TPatternGroup));
    ((TPatternGroup)pattern).add(index, newPattern);
    return TMatchLeaf.create(this, index, newPattern, offset);
  }
  
  
  /**
   * Highlights this group's whole range, then its children in order, passing each child's returned
   * offset on as the next child's start.
   */
  public int redoHighlighting(GUITextArea textArea, int startOffset) {
    pattern.redoHighlighting(textArea, startOffset, getEndOffset());
    int offset = startOffset;
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrenceList = occurrences(i);
      for (int j=0; j<occurrenceList.count(); j++) {
        final TMatchGroup mapEntry = occurrenceList.occurrence(j);
        offset = mapEntry.redoHighlighting(textArea, offset);
      }
    }
    return offset;
  }
  
  /**
   * Check we have valid children 
   */
  public void checkAlignmentWith(TPatternElement pattern) {
    // Recursive consistency check. Each group must hold the given pattern, have one slot per
    // pattern element and no null entries; any breach throws with both sides described.
    if (pattern != this.pattern) {
      throw new RuntimeException("checkAlignmentWith pattern mismatch pattern: <"
        + pattern.toString()
        + "> <"
        + this
        + ">"
      );
    }
    
    if (!(pattern instanceof TPatternGroup)) {
      throw new RuntimeException("checkAlignmentWith found leaf pattern: <"
        + pattern.toString()
        + "> associated with a group: <"
        + this
        + ">" 
      );
    }
    final List patternElements = ((TPatternGroup)pattern).getPatternElements();
    if (patternElements.size() != mapEntries.size()) {
      throw new RuntimeException("checkAlignmentWith found pattern <"
        + pattern.toString()
        + "> size: "
        + patternElements.size()
        + " associated with group <"
        + this.toString()
        + "> size: "
        + mapEntries.size()
        + ">" 
      );
    }
    for (int i=0; i<mapEntries.size(); i++) {
      final TMatchOccurrences occurrences = (TMatchOccurrences)mapEntries.get(i);
      if (occurrences == null) {
        throw new RuntimeException("checkAlignmentWith found null occurrence list at index "
          + i
          + " of pattern <"
          + pattern.toString()
          + "> associated with group <"
          + this.toString()
          + ">" 
        );
      }
      for (int j=0; j<occurrences.count(); j++) {
        final TMatchGroup g = occurrences.occurrence(j);
        if (g == null) {
          throw new RuntimeException("checkAlignmentWith found null occurrence entry at index "
            + i
            + " occurrence "
            + j
            + " of pattern <"
            + pattern.toString()
            + "> associated with group <"
            + this.toString()
            + ">" 
          );
        }
        g.checkAlignmentWith((TPatternElement)patternElements.get(i));
      }
    }
  }

  /** Dump the tree starting from this entry. */
  public void dump(String prefix) {
    Assert.debugPrintln(prefix + toString());
    if (mapEntries != null) {
      for (int i=0; i<mapEntries.size(); i++) {
        ((TMatchOccurrences)mapEntries.get(i)).dump(prefix+"  ");
      }
    }
  }

  public String toString() {
    if (Assert.isDebug()) {
      return ("match(pat:"
        + (pattern==null ? -1 : pattern.dumpId)
        + ") "
        + dumpId
      );
    } else {
      return "match";
    }
  }

}
