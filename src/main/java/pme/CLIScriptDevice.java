package pme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pme2.Connection;
import pme2.MatchState;
import pme2.TCommand;
import pme2.TConnection;
import pme2.TDevice;
import pme2.TRoot;

import pnuts.lang.Context;
import pnuts.lang.Property;

/**
 * A container class that provides the 'property' interface (for pnuts scripts)  for CLI Devices
 */
public class CLIScriptDevice implements Property {

    // the devices containing all the commands
    private List tDeviceList = new ArrayList();

    // the socket connection for the current command
    private Connection connection;

    // the last error
    private String error = "";

    // the host the device is connected to
    private String hostName;

    // the tree root used to build device trees
    private final TRoot treeRoot = TRoot.create(null);

    /**
     * Create a CLI device with a connection to a host
     * @param tConnection   the host to connect to
     * @throws Exception
     */
    public CLIScriptDevice(TConnection tConnection) throws Exception {
        treeRoot.assignEditorGUI(new CLIDriverPMEUI());
        this.connection = tConnection.createConnection();
        this.hostName = tConnection.getHost().getName();
    }

    // constructor for connection based on host and port dynamic parameters
    public CLIScriptDevice(String host, int port, String password, String enablePassword) throws Exception {
        treeRoot.assignEditorGUI(new CLIDriverPMEUI());
        this.connection = new Connection(host, port, password, enablePassword);
        this.hostName = host + ":" + port;
    }

    /**
     * Loads a set of devices described by names, and running
     * a list of host command sequences.
     * @param argv  the connection file names
     * @param argvStart the starting index for connection files in argv
     * @param tDeviceList  the devices whose commands are offered
     * @return  the devices connected to
     */
    public static CLIScriptDevice[] load(String[] argv, int argvStart, List tDeviceList) {
        // Throws NegativeArraySizeException when argvStart is past the end of argv. An equal value
        // gives an empty result.
        CLIScriptDevice[] devices = new CLIScriptDevice[argv.length - argvStart];
        Thread[] connects = new Thread[devices.length];

        // get the device connections
        for (int i = 0; i < devices.length; i++) {
            connects[i] = new CLIScriptConnectionThread(devices, i, argv[i + argvStart]);
            connects[i].start();
        }
        // Joins all threads before returning, so every slot is final once load returns.
        for (int i = 0; i < devices.length; i++) {
            try {
                connects[i].join();
                // A slot the connection thread left null (its file unreadable) stays null. An
                // interrupted join skips the slot and leaves it as the thread left it.
                if (devices[i] != null) devices[i].addDevices(tDeviceList);
            } catch (InterruptedException e) {
                continue;
            }
        }
        return devices;
    }

    /**
     * Clear all the commands for the devices to run
     */
    public void clearDevices() {
        this.tDeviceList.clear();
    }

    /**
     * Add a list of devices to connect to
     * @param tDeviceList   a list of devices
     */
    public void addDevices(List tDeviceList) {
        if (tDeviceList != null) {
            for (int i = 0; i < tDeviceList.size(); i++) {
                this.addDevice((TDevice) tDeviceList.get(i));
            }
        }
    }

    /**
     * Add a device to connect to
     * @param tDevice a device
     */
    public void addDevice(TDevice tDevice) {
        // load passes the same TDevice objects to every device, so each one is reparented once per
        // device.
        tDevice.setParent(this.treeRoot);
        this.tDeviceList.add(tDevice);
    }

    /**
     * Remove a list of devices to connect to
     * @param tDeviceList   a list of devices
     */
    public void removeDevices(List tDeviceList) {
        this.tDeviceList.removeAll(tDeviceList);
    }

    /**
     * Remove a device to connect to
     * @param tDevice a device
     */
    public void removeDevice(TDevice tDevice) {
        this.tDeviceList.remove(tDevice);
    }

