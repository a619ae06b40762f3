/*
 * A command node in the entry tree that holds a command prototype, an ordered parameter list and
 * an output entry, plus its own undo history. The command text is built by putting parameter
 * values into the '%' placeholders. Named operations are dispatched in checkAndPerformOperation,
 * which answers "ok" or null when check is true and performs the operation otherwise. Running
 * sends the text over the root's connection and passes the response to the output.
 */
package pme2;

import java.awt.Color;
import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import pme.PMEException;

import saul.util.FileIO;

public class TCommand extends TEntry {
    public static final Color color = new Color(128, 128, 255); // blue
    private List parameters;
    private TLString command;
    private TOutput output;
    private UndoManager undoManager = new UndoManager();
    private File lastImportFile = null;
    private TCommand(TEntry parent) {
        super(parent);
    }

    /**
     * Leaves parameters null so a loader can install a list once through setParameters.
     */
    public static TCommand createRaw(TEntry parent) {
        return new TCommand(parent);
    }
    public static TCommand create(TEntry parent) {
        TCommand entry = createRaw(parent);
        entry.parameters = new ArrayList();
        return entry;
    }

    public TLString getCommand() {
        return command;
    }

    public void setCommand(TLString command) {
        this.command = command;
    }

    public void setOutput(TOutput output) {
        this.output = output;
    }

    public TOutput getOutput() {
        return output;
    }

    public List getParameters() {
        return parameters;
    }

    /**
     * A second call is refused with a message, so the list stays the one given at creation.
     */
    public void setParameters(List parameters) {
        if(this.parameters != null) {
            showMessage("TCommand setParameters should only be invoked at creation");
            return;
        }
        this.parameters = parameters;
    }

    public boolean isLeaf() {
        return false;
    }

    /**
     * A null edit clears this command's undo history; any other edit is added to it. In both cases
     * the change is passed on to the parent class.
     */
    public void changed(UndoableEdit undoableEdit) {
        if(undoableEdit == null) { undoManager.discardAllEdits(); }
        else { undoManager.addEdit(undoableEdit); }

        super.changed(undoableEdit);
    }

    /**
     * Uses each parameter's default value name, in list order, as the filled-in text.
     */
    public String getFormattedCommand() {
        String[] parameterStrings = new String[parameters.size()];
        for(int i = 0; i < parameterStrings.length; i++) {
            TParameter parameter = (TParameter) parameters.get(i);
            parameterStrings[i]  = parameter.getDefaultValue().getName();
        }
        return getFormattedCommand(parameterStrings);
    }

    // replaces each '%' in the command prototype with the next parameter
    public String getFormattedCommand(String[] parameters) {
        String commandPrototype = command.getName();

        StringBuffer commandString = new StringBuffer(commandPrototype.length());
        int parameterNumber;
        int pos = 0;
        // Extra parameters are ignored, and unfilled '%' signs stay literal. Example: "ping % %"
        // with ["x"] appends "ping ", then "x", sets pos to 6, stops, and appends " %", giving
        // "ping x %".
        for(parameterNumber = 0; parameterNumber < parameters.length; parameterNumber++) {
            int placeHolder = commandPrototype.indexOf('%', pos);
            if(placeHolder < 0) { break; }

            commandString.append(commandPrototype.substring(pos, placeHolder));
            commandString.append(parameters[parameterNumber]);
            pos = placeHolder + 1;
        }
        commandString.append(commandPrototype.substring(pos));

        return commandString.toString();
    }

