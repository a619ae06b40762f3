/*
 * Holds an ordered list of child pattern elements, a list of macro values and min/max occurrence
 * counts, and matches input by running the children in sequence as a repeatable group.
 * stateTransition runs one iteration through singleIteration, which resumes at a saved child index
 * and wraps each child's pending states as superstates of this group. When more iterations are
 * allowed, it also starts a fresh one from the end state. New-macro, paste and delete edit the two
 * lists, record undo and notify the tree. Deleting a child group splices its children and macros
 * into this group.
 */
package pme2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Superclass for non-terminals.
 */

public abstract class TPatternGroup extends TPatternElement {

	public static final Color color = Color.blue;
	private List patternElements; //sequence of child TPatternElements
	private List macroValues;
	protected TLNumber minOccurrences;
	protected TLNumber maxOccurrences;

	protected TPatternGroup(TEntry atParent) {
		super(atParent);
	}

	/**
	 * The clone gets its own min/max numbers owned by itself, and its lists are rebuilt through
	 * the clone's cloneArrayList.
	 */
	public Object clone() throws CloneNotSupportedException {
		TPatternGroup clone = (TPatternGroup) super.clone();
		clone.initMinMaxOccurrences(
			minOccurrences.getIntValue(),
			maxOccurrences.getIntValue());
		clone.patternElements = clone.cloneArrayList(patternElements);
		clone.macroValues = clone.cloneArrayList(macroValues);
		return clone;
	}

	/**
	 * Creates the macro list only when none is set, so a list given earlier through setMacroValues
	 * is kept. The macro methods below use macroValues without a null check.
	 */
	public void completeInitialization() {
		if (macroValues == null)
			macroValues = new ArrayList();
	}

	public void add(TPatternElement child) {
		child.setParent(this);
		patternElements.add(child);
	}

	public void add(int i, TPatternElement child) {
		child.setParent(this);
		patternElements.add(i, child);
	}

	/**
	 * Removes children from the front of source and inserts them at rising positions, which keeps
	 * their order. For example, [a,b] taken at 2 into [x,y,z] gives [x,y,a,b,z]. Source ends
	 * empty.
	 */
	public void takeAllEntries(int insertAt, TPatternGroup source) {
		while (source.patternElements.size() > 0) {
			TPatternElement elem = (TPatternElement)
				source.patternElements.remove(0);
			elem.setParent(this);
			patternElements.add(insertAt++, elem);
		}
	}

	public void set(int i, TPatternElement child) {
		child.setParent(this);
		patternElements.set(i, child);
	}

	public TPatternElement remove(int i) {
		return (TPatternElement) patternElements.remove(i);
	}

	public List getPatternElements() {
		return patternElements;
	}

	public void setPatternElements(List patternElements) {
		this.patternElements = patternElements;
	}

	public TPatternElement get(int i) {
		return (TPatternElement) patternElements.get(i);
	}

	public int indexOf(Object obj) {
		return patternElements.indexOf(obj);
	}

	/**
	 * Appends every macro of source after this group's own and leaves source empty.
	 */
	public void takeAllMacros(TPatternGroup source) {
		while (source.macroValues.size() > 0) {
			TPatternMacroValue macro = (TPatternMacroValue) source.macroValues.remove(0);
			macro.setParent(this);
			macroValues.add(macro);
		}
	}

	public boolean canDelete(TEntry child) {
		if (macroValues.contains(child)) {
			return true;
		}
		return (patternElements.contains(child));
	}

	/** returns the list of TPatternMacroValue objects */
	public List getMacroValues() {
		return macroValues;
	}

	public void setMacroValues(List macroValues) {
		this.macroValues = macroValues;
	}

	protected void initMinMaxOccurrences(int min, int max) {
		minOccurrences = TLNumber.create(this, "min occurrences", min);
		maxOccurrences = TLNumber.create(this, "max occurrences", max);
	}

	public void setMaxOccurrences(TLNumber maxOccurrences) {
		this.maxOccurrences = maxOccurrences;
	}

	public void setMinOccurrences(TLNumber minOccurrences) {
		this.minOccurrences = minOccurrences;
	}

	public TLNumber getMaxOccurrences() {
		return maxOccurrences;
	}

	public TLNumber getMinOccurrences() {
		return minOccurrences;
	}

	/** Recursively marks all components with the everMatched attribute */
	public void recursiveSetEverMatched(boolean everMatched) {
		setEverMatched(everMatched);
		for (int i = 0; i < patternElements.size(); i++) {
			TPatternElement element = (TPatternElement) patternElements.get(i);
			if (element instanceof TPatternGroup) {
				((TPatternGroup) element).recursiveSetEverMatched(everMatched);
			} else {
				element.setEverMatched(everMatched);
			}
		}
	}

