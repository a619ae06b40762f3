package pme2;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;

// leaf node in match tree, specialized by TMatchUnmatched
//
// TMatchLeaf and TMatchGroup intertwine: each leaf is wrapped in a TMatchOccurrences
// list that appears in the map entries of its parent TMatchGroup

public class TMatchLeaf extends TMatchGroup {
	private Position endPos; // end position in the document, null until a document is set
	// end offset kept while there is no document, applied when the document is set
	private int pendingEndOffset;

	protected TMatchLeaf(TEntry parent) {
		super(parent);
	}

	public static TMatchGroup createRaw(TEntry parent) {
		// just call the constructor, do not do anything else
        TMatchLeaf m = new TMatchLeaf(parent);
		return m;
	}

	/**
	 * creates, inserts into mapEntries list of parent at index, and returns TMatchLeaf
	 * endOffset<0 means same as startOffset
	 */
	public static TMatchLeaf create(TMatchGroup parent, int index, TPatternElement pattern, int endOffset) {
		TMatchOccurrences l = TMatchOccurrences.create(parent);
		// The leaf is parented to its own new occurrences list, not directly to the group.
		TMatchLeaf m = (TMatchLeaf) createRaw(l);

		// The document is copied before setEndOffset, so the end position is created right away
		// instead of being parked in pendingEndOffset.
		m.document = parent.document;
		m.pattern = pattern;

		// add takes the list's pattern from this leaf, so pattern must be assigned before this
		// call.
		l.add(m);

		// index may equal the size, which appends; the message is built only when its toString is
		// called.
		Assert.that(index <= parent.getMapEntries().size(), new Object() {
			public String toString() {
				return "MapLeaf.create(parent:" + parent.dumpId + ", index:" + index + ", pattern:" + pattern.dumpId + ", endOffset:" + endOffset + ") index must be <= " + parent.getMapEntries().size();
			}
		});

		parent.getMapEntries().add(index, l);

		// Runs after the list is in the parent's entries; a negative endOffset gives an empty
		// match that ends where it starts.
		if (endOffset < 0) m.setEndOffset(m.getStartOffset());
		else m.setEndOffset(endOffset);
		return m;
	}

	//   find appropriate leaf node at offset in the match tree
	public TMatchLeaf findLeafAt(int offset) {
		// A leaf answers only for offsets before its end; any other offset fails the assertion and
		// returns null.
		if (offset < endPos.getOffset()) return this;
		Assert.that(false);
		return null;
	}

	//   find last leaf in the tree
	public TMatchLeaf findLastLeaf() {
		return this;
	}

	//   end offset of the match, limited to the document length
	public int getEndOffset() {
		// Before a document is set there is no position, so the end reads as 0.
		if (endPos == null) return 0;
        int endOffset = endPos.getOffset();
        final int docLength = this.document.getLength();
        // Clamped so callers never get an offset past the current document length.
        if (endOffset > docLength) {
            return docLength;
        }
        return endOffset;
	}

	//   assign new endOffset, creating endPos
	public void setEndOffset(int endOffset) {
		if (document == null) {
			pendingEndOffset = endOffset;
        }
        else {

            // At the document length the document's own end position is used, so the leaf keeps
            // ending at the end of the text as text is appended.
            if (endOffset == document.getLength()) {
                this.endPos = document.getEndPosition();
            } else {
                try {
                    this.endPos = document.createPosition(endOffset);
                } catch (BadLocationException ble) {
                    // An offset outside the document is rethrown as an unchecked exception.
                    throw new RuntimeException(ble);
                }
            }
        }
	}

	/**
	 * remembers the current end offset so a later setDocument can restore it
	 */
	public void saveEndOffsets() {
		// Call before changing the document, so that setDocument recreates the end position at the
		// same offset.
		pendingEndOffset = getEndOffset();
	}

	/**
	 * must set end position after setting document
	 */
	public void setDocument(Document document) {
		// The document must be assigned first; otherwise setEndOffset would only park the value
		// again.
		this.document = document;
		setEndOffset(pendingEndOffset);
	}

	/**
	 * A leaf has no map entries, so the call is ignored.
	 */
	public void setMapEntries(List mapEntries) {}

	public void fixPatterns(TPatternElement pattern) {
		setPattern(pattern);
	}

	// if the match extends past offset, end it at offset
	// else do nothing
	public void endAllAtOrBefore(int offset) {
		if (getEndOffset() > offset) {
			setEndOffset(offset);
		}
	}

	/**
	 * Returns the end offset so the caller can continue highlighting from there.
	 */
	public int redoHighlighting(GUITextArea textArea, int startOffset) {
		int endOffset = getEndOffset();
		pattern.redoHighlighting(textArea, startOffset, endOffset);
		return endOffset;
	}

	public void checkAlignmentWith(TPatternElement pattern) {
		if (pattern != this.pattern) {
			throw new RuntimeException("checkAlignmentWith pattern mismatch pattern: <" + pattern.toString() + "> <" + this + ">");
        }
        // A leaf may only pair with a non-group pattern.
        if (pattern instanceof TPatternGroup) {
            throw new RuntimeException("checkAlignmentWith found group pattern: <" + pattern.toString() + "> associated with a leaf: <" + this + ">");
        }
	}

	public String toString() {
		if (Assert.isDebug()) return "MapLeaf(end:" + getEndOffset() + "[" + (endPos == null ? "null" : Integer.toString(endPos.getOffset())) + "]" + ", pat:" + (pattern == null ? -1 : pattern.dumpId) + ") " + dumpId;
		else return "match";
	}
}
