/*
 * Finds the best match of a pattern tree against a whole text by running a nondeterministic
 * automaton, then turns the winning path into a value map, a match tree, or both. match() advances
 * a set of candidate states one character at a time. Each state asks its pattern element for
 * successors, and equal candidates collapse to the better one. The winning state's previous links
 * form a trail that reverseStateTrail flips into document order, with end offsets.
 * mapStateTrailValues and mapStateTrailToPatternElement then walk that trail recursively, each
 * group level taking the states that belong to it; rematch and getMatchValues are the entry
 * points.
 */
package pme2;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pme.CLIMR;

/**
 * Instances come only from the factory methods and createClone. Each state sits in two linked
 * structures: a substate chain nesting into inner groups, and a previous chain recording the path
 * through the text.
 */
public class MatchState implements Cloneable {
    private TPatternElement pattern;
    /**
     * Which pass of a repeating group this wrapper stands for; shown as [n] by getPathString.
     */
    private int iteration;
    /**
     * Inner-level state for a wrapper; null for leaf and initial states, which is how getLeaf
     * finds the bottom.
     */
    private MatchState substate;
    /**
     * Before reverseStateTrail, the state this one was created from (one step back in the text);
     * afterwards, the next state in document order.
     */
    private MatchState previous;
    /**
     * Before reverseStateTrail, the offset where this state began; afterwards, the end offset of
     * the text it covers.
     */
    private int startPosition;
    /**
     * Child position within the pattern; together with substate it decides equality, and so which
     * candidates merge in match().
     */
    private int index;
    /**
     * Running score, copied to successors and raised by addScore; the higher score wins in
     * match().
     */
    private int score;
    /**
     * Most recent wrapper built on this state by createSuperState, cached so it can be handed back
     * again; getPathString climbs these links.
     */
    private MatchState parent = null;

    private static int nextDebugId = 0; // debug
    /**
     * Per-instance number used only by the debug printers; the static counter only grows.
     */
    private final int debugId = ++nextDebugId; // debug

    // following used for debugging methods
    private static int initialStatesCreated = 0;
    /**
     * These counters, with initialStatesCreated, are raised by the factory methods and reported
     * and zeroed by printStats.
     */
    private static int superStatesCreated = 0;
    private static int leafStatesCreated = 0;
    private static int superStatesReused = 0;

    private MatchState(){
	// force use of createState in this class
    }

    /**
     * Root state for match(): no trail, no substate, score 0, starting at offset 0.
     */
    private static MatchState createInitialState(TPatternElement pe){
	MatchState s = new MatchState();
	initialStatesCreated++;
	s.pattern = pe;
	s.substate = null;
	s.score = 0;
	s.startPosition = 0;
	s.previous = null;
	s.index = 0;
	s.iteration = 0;
	return s;
    }

    /**
     * Successor leaf state that keeps this state's score and records this as previous, the link
     * the final trail is built from.
     */
    public MatchState createState(TPatternElement pe, int startPosition){
	MatchState s = new MatchState();
	leafStatesCreated++;
	s.pattern = pe;
	s.substate = null;
	s.score = this.score;
	s.startPosition = startPosition;
	s.previous = this;
	s.index = 0;
	s.iteration = 0;
	return s;
    }

    /**
     * Wraps this state in a state for an enclosing group at the given child index and iteration,
     * starting where this state starts. A leaf at score 4 whose cached parent also has 4 gets the
     * same object back. After addScore(2), a new wrapper with score 6 is made and replaces the
     * cache.
     */
    public MatchState createSuperState(TPatternElement pe, int index, int iteration){
	if(parent != null){
	    // assert that all above are the same
	    Assert.that(parent.pattern == pe, "createSuperState reuse pattern");
	    // A cached wrapper must have been built with the same arguments, so a caller may not ask
	    // one state for wrappers of different shapes.
	    Assert.that(parent.substate == this, "createSuperState reuse substate");
	    Assert.that(parent.startPosition == startPosition, "createSuperState reuse startPosition");
	    Assert.that(parent.index == index, "createSuperState reuse index");
	    Assert.that(parent.iteration == iteration, "createSuperState reuse iteration");
	    // reuse if score is same (otherwise, not a good candidate).
	    // otherwise..  create a new state
	    if(parent.score == score) {
		// Equal score means the cached wrapper is the same candidate, so no new object is needed.
		superStatesReused++;
		return parent;
	    }
	}
	MatchState s = new MatchState();
	superStatesCreated++;
	s.pattern = pe;
	s.substate = this;
	s.score = this.score;
	s.startPosition = this.startPosition;
	s.previous = null;
	s.index = index;
	s.iteration = iteration;
	// The newest wrapper becomes the one later calls compare against.
	parent = s;
	return s;
    }
    
