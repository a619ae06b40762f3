/*
 * Opens one connection from a connection file on its own thread and stores a CLIScriptDevice in
 * the shared array at the given index. On failure the exception is printed and that slot is not
 * written.
 */
package pme;

import pme2.TConnection;

/**
 *  Thread to open a single connection.
 */
class CLIScriptConnectionThread extends Thread {


	private final CLIScriptDevice[] devices;
	private final int index;
	private final String connFile;


	public CLIScriptConnectionThread(CLIScriptDevice[] devices, int index,
								String connFile) {
		this.devices = devices;
		this.index = index;
		this.connFile = connFile;
	}


	public void run() {
		try {
			TConnection tConnection = TConnection.createFromXml(connFile);
			devices[index] = new CLIScriptDevice(tConnection);
		}
		catch (Exception e) {
			System.err.println(e);
		}
	}
}
