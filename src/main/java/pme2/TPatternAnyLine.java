package pme2;

import java.awt.Color;
import java.util.List;

// matches any characters until the end of line
// if matchEndOfText attribute is set, also matches at end of text without newline

public class TPatternAnyLine extends TPatternElement {
	public static final Color color = new Color(46, 174, 0); // dark green
	private TLBoolean matchEndOfText; // treat end of text as matching end of line

	private TPatternAnyLine(TEntry parent) {
		super(parent);
	}

	public static TPatternAnyLine createRaw(TEntry parent) {
		// just call the constructor, do not do anything else
		return new TPatternAnyLine(parent);
	}

	public static TPatternAnyLine create(TEntry parent) {
		TPatternAnyLine f = new TPatternAnyLine(parent);
		// Matching at the end of text is on by default.
		f.matchEndOfText = TLBoolean.create(f, "match at end of text", true);
		return f;
	}

	public Object clone() throws CloneNotSupportedException {
		TPatternAnyLine p = (TPatternAnyLine) super.clone();
		// The copy gets its own flag parented to it, so changing one pattern's setting does not
		// affect the other.
		p.matchEndOfText = TLBoolean.create(p, "match at end of text", matchEndOfText.getBooleanValue());
		return p;
	}

	public void setAttributesForMatching(String text, int startOffset, int endOffset) {
		// nothing for PatternAnyLine
	}

	public void dump(String prefix) {
		Assert.debugPrint(prefix + dumpId + " TPatternAnyLine");
		if (matchEndOfText.getBooleanValue()) Assert.debugPrint("-matchEndOfText");
		Assert.debugPrintln("");
	}

	public void setMatchEndOfText(TLBoolean value) {
		matchEndOfText = value;
	}

	public TLBoolean getMatchEndOfText() {
		return matchEndOfText;
	}

	public String toString() {
		if (Assert.isDebug()) return "anylines " + dumpId;
		else return "anylines";
	}

	// state index: 0 = at start of line, 1 = inside the line, 2 = newline reached
	// continuation states are added to sList
	public MatchState stateTransition(MatchState state, char[] input, int inputPosition, List sList) {
		int i = state.getIndex();

		// At end of input, state 2 always succeeds and every state succeeds when matchEndOfText is
		// set. Otherwise only state 0 succeeds, at the start of the input or right after a
		// trailing newline.
		if (input.length <= inputPosition) {
			if (i != 2 && !matchEndOfText.getBooleanValue()) {
				if (i != 0 || (inputPosition != 0 && input[input.length - 1] != '\n')) {        // != START
					return null;    // non-fatal failure
				}
			}
			return state;   // success
		}

        if (i == 0) {    // START
			// A line can only start at the beginning of the input or right after a newline.
			if (inputPosition != 0 && input[inputPosition - 1] != '\n') {
				return null;
			}
		} else if (i == 1) {    // BODY
			if (input[inputPosition] == '\n') {
                sList.add(state.setIndex(2));
				return null;
			} else {
                sList.add(state.setIndex(1));
				return null;
			}
		}

        // START after its check and state 2 both come here: a newline moves to state 2, any other
        // character to state 1, and the state is returned as a match.
        if (input[inputPosition] == '\n') {
            sList.add(state.setIndex(2));
			return state;
        }
        else {
            sList.add(state.setIndex(1));
            return state;
        }
    }

    public Color getColor() {
		return color;
    }
}
