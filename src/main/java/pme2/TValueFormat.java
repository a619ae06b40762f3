package pme2;

/**
 * Its string form is always "format:", whatever the name.
 */
public class TValueFormat extends TEntry
{
    /**
     * Constructor
     */
    protected TValueFormat(TEntry parent)
    {
        super(parent);
    }

    /* -----------------------------------------------------------------------
     * initialization methods
     *
     */

    /**
     * factory method to create an object.
     */
    static public TValueFormat createRaw(TEntry parent)
    {
        return new TValueFormat(parent);
    }

    /**
     * factory method to create an object incorporated into the tree.
     */
    static public TValueFormat create(TEntry parent)
    {
        // Same as createRaw; the name stays unset.
        TValueFormat me = createRaw(parent);
        return me;
    }

    /**
     * factory method to create an object incorporated into the tree.
     */
    static public TValueFormat create(TEntry parent, String name)
    {
        TValueFormat me = createRaw(parent);
        me.name = name;
        return me;
    }

    /**
     * clone creator method.
     */
    public TValueFormat createClone()
    {
        // A clone has no parent and copies only the name.
        TValueFormat me = createRaw(null);
        me.name = this.name;
        return me;
    }


    /**
     * return the string value of this
     *
     * @return the string value of this
     */
    public String toString()
    {
        return "format:";
    }

}
