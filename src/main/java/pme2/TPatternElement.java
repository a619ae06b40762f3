package pme2;

import java.awt.Color;
import java.util.List;

/**
 * Superclass of pattern elements
 */
public abstract class TPatternElement extends TEntry implements Cloneable {
	// everMatched is used only for highlighting exceptions
	private boolean everMatched = true;

	/**
	 * sets whether this pattern element matched
	 *
	 * @param value new value
	 */
	public void setEverMatched(boolean value) {
		everMatched = value;
	}

	/**
	 * returns color for highlighting, red when never matched, color of superclass otherwise
	 */
	public Color getExceptionColor() {
		return (!everMatched ? Color.red : super.getExceptionColor());
	}

	public TPatternElement(TEntry parent) {
		super(parent);
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; subclasses that own child entries must replace them, as TPatternAnyLine
		// does.
		TPatternElement p = (TPatternElement) super.clone();
		return p;
	}

	public void listValueNames(List result, String prefix) {
		// nothing here
	}

	public abstract void setAttributesForMatching(String text, int startOffset, int endOffset);

	// state transitions return state if the input is matched, null otherwise

	public abstract MatchState stateTransition(MatchState state, char[] input, int inputPosition, List sList);

	public abstract void dump(String prefix);

	public void redoHighlighting(GUITextArea textArea, int start, int end) {
		// nothing for PatternElement
	}

	public abstract String toString();

	/**
	 * walks up the parents to find if this is on the line
	 */
	public boolean isOnTheLine() {
		// Walks up only through pattern elements and stops at the first parent that is not one,
		// including a null parent.
		TEntry m = this;
		while (true) {
			if (!(m instanceof TPatternElement)) break;
			if (m instanceof TPatternLine) return true;
			m = m.parent;
		}
		return false;
	}
}
