package pme2;

import java.io.PrintStream;

import pme.PMEException;

import saul.util.TelnetSocket;

/**
 * The Connection class encapsulates the telnet connection to the CLI device.
 */
public class Connection {
    private String host;
    private int port;
    private String username;
    private String password;
    private String enableCommand;
    private String enablePassword;
    private boolean isAutoEnable;
    private String[] commands;
    private PrintStream telnetOut;

    private TelnetSocket telnetSocket = null;
    private String telnetPrompt;
    private String lastResponse = null;

    /**
     * This creates the Connection to the CLI device specified in <code>connectionSpecification</code>
     *
     * @param connectionSpecification TConnection specifies details about the host to be connected to.
     */
    public Connection(TConnection connectionSpecification) {
        // Only TELNET is accepted. Any other type fails at construction.
        if (!"TELNET".equals(connectionSpecification.getConnectionType().getName())) {
            throw new RuntimeException("Unknown connection type: " + connectionSpecification.getConnectionType().getName());
        }
        this.host = connectionSpecification.getHost().getName().trim();
        this.port = connectionSpecification.getPort().getIntValue();
        // Must follow the port assignment so that a "host:port" name wins over the port field.
        usePortFromHostName();
        this.username = connectionSpecification.getLogin().getName().trim();
        // Unlike the username, the password is not trimmed.
        this.password = connectionSpecification.getPassword().getName();
        this.enableCommand = connectionSpecification.getEnableCommand().getName();
        this.enablePassword = connectionSpecification.getEnablePassword().getName();
        this.isAutoEnable = connectionSpecification.getAutoEnable().getBooleanValue();

        // get the login commands
        this.commands = new String[connectionSpecification.getCommands().size()];
        for (int i = 0; i < this.commands.length; i++) {
            this.commands[i] = ((TCommand) connectionSpecification.getCommands().get(i)).getCommand().getName();
        }
    }

    /**
     * Simpler constructor for no user account
     * @param host
     * @param port
     * @param password
     * @param enablePassword
     */
    public Connection(String host, int port, String password, String enablePassword) {
        this.host = host;
        this.port = port;
        usePortFromHostName();
        this.username = "";
        this.password = password;
        this.enableCommand = "enable";
        // null turns auto-enable off. An empty string still enables, with an empty password.
        if (enablePassword == null) {
            this.isAutoEnable = false;
            this.enablePassword = "";
        } else {
            this.enablePassword = enablePassword;
            this.isAutoEnable = true;
        }
        // Sent one per line after login. Empty entries send a bare newline.
        this.commands = new String[]{"", "", "terminal length 0"};
    }

