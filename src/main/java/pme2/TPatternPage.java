/*
 * Provides a pattern page: a group that can hold nested pages, named "repeat0", "repeat1" and so
 * on by create. getSubgroupLevel gives the nesting depth used when the text area highlights nested
 * pages. The NewAnylines operation inserts a TPatternAnyLine and a leaf in each map group as one
 * compound undoable edit.
 */
package pme2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.CompoundEdit;

/**
 * "pattern" page, a group of pattern elements that may contain nested pages.
 */

public class TPatternPage extends TPatternGroup {

    private static int nextName = 0;
   
    protected TPatternPage( TEntry parent ) {
        super( parent );
    }

    public static TPatternPage createRaw( TEntry parent ) {
        return new TPatternPage( parent );
    }

    public static TPatternPage create( TEntry parent ) {
        TPatternPage f = new TPatternPage( parent );
        f.completeInitialization();
        f.setName( "repeat" + nextName++ );
        f.setPatternElements( new ArrayList() );
        f.initMinMaxOccurrences( 1, 1 );
        return f;
    }
    
    /**
     * Counts the deepest chain of nested pages, including this one: a page with no child pages
     * gives 1, and a page with a child page that holds another page gives 3.
     */
    public int getSubgroupLevel() {
        int max = 0;
        List patternElements = getPatternElements();
        for( int i = 0; i < patternElements.size(); i += 1 ) {
            Object sub = patternElements.get( i );
            if( sub instanceof TPatternPage ) {
                int n = ((TPatternPage)sub).getSubgroupLevel();
                if( n > max ) {
                    max = n;
                }
            }
        }
        return max + 1;
    }
    
	protected String checkAndPerformOperation( boolean check, String operation, TEntry child )
	                                     throws Exception {
        if( operation == "NewAnylines" ) {
           // Returns null, meaning the operation is not offered, whenever isOnTheLine is true.
           if( isOnTheLine()) {
            	return null;
            }
            if( check ) {
                return "ok";
            }
            // Grouping the edits means one undo removes the anyline and every map leaf together.
            CompoundEdit compoundUndoableEdit = new CompoundEdit();
            TPatternAnyLine anyline = TPatternAnyLine.create( this );
            int place = TEntry.placeFor( child, getPatternElements());
            anyline.setParent( this );
            getPatternElements().add( place, anyline );
			compoundUndoableEdit.addEdit( new TPatternGuideText.UndoableListAdd( "", getPatternElements(), place, this ));
			List mapGroups = getInstancesOfMapGroup();
			for( int i = 0; i < mapGroups.size(); i += 1 ) {
			    TMatchGroup mapGroup = (TMatchGroup)mapGroups.get( i );
			    TMatchGroup mapLeaf = TMatchLeaf.create( mapGroup, place, anyline, -1 );
				// Each map group gets an UndoableListAdd on its entry list at the same index as
				// the anyline's insertion in the pattern elements.
				compoundUndoableEdit.addEdit( new TPatternGuideText.UndoableListAdd( "", mapGroup.getMapEntries(), place, this ));
			    fireTreeEntryInserted( this, mapLeaf );
		    }
            // The compound edit is closed before it is passed to changed, so no further edits can
            // join it.
            compoundUndoableEdit.end();
			changed( compoundUndoableEdit );
			fireTreeEntryInserted( this, anyline );		 
            treeExpand();
            return "New Anyline inserted"; 
        }   
        return super.checkAndPerformOperation( check, operation, this );
	}
    
     
    public void setAttributesForMatching(String text, int startOffset, int endOffset) {
    }

    /**
     * Only a page nested inside another pattern element registers a highlighted group; a page with
     * any other parent adds nothing.
     */
    public void redoHighlighting(GUITextArea textArea, int start, int end) {
        if (parent instanceof TPatternElement) {
            textArea.addGroup(start, end, getSubgroupLevel(), this);
        }
    }
    
    public void dump( String prefix ) {
        Assert.debugPrintln( prefix + dumpId + " TPatternPage size: " + getPatternElements().size());
        for( int i = 0; i < getPatternElements().size(); i += 1 ) {
            get( i ).dump( prefix + "  " );
        }
    }

    /**
     * Shown as "repeat" outside debug mode, which matches the names that create assigns.
     */
    public String toString() {
        return
            Assert.isDebug()
            ? "page " + dumpId
            : "repeat";
    }

}
