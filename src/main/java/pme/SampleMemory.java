package pme;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Testing utility class for sampling the memory usage
 */
public class SampleMemory {
    public static void main(String argv[]) throws Exception {
        // Needs the five fixed arguments, the command and at least one value name, so 7 in all.
        // Exits with status 0 after the usage line.
        if (argv.length < 7) {
            System.err.println("usage: java SampleMemory spec.xml host1 host2 password ms command value...");
            System.exit(0);
        }
        System.err.println(argv[0] + ": loading ...");
        CLIDriver device = new CLIDriver(argv[0]);
        // Both hosts use telnet port 23 with an empty password. argv[3] is passed as the enable
        // password.
        CLIConnection connection1 = CLIConnection.createConnection(argv[1], 23, "", argv[3]);
        CLIConnection connection2 = CLIConnection.createConnection(argv[2], 23, "", argv[3]);

        // print the header
        System.out.print("time" + "\t");
        // Header columns match valueList, which starts at argv[6].
        for (int i = 6; i < argv.length; i++) {
            System.out.print(argv[i] + "\t");
        }
        System.out.println("host");

        int delay = Integer.parseInt(argv[4]);

        List valueList = Arrays.asList(argv).subList(6, argv.length);
        long startTime = (new Date()).getTime();
        // Runs until the process is killed. Each round prints one row per host, then a blank line.
        // An interrupted sleep just starts the next round.
        while (true) {
            doCommand(device, connection1, argv[5], argv[1], valueList, startTime);
            doCommand(device, connection2, argv[5], argv[2], valueList, startTime);
            System.out.println();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Utility method to run a command and print in tabbed columns the extracted values, as well as the administrative host
     * @param device            the selected device
     * @param connection        the connection to use
     * @param commandName       the command to send
     * @param host              the host involved
     * @param valueList                the list of extracted value names to return
     * @param startTime         the start time used as a base offset for time
     */
    private static void doCommand(CLIDriver device, CLIConnection connection, String commandName, String host, List valueList, long startTime) {
        try {
            String result = device.run(commandName, null, connection);
            CLIMR mr = device.match(result, commandName);
            // Milliseconds since startTime.
            System.out.print((new Date()).getTime() - startTime + "\t");
            for (int i = 0; i < valueList.size(); i++) {
                System.out.print(mr.getValue((String) valueList.get(i)) + "\t");
            }
            System.out.println(host);
        } catch (Exception e) {
            // A failure is printed and the loop goes on with the next host.
            System.err.println(e);
        }
    }
}
