/*
 * Holds the settings for one connection as child property entries, plus a list of command entries,
 * and acts as their tree node in the editor. createConnection turns the type setting into a live
 * Connection. The Connect, Enable and Disconnect operations store that connection on the root and
 * clear it again, and Connect refuses to run while the root already holds one. Command inserts and
 * pastes record list edits in this connection's UndoManager, which the Undo and Redo operations
 * replay.
 */
package pme2;

import java.awt.Color;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import pme.PMEException;

public class TConnection extends TSaveableEntry {
	/**
	 * Shared by every instance; getColor returns it for the tree display.
	 */
	public static final Color color = new Color(0xffff80c0);
	public static final String TELNET = "TELNET";
	public static final String SYSTEM = "SYSTEM";

	/**
	 * Each setting is created with this connection as parent and a default value. The type default
	 * TELNET selects the Connection branch in createConnection, and 23 is the standard Telnet
	 * port.
	 */
	private TLString  connectionType = TLString .create(this, "type", TELNET);
	private TLNumber  port           = TLNumber .create(this, "port", 23);
	private TLString  host           = TLString .create(this, "host",           "<host>");
	private TLString  username       = TLString .create(this, "username",       "<username>");
	private TLString  password       = TLPassword.create(this, "password",       "");
	private TLString  enableCommand  = TLString .create(this, "enable command", "");
	private TLString  enablePassword = TLPassword.create(this, "enable password", "");
	private TLBoolean autoEnable     = TLBoolean.create(this, "auto enable", false);

	/**
	 * Unlike the settings above, this flag is a plain boolean with no entry of its own, so it
	 * stays false until setPromptForPassword is called.
	 */
	private boolean			promptForPassword;

	private TOutput output = TOutput.create(this);

	/**
	 * Null after createRaw; only create or a first setCommands call assigns it. canDelete, delete
	 * and dispose all read it, so it must be assigned before they run.
	 */
	private List /* of TEntry */ commands;

	/**
	 * Holds the edits passed to changed; Undo and Redo consult it, and a null edit empties it.
	 */
	private UndoManager undoManager = new javax.swing.undo.UndoManager();

private TConnection(TEntry parent) {
	super(parent);
}

/**
 * Leaves commands null and skips completeInitialization. create does both, so a raw instance needs
 * setCommands before its list is used.
 */
public static TConnection createRaw(TEntry parent){
	return new TConnection(parent);
}

public static TConnection create(TEntry parent)  throws Exception {
	TConnection connection = TConnection.createRaw(parent);
	connection.commands = new ArrayList();
	connection.name = "<connection-specification>";
	connection.completeInitialization();
	return connection;
}

//--------------------------------------------------------------
public void changed(UndoableEdit edit) {
	// A null edit drops the whole undo history and a real edit is appended; either way the change
	// is then passed up through super.changed.
	if (edit == null) { 
		undoManager.discardAllEdits();
	} else {
		undoManager.addEdit(edit);
	}
	super.changed(edit);
}


/**
 * Compares the type entry's name exactly with TELNET and SYSTEM, so any other value, including
 * "telnet" in lower case, fails with a PMEException. Only the TELNET branch passes this entry to
 * the new connection.
 */
public Connection createConnection() throws PMEException {
	Connection connection;
	if (connectionType.getName().equals(TELNET)){
		connection = new Connection(this);
	} else if (connectionType.getName().equals(SYSTEM)){
		connection = new SystemConnection();
	} else {
		throw new PMEException("invalid connection type");
	}
	return connection;
}

	public void setHost(TLString host) {
		this.host= host;
	}
	
	public TLString getHost() {
		return host;
	}

//--------------------------------------------------------------

	public void setLogin(TLString l) {
		this.username= l;
	}
	
	public TLString getLogin() {
		return username;
	}
	
//--------------------------------------------------------------

	public void setPassword(TLString p) {
		this.password= p;
	}
	
	public TLString getPassword() {
		return password;
	}
	
//--------------------------------------------------------------

	public void setEnableCommand(TLString ec) {
		this.enableCommand= ec;
	}
	
	public TLString getEnableCommand() {
		return enableCommand;
	}
	
//--------------------------------------------------------------

	public void setEnablePassword(TLString ep) {
		this.enablePassword= ep;
	}
	
	public TLString getEnablePassword() {
		return enablePassword;
	}
	
//--------------------------------------------------------------

	public void setAutoEnable(TLBoolean ae) {
		this.autoEnable= ae;
	}
	
	public TLBoolean getAutoEnable() {
		return autoEnable;
	}
	
//--------------------------------------------------------------

	public void setPromptForPassword(boolean pfp) {
		this.promptForPassword= pfp;
	}

	public boolean isPromptForPassword(){
		return promptForPassword;
	}
	
//--------------------------------------------------------------

	public void setConnectionType(TLString t) {
		this.connectionType= t;
	}
	
	public TLString getConnectionType() {
		return connectionType;
	}
	
//--------------------------------------------------------------

	public void setPort(TLNumber p) {
		this.port= p;
	}
	
	public TLNumber getPort() {
		return port;
	}
	
//--------------------------------------------------------------
	public List getCommands() {
		return commands;
	}
//--------------------------------------------------------------
	public void setCommands(List commands) {
			// A second call keeps the current list and only shows a message, so the list the tree
			// already displays is not swapped out here.
			if (this.commands != null) {
				showMessage("TConnection setCommand should only be invoked at creation");
			} else {
				this.commands = commands;
			}
		}
	
//--------------------------------------------------------------
public String toString() {
	return "Connection:";
}
//--------------------------------------------------------------
	public void setOutput(TOutput o) {
		this.output= o;
	}
	