	protected String checkAndPerformOperation(
		boolean checkOnly,
		String op,
		TEntry atChild)
		throws Exception {

		// op is compared with == by identity, so callers must pass the same string constant.
		if (op == "NewMacro") {
			if (checkOnly) {
				return "ok";
			} else {
				TPatternMacroValue macro;
				macro = TPatternMacroValue.create(this);
				int insertAt = TEntry.placeFor(atChild, macroValues);
				macroValues.add(insertAt, macro);
				changed(
					new TPatternGuideText.UndoableListAdd(
						op,
						macroValues,
						insertAt,
						this));
				fireTreeEntryInserted(this, macro);
				treeExpand();
				// Opens the new macro's tree node for editing straight away.
				getEditorGUI().treeStartEditing(macro.getPath());
				return "New macro inserted";
			}
		} else if (op == "Paste") {
			Object cutBuffer = getEditorGUI().getCutBuffer();
			// A null result reports that paste is not possible here.
			if (cutBuffer == null) {
				return null;
			}

			// Anything but a macro is passed to the parent with this group as the selected child.
			if (!(cutBuffer instanceof TPatternMacroValue)) {
				return parent.checkAndPerformOperation(
					checkOnly,
					op,
					this);
			}
			if (checkOnly) {
				return "ok";
			}
			TPatternMacroValue macro;
			// The inserted macro is a clone, so the cut buffer still holds its own object.
			macro = (TPatternMacroValue) ((TEntry) cutBuffer).clone();
			macro.setParent(this);
			int insertAt = TEntry.placeFor(atChild, macroValues);
			macroValues.add(insertAt, macro);
			changed(
				new TPatternGuideText.UndoableListAdd(
					op,
					macroValues,
					insertAt,
					this));
			fireTreeEntryInserted(this, macro);
			treeExpand();
			return "macro pasted";
		}
		// Other operations go to the superclass with this group as the selected child.
		return super.checkAndPerformOperation(checkOnly, op, this);
	}

	public boolean hasPropertiesEditor() {
		return true;
	}

	public STPropertiesEditor getPropertiesEditor() {
		TPatternGroupProperties editor = new TPatternGroupProperties();
		editor.setName("Group Properties");
		editor.set(this);
		return editor;
	}

	public boolean delete(TEntry child) {
		int index;
		if (child instanceof TPatternMacroValue) {
			index = macroValues.indexOf(child);
			if (index < 0) {
				return false;
			}
			macroValues.remove(index);
			((TPatternMacroValue) child).deleted();
			getEditorGUI().getTextArea().setEditText(null);
			fireStructureChanged(this);
			return true;
		}

		index = patternElements.indexOf(child);
		if (index < 0) {
			return false;
		}
		// flatten each instance of the mapgroup, while the pattern still holds the child: a filler
		// flatten puts in goes after it
		List mapGroupInstances = getInstancesOfMapGroup();
		TMatchGroup mapGroup;
		for (int i = 0; i < mapGroupInstances.size(); i++) {
			mapGroup = (TMatchGroup) mapGroupInstances.get(i);
			mapGroup.flatten(index);
			mapGroup.fireStructureChanged(this);
		}
		// The child is removed only after every map-group instance has been flattened at its
		// index.
		patternElements.remove(index);
		// A deleted child group keeps its contents: its children take its old slot in order and
		// its macros are appended here. For example, deleting G from [a, G(b,c), d] gives
		// [a,b,c,d].
		if (child instanceof TPatternGroup) {
			takeAllEntries(index, (TPatternGroup) child);
			takeAllMacros((TPatternGroup) child);
		}

		getEditorGUI().getTextArea().redoHighlighting();
		fireStructureChanged(this);
		return true;
	}

	/** 
	 * Seeks instances of the map group
	 * that would be affected by deletion of a child of this
	 * pattern element, and returns a list of the corresponding
	 * map group elements
	 */
	protected List getInstancesOfMapGroup() {
		List instances;
		int indexInParent;
		// Climbs to the enclosing TOutput, whose map is the single root instance, then at each
		// level narrows the instances to those for this group's index in its parent. Any other
		// parent fails the assertion.
		if (parent instanceof TPatternGroup) {
			instances = ((TPatternGroup) parent).getInstancesOfMapGroup();
			indexInParent =
				((TPatternGroup) parent).patternElements.indexOf(this);
			instances =
				TMatchGroup.findInstancesOfChild(indexInParent, instances);
			return instances;

			//group belongs directly to the output pattern field,
		} else if (parent instanceof TOutput) {
			instances = new ArrayList();
			instances.add(((TOutput) parent).getMap());
			return instances;

		} else {
			Assert.that(false);
			return null;
		}
	}

