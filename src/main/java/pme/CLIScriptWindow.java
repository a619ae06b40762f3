package pme;

/**
 * Starts the script window. Arguments: an optional spec file, then connection files.
 */
public class CLIScriptWindow {

    public static void main(String[] args) {
        CLIScriptWindowFrame frame = new CLIScriptWindowFrame(args);
        frame.setSize(800, 600);
        // Centred on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