    /**
     * Shallow copy: the clone shares pattern, substate, previous and parent with this state.
     * MatchState implements Cloneable, so the null branch is not reached.
     */
    public MatchState createClone(){
	try {
	    return (MatchState) super.clone();
	} catch(CloneNotSupportedException cnse) {
	    return null;
	}
    }

    /**
     * Returns this so the call can be chained.
     */
    public MatchState setIndex(int index){
	this.index = index; return this;
    }
	
    public int getIndex(){
	return this.index;
    }

    public int getIteration(){
	return this.iteration;
    }

    public MatchState getSubstate(){
	return this.substate;
    }

    /**
     * Marks the pattern element, not the state; match() calls this on each state whose transition
     * returned non-null.
     */
    public void setEverMatched(boolean b){
	pattern.setEverMatched(b);
    }

    /**
     * States are equal when their indexes match and their substate chains are equal level by
     * level. Pattern, score, start position and iteration are ignored, so match() treats such
     * states as one candidate.
     */
    public boolean equals(Object o){
	if(this == o) return true;
	if(!(o instanceof MatchState)) return false;
	MatchState m = (MatchState) o;
	if(this.index != m.index) return false;
	// The same substate object, including both null, ends the comparison as equal.
	if(this.substate == m.substate) return true;
	if(this.substate == null) return false;
	if(m.substate == null) return false;
	return this.substate.equals(m.substate);
    }

    public int getScore(){
	return this.score;
    }

    public void addScore(int i){
	score = score + i;
    }

    /**
     * Follows substate links down to the innermost state, the one with no substate.
     */
    public MatchState getLeaf(){
	MatchState m = this;
	while(m.substate != null)
	    m = m.substate;
	return m;
    }

    /**
     * The pattern element decides the step: it appends successor states to retStateList. match()
     * treats a non-null return as a match at startAt, and at line.length as a finished match.
     */
    public MatchState stateTransition(char[] s, int startAt, List retStateList){
	MatchState res = pattern.stateTransition(this, s, startAt, retStateList);
	return res;
    }

    /**
     * Reverses the previous chain and shifts each start one step. For a chain read backwards
     * Z(start 5), Y(2), X(0) over a line of length 8, the result is X(2), Y(5), Z(8), with X
     * returned as head. Each startPosition then becomes the end of that state's text.
     */
    private static MatchState reverseStateTrail(MatchState m, int lastInputPosition){
	MatchState p = null;
	int lastPosition = lastInputPosition;
	while(m != null){
	    int lp = m.startPosition;
	    m.startPosition = lastPosition; // fix-up startPositions while we're at it
	    lastPosition = lp;
	    MatchState nextp = m.previous;
	    m.previous = p;
	    p = m;
	    m = nextp;
	}
	return p;
    }

