package pme2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.undo.UndoableEdit;

public abstract class TSaveableEntry extends TEntry
{
    /**
     * Medium date with full time style; every save formats the current time with it into the "last
     * written" stamp.
     */
    private static final DateFormat dateFormat = 
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);

    /** true if there are unsaved changes */
    private boolean needsSaving = false;

    /** the name of the file this entry is saved to */
    private TLString fileName;

    /** the time this entry was last written */
    private TLString writeTimeStamp;

    /** the file format version */
    private TLNumber version;

    /* -----------------------------------------------------------------------
     * initialization methods
     *
     */

    /** Constructor */
    protected TSaveableEntry(TEntry parent)
    {
        super(parent);
    }

    public void setFileName(TLString fileName)
    {
        this.fileName = fileName;
    }

    public TLString getFileName()
    {
        return fileName;
    }

    public void setWriteTimeStamp(TLString writeTimeStamp)
    {
        this.writeTimeStamp = writeTimeStamp;
    }

    public TLString getWriteTimeStamp()
    {
        return writeTimeStamp;
    }

    public void setVersion(TLNumber version)
    {
        this.version = version;
    }

    public TLNumber getVersion()
    {
        return version;
    }

    /**
     * verifies that the saved children are properly initialized.
     */
    public void completeInitialization() throws Exception
    {
        if (fileName == null)
        {
            // The default is eight blanks, not empty; the trim at the save step treats it as no
            // name, so the first save opens the dialog without a default file.
            fileName = TLString.create(this, "file name", "        ");
        }
        if (writeTimeStamp == null)
        {
            writeTimeStamp = TLString.create(this, "last written", "");
        }
        if (version == null)
        {
            // The version written at each save; readXml refuses files older than
            // XML_LOWEST_VERSION_SUPPORTED.
            version = TLNumber.create(this, "file format version", PMEUI.XML_VERSION);
        }
    }

    /* -----------------------------------------------------------------------
     * change management
     *
     */

    /**
     * this method is called when an undoable edit occurs.
     */
    public void changed(UndoableEdit undoableEdit)
    {
        super.changed(undoableEdit);
        // Any undoable edit reaching this entry marks it unsaved, after the parent has handled the
        // edit.
        needsSaving = true;
    }

    /**
     * clear or set the changed flag.
     */
    public void setChanged(boolean changed)
    {
        needsSaving = changed;
    }

    /**
     * says if this entry has changes that were not saved since the last save.
     */
    public boolean isChanged()
    {
        return needsSaving;
    }

    /* -----------------------------------------------------------------------
     * value extraction methods
     *
     */

    /**
     * checks if an operation can be performed, or perform the operation.
     *
     * @return the description of the action performed
     */
    protected String checkAndPerformOperation(
            	boolean check, String operation, TEntry child)
        throws Exception
    {
        if (operation == "Save")
        {
            // see if we can save the contents
            if (check)
            {
                // Checking always reports that a save can be done; the dialog and the write happen
                // only when check is false.
                return "ok";
            }

            // determine the file that would be saved into
            File defaultSelection = null;
            if (fileName.getName().trim().length() > 0)
            {
                defaultSelection = new File(fileName.getName());
            }
            // If the dialog is not approved, control falls through to the parent handling below
            // with this entry as the child.
            if (JFileChooser.APPROVE_OPTION ==
			    getEditorGUI().showSaveDialog(defaultSelection))
            {
                // make sure that the file name has an extension
                File file = new File(getEditorGUI().getSelectedFile().getPath());
		        // No dot, or a dot only in first place, gets ".xml" added: "cfg" becomes "cfg.xml"
		        // and ".cfg" becomes ".cfg.xml", while "a.txt" is kept.
		        if (file.getName().lastIndexOf('.') <= 0)
                {
		            file = new File(file.getPath() + ".xml");
                }
                setStatusBar("Saving to " + file.getPath());
                // Path, time stamp and version are set before the write so they hold their new
                // values when this tree is saved.
                fileName.setName(file.getPath());

                // mark this current time
                writeTimeStamp.setName(dateFormat.format(new Date()));
                version.setValue(PMEUI.XML_VERSION);

                // write the top of the tree to the file
    		    PrintStream print = null;
    		    try
    		    {
        		    print =
            			new PrintStream(new FileOutputStream(file));
        		    XMLEntry.saveXml(PMEUI.XML_TOP, this, print, /* indent */ "");
    		    }
                catch (Exception ioe)
                {
                    // On a failed write, needsSaving keeps its old value, but the file name and
                    // time stamp above have already changed.
                    showMessage(ioe.toString());
                    return ioe.toString();
                }
                finally
                {
                    // The file is closed whether or not the whole tree was written.
                    if (print != null) print.close();
                }
                // Cleared only after the whole tree was written and the stream closed.
                needsSaving = false;
                return "Saved to " + file.getPath();
            }
        }

        // some operations will offer to pass to a parent.
        // convey them by pretending that  we are the child.
        return super.checkAndPerformOperation(check, operation, this);
    }

    /* -----------------------------------------------------------------------
     * xml methods
     *
     */

    /**
     * Read the specified file and create from the XML.
     */
    public static TSaveableEntry createSEFromXml(String fileName)
        throws Exception
    {
        // The cast throws if the top element read is not a saveable entry; a null parent makes the
        // loaded entry a root.
        return (TSaveableEntry)XMLEntry.readXml(fileName, 
                PMEUI.XML_TOP, /* parent */ null, PMEUI.XML_LOWEST_VERSION_SUPPORTED);
    }

}
