/*
 * Holds a labelled boolean value for the data section. create(parent) fills in default values,
 * create(parent, label, value) sets them explicitly, and createRaw leaves both fields unset. The
 * value is read and written as text through getName and setName, while toString shows only the
 * label followed by a colon.
 */
package pme2;

/**
 * TLBoolean represents boolean argument in data section
 */
public class TLBoolean extends TEntry {
    private String label;
    private boolean value;

    private TLBoolean(TEntry parent) {
        super(parent);
    }

    public static TLBoolean createRaw(TEntry parent) {
        // just call the constructor, do not do anything else
        return new TLBoolean(parent);
    }

    public static TLBoolean create(TEntry parent) {
        TLBoolean i = createRaw(parent);
        i.label = "Boolean";
        i.value = false;
        return i;
    }

    public static TLBoolean create(TEntry parent, String label, boolean value) {
        TLBoolean lb = new TLBoolean(parent);
        lb.label = label;
        lb.value = value;
        return lb;
    }

    /**
     * return string representation of the value
     */
    public String getName() {
        return (value ? "true" : "false");
    }

    public boolean getBooleanValue() {
        return value;
    }

    public void setName(String value) {
        // Any text other than "true" after trimming sets false, including "TRUE" or "yes".
        this.value = value.trim().equals("true");
    }

    public void setValue(boolean value) {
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