	public TOutput getOutput() {
		return output;
	}
//--------------------------------------------------------------
	public void selected() {
		// Forwards selection to the output entry only, instead of the inherited behaviour of
		// passing it to the parent.
		if (output != null) {
			output.selected();
		}
	}

//--------------------------------------------------------------
protected String checkAndPerformOperation(boolean check, String operation, TEntry child) throws Exception {

	// The check pass returns "ok" before doing any work; a non-null return means the operation is
	// available. The new command goes right after child, for example at index 2 when child sits at
	// index 1, and at 0 when child is null or not in the list.
	if (operation == "NewCommand"){
		if (check) return "ok";
		TCommand tCommand = TCommand.create(this);
		tCommand.setCommand(TLString.create(tCommand, "command", "<command>"));
		tCommand.setName("<command name>");
		tCommand.setOutput(TOutput.create(tCommand));
		int index = placeFor(child, this.commands);
		this.commands.add(index, tCommand);
		// The list edit is recorded after the insert, so Undo can take the element back out at the
		// same index.
		changed(new TPatternGuideText.UndoableListAdd(operation, this.commands, index, this));
		fireTreeEntryInserted(this, tCommand);
		// Opens the new entry for in-place editing of its name.
		getEditorGUI().treeStartEditing(tCommand.getPath());
		return "New connect command inserted";
	} else if (operation == "Connect") {
		if (check) {
			// Connect is offered only while the root holds no connection. The perform pass repeats
			// the test and throws instead of returning null.
			if (getRoot().getConnection() == null) return "ok"; else return null;
		}
		
		if (getRoot().getConnection() != null) {
			throw new PMEException("Connection exists");
		}

		// The root takes the connection only once it is connected.
		Connection conn = createConnection();
		conn.connect();
		getRoot().setConnection(conn);

		// The text returned by the connect call is shown in this entry's output pane when one
		// exists.
		if(output != null) {
			output.setText(conn.getResponse());
		}
		return "Connected";
	} else if (operation == "Paste") {
		// Paste is unavailable unless the cut buffer holds a TCommand. This test runs before the
		// check return, so supportsOperation reflects what the buffer currently holds.
		Object cutBufferObj=getEditorGUI().getCutBuffer();
		if (cutBufferObj == null) return null;
		
		if (!(cutBufferObj instanceof TCommand)) return null;
		if (check) return "ok";
		// The object returned by XMLEntry.cloneObject is inserted, not the buffered object itself,
		// and it is reparented to this connection first.
		TCommand command = (TCommand) XMLEntry.cloneObject(null, cutBufferObj);
		command.setParent(this);
		int index = placeFor(child, this.commands);
		this.commands.add(index, command);
		changed(new TPatternGuideText.UndoableListAdd(operation, this.commands, index, this));
		fireTreeEntryInserted(this, command);
		treeExpand();
		return "command pasted";
	} else if (operation == "Disconnect") {
		if (check) {
			if (getRoot().getConnection() != null) return "ok"; else return null;
		}
		if (getRoot().getConnection() == null) {
			throw new PMEException("No connection exists");
		}
		// disconnect runs before the root is cleared, so if it throws, the root keeps its
		// connection.
		getRoot().getConnection().disconnect();
		getRoot().setConnection(null);
		return "Disconnected";
	} else if (operation == "Enable") {
		if (check) {
			if (getRoot().getConnection() != null) return "ok"; else return null;
		}
		if (getRoot().getConnection() == null) {
			throw new PMEException("No connection exists");
		}
		try {  // a dropped socket discards the connection
			getRoot().getConnection().enable();
		} catch (SocketException e) {
			// Only a SocketException leads to this cleanup; any other failure from enable leaves
			// the connection on the root.
			getRoot().getConnection().disconnect();
			getRoot().setConnection(null);
			throw e;
		}
		return "Enabled";
	} else if (operation == "Undo") {
		// Availability follows the UndoManager, so both passes return null when there is nothing
		// to undo.
		if (!undoManager.canUndo()) return null;
		if (check) return "ok";
		undoManager.undo();
		// super.changed bypasses this class's changed, which would discard every edit because the
		// argument is null. The parent is still told that something changed.
		super.changed(null);
		return "undone";
	} else if (operation == "Redo") {
		if (!undoManager.canRedo()) return null;
		if (check) return "ok";
		undoManager.redo();
		super.changed(null);
		return "redone";
	}
	// Operations not handled here go to TEntry with this connection as the child argument.
	return super.checkAndPerformOperation(check, operation, this);
}

	public boolean hasPropertiesEditor() {
			return true;
		}
		
		/**
		 * Each call builds a new editor loaded with this connection's current values through set.
		 */
		public STPropertiesEditor getPropertiesEditor() {
			TConnectionProperties properties;
			properties= new TConnectionProperties();
			properties.setName("Connection Properties");
			properties.set(this);
			return properties;
		}
//--------------------------------------------------------------
public boolean canDelete(TEntry child) {
	// Only entries in the command list can be deleted from here; the settings and the output entry
	// are refused.
	return commands.contains(child);
}
public boolean delete(TEntry child) {
	// The child is disposed first, and the return value reports whether it was actually in the
	// list.
	child.dispose();
	return commands.remove(child);
}

//--------------------------------------------------------------
public void dispose() {
// Disposes every command; the settings and the output entry are not disposed here.
for(int i = 0; i < commands.size(); i++)
	((TEntry) commands.get(i)).dispose();
}
//--------------------------------------------------------------

public boolean isLeaf() {return false;}

//--------------------------------------------------------------
	public static TConnection createFromXml(String filename) throws Exception {
		return (TConnection) XMLEntry.readXml(filename, PMEUI.XML_TOP, TConnection.class, PMEUI.XML_LOWEST_VERSION_SUPPORTED);
	}
	
public Color getColor() {
	return color;
}
}