    /**
     * Alternate load that builds the connections based on host and telnet port
     * @param host
     * @param port
     * @param password
     * @param enablePassword
     * @param tDeviceList
     * @return the script device array
     * @throws Exception
     */
    public static CLIScriptDevice[] load(String host, int[] port, String password, String enablePassword, List tDeviceList) throws Exception {
        // Devices are built one after another. A constructor exception aborts the whole load, and
        // no partial array is returned.
        CLIScriptDevice[] devices = new CLIScriptDevice[port.length];

        // get the device connections
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new CLIScriptDevice(host, port[i], password, enablePassword);
            devices[i].addDevices(tDeviceList);
        }
        return devices;
    }

    /**
     * Connect the current device if not already connected
     * @throws Exception
     */
    private void connect() throws Exception {
        // Connects lazily, on the first command looked up.
        if (this.connection.isConnected()) return;
        connection.connect();
    }

    /**
     * Dispose the connection
     */
    public void dispose() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
        this.tDeviceList.clear();
    }

    /**
     * Same as get, but logs each lookup to System.err. The "error" lookup is returned without a
     * log line.
     */
    public Object dget(String name) {
        Object r = this.get(name);
        if (name.equals("error")) {
            return r;
        }
        if (r == null) {
            System.err.println("CLIScriptDevice.get: " + name + " E-" + this.error);
        } else {
            System.err.println("CLIScriptDevice.get: " + name + " <" + r + ">");
        }
        return r;
    }

    /**
     * get the property value based on the name
     * @param name the name of the property to return
     * @return the value
     */
    public Object get(String name) {
        // Cleared on every lookup but that of error, so error describes the most recent call.
        if (!name.equals("error")) this.error = "";


        // search for the command
        for (int j = 0; j < this.tDeviceList.size(); j++) {
            TDevice tDevice = (TDevice) tDeviceList.get(j);

            List tCommandList = tDevice.getCommands();
            for (int i = 0; i < tCommandList.size(); i++) {
                TCommand tCommand = (TCommand) tCommandList.get(i);
                if (name.equals(tCommand.getName())) {
                    // Send the command
                    try {
                        this.connect();
                    } catch (Exception ee) {
                        this.error = "connect failed: " + ee.toString();
                        return null;
                    }
                    try {
                        String command = tCommand.getFormattedCommand();
                        this.connection.send(command);
                    } catch (Exception ee) {
                        this.error = name + " run failed: " + ee.toString();
                        return null;
                    }

                    // match the response and output it to the structured string
                    Map matchValues;
                    try {
                        // The raw response to the command is matched against that command's output
                        // pattern.
                        matchValues = MatchState.getMatchValues(tCommand.getOutput().getPattern(), this.connection.getResponse().toCharArray());
                    } catch (Exception ee) {
                        this.error = name + " match failed: " + ee.toString();
                        return null;
                    }
                    // A null map means the pattern did not match the response.
                    if (matchValues == null) {
                        this.error = name + ": match failed";
                        return null;
                    }
                    return matchValues;
                }
            }
        }

        // not found?
        if (name.equals("host")) {
            return this.hostName;
        } else if (name.equals("prompt")) {
            try {
                // A failed connect is ignored here. Connection.connect disconnects on failure,
                // which leaves the prompt null.
                this.connect();
            } catch (Exception e) {
            }
            return this.connection.getPrompt();
        } else if (name.equals("error")) {
            return this.error;
        }
        this.error = name + ": no such command";
        return null;
    }

    /**
     * Return all the property names applicable to this structure
     * @return an array of property names
     */
    public String[] getNames() {
        // Two passes, one to size the array and one to fill it. Names repeat when several devices
        // define the same command. The built-in names are not included.
        int count = 0;
        for (int j = 0; j < this.tDeviceList.size(); j++) {
            count += ((TDevice) this.tDeviceList.get(j)).getCommands().size();
        }
        String[] names = new String[count];
        count = 0;
        for (int j = 0; j < this.tDeviceList.size(); j++) {
            List tCommandList = ((TDevice) this.tDeviceList.get(j)).getCommands();
            for (int i = 0; i < tCommandList.size(); i++) {
                names[count++] = ((TCommand) tCommandList.get(i)).getName();
            }
        }
        return names;
    }

    /**
     * Get a property value within a context
     * @param name the name of the property
     * @param context the context
     * @return the value
     */
    public Object get(String name, Context context) {
        // The context is ignored.
        return this.get(name);
    }

    /**
     * Set a property value within a context
     * @param name  the name of the property
     * @param value the value to set
     * @param context    the context
     */
    public void set(String name, Object value, Context context) {
        // Every property is read-only.
        throw new RuntimeException("Device properties are not settable");
    }

    /**
     * Return a string containing the name and value of each property separated by commas.
     * @return a string
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("host=\"" + hostName + "\",");
        if (error != "") {
            sb.append("error=\"" + error + "\",");
        }
        String[] names = this.getNames();
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i] + ",");
        }
        // Never true, because host= is always appended.
        if (sb.length() == 0) {
            return "";
        }
        // Drops the trailing comma, e.g. host="r1",a,b, becomes host="r1",a,b.
        return sb.substring(0, sb.length() - 1);
    }
}
