/*
 * Loads a device spec from XML and uses it to run commands over a CLIConnection and to parse their
 * output. Commands are found by name in the TDevice command list. run formats and sends one, match
 * applies its output pattern through MatchState to produce a CLIMR tree, and the XML methods
 * render that tree as nested elements. main is a console front end that lists commands offline or
 * runs them against a host and prints matched values by path.
 */
package pme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pme2.MatchState;
import pme2.TCommand;
import pme2.TDevice;
import pme2.TParameter;
import pme2.TRoot;
import pme2.XMLEntry;

public class CLIDriver {
    private final TDevice tDevice;

    public CLIDriver(String xmlSpecFileName)
            throws Exception {
            tDevice = TDevice.createFromXml(xmlSpecFileName);

        // The device is placed under a new root with a CLIDriverPMEUI, whose dialog methods throw,
        // so anything in the tree that asks for user input fails with an exception.
        final TRoot treeRoot = TRoot.create(null);
        tDevice.setParent(treeRoot);
        treeRoot.assignEditorGUI(new CLIDriverPMEUI());
    }

    public String getName() {
        return tDevice.getName();
    }
    /**
     * Returns only the names, in spec order.
     */
    public List listCommands() {
        List commands = tDevice.getCommands();
        List commandNames = new ArrayList(commands.size());

        for (int i=0;i<commands.size();++i)
            commandNames.add(((TCommand)commands.get(i)).getName());

        return commandNames;
    }

    private List listParameters(TCommand command) {
        List parameters = command.getParameters();
        List parameterNames = new ArrayList(parameters.size());

        for (int j=0;j<parameters.size();++j)
            parameterNames.add(((TParameter)parameters.get(j)).getName());

        return parameterNames;
    }

    /**
     * Returns null when no command has that name; main only calls it with names from listCommands.
     */
    public List listParameters(String commandName) {
        List commands = tDevice.getCommands();

        for (int i=0;i<commands.size();++i) {
            TCommand command = (TCommand)commands.get(i);

            if (!commandName.equals(command.getName()))
                continue;

            return listParameters(command);
        }

        return null;
    }

    /**
     * The first command with that name is used, and null parameters select the no-argument
     * overload. An unknown name gives null here, while run throws.
     */
    public String getFormattedCommand(String commandName,
                                      String parameters[]) throws Exception {
        List commands = tDevice.getCommands();

        for (int i=0; i<commands.size(); ++i) {
            TCommand command = (TCommand)commands.get(i);

            if (command.getName().equals(commandName)) {
                if (parameters == null)
                    return command.getFormattedCommand();
                else
                    return command.getFormattedCommand(parameters);
            }
        }
        return null;
    }

    /**
     * Formats and sends the first command named commandName and returns the reply as is; an
     * unknown name throws PMEException.
     */
    public String run(String commandName,
            String parameters[],
            CLIConnection connection) throws Exception {
        List commands = tDevice.getCommands();

        for (int i=0;i<commands.size();++i) {
            TCommand command = (TCommand)commands.get(i);

            if (!command.getName().equals(commandName))
                continue;

            if (parameters == null)
                return connection.send(command.getFormattedCommand());
            else
                return connection.send(command.getFormattedCommand(parameters));
        }

        throw new PMEException(commandName + ": not defined");
    }

    /**
     * The "match failed" exception thrown inside the try is caught below as well, so a null match
     * and any matching error both reach the caller as a PMEException that carries the command
     * name.
     */
    public CLIMR match(String cliOutput,String commandName)
            throws PMEException {
        List commands = tDevice.getCommands();

        for (int i=0;i<commands.size();++i) {
            TCommand command = (TCommand)commands.get(i);

            if (!commandName.equals(command.getName()))
                continue;

            try {
                CLIMR matchValues =
                        MatchState.getMatchValues(command.getOutput().getPattern(),
                                cliOutput.toCharArray());

                if (matchValues == null)
                    throw new PMEException("match failed");

                return matchValues;
            } catch (Exception cause) {
                throw new PMEException(commandName,cause);
            }
        }

        throw new PMEException(commandName + ": not defined");
    }

    /**
     * A failure is written as an error element at the same indent, so the enclosing elements stay
     * balanced.
     */
    private void matchToXml(String cliOutput,
                            String commandName,
                            String indent,
                            StringBuffer xmlResult) {
        try {
            CLIMR matchResults = match(cliOutput,commandName);

            xmlResults(indent,"",matchResults,xmlResult);
        } catch (Exception e) {
            xmlResult.append(indent + "<error>" + e + "</error>\n");
        }
    }

    public String matchToXml(String cliOutput,
                             String commandName,
                             String indent) {
        StringBuffer xmlResult = new StringBuffer();

        matchToXml(cliOutput,commandName,indent,xmlResult);

        return xmlResult.toString();
    }

