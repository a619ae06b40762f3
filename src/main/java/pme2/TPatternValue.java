/*
 * Represents a variable value inside a text pattern: a set of boolean flags and optional alternate
 * strings that decide which run of characters the value accepts. The flags are either set by hand
 * or inferred from a selected sample by setAttributesForMatching, which also names the value after
 * the word that precedes the sample. stateTransition matches one character at a time, returning a
 * state where the value may end and adding continuing states to a list. getRegexSingleOccurrence
 * turns the same flags into a regular expression. Instances made with createRaw need
 * completeInitialization before any flag is read.
 */
package pme2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TPatternValue extends TPatternElement 
    {
    private TLBoolean	lettersOnly;
    private TLBoolean   digitsOnly;
    private TLBoolean	noWhitespace;
    private TLBoolean   trimmed;
    private TLBoolean   whitespaceDelimited;
    private TLBoolean   optional;
    private TLBoolean	alternateCaseSensitive;
    private TLBoolean	regularExpression;
    private TValueFormat valueFormat;
    /**
     * Literal choices for the value. When the list is non-empty, stateTransition hands matching to
     * TPatternGuideText.valueTransition, passing only the optional, case sensitive and regular
     * expression flags.
     */
    private	List		alternateValues;
    
    private	TPatternValue( TEntry parent)
	{ super( parent);
	}
    /**
     * Leaves every flag and the alternate list null, for callers that assign them through the
     * setters and then call completeInitialization to default the rest.
     */
    public static TPatternValue createRaw( TEntry parent)
    	{ TPatternValue entry = new TPatternValue( parent);
    	  return entry;
    	}
    public static TPatternValue create( TEntry parent)
		{ TPatternValue entry = new TPatternValue( parent);
		  entry.completeInitialization();
		  // Each new value gets a distinct default name from the shared counter, such as value0,
		  // then value1.
		  entry.setName("value"+nextName++);
	  	  return entry;
		}
    /**
     * Only fields that are still null get a default, so flags already assigned through the setters
     * survive. Trimmed and whitespace delimited default to on, all other flags to off, with the
     * General format and an empty alternate list.
     */
    public void completeInitialization()
    	{ if ( lettersOnly == null)
 			lettersOnly = TLBoolean.create( this, "alphanumeric", false);
    	  if ( digitsOnly == null)
    		  digitsOnly = TLBoolean.create( this, "digits", false);
    	  if ( noWhitespace == null)
    		  noWhitespace= TLBoolean.create( this, "no whitespace", false);
    	  if ( trimmed == null)
    		  trimmed = TLBoolean.create( this, "trimmed", true);
    	  if ( whitespaceDelimited == null)
    		  whitespaceDelimited = TLBoolean.create( this, "whitespace delimited", true);
    	  if ( optional == null)
    		  optional = TLBoolean.create( this, "optional", false);
     	  if ( alternateCaseSensitive == null)
     		  alternateCaseSensitive = TLBoolean.create( this, "case sensitive", false);
     	  if ( regularExpression == null)
     		  regularExpression = TLBoolean.create( this, "regular expression", false);
     	  if ( valueFormat == null)
     		  valueFormat = TValueFormat.create( this, "General");
     	  if ( alternateValues == null)
     		  alternateValues = new ArrayList();
   		}
    public Object clone() throws CloneNotSupportedException
    	{
    	  // Each flag is recreated with the copy as its parent, so toggling a flag on the copy
    	  // leaves this value's flags untouched.
    	  TPatternValue copy = (TPatternValue) super.clone();
   	      copy.lettersOnly = TLBoolean.create( copy, lettersOnly.getLabel(), lettersOnly.getBooleanValue());
   	      copy.digitsOnly = TLBoolean.create( copy, digitsOnly.getLabel(), digitsOnly.getBooleanValue());
   	      copy.noWhitespace = TLBoolean.create( copy, noWhitespace.getLabel(), noWhitespace.getBooleanValue());
   	      copy.trimmed = TLBoolean.create( copy, trimmed.getLabel(), trimmed.getBooleanValue());
   	      copy.whitespaceDelimited = TLBoolean.create( copy, whitespaceDelimited.getLabel(), 
   			  whitespaceDelimited.getBooleanValue());
   	      copy.optional = TLBoolean.create( copy, optional.getLabel(), optional.getBooleanValue());
   	      copy.alternateCaseSensitive = TLBoolean.create( copy, alternateCaseSensitive.getLabel(), alternateCaseSensitive.getBooleanValue());
   	      copy.regularExpression = TLBoolean.create( copy, regularExpression.getLabel(), regularExpression.getBooleanValue());
   	      copy.valueFormat = TValueFormat.create( copy, valueFormat.getName());
   	      copy.alternateValues = copy.cloneArrayList( alternateValues);
   	      return copy;
    	}

    public TLBoolean getAlternateCaseSensitive()
    	{ return alternateCaseSensitive;
    	}
	public void setAlternateCaseSensitive( TLBoolean alternateCaseSensitive)
    	{ this.alternateCaseSensitive = alternateCaseSensitive;
    	}
	public void 		setRegularExpression( TLBoolean regularExpression)
    	{ this.regularExpression = regularExpression;
    	}
	public TLBoolean 	getRegularExpression()
    	{ return regularExpression;
    	}
    public TValueFormat getValueFormat()
		{ return valueFormat;
		}
    public void setValueFormat( TValueFormat valueFormat)
		{ this.valueFormat = valueFormat;
		}
	public List		getAlternateValues()
		{ return alternateValues;
		}
	public void		setAlternateValues( List alternateValues)
		{ if ( this.alternateValues != null) showMessage("TPatternValue setAlternateValues should only be invoked at creation");
			else this.alternateValues = alternateValues;
		}
	/**
	 * Each operation answers "ok" to a check call without changing anything, and acts only when
	 * check is false. Operations not handled here go to the superclass.
	 */
	protected String checkAndPerformOperation( boolean check, String operation, TEntry child) throws Exception
		{ if ( operation == "NewValue")
			{ if ( check) return "ok";
			  // The new alternate starts as a copy of the value's own name and is opened for tree
			  // editing so the user can overwrite it.
			  TLString value = TLString.create( this, "alternate", name);
			  // placeFor picks the index relative to the selected child, and the same index is
			  // recorded in the undoable edit passed to changed.
			  int index = placeFor( child, alternateValues);
			  alternateValues.add( index, value);
			  changed( new TPatternGuideText.UndoableListAdd( operation, alternateValues, index, this));
			  fireTreeEntryInserted( this, value);
			  treeExpand();
			  getEditorGUI().treeStartEditing( value.getPath());
			  return "New value inserted";
			}
		  if ( operation == "Paste")
		  	{ Object cutBuffer = getEditorGUI().getCutBuffer();
		  	  if ( cutBuffer == null) return null;
		  	  // A cut buffer holding anything other than a string is offered to the parent, with
		  	  // this value as the child position.
		  	  if ( ! ( cutBuffer instanceof TLString)) return parent.checkAndPerformOperation( check, operation, this);
		  	  if ( check) return "ok";
		  	  // A clone is inserted rather than the buffer itself, so the buffered entry is never
		  	  // re-parented here.
		  	  TLString value = (TLString) ( (TEntry) cutBuffer).clone();
		  	  value.setParent( this);
			  int index = placeFor( child, alternateValues);
			  alternateValues.add( index, value);
			  changed( new TPatternGuideText.UndoableListAdd( operation, alternateValues, index, this));
			  fireTreeEntryInserted( this, value);
			  treeExpand();
			  return "value pasted";
		  	}
		  return super.checkAndPerformOperation( check, operation, this);
		}
	public boolean hasPropertiesEditor()
        {
        return true;
        }
    public STPropertiesEditor getPropertiesEditor()
        {
        TPatternValueProperties properties = new TPatternValueProperties();
        properties.setName("Value Properties");
        properties.set( this);
        return properties;
        }
	public boolean canDelete( TEntry entry)
		{ return alternateValues.contains( entry);
		}
	public boolean delete( TEntry entry)
	{ return alternateValues.remove( entry);
	}
	/**
	 * Flags are tested in a fixed priority: digits, then letters, then no whitespace, then
	 * trimmed. Only the first flag that is set shapes the result. With none set, the value is any
	 * non-empty run up to the line end.
	 */
	public	String getRegexSingleOccurrence( )
		{ if ( digitsOnly.getBooleanValue()) 
			return "\\b\\d+\\b";
		  if ( lettersOnly.getBooleanValue()) 
			return "\\w+";
		  if ( noWhitespace.getBooleanValue()) 
			return "[^ \\t]+";
		  if ( trimmed.getBooleanValue()) 
			return "(?=[^ \\t]).*[^ \\t]";
		  return ".+";
		}
	public void redoHighlighting( GUITextArea textArea, int startOffset, int endOffset)
		{  textArea.addHighlight( startOffset, endOffset, GUITextArea.valueHighlight);
		}
	/**
	 * Scans backwards from position over at most one newline. A second newline, a comma or a
	 * semicolon before any letter gives null. Words separated by a single space are joined in
	 * camel case: for "Port Speed: 100" with position at the 1, the scan passes the colon, reads
	 * Speed, then Port, and returns portSpeed.
	 */
	private String lastWord( String text, int position)
		{ int newlineCount = 0;
		  for ( position--; position >= 0; position--)
		  	{ char c = text.charAt( position);
		  	  if ( c == '\n') { ++newlineCount; if ( newlineCount > 1) return null;}
		  	  else if ( c == ',' || c == ';') return null;
		  	  else if ( Character.isLetter( c))
		  		{ StringBuffer buf = new StringBuffer();
		  		  // add letters to front of buffer until character is spaces followed by something else
		  		  // at this point we have one character to deal with
		  		  buf.insert( 0, Character.toLowerCase( c));
		  		  // now get rest of word
		  		  for ( position--; position >= 0; position--)
		  		  	{ c = text.charAt( position);
		  		  	  // a single space joins words, capitalising the word after it
			  		  // otherwise copy to buffer and continue to next
			  		  if ( c == ' ' && position > 0)
			  		  	{ buf.setCharAt( 0, Character.toUpperCase( buf.charAt( 0)));
			  		      // Skips the single space and reads the character before it. If that is a
			  		      // second space or any other non-letter, the word ends below, and the
			  		      // final lowercasing of the first letter undoes the capital.
			  		      position--;
			  		  	  c = text.charAt( position);
			  		  	}
		  		  	  if ( ! Character.isLetter( c)) break;
		  		  	  buf.insert( 0, Character.toLowerCase( c));
		  		  	}
		  		  // first character is always lower case
		  		  buf.setCharAt( 0, Character.toLowerCase( buf.charAt( 0)));
		  		  return buf.substring( 0);
		  		}
		  	}
		  return null;
		}
    /**
     * Infers the flags from the sample text[startOffset, endOffset). Letters only means letters
     * and digits with nothing else, and digits only means digits alone. Trimmed is set only when
     * the sample contains whitespace but neither begins nor ends with it. An empty sample turns on
     * letters only, digits only and no whitespace.
     */
    public void setAttributesForMatching( String text, int startOffset, int endOffset)
    	{ boolean hasDigits = false;
    	  boolean hasWhitespace = false;
    	  boolean hasLetters = false;
    	  boolean hasOther = false;
    	  char chars[] = text.substring( startOffset, endOffset).toCharArray();
    	  for (int i = 0; i < chars.length; i++)
    	  	{ char c = chars[i];
    	  	  if ( Character.isLetter( c)) hasLetters = true;
    	  	  else if ( Character.isDigit( c)) hasDigits = true;
    		  else if ( Character.isWhitespace( c)) hasWhitespace = true;
    		  else hasOther = true;
    		}
    	  lettersOnly.setValue( ! hasWhitespace && ! hasOther);
    	  digitsOnly.setValue( ! hasLetters && ! hasWhitespace && ! hasOther);
    	  noWhitespace.setValue( ! hasWhitespace);
    	  if ( hasWhitespace && chars.length > 0)
    	  	trimmed.setValue( ! Character.isWhitespace( chars[0]) &&
    	  			! Character.isWhitespace( chars[chars.length - 1]));
    	  else trimmed.setValue( false);
    	  // The text's start and end count as whitespace, so a sample at either boundary can still
    	  // be whitespace delimited.
    	  char before = ' ';
    	  if ( startOffset > 0) before = text.charAt( startOffset - 1);
    	  char after = ' ';
    	  if ( endOffset < text.length()) after = text.charAt( endOffset);
    	  whitespaceDelimited.setValue( Character.isWhitespace( before) && 
    	  		Character.isWhitespace( after));
    	  // now set name to the last word preceeding the pattern value found
    	  // if present
    	  String lastWord = lastWord( text, startOffset);
    	  if ( lastWord != null) setName( lastWord);
    	  // empty the alternateValues
    	  alternateValues.clear();
    	}
    public void setLettersOnly( TLBoolean lettersOnly)
        { this.lettersOnly = lettersOnly;
        }
    public TLBoolean getLettersOnly()
        { return lettersOnly;
        }
    public void setDigitsOnly( TLBoolean digitsOnly)
        { this.digitsOnly = digitsOnly;
        }
    public TLBoolean getDigitsOnly()
        { return digitsOnly;
        }
    public void setNoWhitespace( TLBoolean noWhitespace)
        { this.noWhitespace = noWhitespace;
        }
    public TLBoolean getNoWhitespace(    )
        { return noWhitespace;
        }
    public void setTrimmed( TLBoolean trimmed)
        { this.trimmed = trimmed;
        }
    public TLBoolean getTrimmed()
        { return trimmed;
        }
    public void setWhitespaceDelimited( TLBoolean whitespaceDelimited)
        { this.whitespaceDelimited = whitespaceDelimited;
        }
    public TLBoolean getWhitespaceDelimited()
        { return whitespaceDelimited;
        }
    public void setOptional( TLBoolean optional)
        { this.optional = optional;
        }
    public TLBoolean getOptional()
        { return optional;
        }
	/**
	 * The returned state, if any, means the value may end just before text[position]; states added
	 * to list go on to consume that character. Index 0 means not started, 1 inside the value, and
	 * 2 inside trailing whitespace in trimmed mode. An optional value at index 0 returns the
	 * incoming state, letting the pattern skip it entirely.
	 */
	public MatchState stateTransition( MatchState state, char[] text, int position, List list)
     	{ int i = state.getIndex();
          if ( alternateValues.size() != 0)
           	return TPatternGuideText.valueTransition( state, text, position, i, optional.getBooleanValue(),
           			alternateCaseSensitive.getBooleanValue(), 
           			regularExpression.getBooleanValue(), 
           			null /* regexp */, alternateValues, list);
          MatchState noMatchUnlessOptional = null;
          if ( i == 0 && optional.getBooleanValue()) noMatchUnlessOptional = state;
          // At the end of text, a value at index 1 is complete, and an unstarted value is accepted
          // only when optional. A value at index 2 fails, so a trimmed value never ends in
          // trailing whitespace.
          if ( text.length <= position)
           	{ if ( i == 0) return noMatchUnlessOptional;
           	  if ( i == 1) return state; // done
           	  return null; // not done
           	}
          state.addScore( 1);
           char	c = text[ position];
           MatchState match = state;
           // A delimited value may start only after whitespace or at the text start, and may end
           // only before a whitespace character; clearing match enforces the second rule.
           if ( whitespaceDelimited.getBooleanValue())
           	{ if ( i == 0)
           	 	{ if ( position != 0 && ! Character.isWhitespace( text[ position - 1])) return noMatchUnlessOptional;
           	 	  if ( ! Character.isWhitespace( c)) match = null;
           	 	}
           	   else
           	 	{ if ( ! Character.isWhitespace( c)) match = null;
           	 	}
           	}
           // Digits form a whole number: the value cannot start right after a letter or digit, and
           // it cannot stop while digits continue, so 427 is never split into 42 and 7.
           if ( digitsOnly.getBooleanValue())
           	{ if ( i == 0)
           	   	{ if ( position != 0 && Character.isLetterOrDigit( text[ position - 1])) return noMatchUnlessOptional;
           	   	  if ( ! Character.isDigit( c)) return noMatchUnlessOptional;
           	   	  i++; list.add( state.setIndex( i)); // not done
           	   	  return noMatchUnlessOptional;
           	   	}
           	  if ( Character.isDigit( c)) 
           	  	{ list.add( state); return null;} // not done
           	  return match; // match is state or null
           	}
         	if ( lettersOnly.getBooleanValue())
           	{ if ( i == 0)
           	   	{ if ( Character.isLetterOrDigit( c)) { i++; list.add( state.setIndex( i));} // not done
           	      return noMatchUnlessOptional;
           	   	}
           	  if ( Character.isLetterOrDigit( c)) { list.add( state); return null;} // not done
           	  return match; // match is state or null
           	}
         	if ( noWhitespace.getBooleanValue())
           	{ if ( i == 0) 
          	   	{ if ( ! Character.isWhitespace( c)) { i++; list.add( state.setIndex( i));} // not done
           	   	  return noMatchUnlessOptional;
           	    }
         	  // A non-whitespace character both continues the value and offers an end before it,
         	  // so every prefix of a non-blank run is a candidate.
         	  if ( ! Character.isWhitespace( c)) { list.add( state); return match;} // not done
           	  return match;
           	}
          if ( trimmed.getBooleanValue())
           	{ // states: 0 waiting, 1 in text, 2 in whitespace after text
           	  if ( i == 0)
           	   	{ if ( ! Character.isWhitespace( c)) { i++; list.add( state.setIndex( i));}
           	      return noMatchUnlessOptional;
           	    }
            // From index 0 on "ab c\n", a starts the value. Then b and the space each offer an
            // end, and the space also moves to index 2. Next c returns to index 1 with no end
            // offered, and the newline offers a final end. The candidates are "a", "ab" and "ab
            // c".
            if ( i == 1)
           	   	{ if ( c =='\n') return match; // final-set end
           	   	  if ( ! Character.isWhitespace( c)) { list.add( state); return match;} // not done middle
           	   	  // whitespace, so move to the whitespace state, not done
           	   	  i++; list.add( state.setIndex( i));
           	   	  return match;
           	   	}
           	  // now in whitespace, not done, not match
           	  if ( c == '\n') return null; // newlines not allowed
           	  if ( ! Character.isWhitespace( c)) { list.add( state.setIndex( 1));} // back to text
           	  else list.add( state);
           	  return null;
           	}
         	// any text up to the end of the line
         	if ( i == 0) // wait
          	{ if ( c != '\n') { i++; list.add( state.setIndex( i));} // looking, not done
          	  return noMatchUnlessOptional;
          	}
           // now a middle if the line doesn't end, not done, or match
           if ( c != '\n') { list.add( state); return match;} // looking, not done
           return match;
      	}
	public void listValueNames( List valueNames, String outerPath)
		{ valueNames.add( outerPath+getName());
		}
	public void dump( String prefix)
		{ Assert.debugPrint( prefix+dumpId+" TPatternValue");
		  if ( lettersOnly.getBooleanValue()) Assert.debugPrint( "-lettersOnly");
		  if ( digitsOnly.getBooleanValue()) Assert.debugPrint( "-digitsOnly");
		  if ( noWhitespace.getBooleanValue()) Assert.debugPrint( "-noWhitespace");
		  if ( trimmed.getBooleanValue()) Assert.debugPrint( "-trimmed");
		  if ( whitespaceDelimited.getBooleanValue()) Assert.debugPrint( "-whitespaceDelimited");
		  if ( optional.getBooleanValue()) Assert.debugPrint( "-"+optional.getLabel());
		  Assert.debugPrintln( "");
		}
    public Color getColor()
        { return color;
        }
    /**
     * The colour is static, so setting it changes the colour reported by every value at once.
     */
    public static void setColor( Color color)
        { TPatternValue.color = color;
        }
    public String toString()
        { if ( Assert.isDebug()) return "value "+dumpId;
          return "value";
        }
    public static Color color = Color.orange;
    /**
     * Advanced only by create, so default names are unique within one run and restart at zero when
     * the class is loaded again.
     */
    private static int  nextName = 0;
	} // end of TPatternValue class