    private static MatchState mapStateTrailValues(MatchState m, TPatternGroup top, char[] line, int[] p, List iterations, Map value){
        int numberOfPatternElements = top.getPatternElements().size();
	// p is a one-element array so the shared text position can flow into recursive calls and back
	// out.
	int currentPosition = p[0];
	int index = 0; // keep track of how many children we've gone through
	while(m != null){
	    // compute index within top
	    int pindex = top.indexOf(m.pattern);
	    // A state whose pattern is not a child of top belongs to an enclosing group; it is
	    // returned so the caller resumes there.
	    if(pindex < 0) break;
	    if(!(top instanceof TPatternAnyOf)){
		// check if we've iterated
		if(index == numberOfPatternElements){
		    // new iteration
		    evalMacros(top.getMacroValues(), value);
		    // After all children of one pass, macros run for the finished map and a fresh map
		    // collects the next pass. With children [A,B], the trail A,B,A,B yields two maps in
		    // iterations.
		    index = 0;
		    value = new CLIMR();
		    iterations.add(value);
		}
		Assert.that(pindex == index, "mapStateTrailValues all children must be present");
	    }
	    // For TPatternGroups, get info from below
	    if(m.pattern instanceof TPatternGroup){
		String name = m.pattern.getName();
		List listIterations;
		// A named group that may repeat gets its own list of maps, stored under its name as a Map
		// array once the recursion returns. Otherwise its values go straight into the current map.
		int maxOccurrences = ((TPatternGroup)m.pattern).getMaxOccurrences().getIntValue();
		Map listValue;
		// if more than one iteration, create list
		if((name != null) && (maxOccurrences > 1)){
		    listIterations = new ArrayList();
		    listValue = new CLIMR();
		    listIterations.add(listValue);
		} else {
		    // in-line in current groups
		    listIterations = iterations;
		    listValue = value;
		}
		// Hands the current position down and takes back where the child group ended.
		p[0] = currentPosition;
		m = mapStateTrailValues(m.previous, (TPatternGroup) m.pattern, line, p, listIterations, listValue);
		currentPosition = p[0];
		if(listIterations != iterations){
		    value.put(name, listIterations.toArray(new Map[0]));
		}
	    } else {
		if(m.pattern instanceof TPatternValue){
		    // After reverseStateTrail, startPosition is the element's end, so the value is the
		    // text since the previous element ended.
		    String s = new String(line, currentPosition, m.startPosition - currentPosition);
		    value.put(m.pattern.getName(), s);
		}
		// Each leaf advances the position, so text under non-value elements is passed over.
		currentPosition = m.startPosition;
		m = m.previous;
	    }
	    index++;
	}
	// The last pass gets its macros here; earlier passes got theirs when the next pass began.
	evalMacros(top.getMacroValues(), value);
	if(!(top instanceof TPatternAnyOf))
	    Assert.that((numberOfPatternElements == 0) || (index % numberOfPatternElements == 0), "mapStateTrailValues all children must be matched");
	p[0] = currentPosition;
	return m;
    }

    /**
     * Evaluates each macro in list order against a Script seeded with the map, storing each result
     * as a string under the macro's name. A failure stores its message under scriptError plus the
     * macro's list position, e.g. scriptError2 for the third, and evaluation goes on. A failure to
     * seed the script is only printed.
     */
    private static void evalMacros(List macros, Map value){
	if(macros == null)
	    return;
	Script bsfe = new Script();
	try {
	    bsfe.setValues(value);
	}
	catch(Exception ee){
	    Assert.debugPrint(ee.toString());
	}
	for(int i = 0; i < macros.size(); i++){
	    TPatternMacroValue tpmv = (TPatternMacroValue) macros.get(i);
	    String mname = tpmv.getName();
	    try {
		String v = bsfe.evalScript(tpmv.getText()).toString();
		value.put(mname, v);
		// use the results when evaling later ones
		bsfe.setValue(mname, v);
	    }
	    catch(Exception e){
		value.put("scriptError" + i, mname + ": " + e.getMessage());
	    }
	}
	
    }

    /**
     * Fills value from a trail rooted at top. Top must not repeat, so exactly one map results, and
     * the whole trail must be used up.
     */
    private static void mapStateTrailValuesToMap(MatchState m, TPatternGroup top, char[] line, Map value) {
	Assert.that(m.pattern == top, "mapStateTrailValues must be rooted at top");
	int[] p = {0};
	List iterations = new ArrayList(1);
	iterations.add(value);
	m = mapStateTrailValues(m.previous, top, line, p, iterations, value);
	Assert.that(m == null, "mapStateTrailValues end children must be matched");
	Assert.that(iterations.size() == 1, "mapStateTrailValues top doesn\'t iterate");
    }

