/*
 * Holds a macro value whose text lives in a Swing PlainDocument. The listener from
 * completeInitialization passes each document edit to changed, so typing enters the undo history.
 * Selecting the entry shows the document in the editor's text area. The Import operation replaces
 * the text with the contents of a chosen file.
 */
package pme2;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import saul.util.FileIO;

public class TPatternMacroValue extends TEntry {

	/**
	 * The <code>Document</code> containing the value.
	 */
	private Document document;

    private static int nextName = 0;
    
    /**
     * Shared by all instances, so the open dialog starts at the file imported last.
     */
    private static File lastImportFile = null;
    
    private TPatternMacroValue( TEntry parent ) {
        super( parent );
    }

    /**
     * Creates the document but registers no listener, so completeInitialization must follow before
     * edits are reported.
     */
    public static TPatternMacroValue createRaw( TEntry parent ) {
    	TPatternMacroValue entry = new TPatternMacroValue( parent );
        entry.document = new PlainDocument();
        return entry;
	}

    public static TPatternMacroValue create( TEntry parent ) {
        TPatternMacroValue f = createRaw( parent );
        f.completeInitialization();
        // The counter is static, so names continue across instances as "value0", "value1", and so
        // on.
        f.setName( "value" + nextName++ );
        return f;
    }

	/**
	 * Registers the listener that reports edits of the document as changes.
	 */
	public void completeInitialization() {
		document.addUndoableEditListener( new UndoableEditListener() {
			public void undoableEditHappened( UndoableEditEvent e ) {
				changed( e.getEdit());
			}
		});
	}

    /**
     * The copy gets its own document so the two entries never share text; the listener is added
     * after setText, so filling the copy is not reported as a change.
     */
    public Object clone()
                        throws CloneNotSupportedException {
        TPatternMacroValue p = (TPatternMacroValue)super.clone();
        p.document = new PlainDocument();
        p.setText( getText());
        p.completeInitialization();
        return p;
    }

	/**
	 * Replaces the whole content; once the listener is registered, both the remove and the insert
	 * are reported as edits.
	 */
	public void setText( String text ) {
		try {
			document.remove( 0, document.getLength());
			document.insertString( 0, text, null );
		} catch( BadLocationException ble ) {
			throw new RuntimeException( ble );
		}
	}

	public String getText() {
		try {
			return document.getText( 0, document.getLength());
		} catch( BadLocationException ble ) {
			throw new RuntimeException( ble );
		}
	}

	protected String checkAndPerformOperation( boolean check, String operation, TEntry child )
										 throws Exception {
		if( operation == "Import" ) {
			if( check ) {
				return "ok";
			}
			if( getEditorGUI().showOpenDialog( lastImportFile, "txt" ) != JFileChooser.APPROVE_OPTION ) {
				return "no file selected";
			}
			lastImportFile = getEditorGUI().getSelectedFile();
			setText( FileIO.readString( getEditorGUI().getSelectedFile().getPath(), true ));
			return "imported: " + lastImportFile;
		} else {
			return super.checkAndPerformOperation( check, operation, this );
		}
	}

	/**
	 * The document is released, so any later getText, setText or selected call on this entry
	 * throws a NullPointerException.
	 */
	public void deleted() {
		document = null;
	}

	public void selected() {
		getEditorGUI().getTextArea().setEditText( document );
	}
	
	/**
	 * Adds this value's name under the given prefix, for example prefix "m." and name "value0"
	 * give "m.value0".
	 */
	public void listValueNames( List valueNames, String prefix ) {
		valueNames.add( prefix + getName());
	}

    public void dump( String prefix ) {
        Assert.debugPrint( prefix + dumpId + " PMEMacroValue"  );
        Assert.debugPrintln( "" );
    }
	
    public String toString() {
        return
            Assert.isDebug()
            ? "macro " + dumpId
            : "macro";
    }
}
