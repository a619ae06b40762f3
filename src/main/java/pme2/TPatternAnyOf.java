package pme2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// pattern contains children that match in any order, any number

public class TPatternAnyOf extends TPatternPage {

	public static final Color color = Color.pink;

	private TPatternAnyOf(TEntry parent) {
		super(parent);
	}

	public static TPatternPage createRaw(TEntry parent) {
		// just call the constructor, do not do anything else
		return new TPatternAnyOf(parent);
	}

	public static TPatternPage create(TEntry parent) {
		TPatternAnyOf f = new TPatternAnyOf(parent);
		f.completeInitialization();
		f.setName(null);
		f.setPatternElements(new ArrayList());
		// Any number of children, from none up to unbounded.
		f.initMinMaxOccurrences(0, Integer.MAX_VALUE);
		return f;
	}

	// continues the current child state, or when there is none,
	// starts a state for every child pattern
	protected MatchState singleIteration(char[] input, int inputPosition, MatchState current, MatchState previous, int index, int iteration, List states) {
		// Collects the continuation states produced by the child step.
		List sublist = new LinkedList();

		// A child is already in progress, so only that child is advanced.
		if (current != null) {
			MatchState state = current.stateTransition(input, inputPosition, sublist);

			// superstate in parent, sublist contains substates of child
			while (!sublist.isEmpty()) {
				MatchState subState = (MatchState) sublist.remove(0);
				// Each child continuation is wrapped with the child index and iteration, so the
				// next step resumes the same child.
				MatchState superstate = subState.createSuperState(this, index, iteration);
				states.add(superstate);
			}

			if (state != null) {
				// A successful child step marks previous as ever matched, which drives exception
				// highlighting.
				previous.setEverMatched(true);
			}

			return state;
		} else { // first
			List patternElements = getPatternElements();
			for (int n = 0; n < patternElements.size(); n++) {
				// One state per child, all started at the same position; only the continuations
				// are kept.
				MatchState state = previous.createState(get(n), inputPosition);

				MatchState pState = state;

				state = state.stateTransition(input, inputPosition, sublist);

				// superstate in parent, sublist contains substate of target
				while (!sublist.isEmpty()) {
					MatchState subState = (MatchState) sublist.remove(0);
					MatchState superstate = subState.createSuperState(this, n, iteration);

					states.add(superstate);
				}
			}
			// A first step never reports a match itself; progress shows only through the queued
			// superstates.
			return null;
		}
	}

	public void dump(String prefix) {
		Assert.debugPrintln(prefix + dumpId + " TPatternAnyOf size: " + getPatternElements().size());
		for (int i = 0; i < getPatternElements().size(); ++i) {
			get(i).dump(prefix + "  ");
		}
	}

	public Color getColor() {
		return color;
	}

	public String toString() {
		if (Assert.isDebug()) return "any " + dumpId;
		else return "any";
	}
}