    /**
     * Builds match groups from the trail for the children of top, starting a new occurrence each
     * time the current one holds one entry per element. It returns the first state outside top,
     * like mapStateTrailValues.
     */
    private static MatchState mapStateTrailToPatternElement(MatchState m, TPatternGroup top, TMatchGroup mg){
        int numberOfPatternElements = top.getPatternElements().size();
        TMatchGroup mgIteration = mg;
	while(m != null){
	    // compute index within top
	    int pindex = top.indexOf(m.pattern);
	    if(pindex < 0) break;
	    // check if we've iterated
	    if(mgIteration.getMapEntries().size() == numberOfPatternElements){
		// new iteration
		Assert.that((mg.parent instanceof TMatchOccurrences), "top group doesn\'t iterate");
		// A full iteration means the group repeats; only a group whose parent is TMatchOccurrences
		// can start another occurrence.
		mgIteration = mg.createOccurrence();
	    }
	    // For any-of groups, the one matched alternative plus these numberOfPatternElements-1
	    // occurrence entries must reach the element count checked after the loop.
	    if(top instanceof TPatternAnyOf){
		// if it has missing entries:
		for(int i=0; i < numberOfPatternElements-1; i++){
		    mgIteration.getMapEntries().add(TMatchOccurrences.create(mgIteration));
		}
	    } else {
		Assert.that(pindex == mgIteration.getMapEntries().size(), "mapStateTrailToPatternElement all children must be present");
	    }
	    if(m.pattern instanceof TPatternGroup){
		// A child group's match nests under the current iteration and takes the trail states that
		// belong to the child pattern.
		TMatchGroup childGroup = TMatchGroup.create(mgIteration, pindex, m.pattern);
		m = mapStateTrailToPatternElement(m.previous, (TPatternGroup) m.pattern, childGroup);
	    } else {
		// startPosition here is the end offset set by reverseStateTrail.
		TMatchLeaf.create(mgIteration, pindex, m.pattern, m.startPosition);
		m = m.previous;
	    }
	}
	/* If we've stopped a loop and there are no values present
	 * for the last loop, and if the last loop doesn't have any 
	 * possible values (as opposed to optional values) then clear 
	 * the last loop.
	 */
	if(mgIteration.getMapEntries().size() == 0){
	    if(numberOfPatternElements != 0)
		((TMatchOccurrences) mg.parent).clear();
	} else {
	    Assert.that(mgIteration.getMapEntries().size() == numberOfPatternElements, "mapStateTrailToPatternElemeent all children must be matched");
	}
	return m;
    }

    /**
     * Builds the match tree for a trail rooted at top, tied to document d, then checks it against
     * the pattern with checkAlignmentWith.
     */
    private static TMatchGroup mapStateTrailToPattern(MatchState m, TPatternGroup top, Document d){
	Assert.that(m.pattern == top, "mapStateTrailToPattern must be rooted at top");
	TMatchGroup mg = TMatchGroup.create(top.getParent(), top, d);
	m = mapStateTrailToPatternElement(m.previous, top, mg);
	Assert.that(m == null, "mapStateTrailToPattern end children must be matched");
	mg.checkAlignmentWith(top);
	return mg;
    }

    /**
     * Matches the whole document text and returns null on no match. When value is non-null it is
     * filled first; both passes only read the reversed trail. BadLocationException is rethrown
     * unchecked.
     */
    public static TMatchGroup rematch(TPatternGroup tpg, Document doc, Map value){
	char[] line;
	try {
	    line = doc.getText(0, doc.getLength()).toCharArray();
	} catch(BadLocationException ble){
	    throw new RuntimeException(ble);
	}
	MatchState mState = match(tpg, line);
	if(mState == null) return null;
	if(value != null){ // a map was passed in
	    mapStateTrailValuesToMap(mState, tpg, line, value);
	}
	return mapStateTrailToPattern(mState, tpg, doc);
    }

    /**
     * For a leaf named x whose parent is row at iteration 2, and whose grandparent has no parent,
     * this yields row[2].x. — the outermost wrapper contributes nothing.
     */
    private String getPathString(){
	if(parent == null)
	    return "";
	String iter = "";
	if(iteration != 0)
	    iter = "[" + iteration + "]";
	String patName = pattern.getName();
	if(patName == null)
	    patName = "";
	return parent.getPathString() + patName + iter + ".";
	
    }

