package pme;

public class CLISampleApi {


	/**
	 *  run COMMAND on HOST and print the value VALUEPATH.
	 *
	 *  args are xmlSpecFileName host password enablePassword command valuePath
	 */
	public static void main(String[] args) throws Exception {

		// specify device connection

		String xmlSpecFileName = args[0];
		// Fewer than six arguments ends with ArrayIndexOutOfBoundsException.
		String host = args[1];
		String password = args[2];
		String enablePassword = args[3];

		String commandPath = args[4];
		String valuePath = args[5];

		// open a connection

		CLIConnection conn =
			CLIConnection.createConnection(
				host, 23,
				password, enablePassword);

		// create a CLI match object

		CLIDriver climt = new CLIDriver(xmlSpecFileName);

		// run the command, matching the output

		String result = climt.run(commandPath, null, conn);
		CLIMR climr = climt.match(result, commandPath);

		// get the value and print it

		System.out.println(climr.getValue(valuePath));
	}
}
