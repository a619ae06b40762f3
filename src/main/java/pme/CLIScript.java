package pme;

import com.ibm.bsf.BSFManager;

import java.util.ArrayList;
import java.util.List;

import pme2.TDevice;

import saul.util.FileIO;

/**
 * Procedural script program that uses CLIScriptDevice objects on the
 * <code>devices</code> array.
 */
public class CLIScript {

	public static void main(String[] args) throws Exception {

		if (args.length < 3) {
			System.err.println("usage: java CLIScript script-file spec-file conn-file...");
			System.exit(1);
		}

		// load device driver ...

		String scriptFileName = args[0];
		String specFileName = args[1];

		List tDeviceList = new ArrayList();
		// Only the single spec file is loaded into the list.
		tDeviceList.add(TDevice.createFromXml(specFileName));

		// Connection files are read from argument index 2 onward.
		CLIScriptDevice[] devices = CLIScriptDevice.load(args, 2, tDeviceList);

		// initialize the BSF manager

		BSFManager manager = new BSFManager();

		// The script sees the array under the name "devices".
		manager.declareBean("devices", devices, devices.getClass());

		// get the script

		String language = BSFManager.getLangFromFilename(scriptFileName);
		// The script language is chosen from the file extension.
		String script = FileIO.readString(scriptFileName);

		// execute the script

		manager.exec(language, scriptFileName, 0, 0, script);
		manager.terminate();

	}

}
