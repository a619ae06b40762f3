package pme;

/**
 * General exception class for PME classes
 */
public class PMEException extends Exception {

    /**
     * Constructs an PMEException with no detail message.
     */
    public PMEException() {
        super();
    }

    /**
     * Constructs an PMEException with the specified detail message.
     * @param msg the detail message
     */
    public PMEException(String msg) {
        super(msg);
    }

    /**
     * Constructs an PMEException with the specified detail message and
     * cause.
     * @param msg the detail message
     * @param cause the original cause
     */
    public PMEException(String msg, Throwable cause) {
        super(msg, cause);
    }


    /**
     * Constructs an PMEException with the specified cause.
     * @param cause the original cause
     */
    public PMEException(Throwable cause) {
        super(cause);
    }

    /**
     * Return the concatenated messages to give the full cause of the exception
     * @return the full cause
     */
    public String toString() {
        // Appends the cause after " -- ", e.g. "pme.PMEException: x -- java.io.IOException: y".
        if (getCause() == null) {
            return super.toString();
        } else {
            return super.toString() + " -- " + getCause().toString();
        }
    }
}