    // a "host:port" host name overrides the port
    private void usePortFromHostName() {
        // Example: "r1:2323" becomes host "r1" and port 2323. A non-numeric suffix such as "r1:x"
        // leaves both unchanged.
        if (this.host.lastIndexOf(':') >= 0) {
            try {
                this.port = Integer.parseInt(this.host.substring(this.host.lastIndexOf(':') + 1));
                this.host = this.host.substring(0, this.host.lastIndexOf(':'));
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Connects to the device, run the enable sequence and any preset commands.
     * @throws Exception    if the connection can't be made or the login sequence fails.
     */
    public void connect() throws Exception {
        // Drops any earlier socket, so that connect also serves as reconnect.
        this.disconnect();

        try {
            this.telnetSocket = new TelnetSocket(this.host, this.port);
            this.telnetOut = this.telnetSocket.getOutputStream();
            this.lastResponse = this.telnetSocket.readToPrompt(200, 2000, "", 2000);

            this.telnetPrompt = this.telnetSocket.getPrompt();
            Assert.debugPrintln("Connection.connect: <" + this.lastResponse + "> prompt: <" + this.telnetPrompt + ">");

            // login username
            if (this.telnetPrompt.trim().endsWith(":") && (stringContains(this.telnetPrompt, "name") || stringContains(this.telnetPrompt, "login"))) {
                // The "<username>" value is handled like an empty username, and a bare newline is
                // sent.
                if (this.username.length() >= 1 && !this.username.equals("<username>")) {
                    this.telnetOut.println(this.username);
                } else {
                    this.telnetOut.println();
                }
                this.lastResponse = this.lastResponse + this.telnetSocket.readToPrompt(200, 2000, "", 2000);
                this.telnetPrompt = this.telnetSocket.getPrompt();
                Assert.debugPrintln("Connection.connect username: <" + this.lastResponse + "> prompt: <" + this.telnetPrompt + ">");
            }
            // login password
            if (this.telnetPrompt.trim().endsWith(":") && (stringContains(this.telnetPrompt, "pass") || stringContains(this.telnetPrompt, "word"))) {
                this.telnetOut.println(this.password);
                this.lastResponse = this.lastResponse + this.telnetSocket.readToPrompt(100, 2000, "", 2000);
                Assert.debugPrintln("Connection.connect password: <" + this.lastResponse + "> prompt: <" + this.telnetSocket.getPrompt() + ">");
            }
            // commands
            for (int i = 0; i < this.commands.length; i++) {
                this.telnetOut.println(this.commands[i]);
                Assert.debugPrintln("Connection.connect command: <" + this.commands[i] + "> prompt: <" + this.telnetSocket.getPrompt() + ">");
                this.lastResponse = this.lastResponse + this.telnetSocket.readToPrompt(200, 2000, "", 2000);
            }
            // auto enable
            if (this.isAutoEnable && !this.enableCommand.equals("")) {
                // The password is sent straight after the command, without waiting for its prompt.
                this.telnetOut.println(this.enableCommand);
                this.telnetOut.println(this.enablePassword);
                this.lastResponse = this.lastResponse + this.telnetSocket.readToPrompt(200, 2000, "", 2000);
            }
            // check login OK
            this.telnetPrompt = this.telnetSocket.getPrompt();
            Assert.debugPrintln("Connection.connect enable: <" + this.lastResponse + "> prompt: <" + this.telnetPrompt + ">");
            // An empty prompt after the full sequence counts as a failed login.
            if (this.telnetPrompt.equals("")) {
                throw new PMEException("login sequence failed");
            }
        } catch (Exception e) {
            // Closes the socket before rethrowing, so isConnected is false after a failure.
            this.disconnect();
            throw e;
        }
    }

    /**
     * This returns true if currently connected to the host.
     *
     * @return true if connected else false.
     */
    public boolean isConnected() {
        if (this.telnetSocket == null) return false;
        // Socket.isConnected stays true after the remote end closes. Only disconnect makes this
        // return false.
        return this.telnetSocket.getSocket().isConnected();
    }

    /**
     * This disconnects from the host.
     */
    public void disconnect() {
        try {
            if (this.telnetSocket != null) this.telnetSocket.close();
        } catch (Exception e) {
        } finally {
            // Cleared in finally, so the state resets even when close throws.
            this.telnetSocket = null;
            this.telnetOut = null;
            this.telnetPrompt = null;
        }
    }

    /**
     * enable sends the enable command and password and attempts to set a new prompt pattern.
     * @throws Exception   if not connected or enable command/password fails.
     */
    public void enable() throws Exception {
        if (this.telnetSocket == null) throw new PMEException("No connection");
        this.telnetOut.println(this.enableCommand);
        this.telnetOut.println(this.enablePassword);
        // The enable output is discarded, and lastResponse keeps the previous value.
        this.telnetSocket.readToPrompt(100, 1000);
        this.telnetPrompt = this.telnetSocket.getPrompt();
    }

    /**
     * This sends <code>command</code> to device and stores the results. The results include all results
     * from the previous command to the new prompt  expected after the send.
     * @param command  the command to execute
     * @throws Exception   if not connected or the send fails.
     */
    public void send(String command) throws Exception {
        if (this.telnetSocket == null) throw new PMEException("No connection");
        Assert.debugPrintln("Connection.send: <" + command + "> prompt: <" + this.telnetPrompt + ">");
        this.telnetOut.println(command);
        // Reads until the saved prompt shows again. The result replaces the previous response
        // rather than appending to it.
        this.lastResponse = this.telnetSocket.readToPrompt(2000, 2000, telnetPrompt, 0);
        Assert.debugPrintln("Connection.send response length: " + this.lastResponse.length());
    }

    /**
     * This returns the results from the last send.
     *
     * @return the response of the command.
     *         this is a non-blocking call.
     */
    public String getResponse() {
        return this.lastResponse;
    }

    /**
     * This returns the current Host prompt.
     * this is a non-blocking call.
     * @return the current host prompt.
     */
    public String getPrompt() {
        return this.telnetPrompt;
    }

    /**
     * Test if a string, <i>string</i>, contains the substring <i>subString</i>.
     *
     * @return  <i>true</i> if String contains subString else <i>false</i>.
     */
    public static boolean stringContains(String string, String subString) {
        // A null argument gives false. An empty subString gives true.
        if (string == null) return false;
        if (subString == null) return false;

        int length = subString.length();
        if (length == 0) return true;
        int first = subString.charAt(0);
        int index = 0;

        while (true) {
            index = string.indexOf(first, index);
            if (index < 0) return false;
            // Stops once fewer chars remain than subString has. Example: "Password:" and "word"
            // first find 'w' at 4, then substring(4, 8) equals "word", so the result is true.
            if (index + length > string.length()) return false;
            if (string.substring(index, index + length).equals(subString)) return true;
            index++;
        }
    }

}
