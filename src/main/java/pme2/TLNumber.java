/*
 * Holds a labelled nonnegative int for the data section, with Integer.MAX_VALUE standing for an
 * unlimited count written as "*". getName and setName convert between that text form and the
 * stored value. create(parent, label, value) clamps negative values to 0, while setName and
 * setValue reject them with NumberFormatException.
 */
package pme2;

// works for small nonnegative numbers (like length of repetition)

/**
 * TLNumber represents numeric argument in data section
 */
public class TLNumber extends TEntry {
    private String label;
    private int value;

    private TLNumber(TEntry parent) {
        super(parent);
    }

    public static TLNumber createRaw(TEntry parent) {
        // just call the constructor, do not do anything else
        return new TLNumber(parent);
    }

    public static TLNumber create(TEntry parent) {
        TLNumber i = createRaw(parent);
        i.label = "number";
        i.value = 0;
        return i;
    }

    public static TLNumber create(TEntry parent, String label, int value) {
        TLNumber lb = new TLNumber(parent);
        lb.label = label;
        lb.value = value;
        if (value < 0)
            lb.value = 0;
        return lb;
    }

    /**
     * return string representation of the number
     */
    public String getName() {
        // The maximum value prints as "*", so setName("*") followed by getName gives back "*"
        // rather than 2147483647.
        if (value == Integer.MAX_VALUE)
            return "*";
        return Integer.toString(value);
    }

    public int getIntValue() {
        return value;
    }

    public void setName(String value) throws NumberFormatException {
        if (value.trim().equals("*")) {
            this.value = Integer.MAX_VALUE;
            return;
        }
        // Only the star check trims its input, so " * " is accepted while " 5" makes parseInt
        // throw NumberFormatException.
        int n = Integer.parseInt(value);
        if (n < 0) {
            throw new NumberFormatException("negative number");
        }
        this.value = n;
    }

    public void setValue(int value) {
        if (value < 0) {
            throw new NumberFormatException("negative number");
        }
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        return label + ":";
    }
}