    /**
     * With check true, a returned "ok" means the operation is available and null means it is not.
     * Child is the entry the request came from and sets the insert position.
     */
    protected String checkAndPerformOperation(boolean check, String operation, TEntry child) throws Exception {
        if(operation == "NewParameter") {
            if(check) { return "ok"; }
            TParameter parameter = TParameter.create(this);
            // The insert position comes from placeFor for the requesting child. The undo edit
            // records that index so the insert can be reversed.
            int index = placeFor(child, parameters);
            parameters.add(index, parameter);
            this.changed(new TPatternGuideText.UndoableListAdd(operation, parameters, index, this)); 
            this.fireTreeEntryInserted(this, parameter);
            this.treeExpand();
            // Opens the new parameter for editing right away.
            getEditorGUI().treeStartEditing(parameter.getPath());
            return "New parameter inserted";
        }
        if(operation == "Paste") {
            Object cutBuffer = getEditorGUI().getCutBuffer();
            if(cutBuffer == null) { return null; }
            // Anything other than a parameter in the cut buffer is handed to the parent, with this
            // command as the child.
            if(!(cutBuffer instanceof TParameter)) {
                return parent.checkAndPerformOperation(check, operation, this);
            }
            if(check) { return "ok"; }
            TParameter parameter = (TParameter) XMLEntry.cloneObject(null, cutBuffer);
            parameter.setParent(this);

            int index = placeFor(child, parameters);
            parameters.add(index, parameter);
            this.changed(new TPatternGuideText.UndoableListAdd("Paste", parameters, index, this)); 

            this.fireTreeEntryInserted(this, parameter);
            this.treeExpand();
            return "parameter pasted";
        }
        if(operation == "Run") {
            if(check) {
                // Run is offered only while the root holds a connection.
                if(getRoot().getConnection() == null) { return null; }
                return "ok";
            }
            Connection connection = getRoot().getConnection();
            try {
                if(connection == null) { throw new PMEException("No connection"); }
                    connection.send(getFormattedCommand());
            } catch (SocketException e) {
                // A socket failure drops the root's connection before rethrowing, so later checks
                // disable Run.
                getRoot().getConnection().disconnect();
                getRoot().setConnection(null);
                throw e;
            }

            // Only a successful send reaches this point; the response text is matched by the
            // output.
            output.setTextAndMatch(connection.getResponse(), operation);
            return "ran: " + command.getName();
        }
        if(operation == "Import") {
            if(check) { return "ok"; }
            // The dialog starts from the last imported file, which is remembered only after a file
            // is chosen.
            if(JFileChooser.APPROVE_OPTION != getEditorGUI().showOpenDialog(lastImportFile, "txt")) { return "no file selected"; }
            lastImportFile = getEditorGUI().getSelectedFile();

            output.setTextAndMatch(FileIO.readString(getEditorGUI().getSelectedFile().getPath(), true), operation);
            return "imported: ";
        }
        if(operation == "Undo") {
            // Returns null before the check test, so Undo shows as unavailable when there is
            // nothing to undo.
            if(!undoManager.canUndo()) { return null; }
            if(check) { return "ok"; }
            String name = undoManager.getUndoPresentationName();
            undoManager.undo();
            // Calls the parent class directly because this class's own changed(null) would throw
            // away the history just used.
            super.changed(null);
            return name + " done";
        }
        if(operation == "Redo") {
            if(!undoManager.canRedo()) { return null; }
            if(check) { return "ok"; }
            String name = undoManager.getRedoPresentationName();
            undoManager.redo();
            super.changed(null);
            return name + " done";
        }
        // Pattern-editing operations belong to the output.
        if(operation == "guide word" || operation == "value" || operation == "filler" || operation == "repeat" || operation == "any of" || operation == "dump" || operation == "match" || operation == "match xml" || operation == "clear match" || operation == "clear pattern" || operation == "clear text") {                  // pattern operations go to the output
            // A request coming from the output itself is not sent back to it but falls through to
            // the parent class.
            if(output != null && child != output) {
                return output.checkAndPerformOperation(check, operation, this);
            }
        }
        // Passes this command, not the original child, as the requesting entry.
        return super.checkAndPerformOperation(check, operation, this);
    }

    public boolean hasPropertiesEditor() { return true; }
    public STPropertiesEditor getPropertiesEditor() {
        TCommandProperties properties = new TCommandProperties();
        properties.setName("Command Properties");

        properties.set(this);

        return properties;
    }

    /**
     * Only parameters can be deleted from a command.
     */
    public boolean canDelete(TEntry child) {
        return parameters.contains(child);
    }

    public boolean delete(TEntry child) {
        return parameters.remove(child);
    }

    /**
     * Releases the output from the root when the command goes away.
     */
    public void dispose() {
        getRoot().unsetOutput(output);
    }

    public void selected() {
        output.selected();
    }

    public Color getColor() { return color; }
    public String toString() { return "Command:"; }
}
