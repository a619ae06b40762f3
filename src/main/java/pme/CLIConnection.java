/*
 * Wraps a pme2 Connection. Each factory builds the connection, from an XML spec or from host, port
 * and passwords, and connects it before returning, so callers get a live session that they end
 * with disconnect.
 */
package pme;

import pme2.Connection;
import pme2.TConnection;

public class CLIConnection {
    private final Connection connection;

    private CLIConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Sets the host, login and password on the given spec object before creating the connection,
     * so the caller's spec is changed.
     */
    CLIConnection(TConnection tConnection,
                  String host,
                  String username,
                  String password)
            throws Exception {
        tConnection.getHost().setName(host);
        tConnection.getLogin().setName(username);
        tConnection.getPassword().setName(password);

        this.connection = tConnection.createConnection();
        connection.connect();
    }

    public static CLIConnection createConnection(
            String xmlConnectionSpecificationFileName)
            throws Exception {
        TConnection tConnection =
                TConnection.createFromXml(xmlConnectionSpecificationFileName);

        Connection connection = tConnection.createConnection();
        connection.connect();

        return new CLIConnection(connection);
    }

    public static CLIConnection createConnection(String host,
                                                 int port,
                                                 String password,
                                                 String enablePassword)
            throws Exception {
        Connection connection =
                new Connection(host,port,password,enablePassword);

        connection.connect();

        return new CLIConnection(connection);
    }

    public void disconnect() throws Exception {
        connection.disconnect();
    }

    /**
     * The command is sent first and the reply read afterwards; send returns whatever getResponse
     * yields.
     */
    public String send(String formattedCommand) throws Exception {
        connection.send(formattedCommand);

        return connection.getResponse();
    }

    public String getPrompt() {
        return connection.getPrompt();
    }
}
