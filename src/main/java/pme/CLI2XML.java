/*
 * Turns device CLI output into XML by matching it against the command patterns of a spec file
 * loaded through CLIDriver. Without a host property nothing is connected: the arguments after the
 * spec file are read as command/text-file pairs, and each is matched and printed inside one
 * element named after the device. With a host it connects on port 23 and runs either every command
 * or one named command with the trailing arguments as parameters. The output goes to standard
 * output, built by the recursive xmlResults walk over the CLIMR match tree.
 */
package pme;

import java.io.PrintStream;
import java.util.List;

import pme2.XMLEntry;

import saul.util.FileIO;

public class CLI2XML {
    public static void main(String argv[]) throws Exception {
        if (argv.length < 2) {
            System.err.println(
                "usage: java -Dhost=host -Dusername=user -Denable=enablePassword CLI2XML conn-file spec-file [command [parameters...]]");
            System.err.println("usage: java CLI2XML conn-file spec-file command text-file [command text-file]...");
            System.exit(1);
        }

        String xmlConnFileName = argv[0];
        String xmlSpecFileName = argv[1];

        CLIDriver cliDriver = new CLIDriver(xmlSpecFileName);

        String host = System.getProperty("host");
        String enable = System.getProperty("enable");

        if (host == null) {
            String xmlName = XMLEntry.nameToXml(cliDriver.getName());

            System.out.println("<" + xmlName + ">");

            // Steps by two and runs only while a full pair remains, so with five arguments the
            // pair (2,3) is used and argv[4] is ignored.
            for (int i = 2;i + 1 < argv.length;i += 2)
                runCommand(cliDriver, argv[i], argv[i+1]);

            System.out.println("</" + xmlName + ">");

            return;
        }

        // Only the enable password comes from a property; the login password is passed as an empty
        // string.
        CLIConnection cliConnection =
            CLIConnection.createConnection(host, 23, "", enable);

        if (argv.length == 2) {
            System.out.println("***************************************");
            System.out.println(cliDriver.matchAllToXml(cliConnection));
            cliConnection.disconnect();
            System.out.println("***************************************");
            return;
        }

        String commandName = argv[2];

        if (argv.length == 3) {
            mainRunCommand(cliDriver, cliConnection, commandName, null);
            cliConnection.disconnect();
            return;
        }

        // Everything after the command name becomes a parameter, so six arguments give parameters
        // argv[3] to argv[5].
        String parameters[] = new String[argv.length-3];
        for (int i=0;i<parameters.length;++i)
            parameters[i] = argv[i+3];

        mainRunCommand(cliDriver, cliConnection, commandName, parameters);
        cliConnection.disconnect();
    }

    private static void mainRunCommand(CLIDriver cliDriver,
                                       CLIConnection cliConnection,
                                       String command,
                                       String parameters[])
            throws Exception {

        String xmlName = XMLEntry.nameToXml(cliDriver.getName());

        System.out.println("<" + xmlName + ">");

        List commands = cliDriver.listCommands();

        for (int i=0;i<commands.size();++i) {
            String commandName = (String)commands.get(i);

            // A null command selects every command in the spec. A failed run or match prints an
            // error element inside that command's element and the loop goes on.
            if (command == null || command.equals(commandName)) {
                String xmlCommandName = XMLEntry.nameToXml(commandName);

                System.out.println("  <" + xmlCommandName + ">");
                try {
                    String cliOutput = cliDriver.run(commandName,parameters,cliConnection);

                    CLIMR matchResults = cliDriver.match(cliOutput,commandName);

                    xmlResults("    ","",matchResults,System.out);
                } catch (Exception e) {
                    System.out.println("    <error>" + e + "</error>");
                }
                System.out.println("  </" + xmlCommandName + ">");
            }
        }

        System.out.println("</" + xmlName + ">");
    }

    /**
     * Names with a value become leaf elements with escaped text. Names without one are repeated
     * groups: each of their count entries becomes a nested element, indented two more spaces,
     * whose children are looked up under the indexed path. A group "if" with count 2 is walked at
     * "if[0]" and "if[1]", and a child "name" of the first is read as "if[0].name".
     */
    public static void xmlResults(String prefix,
                                  String path,
                                  CLIMR matchResults,
                                  PrintStream out) {
        String names[] = matchResults.getNames(path);

        // The root path is empty, so no dot is added there.
        String pathDot = path;
        if (path.length() != 0)
            pathDot += ".";

        for (int i=0;i<names.length;++i) {
            String value =
                matchResults.getValue(pathDot + names[i]);

            String xmlName = XMLEntry.nameToXml(names[i]);

            if (value != null) {
                out.println(prefix +
                            "<" + xmlName + ">" +
                                    XMLEntry.stringToXml(value) +
                            "</" + xmlName + ">");
            } else {
                int count = matchResults.getCount(pathDot + names[i]);

                for (int j=0;j<count;++j) {
                    out.println(prefix +
                            "<" + xmlName + ">");

                    String whole =
                            pathDot +
                                    names[i] +
                                    "[" + j + "]";

                    xmlResults(prefix + "  ",whole,matchResults,out);

                    out.println(prefix +
                            "</" + xmlName + ">");
                }
            }
        }
    }

    /**
     * A PMEException from matching prints no-match, and any other failure, such as an unreadable
     * file, prints no-output, so one bad pair does not stop the others.
     */
    private static void runCommand(CLIDriver cliDriver,
                                   String commandName,
                                   String fileName) throws Exception {
        String xmlName = XMLEntry.nameToXml(commandName);

        System.out.println("  <" + xmlName + ">");

        String cliOutput = null;
        try {
            cliOutput = FileIO.readString(fileName,true);

            CLIMR matchResults = cliDriver.match(cliOutput,commandName);

            xmlResults("    ","",matchResults,System.out);
        } catch (PMEException pe) {
            System.out.println("    <no-match/>");
        } catch (Exception e) {
            System.out.println("    <no-output/>");
        }

        System.out.println("  </" + xmlName + ">");
    }
}
