/*
 * Keeps a list of command entries for one device and serves as their tree node in the editor. New
 * and pasted commands are inserted after the child the operation came from. The tree model is then
 * told of the insert, and the change is reported upward with a null edit. Other operations go on
 * to TEntry.
 */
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
	return new TDevice(parent);
}

/**
 * Unlike TConnection.create, this sets no name and ends with changed(null), so creating a device
 * counts as a change for its ancestors.
 */
public static TDevice create(TEntry parent)  throws Exception {
	TDevice device = TDevice.createRaw(parent);
	device.commands = new ArrayList();
	device.completeInitialization();
	device.changed(null);
	return device;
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
protected String checkAndPerformOperation(boolean check, String operation, TEntry child) throws Exception {
	if (operation == "NewCommand") {
		if (check) return "ok";
		TCommand comm = TCommand.create(this);
		comm.setCommand(TLString.create(comm, "command", "<command>"));
		comm.setName("<command name>");
		comm.setOutput(TOutput.create(comm));
		List commands=getCommands();
		// placeFor puts the command after child, or at index 0 when child is null or not in the
		// list.
		commands.add(placeFor(child, commands), comm);
		fireTreeEntryInserted(this, comm);
		treeExpand();
		getEditorGUI().treeStartEditing(comm.getPath());
		// A null edit marks the change without recording an undoable step.
		changed(null);
		
		return "New command inserted";
	} else if (operation == "Paste") {
		Object cutBufferObj=getEditorGUI().getCutBuffer();
		if (cutBufferObj == null) return null;
		
		if (!(cutBufferObj instanceof TCommand)) return null;
		TCommand command = (TCommand) cutBufferObj;
		// Only a command with no parent is taken, and it is inserted itself rather than copied.
		// This test runs before the check return, so a command that already has a parent makes
		// Paste unavailable.
		if (command.getParent() != null) return null;
		if (check) return "ok";
		command.setParent(this);
		commands.add(placeFor(child, commands), command);
		fireTreeEntryInserted(this, command);
		treeExpand();
		changed(null);
		return "command pasted";
	}
	// Passes this device as the child for operations handled further up.
	return super.checkAndPerformOperation(check, operation, this);
}

	public boolean hasPropertiesEditor() {
		return true;
	}
	
	public STPropertiesEditor getPropertiesEditor() {
		TDeviceProperties properties;
		properties= new TDeviceProperties();
	properties.setName("Device Properties");
	properties.set(this);
	return properties;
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
		// Once assigned, the list is not replaced here; a second call only shows a message.
		if (this.commands != null) {
			showMessage("TDevice setCommand should only be invoked at creation");
		} else {
			this.commands = c;
		}
	}
	public static TDevice createFromXml(String filename) throws Exception {
		return (TDevice) XMLEntry.readXml(filename, PMEUI.XML_TOP, TDevice.class, PMEUI.XML_LOWEST_VERSION_SUPPORTED);
	}
	
	public Color getColor() {
		return color;
	}
}