	public void listValueNames(List value, String enclosingDots) {
		String pathName = enclosingDots;
		// Named groups add "name." to the dotted prefix, while unnamed ones pass it through. For
		// example, "a." with name "b" gives "a.b." to the children.
		if (name != null && !name.equals("")) {
			pathName += getName() + ".";
		}
		for (int i = 0; i < patternElements.size(); i++) {
			((TPatternElement) patternElements.get(i)).listValueNames(
				value,
				pathName);
		}
	}

	/** Returns null if no match, otherwise the state reached after
	 * the current iteration, or the input state if the group may
	 * occur zero times.
	 * This group repeats up to "maxOccurrences" times, is optional if
	 * "minOccurrences" is zero.
	 */
	public MatchState stateTransition(
		MatchState state,
		char[] input,
		int inputPosition,
		List returnStateList) {

		// substate is the state of the child being matched, or null before the group has started.
		// index is that child's position, and iteration counts the earlier completed passes.
		MatchState substate = state.getSubstate();
		int index = state.getIndex();
		int iteration = state.getIteration();
		int min = minOccurrences.getIntValue();

		MatchState nextState =
			singleIteration(
				input,
				inputPosition,
				substate,
				state,
				index,
				iteration,
				returnStateList);

		if (nextState != null) {
			// A fresh pass is started only when resuming an existing substate and another pass
			// fits. For example, with min 2 and max 3, finishing iteration 0 starts iteration 1
			// because 1 < 3. Its pending states go into returnStateList.
			if (substate != null
				&& iteration + 1 < getMaxOccurrences().getIntValue()) {
				// matched and incomplete, so continue if in progress...
				singleIteration(
					input,
					inputPosition,
					null,
					nextState,
					0,
					iteration + 1,
					returnStateList);
			}
			// iteration + 1 passes are now complete. In the example above, 1 is below min 2, so
			// this pass alone does not match and null is returned.
			if (iteration + 1 >= min) {
				return nextState;
			}
			return null;
		} else {
			//iteration failed to match, return the input state if
			//allowed to occur zero times...
			if (substate == null) {
				Assert.that(
					iteration == 0 && index == 0,
					"Should be initial state");
				if (min == 0) {
					return state;
				}
			}
			return null;
		}
	}

	/** Runs the child elements from "index" on against the current input.
	 * Add all created superstates to returnStateList, and
	 * return the final state of the iteration, or null if
	 * it cannot be reached.
	 */
	protected MatchState singleIteration(
		char[] input,
		int inputPosition,
		MatchState substate,
		MatchState state,
		int index,
		int iteration,
		List returnStateList) {

		// With no children, the incoming state is returned as the finished iteration.
		MatchState nextState =
			state; //initialize in case patternElements.size() is 0

		List superStateList = new LinkedList();
		for (int i = index; i < patternElements.size(); i++) {
			MatchState parentState;
			// Only the first child in this run resumes the saved substate. Each later child gets a
			// new state at the same inputPosition, so children that consume nothing chain within
			// one character.
			if (i != index || substate == null) {
				nextState = nextState.createState(get(i), inputPosition);
			} else {
				nextState = substate;
			}
			parentState = nextState;
			nextState = nextState.stateTransition(input, inputPosition, superStateList);
			// A child state that needs the next character is wrapped as this group's superstate
			// with child index i and the iteration, so matching resumes at that child.
			while (!superStateList.isEmpty()) {
				MatchState superState = (MatchState) superStateList.remove(0);
				superState = superState.createSuperState(this, i, iteration);
				returnStateList.add(superState);
			}
			// A null means the sequence cannot get past child i at this position, so the whole
			// iteration fails. The state that did get through is marked as reached.
			if (nextState == null) {
				return null;
			} else {
				//record the fact that this state has been reached
				parentState.setEverMatched(true);
			}
		}
		return nextState;
	}

	public Color getColor() {
		return color;
	}

	public void dump(String prefix) {
		Assert.debugPrintln(prefix + this.dumpId + " TPatternGroup size: " + patternElements.size());
		for (int i = 0; i < patternElements.size(); i++) {
			((TPatternElement) patternElements.get(i)).dump(prefix + "  ");
		}
	}
}
