package pme2;

import java.awt.Color;
import java.util.List;

/**
 * Accepts anything on a line, optionally restricted to whitespace or non-word characters.
 */
public class TPatternFiller extends TPatternElement {

	/**
	 * Not final and static, so setColor changes the color of every filler at once.
	 */
	public static Color color = Color.white;
	private TLBoolean whitespaceOnly; //if true, can match only [ \t]
	private TLBoolean nonwordOnly; //if true, can match only non-letters and non-digits

	private TPatternFiller(TEntry atParent) {
		super(atParent);
	}

	public static TPatternFiller createRaw(TEntry atParent) {
		TPatternFiller created = new TPatternFiller(atParent);
		return created;
	}

	/**
	 * Both flags default to false, so the filler matches any char except "\n".
	 */
	public static TPatternFiller create(TEntry atParent) {
		TPatternFiller created = new TPatternFiller(atParent);
		created.whitespaceOnly =
			TLBoolean.create(created, "whitespace only", false);
		created.nonwordOnly = TLBoolean.create(created, "non-word only", false);
		return created;
	}

	public Object clone() throws CloneNotSupportedException {
		TPatternFiller clone = (TPatternFiller) super.clone();
		clone.whitespaceOnly =
			TLBoolean.create(
				clone,
				"whitespace only",
				whitespaceOnly.getBooleanValue());
		clone.nonwordOnly =
			TLBoolean.create(
				clone,
				"non-word only",
				nonwordOnly.getBooleanValue());
		return clone;
	}

	protected String checkAndPerformOperation(
		boolean checkOnly,
		String op,
		TEntry atChild)
		throws Exception {

		return super.checkAndPerformOperation(
			checkOnly,
			op,
			this); //make sure all operations will have 'this' as the selected child
	}

	// properties editor:
	public boolean hasPropertiesEditor() {
		return true;
	}

	public STPropertiesEditor getPropertiesEditor() {
		TPatternFillerProperties editor = new TPatternFillerProperties();
		editor.setName("Filler Properties");
		editor.set(this);
		return editor;
	}

	public void dump(String indent) {
		Assert.debugPrint(indent + dumpId + " TPatternFiller");
		if (whitespaceOnly.getBooleanValue()) {
			Assert.debugPrint("-whitespaceOnly");
		}
		if (nonwordOnly.getBooleanValue()) {
			Assert.debugPrint("-nonwordOnly");
		}
		Assert.debugPrintln("");
	}

	/**
	 * whitespaceOnly is tested first, so with both flags set the filler acts as whitespace-only.
	 * charMatches uses the same order.
	 */
	public String getRegexSingleOccurrence() {
		if (whitespaceOnly.getBooleanValue()) {
			return "[ \\t]*";
		} else if (
			nonwordOnly.getBooleanValue()) {

			return "\\W*";
		} else {
			return ".*";
		}
	}

	public String toString() {
		if (Assert.isDebug()) {
			return "filler " + dumpId;
		} else {
			return "filler";
		}
	}

	/**
	 * Infers the flags from a sample span. containsWordChar turns true on a letter or digit, which
	 * also rules out whitespace-only, so the loop can stop there. For example, " \t" sets both
	 * flags, " - " sets only nonwordOnly, and "a-b" sets neither. An empty span sets both.
	 */
	public void setAttributesForMatching(String text, int start, int end) {
		boolean containsWordChar = false;
		boolean containsNonWhitespace = false;
		char[] chars = text.substring(start, end).toCharArray();
		int j;
		for (j = 0; j < chars.length; j++) {
			char c = chars[j];
			if (Character.isLetterOrDigit(c)) {
				containsWordChar = true;
				containsNonWhitespace = true;
				break;
			} else if (!(c == ' ' || c == '\t')) {
				containsNonWhitespace = true;
			}
		}
		nonwordOnly.setValue(!containsWordChar);
		whitespaceOnly.setValue(!containsNonWhitespace);
	}

	public void setWhitespaceOnly(TLBoolean whitespaceOnly) {
		this.whitespaceOnly = whitespaceOnly;
	}

	public TLBoolean getWhitespaceOnly() {
		return whitespaceOnly;
	}

	public void setNonwordOnly(TLBoolean nonwordOnly) {
		this.nonwordOnly = nonwordOnly;
	}

	public TLBoolean getNonwordOnly() {
		return nonwordOnly;
	}

	/** Returns this state again,
	 * and if a match, also returns this state on the returnStateList.
	 * Even though non-greedy filler doesn't have to stay in, it must always
	 * be given the chance to.
	 * */
	public MatchState stateTransition(
		MatchState state,
		char[] input,
		int inputPosition,
		List returnStateList) {

		// A filler may match zero characters, so it always completes at this position. Putting the
		// same state on returnStateList after a matching char lets it repeat over the next char.
		if (input.length <= inputPosition) { //if at end of text...
			return state; //...we match.
		}

		if (charMatches(input[inputPosition])) {
			returnStateList.add(state);
		}
		return state;
	}

	private boolean charMatches(char c) {
		// never match a newline
		if (c == '\n') {
			return false;
		} else if (whitespaceOnly.getBooleanValue()) {
			return (c == ' ' || c == '\t');
		} else if (nonwordOnly.getBooleanValue()) {
			return !Character.isLetterOrDigit(c);
		} else {
			return true;
		}
	}

	public Color getColor() {
		return color;
	}

	public static void setColor(Color newColor) {
		color = newColor;
	}
}