    /**
     * Runs every command without parameters and collects the results under one element named after
     * the device. Failures are caught for each command, so one bad command leaves an error element
     * and the rest still run. The closing tag has no trailing newline.
     */
    public String matchAllToXml(CLIConnection connection) {
        StringBuffer xmlResults = new StringBuffer();

        String xmlName = XMLEntry.nameToXml(getName());

        xmlResults.append("<" + xmlName + ">\n");

        List commands = listCommands();

        for (int i=0;i<commands.size();++i) {
            String commandName = (String)commands.get(i);

            String xmlCommandName = XMLEntry.nameToXml(commandName);

            xmlResults.append("  <" + xmlCommandName + ">\n");
            try {
                String cliOutput = run(commandName,null,connection);

                matchToXml(cliOutput,commandName,"    ",xmlResults);
            } catch (Exception e) {
                xmlResults.append("    <error>" + e + "</error>\n");
            }
            xmlResults.append("  </" + xmlCommandName + ">\n");
        }

        xmlResults.append("</" + xmlName + ">");

        return xmlResults.toString();
    }

    /**
     * Same walk as CLI2XML.xmlResults, but it appends to a buffer and ends each line with an
     * explicit newline.
     */
    private static void xmlResults(String prefix,
                                   String path,
                                   CLIMR matchResults,
                                   StringBuffer xmlResult) {
        String names[] = matchResults.getNames(path);

        String pathDot = path;
        if (path.length() != 0)
            pathDot += ".";

        for (int i=0;i<names.length;++i) {
            String value =
                matchResults.getValue(pathDot + names[i]);

            String xmlName = XMLEntry.nameToXml(names[i]);

            if (value != null) {
                xmlResult.append(prefix +
                            "<" + xmlName + ">" +
                                    XMLEntry.stringToXml(value) +
                            "</" + xmlName + ">\n");
            } else {
                int count = matchResults.getCount(pathDot + names[i]);

                for (int j=0;j<count;++j) {
                    xmlResult.append(prefix +
                            "<" + xmlName + ">\n");

                    String whole =
                            pathDot +
                                    names[i] +
                                    "[" + j + "]";

                    xmlResults(prefix + "  ",whole,matchResults,xmlResult);

                    xmlResult.append(prefix +
                            "</" + xmlName + ">\n");
                }
            }
        }
    }

    /**
     * For each selected command it prints the name, then every path in the match tree with its
     * value, or only the path equal to value when value is not null. Errors are printed under the
     * command name.
     */
    private static void mainRunCommand(CLIDriver cliDriver,
                                       CLIConnection cliConnection,
                                       String command,
                                       String parameters[],
                                       String value)
            throws Exception {
        List commands = cliDriver.listCommands();

        for (int i=0;i<commands.size();++i) {
            String commandName = (String)commands.get(i);

            if (command == null || command.equals(commandName)) {
                System.out.println(commandName + ":");
                try {
                    String cliOutput = cliDriver.run(commandName,parameters,cliConnection);

                    CLIMR matchResults = cliDriver.match(cliOutput,commandName);

                    for (Iterator iterator = matchResults.pathIterator();iterator.hasNext();) {
                        String path = (String)iterator.next();
                        if (value == null || value.equals(path))
                            System.out.println("  " +
                                path + ": " +
                                matchResults.getValue(path));
                    }
                } catch (Exception e) {
                    System.out.println("  " + e);
                }
            }
        }
    }

    public static void main(String argv[]) throws Exception {
        if (argv.length < 1) {
            System.err.println("usage: java -Dhost=host -Dpassword=password -Denable=enablePasswordCLIDriver spec-file [command [parameters... value]]");
            System.exit(1);
        }

        String xmlSpecFileName = argv[0];

        CLIDriver cliDriver = new CLIDriver(xmlSpecFileName);

        String host = System.getProperty("host");
        String password = System.getProperty("password");
        String enablePassword = System.getProperty("enable");

        // Without -Dhost nothing is connected: each command is printed on one line followed by its
        // parameter names.
        if (host == null) {
            List commands = cliDriver.listCommands();

            for (int i=0; i<commands.size(); ++i) {
                String commandName = (String)commands.get(i);

                List parametersList = cliDriver.listParameters(commandName);

                System.out.print(commandName);

                for (int k=0; k<parametersList.size(); ++k)
                    System.out.print(" " + parametersList.get(k).toString());

                System.out.println();
            }
            return;
        }

        // Password and enable password come from system properties and may be null.
        CLIConnection cliConnection =
                CLIConnection.createConnection(host,23,password,enablePassword);

        if (argv.length == 1) {
            mainRunCommand(cliDriver,cliConnection,null,null,null);
            cliConnection.disconnect();
            return;
        }

        String commandName = argv[1];

        if (argv.length == 2) {
            mainRunCommand(cliDriver,cliConnection,commandName,null,null);
            cliConnection.disconnect();
            return;
        }

        // With three or more arguments the last is the value to select and the ones between the
        // command and it are parameters: [spec, cmd, p1, p2, val] gives parameters {p1, p2}. With
        // exactly three the array is empty but not null.
        String parameters[] = new String[argv.length-3];
        for (int j=0;j<parameters.length;++j)
            parameters[j] = argv[j+2];

        String value = argv[argv.length-1];

        // "*" turns off the value filter, so every path is printed.
        if (value.equals("*")) {
            mainRunCommand(cliDriver,cliConnection,commandName,parameters,null);
            cliConnection.disconnect();
            return;
        }

        mainRunCommand(cliDriver,cliConnection,commandName,parameters,value);
        cliConnection.disconnect();
    }
}
