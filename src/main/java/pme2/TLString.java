package pme2;

/**
 * TLString represents text argument in data section
 */
public class TLString extends TEntry implements Cloneable {
    /**
     * Protected so that TLPassword's factory can set the label directly.
     */
    protected String label;

    protected TLString(TEntry parent) {
        super(parent);
    }

    public static TLString createRaw(TEntry parent) {
        // just call the constructor, do not do anything else
        return new TLString(parent);
    }

    /**
     * Neither label nor name is assigned; use the three-argument create to give them values.
     */
    public static TLString create(TEntry parent) {
        return new TLString(parent);
    }

    public static TLString create(TEntry parent, String label, String text) {
        TLString p = createRaw(parent);
        p.label = label;
        // The text is kept in the inherited name field; label is only the caption shown by
        // toString.
        p.name = text;
        return p;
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
