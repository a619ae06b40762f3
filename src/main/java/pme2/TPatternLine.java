/*
 * Implements a pattern line as a group with exactly one occurrence: create gives it an empty
 * element list and sets both minimum and maximum occurrences to 1. It refuses to delete
 * TPatternEndLine children and leaves every other delete decision to TPatternGroup.
 */
package pme2;

import java.util.ArrayList;

/**
 * "pattern" line, in other words a group with no modifiers.
 */
public class TPatternLine extends TPatternGroup {

    private static int nextName = 0;

    private TPatternLine( TEntry parent ) {
        super( parent );
    }

    public static TPatternLine createRaw( TEntry parent ) {
        return new TPatternLine( parent );
    }

    public static TPatternLine create( TEntry parent ) {
        TPatternLine f = new TPatternLine( parent );
        f.completeInitialization();
        f.setPatternElements( new ArrayList() );
        f.initMinMaxOccurrences( 1, 1 );
        return f;
    }

	/**
	 * End-line children are never deletable here; for other children the group decides.
	 */
	public boolean canDelete( TEntry child ) {
		if( child instanceof TPatternEndLine ) {
			return false;
		}
		return super.canDelete( child );
	}

	public boolean delete( TEntry child ) {
		if( child instanceof TPatternEndLine ) {
			return false;
		}
		return super.delete( child );
	}

    /**
     * Left empty, so matching a text selection changes nothing on a line.
     */
    public void setAttributesForMatching(String text, int startOffset, int endOffset) {
    }
  
    public void dump( String prefix ) {
        Assert.debugPrintln( prefix + dumpId + " TPatternLine size: " + getPatternElements().size());
        for( int i = 0; i < getPatternElements().size(); i += 1 ) {
            get( i ).dump( prefix + "  " );
        }
    }

    public String toString() {
        return
            Assert.isDebug()
            ? "line " + dumpId
            : "line";
    }

}