    /**
     * Reads startPosition as each leaf's start and the leaf visited before as its end. It
     * therefore walks from the end of the line backwards along previous links.
     */
    private void dumpValues(PrintStream out, String prefix, char[] line, int startPosition){
	int lastPosition = line.length;

	MatchState m = MatchState.this;
	while(m != null){
	    MatchState leaf = m.getLeaf();
	    int pos = leaf.startPosition;
	    if(leaf.pattern instanceof TPatternValue){
		String s = new String(line, pos, lastPosition-pos);
		out.println(prefix + leaf.getPathString() + ": " + s);
	    }
	    lastPosition = pos;
	    m = leaf.previous;
	}

    }

    /**
     * Returns the reversed trail of the best complete match, or null when no state can end at
     * line.length.
     */
    private static MatchState match(TPatternElement tpe, char[] line){
	List curStates = new ArrayList();
	curStates.add(createInitialState(tpe));
	List epsilonStates = new ArrayList();
	List nextStates = new ArrayList();

	// One round per character: each current state consumes position i, and its successors become
	// the next round's states.
	for(int i = 0; i < line.length; i++){
	    for(int j=0; j < curStates.size(); j++){
		// state transition on non-epsilon
		MatchState nState = 
		    ((MatchState) curStates.get(j)).stateTransition(line, i, epsilonStates);
		if(nState != null){
		    // set ever matched if this isn't null
		    ((MatchState)curStates.get(j)).setEverMatched(true);
		}
		// merge newly added states to next states
		while(!epsilonStates.isEmpty()){
		    MatchState nextState = (MatchState) epsilonStates.remove(0);
		    // indexOf uses equals, so states with the same index and substate chain compete for
		    // one slot.
		    int existing = nextStates.indexOf(nextState);
		    if(existing < 0){
			nextStates.add(nextState);
		    } else {
			// found a match with existing state:
			// keep it if it scores better, or scores the same
			// and starts no later; otherwise replace it
			MatchState es = (MatchState) nextStates.get(existing);
			// Existing score 5 beats a new 3. At equal score 4, an existing start 2 beats a new
			// start 6, but a new start 1 replaces it.
			if((es.getScore() > nextState.getScore()) ||
			    ((es.getScore() == nextState.getScore()) &&
				(es.startPosition <= nextState.startPosition))
			    ){
			    continue;
			}
			nextStates.set(existing, nextState);
		    }
		}
	    }
	    // swap cur and next
	    List x = curStates;
	    // The drained list is reused as the next round's buffer.
	    curStates = nextStates;
	    x.clear();
	    nextStates = x;
	}

	// Final pass at line.length: states able to end return non-null and the highest score wins.
	// The comparison is strict, so on a tie the earlier state in the list is kept.
	int topScore = -1;
	MatchState state = null;
	for(int j=0; j < curStates.size(); j++){
	    // save any states which might end
	    MatchState nState = ((MatchState) curStates.get(j)).stateTransition(line, line.length, epsilonStates);
	    if(nState != null){
		((MatchState)curStates.get(j)).setEverMatched(true);
		int score = nState.getScore();
		if(score > topScore){
		    topScore = score;
		    state = nState;
		}
	    }
	}
	if(state == null){
	    return null;
	}

	// the top MatchState links back to the initial state in reverse order;
	// turn it around into document order
	state = reverseStateTrail(state, line.length);
	return state;
    }

    /**
     * Reads the whole document and delegates to the char[] version; BadLocationException becomes
     * unchecked.
     */
    public static Map getMatchValues(TPatternGroup tpg, Document doc){
	char[] line;
	try {
	    line = doc.getText(0, doc.getLength()).toCharArray();
	} catch(BadLocationException ble){
	    throw new RuntimeException(ble);
	}
	return getMatchValues(tpg, line);
    }

    /**
     * Returns null when the text does not match; otherwise a new CLIMR filled from the trail.
     */
    public static CLIMR getMatchValues(TPatternGroup tpg, char[] line){
	MatchState match = match(tpg, line);
	if(match == null) return null;
	CLIMR value = new CLIMR();
	mapStateTrailValuesToMap(match, tpg, line, value);
	return value;
    }

