/*
 * Describes a data-section parameter with a label, a name and a default value. The default value
 * is a TLString whose parent is the parameter itself. create fills all three with placeholder
 * values, while createRaw leaves them unset.
 */
package pme2;

/**
 * TParameter describes a parameter in data section
 */
public class TParameter extends TEntry {
	private String label;
	private TLString defaultValue;

	private TParameter(TEntry parent) {
		super(parent);
	}

	public static TParameter createRaw(TEntry parent) {
		// just call the constructor, do not do anything else
		return new TParameter(parent);
	}

	public static TParameter create(TEntry parent) {
        TParameter p = createRaw(parent);
        // The default text starts as a single space, the same placeholder used for the name.
        p.defaultValue = TLString.create(p, "default", " ");
        p.label = "parameter";
        p.name = " ";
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

	public void setDefaultValue(TLString defaultValue) {
		this.defaultValue = defaultValue;
	}

	public TLString getDefaultValue() {
		return defaultValue;
	}
}
