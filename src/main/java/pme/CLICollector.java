/*
 * Collects raw CLI output from many devices into files. Each entry in the given directory is
 * treated as a device folder holding connect.xml; a connection is opened from it and the prompt is
 * written to _prompt.out. Then every command of every spec file named on the command line is sent,
 * and its reply is saved as "<formatted command>.out" in that folder. Progress and errors go to
 * standard error.
 */
package pme;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import saul.util.FileIO;

public class CLICollector extends Exception {

    public static void main(String argv[]) throws Exception {
        if (argv.length < 2) {
            System.err.println("usage: java CLICollector directory spec.xml ...");
            System.exit(1);
        }

        File topDir = new File(argv[0]);
        if (!topDir.isDirectory() || !topDir.canRead()) {
            System.err.println(topDir.getPath() + ": can't read directory");
            System.exit(1);
        }

        String dirList[] = topDir.list();
        int nDevicesDone = 0;

        for (int i=0;i<dirList.length;++i) {
            File subDir = new File(topDir,dirList[i]);
            File specFile = new File(subDir,"connect.xml");

            CLIConnection connection;

            try {
                connection = CLIConnection.createConnection(specFile.getPath());
            } catch (Exception e) {
                System.err.println(specFile.getPath() + ": " + e);
                // An entry whose connection spec cannot be loaded or connected is skipped, so a
                // plain file in the top directory only produces an error line.
                continue;
            }

            File promptFile = new File(subDir, "_prompt.out");
            String promptString = connection.getPrompt();
            System.err.println("Writing <" + promptString + "> to " + promptFile.getPath());
            FileIO.write(promptFile, promptString);

            for (int k=1;k<argv.length;++k) {
                System.err.println("  spec: " + argv[k]);

                CLIDriver driver = new CLIDriver(argv[k]);

                List commands = driver.listCommands();

                for (int j=0;j<commands.size();++j) {
                    // Null parameters give the command's default formatting; the same string is
                    // sent and used as the output file name.
                    String formattedCommand =
                        driver.getFormattedCommand((String)commands.get(j),null);

                    System.err.print("    command: " + commands.get(j));

                    File outFile = 
                        new File(subDir,
                                 formattedCommand + ".out");

                    System.err.print(" into <" + outFile.getPath() + ">: ");

                    String result = connection.send(formattedCommand);
                    int eol = result.indexOf('\n');
                    if (eol < 0) {
                        System.err.println("      no newline");
                        continue;
                    }
                    // The first reply line must be the echoed command; if it differs the reply is
                    // reported and not saved.
                    if (!result.substring(0,eol).equals(formattedCommand)) {
                        System.err.println("      bad echo <" +
                                           result.substring(0,eol) + ">");
                    } else {
                        result = result.substring(eol+1);
                        System.err.println("      " + result.length() +
                                           " chars");
                        OutputStream f = new FileOutputStream(outFile);
                        f = new BufferedOutputStream(f);
                        char r[] = result.toCharArray();
                        for (int m=0;m<r.length;++m) {
                            int c = r[m];
                            // Each LF is written as CR LF, and write(int) keeps only the low eight
                            // bits of each character.
                            if (c == '\n')
                                f.write('\r');
                            f.write(c);
                        }
                        f.close();
                    }
                }
            }

            connection.disconnect();
        }
    }
}
