package pme;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *  Simple utility starts with a XML spec file and a period in milliseconds (ms)
 *  between each iteration and a series of connection specification files.
 *  <p>
 *  Output format is "time=N host=H command.path=\"value\" ..."
 */
public class CLISampleAll {


	public static void main(String[] argv) throws Exception {

		// Needs a spec, a period and at least one connection file. Misuse exits with status 0.
		if (argv.length < 3) {
			System.err.println("usage: java CLISampleAll spec.xml period(ms) conn.xml ...");
			System.exit(0);
		}

		// open the connections

		CLIConnection[] conns = new CLIConnection[argv.length - 2];

		for (int i = 0; i < conns.length; i++) {
			System.err.println(argv[i + 2] + ": connecting ...");
			// Connections are opened once and reused every round; a failure here ends the program.
			conns[i] = CLIConnection.createConnection(argv[i + 2]);
		}

		// load the driver

		System.err.println(argv[0] + ": loading ...");
		CLIDriver dev = new CLIDriver(argv[0]);
		List commands = dev.listCommands();

		// sample every period ms, forever

		int period = Integer.parseInt(argv[1]);
		// Reported times are milliseconds since this start point.
		long t0 = new Date().getTime();

		while (true) {

			for (int i = 0; i < conns.length; i++) {
				// The connection file name serves as the host label.
				doCommands(dev, conns[i], commands, argv[i + 2], t0);
			}
			System.out.println();

			// wait

			try {
				// This is a pause between rounds, not a fixed rate, so each round's run time adds
				// to the interval.
				Thread.sleep(period);
			}
			catch (InterruptedException e) {
			}
		}
	}

	private static void doCommands(
				CLIDriver dev,
				CLIConnection conn,
				List commands,
				String host,
				long t0) {

		System.out.print("time=" + (new Date().getTime() - t0) +
		" host=" + host + " ");

		for (int i = 0; i < commands.size(); i++) {
			// run and match the command

			String command = (String) commands.get(i);

			// A failing command is printed to stderr, and the remaining commands still run.
			try {
				String result = dev.run(command, null, conn);
				CLIMR climr = dev.match(result, command);

				// for each value (here full name=value)

				for (Iterator k = climr.pathIterator(); k.hasNext(); ) {
					String name = (String) k.next();
					// getValue returns null for non-leaf paths, which prints as "null".
					System.out.print(command + "." + name + "=\"" + climr.getValue(name) + "\" ");
				}
			}
			catch (Exception e) {
				System.err.println(e);
				e.printStackTrace();
			}
		}
		System.out.println();
	}
}