    /**
     * Debug: state ids in braces, with E, first when epsilon is set, e.g. {E,3,7,}.
     */
    private static String dString(boolean epsilon, List states){
	StringBuffer b = new StringBuffer("{");
	if(epsilon)
	    b.append("E,");
	for(int i = 0; i < states.size(); i++){
	    b.append(dIdString((MatchState) states.get(i)) + ",");
	}
	return b.append('}').toString();
    }

    private static void print(String prefix, boolean epsilon, List states){
	if(epsilon)
	    System.err.println(prefix + "epsilon");
	for(int i = 0; i < states.size(); i++){
	    System.err.println(prefix + ((MatchState)states.get(i)).toString());
	}
    }

    /**
     * Counts states reachable through substate, parent and previous links by their links: no
     * parent means initial, no substate means leaf, otherwise wrapper.
     */
    private static void printStats(PrintStream out, String prefix, MatchState ms){
	int initial = 0;
	int leaf = 0;
	int supr = 0;
	int free = 0;
	Collection c = new HashSet();
	List itemsToAdd = new ArrayList();
	itemsToAdd.add(ms);
	while(itemsToAdd.size() > 0) { 
	    MatchState item = (MatchState) itemsToAdd.remove(0);
	    // Null links end a path, and a state the set already holds is not counted again.
	    if(item == null) continue;
	    if(!c.add(item)) continue;
	    // found a new item
	    if(item.parent == null) {
		initial++;
	    } else if(item.substate == null) {
		leaf++;
	    } else {
		supr++;
	    }
	    itemsToAdd.add(item.substate);
	    itemsToAdd.add(item.parent);
	    itemsToAdd.add(item.previous);
	}
	out.println(prefix + "initial states created: " + initialStatesCreated + " in use:" + initial);
	out.println(prefix + "leaf states created: " + leafStatesCreated + " in use:" + leaf);
	out.println(prefix + "super states created: " + superStatesCreated + " in use:" + supr + " reused:" + superStatesReused);
	out.println(prefix + "free:" + free);
	// Resetting here makes each report cover creations since the previous one.
	initialStatesCreated = 0;
	leafStatesCreated = 0;
	superStatesCreated = 0;
	superStatesReused = 0;
    }

    private static String dIdString(MatchState ms){
	 if(ms == null) return "~";
	 return String.valueOf(ms.debugId);
    }

    /**
     * With substate id 4, no previous and parent id 9, this is shortString followed by ss4pr~P9.
     */
    private static String dString(MatchState ms){
	 if(ms == null) return "~";
	 return (ms.shortString())
	     + "ss" + dIdString(ms.substate)
	     + "pr" + dIdString(ms.previous)
	     + "P" + dIdString(ms.parent);
    }
    /**
     * Id 7, pattern P, index 1, start 4, score 2 and iteration 3 give 7[P]1@4$2#3.
     */
    private String shortString(){
	String basic = new StringBuffer().append(debugId)
	    .append("[").append(pattern.toString()).append("]")
	    .append(index).append("@").append(startPosition)
	    .append("$").append(score).toString();
	String iter = iteration > 0 ? "#"+iteration : "";
	return basic + iter;
    }
    public String substateString(){
	if(substate == null) return shortString();
	return shortString() + "->" + substate.substateString();
    }
    /**
     * Recurses through previous, so the whole trail back to its start is printed.
     */
    public String toString(){
	if(previous != null)
	    return substateString() + " P:" + previous.toString();
	return substateString();
    }
    public String toStringParent(){
	if(parent == null) return " PARENT:"+shortString();
	return new StringBuffer()
	    .append(" PARENT:")
	    .append(shortString())
	    .append(parent.toStringParent())
	    .toString();
    }

    /**
     * One line per trail step, jumping from each step's leaf to that leaf's previous state.
     */
    private void print(PrintStream out, String prefix){
	MatchState m = this;
	while(m != null){
	    MatchState last = m.getLeaf(); 
	    if(last.parent == null) 
		out.println(prefix + m.substateString());
	    else {
	    out.println(prefix + m.substateString() + last.parent.toStringParent());
	    }
	    m = last.previous;
	}
    }

}
