package pme2;

import java.awt.Color;
import java.util.List;

/**
 * Looks for end-of-line and doesn't consume anything.
 */
public class TPatternEndLine extends TPatternElement {

	public static final Color color = Color.black;
	private TLBoolean matchEndOfText;

	private TPatternEndLine(TEntry atParent) {
		super(atParent);
	}

	/**
	 * Leaves matchEndOfText null, so it must be set before dump, clone or stateTransition, which
	 * all read it.
	 */
	public static TPatternEndLine createRaw(TEntry atParent) {
		TPatternEndLine created = new TPatternEndLine(atParent);
		return created;
	}

	public static TPatternEndLine create(TEntry atParent) {
		TPatternEndLine created = new TPatternEndLine(atParent);
		created.matchEndOfText =
			TLBoolean.create(created, "match end of text", true);
		return created;
	}

	public Object clone() throws CloneNotSupportedException {
		TPatternEndLine clone = (TPatternEndLine) super.clone();
		// The clone gets its own TLBoolean, owned by the clone, with the same value.
		clone.matchEndOfText =
			TLBoolean.create(
				clone,
				"match end of text",
				matchEndOfText.getBooleanValue());
		return clone;
	}

	public void setAttributesForMatching(String text, int start, int end) {
	}

	public void dump(String indent) {
		Assert.debugPrint(indent + dumpId + " PMEEndLine");
		if (matchEndOfText.getBooleanValue()) {
			Assert.debugPrint("-matchEndOfText");
		}
		Assert.debugPrintln("");
	}

	public void setMatchEndOfText(TLBoolean matchEndOfText) {
		this.matchEndOfText = matchEndOfText;
	}

	public TLBoolean getMatchEndOfText() {
		return matchEndOfText;
	}

	public String toString() {
		if (Assert.isDebug()) {
			return "endline " + dumpId;
		} else {
			return "endline";
		}
	}

	/** 
	 * Returns this state again if end-of-text, or if a newline, also
	 * returns the following state on the returnStateList,
	 * and if a "\r", returns an extra state on the returnStateList that will
	 * see if a newline follows the "\r"
	 */
	public MatchState stateTransition(
		MatchState state,
		char[] input,
		int inputPosition,
		List returnStateList) {

		// Substate index: 0 means nothing consumed yet, 1 means a "\r" was consumed, 2 means a
		// "\n" was consumed. The return value completes the element without consuming anything.
		// States that consume input[inputPosition] go on returnStateList.
		int substateIndex = state.getIndex();
		if (substateIndex == 2) {
			return state; // already done, previous char was a "\n"...
		}

		// Also reached at index 1, so a "\r" at the very end of the text completes the line when
		// matchEndOfText is set.
		if (input.length <= inputPosition) { //if at end of text...
			if (matchEndOfText.getBooleanValue()) {
				return state; //...we match, only if "matchEndOfText"
			}

			return null;
		}

		// A "\n" is accepted at index 0 or 1. At index 1 any other char, including a second "\r",
		// drops the state.
		if (input[inputPosition] == '\n') {
			// If "\n", return a state that has consumed the "\n".
			returnStateList.add(state.setIndex(2));
		} else if (substateIndex == 0 && input[inputPosition] == '\r') {
			// If "\r", return a state that is ready for "\n".
			returnStateList.add(state.setIndex(1));
		}

		// return null to require a matching "\r" or "\n"
		// following the "\r" if necessary...
		return null;
	}

	public Color getColor() {
		return color;
	}
}
