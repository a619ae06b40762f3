package pme2;

import java.util.Date;

import saul.util.Parse;

/**
 * Used by PME classes as a container for debug printing facilities and the standard Assert method.
 */
public class Assert {
    private Assert() {
        // disable constructor
    }

    /**
     * Set from the "debug" system property once, when the class loads. setDebug overrides it
     * later.
     */
    private static boolean debug = Parse.booleanValue(System.getProperty("debug"), false);

    /**
     * Turn on system debug measures
     * @param flag boolean on/off
     */
    public static void setDebug(boolean flag) {
        debug = flag;
    }

    /**
     * Return the current state of system debug measures
     * @return the state (boolean)
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Asserts the given condition.
     * @param condition If false an exception is thrown.
     */
    public static void that(boolean condition) {
        // A RuntimeException rather than an assert statement, so it fires whether or not
        // assertions are enabled.
        if (condition == false) {
            throw new RuntimeException("False Assertion");
        }
    }

    /**
     * Asserts the given condition.
     * @param condition If false an exception is thrown.
     * @param string Message to include in the exception.
     */
    public static void that(boolean condition, Object string) {
        if (condition == false) {
            throw new RuntimeException("False Assertion: " + string);
        }
    }

//======== Elements and methods for debugging print and timing ==========

    // Time of last debugPrint
    private static long debugTime = (new Date()).getTime();

    // Set if the next text to be printed should have a <debug> tag and elapsed time
    private static boolean debugPrintBeginLine = true;

    /**
    * Print a string for debugging if the debug mode is turned on. This just prints the exact string
    * to System.err.
    *
    * @param string String to print.
    */
    public static void debugPrint(String string) {
        if (!debug) return;
        // The tag and time go only at the start of a line. debugPrintln sets the flag again.
        if (debugPrintBeginLine) {
            long d = (new Date()).getTime();
            // Milliseconds since the previous debug line, as five zero-padded digits, e.g. 42
            // gives 9000000042 and then "00042". A gap of 100000 ms or more keeps only its low
            // five digits.
            System.err.print("<debug>" + Long.toString(9000000000L + d - debugTime).substring(5) + " ");

            debugTime = d;
            debugPrintBeginLine = false;
        }
        System.err.print(string);
    }

    /**
     * Print a string tagged for debugging if the debug mode is turned on. This prints the
     * string plus any tagging to System.err. @param string String to print.
     */
    public static void debugPrintln(String string) {
        if (!debug) return;
        debugPrint(string);
        System.err.println("</debug>");
        debugPrintBeginLine = true;
    }
}
