package pme2;

/**
 * TLPassword represents password argument in data section
 * actual implementations are hidden in TLString which it extends
 */
public class TLPassword extends TLString {
    private TLPassword(TEntry parent) {
        super(parent);
    }

    /**
     * Hides TLString.createRaw so that both create overloads here build a TLPassword, though the
     * declared return type stays TLString.
     */
    public static TLString createRaw(TEntry parent) {
        // just call the constructor, do not do anything else
        return new TLPassword(parent);
    }

    /**
     * Label and name are not assigned here, as in TLString.create(parent).
     */
    public static TLString create(TEntry parent) {
        return createRaw(parent);
    }

    public static TLString create(TEntry parent, String label, String text) {
        TLString p = createRaw(parent);
        p.label = label;
        p.name = text;
        return p;
    }
}
