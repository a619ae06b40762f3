/*
 * Defines a guide-word pattern element whose primary text is its name and whose alternate texts
 * are a list of TLString entries, with three TLBoolean flags for case sensitivity, regular
 * expression and optional. During matching, stateTransition passes these to valueTransition, which
 * tries each text at the current input position through matchLength and puts one MatchState per
 * success into the return list. The NewValue and Paste operations add alternates, record an
 * UndoableListAdd for undo and notify the tree. createRaw leaves the flags and list null until the
 * setters or completeInitialization fill them, while create does both steps.
 */
package pme2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.TreeModelEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TPatternGuideText extends TPatternElement {

	/**
	 * Shared by every instance: getColor returns it and setColor changes it for all guide words at
	 * once.
	 */
	public static Color color = Color.yellow;
	
    private TLBoolean caseSensitive;
    private TLBoolean regularExpression;
    private TLBoolean optional;
    /**
     * Holds TLString entries only, because valueTransition and the properties panel cast each
     * element to TLString.
     */
    private List alternateValues;

    private TPatternGuideText( TEntry parent ) {
        super( parent );
    }

    public static TPatternGuideText createRaw( TEntry parent ) {
        return new TPatternGuideText( parent );
    }

    public static TPatternGuideText create( TEntry parent ) {
        TPatternGuideText f = new TPatternGuideText( parent );
        f.completeInitialization();		
		return f;
    }

    
    /**
     * Fills only fields that are still null, so values given through setters after createRaw are
     * kept; the defaults are false for all three flags and an empty list.
     */
    public void completeInitialization() {
        if( caseSensitive == null ) {
        	caseSensitive = TLBoolean.create( this, "caseSensitive", false );
        }
        if( regularExpression == null ) {
        	regularExpression = TLBoolean.create( this, "regularExpression", false );
        }
        if( optional == null ) {
        	optional = TLBoolean.create( this, "optional", false );
        }
		if( alternateValues == null ) {
			alternateValues = new ArrayList();
		}
    }
	
    /**
     * The clone gets new TLBoolean objects owned by the copy, so changing a flag on one element
     * leaves the other unchanged; the alternate list is copied through cloneArrayList.
     */
    public Object clone()
                        throws CloneNotSupportedException {
        TPatternGuideText p = (TPatternGuideText)super.clone();
        p.caseSensitive = TLBoolean.create( p, caseSensitive.getLabel(), caseSensitive.getBooleanValue() );
        p.regularExpression = TLBoolean.create( p, regularExpression.getLabel(), regularExpression.getBooleanValue() );
        p.optional = TLBoolean.create( p, optional.getLabel(), optional.getBooleanValue() );
        p.alternateValues = p.cloneArrayList( alternateValues );
        return p;
    }

	public List getAlternateValues() {
		return alternateValues;
	}

	/**
	 * Accepts a list only while none is set; after completeInitialization or an earlier call it
	 * shows a message and keeps the existing list.
	 */
	public void setAlternateValues( List alternateValues ) {
		if( this.alternateValues != null ) {
			showMessage("TPatternValue setAlternateValues should only be invoked at creation");
		} else {
			this.alternateValues = alternateValues;
		}
	}

	protected String checkAndPerformOperation( boolean check, String operation, TEntry child )
										 throws Exception {
		// Operation names are compared with ==, so a branch is taken only for the same String
		// instance, such as the same literal.
		if( operation == "NewValue" ) {
			if( check ) {
				return "ok";
			}
			// A new alternate starts as a copy of this element's own text, and the tree then opens
			// an editor on it so the user can change it.
			TLString value = TLString.create( this, "alternate", name );
			int index = TEntry.placeFor( child, alternateValues );
			alternateValues.add( index, value );
			// Recorded after the insert, because UndoableListAdd.undo removes whatever sits at
			// this index.
			changed(new UndoableListAdd( operation, alternateValues, index, this));
			fireTreeEntryInserted( this, value );
			treeExpand();
			getEditorGUI().treeStartEditing( value.getPath() );
			return "New value inserted";
		} else if( operation == "Paste" ) {
			Object cutBuffer = getEditorGUI().getCutBuffer();
			if( cutBuffer == null ) {
				return null;
			} else if( !( cutBuffer instanceof TLString )) {
				return parent.checkAndPerformOperation( check, operation, this );
			} else {
					if( check ) {
						return "ok";
					}
					// A clone is inserted and reparented, so the cut buffer entry itself stays
					// free to be pasted again.
					TLString value = (TLString)((TEntry)cutBuffer).clone();
					value.setParent( this );
					int index = TEntry.placeFor( child, alternateValues );
					alternateValues.add( index, value );
					changed(new UndoableListAdd( operation, alternateValues, index, this));
					fireTreeEntryInserted( this, value );
					treeExpand();
					return "value pasted";
				}
			}
		return super.checkAndPerformOperation( check, operation, this );
	}

	public boolean hasPropertiesEditor() {
		return true;
	}

	public STPropertiesEditor getPropertiesEditor() {
		TPatternGuideTextProperties properties = new TPatternGuideTextProperties();
		properties.setName( "Guideword Properties" );
		properties.set( this );
		return properties;
	}

	/**
	 * Only alternates can be removed through this element; any other child is refused.
	 */
	public boolean canDelete( TEntry child ) {
		return alternateValues.contains( child );
	}

	public boolean delete( TEntry child ) {
		return alternateValues.remove( child );
	}

    public void redoHighlighting(GUITextArea textArea, int start, int end) {
        textArea.addHighlight(start, end, GUITextArea.guideTextHighlight);
    }
    
    /**
     * The selected span becomes the guide text, and matching is reset to literal and
     * case-insensitive; the optional flag and the alternates are left as they were.
     */
    public void setAttributesForMatching(String text, int startOffset, int endOffset) {
        name = text.substring(startOffset, endOffset);
        caseSensitive.setValue(false);
        regularExpression.setValue(false);
    }
    
	public void setCaseSensitive( TLBoolean caseSensitive ) {
		this.caseSensitive = caseSensitive;
	}

	public TLBoolean getCaseSensitive() {
		return caseSensitive;
	}

	public void setRegularExpression( TLBoolean regularExpression ) {
		this.regularExpression = regularExpression;
	}

	public TLBoolean getRegularExpression() {
		return regularExpression;
	}

	public void setOptional( TLBoolean optional ) {
		this.optional = optional;
	}

	public TLBoolean getOptional() {
		return optional;
	}

	/**
	 * Returns the characters from inputPosition up to the first newline (char 10), excluding it,
	 * or to the end of input, so a regular expression cannot match across a line.
	 */
	private static String upToEndOfLine( char[] input, int inputPosition ) {
		for( int i = inputPosition; i < input.length; i += 1 ) {
			if( input[ i ] == 10 ) {
				return new String( input, inputPosition, i - inputPosition );
			}
		}
		return new String( input, inputPosition, input.length - inputPosition );
	}


	/**
	 * Returns the number of characters matched at inputPosition, or -1 for no match. For example,
	 * with input "Hello world", position 0, value "hello" and a literal, case-insensitive match,
	 * "Hello" is compared with equalsIgnoreCase and 5 is returned.
	 */
	private static int matchLength( char[] input, int inputPosition, String value, boolean caseSensitive, boolean regularExpression ) {

		if( regularExpression ) {
			try {
				// The pattern is compiled on every call; an invalid pattern is caught below,
				// printed, and treated as no match.
				Pattern pattern = Pattern.compile( value, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE );
				Matcher matcher = pattern.matcher( upToEndOfLine( input, inputPosition ));
				if( matcher.lookingAt() ) {
					// the match must begin at the input position
					return matcher.end();
				}
				return -1;
			} catch( Exception e ) {
				Assert.debugPrintln( "*** regex pattern problem for <" + value + ">: " + e );
				return -1;
			}
		} else {
			// A literal that would run past the end of input is a non-match, which also keeps the
			// String constructor within range.
			if( inputPosition + value.length() > input.length ) {
				return -1;
			}
			String text = new String( input, inputPosition, value.length() );
			if( caseSensitive ) {
				if( text.equals( value )) {
					return value.length();
				}
			} else {
				if( text.equalsIgnoreCase( value )) {
					return value.length();
				}
			}
			return -1;
		}
	}

	/**
	 * The state's index selects the phase. At 0 the texts are tried; each match of length n puts a
	 * state with index n into returnStateList. A non-null return, which happens only when the
	 * element is optional or has an empty text, is the incoming state. At 1 the state is returned
	 * unchanged. Above 1 the index counts down by one and the state goes back into the list. For
	 * example, a 3-character match sets index 3, which becomes 2, then 1 on the next two calls,
	 * and the call after that returns the state.
	 */
	static MatchState valueTransition(
							 MatchState state, char[] input, int inputPosition, int index,
							 boolean optional, boolean caseSensitive, boolean regularExpression,
							 String value, List alternateValues, List returnStateList ) {
		if( index == 0 ) {
			MatchState previous = null;
			if( optional ) {
				previous = state;
			}
			// The score rises on the index 0 call and on each countdown step, but not on the index
			// 1 call.
			state.addScore(1);
			MatchState newState = state;
			if( value != null ) {
				// An empty primary text lets the state skip this element, the same as the optional
				// flag.
				if( value.length() == 0 ) {
					previous = state;
				} else {
					int matchLength = matchLength( input, inputPosition, value, caseSensitive, regularExpression );
					if( matchLength >= 0 ) {
						// The first success reuses the incoming state, and setting newState to
						// null marks it as taken, so later successes clone it.
						state.setIndex( matchLength );
						returnStateList.add( state );
						newState = null;
					}
				}
			}
			for( int i = 0; i < alternateValues.size(); i += 1 ) {
				String aValue = ((TLString)alternateValues.get( i )).getName();
				if( aValue.length() == 0 ) {
					previous = state;
				} else {
					int matchLength = matchLength( input, inputPosition, aValue, caseSensitive, regularExpression );
					if( matchLength >= 0 ) {
						// A clone is made only when the incoming state is already in the list, so
						// each matching alternate, including ones of different lengths, advances
						// on its own state.
						if( newState == null ) {
							newState = state.createClone();
						}
						newState.setIndex( matchLength );
						returnStateList.add( newState );
						newState = null;
					}
				}
			}
			return previous;
		} else if( index == 1 ) {
			return state;
		}
		state.setIndex( index - 1 );
		state.addScore(1);
		returnStateList.add( state );
		return null;
	}
	
	/**
	 * Passes the current flag values and primary text; state.getIndex() chooses the phase in
	 * valueTransition.
	 */
	public MatchState stateTransition( MatchState state, char[] input, int inputPosition, List returnStateList ) {
		return valueTransition( state, input, inputPosition, state.getIndex(),
								optional.getBooleanValue(), caseSensitive.getBooleanValue(),
								regularExpression.getBooleanValue(), name,
								alternateValues, returnStateList );
	}

    /**
     * Each flag's label is printed only when that flag is true, all on one debug line.
     */
    public void dump( String prefix ) {
        Assert.debugPrint( prefix + dumpId + " TPatternGuideText: " + name );
        if( caseSensitive.getBooleanValue() ) {
        	Assert.debugPrint( "-" + caseSensitive.getLabel());
        }
        if( regularExpression.getBooleanValue() ) {
        	Assert.debugPrint( "-" + regularExpression.getLabel());
        }
        if( optional.getBooleanValue() ) {
        	Assert.debugPrint( "-" + optional.getLabel());
        }
        Assert.debugPrintln( "" );
    }
    
	public Color getColor() {
		return color;
	}
	 
	public static void setColor(Color newColor) {
		color = newColor;
	}
    
    public String toString() {
        return
            Assert.isDebug()
            ? "guide word " + dumpId
            : "guide word";
    }
    
	/**
	 * Records that one element was inserted at undoIndex. Undo removes it and keeps it for redo,
	 * which reinserts the same object. Tree events fire only when structure is non-null and the
	 * value is a TEntry. TPatternPage also uses this class for its pattern and map entry lists.
	 */
	public static class UndoableListAdd extends AbstractUndoableEdit {
		private List list;
		protected int undoIndex;
		protected TEntry structure;
		protected Object redoValue;
		private String presentationName;
		
		public UndoableListAdd( String name, List list, int newIndex, TEntry structure ) {
			super();
			this.presentationName = name;
			this.list = list;
			this.undoIndex = newIndex;
			this.structure = structure;
		}
		public void undo() throws CannotUndoException {
			super.undo();
			// Relies on the list being as it was right after the insert, so any later edits must
			// be undone first.
			redoValue = list.get( undoIndex );
			TreeModelEvent event = null;
			if( structure != null && redoValue instanceof TEntry ) {
				// The event is built before the removal, while the entry's path still leads
				// through the list.
				event = ((TEntry)redoValue).mkChildEvent( this, ((TEntry)redoValue).getPath() );
			}
			list.remove( undoIndex );
			if( event != null ) {
				structure.fireTreeEntryRemoved( event );
			}
		}
		public void redo() throws CannotRedoException {
			super.redo();
			list.add( undoIndex, redoValue );
			if( structure != null && redoValue instanceof TEntry ) {
				structure.fireTreeEntryInserted( this, (TEntry)redoValue );
			}
		}
		public String getPresentationName() {
			return presentationName;
		}
	}

}
