/*
 * Represents a leaf of the match tree covering text that no pattern matched, so highlighting
 * paints its range with the unmatched highlight instead of handing it to the pattern. Three
 * factories build it: a standalone leaf ending at the document end, a leaf wrapped in a new
 * occurrence list inserted into the parent's map entries, and a leaf that replaces an existing
 * occurrence in place. Each one assigns the document before the end offset, because setEndOffset
 * only creates a document position once a document is present.
 */
package pme2;

import javax.swing.text.Document;

// leaf node in match tree containing unmatched text

public class TMatchUnmatched extends TMatchLeaf {

	private TMatchUnmatched(TEntry parent) {
		super(parent);
	}

	public static TMatchGroup createRaw(TEntry parent) {
		// just call the constructor, do not do anything else
		TMatchUnmatched m = new TMatchUnmatched(parent);
		return m;
	}

	public static TMatchGroup create(TEntry parent, TPatternElement pattern, Document document) {
		TMatchUnmatched m = (TMatchUnmatched) createRaw(parent);
		m.pattern = pattern;
		m.document = document;
		m.setEndOffset(document.getLength());
		return m;
	}

	/**
	 * creates, inserts into mapEntries list of parent at index, and returns TMatchLeaf
	 */
	public static TMatchLeaf create(TMatchGroup parent, int index, TPatternElement pattern, int endOffset) {
		TMatchOccurrences l = TMatchOccurrences.create(parent);
		TMatchLeaf m = (TMatchLeaf) createRaw(l);

		m.document = parent.document;
		m.pattern = pattern;
		// Unlike TMatchLeaf.create, endOffset is used as given and has no rule turning a negative
		// value into the start offset.
		m.setEndOffset(endOffset);

		l.add(m);

		Assert.that(index <= parent.getMapEntries().size(), new Object() {
			public String toString() {
				return "MapUnmatched.create(parent:" + parent.dumpId + ", index:" + index + ", pattern:" + pattern.dumpId + ", endOffset:" + endOffset + ") index must be <= " + parent.getMapEntries().size();
			}
		});

		parent.getMapEntries().add(index, l);

		return m;
	}

	/**
	 * creates m, replaces the entry at occurrence in the occurrences at index of parent with m,
	 * and returns TMatchLeaf
	 */
	public static TMatchLeaf create(TMatchGroup parent, int index, int occurrence, TPatternElement pattern, int endOffset) {
		Assert.that(parent.getMapEntries() != null && parent.getMapEntries().size() > index, "MapUnmatchedCreate insufficient entries");

		TMatchOccurrences l = parent.occurrences(index);
		Assert.that(l.count() > occurrence, "MapUnmatchedCreate insufficient occurrences");
		TMatchUnmatched m = (TMatchUnmatched) createRaw(l);

		m.document = parent.document;
		m.pattern = pattern;
		m.setEndOffset(endOffset);

		// If the list already holds a pattern, set asserts that the new leaf uses the same
		// pattern; the replaced occurrence is dropped from the list.
		l.set(occurrence, m);
		return m;
	}

	public int redoHighlighting(GUITextArea textArea, int startOffset) {
		int endOffset = getEndOffset();
		// startOffset comes from the caller, and the returned end lets the caller continue
		// highlighting from where this leaf stops.
		textArea.addHighlight(startOffset, endOffset, GUITextArea.unmatchedHighlight);
		return endOffset;
	}

	public void checkAlignmentWith(TPatternElement pattern) {
		if (pattern != this.pattern) {
			throw new RuntimeException("checkAlignmentWith pattern mismatch pattern: <" + pattern.toString() + "> <" + this + ">");
		}
	}

	public String toString() {
		if (Assert.isDebug()) return "MapUnmatched(end:" + getEndOffset() + ", pat:" + (pattern == null ? -1 : pattern.dumpId) + ") " + dumpId;
		else return "match";
	}
}
