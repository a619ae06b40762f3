package pme2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TDevice extends TSaveableEntry {
	public static final Color color = new Color(0xff004080);

private List /* of TEntry */ commands;

private TDevice(TEntry parent) {
	super(parent);
}

public static TDevice createRaw(TEntry parent){
	TDevice ent = new TDevice(parent);
	return ent;
}

public static TDevice create(TEntry parent)  throws Exception {
	TDevice st = TDevice.createRaw(parent);
	st.commands = new ArrayList();
	st.completeInitialization();
	// Ancestors are told that a new device exists.
	st.changed(null);
	return st;
}
public void completeInitialization() throws Exception {
	super.completeInitialization();
}

public boolean isLeaf() {
	return false;
}

public List getCommands() {
	return commands;
}

public String toString() {
	return "Device:";
}
//--------------------------------------------------------------
protected String checkAndPerformOperation(boolean check, String texOperation, TEntry child) throws Exception {
	if (texOperation == "NewCommand") {
		if (check) return "ok";
		TCommand comm = TCommand.create(this);
		comm.setCommand(TLString.create(comm, "command", "<command>"));
		comm.setName("<command name>");
		comm.setOutput(TOutput.create(comm));
		List commands=getCommands();
		// Inserted after the child the operation came from, or first when there is none.
		commands.add(placeFor(child, commands), comm);
		fireTreeEntryInserted(this, comm);
		treeExpand();
		getEditorGUI().treeStartEditing(comm.getPath());
		// Passing null records nothing for undo; the change only propagates to ancestors.
		changed(null);
		
		return "New command inserted";
	} else if (texOperation == "Paste") {
		Object cutBufferObj=getEditorGUI().getCutBuffer();
		if (cutBufferObj == null) return null;
		
		if (!(cutBufferObj instanceof TCommand)) return null;
		TCommand t = (TCommand) cutBufferObj;
		// Only a parentless command is accepted, and it is moved rather than copied; this test
		// precedes the check flag, so Paste is reported unavailable otherwise.
		if (t.getParent() != null) return null;
		if (check) return "ok";
		t.setParent(this);
		commands.add(placeFor(child, commands), t);
		fireTreeEntryInserted(this, t);
		treeExpand();
		changed(null);
		return "command pasted";
	}
	return super.checkAndPerformOperation(check, texOperation, this);
}

	public boolean hasPropertiesEditor() {
		return true;
	}
	
	public STPropertiesEditor getPropertiesEditor() {
		TDeviceProperties r;
		r= new TDeviceProperties();
	r.setName("Device Properties");
	r.set(this);
	return r;
	}
public boolean canDelete(TEntry child) {
	return commands.contains(child);
}
public boolean delete(TEntry child) {
	child.dispose();
	return commands.remove(child);
}
public void dispose() {
	for(int i = 0; i < commands.size(); i++)
		((TEntry)commands.get(i)).dispose();
}

	public void setCommands(List c) {
		// Later calls are refused with a message, keeping the existing list.
		if (this.commands != null) {
			showMessage("TDevice setCommand should only be invoked at creation");
		} else {
			this.commands = c;
		}
	}
	public static TDevice createFromXml(String filename) throws Exception {
		return (TDevice) XMLEntry.readXml(filename, "top", TDevice.class, 2);
	}
	
	public Color getColor() {
		return color;
	}
}
